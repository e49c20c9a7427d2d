/*
 * Payment step of the order flow. It shows subtotal, shipping, tax and their sum from
 * SupplyOrderActivity's static amounts and offers two billing choices in radioGroup1. It also
 * shows the billing address that matches the choice. radio0 continues to OrderActivity5, and any
 * other choice continues to OrderActivity5c. The second choice is accepted only when
 * SupplyOrderActivity.ccOkayFlag is "Y"; otherwise the group snaps back to radio0 and a dialog
 * explains why. Cancelling unwinds to OrderActivity1.
 */
package com.velralio.us.sr.tutlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class OrderActivity4 extends Activity   {
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes every activity above an existing OrderActivity1 in the task,
	 * and the "DONE" extra is handed to that screen.
	 */
	protected void goHome(){
    	Intent i = new Intent(this, OrderActivity1.class);
    	
    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
    	i.putExtra("DONE", true);
	    startActivity(i);
    	
    	finish();
	}
	
	/**
	 * This screen is not finished here, so pressing Back from the next screen returns to it.
	 */
	protected void submitOrderA()     {
	   Intent i = new Intent(this, OrderActivity5.class);
	   startActivity(i);
	} 
	
	protected void submitOrderC()     {
	   Intent i = new Intent(this, OrderActivity5c.class);
	   startActivity(i);
	}

    String errorCode = "";
    String errorMessage;
    String instr;
    RadioGroup radioGroup1;
    RadioButton radioButton;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate( Bundle savedInstanceState )     {
       super.onCreate( savedInstanceState );
       setContentView( R.layout.pay_order );
       
       TextView iTotal = (TextView) findViewById( R.id.topText1b );
	   // "%.2f" uses the device locale, so 12.5 shows as "12.50" or "12,50" depending on settings.
	   iTotal.setText( String.format("%.2f", SupplyOrderActivity.ordTotalAmt ) );

	   TextView sTotal = (TextView) findViewById( R.id.topText2b );
	   sTotal.setText( String.format("%.2f", SupplyOrderActivity.shipTotalAmt ) );

	   TextView tTotal = (TextView) findViewById( R.id.topText3b );
	   tTotal.setText( String.format("%.2f", SupplyOrderActivity.taxTotalAmt ) );

	   TextView gTotal = (TextView) findViewById( R.id.topText4b );
	   // The grand total is only computed for display; for example, 100 + 8.5 + 7.25 shows
	   // "115.75".
	   gTotal.setText( String.format("%.2f", SupplyOrderActivity.ordTotalAmt + SupplyOrderActivity.shipTotalAmt + SupplyOrderActivity.taxTotalAmt ) );
       
	   Button myButton = (Button) findViewById( R.id.button1 );	
	   final RadioButton radio0 = (RadioButton) findViewById( R.id.radio0 );
	   final RadioButton radio1 = (RadioButton) findViewById( R.id.radio1 );
	   
	   SupplyOrderActivity.ccOkayFlag.equals("Y");

	   final EditText et1 = (EditText) findViewById( R.id.editText1 ); 
	   
	   // Returning true consumes the long press, which suppresses the selection and paste menu on
	   // the address field.
	   et1.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
		        return true;
			}
	   });
	   
	   myButton.setOnClickListener( new View.OnClickListener()     {
			public void onClick(View v) {
			    // radioGroup1 is assigned later in onCreate but before any click can arrive. Any
			    // id other than radio0, including -1 when nothing is checked, leads to
			    // OrderActivity5c.
			    int selectedId = radioGroup1.getCheckedRadioButtonId();
			    radioButton = (RadioButton) findViewById( selectedId );
			    if( selectedId == R.id.radio0 )
			    	submitOrderA();
			    else
			        submitOrderC();
			}
	    } );
	   
	   Button myButton2 = (Button) findViewById( R.id.button2 );	
	   myButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        goHome();
			}
			
	    } );
	   
       // Built once and reused; the title and message are set just before each show.
       final AlertDialog alertDialog = new AlertDialog.Builder(OrderActivity4.this).create();
       alertDialog.setIcon(R.drawable.ricoh_app_button_blue_57);
       alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
             dialog.dismiss();
          }
       });
       radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);   
	   // The address for the first option is shown until the selection changes.
	   et1.setText(SupplyOrderActivity.billingAddress_A);
       radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()    {
			public void onCheckedChanged(RadioGroup group, int checkedId)    {
    	       int selectedId = radioGroup1.getCheckedRadioButtonId();
    	       radioButton = (RadioButton) findViewById( selectedId );
    	       // Runs for every change, including the ones the code makes itself.
    	       if( selectedId == R.id.radio0 ) {
    		      et1.setText(SupplyOrderActivity.billingAddress_A); 
    	       } else{
    		      if(SupplyOrderActivity.ccOkayFlag.equals("Y")){    	       	   
    	       	      et1.setText(SupplyOrderActivity.billingAddress_C);
    		      }else{
                     // no card on file: fall back to the account billing option
                     radio0.setChecked(true);
                     // Checking radio0 from inside this listener fires it again with radio0, which
                     // puts billingAddress_A back into the field.
                     radio1.setChecked(false);   
    	        	 alertDialog.setTitle("No Credit Card on File!");
     		         alertDialog.setMessage("If you need to charge to a credit card, you must first log in to www.MyAccount.example and add a credit card on the billing checkout page.");
     		         alertDialog.show();
    	       }
           }
        } } );
    }
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu )     {
       return true;
    }
}
