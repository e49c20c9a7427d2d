/*
 * Shows a department phone tree and opens the contact list of the department a button picks.
 * onCreate wires the buttons and starts a background thread that runs getContacts, which posts a
 * request to the server. getContacts parses the reply into a list of Order entries, one per
 * department, and keeps only the contacts that have a question. The buttons read that list once
 * the thread has swapped it in. Server or connection errors are stored in fields, and returnRes
 * then shows them on the UI thread.
 */
package com.velralio.us.sr.tutlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneTreeHome extends Activity {
	ListView listView;
	String instr;
	private AlertDialog alertDialog = null;
	private Runnable viewContacts;
	// Replaced whole by the fetch thread, never changed in place, so a tap reads a complete list.
	private volatile ArrayList<Order> m_orders = null;
	
	private boolean validEid = true;
	
	private String errorMessage;
	private String errorCode = "";
	
	private boolean contactsOk = false;
	
	String department = "";
	
	/**
	 * Passes the contact JSON and the current department field to the detail screen, so callers
	 * must set department first; pos is not used.
	 */
	protected void showContactDetail(int pos, String dtl) {
		Intent i = new Intent(this, PhoneTreeActivity2.class);
		  i.putExtra("detail", dtl);
		  i.putExtra("department", department);
		  startActivity(i);
	}
	
	protected void showContactRicohPage() {
		Intent i = new Intent(this, ContactRicohActivity2.class);
		  startActivity(i);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_tree_home);
		TextView vMyRicoh = (TextView) findViewById(R.id.myRicohButton);
		TextView vCustomer = (TextView) findViewById(R.id.customerButton);
		TextView vService = (TextView) findViewById(R.id.serviceButton);
		TextView vHome = (TextView) findViewById(R.id.homeButton);
		m_orders = new ArrayList<Order>();
		alertDialog = new AlertDialog.Builder(this).create();

		vMyRicoh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showContactRicohPage();
			}
		});
		
		vHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    	    	// getParent is null when this activity runs on its own rather than inside a tab
    	    	// host, so the screen just closes.
    	    	TabActivity tabs = (TabActivity) getParent();
    	    	if (tabs == null)
    	    	{
    	    		finish();
    	    	}
    	    	else
    	    	{
    	    		tabs.getTabHost().setCurrentTab(MainActivity.tabId2);
    	    	}
	    	}
		});
		
		vCustomer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Matches the name without regard to case, and the last match wins. If nothing
				// matches, index 0 is used: with ["Sales","Service"] this button opens "Sales".
				int position = 0;
				if (m_orders.isEmpty()) return;  // the departments are not loaded (yet)
	    		for (int i = 0; i < m_orders.size(); i++) {
	    			if ( m_orders.get(i).getOrderNumber().equalsIgnoreCase("Customer Support") )
	    				position = i;
	    		}
	    		department = m_orders.get(position).getOrderNumber();
				showContactDetail(position, m_orders.get(position).getOrderItemsJ());
			}
		});
		
		vService.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same lookup as the customer button: with ["Sales","Service"] the scan ends at
				// index 1.
				int position = 0;
				if (m_orders.isEmpty()) return;  // the departments are not loaded (yet)
	    		for (int i = 0; i < m_orders.size(); i++) {
	    			if ( m_orders.get(i).getOrderNumber().equalsIgnoreCase("Service") )
	    				position = i;
	    		}
	    		department = m_orders.get(position).getOrderNumber();
				showContactDetail(position, m_orders.get(position).getOrderItemsJ());
			}
		});
		
		viewContacts = new Runnable(){
            public void run() {
                        getContacts();
            }	
    	};
    	// The network call runs off the UI thread. Its results come back through the volatile list
    	// and returnRes.
    	Thread thread =  new Thread(null, viewContacts, "MagentoBackground");
        thread.start();
        
    }

    @Override
    public void onBackPressed () {
    	TabActivity tabs = (TabActivity) getParent();
    	if (tabs == null)
    	{
    		finish();
    	}
    	else
    	{
    		// Inside the tab host, Back switches to the first tab instead of leaving the activity.
    		tabs.getTabHost().setCurrentTab(0);
    	}
    }
    
    //Retrieve Phone data to display in the parent list.
    public boolean getContacts() {
    	// Once a load has succeeded, later calls return at once. A failed load leaves contactsOk
    	// false, so the next call tries again.
    	if (contactsOk) return true;
        int eidStat = 0;
        JSONObject jsonObject = null;
    	try{
		    //url the post goes to.
		    String url = MainActivity.serverUrl + "/OA_HTML/RACMobilityContacts.jsp";
		    // Add your form data.
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		    if (MainActivity.authToken != null) {
			    // The token is sent as UTF-8 bytes in Base64. The DEFAULT flag wraps long output
			    // and ends it with a newline.
			    byte[] data = MainActivity.authToken.getBytes("UTF-8");
			    String base64 = Base64.encodeToString(data, Base64.DEFAULT);
		    	nameValuePairs.add(new BasicNameValuePair("SessionId", base64));
		    }
		    nameValuePairs.add(new BasicNameValuePair("Submit", "Get Contacts List"));
		    instr = MainActivity.doPostS(url, nameValuePairs);
		    // The raw reply is also kept in a static field of MainActivity.
		    MainActivity.jsonStr6 = instr; 

			jsonObject = new JSONObject(instr);
			try {
				// A reply without "message" sets eidStat to 1 but leaves validEid true, so
				// getContacts returns false and no dialog is shown.
				instr = jsonObject.getString("message");
				
				// The list is replaced rather than cleared, once it is filled. If parsing throws
				// partway through, the departments already added stay and the call still counts
				// as a success.
				ArrayList<Order> orders = new ArrayList<Order>();
				try{
					JSONArray jsonArray = new JSONArray(instr);
		   		    for (int i = 0; i < jsonArray.length(); i++) {
		   		    	Order o1 = new Order();
		   		    	JSONObject jsonObject1 = jsonArray.getJSONObject(i);
		   		    	// optString gives "" for a missing key, so a department without a name
		   		    	// still gets an entry.
		   		    	o1.setOrderNumber(jsonObject1.optString("departmentName"));
		   		    	o1.setOrderStatus(""+jsonObject1.optString("status"));
		   		    	o1.setOrderAmount(""+jsonObject1.optString("amount"));
		   		    	o1.setOrderDate(""+jsonObject1.optString("creationDate"));
			   			// This unfiltered value is only kept until the filtered array overwrites
			   			// it below.
			   			o1.setOrderItemsJ(""+jsonObject1.optString("contactDetails"));
			   			// remove empty questions from the array
			   			JSONArray jsonArray1 = new JSONArray(jsonObject1.optString("contactDetails", "[]"));  // missing: no contacts
			   			JSONArray jsonArray2 = new JSONArray();
			   		    for (int j = 0; j < jsonArray1.length(); j++) {
			   		    	// An element that is not a JSON object throws here. The outer catch
			   		    	// then ends the parse, and this department and all after it are
			   		    	// dropped.
			   		    	JSONObject jsonObject11 = jsonArray1.getJSONObject(j);
			   		    	String q1 = jsonObject11.optString("question");
			   		    	if (q1.length() > 0)
			   		    		jsonArray2.put(jsonObject11);
			   		    }
			   			o1.setOrderItemsJ(jsonArray2.toString());
		   		    	orders.add(o1);
		   	        }
		   		}
		   		catch(Exception e){
		   			e.printStackTrace();
		   		}
		   		// The list is published only after it is built, so the buttons never see a
		   		// half-filled list.
		   		m_orders = orders;
			}
	   		catch(Exception e){
	   				eidStat = 1;
	   				e.printStackTrace();
			}
		}
		catch(Exception e){
			// Any failure before parsing, such as the post or bad JSON, is reported through the
			// dialog with this fixed text.
			errorMessage = "Problem connecting to the server.";
			eidStat = 1;
			validEid = false;
			e.printStackTrace();
		}
		// A server fault is only checked when a response was parsed.
		if (jsonObject != null) {
			try{
				// getString throws when there is no "fault" key. The empty catch below treats that
				// as no fault.
				instr = jsonObject.getString("fault");
				eidStat = 1;
				validEid = false;
				try{
					JSONObject jsonObject1 = new JSONObject(instr);
					errorMessage = jsonObject1.getString("errorMessage");
					// errorCode stays "" when the fault has no code, which keeps the "T" checks in
					// returnRes null-safe.
					errorCode = jsonObject1.optString("errorCode");
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			catch(Exception e){
			}
		}
		// Posted on every call. It shows nothing unless validEid was cleared.
		runOnUiThread(returnRes);
    	
		if (eidStat != 0) return false;
		contactsOk = true;
	    return true;
    }

    

	//Used to display any errors returned from the server.
    private Runnable returnRes = new Runnable() {

            public void run() {
            	// Only connection failures and server faults clear validEid. A missing "message"
            	// does not show a dialog.
            	if (!validEid) {
	    			alertDialog.setTitle("Communications error ...");
	    			alertDialog.setMessage(errorMessage);
	    			// A code of "T" keeps the stored message but changes the title to a session
	    			// timeout.
	    			if (errorCode.equals("T")) {
	    				alertDialog.setTitle("Session Timeout ...");
	    			}
	    			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		    		   public void onClick(DialogInterface dialog, int whichButton) {
		    			   if (errorCode.equals("T")) {
			       				  Intent intent = new Intent(getApplicationContext(),MainActivity.class); 
			       				  // CLEAR_TOP brings back an existing MainActivity task entry and
			       				  // closes the activities above it, so the user lands on its
			       				  // screen again.
			       				  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			    				  startActivity(intent);
		    			   }
		    		   }
	    			});
	    			alertDialog.show();
                }
            }
    };
    
    
    /**
     * Lists departments by name, reading from the list it was built with.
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
                // Recycled rows are reused, and a new row is inflated only when convertView is
                // null.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.phone_tree_list1_row, null);
                }
                Order o = items.get(position);
                if (o != null) {
                        TextView tt = (TextView) v.findViewById(R.id.toptext);
                        if (tt != null) {
                              // getOrderNumber holds the department name. The "" prefix turns a
                              // null into the text "null" rather than throwing.
                              tt.setText(""+o.getOrderNumber());
                        }    
               }
               return v;
        }
    }

}
