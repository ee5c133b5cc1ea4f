/*
 * Shows a zoomable image with an HTML figure label and caption, all passed as intent extras. Views
 * are looked up and filled in onResume, where a new PhotoViewAttacher is bound after any previous
 * one is cleaned up, and onDestroy cleans up the last one. Tapping the photo toggles the label,
 * the caption and the back button together with one-second fades. The back button calls finish,
 * which leaves with a slide transition.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EpubReaderImageEnhanced extends Activity  {
	public ImageView mZoomTopView;
	private PhotoViewAttacher mAttacher;
	public static final String EPUB_IMAGE_LABEL = "ImageLabel";
	public static final String EPUB_IMAGE_PATH = "ImagePath";
	public static final String EPUB_IMAGE_CAPTION = "ImageCaption";
	public TextView captionView;
	public TextView figlabeView;
	public ImageView backButton;
	
	

	/**
	 * Both animations are shared by all three views, and onCreate sets each to 1000 ms.
	 */
	final Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
	final Animation fadeOut =new AlphaAnimation(1.0f, 0.0f);
	@Override
	public void finish() {
		
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	public void makeInvisible(){
		// Toggles only when all three views share a state: if all are visible they fade out, and
		// if all are gone they fade in. Any mixed state, or an INVISIBLE view, leaves them
		// unchanged.
		if(captionView.getVisibility()==View.VISIBLE && figlabeView.getVisibility()==View.VISIBLE && backButton.getVisibility()==View.VISIBLE){
			captionView.startAnimation(fadeOut);
			captionView.setVisibility(View.GONE);
			
			figlabeView.startAnimation(fadeOut);
			figlabeView.setVisibility(View.GONE);
			
		    backButton.startAnimation(fadeOut);
		    backButton.setVisibility(View.GONE);
		   
		 
		 }
		else if(captionView.getVisibility()==View.GONE && figlabeView.getVisibility()==View.GONE && backButton.getVisibility()==View.GONE )
			{
			captionView.startAnimation(fadeIn);
			captionView.setVisibility(View.VISIBLE);
			
			
	    	figlabeView.startAnimation(fadeIn);
	    	figlabeView.setVisibility(View.VISIBLE);
		
	    	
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
		setContentView(R.layout.epubreadertap_image1);
		fadeIn.setDuration(1000);
		fadeOut.setDuration(1000);
		super.onCreate(savedInstanceState);
		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAttacher.cleanup();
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
		mZoomTopView=(ImageView) findViewById(R.id.epubreader_image);
		captionView=(TextView)findViewById(R.id.epubreader_imagewebview1);
		figlabeView=(TextView)findViewById(R.id.epubreader_imagewebview);
		backButton=(ImageView)findViewById(R.id.backButton);
		 // getExtras() is null when the intent carries no extras, so the launching intent must
		 // supply them. The path is parsed as a URI string, not as a file path.
		 String path=getIntent().getExtras().getString(EPUB_IMAGE_PATH);
		 String description=getIntent().getExtras().getString(EPUB_IMAGE_CAPTION);
		 String figLabel = getIntent().getExtras().getString(EPUB_IMAGE_LABEL);
		
		 backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					finish();
				}
			 });
		 
		 Uri imageUri=Uri.parse(path);
		 Log.e("image description",figLabel);
		figlabeView.setText(Html.fromHtml(figLabel));
		Log.e("image description html",""+Html.fromHtml(figLabel));
		captionView.setText(Html.fromHtml(description));
		mZoomTopView.setImageURI(imageUri);
		 // onResume can run more than once, so the previous attacher is cleaned up before a new
		 // one is bound to the same view.
		 if (mAttacher != null) {
			 mAttacher.cleanup();
		 }
		 mAttacher = new PhotoViewAttacher(mZoomTopView);
		 mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		 super.onResume();
	}

	private class PhotoTapListener implements  PhotoViewAttacher.OnPhotoTapListener{

	

		/* (non-Javadoc)
		 * @see uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener#onPhotoTap(android.view.View, float, float)
		 */
		@Override
		public void onPhotoTap(View view, float x, float y) {
			
			makeInvisible();
			
			
		}
		
	}

}
