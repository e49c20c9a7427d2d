/*
 * Lists phone-tree departments fetched from the server and opens the contacts of the one tapped.
 * onCreate sets up an empty adapter and starts a background thread running getContacts.
 * getContacts posts the form request, parses the reply into one Order per department and records
 * any fault in shared fields, then hands returnRes to the UI thread. returnRes fills the adapter
 * or shows an error dialog. A tap passes the department's question-bearing contacts to
 * PhoneTreeActivity2, or opens a fallback contact screen when there are none.
 */
package com.velralio.us.sr.tutlist;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.TabActivity;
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

public class PhoneTreeActivity1 extends ListActivity {
    
	private Runnable viewContacts;
    private OrderAdapter m_adapter;
    private AlertDialog alertDialog = null;

	/**
	 * getContacts replaces this list on the background thread, and returnRes copies it into the
	 * adapter's own list in the same order, so click positions index both alike.
	 */
	private ArrayList<Order> m_orders = null;
	
	/**
	 * Cleared when the server sends a fault or the request fails, which makes returnRes show
	 * errorMessage in a dialog. A reply that only lacks "message" leaves it set, so no dialog
	 * appears.
	 */
	private boolean validEid = true;
	/**
	 * Set after a load with no failure. Any later getContacts call then returns true without
	 * sending another request.
	 */
	private boolean contactsOk = false;
	private String errorMessage;
	/**
	 * Fault code from the server; "T" is treated as a session timeout.
	 */
	private String errorCode = "";
	
	/**
	 * Name of the department tapped last, passed to the detail screen.
	 */
	String department = "";
	
