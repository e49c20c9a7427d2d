/*
 * Shows the fields of one service request chosen on the history list. It parses
 * MainActivity.jsonStr2, reads its "message" string as a JSON array, and takes the entry at
 * ServiceHistoryActivity.histItemSelected. Each field is copied into its own TextView. Fragment
 * declares neither onBackPressed nor onKeyDown, so those two methods run only if the host activity
 * calls them.
 */
package com.velralio.us.sr.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velralio.us.sr.tutlist.MainActivity;
import com.velralio.us.sr.tutlist.R;
import com.velralio.us.sr.tutlist.ServiceHistoryActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceHistoryDetailFragment extends Fragment {

	int mCurCheckPosition = 0; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		JSONObject jsonObject1 = null;
		View v = inflater.inflate(R.layout.sr_details, container, false);
		TextView tv = (TextView) v.findViewById(R.id.editText2);
		tv.setText("");
		int pos = ServiceHistoryActivity.histItemSelected;

		// Any parse failure or out-of-range index leaves jsonObject1 null.
		try {
			String instr = MainActivity.jsonStr2;
			instr = new JSONObject(instr).getString("message");
			try {
				JSONArray jsonArray = new JSONArray(instr);
				jsonObject1 = jsonArray.getJSONObject(pos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If jsonObject1 is null, the first optString throws, and every label keeps its layout
		// text. Missing keys give "".
		try {
			String str = jsonObject1.optString("incidentNumber"); 
			tv = (TextView) v.findViewById(R.id.textView3b);
			tv.setText(str);
			str = jsonObject1.optString("equipmentNumber");
			tv = (TextView) v.findViewById(R.id.textView4b);
			tv.setText(str);
			str = jsonObject1.optString("contact");
			tv = (TextView) v.findViewById(R.id.textView5b);
			tv.setText(str);
			str = jsonObject1.optString("serialnumber");
			tv = (TextView) v.findViewById(R.id.textView6b);
			tv.setText(str);
			str = jsonObject1.optString("status");
			tv = (TextView) v.findViewById(R.id.textView7b);
			tv.setText(str);
			str = jsonObject1.optString("date");
			tv = (TextView) v.findViewById(R.id.textView8b);
			tv.setText(str);
			str = jsonObject1.optString("asignee");
			tv = (TextView) v.findViewById(R.id.textView9b);
			tv.setText(str);
			str = jsonObject1.optString("customer");
			tv = (TextView) v.findViewById(R.id.textView10b);
			tv.setText(str);
			// The name and phone share one label on two lines; if both are absent, the label holds
			// just "\n".
			str = jsonObject1.optString("AdditionalContactName") + "\n" + jsonObject1.optString("AdditionalPhoneNumb");
			tv = (TextView) v.findViewById(R.id.textView12b);
			tv.setText(str);
			str = jsonObject1.optString("problemSummary");
			tv = (TextView) v.findViewById(R.id.textView11b);
			tv.setText(str);
		} catch (Exception e) {
			// do nothing
		}				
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
        mCurCheckPosition = 6;
        outState.putInt("curChoice", mCurCheckPosition);
    }
	
 	public void onBackPressed() {
		((ServiceHistoryActivity) getActivity()).finish();
 	}

 	/**
 	 * Returns true for every key, not only Back, and finishes the host when Back is pressed.
 	 */
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 	    if (keyCode == KeyEvent.KEYCODE_BACK) {
 	        // back button pressed
 	    	((ServiceHistoryActivity) getActivity()).finish();
 	    }
 	    return true;
 	}

}
