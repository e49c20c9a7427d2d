/*
 * Home page of the phone-tree screen. It inflates the pageone layout and turns its buttons into
 * actions on the host activity, which must be a PhoneTreeActivity because the listeners cast
 * getActivity() to it. Sign-out finishes that activity and the view button asks it to show its
 * third page. On resume, the static MainActivity.reScan flag is cleared and a click on the
 * submit-meters button is replayed, so onCreateView must already have assigned that button.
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

import com.velralio.us.sr.tutlist.MainActivity;
import com.velralio.us.sr.tutlist.OrderHistActivity;
import com.velralio.us.sr.tutlist.PhoneTreeActivity;
import com.velralio.us.sr.tutlist.R;
import com.velralio.us.sr.tutlist.SubmitMeterActivity;

public class ViewPhoneTreeFragment extends Fragment 
{
	int mCurCheckPosition = 0;
	
	Button submitMetersButton;
	
	/**
	 * FLAG_ACTIVITY_SINGLE_TOP reuses an OrderHistActivity that is already on top of the task
	 * instead of stacking a second copy.
	 */
	protected void viewOrderHistory()
	{
		Intent i = new Intent(this.getActivity(), OrderHistActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		this.startActivity(i);	
	}
	
	//went to report meter reads
	protected void submitMeters()
	{
		Intent i = new Intent(this.getActivity(), SubmitMeterActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Every launch from here sends DONE as false.
		i.putExtra("DONE", false);
		this.startActivity(i); 
	}
	
	@Override
	public void onAttach(Activity myActivity)
	{
		// Writes 1 under fragmentId into the host activity's own Intent, so that activity and
		// later getIntent() callers can read it after this fragment attaches.
		myActivity.getIntent().putExtra("fragmentId", 1);
		super.onAttach(myActivity);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
    	super.onSaveInstanceState(outState);
        // Saves 1 on every call, whatever the field held. onActivityCreated reads it back under
        // the same key and falls back to 0.
        mCurCheckPosition = 1;
        outState.putInt("curChoice", mCurCheckPosition);
	}
  
	@Override
	public void onDetach() 
	{
    	super.onDetach();
	}
	
	@Override
	public void onResume()
	{
		super.onResume(); 
		
		if (MainActivity.reScan)
		{
			// The flag is cleared before the click, so one reScan request gives one replayed click
			// even if onResume runs again.
			MainActivity.reScan = false;

			// performClick runs whatever listener onCreateView attached to this button.
			submitMetersButton.performClick();
		}

	} 

	@Override
	public void onPause()
	{
        super.onPause();     
	} 

	@Override
    public void onCreate(Bundle myBundle) 
	{
		super.onCreate(myBundle);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState); 
        if (savedInstanceState != null) 
        {
            // restore the saved position
            mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.pageone, container, false);
		
		Button signOutButton = (Button) v.findViewById(R.id.button0);
		signOutButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				((PhoneTreeActivity)ViewPhoneTreeFragment.this.getActivity()).finish();
			}
		});
		
		Button viewButton = (Button) v.findViewById(R.id.button1);
		// ViewSRHistoryFragment inflates the same pageone layout and sets its own labels, so each
		// page sets its button text in code.
		viewButton.setText("Show Phone Tree");
		viewButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				((PhoneTreeActivity)ViewPhoneTreeFragment.this.getActivity()).showPageThreeFragment();
			}
		});
		
		submitMetersButton = (Button) v.findViewById(R.id.button2);
		submitMetersButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
			}
		});
		
		Button viewSupHistButton = (Button) v.findViewById(R.id.button3);
		viewSupHistButton.setText("xxx View Supply Order History");
		viewSupHistButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
			}
		});
		
		return v;
	}
	
}
