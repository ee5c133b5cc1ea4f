/*
 * Hosts EPUB3 pages in a WebView and runs a fixed sequence after each page load. One JavaScript
 * bridge object is registered under two names. When a page finishes, the client injects the script
 * assets through the bridge. It then posts the view in a Bundle to a handler that, 300 ms later,
 * computes the usable page area from the display metrics and margin dimensions and runs the layout
 * scripts. A second handler, 500 ms after that, records the URL in the static mUrl and notifies
 * the OnPageLoadListener. setEpub3Reader must be called before a page finishes or a link is
 * followed, because both paths use the reader.
 */
package com.zendanor.client.android.epub3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUB3Reader;

import java.io.Serializable;

@SuppressWarnings("deprecation")
public class CustomEpub3WebView extends WebView implements Serializable,
		View.OnTouchListener {

	/**
	 * Chrome client given to every instance; it asks the user about geolocation and otherwise
	 * mostly keeps the WebChromeClient defaults.
	 */
	private class EPUB3WebChromeClient extends WebChromeClient implements
			MediaPlayer.OnCompletionListener {

		CustomViewCallback customViewCallback;

		public void onCompletion(MediaPlayer mediaplayer) {
			customViewCallback.onCustomViewHidden();
		}

		public boolean onConsoleMessage(ConsoleMessage consolemessage) {
			return super.onConsoleMessage(consolemessage);
		}

		/**
		 * Each of the three dialog outcomes answers the callback once: OK grants access, while
		 * Cancel or dismissing the dialog refuses it. The false third argument means the choice is
		 * not remembered for the origin.
		 */
		public void onGeolocationPermissionsShowPrompt(final String s,
				final GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(s, callback);
			new AlertDialog.Builder(getContext())
					.setMessage(s + " wants to use your location.")
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									callback.invoke(s, true, false);
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									callback.invoke(s, false, false);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							callback.invoke(s, false, false);
						}
					}).show();
		}

		public void onHideCustomView() {

		}

		/**
		 * Only logs the request; the view is not shown and the callback is not kept.
		 */
		public void onShowCustomView(View view,
				CustomViewCallback customviewcallback) {
			Log.i(EPUB3_WEBVIEW_TAG, "onShowCustomView " + view);
		}

	}

	// WebViewClient
	private class EPUB3WebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Stored so the static loadJavaScript call below targets the view that just loaded.
			customView = (CustomEpub3WebView) view;
			Log.i(EPUB3_WEBVIEW_TAG, "onPageFinished() : view.getUrl() : "
					+ view.getUrl());
			
			// The bridge needs the reader before injectJavaScript, which reads the script assets
			// through the reader's assets and runs them through the reader.
			javaScriptInterface.setEpub3Reader(getEpub3Reader());
			javaScriptInterface.injectJavaScript((CustomEpub3WebView) view);
			// videosource() is defined by the addVideo script that injectJavaScript has just
			// handed to the reader.
			CustomEpub3WebView.loadJavaScript("videosource()",customView);
			// The view itself travels in the Bundle as a Serializable, which is what the
			// Serializable declaration on this class allows. The handler reads it back under
			// WEB_VIEW_KEY.
			Bundle data = new Bundle();
			data.putSerializable(WEB_VIEW_KEY, (CustomEpub3WebView) view);
			Message message = new Message();
			message.setData(data);

			// Runs 300 ms later on the looper of the thread that created this client.
			executeJSHandler.sendMessageDelayed(message, 300);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (null != pageLoadListener)
				pageLoadListener.onPageLoadStart();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(EPUB3_WEBVIEW_TAG, "shouldOverrideUrlLoading() : view : "
					+ view + " - url : " + url);
			// file URLs become in-book links and http URLs (https too, since the prefix matches)
			// go to the browser. Returning true for every URL means the WebView itself never
			// navigates, so any other scheme is dropped.
			if (url.startsWith(FILE)) {
				epub3Reader.loadLinkedPage(url);
			} else if (url.startsWith(HTTP)) {
				epub3Reader.loadUrlOnBrowser(url);
			}
			return true;
		}

		private Handler executeJSHandler = new Handler() {
			@SuppressWarnings("static-access")
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				CustomEpub3WebView view = (CustomEpub3WebView) data
						.getSerializable(WEB_VIEW_KEY);
				String url = view.getUrl();
				Log.i(EPUB3_WEBVIEW_TAG, "executeJSHandler : view.getUrl() : "
						+ url);

				// Example: a 1280 px wide display with a 20 px side margin gives 1280 / 2 - 20 =
				// 620 px per page in spread mode and 1280 - 40 = 1240 px otherwise. The height is
				// the display height minus the top bar and both vertical margins.
				DisplayMetrics DISPLAY_SCREEN = new DisplayMetrics();
				epub3Reader.getWindowManager().getDefaultDisplay()
						.getMetrics(DISPLAY_SCREEN);
				Log.i(EPUB3_WEBVIEW_TAG, "DISPLAY_SCREEN =   " + DISPLAY_SCREEN);
				int top_bar = (int) getResources().getDimension(
						R.dimen.epub3_frame_top_bar);
				int side_margin = (int) getResources().getDimension(
						R.dimen.epub3_frame_side_margin);
				int top_margin = (int) getResources().getDimension(
						R.dimen.epub3_frame_top_margin);
				int bottom_margin = (int) getResources().getDimension(
						R.dimen.epub3_frame_bottom_margin);

				Log.i(EPUB3_WEBVIEW_TAG, "epub3Reader.isSpread() : "
						+ epub3Reader.isSpread());
				int DISPLAY_SCREEN_WIDTH = 0;
				if (epub3Reader.isSpread()) {
					DISPLAY_SCREEN_WIDTH = (DISPLAY_SCREEN.widthPixels / 2)
							- side_margin;
					Log.i(EPUB3_WEBVIEW_TAG, "DISPLAY_SCREEN_WIDTH =   "
							+ DISPLAY_SCREEN_WIDTH);
				} else {
					DISPLAY_SCREEN_WIDTH = DISPLAY_SCREEN.widthPixels
							- (side_margin * 2);
				}
				int DISPLAY_SCREEN_HEIGHT = DISPLAY_SCREEN.heightPixels
						- top_bar - top_margin - bottom_margin;
				Log.i(EPUB3_WEBVIEW_TAG, "DISPLAY_SCREEN_HEIGHT =   "
						+ DISPLAY_SCREEN_HEIGHT);
				// Text after the last dot, e.g. "xhtml" for .../ch1.xhtml. A URL with no dot
				// yields the whole URL, because lastIndexOf returns -1.
				String fileExt = url.substring(url.lastIndexOf(".") + 1);

				Log.i(EPUB3_WEBVIEW_TAG, "Page Finish Handler : width : "
						+ DISPLAY_SCREEN_WIDTH + " - height : "
						+ DISPLAY_SCREEN_HEIGHT + " - fileExt : " + fileExt
						+ " - dimesnionsCalculated : "
						+ epub3Reader.isDimesnionsCalculated());
				// getWebViewDimension runs only while the reader's flag is false. The flag is set
				// before the call, so later page loads skip straight to the per-page scripts. The
				// scale is always sent as 1.0.
				if (!epub3Reader.isDimesnionsCalculated()) {
					epub3Reader.setDimesnionsCalculated(true);

					epub3Reader.loadJavascript(view, "setCss()");
					epub3Reader
							.loadJavascript(
									view,
									"getWebViewDimension('" + fileExt + "', '"
											+ DISPLAY_SCREEN_WIDTH + "', '"
											+ DISPLAY_SCREEN_HEIGHT + "', '"
											+ 1.0 + "')");
				}
				
				// These run on every load, including the first, so setCss is issued twice on that
				// first pass.
				epub3Reader.loadJavascript(view, "setCss()");
				epub3Reader.loadJavascript(view, "setStyleForWrapper()");
				epub3Reader.loadJavascript(view,
						"initOnload('" + fileExt + "', '"+ DISPLAY_SCREEN_WIDTH + "', '"
						+ DISPLAY_SCREEN_HEIGHT + "', '" + 1.0 + "')");
				epub3Reader.loadJavascript(view, "registerSwipeListener()");
				// The same Bundle is reused so the next handler finds the view under WEB_VIEW_KEY.
				// Listeners hear of the finished page about 800 ms after onPageFinished.
				Message notifyPageFinish = new Message();
				notifyPageFinish.setData(data);
				notifyPageLoadFinishHandler.sendMessageDelayed(
						notifyPageFinish, 500);

			}
		};

		private Handler notifyPageLoadFinishHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				CustomEpub3WebView view = (CustomEpub3WebView) data
						.getSerializable(WEB_VIEW_KEY);
				mUrl = view.getUrl();
				Log.i(EPUB3_WEBVIEW_TAG, "notifyPageLoadFinishHandler : view.getUrl() : "
						+ view.getUrl());
				// onPageLoadStart and onPageLoadFinish are skipped while no listener is set.
				if (null != pageLoadListener)
					pageLoadListener.onPageLoadFinish(view);
			}
		};

	}
	
	/**
	 * Static, so it holds the last URL finished by any instance. It is written only by
	 * notifyPageLoadFinishHandler, is read by Epub3JavaScriptInterface.showVideoPath, and stays
	 * null until a page has gone through both handlers.
	 */
	public static String mUrl;

	private static final String EPUB3_WEBVIEW_TAG = "EPUB3 WebView";

	private static final long serialVersionUID = 1L;
	public static boolean webViewDimensionIsSet = false;
	private final String EPUB3_READER = "Epub3Reader";
	private final String WEB_VIEW_KEY = "WebViewKey";
	private final String FILE = "file";
	private final String HTTP = "http";
	private EPUB3Reader epub3Reader;
	private Epub3JavaScriptInterface javaScriptInterface;

	private OnPageLoadListener pageLoadListener;
	public ServiceClient client;
	private GestureDetector mGestureDetector;
	private CustomEpub3WebView customView;

	public interface OnPageLoadListener {
		public void onPageLoadFinish(CustomEpub3WebView view);

		public void onPageLoadStart();
	}

	public CustomEpub3WebView(Context context) {
		super(context);
		init();
	}

	public CustomEpub3WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomEpub3WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	

	@SuppressWarnings("deprecation")
	private void init() {
	    Log.d("init", "********************************   ");
		client = BookstoreClient.getInstance(this.getContext());
		setSoundEffectsEnabled(true);
		setDrawingCacheEnabled(true);

		setWebViewClient(new EPUB3WebViewClient());
		setWebChromeClient(new EPUB3WebChromeClient());
		javaScriptInterface = new Epub3JavaScriptInterface(this, getContext());
		addJavascriptInterface(javaScriptInterface, EPUB3_READER);
		addJavascriptInterface(javaScriptInterface,
				javaScriptInterface.getInterfaceName());

		mGestureDetector = new GestureDetector(new MyGestureDetector());
		setOnTouchListener(this);
	}

	private static void loadJavaScript(String s, WebView webView) {
		Log.i(EPUB3_WEBVIEW_TAG, "loadJavaScript :javaScript webview: "+s);
		Epub3JavaScriptInterface.loadJavascript(s, webView);
	}

	public void clearCacheAndInvalidate() {
		// onDraw turns the cache back on after the next draw, so it is off for only that one
		// frame.
		setDrawingCacheEnabled(false);
		invalidate();
	}

	public EPUB3Reader getEpub3Reader() {
		return epub3Reader;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setDrawingCacheEnabled(true);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning the detector's result decides whether the WebView still gets the event.
		// onDoubleTapEvent returns true, so double-tap sequences are consumed, while gestures left
		// at their defaults usually fall through.
		return mGestureDetector.onTouchEvent(event);

	}

	public void setEpub3Reader(EPUB3Reader reader) {
		epub3Reader = reader;
	}

	public void setOnPageLoadListener(OnPageLoadListener listener) {
		this.pageLoadListener = listener;
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			Log.i("", "DoubleTapEvent");
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}
	}

}
