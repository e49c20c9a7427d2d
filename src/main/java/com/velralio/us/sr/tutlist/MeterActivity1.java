/*
 * Collects one meter reading for a machine, checks it against limits copied from
 * SubmitMeterActivity's static fields, and posts it to a server endpoint. onCreate fills the
 * labels and limits, watches the entry field and wires the submit and rescan buttons. Submit
 * rejects zero, and a value below the previous read or above the maximum opens an Accept/Fix
 * dialog unless the user already accepted that exact value. Otherwise checkReads runs submitReads
 * on a new thread and posts the outcome back through a Handler. Fields such as myMeter1,
 * meterForce1, errorMessage, errorCode and validSubmit carry state between these steps.
 */
package com.velralio.us.sr.tutlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MeterActivity1 extends Activity {

		/**
		 * One dialog is reused for the required-value, failure and success messages, so each use
		 * sets its own title, message and OK button before show.
		 */
		private AlertDialog alertDialog;

		/**
		 * Last parsed entry, where 0 means empty or unparsable. The submit checks, back and rescan
		 * handling and submitReads all read it.
		 */
		int myMeter1;

		/**
		 * Read when the activity object is constructed, so a later reassignment of
		 * MainActivity.serverUrl is not seen by this instance.
		 */
		String serverUrl = MainActivity.serverUrl;

		boolean done = false;

		/**
		 * Overwritten by the server's "message", by a fault's errorMessage or by the connection
		 * text, and shown in both the failure and success dialogs.
		 */
		String errorMessage = "Bad stuff happened!";
		/**
		 * Set only from a fault object; the value "T" switches the failure dialog to timeout
		 * handling.
		 */
		String errorCode = "";
    	private ProgressDialog progress = null;
    	/**
    	 * Once true after a successful submit, back and rescan close the screen without asking.
    	 */
    	boolean validSubmit = false;
    	
    	String lastEid = MainActivity.lastEid;
    	boolean fixRead = false;
    	/**
    	 * Set to 1 when a suspect-value dialog opens; the Accept/Fix listener acts only when it is
    	 * 1.
    	 */
    	Integer meterId = 0;
    	
    	String meter1Name = "Total Meter";
    	
    	Integer meterMin1 = 0;
		Integer meterMax1 = 0;
    	/**
    	 * A value the user chose to accept despite the limits. Example: previous read 500, entry
    	 * 450 warns; Accept sets this to 450, so resubmitting 450 passes, but editing to 451
    	 * resets it to 500 and warns again.
    	 */
    	Integer meterForce1 = 0;
    	boolean checkMax1 = true;
    	
    	
    	
		/**
		 * Shows a progress dialog, runs submitReads on a worker thread and reports the result
		 * through alertDialog on the UI thread.
		 */
		protected void checkReads() {
		     progress = ProgressDialog.show(this, "Please wait...", "Submitting meter data ...", true);
		     final Handler handler = new Handler();
		        try {  
		        	Thread thread = new Thread(new Runnable(){
		        	  @Override
		        	  public void run() {
		        		  // The network call runs here, off the UI thread.
		        		  validSubmit = submitReads(MainActivity.lastEid);
		        	    // The Handler was created on the UI thread, so the dialog work below runs
		        	    // there.
		        	    handler.post(new Runnable(){
		        	      @Override public void run() {
		        	      progress.dismiss();
    			        	if (!validSubmit){
	    				        alertDialog.setTitle("Submit Failed!");
	    				        alertDialog.setMessage(errorMessage);
	    				        // Only the title changes for a timeout; the message stays the
	    				        // server's text.
	    				        if (errorCode.equals("T")){
	    				        	alertDialog.setTitle("Session Timeout ...");
	    				        }
	    				        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    				            @Override
	    				            public void onClick(DialogInterface dialog, int whichButton) {
	    				        		if (errorCode.equals("T")){
	    				        			// Session timed out: go back to the main screen
	    				    				Intent i = new Intent(getApplicationContext(), MainActivity.class);
	    				    				// If MainActivity is already in the back stack, the
	    				    				// activities above it are closed instead of stacking a
	    				    				// new copy.
	    				    				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    				    				startActivity(i);
	    				        		}
	    				            }
	    				        });
	    				        alertDialog.show();
    			        	} else if (validSubmit) {
	    				        alertDialog.setTitle("Thank you!");
	    				        alertDialog.setMessage(errorMessage);
	    				        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    				            @Override
	    				            public void onClick(DialogInterface dialog, int whichButton) {
	    				            	finish();
	    				            }
	    				        });
	    				        alertDialog.show();
    			        	}
		        	      }
		        	    });
		        	  }
		        	});
		            thread.start();
		        	
		        }catch (Exception e) {
		           e.printStackTrace();
		        }
		}
		
	
	@Override
    public void onResume() {
		super.onResume();
		SubmitMeterActivity.done = true; 
		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		done = false;
		setContentView(R.layout.enter_meter1);
		
		alertDialog = new AlertDialog.Builder(MeterActivity1.this).create();
		
		// Bind our input text objects
		TextView modelText = (TextView) findViewById(R.id.textView1b);
		TextView eidText = (TextView) findViewById(R.id.textView2b);
		TextView serialText = (TextView) findViewById(R.id.textView3b);
		
		final TextView et4a = (TextView) findViewById(R.id.editText4a);
		TextView tv4a = (TextView) findViewById(R.id.textView4a);
		TextView tv5b = (TextView) findViewById(R.id.textView5b);
		TextView tv6b = (TextView) findViewById(R.id.textView6b);

		// populate the data
		modelText.setText(SubmitMeterActivity.machineModel);
		eidText.setText(SubmitMeterActivity.machineEid);
		serialText.setText("");
		
		tv4a.setText(""+SubmitMeterActivity.meter1Name);
		tv5b.setText(""+SubmitMeterActivity.meter1Prev);
		tv6b.setText(SubmitMeterActivity.meter1PrevDate);
		meter1Name = SubmitMeterActivity.meter1Name;
		// The previous read serves as the lower bound.
		meterMin1 = SubmitMeterActivity.meter1Prev;
		meterMax1 = SubmitMeterActivity.meter1Max;
		checkMax1 = SubmitMeterActivity.checkMax1;
		// Starting meterForce1 at the minimum means no value is accepted yet, since any value
		// below the minimum differs from it.
		meterForce1 = meterMin1;
		
		 et4a.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Clears the red colour that marks an accepted value, because the text no longer
				// matches it.
				et4a.setTextColor(Color.BLACK);
				meterForce1 = meterMin1;
				// Prefixing "0" lets an empty field parse as 0 instead of throwing, so "" reads as
				// 0 and "123" as 123. A value past the int range reads as 0, no value.
				try { myMeter1 = Integer.parseInt("0"+et4a.getText().toString().trim()); } catch (NumberFormatException e) { myMeter1 = 0; }
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});		

		
		
		
		
		
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		               // Accept Read clicked - force this value on the next submit
		    		if (meterId == 1 && myMeter1 > 0){
		                meterForce1 = myMeter1;
		           		et4a.setTextColor(Color.rgb(200, 0, 0));
		        		et4a.requestFocus();
		    		}
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            // Fix Read clicked
		        	fixRead = true;
		    		// Fix Read only moves focus back to the field so the user can edit it.
		    		if (meterId == 1){
		               	et4a.requestFocus();
		    		}
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(MeterActivity1.this);
		// The same builder serves both warnings; title and message are set before each show.
		builder.setPositiveButton("Accept Read", dialogClickListener)
		    .setNegativeButton("Fix Read", dialogClickListener);
		
		
		// add submit listener
		Button submitButton = (Button) findViewById(R.id.button1);
		Button rescanButton = (Button) findViewById(R.id.button2);
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set true up front, then each rejecting branch resets it to false.
				validSubmit = true;
				// Parsed again here so the check uses the field's current text, not only the
				// watcher's last result.
				try { myMeter1 = Integer.parseInt("0"+et4a.getText().toString().trim()); } catch (NumberFormatException e) { myMeter1 = 0; }
				// Zero counts as missing, which includes an empty field and a value past the int
				// range.
				if (myMeter1 == 0){
					validSubmit = false;
	    			alertDialog.setTitle("Meter Values are Required ...");
	    			errorMessage = "Please enter values for all meters.";
			        alertDialog.setMessage(errorMessage);
			        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int whichButton) {
			            }
			        });
			        alertDialog.show();
				} else if (myMeter1 < meterMin1 && myMeter1 != meterForce1){
					meterId = 1; 
					validSubmit = false;
					builder.setTitle("Suspect Meter Value");
					builder.setMessage("The "+meter1Name+" meter value is lower than the previous read - please verify and re-submit.");
					builder.show();
				} else if (checkMax1 && myMeter1 > meterMax1 && myMeter1 != meterForce1){
					meterId = 1; 
					validSubmit = false;
					builder.setTitle("Suspect Meter Value");
					builder.setMessage(meter1Name+" meter value is higher than expected - please verify and re-submit.");
					builder.show();
				} else {
					// All checks passed, so the read is sent.
					checkReads();
				}

			}
			});
		
		rescanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Set before any branch, so it stays true even if the user answers No below.
				MainActivity.reScan = true;	
				if (validSubmit){
					finish();
				} else if (myMeter1 > 0){
					new AlertDialog.Builder(MeterActivity1.this).setIcon(android.R.drawable.ic_dialog_alert)
	                .setTitle("Reads Not Yet Submitted")
	                .setMessage("Are you sure you want to close this activity?")
	                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
	                  {
	                     @Override public void onClick(DialogInterface dialog, int which) {
	              			finish();
	                     } 
	                  })
	                  .setNegativeButton("No", null)
	                  .show();
				} else {
					finish();
				}
			}
			});
		
	
		// A notice longer than one character is shown; No closes the screen, Yes keeps it open.
		if (SubmitMeterActivity.meterDisplay.length() > 1){
			new AlertDialog.Builder(MeterActivity1.this).setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("Notice!")
            .setMessage(SubmitMeterActivity.meterDisplay)
            .setNegativeButton("No", new DialogInterface.OnClickListener()
              {
                 @Override public void onClick(DialogInterface dialog, int which) {
          			finish();
                 } 
              })
              .setPositiveButton("Yes", null)
              .show();
                  
		}
	}
	
	@Override
	public void onBackPressed() {
		// Same rules as the rescan button, without setting MainActivity.reScan.
		if (validSubmit){
			finish();
		} else if (myMeter1 > 0){
			new AlertDialog.Builder(MeterActivity1.this).setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("Reads Not Yet Submitted")
            .setMessage("Are you sure you want to close this activity?")
            .setPositiveButton("Yes", new DialogInterface.OnClickListener()
              {
                 @Override public void onClick(DialogInterface dialog, int which) {
            			finish();
                 } 
              })
              .setNegativeButton("No", null)
              .show();
		} else {
			finish();
		}
	}
	

	
	
  /**
   * Runs on the worker thread and returns true unless eidStat becomes non-zero. Example: reply
   * {"message":"Saved"} returns true with errorMessage "Saved"; a reply that also holds "fault"
   * returns false.
   */
  public boolean submitReads(String myEid){
    	boolean myResult = true;
    	// submit to web service
		MainActivity.jsonStr1 = null;
		MainActivity.jsonStr2 = null;
		
		JSONObject jsonObject1 = null;
		
		String instr = "";
    	int eidStat = 0;

		if (eidStat == 0){
			try{

				// Base64.DEFAULT ends the encoded value with a line break.
				String encodedSessionId = Base64.encodeToString(MainActivity.authToken.getBytes("UTF-8"), Base64.DEFAULT);
				String encodedEid = Base64.encodeToString(lastEid.getBytes("UTF-8"), Base64.DEFAULT);
				
				String url = serverUrl+"/OA_HTML/RACMobilitySubmitMeter.jsp";
				// 3 is only the initial capacity; the list grows to hold all five fields.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair ("SessionId", encodedSessionId));
				nameValuePairs.add(new BasicNameValuePair ("EIDSNumb", encodedEid));
				nameValuePairs.add(new BasicNameValuePair ("BWMeterRead", myMeter1+""));
				// Only one meter is entered on this screen, so the second read is sent empty.
				nameValuePairs.add(new BasicNameValuePair ("ColourMeterRead", ""));
				nameValuePairs.add(new BasicNameValuePair ("Submit", "Submit Reads"));
				instr = MainActivity.doPostS(url,nameValuePairs);
			    
			    // The raw reply is kept before parsing, so it is stored even if it is not valid
			    // JSON.
			    MainActivity.jsonStr5 = instr;
	    		// A reply that is not JSON throws here and falls to the outer catch, giving the
	    		// connection message.
	    		jsonObject1 = new JSONObject(instr);
	    		
				try {
					// A reply without "message" counts as a failure.
					instr = jsonObject1.getString("message");
					errorMessage = instr;
				} catch (Exception e) {
					eidStat = 1;
					e.printStackTrace();
				}
				
				try {
					// getString throws when "fault" is absent, and the empty catch leaves eidStat
					// unchanged; a present fault always marks failure.
					instr = jsonObject1.getString("fault");
					eidStat = 1;

					try {
						// The fault value is parsed as nested JSON; if that fails, errorMessage
						// keeps the "message" text.
						JSONObject jsonObject2 = new JSONObject(instr);
						errorMessage = jsonObject2.getString("errorMessage");
						errorCode = jsonObject2.getString("errorCode");
						eidStat = 1;
					} catch (Exception e) {
	        			e.printStackTrace();				
					}
				} catch (Exception e) {
				}
				    
			    
			}catch (Exception e) {
				// request or response parsing failed, so the read was not submitted
				eidStat = 1;
				errorMessage = "Problem connecting to the server.";
	        	e.printStackTrace();				

			}
		
		}
		
		// Any failure path (missing message, fault, or exception) makes the result false.
		if (eidStat != 0){
			// error
			myResult = false;
		}
		
		return myResult;
		
  }

  }
