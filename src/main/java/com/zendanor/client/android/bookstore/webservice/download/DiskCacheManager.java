package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Keeps bitmaps as files in the app's "thumbs" cache directory, one file per key.
 */
public class DiskCacheManager {

    private static DiskCacheManager instance;
    private final File directory;

    private DiskCacheManager(Context context) {
        directory = ImageCacheParams.getRootDirectory(context, "thumbs");
        directory.mkdirs();
    }

    public static synchronized DiskCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new DiskCacheManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private File fileFor(String key) {
        return new File(directory, key.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    public synchronized void addBitmapToDiskCache(String key, Bitmap bitmap, Bitmap.CompressFormat format) {
        if (key == null || bitmap == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(fileFor(key))) {
            bitmap.compress(format, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized Bitmap getBitmapFromDiskCache(String key) {
        File file = fileFor(key);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * Decodes the image file, halving its size while it stays at least as large as the requested
     * size; a size of 0 keeps the full image.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqHeight, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (reqHeight > 0 && reqWidth > 0) {
            while (options.outHeight / (sampleSize * 2) >= reqHeight && options.outWidth / (sampleSize * 2) >= reqWidth) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static class ImageCacheParams {
        /**
         * The named directory under the app's external cache, or its internal cache where no
         * external storage is mounted.
         */
        public static File getRootDirectory(Context context, String uniqueName) {
            File base = context.getExternalCacheDir();
            if (base == null) {
                base = context.getCacheDir();
            }
            return new File(base, uniqueName);
        }
    }
}
