/*
 * Hosts a tab screen whose three tabs each run a separate activity, and holds app-wide session
 * state in public static fields that other screens read and write. onCreate clears per-session
 * fields, reads the saved "eId", "mName" and "mPass" values from shared preferences, starts the
 * login activity unless the intent asks for a restart, and then builds the tabs. onStop writes
 * those same preference keys back. doPostS sends one blocking POST through a single shared
 * HttpClient and returns the whole response body as a string. doPostS1q and doPostS1b run doPostS
 * on a worker thread behind the progress dialog and wait for it to finish.
 */
package com.velralio.us.sr.tutlist;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.velralio.us.sr.utils.FixedProgressDialog;


import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {

    //Static Variables
    public static String prefsName = "MyPrefsFile";
    /**
     * Starts as "0000" but onCreate replaces it with the stored "eId" value, whose default is
     * null, so after startup it can be null; onStop saves whatever it holds.
     */
    public static String lastEid = "0000";
    public static URL url;
    public static final String PREFS_NAME = "MyPrefsFile";
    public static String instanceId = "";
    public static String mName = null;
    public static String mPass = null;
    /**
     * Set true in onCreate only when both stored values are non-empty; onStop uses it to choose
     * between saving the credentials and blanking them.
     */
    public static Boolean mRememberMe = false;
    public static String authToken = null;
    /**
     * onCreate clears only jsonStr1 to jsonStr3; the other three keep their values across a new
     * onCreate in the same process.
     */
    public static String jsonStr1 = null;
    public static String jsonStr2 = null;
    public static String jsonStr3 = null;
    public static String jsonStr4 = null;
    public static String jsonStr5 = null;
    public static String jsonStr6 = null;
    public static Boolean srSubmitted = false;
    public static Boolean reScan = false;
    
    /**
     * tabId holds the tag of the current tab; onTabChanged reads it as the previous tab before
     * overwriting it.
     */
    public static String tabId = "";
    public static int tabId2 = 0;
    public static String sessionId = null;
    /**
     * doPostS reads bitmap only when photoAttached is true, so both must be set together.
     */
    public static Bitmap bitmap = null;
    public static Boolean photoAttached = false;
    /**
     * doPostS sets this to "No Response" on an IOException and does not clear it on success.
     */
    public static String httpFault="";
    
    /**
     * Created in onCreate; doPostS1q and doPostS1b call it directly, so onCreate must have run
     * first.
     */
    public static FixedProgressDialog progress;

	public static HashMap<String, String> srContactRec = new HashMap<String, String>();
	public static String srContact = "";

    public String getLastEid() {
        return lastEid;
    }

    public static void setLastEid(String myEid) {
        lastEid = myEid;
    }
    
    /**
     * Starts the login activity if not already logged in
     */
    protected void launchLogin() {
        // Request code 0; onActivityResult handles the result without checking the code.
        Intent i = new Intent(this, LoginActivity.class);
        startActivityForResult(i, 0);  
   }
  
    /** 
     * Gets called after the login activity closes
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled login, closes this tab host as
        // well.
        if (resultCode != RESULT_OK) 
            // if the back button was pressed from the login screen, 
            // end the parent activity also
            this.finish();  
    }
    
    TabHost tabHost; 
    public static String serverUrl = "https://m.myricoh.com";
    
    /**
     * Built once when the class loads and shared by every doPostS call from any thread.
     */
    public static HttpClient client = getNewHttpClient();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Title Settings");
        // check if there is a restart intent
        boolean restart = getIntent().getBooleanExtra("restart", false);
        progress = new FixedProgressDialog(this);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        
        // load the main layout to be displayed while starting up
         setContentView(R.layout.main);
       
        setProgressBarIndeterminateVisibility(true);  ///< show the indeterminate progress bar
        // Resets the attachment and submission flags so that nothing from an earlier run is sent
        // again.
        bitmap=null;
        photoAttached = false;
        srSubmitted = false;
        jsonStr1=null;
        jsonStr2=null;
        jsonStr3=null;
        
        try{
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            lastEid = settings.getString("eId", null);
            mName = settings.getString("mName", null);
            mPass = settings.getString("mPass", null);

            // When remember-me is off, onStop stores empty strings, so this check keeps it off on
            // the next start.
            if(mName.length() > 0 && mPass.length() > 0){
            	mRememberMe = true;
            }
        }catch (Exception e){
        	e.printStackTrace();
        }
        
        // A normal start shows login; an intent with "restart" set to true skips it.
        if(!restart){
        	try{
        		launchLogin();  ///< if not already logged in, launch login activity
        	}catch (Exception e) {  
            	e.printStackTrace();
            }
        }
        // TabActivity needs a TabHost with the id android.R.id.tabhost in the layout loaded above.
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        tabHost.setOnTabChangedListener(this);

        // More Tab
        TextView txtTab = new TextView(this);
        txtTab.setText("More");
        txtTab.setPadding(8, 9, 8, 9);
        txtTab.setTextSize(10);
        txtTab.setTextSize(8);
        txtTab.setGravity(Gravity.CENTER);
        txtTab.setBackgroundResource(R.drawable.button_border2);
        
        
        // Tab for tab1
        TabSpec firstTabSpec = tabHost.newTabSpec("tid1");
        // Tab for tab2
         TabSpec secondTabSpec = tabHost.newTabSpec("tid2");
        // Tab for tab3
        TabSpec thirdTabSpec = tabHost.newTabSpec("tid3");
        // Tab for more
        TabSpec fourthTabSpec = tabHost.newTabSpec("tid4");
        // setting Title and Intent for the first Tab
        Intent int1 = new Intent(this, CreateSRActivity.class);
        int1.putExtra("tab1", "CreateSR");
        firstTabSpec.setIndicator("Request Service\n Order Supplies").setContent(int1);
        
        Intent int2 = new Intent(this, ServiceHistoryActivity.class);
        int2.putExtra("tab2", "ServiceHistory");
        secondTabSpec.setIndicator("  View\nHistory").setContent(int2);
        Intent int3 = new Intent(this, PhoneTreeHome.class);
        int3.putExtra("tab3", "ContactRicoh");
        thirdTabSpec.setIndicator(getString(R.string.tab_contact_ricoh)).setContent(int3);
        
        Intent int4 = new Intent(this, ContactRicohActivity.class);
        int4.putExtra("tab4", "More");
        fourthTabSpec.setIndicator(getString(R.string.tab_more)).setContent(int4);

         //Adding the TabSpecs to TabHost
        tabHost.addTab(firstTabSpec); // Adding SR create tab
        tabHost.addTab(secondTabSpec); // Adding ServiceHistory tab
        tabHost.addTab(thirdTabSpec); // Adding Contact Ricoh tab

        float progWidth; 
        float d = getResources().getDisplayMetrics().density;
        // Converts 35 dp to pixels: at density 2.0 this is 70 px; at 1.5 it is 52.5, which the
        // cast truncates to 52.
        progWidth = 35 * d;
        tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = (int) progWidth;
        tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = (int) progWidth;
        tabHost.getTabWidget().getChildAt(2).getLayoutParams().height = (int) progWidth;
   
    }

    // Method to convert the InputStream from remote server to a collective String
    public static String readStream(InputStream in)
    {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
       try {
         // readLine drops line breaks, so a body of "a\nb" comes back as "ab"; the reader uses a
         // buffer of 8192 chars.
         reader = new BufferedReader(new InputStreamReader(in),8192);
         String line = "";
         while ((line = reader.readLine()) != null) {
           builder.append(line);
         }
       } catch (IOException e) {
         e.printStackTrace();
       } finally {
         if (reader != null) {
           try {
             reader.close();
           } catch (IOException e) {
             e.printStackTrace();
           }
         }
       }
       return builder.toString();
    }

    @Override
    public void onTabChanged(String tid) {
    // tabId still holds the previous tab here: leaving tid1 sets tabId2 to 0 and leaving tid2 sets
    // it to 1; leaving any other tab keeps the old tabId2.
    if (tabId != null) {
          if (tabId.equals("tid1")) { // previous tab ID
       	    tabId2 = 0;       
    	}
    	if (tabId.equals("tid2")) { // previous tab ID
    	    tabId2 = 1;       
        }
    }
         
    tabId = tid;

    }
    
  @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onRestoreInstanceState does not read this value back.
        outState.putInt("counter", 1);
       }

  @Override
  protected void onStop() {
      super.onStop();
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
       
       // The keys match the ones onCreate reads: "eId", "mName" and "mPass".
       editor.putString("eId", lastEid);
       

        if(mRememberMe){
        	editor.putString("mName", mName);
        	editor.putString("mPass", mPass);
        }else{
        	editor.putString("mName", "");
        	editor.putString("mPass", "");
        }

        // commit writes the values synchronously before onStop returns.
        editor.commit();
	}
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      // Returning true lets the menu show, though this method adds no items.
      super.onCreateOptionsMenu(menu);
      return true;
  }
  
  @Override
    public void onRestoreInstanceState(Bundle instate) {
        super.onRestoreInstanceState(instate);
       }
  
  /**
   * Shows the dialog, runs doPostS on a new thread and blocks the caller in join until it ends.
   * The dismiss is posted to the Handler of the calling thread, so it runs only after this method
   * returns. new Handler() needs a Looper on the calling thread.
   */
  public static String doPostS1q(final String targetURL, final List<NameValuePair> nameValuePairs) throws InterruptedException
  {
	  progress.setMessage("Please Wait ...");
	  progress.show();
	  final Handler h = new Handler();
	  Thread t = new Thread() {
		  
		 
      	@Override
      	public void run() {
      		
      		// The result passes through the static instr2, which both wrappers share; join makes
      		// this write visible to the caller before it reads instr2.
      		instr2 = doPostS(targetURL, nameValuePairs);
      		// dismiss the progress dialog through the handler
      		h.post(new Runnable() {
          
   				@Override
   				public void run() {
      				progress.dismiss();
      			}
      		});
      	}
      };
     t.start();
     t.join();  // wait for thread to complete

     return instr2;
  }
  
