/*
 * Plays one video full screen from the URI in the "ComletePath" extra, with standard media
 * controls. Playback starts once the player is prepared, and the activity finishes when the video
 * ends. onPause saves the position and onResume seeks back to it. onStop stops any playback still
 * running.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zendanor.client.android.bookstore.reader.R;

public class FullScreenVideo extends Activity implements  MediaPlayer.OnCompletionListener{
	private static final String TAG = "FullScreenVideo";
	private VideoView mVideoview;
	private int mPosition;
	private boolean isPaused;
	private ContentValues mValues;
	private int mPresent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_original);
		mVideoview=(VideoView)findViewById(R.id.VideoView);
		
		 MediaController mediaController = new MediaController(this);
	     mediaController.setAnchorView(mVideoview);           
	     mVideoview.setMediaController(mediaController);
		     
		// The extra key is spelled "ComletePath"; the sender must use the same spelling.
		mVideoview.setVideoURI(Uri.parse(getIntent().getStringExtra("ComletePath")));
		Log.i(TAG, "complete path of the video recieved: "+getIntent().getStringExtra("ComletePath"));
		
		mVideoview.requestFocus();
		mVideoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
               mVideoview.start();
			}
		});
		
		mVideoview.setOnCompletionListener(FullScreenVideo.this);
		
	}

	
	@Override
	public void onCompletion(MediaPlayer mp) {
		 Log.i(TAG, "video playing completed !");
		 mp.stop();
		    finish();	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause "+" ------------ ");
		 mPosition = mVideoview.getCurrentPosition();
	        mValues = new ContentValues();
	        // The position in milliseconds is stored under "Target" in mValues, and onResume reads
	        // it back from there.
	        mValues.put("Target", mPosition);
	        isPaused = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume "+" ------------ ");
		  // isPaused is false on the first resume after onCreate, so a seek only follows a real
		  // pause; pausing at 42000 ms returns to 42000 ms.
		  if (isPaused)
	        {
	            mPresent = mValues.getAsInteger("Target");
	            mVideoview.seekTo(mPresent);
	        }
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop "+" ------------ ");
		if(mVideoview.isPlaying()){
			mVideoview.stopPlayback();
		}
		
		
	}
	
	
	
}
