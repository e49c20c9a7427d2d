/*
 * Inflates the contactricoh layout, hides its button1 with GONE so it takes no space, and returns
 * the view for the host activity's fragment manager to place.
 */
package com.velralio.us.sr.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velralio.us.sr.tutlist.R;

/**
 * Contact page shown in ContactRicohActivity's fragment container. Its button1 is hidden, as in
 * ContactRicohActivity2.
 */
public class ContactRicohFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// false: the fragment manager attaches the returned view itself, so attaching it here as
		// well would add it twice.
		View v = inflater.inflate(R.layout.contactricoh, container, false);
		v.findViewById(R.id.button1).setVisibility(View.GONE);
		return v;
	}
}
