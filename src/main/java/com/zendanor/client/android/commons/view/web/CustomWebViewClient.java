/*
 * Page client that routes link taps and drives a modal loading dialog. shouldOverrideUrlLoading
 * sends web links to an outside viewer and loads other URLs in this view, flagging them as new
 * pages. onPageStarted records the view and starts PageLoadTask, which shows the dialog and polls
 * load progress until it reaches 100. onPageFinished injects the script functions again and, for
 * flagged pages, scrolls through gotoLast.
 */
package com.zendanor.client.android.commons.view.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class CustomWebViewClient extends WebViewClient {

	/**
	 * Set only when a non-web URL is loaded in place; the next onPageFinished clears it after
	 * calling gotoLast.
	 */
	private boolean isnewpage;
	private Context context;
	private CustomWebView customWebView;

	public CustomWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		customWebView = (CustomWebView) view;
		// A new page load discards the earlier script definitions, so the helper functions are
		// defined again on every finished page, before gotoLast is called.
		customWebView.getJavaScriptInterface().injectJavascript();

		if (isnewpage) {
			customWebView.loadUrl("javascript:gotoLast()");
			isnewpage = false;
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		customWebView = (CustomWebView) view;
		super.onPageStarted(view, url, favicon);
		new PageLoadTask().execute();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// web links open externally, everything else loads in place
		if (url.startsWith("http://") || url.startsWith("https://")
				|| url.startsWith("www")) {
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse(url));
			context.startActivity(intent);

		} else {

			view.loadUrl(url);
			isnewpage = true;
		}
		Log.i("URL", "Load Url Name::" + url);

		// Always true: the URL has already been handled here, either by the intent or by loadUrl,
		// so the WebView must not load it a second time.
		return true;
	}

	private class PageLoadTask extends AsyncTask<Void, Void, Void> {

		private int mProgressStatus = 0;
		private final ProgressDialog dialog = new ProgressDialog(context);
		private final Handler mainHandler = new Handler(Looper.getMainLooper());

		@Override
		protected Void doInBackground(Void... arg0) {

			try {

				// customWebView is assigned in onPageStarted before execute(), so it is already
				// set when this worker starts.
				final WebView web = customWebView;
				while (mProgressStatus < 100) {
					FutureTask<Integer> read = new FutureTask<Integer>(new Callable<Integer>() {
						@Override
						public Integer call() {
							return web.getProgress();
						}
					});
					// getProgress is read on the main thread through a posted FutureTask, and
					// get() blocks this worker until that task runs. Any exception, such as an
					// interruption, silently ends polling.
					mainHandler.post(read);
					mProgressStatus = read.get();
				}

			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {

			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
		}
	}

}// end CustomWebViewClient
