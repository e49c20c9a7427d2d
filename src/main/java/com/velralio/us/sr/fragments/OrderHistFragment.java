/*
 * A three-button menu for choosing which kind of order history to view. Button 1 pops the fragment
 * back stack. Button 2 opens OrderHistActivity1 with eidHist false. Button 3 first launches the
 * barcode scanner and, on an OK result, opens the history with eidHist true. The eidHist field
 * carries that choice from the listener or the scan result into the extra that showHist sends.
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

import com.velralio.us.sr.tutlist.OrderHistActivity1;
import com.velralio.us.sr.tutlist.R;
import com.velralio.us.sr.tutlist.ScanBarCodeActivity;

@SuppressWarnings("unused")
public class OrderHistFragment extends Fragment {

	/**
	 * This code must match the one checked in onActivityResult.
	 */
	private int SCAN_BARCODE_ACTIVITY_REQUEST_CODE = 101;
	private boolean eidHist = false;
	
	public OrderHistFragment() { }
	
	protected void scanBarCode() {
		Intent i = new Intent(getActivity(), ScanBarCodeActivity.class);
	    startActivityForResult(i, SCAN_BARCODE_ACTIVITY_REQUEST_CODE);
	}
	
	protected void showHist() {
		Intent i = new Intent(getActivity(), OrderHistActivity1.class);
		i.putExtra("eidHist", eidHist);
	    // Request code 0 has no branch in onActivityResult, so the history screen's result is
	    // ignored.
	    startActivityForResult(i, 0);	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // Only the success of the scan is used, not the data it returns. A cancelled scan opens
	    // nothing and leaves eidHist as it was.
	    if (requestCode == SCAN_BARCODE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
	    	eidHist = true;

	    	showHist();
	    }
	}
	
	@Override
	public void onStart() {
		super.onStart();
		getActivity().getIntent().getBooleanExtra("DONE", false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.ord_hist_type_sel, container, false);
		Button myButton1 = (Button) v.findViewById(R.id.button1);
		Button myButton2 = (Button) v.findViewById(R.id.button2);
		Button myButton3 = (Button) v.findViewById(R.id.button3);

    
		myButton1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// popBackStack is asynchronous. It reverses the last fragment transaction and
				// returns to the previous screen.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		myButton2.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				eidHist = false;
                showHist();
			}
		});
		
		myButton3.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	scanBarCode();
			}
		});

		return v;
	}
}
