/*
 * Shows the supply items for one piece of equipment, lets the user type an order quantity for each
 * item, and checks those quantities before opening OrderActivity2. onCreate builds the list and
 * the order button, then starts a background thread that runs getItems. getItems parses
 * MainActivity.jsonStr5 into Item objects and into machine fields kept in SupplyOrderActivity
 * statics. returnRes then moves the items into OrderAdapter on the UI thread and dismisses the
 * progress dialog. Each row's TextWatcher writes typed quantities back into its Item, and the
 * order button copies items with a positive quantity into SupplyOrderActivity.m_items2 before
 * leaving.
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

public class OrderActivity1 extends ListActivity {
	/**
	 * List position of the row whose quantity field last gained focus, set by the focus listener
	 * in getView and compared by the TextWatcher, so only edits in that row reach an Item.
	 */
	int focusPos;
	/**
	 * Text of the quantity field most recently changed, or null before any edit; the order button
	 * treats null as empty.
	 */
	String focusQtValue;
	Thread thread;
    private ProgressDialog m_ProgressDialog = null; 
    /**
     * Replaced by getItems on the background thread with a fresh list; returnRes adds the same
     * Item objects to the adapter, so quantities typed into rows are visible here to the order
     * button.
     */
    private ArrayList<Item> m_items = null;
	private OrderAdapter m_adapter;

    private Runnable viewOrderItems;
	
    /**
     * Runs on the UI thread after getItems finishes, whether parsing succeeded or not, so the
     * progress dialog is always dismissed.
     */
    private Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            if(m_items != null && m_items.size() > 0){
            	m_adapter.notifyDataSetChanged();
                // ArrayAdapter.add stores each Item reference in the adapter's own backing list,
                // which is the list created in onCreate rather than the one getItems built.
                for(int i=0;i<m_items.size();i++)
                m_adapter.add(m_items.get(i));
            }
            m_ProgressDialog.dismiss();
            m_adapter.notifyDataSetChanged();
        }
      };

      /**
       * Opens the review screen; callers fill SupplyOrderActivity.m_items2 and set qtyHold before
       * calling it.
       */
      protected void showOrder() {
	        Intent i = new Intent (this, OrderActivity2.class);
	        startActivity( i );
	      }
      
      
      @Override
      public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_order1);
		
        // Set our ListActivity's adapter
        m_items = new ArrayList<Item>();
        // Rows use enter_order1_row, the same layout getView inflates when it has no view to
        // recycle.
        this.m_adapter = new OrderAdapter(this, R.layout.enter_order1_row, m_items);
        setListAdapter(this.m_adapter);
        
        

        final ListView listView = getListView();  
        listView.setTextFilterEnabled(true);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

	 			
			}
		 }
        );
        
        Intent intent = getIntent();
        // An intent carrying DONE=true closes this screen; finish() does not return from onCreate,
        // so the setup below still runs.
        boolean boolFinish = intent.getBooleanExtra("DONE",false);
        
        if (boolFinish) {
        	this.finish();
        }
        
      final TextView machineInfo = (TextView) this.findViewById(R.id.eidView);

      // The machine fields come from SupplyOrderActivity statics and may still hold earlier values
      // until getItems refreshes them and the header is rewritten.
      machineInfo.setText("Supplies for Equipment ID " + SupplyOrderActivity.machineEid + " -  Model: "+ SupplyOrderActivity.machineModel);

        viewOrderItems = new Runnable(){

            @Override
            public void run() {
                // getItems blocks this background thread while parsing, then queues returnRes
                // itself.
                getItems();
                // Views change only on the UI thread.
                machineInfo.post(new Runnable() {
                    public void run() {
                        machineInfo.setText("Supply Items for EID " + SupplyOrderActivity.machineEid + " -  Model: "+ SupplyOrderActivity.machineModel);
                    }
                });
            }
          };
                 
          Button orderButton = (Button) this.findViewById(R.id.button2);
          
          DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  // BUTTON_POSITIVE is the "Proceed" choice; it marks the order for hold before
                  // opening the review screen, while "Fix Order" only closes the dialog so the
                  // user can edit quantities.
                  switch (which){
                  case DialogInterface.BUTTON_POSITIVE:
                	  SupplyOrderActivity.qtyHold = true;
                  	showOrder(); 
                  break;

                  case DialogInterface.BUTTON_NEGATIVE:
                      //do nothing
                      break;
                  }
              }
          };
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setPositiveButton("Proceed", dialogClickListener)
              .setNegativeButton("Fix Order", dialogClickListener);
         
          
          AlertDialog dlg = new AlertDialog.Builder(this).create();

            dlg.setButton("OK", new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) { 
             dialog.dismiss(); 
                    return; 
                } 
               });  
          
          
          
          orderButton.setOnClickListener(new View.OnClickListener() {

              
              
              @Override
              public void onClick(View v) {
            	  // The hold flag starts false on every press and becomes true only through the
            	  // Proceed button of the over-limit dialog.
            	  SupplyOrderActivity.qtyHold = false;
                  boolean proceedOrder = true;
                  if (m_items.isEmpty()) return;  // no items were loaded, so there is nothing to order
 	

            	  if(focusQtValue ==null) {
            		  focusQtValue = ""; 
            	  }
            	  // The "0" prefix turns an empty text into 0: "" becomes "0" and "5" becomes
            	  // "05", which both parse.
            	  int focusQtyVal = Integer.parseInt("0"+focusQtValue);
            	  int itmMaxQty =0; 
            	  if(m_items.get(focusPos).getItemMaxQty()!=null) {
            		  
            	  itmMaxQty = Integer.parseInt("0"+m_items.get(focusPos).getItemMaxQty());
            	  }
            	  
            	  // m_items2 is rebuilt on every press, so items from an earlier attempt do not
            	  // carry over.
            	  SupplyOrderActivity.m_items2.clear();

            	  for(int i=0;i<m_items.size();i++) {
            		  Item orderItem = m_items.get(i);
            		  int itemQtyOrder;
            		  int itemQtyLimit;
            		  if(m_items.get(i).getItemOrdQty() != null) {
            			  // Only items with a quantity above zero join m_items2; "" and "0" both
            			  // parse to 0 and are left out.
            			  if(Integer.parseInt("0"+m_items.get(i).getItemOrdQty()) > 0 )
            			  SupplyOrderActivity.m_items2.add(orderItem);
            		  }
            		  
            		  // An item with a missing or empty allowed quantity has no limit and cannot
            		  // block the order.
            		  if(m_items.get(i).getItemOrdQty() != null && m_items.get(i).getItemMaxQty() != null && m_items.get(i).getItemMaxQty().length()>0){
            			  itemQtyOrder = Integer.parseInt("0"+m_items.get(i).getItemOrdQty());
            			  if(itemQtyOrder>0){
            				  itemQtyLimit = Integer.parseInt("0"+m_items.get(i).getItemMaxQty());
            				  // For example an ordered quantity of 7 against an allowed quantity
            				  // of 5 clears proceedOrder, while 5 against 5 does not.
            				  if(itemQtyOrder > itemQtyLimit) {
            					  proceedOrder = false;
            				  }
            			  }
            		  }
            	  }
            	  
            	  if (proceedOrder == true) {
            		  showOrder();// Show review/submit order screen
            	  } else {
                    
                 	dlg.setTitle("Item quantity exceeds the maximum allowed ...");
                 	builder.setTitle("An Item quantity exceeds the maximum allowed.");
                 	builder.setMessage("If this order is submitted it will be placed on hold and require manual approval.");
                 	// The order is not sent from here; the user chooses between Proceed and Fix
                 	// Order in the dialog built above.
                 	builder.show();

            	  }
              }
          });
          
          // The thread name is only a label; the work is viewOrderItems.
          thread=  new Thread(null, viewOrderItems, "MagentoBackground");
      	  thread.start();
      	  // The dialog is assigned after the thread starts, yet returnRes cannot see it null:
      	  // runOnUiThread from the background thread queues returnRes, and the UI thread runs it
      	  // only after onCreate returns.
      	  m_ProgressDialog = ProgressDialog.show(OrderActivity1.this,    
                  "Please wait...", "Retrieving data ...", true); 

          
      }
      
      private class OrderAdapter extends ArrayAdapter<Item> {

          private ArrayList<Item> items;

          public OrderAdapter(Context context, int textViewResourceId, ArrayList<Item> items) {
                  super(context, textViewResourceId, items);
                  this.items = items;
          }
          

          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
                  View v = convertView;
                  final int pos = position;
                  // A recycled row keeps its old listeners and text, so everything below is reset
                  // for the item now shown.
                  if (v == null) {
                      LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                      v = vi.inflate(R.layout.enter_order1_row, null);
                  }
                  final Item o = items.get(position);
                  if (o != null) {
                          TextView itemNumber = (TextView) v.findViewById(R.id.toptext);
                          TextView maxQty = (TextView) v.findViewById(R.id.toptext2);
                          TextView unitCost = (TextView) v.findViewById(R.id.toptext3);

                          TextView orderSummary = (TextView) v.findViewById(R.id.bottomtext);
                          Button color_button = (Button) v.findViewById(R.id.color_button);
                          final EditText orderQt = (EditText) v.findViewById(R.id.editText1);                          
                          // A reused row drops the watcher of the item it showed before.
                          if (orderQt.getTag() instanceof TextWatcher) orderQt.removeTextChangedListener((TextWatcher) orderQt.getTag());

              			  orderQt.setImeOptions(EditorInfo.IME_ACTION_DONE);
                          
                          if (itemNumber != null) {
                        	  	itemNumber.setText("Item #: "+ o.getItemName());
                                maxQty.setText(o.getItemMaxQty()); 
                                unitCost.setText(o.getItemUnitCost());

                                      // This runs after the old watcher is removed and before the
                                      // new one is added, so filling the field fires no watcher.
                                      orderQt.setText(o.getItemOrdQty());
                                  }
                          if(orderSummary != null){
                      	    orderSummary.setText("" + o.getItemDescription());  
                      	    
                      	    // The swatch is reset to white with zero width, then widened to 16
                      	    // when a color word matches; the checks run yellow, cyan, magenta,
                      	    // black, so a description naming two colors shows the later one.
                      	    color_button.setBackgroundColor(Color.WHITE);
                      	    color_button.setText("");
                      	    color_button.setWidth(0);
                      	    // Show a color swatch when the description names a toner color
                      	    String description = "";
                      	    description =description + o.getItemDescription();
                      	    if(description.matches("(?i).*YELLOW.*") || description.matches("(?i).*print cart.*YELL.*")){
                      	    	color_button.setBackgroundColor(Color.YELLOW);
                      	    	color_button.setWidth(16);
                      	    }
                      	    
                      	    if(description.matches("(?i).*cyan.*")) {
                      	    	color_button.setBackgroundColor(Color.CYAN);
                      	    	color_button.setWidth(16);

                      	    }
                      	    
                      	    if(description.matches("(?i).*magenta.*") || description.matches("(?i).*print cart.*mag.*")) {
                      	    	color_button.setBackgroundColor(Color.MAGENTA);
                      	    	color_button.setWidth(16);

                      	    }
                      	    if(description.matches("(?i).*black.*") || description.matches("(?i).*print cart.*blk.*")) {
                      	    	color_button.setBackgroundColor(Color.BLACK);
                      	    	color_button.setWidth(16);

                      	    	
                      	    }
                          }
                          



                  orderQt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                	  
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Focus is recorded by position, which the TextWatcher uses to ignore
						// changes in fields that are not being edited.
						if (hasFocus == true) {
							focusPos = pos;
						}
					}
				});
                  
        			TextWatcher pjWatcher =
        			new TextWatcher() {
        				@Override
        				public void afterTextChanged(Editable s) {	}
        				@Override
        				public void beforeTextChanged(CharSequence s, int start,
        						int count, int after) {	}
        				
        				@Override
        				public void onTextChanged(CharSequence s, int start,
        						int before, int count) {
        		
        							focusQtValue  = orderQt.getText().toString();

        							// Only the focused field of the recorded row updates its Item,
        							// so text set by code in other rows does not change
        							// quantities.
        							if(orderQt.isFocused()) {
        								if (pos== focusPos) {
        	        	                    o.setItemOrdQty("" + focusQtValue);  
        	        	                    
        								}
        							}
        				}
        			};
        				orderQt.addTextChangedListener(pjWatcher);
        				orderQt.setTag(pjWatcher);
                  }
                  return v;
          }
  }
      
  private void getItems(){
    	
    	int i=0;
    	// The JSON text is also stored in SupplyOrderActivity.jsonString for other screens to
    	// read.
    	SupplyOrderActivity.jsonString = MainActivity.jsonStr5;
        
        try {
        	m_items = new ArrayList<Item>();
        	
        	JSONObject jObject = new JSONObject(SupplyOrderActivity.jsonString);
            // "message" holds the item list as a JSON string, which is parsed a second time below.
            String json = jObject.getString("message");
             
 
            // A missing machine field reads as empty, and loading goes on.
            try {
            	SupplyOrderActivity.machineModel  =jObject.optString("modelNumber");
            	SupplyOrderActivity.machineSerial  =jObject.optString("serialNumber");
            	// optString returns "" for a missing key instead of throwing.
            	SupplyOrderActivity.machineEid  =jObject.optString("equimentId");
            } catch (Exception e) {
                    	 
            }

            try {
                JSONArray jArray = new JSONArray(json); 
            
                for (i=0; i < jArray.length(); i++) {
                	Item order = new Item();
                    JSONObject jsonOBJList = jArray.getJSONObject(i);
                    // getString throws on a missing key, which ends the loop in the catch below;
                    // items already added are kept.
                    order.setItemNumber(jsonOBJList.getString("itemNumber"));
                    order.setItemName(jsonOBJList.getString("itemName"));
                    order.setItemDescription(jsonOBJList.getString("itemDescription"));
                    order.setItemMaxQty(jsonOBJList.getString("allowedQty"));
                    String cost = jsonOBJList.getString("itemUnitPrice");
                    // The "0" prefix turns an empty price into 0.00. "12.5" becomes "012.5" and is
                    // shown as "12.50", always with a decimal point, because OrderActivity2 parses
                    // it back.
                    order.setItemUnitCost(String.format(Locale.US, "%.2f", Float.parseFloat("0"+cost)));
                        m_items.add(order);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }            
       } catch (Exception e) {
        	 // If the outer JSON cannot be parsed, m_items stays the empty list set above.
        	 e.printStackTrace();
        }
        // Called after both catches, so the UI thread is updated and the dialog dismissed even on
        // failure.
        runOnUiThread(returnRes);
	  } 

	}
