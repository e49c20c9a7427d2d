/*
 * Lists the user's past orders, optionally filtered by the last scanned id, and opens a detail
 * screen for a tapped order. onCreate starts getOrders on a background thread and shows a progress
 * dialog. getOrders posts the order-history request, fills m_orders and the error fields, then
 * posts returnRes to the UI thread. returnRes copies the orders into the adapter, dismisses the
 * dialog and shows any error. validEid, errorMessage and errorCode carry a failure from the worker
 * thread to returnRes.
 */
package com.velralio.us.sr.tutlist;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistActivity1 extends ListActivity {
	
    private ProgressDialog m_ProgressDialog = null; 
    private AlertDialog alertDialog = null;
    /**
     * getOrders replaces this with a new list, so it is no longer the list the adapter was built
     * on; returnRes copies its entries into the adapter.
     */
    private ArrayList<Order> m_orders = null;
    private OrderAdapter m_adapter;
    
    private Runnable viewOrders;
    String orderDetailJson;

    /**
     * Starts true; any failure in getOrders sets it false, which makes returnRes show the alert.
     */
    private boolean validEid = true;
    ListView listView;
    TextView oc;
    
    String instr;
    private String errorMessage = "";
    private String errorCode = "";
    private boolean eidHist = false;
    
    private Runnable returnRes = new Runnable() {

           @Override
           public void run() {
               // Orders reach the list only through add; e.g. three parsed orders are added in
               // response order, so list positions match the m_orders indexes that the click
               // handler uses.
               if(m_orders != null && m_orders.size() > 0){
                   m_adapter.notifyDataSetChanged();
                   for(int i=0;i<m_orders.size();i++)
                   m_adapter.add(m_orders.get(i));
               }
               // returnRes is posted from the worker thread, so it runs after onCreate has
               // returned and this dialog has been assigned.
               m_ProgressDialog.dismiss();
               
               if (!validEid) {
						
						alertDialog.setTitle("Alert!");
						// A failure that brings no server text, e.g. a response with neither
						// message nor fault, shows "Communications error.".
						if (errorMessage.length() == 0 ) {errorMessage = "Communications error.";}
      					alertDialog.setMessage(errorMessage);
						// "T", which is also set when no one is signed in, gets a timeout title,
						// and OK returns to MainActivity.
						if (errorCode.equals("T")) {alertDialog.setTitle("Session Timeout ...");}
						
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int whichButton) {
					      	if (errorCode.equals("T")) {
					      	       Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					               startActivity(intent);
					      	}
					      }
					    });        	
						alertDialog.show();   	            		
      	         			
						         	 
               }
               
               m_adapter.notifyDataSetChanged();
               
              // Runs only for more than one order: e.g. 3 orders shows "Orders: 3 (scroll to see
              // more)", the second setText replacing the first, and the scrollbar stays visible.
              if (m_orders.size() > 1) {
            	  
                  oc.setText(m_orders.size() + " orders -  scroll list to see more.");
                  oc.setText("Orders: " + m_orders.size() + " (scroll to see more)");
                  listView.setScrollbarFadingEnabled(false);
                             	  
              }
               
           }
    };
	
    /**
     * Passes the order's "child" text as the "detail" extra and keeps a copy in orderDetailJson.
     */
    protected void showOrderDetail(int pos, final String dtl) {
      Intent i = new Intent(this, OrderHistActivity2.class);
        i.putExtra("detail", dtl);
        orderDetailJson = dtl;
        startActivity(i); 
      
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.ord_hist_list1);
         
	     // True only when OrderHistActivity opened this screen after a successful scan.
	     boolean myEid = this.getIntent().getBooleanExtra("eidHist", false);
	     
	     if (myEid) {eidHist = true;} else {eidHist = false;}
                 
         m_orders = new ArrayList<Order>();
         
         alertDialog = new AlertDialog.Builder(OrderHistActivity1.this).create();
         
         this.m_adapter = new OrderAdapter(this, R.layout.ord_hist_list1_row, m_orders);
         setListAdapter(this.m_adapter);
        

         listView = getListView();
         
         listView.setTextFilterEnabled(true);
         
         // position indexes m_orders, whose entries returnRes added to the adapter in the same
         // order.
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view,
            final int position, long id) {
  
        	showOrderDetail(position, m_orders.get(position).getOrderItemsJ());
    
          }
        });
        
         oc = (TextView) findViewById(R.id.ordCount);
         
         viewOrders = new Runnable(){
              @Override
              public void run() {
                  getOrders();
              }
          };
          // The dialog is shown right after the worker starts; the worker's result arrives only
          // through runOnUiThread, after onCreate finishes.
          Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
          thread.start();
          m_ProgressDialog = ProgressDialog.show(OrderHistActivity1.this,    
                "Please wait...", "Retrieving data ...", true);
    }
    

    /**
     * Returns true only when eidRet stays 0. onCreate's thread ignores the return value, so the
     * outcome reaches the screen only through validEid and the error fields.
     */
    public boolean getOrders() {
         
    	JSONObject jObject3;
    	JSONArray jsonArray;
    	JSONObject jObject1 = null;
    	
        boolean ret = true;
        int eidRet = 0; // 0=ok 1= geneErr

        // Not signed in: reported like a session timeout (code "T") without contacting the server.
        if (MainActivity.authToken == null) {
        	errorMessage = "You must sign in to use this function.";
        	errorCode = "T";
        	validEid = false;
        	runOnUiThread(returnRes);
        	return false;
        }
        	
           try {
        	   
        	   // Parameters are sent Base64-encoded
        	   
        	   byte[] data1 = MainActivity.authToken.getBytes("UTF-8");
        	   String param1 = Base64.encodeToString(data1, Base64.DEFAULT);
        	   
        	   // Left empty unless in scan mode, where it carries MainActivity.lastEid,
        	   // Base64-encoded.
        	   String param2 = "";
        	   
        	   boolean myEid = this.getIntent().getBooleanExtra("eidHist", false);
          	   
        	   if (myEid) {
        		  eidHist = true;
        		  byte[] data2 = MainActivity.lastEid.getBytes("UTF-8");
        		  param2 = Base64.encodeToString(data2, Base64.DEFAULT);
        	   } else {eidHist = false;}
 
    		   String url = MainActivity.serverUrl + "/OA_HTML/RACMobilityOrderHistory_New.jsp";
                        		   
    		   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
               nameValuePairs.add(new BasicNameValuePair("SessionId", param1));
               nameValuePairs.add(new BasicNameValuePair("EIDSNumb", param2));
               nameValuePairs.add(new BasicNameValuePair("Submit", "Order History"));

               instr = MainActivity.doPostS(url, nameValuePairs);
               
               MainActivity.jsonStr6 = instr;
               
               jObject1 = new JSONObject(instr);
               
               try {
            	   
            	   // "message" holds a JSON array as a string, which is parsed again below; if it
            	   // is missing, eidRet marks an error.
            	   instr = jObject1.getString("message");

            	   try {
            	   // A fresh list for each call; if an entry fails to parse, e.g. a non-numeric
            	   // amount, the loop stops and the orders added before it are still shown, with
            	   // no error.
            	   m_orders = new ArrayList<Order>();
            	   
                   jsonArray = new JSONArray(instr);
                   for(int i=0;i<jsonArray.length();i++){
                    
                	Order o1 = new Order();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                   
                    // Pulling items from the array
                    o1.setOrderNumber(jsonObject.optString("orderNumber"));
                    o1.setOrderStatus(jsonObject.optString("status"));
                    o1.setOrderAmount(jsonObject.optString("amount"));
                    o1.setOrderDate(jsonObject.optString("creationDate"));
                    o1.setOrderItemsJ(jsonObject.optString("child"));
                   
                    // An empty amount parses as zero: "" becomes 0.00, "12.5" is shown as 12.50
                    // and a credit such as "-5" as -5.00.
                    float f1 = Float.parseFloat(o1.getOrderAmount().length() == 0 ? "0" : o1.getOrderAmount());
                   
                    // Formatted in the default locale, so the decimal separator follows the device
                    // setting.
                    o1.setOrderAmount(String.format("%.2f", f1)); 
                    m_orders.add(o1);
                    
                   }

            	   } catch(Exception e) {
            		   
            		   e.printStackTrace();
            	   }
            	   
               } catch(Exception e) {
            	   
            	   eidRet = 1; //set geneErr
            	   e.printStackTrace();
               };
               
        	   
           }catch(Exception e){
                   ret = false;
                   eidRet = 1; //set geneErr
                   errorMessage = "Problem connecting to the server.";
                   e.printStackTrace();
           }
           
           // The fault check needs jObject1, so it is skipped when the post or the top-level parse
           // failed.
           if (ret) {  
        	   
           	
	           try {
	   		     
	   		     // A missing fault throws, and the empty catch is the normal path; a fault that is
	   		     // present fails the request even if orders were parsed.
	   		     instr = jObject1.getString("fault");
	   		     ret = false;
	   		     eidRet = 1; //set geneErr
	   		     validEid = false;
	   			 
	   		     try {
	                   jObject3 = new JSONObject(instr);
	                   errorMessage = jObject3.getString("errorMessage");
	                   // optString leaves errorCode empty when the fault has no code, so only an
	                   // explicit "T" triggers the timeout handling.
	                   errorCode = jObject3.optString("errorCode");
	   		     } catch (Exception e) {e.printStackTrace();}
	              	   	  			     
	   		} catch (Exception e) {}
	           }
           
          
         // Set before the post, so returnRes sees the failure.
         if (eidRet != 0) validEid = false;
         runOnUiThread(returnRes);
          
         if (eidRet == 0) {return true;} else {validEid = false;return false;} 
           
    }
    
	/**
	 * Binds each Order to a list row showing its number, status, date and amount.
	 */
	private class OrderAdapter extends ArrayAdapter<Order> {

        private ArrayList<Order> items;
 
        public OrderAdapter(Context context, int textViewResourceId, ArrayList<Order> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Inflates a row only when no recycled view is passed in; reused rows have all
                // four texts overwritten below.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.ord_hist_list1_row, null);
                }
                Order o = items.get(position);
                if (o != null) {
                        TextView tt = (TextView) v.findViewById(R.id.toptext);
                        TextView tt2 = (TextView) v.findViewById(R.id.toptext2);
                        TextView tt3 = (TextView) v.findViewById(R.id.toptext3);
                        TextView tt4 = (TextView) v.findViewById(R.id.toptext4);
                        if (tt != null) {
                            
                                tt.setText("" + o.getOrderNumber()); 
                                tt2.setText(o.getOrderStatus()); 
                                tt3.setText(o.getOrderDate()); 
                                tt4.setText(o.getOrderAmount()); 
                        }
                        
                
                }
                return v;
        }
}

}
