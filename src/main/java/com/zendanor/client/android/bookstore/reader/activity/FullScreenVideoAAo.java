/*
 * Streams a video full screen from the URL in the "VIDEOPATHSTREAM" extra. A cancellable buffering
 * dialog shows until the player is prepared, and cancelling it closes the activity. Once the
 * player is prepared the dialog goes away and playback starts; the activity finishes when the
 * video ends. The lifecycle overrides only log, so no position is kept across pause and resume.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zendanor.client.android.bookstore.reader.R;

public class FullScreenVideoAAo extends Activity implements  MediaPlayer.OnCompletionListener{
	
	private static final String TAG = FullScreenVideoAAo.class.getSimpleName();
	private VideoView mVideoview;
	private int mPosition;
	private boolean isPaused;
	private ContentValues mValues;
	private int mPresent;
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        // Window features must be requested before setContentView, so this comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //Remove notification bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_original);
		 progressDialog = new ProgressDialog(FullScreenVideoAAo.this);
		 progressDialog.setTitle("Streaming..");
		 progressDialog.setMessage("Buffering...");
		 progressDialog.setIndeterminate(false);
		 // Cancellable, so a back press during buffering leaves the screen through the listener
		 // below.
		 progressDialog.setCancelable(true);
		 progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        @Override
		        public void onCancel(DialogInterface dialog) {
		        	FullScreenVideoAAo.this.finish();
		        }
		    });
		 progressDialog.show();
		mVideoview=(VideoView)findViewById(R.id.VideoView);
		 MediaController mediaController = new MediaController(this);
	     mediaController.setAnchorView(mVideoview);           
	     mVideoview.setMediaController(mediaController);
	     Uri urlPath = Uri.parse(getIntent().getStringExtra("VIDEOPATHSTREAM"));
	     if(urlPath != null){
	    	 mVideoview.setVideoURI(urlPath);
	     }
	        String url = (getIntent().getStringExtra("VIDEOPATHSTREAM"));
		Log.i(TAG, "complete path of the video recieved: "+getIntent().getStringExtra("VIDEOPATHSTREAM"));
		mVideoview.requestFocus();
		// Called before preparation, this records the request to play; onPrepared starts playback
		// again once the stream is ready.
		mVideoview.start();
		mVideoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The dialog stays up from onCreate until this prepared callback.
				progressDialog.dismiss();
                mVideoview.start();
			}
		});
		
		mVideoview.setOnCompletionListener(FullScreenVideoAAo.this);
	}	
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		 Log.i(TAG, "video playing completed !");
		 // The dialog is dismissed before finishing so it does not outlive the activity's window.
		 progressDialog.dismiss();
		 finish();
	}	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause "+" ------------ ");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume "+" ------------ ");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop "+" ------------ ");
	}		
}
