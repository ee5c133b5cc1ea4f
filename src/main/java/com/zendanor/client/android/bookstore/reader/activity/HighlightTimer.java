/*
 * Waits for the clip's length, then on finish removes the highlight on the UI thread and stops and
 * releases the player; ticks do nothing.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.os.CountDownTimer;

class HighlightTimer extends CountDownTimer {
	final MediaPreparedListener listener;
	HighlightTimer(MediaPreparedListener _listener, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		listener = _listener;
	}

	@Override
	public void onTick(long millisUntilFinished) {	
				
	}

	@Override
	public void onFinish() {
		listener.reader.runOnUiThread(new RemoveHighlightRunnable(HighlightTimer.this));
		listener.player.stop();
		listener.player.release();
	}
}
