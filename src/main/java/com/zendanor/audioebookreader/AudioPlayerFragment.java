/*
 * Drives the audiobook player screen: it lists one book's tracks from the AudioMetaData table,
 * shows a full-screen player, and controls MediaPlayerService by binding to it and by exchanging
 * broadcast intents with it. If the table has no rows for the book, metadata.xml is decrypted and
 * parsed on worker threads, and the list is then built from the rows. Static fields and
 * StorageUtil carry the current order number, the list, the play/pause tag and the tab between
 * click handlers, receivers and lifecycle callbacks, so most handlers reload the list from the
 * database before acting. Every track change saves the old track's played position first.
 */
package com.zendanor.audioebookreader;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Fields that receivers, static helpers and adapters reach are static, so they outlive a single
 * fragment instance and are shared by any two instances. setRetainInstance in onCreateView also
 * keeps the instance itself across configuration changes. Static helpers such as loadAudioFromDB
 * and showPreviousNextButtons need appContext, databaseName, bookId and storage to be set first,
 * which happens in onAttach and onCreateView.
 */
public class AudioPlayerFragment extends Fragment {
    /**
     * The thirteen action strings are the broadcast protocol with the service. This fragment
     * listens for the four NOTIF actions plus AUDIO_COMPLETE and AUDIO_CORRUPTED. It sends
     * PLAY_NEW_AUDIO, UPDATE_CURRENT_DURATION, PLAY_NEXT_AUDIO, PLAY_PREVIOUS_AUDIO,
     * AUDIO_FORWARD, AUDIO_BACKWARD and PLAY_PAUSE_AUDIO. Any sender or receiver elsewhere has to
     * use exactly the same string for an intent to reach it.
     */
    public static final String Broadcast_NOTIF_PLAY_PAUSE = "com.zendanor.elsapac.android.ebookstore.audioplayer.notifPlayPause";
    public static final String Broadcast_NOTIF_UPDATE_CURRENT_DURATION = "com.zendanor.elsapac.android.ebookstore.audioplayer.notifUpdateCurrentPlayedDuration";
    public static final String Broadcast_NOTIF_NEXT = "com.zendanor.elsapac.android.ebookstore.audioplayer.notifnext";
    public static final String Broadcast_NOTIF_PREVIOUS = "com.zendanor.elsapac.android.ebookstore.audioplayer.notifprevious";
    public static final String Broadcast_AUDIO_COMPLETE = "com.zendanor.elsapac.android.ebookstore.audioplayer.AudioComplete";
    public static final String Broadcast_AUDIO_CORRUPTED = "com.zendanor.elsapac.android.ebookstore.audioplayer.AudioCorrupted";
    public static final String Broadcast_PLAY_NEW_AUDIO = "com.zendanor.elsapac.android.ebookstore.audioplayer.PlayNewAudio";
    public static final String Broadcast_UPDATE_CURRENT_DURATION = "com.zendanor.elsapac.android.ebookstore.audioplayer.UpdateCurrentPlayedDuration";
    public static final String Broadcast_PLAY_NEXT_AUDIO = "com.zendanor.elsapac.android.ebookstore.audioplayer.PlayNextAudio";
    public static final String Broadcast_PLAY_PREVIOUS_AUDIO = "com.zendanor.elsapac.android.ebookstore.audioplayer.PlayPreviousAudio";
    public static final String Broadcast_AUDIO_FORWARD = "com.zendanor.elsapac.android.ebookstore.audioplayer.AudioForward";
    public static final String Broadcast_AUDIO_BACKWARD = "com.zendanor.elsapac.android.ebookstore.audioplayer.AudioBackward";
    public static final String Broadcast_PLAY_PAUSE_AUDIO = "com.zendanor.elsapac.android.ebookstore.audioplayer.PlayPauseAudio";
    /**
     * Request code passed to requestPermissions in checkAndRequestPermissions and matched in
     * onRequestPermissionsResult; an answer with any other code is ignored there.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Track list that the UI and the next/previous logic work on. loadAudioFromDB,
     * loadBookmarkFromDB and several handlers replace it wholesale. The loaders return the
     * previous contents unchanged when the query finds no rows or fails, so an earlier list can
     * survive a switch of tab or book.
     */
    public static ArrayList<Audio> audioList = new ArrayList<>();
    /**
     * Raw-typed list. In the code here it is only checked for size and shortened by one entry in
     * bottomBarBookmarkClick.
     */
    public static ArrayList bookmarkList = new ArrayList<>();
    //Binding this Client to the AudioPlayer Service
    public static ServiceConnection serviceConnection = new ServiceConnection() {
        // Runs on the main thread some time after bindService returns. The cast relies on
        // MediaPlayerService handing out its LocalBinder; any other binder would throw
        // ClassCastException. Until this callback, player keeps its previous value or null, so
        // code right after bindService cannot use the new instance. mUpdateTimeTask and
        // updateCurrentPlayedDuration skip their work while it is null.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("TAG", "binding services");
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            player = binder.getService();
            serviceBound = true;
        }

