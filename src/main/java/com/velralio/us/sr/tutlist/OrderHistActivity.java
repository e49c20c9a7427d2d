/*
 * Offers three order-history choices: close the screen, show the full history, or scan a barcode
 * and then show the filtered history. The eidHist flag carries the choice into OrderHistActivity1
 * as an extra, and a successful scan sets it before showHist runs.
 */
package com.velralio.us.sr.tutlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class OrderHistActivity extends Activity{

	 /**
	  * Request code that lets onActivityResult recognize the scan result.
	  */
	 private int SCAN_BARCODE_ACTIVITY_REQUEST_CODE = 101;
	 private boolean eidHist = false;
	
	 protected void scanBarCode() {
		 
	      Intent i = new Intent(this, ScanBarCodeActivity.class);
	      startActivityForResult(i,SCAN_BARCODE_ACTIVITY_REQUEST_CODE);
	 }
	
	 protected void showHist() {    
	     Intent i = new Intent(this, OrderHistActivity1.class);
         i.putExtra("eidHist", eidHist);
	     startActivityForResult(i, 0);
	 }
	 
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	        // Only a successful scan opens the filtered history; a cancelled scan leaves this
	        // screen as it is. The scanned value is not read from the result intent, because
	        // OrderHistActivity1 filters by MainActivity.lastEid.
	        if (requestCode == SCAN_BARCODE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
	           
	        	eidHist = true;
	            showHist();   
	        }
	    }
	 
	 @Override 
	 public void onStart() { 
		  super.onStart(); 
		  getIntent().getBooleanExtra("DONE", false);
		  
		 } 
	 
	 @Override
	 public void onResume() { 
		  super.onResume();

		 } 
	 
	 @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.ord_hist_type_sel);
			
			Button myButton1 = (Button) findViewById(R.id.button1);
			
			Button myButton2 = (Button) findViewById(R.id.button2);
			
			Button myButton3 = (Button) findViewById(R.id.button3);
	 
		  // Button click handlers
				    myButton1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// End this screen	
					    finish();
					}
					}); 
					
				    // eidHist is reset because an earlier scan may have left it true.
				    myButton2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							//show the full order history
						    eidHist = false;
							showHist();
						}
						}); 
				    
				    myButton3.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							//scan a barcode, then show the history for it
							scanBarCode();
						}
						}); 


	 }
	
	
	
}
