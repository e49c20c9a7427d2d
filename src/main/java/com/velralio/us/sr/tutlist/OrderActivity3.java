/*
 * Shows the company, shipping address and contact gathered by checkout, lets the user pick a
 * shipping method, and asks the server's review page for shipping and tax before moving to
 * OrderActivity4. The checked radio button maps to "GND" or "NDA" in
 * SupplyOrderActivity.shippingMethod; the button click sets it again and calls payOrder, which
 * runs doReview on a worker thread and handles the result on the UI thread. doReview keeps the
 * last response with the method it succeeded for, so a repeat click with the same method skips the
 * network call. A long press on the contact field opens OrderActivity3a, and on RESULT_OK the
 * contact field is refreshed.
 */
package com.velralio.us.sr.tutlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderActivity3 extends Activity {
	
	private RadioGroup radioGroup1;
	/**
	 * Request code passed to startActivityForResult in enterContact and matched in
	 * onActivityResult.
	 */
	private int GET_CONTACT_ACTIVITY_REQUEST_CODE = 33;                
	private ProgressDialog progress = null;
	private String errorMessage;
	private String errorCode = "";

	String instr;
	/**
	 * Cached review response; onCreate sets it to null so each new screen fetches at least once.
	 */
	String myInstr;
	String myShippingMethod = "";

	private EditText et2;
	  
    /**
     * Goes straight to OrderActivity4 without a review call.
     */
    protected void payOrder1(){
		Intent i = new Intent(OrderActivity3.this, OrderActivity4.class); 
		this.startActivity(i); 
     }

    protected void enterContact(){
		Intent i = new Intent(OrderActivity3.this, OrderActivity3a.class); 
		this.startActivityForResult(i, GET_CONTACT_ACTIVITY_REQUEST_CODE); 
     }
    
    /**
     * Ignores the returned Intent and shows SupplyOrderActivity.shipToContact1 instead.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GET_CONTACT_ACTIVITY_REQUEST_CODE) {
           if (resultCode == RESULT_OK) {
               et2.setText(SupplyOrderActivity.shipToContact1);
           }
        }
    }
	
    /**
     * Builds a new error dialog on each call, so a button listener from an earlier failure is not
     * carried over.
     */
    protected void payOrder(){
		final AlertDialog alertDialog = new AlertDialog.Builder(OrderActivity3.this).create();			    				    

		final Intent i = new Intent(OrderActivity3.this, OrderActivity4.class); 
		progress = ProgressDialog.show(OrderActivity3.this, "Please wait...", "Calculating Shipping Charges ...", true);
		
		final Handler handler = new Handler();
		
		try
		{
		final Thread t = new Thread(new Runnable() {
			public void run() {
				// Held in a final local so the Runnable posted to the UI handler can read it.
				final boolean checkoutOk = doReview(MainActivity.lastEid);			
				
				handler.post(new Runnable() {
						public void run() {						
							progress.dismiss();
							if (!checkoutOk)
							{	 
								
								alertDialog.setTitle("An error has occured."); 	
								alertDialog.setMessage(errorMessage);  								
								
								// errorCode is set from this review's fault only; "T" shows the
								// timeout title.
								if (errorCode.equals("T"))
								{
									alertDialog.setTitle("Session Timeout ...");
								}
		                        
		                        // For "T" the OK button returns to MainActivity with the
		                        // activities above it cleared; for other codes it only closes the
		                        // dialog.
		                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int whichButton) {

		                    			if (errorCode.equals("T"))
		                    			{						
		                    				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		                            		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                            		startActivity(intent);
		                    			}
		                            }
		                        });	      
		                        
		                        alertDialog.setIcon(R.drawable.ricoh_app_button_blue_57);	  	
								

								alertDialog.show();   								
								          					
								
							}
							else									
								OrderActivity3.this.startActivity(i);							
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


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ship_order);
	
		EditText et1 = (EditText) findViewById(R.id.editText1);
		et2 = (EditText) findViewById(R.id.editText2);
		Button myButton = (Button) findViewById(R.id.button1);
		
		myInstr = null;
		
		// Company name and shipping address on separate lines, as stored by OrderActivity2's
		// checkout.
		et1.setText(SupplyOrderActivity.companyName +"\n"+ SupplyOrderActivity.shippingAddress1);
		et2.setText(SupplyOrderActivity.shipToContact1);
		// Default method until a radio change; the button click sets it again from the checked
		// button anyway.
		SupplyOrderActivity.shippingMethod = "GND";
		
		radioGroup1 = (RadioGroup)findViewById(R.id.radioGroup1);
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radio0 means "GND"; any other checked id, including none, means "NDA".
				if (radioGroup1.getCheckedRadioButtonId() == R.id.radio0)
				{
					SupplyOrderActivity.shippingMethod = "GND";				    	
				}
				else
				{
					SupplyOrderActivity.shippingMethod = "NDA";
		          
				}
			}
			
		});		
		
		
		myButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 		

				if (radioGroup1.getCheckedRadioButtonId() == R.id.radio0)
				{
					SupplyOrderActivity.shippingMethod = "GND"; 
				}
				else
				{
					SupplyOrderActivity.shippingMethod = "NDA";
				}		  
	        	payOrder();
			}
		});		
		
		// Consumes the long press on the address field without doing anything else.
		et1.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
			    return true;
			}
		});
	
		et2.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
			    enterContact();
			    return true;
			}
		});
	
	}

	/**
	 * Posts SessionId and ShippingMethod, or reuses myInstr when myShippingMethod equals the
	 * current method. myShippingMethod is cleared on each new post and set only after the charges
	 * parse, so a failed or partial review forces a new post next time.
	 */
	public boolean doReview(String myEid)
	{
		
		boolean errors = false;
		errorCode = "";  // a code of an earlier review is not reused
		
		try
		{			
			String authString = Base64.encodeToString(MainActivity.authToken.getBytes("UTF-8"), Base64.DEFAULT);
			String shippingMethod = SupplyOrderActivity.shippingMethod;			

			String urlstr = MainActivity.serverUrl + "/OA_HTML/RACMobilityReview.jsp";
	        
	        // Add your data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		    nameValuePairs.add(new BasicNameValuePair("SessionId", authString));
		    nameValuePairs.add(new BasicNameValuePair("ShippingMethod", shippingMethod));		    
	 		
			// reuse the last successful response while the shipping method is unchanged
			if (myInstr != null)
			{
				if (myShippingMethod.equals(shippingMethod))
				{
					instr = myInstr;
				}
				else
				{
					instr = MainActivity.doPostS(urlstr,nameValuePairs);
					myInstr = instr;
					myShippingMethod = "";  // set again below once this response has succeeded
				}
			}
			else
			{
			    instr = MainActivity.doPostS(urlstr,nameValuePairs);
			    myInstr = instr;
			    myShippingMethod = "";  // set again below once this response has succeeded
			}	 
				
			MainActivity.jsonStr6 = instr;
			JSONObject j = new JSONObject(instr);
		    // a successful response carries a message object
            try
            {
                instr = j.getString("message");
				JSONObject jo = new JSONObject(instr);					
				try
	     		{
					// Both keys are required; if either is missing the totals and myShippingMethod
					// stay unchanged, yet the review still counts as successful unless a fault
					// follows. Example: Tax "12.3" becomes "012.3", which parses as 12.3.
					String shippingAmt = jo.getString("S&HCharges");		
	        		String taxAmt = jo.getString("Tax");	        		
	        		SupplyOrderActivity.taxTotalAmt = Float.parseFloat("0"+ taxAmt);	        			
	        		SupplyOrderActivity.shipTotalAmt = Float.parseFloat("0"+ shippingAmt);
	        		myShippingMethod = shippingMethod;
	     		}
	     		catch (Exception jse2)
				{		
	     			jse2.printStackTrace();
	     		}	
	     		
             }
             catch (Exception jsn)
             {
            	 // A missing or unparsable message fails the review without setting errorMessage,
            	 // so the dialog shows the earlier text unless a fault sets one below.
            	 errors = true;
            	 jsn.printStackTrace();
             }

			try
			{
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
			errorMessage = "Problem connecting to the server."; 
			b.printStackTrace();
			errors = true; 
		} 

 
		if (errors) 
			return false;
		else
		    return true; 	
	}	  


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {  		
    // Returns true without adding any items to the menu.
    return true;
	  }

}
