/*
 * Lists the items from SupplyOrderActivity.m_items2 whose ordered quantity is above zero, with
 * line and order totals, and on the submit button posts comma-joined item ids, quantities and line
 * prices to the server's checkout page. getItems runs once in onCreate, filling the adapter and
 * adding up itemOrderCount and ordTotalAmt, which the header views and shipOrder then read. The
 * submit click builds listItemId, listQuantity and listTotalPrice before calling shipOrder, and
 * doCheckout reads those fields on a worker thread. On success doCheckout copies address, billing
 * and payment flags into SupplyOrderActivity statics and shipOrder starts OrderActivity3;
 * otherwise alertDialog shows errorMessage.
 */
package com.velralio.us.sr.tutlist;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderActivity2 extends ListActivity {	
	private OrderAdapter m_adapter;
	/**
	 * The adapter keeps the list created in onCreate; getItems points this field at a second list
	 * and adds the same items to the adapter, so both lists hold them in the same order.
	 */
	private ArrayList<Item> m_items = null;
	private ProgressDialog progress = null;
	
	/**
	 * Filled from a checkout fault's errorCode; the value "T" makes alertDialog's OK button go
	 * back to MainActivity with CLEAR_TOP instead of just closing the dialog.
	 */
	private String errorCode = "";
	private String errorMessage;
	/**
	 * Written on the worker thread in shipOrder and read only in the Runnable that thread posts to
	 * the UI handler afterwards.
	 */
	private boolean checkoutOk;
	String instr;
	int itemOrderCount;
	/**
	 * Scratch value rewritten per item by getItems, the submit loop and the adapter's getView, so
	 * it only holds the last line computed.
	 */
	float itemTotalAmt;
	float ordTotalAmt;
    private AlertDialog alertDialog;

	/**
	 * Comma-joined lists in m_items order, rebuilt on each submit click and sent by doCheckout as
	 * ListItemId, ListQuantity and ListTotalPrice.
	 */
	private String listItemId;
	private String listQuantity;
	private String listTotalPrice;
	/**
	 * Copies of the checkout response and the sent lists, taken by doCheckout only after the
	 * response's message object has been read without error.
	 */
	String myInstr = "";
	String myListItemId = "";
	String myListQuantity = "";
	String myListTotalPrice = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order1);

	    m_items = new ArrayList<Item>();
	    this.m_adapter = new OrderAdapter(this, R.layout.confirm_order1_row, m_items);

	    setListAdapter(this.m_adapter);
		ListView listView = getListView();	        
	    // One dialog shared by the empty-order notice and the checkout error shown from shipOrder.
	    alertDialog = new AlertDialog.Builder(OrderActivity2.this).create();	
	    alertDialog.setIcon(R.drawable.ricoh_app_button_blue_57);

		// getItems increments this, so it starts at zero; ordTotalAmt starts at the field default
		// of 0.
		itemOrderCount = 0;
		// Must run before the header views are set further down, since they show itemOrderCount
		// and ordTotalAmt.
		getItems();

	    // Proceed runs shipOrder and Fix Order closes this screen with finish.
	    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	             switch (which){
	             case DialogInterface.BUTTON_POSITIVE:
	            	 shipOrder();	                
	                 break;

	             case DialogInterface.BUTTON_NEGATIVE:
		        	 finish();
	                 break;
	             }
	        }
	    };

		AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity2.this);
		    
	    builder.setPositiveButton("Proceed", dialogClickListener).setNegativeButton("Fix Order", dialogClickListener);	    
	    
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Code "T" sends the user back to MainActivity with the activities above it
				// cleared; any other code just closes the dialog.
				if (errorCode.equals("T"))
				{						
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	        		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		startActivity(intent);
				}
				else dialog.dismiss();
			}
		});	      
	 
	      
		Button scanButton = (Button) findViewById(R.id.button2);
		 scanButton.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View v) { 

		    // The first item assigns each list and later items append, so lists from an earlier
		    // click are replaced, not extended. Example: items A (qty "2", cost "1.5") and B (qty
		    // "1", cost "4") give "A,B", "2,1" and "3.0,4.0".
		    for (int i=0; i<m_items.size(); i++)
	        {                                	
	          Item o = m_items.get(i);	          
	          // The "0" prefix makes an empty quantity or cost parse as 0, and "5" becomes "05",
	          // which is still 5.
	          itemTotalAmt = (Float.parseFloat("0"+ o.getItemOrdQty()) * Float.parseFloat("0"+ o.getItemUnitCost()));
	          if (i>0)
	          {
	        	 listItemId = listItemId + "," + o.getItemNumber();	              		
	        	 listQuantity = listQuantity + "," + o.getItemOrdQty();	              		
		         listTotalPrice = listTotalPrice + "," + itemTotalAmt;	              		
	          }
	          else
	          { 	
	             listItemId = o.getItemNumber();	         
                 listQuantity = o.getItemOrdQty();
	             listTotalPrice = "" + itemTotalAmt;
	          }
	             
	        }		        
		    			    
		    // Zero ordered items shows the "No items" notice instead of checking out. Both qtyHold
		    // branches call shipOrder; the hold branch also sets the builder's title and message.
		    if (itemOrderCount > 0)
		    {
		       if (SupplyOrderActivity.qtyHold)
		       {
		    	   builder.setTitle("An Item quantity exceeds the maximum allowed.");
		    	   builder.setMessage("If this order is submitted it will be placed on hold and require manual approval.");

                   shipOrder();
		       }
		       else
		       {
                  shipOrder();
		       }  
		    }    
		    else
		    {
				alertDialog.setTitle("No items have been ordered ...");

				alertDialog.show();   					             
		    }	
		    
	     }
	});
			
		Button backButton = (Button) findViewById(R.id.button3);
		backButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) { 		
			finish();
	     }
	});
		
		TextView ot = (TextView) findViewById(R.id.ordTotal);
		TextView it = (TextView) findViewById(R.id.itemsTotal);

	    // Two decimals, so a total of 12.5 shows as "12.50".
	    ot.setText(String.format("%.2f",ordTotalAmt));
	    it.setText("Items: " + itemOrderCount);			
	
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view,
					int i, long l) {
			} 
			public void onNothingSelected(AdapterView<?> adapterView) 
			{
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position,
					long id) { 
			}
		});


		
	}
	
	/**
	 * Publishes ordTotalAmt to SupplyOrderActivity, shows an indeterminate progress dialog and
	 * runs doCheckout on a new thread. The Handler is created here on the calling UI thread, so
	 * dismissing the progress dialog, showing the error and starting OrderActivity3 all happen on
	 * the UI thread.
	 */
	protected void shipOrder()
	{
		SupplyOrderActivity.ordTotalAmt = ordTotalAmt;
        
   		final Intent i = new Intent(OrderActivity2.this, OrderActivity3.class); 
		progress = ProgressDialog.show(OrderActivity2.this, "Please wait...", "Retrieving shipping Address ...", true);
			
		final Handler handler = new Handler();
		
		try
		{
		final Thread t = new Thread(new Runnable() {
			public void run() {
				checkoutOk = false;
				// doCheckout does not read its argument; it sends the fields built by the submit
				// click.
				checkoutOk = doCheckout(MainActivity.lastEid);			
				
				handler.post(new Runnable() {
						public void run() {						
							progress.dismiss();
												
							if (!checkoutOk)
							{	 									 					
								alertDialog.setMessage(errorMessage);
								alertDialog.setTitle("An error has occured.");
								alertDialog.show();   					
								
							}					
							else
							{									
								OrderActivity2.this.startActivity(i);
							}
							
						}
				});		
			}
		});	
	
		t.start();
		
		}
		
		catch(Exception e)
		{
			e.printStackTrace(); 
		}		
		
	}
	
	/**
	 * A null quantity counts as "0"; otherwise "0" is prefixed, so "3" parses as 3 and "" as 0.
	 * Only items above zero are kept, each adding quantity times unit cost to ordTotalAmt. A parse
	 * failure jumps to the empty catch before the adapter is filled, leaving only the counts
	 * gathered so far.
	 */
	private void getItems(){
        try
        {
    		m_items = new ArrayList<Item>();
            
        	Item oa = null;
        	String qty;
	        for (int i=0; i<SupplyOrderActivity.m_items2.size(); i++)
	        {                                	
	          Item o = SupplyOrderActivity.m_items2.get(i);	          
	          if (o.getItemOrdQty() == null)
	          {
	        	  qty = "0";
	          }
	          else
	          {
	        	  qty = "0" + o.getItemOrdQty();
	          }
	          if (Integer.parseInt(qty) > 0)
	          { 
	             m_items.add(o);	             	             
	             itemTotalAmt = (Float.parseFloat("0"+ o.getItemOrdQty()) * Float.parseFloat("0"+ o.getItemUnitCost()));
	             ordTotalAmt += itemTotalAmt;
	             itemOrderCount++;
	          }
	          
	        }

	    	// Copies the kept items into the adapter, whose list is the one created in onCreate,
	    	// then refreshes the view.
	    	for (int i=0; i<m_items.size(); i++)
	        {
	          oa = m_items.get(i);
	          this.m_adapter.add(oa);
	        }
			this.m_adapter.notifyDataSetChanged();
    	}
        catch (Exception e)
        {
        	;
        }


	}
	
	public boolean doCheckout1(String myEid)
	{
		return false;
	}	
	
	/**
	 * Posts the session and the three lists and returns true only when no exception marks an error
	 * and the response has no "fault" member. SessionId is the Base64 of the UTF-8 auth token;
	 * Base64.DEFAULT ends the text with a line break.
	 */
	public boolean doCheckout(String myEid)
	{
		boolean errors = false;
		
		try
		{			
			String authString = Base64.encodeToString(MainActivity.authToken.getBytes("UTF-8"), Base64.DEFAULT);

			String urlstr = MainActivity.serverUrl + "/OA_HTML/RACMobilityCheckout.jsp";
	        
	        // Add your data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		    nameValuePairs.add(new BasicNameValuePair("SessionId", authString));
		    nameValuePairs.add(new BasicNameValuePair("ListItemId", listItemId));
		    nameValuePairs.add(new BasicNameValuePair("ListQuantity", listQuantity));
		    nameValuePairs.add(new BasicNameValuePair("ListTotalPrice", listTotalPrice));			    
		    nameValuePairs.add(new BasicNameValuePair("Submit", "Checkout"));   

			instr = MainActivity.doPostS(urlstr,nameValuePairs);
			// The raw response is kept in MainActivity.jsonStr6 before any parsing, so it is there
			// even when parsing fails.
			MainActivity.jsonStr6 = instr;
			// Success needs a "message" member holding a nested JSON string. A missing "message"
			// or any "fault" member makes the result false. If neither member is present,
			// errorMessage says that no valid response came.
			JSONObject j = new JSONObject(instr);
		    // a successful response carries a message object
            try
            {
                instr = j.getString("message");
				JSONObject jo = new JSONObject(instr);					
	     		
	     		try
	     		{
  				    // optString gives an empty string for a missing key, so absent fields become
  				    // "" instead of ending the block; billing addresses A and D are the company
  				    // name, a newline, then the address.
  				    SupplyOrderActivity.companyName = jo.optString("companyName");
					SupplyOrderActivity.shippingAddress1 = jo.optString("shippingAddress");
					SupplyOrderActivity.shipToContact1 = jo.optString("shipToContact");
					// Customers billingAddress for A invoice
					SupplyOrderActivity.billingAddress_A = SupplyOrderActivity.companyName +"\n"+ jo.optString("prmBillingAddress");	            
					// Customers billingAddress for C invoice
					SupplyOrderActivity.billingAddress_C = jo.optString("ccBillingAddress");	
					// Customers billingAddress for D invoice
					SupplyOrderActivity.billingAddress_D = SupplyOrderActivity.companyName +"\n"+ jo.optString("defBillToAddr");
					SupplyOrderActivity.ccOkayFlag = jo.optString("ccFlag");	
					SupplyOrderActivity.ccNumber = jo.optString("ccNumber");	  
					SupplyOrderActivity.PoMandatory = jo.optString("poMandatory");					
					SupplyOrderActivity.PoHold =  jo.optString("poHold");
					
				    myInstr = instr;
					myListItemId = listItemId;
					myListQuantity = listQuantity;
					myListTotalPrice = listTotalPrice;
	     		}
	     		catch (Exception jse2)
				{		
	     			jse2.printStackTrace();
	     		}	
	     		
             }
             catch (Exception jsn)
             {
            	 // Reached when "message" is missing or is not a JSON object string; a fault read
            	 // below replaces this errorMessage.
            	 errors = true;
            	 errorMessage = "No valid response from server.  Please try again later.";
            	 jsn.printStackTrace();
             }

			try
			{
				// A fault marks the checkout failed even when its body cannot be parsed, in which
				// case errorMessage and errorCode keep their earlier values.
				instr = j.getString("fault");
				errors = true;
        		try
        		{
	 		        // get JSON fault object
	 		        JSONObject jo = new JSONObject(instr);	
	 				
	 				// get the JSON errorMessage
	 				errorMessage = jo.getString("errorMessage");
	 				// get the JSON errorCode
	 				errorCode = jo.getString("errorCode");
        		}
        		catch (Exception jo)
        		{
        			jo.printStackTrace(); 
        		}	
        		  
			}
			catch (Exception jsc)
			{
				;  // no fault in the response
			} 

		} 
		catch (Exception b)
		{
			// Reached for any failure outside the inner blocks, such as the post itself or a
			// response that is not a JSON object.
			errorMessage = "Problem connecting to the server."; 
			b.printStackTrace();
			errors = true; 
		} 

		if (errors) 
			return false;
		else
		    return true; 	
	}	
	
	
    /**
     * Row adapter for the confirm list; getView inflates confirm_order1_row only when no recycled
     * view is passed in.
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
    				v = vi.inflate(R.layout.confirm_order1_row, null);
    			}
    			
    			Item o = items.get(position);
    			if (o != null) {
    				    TextView tt = (TextView) v.findViewById(R.id.toptext);
    				    TextView tt2 = (TextView) v.findViewById(R.id.toptext2);
    				    TextView tt3 = (TextView) v.findViewById(R.id.toptext3);
    				    TextView tt4 = (TextView) v.findViewById(R.id.toptext4);
    				    TextView bt = (TextView) v.findViewById(R.id.bottomtext);
    				    // The other texts are set only when toptext exists in the row; the
    				    // description is set on its own check.
    				    if (tt != null) {
    				          tt.setText("Item #: " + o.getItemName());   	
    				          tt2.setText(o.getItemOrdQty());
    				          tt3.setText(o.getItemUnitCost());
    				          // The "0" prefix makes an empty unit cost count as 0. This
    				          // line also overwrites the activity's itemTotalAmt, which the
    				          // checkout loop recomputes per item before using it.
    				          itemTotalAmt = (Float.parseFloat("0"+ o.getItemOrdQty()) * Float.parseFloat("0"+ o.getItemUnitCost()));
    		    	          // Example: quantity "2" and unit cost "1.25" show "2.50".
    		    	          tt4.setText(String.format("%.2f",itemTotalAmt));
    				    }
    				    if(bt != null){
    				          bt.setText(""+ o.getItemDescription());
    				    }
    				    
    			  }
    			  return v;
    	}
    }
            

}
