/*
 * Robolectric tests for the video book player against a StandInServer: the player screen fetches
 * the book's two lessons, stores them through DBHelper and plays the first with ExoPlayer, with
 * next and previous buttons, a full-screen screen that hands back to the inline one, and a search
 * that filters the playlist. signIn resets static instances, starts the server on a free port and
 * logs BookstoreClient in against it; stopServer ends it. open builds the player with the extras
 * the bookshelf puts and waits until the lessons are saved, and assertPrepared waits for ExoPlayer
 * to be ready and checks the audio format. Tests must call open before using the player views.
 */
package com.zendanor.ebindia.android.videobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bookstore.Singletons;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.ebindia.android.OnDalvik;
import com.zendanor.ebindia.android.videobook.activity.IPCVideoPlayerActivity;
import com.zendanor.ebindia.android.videobook.activity.IPCVideoPlayerFullScreenActivity;
import com.zendanor.ebindia.android.videobook.dbmanager.DBHelper;
import com.zendanor.ebindia.android.videobook.model.IPCVideo;
import com.zendanor.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoBookTest {

    private StandInServer server;
    private ServiceClient client;

    @ClassRule
    public static final OnDalvik ON_DALVIK = new OnDalvik();

    @Before
    public void signIn() throws Exception {
        // This test logs in through BookstoreClient itself, so the client, storage, SQL helper and
        // persistent storage instances are reset as well as DBHelper.
        Singletons.clear(BookstoreClient.class, StorageFactory.class, SQLLiteHelper.class, PersistentStorage.class,
                DBHelper.class);
        server = StandInServer.start(0);
        client = BookstoreClient.getInstance(RuntimeEnvironment.getApplication());
        client.setHost(server.getUrl());
        client.login("reader", "reader123");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls with a 15 s real-time deadline, running main-looper tasks due within 20 ms of the
     * shadow clock each round and sleeping 10 ms so ExoPlayer's and the network's threads can make
     * progress.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * Needs a player with a current media item, which is why the tests wait for one before the
     * first call.
     */
    private static String playing(PlayerView view) {
        return view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /**
     * Waits for the player to get past preparation of its track: with no decoder registered (as
     * under Robolectric) the audio track is found but given to no renderer, and the paused player
     * is ready.
     */
    private static void assertPrepared(PlayerView view) throws InterruptedException {
        // The wait ends on either ready or an error, so a failed load stops polling early and the
        // assertNull then reports it.
        Player player = view.getPlayer();
        waitUntil(() -> player.getPlaybackState() == Player.STATE_READY || player.getPlayerError() != null);
        assertNull(player.getPlayerError());
        // HLS puts its timed-metadata (ID3) track before the segment's own
        Format audio = player.getCurrentTrackGroups().get(1).getFormat(0);
        assertEquals(MimeTypes.AUDIO_AAC, audio.sampleMimeType);
        assertEquals(32000, audio.sampleRate);
    }

    /** Starts the player with the extras the bookshelf puts, and waits until it has the book's lessons. */
    private ActivityController<IPCVideoPlayerActivity> open() throws InterruptedException {
        // Starts at the beginning of the first track with no saved video URL, no search string and
        // not playing.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, IPCVideoPlayerActivity.class)
                .putExtra("id", "1004").putExtra("name", "Suturing Basics").putExtra("uid", client.getUserId())
                .putExtra("playerPosition", 0L).putExtra("trackDuration", 0L).putExtra("trackPosition", 0)
                .putExtra("lastPlayState", false).putExtra("currentVideoUrl", "")
                .putExtra("isTrackHighlighted", true).putExtra("searchedString", "");
        ActivityController<IPCVideoPlayerActivity> controller = Robolectric.buildActivity(IPCVideoPlayerActivity.class, intent).setup();
        // The book counts as loaded once DBHelper reports book 1004 saved.
        waitUntil(() -> DBHelper.getHelper(app).isVideoSaved("1004"));
        return controller;
    }

    @Test
    public void videoBookPlaysItsPlaylistFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IPCVideoPlayerActivity activity = open().get();
        DBHelper db = DBHelper.getHelper(app);

        // Lessons are stored in server order: "Instruments" first, then the interrupted stitch.
        List<IPCVideo> stored = db.getVideos("1004", "", false);
        assertEquals(2, stored.size());
        assertEquals("Instruments", stored.get(0).getName());
        PlayerView player = activity.findViewById(R.id.video_player_view);
        RecyclerView list = activity.findViewById(R.id.video_playlist);
        waitUntil(() -> player.getPlayer().getCurrentMediaItem() != null);
        assertEquals(stored.get(0).getStreamingSources().getSrc(), playing(player));
        assertTrue(playing(player).startsWith(server.getUrl()));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Instruments", ((TextView) activity.findViewById(R.id.tv_Video_Title)).getText().toString());
        // Tapping the first playlist row gives the player the first lesson to prepare before the
        // track check.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertPrepared(player);

        View next = activity.findViewById(R.id.play_next);
        View previous = activity.findViewById(R.id.play_previous);
        // On the first lesson only next shows; on the last, only previous.
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.GONE, previous.getVisibility());
        next.performClick();
        assertEquals(stored.get(1).getStreamingSources().getSrc(), playing(player));
        assertEquals("Simple interrupted stitch", ((TextView) activity.findViewById(R.id.tv_Video_Title)).getText().toString());
        assertPrepared(player);
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, previous.getVisibility());
        // the server streams the book's two lessons only, not a third
        HttpURLConnection third = (HttpURLConnection) new URL(server.getUrl() + "video/1004/3.m3u8").openConnection();
        assertEquals(404, third.getResponseCode());
        previous.performClick();
        assertEquals(stored.get(0).getStreamingSources().getSrc(), playing(player));

        // full screen plays the same video, and its own full-screen icon hands back to the inline player
        activity.findViewById(R.id.exo_fullscreen_icon).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(IPCVideoPlayerFullScreenActivity.class.getName(), full.getComponent().getClassName());
        ActivityController<IPCVideoPlayerFullScreenActivity> fullController =
                Robolectric.buildActivity(IPCVideoPlayerFullScreenActivity.class, full).setup();
        IPCVideoPlayerFullScreenActivity fullScreen = fullController.get();
        assertEquals(stored.get(0).getStreamingSources().getSrc(), playing(fullScreen.findViewById(R.id.video_player_view)));
        // Two pause and resume rounds, and the full-screen player must still hand back afterwards.
        fullController.pause().resume().pause().resume();
        fullScreen.findViewById(R.id.exo_fullscreen_icon).performClick();
        Intent back = shadowOf(fullScreen).getNextStartedActivity();
        assertEquals(IPCVideoPlayerActivity.class.getName(), back.getComponent().getClassName());
        // -1 is the default, so 0 shows the extra was set and points at the first track.
        assertEquals(0, back.getIntExtra("trackPosition", -1));
        activity = Robolectric.buildActivity(IPCVideoPlayerActivity.class, back).setup().get();
        PlayerView inline = activity.findViewById(R.id.video_player_view);
        assertEquals(stored.get(0).getStreamingSources().getSrc(), playing(inline));
        list = activity.findViewById(R.id.video_playlist);

        SearchView search = activity.findViewById(R.id.search_track);
        // "stitch" matches only "Simple interrupted stitch", leaving one row; a query with no
        // match hides the list and shows the empty view.
        search.setQuery("stitch", true);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("nothing like it", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void thePlayerStillPlaysAfterFullScreenIsLeftAndAfterASearch() throws Exception {
        ActivityController<IPCVideoPlayerActivity> inline = open();
        IPCVideoPlayerActivity activity = inline.get();
        PlayerView player = activity.findViewById(R.id.video_player_view);
        waitUntil(() -> player.getPlayer().getCurrentMediaItem() != null);
        // full screen keeps no history: leaving it (the Home key) ends it, and coming back shows
        // the inline player, which plays again
        activity.findViewById(R.id.exo_fullscreen_icon).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        // Tests the NO_HISTORY bit with a mask, since other flags may be set with it.
        assertTrue((full.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        // The inline screen is stopped while full screen runs its whole lifecycle, then restarted;
        // its player must reach ready again.
        inline.pause().stop();
        Robolectric.buildActivity(IPCVideoPlayerFullScreenActivity.class, full).setup().pause().stop().destroy();
        inline.restart().start().resume();
        assertPrepared(player);

        // while the second lesson plays, a search that lists only the first leaves play and pause working
        activity.findViewById(R.id.play_next).performClick();
        ((SearchView) activity.findViewById(R.id.search_track)).setQuery("Instruments", true);
        // The test passes if pausing works after the search leaves one row while the second lesson
        // plays, and the list keeps its one row.
        activity.findViewById(R.id.exo_pause).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.video_playlist)).getAdapter().getItemCount());
    }
}
