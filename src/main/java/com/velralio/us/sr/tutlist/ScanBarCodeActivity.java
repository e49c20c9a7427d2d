/*
 * Lets the user enter or scan an equipment ID, checks it with the server, and hands it back to the
 * calling activity. A scan from an external scanner app only fills the text field; validation
 * starts when the user presses Proceed. Proceed runs validateEid or validateEidMeter on a
 * background thread, chosen by the "eidMeter" extra. Those methods write the shared fields
 * validEid, errorMessage and errorCode, plus MainActivity's static JSON strings. A Handler
 * runnable then reads those fields on the UI thread to show an error dialog or to return the ID
 * and finish.
 */
package com.velralio.us.sr.tutlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ScanBarCodeActivity extends Activity {

	// Instantiate the Intent	
	Intent returnIntent = new Intent();

	/**
	 * Copied once when the activity is constructed, so a server change made later in SelectEnv
	 * only affects activities created after it.
	 */
	String serverUrl = MainActivity.serverUrl;

	/**
	 * Matched in onActivityResult so only results from the scanner app are handled there.
	 */
	private int SCAN_BARCODE_ACTIVITY_REQUEST_CODE = 10;
	/**
	 * Shown in the failure dialog unless a server fault supplies a replacement; a replacement
	 * persists for later attempts in this instance.
	 */
	String errorMessage = "Unexpected Communications Error!";
	/**
	 * "T" selects the session-timeout title and makes the dialog's OK button return to
	 * MainActivity.
	 */
	String errorCode = "";
	private ProgressDialog progress = null;
	/**
	 * Written by the background thread and read by the runnable it posts; the post orders the
	 * write before the read.
	 */
	boolean validEid = false;
	EditText et = null;
	String scanType = null;

	String[] myStringArray = {"One","Two","Three",};

	/**
	 * Holds the ID being validated; the validate methods post this field, not their parameter.
	 */
	String lastEid = MainActivity.lastEid;

	// home: exit out of all screens back to beginning of flow
	protected void goHome() {
		// CLEAR_TOP removes the activities above an existing SupplyOrderActivity instead of
		// stacking a new one, and the DONE extra travels with it.
		Intent i = new Intent(this, SupplyOrderActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("DONE", true);
		startActivity(i);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagetwo);
		
		//Process passed Intent data - eidMeter set means Meter Submit, else Order Supplies
		if (getIntent().getBooleanExtra("eidMeter", false)) { scanType = "METER"; }
		else { scanType = "SUPPLIES"; }

		MainActivity.reScan=false;

		Button proceedButton = (Button) findViewById(R.id.proceedButton);
		Button scanButton = (Button) findViewById(R.id.scanButton);

		//Enter EID manually
		et =  (EditText)findViewById(R.id.editText3);

		// One dialog serves both the empty-input and the failure messages; each setButton call
		// replaces the previous OK listener.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		//Call 3rd party scanner
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// ONE_D_MODE limits the scan to linear barcodes; the result arrives in
					// onActivityResult under SCAN_BARCODE_ACTIVITY_REQUEST_CODE.
					Intent intent = new Intent("com.google.zxing.client.android.SCAN");
					intent.putExtra("SCAN_MODE", "ONE_D_MODE");
					intent.putExtra("SAVE_HISTORY", false);
					startActivityForResult(intent, SCAN_BARCODE_ACTIVITY_REQUEST_CODE);
				}catch (Exception e) {
					// Reached when no installed app handles the scan action, which makes
					// startActivityForResult throw; the user is sent to the scanner's store
					// listing instead.
					Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
					startActivity(marketIntent);
				}
			}
		});

		//Process entered EID value
		proceedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  
			  // Trimmed first, so input made only of spaces counts as empty and never reaches the
			  // server.
			  lastEid = et.getText().toString().trim();
			  if ("".equals(lastEid))
			  {
					alertDialog.setTitle("Enter an Equipment ID ...");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						 }
					});
					alertDialog.show();
			  }
			  else
			  {
					// The indeterminate dialog stays up until the posted runnable dismisses it,
					// whatever the outcome.
					progress = ProgressDialog.show(ScanBarCodeActivity.this, "Please wait...","Retrieving equipment data ...", true);
					// Created on the UI thread, so the runnable posted to it runs there and can
					// safely touch the dialogs and finish the activity.
					final Handler h = new Handler();
					try {
						// Keeps the blocking server call off the UI thread; scanType picks the
						// meter or supplies check.
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								if (scanType.equals("METER")) {
									validEid = validateEidMeter(lastEid);
								}
								else {
									validEid = validateEid(lastEid);
								}
								h.post(new Runnable() {
									@Override
									public void run() {
										progress.dismiss(); 		
										if (validEid == false) {
											alertDialog.setTitle("Invalid ID ...");
											alertDialog.setMessage(errorMessage);
											if (errorCode.equals("T")) {
												alertDialog.setTitle("Session Timeout ...");
											}
											alertDialog.setButton("OK", new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog, int which)
												{
													if (errorCode.equals("T")) {
														Intent i = new Intent(getApplicationContext(), MainActivity.class);
														i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														startActivity(i);
													}
												}
											});
											// On failure the activity stays open so the user can
											// retry; if they leave now, the caller receives
											// RESULT_FIRST_USER with an empty EID.
											returnIntent.putExtra("EID","");
											setResult(RESULT_FIRST_USER, returnIntent);
											alertDialog.show();
										}

										//Set access values and return if all is well
										else if (validEid == true) {
											// On success the ID is saved as the app-wide last EID
											// before it is returned with RESULT_OK.
											MainActivity.setLastEid(lastEid);
											returnIntent.putExtra("EID",lastEid);
											setResult(RESULT_OK, returnIntent); 
											finish();
										}
									}
								});

							}
						});
						t.start();
					}
					catch (Exception e) { e.printStackTrace(); }
			  }
			}
		});

		//Long click fills in the last used EID
		et.setOnLongClickListener(new View.OnLongClickListener()
		{	

			 @Override
			 public boolean onLongClick(View arg0) {
				 // Reads MainActivity.lastEid, which only changes on a successful validation, not
				 // this activity's own field.
				 et.setText(MainActivity.lastEid);
				 return true;
			 }
		});
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only fills the field; the user must still press Proceed to validate the scanned value.
		if (requestCode == SCAN_BARCODE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				lastEid = contents;
				et.setText(contents);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu is empty.
		return true;
	}

	
	//Validate EID is registered to Service Rep/Tech user
	public boolean validateEid(String myEid) { 
		
		// Valid only when the server replies with JSON that has no "fault" key and nothing throws
		// along the way.
		boolean valid = false;
		boolean eidError = false;
		MainActivity.jsonStr1 = null;
		MainActivity.jsonStr2 = null;

		//----------------  get supply orders -----------------

		if (MainActivity.authToken == null) {
			// No token is treated like an expired session: code "T" sends the user back to
			// MainActivity after the dialog.
			errorMessage = "You must sign in to use this function.";
			errorCode = "T";
			validEid = false;
		}

		else {

			if (eidError == false) { 

				String instr = null;
				try {
					// Both values are Base64-encoded before posting; Base64.DEFAULT appends a line
					// break to the encoded text.
					String param1 = Base64.encodeToString(MainActivity.authToken.getBytes("UTF-8"),Base64.DEFAULT);
					String param2 = Base64.encodeToString(lastEid.getBytes("UTF-8"),Base64.DEFAULT);

					String url = serverUrl + "/OA_HTML/RACMobilityOrderSupplies_New.jsp";
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);  
					nameValuePairs.add(new BasicNameValuePair("SessionId", param1)); 
					nameValuePairs.add(new BasicNameValuePair("EIDSNumb", param2)); 
					nameValuePairs.add(new BasicNameValuePair("Submit", "Order Supplies")); 
					instr = MainActivity.doPostS(url, nameValuePairs); 
					// The raw reply is stored before parsing, so it is kept even when it turns out
					// not to be JSON.
					MainActivity.jsonStr5 = instr;

					JSONObject jsonObject1 = new JSONObject(instr); 
					JSONObject jsonObject2 = null; 

					try {
						// The result is unused; a missing "message" key only logs a stack trace.
						jsonObject1.getString("message");
					} catch (Exception e) {
						e.printStackTrace();	 
					}


					try {  
						//a missing fault entry leaves the EID valid

						String faultText = jsonObject1.getString("fault");
						// Any "fault" key marks the ID invalid, whatever the fault text contains.
						eidError = true;
						//get error details
						try {
							// The fault text is parsed as nested JSON; if that fails, errorMessage
							// and errorCode keep their earlier values.
							jsonObject2 = new JSONObject(faultText); 
							errorMessage = jsonObject2.getString("errorMessage");
							errorCode = jsonObject2.getString("errorCode");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} catch (Exception e) {
					}


				} 
				catch (Exception e) { eidError=true; e.printStackTrace(); }

			}
			
			// An exception from the post or the outer parse has already set eidError, so it also
			// yields false.
			if (eidError == false) { 
				valid = true; 
			}

		}

		return valid;

	}

	//Validate EID is registered to Service Rep/Tech user
	public boolean validateEidMeter(String myEid) { 
		
		boolean valid = false;
		boolean eidError = false;
		MainActivity.jsonStr1 = null;
		MainActivity.jsonStr2 = null;

		//----------------  get meter due -----------------

		if (MainActivity.authToken == null) {
			errorMessage = "You must sign in to use this function.";
			errorCode = "T";
			validEid = false;
		}

		else {

			if (eidError == false) { 

				String instr = null;
				try {
					String param1 = Base64.encodeToString(MainActivity.authToken.getBytes("UTF-8"),Base64.DEFAULT);
					String param2 = Base64.encodeToString(lastEid.getBytes("UTF-8"),Base64.DEFAULT);

					String url = serverUrl + "/OA_HTML/RACMobilityMeterDue.jsp";
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);  
					nameValuePairs.add(new BasicNameValuePair("SessionId", param1)); 
					nameValuePairs.add(new BasicNameValuePair("EIDSNumb", param2));
					nameValuePairs.add(new BasicNameValuePair("Submit", "Meter Due"));
					instr = MainActivity.doPostS(url, nameValuePairs); 
					// Cleared here and set only when the reply has a "message" key, so
					// getMeterDetails in SubmitMeterActivity sees an empty string otherwise.
					MainActivity.jsonStr5 = "";

					JSONObject jsonObject1 = new JSONObject(); 

					try
					{
						// If the reply is not JSON, the ID is marked invalid and jsonObject1 stays
						// an empty object, so the lookups below throw and are swallowed.
						jsonObject1 = new JSONObject(instr); 
					}
					catch (Exception e)
					{
						eidError=true;
						e.printStackTrace(); 
					}

					try {  

						jsonObject1.getString("message");
						MainActivity.jsonStr5 = instr;

									} catch (Exception e) {
										e.printStackTrace();	 
									}


						try {
							// Same rule as validateEid: a "fault" key makes the ID invalid and may
							// supply the dialog's message and code.
							String parsedText = jsonObject1.getString("fault");
							eidError = true;
							JSONObject jsonObject2 = null;
							//get error codes
							try {
								jsonObject2 = new JSONObject(parsedText); 
								errorMessage = jsonObject2.getString("errorMessage");
								errorCode = jsonObject2.getString("errorCode");
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						} catch (Exception e) {
						}

					}

				catch (Exception e) { e.printStackTrace(); }

			}
			
			if (eidError==false) { 
				valid = true; 
			}

		}

		return valid;

	}

}
