/*
 * A fragment for the first page of the service-request flow. It inflates the pageone layout and
 * wires two buttons: one asks the hosting CreateSRActivity to show the page-two fragment, and the
 * other finishes that activity. On attach it stamps fragmentId 1 into the host activity's intent.
 * mCurCheckPosition is written under "curChoice" when state is saved and read back in
 * onActivityCreated. The other lifecycle callbacks only print trace lines.
 */
package com.velralio.us.sr.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velralio.us.sr.tutlist.CreateSRActivity;
import com.velralio.us.sr.tutlist.R;

public class CopyOfCreateSRHomeFragment extends Fragment{
	int mCurCheckPosition = 0;
	
	  @Override
	  public void onAttach(Activity myActivity){
		System.out.println("Line no 21 in CreateSRHomeFragment " + myActivity);
		// This marks page 1 as the last attached fragment in the shared intent extras; the
		// problem-description fragment reads this value in its own onAttach before overwriting it
		// with 2.
		myActivity.getIntent().putExtra("fragmentId", 1);
		super.onAttach(myActivity);
	  }
		
	  @Override
	  public void onSaveInstanceState(Bundle outState) {
	   super.onSaveInstanceState(outState);
	   // The field is forced to 1 before saving, so the stored "curChoice" is always 1 whatever
	   // value was restored earlier.
	   mCurCheckPosition = 1;
	   outState.putInt("curChoice", mCurCheckPosition);
	   
	  }
	  
	  @Override
	  public void onDetach(){
		  super.onDetach();
	  }
	  
	  @Override
	  public void onResume(){
		super.onResume();
		System.out.println("Line no 20 in onResume in CreateSRHomeFragment ");
	  }
	  
	  @Override
	  public void onPause(){
		  super.onPause();
		  System.out.println("Line no 26 in onPause in CreateSRHomeFragment ");
	  }
	  
	  @Override
	  public void onCreate(Bundle myBundle){
		  if(myBundle != null){
			//fragment is being restored and savedState in scope
			System.out.println("Line no 33 in CreateSRHomwFragment");
		  }
		  else{
			  //fragment created from scratch
			System.out.println("Line no 36 in CreateSRHomwFragment");
		  }
		  super.onCreate(myBundle);
	  }
	  
	  @Override
	  public void onActivityCreated(Bundle savedInstanceState){
	  if (savedInstanceState != null) {
		System.out.println("Line no 46 in CreateSRHomwFragment");
	    
	  } else {
		  System.out.println("Line no 49 in CreateSRHomwFragment");

	  }    
	  super.onActivityCreated(savedInstanceState);
	  // A restored state yields the 1 written at save time; if the key is absent, the 0 default is
	  // used.
	  if(savedInstanceState != null){
	    mCurCheckPosition = 
	     savedInstanceState.getInt("curChoice", 0);
	   
	   
	  }
	 }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.pageone, container, false); //v is used for the rest
		
		  Button createButton = (Button) v.findViewById(R.id.button1);
		  System.out.println("Line no 85 in CreateSRHome Fragment " +  createButton);
		  createButton.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				// Handle the event for when createButton is clicked
					  System.out.println("Line no 90 in CreateSRHome Fragment " );
					  ((CreateSRActivity)getActivity()).showPageTwoFragment();    
   			}
			});
		  
		  //Sign out button
		  Button signOutButton = (Button) v.findViewById(R.id.button2);
		  System.out.println("Line no 85 in CreateSRHome Fragment " +  signOutButton);
		  signOutButton.setOnClickListener(new View.OnClickListener() {
			  // Calling finish closes the whole host activity, ending the flow rather than just
			  // removing this page.
			  public void onClick(View v) {
				// Handle the event for when signOutButton is clicked
					  System.out.println("Line no 90 in CreateSRHome Fragment " );
					  ((CreateSRActivity)getActivity()).finish();      
   			}
			});
		
		return v;

		
	}
	
}