    ListView listView;
	String instr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_tree_list1);

        m_orders = new ArrayList<Order>();
        alertDialog = new AlertDialog.Builder(PhoneTreeActivity1.this).create();
        this.m_adapter = new OrderAdapter(this, R.layout.phone_tree_list1_row, m_orders);
        setListAdapter(this.m_adapter);
        
        listView = getListView();
        listView.setTextFilterEnabled(true);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	  
          @Override
          public void onItemClick(AdapterView<?> parent, final View view,
              int position, long id) {
        	  department= m_orders.get(position).getOrderNumber();
        	  
        	  // getContacts stores "[]" both when contactDetails is missing and when no contact
        	  // has a question.
        	  if(m_orders.get(position).getOrderItemsJ().equals("[]"))
        		  showContactRicohPage();
        	  else
        		  showContactDetail(position,m_orders.get(position).getOrderItemsJ());
          }
        });

        viewContacts = new Runnable(){
            @Override
            public void run() {
                getContacts();
            }
        };
        // The network request must stay off the UI thread, so results come back through
        // runOnUiThread(returnRes).
        Thread thread =  new Thread(null, viewContacts, "MagentoBackground");
        thread.start();
       
    }
	
	protected void showContactDetail(int pos,String dtl) {
		Intent intent = new Intent(this, PhoneTreeActivity2.class);
		intent.putExtra("detail",dtl);
		intent.putExtra("department", department);
		startActivity(intent);
	}


	protected void showContactRicohPage() {
		Intent intent = new Intent(this, ContactRicohActivity2.class);
		startActivity(intent);
	}


	/**
	 * Runs on the UI thread after each getContacts attempt, whether it succeeded or failed.
	 */
	private Runnable returnRes = new Runnable() {

        @Override
     	public void run() {
      	  // add() appends to the adapter's list from onCreate, not to m_orders. The
      	  // notifyDataSetChanged further down redraws after the adds.
      	  if(m_orders != null && m_orders.size() > 0){
      		  m_adapter.notifyDataSetChanged();

      		  for(int i=0;i<m_orders.size();i++)
      			  m_adapter.add(m_orders.get(i));
   		  }
      	  if(validEid == false){
      		  alertDialog.setTitle("Communications error ...");
      		  alertDialog.setMessage(errorMessage);
      		  // A timeout code swaps the title, and the OK button then returns to MainActivity.
      		  if(errorCode.equals("T"))
          		  alertDialog.setTitle("Session Timeout ...");
              alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    // on session timeout return to the main screen
                	if(errorCode.equals("T")){ 
                      	  Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                           // CLEAR_TOP finishes the activities above an existing MainActivity in
                           // the task instead of stacking a new screen on top.
                           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                           startActivity(intent);
                        	  }
                  }

              });
              alertDialog.show();            
        	    }
      	  
      	  m_adapter.notifyDataSetChanged();
 	      // With more than one department, the scrollbar stays visible instead of fading out.
 	      if(m_orders.size() > 1)
           listView.setScrollbarFadingEnabled(false);
 	      
        }
      };
      
        @Override
        public void onBackPressed() {
            // When hosted inside a tab, Back switches to the first tab rather than closing this
            // screen. Without a tab host it just finishes.
            TabActivity tabs = (TabActivity)getParent();
            if (tabs == null) {
                finish();               
            } else {                
            	tabs.getTabHost().setCurrentTab(0);
            }
        }

        
        /* get phone tree contacts  */
        public boolean getContacts() {
            if(contactsOk)
           	 return true; 
            
            // eidStat marks any failure and decides the return value; validEid alone decides
            // whether the dialog shows.
            boolean eidStat = false;
        	try{
            		String url = MainActivity.serverUrl + "/OA_HTML/RACMobilityContacts.jsp";
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    // The session token is sent Base64-encoded from its UTF-8 bytes, and only when
                    // one exists.
                    if(MainActivity.authToken != null){
                	    byte[] data = MainActivity.authToken.getBytes("UTF-8");
                	    String param1 = Base64.encodeToString(data,Base64.DEFAULT);
                    	 nameValuePairs.add(new BasicNameValuePair("SessionId",param1)); 
                    }
                    
            		nameValuePairs.add(new BasicNameValuePair("Submit", "Get Contacts List"));
            		instr = MainActivity.doPostS(url, nameValuePairs);
            		MainActivity.jsonStr6 = instr;
            		// The reply must be a JSON object; anything else throws to the outer catch,
            		// which reports a connection problem.
            		JSONObject jsonObject1 = new JSONObject(instr);

            		try {
                	    // "message" holds the department array as JSON text, which is parsed a
                	    // second time below.
                	    instr = jsonObject1.getString("message");
                	    m_orders = new ArrayList<Order>();
                	    try {
                    		JSONArray jsonArray = new JSONArray(instr);
                            
                            for(int i=0; i<jsonArray.length(); i++){
                            	Order o = new Order();
                            	JSONObject jsonObject = jsonArray.getJSONObject(i);
                            	o.setOrderNumber(jsonObject.optString("departmentName"));
                                o.setOrderStatus(""+ jsonObject.optString("status"));
                                o.setOrderAmount(""+ jsonObject.optString("amount"));
                                o.setOrderDate(""+ jsonObject.optString("creationDate"));
                                o.setOrderItemsJ(""+jsonObject.optString("contactDetails"));

                            	// A missing contactDetails reads as no contacts. An invalid one throws
                            	// here: the inner catch stops the loop, drops this department, keeps
                            	// earlier ones and still counts the load as a success.
                            	JSONArray jarry = new JSONArray(jsonObject.optString("contactDetails", "[]")); 
                            	JSONArray jarry2 = new JSONArray(); 
                            	// keep only contacts that have a question
                            	for(int j=0; j<jarry.length(); j++){
                            	 	JSONObject jobj = jarry.getJSONObject(j);
                        		    if(jobj.optString("question").length()>0)
                        		       jarry2.put(jobj);    
                                }
                            	// Contacts with questions "Billing" and "" keep only the first. If
                            	// all are dropped, the stored text is "[]".
                            	o.setOrderItemsJ(""+jarry2.toString());
                                this.m_orders.add(o);
                            }
                	    } catch (Exception e) {
                	    	 e.printStackTrace();
                	    }
                    	     } catch (Exception e) {
                    	    	 eidStat = true;
                	    	 e.printStackTrace();
                    	     }

            		try {
            		   // A "fault" key marks failure even when "message" parsed, and its
            		   // errorMessage and errorCode feed the dialog. When the key is absent,
            		   // getString throws and the empty catch treats that as no fault.
            		   instr = jsonObject1.getString("fault");
            		   eidStat = true;
            		   validEid = false;
            		   try {
               			   JSONObject jsonFault = new JSONObject(instr);
              		       errorMessage = jsonFault.getString("errorMessage");
              		       errorCode = jsonFault.optString("errorCode");
            		   }
                   	   catch(Exception e) {
                   		e.printStackTrace();
            		   } 
            		 }
                	 catch(Exception eid){
               	    }
            	// Posted before the return value is chosen, so the UI updates after both success
            	// and failure.
            	runOnUiThread(returnRes);
            	if(eidStat == false){
            		contactsOk = true;
            		return true; 
            	}else{
            		return false; 
            	}
            }
        	catch(Exception e) {
            	// Network errors and an unparseable reply land here. validEid is cleared so the
            	// dialog shows this message.
            	errorMessage = "Problem connecting to the server.";
            	eidStat = true;
            	validEid = false;
            	e.printStackTrace();
            	runOnUiThread(returnRes);
        	}
                
            return false; 
        }
                
        private class OrderAdapter extends ArrayAdapter<Order> {
            private ArrayList<Order> items;
            public OrderAdapter(Context context, int textViewResourceId, ArrayList<Order> items) {
                    super(context, textViewResourceId, items);
                    this.items = items;
            }
            
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                    View v = convertView;
                    if (v == null) {
                        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = vi.inflate(R.layout.phone_tree_list1_row, null);
                    }
                    Order o = items.get(position);
                    if (o != null) {
                            TextView tt = (TextView) v.findViewById(R.id.toptext);
                            if (tt != null) {
                                  // Each row shows only the department name that getContacts
                                  // stored as the order number.
                                  tt.setText("" + o.getOrderNumber());                            
                            }

                    }

                    return v;
            }
  
        
        }
        
     
	

}
