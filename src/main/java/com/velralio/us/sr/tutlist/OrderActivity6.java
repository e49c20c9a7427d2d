/*
 * Shows the completion screen with the confirmation number, company name and shipping address. It
 * marks the order completed in SupplyOrderActivity so that the checkout screen forwards away on
 * resume, and its button returns to OrderActivity1.
 */
package com.velralio.us.sr.tutlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class OrderActivity6 extends Activity {
 	
	/**
	 * Unlike OrderActivity5c.goHome, this screen is not finished; CLEAR_TOP removes it only when
	 * OrderActivity1 is already below it in the task.
	 */
	protected void goHome() {
	      Intent i = new Intent(this, OrderActivity1.class);
	      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	      i.putExtra("DONE", true);   
	      startActivity(i);  
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_order);
		
		Button myButton = (Button) findViewById(R.id.button1);
		
		// Set here as well as in OrderActivity5c.completeOrder1, so the checkout's onResume
		// redirects once this screen has been reached.
		SupplyOrderActivity.ordCompleted = true;
	    
	    TextView tv1 = (TextView) findViewById(R.id.topText2b);
	    tv1.setText(SupplyOrderActivity.orderConfirmationNumber);
		  
	    EditText et5 = (EditText) findViewById(R.id.editText5);
	    et5.setText(SupplyOrderActivity.companyName + "\n" + SupplyOrderActivity.shippingAddress1);
	    	    
		// Return to the first order screen
		myButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				
			goHome();
			}
		});

}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true;
	}
    
	
	
}
