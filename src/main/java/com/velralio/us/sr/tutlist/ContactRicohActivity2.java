/*
 * Shows a contact page as a plain Activity with one button hidden; the other lifecycle overrides
 * only call the superclass.
 */
package com.velralio.us.sr.tutlist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ContactRicohActivity2 extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contactricoh);	 
		 
		Button toolbarButton = (Button) findViewById(R.id.button1);
		// GONE, not INVISIBLE, so the layout also takes back the button's space.
		toolbarButton.setVisibility(View.GONE); 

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
