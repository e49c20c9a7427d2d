/*
 * Final submission screen for the account-billed order. It shows the grand total and billing
 * address A and collects a PO number, whose requirement depends on PoMandatory and PoHold. After a
 * confirmation dialog, completeOrder runs doSubmit on a worker thread, and a Handler brings the
 * result back to the UI thread. There it opens OrderActivity6 on success or shows an error dialog.
 * The fields myPo, errorMessage and errorCode are shared between the UI thread and that worker,
 * and onResume sends the user home once the order is marked completed.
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

public class OrderActivity5 extends Activity     {

   protected void goHome(){
       	Intent i = new Intent(this, OrderActivity1.class);
       	
       	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   	    
       	i.putExtra("DONE", true);
   	    startActivity(i);
       	
       	finish();
   	}
	
	/**
	 * Sets ordCompleted before starting OrderActivity6, so that onResume on this screen then
	 * unwinds to OrderActivity1.
	 */
	protected void completeOrder1()     {
	   SupplyOrderActivity.ordCompleted = true;
	   Intent i = new Intent(this, OrderActivity6.class);
	   startActivity(i);
	}
	
	protected void completeOrder()     {
	   final AlertDialog alertDialog = new AlertDialog.Builder(OrderActivity5.this).create();
	   final Intent i = new Intent(this, OrderActivity6.class);

	   // The indeterminate progress dialog is dismissed in the posted runnable whether or not the
	   // submit succeeds.
	   progress = ProgressDialog.show(this, "Please wait...","Submitting Order  ...", true);
	   // Created on the UI thread, since completeOrder runs from a dialog click, so posted work
	   // runs where dialogs and startActivity are allowed.
	   final Handler h = new Handler();
	   try{
         Thread t = new Thread(new Runnable() {
            // Written by the worker before post, and read only inside the posted runnable.
            boolean checkoutOk = false;     
	        public void run() {
		       checkoutOk = doSubmit( MainActivity.lastEid );
               h.post(new Runnable(){
                  public void run() {
                     progress.dismiss();
                     if(!checkoutOk)  {
                        alertDialog.setTitle("An error has occured.");
		                alertDialog.setMessage(errorMessage);
		                // Error code "T" means a session timeout: the title changes, and OK
		                // restarts MainActivity, clearing the activities above it.
		                if (errorCode.equals("T"))
		                	alertDialog.setTitle("Session Timeout ...");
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
                     }  else {
		                 // Records the billing method as "A" just before the confirmation screen
		                 // opens.
		                 SupplyOrderActivity.billingMethod = "A";
    	                 startActivity(i);
                     } 
                  }      
               });
            }
         });
         t.start();
      }  catch (Exception e)  {
         e.printStackTrace();
      } 	
	    
	}
	
	/**
	 * Set from the PO field on each button press and read by doSubmit on the worker thread.
	 */
	String myPo = "";
	private ProgressDialog progress = null;
	/**
	 * Starts empty so that equals("T") is false until a fault supplies a code.
	 */
	String errorCode = "";
    String errorMessage;
   
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate( Bundle savedInstanceState )     {
       super.onCreate( savedInstanceState );
       setContentView( R.layout.submit_order_a );
	   
	   TextView gTotal = (TextView) findViewById( R.id.topText1b );
	   gTotal.setText( String.format("%.2f", SupplyOrderActivity.ordTotalAmt + SupplyOrderActivity.shipTotalAmt + SupplyOrderActivity.taxTotalAmt ) );

	   final EditText et1 = (EditText) findViewById( R.id.editText1 );
	   et1.setText(SupplyOrderActivity.billingAddress_A);
	   final EditText et3 = (EditText) findViewById( R.id.editText3 );
	   final TextView tv10 = (TextView) findViewById(R.id.textView10a);
	   
	   et3.setHint("");
	   
	   // A mandatory PO changes the hint and the notice. With PoHold "Y" the notice says the order
	   // will be held instead of refused.
	   if(SupplyOrderActivity.PoMandatory.equals("Y")){
		  et3.setHint("Required");
		  tv10.setText("A Purchase Order number is Required!");
		  if(SupplyOrderActivity.PoHold.equals("Y"))
				  tv10.setText("Order will be placed on hold until a PO number is provided!\n"); 
	   }

       // Shared by both confirmation variants; only the positive button submits, and the negative
       // one just closes the dialog.
       final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
             switch( which ){
                case DialogInterface.BUTTON_POSITIVE:
                   completeOrder();
                   break;

                case DialogInterface.BUTTON_NEGATIVE:
                   break;
             }
          }
       };

       final AlertDialog.Builder builder = new AlertDialog.Builder(this);
       builder.setPositiveButton("Proceed", dialogClickListener).setNegativeButton("Fix Order", dialogClickListener);
       
       final AlertDialog alertDialog = new AlertDialog.Builder(OrderActivity5.this).create();
       alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
             dialog.dismiss();
          }
       });
	   
	   Button myButton = (Button) findViewById( R.id.button1 );	
	   myButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				myPo = et3.getText().toString().trim();
				
			    // Blocks only when the field is empty, a PO is mandatory and PoHold is "N". With
			    // PoHold "Y" an empty PO goes on to confirmation and the order is held.
			    if(et3.length()<1 && SupplyOrderActivity.PoMandatory.equals("Y") && SupplyOrderActivity.PoHold.equals("N")){
					alertDialog.setTitle("A PO number is required ...");
		            alertDialog.show();
		          } else {
			    	  // An over-limit quantity gets a hold warning instead of the plain "Are you
			    	  // sure?" prompt.
			    	  if(SupplyOrderActivity.qtyHold){
			            builder.setTitle("An Item quantity exceeds the maximum allowed.");
		      		    builder.setMessage("If this order is submitted it will be placed on hold and require manual approval.");
		      	    } else{
			    	  builder.setTitle("Submit Order");
		      		  builder.setMessage("Are you sure?");
		      		  builder.setPositiveButton("YES", dialogClickListener);
		              builder.setNegativeButton("NO", dialogClickListener);
			    	  }
			          builder.show();
		          }
			}
	    } );
	   
	   Button myButton2 = (Button) findViewById( R.id.button2 );	
	   myButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        goHome();
			}
	    } );
    }
   
    /**
     * Posts five form fields through MainActivity.doPostS and parses the JSON reply. It returns
     * false if the request or parse fails, the "message" entry is missing or unparseable, or a
     * "fault" entry is present. Along the way it sets orderConfirmationNumber, errorMessage,
     * errorCode and MainActivity.jsonStr6.
     */
    public boolean doSubmit( String myEid )    {
	   boolean pass = true;
	   int eidStat = 0;
	   JSONObject jsonObject;
       try    {
	      // Base64.DEFAULT wraps the output and ends it with a newline.
	      final String param1 = Base64.encodeToString(MainActivity.authToken.getBytes( "UTF-8" ), Base64.DEFAULT);
	      // The CVV field always carries the Base64 form of "0".
	      final String param3 = Base64.encodeToString("0".getBytes( "UTF-8" ), Base64.DEFAULT);    
	      String url = MainActivity.serverUrl + "/OA_HTML/RACMobilitySubmitOrder.jsp";
	      // Locale.US keeps a dot as the separator, so 1234.5 is sent as "1234.50" on any device.
	      // Only the item subtotal is sent, without shipping or tax.
	      String ordTotalAmt = String.format( Locale.US, "%.2f", SupplyOrderActivity.ordTotalAmt );
	      final List< NameValuePair > nameValuePairs = new ArrayList< NameValuePair >( 5 );
	      nameValuePairs.add( new BasicNameValuePair( "SessionId", param1 ) );
	      nameValuePairs.add( new BasicNameValuePair( "CVV", param3 ) );
	      // PO is the number the user typed, and the card flag is "N".
	      nameValuePairs.add( new BasicNameValuePair( "PO", myPo ) );
		  nameValuePairs.add( new BasicNameValuePair( "OrderAmount", ordTotalAmt ) );
	      nameValuePairs.add( new BasicNameValuePair( "CCFlag", "N" ) ) ;
	      instr = MainActivity.doPostS( url, nameValuePairs );
	      // Keeps the raw reply before any parsing.
	      MainActivity.jsonStr6 = instr;
		  
	      // A reply that is not JSON lands in the catch and is reported as a connection problem.
	      jsonObject = new JSONObject(instr);
       } catch (Exception e) {
          errorMessage = "Problem connecting to the server.";
	      eidStat = 1;
          e.printStackTrace();
          return false;
       }
	   try    {
		  // "message" holds JSON text that is parsed a second time. A missing confirmation number
		  // is only logged and does not fail the order.
		  instr = jsonObject.getString("message");
		  JSONObject jsonObject2 = new JSONObject(instr);
		  try    {
		     SupplyOrderActivity.orderConfirmationNumber = jsonObject2.getString("orderConfirmationNumber"); 
		  }  catch (Exception e)  { 
		     e.printStackTrace();
          } 
	   }  catch (Exception e)  {
		  eidStat = 1;
		  e.printStackTrace();
	   }
	   // a "fault" entry in the response always marks the order as failed
	   try    {
	      // getString throws when there is no "fault" key, and the empty catch below treats that
	      // as success.
	      instr = jsonObject.getString("fault");
		  eidStat = 1;
	      try    {
		     JSONObject jsonObject2 = new JSONObject(instr);
		     // If the fault text cannot be parsed, errorMessage keeps its earlier value, or null
		     // if none was set.
		     errorMessage = jsonObject2.getString("errorMessage");  
		     errorCode = jsonObject2.getString("errorCode");
	      }  catch (Exception e2)  {
		     e2.printStackTrace();
          }	
	   }  catch (Exception ex)  {  	
	   } 
    if(eidStat==1) pass = false;
    return pass;
}

	@Override
    public boolean onCreateOptionsMenu( Menu menu )     {
       return true;
    }
	
	@Override  
    public void onResume() {
       super.onResume();
       // Brings the user back to OrderActivity1 whenever this screen resumes after the order was
       // marked completed.
       if(SupplyOrderActivity.ordCompleted)
    	   goHome();
    }
	
	/**
	 * Within doSubmit it holds the raw reply, then the message text, then the fault text.
	 */
	String instr;
	
}
