/*
 * Plays one video full screen, reading ImagePath, ImageBasePath and ImageTitle from the Intent.
 * onCreate makes the window fullscreen without a title and adjusts the path. init then wires a
 * VideoView with playback controls and a buffering dialog. The dialog stays up until the player is
 * prepared or reports an error. Cancelling the dialog, or reaching the end of playback, finishes
 * the activity.
 */
package com.zendanor.client.imageshelf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zendanor.client.android.bookstore.reader.R;

public class VideoFullScreen extends Activity {

    VideoView videoView;
    MediaController mediaController;
    ProgressDialog progressDialog;
    private String imagePath;
    private String imageBasePath;
    private String imageTitle;

    /**
     * Paths without "images" lose the base path prefix, e.g. base /sdcard/book/ and path
     * /sdcard/book/v.mp4 give v.mp4; paths that contain it are left as they are. Stripping assumes
     * imagePath starts with imageBasePath.
     */
    private void checkImagePath() {
        if (!imagePath.contains("images")) {
            imagePath = imagePath.substring(imageBasePath.length());
        }
    }

    private void init() {
        videoView = (VideoView) findViewById(R.id.videoView);
        mediaController = new MediaController(VideoFullScreen.this);
        progressDialog = new ProgressDialog(VideoFullScreen.this);
        progressDialog.setTitle("Streaming..");
        progressDialog.setMessage("Buffering...");
        progressDialog.setIndeterminate(false);
        // Cancelable, so pressing back while buffering finishes the activity through the cancel
        // listener.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // Shown before the path is set, so it covers the whole preparation phase.
        progressDialog.show();
        try {
            videoView.setVideoPath(imagePath);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        videoView.requestFocus();
        // Playback starts only once the media is prepared, and the dialog is closed at the same
        // moment.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video
            public void onPrepared(MediaPlayer mp) {
                progressDialog.dismiss();
                videoView.start();
            }

        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            // Returning false lets VideoView run its default error handling after the dialog is
            // closed.
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressDialog.dismiss();
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                VideoFullScreen.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Both the title request and the fullscreen flag are set before setContentView.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.video_full_screen);

        if (this.getIntent() != null) {
            if (this.getIntent().getExtras().containsKey("ImagePath"))
                imagePath = this.getIntent().getStringExtra("ImagePath");
            if (this.getIntent().getExtras().containsKey("ImageBasePath"))
                imageBasePath = this.getIntent().getStringExtra("ImageBasePath");
            if (this.getIntent().getExtras().containsKey("ImageTitle"))
                imageTitle = this.getIntent().getStringExtra("ImageTitle");
            // Needs imagePath to be set and, when the prefix is stripped, imageBasePath as well.
            checkImagePath();
        }

        init();
    }
}
