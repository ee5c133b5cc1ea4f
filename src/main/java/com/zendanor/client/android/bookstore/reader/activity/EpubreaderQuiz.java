package com.zendanor.client.android.bookstore.reader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

@SuppressLint("SetJavaScriptEnabled")
public class EpubreaderQuiz extends Activity implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {
	/**
	 * Intent extra key; its value is passed straight to loadUrl.
	 */
	public static final String EPUB_QUIZ_PATH = "TablePath";

	/**
	 * Finishes the activity with a slide-out animation.
	 */
	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish() so these animations replace the default exit
		// transition.
		this.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_right);
	}

	public Button tablebackButton;
	public TextView tableCaptionView;
	public WebView tableSource;
	public GestureDetector detectTap;
	final Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
	final Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
	public GestureDetector.SimpleOnGestureListener gestureTable;
	private Context context;
	private Security mSecurity;

	public boolean onDoubleTap(MotionEvent event) {
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	public boolean onDown(MotionEvent event) {

		return false;
	}

	/**
	 * Views receive the event first through super, but that result is discarded; the result
	 * reported is the gesture detector's.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return detectTap.onTouchEvent(ev);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	public void onLongPress(MotionEvent event) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	public void onShowPress(MotionEvent event) {
	}

	public boolean onSingleTapConfirmed(MotionEvent event) {
		return false;
	}

	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set and detectTap created here, before any touch can reach
		// dispatchTouchEvent, which uses detectTap without a null check.
		setContentView(R.layout.enhanced_quiz1);
		fadeInAnimation.setDuration(1000);
		fadeOutAnimation.setDuration(1000);

		detectTap = new GestureDetector(this, this);

		mSecurity = SecurityProvider.getSecurityModule(this, 0);

		super.onCreate(savedInstanceState);
	}

	protected void onDestroy() {
		// tableSource is assigned in onResume, so this relies on onResume having run at least
		// once.
		tableSource.clearHistory();
		tableSource.clearFormData();
		tableSource.clearCache(true);
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		// The page loads in onResume only while the WebView has no URL, so a later resume keeps
		// the current page.
		tableSource = (WebView) findViewById(R.id.epubreader_quiz);
		// The intent must carry extras: getExtras() returns null without them, and this line
		// throws.
		String filepath = getIntent().getExtras().getString(EPUB_QUIZ_PATH);

		WebSettings webSettings = tableSource.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Script in file-URL pages may not read other file URLs or other origins, while file URLs
		// themselves can still be loaded through setAllowFileAccess.
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setUseWideViewPort(true);
		tableSource.getSettings().setDomStorageEnabled(true);
		tableSource.getSettings().setDatabaseEnabled(true);

		tableSource.setWebViewClient(new PraveenClient());
        if (tableSource.getUrl() == null) tableSource.loadUrl(filepath);
		super.onResume();
	}

	/**
	 *  When back key is pressed, clears the web view's history, form data and cache
	 */
	@Override
	public void onBackPressed() {
		tableSource.clearHistory();
		tableSource.clearFormData();
		tableSource.clearCache(true);
		super.onBackPressed();

	}

	public class PraveenClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing history after every load leaves the WebView with no back history to go to.
			tableSource.clearHistory();
			tableSource.clearFormData();
			tableSource.clearCache(true);
			super.onPageFinished(view, url);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * The close URL is matched anywhere in the URL; after finish() the default result is still
		 * returned for it, as for any other URL.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The quiz page asks to be closed through this pseudo scheme
			if (url.contains("closegenericmedia://")) {
				tableSource.freeMemory();
				tableSource.clearHistory();
				tableSource.clearFormData();
				tableSource.clearCache(true);
				finish();
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	public void makeInvisible() {
	}

}
