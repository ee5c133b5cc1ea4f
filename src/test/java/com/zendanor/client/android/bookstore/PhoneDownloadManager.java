package com.zendanor.client.android.bookstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;

/**
 * The phone's download manager, for the tests that download
 * ({@code @Config(shadows = PhoneDownloadManager.class)}): on its own thread, as a phone's runs
 * apart from the app, it fetches each queued request's URI into the request's destination, reports
 * the total size, bytes so far and success, and sends DOWNLOAD_COMPLETE. Its query cursor is a
 * copy of the columns the app reads, taken at once, and answers the sizes read as an int, as a
 * phone's does (Robolectric's reads each value when asked, and only the status as an int).
 */
@Implements(DownloadManager.class)
public class PhoneDownloadManager extends ShadowDownloadManager {

    private static final String[] COLUMNS = {DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
            DownloadManager.COLUMN_ID, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES};

    /** A test closes it to keep downloads going, as a slow network does, until it opens it. */
    public static volatile CountDownLatch network = new CountDownLatch(0);

    @Override
    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        Context app = RuntimeEnvironment.getApplication();
        new Thread(() -> fetch(app, id, shadowOf(request))).start();
        return id;
    }

    /** Reports under the lock its query takes, so each copy holds one whole report. */
    private static void fetch(Context app, long id, ShadowDownloadManager.ShadowRequest request) {
        File destination = new File(request.getDestination().getPath());
        int status = DownloadManager.STATUS_FAILED;
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            network.await();
            Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            status = DownloadManager.STATUS_SUCCESSFUL;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (ShadowDownloadManager.class) {
            request.setTotalSize(destination.length());
            request.setBytesSoFar(destination.length());
            request.setStatus(status);
        }
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    @Override
    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        try {
            Thread.sleep(5); // a phone's query asks its download provider, in another process
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        MatrixCursor copy = new MatrixCursor(COLUMNS);
        synchronized (ShadowDownloadManager.class) {
            Cursor live = super.query(query);
            while (live.moveToNext()) {
                MatrixCursor.RowBuilder row = copy.newRow();
                for (int i = 0; i < COLUMNS.length; i++) {
                    int column = live.getColumnIndex(COLUMNS[i]);
                    row.add(i < 2 ? live.getInt(column) : live.getLong(column)); // status and reason are ints
                }
            }
        }
        return copy;
    }
}
