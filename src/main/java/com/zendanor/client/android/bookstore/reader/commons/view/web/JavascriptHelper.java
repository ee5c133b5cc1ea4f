/*
 * A WebViewClient that, when each page finishes loading, runs a script that sets the body height
 * to the window height and the CSS column width to the view's current pixel width, so chapter text
 * is laid out in columns as wide as the view. init is an empty hook run from the constructor, and
 * unhandled key events are ignored without calling super.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JavascriptHelper extends WebViewClient {
	private Context context;
	private byte[] jsData;

	public JavascriptHelper(Context context) {
		this.context = context;
		init();
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return super.shouldOverrideKeyEvent(view, event);
	}

	public void init() {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// expand the body to the window height and set the column width to the view width
		String js = "var d = document.getElementsByTagName('body')[0];"
				+ "d.style.height=window.innerHeight;" + 
				"d.style.WebkitColumnWidth='" + view.getWidth() + "px';"+"document.body.offsetWidth=window.innerWidth;" ;
		// Wrapping the statements in a function that returns nothing keeps the javascript: URL
		// from replacing the loaded page with a result value.
		view.loadUrl("javascript:(function(){" + js + "})()");
		super.onPageFinished(view, url);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		
		super.onLoadResource(view, url);
	}
}
