/*
 * Shows the phone tree home page as the only fragment in the frame layout. It is added on first
 * creation only, so a recreated activity keeps the restored page. Unlike the other tab hosts, page
 * three is not a fragment swap: showPageThreeFragment starts a separate activity.
 */
package com.velralio.us.sr.tutlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velralio.us.sr.fragments.ViewPhoneTreeFragment;

/**
 * Hosts the phone tree home page in R.id.fragment_container; its page three is the phone tree
 * list, PhoneTreeActivity1.
 */
public class PhoneTreeActivity extends FragmentActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame);
		if (savedInstanceState == null) 
		{
			ViewPhoneTreeFragment firstFragment = new ViewPhoneTreeFragment();
			firstFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstFragment).commit();
		}
	}

	public void showPageThreeFragment()
	{
		startActivity(new Intent(this, PhoneTreeActivity1.class));
	}
}
