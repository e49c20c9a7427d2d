/*
 * Lets the user choose which server the app talks to and shows whether WiFi is connected. The
 * choice is written straight into the static MainActivity.serverUrl as soon as a radio button
 * changes, so Done only closes the screen.
 */
package com.velralio.us.sr.tutlist;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class SelectEnv extends Activity {

	int GET_CONTACT_ACTIVITY_REQUEST_CODE = 33;
	EditText et2;
	String instr;
	String errorMessage, errorCode;
	private RadioGroup radioGroup1;
	private RadioButton radioButton;

    /**
     * Asks the connectivity service about the WiFi network only; any other connection type still
     * returns false. When connected, it also shows a short toast.
     */
    public boolean checkWifi(){
        boolean connected = true;
        ConnectivityManager connManager;
        connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(wifi.isConnected()){
            String message = "--------- wifi is connected --------";
            System.out.println(message);
            Toast.makeText(
                    getBaseContext(),
                    "Wifi is connected",
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        connected = false;
        return connected;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_env);
		
		et2 = (EditText) findViewById(R.id.editText2);
		
		RadioButton radio0 = (RadioButton) findViewById(R.id.radio0);
		RadioButton radio1 = (RadioButton) findViewById(R.id.radio1);
		TextView tv1 = (TextView) findViewById(R.id.textView0);
		
		// Pre-checks the button matching the current URL; if it matches neither, no button starts
		// checked.
		if (MainActivity.serverUrl.equals("https://prod-server.example")) {
			radio0.setChecked(true);
		}

		if (MainActivity.serverUrl.equals("http://dev-server.example:8010")) {
			radio1.setChecked(true);
		}
		if (checkWifi()) {
			tv1.setText("WiFi is connected");
		}

		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		// Fires on every check change and applies the new server URL at once; there is no cancel.
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		            int selectedId = radioGroup1.getCheckedRadioButtonId();
		            radioButton = (RadioButton) findViewById(selectedId);
		            System.out.println("Radio group button clickd  - radio=" + radioButton.getText());
		            
		            // radio0 maps to one fixed URL, and every other checked button maps to the
		            // second one.
		            if (selectedId == R.id.radio0)
		            {
		            	System.out.println("pocr");
		            	MainActivity.serverUrl = "https://prod-server.example";
		            }
		            else
		            {
		            	System.out.println("dev");
		            	MainActivity.serverUrl = "http://dev-server.example:8010";
		            }
		    }
		});		
		
		Button doneButton = (Button) findViewById(R.id.button1);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing is enough because the listener has already stored the selection.
				finish();
			}
		});
	}

}
