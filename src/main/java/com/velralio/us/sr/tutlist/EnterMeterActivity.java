/*
 * Shows the supply items of one machine as an editable list of order quantities, and checks them
 * against each item's allowed quantity before ordering. onCreate builds the adapter, starts a
 * background thread that parses the item JSON held in MainActivity.jsonStr5 through getItems, and
 * shows a progress dialog that returnRes later dismisses on the UI thread. Each row's text watcher
 * writes typed quantities straight into the shared Item objects, and the order button reads them
 * back from m_items into SupplyOrderActivity.m_items2. State passes to other screens through
 * static fields of SupplyOrderActivity such as machineEid, qtyHold and m_items2.
 */
package com.velralio.us.sr.tutlist;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnterMeterActivity extends ListActivity {
    /**
     * Starts at 0, so the order button reads the first item when no row has gained focus yet.
     */
    int focusPos;   // keeps track of the position in the list of the field with focus
    /**
     * Text of the row whose watcher fired last, set on every change whether or not that row has
     * focus; null until the first change.
     */
    String focusQtValue;
    Thread thread;

    private ProgressDialog m_ProgressDialog = null; 
    /**
     * getItems replaces this with a new list, so after loading it is not the list the adapter
     * holds, though both hold the same Item objects.
     */
    private ArrayList<Item> m_items = null;         // array index is zero based
    

    
    /**
     * Called when the quantity check passes, or when the user chooses to proceed with an
     * over-limit order.
     */
    protected void showOrder() {
     }

    /**
     * Binds each Item to an enter_meters_row view; the list passed at construction is also
     * ArrayAdapter's backing list, so add() appends to that same list.
     */
    private class OrderAdapter extends ArrayAdapter<Item> {

        private ArrayList<Item> items;

        public OrderAdapter(Context context, int textViewResourceId, ArrayList<Item> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row may be handed in, so every view set below must be reset for the new
            // item.
            View v = convertView;
            final int pos = position;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.enter_meters_row, null);
            }
            final Item o = items.get(position);
            if (o != null) {
                TextView tt = (TextView) v.findViewById(R.id.toptext);
                TextView tt2 = (TextView) v.findViewById(R.id.toptext2);
                TextView tt3 = (TextView) v.findViewById(R.id.toptext3);
                TextView bt = (TextView) v.findViewById(R.id.bottomtext);
                Button cb = (Button) v.findViewById(R.id.color_button);
                final EditText qt = (EditText) v.findViewById(R.id.editText1);
                // A reused row drops the watcher of the item it showed before.
                if (qt.getTag() instanceof TextWatcher) qt.removeTextChangedListener((TextWatcher) qt.getTag());
                qt.setImeOptions(EditorInfo.IME_ACTION_DONE);
                if (tt != null) {
                      tt.setText("Item #: "+o.getItemNumber());
                      tt2.setText(o.getItemMaxQty());
                      tt3.setText(o.getItemUnitCost());
                      // The stored quantity is set before the new watcher is attached below, so
                      // this setText writes into no Item.
                      qt.setText(o.getItemOrdQty());
                }
                if(bt != null){
                      bt.setText(""+o.getItemName());
                      // The swatch is reset to white and zero width first; otherwise a recycled
                      // row would keep the color of its earlier item.
                      cb.setBackgroundColor(Color.WHITE);
                      cb.setText("");
                      cb.setWidth(0);
                      final int cbw = 16;  // width of color button
                      String itemName = ""+o.getItemName();
                      // matches() must cover the whole name, hence the .* at each end, and (?i)
                      // ignores case. The tests run in order and a later match overrides an
                      // earlier one: "Magenta and Black toner" ends black, and a name with no
                      // color keeps the zero-width white swatch.
                      if ( itemName.matches("(?i).*YELLOW.*") || itemName.matches("(?i).*print cart.*YELL.*") ) {
                    	  cb.setBackgroundColor(Color.YELLOW);
                          cb.setWidth(cbw);
                      }
                      if ( itemName.matches("(?i).*cyan.*") ) {
                    	  cb.setBackgroundColor(Color.CYAN); 
                          cb.setWidth(cbw);
                      }
                      if ( itemName.matches("(?i).*magenta.*") || itemName.matches("(?i).*print cart.*mag.*")) {
                    	  cb.setBackgroundColor(Color.MAGENTA); 
                          cb.setWidth(cbw);
                      }
                      if ( itemName.matches("(?i).*black.*") || itemName.matches("(?i).*print cart.*blk.*")) {
                    	  cb.setBackgroundColor(Color.BLACK);
                          cb.setWidth(cbw);
                      }
                }

                // pos is captured on each bind, so a recycled row reports the position it
                // currently shows.
                qt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                	@Override
                	public void onFocusChange(View arg0, boolean hasFocus) {
                               if (hasFocus) {
                                   focusPos = pos;
                               }
                	 }
                });

                TextWatcher redoWatcher; 
                redoWatcher = new TextWatcher() {
                    @Override
                    public void  afterTextChanged(Editable s) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        	focusQtValue = qt.getText().toString();
                        	// The Item is written only when this row has focus and is the row last
                        	// focused, so text set in code on an unfocused row leaves the Item
                        	// unchanged; typing "3" in row 2 stores "3" as item 2's order
                        	// quantity.
                        	if ( qt.isFocused() &&  ( pos == focusPos  )  ) {
                        		o.setItemOrdQty("" + focusQtValue);
                        	}
                        }
                      };

                      qt.addTextChangedListener(redoWatcher); 
                      // The tag holds this watcher so that the next bind of this view can remove
                      // it.
                      qt.setTag(redoWatcher);

                }
            
            return v;
              }
    }

    private Runnable viewOrderItems; 
      
        /**
         * Runs on the UI thread after getItems. Because getItems replaced m_items, the adapter
         * still holds the list from onCreate, and add() copies each loaded item into it. The
         * dialog is dismissed even when nothing loaded.
         */
        private Runnable returnRes = new Runnable() {
          @Override
          public void run() {
              if(m_items != null && m_items.size() > 0){
                  m_adapter.notifyDataSetChanged();
                  for(int i=0;i<m_items.size();i++)
                  m_adapter.add(m_items.get(i));
              }
              m_ProgressDialog.dismiss();
              m_adapter.notifyDataSetChanged();
          }
      };
  
      private OrderAdapter m_adapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_meters);
        m_items = new ArrayList<Item>();
        this.m_adapter = new OrderAdapter(this, R.layout.enter_meters_row, m_items);
        setListAdapter(this.m_adapter);
        
        ListView lv1 = getListView();
        lv1.setTextFilterEnabled(true);

        
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
        		      }
        	});

        final Intent i = getIntent();
        boolean boolFinish = i.getBooleanExtra("DONE", false);
        if ( boolFinish) finish();
        
         final TextView machineInfo = (TextView) findViewById(R.id.eidView);
         // Shows the machine values as they stand before loading; the background task rewrites
         // this line after getItems may have updated them.
         machineInfo.setText("Supplies for Equipment ID "+ SupplyOrderActivity.machineEid+ " -  Model: " + SupplyOrderActivity.machineModel);

        // Loads the items in the background
        viewOrderItems = new Runnable() {
            @Override
            public void run() {
                // Runs on the loader thread; getItems fills m_items and may update the machine
                // fields shown below.
                getItems();
                // Views change only on the UI thread.
                machineInfo.post(new Runnable() {
                    public void run() {
                        machineInfo.setText("Supply Items for EID "+ SupplyOrderActivity.machineEid+ " -  Model: " + SupplyOrderActivity.machineModel);
                    }
                });
            }
        }; 
        
        final Button scanButton = (Button) findViewById(R.id.button2);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                      // Marks the order as over the limit so it is placed on hold, then goes on to
                      // the order.
                      SupplyOrderActivity.qtyHold = true;
                      showOrder();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                	//Do not call anything, user chooses to fix order quantities
                    break;
                }
            }
        };
  
        // The builder is reused on each over-limit click, and its title and message are set just
        // before show().
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Proceed", dialogClickListener)
            .setNegativeButton("Fix Order", dialogClickListener);

        
        final AlertDialog alertDialog = new AlertDialog.Builder(EnterMeterActivity.this).create();
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
        	    dialog.dismiss();
                  return;
             } }); 

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean goodToGo = true;
                // Cleared on each attempt, so a hold flag from an earlier over-limit order does
                // not carry over.
                SupplyOrderActivity.qtyHold = false;
                if (m_items.isEmpty()) return;  // no items were loaded, so there is nothing to order
                if (focusQtValue == null) focusQtValue = "";
                int focusQtyVal = Integer.parseInt("0"+focusQtValue);
                
                Item o = m_items.get(focusPos);
                
                int itmMaxQty = 0;
                if ( o.getItemMaxQty() != null) {
                	itmMaxQty = Integer.parseInt("0"+o.getItemMaxQty());
                }
                
                // build the order list again, so unused qty items are removed
                SupplyOrderActivity.m_items2.clear();
                
                // Only items with a positive order quantity go into m_items2; an over-limit item
                // is still added and only clears goodToGo.
                for (int i=0; i < m_items.size(); i++  ) {
                	o = m_items.get(i);
                	
                	if ( m_items.get(i).getItemOrdQty() != null ) {
                		// The "0" prefix lets an empty value parse as 0 ("" gives "0", "7" gives
                		// "07" = 7); text that is not a plain digit string still throws.
                		if (  Integer.parseInt("0" + m_items.get(i).getItemOrdQty()) > 0 ) {
                			SupplyOrderActivity.m_items2.add(o);
                		}
                	}
                	
                	// A missing or empty allowed quantity means no limit is checked. Ordered "12"
                	// with allowed "10" compares 12 > 10 and clears goodToGo; ordered "10" passes.
                	if ( m_items.get(i).getItemOrdQty() != null && m_items.get(i).getItemMaxQty() != null && m_items.get(i).getItemMaxQty().length() > 0  ) {
                   		if ( Integer.parseInt("0"+m_items.get(i).getItemOrdQty())>0   &&  ( Integer.parseInt("0"+m_items.get(i).getItemOrdQty()) > Integer.parseInt("0"+m_items.get(i).getItemMaxQty() ) )  ) {
                   			goodToGo = false;
                   		}
                	}
                }
                
                if ( goodToGo ) {
                	showOrder();
                } 
               else  {
                	alertDialog.setTitle("Item quantity exceeds the maximum allowed ...");
                	// allow order to be placed on hold if user wants to remain over limit
                	builder.setTitle("An Item quantity exceeds the maximum allowed.");
                	builder.setMessage("If this order is submitted it will be placed on hold and require manual approval.");
                	builder.show();                 	
                }
            }
        });

        // The loader runs off the UI thread, and its results come back through returnRes.
        thread =  new Thread(null, viewOrderItems, "MagentoBackground");
        thread.start();
        // returnRes is queued on the UI thread and cannot run until onCreate returns, so
        // m_ProgressDialog is set by the time it is dismissed.
        m_ProgressDialog = ProgressDialog.show(EnterMeterActivity.this,    
              "Please wait...", "Retrieving data ...", true);      
      }

    private void getItems() {
    	// Reads the item JSON already held by MainActivity and keeps a copy in
    	// SupplyOrderActivity.jsonString.
    	String jsonString = MainActivity.jsonStr5;
    	SupplyOrderActivity.jsonString = jsonString;
    	
        try{
            m_items = new ArrayList<Item>();   // always create new item array list
        
            JSONObject jsonObject1 = new JSONObject(SupplyOrderActivity.jsonString);
            // getString throws when "message" is absent, and parsing ends with an empty list.
            String msgStr = jsonObject1.getString("message");
            
            // The machine fields are optional. A missing key reads as empty so that the item list
            // still loads.
            try {
            	 SupplyOrderActivity.machineModel = jsonObject1.optString("modelNumber");
            	 SupplyOrderActivity.machineSerial = jsonObject1.optString("serialNumber");
            	 SupplyOrderActivity.machineEid = jsonObject1.optString("equimentId");
            } catch (Exception e) {
            }
           
            // "message" holds the item array as text, so it is parsed a second time here.
            JSONArray jsonArray = new JSONArray(msgStr);
            for(int i = 0; i < jsonArray.length(); i++){
                Item o = new Item();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Each getString throws on a missing key and stops the loop; items added before
                // that entry stay in the list.
                o.setItemNumber(jsonObject.getString("itemNumber"));
                o.setItemName(jsonObject.getString("itemDescription"));   // product description
                o.setItemMaxQty(jsonObject.getString("allowedQty"));  // allowed quantity
                // The "0" prefix turns an empty price into 0.00; "12.5" becomes "012.5", then
                // 12.5, then "12.50". Locale.US keeps a dot as the decimal separator.
                o.setItemUnitCost(String.format(Locale.US, "%.2f", Float.parseFloat("0" + jsonObject.getString("itemUnitPrice"))));   // item unit price
                m_items.add(o);
                }
        } catch (Exception e) {
            e.printStackTrace();
          }
        
          // Runs even after a parse error, so the progress dialog is always dismissed.
          runOnUiThread(returnRes);
      }
  }
