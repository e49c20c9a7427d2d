/*
 * Home page of the service request flow, with four buttons wired in onCreateView: sign out
 * finishes the host CreateSRActivity, create moves it to page two, and the other two start
 * SubmitMeterActivity or SupplyOrderActivity. The host's intent gets fragmentId 1 on attach. The
 * submit meters button is kept in a field so that onResume, which runs after onCreateView, can
 * press it again when MainActivity.reScan is set.
 */
package com.velralio.us.sr.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velralio.us.sr.tutlist.CreateSRActivity;
import com.velralio.us.sr.tutlist.MainActivity;
import com.velralio.us.sr.tutlist.R;
import com.velralio.us.sr.tutlist.SubmitMeterActivity;
import com.velralio.us.sr.tutlist.SupplyOrderActivity;

public class CreateSRHomeFragment extends Fragment {
    int mCurCheckPosition=0;
    Button submitMetersButton;
    protected void orderSupplies() {//take us to Supply Order activity
    	Intent i = new Intent(getActivity(), SupplyOrderActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP makes Android reuse the target when it is already on top of the
        // task instead of stacking a second copy.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
	}
    protected void submitMeters() {//take us to Submit Meters activity
    	Intent i = new Intent(getActivity(), SubmitMeterActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("DONE", false);
        startActivity(i);
	}
    
	@Override
	public void onAttach(Activity myActivity) {
		
		// The scan fragment writes 2 into this same extra, so it holds whichever of them attached
		// last.
		myActivity.getIntent().putExtra("fragmentId", 1);
		super.onAttach(myActivity);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	  // A fixed 1 is saved, whatever onActivityCreated restored.
	  mCurCheckPosition=1;
	  outState.putInt("curChoice", mCurCheckPosition);
	}
	
	@Override
	public void onDetach() {
	  super.onDetach();
	  
	}
	  
	@Override 
	public void onResume(){
		super.onResume();
		if(MainActivity.reScan==true){//rescan from submit meters fragment if true
			// Cleared before the click so that coming back to this page doesn't start
			// SubmitMeterActivity a second time.
			MainActivity.reScan=false;
			// performClick runs the listener set in onCreateView, that is submitMeters(); the
			// field is set because onCreateView runs before onResume.
			submitMetersButton.performClick();//simulate the event firing
		}
	}
	@Override
	 public void onPause() {
		super.onPause();
	}
	@Override
	public void onCreate(Bundle myBundle){
		super.onCreate(myBundle);
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
		}
	}
	   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//initialize
		View v = inflater.inflate(R.layout.pageone, container, false);
		Button signOutButton=(Button)v.findViewById(R.id.button0);
		signOutButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				(( CreateSRActivity)getActivity()).finish();
			} 
		});
		Button createButton=(Button)v.findViewById(R.id.button1);
		createButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				(( CreateSRActivity)getActivity()).showPageTwoFragment();
			} 
		});
		
	   submitMetersButton=(Button)v.findViewById(R.id.button2);
		submitMetersButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				submitMeters();
			} 
		});
		Button orderButton=(Button)v.findViewById(R.id.button3);
		orderButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				orderSupplies();
			} 
		});
		
		return v;
	}
	
	 
}
