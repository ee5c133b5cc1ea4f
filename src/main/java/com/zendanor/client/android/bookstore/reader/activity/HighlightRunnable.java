/*
 * Highlights the listener's text by calling the page's highlight function with the highlight id,
 * in the left or right web view as chosen by isLeftPage.
 */
package com.zendanor.client.android.bookstore.reader.activity;

class HighlightRunnable implements Runnable {
	final MediaPreparedListener listener;
	HighlightRunnable(MediaPreparedListener _listener) {
		listener = _listener;
	}

	@Override
	public void run() {
		if (listener.isLeftPage) {
			listener.reader.loadJavascript(listener.reader.mWebViewLeft, "highlight('" + listener.highlightId + "')");
		} else {
			listener.reader.loadJavascript(listener.reader.mWebViewRight, "highlight('" + listener.highlightId + "')");
		}
	}
}
