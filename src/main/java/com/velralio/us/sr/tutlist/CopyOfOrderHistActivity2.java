/*
 * Lists the lines of one order, parsed from the JSON array in the "detail" intent extra, and shows
 * the sum of their totals in a header label. getOrderItems turns each JSON object into an Item,
 * formats costs to two decimals, adds each item to the adapter and adds its total to ordTotalAmt.
 * onCreate builds the adapter before calling getOrderItems and writes the total label after it.
 * Clicking or selecting a row fills the detail labels and loads an escaped HTML link, built from
 * the item's tracking number and URL, into a WebView.
 */
package com.velralio.us.sr.tutlist;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyOfOrderHistActivity2 extends ListActivity {


    private OrderAdapter m_adapter;
    private ArrayList<Item> m_orders = null;
    private String detailJson;
    /**
     * Running sum of item totals; it is never reset, so each call of getOrderItems adds onto it.
     */
    private float ordTotalAmt = 0;
    /**
     * Read when the activity is constructed, so SupplyOrderActivity.itemList must be non-null by
     * then.
     */
    int itemListCount = SupplyOrderActivity.itemList.length;



    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ord_hist_detail1);
        m_orders = new ArrayList<Item>();
        detailJson=this.getIntent().getStringExtra( "detail");

        // ArrayAdapter keeps this list as its backing store; getOrderItems later points m_orders
        // at a new list but appends the same items in the same order through the adapter, so row
        // positions index both lists alike.
        m_adapter = new OrderAdapter(this, R.layout.ord_hist_detail1_row, m_orders);
        setListAdapter(m_adapter);
        
        final TextView ot1 = (TextView) findViewById(R.id.ordTotal);
        final TextView ot2 = (TextView) findViewById(R.id.ordTotal2b);
        final TextView ot3 = (TextView) findViewById(R.id.ordTotal3b);
        final TextView ot4 = (TextView) findViewById(R.id.ordTotal4b);
        final TextView ot6 = (TextView) findViewById(R.id.ordTotal6b);
        final WebView ot5 = (WebView) findViewById(R.id.ordTotal5b); 


        ListView listView = getListView();
        //allow for text filtering by typing
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Item o = m_orders.get(position);

                //Display the fetched data to label and link
                ot2.setText(o.getItemNumber());
                ot3.setText(o.getItemDescription());
                ot4.setText(o.getItemStatus());
                ot6.setText(o.getItemEid());
                
                //Custom MimeType and Encoding Format
                String mimeType = "text/html";
                String encoding = "utf-8";

                //Data which has to be loaded into webview
                String mTopic = o.getItemTrackNum();
                String mURL = o.getItemTrackUrl();

                // Both values are HTML-escaped, so a quote in the URL cannot end the href
                // attribute early.
                ot5.loadData("<a href='"+escapeHtml(mURL)+"'>"+escapeHtml(mTopic)+"</a>" , mimeType, encoding);

            }

        });

 
        // Selection, for example through keyboard focus, shows the same details as a click.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // It will get all the datails and set to labels
                

                Item o = m_orders.get(arg2);

                ot2.setText(o.getItemNumber());
                ot3.setText(o.getItemDescription());
                ot4.setText(o.getItemStatus());
                ot6.setText(o.getItemEid());
                
                //Custom the MimeType and Encoding Format
                String mimeType = "text/html";
                String encoding = "utf-8";

                //initializing the data
                String mTopic = o.getItemTrackNum();
                String mURL = o.getItemTrackUrl();

                ot5.loadData("<a href='"+escapeHtml(mURL)+"'>"+escapeHtml(mTopic)+"</a>" , mimeType, encoding);


            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        
        // Must run after the adapter exists, because getOrderItems adds items to it.
        getOrderItems(); 


        // Uses the default locale, unlike the Locale.US item costs, so 12.5 may show as "12.50" or
        // "12,50".
        ot1.setText("Items Total: "+String.format("%.2f", ordTotalAmt));


    }


    /**
     * Escapes the five HTML-special characters, e.g. "a<b" becomes "a&lt;b". A null input yields
     * "null".
     */
    private static String escapeHtml(String s) {
        String in = String.valueOf(s);
        StringBuilder sb = new StringBuilder(in.length());
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


    private void getOrderItems(){
        try{
            // A fresh list is used on each call.
            m_orders = new ArrayList<Item>();
            Item o1;
            
            // parse the json item list
            JSONArray jsonArray = new JSONArray(detailJson);
            for(int i = 0; i < jsonArray.length(); i++){

                o1 = new Item();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // optString yields "" for a missing key; description and equipmentId fall back to
                // "---" instead.
                o1.setItemNumber(jsonObject.optString("itemNumber"));
                o1.setItemDescription(jsonObject.optString("description","---"));
                // The amount is stored as both unit and total cost; the unit cost is then divided
                // by the ordered quantity.
                o1.setItemUnitCost(jsonObject.optString("amount"));
                o1.setItemTotalCost(jsonObject.optString("amount"));
                o1.setItemOrdQty(jsonObject.optString("orderedQuantity"));
                o1.setItemShpQty(jsonObject.optString("shippedQuantity"));
                o1.setItemEid(jsonObject.optString("equipmentId","---"));
                o1.setItemStatus(jsonObject.optString("status"));
                o1.setItemTrackNum(jsonObject.optString("trackingNumber"));
                o1.setItemTrackUrl(jsonObject.optString("url"));
                
                float f = 0;
                // Derive unit pricing to show on screen
                if (Float.parseFloat("0"+o1.getItemOrdQty())!= 0)
                {
                    f=(Float.parseFloat("0"+o1.getItemUnitCost())/Float.parseFloat("0"+o1.getItemOrdQty()));
                    o1.setItemUnitCost(String.format(Locale.US, "%.2f", f));
                }

                if (o1.getItemStatus().equals("Shipped"))
                    f=Float.parseFloat("0"+o1.getItemUnitCost()) *  Float.parseFloat("0"+o1.getItemShpQty());
                else                                                                                                                                                                                                                                                 
                    f=Float.parseFloat("0"+o1.getItemUnitCost()) *  Float.parseFloat("0"+o1.getItemOrdQty());
                f= Float.parseFloat("0"+o1.getItemUnitCost());
                o1.setItemUnitCost(String.format(Locale.US, "%.2f",f));
                
                // The total is the raw amount reformatted, for example "25" becomes "25.00".
                f= Float.parseFloat("0"+o1.getItemTotalCost());
                o1.setItemTotalCost(String.format(Locale.US, "%.2f",f));


                m_orders.add(o1);

                // The two-decimal string is added, so each item is rounded before summing.
                ordTotalAmt+=Float.parseFloat("0"+o1.getItemTotalCost());

            }
            // Adding through the adapter fills its backing list and refreshes the rows.
            for (int i=0;i<m_orders.size();i++){
                m_adapter.add(m_orders.get(i));
            }
            m_adapter.notifyDataSetChanged();	
        }
        catch(Exception e){
          e.printStackTrace();
        } 

    }


    /**
     * Holds the same list it passes to ArrayAdapter, so items added through add() are visible to
     * items.get in getView.
     */
    private class OrderAdapter extends ArrayAdapter<Item> {

        private ArrayList<Item> items;

        public OrderAdapter(Context context, int textViewResourceId, ArrayList<Item> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row view is reused; inflation happens only when none is offered.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.ord_hist_detail1_row, null);
            }
            Item o = items.get(position);
            if (o != null) {
                TextView tt = (TextView) v.findViewById(R.id.toptext);
                TextView tt2 = (TextView) v.findViewById(R.id.toptext2);
                TextView tt3 = (TextView) v.findViewById(R.id.toptext3);
                TextView tt4 = (TextView) v.findViewById(R.id.toptext4);
                TextView bt = (TextView) v.findViewById(R.id.bottomtext);
                // Only tt is null-checked; the other top text views are assumed present whenever
                // tt is.
                if (tt != null) 
                {

                    tt.setText(o.getItemNumber());
                    // Shows ordered over shipped quantity, for example "4/3".
                    tt2.setText(o.getItemOrdQty()+"/"+o.getItemShpQty());

                    String mUnitCost=o.getItemUnitCost();

                    tt3.setText(mUnitCost);
                    tt4.setText(o.getItemTotalCost()); 
                }
                if (bt != null) {
                    bt.setText(""+o.getItemDescription());


                }
            }
            return v;
        }

    }

}