public static String instr2; 
  /**
   * Same as doPostS1q, but the calling thread dismisses the dialog itself right after join
   * returns.
   */
  public static String doPostS1b(final String targetURL, final List<NameValuePair> nameValuePairs) throws InterruptedException
  {
	  progress.setMessage("Please Wait ...");
	  progress.show();
	 
	  Thread t = new Thread() {
		  
		 
      	@Override
      	public void run() {
      		
      		instr2 = doPostS(targetURL, nameValuePairs);
      	}	      			

      };
     t.start();
     t.join();  // wait for thread to complete
     
     progress.dismiss();  ///< dismiss the progress dialog
     
     return instr2;
  }
  
  
  public static String doPostS(String targetURL, List<NameValuePair> nameValuePairs) {
      
      StringBuilder builder = new StringBuilder();
      
      String fileName = "SR_image.jpeg";
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ByteArrayBody bab = null;

      // Compresses the bitmap in memory as JPEG at quality 50; if compression throws, bab stays
      // null.
      if(photoAttached){

    	  try {
    	  bitmap.compress(CompressFormat.JPEG, 50, bos);
    	  byte[] data = bos.toByteArray();
    	  bab = new ByteArrayBody(data, fileName);
    	  } catch (Exception e) {
    		  e.printStackTrace();
    	  }
      }

      // New Multipart HTTPPOST
      
     MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

      HttpPost httpPost = new HttpPost(targetURL);
      try {
    	  // A pair named "AttachPhoto" (any case) becomes the image part "SRAttachmentImage";
    	  // every other pair becomes a UTF-8 text part under its own name.
    	  for(int i = 0; i < nameValuePairs.size(); i++){
      		
      		if(nameValuePairs.get(i).getName().equalsIgnoreCase("AttachPhoto")){
      			
          	        reqEntity.addPart("SRAttachmentImage", bab);
      		}else{
      			
      			reqEntity.addPart(nameValuePairs.get(i).getName(), new StringBody(nameValuePairs.get(i).getValue(), Charset.forName("UTF-8")));
      		}
      	}
      } catch (Exception e) {
    	  e.printStackTrace();
      }
      try {
    	  // The multipart body is used only when a photo is attached; otherwise the pairs are sent
    	  // URL-encoded, and an "AttachPhoto" pair goes as a plain field.
    	  if(photoAttached)
    	     httpPost.setEntity(reqEntity);
    	     else
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

          HttpParams params = new BasicHttpParams();
          HttpConnectionParams.setConnectionTimeout(params, 120000); // connection timeout - 2 minutes
          HttpConnectionParams.setSoTimeout(params, 120000); // socket timeout - 2 minutes
          
          // These parameters apply to this request only: a 2-minute connect timeout and a 2-minute
          // read timeout.
          httpPost.setParams(params);

         HttpResponse response = client.execute(httpPost);

          // The response body is read with the same line joining as readStream, so line breaks are
          // dropped.
          BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()),8192);

          String line = "";

          try {
          while ((line = rd.readLine()) != null) {

          builder.append(line);

          }
          } finally {
              rd.close();  // releases the connection also when a read fails
          }
       } catch (IOException e) {
          // return a fault response when the server does not answer
    	  httpFault = "No Response";
    	  // Callers always get a JSON string back, here one with errorCode "E", instead of an
    	  // empty body or an exception.
    	  builder.append("{\"fault\":{\"errorCode\":\"E\",\"errorMessage\":\"No Response from server.  Please try again later.\"},\"type\":\"Response\"}");
          e.printStackTrace();
      }
      return builder.toString();
  }
  
  /*SSL MODS for client*/
    public static HttpClient getNewHttpClient() {
        try {
            // Uses the default SSL socket factory with strict hostname checking.
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // Plain sockets serve http on port 80, and the SSL factory serves https on port 443.
            registry.register(new Scheme("https", sf, 443));

            // The thread-safe manager lets the single static client serve the worker threads
            // started by the POST wrappers.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // If any setup step throws, the client falls back to DefaultHttpClient's own defaults,
            // without the settings above.
            return new DefaultHttpClient();
        }
    }


}
