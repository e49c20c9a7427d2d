/*
 * Fills up to ten WebViews with links to knowledge-base articles listed in the JSON array
 * MainActivity.jsonStr3. Each element gives the link text in "ErrorDetails" and the target in
 * "ErrorURL", and both are HTML-escaped before they go into an anchor. If parsing or a lookup
 * fails, the first WebView shows a fixed message instead. The loop also rebuilds the shared
 * MainActivity.srContact text from srContactRec, and ProblemDescFragment shows that text in its
 * contact field.
 */
package com.velralio.us.sr.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velralio.us.sr.tutlist.MainActivity;
import com.velralio.us.sr.tutlist.R;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class KnowledgeBaseFragment extends Fragment {
	
	@Override
	public void onAttach(Activity myActivity) {
		super.onAttach(myActivity);
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onCreate(Bundle myBundle) {
		super.onCreate(myBundle);
	}
	
	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) { 
		
        
		int[] wvArray ;
		// The ids are in display order. The array length caps how many articles can be shown.
		int[] KB_TOPICS10 = {
	                      R.id.wv1, R.id.wv2, R.id.wv3, R.id.wv4, R.id.wv5, 
	                      R.id.wv6, R.id.wv7, R.id.wv8, R.id.wv9, R.id.wv10 };
		
		wvArray = KB_TOPICS10;  
			
		View v = inflater.inflate(R.layout.webview_1, container, false); 
		JSONArray jarray;
		String mURL;
		String errText;
	    try {
	    jarray = new JSONArray(MainActivity.jsonStr3);
        // Stops at the shorter of the two lengths. With 14 articles only the first 10 appear. With
        // 3 articles, wv4 to wv10 stay empty.
        for (int i=0; ((i < jarray.length()) && (i < wvArray.length)); i++){
        	
            JSONObject jb = jarray.getJSONObject(i);
           // getString throws on a missing key. Control then jumps to the catch after earlier
           // links were already loaded, and wv1 is overwritten with the error text.
           String mTopic = jb.getString("ErrorDetails");
           mURL  = jb.getString("ErrorURL");
           // This gives the same text on every pass, so it is set only when the array has at least
           // one element.
           MainActivity.srContact = MainActivity.srContactRec.get("NAME1") + " " + MainActivity.srContactRec.get("NAME2") + "\n"
        		                    + "Email: " + MainActivity.srContactRec.get("EMAIL") + "\n" + "Tel: " + MainActivity.srContactRec.get("PHONE");
           System.out.println("SETTING sr contact: " + MainActivity.srContact);
          WebView wv = (WebView) v.findViewById(wvArray[i]);
          // The href is single-quoted. Escaping ' as &apos; stops a quote inside the URL from
          // ending the attribute early.
          wv.loadData("<a href=" + "'" + escapeHtml(mURL) + "'" + ">" + escapeHtml(mTopic) + "</a>", "text/html", "utf-8");
        }

	    } catch(Exception e) {
	    	errText = "No Articles Found for this Model";
	    	e.printStackTrace();
	    	// Any exception lands here, including input that is not a JSON array. The message
	    	// always goes to the first slot.
	    	WebView wv = (WebView) v.findViewById(wvArray[0]);
	    	wv.loadData(errText, "text/html", "utf-8");
	    }
				
        return v;
	}

	/**
	 * Replaces the five characters special in HTML text and quoted attributes. For example, "a<b &
	 * 'c'" becomes "a&lt;b &amp; &apos;c&apos;".
	 */
	private static String escapeHtml(String s) {
		// The length is only an initial capacity. The builder grows when entities lengthen the
		// text, for example "&" becoming 5 characters.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
