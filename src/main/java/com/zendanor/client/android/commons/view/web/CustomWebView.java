/*
 * WebView subclass that all three constructors set up the same way: JavaScript and file access on,
 * overview-mode loading, and this package's chrome client, page client and script bridge attached.
 * CustomWebViewClient casts its view back to this type and calls getJavaScriptInterface() on each
 * finished page, so pages loaded here get the search and navigation script functions. Callers run
 * their own snippets through injectJavaScript.
 */
package com.zendanor.client.android.commons.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class CustomWebView extends WebView {

	private boolean overScrollBottom;
	private boolean overScrollTop;
	private boolean overScrollRight;
	private boolean overScrollLeft;
	private JavaScriptInterface javaScriptInterface;
	private CustomChromeClient chromeClient;
	private CustomWebViewClient webViewClient;
	private float oldY;
	private int lastVerticalScrollAmount;

	public CustomWebView(Context context) {
		super(context);
		this.init();
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	/**
	 * The page client is built with this view's context, which it later uses to start activities
	 * and to show its loading dialog.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {

		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.getSettings().setAllowFileAccess(true);
		this.setScrollContainer(true);
		this.getSettings().setLoadWithOverviewMode(true);
		this.setWebChromeClient(new CustomChromeClient());
		this.setWebViewClient(new CustomWebViewClient(this.getContext()));
		this.javaScriptInterface = new JavaScriptInterface(this);

		// Registered as "android", the name the injected doHighlight script uses when it calls
		// android.searchCount(counter).
		this.addJavascriptInterface(javaScriptInterface, "android");

	}

	@Override
	public void createContextMenu(ContextMenu menu) {
		super.createContextMenu(menu);
		System.out
				.println("Create Context Menu .....................");

	}

	@Override
	public void flingScroll(int vx, int vy) {
		super.flingScroll(vx, vy);
	}

	public JavaScriptInterface getJavaScriptInterface() {
		return javaScriptInterface;
	}

	/**
	 * Wraps the snippet in an immediately invoked function, so its var declarations stay local to
	 * that call; for example, "a=1;" loads as javascript:(function() { a=1;})().
	 */
	public void injectJavaScript(String js) {
		this.loadUrl("javascript:(function() { " + js + "})()");
	}

	public boolean isOverScrollBottom() {
		return overScrollBottom;
	}

	public boolean isOverScrollLeft() {
		return overScrollLeft;
	}

	public boolean isOverScrollRight() {
		return overScrollRight;
	}

	public boolean isOverScrollTop() {
		return overScrollTop;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Any exception thrown while the WebView handles a touch is swallowed, and the event is
		// reported as consumed.
		try {
			return super.onTouchEvent(event);

		}catch (Exception e) {
			System.out.println("Inside exception");
			return true;
		}

	}

}// end CustomWebView
