/*
 * Hosts AudioPlayerFragment and sets which book it plays. Launched with extras, it takes the
 * database name, book, user, title and image, and saves them through StorageUtil. Launched from a
 * notification, it reuses currentBookId. Without extras it calls finish. Either way it then copies
 * stored values into AudioReaderConstants and adds the fragment if none exists. Back press tears
 * down playback before leaving.
 */
package com.zendanor.audioebookreader;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class AudioReaderActivity extends AppCompatActivity {

    /**
     * Book whose tracks are shown; the adapter uses it in showMoreState keys and when storing the
     * play/pause tag.
     */
    public static int bookId;
    /**
     * Book last opened through extras; a launch from a notification restores bookId from it.
     */
    public static int currentBookId;
    private static final String TAG = "AudioReaderActivity";
    public String userId;
    public static int currentTempBookId;
    public String databaseName;
    public String booktitle;
    public String bookImage;

    /**
     * Multiplies by the system display density and truncates: 10 dp at density 2.75 gives 27 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Cancels the two service notification ids and then every other notification; on API 26 and
     * above also deletes the playback channel.
     */
    private void removeNotification() {
        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.cancel(MediaPlayerService.NOTIFICATION_ID);
        notifyManager.cancel(MediaPlayerService.AUDIO_NOTIFICATION_ID);
        notifyManager.cancelAll();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyManager.deleteNotificationChannel(("media_playback_channel"));
        }
    }

    @Override
    public void onBackPressed() {
        AudioPlayerFragment myFragment = (AudioPlayerFragment) getSupportFragmentManager().findFragmentByTag("audioPlayerFragment");
        // Collapses expanded titles before the screen closes.
        if (myFragment != null)
            myFragment.resetShowMore();
        Log.v("Audio", "on Back pressed");
        if (MediaPlayerService.phoneStateListener != null) {
            // LISTEN_NONE stops phone-state callbacks to the service's listener.
            MediaPlayerService.telephonyManager.listen(MediaPlayerService.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        removeNotification();
        StorageUtil storage = new StorageUtil(getApplicationContext());
        // Tag 3 is the same value the adapter stores when it resets the player to idle.
        storage.storeFullScreenPlayPauseButtonTag(3, bookId);

        if (MediaPlayerService.mediaPlayer != null && MediaPlayerService.mediaPlayer.isPlaying()) {

            MediaPlayerService.mediaPlayer.stop();

        }
        if (AudioPlayerFragment.player != null) {
            AudioPlayerFragment.player.stopSelf();
        }
        // Called last, so all playback cleanup happens before the activity finishes.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views created
        // afterwards.
        this.setTheme(R.style.AudioTheme);
        super.onCreate(savedInstanceState);
        StorageUtil storage = new StorageUtil(AudioReaderActivity.this);

        if (getIntent().getExtras() != null) {

            boolean fromNotification = getIntent().getExtras().getBoolean("fromNotification");
            Log.d("@@@@", "AudioReaderActivity fromNotification...." + fromNotification);
            // Locks to portrait only when the portrait_only resource is true.
            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (fromNotification) {
                Log.d(TAG, "AudioReaderActivity fromNotification....");
                bookId = currentBookId;

            } else {
                Log.d("@@@@", "AudioReaderActivity else part....");
                databaseName = getIntent().getExtras().getString(AudioReaderConstants.DB_NAME);
                bookId = getIntent().getExtras().getInt(AudioReaderConstants.BOOK_ID, 0);
                userId = getIntent().getExtras().getString(AudioReaderConstants.USER_ID);
                booktitle = getIntent().getExtras().getString(AudioReaderConstants.BOOK_TITLE);
                bookImage = getIntent().getExtras().getString(AudioReaderConstants.IMAGE_URL);
                storage.storeBookId(bookId);
                storage.storeUserId(userId);
                storage.storeDBname(databaseName);
                storage.storeBookTitle(booktitle,bookId);
                storage.storeBookImageUrl(bookImage,bookId);
                AudioPlayerFragment.playerItem = "Player";
                AudioPlayerFragment.currentTab = "Player";
                currentBookId=bookId;

            }


        } else {
            Log.d("@@@@", "AudioReaderActivity super else ....");

            finish();
        }
        // These statics are read back from storage rather than taken from the extras, so a
        // notification launch gets the values saved on an earlier launch.
        AudioReaderConstants.bookId = storage.loadBookId(bookId);
        AudioReaderConstants.userId = storage.loadUserId();
        AudioReaderConstants.dbName = storage.loadDBname();

        // Adds the fragment only when the content container is empty, so a recreated activity
        // keeps its restored fragment instead of gaining a second one.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {

            AudioPlayerFragment fragment = new AudioPlayerFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "audioPlayerFragment").commit();
        }
    }
}
