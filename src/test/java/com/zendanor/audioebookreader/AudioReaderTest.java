package com.zendanor.audioebookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bookstore.DemoShelf;
import com.zendanor.client.android.bookstore.PhoneDownloadManager;
import com.zendanor.standin.server.StandInServer;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives the audio reader end to end under Robolectric against a local server. Before the test it
 * signs the demo reader in and downloads book 1003; the test then opens the book from the shelf
 * and runs the player service by hand. It checks four things: playback goes through the local HTTP
 * server with decrypted data, next and previous move the saved track index, the bookmarks tab
 * filters the list, and a seek saved on pause is stored in AudioMetaData and read back on
 * reopening. PhoneDownloadManager is installed as a shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneDownloadManager.class)
public class AudioReaderTest {

    private static StandInServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves the whole class and is stopped in stopServer after the last test.
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Signs the demo reader in, syncs the shelf and downloads the audio book from its row. */
    @Before
    public void downloadAudioBook() throws Exception {
        // The player is a static field, so it is cleared before each test to keep a player from an
        // earlier test out of the checks.
        MediaPlayerService.mediaPlayer = null;
        app = RuntimeEnvironment.getApplication();
        DemoShelf.signIn(app, server);
        DemoShelf.download(app, "1003");
    }

    /** Opens the audio book from the bookshelf list, as a reader taps its row. */
    private ActivityController<AudioReaderActivity> open() throws Exception {
        DemoShelf.openFromShelf(app, "Voices of the Valley");
        // Tapping the row only records the started intent; the activity is then built from that
        // same intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioReaderActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AudioReaderActivity.class, intent).setup();
    }

    /** Taps play with the player service run as the system runs it: created, bound, started. */
    private ServiceController<MediaPlayerService> startPlaying(AudioReaderActivity activity) {
        // Every data source reports a 60000 ms duration, and the seek check below depends on it.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class).create();
        // This makes the activity's bindService connect to this service instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                service.get().onBind(null));
        activity.findViewById(R.id.playerPlayPause).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        // The start intent sent by the play tap is delivered by hand, then the main looper runs
        // what the service posted.
        service.withIntent(started).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static String dataSourceOf(MediaPlayer player) throws Exception {
        // Robolectric's DataSource keeps the URL in a private field, so it is read here by
        // reflection.
        Field field = DataSource.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        return (String) field.get(shadowOf(player).getDataSource());
    }

    @Test
    public void audioBookPlaysThroughTheLocalServerMovesBookmarksAndResumes() throws Exception {
        ActivityController<AudioReaderActivity> controller = open();
        AudioReaderActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.audioList);
        DemoShelf.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        startPlaying(activity);
        String url = dataSourceOf(MediaPlayerService.mediaPlayer);
        // The player streams from the loopback server rather than from the file; the URL serves as
        // the assertion message.
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        // the local server hands MediaPlayer the decrypted first track
        byte[] head = new byte[4];
        new DataInputStream(new URL(url).openStream()).readFully(head);
        assertEquals("RIFF", new String(head, "US-ASCII"));

        StorageUtil prefs = new StorageUtil(app);
        // Book 1003's saved track index, used below as the track's orderNumber.
        int first = prefs.loadCurrentAudioIndex(1003);

        activity.findViewById(R.id.nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int second = prefs.loadCurrentAudioIndex(1003);
        assertTrue(second > first);
        assertEquals("Part 2", ((TextView) activity.findViewById(R.id.screenTitle)).getText().toString());

        activity.findViewById(R.id.previousButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, prefs.loadCurrentAudioIndex(1003));

        // bookmark the playing track, then the bookmarks tab lists it alone
        activity.findViewById(R.id.bookmark).performClick();
        activity.findViewById(R.id.bottom_tv_bookmark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // With the bookmarks tab showing one track, bookmark is tapped again before going back to
        // the player tab, which lists both tracks.
        activity.findViewById(R.id.bookmark).performClick();
        activity.findViewById(R.id.bottom_tv_player).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
    
        // a seek is kept as the track's resume position when playback pauses, and the reopened
        // book reads it back
        SeekBar seekBar = activity.findViewById(R.id.playerSeekBar);
        seekBar.setProgress(50);
        // setProgress alone does not reach onStopTrackingTouch, so the listener is called as a
        // released finger would call it. Progress 50 is expected to come out as 30000 ms of the
        // 60000 ms track.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.playerPlayPause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored value is read straight from the database, with the saved index used as
        // orderNumber.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("elsapac.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor row = db.rawQuery("SELECT currentDuration FROM AudioMetaData WHERE bookId = ? AND orderNumber = ?",
                new String[]{"1003", String.valueOf(first)});
        assertTrue(row.moveToFirst());
        assertEquals(30000, row.getLong(0));
        row.close();
        db.close();
        activity.finish();
        open();
        // After reopening, the track whose orderNumber equals the first index has to carry the
        // 30000 ms position.
        for (Audio track : new StorageUtil(app).loadAudio(1003)) {
            if (track.getOrderNumber() == first) {
                assertEquals(30000, track.getCurrentDuration());
            }
        }
    }
}
