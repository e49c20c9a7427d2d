/*
 * Shows the credit-card checkout screen with the grand total, card number and billing address,
 * collects a CCV and an optional PO number, and submits the order. A button click validates the
 * inputs, then a confirmation dialog calls completeOrder. completeOrder runs doSubmit on a worker
 * thread and posts the outcome back through a Handler, which shows either an error alert or
 * OrderActivity6. State moves through SupplyOrderActivity and MainActivity statics and through the
 * myCcv, myPo, errorMessage and errorCode fields, written off the UI thread before the posted
 * runnable reads them. Coming back here after a completed order redirects to SupplyOrderActivity.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderActivity5c extends Activity {
	
	private ProgressDialog progress = null;
	/**
	 * Filled from a server fault, and "T" is handled as a session timeout in completeOrder; it
	 * starts empty so the equals checks there do not meet null.
	 */
	String errorCode = "";
	
	/**
	 * Written by doSubmit on the worker thread: instr holds the raw response and then the nested
	 * message or fault text, and errorMessage holds the text shown in the failure alert.
	 */
	String instr, errorMessage;
	String myCcv = "";
	String myPo = "";
	
	/**
	 * Goes back to OrderActivity1, clearing the activities above it if it is already in the task,
	 * and finishes this screen so it is not left on the back stack.
	 */
	protected void goHome() {
	      Intent i = new Intent(OrderActivity5c.this, OrderActivity1.class);
	      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	      i.putExtra("DONE", true);   
	      startActivity(i);
	      finish(); 
	}
	
	protected void completeOrder1() {
	    
	    // Marks the order completed before opening the completion screen, so onResume forwards
	    // away if the user comes back here.
	    SupplyOrderActivity.ordCompleted = true;
		Intent i = new Intent(this, OrderActivity6.class);
		 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	      i.putExtra("DONE", true);  
	     startActivity(i);
	}
	
	//Submits the order in the background and reports the result.
    protected void completeOrder( ) {

	  	// Built up front so the posted success branch can start it; OrderActivity6 is opened only
	  	// after a successful submit.
	  	Intent i = new Intent(OrderActivity5c.this, OrderActivity6.class);
	  	final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        // Indeterminate progress dialog; the posted runnable dismisses it whatever the outcome.
        progress = ProgressDialog.show(this, "Please wait...",	"Submitting Order  ...", true);
   	        	 	
        // Created on the UI thread, since completeOrder is called from a dialog click, so
        // runnables posted to it run there and may touch views.
        final Handler h = new Handler();

        try {
        	
        	final Thread t = new Thread(new Runnable() {
         	public void run() {
         	  
         		// Blocking network call kept off the UI thread; it also fills errorMessage and
         		// errorCode, which are read below.
         		final boolean checkoutOk = doSubmit(MainActivity.lastEid);
         		        		
         		 h.post(new Runnable() { 
                     @Override 
                     public void run() { 
                     
                     progress.dismiss();       
        	         	
         			 if (!checkoutOk) {
         						
         						alertDialog.setTitle("An error has occured.");
         						alertDialog.setMessage(errorMessage);
         						// Error code "T" gets a timeout title, and its OK button sends the
         						// user back to MainActivity; any other code only closes the alert.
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
         						
         						alertDialog.setIcon(R.drawable.ricoh_app_button_blue_57);
         						alertDialog.show();   	            		
               	         		       	         		
         		    } else {
         		    	// Success: records card billing ("C") before opening the completion
         		    	// screen.
         		    	SupplyOrderActivity.billingMethod = "C";
         		    	startActivity(i); 
         		    	}

         	    } 
             });
         		
         }	
        		
        	});
            
            // Only creating and starting the thread fall inside this try; failures inside doSubmit
            // are caught there and reported through its return value.
            t.start();
        	
        		} catch(Exception e) {
        			e.printStackTrace();
        		};

      	        	         
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_order_c);
		
		Button myButton = (Button) findViewById(R.id.button1);
		
	    TextView gTotal = (TextView) findViewById(R.id.topText1b);
	    // Grand total is items plus shipping plus tax, e.g. 100 + 7.5 + 8.25 shows 115.75; it is
	    // formatted in the default locale, unlike the Locale.US amount that doSubmit sends.
	    gTotal.setText(String.format("%.2f", (SupplyOrderActivity.ordTotalAmt + SupplyOrderActivity.shipTotalAmt+SupplyOrderActivity.taxTotalAmt)));
		
	    TextView ccNum = (TextView) findViewById(R.id.topText3b);
	    ccNum.setText(SupplyOrderActivity.ccNumber);
	    
	    EditText et2 = (EditText) findViewById(R.id.editText2); //Billing address
	    et2.setText(SupplyOrderActivity.billingAddress_C);
	    
	    final EditText et1 = (EditText) findViewById(R.id.editText1); //CCV
	    final EditText et3 = (EditText) findViewById(R.id.editText3); //PO
	     
	    TextView tv10 = (TextView) findViewById(R.id.textView10a);
	    
	    et3.setHint("");
	    
	    // A PO is marked required only when PoMandatory is "Y"; with PoHold also "Y" the note says
	    // the order will be held, matching the click check, which blocks only when PoHold is "N".
	    if (SupplyOrderActivity.PoMandatory.equals("Y")){
	    	
	    	et3.setHint("Required");
		    tv10.setText("A Purchase Order number is Required!");
		    
		    if(SupplyOrderActivity.PoHold.equals("Y")){
		        tv10.setText("Order will be placed on hold until a PO number is provided!\n");
		    }
	    }
	    
         // Shared by both confirmation dialogs: only the positive button submits, and the negative
         // one just lets the dialog close.
         DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	        @Override
    	        public void onClick(DialogInterface dialog, int which) {
    	            switch (which){
    	            case DialogInterface.BUTTON_POSITIVE:
    	            	completeOrder();
    	                break;

    	            case DialogInterface.BUTTON_NEGATIVE:
    	                //No button clicked
    	                break;
    	            }
    	        }
    	    };
    	    // One builder is reused for the quantity warning and the plain confirmation; the else
    	    // branch replaces its buttons with YES/NO, and both sets of labels go to the same
    	    // listener.
    	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    builder.setPositiveButton("Proceed", dialogClickListener)
    	        .setNegativeButton("Fix Order", dialogClickListener);
    	        
			  	  	
			  	    // A single validation alert, reused for the missing CCV and missing PO
			  	    // messages; its OK button only dismisses it.
			  	    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			  	    
			  	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			  	      public void onClick(DialogInterface dialog, int which) {
			  	       dialog.dismiss();                      
			  	    } }); 
			  	  
    		// Add the button click handler to submit
    		myButton.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    						
    						// Stored in fields because doSubmit reads myCcv and myPo from the worker
    						// thread.
    						myCcv = et1.getText().toString().trim();
    						myPo = et3.getText().toString().trim();
    						
    						// Checks run in order and stop at the first hit: missing CCV, then
    						// missing PO when it is required and hold is not allowed, then the
    						// quantity warning, otherwise the plain confirmation. E.g. PoMandatory
    						// "Y", PoHold "Y" and an empty PO reach the confirmation.
    						if (et1.length() < 1 ) { 
    							 	
    								alertDialog.setTitle("A CCV number is required ...");
    								alertDialog.show();
    								
    							} else if (et3.length() < 1 && SupplyOrderActivity.PoMandatory.equals("Y") && SupplyOrderActivity.PoHold.equals("N")){
    						
    								alertDialog.setTitle("A Purchase Order number is required ...");
    								alertDialog.show();
    								
    							} else if( SupplyOrderActivity.qtyHold ) {
    									    	  	    	        
                                    // The warning does not block; its positive button still calls
                                    // completeOrder.
                                    builder.setTitle("An Item quantity exceeds the maximum allowed.");
                                    builder.setMessage("If this order is submitted it will be placed on hold and require manual approval.");
                                    builder.show();
    							 }
    						else  {
    							
    	    			        builder.setTitle("Submit Order");
    	    			        builder.setMessage("Are you sure?");
    	    			    	builder.setPositiveButton("YES", dialogClickListener);
    	    			    	builder.setNegativeButton("NO", dialogClickListener);
    	    			    	builder.show();
    	    			    } 
    	    	}
    	    });
		
    		Button myButton2 = (Button) findViewById(R.id.button2);
    		myButton2.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    		
    			goHome();
    		}
    	    });
		
		
}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true;
	}
    
	@Override
    public void onResume() {
	    super.onResume();
		  
	    // OrderActivity6 sets this flag, so returning to this screen after a finished order
	    // forwards to SupplyOrderActivity instead of showing the checkout again.
	    if(SupplyOrderActivity.ordCompleted) {
	    	   
	    	   Intent i = new Intent(this, SupplyOrderActivity.class);
	        	 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	         	 i.putExtra("DONE", true);  
	         	 startActivity(i);
	         	}
	    }
	
	 /**
	  * Posts the order and reports success. It runs on the worker thread and, as side effects,
	  * writes instr, errorMessage, errorCode and SupplyOrderActivity.orderConfirmationNumber. The
	  * response is handled in three steps: parse it, read the nested message, then look for a
	  * fault, which overrides success.
	  */
	 public boolean doSubmit(String myEid) {

		       boolean checkoutOk = true;
		       JSONObject jObject;
		       
		       try{
		           
		    	   
		    	   byte[] data1 = MainActivity.authToken.getBytes("UTF-8");
		    	   // Base64.DEFAULT output ends with a line break, which is sent as part of each
		    	   // encoded value; the PO is sent unencoded.
		    	   String param1 = Base64.encodeToString(data1, Base64.DEFAULT);
		    		 
		    	   byte[] data3 = myCcv.getBytes("UTF-8");
  			       String param3 = Base64.encodeToString(data3, Base64.DEFAULT);
  			       	    			       
		           String url = MainActivity.serverUrl + "/OA_HTML/RACMobilitySubmitOrder.jsp";
		           
		           // Locale.US keeps a dot as the decimal separator, e.g. 1234.5 becomes
		           // "1234.50"; only the item total is sent, not the shipping and tax added on
		           // screen.
		           String myForm = String.format(Locale.US, "%.2f", SupplyOrderActivity.ordTotalAmt);
		                      
		           List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		           nameValuePairs.add(new BasicNameValuePair("SessionId", param1));
		           nameValuePairs.add(new BasicNameValuePair("CVV", param3));
		           nameValuePairs.add(new BasicNameValuePair("PO", myPo));
		           nameValuePairs.add(new BasicNameValuePair("OrderAmount", myForm));
		           nameValuePairs.add(new BasicNameValuePair("CCFlag", "Y"));
		           
		           instr = MainActivity.doPostS(url, nameValuePairs);
		           
		           MainActivity.jsonStr6 = instr;

		           jObject = new JSONObject(instr);

		   		}catch(Exception e){
		   			// Any failure to post or to parse the top-level JSON ends here with a generic
		   			// message, and the fault check is never reached.
		   			checkoutOk = false;
		   			errorMessage = "Problem connecting to the server.";
		           	e.printStackTrace();
		           	return checkoutOk;
		           	}

		           try{
		               
		               JSONObject jObject2 = null;
		               
		   		       // "message" holds JSON as a string, which is parsed again; a missing or
		   		       // unparsable message marks failure, while a missing confirmation number is
		   		       // only logged.
		   		       instr = jObject.getString("message");
		   		       jObject2 = new JSONObject(instr);
		   		     
		               try {
		   		     
		   		     SupplyOrderActivity.orderConfirmationNumber = jObject2.getString("orderConfirmationNumber");
		   	   	  			     
		   		} catch (Exception e) {e.printStackTrace();    	
		   		}	   			
		               
		           }
		           
		           catch(Exception e){
		               checkoutOk = false;
		               e.printStackTrace();
		           }

		           // A "fault" entry in the response marks the order as failed
		           try {
			   		     
			   		     // getString throws when there is no fault, so the empty outer catch is
			   		     // the normal success path; a fault that is present always fails the
			   		     // order, even if a confirmation number was read.
			   		     instr = jObject.getString("fault");
			   		     checkoutOk = false;
			   		     
			   			JSONObject jObject3;
			                
		   	            try {
		   	                    // The fault is nested JSON as well; if it cannot be parsed,
		   	                    // errorMessage keeps whatever value it held before.
		   	                    jObject3 = new JSONObject(instr);
		   	                    
		   	                    errorMessage = jObject3.getString("errorMessage");
		   	                    errorCode = jObject3.getString("errorCode");
		   	                
		   	            } catch(Exception e3){e3.printStackTrace();}

		   	   	  			     
		   		} catch (Exception e1) {}
		                                   
		      return checkoutOk;
		            
		   } 
			
}
