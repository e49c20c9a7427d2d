/*
 * Drives meter submission by opening ScanBarCodeActivity in meter mode as soon as it is created.
 * When the scan succeeds, getMeterDetails reads the server reply that validateEidMeter stored in
 * MainActivity.jsonStr5 and copies it into static fields. getMeterValues then opens the one- or
 * two-meter screen. The static done flag makes onResume finish this activity after any scan
 * result. submitReads posts readings and reports success the same way the ID checks do.
 */
package com.velralio.us.sr.tutlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitMeterActivity extends Activity {

	Intent returnIntent = new Intent();
	
	String serverUrl = MainActivity.serverUrl;

	TextView serialText, modelText, eidText;
	Button submitButton, rescanButton;
	private int SCAN_BARCODE_ACTIVITY_REQUEST_CODE = 101;
	String errorMessage = "Unexptcted Error!";
	String errorCode = "";
	boolean validSubmit = false;
	/**
	 * Meter details are static, so they outlive this activity instance and keep the previous
	 * machine's values until overwritten.
	 */
	static String jsonString = null;

	String lastEid = MainActivity.lastEid;

	static String companyName = "";
	static String machineModel = "";
	static String machineSerial = "";
	static String machineMfg = "";
	static String machineEid = MainActivity.lastEid;
	/**
	 * Set from the meter array length in getMeterDetails.
	 */
	static int machineMeters = 1;
	static String meterDisplay = "";

	static String meter1Name = "B/W Total";
	static Integer meter1Prev = 0;
	static String meter1PrevDate = "None";
	static Integer meter1Max = 0;
	
	static String meter2Name = "Color Total";
	static Integer meter2Prev = 0;
	static String meter2PrevDate = "None";
	static Integer meter2Max = 0;

	static boolean meter2Present = false;
	/**
	 * False when the server's acdvCount for that meter is below 1; missing counts default to "1",
	 * which keeps the check on.
	 */
	static boolean checkMax1 = true;
	static boolean checkMax2 = true;

	/**
	 * meter2Present, set by getMeterDetails, chooses the screen, so getMeterDetails must run
	 * first.
	 */
	protected void getMeterValues() {
	    	//Display meter values
		if (meter2Present) {
			Intent i = new Intent(this, MeterActivity2.class);
			startActivity(i);
		}
		else {
			Intent i = new Intent(this, MeterActivity1.class);
			startActivity(i);
		}
	}

	protected void scanBarCode() {
    	//Scan equipment barcode
		Intent i = new Intent(this, ScanBarCodeActivity.class);
		// The "eidMeter" extra makes ScanBarCodeActivity use the meter-due check, which leaves the
		// reply in MainActivity.jsonStr5.
		i.putExtra("eidMeter", true);
		startActivityForResult(i, SCAN_BARCODE_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Static, so it survives re-creation; true means the next onResume finishes this activity.
	 */
	static boolean done = false;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	//When returning from the scan, 
    	//	if OK load the meter details and show the meter screen; 
    	//  in every case this activity finishes on resume
		done = true;
		// Android delivers the result before onResume, so setting done here makes the activity
		// finish right after any return from the scan.
		if (requestCode == SCAN_BARCODE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				done = true;
				meter2Present=false;
				// Parsing must come before getMeterValues, which reads meter2Present.
				getMeterDetails();
				getMeterValues();
				
			}
			else if (resultCode == RESULT_CANCELED) {
			}
			else {
				done = true;
			}
		}
	}	
	
	@Override
    public void onStart() {
		super.onStart();
		// A launch intent with DONE set clears the flag, so a leftover true from an earlier run
		// does not close this activity.
		if (getIntent().getBooleanExtra("DONE", false)) {
			done = false;
		}
	}
	@Override
    public void onResume(){  
		super.onResume();
		// finish/kill if we have set the done variable true
		if (done) {
    		// Reached after every return from the scanner, including cancel, because
    		// onActivityResult set done first.
    		finish();
		}
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cleared before scanning so onResume does not finish the activity before the scanner
		// opens.
		done = false;
		scanBarCode();
	}

	public void getMeterDetails() {

		meterDisplay = "";

		String meterList = null;
			
		try { 
			// A missing "message" key or non-JSON text throws here, leaving every meter field
			// unchanged.
			String instr = MainActivity.jsonStr5; 
			JSONObject jsonObject1 = new JSONObject(instr); 
				jsonObject1.getString("message");
				meterList = jsonObject1.getString("message");
				try {  
					machineModel = jsonObject1.optString("model");
					machineSerial = jsonObject1.optString("EIDSNumb");
					machineEid = jsonObject1.optString("EIDSNumb");
					machineMfg = jsonObject1.optString("machineMfg");
					meterDisplay = jsonObject1.optString("display");

					JSONArray jsonArray = new JSONArray(meterList);
					// Prefixing "0" keeps the string numeric, for example length 2 gives "02",
					// which parses to 2.
					machineMeters = Integer.parseInt("0"+jsonArray.length());
					//meter1
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					meter1Name = jsonObject.optString("meterType");
					// The "0" prefix turns a missing value ("") into 0 and "120000.0" into
					// "0120000.0", which casts to 120000; a signed value such as "-5" becomes
					// "0-5", throws, and leaves the later fields unchanged.
					meter1Prev = (int) Double.parseDouble("0"+jsonObject.optString("lastMeterRead"));  // a decimal read such as "120000.0" too
					meter1PrevDate = jsonObject.optString("lastMeterReadDate");
					meter1Max = (int) Float.parseFloat("0"+jsonObject.optString("maxMeterRead"));
					// With no acdvCount the default "1" becomes "01", which is 1, so the check
					// stays on; "0" becomes "00", which is 0, so it turns off.
					if (Float.parseFloat("0"+jsonObject.optString("acdvCount","1")) < 1) {
						checkMax1 = false;
					}
					else { checkMax1 = true; }
					
					//meter2
					meter2Present=false;
					// Only an array of exactly two meters fills meter2; any other length leaves
					// the old meter2 values in place with meter2Present false.
					if (jsonArray.length() == 2) {
						meter2Present=true;
						jsonObject = jsonArray.getJSONObject(1);
						meter2Name = jsonObject.optString("meterType");
						meter2Prev = (int) Double.parseDouble("0"+jsonObject.optString("lastMeterRead"));  // a decimal read such as "120000.0" too
						meter2PrevDate = jsonObject.optString("lastMeterReadDate");
						meter2Max = (int) Float.parseFloat("0"+jsonObject.optString("maxMeterRead"));
						if (Float.parseFloat("0"+jsonObject.optString("acdvCount","1")) < 1) {
							checkMax2 = false;
						}
						else { checkMax2 = true; }
					}
					
				} catch (Exception e) {
					e.printStackTrace();	 
				}
		} catch (Exception e) {
			e.printStackTrace();	 
		}

	}


	//----------------  submit meter reads -----------------
	public boolean submitReads(String myEid) {
		
		boolean valid = false;
		boolean eidStat = false;
		MainActivity.jsonStr1 = null;
		MainActivity.jsonStr2 = null;

		// Valid only if the post returns JSON without a "fault" key; a null authToken or an
		// unparseable reply throws and counts as failure.
		if (eidStat == false) {
				String instr = null;
				try {
					String param1 = Base64.encodeToString(MainActivity.authToken.getBytes("UTF-8"),Base64.DEFAULT);
					String param2 = Base64.encodeToString(lastEid.getBytes("UTF-8"),Base64.DEFAULT);
					String url = serverUrl + "/OA_HTML/RACMobilitySubmitMeter.jsp";
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);  
					nameValuePairs.add(new BasicNameValuePair("SessionId", param1)); 
					nameValuePairs.add(new BasicNameValuePair("EIDSNumb", param2)); 
					nameValuePairs.add(new BasicNameValuePair("BWMeterRead", "111"));
					nameValuePairs.add(new BasicNameValuePair("ColourMeterRead", "222"));
					nameValuePairs.add(new BasicNameValuePair("Submit", "Meter Reads")); 
					instr = MainActivity.doPostS(url, nameValuePairs); 
					
					// The raw reply replaces the stored meter-due JSON, so a later getMeterDetails
					// would parse this reply instead.
					MainActivity.jsonStr5 = instr;

                    JSONObject jsonObject1 = new JSONObject(instr); 
                    
                    try {
                 	   jsonObject1.getString("message");
                    } catch (Exception e) {
                 	   e.printStackTrace();	 
                    }

                    //get error messages
                    try {
                 	   // The presence of "fault" alone fails the submit; nested errorMessage and
                 	   // errorCode are copied only if the fault text parses as JSON.
                 	   String errList = jsonObject1.getString("fault");
                 	   eidStat = true;
                 	   //check for fault
                 	   JSONObject jsonObject3 = null;
                 	   try {
                 		   jsonObject3 = new JSONObject(errList); 
                 		   errorMessage = jsonObject3.getString("errorMessage");
                 		   errorCode = jsonObject3.getString("errorCode");
                 	   }
                 	   catch (Exception e)
                 	   {
                 		   e.printStackTrace();
                 	   }
                    } catch (Exception e) {
                    }

				} 
				catch (Exception e) { eidStat=true; e.printStackTrace(); }
		}

		if (eidStat == false) { 
			valid = true;
		}
	       	    	
	       	return valid;

	    }


		
}
