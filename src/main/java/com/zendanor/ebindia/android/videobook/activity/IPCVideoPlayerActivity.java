/*
 * Plays the HLS videos of one video book with ExoPlayer, next to a searchable playlist and
 * previous/next arrows. On resume the activity registers a connectivity receiver and creates the
 * player. It then loads the track list from the local database, or first fetches it with a
 * Retrofit call and stores each video with its serial number before reading it back. trackPosition
 * indexes the current videosList, which every database query replaces, and the stored current
 * video id maps back to a position whenever the list is rebuilt. The fullscreen button passes
 * position, track, play state and search state as intent extras under the same keys onCreate
 * reads.
 */
package com.zendanor.ebindia.android.videobook.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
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
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.ebindia.android.videobook.R;
import com.zendanor.ebindia.android.videobook.adapter.IPCVideoPlaylistAdapter;
import com.zendanor.ebindia.android.videobook.apiManager.IPCAPIClient;
import com.zendanor.ebindia.android.videobook.apiManager.IPCAPIInterface;
import com.zendanor.ebindia.android.videobook.apiManager.IPCClickListener;
import com.zendanor.ebindia.android.videobook.dbmanager.DBHelper;
import com.zendanor.ebindia.android.videobook.model.IPCVideo;
import com.zendanor.ebindia.android.videobook.model.IPCVideoBookPostData;
import com.zendanor.ebindia.android.videobook.model.IPCVideoBookResponse;
import com.zendanor.ebindia.android.videobook.util.ConnectionCheck;
import com.zendanor.ebindia.android.videobook.util.IPCStorageUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IPCVideoPlayerActivity extends AppCompatActivity implements Player.EventListener,
        HlsPlaylistTracker.PlaylistEventListener, View.OnClickListener, SearchView.OnQueryTextListener {

    /**
     * Log tag for this screen's debug output; the player state switch logs under its own "STATE"
     * tag instead.
     */
    public static final String TAG = "IPCVideoPlayerActivity";
    private SearchView searchTrack;
    private SimpleExoPlayerView videoPlayerView;
    private ImageButton exo_pause;
    private ImageButton exo_play;
    private ImageView fullscreenButton;
    private RecyclerView videoPlaylist;
    private SimpleExoPlayer videoPlayer;
    /**
     * Created in onCreate; persists the id of the current video per video book, so the track can
     * be found again after the list is rebuilt or the screen comes back. Static, so it is shared
     * at class level.
     */
    public static IPCStorageUtil storage;
    private DBHelper dbHelper;
    private ConcatenatingMediaSource concatenatedSource;
    private IPCAPIInterface mIPCAPIInterface;
    /**
     * The track list currently shown and played. Every database query replaces it, so
     * trackPosition only has meaning against the latest list. Static, so it outlives one instance
     * of the activity.
     */
    public static List<IPCVideo> videosList = new ArrayList<>();
    private ServiceClient mClient;
    private String mVideoBookId;
    private String mUId;
    private String mVideoBookName;
    private Context mContext = this;
    /**
     * Only logged in the ended state; nothing in this class changes it.
     */
    private int playCount = 0;
    /**
     * An index into videosList, not a database id; it must be below videosList.size() before any
     * get call that uses it.
     */
    private int trackPosition = 0;//Relate to serial number
    /**
     * -1 means no stored current video; any other value is compared with getVideoId to recover
     * trackPosition.
     */
    private int currentVideoId = -1;//Related to DB
    // Arrows
    public LinearLayout lltPrevious;
    public LinearLayout lltNext;

    TextView videoBookTitleView; //title of video book
    TextView videoTitleView;  //title of current playing video
    TextView emptyListView;
    ProgressBar progressBar;
    ProgressBar fullProgressBar;
    /**
     * Updated whenever a track starts playing from this screen, and passed to the fullscreen
     * activity.
     */
    public static String currentVideoUrl;
    /**
     * Whether the user last asked for playback; it decides whether a newly chosen track starts at
     * once or is only prepared. It is cleared on pause, on the pause button and when a play
     * attempt finds no connection.
     */
    public static boolean lastPlayState = false;

    public IPCClickListener clickListener;

    TextView durationView;
    /**
     * Set to true once the fullscreen activity has been started.
     */
    public static boolean mExoPlayerFullscreen = false;
    /**
     * Bundle key for the playback position in milliseconds.
     */
    private final String STATE_RESUME_POSITION = "resumePosition";

    private RelativeLayout.LayoutParams paramsNotFullscreen;
    RelativeLayout mainLayout;
    Toolbar toolbar;
    private ConnectionCheck connectionCheck;
    IntentFilter connectivityIntentFilter;
    /**
     * Filled by getScreenWidthInDPs: clippedWidth is the screen width in dp and clippedHeight the
     * matching 16:9 height, which sizes the player frame on phones.
     */
    public static int clippedHeight;
    public static int clippedWidth;
    /**
     * Passed to every list and arrow query with searchedString; true for the normal list with the
     * current track selected, false after a search is submitted.
     */
    boolean isTrackHighlighted = true;
    /**
     * Current search text; also a filter for every database list query.
     */
    String searchedString = "";

    LinearLayout toolbarLayout;
    AspectRatioFrameLayout playerFrameLayout;
    LinearLayout previousNextLayout;

    /**
     * Toolbar height in pixels, read again once the layout has been measured.
     */
    int toolbarHeight;

    IPCVideoPlaylistAdapter videoPlaylistAdapter;

    /**
     * Converts the display height from pixels to dp by dividing by density and rounding; for
     * example 1920 px at density 3.0 gives 640.
     */
    public static int getScreenHeightInDPs(final Context context) {
        final DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        return Math.round(dm.heightPixels / dm.density);
    }

    /**
     * Besides returning the width in dp, this sets clippedWidth to it and clippedHeight to the
     * width divided by 1.77777, truncated. For example 360 dp wide gives 360 / 1.77777 = 202.5,
     * stored as 202.
     */
    public static int getScreenWidthInDPs(final Context context) {
        final DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        int screenWidthInDps = Math.round(dm.widthPixels / dm.density);

        clippedWidth = screenWidthInDps;
        clippedHeight = (int) (clippedWidth / 1.77777);

        return screenWidthInDps;
    }

    /**
     * Fetches the video book asynchronously, keyed by device id, user id and book id. onResume
     * calls it only when the book is not in the database yet, and the callback stores the videos
     * and starts the player.
     */
    private void getVideoBook() {
        // mClient and mIPCAPIInterface are set in onCreate, which runs before the onResume that
        // calls this.
        IPCVideoBookPostData postData = new IPCVideoBookPostData(mClient.getDeviceId(), mUId, mVideoBookId);
        Call<IPCVideoBookResponse> videoBookDetail = mIPCAPIInterface.fetchVideoBook(postData);


        videoBookDetail.enqueue(new Callback<IPCVideoBookResponse>() {
            @Override
            public void onResponse(Call<IPCVideoBookResponse> call, Response<IPCVideoBookResponse> response) {

                IPCVideoBookResponse mVideoBook = response.body();
                // A missing body returns without loading anything. The full-screen progress bar
                // shown in onResume is hidden here and on failure, and an error message is shown.
                if (mVideoBook == null) {
                    fullProgressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext, R.string.video_player_error_msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d(TAG, mVideoBook.s + " " + mVideoBook.totalRecords);


                // Serial numbers start at 1 and follow the order of the server list; each one is
                // stored with its video.
                int i = 1;
                videosList = mVideoBook.data;
                for (IPCVideo video : videosList) {
                    dbHelper.insertVideo(video, mVideoBookId, i);
                    i++;

                }
                // The list is read back from the database instead of kept from the response, so it
                // is filtered by the current search text and highlight flag, matching what the
                // arrows and search query later.
                videosList = dbHelper.getVideos(mVideoBookId, searchedString, isTrackHighlighted);

                // An empty result leaves the full-screen progress bar from onResume visible, since
                // only loadVideosToPlayer hides it on success.
                if (videosList.size() > 0) {
                    loadVideosToPlayer(videosList, trackPosition);
                }
            }


            @Override
            public void onFailure(Call<IPCVideoBookResponse> call, Throwable t) {
                // Cancels the call before the progress bar is hidden and the error message shown.
                call.cancel();
                fullProgressBar.setVisibility(View.GONE);
                Toast.makeText(mContext, R.string.video_player_error_msg, Toast.LENGTH_SHORT).show();

            }

        });

    }

    /**
     * Creates the player only when none exists, so repeated onResume calls reuse it and a player
     * released by the fullscreen button is built again here. It also seeks to playerPosition
     * before any media is prepared.
     */
    private void initializePlayer() {

        if (videoPlayer == null) {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DefaultTrackSelector trackSelector =
                    new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());

            videoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
            // The activity itself receives player events, including the ended state that moves to
            // the next track.
            videoPlayer.addListener(this);
            videoPlayer.seekTo(playerPosition);

        }


    }

    /**
     * Decides in onResume whether the list comes from the database or from the network.
     */
    private boolean isSavedVideoBook(String mVideoBookID) {

        return dbHelper.isVideoSaved(mVideoBookID);
    }

    /**
     * Builds a new playlist adapter over the list, selects and scrolls to videoIndex, and updates
     * title, arrows and duration before preparing the track. Both callers pass the static
     * videosList, which playVideo and setPlayerValues read directly, and videoIndex must be a
     * valid index into it.
     */
    private void loadVideosToPlayer(List<IPCVideo> videosList, int videoIndex) {


        videoPlayerView.setControllerAutoShow(true);
        videoPlaylistAdapter = new IPCVideoPlaylistAdapter(this, videosList, clickListener);
        videoPlaylist.setHasFixedSize(true);
        videoPlaylist.setLayoutManager(new LinearLayoutManager(this));
        videoPlaylist.setAdapter(videoPlaylistAdapter);
        videoPlayerView.showController();

        videoTitleView.setText(videosList.get(videoIndex).getName());
        videoPlaylist.setVisibility(View.VISIBLE);
        videoPlaylistAdapter.setSelection(videoIndex);
        videoPlaylist.getLayoutManager().scrollToPosition(videoIndex);
        showPreviousNextButtons(videosList.get(videoIndex).getVideoId(), mVideoBookId, searchedString);
        setPlayerValues(videoIndex);
        // When the user was last playing, the track starts at once and the player is moved to
        // playerPosition again; otherwise it is only prepared and waits for the play button.
        if (lastPlayState) {
            playVideo(videosList.get(videoIndex).getStreamingSources().getSrc(), true);
            currentVideoUrl = videosList.get(videoIndex).getStreamingSources().getSrc();
            if (videoPlayer != null) videoPlayer.seekTo(playerPosition);

        } else {
            playVideo(videosList.get(videoIndex).getStreamingSources().getSrc(), false);
        }
        // Ends the loading state that onResume began.
        fullProgressBar.setVisibility(View.GONE);
        searchTrack.setVisibility(View.VISIBLE);
        videoPlaylist.getLayoutManager().scrollToPosition(videoIndex);

        // Phones are fixed to portrait once the list is shown; tablets keep whatever orientation
        // they have.
        if (!isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * Writes the track's duration as plain text into the duration view. An empty list does
     * nothing, but a non-empty list still needs videoIndex in range.
     */
    private void setPlayerValues(int videoIndex) {

        if (videosList.size() > 0) {
            durationView.setText(videosList.get(videoIndex).getDuration() + "");
        }
    }


    /**
     * Must run after setContentView and before the listeners in onCreate, which use these views
     * directly; it also needs mVideoBookName, already read from the intent.
     */
    void initViews() {
        videoPlayerView = (SimpleExoPlayerView) findViewById(R.id.video_player_view);
        videoPlaylist = (RecyclerView) findViewById(R.id.video_playlist);
        fullscreenButton = (ImageView) findViewById(R.id.exo_fullscreen_icon);
        exo_play = (ImageButton) findViewById(R.id.exo_play);
        exo_pause = (ImageButton) findViewById(R.id.exo_pause);

        lltPrevious = (LinearLayout) findViewById(R.id.play_previous);
        lltNext = (LinearLayout) findViewById(R.id.play_next);
        searchTrack = (SearchView) findViewById(R.id.search_track);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        fullProgressBar = (ProgressBar) findViewById(R.id.full_progressBar);
        videoTitleView = (TextView) findViewById(R.id.tv_Video_Title);
        videoBookTitleView = (TextView) findViewById(R.id.tv_VideoBook_Title);
        durationView = (TextView) findViewById(R.id.exo_position);
        durationView = (TextView) findViewById(R.id.exo_duration);
        mainLayout = (RelativeLayout) findViewById(R.id.mainrlt);
        playerFrameLayout = findViewById(R.id.fl_videoPlayerView);

        emptyListView = (TextView) findViewById(R.id.empty_list);
        previousNextLayout = (LinearLayout) findViewById(R.id.previous_next_layout);
        // Search input goes to onQueryTextChange and onQueryTextSubmit.
        searchTrack.setOnQueryTextListener(this);

        videoBookTitleView.setText(mVideoBookName);
    }


    /**
     * Reads the boolean resource isTablet, which can differ by resource qualifier; any failure to
     * read it counts as a phone.
     */
    public boolean isTablet() {

        boolean tablet = false;
        try {
            tablet = ((getResources().getBoolean(R.bool.isTablet)));

        } catch (Exception e) {

        }

        return tablet;
    }

    /**
     * Handles both arrow layouts. It queries the list again so the index moves within the current
     * filtered list, resets the resume position to the start of the track, and clamps the move:
     * next stops at the last index and previous at 0. For example, with 5 tracks and trackPosition
     * 4, next leaves it at 4.
     */
    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        videosList = dbHelper.getVideos(mVideoBookId, searchedString, isTrackHighlighted);
        playerPosition = 0L;
        // With no matching tracks the arrows are hidden and nothing else changes.
        if (videosList.isEmpty()) {
            lltPrevious.setVisibility(View.GONE);
            lltNext.setVisibility(View.GONE);

        } else {
            if (viewId == R.id.play_next) {
                if (trackPosition < videosList.size() - 1) {

                    trackPosition = trackPosition + 1;
                }

            } else if (viewId == R.id.play_previous) {
                if (trackPosition > 0) {
                    trackPosition = trackPosition - 1;
                }
            }
            showPreviousNextButtons(videosList.get(trackPosition).getVideoId(), mVideoBookId, searchedString);
            // If playback was on but the device is offline, the new track is not prepared and
            // playback is switched off, while title, selection and stored id still move to the new
            // track.
            if (lastPlayState) {
                if (ConnectionCheck.isOnline) {
                    playVideo(videosList.get(trackPosition).getStreamingSources().getSrc(), true);
                    currentVideoUrl = videosList.get(trackPosition).getStreamingSources().getSrc();
                } else {
                    lastPlayState = false;
                }

            } else {
                // Prepares the track from the start without starting it.
                playVideo(videosList.get(trackPosition).getStreamingSources().getSrc(), false);

            }
            // The selection only moves in the normal list; after a submitted search the result
            // list gets no highlight.
            if(isTrackHighlighted) {
                videoPlaylistAdapter.setSelection(trackPosition);
                videoPlaylist.getLayoutManager().scrollToPosition(trackPosition);
            }

            videoTitleView.setText(videosList.get(trackPosition).getName());
            setCurrentPlayingTrackPosition(trackPosition);  //storing the current playing track
            // Storing the video id, not the index, lets onResume and clearing the search find the
            // track again in a list filtered differently.
            storage.storeCurrentVideoTrackID(videosList.get(trackPosition).getVideoId(), mVideoBookId);
            setPlayerValues(trackPosition);

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_ipc);

        // Called only to fill clippedWidth and clippedHeight for the layout listener below; the
        // returned value is not used.
        getScreenWidthInDPs(mContext);


        Intent intent = getIntent();

        // Intent extras are read first. Saved state, when present, overrides the playback values.
        // Missing extras default to position 0, track 0, not playing and not highlighted, and
        // searchedString becomes null.
        if (intent != null) {
            mVideoBookId = intent.getStringExtra("id");
            mVideoBookName = intent.getStringExtra("name");
            mUId = intent.getStringExtra("uid");
            playerPosition = intent.getLongExtra("playerPosition", 0);
            intent.getLongExtra("trackDuration", 0);
            trackPosition = intent.getIntExtra("trackPosition", 0);
            lastPlayState = intent.getBooleanExtra("lastPlayState", false);
            currentVideoUrl = intent.getStringExtra("currentVideoUrl");
            isTrackHighlighted = intent.getBooleanExtra("isTrackHighlighted", false);
            searchedString = intent.getStringExtra("searchedString");
        }
        if (savedInstanceState != null) {
            playerPosition = savedInstanceState.getLong(STATE_RESUME_POSITION);
            trackPosition = savedInstanceState.getInt("trackPosition");
            lastPlayState = savedInstanceState.getBoolean("lastPlayState");
            isTrackHighlighted = savedInstanceState.getBoolean("isTrackHighlighted");
            searchedString = savedInstanceState.getString("searchedString");

        }


        // Must exist before the stored current video id is read; the lookup is keyed by the book
        // id from the intent.
        storage = new IPCStorageUtil(this);
        currentVideoId = storage.loadCurrentVideoTrackID(mVideoBookId);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_to_bookshelf_icon);


        // Needs the toolbar set up first, and must run before anything below touches the views.
        initViews();

        // Created before any adapter, since every adapter is built with it; playlist taps go to
        // onListPositionClicked.
        clickListener = new IPCClickListener() {
            @Override
            public void onPositionClicked(int position, View v) {
                onListPositionClicked(position, v);
            }
        };

        toolbarLayout = findViewById(R.id.llt_toolbar);
        // The layout has not been measured yet at this point, so this is normally 0; the listener
        // below reads the height again once it is measured.
        toolbarHeight = toolbarLayout.getMeasuredHeight();
        ViewGroup.LayoutParams layoutParams = playerFrameLayout.getLayoutParams();
        // On phones the listener runs once, removing itself first, and sets the player frame
        // height to the 16:9 video height in pixels plus the toolbar and title heights. For
        // example clippedHeight 202 at density 3.0 is 606 px; with a 168 px toolbar and a 60 px
        // title the frame becomes 834 px. On tablets it stays registered and changes nothing.
        toolbarLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        if (!isTablet()) {
                            toolbarLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            toolbarHeight = toolbarLayout.getMeasuredHeight();
                            int videoTitleViewHeight = videoTitleView.getMeasuredHeight();

                            layoutParams.height = Math.round(clippedHeight * getResources().getDisplayMetrics().density)
                                    + toolbarHeight + videoTitleViewHeight;

                            playerFrameLayout.setLayoutParams(layoutParams);
                        }

                    }
                });

        // Replaces the player view's own play button. Online, it stores the current video id,
        // prepares the current track at playerPosition, starts it and closes a shown connectivity
        // snackbar. Offline, it shows the snackbar unless one is already up.
        exo_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ConnectionCheck.isOnline) {
                    // With an empty list only the snackbar handling runs.
                    if (videosList.size() > 0) {

                        storage.storeCurrentVideoTrackID(videosList.get(trackPosition).getVideoId(), mVideoBookId);
                        playVideo(videosList.get(trackPosition).getStreamingSources().getSrc(), true);
                        currentVideoUrl = videosList.get(trackPosition).getStreamingSources().getSrc();
                        videoPlaylistAdapter.setSelection(trackPosition);
                        lastPlayState = true;
                    }
                    if (ConnectionCheck.snackbar != null) {
                        if (ConnectionCheck.snackbar.isShown()) {
                            ConnectionCheck.snackbar.dismiss();
                        }
                    }

                } else {
                    if (ConnectionCheck.snackbar == null || !ConnectionCheck.snackbar.isShown()) {
                        ConnectionCheck.customSnackbar(mainLayout, null, 1);
                    }
                }
            }
        });


        // Toggles playWhenReady instead of always pausing, records the current position so a later
        // play resumes there, and marks playback as stopped. It needs the player to exist.
        exo_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videosList.size() > 0) {
                    videoPlayer.setPlayWhenReady(!videoPlayer.getPlayWhenReady());
                    playerPosition = videoPlayer.getCurrentPosition();
                    lastPlayState = false;
                }
            }
        });


        // Passes the whole playback state to the fullscreen activity as extras, then releases this
        // player and clears the field; initializePlayer builds a new one on the next resume.
        // NO_HISTORY keeps the fullscreen activity out of the back stack once it is left, and
        // REORDER_TO_FRONT brings a running instance forward.
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent fullScreenIntent = new Intent(IPCVideoPlayerActivity.this, IPCVideoPlayerFullScreenActivity.class);
                fullScreenIntent.putExtra("id", mVideoBookId);
                fullScreenIntent.putExtra("name", mVideoBookName);
                fullScreenIntent.putExtra("uid", mUId);
                // The position is read from the live player here, before it is released below.
                fullScreenIntent.putExtra("playerPosition", videoPlayer.getCurrentPosition());
                fullScreenIntent.putExtra("trackPosition", trackPosition);
                fullScreenIntent.putExtra("lastPlayState", lastPlayState);
                // Needs a non-empty list with trackPosition in range.
                currentVideoUrl = videosList.get(trackPosition).getStreamingSources().getSrc();
                fullScreenIntent.putExtra("currentVideoUrl", currentVideoUrl);
                fullScreenIntent.putExtra("isTrackHighlighted", isTrackHighlighted);
                fullScreenIntent.putExtra("searchedString", searchedString);
                fullScreenIntent.putExtra("trackDuration", videosList.get(trackPosition).getDuration());
                fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(fullScreenIntent);
                mExoPlayerFullscreen = true;


                if (videoPlayer != null) {
                    videoPlayer.release();
                    videoPlayer = null;
                }
                if (videoPlayer != null && (videoPlayer.isPlaying() || videoPlayer.isLoading())) {
                    videoPlayer.stop();
                }
            }
        });

        // Both arrows share the activity's onClick, which tells them apart by view id.
        lltPrevious.setOnClickListener(this);
        lltNext.setOnClickListener(this);


        // The book row is inserted only once, so launching the same book again does not add it
        // twice.
        dbHelper = DBHelper.getHelper(this);

        if (!dbHelper.isVideoBookSaved(mVideoBookId))
            dbHelper.insertVideoBook(mVideoBookId, mVideoBookName);

        // Builds the Retrofit service that getVideoBook calls.
        mIPCAPIInterface = IPCAPIClient.getClient(mContext).create(IPCAPIInterface.class);
        mClient = BookstoreClient.getInstance(mContext);

        Log.d(TAG, "Video count in db : " + dbHelper.numberOfRows());

        if (videoPlaylistAdapter != null) {
            videoPlaylistAdapter.setSelection(trackPosition);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources if it still exists.
        if (videoPlayer != null) videoPlayer.release();
    }

    /**
     * Called from playlist taps with an index into the adapter's list, which is the current
     * videosList. It restarts from position 0 and plays or only prepares the track depending on
     * lastPlayState, as the arrows do. Setting isTrackHighlighted true here also changes later
     * database queries while a search result list is shown.
     */
    public void onListPositionClicked(int position, View view) {

        //Set the currently selected view to the item's backgound.
        videoPlaylistAdapter.setSelection(position);
        isTrackHighlighted = true;
        playerPosition = 0L;

        trackPosition = position;   //Serial number of the current playing track


        showPreviousNextButtons(videosList.get(trackPosition).getVideoId(), mVideoBookId, searchedString);
        setCurrentPlayingTrackPosition(trackPosition);  //storing the current playing track
        videoPlaylist.getLayoutManager().scrollToPosition(trackPosition);

        setPlayerValues(trackPosition);

        // Offline with playback on, the track is not prepared and playback is switched off, but
        // currentVideoUrl still takes the new track's address.
        if (lastPlayState) {
            if (ConnectionCheck.isOnline) {
                playVideo(videosList.get(trackPosition).getStreamingSources().getSrc(), true);
            } else {
                lastPlayState = false;
            }
            currentVideoUrl = videosList.get(trackPosition).getStreamingSources().getSrc();
        } else {
            playVideo(videosList.get(trackPosition).getStreamingSources().getSrc(), false);
        }
        storage.storeCurrentVideoTrackID(videosList.get(trackPosition).getVideoId(), mVideoBookId);
        videoTitleView.setText(videosList.get(trackPosition).getName());
        videoPlaylist.getLayoutManager().scrollToPosition(trackPosition);
    }

    /**
     * Loading changes need no handling on this screen.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * The toolbar's home arrow releases the player and finishes the activity; all items then go
     * through the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            videoPlayer.release();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the receiver that onResume registered, then pauses playback and clears
     * lastPlayState, so the next resume prepares the track without starting it.
     */
    @Override
    protected void onPause() {
        if (connectionCheck != null)
            unregisterReceiver(connectionCheck);
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
            lastPlayState = false;
        }


    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * Online, any playback error shows a dialog with a general message and an OK button. Offline,
     * playback is marked stopped and the connectivity snackbar is shown unless one is already up.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {

        if (ConnectionCheck.isOnline) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Set the Alert Dialog Message
            builder.setTitle(R.string.error).setMessage(R.string.video_player_error_msg)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            lastPlayState = false;
            if (ConnectionCheck.snackbar == null || !ConnectionCheck.snackbar.isShown()) {
                ConnectionCheck.customSnackbar(mainLayout, null, 1);
            }

        }

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // This runs on every state change and indexes videosList, so it is skipped when
        // trackPosition is out of range for the current list.
        if (trackPosition < videosList.size())
            showPreviousNextButtons(videosList.get(trackPosition).getVideoId(), mVideoBookId, searchedString);

        // Buffering shows the small progress bar and ready hides it. On the ended state the next
        // arrow is clicked in code, which goes through onClick, so the list is queried again, the
        // position is reset and the next track plays when lastPlayState is set. The last track
        // just stops.
        switch (playbackState) {
            case Player.STATE_IDLE:  //The player does not have any media to play.
                Log.d("STATE", "Idle");
                break;

            case Player.STATE_BUFFERING: //The player is keep on Buffering, Therefore it cannot be played immediately.
                Log.d("STATE", "Buffering");
                progressBar.setVisibility(View.VISIBLE);

                break;

            case Player.STATE_READY: // The player is able to immediately play from its current position.
                Log.d("STATE", "Ready");
                progressBar.setVisibility(View.GONE);
                break;

            case Player.STATE_ENDED: //The player has finished playing the media.
                Log.d("STATE", "End");

                Log.d(TAG, "i = " + playCount);
                Log.d(TAG, "PLAY NEXT");

                if (trackPosition < (videosList.size() - 1))

                {
                    lltNext.performClick();
                }

                break;
        }
    }

    /**
     * HLS playlist events are not used on this screen.
     */
    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public boolean onPlaylistError(Uri dataUri, long exclusionDurationMs) {
        return false;
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    /**
     * Every keystroke stores the text, but only clearing the field rebuilds the list. The list
     * comes back unfiltered and highlighted, the stored current video is found by id and selected,
     * and 0 is used when no id is stored. If the stored id is not in the list, trackPosition keeps
     * its earlier value. Returning false leaves the default handling to the SearchView.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        Log.d(TAG, "Search - " + newText.isEmpty());

        searchedString = newText;
        if (newText.isEmpty()) {
            isTrackHighlighted = true;
            currentVideoId = storage.loadCurrentVideoTrackID(mVideoBookId);
            videosList = dbHelper.getVideos(mVideoBookId, searchedString, isTrackHighlighted);
            if (!videosList.isEmpty()) {
                videoPlaylistAdapter = new IPCVideoPlaylistAdapter(mContext, videosList, clickListener);
                videoPlaylist.setHasFixedSize(true);
                videoPlaylist.setLayoutManager(new LinearLayoutManager(this));
                videoPlaylist.setAdapter(videoPlaylistAdapter);
                videoPlaylist.setVisibility(View.VISIBLE);
                emptyListView.setVisibility(View.GONE);
                if (isTrackHighlighted) {
                    if (currentVideoId != -1) {
                        for (int i = 0; i <= videosList.size() - 1; i++) {
                            if (videosList.get(i).getVideoId() == currentVideoId) {
                                trackPosition = i;
                                break;
                            }
                        }
                    } else {
                        trackPosition = 0;
                    }
                    videoPlaylistAdapter.setSelection(trackPosition);
                    videoPlaylist.getLayoutManager().scrollToPosition(trackPosition);
                    showPreviousNextButtons(videosList.get(trackPosition).getVideoId(), mVideoBookId, searchedString);
                    storage.storeCurrentVideoTrackID(videosList.get(trackPosition).getVideoId(), mVideoBookId);
                    setPlayerValues(trackPosition);
                }
            }
        }


        return false;
    }

    /**
     * Queries with the highlight flag true and then clears it, so the result list comes from a
     * highlighted query while later arrow queries and playlist lists run with it false. An empty
     * result shows the empty view instead of the list, and trackPosition and the player are left
     * as they were.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        isTrackHighlighted = true;
        searchedString = query;
        videosList = dbHelper.getVideos(mVideoBookId, searchedString, true);
        isTrackHighlighted = false;
        if (videosList.isEmpty()) {
            emptyListView.setVisibility(View.VISIBLE);
            videoPlaylist.setVisibility(View.GONE);

        } else {
            emptyListView.setVisibility(View.GONE);
            videoPlaylist.setVisibility(View.VISIBLE);
            videoPlaylistAdapter = new IPCVideoPlaylistAdapter(mContext, videosList, clickListener);
            videoPlaylist.setHasFixedSize(true);
            videoPlaylist.setLayoutManager(new LinearLayoutManager(this));
            videoPlaylist.setAdapter(videoPlaylistAdapter);

        }


        return false;
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    /**
     * Registers the connectivity receiver, makes sure the player exists and shows the full-screen
     * progress bar. A book already in the database is loaded from it, mapping the stored video id
     * back to an index; any other book is loaded from the server through getVideoBook.
     */
    @Override
    protected void onResume() {
        connectionCheck = new ConnectionCheck(mainLayout, null, 1);
        connectivityIntentFilter = new IntentFilter();
        connectivityIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionCheck, connectivityIntentFilter);

        initializePlayer();
        fullProgressBar.setVisibility(View.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        currentVideoId = storage.loadCurrentVideoTrackID(mVideoBookId);

        if (isSavedVideoBook(mVideoBookId)) {
            fullProgressBar.setVisibility(View.VISIBLE);
            videosList = dbHelper.getVideos(mVideoBookId, searchedString, isTrackHighlighted);
            if (videosList.size() > 0) {

                // If the stored id matches no track, trackPosition keeps its value from the intent
                // or saved state.
                if (currentVideoId != -1) {
                    for (int i = 0; i <= videosList.size() - 1; i++) {
                        if (videosList.get(i).getVideoId() == currentVideoId) {
                            trackPosition = i;
                            break;
                        }
                    }
                } else {
                    trackPosition = 0;
                }
                loadVideosToPlayer(videosList, trackPosition);

            }


        } else getVideoBook();

        // For a saved book this runs after loadVideosToPlayer turned auto-show on; for a fetched
        // book the callback runs later and shows the controller again.
        videoPlayerView.setControllerAutoShow(false);
        videoPlayerView.hideController();

        super.onResume();
    }


    /**
     * Start position in milliseconds for the next prepared track. It comes from the intent or
     * saved state, is updated by the pause button and is reset to 0 whenever another track is
     * chosen.
     */
    Long playerPosition = 0L;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The resume position comes from the live player, when there is one, rather than
        // playerPosition, so it includes progress since the last pause.
        savedInstanceState.putLong(STATE_RESUME_POSITION, videoPlayer != null ? videoPlayer.getCurrentPosition() : playerPosition);
        savedInstanceState.putInt("trackPosition", trackPosition);
        savedInstanceState.putBoolean("lastPlayState", lastPlayState);
        savedInstanceState.putBoolean("isTrackHighlighted", isTrackHighlighted);
        savedInstanceState.putString("searchedString", searchedString);
        // Also stores the current video id, which onResume uses to find the track again.
        if (videosList.size() > 0) {

            storage.storeCurrentVideoTrackID(videosList.get(trackPosition).getVideoId(), mVideoBookId);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onSeekProcessed() {
        // Seek completion is only logged.
        Log.d(TAG, "ON seek processed");
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * Builds an HLS source over HTTP for the URL, attaches the player to the view, prepares it,
     * sets playWhenReady to the flag and seeks to playerPosition. Arrows and duration are
     * refreshed from trackPosition, not from the URL, so callers set trackPosition first. Any
     * exception is only printed, and the steps already done stay in effect.
     */
    public void playVideo(String videoURL, boolean playFromLastPosition) {
        try {
            Log.d(TAG, "videoURL  _ " + videoURL);
            Uri uri = Uri.parse(videoURL);
            DefaultHttpDataSourceFactory datasourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(mContext, "exoplayer_video"));

            // Create a HLS media source pointing to a playlist uri.
            HlsMediaSource videoSource = new HlsMediaSource.Factory(datasourceFactory)
                    .createMediaSource(uri);

            concatenatedSource = new ConcatenatingMediaSource(true, videoSource);

            showPreviousNextButtons(videosList.get(trackPosition).getVideoId(), mVideoBookId, searchedString);
            setPlayerValues(trackPosition);

            videoPlayerView.setPlayer(videoPlayer);
            videoPlayer.prepare(videoSource);
            videoPlayer.setPlayWhenReady(playFromLastPosition);

            if (videoPlayer != null)
                videoPlayer.seekTo(playerPosition);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setCurrentPlayingTrackPosition(int trackPosition) {
        this.trackPosition = trackPosition;
    }

    /**
     * Asks the database whether a track exists after and before currentId under the same search
     * text and highlight flag, and shows each arrow accordingly; the surrounding layout is hidden
     * when neither exists.
     */
    public void showPreviousNextButtons(int currentId, String videoBookID, String searchedString) {
        boolean hasNext = false;
        boolean hasPrevious = false;

        if (dbHelper.isNextDataExist(currentId, videoBookID, searchedString, isTrackHighlighted)) {
            lltNext.setVisibility(View.VISIBLE);
            hasNext = true;
        } else {
            lltNext.setVisibility(View.GONE);
            hasNext = false;

        }
        if (dbHelper.isPreviousDataExist(currentId, videoBookID, searchedString, isTrackHighlighted)) {
            lltPrevious.setVisibility(View.VISIBLE);
            hasPrevious = true;
        } else {
            lltPrevious.setVisibility(View.GONE);
            hasPrevious = false;
        }

        if(!hasNext && !hasPrevious) {
            previousNextLayout.setVisibility(View.GONE);
        }
        else {
            previousNextLayout.setVisibility(View.VISIBLE);
        }
        // Scrolling needs the layout manager, which is set when a playlist adapter is built.
        videoPlaylist.getLayoutManager().scrollToPosition(trackPosition);

    }
}
