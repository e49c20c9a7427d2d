/*
 * Shows the details of one service request picked from the history list. onCreateView reads the
 * View SR reply kept in MainActivity.jsonStr2, parses its "message" value as a JSON array and
 * takes the entry at ServiceHistoryActivity.histItemSelected, so both must be set before the view
 * is built. Each field of that entry is copied into its own TextView; a missing field leaves its
 * view as the layout has it. Back, through either onBackPressed or onKeyDown, finishes the hosting
 * ServiceHistoryActivity instead of returning to an earlier page.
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

public class CopyOfServiceHistoryDetailFragment extends Fragment {

	int mCurCheckPosition=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Stays null when the reply can't be parsed or the index is out of range; every fill step
		// below then throws on it and is skipped, leaving the layout's own text.
		JSONObject jsonObj=null;
		View v = inflater.inflate(R.layout.sr_details, container, false);
	    TextView et2=(TextView)v.findViewById(R.id.editText2);	    
	    et2.setText("");
		int i=ServiceHistoryActivity.histItemSelected;//selected hist item
		System.out.println("histItemSelected: "+i);
        try{
        	
			// Written by the second post in validateEid; any failure while parsing it is caught
			// below and leaves jsonObj null.
			String j=MainActivity.jsonStr2; 
			System.out.println("SR Hist Home 1: "+j);
			
			JSONObject json = new JSONObject(j);
			j=json.getString("message");
			System.out.println("Json Object: "+j);
			try {
				JSONArray jsonArray = new JSONArray(j);
			      // histItemSelected is the position in this array, so 2 picks the third entry; a
			      // negative or too-large index throws and is caught just below.
			      JSONObject jsonObject = jsonArray.getJSONObject(i);
			      jsonObj=jsonObject;
			      System.out.println("incidentNumber: "+jsonObject.getString("incidentNubmer"));
			      System.out.println("date: "+jsonObject.getString("date"));			          
			      String srStatus=jsonObject.getString("status");
			      System.out.println("status: "+srStatus);	
			     							
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}

		//populate the form with data
		try{
			// Each field sits in its own try, so a missing key or a null jsonObj skips only that
			// field and the others still fill.
			String value=jsonObj.getString("incidentNubmer");
			TextView tview=(TextView)v.findViewById(R.id.textView3b);
			tview.setText(value);			
		}
		catch(Exception ex){//incident number
		}


		try{
			String value=jsonObj.getString("equipmentNumber");
			TextView tview=(TextView)v.findViewById(R.id.textView4b);
			tview.setText(value);			
		}
		catch(Exception ex){//equipment number
		}

		try{
			String value=jsonObj.getString("contact");
			TextView tview=(TextView)v.findViewById(R.id.textView5b);
			tview.setText(value);			
		}
		catch(Exception ex){//contact
		}

		try{
			String value=jsonObj.getString("serialnumber");
			TextView tview=(TextView)v.findViewById(R.id.textView6b);
			tview.setText(value);			
		}
		catch(Exception ex){//serial number
		}

		try{
			String value=jsonObj.getString("status");
			TextView tview=(TextView)v.findViewById(R.id.textView7b);
			tview.setText(value);			
		}
		catch(Exception ex){//status
		}

		try{
			String value=jsonObj.getString("date");
			TextView tview=(TextView)v.findViewById(R.id.textView8b);
			tview.setText(value);			
		}
		catch(Exception ex){//date
		}
		try{
			String value=jsonObj.getString("asignee");
			TextView tview=(TextView)v.findViewById(R.id.textView9b);
			tview.setText(value);			
		}
		catch(Exception ex){//asignee
		}
		try{
			String value=jsonObj.getString("customer");
			TextView tview=(TextView)v.findViewById(R.id.textView10b);
			tview.setText(value);			
		}
		catch(Exception ex){//customer
		}
		try{
			String value=jsonObj.getString("problemSummary");
			TextView tview=(TextView)v.findViewById(R.id.textView11b);
			tview.setText(value);			
		}
		catch(Exception ex){//problemSummary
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
	  // A fixed 6 is saved, whatever onActivityCreated restored.
	  mCurCheckPosition=6;
	  outState.putInt("curChoice", mCurCheckPosition);

	}
	public void onBackPressed(){
		System.out.println("Line no 44 in ServiceHistoryDetail  onBackPressed ");
		((ServiceHistoryActivity)getActivity()).finish();
	}
	
	/**
	 * Returns true for every key code; only KEYCODE_BACK finishes the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("Line no 45 in ServiceHistoryDetailt key pressed "+keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("Line no 46 in ServiceHistoryDetail  onBackPressed ");
			((ServiceHistoryActivity)getActivity()).finish();//not going back to srHist
			
		}
		
		return true;
	}
}
