/*
 * Shows one encrypted book page, such as a table, in a zoomable WebView. onCreate sets the layout,
 * the gesture detector and the security module. onResume runs after it and again on every return
 * to the screen; it reads the page path from the intent, derives a key from ReaderActivity.bookId,
 * decrypts the page and loads the HTML. The back button and the back key both end in finish, which
 * plays a slide-out transition.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

public class EpubreaderTable extends Activity implements
		GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{
	public static final String EPUB_TABLE_PATH="TablePath";
	public static final String EPUB_TABLE_CAPTION="TableCaption";
	public ImageView tablebackButton;
	public WebView tableSource;
	public TextView tableCaptionView;
	public GestureDetector detectTap;
	public GestureDetector.SimpleOnGestureListener gestureTable ;
	 /**
	  * One-second fades; their durations are set in onCreate.
	  */
	 final Animation fadeIn = new AlphaAnimation(0f, 1f);
	 final Animation fadeOut = new AlphaAnimation(1f, 0f);
	private Security mSecurity;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.enhanced_table);
		fadeIn.setDuration(1000);
		fadeOut.setDuration(1000);
		// The activity is both gesture listener types, so the detector reports to the no-op
		// callbacks below.
		detectTap = new GestureDetector(this, this);
		
		  int nSecurityModuleKeyId=0;
		  // Key id 0 selects the module, which must exist before onResume uses it to decrypt the
		  // user id.
		  mSecurity = SecurityProvider.getSecurityModule(this,nSecurityModuleKeyId);
        
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();

	}
	
	 @Override
     protected void onPause() {
         super.onPause();
     }
	 
	@Override
    public void finish(){
        super.finish();
        // Runs right after finish, so the back button and the back key, which ends in finish, both
        // leave with a slide to the right.
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);

    }
	 @Override
     protected void onResume() {
		 tableSource=(WebView)findViewById(R.id.epubreader_table);
		 tablebackButton=(ImageView)findViewById(R.id.backButton_table);
		// The path is both the encrypted file to decrypt and the base URL for the loaded HTML.
		String url=getIntent().getExtras().getString(EPUB_TABLE_PATH);
		String caption=getIntent().getExtras().getString(EPUB_TABLE_CAPTION);
		
		tablebackButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					finish();
					
				}
			});
        
        GoogleVersionPreferences googleAppVersion= GoogleVersionPreferences.getGoogleAppVersion(this);
		// A per-book identifier for ReaderActivity.bookId goes to decryptUserId, and that result
		// is the key DecryptionTool uses on the page file at url.
		String strBookUniqueKey = googleAppVersion.getUniqueBookIdentifier(ReaderActivity.bookId);
		String strEncryptedUserId = mSecurity.decryptUserId(strBookUniqueKey);
		String htmlData = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url,this,strEncryptedUserId);
		
		// Pinch zoom stays on while the on-screen zoom buttons are hidden.
		tableSource.getSettings().setBuiltInZoomControls(true);
		tableSource.getSettings().setSupportZoom(true);
		tableSource.getSettings().setDisplayZoomControls(false);
		
		// With the page path as base URL, relative images, stylesheets and links in the decrypted
		// HTML resolve beside the page file.
		tableSource.loadDataWithBaseURL(url, htmlData, "text/html", "UTF-8",null);

		 
         super.onResume();
     }
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		// super runs first so the WebView and back button still get the touch; the returned value
		// comes from the detector, whose callbacks in this class all return false.
		return detectTap.onTouchEvent(event);
	}
	@Override
	public boolean onDown(MotionEvent arg0) {
		
		return false;
	}
	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		
		return false;
	}
	@Override
	public void onLongPress(MotionEvent arg0) {
		
		
	}
	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		
		return false;
	}
	@Override
	public void onShowPress(MotionEvent arg0) {
		
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		
		return false;
	}
	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		
		return false;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
		
		return false;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {
		
		return false;
	}
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	public void makeInvisible() {
		
		
	}
	
	

}
