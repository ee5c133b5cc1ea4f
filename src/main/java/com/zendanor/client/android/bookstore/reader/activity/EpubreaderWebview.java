/*
 * Opens a link target in a full-screen WebView with JavaScript and pinch zoom. onCreate reads the
 * URL from the intent. Any URL containing ".pdf" goes through a hosted document viewer, and all
 * others load directly. Links clicked later stay inside this WebView. The lifecycle methods pause,
 * resume and release the WebView in step with the activity, and finish adds a slide-out
 * transition.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zendanor.client.android.bookstore.reader.R;

public class EpubreaderWebview extends Activity implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {
	public static final String EPUB_TABLE_PATH = "TablePath";
	public Button tablebackButton;
	public WebView tableSource;
	public GestureDetector detectTap;
	final Animation fadeIn = new AlphaAnimation(0f, 1f);
	final Animation fadeOut = new AlphaAnimation(1f, 0f);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webview_link);
		fadeIn.setDuration(1000);
		fadeOut.setDuration(1000);
		detectTap = new GestureDetector(this, this);
		tableSource = (WebView) findViewById(R.id.epubreader_table);
		tablebackButton = (Button) findViewById(R.id.backButton_table);
		String url = getIntent().getExtras().getString(EPUB_TABLE_PATH);

		tablebackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tableSource.getSettings().setBuiltInZoomControls(true);
		tableSource.getSettings().setSupportZoom(true);
		tableSource.getSettings().setDisplayZoomControls(false);
		tableSource.getSettings().setJavaScriptEnabled(true);
		
		// Returning false keeps every followed link inside this WebView rather than handing it to
		// another app.
		tableSource.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		
		// A plain substring test, so "docs/a.pdf" and "x.pdf?dl=1" both take the viewer path;
		// Uri.encode escapes the URL so its own '?', '&' and '/' stay inside the url parameter.
		if (url.contains(".pdf")) {
			tableSource.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url));
		} else {
			System.out.println("url_check is not pdf");
			tableSource.loadUrl(url);
		}
		


		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The null check covers a teardown before the view was found; destroy comes last because
		// the WebView cannot be used afterwards.
		if(tableSource != null){
			tableSource.freeMemory();
			tableSource.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(tableSource != null){
			tableSource.onPause();
			// pauseTimers is process-wide, so it also halts timers of other WebViews until
			// resumeTimers runs in onResume.
			tableSource.pauseTimers();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if(tableSource != null){
			tableSource.onResume();
			tableSource.resumeTimers();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		// super runs first so the WebView and button act on the touch; the detector's callbacks
		// here all return false.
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
	



}
