/*
 * Lists Shakespeare.HISTORY in single-choice mode inside ServiceHistoryActivity and passes any row
 * tap on to that activity's second page. The lifecycle methods log whether a saved-state bundle is
 * present, but none of them saves or restores list state of its own.
 */
package com.velralio.us.sr.utils;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velralio.us.sr.tutlist.ServiceHistoryActivity;

public class ServiceHistoryDetailFragment2 extends ListFragment {
	
	public ServiceHistoryDetailFragment2() {
		
	}

	@Override
	public void onAttach(Activity myActivity) { 
		super.onAttach(myActivity); 
		// The extras are only concatenated into the log text, so a null bundle prints as null
		// instead of throwing.
		System.out.println("Line no 14 in Onattach of ServiceHistoryDetailFragment " + myActivity.getIntent().getExtras() );
        }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
	}
	
	@Override
	public void onCreate(Bundle myBundle) {
		
		if (myBundle != null) {
			System.out.println("Line no 33 in ServiceHistoryDetailFragment");
		}
		else {
			System.out.println("Line no 36 in ServiceHistoryDetailFragment");
		}
		super.onCreate(myBundle);
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		if (savedState != null) {
			System.out.println("Line no 46 in ServiceHistoryDetailFragment");
		}
		else {
			System.out.println("Line no 49 in ServiceHistoryDetailFragment");
		}
        super.onActivityCreated(savedState);
        setListAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, Shakespeare.HISTORY));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }
	
	
	@Override
	public void onListItemClick(ListView l, View v, int pos, long id)
    {
		System.out.println("Line no 55 in ServiceHistoryDetailFragment  pos=" + pos + "  id="+ id);
		// pos and id are only logged, so every row leads to the same page; a host that is not a
		// ServiceHistoryActivity throws ClassCastException.
		ServiceHistoryActivity csrActivity =(ServiceHistoryActivity)getActivity();
		csrActivity.showPageTwoFragment();
    }
	

}
