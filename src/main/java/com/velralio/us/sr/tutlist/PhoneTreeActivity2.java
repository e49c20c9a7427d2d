/*
 * Shows the contacts of one department, passed as JSON text in the "detail" extra, with the
 * department name in the header. getOrderItems parses each contact into an Item and adds it to the
 * adapter. getView then shows the question, the phone text, an optional details link and a call
 * button. The dial string is built from the phone text: its leading digits and dashes, plus pause
 * commas and the digits after "Option" when the text has them. Every row shares the phoneNumber
 * field, so each binding and each button press recomputes it for its own item before use.
 */
package com.velralio.us.sr.tutlist;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneTreeActivity2 extends ListActivity {
    

	private OrderAdapter m_adapter;
	private ArrayList<Item> m_orders = null;	

    private String detailJson;
	private String department;
	/**
	 * Holds the dial string of whichever row was bound or pressed last. getView and the click
	 * handler both overwrite it before reading it.
	 */
	String phoneNumber = "";
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_tree_detail1);
        
        m_orders = new ArrayList<Item>();

        Intent intent=getIntent();
        detailJson=intent.getStringExtra("detail"); 
        department = intent.getStringExtra("department");
        
        this.m_adapter = new OrderAdapter(this, R.layout.phone_tree_detail1_row, m_orders);
        setListAdapter(this.m_adapter);
        
        final TextView tv2 = (TextView) findViewById(R.id.header2);
        tv2.setText(department);
        
        ListView listView = getListView();
        listView.setTextFilterEnabled(true);
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, final View view,
              int position, long id) {
          }

        });
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			} 
        });

       
		getOrderItems();
     
        
    }
    //--- end onCreate
    

    private void getOrderItems(){
        try{
        	m_orders = new ArrayList<Item>();
        	
    		JSONArray jsonArray = new JSONArray(detailJson);
    		
            for(int i=0; i<jsonArray.length(); i++){
                	Item o = new Item();
                	JSONObject jsonObject = jsonArray.getJSONObject(i);
                	// Contact fields are carried in Item: the question as number, the phone text
                	// as name, pause seconds as ordered quantity with "0" if missing, and the
                	// "Url" key as track URL.
                	o.setItemNumber(jsonObject.optString("question"));
                	o.setItemName(jsonObject.optString("phoneNumber"));
                	o.setItemOrdQty(jsonObject.optString("pauseTime", "0"));
                	o.setItemTrackUrl(jsonObject.optString("Url"));

                	this.m_orders.add(o);
            }
 
            for (int i=0;i<m_orders.size();i++)
                m_adapter.add(m_orders.get(i));

            m_adapter.notifyDataSetChanged();

        }
        catch(Exception e)
        {
            // A parse failure jumps here before the adapter loop runs, so the list stays empty.
            e.printStackTrace();
        }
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
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.phone_tree_detail1_row, null);
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
            }
            final Item o = items.get(position);
            if (o != null) {
                    TextView tt = (TextView) v.findViewById(R.id.toptext);
                    Button b1 = (Button)v.findViewById(R.id.dialer1);
                   
                    TextView bt = (TextView) v.findViewById(R.id.bottomtext);
                    TextView bt2 = (TextView) v.findViewById(R.id.bottomtext2);
                    tt.setSelected(true);

         		   String phone1 = o.getItemName();
      		  	   // Because of the *, the pattern can match nothing, so find() succeeds at the
      		  	   // start of any text. Group 1 is the leading run of digits and dashes: "555-1234
      		  	   // Option 3" gives "555-1234", and "(555) 123" gives "".
      		  	   Pattern pattern1 = Pattern.compile("([-0-9]*)");
      		       Matcher matcher1 = pattern1.matcher(phone1);
      		       if(matcher1.find()) {
      		         phoneNumber = matcher1.group(1);
          		     //test for option
          		     pattern1 = Pattern.compile(".*Option ([0-9]*)",Pattern.DOTALL);
          		     matcher1 = pattern1.matcher(phone1);
          		     if(matcher1.find()) {
          		    	// One comma per pause second, with at least one: pauseTime "3" runs the
          		    	// loop for 2 and 3, giving ",,,", while "0" or "" gives ",". A non-numeric
          		    	// value throws and keeps the single comma. Commas in a dial string make
          		    	// the dialer pause before sending the option digits.
          		    	String pauseCommas = ",";
          		    	Integer pauseLen = 0;
          		    	try {
          		    		pauseLen = Integer.parseInt("0"+o.getItemOrdQty());
          		    		for (Integer i = 2; i <= pauseLen; i++) {
          		    			pauseCommas = pauseCommas + ",";
          		    		}
          		    	}catch(Exception e1){e1.printStackTrace();}

          		    	// For example, "555-1234" with pauseTime "3" and Option 3 yields
          		    	// "555-1234,,,3".
          		    	phoneNumber = phoneNumber+pauseCommas+matcher1.group(1);
          		     }
      		       }
                    
                    // Recomputes the dial string from this row's own item, because by the time of
                    // the press phoneNumber may hold another row's value.
                    View.OnClickListener listener1 = new View.OnClickListener(){
                    	@Override
                        public void onClick(View v) {
                    		   String phone1 = o.getItemName();
              		  	   Pattern pattern1 = Pattern.compile("([-0-9]*)");
              		       Matcher matcher1 = pattern1.matcher(phone1);
              		       if(matcher1.find()) {
    	            	         phoneNumber = matcher1.group(1);
    	            		     //test for option
    	            		     pattern1 = Pattern.compile(".*Option ([0-9]*)",Pattern.DOTALL);
    	            		     matcher1 = pattern1.matcher(phone1);
    	            		     if(matcher1.find()) {
    	            		    	String pauseCommas = ",";
    	            		    	Integer pauseLen = 0;
    	            		    	try {
    	            		    		pauseLen = Integer.parseInt("0"+o.getItemOrdQty());
    	            		    		for (Integer i = 2; i <= pauseLen; i++) {
    	            		    			pauseCommas = pauseCommas + ",";
    	            		    		}
    	            		    	}catch(Exception e){e.printStackTrace();}
    	            		    	phoneNumber = phoneNumber+pauseCommas+matcher1.group(1);
    	            		     }
              		       }
            			  
            			   String tag = phoneNumber;
            			   if(tag != null) { 
              		         Toast.makeText(getBaseContext(), 
              			       "Calling"+tag, Toast.LENGTH_SHORT).show();
               		         // ACTION_CALL places the call directly rather than opening the
               		         // dialer, and the platform requires the CALL_PHONE permission for it.
               		         Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tag));
               		         startActivity(callIntent);
            			   }
                		}
                    };
                    // A recycled row gets a fresh listener bound to its new item, replacing the
                    // old one.
                    b1.setOnClickListener(listener1);
                    
                    if (tt != null) {
                          tt.setText(o.getItemNumber());                            
                    }
                    // Hides the call button when the extracted number is under 5 characters, e.g.
                    // "" or "12", and shows it again on a reused row.
                    if(phoneNumber.length()<5) {
                    	                               
                          b1.setVisibility(View.GONE);
                    } else {
                          b1.setVisibility(View.VISIBLE);
                    }
                			
                    if(bt != null){
                    	// Name and details link appear only when longer than 4 characters; a reused
                    	// row is cleared otherwise.
                    	bt.setText("");
                    	bt2.setText("");
                    	if (o.getItemName().length() > 4) 				
                           bt.setText(o.getItemName());
                        if (o.getItemTrackUrl().length() > 4){                            
                        	 String mURL = o.getItemTrackUrl();
                             bt2.setText(Html.fromHtml("<a href="+mURL+">See Details</a> "));
                             // LinkMovementMethod makes the "See Details" anchor open its URL when
                             // tapped.
                             bt2.setMovementMethod(LinkMovementMethod.getInstance());
                      }
                    }
                    
            }
            return v;
    	  }
      }

   
}
