/*
 * Collects a problem description for the equipment in MainActivity.lastEid and posts it to the
 * server as a new service request. The user picks an entry from the problem_list spinner, types
 * notes, or both. The create button builds the form fields and posts them on a background thread
 * through MainActivity.doPostS. Back on the main thread, a Handler either stores the response's
 * "message" in MainActivity.jsonStr4 and asks CreateSRActivity for page six, or shows the server's
 * error text. The shared MainActivity.srSubmitted flag blocks double submission, and once it is
 * set onResume sends the user back to MainActivity.
 */
package com.velralio.us.sr.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Base64;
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
import com.velralio.us.sr.tutlist.EnterContactName;
import com.velralio.us.sr.tutlist.MainActivity;
import com.velralio.us.sr.tutlist.R;
import com.velralio.us.sr.utils.FixedProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ProblemDescFragment extends Fragment {
	
	String lastEid;
	Activity mActivity;
	
	private int GET_CONTACT_ACTIVITY_REQUEST_CODE = 33;
    int mCurCheckPosition = 0;
	/**
	 * Read once at construction, so later changes to MainActivity.serverUrl do not reach this
	 * instance.
	 */
	String serverUrl;
	String problemSelected = null;
	String problemNotes = null;
	
	private EditText et2;
	
	public ProblemDescFragment() {
		serverUrl = MainActivity.serverUrl;
	}
	
	protected void enterContact() {
		Intent i = new Intent(getActivity(), EnterContactName.class);
		i.putExtra("srContact", true);
	    startActivityForResult(i, GET_CONTACT_ACTIVITY_REQUEST_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The contact text comes from the shared MainActivity.srContact, not from the returned
	    // intent.
	    if (requestCode ==  GET_CONTACT_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
	    	et2.setText(MainActivity.srContact);
	    }
	}
	
	@Override
	public void onAttach(Activity myActivity) {
		super.onAttach(myActivity);
		// Stores 2 under "fragmentId" on the host activity's launching intent.
		myActivity.getIntent().putExtra("fragmentId", 2);
		// Kept so the dialogs built in later callbacks have a context.
		mActivity = myActivity;
	}
		
	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) { 
		
		lastEid = MainActivity.lastEid;
		
		View v = inflater.inflate(R.layout.pagefour, container, false);
		
		TextView tv2 = (TextView) v.findViewById(R.id.viewText2);
		tv2.setText(lastEid);

		tv2 = (TextView)v.findViewById(R.id.viewText2);
		tv2.setText(lastEid);
		
        Button kbButton = (Button)v.findViewById(R.id.knowledge_base_button);
        kbButton.setOnClickListener(new Button.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		((CreateSRActivity) getActivity()).showPageThreeFragment();	
        	}
        });
		
		Spinner s1 = (Spinner)v.findViewById(R.id.problem_select);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource((CreateSRActivity) getActivity(), R.array.problem_list,
				             android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s1.setAdapter(adapter);
		s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stays null until the spinner reports a selection. The position decides below
				// whether this text is used.
				problemSelected = parent.getItemAtPosition(position).toString();
				mCurCheckPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		 });

		final EditText et1 = (EditText) v.findViewById(R.id.editText1);
	
		et2 = (EditText) v.findViewById(R.id.editText2);
		et2.setText(MainActivity.srContact);
		et2.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				enterContact();
		    	return true;
			}
		});
		
		
		Button createButton = (Button) v.findViewById(R.id.problemDescBtn); 
        createButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				String authToken;
				String sr;
				
				// Once a request is submitted or shown, the button does nothing.
				if (!MainActivity.srSubmitted) {

				problemNotes = et1.getText().toString().trim();
				final String problemSummary;
				// Positions 0 and 6 count as no specific problem, so only the notes are sent. Any
				// other position with item text T and notes N sends "T:\nN".
				if (mCurCheckPosition == 0 || mCurCheckPosition == 6)
					problemSummary = problemNotes;
				else
					problemSummary = problemSelected + ":\n" + problemNotes;

				// a selected problem or problem notes are required
				System.out.println("pos=" + mCurCheckPosition + "  notes=" + problemNotes + "=");
				// Valid input is a specific problem or non-empty trimmed notes. Position 6 with
				// blank notes goes to the alert below.
				if ((mCurCheckPosition != 0 && mCurCheckPosition !=6) || !("".equals(problemNotes))) {
		    	// Set before the request starts so a second tap during the post is ignored. The
		    	// failure path clears it so the user can retry.
		    	MainActivity.srSubmitted = true;
				try {
					// getBytes("UTF-8") declares a checked exception, which the catch below
					// handles. Base64.DEFAULT output ends with a newline, and that newline is part
					// of the sent value.
					byte[] sbytes = MainActivity.authToken.getBytes("UTF-8");
					authToken = Base64.encodeToString(sbytes, Base64.DEFAULT);
					
					byte[] ubytes = lastEid.getBytes("UTF-8");
					sr = Base64.encodeToString(ubytes, Base64.DEFAULT);
		  		    final String url = serverUrl  + "/OA_HTML/RACMobilityCreateSR_New.jsp";
		            // The capacity of 8 fits the fixed fields. An attached photo adds a ninth
		            // field.
		            final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
		            nameValuePairs.add(new BasicNameValuePair("SessionId", authToken));
				    nameValuePairs.add(new BasicNameValuePair("EquipmentId", sr));
				    // The same encoded id is sent under both EquipmentId and EIDSNumb.
				    nameValuePairs.add(new BasicNameValuePair("EIDSNumb", sr));
				    nameValuePairs.add(new BasicNameValuePair("ProblemSummary", problemSummary));
	  		    	nameValuePairs.add(new BasicNameValuePair("AdditionalContactName", MainActivity.srContactRec.get("NAME1") + " " + MainActivity.srContactRec.get("NAME2")));
		    		nameValuePairs.add(new BasicNameValuePair("AdditionalEmailAdd", MainActivity.srContactRec.get("EMAIL")));
		    		nameValuePairs.add(new BasicNameValuePair("AdditionalPhoneNumb", MainActivity.srContactRec.get("PHONE")));
				    nameValuePairs.add(new BasicNameValuePair("CreateSR", "Create SR"));
				    if (MainActivity.photoAttached)
						nameValuePairs.add(new BasicNameValuePair("AttachPhoto", "true"));
	                // Held in a static field so the posted runnable can dismiss the same dialog.
	                MainActivity.progress=new FixedProgressDialog(mActivity);
                    MainActivity.progress.setMessage("Submitting Request Data, Please Wait ...");
                    MainActivity.progress.show();
                    // Created on the main thread inside the click handler, so posted runnables run
                    // where views and dialogs may be touched.
                    final Handler h = new Handler(); 
                    
                    Thread rssThread = new Thread(new Runnable() {
                    public void run(){
                        // A blocking network call, kept off the main thread.
                        final String instr = MainActivity.doPostS(url, nameValuePairs);
                        h.post(new Runnable() {
                            public void run() {
                                MainActivity.progress.dismiss();
                                try {
        							// Success needs a JSON object with a "message" key. Its string
        							// value is stored for FinalSRCreateFragment, which parses it
        							// again as JSON.
        							JSONObject json1 = new JSONObject(instr);
        							String str = json1.getString("message");
        							MainActivity.jsonStr4 = str;
        							MainActivity.srSubmitted = true;
        							// A page that was left in the meantime has no activity to switch.
        							if (isAdded()) ((CreateSRActivity) getActivity()).showPageSixFragment();
        						}
        						catch(Exception e) {
        						    // Reached when the response is not JSON or has no "message"
        						    // key.
        						    MainActivity.srSubmitted = false;
        							String myMessage = "Unknown Error";
        						    try {
           							// getString coerces a nested object to its text, so "fault"
           							// parses again whether it holds an object or a JSON-encoded
           							// string. If "errorMessage" cannot be found, the message stays
           							// "Unknown Error".
           							JSONObject json1 = new JSONObject(instr);
        							String str = json1.getString("fault");
        							json1 = new JSONObject(str);
        							str = json1.getString("errorMessage");
        							myMessage = str;
        						    }catch(Exception e3) {
        						    	e3.printStackTrace();
        						    }
        						    // getString for the resource text and the dialog both need the
        						    // fragment to still be attached.
        						    if (!isAdded()) return;  // the page was left while the request ran
        						    
        		                    AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();  
        					        alertDialog.setTitle("Unexpected Error!");  
        					        alertDialog.setMessage("Service request creation failed. Please contact Acme Customer Support at " 
        					        + getString(R.string.reachnum_str) + "  " + myMessage);  
        					        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {  
        					            public void onClick(DialogInterface dialog, int which) {  
        					            }  
        					        });   
        					        alertDialog.setIcon(R.drawable.ricoh_app_button_blue_57);
        					        alertDialog.show();	
        						}
                            }
                        });
                   }});
                    // The thread is not joined, so the fragment may already be detached when the
                    // response arrives.
                    rssThread.start();
			
				} catch (Exception e) {
					e.printStackTrace();
				}

				} else {
                    // Shown when no specific problem is selected and the notes are blank. Nothing
                    // is sent.
                    AlertDialog alertDialog = new AlertDialog.Builder((CreateSRActivity) getActivity()).create();  
			        alertDialog.setTitle("Select or Enter a problem description ...");  
			        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {  
			            public void onClick(DialogInterface dialog, int whichButton) {  
					    } 
			        });  
			        alertDialog.show();					
				}
        	
				}
			}
		});	 
        
        Button attachButton = (Button) v.findViewById(R.id.attachPhotoBtn); 
        attachButton.setOnClickListener(new Button.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		((CreateSRActivity) getActivity()).showPageFiveFragment();      		
        	}
        });

        return v;
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "curChoice" key that FinalSRCreateFragment uses.
        outState.putInt("curChoice", mCurCheckPosition);
    }
	
    @Override
    public void onResume() {
    	super.onResume();
    	
   	    // Coming back to this page after a submission has already started or finished, for example
   	    // from page six, restarts MainActivity with CLEAR_TOP.
   	    if (MainActivity.srSubmitted) {
    		Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("restart", true);
            startActivity(intent);
   	    }
    }
        
}
