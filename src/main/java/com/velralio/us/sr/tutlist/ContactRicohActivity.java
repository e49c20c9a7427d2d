package com.velralio.us.sr.tutlist;

import android.app.TabActivity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velralio.us.sr.fragments.ContactRicohFragment;

/**
 * Hosts the contact fragment in R.id.fragment_container. The back key switches the parent tab host
 * to its first tab instead of closing this activity.
 */
public class ContactRicohActivity extends FragmentActivity // for app compatibility
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		 setContentView(R.layout.frame);
		
	     if (findViewById(R.id.fragment_container) != null) 
	     {
	         // After recreation the fragment manager restores the existing fragment, so adding
	         // another here would stack a duplicate.
	         if (savedInstanceState != null) 
	         {
	             return;
	         } 
	         // Create a new Fragment to be placed in the activity layout
	         ContactRicohFragment firstFragment = new ContactRicohFragment();
	     
	         // In case this activity was started with special instructions from an Intent,
	         // pass the Intent's extras to the fragment as arguments
	         firstFragment.setArguments(getIntent().getExtras());

	         // Add the fragment to the 'fragment_container' FrameLayout
	         getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstFragment).commit();
	     }
	}

	@Override
	public void onBackPressed()
	{
		// Requires this activity to run inside a TabActivity. Outside one, getParent() is null and
		// this throws.
		TabActivity tabs = (TabActivity)this.getParent();
		tabs.getTabHost().setCurrentTab(0); // changes focus to home tab when parent activity is put in focus
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outstate) 
	{
		super.onSaveInstanceState(outstate);
	}

	@Override
	public void onRestoreInstanceState(Bundle instate) 
	{
		super.onRestoreInstanceState(instate);
	}
	
}
