package com.velralio.us.sr.tutlist;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Edits the ship-to contact held in SupplyOrderActivity.shipToContact1. The contact is three
 * lines: name, "Email:<value>" and "Tel:<value>".
 */
public class EnterSrContact extends Activity {

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ship_order_contact);
        
        final EditText et1 = (EditText) findViewById(R.id.editText1);   // contact name
        final EditText et2 = (EditText) findViewById(R.id.editText2);  // contact e-mail
        final EditText et3 = (EditText) findViewById(R.id.editText3);   // contact phone #
        
        final Button myButton =  (Button) findViewById(R.id.button1);
        final Button myButton2 = (Button) findViewById(R.id.button2);
        
        // A missing line or colon throws here, and the fields not yet set stay empty.
        // "Name\nEmail:x@y\nTel:123" fills all three; an empty part such as "Email:" reads as "".
        try {
            String[] cn = SupplyOrderActivity.shipToContact1.split("\n");
          String[] cn_email  = cn[1].split(":", -1);
          String[] cn_tel   = cn[2].split(":", -1);

          et1.setText( cn[0]);
         et2.setText(cn_email[1]);
         et3.setText( cn_tel[1]);

        } catch (Exception e) {
        	e.printStackTrace();
        }
        
		// Save the contact and close
		myButton.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
              // Saves in the same three-line format that the parsing above expects.
              SupplyOrderActivity.shipToContact1 = et1.getText() + "\nEmail:" + et2.getText() + "\nTel:" + et3.getText();
			  finish();
		  }
		});
		// Close without saving
		myButton2.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  finish();
		  }
		});
		
	    et2.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View arg0) {
				return false;
			}});
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
}
