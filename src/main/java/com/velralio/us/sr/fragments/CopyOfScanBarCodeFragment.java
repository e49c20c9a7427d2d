package com.velralio.us.sr.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user type or scan an equipment ID, then checks it against two server pages before
 * moving to the create or history screen.
 */
public class CopyOfScanBarCodeFragment extends Fragment {
		View v;
		int mCurCheckPosition=0;
		String lastEid;
		String errorMessage="Bad stuff happened!";
		String errorCode="";
		EditText et=null;
		private int SCAN_BARCODE_ACTIVITY_REQUEST_CODE = 10;
        String serverUrl=MainActivity.serverUrl;

		@Override
		public void onAttach(Activity myActivity) {
			super.onAttach(myActivity);
			System.out.println("Line no 21 in OnAttach in ScanBarCodeFragment url:"+serverUrl);
			System.out.println("Line no 22 in onAttach in ScanBarCodeFragment "+myActivity.getIntent().getExtras().getInt("fragmentId"));
			lastEid=MainActivity.lastEid;
			
			System.out.println("Line no 23 in OnAttach in ScanBarCodeFragment "+lastEid);
			// Records page 2 in the host activity's intent extras, overwriting whatever fragmentId
			// was there.
			myActivity.getIntent().putExtra("fragmentId", 2);
			
		}
		@Override
		public void onCreate(Bundle myBundle) {
			super.onCreate(myBundle);
			System.out.println("Line no 27 in onCreate method in ScanBarCodeFragment ");
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			v = inflater.inflate(R.layout.pagetwo, container, false);
			Button createButton=(Button)v.findViewById(R.id.proceedButton);
			Button scanButton=(Button)v.findViewById(R.id.scanButton);
			System.out.println("Line no 29 in ScanBarCodeFragment "+ createButton);
			et=(EditText)v.findViewById(R.id.editText3);
			
			
			et.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
					// A long press refills the field with the last ID, taken from MainActivity on
					// attach or from the last entry or scan.
					et.setText(lastEid);
					System.out.println("long press in ScanBarCodeFragment ");
					return true;
				}
				
			});
			
			scanButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					System.out.println("Scan button clickd "+lastEid);
					try {
						// When no app handles the SCAN action, startActivityForResult throws and
						// the catch opens the store page instead. The result comes back to this
						// fragment's onActivityResult.
						Intent intent = new Intent( // launch the bar code intent or the market if not installed
						"com.google.zxing.client.android.SCAN");
						// ONE_D_MODE limits the scanner to one-dimensional barcodes. SAVE_HISTORY
						// false keeps the scan out of the scanner's own history.
						intent.putExtra("SCAN_MODE", "ONE_D_MODE");
						intent.putExtra("SAVE_HISTORY", false);
						startActivityForResult(intent,
								SCAN_BARCODE_ACTIVITY_REQUEST_CODE);
					} catch (Exception e) {
						Uri marketUri = Uri
								.parse("market://details?id=com.google.zxing.client.android");
						Intent marketIntent = new Intent(Intent.ACTION_VIEW,
								marketUri);
						startActivity(marketIntent);
					}
				} 
			});
			createButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					MainActivity.jsonStr1=null;//invalidate as we are checking for a different EID
					MainActivity.jsonStr2=null;
					// Trimming makes a whitespace-only entry count as empty.
					lastEid=et.getText().toString().trim();
					System.out.println("Line no 32 in ScanBarCodeFragment "+ lastEid);
					if("".equals(lastEid)){//if empty, ask for an ID ...
						//and if user wants scanner, they can click the scan button
						System.out.println("Line no 33 in ScanBarCodeFragment EMPTY");
						AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
						alertDialog.setTitle("Enter an Equipment ID ...");
				        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
				            	System.out.println("Line no 5 in scan barcode on click dialog - OK clicked");
				            }});
				        alertDialog.show();
					}
					else {
						boolean validEid=validateEid(lastEid);
						if(!validEid){						
							AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
							alertDialog.setTitle("Invalid ID ...");
							alertDialog.setMessage(errorMessage);
							if(errorCode.equals("T")){
								alertDialog.setTitle("Session Timeout ...");
							}
					        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int whichButton) {
					            	System.out.println("Line no 5 in scan barcode on click dialog - OK clicked");
					            	if(errorCode.equals("T")){//back out
					            		getActivity().finish();
					            	}
					            }});
					        alertDialog.show();
						}
						else if (validEid) {//MainActivity.tabId selects create sr or view history
							if ("tid1".equals(MainActivity.tabId)){
							MainActivity.setLastEid(lastEid);
							System.out.println("Line no 7a in scan barcode-validateLastEid"+lastEid+" tabId="+MainActivity.tabId);
							((CreateSRActivity) getActivity()).showPageFourFragment();
							}
							if("tid2".equals(MainActivity.tabId)){
								System.out.println("Line no 7b in scan barcode-validateLastEid"+lastEid+" tabId="+MainActivity.tabId);
								((ServiceHistoryActivity) getActivity()).showServiceHistoryHomeFragment();
							}
						}
						
					}
				} 
			});
	    return v;
	}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			// Only results for request code 10 are handled. Other codes are ignored.
			if (requestCode == SCAN_BARCODE_ACTIVITY_REQUEST_CODE) {
				if (resultCode == Activity.RESULT_OK) {// handle scan
					String contents = intent.getStringExtra("SCAN_RESULT");
					String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

					System.out.println("activity result contents:" + contents);
					System.out.println("activity result format:" + format);

					// The scanned value is only placed in the field. It is validated when proceed
					// is pressed.
					lastEid =contents;
					et.setText(contents);
				} else if (resultCode == Activity.RESULT_CANCELED) {// handle
																// cancel
					System.out.println("scan activity cancelled:" + resultCode);
				} else {// handle some other abnormality
					System.out
							.println("unexpected result from scan activity:"
									+ resultCode);
				}
			}
		}
		
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			System.out.println("Line no 43 in onActivity Created method in ScanBarCodeFragment");
			if (savedInstanceState != null) {
				mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
			}				
		}		
		@Override public void onStart() {
			super.onStart();
			System.out.println("Line no 54 in onStart in ScanBarCodeFragment ");
		}
		@Override
		 public void onResume() {
			super.onResume();
			System.out.println("Line no 60 in onResume in ScanBarCodeFragment ");
			System.out.println("Line no 60b in onResume in ScanBarCodeFragment SRbitmap:"+MainActivity.bitmap);
		}
		@Override
		 public void onPause() {
			super.onPause();
			System.out.println("Line no 66 in onPause in ScanBarCodeFragment ");
		}
		@Override
		public void onStop(){
			super.onStop();
			System.out.println("Line no 72 in onStop in ScanBarCodeFragment ");
		}
				
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Always saves 2, regardless of any value restored in onActivityCreated.
			mCurCheckPosition=2;
			outState.putInt("curChoice", mCurCheckPosition);
			System.out.println("Line no 80 in onSaveInstanceState in ScanBarCodeFragment "+outState);
		}
		
		@Override
		public void onDestroyView() {
			super.onDestroyView();
		    System.out.println("Line no 87 in onDestroyView in ScanBarCodeFragment ");
		    
		  }
		
		@Override
		public void onDetach() {
			super.onDetach();
		    System.out.println("Line no 94 in onDetach in ScanBarCodeFragment ");
		    
		  }
 
		@Override
		public void onDestroy(){
			super.onDestroy();
			System.out.println("Line no 99 in onDestroy in ScanBarCodeFragment ");
		}
		
		/**
		 * Returns true only when eidStat is still 0 after both posts. The first post sets it to 1
		 * on a "fault" key, on an errorMessage/errorCode, or on a reply that can't be read. It sets
		 * it to 9 when the reply has no "message" key. The second post runs only while eidStat is 0
		 * and never changes it.
		 */
		public boolean validateEid(String myEid){
			System.out.println("Line no 1 in validateEid in ScanBarCodeFragment "+myEid);
			int eidStat=0;
			MainActivity.jsonStr1=null;//reset these because a different Eid is being validated.
			MainActivity.jsonStr2=null;
			// Nothing of an earlier validation is reused; a reply without its own error text gets this.
			errorCode="";
			errorMessage="No valid response from server.  Please try again later.";
			System.out.println("Line no 2 in validateEid "+ lastEid);
			
			try {//first check if this is a valid equipment ID
				String token = MainActivity.authToken;//get it straight from the parent activity - it is the single repository
				byte[] data = token.getBytes("UTF-8");
				// Base64.DEFAULT wraps long output and ends with a newline, e.g. "AB12" gives
				// "QUIxMg==\n". The server receives that newline as part of the value.
				String param1 = Base64.encodeToString(data, Base64.DEFAULT);

				data = myEid.getBytes("UTF-8");
				String param2 = Base64.encodeToString(data, Base64.DEFAULT);
				
				System.out.println("EID: "+myEid);
				System.out.println("param2: "+param2);
				
				String url=serverUrl+"/OA_HTML/RACMobilityKnowledgeBase.jsp";

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

				nameValuePairs.add(new BasicNameValuePair("SessionId",param1));
				nameValuePairs.add(new BasicNameValuePair("EquipmentId",param2));
				nameValuePairs.add(new BasicNameValuePair("Submit","Login"));
				String jsonStr=MainActivity.doPostS1b(url, nameValuePairs);				
				System.out.println("doPost returned 1: "+jsonStr);
				
				MainActivity.jsonStr1=jsonStr;
				
				
				// Validating if Eid doesn't exist or invalid
				JSONObject json = new JSONObject(jsonStr);
				// Defaults to the whole reply, so an errorMessage at the top level is caught even
				// when there is no "fault" wrapper.
				String j=jsonStr;//replaced by the fault text if there is one
				try{
					j=json.getString("fault");
					eidStat=1;
					System.out.println("Json Object: "+j);
				}
				catch(Exception e){//otherwise, process the json
					e.printStackTrace();
				}
				try {
					JSONObject json2 = new JSONObject(j);
					errorMessage=json2.getString("errorMessage");
					System.out.println("error message: "+errorMessage);
					eidStat=1;
					// An errorCode of "T" turns the dialog into "Session Timeout" and finishes the
					// activity on OK. errorCode keeps its last value between calls.
					errorCode=json2.getString("errorCode");
					System.out.println("error code: "+errorCode);
					eidStat=1;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				if(eidStat==0){//zero means valid... its being set to something else by fault handling above - if it does fault							
				try{
					j=json.getString("message");
					MainActivity.jsonStr3=j;
					eidStat=0;
					System.out.println("jsonStr3 set to: "+j);
				}
				catch(Exception ex){//json has no message tag
					// A reply with neither a fault nor a "message" key counts as invalid.
					eidStat=9;//set to something other than zero
				}
			}
			} //end try
			catch (Exception e) {
				eidStat=1;//no reply that can be read: the ID is not validated
				e.printStackTrace();
			}
			//Check if it's an authenticated user and then make a web service call to check for pending sr's
			if(eidStat==0){//only if there was no error after the first web service call
				try {
				    String token = MainActivity.authToken;
					byte[] data = token.getBytes("UTF-8");
					String param1 = Base64.encodeToString(data, Base64.DEFAULT);

					// The ID that was validated above.
					data=myEid.getBytes("UTF-8");//pass in the EID
					String param2 = Base64.encodeToString(data, Base64.DEFAULT);
					
					System.out.println("View SR: "+param2);
					
					
					String url=serverUrl+"/OA_HTML/RACMobilityViewSR.jsp";

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

					nameValuePairs.add(new BasicNameValuePair("SessionId",param1));
					nameValuePairs.add(new BasicNameValuePair("EquipmentId",param2));
					nameValuePairs.add(new BasicNameValuePair("Submit","View SR"));
					
					String jsonStr=MainActivity.doPostS1b(url, nameValuePairs);				
					System.out.println("doPost returned 2: "+jsonStr);
					MainActivity.jsonStr2=jsonStr;
					
					
					
					JSONObject json = new JSONObject(jsonStr);
					String j=json.getString("message");
					System.out.println("Json Object - message: "+j);
					try {
						JSONArray jsonArray = new JSONArray(j);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							System.out.println("Json Array - incident number: "+jsonObject.getString("incidentNubmer"));
							System.out.println("Json Array- date: "+jsonObject.getString("date"));
							String srStatus=jsonObject.getString("status");
							// An OPEN status only rewrites errorMessage. eidStat and the return
							// value stay as they are, so the ID still passes.
							if("OPEN".equals(srStatus)){
								errorMessage="There is an existing open service call for this machine.  See History";
							}
							System.out.println("sr status: "+srStatus);			        
						}									
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		System.out.println("validateEid returning "+eidStat);
		return (eidStat==0)?true:false;
	}
		
		
	}