        // The platform calls this when the connection to the service is lost, not after
        // unbindService. So after playAudio unbinds, serviceBound stays true until the next
        // onServiceConnected sets it again, and player keeps its old reference here.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            Log.d("TAG", "service disconnected..." + player);

        }
    };
    /**
     * Chooses the branch in playAudio for the book already being played. False means start and
     * bind the service without a broadcast. True means only send Broadcast_PLAY_NEW_AUDIO to the
     * running service.
     */
    public static boolean serviceBound = false;
    /**
     * Bound service instance, set in onServiceConnected. The seek bar handler, mUpdateTimeTask and
     * updateCurrentPlayedDuration read its MediaPlayer and check both it and the MediaPlayer for
     * null before use.
     */
    public static MediaPlayerService player;
    public static ClickListener clickListener;
    public static ImageButton fullScreenPlayPauseButton;
    public static ImageButton bookmark, bottom_player, bottom_bookmark;
    public static TextView fullScreenAudioTitle,bottom_tv_bookmark;
    public static TextView fullScreenAudioIndex;
    public static ImageButton fullScreenPreviousButton;
    public static ImageButton fullScreenNextButton;
    public static ImageButton fullScreenForwardButton;
    public static ImageButton fullScreenBackwardButton;
    /**
     * Application context set in onAttach. Static helpers, receiver registration and bindService
     * all use it, so it must be set before onCreateView runs, which the fragment lifecycle order
     * provides.
     */
    public static Application appContext = null;
    public static String databaseName;
    /**
     * Book identifier used in every SQL WHERE clause, loaded in onCreateView from
     * storage.loadBookId(AudioReaderActivity.bookId). It can differ from
     * AudioReaderActivity.bookId, which serves as the key for StorageUtil lookups and is compared
     * with AudioReaderActivity.currentBookId to tell whether this book is the one the service
     * plays.
     */
    public static int bookId;
    public static TextView fullScreenDuratioPlayed;
    public static TextView fullScreenDurationRemaining;
    public static SeekBar fullScreenAudioSeekBar;
    /**
     * Order number (the orderNumber column), not a list position; -1 means none. Loops turn it
     * into a position by scanning audioList for a matching orderNumber. initListView sets it back
     * to -1 after restoring the selection, and most handlers read the stored value from storage
     * instead of this field.
     */
    public static int currentAudioIndex = -1;
    /**
     * Play/pause state, also stored per book. -1 shows the pause icon and means playing; 3 and 4
     * show the play icon. 3 is set on a fresh open and when the last track ends, and stored when a
     * track is picked while not playing; 4 is set by a pause from the button or the notification.
     * The play/pause click calls playAudio for 3 or 4 and sends a pause broadcast for -1.
     */
    public static int fullScreenPlayPauseButtonTag = -1;
    /**
     * currentTab is the list on screen, "Player" for all tracks or "Bookmark" for bookmarked ones.
     * playerItem is the list whose order next, previous and track completion follow. They differ
     * after the user switches tabs without picking a track. Both are saved in onSaveInstanceState
     * and restored in onCreateView; every comparison ignores case.
     */
    public static String currentTab, playerItem;
    public static TextView bottom_tv_player;
    public static AudioAdapter mAdapter;
    public static RecyclerView recyclerView;
    /**
     * True between onStart and onStop.
     */
    public static boolean isActive = false;
    /**
     * Created in onCreateView from the activity. It is static so the static helpers and receivers
     * can read the stored index, list and tag. Nearly every key is AudioReaderActivity.bookId; a
     * few reads and writes use AudioReaderActivity.currentBookId, the book the service plays.
     */
    public static StorageUtil storage;
    public static TextView tv_next, tv_prev;
    LinearLayout playerLayout;
    LinearLayout bookmarkLayout;
    private LinearLayout audioPlayer;
    private ShelfItem item;
    private ImageButton fullScreenMuteButton;
    private ImageButton fullScreenVolumeHighButton;
    private ImageView coverImage;
    private ImageView fullScreenCoverImage;
    private View result;
    private Activity mActivity;

    private Toolbar toolbar;
    private String TAG = getClass().getSimpleName();
    /**
     * Folder of the current book's files: the external files directory, a fixed book sub-path, the
     * user id and the book id, ending with a slash. It is recomputed before building track paths
     * in the same-book branches and in the metadata tasks; the other-book branches of next and
     * previous reuse whatever value it last held.
     */
    public String DEFAULT_PATH = "";
    private BookmarkAdapter bookmarkAdapter;
    /**
     * Order number read from storage by the click and tab handlers, kept apart from the static
     * currentAudioIndex.
     */
    private int audioIndex = -1;
    private LinearLayout audioBottomBar;
    private RelativeLayout audioListBottomBar;
    private Utilities utils;
    /**
     * Bound to the looper of the thread that creates the fragment, normally the main thread, so
     * mUpdateTimeTask runs there and may touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by audioCompleted just before it clicks next. updateCurrentPlayedDuration sees it,
     * clears it, and records the finished track with position 0 and progress 100 instead of
     * reading the MediaPlayer.
     */
    private boolean completeListener = false;
    /**
     * Spinner shown by DecryptMetadataFileTask and dismissed either by that task on failure or by
     * AudioParsingTask after parsing. It is a field so the second task can close the dialog the
     * first one opened.
     */
    public ProgressDialog progDailog;
    /**
     * Set when the last track of the active list ends, and by onStart when the last track has no
     * saved position. It is consumed like completeListener: the next updateCurrentPlayedDuration
     * writes position 0 and progress 100 and clears it.
     */
    private boolean lastTrackPlayed = false;
    private Animation bottomUp;
    private Animation bottomDown;

    /**
     * Shows the not-found toast when the service reports a corrupted audio file; tag, selection
     * and stored index stay as they were.
     */
    private BroadcastReceiver audioCorrupted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "audioNotFound 22 audio file path not found BroadcastReceiver...");
            audioNotFound();
        }
    };

    /**
     * Handles the end of a track. It reloads the active list chosen by playerItem, then asks the
     * database whether a later track exists. If one does, it sets completeListener and clicks the
     * next button, so the finished track is saved as complete and the normal next path runs.
     * Otherwise it sets lastTrackPlayed and puts the button into state 3 with the play icon.
     */
    private BroadcastReceiver audioCompleted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "audio completed audioIndex, audioListSize...." + storage.loadCurrentAudioIndex(AudioReaderActivity.bookId) + "...." + storage.loadAudio(AudioReaderActivity.bookId).size());
            String bookmarkQueryStr;
            SQLiteDatabase db;
            db = SQLiteDatabase.openDatabase(appContext.getDatabasePath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            // The reload also stores the list, so handlers that read storage next see the same
            // rows as audioList.
            if (playerItem.equalsIgnoreCase("Player")) {
                bookmarkQueryStr = " ";
                audioList = loadAudioFromDB();
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
            } else {
                bookmarkQueryStr = " AND isbookmark = 1 ";
                audioList = loadBookmarkFromDB();
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
            }
            // Finds the nearest later track in the active list; only the row count is used here.
            // Example: rows 1, 2 and 5 with current 2 give one row, order 5; current 5 gives none.
            // With the bookmark filter an unbookmarked later track is skipped.
            Cursor cur1 = db.rawQuery("SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + bookId + " AND orderNumber > " + storage.loadCurrentAudioIndex(AudioReaderActivity.bookId) + bookmarkQueryStr + " ORDER BY orderNumber Limit 1", null);
            boolean hasLaterTrack = cur1.getCount() > 0;
            cur1.close();
            db.close();
            // With a later track the next button's handler does the move, including the save of
            // the finished track and the request to the service.
            if (hasLaterTrack) {
                completeListener = true;
                fullScreenNextButton.performClick();
            } else {
                // No later track: the stored tag becomes 3, so the next play press takes the
                // playAudio path with the stored order number instead of sending a pause or resume
                // broadcast.
                lastTrackPlayed = true;
                fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                fullScreenPlayPauseButton.setTag(3);
                fullScreenPlayPauseButtonTag = 3;
                storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);

            }
        }
    };


    /**
     * Mirrors a play or pause done from the notification. The boolean extra "play" selects the
     * pause icon with tag -1 or the play icon with tag 4, and the tag is stored. Events arrive for
     * whichever book the service plays, so they are ignored unless that book is the one on screen.
     */
    private BroadcastReceiver notifPlayPause = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "notifPlayPause BroadcastReceiver...");
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                if (intent.getExtras().getBoolean("play")) {
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                    fullScreenPlayPauseButton.setTag(-1);
                    fullScreenPlayPauseButtonTag = -1;
                } else {
                    Log.d(TAG, "notifPause BroadcastReceiver...");
                    if (fullScreenPlayPauseButton == null)
                        return;
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                    fullScreenPlayPauseButton.setTag(4);
                    fullScreenPlayPauseButtonTag = 4;
                }
                storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag,AudioReaderActivity.bookId);
            }
        }
    };

    /**
     * Reacts to a next action from the notification by syncing the list selection, titles and
     * buttons to the stored index through playNextViewsUpdate; it starts no playback itself and
     * acts only for the book on screen.
     */
    private BroadcastReceiver notifyNext = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "notify next BroadcastReceiver...");
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                playNextViewsUpdate();
            }
        }
    };

    /**
     * Previous counterpart of notifyNext: syncs the screen through playPreviousViewsUpdate, only
     * for the book on screen.
     */
    private BroadcastReceiver notifyPrevious = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "notify previous BroadcastReceiver...");
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                playPreviousViewsUpdate();
            }
        }
    };

    /**
     * Saves the played position of the current track when the notification asks for it, again only
     * when the book on screen is the one being played.
     */
    private BroadcastReceiver notifyCurrentDuration = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "notify previous BroadcastReceiver...");
            if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                updateCurrentPlayedDuration();
            }
        }
    };

    /**
     * Maps each row of a SELECT * on AudioMetaData to an Audio. Columns are read by position 0 to
     * 9, relying on the column order of the CREATE TABLE statement, so adding or reordering
     * columns shifts every read. The cursor is closed here in all cases; an empty cursor yields an
     * empty list. A null or non-numeric orderNumber, progress, audioId or currentDuration throws
     * NumberFormatException to the caller.
     */
    public static ArrayList<Audio> getAudioItemsFromDB(Cursor cursor) {
        ArrayList<Audio> items = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                final String bookId = cursor.getString(0);
                final String orderNumber = cursor.getString(1);
                final String title = cursor.getString(2);
                final String filePath = cursor.getString(3);
                final String duration = cursor.getString(4);
                final String progress = cursor.getString(5);
                final String audioId = cursor.getString(6);
                final String currentDuration = cursor.getString(7);
                // isbookmark holds 1 or 0; any value other than integer 1 reads as false.
                final boolean isBookmark = cursor.getInt(8) == 1;
                final String bookmarkUpdateDate= cursor.getString(9);
                StringBuffer interactionString = new StringBuffer();
                interactionString.append(bookId + "$")
                        .append(orderNumber + "$")
                        .append(title + "$")
                        .append(filePath + "$")
                        .append(duration + "$")
                        .append(progress + "$")
                        .append(audioId + "$")
                        .append(currentDuration);

                Audio item = new Audio();
                item.setOrderNumber(Integer.parseInt(orderNumber));
                item.setTitle(title);
                item.setFilePath(filePath);
                item.setDuration(duration);
                item.setProgress(Float.parseFloat(progress));
                item.setId(Integer.parseInt(audioId));
                item.setCurrentDuration(Long.parseLong(currentDuration));
                item.setBookmark(isBookmark);
                item.setBookmarkDateTime(bookmarkUpdateDate);
                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Same row mapping as getAudioItemsFromDB, used for the bookmark query results. The two must
     * stay in step with each other and with the table's column order.
     */
    public static ArrayList<Audio> getBookmarkItemsFromDB(Cursor cursor) {
        ArrayList<Audio> items = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                final String bookId = cursor.getString(0);
                final String orderNumber = cursor.getString(1);
                final String title = cursor.getString(2);
                final String filePath = cursor.getString(3);
                final String duration = cursor.getString(4);
                final String progress = cursor.getString(5);
                final String audioId = cursor.getString(6);
                final String currentDuration = cursor.getString(7);
                final boolean isBookmark = cursor.getInt(8) == 1;
                final String bookmarkUpdateDate=cursor.getString(9);
                StringBuffer interactionString = new StringBuffer();
                interactionString.append(bookId + "$")
                        .append(orderNumber + "$")
                        .append(title + "$")
                        .append(filePath + "$")
                        .append(duration + "$")
                        .append(progress + "$")
                        .append(audioId + "$")
                        .append(currentDuration);

                Audio item = new Audio();
                item.setOrderNumber(Integer.parseInt(orderNumber));
                item.setTitle(title);
                item.setFilePath(filePath);
                item.setDuration(duration);
                item.setProgress(Float.parseFloat(progress));
                item.setId(Integer.parseInt(audioId));
                item.setCurrentDuration(Long.parseLong(currentDuration));
                item.setBookmark(isBookmark);
                item.setBookmarkDateTime(bookmarkUpdateDate);
                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Sets the track bookmark icon from the database: checked when the row for the stored current
     * order number of this book has isbookmark 1, unchecked otherwise. It creates the table first
     * so the query also works before any metadata has been parsed. As a side effect it overwrites
     * the static currentAudioIndex with the stored value.
     */
    public static void isPlayerBookmarkAvaliable() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(appContext.getDatabasePath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);");
        // create the table in case this is the first book
        currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);

        Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where isbookmark = 1 AND orderNumber = " + currentAudioIndex + " AND bookId = " + bookId, null);
        if (cursor.getCount() > 0) {
            bookmark.setBackgroundResource(R.drawable.bookmark_checked);
        } else {
            bookmark.setBackgroundResource(R.drawable.bookmark_unchecked);
        }
        cursor.close();
        db.close();

    }

    /**
     * Returns all tracks of the book, in the order SQLite returns them since the query has no
     * ORDER BY. When the book has no rows, or opening or reading fails, it logs and returns the
     * previous audioList unchanged, so an empty result comes back only if audioList was already
     * empty.
     */
    public static ArrayList<Audio> loadAudioFromDB() {
        File file = appContext.getDatabasePath(databaseName);
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

            db.execSQL("CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);");
            // create the table in case this is the first book

            Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where bookId = " + bookId, null);
            if (cursor.getCount() > 0) {
                audioList = getAudioItemsFromDB(cursor);
                db.close();
            }

        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d("loadAudioFromDB", "SQLiteCantOpenDatabaseException...." + e.getMessage());

        } catch (Exception e) {
            Log.d("loadAudioFromDB", "Exception e...." + e.getMessage());


        }
        return audioList;
    }

    /**
     * Builds the list and player screen. It binds views, wires list clicks and the full-screen
     * controls, then restores the play/pause icon from the tag. With a stored order number and a
     * non-empty cached list it rebuilds the list for the tab, highlights the current track, fills
     * the title and hands over to initListView. With no stored order number it calls
     * createFreshList, which may decrypt and parse the metadata. With a stored number but an empty
     * cached list neither runs. It is called from onCreateView, or from onRequestPermissionsResult
     * once permissions are granted.
     */
    public void initView(final View view) {
        audioBottomBar = (LinearLayout) view.findViewById(R.id.audioBottomBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.audioList);
        playerLayout = (LinearLayout) view.findViewById(R.id.llt_player);
        bottom_player = (ImageButton) view.findViewById(R.id.bottom_player);
        bottom_tv_player = (TextView) view.findViewById(R.id.bottom_tv_player);
        bookmarkLayout = (LinearLayout) view.findViewById(R.id.llt_bookmark);
        bottom_bookmark = (ImageButton) view.findViewById(R.id.bottom_bookmark);
        bottom_tv_bookmark = (TextView) view.findViewById(R.id.bottom_tv_bookmark);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Without an item animator, row updates appear at once instead of with change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(appContext));
        audioPlayer = (LinearLayout) view.findViewById(R.id.audioPlayer);

        // Passed to every adapter built here; a row click reports its position to
        // onListPositionClicked.
        clickListener = new ClickListener() {
            @Override
            public void onPositionClicked(int position, View view) {
                onListPositionClicked(position, view);

            }
        };
        initFullScreenPlayer(view);

        // Tags 3 and 4 mean not playing: the play icon is shown and previous starts disabled until
        // a later showPreviousNextButtons call sets it from the database. Any other tag is
        // normalised to -1 and stored.
        if (fullScreenPlayPauseButtonTag == 3 || fullScreenPlayPauseButtonTag == 4) {
            fullScreenPlayPauseButton.setTag(fullScreenPlayPauseButtonTag);
            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
            fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous_inactive);
            fullScreenPreviousButton.setEnabled(false);
            storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
        } else {
            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
            fullScreenPlayPauseButton.setTag(fullScreenPlayPauseButtonTag);
            fullScreenPlayPauseButtonTag = -1;
            storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
        }

        if (currentAudioIndex != -1) {
            if (audioList.size() > 0) {
                // Three branches pick the list. "Player" and "Bookmark" follow currentTab, and any
                // other value, such as the "" restored when no tab was saved, falls back to
                // playerItem. Each branch rebuilds the adapter, stores the list, highlights the
                // row whose orderNumber matches the stored index, colours the tabs and sets next
                // and previous with or without the bookmark filter.
                if (currentTab.equalsIgnoreCase("Player")) {
                    audioList = loadAudioFromDB();
                    mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    // The index is read with AudioReaderActivity.currentBookId as key, the book
                    // the service plays, while the list is stored under
                    // AudioReaderActivity.bookId.
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (currentAudioIndex != -1) {
                        for (int i = 0; i <= audioList.size() - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                mAdapter.setSelection(i);
                            }
                        }
                    }
                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                    isPlayerBookmarkAvaliable();
                    showPreviousNextButtons(currentAudioIndex, " ");

                } else if (currentTab.equalsIgnoreCase("Bookmark")) {
                    audioList = loadBookmarkFromDB();
                    bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(bookmarkAdapter);
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    bookmarkAdapter.notifyDataSetChanged();
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (currentAudioIndex != -1) {
                        for (int i = 0; i <= audioList.size() - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                // In the Bookmark list a row is highlighted only when playerItem
                                // is not Player, so a track played from the full list is not
                                // marked here.
                                if (!playerItem.equalsIgnoreCase("Player")) {
                                    bookmarkAdapter.setSelection(i);
                                }
                            }
                        }
                    }
                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                    bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
                    isPlayerBookmarkAvaliable();
                    showPreviousNextButtons(currentAudioIndex, " AND isbookmark = 1 ");
                } else {
                    if (playerItem.equalsIgnoreCase("Player")) {
                        audioList = loadAudioFromDB();
                        mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        storage.storeAudio(audioList, AudioReaderActivity.bookId);
                        currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                        if (currentAudioIndex != -1) {
                            for (int i = 0; i <= audioList.size() - 1; i++) {
                                if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                    mAdapter.setSelection(i);
                                }
                            }
                        }
                        bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                        bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                        bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                        bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                        isPlayerBookmarkAvaliable();
                        showPreviousNextButtons(currentAudioIndex, " ");
                    } else {
                        audioList = loadBookmarkFromDB();
                        bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                        recyclerView.setAdapter(bookmarkAdapter);
                        storage.storeAudio(audioList, AudioReaderActivity.bookId);
                        bookmarkAdapter.notifyDataSetChanged();
                        currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                        if (currentAudioIndex != -1) {
                            for (int i = 0; i <= audioList.size() - 1; i++) {
                                if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                    if (!playerItem.equalsIgnoreCase("Player")) {
                                        bookmarkAdapter.setSelection(i);
                                    }
                                }
                            }
                        }
                        bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                        bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                        bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
                        bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
                        isPlayerBookmarkAvaliable();
                        showPreviousNextButtons(currentAudioIndex, " AND isbookmark = 1 ");
                    }
                }

                // The bottom bar is made visible only on this path.
                audioBottomBar.setVisibility(View.VISIBLE);

                // Fills the title and number for the row matching currentAudioIndex; the title is
                // set selected so a marquee TextView can scroll it.
                for (int i = 0; i <= audioList.size() - 1; i++) {
                    if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                        fullScreenAudioTitle.setText(audioList.get(i).getTitle());
                        fullScreenAudioTitle.setSelected(true);
                        fullScreenAudioIndex.setText(String.valueOf(audioList.get(i).getOrderNumber()));
                        break;
                    }
                }
                // initListView also starts and binds the service and clears currentAudioIndex to
                // -1.
                initListView();
            }
        } else {
            createFreshList();
        }
        // The tab layout, its icon and its label share one handler, so a tap anywhere on the tab
        // switches it.
        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomBarBookmarkClick();
            }
        });
        bottom_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomBarBookmarkClick();
            }
        });
        bottom_tv_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomBarBookmarkClick();
            }
        });

        playerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomBarPlayerClick();
            }
        });

        bottom_tv_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomBarPlayerClick();
            }
        });
        bottom_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomBarPlayerClick();
            }
        });
    }

    /**
     * Binds the player controls and attaches their handlers. Bookmark toggles the isbookmark flag
     * of the current track. Next and previous query the database for the neighbouring track in the
     * active list, check that its file exists and hand over to the load methods. Play/pause,
     * forward and backward talk to the service, and the seek bar seeks the MediaPlayer directly.
     */
    private void initFullScreenPlayer(final View view) {
        fullScreenAudioTitle = (TextView) view.findViewById(R.id.screenTitle);
        fullScreenAudioIndex = (TextView) view.findViewById(R.id.screenIndex);
        fullScreenPreviousButton = (ImageButton) view.findViewById(R.id.previousButton);
        fullScreenNextButton = (ImageButton) view.findViewById(R.id.nextButton);
        tv_prev = (TextView) view.findViewById(R.id.tv_prev);
        tv_next = (TextView) view.findViewById(R.id.tv_next);
        fullScreenDuratioPlayed = (TextView) view.findViewById(R.id.durationPlayed);
        fullScreenDurationRemaining = (TextView) view.findViewById(R.id.durationRemain);

        fullScreenAudioSeekBar = (SeekBar) view.findViewById(R.id.playerSeekBar);
        fullScreenPlayPauseButton = (ImageButton) view.findViewById(R.id.playerPlayPause);
        fullScreenForwardButton = (ImageButton) view.findViewById(R.id.forwardButton);
        fullScreenBackwardButton = (ImageButton) view.findViewById(R.id.backwardButton);
        bookmark = (ImageButton) view.findViewById(R.id.bookmark);
        // mutate gives this SeekBar its own drawable state, so the colour filter does not tint
        // other views that share the same drawable.
        Drawable progress = fullScreenAudioSeekBar.getProgressDrawable().mutate();
        progress.setColorFilter(appContext.getResources().getColor(R.color.seekbar_progress), PorterDuff.Mode.SRC_IN);
        fullScreenAudioSeekBar.setProgressDrawable(progress);

        fullScreenAudioSeekBar.getThumb().setColorFilter(appContext.getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_IN);

        // Toggles the bookmark of the track with the stored order number; nothing happens if the
        // book has no row for it. Removing passes a null date; while the Bookmark tab is shown the
        // list is rebuilt, and if no bookmarks remain the screen falls back to the Player tab with
        // playerItem and currentTab both set to Player. Adding stamps the current date and time.
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
                SQLiteDatabase db = SQLiteDatabase.openDatabase(appContext.getDatabasePath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where orderNumber = " + currentAudioIndex + " AND bookId = " + bookId, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The flag is found by column name here, unlike the positional reads in
                    // getAudioItemsFromDB.
                    int isBookmark = cursor.getInt(cursor.getColumnIndex("isbookmark"));
                    if (isBookmark == 1) {
                        Log.v("bookmark click", " in if isBookmark:" + isBookmark);
                        updateBookmark(0, AudioReaderActivity.bookId, currentAudioIndex, null);
                        if (currentTab.equalsIgnoreCase("Bookmark")) {
                            // Counts the remaining bookmarks after the update. updateBookmark
                            // writes through its own connection and execSQL commits at once, so
                            // this query sees the change.
                            Cursor cursor1=db.rawQuery("SELECT * FROM AudioMetaData where isbookmark =  1 AND bookId = " + bookId, null);
                            if (cursor1.getCount() > 0) {
                                audioList = loadBookmarkFromDB();
                                Log.v("bookmark click", "audio list size is:" + audioList.size());
                                bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                                recyclerView.setAdapter(bookmarkAdapter);
                                bookmarkAdapter.notifyDataSetChanged();
                            } else {
                                // No bookmarks left: switch the UI to the full list, highlight the
                                // current track there and compute next and previous without the
                                // filter.
                                bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                                bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                                bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                                bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                                audioList = loadAudioFromDB();
                                mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                                recyclerView.setAdapter(mAdapter);

                                playerItem = "Player";
                                currentTab = "Player";
                                isPlayerBookmarkAvaliable();
                                currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);

                                if (currentAudioIndex != -1) {
                                    for (int i = 0; i <= audioList.size() - 1; i++) {
                                        if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                            mAdapter.setSelection(i);
                                        }
                                    }
                                }
                                showPreviousNextButtons(currentAudioIndex, " ");

                            }
                            cursor1.close();
                        }
                        bookmark.setBackgroundResource(R.drawable.bookmark_unchecked);
                    } else {
                        Log.v("bookmark click", " in else  isBookmark:" + isBookmark);
                        updateBookmark(1, AudioReaderActivity.bookId, currentAudioIndex, getCurrentDateAndTimeForBookMarks());
                        bookmark.setBackgroundResource(R.drawable.bookmark_checked);
                        if (currentTab.equalsIgnoreCase("Bookmark")) {
                            Cursor cursor2=db.rawQuery("SELECT * FROM AudioMetaData where isbookmark =  1 AND bookId = " + bookId, null);
                            if (cursor2.getCount() > 0) {
                                audioList = loadBookmarkFromDB();
                                Log.v("bookmark click", "audio list size is:" + audioList.size());
                                bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                                recyclerView.setAdapter(bookmarkAdapter);
                                bookmarkAdapter.notifyDataSetChanged();
                            }
                            cursor2.close();
                        }

                    }

                }
                cursor.close();
                db.close();
            }
        });
        // Moves to the next track in order. When this book is the one being played, it uses the
        // list in playerItem with the matching filter; the query finds the first orderNumber above
        // the stored one, and nothing happens when there is none. A found track whose file does
        // not exist only shows a toast. The other-book branch uses the full list and
        // loadAudioOnNext, which always starts playback. audioCompleted also runs this handler
        // through performClick.
        fullScreenNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // External files directory plus a fixed sub-path; see the fallback below for the
                // doubled path this can produce.
                String aacBookPath = appContext.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/book/";
                String bookmarkQueryStr = " ";
                boolean hasCurrentTrack;
                Cursor cur;
                SQLiteDatabase db;
                db = SQLiteDatabase.openDatabase(appContext.getDatabasePath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                    Log.v("next", "PlayPauseButtonTag"+storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId));
                    if (playerItem.equalsIgnoreCase("Player")) {
                        bookmarkQueryStr = " ";
                        audioList = loadAudioFromDB();
                    } else {
                        bookmarkQueryStr = " AND isbookmark = 1 ";
                        audioList = loadBookmarkFromDB();
                    }
                    // No track chosen yet. The first track of the active list is seeded as
                    // current, so the query below returns the second one. hasCurrentTrack false
                    // makes loadAudioTrackOnNext start the service directly instead of
                    // broadcasting a next request.
                    if (storage.loadCurrentAudioIndex(AudioReaderActivity.bookId) == -1) {
                        storage.storeCurrentAudioIndex(audioList.get(0).getOrderNumber(), AudioReaderActivity.bookId);
                        hasCurrentTrack = false;
                    } else {
                        hasCurrentTrack = true;
                    }
                    DEFAULT_PATH = aacBookPath + storage.loadUserId() + "/" + storage.loadBookId(AudioReaderActivity.bookId) + "/";
                    int orderNumberCurrent = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);

                    // Example: stored order 2 and rows 1, 2, 3 and 5 give order 3; with the
                    // bookmark filter and only 1 and 5 bookmarked it gives 5. Order numbers may
                    // have gaps, which is why the query is used instead of adding one.
                    cur = db.rawQuery("SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + bookId + " AND orderNumber > " + orderNumberCurrent + bookmarkQueryStr + " ORDER BY orderNumber Limit 1", null);
                    if (cur.getCount() > 0) {
                    } else {
                        cur.close();
                        db.close();
                        return;
                    }
                    cur.moveToFirst();

                    int i = cur.getInt(cur.getColumnIndex("orderNumber"));
                    String getnextFilePath = cur.getString(cur.getColumnIndex("filePath"));
                    cur.close();
                    db.close();
                    // filePath in the table is relative to DEFAULT_PATH.
                    String trackPath = DEFAULT_PATH + getnextFilePath;
                    File trackFile = new File(trackPath);
                    if (trackFile.exists()) {
                        loadAudioTrackOnNext(i, hasCurrentTrack, bookmarkQueryStr);
                    } else {
                        if (trackPath.contains("Android/data/com.zendanor.elsapac.android.ebookstore/files/Android/data")) {
                            String shortenedPath = trackPath.replace("Android/data/com.zendanor.elsapac.android.ebookstore/files/", "");
                            File shortenedFile = new File(shortenedPath);
                            if (shortenedFile.exists()) {
                                loadAudioTrackOnNext(i, hasCurrentTrack, bookmarkQueryStr);
                            } else {
                                Log.v("audio", "audioNotFound 1");
                                audioNotFound();
                            }
                        } else {
                            Log.v("audio", "audioNotFound 1");
                            audioNotFound();
                        }

                    }

                } else {
                    // The service plays another book here, so the full list is used with no
                    // bookmark filter, and DEFAULT_PATH is taken as last computed.
                    int orderNumCurrent = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
                    cur = db.rawQuery("SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + bookId + " AND orderNumber > " + orderNumCurrent + "  ORDER BY orderNumber Limit 1", null);
                    if (cur.getCount() > 0) {
                    } else {
                        cur.close();
                        db.close();
                        return;
                    }
                    cur.moveToFirst();

                    int i = cur.getInt(cur.getColumnIndex("orderNumber"));
                    String getFilePath = cur.getString(cur.getColumnIndex("filePath"));
                    cur.close();
                    db.close();
                    String trackPath = DEFAULT_PATH + getFilePath;
                    Log.d(TAG, "audio file path string in else ..." + trackPath);

                    File trackFile = new File(trackPath);
                    if (trackFile.exists()) {
                        loadAudioOnNext(i);
                    } else {
                        if (trackPath.contains("Android/data/com.zendanor.elsapac.android.ebookstore/files/Android/data")) {
                            String shortenedPath = trackPath.replace("Android/data/com.zendanor.elsapac.android.ebookstore/files/", "");
                            File shortenedFile = new File(shortenedPath);
                            if (shortenedFile.exists()) {
                                loadAudioOnNext(i);
                            } else {
                                Log.v("audio", "audioNotFound 2");
                                audioNotFound();
                            }
                        } else {
                            Log.v("audio", "audioNotFound 2");
                            audioNotFound();
                        }

                    }

                }
            }
        });

        fullScreenPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String aacBookPath = appContext.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/book/";
                Cursor cursor;
                String bookmarkQueryStr = "";
                SQLiteDatabase db;
                db = SQLiteDatabase.openDatabase(appContext.getDatabasePath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

                if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                    DEFAULT_PATH = aacBookPath + storage.loadUserId() + "/" + storage.loadBookId(AudioReaderActivity.bookId) + "/";
                    int orderNumCurrent = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
                    Log.v("audioIndex", "audioIndex in prev:" + orderNumCurrent);
                    if (playerItem.equalsIgnoreCase("Player")) {
                        audioList = loadAudioFromDB();
                        bookmarkQueryStr = " ";
                    } else {
                        audioList = loadBookmarkFromDB();
                        bookmarkQueryStr = " AND isbookmark = 1 ";
                    }
                    // DESC with LIMIT 1 picks the nearest lower order. Example: rows 1, 2 and 5
                    // with current 5 give 2; current 1 gives no row and the click does nothing.
                    cursor = db.rawQuery("SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + bookId + " AND orderNumber < " + orderNumCurrent + bookmarkQueryStr + " ORDER BY orderNumber DESC Limit 1", null);
                    if (cursor.getCount() > 0) {
                    } else {
                        cursor.close();
                        db.close();
                        return;
                    }
                    cursor.moveToFirst();

                    int j = cursor.getInt(cursor.getColumnIndex("orderNumber"));
                    String getFilePathPrev = cursor.getString(cursor.getColumnIndex("filePath"));
                    cursor.close();
                    db.close();
                    String trackPath = DEFAULT_PATH + getFilePathPrev;
                    File trackFile = new File(trackPath);
                    if (trackFile.exists()) {
                        loadAudioTrackOnPrevious(j, bookmarkQueryStr);
                    } else {
                        if (trackPath.contains("Android/data/com.zendanor.elsapac.android.ebookstore/files/Android/data")) {
                            String shortenedPath = trackPath.replace("Android/data/com.zendanor.elsapac.android.ebookstore/files/", "");
                            File shortenedFile = new File(shortenedPath);
                            if (shortenedFile.exists()) {
                                loadAudioTrackOnPrevious(j, bookmarkQueryStr);
                            } else {
                                Log.v("audio", "audioNotFound 3");
                                audioNotFound();
                            }
                        } else {
                            Log.v("audio", "audioNotFound 3");
                            audioNotFound();
                        }

                    }

                } else {
                    int orderNumCurrentPrev = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
                    // Same nearest-lower query, without the bookmark filter.
                    cursor = db.rawQuery("SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + bookId + " AND orderNumber < " + orderNumCurrentPrev + "  ORDER BY orderNumber DESC Limit 1", null);
                    if (cursor.getCount() > 0) {
                    } else {
                        cursor.close();
                        db.close();
                        return;
                    }
                    cursor.moveToFirst();

                    int j = cursor.getInt(cursor.getColumnIndex("orderNumber"));

                    String getFilePathPrev = cursor.getString(cursor.getColumnIndex("filePath"));
                    cursor.close();
                    db.close();
                    String trackPath = DEFAULT_PATH + getFilePathPrev;
                    File trackFile = new File(trackPath);
                    if (trackFile.exists()) {
                        loadAudioOnPrevious(j);

                    } else {
                        if (trackPath.contains("Android/data/com.zendanor.elsapac.android.ebookstore/files/Android/data")) {
                            String shortenedPath = trackPath.replace("Android/data/com.zendanor.elsapac.android.ebookstore/files/", "");
                            File shortenedFile = new File(shortenedPath);
                            if (shortenedFile.exists()) {
                                loadAudioOnPrevious(j);
                            } else {
                                Log.v("audio", "audioNotFound 4");
                                audioNotFound();
                            }
                        } else {
                            Log.v("audio", "audioNotFound 4");
                            audioNotFound();
                        }

                    }

                }
            }
        });

        // Three cases. Service on another book: playAudio switches it to this book, then the play
        // icon and tag 3 are set and stored. Same book with tag 3 or 4: playAudio starts the
        // stored track, and the pause icon with tag -1 is set and stored. Same book otherwise: a
        // PLAY_PAUSE_AUDIO broadcast with extra "play" false (tag -1, after saving the played
        // position) or true (any other tag) toggles the running player, and the method returns
        // after storing the tag.
        fullScreenPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent broadcastIntent;
                if (AudioReaderActivity.bookId == AudioReaderActivity.currentBookId) {
                    if (fullScreenPlayPauseButtonTag == 3 || fullScreenPlayPauseButtonTag == 4) {
                        Log.v("@@@@@@@@@@", "fullScreenPlayPauseButton:" + storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));
                        playAudio(storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));
                        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                        fullScreenPlayPauseButton.setTag(-1);
                        fullScreenPlayPauseButtonTag = -1;

                    } else {
                        broadcastIntent = new Intent(Broadcast_PLAY_PAUSE_AUDIO);
                        if (fullScreenPlayPauseButtonTag == -1) {
                            // Saves the position before pausing so the list and the database hold
                            // the paused spot.
                            updateCurrentPlayedDuration();
                            Log.v("@@@@@@@@@@", "play audio if tag is -1");
                            broadcastIntent.putExtra("play", false);
                            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                            fullScreenPlayPauseButton.setTag(Integer.valueOf(4));
                            fullScreenPlayPauseButtonTag = 4;
                        } else {
                            Log.v("@@@@@@@@@@", "play audio if tag is not -1");
                            broadcastIntent.putExtra("play", true);
                            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                            fullScreenPlayPauseButton.setTag(-1);
                            fullScreenPlayPauseButtonTag = -1;

                        }
                        storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                        // The pause or resume goes to the service; the MediaPlayer is not touched
                        // here.
                        appContext.sendBroadcast(broadcastIntent);
                        return;
                    }
                } else {

                    playAudio(storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                    fullScreenPlayPauseButton.setTag(3);
                    fullScreenPlayPauseButtonTag = 3;
                }
                storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
            }
        });

        // Skipping forward or back is left to whoever handles these actions; the fragment only
        // sends them.
        fullScreenForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent broadcastIntent = new Intent(Broadcast_AUDIO_FORWARD);
                appContext.sendBroadcast(broadcastIntent);
            }
        });

        fullScreenBackwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent broadcastIntent = new Intent(Broadcast_AUDIO_BACKWARD);
                appContext.sendBroadcast(broadcastIntent);
            }
        });


        // Listening to seekbar change
        fullScreenAudioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
            }

            // When a Touch to the SeekBar
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Stops the periodic UI update while the thumb is dragged, so the timer does not
                // move the thumb under the finger.
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            // When a Release of Touch to the SeekBar
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                        mHandler.removeCallbacks(mUpdateTimeTask);
                        if (player != null && player.getMediaPlayer() != null) {
                            int totalDuration = player.getMediaPlayer().getDuration();
                            // Converts the bar's progress into a millisecond position in the
                            // current track through utils; the same position is also passed to
                            // setResumePosition.
                            int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

                            player.getMediaPlayer().seekTo(currentPosition);
                            player.setResumePosition(currentPosition);

                            // update timer progress again
                            if (AudioReaderActivity.currentBookId == AudioReaderActivity.bookId)
                                updateProgressBar();

                        }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Log.d(TAG, "onStopTrackingTouch exception...." + e.getMessage());

                }
            }
        });
    }

    /**
     * Text stored in bookmarkUpdateDate: two-digit month, day, four-digit year and a 12-hour clock
     * with an AM/PM marker, in the default locale and time zone. Compared as text it sorts by
     * month first, not in time order across years.
     */
    public String getCurrentDateAndTimeForBookMarks() {
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Finishes setup once a list exists. With a known current order number it rebuilds the list
     * for playerItem, starts and binds the service, highlights and scrolls to the track, copies
     * its saved progress into the row, and resets currentAudioIndex to -1. Without one it binds
     * the service only if the book was marked deleted, then shows the first track as current with
     * the play icon and stores its order number. Both paths start the progress timer when this
     * book is the one being played.
     */
    public void initListView() {
        String bookmarkQueryStr = "";
        if (currentAudioIndex != -1) {
            if (playerItem.equalsIgnoreCase("Player")) {
                audioList = loadAudioFromDB();
                mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                recyclerView.setAdapter(mAdapter);
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
                bookmarkQueryStr = " ";
            } else {
                audioList = loadBookmarkFromDB();
                bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                recyclerView.setAdapter(bookmarkAdapter);
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
                bookmarkQueryStr = " AND isbookmark = 1 ";
            }

            showPreviousNextButtons(currentAudioIndex, bookmarkQueryStr);
            Log.d(TAG, "currentAudioIndex != -1 case" + currentAudioIndex);
            Log.d(TAG, "currentAudioIndex != -1 case" + audioList.size());

            // Starting before binding keeps the service running after this client unbinds or goes
            // away; a service that is only bound ends with its last client.
            Intent playerIntent = new Intent(getActivity(), MediaPlayerService.class);
            getActivity().startService(playerIntent);
            appContext.bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            storage.storeCurrentBookDeleted(false);

            for (int i = 0; i <= audioList.size() - 1; i++) {
                if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                    storage.storeCurrentAudioIndex(audioList.get(i).getOrderNumber(), AudioReaderActivity.bookId);
                    recyclerView.getLayoutManager().scrollToPosition(i);
                    if (playerItem.equalsIgnoreCase("Player")) {
                        mAdapter.setSelection(i);
                        // The saved progress is read from the stored list at the same position;
                        // storeAudio just above stored this same list.
                        Audio data = storage.loadAudio(AudioReaderActivity.bookId).get(i);
                        mAdapter.updateProgress(i, (int) data.getProgress());
                    } else {
                        bookmarkAdapter.setSelection(i);
                        Audio data = storage.loadAudio(AudioReaderActivity.bookId).get(i);
                        bookmarkAdapter.updateProgress(i, (int) data.getProgress());
                    }
                    Log.v("playNextViewsUpdate", "setSelection 2:" + i);
                    break;
                }


            }

            if (MediaPlayerService.mediaPlayer != null) {
                if (MediaPlayerService.mediaPlayer.isPlaying()) {
                    Log.v("media", "mediaplayer playing");
                }
            }
            currentAudioIndex = -1;


        } else {
            // For a book marked deleted, the service is started and bound again and the flag
            // cleared.
            if (storage.loadCurrentBookDeleted()) {
                Log.d(TAG, "currentAudioIndex != -1 else case...." + storage.loadCurrentBookDeleted());
                Intent playerIntent = new Intent(getActivity(), MediaPlayerService.class);
                getActivity().startService(playerIntent);
                appContext.bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                storage.storeCurrentBookDeleted(false);
            }
            // Treats the first row as current: shows its number, title, a 0.00 placeholder and its
            // full duration as remaining, and stores its order number.
            if (audioList.size() > 0) {
                Log.d(TAG, "currentAudioIndex != -1 in if case...." + String.valueOf(audioList.get(0).getOrderNumber()));
                fullScreenAudioIndex.setText(String.valueOf(audioList.get(0).getOrderNumber()));
                fullScreenAudioTitle.setText(audioList.get(0).getTitle() + "");
                fullScreenDuratioPlayed.setText("0.00");
                fullScreenDurationRemaining.setText("-" + audioList.get(0).getDuration());
                mAdapter.setSelection(0);
                Log.v("playNextViewsUpdate", "setSelection 3:");
                storage.storeCurrentAudioIndex(audioList.get(0).getOrderNumber(), AudioReaderActivity.bookId);
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
                fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous_inactive);
                fullScreenPreviousButton.setEnabled(false);
                tv_prev.setEnabled(false);
                tv_prev.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
                fullScreenNextButton.setBackgroundResource(R.drawable.player_next);
                fullScreenNextButton.setEnabled(true);
                tv_next.setEnabled(true);
                tv_next.setTextColor(appContext.getResources().getColor(R.color.tab_text_color));
                // Tag 3 is set on the button only; the static field and the stored tag keep their
                // values here.
                fullScreenPlayPauseButton.setTag(3);
                showPreviousNextButtons(audioList.get(0).getOrderNumber(), " ");
            }
        }
        if (AudioReaderActivity.currentBookId == AudioReaderActivity.bookId)
            updateProgressBar();
    }

    /**
     * Shows the full track list. The tab becomes Player, but the next/previous filter still
     * follows playerItem, the list playback moves through. If the list has rows, the stored track
     * is highlighted and scrolled to and the bookmark icon refreshed. The play/pause icon is
     * restored from the stored tag only while the stored list position is below the last one: -1
     * shows pause, any other tag shows play and becomes 3.
     */
    public void bottomBarPlayerClick() {
        currentTab = "Player";
        audioList = loadAudioFromDB();
        audioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        Log.v("bottomBarPlayerClick", "audioIndex is in bottom player click:" + audioIndex);
        String bookmarkQueryStr = "";
        if (playerItem.equalsIgnoreCase("Player")) {
            bookmarkQueryStr = " ";
        } else {
            bookmarkQueryStr = " AND isbookmark = 1 ";
        }
        bookmark.setEnabled(true);
        fullScreenPlayPauseButton.setEnabled(true);
        bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
        bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
        bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
        bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
        if (audioList.size() > 0) {
            mAdapter = new AudioAdapter(appContext, audioList, clickListener);
            recyclerView.setAdapter(mAdapter);
            storage.storeAudio(audioList, AudioReaderActivity.bookId);
            for (int i = 0; i <= audioList.size() - 1; i++) {
                if (audioList.get(i).getOrderNumber() == audioIndex) {
                    fullScreenAudioTitle.setText(audioList.get(i).getTitle());
                    mAdapter.setSelection(i);
                    recyclerView.getLayoutManager().scrollToPosition(i);
                    break;
                }
            }
            fullScreenAudioTitle.setSelected(true);
            fullScreenAudioIndex.setText(audioIndex + "");
            showPreviousNextButtons(audioIndex, bookmarkQueryStr);
            isPlayerBookmarkAvaliable();
            // loadAudioIndex is the list position saved by loadAudioTrackOnClick, not an order
            // number.
            if (storage.loadAudioIndex(AudioReaderActivity.bookId) < (storage.loadAudio(AudioReaderActivity.bookId).size()) - 1) {
                if (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) == -1) {
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                    fullScreenPlayPauseButton.setTag(-1);
                    fullScreenPlayPauseButtonTag = -1;
                } else {
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                    fullScreenPlayPauseButton.setTag(3);
                    fullScreenPlayPauseButtonTag = 3;
                }
                storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.currentBookId);

            }

        }

    }

    /**
     * Shows the bookmark list. With at least one bookmarked row the list is built straight from
     * that cursor and the stored index is written back unchanged. With none, it keeps the full
     * list, sets both playerItem and currentTab to Player, highlights the stored track and shows a
     * toast; the tab colours are switched to Bookmark first and back to Player at the end.
     */
    public void bottomBarBookmarkClick() {
        currentTab = "Bookmark";
        audioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        String bookmarkQueryStr = "";
        if (playerItem.equalsIgnoreCase("Player")) {
            bookmarkQueryStr = " ";
        } else {
            bookmarkQueryStr = " AND isbookmark = 1 ";
        }
        String filePath = appContext.getDatabasePath(databaseName).getAbsolutePath();
        SQLiteDatabase db;
        db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE);
        // When the book has bookmarks this cursor is passed to getBookmarkItemsFromDB, which reads
        // and closes it.
        Cursor cursor=db.rawQuery("SELECT * FROM AudioMetaData where isbookmark = 1 AND bookId = " + bookId, null);
        bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
        bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
        bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
        bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
        isPlayerBookmarkAvaliable();
           if(cursor.getCount()>0) {
               // The track bookmark icon is shown checked whenever the book has any bookmark,
               // replacing what isPlayerBookmarkAvaliable set for the current track just before.
               bookmark.setBackgroundResource(R.drawable.bookmark_checked);
               audioList = getBookmarkItemsFromDB(cursor);
               // Writes the index back under bookId, the id of the book on screen.
               storage.storeCurrentAudioIndex(audioIndex, AudioReaderActivity.bookId);

               {

                   bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                   recyclerView.setAdapter(bookmarkAdapter);
                   bookmarkAdapter.notifyDataSetChanged();
                   showPreviousNextButtons(audioIndex, bookmarkQueryStr);
               }
           } else{
               audioList = loadAudioFromDB();
               // Drops the first entry of bookmarkList when it has any.
               if (bookmarkList.size() > 0) {
                   bookmarkList.remove(0);
               }
               mAdapter = new AudioAdapter(appContext, audioList, clickListener);
               recyclerView.setAdapter(mAdapter);
               mAdapter.notifyDataSetChanged();

               playerItem = "Player";
               currentTab = "Player";
               isPlayerBookmarkAvaliable();

               // Uses the static currentAudioIndex, which isPlayerBookmarkAvaliable just refreshed
               // from storage.
               showPreviousNextButtons(currentAudioIndex," ");

               if (audioList.size() > 0) {
                   for (int i = 0; i <= audioList.size() - 1; i++) {
                       if (audioList.get(i).getOrderNumber() == audioIndex) {
                           fullScreenAudioTitle.setText(audioList.get(i).getTitle());
                           fullScreenAudioIndex.setText(audioList.get(i).getOrderNumber() + "");
                           fullScreenDurationRemaining.setText(audioList.get(i).getDuration() + "");
                           mAdapter.setSelection(i);
                           recyclerView.getLayoutManager().scrollToPosition(i);
                           break;
                       }
                   }
               }
               Toast.makeText(appContext, "Bookmarks have not been added.", Toast.LENGTH_LONG).show();
               bookmark.setBackgroundResource(R.drawable.bookmark_unchecked);
               bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
               bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
               bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
               bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
           }
    }

    /**
     * Plays or selects the track at a list position. The old track's played position is saved
     * first: through updateCurrentPlayedDuration for this book, or by a broadcast when the service
     * plays another book, whose id is copied to currentTempBookId. Then the row is highlighted,
     * titles set, and both the position and the order number stored. If the stored tag is 3 or 4
     * the track is only selected and tag 3 stored; otherwise playAudio starts it. Any exception,
     * such as a position beyond the reloaded list, is printed and the remaining steps skipped.
     */
    private void loadAudioTrackOnClick(int position, String bookmarkQueryStr) {
        Intent intent;
        try {

            if (AudioReaderActivity.bookId != AudioReaderActivity.currentBookId) {
                AudioReaderActivity.currentTempBookId = AudioReaderActivity.currentBookId;
                intent = new Intent(Broadcast_UPDATE_CURRENT_DURATION);
                appContext.sendBroadcast(intent);
            } else {
                updateCurrentPlayedDuration();
            }
            audioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
            Log.v("playNextViewsUpdate", "audioIndex value in on click" + audioIndex);
            if (playerItem.equalsIgnoreCase("Player")) {
                mAdapter.setSelection(position);
                audioList = loadAudioFromDB();
            } else {
                bookmarkAdapter.setSelection(position);
                audioList = loadBookmarkFromDB();
            }
            Log.v("playNextViewsUpdate", "setSelection 12:" + position);
            Log.v("playNextViewsUpdate", "position value in on click" + position);

            fullScreenAudioTitle.setText(audioList.get(position).getTitle());
            fullScreenAudioTitle.setSelected(true);
            fullScreenAudioIndex.setText(String.valueOf(audioList.get(position).getOrderNumber()));
            storage.storeAudioIndex(position, AudioReaderActivity.bookId);
            storage.storeCurrentAudioIndex(audioList.get(position).getOrderNumber(), AudioReaderActivity.bookId);
            showPreviousNextButtons(audioList.get(position).getOrderNumber(), bookmarkQueryStr);
            if ((storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) == 4) || (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) == 3)) {
                fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                fullScreenPlayPauseButton.setTag(3);
                storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.currentBookId);
            } else {
                fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                fullScreenPlayPauseButton.setTag(-1);
                storage.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.currentBookId);
                playAudio(audioList.get(position).getOrderNumber());
            }


            isPlayerBookmarkAvaliable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next for the book being played, with i as the target order number. The played position is
     * saved before storage moves to i, so the save lands on the old track. The loop maps i to its
     * position, selects and scrolls to it, updates titles and the bookmark icon, and shows pause
     * with tag -1 unless the stored tag is 3 or 4. If i is not in audioList the loop changes
     * nothing, but the start or broadcast below still happens.
     */
    private void loadAudioTrackOnNext(int i, boolean hasCurrentTrack, String bookmarkQueryStr) {
        Intent intent;
        try {
            updateCurrentPlayedDuration();
            for (int position = 0; position <= audioList.size() - 1; position++) {
                if (audioList.get(position).getOrderNumber() == i) {
                    storage.storeCurrentAudioIndex(i, AudioReaderActivity.bookId);
                    Log.v("@@@@@@@@@", "3rd in i next:" + position);
                    if (playerItem.equalsIgnoreCase("Player")) {
                        mAdapter.setSelection(position);
                    } else {
                        bookmarkAdapter.setSelection(position);
                    }
                    recyclerView.getLayoutManager().scrollToPosition(position);
                    Log.v("playNextViewsUpdate", "setSelection 4:" + position);
                    fullScreenAudioTitle.setText(audioList.get(position).getTitle());
                    fullScreenAudioIndex.setText(String.valueOf(audioList.get(position).getOrderNumber()));
                    isPlayerBookmarkAvaliable();
                    if ((storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 3) && (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 4)) {
                        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                        fullScreenPlayPauseButton.setTag(Integer.valueOf(-1));
                        fullScreenPlayPauseButtonTag = -1;
                        storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                    }

                    break;
                }
            }
            // hasCurrentTrack false means no track had been chosen yet, so the service is
            // started through playAudio. When true, a track was already loaded and the service is
            // told to advance itself with Broadcast_PLAY_NEXT_AUDIO. In both cases nothing starts
            // while the player is stopped or paused (tag 3 or 4).
            if (hasCurrentTrack) {
                if ((storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) == 3) || (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) == 4)) {
                } else {
                    intent = new Intent(Broadcast_PLAY_NEXT_AUDIO);
                    appContext.sendBroadcast(intent);
                }
            } else {
                if ((storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) == 3) || (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) == 4)) {
                } else {
                    playAudio(i);

                }

            }
            // Computed from i, so next and previous reflect the new track even when playback was
            // not started.
            showPreviousNextButtons(i, bookmarkQueryStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next when the service plays another book: save the old position, store i, select it and call
     * playAudio, which moves the service to this book. Playback starts and the tag becomes -1
     * whatever the previous tag was, provided i is found in audioList.
     */
    private void loadAudioOnNext(int i) {
        try {
            updateCurrentPlayedDuration();
            for (int position = 0; position <= audioList.size() - 1; position++) {
                if (audioList.get(position).getOrderNumber() == i) {
                    storage.storeCurrentAudioIndex(i, AudioReaderActivity.bookId);
                    if (playerItem.equalsIgnoreCase("Player")) {
                        mAdapter.setSelection(position);
                    } else {
                        bookmarkAdapter.setSelection(position);
                    }
                    recyclerView.getLayoutManager().scrollToPosition(position);
                    playAudio(i);
                    fullScreenAudioTitle.setText(audioList.get(position).getTitle());
                    fullScreenAudioIndex.setText(String.valueOf(audioList.get(position).getOrderNumber()));
                    isPlayerBookmarkAvaliable();
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                    fullScreenPlayPauseButton.setTag(-1);
                    fullScreenPlayPauseButtonTag = -1;
                    storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);

                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Previous counterpart of loadAudioOnNext for the other-book case, with the same steps and the
     * same start regardless of the previous tag.
     */
    private void loadAudioOnPrevious(int j) {
        try {

            updateCurrentPlayedDuration();
            for (int position = 0; position <= audioList.size() - 1; position++) {
                if (audioList.get(position).getOrderNumber() == j) {
                    storage.storeCurrentAudioIndex(j, AudioReaderActivity.bookId);
                    Log.v("@@@@@@@@@", "3rd in i next:" + position);
                    if (playerItem.equalsIgnoreCase("Player")) {
                        mAdapter.setSelection(position);
                    } else {
                        bookmarkAdapter.setSelection(position);
                    }
                    recyclerView.getLayoutManager().scrollToPosition(position);
                    playAudio(j);
                    fullScreenAudioTitle.setText(audioList.get(position).getTitle());
                    fullScreenAudioIndex.setText(String.valueOf(audioList.get(position).getOrderNumber()));
                    isPlayerBookmarkAvaliable();
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                    fullScreenPlayPauseButton.setTag(-1);
                    fullScreenPlayPauseButtonTag = -1;
                    storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);

                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Previous for the book being played. The steps match loadAudioTrackOnNext, except that the
     * list is reloaded inside the loop after the selection and the service is always told with
     * Broadcast_PLAY_PREVIOUS_AUDIO, never started through playAudio; nothing is sent while the
     * tag is 3 or 4.
     */
    private void loadAudioTrackOnPrevious(int j, String bookmarkQueryStr) {
        try {
            updateCurrentPlayedDuration();
            for (int position = 0; position <= audioList.size() - 1; position++) {
                if (audioList.get(position).getOrderNumber() == j) {
                    storage.storeCurrentAudioIndex(j, AudioReaderActivity.bookId);
                    Log.v("@@@@@@@@@", "3rd in i next:" + position);
                    if (playerItem.equalsIgnoreCase("Player")) {
                        mAdapter.setSelection(position);
                        audioList = loadAudioFromDB();
                    } else {
                        bookmarkAdapter.setSelection(position);
                        audioList = loadBookmarkFromDB();
                    }
                    recyclerView.getLayoutManager().scrollToPosition(position);
                    Log.v("playNextViewsUpdate", "setSelection 4:" + position);
                    fullScreenAudioTitle.setText(audioList.get(position).getTitle());
                    fullScreenAudioIndex.setText(String.valueOf(audioList.get(position).getOrderNumber()));
                    isPlayerBookmarkAvaliable();
                    if ((storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 3) && (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 4)) {
                        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                        fullScreenPlayPauseButton.setTag(-1);
                        fullScreenPlayPauseButtonTag = -1;
                        storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
                    }

                    break;
                }
            }

            if ((storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 3) && (storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId) != 4)) {
                Intent intent = new Intent(Broadcast_PLAY_PREVIOUS_AUDIO);
                appContext.sendBroadcast(intent);

            }
            isPlayerBookmarkAvaliable();
            showPreviousNextButtons(j, bookmarkQueryStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs the screen after a previous step from the notification. It reloads the active list,
     * finds the row for the stored order number, highlights and smooth-scrolls to it and fills
     * title, number and played time, then shows pause with tag -1 and refreshes next and previous.
     * The played time is the stored currentDuration number as it is, without the utils formatting
     * that mUpdateTimeTask uses.
     */
    private void playPreviousViewsUpdate() {
        int index = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        int i = 0;

        audioIndex = index;
        String bookmarkQueryStr = "";
        if (playerItem.equalsIgnoreCase("Player")) {
            bookmarkQueryStr = " ";
            audioList = loadAudioFromDB();
        } else {
            bookmarkQueryStr = " AND isbookmark = 1 ";
            audioList = loadBookmarkFromDB();
        }
        for (i = 0; i <= audioList.size() - 1; i++) {
            if (audioList.get(i).getOrderNumber() == audioIndex) {
                Log.v("playPreviousViewsUpdate", "i value in next" + i);
                if (playerItem.equalsIgnoreCase("Player")) {
                    mAdapter.setSelection(i);
                    audioList = loadAudioFromDB();
                } else {
                    bookmarkAdapter.setSelection(i);
                    audioList = loadBookmarkFromDB();
                }
                fullScreenAudioTitle.setText(audioList.get(i).getTitle());
                fullScreenAudioIndex.setText(String.valueOf(audioList.get(i).getOrderNumber()));
                fullScreenDuratioPlayed.setText("" + audioList.get(i).getCurrentDuration());
                recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), i);
                break;
            }
        }

        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
        fullScreenPlayPauseButton.setTag(Integer.valueOf(-1));
        storage.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.bookId);
        showPreviousNextButtons(audioIndex, bookmarkQueryStr);
    }

    /**
     * Same steps as playPreviousViewsUpdate, for a next step from the notification.
     */
    private void playNextViewsUpdate() {
        audioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        int i = 0;
        String bookmarkQueryStr = "";
        if (playerItem.equalsIgnoreCase("Player")) {
            bookmarkQueryStr = " ";
            audioList = loadAudioFromDB();
        } else {
            bookmarkQueryStr = " AND isbookmark = 1 ";
            audioList = loadBookmarkFromDB();
        }

        for (i = 0; i <= audioList.size() - 1; i++) {
            if (audioList.get(i).getOrderNumber() == audioIndex) {
                Log.v("playNextViewsUpdate", "i value in next" + i);
                if (playerItem.equalsIgnoreCase("Player")) {
                    mAdapter.setSelection(i);
                    audioList = loadAudioFromDB();
                } else {
                    bookmarkAdapter.setSelection(i);
                    audioList = loadBookmarkFromDB();
                }
                Log.v("playNextViewsUpdate", "setSelection 9:" + i);
                fullScreenAudioTitle.setText(audioList.get(i).getTitle());
                fullScreenAudioIndex.setText(String.valueOf(audioList.get(i).getOrderNumber()));
                fullScreenDuratioPlayed.setText("" + audioList.get(i).getCurrentDuration());
                recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), i);
                break;
            }
        }

        fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
        fullScreenPlayPauseButton.setTag(Integer.valueOf(-1));
        storage.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.bookId);
        showPreviousNextButtons(audioIndex, bookmarkQueryStr);
    }

    /**
     * Makes the service play orderNumber of this book. If it is playing another book, that book's
     * stored tag becomes -1, any binding is dropped and the service stopped, then it is started
     * and bound again, the index stored, Broadcast_PLAY_NEW_AUDIO sent, and currentBookId set to
     * this book. For this book, an unbound service is started and bound after storing the list and
     * index; a bound one only gets the index and the broadcast. In every case the seek bar resets
     * and the progress timer starts.
     */
    private void playAudio(int orderNumber) {
        Log.v("Play audio", "play audio audioIndex in: " + orderNumber);
        if (AudioReaderActivity.currentBookId != AudioReaderActivity.bookId) {
            Log.v("Play audio", "in if play audio audioIndex in: " + orderNumber);
            storage.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.currentBookId);
            Log.d(TAG, "currentBookId != bookId...");
            if (serviceBound) {
                Log.d(TAG, "unbindService ..." + orderNumber);
                // Unbinding and stopSelf together leave nothing holding the old service, so it can
                // shut down before the new start.
                appContext.unbindService(serviceConnection);
                player.stopSelf();
            }
            Intent playerIntent = new Intent(getActivity(), MediaPlayerService.class);
            getActivity().startService(playerIntent);
            appContext.bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            storage.storeCurrentAudioIndex(orderNumber, AudioReaderActivity.bookId);
            Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);
            appContext.sendBroadcast(broadcastIntent);
            // The bar is scaled 0 to 100; mUpdateTimeTask sets it from
            // utils.getProgressPercentage.
            fullScreenAudioSeekBar.setProgress(0);
            fullScreenAudioSeekBar.setMax(100);

            AudioReaderActivity.currentBookId = AudioReaderActivity.bookId;
            if(AudioReaderActivity.currentBookId != AudioReaderActivity.bookId)
                return;
        } else {
            Log.v("Play audio", "in else play audio audioIndex in: " + orderNumber);
            // Only storage is updated before the bind; no PLAY_NEW_AUDIO broadcast is sent in this
            // branch.
            if (!serviceBound) {
                Log.d(TAG, " binding service ..." + orderNumber);
                Log.v("Play audio", " in else if play audio audioIndex in: " + orderNumber);
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
                storage.storeCurrentAudioIndex(orderNumber, AudioReaderActivity.bookId);

                Intent playerIntent = new Intent(getActivity(), MediaPlayerService.class);
                getActivity().startService(playerIntent);

                appContext.bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);

            } else {
                Log.v("Play audio", "in else else play audio audioIndex in: " + orderNumber);
                Log.d(TAG, " service already bound ..." + orderNumber);
                storage.storeCurrentAudioIndex(orderNumber, AudioReaderActivity.bookId);
                Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);
                appContext.sendBroadcast(broadcastIntent);
            }
            fullScreenAudioSeekBar.setProgress(0);
            fullScreenAudioSeekBar.setMax(100);
            if(AudioReaderActivity.currentBookId != AudioReaderActivity.bookId)
                return;
        }
        updateProgressBar();

    }

    /**
     * Schedules the timer loop after 500 ms. Each call posts another callback; removeCallbacks in
     * onStop and in the seek bar listener removes every pending post of the Runnable.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    /**
     * Refreshes the time labels, seek bar and row progress from the MediaPlayer and reschedules
     * itself every 1000 ms. It stops rescheduling when the player or its MediaPlayer is null or
     * when the MediaPlayer throws IllegalStateException, so updateProgressBar must be called again
     * to restart it. Example: duration 300000 ms and position 60000 ms give 240000 ms remaining,
     * shown with a leading minus.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (player != null && player.getMediaPlayer() != null) {
                    long totalDuration = player.getMediaPlayer().getDuration();
                    long currentDuration = player.getMediaPlayer().getCurrentPosition();

                    long DurationRemaining = totalDuration - currentDuration;

                    Log.d(TAG, "mUpdateTimeTask totalDuration...." + totalDuration + ".....currentDuration..." + currentDuration + "....DurationRemaining....." + utils.milliSecondsToTimer(DurationRemaining));

                    // At position 0 the labels keep their previous text, such as the 0.00
                    // placeholder set for the first track.
                    if (currentDuration != 0) {
                        fullScreenDurationRemaining.setText("-" + utils.milliSecondsToTimer(DurationRemaining));
                        // Displaying time completed playing
                        fullScreenDuratioPlayed.setText("" + utils.milliSecondsToTimer(currentDuration));
                    }

                    // Updating progress bar
                    int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                    Log.d("Progress", "" + progress);
                    fullScreenAudioSeekBar.setProgress(progress);
                    if (playerItem.equalsIgnoreCase("Player")) {
                        mAdapter.updateProgress(storage.loadCurrentAudioIndex(AudioReaderActivity.bookId), progress);
                    } else {
                        bookmarkAdapter.updateProgress(storage.loadCurrentAudioIndex(AudioReaderActivity.bookId), progress);
                    }
                    Log.d("Progress", "" + progress);
                    Log.d("Progress index:", "is:" + storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));
                    // Running this thread again after 1000 milliseconds
                    mHandler.postDelayed(this, 1000);
                } else {
                    Log.d(TAG, "player is null");
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.d(TAG, "mUpdateTimeTask exception...." + e.getMessage());
            }
        }

    };

    /**
     * Saves the played position and progress of the current track to the list and to
     * AudioMetaData; without a bound player it does nothing. The track is found by matching the
     * stored order number in audioList, and the Audio at that position in the stored list is
     * updated. When completeListener or lastTrackPlayed is set, position 0 and progress 100 are
     * written and the flag cleared; otherwise both come from the MediaPlayer. The row is matched
     * by bookId and audioId.
     */
    public void updateCurrentPlayedDuration() {
        try {

            if (player != null && player.getMediaPlayer() != null) {
                Log.d(TAG, "updateCurrentPlayedDuration storage.loadAudioIndex()..." + storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));
                for (int i = 0; i <= audioList.size() - 1; i++) {
                    if (audioList.get(i).getOrderNumber() == storage.loadCurrentAudioIndex(AudioReaderActivity.bookId)) {
                        Audio currentAudio = storage.loadAudio(AudioReaderActivity.bookId).get(i);
                        Log.d(TAG, "updateCurrentPlayedDuration currentAudio..." + currentAudio.getId());
                        long currentDuration = 0;
                        // Values used by both flag branches: position 0 and progress 100.
                        int progress = 100;
                        if (completeListener) {
                            completeListener = false;
                            Log.d(TAG, "updateCurrentPlayedDuration completeListener..." + completeListener);
                        } else if (!lastTrackPlayed) {
                            currentDuration = player.getMediaPlayer().getCurrentPosition();
                            long totalDuration = player.getMediaPlayer().getDuration();
                            progress = utils.getProgressPercentage(currentDuration, totalDuration);
                            Log.d(TAG, "updateCurrentPlayedDuration else..." + currentDuration + "..." + totalDuration + "...." + progress);
                        } else {
                            lastTrackPlayed = false;
                            Log.d(TAG, "updateCurrentPlayedDuration lastTrackPlayed..." + lastTrackPlayed);
                        }
                        currentAudio.setCurrentDuration(currentDuration);
                        currentAudio.setProgress(progress);
                        storage.loadAudio(AudioReaderActivity.bookId).set(i, currentAudio);
                        if (playerItem.equalsIgnoreCase("Player")) {
                            // The Player list receives the whole item, the Bookmark list only the
                            // progress value.
                            mAdapter.updateDataItem(i, currentAudio);
                        } else {
                            bookmarkAdapter.updateProgress(i, progress);
                        }
                        // Opened through mActivity rather than appContext; both resolve the same
                        // app database path.
                        SQLiteDatabase db = SQLiteDatabase.openDatabase(mActivity.getDatabasePath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                        Log.d(TAG, "updateCurrentPlayedDuration audioId , currentDuration and progress...." + currentAudio.getId() + "......" + currentDuration + "....." + progress);

                        ContentValues cv = new ContentValues();
                        cv.put("currentDuration", currentDuration);
                        cv.put("progress", progress);
                        // The ids are bound as strings; SQLite applies the INTEGER affinity of the
                        // columns to them before comparing, so "5" matches 5.
                        db.update("AudioMetaData", cv, "bookId=? and audioId=?", new String[]{"" + bookId, "" + currentAudio.getId()});
                        db.close();
                        break;
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration IllegalStateException ...." + e.getMessage());

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "updateCurrentPlayedDuration exception...." + e.getMessage());

        }
    }

    /**
     * Sets isbookmark and bookmarkUpdateDate for one track, matched by bookId and orderNumber;
     * callers pass AudioReaderActivity.bookId. The values are quoted as text, but the declared
     * type boolean gives the column NUMERIC affinity in SQLite, so '1' is stored as integer 1 and
     * the isbookmark = 1 queries match it. A null date becomes the four-letter text null through
     * string concatenation. Failures are only logged.
     */
    public void updateBookmark(int isBookmark, int bookId, int orderNumber,String bookmarkDateTime) {

        File file = appContext.getDatabasePath(databaseName);
        try {

            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("UPDATE AudioMetaData SET isbookmark = '" + isBookmark + "' , bookmarkUpdateDate = '"+bookmarkDateTime+"' WHERE bookId = '" + bookId + "' AND orderNumber = '" + orderNumber + "'");
            Log.v("Query","updateUPDATE AudioMetaData SET isbookmark = '" + isBookmark + "' , bookmarkUpdateDate = '"+bookmarkDateTime+"' WHERE bookId = '" + bookId + "' AND orderNumber = '" + orderNumber + "'");

        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d(TAG, "SQLiteCantOpenDatabaseException...." + e.getMessage());

        } catch (Exception e) {
            Log.d(TAG, "Exception e...." + e.getMessage());

        }
    }

    /**
     * Returns the book's bookmarked tracks. Like loadAudioFromDB it returns the previous audioList
     * when no row matches or on failure, so after the last bookmark is removed it returns the old
     * list. Callers that must know whether bookmarks exist run their own count query first.
     */
    public ArrayList<Audio> loadBookmarkFromDB() {
        File file = appContext.getDatabasePath(databaseName);
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

            db.execSQL("CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);");
            // create the table in case this is the first book

            Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where bookId = " + bookId + " AND isbookmark = 1", null);
            if (cursor.getCount() > 0) {
                audioList = getBookmarkItemsFromDB(cursor);
                db.close();
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d(TAG, "SQLiteCantOpenDatabaseException...." + e.getMessage());

        } catch (Exception e) {
            Log.d(TAG, "Exception e...." + e.getMessage());


        }
        return audioList;
    }

    /**
     * Entry point for a book with no stored current track. If the table already has rows for the
     * book, the list is built and initListView finishes the setup. Otherwise
     * DecryptMetadataFileTask runs and receives the open database, which it passes on to the
     * parsing task.
     */
    public void createFreshList() {
        File file = appContext.getDatabasePath(databaseName);
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("CREATE TABLE IF NOT EXISTS AudioMetaData (bookId INTEGER,orderNumber INTEGER,title TEXT,filePath TEXT,duration TEXT,progress INTEGER,audioId INTEGER,currentDuration INTEGER,isbookmark boolean NOT NULL default 0,bookmarkUpdateDate date);");
            // create the table in case this is the first book
            Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where bookId = " + bookId, null);
            // A book whose rows already exist skips decryption entirely.
            if (cursor.getCount() > 0) {
                audioList = getAudioItemsFromDB(cursor);
                db.close();
                initListView();
            } else {
                // From API 11, executeOnExecutor with the thread pool runs the task without
                // queueing behind other AsyncTasks on the default serial executor; earlier API
                // levels only offer execute.
                if (Build.VERSION.SDK_INT >= 11)
                    new DecryptMetadataFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, db);
                else
                    new DecryptMetadataFileTask().execute(db);

                Log.d(TAG, "Data inserted....");
            }

        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d(TAG, "SQLiteCantOpenDatabaseException...." + e.getMessage());

        } catch (Exception e) {
            Log.d(TAG, "Exception e...." + e.getMessage());


        }

    }

    /**
     * Runs on the AsyncTask worker thread. It parses metadataDec.xml, written by
     * DecryptMetadataFileTask, with a SAX reader whose content handler receives the open database
     * and the book id, then reads the book's rows back into audioList. If the decrypted file does
     * not exist it only shows a toast, posted through runOnUiThread because a Toast needs the main
     * thread's looper. Any failure is logged and audioList keeps its value.
     */
    private void audioBookParser(SQLiteDatabase db) {
        try {
            XMLReader xr;
            String path = appContext.getExternalFilesDir(null) +  "/Android/data/com.zendanor.elsapac.android.ebookstore/book/";
            DEFAULT_PATH = path + storage.loadUserId() + "/" + storage.loadBookId(AudioReaderActivity.bookId) + "/";
            File f = new File(DEFAULT_PATH + "metadataDec.xml");

            if (f.exists()) {
                FileInputStream fileInputStream = new FileInputStream(f);
                InputStream inputStream = fileInputStream;
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                xr = sp.getXMLReader();
                try {
                    // Both features stop the parser from fetching external entities named in the
                    // XML.
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException ignored) {
                    // the parser does not support switching these features
                }
                // The handler gets the same connection that the read-back below uses.
                AudioBookHandler audioBookHandler = new AudioBookHandler(db, bookId);
                xr.setContentHandler(audioBookHandler);
                xr.parse(new InputSource(inputStream));

                Cursor cursor = db.rawQuery("SELECT * FROM AudioMetaData where bookId = " + bookId, null);
                if (cursor.getCount() > 0) {
                    audioList = getAudioItemsFromDB(cursor);
                    db.close();
                }
            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, "metadataDec.xml file is not availble...", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "audioBookParser Exception...." + e.getMessage());

        }
    }

    /**
     * Handles a tap on a list row. playerItem becomes the tab on screen when this book is the one
     * being played, else Player. The list is reloaded and stored, and the tapped position indexes
     * the stored list to build the file path, so it must be a position in that list. A file found
     * directly or under the shortened path goes to loadAudioTrackOnClick; otherwise a toast is
     * shown.
     */
    public void onListPositionClicked(int position, View v) {

        String aacBookPath = appContext.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/book/";
        if (AudioReaderActivity.bookId != AudioReaderActivity.currentBookId) {
            playerItem = "Player";
        } else {
            playerItem = currentTab;
        }

        storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        String bookmarkQueryStr = "";
        if (playerItem.equalsIgnoreCase("Player")) {
            audioList = loadAudioFromDB();
            storage.storeAudio(audioList, AudioReaderActivity.bookId);
            bookmarkQueryStr = " ";
        } else {
            audioList = loadBookmarkFromDB();
            storage.storeAudio(audioList, AudioReaderActivity.bookId);
            bookmarkQueryStr = " AND isbookmark = 1 ";
        }
        DEFAULT_PATH = aacBookPath + storage.loadUserId() + "/" + storage.loadBookId(AudioReaderActivity.bookId) + "/";
        String filePath = DEFAULT_PATH + storage.loadAudio(AudioReaderActivity.bookId).get(position).getFilePath();
        Log.d(TAG, "audio file path string..." + filePath);
        Log.d(TAG, "audio bid string..." + AudioReaderActivity.bookId);
        Log.d(TAG, "bookId, currentBookid..." + bookId + "...." + AudioReaderActivity.currentBookId);

        File file = new File(filePath);
        if (file.exists()) {
            loadAudioTrackOnClick(position, bookmarkQueryStr);
        } else {
            if (filePath.contains("Android/data/com.zendanor.elsapac.android.ebookstore/files/Android/data")) {
                filePath = filePath.replace("Android/data/com.zendanor.elsapac.android.ebookstore/files/", "");
                File file1 = new File(filePath);
                if (file1.exists()) {
                    loadAudioTrackOnClick(position, bookmarkQueryStr);
                } else {
                    Log.v("audio", "audioNotFound 5");
                    audioNotFound();
                }
            } else {
                Log.v("audio", "audioNotFound 5");
                audioNotFound();
            }


        }

    }

    /**
     * Enables next and previous from the database, not from audioList: next when any row of the
     * book has an orderNumber above AudioIndex, previous when any has one below, both limited by
     * the filter text. Example: rows 1 to 5, AudioIndex 1 and no filter give next enabled and
     * previous disabled; with the bookmark filter and only row 1 bookmarked both are disabled.
     * Each disabled button also greys its label.
     */
    public static void showPreviousNextButtons(int AudioIndex, String bookmarkQueryStr) {
        SQLiteDatabase db;
        String filePath = appContext.getDatabasePath(databaseName).getAbsolutePath();
        Cursor cur1;

        db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE);
        cur1 = db.rawQuery("SELECT orderNumber,filePath FROM AudioMetaData where bookId = " + bookId + " AND orderNumber > " + AudioIndex + bookmarkQueryStr + " ORDER BY orderNumber Limit 1", null);
        if (cur1.getCount() > 0) {
            fullScreenNextButton.setBackgroundResource(R.drawable.player_next);
            fullScreenNextButton.setEnabled(true);
            tv_next.setEnabled(true);
            tv_next.setTextColor(appContext.getResources().getColor(R.color.tab_text_color));
        } else {
            fullScreenNextButton.setBackgroundResource(R.drawable.player_next_inactive);
            fullScreenNextButton.setEnabled(false);
            tv_next.setEnabled(false);
            tv_next.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
        }
        cur1.close();
        // Only whether a row exists matters here, so ascending order with LIMIT 1 is enough.
        cur1 = db.rawQuery("SELECT orderNumber FROM AudioMetaData where bookId = " + bookId + " AND orderNumber < " + AudioIndex + bookmarkQueryStr + " ORDER BY orderNumber Limit 1", null);
        if (cur1.getCount() > 0) {
            fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous);
            fullScreenPreviousButton.setEnabled(true);
            tv_prev.setEnabled(true);
            tv_prev.setTextColor(appContext.getResources().getColor(R.color.tab_text_color));
        } else {
            fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous_inactive);
            fullScreenPreviousButton.setEnabled(false);
            tv_prev.setEnabled(false);
            tv_prev.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
        }
        cur1.close();
        db.close();
    }

    /**
     * Activity variant of onAttach. It and onAttach(Context) set the same two fields from the same
     * host, so it makes no difference whether one or both run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        appContext = (Application) activity.getApplicationContext();

    }


    /**
     * Returns true when the fragment may build its views now. On API 23 and above it requests any
     * phone-state or storage permission not yet granted and returns false;
     * onRequestPermissionsResult then calls initView once they are granted. Below API 23
     * permissions come with installation, so it returns true.
     */
    private boolean checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            int phoneStatePermission = ContextCompat.checkSelfPermission(appContext,
                    Manifest.permission.READ_PHONE_STATE);
            int storagePermission = ContextCompat.checkSelfPermission(appContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
            }
            // From API 33 the permission is never granted; the book folder is app-specific anyway.
            if (storagePermission != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < 33) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Calling requestPermissions on the fragment routes the answer to this fragment's
            // onRequestPermissionsResult.
            if (!listPermissionsNeeded.isEmpty()) {
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    /**
     * The annotation only affects lint checks, not when the method runs.
     */
    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            appContext = (Application) mActivity.getApplicationContext();
        }

    }

    /**
     * Inflates the layout and restores per-book state from storage: book id, title, stored index,
     * tag and cached list. A fresh open, with no saved state, sets both tabs to Player and the tag
     * to 3; a recreation restores the tabs from the bundle. initView runs only when permissions
     * are in place. The six receivers are registered in every case and unregistered in
     * onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "lifecycle onCreateView ....");
        Log.e("PATH", Broadcast_PLAY_NEW_AUDIO);
        // Keeps this instance across configuration changes, so instance fields and the handler
        // survive; the view is still inflated again each time.
        this.setRetainInstance(true);
        result = inflater.inflate(R.layout.activity_audio_reader, container, false);
        storage = new StorageUtil(mActivity);
        bookId =  storage.loadBookId(AudioReaderActivity.bookId);
        utils = new Utilities();
        toolbar = (Toolbar) result.findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(storage.loadBookTitle(AudioReaderActivity.bookId));
        currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        fullScreenPlayPauseButtonTag = storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId);
        audioList = storage.loadAudio(AudioReaderActivity.bookId);
        if(savedInstanceState != null){
            currentTab = savedInstanceState.getString("currentTab","");
            playerItem=savedInstanceState.getString("playerItem","");
            Log.v("AudioFragment","orientation is in :"+currentTab);
        } else {
            currentTab = "Player";
            playerItem = "Player";
            // A fresh open starts with the play icon and waits for a tap.
            fullScreenPlayPauseButtonTag = 3;
            storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
        }
        Log.d(TAG, "lifecycle onCreateView .... at end@:" + currentAudioIndex);
        // Guards against a null result from storage.loadAudio, so later size checks work.
        if (audioList == null)
            audioList = new ArrayList<Audio>();
        databaseName = storage.loadDBname();
        // Without permissions, initView waits until onRequestPermissionsResult reports them
        // granted.
        if (checkAndRequestPermissions()) {
            initView(result);
        }
        register_AudioComplete();
        register_AudioCorrupted();
        register_notifPlayPaused();
        register_notifNext();
        register_notifPrevious();
        register_notifUpdateDuration();
        return result;
    }

    private void register_AudioCorrupted() {
        IntentFilter filter = new IntentFilter(Broadcast_AUDIO_CORRUPTED);
        appContext.registerReceiver(audioCorrupted, filter);
    }

    /**
     * Only a toast; selection, tag and stored index stay as they were.
     */
    public void audioNotFound() {
        Toast.makeText(appContext, "audio file not found.", Toast.LENGTH_LONG).show();
    }


    /**
     * Registered on the activity, unlike the other five on the application context; onDestroyView
     * unregisters each on the context it was registered with, as the platform requires.
     */
    private void register_AudioComplete() {
        IntentFilter filter = new IntentFilter(Broadcast_AUDIO_COMPLETE);
        mActivity.registerReceiver(audioCompleted, filter);
    }

    private void register_notifNext() {
        IntentFilter filter = new IntentFilter(Broadcast_NOTIF_NEXT);
        appContext.registerReceiver(notifyNext, filter);
    }

    private void register_notifUpdateDuration() {
        IntentFilter filter = new IntentFilter(Broadcast_NOTIF_UPDATE_CURRENT_DURATION);
        appContext.registerReceiver(notifyCurrentDuration, filter);
    }

    private void register_notifPrevious() {
        IntentFilter filter = new IntentFilter(Broadcast_NOTIF_PREVIOUS);
        appContext.registerReceiver(notifyPrevious, filter);
    }


    private void register_notifPlayPaused() {
        IntentFilter filter = new IntentFilter(Broadcast_NOTIF_PLAY_PAUSE);
        appContext.registerReceiver(notifPlayPause, filter);
    }

    /**
     * When this book is the one being played, restarts the progress timer and rebuilds the list
     * for the tab as initView does, then scrolls to the current row. If the stored order number
     * equals the stored list's size minus one, it also reads that track's saved position; a zero
     * position restores the icon from the stored tag (play for 3, pause and -1 otherwise) and sets
     * lastTrackPlayed for the next save.
     */
    @Override
    public void onStart() {
        super.onStart();
        currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.bookId);
        Log.d(TAG, "lifecycle onStart ...." + currentAudioIndex);
        isActive = true;
        if (AudioReaderActivity.currentBookId == AudioReaderActivity.bookId) {
            Log.d(TAG, "lifecycle onStart AudioReaderActivity.currentBookId == AudioReaderActivity.bookId");
            updateProgressBar();
            Log.d(TAG, "lifecycle onStart  in middle...." + currentAudioIndex);

            if (audioList.size() > 0) {
                if (currentTab.equalsIgnoreCase("Player")) {
                    audioList = loadAudioFromDB();
                    mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (currentAudioIndex != -1) {
                        for (int i = 0; i <= audioList.size() - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                mAdapter.setSelection(i);
                            }
                        }
                    }

                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                    isPlayerBookmarkAvaliable();
                    showPreviousNextButtons(currentAudioIndex, " ");

                } else if (currentTab.equalsIgnoreCase("Bookmark")) {
                    audioList = loadBookmarkFromDB();
                    bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(bookmarkAdapter);
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    bookmarkAdapter.notifyDataSetChanged();
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (currentAudioIndex != -1) {
                        for (int i = 0; i <= audioList.size() - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                if (!playerItem.equalsIgnoreCase("Player")) {
                                    bookmarkAdapter.setSelection(i);
                                }
                            }
                        }
                    }
                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                    bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
                    isPlayerBookmarkAvaliable();
                    showPreviousNextButtons(currentAudioIndex, " AND isbookmark = 1 ");
                } else {
                    if (playerItem.equalsIgnoreCase("Player")) {
                        audioList = loadAudioFromDB();
                        mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    } else {
                        audioList = loadBookmarkFromDB();
                        bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                        recyclerView.setAdapter(bookmarkAdapter);
                        storage.storeAudio(audioList, AudioReaderActivity.bookId);
                        bookmarkAdapter.notifyDataSetChanged();
                    }
                }

                for (int i = 0; i <= audioList.size() - 1; i++) {
                    if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                        if (playerItem.equalsIgnoreCase("Player")) {
                            mAdapter.setSelection(i);
                        } else {
                            bookmarkAdapter.setSelection(i);
                        }
                        Log.v("playNextViewsUpdate", "setSelection 1:" + i);
                        recyclerView.getLayoutManager().scrollToPosition(i);
                        break;

                    }

                }
                int currentDuration = 0;
                // The stored order number is compared with the size minus one and also passed to
                // get as a position. Example: five stored tracks and stored order number 4 make
                // the test true and read the item at position 4, the fifth.
                if (storage.loadCurrentAudioIndex(AudioReaderActivity.bookId) == (storage.loadAudio(AudioReaderActivity.bookId).size()) - 1) {
                    final Audio data = storage.loadAudio(AudioReaderActivity.bookId).get(storage.loadCurrentAudioIndex(AudioReaderActivity.bookId));

                    SQLiteDatabase db = SQLiteDatabase.openDatabase(appContext.getDatabasePath(storage.loadDBname()).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                    // Matches by audioId and by the id from storage.loadBookId(currentBookId);
                    // column 7 is currentDuration in the table's column order.
                    Cursor cursor = db.query("AudioMetaData", null, "bookId=? and audioId=?", new String[]{"" + storage.loadBookId(AudioReaderActivity.currentBookId), "" + data.getId()}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        currentDuration = Integer.parseInt(cursor.getString(7));
                        cursor.close();
                    }
                    Log.d(TAG, "onStart playMedia bookId , audioId , currentDuration....." + AudioReaderActivity.currentBookId + "....." + data.getId() + "...." + currentDuration);

                    int buttonTag = storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId);
                    if (currentDuration == 0) {
                        if (buttonTag == 3) {
                            Log.d(TAG, "onStart tag playing .");
                            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                            fullScreenPlayPauseButton.setTag(3);
                            storage.storeFullScreenPlayPauseButtonTag(buttonTag, AudioReaderActivity.currentBookId);
                        } else {
                            Log.d(TAG, "onStart tag paused .");
                            fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                            fullScreenPlayPauseButton.setTag(-1);
                            storage.storeFullScreenPlayPauseButtonTag(-1, AudioReaderActivity.currentBookId);
                        }
                        lastTrackPlayed = true;
                    }
                }
            }
        }
    }

    /**
     * For the book being played, reloads the full list and, when it has rows, rebuilds the list
     * for the tab as initView does. Then the icon follows the static tag: 3 or 4 shows play,
     * anything else shows pause and becomes -1, and the tag is stored for this book.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "lifecycle onResume ...." + fullScreenPlayPauseButtonTag);
        if (AudioReaderActivity.currentBookId == AudioReaderActivity.bookId) {

            // The assignment inside the condition reloads audioList before its size is tested;
            // each branch then loads its own list again.
            if ((audioList = loadAudioFromDB()).size() > 0) {

                if (currentTab.equalsIgnoreCase("Player")) {
                    audioList = loadAudioFromDB();
                    mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (currentAudioIndex != -1) {
                        for (int i = 0; i <= audioList.size() - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                mAdapter.setSelection(i);
                            }
                        }
                    }
                    isPlayerBookmarkAvaliable();
                    showPreviousNextButtons(currentAudioIndex, " ");
                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                } else if (currentTab.equalsIgnoreCase("Bookmark")) {
                    audioList = loadBookmarkFromDB();
                    bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                    recyclerView.setAdapter(bookmarkAdapter);
                    storage.storeAudio(audioList, AudioReaderActivity.bookId);
                    bookmarkAdapter.notifyDataSetChanged();
                    currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);

                    if (currentAudioIndex != -1) {
                        for (int i = 0; i <= audioList.size() - 1; i++) {
                            if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                if (!playerItem.equalsIgnoreCase("Player")) {
                                    bookmarkAdapter.setSelection(i);
                                }
                            }
                        }
                    }
                    bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                    bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
                    bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
                    isPlayerBookmarkAvaliable();
                    showPreviousNextButtons(currentAudioIndex, " AND isbookmark = 1 ");
                } else {
                    if (playerItem.equalsIgnoreCase("Player")) {
                        audioList = loadAudioFromDB();
                        mAdapter = new AudioAdapter(appContext, audioList, clickListener);
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        storage.storeAudio(audioList, AudioReaderActivity.bookId);
                        currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                        if (currentAudioIndex != -1) {
                            for (int i = 0; i <= audioList.size() - 1; i++) {
                                if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                    mAdapter.setSelection(i);
                                }
                            }
                        }
                        bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                        bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                        bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                        bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);
                        isPlayerBookmarkAvaliable();
                        showPreviousNextButtons(currentAudioIndex, " ");
                    } else {
                        audioList = loadBookmarkFromDB();
                        bookmarkAdapter = new BookmarkAdapter(appContext, audioList, clickListener);
                        recyclerView.setAdapter(bookmarkAdapter);
                        storage.storeAudio(audioList, AudioReaderActivity.bookId);
                        bookmarkAdapter.notifyDataSetChanged();
                        currentAudioIndex = storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                        if (currentAudioIndex != -1) {
                            for (int i = 0; i <= audioList.size() - 1; i++) {
                                if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                                    bookmarkAdapter.setSelection(i);
                                }
                            }
                        }
                        bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                        bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                        bottom_player.setBackgroundResource(R.drawable.player_tab_unselected);
                        bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_selected);
                        isPlayerBookmarkAvaliable();
                        showPreviousNextButtons(currentAudioIndex, " AND isbookmark = 1 ");
                    }
                }
            }
            if (fullScreenPlayPauseButtonTag == 3 || fullScreenPlayPauseButtonTag == 4) {
                if (fullScreenPlayPauseButton != null) {
                    fullScreenPlayPauseButton.setTag(fullScreenPlayPauseButtonTag);
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                }

            } else {
                if (fullScreenPlayPauseButton != null) {
                    fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_pause);
                    fullScreenPlayPauseButton.setTag(fullScreenPlayPauseButtonTag);
                    fullScreenPlayPauseButtonTag = -1;
                }
            }
            storage.storeFullScreenPlayPauseButtonTag(fullScreenPlayPauseButtonTag, AudioReaderActivity.bookId);
        }


    }

    /**
     * If the stored order number equals the stored list's size minus one, the played position is
     * saved. The timer loop is removed in every case so it stops touching views while the fragment
     * is stopped; onStart restarts it.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            Log.d(TAG, "lifecycle onStop ....");
            if (storage.loadCurrentAudioIndex(AudioReaderActivity.bookId) == (storage.loadAudio(AudioReaderActivity.bookId).size()) - 1) {
                updateCurrentPlayedDuration();
            }
            isActive = false;

            mHandler.removeCallbacks(mUpdateTimeTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
            Log.d(TAG, "lifecycle onPause ....");
            saveCurrentState();
        super.onPause();
    }

    /**
     * Reads the index stored for currentBookId and writes the same value back under the same key.
     */
    public void saveCurrentState() {
        Log.v("@@@@@@", "audioIndex is in onsave:" + storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId));
        storage.storeCurrentAudioIndex(storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId), AudioReaderActivity.currentBookId);
    }

    /**
     * Clears the adapter's static showMoreState, only once a Player adapter has been built.
     */
    public void resetShowMore() {
        if (mAdapter != null) {
            AudioAdapter.showMoreState.clear();
        }

    }

    /**
     * Saves the two tab strings for onCreateView to restore and re-stores the index.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState ....");
        outState.putString("currentTab", currentTab);
        outState.putString("playerItem", playerItem);
        saveCurrentState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unregisters the six receivers registered in onCreateView, each on its own context.
     * Registration happens on every onCreateView, so each view creation must be matched by this
     * call; unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    public void onDestroyView() {
        mActivity.unregisterReceiver(audioCompleted);
        appContext.unregisterReceiver(audioCorrupted);
        appContext.unregisterReceiver(notifPlayPause);
        appContext.unregisterReceiver(notifyNext);
        appContext.unregisterReceiver(notifyPrevious);
        appContext.unregisterReceiver(notifyCurrentDuration);
        super.onDestroyView();
    }

    /**
     * Cancels the player notification by the service's NOTIFICATION_ID.
     */
    private void removeNotification() {

        NotificationManager notificationManager = (NotificationManager) appContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(MediaPlayerService.NOTIFICATION_ID);
    }

    /**
     * Handles the answer to checkAndRequestPermissions. Both permissions start as granted in the
     * map and are overwritten with the actual results, so one that was not requested, such as
     * storage on API 33 and above, counts as granted. Both granted builds the views. Otherwise a
     * rationale dialog offers to ask again or to close the activity, and if no rationale can be
     * shown the activity closes with a toast. An empty result, as when the request is cancelled,
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "Permission callback called-------");
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with both permissions
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    // Each requested permission overwrites its default with the grant result at
                    // the same index.
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // Check for both permissions
                    if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "Phone state and storage permissions granted");
                        // process the normal flow
                        initView(result);

                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        // shouldShowRequestPermissionRationale is false when the user has chosen
                        // not to be asked again, which sends the flow to the settings toast.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {

                            showDialogOK("Phone state and storage permissions required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    getActivity().finish();
                                                    break;
                                            }
                                        }
                                    });
                        }
                        //permission is denied and "never ask again" is checked
                        else {
                            Toast.makeText(appContext, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the which value.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * Decrypts the book's metadata.xml into metadataDec.xml in the same folder, off the main
     * thread, then chains into AudioParsingTask with the same database. The connection is kept in
     * db so onPostExecute can hand it on.
     */
    class DecryptMetadataFileTask extends AsyncTask<SQLiteDatabase, String, String> {
        SQLiteDatabase db;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created in onPreExecute, which runs on the main thread as dialogs require.
            progDailog = new ProgressDialog(mActivity);
            progDailog.setMessage("Loading...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
            progDailog.show();
        }


        /**
         * Returns null on success and "fileNotFound" when the source file does not exist or
         * anything throws, including a key of invalid length or an I/O error. The output file is
         * overwritten on every run.
         */
        @Override
        protected String doInBackground(SQLiteDatabase... params) {
            db = params[0];
            String aacBookPath = "/Android/data/com.zendanor.elsapac.android.ebookstore/book/";
            String path = appContext.getExternalFilesDir(null) + aacBookPath;
            DEFAULT_PATH = path + storage.loadUserId() + "/" + storage.loadBookId(AudioReaderActivity.bookId) + "/";
            try {
                byte[] buffer = new byte[8192];

                //secret key
                String key = "YOUR_AES_KEY_16B";
                // CFB runs AES as a stream cipher without padding, so the output has exactly the
                // input's length and can be written chunk by chunk.
                Cipher decryptCipher = Cipher.getInstance("AES/CFB/NoPadding");
                byte[] ivBytes = new byte[16];
                // The key bytes come from getBytes with the platform default charset. AES accepts
                // only 16, 24 or 32 key bytes; any other length makes init throw, and the task
                // reports fileNotFound.
                SecretKeySpec decryptKeySpec = new SecretKeySpec(key.getBytes(), "AES");
                // The IV is 16 bytes long, the AES block size that CFB requires.
                IvParameterSpec ivspec = new IvParameterSpec(ivBytes);
                decryptCipher.init(Cipher.DECRYPT_MODE, decryptKeySpec, ivspec);
                File file = new File(DEFAULT_PATH + "metadata.xml");
                if (file.exists()) {
                    InputStream fis = new FileInputStream(file);
                    OutputStream output=new FileOutputStream(DEFAULT_PATH + "metadataDec.xml");
                    // Closing this wrapper flushes the cipher's final bytes and closes the file
                    // stream beneath it, so the close below must happen before the parser reads
                    // the file.
                    output = new CipherOutputStream(output, decryptCipher);
                    int read;
                    // Reads up to 8192 bytes per pass until the end of the stream.
                    while ((read = fis.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                    output.close();
                    fis.close();
                    return null;
                }else {
                    // A source file that does not exist is reported the same way as a decryption
                    // error.
                    return "fileNotFound";
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
                return "fileNotFound";
            }
        }

        /**
         * Runs on the main thread. On failure the dialog is dismissed, the activity finished and a
         * toast shown. On success parsing starts with the same database, and the dialog stays up
         * until AudioParsingTask closes it.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && result.equalsIgnoreCase("fileNotFound")) {
                if (progDailog != null && progDailog.isShowing()) {
                    progDailog.dismiss();
                }
                mActivity.finish();
                Toast.makeText(mActivity, "Book is corrupted.Please delete it and download again...", Toast.LENGTH_LONG).show();
            } else {
                // Passes the connection that createFreshList opened on to the parser.
                if (Build.VERSION.SDK_INT >= 11)
                    new AudioParsingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, db);
                else
                    new AudioParsingTask().execute(db);
            }
        }
    }

    /**
     * Runs audioBookParser in the background, then on the main thread shows the parsed list and
     * starts the service.
     */
    private class AudioParsingTask extends AsyncTask<SQLiteDatabase, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(SQLiteDatabase... params) {
            // params[0] is the database handed along by DecryptMetadataFileTask.
            audioBookParser(params[0]);
            return null;
        }

        /**
         * After parsing: closes the spinner and shows the parsed list. With a known current order
         * number it highlights that row, starts and binds the service and returns. Otherwise, if
         * the book was marked deleted, it binds the service, stops the timer and stores the first
         * track's order number. It then shows the first track as current with the play icon and
         * tag 3, previous disabled and next enabled.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            Log.d(TAG, "AudioParsingTask Audio List size...." + audioList.size());
            mAdapter = new AudioAdapter(appContext, audioList, clickListener);
            recyclerView.setAdapter(mAdapter);
            Log.d(TAG, "AudioParsingTask currentAudioIndex...." + currentAudioIndex);
            if (currentAudioIndex != -1) {
                for (int i = 0; i <= audioList.size() - 1; i++) {
                    if (audioList.get(i).getOrderNumber() == currentAudioIndex) {
                        mAdapter.setSelection(i);
                        Log.v("playNextViewsUpdate", "setSelection 8:" + i);
                        Log.d(TAG, "i value in parser " + i);
                        break;
                    }
                }
                Intent playerIntent = new Intent(getActivity(), MediaPlayerService.class);
                getActivity().startService(playerIntent);
                appContext.bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                storage.storeCurrentBookDeleted(false);
                // Returns before the first-track setup below, so the restored selection is kept.
                return;
            } else {
                if (storage.loadCurrentBookDeleted()) {
                    Log.d(TAG, "currentAudioIndex != -1 else case...." + storage.loadCurrentBookDeleted());
                    Intent playerIntent = new Intent(getActivity(), MediaPlayerService.class);
                    getActivity().startService(playerIntent);
                    appContext.bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                    if (audioList.size() > 0) {
                        mHandler.removeCallbacks(mUpdateTimeTask);
                        storage.storeCurrentAudioIndex(audioList.get(0).getOrderNumber(), AudioReaderActivity.bookId);
                        mAdapter.updateProgress(0, 0);
                    }
                    storage.storeCurrentBookDeleted(false);
                }
            }
            // Treats the first row as current: shows 0.00 played and its full duration, and stores
            // the list, its order number and tag 3 for this book.
            if (audioList.size() > 0) {
                fullScreenAudioIndex.setText(String.valueOf(audioList.get(0).getOrderNumber()));
                fullScreenAudioTitle.setText(audioList.get(0).getTitle());
                fullScreenDuratioPlayed.setText("0.00");
                fullScreenDurationRemaining.setText("" + audioList.get(0).getDuration());
                mAdapter.setSelection(0);
                Log.v("playNextViewsUpdate", "setSelection 8:");
                storage.storeCurrentAudioIndex(audioList.get(0).getOrderNumber(), AudioReaderActivity.bookId);
                storage.storeAudio(audioList, AudioReaderActivity.bookId);
                fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous_inactive);
                fullScreenPreviousButton.setEnabled(false);
                tv_prev.setEnabled(false);
                tv_prev.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
                fullScreenNextButton.setBackgroundResource(R.drawable.player_next);
                fullScreenNextButton.setEnabled(true);
                tv_next.setEnabled(true);
                tv_next.setTextColor(appContext.getResources().getColor(R.color.tab_text_color));
                fullScreenPlayPauseButton.setTag(3);
                fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.bookId);
            }
        }
    }
}
