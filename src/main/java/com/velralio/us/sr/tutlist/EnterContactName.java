/*
 * Edits a contact's two name fields, email and phone, prefilled from MainActivity.srContactRec.
 * When the "srContact" extra is true, saving writes the fields back into that map and rebuilds
 * MainActivity.srContact as a display string. Otherwise saving sets
 * SupplyOrderActivity.shipToContact1 instead. Saving finishes with RESULT_OK; the second button
 * finishes without setting a result.
 */
package com.velralio.us.sr.tutlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class EnterContactName extends Activity {
	/**
	 * Replaced in onCreate by the intent extra, which defaults to false when absent.
	 */
	private boolean srContact=true;
	Intent returnIntent = new Intent();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_contact);
        
        final EditText et0 = (EditText) findViewById(R.id.editText0);
        final EditText et1 = (EditText) findViewById(R.id.editText1);
        final EditText et2 = (EditText) findViewById(R.id.editText2);
        final EditText et3 = (EditText) findViewById(R.id.editText3);
        
        Button myButton = (Button) findViewById(R.id.button1);
        Button myButton2 = (Button) findViewById(R.id.button2);
        
        srContact =  getIntent().getBooleanExtra("srContact",false);
        
        // Any exception is logged, and fields after the failing line stay unfilled.
        try { 
        et0.setText(MainActivity.srContactRec.get("NAME1"));
        et1.setText(MainActivity.srContactRec.get("NAME2"));
        et2.setText(MainActivity.srContactRec.get("EMAIL"));
        et3.setText(MainActivity.srContactRec.get("PHONE"));
        
       } catch (Exception e) { e.printStackTrace();}
        
        myButton.setOnClickListener(new View.OnClickListener() {
     
          public void onClick(View v) {
     
          // Perform action on click
        	  if(srContact){ 
        		  // grab Contact info
        		  MainActivity.srContact=et1.getText()+"\nEmail:"+et2.getText() +"\nTel:"+et3.getText();
                  
        		  // Concatenating with "" stores a String copy of the text rather than the
        		  // editor's live Editable.
        		  MainActivity.srContactRec.put("NAME1",""+et0.getText()); 
        		  MainActivity.srContactRec.put("NAME2",""+et1.getText()); 
        		  MainActivity.srContactRec.put("EMAIL",""+et2.getText()); 
        		  MainActivity.srContactRec.put("PHONE",""+et3.getText()); 
        		  // The address is cleared on every save.
        		  MainActivity.srContactRec.put("ADDRESS",""); 
        		  // Replaces the value set just above, for example "First Last\nEmail: e\nTel: t".
        		  MainActivity.srContact=MainActivity.srContactRec.get("NAME1")+" "+ 
        		     MainActivity.srContactRec.get("NAME2")+"\n"+
        		     "Email: "+MainActivity.srContactRec.get("EMAIL")+"\n"+
        		     "Tel: "+MainActivity.srContactRec.get("PHONE"); 
                  
        	  } else 
        	  SupplyOrderActivity.shipToContact1=et1.getText()+"\nEmail:"+et2.getText() +"\nTel:"+et3.getText();
              // The result intent carries no extras.
              setResult(RESULT_OK,returnIntent);     
        	  finish();
          }
     
        });
        myButton2.setOnClickListener(new View.OnClickListener() {
        	
            // Finishing without setResult gives the caller RESULT_CANCELED.
            public void onClick(View v) {
       
            // Perform action on click
          		 finish();
            }
       
          });	
        
        et2.setOnLongClickListener(new View.OnLongClickListener() {
        	@Override
        	public boolean onLongClick(View arg0){
        		// Returning false leaves the default long-click handling in place.
        		return false;
        	}
        });
        
    }
     
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items but returns true.
        return true;
    }
}
