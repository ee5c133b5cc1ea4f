package com.zendanor.audioebookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.SeekBar;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.receiver.DownloadReceiver;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.ioffline.security.SecurityProvider;
import com.zendanor.standin.server.StandInServer;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioReaderTest {

    private static StandInServer server;
    private Application app;
    private ServiceClient client;
    private Storage storage;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Signs the demo reader in, syncs the shelf and downloads the audio book as the shelf does. */
    @Before
    public void downloadAudioBook() throws Exception {
        for (String f : new String[]{"com.zendanor.client.android.bookstore.BookstoreClient#instance",
                "com.zendanor.client.android.bsa.dao.StorageFactory#factory",
                "com.zendanor.client.android.bsa.provider.SQLLiteHelper#mInstance",
                "com.zendanor.ioffline.sdk.eservice.net.PersistentStorage#persist",
                "com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1#concurrentHashMap",
                "com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1#concurrentHashMap_asynctask",
                "com.zendanor.audioebookreader.MediaPlayerService#mediaPlayer"}) {
            Field field = Class.forName(f.split("#")[0]).getDeclaredField(f.split("#")[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100000, 100000, 100000);
        SecurityProvider.getSecurityModule(app, 0).createMasterKey();
        client = BookstoreClient.getInstance(app);
        client.setHost(server.getUrl());
        storage = StorageFactory.getInstance(app).getStorage();
        client.getSetting().put("loginlevel", "1");
        storage.addSetting("loginlevel", "1");
        client.login("reader", "reader123");
        client.doSyncMyBookShelf(null);

        Intent request = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
        request.putExtra("book.id", storage.getBookshelfItem("1003"));
        new DownloadReceiver().onReceive(app, request);
        Intent service = shadowOf(app).getNextStartedService();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BookDownloadService1.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Robolectric.buildService(BookDownloadService1.class, service).create().startCommand(0, 1);
        waitFor(() -> storage.getBookshelfItem("1003").getDownloadStatus() == 2);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the audio book from the bookshelf list, as a reader taps its row. */
    private ActivityController<AudioReaderActivity> open() {
        app.getSharedPreferences("mybookshelf_view", 0).edit().putString("view_type", "list").commit();
        BookshelfRecyclerActivity shelf = Robolectric.buildActivity(BookshelfRecyclerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView books = shelf.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.recycler_view);
        books.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        books.layout(0, 0, 1080, 6000);
        try {
            Thread.sleep(400); // the adapter takes no tap in its first 300 ms
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        for (int i = 0; i < books.getChildCount(); i++) {
            View row = books.getChildAt(i);
            TextView title = row.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.store_home_book_title);
            if ("Voices of the Valley".equals(title.getText().toString())) {
                row.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.rel_text_update).performClick();
            }
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioReaderActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AudioReaderActivity.class, intent).setup();
    }

    /** Taps play with the player service run as the system runs it: created, bound, started. */
    private ServiceController<MediaPlayerService> startPlaying(AudioReaderActivity activity) {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                service.get().onBind(null));
        activity.findViewById(R.id.playerPlayPause).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        service.withIntent(started).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static String dataSourceOf(MediaPlayer player) throws Exception {
        Field field = DataSource.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        return (String) field.get(shadowOf(player).getDataSource());
    }

    @Test
    public void audioBookPlaysThroughTheLocalServerMovesBookmarksAndResumes() throws Exception {
        ActivityController<AudioReaderActivity> controller = open();
        AudioReaderActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.audioList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        startPlaying(activity);
        String url = dataSourceOf(MediaPlayerService.mediaPlayer);
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        // the local server hands MediaPlayer the decrypted first track
        byte[] head = new byte[4];
        new DataInputStream(new URL(url).openStream()).readFully(head);
        assertEquals("RIFF", new String(head, "US-ASCII"));

        StorageUtil prefs = new StorageUtil(app);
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
        activity.findViewById(R.id.bookmark).performClick();
        activity.findViewById(R.id.bottom_tv_player).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
    
        // a seek is kept as the track's resume position when playback pauses, and the reopened
        // book reads it back
        SeekBar seekBar = activity.findViewById(R.id.playerSeekBar);
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.playerPlayPause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("elsapac.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor row = db.rawQuery("SELECT currentDuration FROM AudioMetaData WHERE bookId = ? AND orderNumber = ?",
                new String[]{"1003", String.valueOf(first)});
        assertTrue(row.moveToFirst());
        assertEquals(30000, row.getLong(0));
        row.close();
        db.close();
        activity.finish();
        open();
        for (Audio track : new StorageUtil(app).loadAudio(1003)) {
            if (track.getOrderNumber() == first) {
                assertEquals(30000, track.getCurrentDuration());
            }
        }
    }
}
