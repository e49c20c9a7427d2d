/*
 * Runs one scan-then-order pass: the first resume launches a barcode scanner, and a successful
 * scan opens OrderActivity1. The static done flag, set by the DONE intent extra or by the scan
 * launch, makes the next resume finish this activity instead of scanning again. Order data sits in
 * static fields that outlast any single instance.
 */
package com.velralio.us.sr.tutlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

public class SupplyOrderActivity extends Activity {
	
	static String jsonString;
	static ArrayList<Item> m_items2 = null;
	static ArrayList<Order> h_orders = null;
	
	static String[][] itemList = new String[16][6];
	static String[][] custInfo = new String[2][6];
	static String[][] ordHistList = new String[20][6];;
	static boolean ordCompleted = false;
	static boolean qtyHold = false;

	static String companyName = "", shippingAddress1 = "", shipToContact1 = "";
    static String billingAddress_A = "", billingAddress_C = "", billingAddress_D = "";
    static String ccOkayFlag = "", ccNumber = "", ccName = "";
    static String poMandatory = "N", machineModel = "xx123", machineSerial = "123xx", machineEid = "121212";
	
	private int SCAN_BARCODE_ACTIVITY_REQUEST_CODE = 101;
	
	static String PoMandatory = "N", PoHold = "N";
	static String billingMethod="A", shippingMethod="GND";	
	
	static String orderConfirmationNumber="";
	
	protected void getQuantity() {
		Intent intent = new Intent(this, OrderActivity1.class);
		startActivity(intent);
	}
	
	protected void scanBarCode() {
		Intent intent = new Intent(this, ScanBarCodeActivity.class);
		startActivityForResult(intent, SCAN_BARCODE_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Android calls this before onResume, so after a successful scan OrderActivity1 starts first
	 * and the following resume, seeing done set, finishes this activity; a cancelled scan simply
	 * finishes.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SCAN_BARCODE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				getQuantity();
			}
		}
	}
	
	/**
	 * This only ever sets done and never clears it, so a DONE extra pushes the coming onResume
	 * into the finish branch.
	 */
	public void onStart() {
		super.onStart();
		
		Intent lastAct = getIntent();
		
		boolean done = lastAct.getBooleanExtra("DONE", false);

		if (done == true) {
			this.done = true;
		}
	}
	
	/**
	 * Because it is static, the flag is shared by all instances and persists between the resumes
	 * of one instance; onCreate clears it.
	 */
	static boolean done = false;
	
	public void onResume() {
		super.onResume();

		Intent lastAct = getIntent();
		
		boolean done = lastAct.getBooleanExtra("DONE", false);
		
		// Both branches flip done: finishing clears it for a later instance, and launching the
		// scanner sets it so the return from the scanner ends here.
		if (done == true || this.done == true) {
			this.done = false;
			finish();
		} else {
			this.done = true;
			ordCompleted = false;
			scanBarCode();
		}
		
		}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_items2 = new ArrayList<Item>();
		h_orders = new ArrayList<Order>();

		
		setContentView(R.layout.complete_order);
	
		
		ordCompleted = true;
		done = false;
		Button myButton = (Button) findViewById(R.id.button1);
		myButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	finish();
            }

        });
		
		Intent lastAct = getIntent();
		
		lastAct.getBooleanExtra("DONE", false);
	}
	
	static float ordTotalAmt = 0;
	static float shipTotalAmt = 0;
	static float taxTotalAmt = 0;
	
}
