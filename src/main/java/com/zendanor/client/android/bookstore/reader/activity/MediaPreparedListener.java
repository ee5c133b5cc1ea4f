/*
 * Once the player is prepared, plays one audio clip from its start offset, highlights the matching
 * text and starts a timer that clears the highlight and stops playback after the clip's span.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.media.MediaPlayer;

class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
	final EPUB3Reader reader;
	final MediaPlayer player;
	final long startPosition;
	final boolean isLeftPage;
	final String highlightId;
	final long endPosition;
	MediaPreparedListener(EPUB3Reader _reader, MediaPlayer _player, long _startPosition, boolean _isLeftPage, String _highlightId, long _endPosition) {
		reader = _reader;
		player = _player;
		startPosition = _startPosition;
		isLeftPage = _isLeftPage;
		highlightId = _highlightId;
		endPosition = _endPosition;
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		player.seekTo((int) startPosition);	
		// Maps a 0-100 level to volume on a log curve: level 0 gives 1 - ln100/ln100 = 0, and
		// level 90 gives 1 - ln10/ln100 = 0.5.
		float volume = (float) (1 - (Math.log(100 - reader.volumeLevel) / Math.log(100)));				
		player.setVolume(volume, volume);
		player.start();				
		// highlight the text 
		reader.runOnUiThread(new HighlightRunnable(MediaPreparedListener.this));
	
		// The timer runs for the span in milliseconds: start 1000 and end 3500 give 2500 ms,
		// ticking every 10 ms.
		new HighlightTimer(MediaPreparedListener.this, (endPosition - startPosition), 10).start();
	}
}
