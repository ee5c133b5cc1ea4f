/*
 * Shows a zoomable image from the "ImagePath" extra with a back button, using the reader
 * brightness stored in GoogleVersionPreferences. onCreate loads the image, binds a
 * PhotoViewAttacher and keeps the window attributes. onResume writes the brightness into those
 * attributes and wires the back button. Leaving through finish uses a slide transition.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EpubReaderImageNormal extends Activity {
	public ImageView mZoomTopView;
	private PhotoViewAttacher mAttacher;
	public static final String EPUB_IMAGE_PATH_NORMAL = "ImagePath";

	private GoogleVersionPreferences mGooglePreferences;
	public ImageView backButton;
	/**
	 * Kept from onCreate so that onResume updates screenBrightness on this same attribute object.
	 */
	WindowManager.LayoutParams windowAttributes;
	

	final Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
	final Animation fadeOut =new AlphaAnimation(1.0f, 0.0f);
	@Override
	public void finish() {
		
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	public void makeInvisible(){
		
		// Toggles the back button between visible and gone with a one-second fade; an INVISIBLE
		// button is left as it is.
		if(backButton.getVisibility()==View.VISIBLE){
		    backButton.startAnimation(fadeOut);
		    backButton.setVisibility(View.GONE);
		   
		 }
		
		else if(backButton.getVisibility()==View.GONE)
			{
		    backButton.startAnimation(fadeIn);
		    backButton.setVisibility(View.VISIBLE);
		}
	
	}
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epubreadertap_image_normal);
		fadeIn.setDuration(1000);
		fadeOut.setDuration(1000);
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(EpubReaderImageNormal.this);
		windowAttributes = getWindow().getAttributes();
		
		// The extra must be present and hold a URI string; getExtras() is null when the intent
		// carries no extras.
		String path=getIntent().getExtras().getString(EPUB_IMAGE_PATH_NORMAL);
		mZoomTopView=(ImageView) findViewById(R.id.epubreader_image_norm);
		backButton=(ImageView)findViewById(R.id.backButton_norm);
		 Uri imageUri=Uri.parse(path);
		 mZoomTopView.setImageURI(imageUri);
		 mAttacher = new PhotoViewAttacher(mZoomTopView);
		 mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		 
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		
		// Read on every resume, so the latest stored brightness value is used each time the
		// activity comes back.
		windowAttributes.screenBrightness = mGooglePreferences
				.getReaderBrightness();
	
        
		 backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Routed through onBackPressed so the button behaves like the system back key.
					onBackPressed();
					
				}
			 });
		
		 super.onResume();
	}

	private class PhotoTapListener implements  PhotoViewAttacher.OnPhotoTapListener{

	

		/* (non-Javadoc)
		 * @see uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener#onPhotoTap(android.view.View, float, float)
		 */
		@Override
		public void onPhotoTap(View view, float x, float y) {
			
		}
		
	}

}
