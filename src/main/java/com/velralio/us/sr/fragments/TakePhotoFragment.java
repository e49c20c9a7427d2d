/*
 * Lets the user take a photo with the device camera and mark it as attached or not. Both the
 * captured Bitmap and the attached flag live in static fields of MainActivity, so they outlive
 * this fragment's views. onCreateView reloads them and wires two buttons: one toggles attachment
 * and the other launches the camera. onActivityResult stores the camera's bitmap and clears the
 * flag, so a new photo always starts unattached. The toggle handler and onResume both turn the
 * local flag into the button label and status text.
 */
package com.velralio.us.sr.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velralio.us.sr.tutlist.MainActivity;
import com.velralio.us.sr.tutlist.R;

public class TakePhotoFragment extends Fragment 
{
	int mCurCheckPosition = 5;
	
	private ImageView imageView;
	private Button attachButton;
	/**
	 * Local copy of the attached state. It is copied to MainActivity.photoAttached on every toggle
	 * and reloaded from there in onCreateView, so the two agree once the views exist.
	 */
	private boolean photoAttached = false;
	
	/**
	 * The status view of this instance's own page.
	 */
	private TextView attachStatus;
	
	protected TakePhotoFragment mTarget  = this;
	
	/**
	 * Passed to startActivityForResult and matched in onActivityResult to pick out the camera's
	 * reply; results with any other code are ignored.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	
	@Override
	public void onResume()
	{
		super.onResume(); 
		 
		// Needs attachButton and attachStatus assigned by onCreateView. The label offers the
		// opposite of the current state: remove when attached, attach when not.
		if (photoAttached)
		{
			attachButton.setText(getString(R.string.remove_photo));
			attachStatus.setText("(" + getString(R.string.attached_msg) + ")");
		}
		else
		{
			attachButton.setText(getString(R.string.attach_photo));
			attachStatus.setText("");
		}
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.pagefive, container, false);
		
		imageView = (ImageView)v.findViewById(R.id.imageView3);
		attachStatus = (TextView)v.findViewById(R.id.photoAttachedStat);
		attachButton = (Button)v.findViewById(R.id.attachPhotoBtn);
		Button takePhotoButton = (Button)v.findViewById(R.id.takePhotoBtn);	
		
		// With no stored bitmap the flag is forced false whatever MainActivity.photoAttached
		// holds, so a page without a photo never shows as attached.
		if (MainActivity.bitmap != null)
		{
			imageView.setImageBitmap(MainActivity.bitmap);
			photoAttached = MainActivity.photoAttached;
			
		}
		else
		{
			photoAttached = false;
		}
		
		attachButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (photoAttached)
		        {
		        	photoAttached = false;
		        }
		        else
		        {
		        	photoAttached = true;
		        }
		        
		        // nothing can be attached without a photo
		        if (MainActivity.bitmap == null)
		        {
		        	photoAttached = false;
		        }
		        
		        if (photoAttached)
				{
		        	attachButton.setText(getString(R.string.remove_photo));	
		        	attachStatus.setText("(" + getString(R.string.attached_msg) + ")");
				}
				else
				{
					attachButton.setText(getString(R.string.attach_photo)); 
					attachStatus.setText(""); 
				}
		        
		        // Published last, so the shared flag matches the label just shown, including the
		        // forced false when no bitmap exists.
		        MainActivity.photoAttached = photoAttached;
			}
		});
		
		takePhotoButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				String fileName = "new-photo-name.jpg";
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, fileName);
				values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");

				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

				startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			}
		});
		
		return v;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{

	    if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) 
	    {
	        if (resultCode == Activity.RESULT_OK) 
	        {
				// No output location was given to the capture intent, so the photo comes back as a
				// Bitmap in the "data" extra. A cancelled capture skips this branch and keeps the
				// earlier bitmap.
				MainActivity.bitmap = (Bitmap)data.getExtras().get("data");
				imageView.setImageBitmap(MainActivity.bitmap);

		    	attachButton.setText(getString(R.string.attach_photo));
		    	attachStatus.setText("");
				photoAttached = false;
				MainActivity.photoAttached = false;
	        }
	    }
	} 
    
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
    	super.onSaveInstanceState(outState);
        mCurCheckPosition = 4;
        outState.putInt("curChoice", mCurCheckPosition);
	}
  
}
