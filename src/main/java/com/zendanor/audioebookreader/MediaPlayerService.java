/*
 * Runs audiobook playback as a started and bound Android service built around one static
 * MediaPlayer. onStartCommand loads the book's track list and current order number from
 * StorageUtil and picks the matching Audio. It then requests audio focus and, on API 21+, builds a
 * MediaSessionCompat once, before initMediaPlayer resolves the track file and passes a URL from
 * AndroidEncryptedMP3LocalHTTPServer to loadPlayer; onPrepared then calls playMedia, which seeks
 * to the position saved in the AudioMetaData SQLite table. Broadcast receivers registered in
 * onCreate, notification buttons that restart the service with an action, focus changes and
 * phone-call states drive play, pause, seek and skip, mostly through transportControls so the
 * session callback does the work and repaints the notification. Progress is written back to
 * AudioMetaData on completion and on skips from the notification, and onCreate's receiver
 * registrations must stay paired with onDestroy's unregistrations.
 */
package com.zendanor.audioebookreader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This class provides AudioService common functionalities from Media Session (to play and pause using headset and media buttons)
 * to Notification (Play, Pause, Previous and Next).
 * SQLiteDatabase is used to save the Audio play duration, Audio progress (play time) as well as populate the Audio list.
 * The Media Player listeners are set in this class.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Rebuilt on every initMediaPlayer call as the external root plus the stored user id and book
     * id folders; each Audio file path is appended to it.
     */
    public String DEFAULT_PATH = "";
    /**
     * Static, so every instance and other classes share one player; onDestroy releases it and sets
     * it to null so the next initMediaPlayer creates a fresh one.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * The same binder goes to every client, and LocalBinder.getService hands out this service
     * instance directly.
     */
    private final IBinder iBinder = new LocalBinder();
    /**
     * Assigned in onStartCommand; pauseMedia, buildNotification, loadPlayer and the update methods
     * all dereference it, so they rely on a start command having run first.
     */
    StorageUtil storageUtil;
    /**
     * Replaced in onStartCommand from StorageUtil and again by loadAudioFromDB or
     * loadBookmarkFromDB in the skip methods and in buildNotification, so it holds either every
     * track of the book or just its bookmarked tracks, depending on
     * AudioPlayerFragment.playerItem.
     */
    private ArrayList<Audio> audioList;
    /**
     * Handle Incoming Phone Calls
     */
    private boolean ongoingCall = false;
    /**
     * Both seek steps are in milliseconds, the unit of MediaPlayer positions used by forwardAudio
     * and backwardAudio.
     */
    private int seekForwardTime = 15000; // 15 seconds
    private int seekBackwardTime = 15000; // 15 seconds
    /**
     * Read by playMedia alone; the other queries spell the table name out as a literal.
     */
    public String AUDIO_METADATA_TABLE_NAME = "AudioMetaData";
    /**
     * Assigned only by buildNotification (true for PLAYING, false for PAUSED), so it mirrors the
     * last notification drawn rather than asking the player; ACTION_TOGGLE_PAUSE and setOngoing
     * read it.
     */
    public boolean isPlaying = false;
    /**
     * Set by the completion listener just before updateCurrentPlayedDuration, so that call records
     * the finished track as position 0 with progress 100; both update methods clear it after use.
     */
    private boolean completeListener = false;
    /**
     * Set when the last track finishes while the player screen is not showing this book;
     * updateCurrentPlayedDuration then keeps its defaults of 0 and 100 and clears the flag.
     */
    private boolean lastTrackPlayed = false;
    /**
     * Marks a pause caused by a transient focus loss, so AUDIOFOCUS_GAIN restarts playback only
     * when that pause happened.
     */
    private boolean pausedByFocusLoss = false;
    /**
     * Static like the listener below; callStateListener assigns both, and onDestroy and
     * onTaskRemoved detach the listener through it.
     */
    public static TelephonyManager telephonyManager;
    public static PhoneStateListener phoneStateListener;
    private AudioManager audioManager;
    /**
     * Milliseconds that resumeMedia seeks to; pauseMedia, the forward and backward receivers and
     * setResumePosition write it, and the completion listener resets it to 0.
     */
    private int resumePosition;
    /**
     * Holds an order number, not a list position: every lookup compares it with getOrderNumber,
     * and -1 means no track index is stored.
     */
    private int audioIndex = -1;
    /**
     * The track initMediaPlayer opens; its title, author and id feed the session metadata, the
     * notification text and the WHERE clauses of the progress updates.
     */
    private Audio activeAudio;
    /**
     * Set on the intents that the notification buttons send back to this service through
     * playbackAction; handleIncomingActions matches them case-insensitively.
     */
    public static final String ACTION_PLAY = "com.zendanor.elsapac.android.ebookstore.audioplayer.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.zendanor.elsapac.android.ebookstore.audioplayer.ACTION_PAUSE";
    public static final String ACTION_PREVIOUS = "com.zendanor.elsapac.android.ebookstore.audioplayer.ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "com.zendanor.elsapac.android.ebookstore.audioplayer.ACTION_NEXT";
    public static final String ACTION_STOP = "com.zendanor.elsapac.android.ebookstore.audioplayer.ACTION_STOP";
    public static final String ACTION_TOGGLE_PAUSE = "com.zendanor.elsapac.android.ebookstore.audioplayer.ACTION_TOGGLE_PAUSE";
    /**
     * Broadcast outward by the service to tell other components about play or pause, next,
     * previous, and a request to save the current position.
     */
    public static final String Broadcast_NOTIF_PLAY_PAUSE = "com.zendanor.elsapac.android.ebookstore.audioplayer.notifPlayPause";
    public static final String Broadcast_NOTIF_NEXT = "com.zendanor.elsapac.android.ebookstore.audioplayer.notifnext";
    public static final String Broadcast_NOTIF_PREVIOUS = "com.zendanor.elsapac.android.ebookstore.audioplayer.notifprevious";
    public static final String Broadcast_NOTIF_UPDATE_CURRENT_DURATION = "com.zendanor.elsapac.android.ebookstore.audioplayer.notifUpdateCurrentPlayedDuration";
    private MediaSessionManager mediaSessionManager;
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.TransportControls transportControls;
    /**
     * Taken from the clock at class load, so it lies in 0 to 9999; for example, a time ending in
     * 123456 gives 3456. It identifies the foreground notification from getNotification.
     */
    public static int AUDIO_NOTIFICATION_ID = (int) (System.currentTimeMillis() % 10000);
    /**
     * Id of the media-control notification that buildNotification posts and replaces on each call.
     */
    public static final int NOTIFICATION_ID = 101;
    /**
     * Used by both createChannel and buildNotification, and deleted by removeNotification.
     */
    public static final String CHANNEL_ID = "media_playback_channel";

    /**
     * Fires on ACTION_AUDIO_BECOMING_NOISY, which the system sends when audio output is about to
     * move away from headphones, so playback pauses instead of continuing on the speaker.
     */
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //pause audio on ACTION_AUDIO_BECOMING_NOISY
            pauseMedia();
            // buildNotification reads mediaSession, which onStartCommand creates only on API 21
            // and above.
            if (Build.VERSION.SDK_INT >= 21) {
                buildNotification(PlaybackStatus.PAUSED);
            }
        }
    };
    /**
     * Registered in registerCancelNotification for the notificationcancelled action. It requests
     * the stop and, when extras are present, removes the book named by bookId from the database
     * and its cache.
     */
    private BroadcastReceiver NotificationDismissedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "service NotificationDismissedReceiver");
            // stopSelf only asks for the stop; onDestroy runs later on the main thread, so the
            // rest of this method still completes first.
            stopSelf();
            if (intent != null && intent.getExtras() != null) {
                String action = intent.getStringExtra("action");
                // A missing bookId reads as -1, which matches no real book id in the comparison
                // below.
                int bookId = intent.getIntExtra("bookId", -1);
                Log.d(TAG, "service NotificationDismissedReceiver action...." + action + "...bookId...." + bookId + "...currentBookId...." + AudioReaderActivity.currentBookId);
                // Full teardown of playback happens on logout or when the removed book is the one
                // loaded; for any other book only the database rows and cache are cleared.
                if ((action != null && action.equalsIgnoreCase("logout")) || bookId == AudioReaderActivity.currentBookId) {
                    pauseMedia();
                    removeNotification();
                    // remember that the current book has been deleted
                    new StorageUtil(getApplicationContext()).storeCurrentBookDeleted(true);
                    mediaPlayer.seekTo(0);
                }
                // Runs for every intent carrying extras, including logout, and deletes all
                // AudioMetaData rows whose bookId equals the value read above.
                deleteBookFromDB(bookId);
                // clear the cache belonging to this bookId
                new StorageUtil(getApplicationContext()).clearBookCache(bookId);
            }
        }
    };

    /**
     * onBind returns this binder, which lets a client in the same process call the service's
     * public methods directly.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    /**
     * Reloads playback for whatever order number StorageUtil now holds for the current book.
     * Nothing happens unless focus is granted; otherwise the matching Audio is picked, the player
     * is stopped and reset, and the track is opened again.
     */
    private BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (requestAudioFocus()) {
                audioIndex = new StorageUtil(getApplicationContext()).loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                if (audioIndex != -1) {
                    // Matches by order number rather than position; with order numbers 2, 4 and 7
                    // and a stored index of 4, element 1 is chosen. When nothing matches,
                    // activeAudio keeps the previous track.
                    for (int i = 0; i <= audioList.size() - 1; i++) {
                        if (audioList.get(i).getOrderNumber() == audioIndex) {
                            // index is in a valid range
                            activeAudio = audioList.get(i);
                            break;
                        }
                    }
                } else {
                    // stopSelf only requests a stop, so the stop, reset and reload below still run
                    // in this call.
                    stopSelf();
                }
                //A PLAY_NEW_AUDIO action received
                //reset mediaPlayer to play the new Audio
                stopMedia();
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                initMediaPlayer(context);
                // updateMetaData and buildNotification both need the media session, which exists
                // only on API 21+.
                if (Build.VERSION.SDK_INT >= 21) {
                    updateMetaData();
                    buildNotification(PlaybackStatus.PLAYING);
                }
            }
        }
    };
    /**
     * Returns true when the AudioManager reports the focus release as granted; it uses the manager
     * stored by requestAudioFocus.
     */
    private boolean removeAudioFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * Service lifecycle methods
     */
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //Invoked when playback of a media source has completed.
        Log.d(TAG, "onCompletion......");
    }

    /**
     * Registers every receiver and the phone listener once, before any start command arrives. On
     * API 26+ the service goes to the foreground straight away with the low-priority notification
     * from getNotification.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //Perform one-time setup procedures

        callStateListener();
        //ACTION_AUDIO_BECOMING_NOISY -- change in audio outputs -- BroadcastReceiver
        registerBecomingNoisyReceiver();
        //Listen for new Audio to play -- BroadcastReceiver
        register_playNewAudio();
        register_playNextAudio();
        register_playPauseAudio();
        register_playPreviousAudio();
        register_forwardAudio();
        register_backwardAudio();
        registerCancelNotification();
        register_updateCurrentPlayedDuration();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForeground(AUDIO_NOTIFICATION_ID, getNotification());
        }
    }

    /**
     * The order matters: the player is stopped, released and nulled first, then focus, the phone
     * listener and notifications are dropped. Each receiver registered in onCreate is unregistered
     * here; unregisterReceiver throws IllegalArgumentException for a receiver that was never
     * registered, so both lists must change together.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy ");
        if (mediaPlayer != null) {
            stopMedia();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        removeAudioFocus();
        //Disable the PhoneStateListener
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        removeNotification();
        //unregister BroadcastReceivers
        unregisterReceiver(becomingNoisyReceiver);
        unregisterReceiver(playNewAudio);
        unregisterReceiver(playPauseAudio);
        unregisterReceiver(playPreviousAudio);
        unregisterReceiver(playNextAudio);
        unregisterReceiver(forwardAudio);
        unregisterReceiver(backwardAudio);
        unregisterReceiver(updateDuration);
        unregisterReceiver(NotificationDismissedReceiver);
        if (mediaSession != null) {
            mediaSession.release();
        }

        super.onDestroy();
    }

    /**
     * Returning true marks every error as handled, which per the MediaPlayer contract stops the
     * OnCompletionListener from being called afterwards; error codes other than the three below
     * are not logged.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        //Invoked when there has been an error during an asynchronous operation.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
        }
        return true;
    }

    /**
     * Returning false tells MediaPlayer that the info event was not handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * The prepareAsync call in loadPlayer ends here, and playMedia starts the track from its saved
     * position.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        //Invoked when the media source is ready for playback.
        playMedia();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    /**
     * Called for every startService, including each notification button press. It reloads the list
     * and order number, picks activeAudio and requests focus. On API 21+ the session and player
     * are created only on the first call, because initMediaSession sets mediaSessionManager;
     * handleIncomingActions then handles any button action carried by the intent.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            //Load data from Internal Storage
            storageUtil = new StorageUtil(getApplicationContext());
            audioList = storageUtil.loadAudio(AudioReaderActivity.currentBookId);
            audioIndex = storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
            Log.v("Media service:", "audioId" + audioIndex);

            // The else branch requests a stop when the index is -1 or larger than the list size;
            // with five tracks and a stored value of 6, every pass requests the stop.
            for (int i = 0; i <= audioList.size() - 1; i++) {
                if (audioIndex != -1 && audioIndex <= audioList.size()) {
                    //index is in a valid range
                    if (audioList.get(i).getOrderNumber() == audioIndex) {
                        activeAudio = audioList.get(i);
                        Log.v("Media service:", "@audioId" + activeAudio.getOrderNumber());
                        break;
                    }
                } else {
                    stopSelf();
                }
            }

        } catch (NullPointerException e) {

            // Any NullPointerException in loading, such as a null list from loadAudio making
            // size() fail, ends the service.
            stopSelf();
        }

        //Request audio focus
        if (!requestAudioFocus()) {
            //Could not gain focus
            stopSelf();
        }

        // On API 21+ the first start builds the session and then the player, and shows a
        // notification with the play button; below 21 only the player is created.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (mediaSessionManager == null) {
                Log.d(TAG, "mediaSessionManager  null");
                try {
                    initMediaSession(getApplicationContext());
                    initMediaPlayer(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while building the session or player requests a stop, but
                    // buildNotification below still runs.
                    stopSelf();
                }
                buildNotification(PlaybackStatus.PAUSED);
            }
        } else {
            // The player is created once below API 21; later start commands reuse it.
            if (mediaPlayer == null) {
                initMediaPlayer(getApplicationContext());
            }
        }
        //Handle Intent action from MediaSession.TransportControls
        handleIncomingActions(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs when the user removes the app's task from the recent apps screen: the notifications are
     * cleared, a stop is requested and call-state listening ends.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved...");
        removeNotification();
        stopSelf();
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Notifications are cleared when the last client unbinds, as long as a session was built; the
     * base Service returns false, so onRebind is not called on later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (mediaSession != null) {
            removeNotification();
        }
        return super.onUnbind(intent);
    }

    /**
     * Prepares the shared player for activeAudio. It creates the player once, attaches the
     * listeners, resets it and builds the file path from the external files root, stored user id
     * and book id. It passes the URL from AndroidEncryptedMP3LocalHTTPServer.getUrl to loadPlayer,
     * and finally replaces the completion listener with the handler below.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initMediaPlayer(final Context context) {

        String rootpath = context.getExternalFilesDir(null)
                + "/Android/data/com.zendanor.elsapac.android.ebookstore/book/";

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        //Set up MediaPlayer event listeners
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        //Reset so that the MediaPlayer is not pointing to another data source
        if (mediaPlayer != null) {
            // reset returns the player to the idle state, which setDataSource in loadPlayer
            // requires.
            mediaPlayer.reset();
        }

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            AndroidEncryptedMP3LocalHTTPServer androidEncryptedMP3LocalHTTPServer;
            // Set the data source to the mediaFile location
            androidEncryptedMP3LocalHTTPServer = new AndroidEncryptedMP3LocalHTTPServer();
            // The server object is created and started on every call, once per track load.
            androidEncryptedMP3LocalHTTPServer.start();

            DEFAULT_PATH = rootpath + storageUtil.loadUserId() + "/" + storageUtil.loadBookId(AudioReaderActivity.currentBookId) + "/";
            String audioFilePath = DEFAULT_PATH + activeAudio.getFilePath();
            Log.d(TAG, "audio file path string..." + audioFilePath);
            File file = new File(audioFilePath);
            String language = Locale.getDefault().getLanguage();
            // When the default locale lays text out right to left, both the process default locale
            // and this service's resources switch to English before getUrl runs, and they stay
            // switched afterwards.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                // Force the language in to Default Language i.e. English
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            }
            String decryptedData = androidEncryptedMP3LocalHTTPServer.getUrl(file.getPath(),
                    "AUDIO_KEY_PLACEHOLDER", "");
            // This [decryptedData] will be playing local http streaming
            if (file.exists()) {
                loadPlayer(decryptedData);
            } else {
                // Handles a root that repeats the data folder. In
                // "/s/Android/data/<pkg>/files/Android/data/<pkg>/book/u/b/a.mp3" the replace cuts
                // "Android/data/<pkg>/files/" and leaves "/s/Android/data/<pkg>/book/u/b/a.mp3",
                // which is then tried.
                if (audioFilePath.contains("Android/data/com.zendanor.elsapac.android.ebookstore/files/Android/data")) {
                    audioFilePath = audioFilePath.replace("Android/data/com.zendanor.elsapac.android.ebookstore/files/", "");
                    File shortenedFile = new File(audioFilePath);
                    if (shortenedFile.exists()) {
                        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                            // Force the language in to Default Language i.e. English
                            Locale locale = new Locale("en");
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources().updateConfiguration(config,
                                    getBaseContext().getResources().getDisplayMetrics());
                        }
                        decryptedData = androidEncryptedMP3LocalHTTPServer.getUrl(shortenedFile.getPath(),
                                "AUDIO_KEY_PLACEHOLDER", "");
                        // This [decryptedData] will be playing local http streaming
                        loadPlayer(decryptedData);
                    } else {
                        // When no candidate file exists, nothing is loaded; the AudioCorrupted
                        // broadcast lets another component react.
                        Intent intent = new Intent("com.zendanor.elsapac.android.ebookstore.audioplayer.AudioCorrupted");
                        sendBroadcast(intent);
                    }
                } else {
                    Intent intent = new Intent("com.zendanor.elsapac.android.ebookstore.audioplayer.AudioCorrupted");
                    sendBroadcast(intent);
                }

            }
        } catch (GeneralSecurityException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaces the OnCompletionListener set above. resumePosition always returns to 0. When
        // the player screen shows this same book, the AudioComplete broadcast leaves the next step
        // to it. Otherwise the last track is marked finished and paused, and any other track
        // advances to the next order number.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d(TAG, "setOnCompletionListener fragment active......" + AudioPlayerFragment.isActive);
                // update the current played duration of this book on play completion.
                ArrayList<Audio> tempaudioList = storageUtil.loadAudio(AudioReaderActivity.currentBookId);
                // This local shadows the audioIndex field; it is the stored order number, while
                // the skipToNext call below works from the field.
                int audioIndex = storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                resumePosition = 0;
                if (AudioPlayerFragment.isActive && AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                    // The last-track test compares an order number with list size minus one; with
                    // ten tracks numbered 0 to 9, order number 9 counts as last.
                    if (audioIndex >= tempaudioList.size() - 1) {
                        // handles the bluetooth playback from home screen since
                        // updatecurrentplayedduration method
                        // is not working on lastTrack.
                        buildNotification(PlaybackStatus.PAUSED);
                    }
                    Intent intent = new Intent("com.zendanor.elsapac.android.ebookstore.audioplayer.AudioComplete");
                    sendBroadcast(intent);
                } else {
                    if (audioIndex >= tempaudioList.size() - 1) {
                        lastTrackPlayed = true;
                        updateCurrentPlayedDuration();
                        buildNotification(PlaybackStatus.PAUSED);
                        storageUtil.storeListPlayPauseButtonTag("paused", AudioReaderActivity.currentBookId);
                    } else {
                        // Finds the next order number in list order; with order numbers 1, 3 and 4
                        // and a current value of 3, the match at i = 1 steps to i = 2 and yields
                        // 4.
                        for (int i = 0; i < audioList.size() - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == audioIndex) {
                                // move on to the following audio
                                i++;
                                audioIndex = audioList.get(i).getOrderNumber();
                            }
                        }
                        storageUtil.storeCurrentAudioIndex(audioIndex, AudioReaderActivity.currentBookId);
                        // Makes the following updateCurrentPlayedDuration write position 0 and
                        // progress 100 instead of reading the player.
                        completeListener = true;
                        updateCurrentPlayedDuration();
                        if (transportControls != null) {
                            // Through the session, the callback's onSkipToNext also refreshes the
                            // metadata and the notification; the direct call is used only when no
                            // session exists.
                            transportControls.skipToNext();
                        } else {
                            skipToNext(context);
                        }
                        Intent intent = new Intent(Broadcast_NOTIF_NEXT);
                        sendBroadcast(intent);
                    }

                }
            }
        });

    }

    /**
     * Builds the session once; later calls return at once because mediaSessionManager is set. Its
     * transport controls come from the session's own controller, so every transportControls call
     * in this class lands in the callback below. updateMetaData runs before the callback is
     * attached and needs activeAudio to be set.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSession(final Context context) {
        if (mediaSessionManager != null) return; //mediaSessionManager exists

        mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Create a new MediaSession
        mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer");
        //Get MediaSessions transport controls
        transportControls = mediaSession.getController().getTransportControls();
        //set MediaSession -> ready to receive media commands
        mediaSession.setActive(true);
        //indicate that the MediaSession handles transport control commands
        // through its MediaSessionCompat.Callback.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        //Set mediaSession's MetaData
        updateMetaData();

        // Attach Callback to receive MediaSession updates
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            // Implement callbacks
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Media button intents go to MediaButtonIntentReceiver.handleIntent, and its
                // result tells the session whether the event was consumed.
                return MediaButtonIntentReceiver.handleIntent(MediaPlayerService.this, mediaButtonEvent);
            }

            // Pausing through the session also draws the notification with the play button.
            @Override
            public void onPause() {
                super.onPause();
                pauseMedia();
                buildNotification(PlaybackStatus.PAUSED);
            }

            // Resumes from resumePosition and draws the notification with the pause button.
            @Override
            public void onPlay() {
                super.onPlay();
                resumeMedia();
                buildNotification(PlaybackStatus.PLAYING);
            }

            @Override
            public void onSeekTo(long position) {
                super.onSeekTo(position);
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                skipToNext(context);
                updateMetaData();
                buildNotification(PlaybackStatus.PLAYING);
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                skipToPrevious(context);
                updateMetaData();
                buildNotification(PlaybackStatus.PLAYING);
            }

            // Stop clears the notifications and ends the service.
            @Override
            public void onStop() {
                super.onStop();
                removeNotification();
                //Stop the service
                stopSelf();
            }
        });
    }

    /**
     * Sets the data source and prepares asynchronously, so onPrepared starts playback. Preparation
     * is skipped once, when the stored value is still 0 and the full-screen tag is 3 (the value
     * handleIncomingActions stores on play, next and previous). That case stores 1, so the next
     * call prepares. An IOException from setDataSource is logged and nothing is prepared.
     */
    private void loadPlayer(String decryptedData) {

        Log.d("PATH", decryptedData);
        try {
            mediaPlayer.setDataSource(decryptedData); //decrypted data
            int dummyToAvoidFirstPlay = storageUtil.loadDummyVarToAvoidFirstPlay(0);
            Log.v("media", "dummyToAvoidFirstPlay is:" + dummyToAvoidFirstPlay);
            if (dummyToAvoidFirstPlay > 0
                    || AudioPlayerFragment.fullScreenPlayPauseButtonTag != 3) {
                mediaPlayer.prepareAsync();
            } else {
                storageUtil.storeDummyVarToAvoidFirstPlay(1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the AudioManager on each call and keeps it in the field that removeAudioFocus uses.
     * It requests permanent focus on the music stream with this service as listener, so later
     * changes arrive in onAudioFocusChange.
     */
    private boolean requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            //Focus gained
            return true;
        }
        //Could not gain focus
        return false;
    }

    /**
     * Moves to the previous track in the current mode. audioList is reloaded from the database,
     * the nearest lower order number is read, and activeAudio and audioIndex are set to the
     * matching list entry. When no row or entry matches, the current track is reloaded. The order
     * number is then stored, and the player is stopped, reset and opened again.
     */
    private void skipToPrevious(Context context) {
        String bookmarkQueryStr = " ";
        // The query is built before the mode is known. In bookmark mode it is rebuilt with the
        // isbookmark filter, so reassigning bookmarkQueryStr in the Player branch has no effect. DESC
        // with LIMIT 1 picks the nearest lower order number; for example, with current 4 and rows
        // 1, 2 and 5, it picks 2.
        String query = "SELECT orderNumber,filePath FROM AudioMetaData where bookId = "
                + AudioReaderActivity.currentBookId + " AND orderNumber < " + audioIndex + bookmarkQueryStr + " ORDER BY orderNumber DESC Limit 1";
        if (AudioPlayerFragment.playerItem.equalsIgnoreCase("Player")) {
            audioList = loadAudioFromDB();
            bookmarkQueryStr = " ";
        } else {
            audioList = loadBookmarkFromDB();
            bookmarkQueryStr = " AND isbookmark = 1 ";
            query = "SELECT orderNumber,filePath FROM AudioMetaData where bookId = "
                    + AudioReaderActivity.currentBookId + " AND orderNumber < " + audioIndex + bookmarkQueryStr + " ORDER BY orderNumber DESC Limit 1";
        }
        Log.v("Media", "audioIndex audioList" + audioList.size());

        // The database comes from AudioPlayerFragment.databaseName, while the progress methods
        // open the one named by storageUtil.loadDBname.
        File databasePath = getDatabasePath(AudioPlayerFragment.databaseName);
        String dbpath = databasePath.getAbsolutePath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbpath, null, 0);
        Cursor cursor = db.rawQuery(query, null);
        Log.v("MediaPlayer", "In skipToPrevious" + query);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int previousOrderNumber = cursor.getInt(cursor.getColumnIndex("orderNumber"));
            // The row supplies only the order number; the Audio object, with its file path and
            // title, is taken from audioList.
            for (int i = 0; i <= audioList.size() - 1; i++) {
                if (audioList.get(i).getOrderNumber() == previousOrderNumber) {
                    activeAudio = audioList.get(i);
                    audioIndex = activeAudio.getOrderNumber();
                    break;
                }
            }
        }


        cursor.close();
        db.close();
        //Update stored index
        new StorageUtil(getApplicationContext()).storeCurrentAudioIndex(audioIndex, AudioReaderActivity.currentBookId);

        ///reset mediaPlayer
        stopMedia();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        initMediaPlayer(context);
    }

    /**
     * Mirrors skipToPrevious with an ascending query: with a current order number of 4 and rows 2,
     * 5 and 7, LIMIT 1 picks 5. In bookmark mode the query is rebuilt so that only rows with
     * isbookmark = 1 count.
     */
    private void skipToNext(Context context) {
        String bookmarkQueryStr = " ";
        Log.v("Media", "audioIndex skiptoNext" + audioIndex);
        // to load only audio of this bookId and also the orderNumber greater
        // than currently playing orderNumber
        // i.e. the audioList will have a list of next audios which is not played
        // yet
        String query = "SELECT orderNumber,filePath FROM AudioMetaData where bookId = "
                + AudioReaderActivity.currentBookId + " AND orderNumber > " + audioIndex + bookmarkQueryStr + " ORDER BY orderNumber Limit 1";

        if (AudioPlayerFragment.playerItem.equalsIgnoreCase("Player")) {
            audioList = loadAudioFromDB();
            bookmarkQueryStr = " ";
        } else {

            audioList = loadBookmarkFromDB();
            bookmarkQueryStr = " AND isbookmark = 1 ";
            query = "SELECT orderNumber,filePath FROM AudioMetaData where bookId = "
                    + AudioReaderActivity.currentBookId + " AND orderNumber > " + audioIndex + bookmarkQueryStr + " ORDER BY orderNumber Limit 1";
        }
        File databasePath = getDatabasePath(AudioPlayerFragment.databaseName);
        Log.v("Media", "audioIndex audioList" + audioList.size());
        String dbpath = databasePath.getAbsolutePath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbpath, null, 0);
        Cursor cursor = db.rawQuery(query, null);
        Log.v("MediaPlayer", "In skipToNext" + query);
        if (cursor.getCount() > 0) { // there is a next play-able audio in this book
            // to assign next playable audio to mediaplayer
            cursor.moveToFirst();
            int nextOrderNumber = cursor.getInt(cursor.getColumnIndex("orderNumber"));
            for (int i = 0; i <= audioList.size() - 1; i++) {
                if (audioList.get(i).getOrderNumber() == nextOrderNumber) {
                    activeAudio = audioList.get(i);
                    audioIndex = activeAudio.getOrderNumber();
                    break;
                }
            }
        }
        cursor.close();
        db.close();
        // The order number is stored even when no next row was found, so it stays the current one.
        new StorageUtil(getApplicationContext()).storeCurrentAudioIndex(audioIndex, AudioReaderActivity.currentBookId);
        stopMedia();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        initMediaPlayer(context);
    }

    /**
     * Publishes the same bundled drawable as album art for every track, with the track title as
     * both artist and title and the author as album. It needs mediaSession and activeAudio to be
     * set.
     */
    private void updateMetaData() {
        Bitmap albumArt = BitmapFactory.decodeResource(getResources(), R.drawable.fullscreen_play);
        // Update the current metadata
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, activeAudio.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, activeAudio.getAuthor())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, activeAudio.getTitle())
                .build());
    }

    /**
     * AudioManager.OnAudioFocusChangeListener implementation
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // GAIN restores full volume after ducking and restarts only a transient pause. LOSS pauses
        // through the session when it exists, so the notification shows the play button, but it
        // does not set pausedByFocusLoss, so regaining focus leaves playback paused. A transient
        // loss pauses the player directly, and ducking drops the volume to 0.1.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d("MediaPlayer", "AudioManager.AUDIOFOCUS_GAIN");
                mediaPlayer.setVolume(1.0f, 1.0f);
                if (pausedByFocusLoss) {
                    pausedByFocusLoss = false;
                    mediaPlayer.start();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                //Lost focus for an unbounded amount of time.
                //pause playback
                Log.d("MediaPlayer", "AudioManager.AUDIOFOCUS_LOSS");
                if (transportControls != null) {
                    transportControls.pause();
                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                //Lost focus for a short time,
                //but we have to stop playback. We don't release the media player.
                Log.d("MediaPlayer", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    pausedByFocusLoss = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                //Lost focus for a short time,
                //but it's ok to keep play at an attenuated level
                Log.d("MediaPlayer", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                if (mediaPlayer.isPlaying()) mediaPlayer.setVolume(0.1f, 0.1f);
                break;
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Static, so it works on the shared player without an instance; it does nothing when the
     * player is null or idle, and an IllegalStateException from a player not yet set up is logged.
     */
    public static void stopMedia() {
        try {
            if (mediaPlayer == null) return;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
        // catch resource not initialized
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while playing: it saves the position for resumeMedia, stores full-screen tag -1
     * and broadcasts play=false so other components can update their buttons.
     */
    public void pauseMedia() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            resumePosition = mediaPlayer.getCurrentPosition();
            // keep the full screen button tag in sync
            storageUtil.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.currentBookId);
            Intent intent = new Intent(Broadcast_NOTIF_PLAY_PAUSE);
            intent.putExtra("play", false);
            sendBroadcast(intent);
        }
    }

    /**
     * Seeks to resumePosition before starting, so a pause, a seek or setResumePosition decides
     * where playback restarts; nothing is broadcast here.
     */
    public void resumeMedia() {
        if (mediaPlayer == null) return;
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();
        }
    }

    /**
     * Lets a bound client choose where the next resumeMedia starts, in milliseconds.
     */
    public void setResumePosition(int resumePosition) {
        this.resumePosition = resumePosition;
    }

    /**
     * Deletes every AudioMetaData row of the given book from the database named by
     * storageUtil.loadDBname, passing the id as a bound argument.
     */
    public void deleteBookFromDB(int bookId) {
        File databasePath = getDatabasePath(storageUtil.loadDBname());
        String dbpath = databasePath.getAbsolutePath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbpath, null, 0);
        db.delete("AudioMetaData", "bookId=?", new String[]{"" + bookId});
    }

    /**
     * Saves the playing position for the book in AudioReaderActivity.currentTempBookId; the
     * updateDuration receiver calls it. The finished-track flag gives 0 and 100; otherwise the
     * live position and Utilities.getProgressPercentage are used. The row is matched by that book
     * id and activeAudio's id, and any exception, including an index error from audios.get, is
     * logged without writing.
     */
    public void updateCurrentBookCurrentPlayedDuration() {
        try {
            ArrayList<Audio> audios = storageUtil.loadAudio(AudioReaderActivity.currentTempBookId);
            int position = positionOfOrderNumber(audios,
                    storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentTempBookId));
            Audio audio = audios.get(position);
            Utilities utils = new Utilities();
            String dbName = storageUtil.loadDBname();
            File databasePath = getDatabasePath(dbName);
            String dbpath = databasePath.getAbsolutePath();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbpath, null, 0);
            long currentDuration = 0;
            int progress = 0;
            if (completeListener) {
                currentDuration = 0;
                progress = 100;
                completeListener = false;
                Log.d(TAG, "updateCurrentPlayedDuration completeListener..." + completeListener);
            } else {
                currentDuration = mediaPlayer.getCurrentPosition();
                progress = utils.getProgressPercentage(currentDuration, mediaPlayer.getDuration());
            }
            audio.setCurrentDuration(currentDuration);
            audio.setProgress(progress);
            // Update the stored list with the current audio
            storageUtil.loadAudio(AudioReaderActivity.currentTempBookId).set(
                    position, audio);

            Log.d(TAG, "updateCurrentPlayedDuration bookId, audioId , currentDuration and progress...."
                    + AudioReaderActivity.currentTempBookId + "....." + activeAudio.getId() + "......" + currentDuration + "....."
                    + progress);
            ContentValues contentValues = new ContentValues();
            contentValues.put("currentDuration", currentDuration);
            contentValues.put("progress", progress);
            db.update("AudioMetaData", contentValues, "bookId=? and audioId=?", new String[]{""
                    + AudioReaderActivity.currentTempBookId, activeAudio.getId() + ""});
            db.close();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration IllegalStateException ...." + e1.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration exception...." + e.getMessage());
        }
    }

    /**
     * Maps an order number to its list position by linear search; with order numbers 3, 5 and 7,
     * order number 5 gives 1.
     */
    private int positionOfOrderNumber(ArrayList<Audio> list, int orderNumber) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getOrderNumber() == orderNumber) {
                return i;
            }
        }
        return orderNumber;
    }

    /**
     * Writes the current book's position and progress into the row for activeAudio. There are
     * three cases: right after completion it writes 0 and 100; during normal play it reads the
     * live position and percentage; after the last track it keeps the defaults and clears
     * lastTrackPlayed. Exceptions are logged and nothing is written.
     */
    public void updateCurrentPlayedDuration() {
        try {
            ArrayList<Audio> audios = storageUtil.loadAudio(AudioReaderActivity.currentBookId);
            int position = positionOfOrderNumber(audios,
                    storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentBookId));
            Audio audio = audios.get(position);
            Utilities utils = new Utilities();
            String dbName = storageUtil.loadDBname();
            File databasePath = getDatabasePath(dbName);
            String dbpath = databasePath.getAbsolutePath();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbpath, null, 0);
            long currentDuration = 0;
            // Defaulting to 100 gives the lastTrackPlayed branch a full-progress record with
            // position 0.
            int progress = 100;
            if (completeListener) {
                currentDuration = 0;
                progress = 100;
                completeListener = false;
                Log.d(TAG, "updateCurrentPlayedDuration completeListener..." + completeListener);
            } else if (!lastTrackPlayed) {
                currentDuration = mediaPlayer.getCurrentPosition();
                progress = utils.getProgressPercentage(currentDuration, mediaPlayer.getDuration());
            } else {
                lastTrackPlayed = false;
                Log.d(TAG, "updateCurrentPlayedDuration lastTrackPlayed..." + lastTrackPlayed);
            }
            audio.setCurrentDuration(currentDuration);
            audio.setProgress(progress);
            // Update the stored list with the current audio
            storageUtil.loadAudio(AudioReaderActivity.currentBookId).set(
                    position, audio);

            Log.d(TAG, "updateCurrentPlayedDuration bookId, audioId , currentDuration and progress...."
                    + AudioReaderActivity.currentBookId + "....." + activeAudio.getId() + "......" + currentDuration + "....." + progress);
            ContentValues contentValues = new ContentValues();
            contentValues.put("currentDuration", currentDuration);
            contentValues.put("progress", progress);
            db.update("AudioMetaData", contentValues, "bookId=? and audioId=?", new String[]{""
                    + AudioReaderActivity.currentBookId, activeAudio.getId() + ""});
            db.close();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration IllegalStateException ...." + e1.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration exception...." + e.getMessage());
        }
    }

    /**
     * Resumes from the saved position. It reads the row for the stored book id and activeAudio's
     * id, and uses column 7, which in the table layout created by loadAudioFromDB is
     * currentDuration. It seeks there, or to 0 when no row matches, and starts playback if the
     * player is not already playing.
     */
    private void playMedia() {
        if (!mediaPlayer.isPlaying()) {
            int currentDuration = 0;
            // getting the current duration of a book's audio from db to resume
            // on EXIT.
            String dbName = storageUtil.loadDBname();
            File databasePath = getDatabasePath(dbName);
            String dbpath = databasePath.getAbsolutePath();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbpath, null, 0);
            Cursor c = db.query(AUDIO_METADATA_TABLE_NAME, null, "bookId" + "=? and audioId=?", new String[]{""
                            + storageUtil.loadBookId(AudioReaderActivity.currentBookId),
                    activeAudio.getId() + ""}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    currentDuration = Integer.parseInt(c.getString(7));
                    c.close();
                }
            }
            Log.d(TAG, "playMedia bookId , audioId , currentDuration....." + AudioReaderActivity.currentBookId + "....."
                    + activeAudio.getId() + "...." + currentDuration);
            mediaPlayer.seekTo(currentDuration);
            mediaPlayer.start();
        }
    }

    /**
     * Each receiver below listens for one of the app's own actions; every registration here needs
     * its matching unregisterReceiver in onDestroy.
     */
    private void register_playNewAudio() {
        //Register playNewMedia receiver
        IntentFilter filter = new IntentFilter("com.zendanor.elsapac.android.ebookstore.audioplayer.PlayNewAudio");
        registerNotExported(playNewAudio, filter);
    }

    private void register_playNextAudio() {
        IntentFilter filter = new IntentFilter("com.zendanor.elsapac.android.ebookstore.audioplayer.PlayNextAudio");
        registerNotExported(playNextAudio, filter);
    }

    private void register_playPreviousAudio() {
        IntentFilter filter = new IntentFilter("com.zendanor.elsapac.android.ebookstore.audioplayer.PlayPreviousAudio");
        registerNotExported(playPreviousAudio, filter);
    }

    private void register_playPauseAudio() {
        IntentFilter filter = new IntentFilter("com.zendanor.elsapac.android.ebookstore.audioplayer.PlayPauseAudio");
        registerNotExported(playPauseAudio, filter);
    }


    private void register_forwardAudio() {
        IntentFilter filter = new IntentFilter("com.zendanor.elsapac.android.ebookstore.audioplayer.AudioForward");
        registerNotExported(forwardAudio, filter);
    }

    private void register_backwardAudio() {
        IntentFilter filter = new IntentFilter("com.zendanor.elsapac.android.ebookstore.audioplayer.AudioBackward");
        registerNotExported(backwardAudio, filter);
    }

    /**
     * Registers the NotificationDismissedReceiver field for the notificationcancelled action.
     */
    private void registerCancelNotification() {
        IntentFilter filter = new IntentFilter("com.zendanor.elsapac.android.ebookstore.notificationcancelled");
        registerNotExported(NotificationDismissedReceiver, filter);
    }

    private void register_updateCurrentPlayedDuration() {
        IntentFilter filter = new IntentFilter("com.zendanor.elsapac.android.ebookstore.audioplayer.UpdateCurrentPlayedDuration");
        registerNotExported(updateDuration, filter);
    }

    /**
     * Registers a receiver for the app's own broadcasts; from API 33 it is marked not exported.
     */
    private void registerNotExported(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Registered without the not-exported flag because ACTION_AUDIO_BECOMING_NOISY comes from the
     * system.
     */
    private void registerBecomingNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(becomingNoisyReceiver, intentFilter);
    }

    /**
     * Ringing or an active call pauses playback and sets ongoingCall. Returning to idle resumes
     * only when ongoingCall is set, and clears it. The listener is static and is detached in
     * onDestroy and onTaskRemoved.
     */
    private void callStateListener() {
        // Get the telephony manager
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //Starting listening for PhoneState changes
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    //if at least one call exists or the phone is ringing
                    //pause the MediaPlayer
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (mediaPlayer != null) {
                            pauseMedia();
                            ongoingCall = true;
                        }

                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Phone idle. Start playing
                        if (mediaPlayer != null) {
                            if (ongoingCall) {
                                ongoingCall = false;
                                resumeMedia();
                            }
                        }
                        break;
                }
            }
        };
        // Register the listener wit the telephony manager
        // Listen for changes to the device call state
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Handles the actions that notification buttons send via onStartCommand. Play and pause go
     * through transportControls, store the full-screen tag (3 or -1) and broadcast the new state.
     * Next and previous first save progress, then skip and broadcast. Stop ends the session, and
     * toggle uses isPlaying from the last notification.
     */
    private void handleIncomingActions(Intent playbackAction) {
        if (playbackAction == null || playbackAction.getAction() == null) return;

        String actionString = playbackAction.getAction();
        if (actionString.equalsIgnoreCase(ACTION_PLAY)) {
            transportControls.play();
            storageUtil.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);
            Intent in = new Intent(Broadcast_NOTIF_PLAY_PAUSE);
            in.putExtra("play", true);
            sendBroadcast(in);
        } else if (actionString.equalsIgnoreCase(ACTION_PAUSE)) {
            transportControls.pause();
            storageUtil.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.currentBookId);
            Intent in = new Intent(Broadcast_NOTIF_PLAY_PAUSE);
            in.putExtra("play", false);
            sendBroadcast(in);

        } else if (actionString.equalsIgnoreCase(ACTION_NEXT)) {
            storageUtil.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);
            // When the player screen shows the playing book, a broadcast asks that screen to save
            // the position; otherwise the service writes it directly.
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                Intent intent = new Intent(Broadcast_NOTIF_UPDATE_CURRENT_DURATION);
                sendBroadcast(intent);
            } else {
                updateCurrentPlayedDuration();
            }
            transportControls.skipToNext();
            Intent intent = new Intent(Broadcast_NOTIF_NEXT);
            sendBroadcast(intent);
        } else if (actionString.equalsIgnoreCase(ACTION_PREVIOUS)) {
            storageUtil.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                Intent intent = new Intent(Broadcast_NOTIF_UPDATE_CURRENT_DURATION);
                sendBroadcast(intent);
            } else {
                updateCurrentPlayedDuration();
            }
            transportControls.skipToPrevious();
            Intent intent = new Intent(Broadcast_NOTIF_PREVIOUS);
            sendBroadcast(intent);
        } else if (actionString.equalsIgnoreCase(ACTION_STOP)) {
            transportControls.stop();
        } else if (actionString.equalsIgnoreCase(ACTION_TOGGLE_PAUSE)) {
            if (isPlaying) {
                transportControls.pause();
            } else {
                transportControls.play();
            }
        }
    }

    /**
     * Maps 0 to play, 1 to pause, 2 to next and 3 to previous as service PendingIntents, using the
     * number as request code so each action has its own PendingIntent; any other number, such as
     * the 5 that buildNotification uses for a disabled button, returns null.
     */
    private PendingIntent playbackAction(int actionNumber) {
        Intent playbackAction = new Intent(this, MediaPlayerService.class);
        switch (actionNumber) {
            case 0:
                // Play
                playbackAction.setAction(ACTION_PLAY);
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);
            case 1:
                // Pause
                playbackAction.setAction(ACTION_PAUSE);
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);
            case 2:
                // Next track
                playbackAction.setAction(ACTION_NEXT);
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);
            case 3:
                // Previous track
                playbackAction.setAction(ACTION_PREVIOUS);
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);
            default:
                break;
        }
        return null;
    }

    /**
     * Draws the media-control notification. The status picks the middle button and sets isPlaying.
     * audioList is reloaded for the current mode, and two queries check for a higher and a lower
     * order number: with rows 1 to 4 and current 4, next gets the inactive icon and no action. It
     * then recreates the channel on API 26+ and posts under NOTIFICATION_ID.
     */
    private void buildNotification(PlaybackStatus playbackStatus) {

        int notificationAction = android.R.drawable.ic_media_pause;//needs to be initialized
        PendingIntent play_pauseAction = null;

        String audioId = "";
        String title = "";
        //Build a new notification according to the current state of the MediaPlayer
        if (playbackStatus == PlaybackStatus.PLAYING) {
            notificationAction = android.R.drawable.ic_media_pause;
            //create the pause action
            play_pauseAction = playbackAction(1);
            isPlaying = true;
        } else if (playbackStatus == PlaybackStatus.PAUSED) {
            notificationAction = android.R.drawable.ic_media_play;
            //create the play action
            play_pauseAction = playbackAction(0);
            isPlaying = false;
        }
        if (activeAudio != null) {
            title = activeAudio.getTitle();
            audioId = "" + activeAudio.getId();
        }
        NotificationCompat.Builder notificationBuilder;

        int currentAudioIndex = storageUtil.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
        Log.v("temp is:", "audioId:" + currentAudioIndex);

        int prevAction = 5; // 5 matches no playback action, so the button does nothing
        int nextAction = 5;
        int prevResource = R.drawable.player_previous;
        int nextResource = R.drawable.player_next;
        String audioIndexMatchQuery = " ";
        if (AudioPlayerFragment.playerItem.equalsIgnoreCase("Player")) {
            audioList = loadAudioFromDB();
            audioIndexMatchQuery = " ";
        } else {
            audioList = loadBookmarkFromDB();
            audioIndexMatchQuery = " AND isbookmark = 1 ";
        }
        // check whether next and previous items are available
        File databasePath = getDatabasePath(AudioPlayerFragment.databaseName);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath.getAbsolutePath(), null, 0);
        Cursor cursor = db.rawQuery("SELECT orderNumber,filePath FROM AudioMetaData where bookId = "
                + AudioReaderActivity.currentBookId + " AND orderNumber > " + currentAudioIndex + audioIndexMatchQuery + " ORDER BY orderNumber Limit 1",
                null);
        if (cursor.getCount() > 0) {
            // next item is available
            nextAction = 2;
        } else {
            // next item is not available, so disabling next btn
            nextResource = R.drawable.player_next_inactive;
        }
        cursor.close();
        // Only whether any row exists matters here, so the ascending order does not affect the
        // result.
        cursor = db.rawQuery("SELECT orderNumber FROM AudioMetaData where bookId = "
                + AudioReaderActivity.currentBookId + " AND orderNumber < " + currentAudioIndex + audioIndexMatchQuery
                + " ORDER BY orderNumber Limit 1", null);
        if (cursor.getCount() > 0) {
            // previous item is available
            prevAction = 3;
        } else {
            // previous item is not available, so disabling prev btn
            prevResource = R.drawable.player_previous_inactive;
        }
        cursor.close();
        db.close();
        int requestCode = (int) System.currentTimeMillis(); // time stamp as a unique request code
        Intent cancelIntent = new Intent(getApplicationContext(), AudioReaderActivity.class);
        cancelIntent.putExtra("fromNotification", true);
        cancelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens AudioReaderActivity with fromNotification set, clearing
        // activities above it in its task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, cancelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Created at high importance on every call, because removeNotification deletes this
            // channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "ebooks024", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(audioId + " " + title);
            channel.setShowBadge(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder
                .setShowWhen(false)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2))
                .setColor(getResources().getColor(R.color.primary))
                .setSmallIcon(android.R.drawable.stat_sys_headset)
                .setContentTitle("ebooks024")
                .setContentText(audioId + " " + title)
                .setContentInfo("")
                .addAction(prevResource, "previous", playbackAction(prevAction))
                .addAction(notificationAction, "pause", play_pauseAction)
                .addAction(nextResource, "next", playbackAction(nextAction))
                .setDeleteIntent(createOnDismissedIntent(this, NOTIFICATION_ID))
                .setContentIntent(pendingIntent)
                .setOngoing(isPlaying); // setOngoing to true- not swipe-able

        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * Cancels both notification ids, then every notification of the app through cancelAll, and on
     * API 26+ deletes the media channel, which buildNotification creates again on its next call.
     */
    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        notificationManager.cancel(AUDIO_NOTIFICATION_ID);

        notificationManager.cancelAll();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(CHANNEL_ID);
        }
    }

    /**
     * Creates the table if needed and loads every row of the current book through
     * AudioPlayerFragment.getAudioItemsFromDB into audioList. When no rows exist or opening fails,
     * the previous audioList is returned unchanged.
     */
    public ArrayList<Audio> loadAudioFromDB() {
        File databasePath = getDatabasePath(AudioPlayerFragment.databaseName);
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath.getAbsolutePath(), null, 0);
            // creating table if it is not existed
            db.execSQL("CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);");
            Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where bookId = "
                    + AudioReaderActivity.currentBookId, null);
            if (cursor.getCount() > 0) {
                audioList = AudioPlayerFragment.getAudioItemsFromDB(cursor);
                db.close();
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d(TAG, "SQLiteCantOpenDatabaseException...." + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception e...." + e.getMessage());
        }
        return this.audioList;
    }

    /**
     * Same as loadAudioFromDB but limited to rows with isbookmark = 1, converted by
     * getBookmarkItemsFromDB; with no bookmarks the previous audioList is returned.
     */
    public ArrayList<Audio> loadBookmarkFromDB() {
        File databasePath = getDatabasePath(AudioPlayerFragment.databaseName);
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath.getAbsolutePath(), null, 0);
            // creating table if it is not existed
            db.execSQL("CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);");
            Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where bookId = "
                    + AudioReaderActivity.currentBookId + " AND isbookmark = 1", null);
            if (cursor.getCount() > 0) {
                audioList = AudioPlayerFragment.getBookmarkItemsFromDB(cursor);
                db.close();
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d(TAG, "SQLiteCantOpenDatabaseException...." + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception e...." + e.getMessage());
        }
        return this.audioList;
    }


    /**
     * With focus granted, skips forward through the session so the callback also refreshes the
     * metadata and notification; without a session it calls skipToNext directly.
     */
    private BroadcastReceiver playNextAudio = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (requestAudioFocus()) {
                if (transportControls != null) {
                    transportControls.skipToNext();
                } else {
                    skipToNext(context);
                }

            }
        }
    };

    /**
     * Same flow as playNextAudio but backwards through skipToPrevious.
     */
    private BroadcastReceiver playPreviousAudio = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (requestAudioFocus()) {
                //A PLAY_PREVIOUS action received
                if (transportControls != null) {
                    transportControls.skipToPrevious();
                } else {
                    skipToPrevious(context);
                }
            }
        }

    };

    /**
     * Reads the play extra: true resumes and false pauses, through the session when it exists, and
     * only when focus is granted.
     */
    private BroadcastReceiver playPauseAudio = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean play = intent.getExtras().getBoolean("play");
            if (requestAudioFocus()) {
                if (play) {
                    if (transportControls != null) {
                        transportControls.play();
                    } else {
                        resumeMedia();
                    }
                } else {
                    if (transportControls != null) {
                        transportControls.pause();
                    } else {
                        pauseMedia();
                    }
                }
            }

        }
    };
    /**
     * Saves the position of the book in AudioReaderActivity.currentTempBookId when asked by
     * broadcast.
     */
    private BroadcastReceiver updateDuration = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCurrentBookCurrentPlayedDuration();
        }
    };

    /**
     * Seeks only when the shown book is the playing one, clamping to the end; at 50000 ms into a
     * 60000 ms track, 65000 exceeds the duration, so it seeks to 60000.
     */
    private BroadcastReceiver forwardAudio = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getting current song position
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                // check if seekForward time is lesser than song duration
                if (currentPosition + seekForwardTime <= mediaPlayer.getDuration()) {
                    // forward song
                    mediaPlayer.seekTo(currentPosition + seekForwardTime);
                    resumePosition = currentPosition + seekForwardTime;
                } else {
                    // forward to end position
                    mediaPlayer.seekTo(mediaPlayer.getDuration());
                    resumePosition = mediaPlayer.getDuration();
                }
            }

        }

    };

    /**
     * Clamps at the start: from 20000 ms it seeks to 5000, and from 10000 ms it seeks to 0.
     */
    private BroadcastReceiver backwardAudio = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getting current song position
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                // check if seekBackward time is greater than 0 sec
                if (currentPosition - seekBackwardTime >= 0) {
                    // rewind song
                    mediaPlayer.seekTo(currentPosition - seekBackwardTime);
                    resumePosition = currentPosition - seekBackwardTime;
                } else {
                    // backward to starting position
                    mediaPlayer.seekTo(0);
                    resumePosition = 0;
                }
            }
        }
    };


    /**
     * Builds the low-priority service notification passed to startForeground; on API 26+ it uses
     * the channel from createChannel, while older versions ignore the empty channel id.
     */
    private Notification getNotification() {
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? createChannel() : "";

        return new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.launch_icon)
                .setColor(getResources().getColor(R.color.seekbar_progress))
                .setContentTitle("ebooks024 running in background")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setAutoCancel(true)
                .build();
    }

    /**
     * Renders the drawable scaled by ratio into a new ARGB_8888 bitmap; a 48 by 48 drawable with
     * ratio 2 gives 96 by 96. A drawable without an intrinsic size reports -1, and createBitmap
     * then throws IllegalArgumentException.
     */
    private static Bitmap createBitmap(Drawable drawable, float ratio) {
        Bitmap bmp = Bitmap.createBitmap((int) (drawable.getIntrinsicWidth() * ratio),
                (int) (drawable.getIntrinsicHeight() * ratio), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Creates CHANNEL_ID at low importance with blue lights; buildNotification later creates the
     * same id at high importance. Without a NotificationManager it requests a stop but still
     * returns the id.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createChannel() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String name = "ebooks024";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

        mChannel.enableLights(true);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        mChannel.setLightColor(Color.BLUE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(mChannel);
        } else {
            stopSelf();
        }
        return CHANNEL_ID;
    }

    /**
     * Builds the delete intent for the media notification: an explicit broadcast to the
     * NotificationDismissedReceiver class with the audioreader_notification_cancelled action.
     * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0.
     */
    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.setAction("audioreader_notification_cancelled");
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context,
                        0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

}
