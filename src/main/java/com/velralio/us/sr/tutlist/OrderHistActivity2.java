/*
 * Shows the line items of one past order. The JSON array in the "detail" intent extra is parsed
 * into Item rows, each with a unit cost and a line total, and the line totals are summed into an
 * order total shown above the list. onCreate sets up the list and its listeners, then
 * getOrderItems fills the adapter and ordTotalAmt, and only after that is the total text set.
 * Tapping or selecting a row copies that item's number, description, status, equipment id and a
 * tracking link into the fixed detail fields.
 */
package com.velralio.us.sr.tutlist;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistActivity2 extends ListActivity {
    
    /**
     * Built over the first m_orders list. ArrayAdapter keeps that list as its backing store, so
     * rows added later through add() land there.
     */
    private OrderAdapter m_adapter;

	private ArrayList<Item> m_orders = null;
    
	private String detailJson;
	/**
	 * Running sum of the parsed line totals. getOrderItems adds to it and onCreate reads it once
	 * to show the order total.
	 */
	private float ordTotalAmt = (float) 0.0;
	
	int itemListCount = SupplyOrderActivity.itemList.length; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ord_hist_detail1);

        m_orders = new ArrayList<Item>();

        Intent intent = getIntent();
        detailJson = intent.getStringExtra("detail");

        
        this.m_adapter = new OrderAdapter(this, R.layout.ord_hist_detail1_row, m_orders);
        setListAdapter(this.m_adapter);
        
        final TextView ot1 = (TextView) findViewById(R.id.ordTotal);
       
        final TextView ot2 = (TextView) findViewById(R.id.ordTotal2b);
        final TextView ot3 = (TextView) findViewById(R.id.ordTotal3b);
        final TextView ot4 = (TextView) findViewById(R.id.ordTotal4b);
        final TextView ot6 = (TextView) findViewById(R.id.ordTotal6b);
        final TextView ot5 = (TextView) findViewById(R.id.ordTotal5b);
        ListView listView = getListView();
        listView.setTextFilterEnabled(true);
        
        // Positions index m_orders. After getOrderItems it holds the same items in the same order
        // as the adapter's list, so the tapped row and the item read here match.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	  
          @Override
          public void onItemClick(AdapterView<?> parent, final View view,
              int position, long id) {
        	  Item o = m_orders.get(position);
        	  ot2.setText(o.getItemNumber());
        	  ot3.setText(o.getItemDescription());
        	  ot4.setText(o.getItemStatus());
        	  ot6.setText(o.getItemEid());
        	  String mTopic = o.getItemTrackNum();
        	  String mURL = o.getItemTrackUrl();
        	  // The tracking number becomes the link text and the url its target.
        	  // LinkMovementMethod is what makes the anchor respond to taps inside a TextView.
        	  ot5.setText(Html.fromHtml("<a href="+mURL+">"+mTopic+"</a> "));
        	  ot5.setMovementMethod(LinkMovementMethod.getInstance());

        	   }
        });
        
        // Repeats the tap handler for rows that gain selection without a tap, so both paths fill
        // the detail fields the same way.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
        	  Item o = m_orders.get(arg2);
        	  ot2.setText(o.getItemNumber());
        	  ot3.setText(o.getItemDescription());
        	  ot4.setText(o.getItemStatus());
        	  ot6.setText(o.getItemEid());
        	  String mTopic = o.getItemTrackNum();
        	  String mURL = o.getItemTrackUrl();
        	  ot5.setText(Html.fromHtml("<a href="+mURL+">"+mTopic+"</a> "));
        	  ot5.setMovementMethod(LinkMovementMethod.getInstance());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			} 
        });

       
		// Must run before the total is shown, because it is what fills ordTotalAmt. For example,
		// line totals 12.50 and 6.25 show as "Items Total: 18.75".
		getOrderItems();
		// set order total
        ot1.setText("Items Total: " +String.format("%.2f", ordTotalAmt) );
        
    }
    //--- end onCreate
    
    
    

    private void getOrderItems(){
        try{
        	// A fresh list replaces the field, but the adapter still holds the one from onCreate,
        	// which the add() loop below fills with the same items.
        	m_orders = new ArrayList<Item>();
        	
    		JSONArray jsonArray = new JSONArray(detailJson);
    		
            for(int i=0; i<jsonArray.length(); i++){
                	Item o = new Item();
                	JSONObject jsonObject = jsonArray.getJSONObject(i);
                	o.setItemNumber(jsonObject.optString("itemNumber"));
                	o.setItemDescription(jsonObject.optString("description","---"));
                	o.setItemUnitCost(jsonObject.optString("amount"));
                	o.setItemTotalCost(jsonObject.optString("amount"));
                	o.setItemOrdQty(jsonObject.optString("orderedQuantity"));
                	o.setItemShpQty(jsonObject.optString("shippedQuantity"));
                	o.setItemEid(jsonObject.optString("equipmentId", "---"));
                	o.setItemStatus(jsonObject.optString("status"));
                	o.setItemTrackNum(jsonObject.optString("trackingNumber"));
                	o.setItemTrackUrl(jsonObject.optString("url"));
                	Float fstr;
                	// Prefixing "0" makes an empty string parse as 0 and leaves a number
                	// unchanged, e.g. "4" reads as "04" = 4. With amount "25" and ordered "4", the
                	// unit cost becomes 25 / 4 = "6.25". With ordered "" or "0", the amount itself
                	// is kept as the unit cost.
                	if(Float.parseFloat("0"+o.getItemOrdQty())!= 0.0 ){
                		fstr = Float.parseFloat("0"+o.getItemUnitCost()) / Float.parseFloat("0"+o.getItemOrdQty());
                	    // Locale.US keeps a dot as the decimal separator, so the later
                	    // Float.parseFloat of this text still works.
                	    o.setItemUnitCost(String.format(Locale.US, "%.2f", fstr));
                	}
                	if(o.getItemStatus().equals("Shipped"))
                		fstr = Float.parseFloat("0"+o.getItemUnitCost()) * Float.parseFloat("0" +o.getItemShpQty());
                	else
                		fstr = Float.parseFloat("0"+o.getItemUnitCost()) * Float.parseFloat("0" +o.getItemOrdQty());

                	// Reformats the unit cost to two decimals, so a kept amount "25" shows as
                	// "25.00".
                	fstr = Float.parseFloat("0"+o.getItemUnitCost());
                	o.setItemUnitCost(String.format(Locale.US, "%.2f", fstr));
                	
                	// The line total is the amount as received, formatted the same way, e.g.
                	// "31.5" becomes "31.50".
                	fstr = Float.parseFloat("0"+o.getItemTotalCost());
                	o.setItemTotalCost(String.format(Locale.US, "%.2f", fstr));

                	this.m_orders.add(o);
                	ordTotalAmt += Float.parseFloat("0"+o.getItemTotalCost());
            }
 
            for (int i=0;i<m_orders.size();i++)
                m_adapter.add(m_orders.get(i));

            m_adapter.notifyDataSetChanged();

        }
        catch(Exception e)
        {
            // Any parse failure lands here, e.g. an amount "-3" read as "0-3". The items summed so
            // far stay in ordTotalAmt, but the adapter fill is skipped and the list stays empty.
            e.printStackTrace();
        }
   }



 
    /**
     * items is the list passed at construction, the same one add() appends to, so getView sees
     * every added row.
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
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.ord_hist_detail1_row, null);
            }
            final Item o = items.get(position);
            if (o != null) {
                    TextView tt = (TextView) v.findViewById(R.id.toptext);
                    TextView tt2 = (TextView) v.findViewById(R.id.toptext2);
                    TextView tt3 = (TextView) v.findViewById(R.id.toptext3);
                    TextView tt4 = (TextView) v.findViewById(R.id.toptext4);
                    TextView bt = (TextView) v.findViewById(R.id.bottomtext);
                    // Only toptext is checked; the other three top fields are assumed to exist
                    // whenever it does. tt2 shows ordered over shipped quantity, e.g. "4/3".
                    if (tt != null) {
                          tt.setText(o.getItemNumber());
                   		  tt2.setText(o.getItemOrdQty()+"/"+o.getItemShpQty() );                            
                		  tt3.setText(o.getItemUnitCost() );                            
                		  tt4.setText(o.getItemTotalCost() );                            
                    }
                    if(bt != null){
                          bt.setText(""+ o.getItemDescription());
                    }
            }
            return v;
        }
	

    }


}
