/*
 * Alternative page client. After each page loads, it sizes the body to the window height and sets
 * the body's CSS column width to the view's width in pixels, so content flows in screen-wide
 * columns. Key events are only logged and keep their default handling.
 */
package com.zendanor.client.android.commons.view.web;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JavascriptHelper extends WebViewClient {
	private byte[] jsData;
	private Context context;

	public JavascriptHelper(Context context) {
		this.context = context;
		this.init();
	}

	public void init() {
	}

	@Override
	public void onLoadResource(WebView view, String url) {

		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		// For a view 720 pixels wide, this produces d.style.WebkitColumnWidth='720px'.
		String js = "var d = document.getElementsByTagName('body')[0];d.style.height=window.innerHeight;d.style.WebkitColumnWidth='"+ view.getWidth()+ "px';document.body.offsetWidth=window.innerWidth;"; // something to bind width and Column width

		view.loadUrl("javascript:(function(){" + js + "})()");

		super.onPageFinished(view, url);
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {

		System.out.println("onUnhandledKeyEvent ..........." + event.getKeyCode() );

	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {

		System.out.println("shouldOverrideKeyEvent ..........." + event.getKeyCode());

		return super.shouldOverrideKeyEvent(view, event);
	}
}
