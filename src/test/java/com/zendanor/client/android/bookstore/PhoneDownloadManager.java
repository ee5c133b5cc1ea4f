package com.zendanor.client.android.bookstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;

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

/**
 * The phone's download manager, for the tests that download
 * ({@code @Config(shadows = PhoneDownloadManager.class)}): on its own thread, as a phone's runs
 * apart from the app, it fetches each queued request's URI into the request's destination, reports
 * the total size, bytes so far and success, and sends DOWNLOAD_COMPLETE. Its query cursor answers
 * the size columns read as an int, as a phone's does (Robolectric's answers only the status so).
 */
@Implements(DownloadManager.class)
public class PhoneDownloadManager extends ShadowDownloadManager {

    @Override
    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        Context app = RuntimeEnvironment.getApplication();
        new Thread(() -> fetch(app, id, shadowOf(request))).start();
        return id;
    }

    /** Reports under the lock the app's query takes, so its polling thread sees each report. */
    private static void fetch(Context app, long id, ShadowDownloadManager.ShadowRequest request) {
        File destination = new File(request.getDestination().getPath());
        int status = DownloadManager.STATUS_FAILED;
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            status = DownloadManager.STATUS_SUCCESSFUL;
        } catch (IOException e) {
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
        return new CursorWrapper(super.query(query)) {
            @Override
            public int getInt(int column) {
                return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
            }
        };
    }
}
