/*
 * Lets the user type or scan an equipment ID, checks it against the server on a background thread,
 * and then moves the host activity to its next page. The scan button launches the barcode
 * scanner's SCAN intent, and onActivityResult copies the result into the text field. The proceed
 * button shows the shared progress dialog and runs validateEid on a worker thread. A Handler then
 * posts the outcome back to the main thread, which either shows an error dialog or navigates.
 * validateEid reports through this fragment's fields and MainActivity's static JSON strings and
 * contact record, which later pages read. Where navigation goes depends on MainActivity.tabId:
 * "tid1" leads to CreateSRActivity, "tid2" to ServiceHistoryActivity.
 */
package com.velralio.us.sr.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.velralio.us.sr.tutlist.CreateSRActivity;
import com.velralio.us.sr.tutlist.MainActivity;
import com.velralio.us.sr.tutlist.R;
import com.velralio.us.sr.tutlist.ServiceHistoryActivity;
import com.velralio.us.sr.utils.FixedProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScanBarCodeFragment extends Fragment {
	int mCurCheckPosition = 0; 
	View v;
	/**
	 * Used as the body of the result dialogs. validateEid overwrites it on every call, so this
	 * initial text is only a placeholder.
	 */
	String errorMessage ="Bad stuff happened!";
	/**
	 * The value "T" means session timeout: the dialog is retitled, and its OK button returns to
	 * MainActivity.
	 */
	String errorCode ="";
	/**
	 * Written by the worker thread, then read by the runnable that the worker posts to the main
	 * thread.
	 */
	boolean validEid = false;
	/**
	 * validateEid sets this true when any returned service request has status "OPEN".
	 */
	boolean openCallExists = false;
	/**
	 * Package-visible. The open-call notice needs both this and openCallExists to be true.
	 */
	boolean showOpenSrWarning = false;
	EditText et = null;
	String lastEid = null;
	/**
	 * Identifies the scanner's reply in onActivityResult.
	 */
	private int SCAN_BARCODE_ACTIVITY_REQUEST_CODE = 10;
	/**
	 * Copied once when the fragment is constructed, so later changes to MainActivity.serverUrl do
	 * not reach this instance.
	 */
	String serverUrl = MainActivity.serverUrl;

	@Override
	public void onAttach(Activity myActivity) {
		super.onAttach(myActivity);
		lastEid = MainActivity.lastEid;
		myActivity.getIntent().putExtra("fragmentId", 2);
	}

	@Override
	public void onCreate(Bundle myBundle) {
        super.onCreate(myBundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.pagetwo, container, false);
		final Button createButton = (Button) v.findViewById(R.id.proceedButton);
		final Button scanButton = (Button) v.findViewById(R.id.scanButton);
		et = (EditText) v.findViewById(R.id.editText3);
		MainActivity.reScan = false;
		// A long press refills the field with MainActivity.lastEid, which is the value that a
		// successful validation passes to MainActivity.setLastEid.
		et.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				et.setText(MainActivity.lastEid);
				return true;
			}
		});
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // When no installed app handles the SCAN action, startActivityForResult throws.
                // The catch then opens the scanner's store page instead.
                try {
                     //start the scanning activity from the com.google.zxing.client.android.SCAN intent
                     Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                     // ONE_D_MODE limits scanning to one-dimensional barcodes, and SAVE_HISTORY
                     // false keeps the scan out of the scanner's history.
                     intent.putExtra("SCAN_MODE", "ONE_D_MODE");
                     intent.putExtra("SAVE_HISTORY", false);
                     startActivityForResult(intent, SCAN_BARCODE_ACTIVITY_REQUEST_CODE);
                } catch (Exception e) {
                     //on catch, open the scanner app's market page
                     Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
                     Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                     startActivity(marketIntent);
                }
           };
	     });
		createButton.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) {
				// Clears the previous server replies first, so later pages cannot show data from
				// an earlier ID.
				MainActivity.jsonStr1 = null;
				MainActivity.jsonStr2 = null;
				lastEid = et.getText().toString().trim();
				// Empty or whitespace-only input only raises the prompt; no request is made.
				if ("".equals(lastEid)) {
		    		  AlertDialog alertDialog;
		    		  alertDialog = new AlertDialog.Builder(getActivity()).create();
			    	  alertDialog.setTitle("Enter an Equipment ID ...");
		    		  alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		      		      public void onClick(DialogInterface dialog, int whichButton) {
	       		      } });
		    		  alertDialog.show();
				} else {
					final Activity mActivity = getActivity();
					// Stored in MainActivity's static field so that the posted runnable can
					// dismiss the same dialog.
					MainActivity.progress = new FixedProgressDialog(mActivity);
					MainActivity.progress.setMessage("Validating Equipment ID, Please Wait ...");
					MainActivity.progress.show();
					// This Handler is created on the main thread, so h.post runs the result
					// handling there, where dialogs and fragment switches are allowed.
					final Handler h = new Handler();
					try {
						Thread t  = new Thread(new Runnable() {
							public void run()
							{		
								// Runs off the main thread because Android rejects network calls
								// on the UI thread.
								validEid = validateEid(lastEid);																	
				    			// Post to the main thread
				    			h.post(new Runnable() {
				    				public void run() {
				    			        // Dismissing before the isAdded check makes sure the
				    			        // spinner closes even when the page has already gone.
				    			        MainActivity.progress.dismiss();	
				    			        if (!isAdded()) return;  // the page was left while validating
				    			        if (!validEid) {
				    					    AlertDialog alertDialog;
				    					    alertDialog = new AlertDialog.Builder(getActivity()).create();
				    					    alertDialog.setTitle("Invalid ID ...");
				    						alertDialog.setMessage(errorMessage);
				    					    if (errorCode.equals("T")) {
				    					    	alertDialog.setTitle("Session Timeout ...");
				    					    }
				    						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				    						      public void onClick(DialogInterface dialog, int whichButton) {
				    						    	  // FLAG_ACTIVITY_CLEAR_TOP removes the activities
				    						    	  // above MainActivity, so after a timeout the user is
				    						    	  // back at its screen.
				    						    	  if (errorCode.equals("T")) {
				    						    		    Intent intent = new Intent(mActivity, MainActivity.class);
				    						    		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    						    		    startActivity(intent);
				    						    	  }
				    				      } });
				    						alertDialog.show();	
				    			        } else {
				    			        	if (validEid) {
				    			        		MainActivity.setLastEid(lastEid);
				    							// going into SR creation
				    						    if ("tid1".equals(MainActivity.tabId)) {
				    						    	MainActivity.setLastEid(lastEid);
				    						    	// The notice dialog does not block, so the page
				    						    	// switch below happens right after it appears.
				    						    	if (openCallExists && showOpenSrWarning) {
				    								    AlertDialog alertDialog;
				    								    alertDialog = new AlertDialog.Builder(getActivity()).create();
				    									alertDialog.setTitle("Notice!");
				    								    alertDialog.setMessage(errorMessage);
				    									alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				    									      public void onClick(DialogInterface dialog, int whichButton) {
				    								    	  } });
				    									alertDialog.show();
				    						    	}
				    								((CreateSRActivity) getActivity()).showPageFourFragment();	
				    						    }
				    						    if ("tid2".equals(MainActivity.tabId)) {
				    						    	((ServiceHistoryActivity) getActivity()).showServiceHistoryHomeFragment();	
				    						    }
				    			        	}
				    			        }
				    				}
				    			});					
							}		
						});
						// The catch only covers creating and starting the thread; exceptions
						// inside run() are not caught here.
						t.start();							
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		return v;
        }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) { 
		if (requestCode == SCAN_BARCODE_ACTIVITY_REQUEST_CODE) {
			//If the result code is -1 then this is the expected result code from the com.google.zxing.client.android.SCAN intent
			if (resultCode == Activity.RESULT_OK) { 
				String contents = intent.getStringExtra("SCAN_RESULT");
				lastEid = contents;
				// This only fills the field; the ID is still not validated until the user taps
				// proceed.
				et.setText(contents);
			}
		}
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
        }
    }

	@Override	
	public void onStart() {
        super.onStart();
    }

	@Override	
	public void onResume() {
        super.onResume();
    }

	@Override	
	public void onPause() {
        super.onPause();
    }

	@Override	
	public void onStop() {
        super.onStop();
    }

	@Override	
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mCurCheckPosition = 2;
        outState.putInt("curChoice", mCurCheckPosition);
    }

	@Override	
	public void onDestroyView() {
        super.onDestroyView();
    }

	@Override	
	public void onDetach() {
        super.onDetach();
    }

	@Override	
	public void onDestroy() {
        super.onDestroy();
    }
	
	/**
	 * Returns true only when eidStat ends at 0. Example: the reply {"message":"ok"} has no "fault"
	 * and no "errorMessage", so eidStat goes 0 to 9, then back to 0 once "message" is read, giving
	 * true. The reply {"fault":"{\"errorMessage\":\"x\",\"errorCode\":\"T\"}"} sets errorMessage
	 * to x and errorCode to T, and the result is false. Both requests block on the network, so
	 * callers must not be on the main thread.
	 */
	public boolean validateEid(String myEid) {
		int eidStat = 0;
		MainActivity.jsonStr1 = null;
		MainActivity.jsonStr2 = null;
		// Nothing of an earlier validation is reused; a reply without its own error text gets this.
		errorCode = "";
		errorMessage = "No valid response from server.  Please try again later.";
		boolean status = true;
		// With no session token, code "T" is set, so the dialog sends the user back to
		// MainActivity.
		if (MainActivity.authToken == null) {
			errorMessage = "You must sign in to use this function.";
			errorCode = "T";
			validEid = false;
			status = false;
		} else {
			JSONObject jsonObject1 = null;
			try {
				String param1 = Base64.encodeToString(MainActivity.authToken.getBytes("UTF-8"), Base64.DEFAULT);
				String param2 = Base64.encodeToString(myEid.getBytes("UTF-8"), Base64.DEFAULT);				
				String url = serverUrl + "/OA_HTML/RACMobilityKnowledgeBase_New.jsp";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair("SessionId", param1));
				nameValuePairs.add(new BasicNameValuePair("EIDSNumb", param2));
				// The same encoded ID is sent under both parameter names.
				nameValuePairs.add(new BasicNameValuePair("EquipmentId", param2));
				nameValuePairs.add(new BasicNameValuePair("Submit", "Login"));
				String instr = MainActivity.doPostS(url, nameValuePairs);
				// The raw reply is kept in jsonStr1 even if it then fails to parse.
				MainActivity.jsonStr1 = instr;
				jsonObject1 = new JSONObject(instr);				
				// A "fault" key marks failure, and its string becomes the text parsed for error
				// details below.
				try {
					instr = jsonObject1.getString("fault");
					eidStat = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}				
				// Without a fault, instr is still the whole reply. Any reply carrying
				// "errorMessage" therefore counts as a failure, even when "errorCode" is missing.
				try {
					JSONObject jsonObject2 = new JSONObject(instr);
					errorMessage = jsonObject2.getString("errorMessage");
					eidStat = 1;
					errorCode = jsonObject2.getString("errorCode");
					eidStat = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A reply with no fault and no error details is marked 9, meaning it can be
				// accepted.
				if (eidStat == 0) {
					eidStat = 9;
				}
			} catch (Exception e) {
				// No reply that can be read: the ID is not validated.
				eidStat = 1;
				e.printStackTrace();
			}
			if (eidStat == 9) {
				try {
					// if we got here, everything is fine
					MainActivity.jsonStr3 = jsonObject1.getString("message");
					MainActivity.instanceId = jsonObject1.optString("InstanceId");
					MainActivity.srContactRec.put("NAME1", jsonObject1.optString("FirstName"));
					MainActivity.srContactRec.put("NAME2", jsonObject1.optString("LastName"));
					MainActivity.srContactRec.put("EMAIL", jsonObject1.optString("Email"));
					MainActivity.srContactRec.put("PHONE", jsonObject1.optString("PhoneNumber"));
					MainActivity.srContactRec.put("ADDRESS", jsonObject1.optString("Address"));
					MainActivity.srContact = MainActivity.srContactRec.get("NAME1") + " " + MainActivity.srContactRec.get("NAME2") + "\n" +
					                         "Email: " + MainActivity.srContactRec.get("EMAIL") + "\n" +
					                         "Tel: " + MainActivity.srContactRec.get("PHONE");
					eidStat = 0;
				} catch (Exception e) {}	
			}
			// The service-request lookup runs only for an accepted ID. Its failures are only
			// printed and do not change the result.
			if (eidStat == 0) {
				try {
					String param1 = Base64.encodeToString(MainActivity.authToken.getBytes("UTF-8"), Base64.DEFAULT);
					String param2 = Base64.encodeToString(myEid.getBytes("UTF-8"), Base64.DEFAULT);		
					String url = serverUrl + "/OA_HTML/RACMobilityViewSR_New.jsp";
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
					nameValuePairs.add(new BasicNameValuePair("SessionId", param1));
					nameValuePairs.add(new BasicNameValuePair("EquipmentId", param2));
					nameValuePairs.add(new BasicNameValuePair("EIDSNumb", param2));
					nameValuePairs.add(new BasicNameValuePair("Submit", "View SR"));
					String instr = MainActivity.doPostS(url, nameValuePairs);
					// ServiceHistory pages parse this reply; its "message" value is the text of a
					// JSON array.
					MainActivity.jsonStr2 = instr;
					jsonObject1 = new JSONObject(instr);
					instr = jsonObject1.getString("message");
					try {
						JSONArray jsonArray = new JSONArray(instr);
						for (int i = 0; i < jsonArray.length(); i++) {
							String srStatus = jsonArray.optJSONObject(i).optString("status");
							// Any OPEN entry replaces errorMessage with the notice text that the
							// "tid1" dialog shows.
							if ("OPEN".equals(srStatus)) {
								errorMessage = "There is already an open service call for this machine.";
								openCallExists = true;
							}
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (eidStat == 0) {
				status = true;
			} else {
				status = false;
			}
		}
		return status;
    }
}
