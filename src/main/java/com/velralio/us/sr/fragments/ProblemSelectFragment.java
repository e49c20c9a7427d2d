/*
 * Shows the strings in Shakespeare.TITLES as a single-choice list inside CreateSRActivity and
 * records fragment id 3 in the host activity's intent. Tapping any row asks the host to show its
 * page-four fragment.
 */
package com.velralio.us.sr.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velralio.us.sr.tutlist.CreateSRActivity;
import com.velralio.us.sr.utils.Shakespeare;

public class ProblemSelectFragment extends ListFragment {
    int mCurCheckPosition = 0; 

	@Override
	public void onAttach(Activity myActivity) {
		super.onAttach(myActivity);
		// Stores the page number in the host's launching intent, so code that reads the
		// "fragmentId" extra can tell which page is attached; ScanBarCodeFragment writes 2 the
		// same way.
		myActivity.getIntent().putExtra("fragmentId", 3);
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // The adapter is set here because getActivity() is only non-null once the fragment is
        // attached.
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Shakespeare.TITLES));
        
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

	}

	@Override	
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mCurCheckPosition = 2;
        outState.putInt("curChoice", mCurCheckPosition);
    }

	@Override	
	public void onDetach() {
		super.onDetach();
    }

	/**
	 * Position, view and id are ignored, so every row leads to the same next page. The cast throws
	 * ClassCastException if the host is not a CreateSRActivity.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {
		((CreateSRActivity) getActivity()).showPageFourFragment();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

}
