/*
 * Shows a sign-in form prefilled from MainActivity's static name and password. On click it sends
 * both fields Base64-encoded to a server endpoint on a background thread, then back on the UI
 * thread takes one of two paths. With a token, it stores the token and credentials into
 * MainActivity's statics and finishes with RESULT_OK. Without one, it returns result code 2,
 * clears the password and shows a failure dialog. SignOn reports why the token is null only
 * through the shared errorMessage field, which the posted callback reads after SignOn has
 * returned.
 */
package com.velralio.us.sr.tutlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velralio.us.sr.utils.FixedProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CopyOfLoginActivity extends Activity {

	String mName=null;
	String mPass=null;
	Boolean rememberMe=false;
	String serverUrl = MainActivity.serverUrl;
	/**
	 * Static, so it is shared by every instance and replaced with a new dialog on each onCreate.
	 */
	public static FixedProgressDialog dialog;
	
	/**
	 * Carries the "authToken" extra on both outcomes; on failure that extra is null.
	 */
	Intent returnIntent = new Intent();
	

	/**
	 * Written by SignOn on the worker thread and read by the runnable posted after SignOn returns.
	 */
	String errorMessage=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mName=MainActivity.mName;
		mPass=MainActivity.mPass;
		rememberMe=false;
		// the defaults are null
		if("".equals(mName)) mName=null;
		if("".equals(mPass)) mPass=null;
		
		dialog = new FixedProgressDialog(this);
		setContentView(R.layout.login);
		final TextView vName=(TextView) findViewById(R.id.userName);
		final TextView vPass=(TextView) findViewById(R.id.userPass);
		final CheckBox vRememberMe = (CheckBox)findViewById(R.id.rememberMe);
		System.out.println("Login onCreate started");
		System.out.println("mName="+mName);
		// The form is prefilled, and remember-me ticked, only when both a name and a password are
		// stored.
		if(mName!=null && mPass!=null){
			vName.setText(MainActivity.mName);
			vPass.setText(MainActivity.mPass);
			System.out.println("setting rememberme true");
			vRememberMe.setChecked(true);
		}

		View mProceedButton = this.findViewById(R.id.signInBtn);

		mProceedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Created inside the click handler on the UI thread, so runnables posted to it run
				// on the main thread, where views and dialogs may be touched.
				final Handler h = new Handler();
				System.out.println("SignIn button clicked");
				// Fields are read and trimmed before the thread starts, so the worker never
				// touches the views.
				mName=vName.getText().toString().trim();
				mPass=vPass.getText().toString().trim();
				rememberMe=vRememberMe.isChecked();
				System.out.println("Showing progress dialog: ");
				dialog.setMessage("Authenticating, Please Wait ...");
				dialog.setIndeterminate(true);
				dialog.show();
				new Thread(new Runnable() {
					public void run() {
						final String mToken=SignOn(mName,mPass);
						h.post(new Runnable() {
							public void run() {
								dialog.dismiss();
								System.out.println("SignOn returned: "+mToken);
								returnIntent.putExtra("authToken", mToken);
								// Any non-null token counts as success, including an empty string.
								if(mToken!=null){
									setResult(RESULT_OK,returnIntent);
									MainActivity.authToken=mToken;
									MainActivity.mName=mName;
									MainActivity.mPass=mPass;
									MainActivity.mRememberMe=rememberMe;
									
									
									finish();
								} else {
									// Failure uses result code 2, distinct from RESULT_OK and
									// RESULT_CANCELED.
									setResult(2,returnIntent);
									vPass.setText(null);
									vRememberMe.setChecked(false);
									System.out.println("errorMessage: "+errorMessage);
									badLoginMessage(errorMessage);
								}
							}
						});
					}
				}).start();




			}
		});




	}

	/**
	 * Returns the SessionId from the server reply, or null. As a side effect it sets errorMessage
	 * to the network error on an outer exception, or to the fault text. When doPostS returns null,
	 * or the reply holds neither, errorMessage keeps the general text set at the start.
	 */
	private String SignOn(String mName, String mPass) {
		String mSessionId=null;
		errorMessage = "No session returned by the server.";
		try {
			// Base64.DEFAULT wraps long output and appends a line terminator, so each encoded
			// value ends with a newline.
			byte[] data = mName.getBytes("UTF-8");
			String param1 = Base64.encodeToString(data, Base64.DEFAULT);
			data = mPass.getBytes("UTF-8");
			String param2 = Base64.encodeToString(data, Base64.DEFAULT);
			System.out.println("param1: "+param1);

			String url = serverUrl+"/OA_HTML/RACMobilityLogInOut.jsp";
			// Three form fields are posted: the encoded user name, the encoded password and a
			// fixed Login=Login.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("UserName",param1));
			nameValuePairs.add(new BasicNameValuePair("Password",param2));
			nameValuePairs.add(new BasicNameValuePair("Login","Login"));
			String instr = MainActivity.doPostS(url, nameValuePairs);
			if (instr != null) {
				System.out.println("checking for fault: "+instr.indexOf("fault"));
				// Only an occurrence of "fault" after the first character counts, for example in
				// {"fault":...}, where it is at index 2.
				if (instr.indexOf("fault")>0){
					errorMessage = "Server returned a fault message";
					mSessionId = null;
					System.out.println("Parsing fault instr: "+instr);
					// repair the missing comma before "type" in fault responses
					String pat1="\"}\"type\":\"Response\"}";
					String pat2="\"},\"type\":\"Response\"}";                 
                    int fs=0;
                    int fe=0;
                    StringBuffer result = new StringBuffer();
                    // Only the first occurrence of pat1 is rewritten, turning
                    // ...x"}"type":"Response"} into ...x"},"type":"Response"} so the JSON can be
                    // parsed.
                    fe=instr.indexOf(pat1,fs);
                    if (fe>0){
                        result.append(instr.substring(fs,fe));
                        result.append(pat2);
                        fs=fe+pat1.length();
                        result.append(instr.substring(fs) );
                        instr=result.toString();
                    }

				}

				// Reads "fault" as a string and parses it again as an object; on any failure here
				// errorMessage keeps its earlier text.
				try {
					String instr2 = instr;

					System.out.println("Parsing instr: "+instr2); 
					JSONObject jsonObject1 = new JSONObject(instr2);
					String faultStr=jsonObject1.getString("fault");
					System.out.println("Json Object: "+instr2); 
					JSONObject jsonObject = new JSONObject(faultStr);
					errorMessage=jsonObject.getString("errorMessage");
					System.out.println("errorMessage: "+errorMessage);
				} catch(Exception e) {
					e.printStackTrace();
				}

				// Runs whether or not a fault was found; a reply without a "message" array throws
				// here and leaves mSessionId null.
				try {
					String instr2 = instr;

					System.out.println("Parsing instr: "+instr2); 
					JSONObject jsonObject1 = new JSONObject(instr2);
					String msgStr=jsonObject1.getString("message");
					System.out.println("Json Object: "+instr2); 
					JSONArray jsonArray = new JSONArray(msgStr);

					// The last element's SessionId wins; if a later element lacks the key,
					// getString throws and the value from an earlier element is kept.
					for(int i = 0; i < jsonArray.length(); i++)
					{ 
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						mSessionId =  jsonObject.getString("SessionId");
						System.out.println( "Json Array: "+jsonObject.getString("SessionId"));
					} 
				} catch(Exception e) {
					e.printStackTrace();
				}             
			} 
		} catch (Exception e1) {
			System.out.println("setting network error message");
			errorMessage = "Network error: cannot contact server";
			mSessionId = null;
			e1.printStackTrace();
		}
		return mSessionId;
	}	
	
	    /**
	     * Shows a modal alert titled as a login failure with the given text; it is called from the
	     * UI-thread runnable and is dismissed by its OK button.
	     */
	    public void badLoginMessage(String errorMessage){
	//Creates the pop up window and shows placed string value...  
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Login Failed ...");
			alertDialog.setMessage(errorMessage);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
				  System.out.println("Line no 5 in scan barcode on click dialog - OK clicked");
				  alertDialog.cancel();
			  }
		  }); 
			alertDialog.show();
	    }    	
}
