/*
 * Edits a contact of two name fields, an email and a phone, prefilled from the shared map
 * MainActivity.srContactRec. The boolean extra "srContact" picks where the saved values go: when
 * true, the fields are written back into that map and MainActivity.srContact is rebuilt as a
 * summary. Otherwise only a summary string goes to SupplyOrderActivity.shipToContact1. Saving
 * returns RESULT_OK to the caller, and cancelling returns nothing.
 */
package com.velralio.us.sr.tutlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class OrderActivity3a extends Activity   {
	
	private boolean srContact = true; 
	/**
	 * Carries no extras; it only lets setResult report success to the calling screen.
	 */
	Intent returnIntent = new Intent();

    @Override
    public void onCreate( Bundle savedInstanceState )     {
       super.onCreate( savedInstanceState );
       setContentView( R.layout.enter_contact );
	   
	   final EditText et0 = (EditText) findViewById( R.id.editText0 ); 
	   final EditText et1 = (EditText) findViewById( R.id.editText1 ); 
	   final EditText et2 = (EditText) findViewById( R.id.editText2 ); 
	   final EditText et3 = (EditText) findViewById( R.id.editText3 ); 
	
	   Button myButton = (Button) findViewById( R.id.button1 );	
	   Button myButton2 = (Button) findViewById( R.id.button2 );	
	   
	   // The field's initial true is always replaced here, and a missing extra reads as false, so
	   // the save goes to the ship-to contact.
	   srContact = getIntent().getBooleanExtra("srContact", false);
	   
       // Any exception while reading the shared record is printed, and the remaining fields keep
       // whatever the layout gave them.
       try    {
	      et0.setText( MainActivity.srContactRec.get("NAME1") );
	      et1.setText( MainActivity.srContactRec.get("NAME2") );
	      et2.setText( MainActivity.srContactRec.get("EMAIL") );
	      et3.setText( MainActivity.srContactRec.get("PHONE") );
	   }  catch (Exception e)  { 
	      e.printStackTrace();
       }
	   
	   myButton.setOnClickListener( new View.OnClickListener()     {
			public void onClick(View v) {
			
			   if(srContact){
				   MainActivity.srContact = et1.getText() + "\n" + "Email:" + et2.getText() + "\n" + "Tel:" + et3.getText();
		               MainActivity.srContactRec.put("NAME1", "" + et0.getText() );
		               MainActivity.srContactRec.put("NAME2", "" + et1.getText() );
		               MainActivity.srContactRec.put("EMAIL", "" + et2.getText() );
		               MainActivity.srContactRec.put("PHONE", "" + et3.getText() );
		               // This screen has no address field, so a saved contact always has its
		               // ADDRESS entry reset to empty.
		               MainActivity.srContactRec.put("ADDRESS", "");
		   
		               MainActivity.srContact = MainActivity.srContactRec.get("NAME1") + " " + 
		                            MainActivity.srContactRec.get("NAME2") + "\n" + 
									"Email: " + MainActivity.srContactRec.get("EMAIL") + "\n" + 
									"Tel: " + MainActivity.srContactRec.get("PHONE");
			   } else{
				   SupplyOrderActivity.shipToContact1 = et1.getText() + "\n" + "Email:" + et2.getText() + "\n" + "Tel:" + et3.getText();
			   }
				
			   // setResult must come before finish so that the caller receives RESULT_OK.
			   setResult(RESULT_OK, returnIntent);
		       finish();
			}
	    } );
	   
	   myButton2.setOnClickListener( new View.OnClickListener()     {
			public void onClick(View v) {
				// No setResult is called, so the caller gets the default RESULT_CANCELED.
				finish();
			}
	    } );
	   
	   et2.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
		        // Returning false leaves the long press unconsumed, so the field's default
		        // long-press handling still runs.
		        return false;
			}
	   });
	   
    }
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu )     {
       // Returning true with no items added shows an empty options menu.
       return true;
    }
  

}
