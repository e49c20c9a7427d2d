/*
 * Takes a user name and password, signs on against the server on a background thread, and returns
 * the session id to the caller as the authToken extra. On success it writes the token and the
 * credentials into MainActivity's static fields and finishes with RESULT_OK. On failure it sets
 * result code 0x0002 and shows errorMessage in an alert. SignOn fills errorMessage on the worker
 * thread, and the UI-thread callback reads it only after SignOn returns. onResume clears
 * MainActivity.authToken, so coming back to this screen drops any earlier token.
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

public class LoginActivity extends Activity {
	String mName = null;
	String mPass = null;
	Boolean rememberMe = false;
	/**
	 * Replaced on each onCreate; shown during sign-on and dismissed in the posted callback.
	 */
	public static FixedProgressDialog dialog;
	/**
	 * Read once when the activity is built and again on each button click, so a changed
	 * MainActivity.serverUrl takes effect on the next sign-in.
	 */
	String serverUrl = MainActivity.serverUrl;
	Intent returnIntent = new Intent();
	/**
	 * Written by SignOn on the worker thread and read in the posted callback once SignOn has
	 * returned.
	 */
	String errorMessage = null;
	
    protected void selectEnv() {
        Intent i = new Intent(this, SelectEnv.class);
        startActivity(i);
     }
    
    protected void showPhoneTree() {
        Intent i = new Intent(this, PhoneTreeHome.class);
        startActivity(i);
     }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        
        mName = MainActivity.mName;
        mPass = MainActivity.mPass;
        rememberMe = false;

        // Empty saved values count as absent, so the fields are filled in only when both a name
        // and a password are stored.
        if ("".equals(mName)) mName = null;
        if ("".equals(mPass)) mPass = null;
        
        dialog = new FixedProgressDialog(this);
        setContentView(R.layout.login);
        
        final TextView vName = (TextView) findViewById(R.id.userName);
        final TextView vPass = (TextView) findViewById(R.id.userPass);
        final CheckBox vRememberMe = (CheckBox) findViewById(R.id.rememberMe);
        // If values are not available then do not set them
       if (mName != null && mPass != null) {
            vName.setText(MainActivity.mName);
            vPass.setText(MainActivity.mPass);
            vRememberMe.setChecked(true);
       }
        
       // Sign on in the background on button click
        View mProceedButton = findViewById(R.id.signInBtn);
        mProceedButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  serverUrl = MainActivity.serverUrl;
              mName = vName.getText().toString().trim();
              mPass = vPass.getText().toString().trim();
              rememberMe = vRememberMe.isChecked();
              dialog.setMessage("Authenticating, Please Wait ...");
              dialog.setIndeterminate(true);
              dialog.show();

              // Created on the UI thread, so runnables posted to it run there and may touch views.
              final Handler h = new Handler();
              new Thread(new Runnable() {
            	  @Override
            	  public void run() {
            		  final String mToken = SignOn(mName, mPass);
            	      // Post back to the main thread
                      h.post(new Runnable() {
                          @Override
                          public void run() {
                              dialog.dismiss();
              			      // The extra is set on both paths; on failure mToken is null.
              			      returnIntent.putExtra("authToken", mToken);
                              if (mToken != null) {
                      			setResult(RESULT_OK, returnIntent);     
                                  MainActivity.authToken = mToken;
                                  MainActivity.mName = mName;
                                  MainActivity.mPass = mPass;
                                  MainActivity.mRememberMe = rememberMe;                                 
                                  finish();
                              } else {
                      			// 0x0002 is the failure code the caller receives, along with a
                      			// null authToken extra.
                      			setResult(0x0002, returnIntent);  
                      			// The typed name and password stay when the failure is an
                      			// unreachable server; other failures clear the password and untick
                      			// remember-me before the alert.
                      			if ( MainActivity.httpFault == "No Response" || errorMessage.startsWith("Server is not available")  ) {
                      				// do not clear username or pw fields if they are persisted in memory
                      			}  else {
	                         			vPass.setText(null);
	                      				vRememberMe.setChecked(false);
                      			}
                      			badLoginMessage(errorMessage);
                              }
                          }
                      });
            	  }   
              }).start();
          }
        });
        
        // Upon button click allow next activity to start
         View mContactButton = findViewById(R.id.contactBtn);
         mContactButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
     		  serverUrl = MainActivity.serverUrl;
               showPhoneTree();  
           }
         });
         
         // Upon button click allow next activity to start
          View mEnvButton = findViewById(R.id.imageView9);
          // Hidden, so its listener cannot be reached by a tap.
          mEnvButton.setVisibility(View.GONE);
          mEnvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEnv();
            }
          });

   }
    
     
    @Override
    public void onResume() {
        super.onResume(); 
       // Any earlier token is dropped each time this screen comes forward, including when it is
       // first shown.
       MainActivity.authToken = null;
    }
    
    /**
     * Posts the Base64-encoded user name and password. It returns the last SessionId found in the
     * "message" array, or null. errorMessage is set from a fault response or a network error, and
     * otherwise holds a general failure text.
     */
    private String SignOn(String mName, String mPass) {
    	String mSessionId = null;
    	String instr;
    	// Shown when the reply holds neither a fault nor a session id.
    	errorMessage = "No session returned by the server.";
    	try {
            byte[] data = mName.getBytes("UTF-8");
            // Base64.DEFAULT wraps lines, so each encoded value ends with a newline character.
            String param1 = Base64.encodeToString(data, Base64.DEFAULT);
            data = mPass.getBytes("UTF-8");
            String param2 = Base64.encodeToString(data, Base64.DEFAULT);
            final String url = serverUrl+"/OA_HTML/RACMobilityLogInOut.jsp";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("UserName", param1));
            nameValuePairs.add(new BasicNameValuePair("Password", param2));
            nameValuePairs.add(new BasicNameValuePair("Login", "Login"));
            instr = MainActivity.doPostS(url,nameValuePairs);
            // A null reply returns null, and errorMessage keeps its starting text.
            if (instr == null) return mSessionId;                // If null then return null session id
           
            // indexOf greater than 0 means "fault" appears after the first character; a reply that
            // starts with it does not count.
            if (instr.indexOf("fault") > 0 ) {
            	errorMessage = "Server returned a fault message";
            	mSessionId = null;
            	// Insert the comma missing before "type" in the fault response
            	String target = "\"}\"type\":\"Response\"}";
            	String repl =  "\"},\"type\":\"Response\"}";
            	int	s = 0;
            	StringBuffer result = new StringBuffer();
            	int e = instr.indexOf(target, s);
            	// Only the first occurrence is patched, with the text before and after it kept as
            	// is: ...\"}\"type\":\"Response\"} becomes ...\"},\"type\":\"Response\"}.
            	if (e > 0) {
            		result.append(instr.substring(s, e));
            		result.append(repl);
            		s = e+target.length();
            		result.append(instr.substring(s));
            		instr = result.toString();
            	}
            }  
        } catch (Exception e) {
            // Any exception while encoding or posting lands here and returns null before the reply
            // is parsed.
            errorMessage = "Network error: cannot contact server" ;
            mSessionId = null;
            e.printStackTrace();
            return mSessionId;
        }
        // Reads errorMessage from "fault", which itself holds a JSON object string. When there is
        // no fault, errorMessage keeps the text set at the start.
        try {
            JSONObject jsonObject1 = new JSONObject(instr);  
            // getString throws when there is no "fault" key, and the empty catch keeps the earlier
            // errorMessage.
            String faultStr = jsonObject1.getString("fault");
            JSONObject jsonObject = new JSONObject(faultStr);  
            errorMessage = jsonObject.getString("errorMessage");
        } catch (Exception e) {
        }
        try {
            JSONObject jsonObject1 = new JSONObject(instr);
            String msgStr = jsonObject1.getString("message");
            JSONArray jsonArray = new JSONArray(msgStr);
            // Every entry is read and the last SessionId wins; an entry without one throws, and
            // the id found so far is returned.
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                mSessionId = jsonObject.getString("SessionId");
            }
            return mSessionId;
        } catch (Exception e) {
            e.printStackTrace();
            return mSessionId;
        }
    }
    
    /**
     * Shows the message in a modal alert whose single OK button cancels it.
     */
    public void badLoginMessage(String errorMessage) {
    	final AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
    	alertDialog.setTitle("Login Failed ...");
    	alertDialog.setMessage(errorMessage);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                  alertDialog.cancel();
            }
        });
        alertDialog.show(); 
  }
    
}
