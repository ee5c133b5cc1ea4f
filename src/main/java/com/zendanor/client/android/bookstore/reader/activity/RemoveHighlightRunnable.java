/*
 * Undoes HighlightRunnable by calling removeClass with the same highlight id, in the web view on
 * the side the timer's listener recorded.
 */
package com.zendanor.client.android.bookstore.reader.activity;

class RemoveHighlightRunnable implements Runnable {
	final HighlightTimer timer;
	RemoveHighlightRunnable(HighlightTimer _timer) {
		timer = _timer;
	}
	@Override
	public void run() {
		if(timer.listener.isLeftPage) {
			timer.listener.reader.loadJavascript(timer.listener.reader.mWebViewLeft, "removeClass('" + timer.listener.highlightId + "')");			
		} else {
			timer.listener.reader.loadJavascript(timer.listener.reader.mWebViewRight, "removeClass('" + timer.listener.highlightId + "')");		
		}
	}
}
