/*
 * Shows the history tab as a stack of fragments in the frame layout. onCreate adds the service
 * request history page on first creation only. Each public show method is called from the current
 * page and passes a new page to showPage. The static histItemSelected is shared by every instance
 * and keeps its last value until it is set again.
 */
package com.velralio.us.sr.tutlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velralio.us.sr.fragments.OrderHistFragment;
import com.velralio.us.sr.fragments.ScanBarCodeFragment;
import com.velralio.us.sr.fragments.ServiceHistoryDetailFragment;
import com.velralio.us.sr.fragments.ServiceHistoryHomeFragment;
import com.velralio.us.sr.fragments.ViewSRHistoryFragment;

/**
 * Tab 2: hosts the history pages in R.id.fragment_container, starting with the history home page.
 * Each page shown goes on the back stack.
 */
public class ServiceHistoryActivity extends FragmentActivity
{
	/**
	 * Row of the service history list that was tapped; the detail page shows that request.
	 */
	public static int histItemSelected = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame);
		if (savedInstanceState == null) 
		{
			ViewSRHistoryFragment firstFragment = new ViewSRHistoryFragment();
			firstFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstFragment).commit();
		}
	}

	private void showPage(Fragment page)
	{
		// replace removes the page that is showing, and addToBackStack(null) keeps that removal
		// reversible, so back restores the previous page instead of finishing the activity.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page).addToBackStack(null).commit();
	}

	public void showPageTwoFragment() { showPage(new ScanBarCodeFragment()); }

	public void showServiceHistoryHomeFragment() { showPage(new ServiceHistoryHomeFragment()); }

	public void showPageFourFragment() { showPage(new ServiceHistoryDetailFragment()); }

	public void showOrderHistoryHomeFragment() { showPage(new OrderHistFragment()); }
}
