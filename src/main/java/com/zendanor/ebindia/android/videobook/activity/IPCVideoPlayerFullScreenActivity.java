/*
 * Plays one HLS video full screen, resuming from the state that IPCVideoPlayerActivity passes in
 * the intent extras, and passes that state back when the fullscreen-exit control is tapped or Back
 * is pressed. onCreate reads the extras, sizes the player through getScreenWidthInDPs and
 * initializePlayer, and then calls playVideo, which starts playback on its own only if the
 * incoming state was playing and ConnectionCheck reports online. Player callbacks toggle the
 * progress bar and, at the end of a track, load the next entry of the static
 * IPCVideoPlayerActivity.videosList and store its id. The static state it relies on includes
 * IPCVideoPlayerActivity.mExoPlayerFullscreen, videosList and storage, plus
 * ConnectionCheck.isOnline and snackbar. The connectivity receiver must be registered in onResume
 * and unregistered in onPause, and initializePlayer must run before any playVideo call.
 */
package com.zendanor.ebindia.android.videobook.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.zendanor.ebindia.android.videobook.R;
import com.zendanor.ebindia.android.videobook.util.ConnectionCheck;

/**
 * Acts as its own player event listener and also implements the HLS playlist listener; both
 * playlist callbacks are no-ops here.
 */
