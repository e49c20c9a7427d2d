/*
 * A ProgressDialog that keeps a reference to its built-in progress bar and, when it starts while
 * indeterminate, hides and then re-shows that bar.
 */
package com.velralio.us.sr.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

public class FixedProgressDialog extends ProgressDialog {
	
	private ProgressBar mProgress;
	
	public FixedProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public FixedProgressDialog(Context context) {
		super(context);
	}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState); 
			// The reference is kept only when the platform progress id resolves to a ProgressBar,
			// so onStart has to allow for null.
			View progressBar = findViewById(android.R.id.progress);           if (progressBar instanceof ProgressBar) { 
				mProgress = (ProgressBar)progressBar;                            
				} 
			} 
	
		@Override
		public void onStart() {
			super.onStart();
			// Re-trigger the "indeterminate" state of the ProgressBar if we need to.  
			if (this.isIndeterminate() && mProgress != null) {                          
				mProgress.setVisibility(View.GONE);                          
				mProgress.setVisibility(View.VISIBLE);                  
				}         
			}
	
		}
