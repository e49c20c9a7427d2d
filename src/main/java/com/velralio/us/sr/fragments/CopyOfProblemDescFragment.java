/*
 * A fragment for the problem-description page. It shows the last equipment id from MainActivity,
 * lets the user pick a problem from the problem_list array resource, and takes free-text notes.
 * Its buttons move the host CreateSRActivity to other pages or submit a service request.
 * Submitting Base64-encodes the auth token and equipment id and posts four form fields to the
 * server on a background thread. A Handler created on the UI thread brings the response back to
 * the UI thread, where the JSON "message" is stored in MainActivity.jsonStr4 and page six is
 * shown. The static MainActivity.srSubmitted flag blocks a second submission, and onResume
 * finishes the activity once that flag is set.
 */
package com.velralio.us.sr.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velralio.us.sr.tutlist.CreateSRActivity;
import com.velralio.us.sr.tutlist.MainActivity;
import com.velralio.us.sr.tutlist.R;
import com.velralio.us.sr.utils.FixedProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CopyOfProblemDescFragment extends Fragment {
	String problemSelected;
	String problemNotes;
	
	String lastEid;
	Activity mActivity;
	int mCurCheckPosition = 0;
	String serverUrl = MainActivity.serverUrl;
	
	/**
	 * Both fields start null; problemSelected stays null until the spinner reports a selection.
	 */
	public  CopyOfProblemDescFragment(){
		problemSelected = null;
		problemNotes = null;
	}
	
	public void onAttach(Activity myActivity){
		super.onAttach(myActivity);
		// This reads the fragmentId left by the previously attached page before it is overwritten
		// with 2 below, so the host intent must already carry extras.
		System.out.println("Line no 12 in onAttach in ProblemDescFragment " + myActivity.getIntent().getExtras().getInt("fragmentId"));
		
		System.out.println("Line no 14 in OnAttach in ProblemDescFragment " + lastEid);
		System.out.println("Line no 16 in onAttach in ProblemDescFragment " + MainActivity.srSubmitted);
		myActivity.getIntent().putExtra("fragmentId", 2);
		// The activity is kept so that the progress dialog in the submit handler can be built
		// without calling getActivity().
		mActivity = myActivity;
	}
	
	@TargetApi(8)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// lastEid is read each time the view is created, so a re-created view shows the latest
		// value from MainActivity.
		lastEid = MainActivity.lastEid;
		System.out.println("Line no 21 in ProblemDescFragment " + lastEid);
		View v = inflater.inflate(R.layout.pagefour, container, false);
		
		final TextView tv2 = (TextView)  v.findViewById(R.id.viewText2);
		tv2.setText(lastEid);
		
		// This looks up the same viewText2 id as tv2, so both variables refer to one TextView.
		final TextView problemList = (TextView)  v.findViewById(R.id.viewText2);
		problemList.setText(lastEid);
		
		  Button kbButton = (Button) v.findViewById(R.id.knowledge_base_button);
		  System.out.println("Line no 22 in ProblemDescFragment " +  kbButton);
		  kbButton.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  System.out.println("Line no 22b in ProblemDescFragment " );
					  ((CreateSRActivity)getActivity()).showPageThreeFragment();      
				}
			});
		  
		  //Problem dropdown list
		  Spinner s1 = (Spinner) v.findViewById(R.id.problem_select);
		  
		  ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					(CreateSRActivity)this.getActivity(), R.array.problem_list, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		  s1.setAdapter(adapter);

		  s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		     public void onItemSelected(AdapterView<?> parent, View view, 
		    		 		int pos, long id) {
		        // display the selected item
			     
			      System.out.println("Spinner1: position=" + pos + " id=" + id);
			      // Both the item text and its position are recorded; the position drives the
			      // empty-input check in the submit handler.
			      problemSelected =  parent.getItemAtPosition(pos).toString();
			      
			      mCurCheckPosition = pos;
			      
			      System.out.println("Spinner1: value=" + problemSelected);
			      
		     }

		  public void onNothingSelected(AdapterView<?> parent) {
			  System.out.println("Spinner1: unselected");

		  }
		  });
		  
		  
		 // The field is final so that the anonymous click listener below can read its text when
		 // clicked.
		 final EditText et1 = (EditText) v.findViewById(R.id.editText1); 
		  
		  Button createButton = (Button) v.findViewById(R.id.problemDescBtn);
		  System.out.println("Line no 23 in ProblemDescFragment " +  createButton);
		  createButton.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				// Handle the event for when createButton is clicked
				  System.out.println("Line no 23b in ProblemDescFragment " );
				  
				  
				  // Because srSubmitted is static and shared, once it is true this button does
				  // nothing.
				  if(MainActivity.srSubmitted){//Check if service request already created
					  System.out.println("Already submitted ");
				  }
				  else{
  				  problemNotes = et1.getText().toString().trim();
  				  
  				  // For example, a selection "A" with notes "b" gives "A:\nb".
  				  final String problemSummary = problemSelected + ":\n" + problemNotes;

  				  // Submission is blocked only when the spinner is at position 0 or 6 and the
  				  // notes are empty. For example, position 0 with notes "x" still submits, and
  				  // position 3 with empty notes also submits.
  				  if (((mCurCheckPosition == 0) || (mCurCheckPosition == 6)) && ("".equals(problemNotes))){
  					  System.out.println("Line no 33 in Problem description EMPTY");
  					  AlertDialog alertDialog = new AlertDialog.Builder((CreateSRActivity)getActivity()).create();
  					  alertDialog.setTitle("Select or Enter a problem description ...");

  					  alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
  					      public void onClick(DialogInterface dialog, int which) {
  					    	  System.out.println("Line no 533b in problem description on click dialog - OK clicked" );
  					    	  }
  					   });

  					  alertDialog.show(); 

  				   
  					  
  				   }
  				   else{
					  // The flag is set before the request starts, so repeated taps during the
					  // request are ignored; it is reset to false if the response cannot be
					  // parsed.
					  MainActivity.srSubmitted = true;
					  try {
						  	// Base64.DEFAULT output ends with a newline. getBytes("UTF-8")
						  	// declares UnsupportedEncodingException, which the outer catch covers.
						  	String param1 = android.util.Base64.encodeToString(MainActivity.authToken.getBytes("UTF-8"), android.util.Base64.DEFAULT);
		 					String param2 = android.util.Base64.encodeToString(lastEid.getBytes("UTF-8"), android.util.Base64.DEFAULT);
		 		
		 					System.out.println("Create SR Notes: " + problemNotes);
		 					System.out.println("Create SR Problem: "+  problemSummary);
		 		
		 					
		 					
							final String url = serverUrl + "/OA_HTML/RACMobilityCreateSR.jsp";
							
							// The initial capacity of 4 matches the four form fields added below.
							final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
							nameValuePairs.add(new BasicNameValuePair("SessionId", param1));
							nameValuePairs.add(new BasicNameValuePair("EquipmentId", param2));
							nameValuePairs.add(new BasicNameValuePair("ProblemSummary",  problemSummary));
							nameValuePairs.add(new BasicNameValuePair("CreateSR", "Create SR"));
							
							// Show loading indicator
							MainActivity.progress = new FixedProgressDialog(mActivity);
							MainActivity.progress.setMessage("Submitting Request Data, Please Wait ...");
							MainActivity.progress.show();
							
							// The Handler is created inside onClick, which runs on the UI thread,
							// so runnables posted to it later run there.
							final Handler h = new Handler();
							
							
							Thread submitThread = new Thread(new Runnable() {
							@Override
							public void run() {
								// doPostS blocks, which is why it runs on this background thread
								// rather than in the click handler.
								final String instr = MainActivity.doPostS(url, nameValuePairs);

								// after callback on main thread use:
								h.post(new Runnable() {
									@Override
									public void run() {
										// The dialog is dismissed before parsing, so it closes on
										// both success and failure.
										MainActivity.progress.dismiss();
										System.out.println("Create SR instr: " + instr);
										try {
											// A response that is not JSON or lacks "message" lands
											// in the catch below, which clears srSubmitted so the
											// user can retry.
											final JSONObject jObject = new JSONObject(instr);
											String instr2 = jObject.getString("message");
											MainActivity.jsonStr4 = instr2;
											MainActivity.srSubmitted = true;
											
											System.out.println("jsonStr4 set to: " + instr2);
											
											((CreateSRActivity)getActivity()).showPageSixFragment();
										} catch (final Exception e1) {
											System.out.println("Problem submitting SR");
											MainActivity.srSubmitted = false;
										}

									}
								});
							}
							});
							submitThread.start();
					   } catch (Exception e) {
						   e.printStackTrace();
					   }
				   	}
				  }
				
			}
			});
		  
		  
		  Button attachButton = (Button) v.findViewById(R.id.attachPhotoBtn);
		  attachButton.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  System.out.println("Line no 26b in ProblemDescFragment " );
					  ((CreateSRActivity)getActivity()).showPageFiveFragment();  
				}
			});
		
		return v;
	}
	  @Override
	  public void onSaveInstanceState(Bundle outState) {
	   // Only the constant 4 is saved under "curChoice"; mCurCheckPosition is not written.
	   super.onSaveInstanceState(outState);
	   // The saved choice is always 4; the spinner index itself is kept.
	   outState.putInt("curChoice", 4);
	   
	  }
	  
	@Override
	  public void onResume(){
		  super.onResume();
		  
		  System.out.println("Line no 60 in onResume in ScanBarCodeFragment ");
		  System.out.println("Line no 60b SRbitmap:" +  MainActivity.bitmap);

		  // After any submission has set srSubmitted, resuming this fragment, for example when
		  // returning from a later page, closes the host activity.
		  if(MainActivity.srSubmitted){
				((CreateSRActivity)getActivity()).finish();
		  }
	  }

	

}