@SuppressWarnings("deprecation")
public class IPCVideoPlayerFullScreenActivity extends AppCompatActivity implements Player.EventListener,
        HlsPlaylistTracker.PlaylistEventListener {

    /**
     * Created once, in initializePlayer. It is then reused for every track by preparing new media
     * on it rather than building a new player.
     */
    private SimpleExoPlayer videoPlayer;
    private ConcatenatingMediaSource concatenatedSource;
    private SimpleExoPlayerView videoPlayerView;
    private ImageView fullscreenButton;
    private ImageButton exo_play, exo_pause;
    ProgressBar progressBar, fullProgressBar;
    IntentFilter connectivityFilter;
    /**
     * URL of the stream now loaded; it is updated when the player advances to the next track and
     * is sent back on exit.
     */
    private String currentVideoUrl;
    /**
     * Position in milliseconds; seeded from the intent, refreshed by the pause button and onPause,
     * reset to 0 on track advance, and used by every seekTo.
     */
    Long playerPosition = 0L;
    private ConnectionCheck connectionCheck;
    RelativeLayout mainLayout;
    /**
     * Whether playback is meant to be running; it decides whether the next track autoplays, and it
     * is passed back to IPCVideoPlayerActivity.
     */
    boolean lastPlayState = false;
    /**
     * Index into IPCVideoPlayerActivity.videosList; it must stay in range because the exit intent
     * and track advance both read that list by this index.
     */
    int currentTrackPosition;
    private String mVideoBookId;
    private String mVideoBookName;
    private String mUId;
    /**
     * Player size in dp, written by getScreenWidthInDPs and read by initializePlayer, which
     * converts it back to pixels.
     */
    public static int clippedWidth;
    public static int clippedHeight;
    boolean trackHighlighted = false;
    private String searchedString;
    /**
     * Set by onPause only when a player exists.
     */
    boolean paused = false;
    boolean resumePlayback;

    /**
     * Converts the display width from pixels to dp and derives a 16:9 height from it. Example:
     * 1080 px at density 2.625 gives 411.43, rounded to 411, so clippedWidth is 411 and
     * clippedHeight is (int)(411 / 1.77777), which is 231; the method returns 411.
     */
    public static int getScreenWidthInDPs(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        float widthInDp = Math.round(metrics.widthPixels / metrics.density);
        clippedWidth = Math.round(widthInDp);
        // 16:9 aspect ratio
        clippedHeight = (int) ((widthInDp) / 1.77777);
        return Math.round(widthInDp);
    }

    /**
     * Does nothing once a player exists, so repeat calls are harmless. It seeks to the stored
     * position before any media is prepared, hides the full-screen spinner, and sets minimum sizes
     * in pixels. Example: 231 dp at density 2.625 gives 606 px. It needs getScreenWidthInDPs to
     * have run and the views to have been found first.
     */
    private void initializePlayer() {
        if (videoPlayer == null) {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            videoPlayer = ExoPlayerFactory.newSimpleInstance(this,
                    new DefaultTrackSelector(new AdaptiveTrackSelection.Factory()));

            videoPlayer.addListener(this);
            videoPlayer.seekTo(playerPosition);
            fullProgressBar.setVisibility(View.GONE);
            FrameLayout frameLayout = (AspectRatioFrameLayout) findViewById(R.id.fl_videoPlayerView);
            float density = getResources().getDisplayMetrics().density;
            frameLayout.setMinimumHeight(Math.round(clippedHeight * density));
            frameLayout.setMinimumWidth(Math.round(clippedWidth * density));

            videoPlayerView.setMinimumHeight(Math.round(clippedHeight * density));
            videoPlayerView.setMinimumWidth(Math.round(clippedWidth * density));


        }
    }

    /**
     * Clears the fullscreen flag, then fires the exit button's click so the same return intent is
     * built, and then finishes as usual.
     */
    @Override
    public void onBackPressed() {
        IPCVideoPlayerActivity.mExoPlayerFullscreen = false;
        fullscreenButton.performClick();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_video_fullscreen);
        // Must run before initializePlayer, which reads clippedWidth and clippedHeight.
        getScreenWidthInDPs(this);
        Intent intent = getIntent();
        if (intent != null) {
            mVideoBookId = intent.getStringExtra("id");
            mVideoBookName = intent.getStringExtra("name");
            mUId = intent.getStringExtra("uid");
            // Defaults to 0 when the extra is absent, so playback then starts from the beginning.
            playerPosition = intent.getLongExtra("playerPosition", 0L);
            intent.getLongExtra("trackDuration", 0L);
            currentTrackPosition = intent.getIntExtra("trackPosition", 0);
            lastPlayState = intent.getBooleanExtra("lastPlayState", false);
            currentVideoUrl = intent.getStringExtra("currentVideoUrl");
            trackHighlighted = intent.getBooleanExtra("isTrackHighlighted", false);
            searchedString = intent.getStringExtra("searchedString");
            // Mirrors the incoming play state until play, pause or onPause change it.
            resumePlayback = lastPlayState;
        }

        videoPlayerView = findViewById(R.id.video_player_view);
        fullscreenButton = findViewById(R.id.exo_fullscreen_icon);
        exo_play = findViewById(R.id.exo_play);
        exo_pause = findViewById(R.id.exo_pause);
        progressBar = findViewById(R.id.progressBar);
        fullProgressBar = findViewById(R.id.full_progressBar);
        // Stays visible until initializePlayer hides it.
        fullProgressBar.setVisibility(View.VISIBLE);
        fullscreenButton.setImageResource(R.drawable.exo_controls_fullscreen_exit);
        TextView position = findViewById(R.id.exo_position);
        TextView duration = findViewById(R.id.exo_duration);
        mainLayout = findViewById(R.id.mainrlt);
        // Also serves as the broadcast receiver that onResume registers with connectivityFilter.
        connectionCheck = new ConnectionCheck(mainLayout, null, 1);
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must come before playVideo, which hands videoPlayer to the view and prepares media on
        // it.
        initializePlayer();
        // Autoplays only when the video was playing before and the device is online. When offline
        // it shows the snackbar, records a paused state and loads no media.
        if (lastPlayState) {
            if (!ConnectionCheck.isOnline) {
                lastPlayState = false;
                ConnectionCheck.customSnackbar(mainLayout, null, 1);
            } else {
                playVideo(currentVideoUrl, true);
                if (videoPlayer != null) {
                    // The seek comes after prepare so that it applies to the media just loaded.
                    videoPlayer.seekTo(playerPosition);
                }
                lastPlayState = true;
                resumePlayback = true;
                if (ConnectionCheck.snackbar != null && ConnectionCheck.snackbar.isShown()) {
                    ConnectionCheck.snackbar.dismiss();
                }
            }
        } else {
            // Loads the stream without starting it, so playback waits for the play button.
            playVideo(currentVideoUrl, false);
            if (ConnectionCheck.snackbar != null && ConnectionCheck.snackbar.isShown()) {
                ConnectionCheck.snackbar.dismiss();
            }
        }


        // Builds the return intent from the current state. FLAG_ACTIVITY_CLEAR_TOP brings an
        // existing IPCVideoPlayerActivity forward and closes the activities above it, instead of
        // stacking a new copy.
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                IPCVideoPlayerActivity.mExoPlayerFullscreen = false;
                if (videoPlayer != null) {
                    videoPlayer.release();

                }
                if (videoPlayer.isPlaying() || videoPlayer.isLoading()) {
                    videoPlayer.stop();
                }
                Intent intent = new Intent(IPCVideoPlayerFullScreenActivity.this, IPCVideoPlayerActivity.class);
                intent.putExtra("id", mVideoBookId);
                intent.putExtra("name", mVideoBookName);
                intent.putExtra("uid", mUId);
                intent.putExtra("playerPosition", videoPlayer.getCurrentPosition());
                intent.putExtra("trackPosition", currentTrackPosition);
                intent.putExtra("lastPlayState", lastPlayState);
                intent.putExtra("currentVideoUrl", currentVideoUrl);
                intent.putExtra("isTrackHighlighted", trackHighlighted);
                intent.putExtra("searchedString", searchedString);
                // Reads the duration from the shared list at currentTrackPosition, so this index
                // must be valid for videosList.
                intent.putExtra("trackDuration", IPCVideoPlayerActivity.videosList.get(currentTrackPosition).getDuration());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Play reloads the current URL with autoplay and seeks to the saved position rather than
        // only resuming. When offline it leaves the player untouched and shows the snackbar.
        exo_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConnectionCheck.isOnline) {
                    playVideo(currentVideoUrl, true);
                    if (videoPlayer != null) {
                        videoPlayer.seekTo(playerPosition);
                    }
                    lastPlayState = true;
                    resumePlayback = true;
                    if (ConnectionCheck.snackbar != null && ConnectionCheck.snackbar.isShown()) {
                        ConnectionCheck.snackbar.dismiss();
                    }
                } else {
                    lastPlayState = false;
                    ConnectionCheck.customSnackbar(mainLayout, null, 1);
                }
            }
        });


        // Toggles playWhenReady and saves the position, so a later play press can seek back to the
        // same point after it reloads.
        exo_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoPlayer.setPlayWhenReady(!videoPlayer.getPlayWhenReady());
                playerPosition = videoPlayer.getCurrentPosition();
                lastPlayState = false;
                resumePlayback = false;
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.release();
        if (resumePlayback && paused) {
            lastPlayState = resumePlayback;
        }
    }

    /**
     * This override and the other pass-through listener overrides below only delegate to the
     * interface defaults and add no behaviour.
     */
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.EventListener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.EventListener.super.onLoadingChanged(isLoading);
    }

    /**
     * Stops playback and saves the position so that a later reload can seek back. The player is
     * kept alive until onDestroy releases it.
     */
    @Override
    protected void onPause() {
        // The receiver registered in onResume is unregistered here.
        if (null != connectionCheck) {
            unregisterReceiver(connectionCheck);
        }
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
            playerPosition = videoPlayer.getCurrentPosition();
            lastPlayState = false;
            paused = true;
        }
        super.onPause();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    /**
     * The error details go unused. When online it shows a generic dialog; when offline it shows
     * the connectivity snackbar and marks the video as not playing.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {

        if (ConnectionCheck.isOnline) {


            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.error);
            alertDialog.setMessage(R.string.video_player_error_msg);
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.show();
        } else {
            lastPlayState = false;
            ConnectionCheck.customSnackbar(mainLayout, null, 1);
        }
    }

    /**
     * READY hides the spinner, BUFFERING and IDLE show it, and ENDED shows it and moves on to the
     * next track when one exists.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_READY:
                progressBar.setVisibility(View.GONE);
                break;
            case Player.STATE_BUFFERING:
            case Player.STATE_IDLE:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_ENDED:
                progressBar.setVisibility(View.VISIBLE);
                // advance to the next track, if any
                if (currentTrackPosition < IPCVideoPlayerActivity.videosList.size() - 1) {
                    if (currentTrackPosition < IPCVideoPlayerActivity.videosList.size() - 1) {
                        currentTrackPosition = currentTrackPosition + 1;
                        playerPosition = 0L;
                        // Whether the next track autoplays follows the current intended play
                        // state.
                        if (lastPlayState) {
                            playVideo(IPCVideoPlayerActivity.videosList.get(currentTrackPosition).getStreamingSources().getSrc(), true);
                            currentVideoUrl = IPCVideoPlayerActivity.videosList.get(currentTrackPosition).getStreamingSources().getSrc();
                        } else {
                            playVideo(IPCVideoPlayerActivity.videosList.get(currentTrackPosition).getStreamingSources().getSrc(), false);
                            currentVideoUrl = IPCVideoPlayerActivity.videosList.get(currentTrackPosition).getStreamingSources().getSrc();
                        }

                        setCurrentPlayingTrackPosition(currentTrackPosition);
                        // Persists the new track's video id against the book id in the shared
                        // storage.
                        IPCVideoPlayerActivity.storage.storeCurrentVideoTrackID(
                                IPCVideoPlayerActivity.videosList.get(currentTrackPosition).getVideoId(), mVideoBookId);
                    }
                }
                break;
        }
    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Returns false for every playlist error and takes no other action.
     */
    @Override
    public boolean onPlaylistError(Uri uri, long durationMs) {
        return false;
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.EventListener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.EventListener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // registered on every resume, as onPause unregisters it on every pause
        registerReceiver(connectionCheck, connectivityFilter);

    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    /**
     * Both timeline overloads are overridden, and each one only delegates.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
    }

    /**
     * Builds an HLS source over an HTTP data source that carries the app's user agent, prepares
     * the player with it, applies autoplay, and sets a fit resize mode with crop scaling. Any
     * exception, such as the NullPointerException from Uri.parse on a null URL or a null player,
     * is printed and swallowed, which leaves the player as it was before the call.
     */
    public void playVideo(String videoPlayerURL, boolean autoPlay) {
        try {
            Uri videoURI = Uri.parse(videoPlayerURL);
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(this, "exoplayer_video"));
            MediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoURI);

            concatenatedSource = new ConcatenatingMediaSource(true, mediaSource);

            videoPlayerView.setPlayer(videoPlayer);
            // Preparing replaces any earlier media and starts at position 0, so callers that
            // resume must seek after this call.
            videoPlayer.prepare(mediaSource);
            videoPlayer.setPlayWhenReady(autoPlay);

            videoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            videoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the track-advance path to record the new index.
     */
    public void setCurrentPlayingTrackPosition(int currentTrackPosition) {
        this.currentTrackPosition = currentTrackPosition;
    }
}
