/*
 * Shows a read-only summary of a service request that has just been created. It parses the JSON
 * string in MainActivity.jsonStr4, which ProblemDescFragment stores after a successful post, and
 * copies its fields into labelled text views of the pagesix layout. Inflating the view sets the
 * shared MainActivity.srSubmitted flag, which ProblemDescFragment uses to block another submission
 * and to leave its page on resume. The Home button and the back key both return to MainActivity
 * with CLEAR_TOP and a "restart" extra.
 */
package com.velralio.us.sr.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velralio.us.sr.tutlist.CreateSRActivity;
import com.velralio.us.sr.tutlist.MainActivity;
import com.velralio.us.sr.tutlist.R;

import org.json.JSONObject;

@SuppressWarnings("unused")


public class FinalSRCreateFragment	extends Fragment {
	
    /**
     * Saved under "curChoice". onSaveInstanceState overwrites it with 6 first, so a restored
     * instance reads back 6.
     */
    int mCurCheckPosition = 0;
	
    public FinalSRCreateFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) { 
		// This is set while the view is built, so it already holds when the user goes back to the
		// problem page.
		MainActivity.srSubmitted = true;

        
		View v = inflater.inflate(R.layout.pagesix, container, false);
        
		TextView tv = (TextView)v.findViewById(R.id.editText2);
		tv.setText("");
		JSONObject json1 = null;
		String jsonStr4 = MainActivity.jsonStr4;
    	// If jsonStr4 is not a JSON object, json1 stays null. The first optString in the next
    	// block then throws, and that block's catch leaves every summary field as the layout
    	// defines it.
    	try {
    			json1 = new JSONObject(jsonStr4);
    	} catch (Exception e){}
    	
    	String str;
    	try {
        		// optString returns "" for a missing key, so an absent field shows blank and does
        		// not throw.
        		str = json1.optString("srNumber");
        		tv = (TextView)v.findViewById(R.id.textView3b);
        		tv.setText(str);
        		
        		str = json1.optString("equipmentid");
        		tv = (TextView)v.findViewById(R.id.textView4b);
        		tv.setText(str);

        		// For example, firstname "Ann" with no lastname shows "Ann " with a trailing
        		// space.
        		str = json1.optString("firstname") + " " + json1.optString("lastname");
        		tv = (TextView)v.findViewById(R.id.textView5b);
        		tv.setText(str);

        		str = json1.optString("serialnumber");
        		tv = (TextView)v.findViewById(R.id.textView6b);
        		tv.setText(str);

        		str = json1.optString("location");
        		tv = (TextView)v.findViewById(R.id.textView7b);
        		tv.setText(str);

        		str = json1.optString("phone");
        		tv = (TextView)v.findViewById(R.id.textView8b);
        		tv.setText(str);
        		
        		str = json1.optString("emailaddress");
        		tv = (TextView)v.findViewById(R.id.textView9b);
        		tv.setText(str);
        		
        		str = json1.optString("customer");
        		
        		str = MainActivity.srContact;
        		
        		str = json1.optString("AdditionalContactName");
        		tv = (TextView)v.findViewById(R.id.textView10b);
        		tv.setText(str);
        		
        		str = json1.optString("AdditionalPhoneNumber");
        		tv = (TextView)v.findViewById(R.id.textView18b);
        		tv.setText(str);
        		
        		str = json1.optString("AdditionalEmailAdd");
        		tv = (TextView)v.findViewById(R.id.textView19b);
        		tv.setText(str);
        		
        		str = json1.optString("summary");
        		tv = (TextView)v.findViewById(R.id.textView11b);
        		tv.setText(str);

        	}catch (Exception e) {} 

    	Button doneButton = (Button) v.findViewById(R.id.homeBtn);
        doneButton.setOnClickListener(new Button.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		Intent intent = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing MainActivity in the task, so
                // the request screens leave the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	intent.putExtra("restart", true);
                startActivity(intent);       		
        	}
        });
                
        return v;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
        	mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
        }
    }
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    	// The value 6 is stored no matter which position was current.
    	mCurCheckPosition = 6;
        outState.putInt("curChoice", mCurCheckPosition);
    }
    
    /**
     * The host must be a CreateSRActivity, or the cast throws. Fragment declares no such method,
     * so this runs only when called directly.
     */
    public void onBackPressed() {
		CreateSRActivity current = (CreateSRActivity)getActivity();
        current.finish();
    }
    
    /**
     * Returns true for every key code, so each key is reported as consumed. Only KEYCODE_BACK
     * causes navigation.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("restart", true);
            startActivity(intent);
    		
    	}
		return true;
	}
}
