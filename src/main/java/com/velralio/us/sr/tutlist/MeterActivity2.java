/*
 * Collects two meter readings for one machine, checks them against the previous read and an
 * expected maximum, and posts them to the server. onCreate copies machine and meter details from
 * static fields of SubmitMeterActivity into the views and instance fields, and wires up the text
 * watchers and buttons. The submit handler validates the reads and may ask the user to accept an
 * out-of-range value through a shared builder dialog. When all checks pass it calls checkReads,
 * which runs submitReads on a worker thread and posts the outcome back to the UI thread.
 * validSubmit, errorMessage and errorCode are shared between the worker and the UI callbacks, and
 * validSubmit also decides whether leaving the screen needs confirmation.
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

public class MeterActivity2 extends Activity {

	/**
	 * One dialog is reused for the required-values, failure and success messages, and each use
	 * replaces its title, message and OK listener before showing it.
	 */
	private AlertDialog alertDialog;
	/**
	 * These hold the last parsed readings for the first and second meter; 0 means empty or
	 * unparsable input, because parse failures fall back to 0.
	 */
	int myMeter1, myMeter2;
    String serverUrl = MainActivity.serverUrl;
    boolean done = false;

    String errorMessage = "Bad stuff happened!";
    String errorCode = "";
    private ProgressDialog progress = null;
    /**
     * Set true when submit is pressed, cleared again if a check fails, and finally set from the
     * submitReads result; onBackPressed and the rescan button close without asking while it is
     * true.
     */
    boolean validSubmit = false;
    String lastEid = MainActivity.lastEid;
    boolean fixRead = false;
    boolean multiMeter = true;
	String meter1Name = "";
	Integer meterId = 0;
	/**
	 * meterMin is the previous read and meterMax the expected ceiling, both copied in onCreate;
	 * meterForce holds a value the user chose to accept despite failing those checks.
	 */
	Integer meterMin1 = 0;
	Integer meterMax1 = 0;
	Integer meterForce1 = 0;
	
	String meter2Name = "";
	Integer meterMin2 = 0;	
	Integer meterMax2 = 0;	
	Integer meterForce2 = 0;
	
	/**
	 * When false, the matching meter skips the upper-bound check.
	 */
	boolean checkMax1 = true;
	boolean checkMax2 = true;

	
	/**
	 * Shows a modal progress dialog and runs submitReads off the UI thread. The Handler is created
	 * here on the calling UI thread, so the dialog work after the network call runs back on that
	 * thread. Call this only from the UI thread.
	 */
	protected void checkReads() {
		progress = ProgressDialog.show(this, "Please wait...", "Submitting meter data ...", true);
		final Handler h = new Handler();
		try {
		    Thread t = new Thread(new Runnable() { // start separate network thread.
		            @Override
		            public void run() {
		            	validSubmit = submitReads(MainActivity.lastEid);
			            h.post(new Runnable() { // Finished network work.
			                @Override
			                public void run() {
					        	progress.dismiss();
				        		if (!validSubmit) { // Alert - Failed!
				        		   	        		
									alertDialog.setTitle("Submit Failed!");
									alertDialog.setMessage(errorMessage);
									// Error code "T" is treated as a session timeout: the title
									// changes and OK returns to MainActivity, clearing the
									// activities above it in the back stack.
									if (errorCode.equals("T")) {
										alertDialog.setTitle("Session Timeout ...");
									}
									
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

				        		} else if (validSubmit) {
				        			
				        			alertDialog.setTitle("Thank You!");
									alertDialog.setMessage(errorMessage);
									
									alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// After a successful submit, tapping OK closes this
											// screen.
											finish();
										}
									}); 

									alertDialog.show(); 								
									
				        		}
			                }
			            });
		            }
		    });
		    t.start();
		} catch (Exception e) { 
			e.printStackTrace();
		}				
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Sets the static flag on SubmitMeterActivity each time this screen resumes.
		SubmitMeterActivity.done = true;
	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		done = false;
		setContentView(R.layout.enter_meter2);	

		alertDialog = new AlertDialog.Builder(MeterActivity2.this).create(); 
		
		TextView modelText = (TextView) findViewById(R.id.textView1b);
		TextView eidText = (TextView) findViewById(R.id.textView2b);
		TextView serialText = (TextView) findViewById(R.id.textView3b);
		final TextView et4a = (TextView) findViewById(R.id.editText4a);
		final TextView et14a = (TextView) findViewById(R.id.editText14a);
		Button submitButton = (Button) findViewById(R.id.button1);
		Button rescanButton = (Button) findViewById(R.id.button2);

		final View v1 = (View) findViewById(R.id.view1);
		TextView tv4a = (TextView) findViewById(R.id.textView4a);
		TextView tv5b = (TextView) findViewById(R.id.textView5b);
		TextView tv6b = (TextView) findViewById(R.id.textView6b);

		modelText.setText(SubmitMeterActivity.machineModel);
		eidText.setText(SubmitMeterActivity.machineEid);
		serialText.setText("");
		tv4a.setText("" + SubmitMeterActivity.meter1Name);
		tv5b.setText("" + SubmitMeterActivity.meter1Prev);
		tv6b.setText( SubmitMeterActivity.meter1PrevDate ); 

		meter1Name = SubmitMeterActivity.meter1Name; 
		meterMin1 = SubmitMeterActivity.meter1Prev;
		meterMax1 = SubmitMeterActivity.meter1Max;
		
		checkMax1 = SubmitMeterActivity.checkMax1;
		checkMax2 = SubmitMeterActivity.checkMax2;
		
		final View v2 = (View) findViewById(R.id.view2);
		TextView tv14a = (TextView) findViewById(R.id.textView14a);
		TextView tv15b = (TextView) findViewById(R.id.textView15b);
		TextView tv16b = (TextView) findViewById(R.id.textView16b);

		tv14a.setText("" + SubmitMeterActivity.meter2Name);
		tv15b.setText("" + SubmitMeterActivity.meter2Prev);
		tv16b.setText( SubmitMeterActivity.meter2PrevDate ); 

		v1.setBackgroundColor(0xFFdddddd);
		v2.setBackgroundColor(0xFFdddddd);
		meter2Name = SubmitMeterActivity.meter2Name;
		meterMin2 = SubmitMeterActivity.meter2Prev;
		meterMax2 = SubmitMeterActivity.meter2Max;
		// A meter whose name contains COLOR, in any letter case, gets a pinkish background; other
		// meters stay grey.
		if (meter1Name.toUpperCase().contains("COLOR")) {
			v1.setBackgroundColor(0xFFffeeee);
		}
		if (meter2Name.toUpperCase().contains("COLOR")) {
			v2.setBackgroundColor(0xFFffeeee);
		}
		// The forced value starts equal to the previous read, which can never act as an override
		// in the low check because that check needs a value below it.
		meterForce1 = meterMin1;
		meterForce2 = meterMin2;
		
		
		et4a.addTextChangedListener(new TextWatcher() {

		    public void afterTextChanged(Editable s) {
       	        et4a.setTextColor(Color.BLACK);
       	        // Any edit drops an earlier accepted override and resets the colour, so a changed
       	        // value is checked again. Prefixing "0" makes empty text parse as 0 and "123"
       	        // parse as 0123 = 123; a sign or a value beyond int range throws and also gives 0.
       	        meterForce1 = meterMin1;
       	        try { myMeter1 = Integer.parseInt("0" + et4a.getText().toString().trim()); } catch (NumberFormatException e) { myMeter1 = 0; }
		    }

		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }

		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }

		});
		
        et14a.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                et14a.setTextColor(Color.BLACK);
                // Same reset and parsing as for the first meter.
                meterForce2 = meterMin2;
                try { myMeter2 = Integer.parseInt("0" + et14a.getText().toString().trim()); } catch (NumberFormatException e) { myMeter2 = 0; }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });


        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// meterId is set by the submit handler before it shows the builder, and it selects
				// which meter the answer applies to.
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					//Yes button clicked
					if (meterId == 1 && myMeter1 > 0) {
						// clicked set this value to be accepted input for meter 1
						meterForce1 = myMeter1;
						et4a.setTextColor(Color.rgb(200, 0, 0));
						et4a.requestFocus();
					}
					if (meterId == 2 && myMeter2 > 0) {
						meterForce2 = myMeter2;
						et14a.setTextColor(Color.rgb(200, 0, 0));
						et14a.requestFocus();
					}
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					//No button clicked
					fixRead = true;
					if (meterId == 1) {
						et4a.requestFocus();
					}
					if (meterId == 2) {
						et14a.requestFocus();
					}
					break;
				}
			}
		};
		// One builder serves all suspect-value prompts, and its title and message are replaced
		// before each show.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("Accept Read", dialogClickListener)
		.setNegativeButton("Fix Read", dialogClickListener);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Call submit reads and Alert if problem
				validSubmit = true;
				try { myMeter1 = Integer.parseInt("0" + et4a.getText().toString().trim()); } catch (NumberFormatException e) { myMeter1 = 0; }
				try { myMeter2 = Integer.parseInt("0" + et14a.getText().toString().trim()); } catch (NumberFormatException e) { myMeter2 = 0; }

				// Both meters need a non-zero read; because failed parses yield 0, invalid text
				// also lands here.
				if (myMeter1 == 0 || myMeter2 == 0) {
					validSubmit = false;
					alertDialog.setTitle("Meter Values are Required ...");
					errorMessage = "Please enter values for all meters.";

					alertDialog.setMessage(errorMessage);

					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}); 

					alertDialog.show();

				} else {  // check reads against the expected range, then submit

					// Checks run in the order low1, high1, low2, high2 and stop at the first
					// failure, so each tap shows at most one prompt. Submission happens only when
					// all four pass. Example: previous read 1000, max 5000, checkMax1 true, and an
					// entry of 6000 with no override gives the higher-than-expected prompt for
					// meter 1.
					if (myMeter1 < meterMin1 && myMeter1 != meterForce1) {
						meterId = 1;
						validSubmit = false;
						builder.setTitle("Suspect Meter Value");
						builder.setMessage("The " + meter1Name + " value is lower than the previous read - please verify and re-submit.");
						builder.show();

					} else if (checkMax1 && (myMeter1 > meterMax1 && myMeter1 != meterForce1)) {
						meterId = 1;
						validSubmit = false;
						builder.setTitle("Suspect Meter Value");
						builder.setMessage(meter1Name + " meter value is higher than expected - please verify and re-submit.");
						builder.show();

					} else if (myMeter2 < meterMin2 && myMeter2 != meterForce2) {
						meterId = 2;
						validSubmit = false;
						builder.setTitle("Suspect Meter Value");
						builder.setMessage("The " + meter2Name + " value is lower than the previous read - please verify and re-submit.");
						builder.show();

					} else if (checkMax2 && (myMeter2 > meterMax2 && myMeter2 != meterForce2)) {
						meterId = 2;
						validSubmit = false;
						builder.setTitle("Suspect Meter Value");
						builder.setMessage(meter2Name + " meter value is higher than expected - please verify and re-submit.");
						builder.show();
					} else {
						checkReads();
					}
				}

			}
		});

		rescanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets MainActivity's rescan flag on every exit path, including a confirmation the
				// user may cancel.
				MainActivity.reScan = true;
				// Closes at once after a successful submit or when a read is missing; it asks
				// first only when both reads are entered but not yet submitted.
				if (validSubmit) {
					finish();

				} else if (myMeter1 > 0 && myMeter2 > 0) {
										
	 					new AlertDialog.Builder(MeterActivity2.this)
		 			    .setIcon(android.R.drawable.ic_dialog_alert)
		 			     .setTitle("Reads Not Yet Submitted")
		 			     .setMessage("Are you sure you want to close this activity?")
		 			     .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		 			         public void onClick(DialogInterface dialog, int which) {                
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
		
  	    // A meterDisplay message longer than one character is shown as a notice; No closes this
  	    // screen, while Yes dismisses the notice and stays.
  	    if (SubmitMeterActivity.meterDisplay.length() > 1 ) {
	        
  	    	new AlertDialog.Builder(this)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		     .setTitle("Notice!")
		     .setMessage(SubmitMeterActivity.meterDisplay)		     
		     .setNegativeButton("No", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {                
						finish();
		         }

		     })		     
		     .setPositiveButton("Yes", null)		     
		     .show();                            						              
	
        }

	}
	
	/** Called when the user clicks the return button */
	public void onBackPressed() {
		// Same exit rule as the rescan button, but without setting the rescan flag.
		if (validSubmit) {
			finish();
		} else if (myMeter1 > 0 && myMeter2 > 0) {
			

			new AlertDialog.Builder(MeterActivity2.this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Reads Not Yet Submitted")
			.setMessage("Are you sure you want to close this activity?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {                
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
	 * Runs on the worker thread started by checkReads. Returns true only when the response parses
	 * as JSON, has a message field and has no fault field; errorMessage and errorCode are cleared
	 * first and then filled from the response.
	 */
	public boolean submitReads(String myEid) {
		

	    int blackMeterVal = myMeter1; 
	    int colorMeterVal = myMeter2; 
	    // The server takes black/white and colour fields, so when the first meter is the colour
	    // one the values are swapped. Example: meter1Name "Color" with myMeter1 300 and myMeter2
	    // 1200 sends BW 1200 and colour 300.
	    if (meter1Name.toUpperCase().contains("COLOR")) {
	    	blackMeterVal = myMeter2;
	    	colorMeterVal = myMeter1;
	    }
	    
		int eidStat = 0;


		MainActivity.jsonStr1 = null;
		MainActivity.jsonStr2 = null;
		errorMessage = "";
		errorCode = "";


		if (eidStat == 0) {
			String url;
			String instr;
			JSONObject jsonObject1;
			try {
				
				// The session token and lastEid are sent as Base64 of their UTF-8 bytes, while the
				// reads are sent as plain decimal text.
				String param1 = Base64.encodeToString(MainActivity.authToken.getBytes("UTF-8"), Base64.DEFAULT);
				String param2 = Base64.encodeToString(lastEid.getBytes("UTF-8"), Base64.DEFAULT);

				url = serverUrl + "/OA_HTML/RACMobilitySubmitMeter.jsp";

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("SessionId", param1));
				nameValuePairs.add(new BasicNameValuePair("EIDSNumb", param2));
				nameValuePairs.add(new BasicNameValuePair("BWMeterRead", blackMeterVal + ""));
				nameValuePairs.add(new BasicNameValuePair("ColourMeterRead", colorMeterVal + ""));
				nameValuePairs.add(new BasicNameValuePair("Submit", "Submit Reads"));
				
				instr = MainActivity.doPostS(url, nameValuePairs);
				MainActivity.jsonStr5 = instr;

				// A response that is not valid JSON throws into the outer catch, and the method
				// returns false.
				jsonObject1 = new JSONObject(instr);
					
				try {

					// The message text becomes the dialog text on both success and failure; a
					// missing message field marks failure.
					instr = jsonObject1.getString("message");
					
					errorMessage = instr;

				} catch (Exception e) {
					
					eidStat = 1;

					e.printStackTrace();
											
				}			
				
			} catch (Exception e) {
				e.printStackTrace();
				// request or response parsing failed, so the reads were not submitted
				eidStat = 1;
				return eidStat == 0;

			}

			try {

				// A fault field means failure even when a message was present. Its value is parsed
				// as a nested JSON string to get errorMessage and errorCode, and any field that
				// cannot be read keeps its earlier value.
				instr = jsonObject1.getString("fault");
				eidStat = 1;
				
				try {
					JSONObject jsonError;
					jsonError = new JSONObject(instr);

					errorMessage = jsonError.getString("errorMessage");
					eidStat = 1;
					errorCode = jsonError.getString("errorCode");
					eidStat = 1;

				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				// no fault in the response
			}

		}
		
		return eidStat == 0;
		
	}

}
