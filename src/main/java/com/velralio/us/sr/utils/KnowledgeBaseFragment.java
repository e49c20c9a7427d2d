/*
 * Shows KnowledgeBaseFragment's titles as a single-choice list inside CreateSRActivity, and
 * tapping any row asks that activity to show its fourth page. On attach it logs the host intent's
 * fragmentId extra and then overwrites it with 3.
 */
package com.velralio.us.sr.utils;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velralio.us.sr.tutlist.CreateSRActivity;

public class KnowledgeBaseFragment extends ListFragment {
	
	int mCurCheckPosition = 0;
	
	public KnowledgeBaseFragment() {
		
	}

	@Override
	public void onAttach(Activity myActivity) { 
		super.onAttach(myActivity); 
		// getExtras() is dereferenced directly, so the host intent must carry extras when this
		// fragment attaches.
		System.out.println("Line no 21 in OnAttach of KnowledgeBaseFragment " + myActivity.getIntent().getExtras().getInt("fragmentId") );
		myActivity.getIntent().putExtra("fragmentId",3);
        }
	
	

	@Override
	public void onActivityCreated(Bundle savedState)
    {
        super.onActivityCreated(savedState);
        setListAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, Shakespeare.TITLES));

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    }
	

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The saved choice is always 2, whatever row is checked.
		mCurCheckPosition = 2;
		outState.putInt("curChoice", mCurCheckPosition);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int pos, long id)
    {
		System.out.println("List item selected  " + pos);
		// The cast requires the host to be a CreateSRActivity; any other host throws
		// ClassCastException.
		CreateSRActivity csrActivity = (CreateSRActivity)getActivity();
		csrActivity.showPageFourFragment();
		
    }
	
	
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	
}
}
