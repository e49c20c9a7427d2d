/*
 * Despite its name, this is an Activity. Each time it resumes, it either launches the barcode
 * scanner or finishes, switching between the two with the static done flag. A successful scan
 * opens OrderActivity1 to collect quantities. The package-visible static fields hold order,
 * billing and machine state at class level with fixed starting values. Within this class, only
 * done, ordCompleted, m_items2 and h_orders are assigned.
 */
package com.velralio.us.sr.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velralio.us.sr.tutlist.Item;
import com.velralio.us.sr.tutlist.Order;
import com.velralio.us.sr.tutlist.OrderActivity1;
import com.velralio.us.sr.tutlist.R;
import com.velralio.us.sr.tutlist.ScanBarCodeActivity;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class OrderSuppliesFragment extends Activity  {
    static String jsonString;
    static ArrayList<Item> m_items2 = null;
    static ArrayList<Order> h_orders = null;
	/**
	 * These are fixed-size tables: 16, 2 and 20 rows of 6 strings each.
	 */
	static String[][] itemList = new String[16][6];
	static String[][] custInfo = new String[2][6];
	static String[][] ordHistList = new String[20][6];
	static boolean ordCompleted = false;
	static boolean qtyHold      = false;
	static String companyName = "";
	static String shippingAddress1 = "";
	static String shipToContact1 = "";
	static String billingAddress_A = "";
	static String billingAddress_C = "";
	static String billingAddress_D = "";
	static String ccOkayFlag = "";
	static String ccNumber= "";
	static String ccName = "";
	static String poMandatory = "N";
	static String machineModel = "xx123";
	static String machineSerial = "123xx";
	static String machineEid = "121212";
	static String PoMandatory = "N";
	static String PoHold = "N";
	static String billingMethod = "A";
	static String shippingMethod = "GND";
	static String orderConfirmationNumber = "";
	static boolean done = false;
 
	static float ordTotalAmt =0f;
	static float shipTotalAmt = 0f;
	static float taxTotalAmt = 0f;
	private int SCAN_BARCODE_ACTIVITY_REQUEST_CODE = 101;
	
	protected void getQuantity() {
		Intent i = new Intent(this, OrderActivity1.class);
	    startActivity(i);
	}
	
	protected void scanBarCode() {
		Intent i = new Intent(this, ScanBarCodeActivity.class);
	    startActivityForResult(i, SCAN_BARCODE_ACTIVITY_REQUEST_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    if (requestCode == SCAN_BARCODE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
	    	getQuantity();
	    }
	}
		
	@Override
	public void onStart() {
		super.onStart();
		// Launching with DONE set makes the following onResume finish at once.
		if (getIntent().getBooleanExtra("DONE", false)) {
			done = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        // Trace: after onCreate, done is false, so onResume sets it true and starts the scan. On
        // return, onActivityResult runs first, starting OrderActivity1 after an OK scan. Then
        // onResume sees done true, resets it and finishes this activity.
        if (getIntent().getBooleanExtra("DONE", false) || done) {
        	done = false;
		    finish();
        }
        else {
           done = true;
           ordCompleted = false;
           scanBarCode();
        }
    }
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fresh lists replace the static ones each time the activity is created.
		m_items2 = new ArrayList<Item>();
		h_orders = new ArrayList<Order>();  	
		setContentView(R.layout.complete_order);
		// Set true here and cleared in onResume just before each scan starts.
		ordCompleted = true;
        done = false;
        
    	Button myButton = (Button) findViewById(R.id.button1);
		myButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	finish();  
			}
		});
		   
	    getIntent().getBooleanExtra("DONE", false);
	     	
	}
}
