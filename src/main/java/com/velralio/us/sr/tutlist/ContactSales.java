/*
 * Collects name, phone, email and comments from a form, posts them to the server as a sales
 * contact request, and reports the result in a dialog. The submit listener copies the trimmed
 * fields into instance fields, shows a progress dialog and starts a worker thread that calls
 * submitRequest. A Handler made on the UI thread then posts the outcome back to close the progress
 * dialog and show the result. submitRequest hands errorMessage, errorCode and validSubmit to that
 * callback through fields, and they are all written before the post. Error code T sends the user
 * back to MainActivity.
 */
package com.velralio.us.sr.tutlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ContactSales extends Activity 
{
	private AlertDialog alertDialog;	
	/**
	 * Read once when the activity object is built, so later changes to MainActivity.serverUrl do
	 * not reach this instance.
	 */
	String serverUrl = MainActivity.serverUrl;
	String errorMessage = "";
	String errorCode = "";
	private ProgressDialog progress = null;
	boolean validSubmit = false;
	String myName = "";
	String myPhone = "";
	String myEmail = "";
	String myComments = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_sales);
		// One dialog is reused for both outcomes. Each submit sets its title, message and OK
		// action again before showing it.
		alertDialog = new AlertDialog.Builder(this).create();
		
		
		final EditText editText0 = (EditText)findViewById(R.id.editText0);

		final EditText editText1 = (EditText)findViewById(R.id.editText1);

		final EditText editText2 = (EditText)findViewById(R.id.editText2);
		
		final EditText editText3 = (EditText)findViewById(R.id.editText3);
		
		Button submitButton = (Button)findViewById(R.id.button1);
		
		Button cancelButton = (Button)findViewById(R.id.button2);
		
		try 
		{
			editText0.setText("");
			editText1.setText("");
			editText2.setText("");
			editText3.setText("");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Stored in fields because submitRequest reads them from the worker thread.
				myName = editText0.getText().toString().trim();
				myPhone = editText1.getText().toString().trim();
				myEmail = editText2.getText().toString().trim();
				myComments = editText3.getText().toString().trim();
				progress = ProgressDialog.show(ContactSales.this, "Please wait...",
						"Submitting meter data ...", true);
				
				// Created inside onClick, which runs on the UI thread, so Runnables posted to it
				// also run there, where dialogs may be touched.
				final Handler handler = new Handler();

			    try
			    {
					Thread thread = new Thread(new Runnable()
					{

						@Override
						public void run() 
						{
							// Keeps the network call off the UI thread. The result goes into the
							// field that the posted Runnable reads.
							validSubmit = submitRequest(MainActivity.lastEid);

							// report the result on the UI thread
							handler.post(new Runnable() 
							{
								@Override
								public void run() 
								{
									progress.dismiss();
			
									if (!validSubmit)
									{
										alertDialog.setTitle("Submit Failed!");
										alertDialog.setMessage(errorMessage);
								
										// Code T replaces the failure title, and the OK action
										// below then restarts MainActivity.
										if (errorCode.equals("T"))
										{
											alertDialog.setTitle("Session Timeout ...");
										}
										
										alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
										{
											public void onClick(DialogInterface dialog, int whichButton) 
											{
												if (errorCode.equals("T"))
												{
													Intent intent = new Intent(getApplicationContext(), MainActivity.class);
													// FLAG_ACTIVITY_CLEAR_TOP finishes the activities
													// above an existing MainActivity in the task and
													// returns to it instead of stacking a new one.
													intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
												}
											} 
										}); 
										
										alertDialog.show();
									}
									
									else if (validSubmit)
									{
										alertDialog.setTitle("Submitted ...");
										errorMessage = "A Northwind representative will contact you.";
										alertDialog.setMessage(errorMessage);
										
										alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
										{
											public void onClick(DialogInterface dialog, int whichButton) 
											{
												// The form closes only after a success is
												// acknowledged. On failure it stays open with the
												// user's input for another try.
												finish();
												
											} 
										}); 
										alertDialog.show();
									}
								}
							});
						}
					});
					
					thread.start();
				} 
			    catch(Exception e)
			    {
			    	e.printStackTrace();
			    }
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		editText2.setOnLongClickListener(new View.OnLongClickListener() 
		{
            @Override
            public boolean onLongClick(View view) 
            {
				return false;
            }
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}
	
	
	/**
	 * Posts the request and returns true unless the response holds a "fault" entry. An exception
	 * thrown before that check, such as a reply that is not JSON, counts as a failure too.
	 */
	public boolean submitRequest(String myEid)
	{
		// This local shadows the field of the same name. The worker thread assigns the returned
		// value to the field.
		boolean validSubmit = false;
		int jsonErrorStatus = 0;
		
		// Clears shared response strings left by earlier requests.
		MainActivity.jsonStr1 = null;
		MainActivity.jsonStr2 = null;  
		
		if (jsonErrorStatus == 0)
		{ 
		
    		try 
    		{  
    			String authToken = MainActivity.authToken;
    			
    			// The session token is Base64-encoded from its UTF-8 bytes. Base64.DEFAULT adds a
    			// trailing line break, which is sent as part of SessionId. A null authToken throws
    			// here and lands in the outer catch.
    			byte[] data = authToken.getBytes("UTF-8");
    			String encodeAuthToken = Base64.encodeToString(data, Base64.DEFAULT);
    			
			    // post the sales contact request
				String url = serverUrl + "/OA_HTML/RACMobilitySaleContactSubmit.jsp"; 
			
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);
				nameValuePairs.add(new BasicNameValuePair("SessionId", encodeAuthToken));
				nameValuePairs.add(new BasicNameValuePair("firstName", myName));
				nameValuePairs.add(new BasicNameValuePair("lastName", "")); 
				nameValuePairs.add(new BasicNameValuePair("phoneNumber", myPhone));
				nameValuePairs.add(new BasicNameValuePair("subject", ""));
				nameValuePairs.add(new BasicNameValuePair("comments", myComments)); 
				nameValuePairs.add(new BasicNameValuePair("firstName", ""));
				nameValuePairs.add(new BasicNameValuePair("email", myEmail));
				nameValuePairs.add(new BasicNameValuePair("Submit", "Meter Reads"));
				
				String jsonStr5 = MainActivity.doPostS(url,nameValuePairs);
				
				System.out.println("doPost returned 2: " + jsonStr5);
				MainActivity.jsonStr5 = jsonStr5;
				
				// A reply that is not a JSON object throws here and ends in the outer catch with
				// the generic no-response message.
				JSONObject jsonObj5 = new JSONObject(jsonStr5);
				
				try 
				{
					jsonObj5.getString("message");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				// a "fault" entry in the response marks the submit as failed
				try 
				{
				    // getString throws when there is no fault key, and the empty catch below
				    // treats that as success. When the key is present, the status is set before
				    // the fault is parsed, so even an unparseable fault counts as failure and
				    // keeps the earlier errorMessage.
				    String fault = jsonObj5.getString("fault");
				    jsonErrorStatus = 1;
				    
				    try
				    {
					    JSONObject faultObj = new JSONObject(fault);
						
						errorMessage = faultObj.getString("errorMessage");
						errorCode = faultObj.getString("errorCode");
				    }
				    catch (Exception e)
				    {
				    	e.printStackTrace();
				    }
				}
				catch (Exception e)
				{
				}
		    }  	
    		catch (Exception e) 
    		{
    			// This path covers network, encoding and JSON errors alike, and leaves errorCode
    			// as it was.
    			jsonErrorStatus = 1;
    			errorMessage = "No valid response from server.  Please try again later.";
    			e.printStackTrace();
    		} 
		}
		
		if (jsonErrorStatus == 0)
		{
			validSubmit = true;
		}
		else
		{
			validSubmit = false;
		}
		
		return (validSubmit); 
	}
}
