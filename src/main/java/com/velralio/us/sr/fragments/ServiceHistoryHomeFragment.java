/*
 * Lists up to five service requests taken from MainActivity.jsonStr2 and rebuilds the list on
 * every resume. Each row reads "date : incidentNumber : status", for example "d : 7 : OPEN". When
 * the history cannot be read, the list shows a placeholder row. A tap on a filled row stores its
 * index for ServiceHistoryActivity and opens the detail page.
 */
package com.velralio.us.sr.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velralio.us.sr.tutlist.MainActivity;
import com.velralio.us.sr.tutlist.R;
import com.velralio.us.sr.tutlist.ServiceHistoryActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceHistoryHomeFragment extends ListFragment {
	/**
	 * The adapter always has exactly five rows; unused rows stay "".
	 */
	String srHist [] = new String[5];
	boolean histExists = false;
	
	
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
    public void onResume() {
        super.onResume();

        // Rows are reset on each resume so that entries from an earlier reply do not linger.
        for (int i=0; i < srHist.length; i++) {
        	srHist[i] = "";
		}
        srHist[0] = "No Service History Found";
        histExists = false;
		JSONObject jsonObject1 = null;
		try {
			String instr = MainActivity.jsonStr2;
			jsonObject1 = new JSONObject(instr);
			instr = jsonObject1.getString("message");
			try {
				JSONArray jsonArray = new JSONArray(instr);
				for (int i=0; i < jsonArray.length(); i++) {
					JSONObject anObject = jsonArray.getJSONObject(i);
					// Entries beyond the fifth get no row, but they are still read. A missing key
					// in any entry throws and leaves histExists false.
					if (i < 5) {
						srHist[i] = anObject.getString("date") + " : " + anObject.getString("incidentNumber") + " : " + anObject.getString("status");
					}
				}
				histExists = true;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        ListView mlv = getListView();

        setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.listview_1, R.id.list_content, srHist));
        mlv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

	@Override
	public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {
		// Taps do nothing unless the history parsed, so the placeholder and blank rows are not
		// clickable.
		if (histExists && !"".equals(srHist[pos])) {
			// Row index equals array index, because rows are filled in order; the detail page uses
			// it to pick the same entry.
			ServiceHistoryActivity.histItemSelected = pos;
			((ServiceHistoryActivity) getActivity()).showPageFourFragment();			
		}
	}
}
