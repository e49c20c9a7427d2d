/*
 * Keeps one page of the create flow at a time in the frame layout. onCreate adds the home page on
 * first creation only. Each public show method is called from the current page and hands a new
 * page instance to showPage. showPage replaces the container's content and records the step
 * without a name, so each back press undoes exactly one step.
 */
package com.velralio.us.sr.tutlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velralio.us.sr.fragments.CreateSRHomeFragment;
import com.velralio.us.sr.fragments.FinalSRCreateFragment;
import com.velralio.us.sr.fragments.KnowledgeBaseFragment;
import com.velralio.us.sr.fragments.ProblemDescFragment;
import com.velralio.us.sr.fragments.ScanBarCodeFragment;
import com.velralio.us.sr.fragments.TakePhotoFragment;

/**
 * Tab 1: hosts the pages of the create flow in R.id.fragment_container, starting with the home
 * page. Each page shown goes on the back stack, so the back key returns to the page before it.
 */
public class CreateSRActivity extends FragmentActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame);
		// After recreation the fragment manager restores the pages already shown.
		if (savedInstanceState == null) 
		{
			CreateSRHomeFragment firstFragment = new CreateSRHomeFragment();
			// The home page gets the launching intent's extras as its arguments, which are null
			// when the intent carries none.
			firstFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstFragment).commit();
		}
	}

	private void showPage(Fragment page)
	{
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page).addToBackStack(null).commit();
	}

	public void showPageTwoFragment() { showPage(new ScanBarCodeFragment()); }

	public void showPageThreeFragment() { showPage(new KnowledgeBaseFragment()); }

	public void showPageFourFragment() { showPage(new ProblemDescFragment()); }

	public void showPageFiveFragment() { showPage(new TakePhotoFragment()); }

	public void showPageSixFragment() { showPage(new FinalSRCreateFragment()); }
}
