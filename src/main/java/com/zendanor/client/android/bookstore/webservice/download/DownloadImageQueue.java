/*
 * Works through a concurrent queue of image tasks on whatever thread calls run. Each task's URL is
 * streamed to a file named after its book id and image type. That file is decoded at full size,
 * saved again as PNG in DiskCacheManager under the same name, and its URI is written to Storage. A
 * failed task is logged and skipped. A run ends when the queue is empty or stopped is true.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import android.util.Log;
import com.zendanor.client.android.bsa.dao.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The client's cover image basket. Each run fetches the queued images into the "covers" cache
 * directory, keeps the decoded bitmap in the disk cache under the book id and type, and stores the
 * file's URI as the book's thumbnail (type 1) or medium image (type 2).
 */
public class DownloadImageQueue implements Runnable {

    private final ConcurrentLinkedQueue<ImageDownloadTask> queue = new ConcurrentLinkedQueue<>();
    private final Context context;
    private final Storage storage;
    /**
     * volatile so that a value set on another thread is seen by the loop in run.
     */
    private volatile boolean stopped;

    public DownloadImageQueue(Context context, Storage storage) {
        this.context = context;
        this.storage = storage;
    }

    public void enqueueItem(ImageDownloadTask task) {
        // Other threads can add tasks while run is polling; a task added after run returns waits
        // for the next run.
        queue.add(task);
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void run() {
        ImageDownloadTask task;
        // poll returns null on an empty queue, which ends this run.
        while (!stopped && (task = queue.poll()) != null) {
            try {
                File dir = DiskCacheManager.ImageCacheParams.getRootDirectory(context, "covers");
                dir.mkdirs();
                // Book 42 with type 1 gives the file 42_1; fetching the same book and type again
                // overwrites it.
                File file = new File(dir, task.getBookId() + "_" + task.getImageType());
                HttpURLConnection connection = (HttpURLConnection) new URL(task.getDownloadUrl()).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    connection.disconnect();
                }
                // Sizes 0 and 0 skip subsampling, so the image is decoded at full size.
                Bitmap bitmap = DiskCacheManager.decodeSampledBitmapFromFile(file.getAbsolutePath(), 0, 0);
                if (bitmap != null) {
                    // The cache key is the file name, such as 42_1, so the cached copy and the
                    // downloaded file share one name.
                    DiskCacheManager.getInstance(context).addBitmapToDiskCache(file.getName(), bitmap, Bitmap.CompressFormat.PNG);
                }
                // The URI is stored even when the bitmap could not be decoded.
                String uri = Uri.fromFile(file).toString();
                // Only type 2 updates the medium image; every other type, not just 1, is stored as
                // the thumbnail.
                if (task.getImageType() == 2) {
                    storage.updateMediumImage(task.getBookId(), uri);
                } else {
                    storage.updateThumbImage(task.getBookId(), uri);
                }
            } catch (Exception e) {
                // The failure is caught inside the loop, so the remaining tasks are still
                // processed.
                Log.e("DownloadImageQueue", "image download failed for " + task.getBookId() + ": " + e);
            }
        }
    }
}
