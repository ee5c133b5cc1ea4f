/*
 * Chrome client for the web views in this package. Every override hands straight to
 * WebChromeClient, so console messages, progress updates and the JavaScript alert, confirm, prompt
 * and before-unload dialogs all keep the platform's default handling.
 */
package com.zendanor.client.android.commons.view.web;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CustomChromeClient extends WebChromeClient {

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {

		super.onConsoleMessage(message, lineNumber, sourceID);
	}

	/**
	 * Returning the superclass result keeps the default behaviour: the WebView handles the dialog
	 * itself, and this class never answers the JsResult.
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {

		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {

		return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {

		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {

		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {

		super.onProgressChanged(view, newProgress);

	}

}
