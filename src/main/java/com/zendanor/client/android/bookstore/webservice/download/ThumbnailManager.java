package com.zendanor.client.android.bookstore.webservice.download;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader.TileMode;
import android.os.AsyncTask;
import android.os.Process;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.zendanor.android.commons.log.Logger;

/**
 * ThumbnailManager - Container class provide api for managing thumbnails for reducing memory and performance issues.
 * 
 */

public class ThumbnailManager {

	private static DiskCacheManager mDiskCacheManager = null;
	private static Context mContext;
	private static LruCache<String, Bitmap> mBitmapCache;
	private static Bitmap mDefaultCoverBitmap;
	private static Bitmap mDownloadBitmap;
	private static final String TAG = "ThumbnailManager";
	/**
	 * this can be used to pause or resume a thread at book store level
	 */
	public static boolean isWorkPaused = false;
	public static boolean isOEBPS;
	public static boolean isOPS;

	/** alpha of downloaded book cover */
	public static final int DOWNLOADED_ALPHA = 100;
	public static final int DOWNLOADING_ALPHA = 60;

	/** The constant for memory size for thumbnail caches 10MB **/
	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 10;

	private static int mCacheSize;
	private static final Paint SCALE_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private static final Paint EDGE_PAINT = new Paint();
	private static final Paint END_EDGE_PAINT = new Paint();
	private static final Paint FOLD_PAINT = new Paint();
	private static final Paint TRANSPARENT_PAINT = new Paint();
	private static final Paint SHADOW_PAINT = new Paint();
	private static final int SHADOW_COLOR = 0x99 << 24;
	private static final float SHADOW_RADIUS = 12;
	private static final int EDGE_COLOR_START = 0x7F << 24;
	private static final int EDGE_COLOR_END = 0;
	private static final float EDGE_START = 0, EDGE_END = 4;
	private static final int END_EDGE_COLOR_START = 0;
	/**
	 * (int)(0.31 * 256) is 79, i.e. alpha 0x4F with black RGB.
	 */
	private static final int END_EDGE_COLOR_END = (int) (0.31 * 256) << 24;
	private static final int FOLD_COLOR_START = 0;
	/**
	 * (int)(0.15 * 256) is 38, i.e. alpha 0x26.
	 */
	private static final int FOLD_COLOR_END = (int) (0.15 * 256) << 24;
	private static final float FOLD_START = 5, FOLD_END = 13;
	private static Object mThreadLock = new Object();
	private static volatile Matrix sScaleMatrix;

	static {

		// The gradients run from x 0 to 4 px and are clamped past the end, so wider shapes keep
		// the end colour.
		EDGE_PAINT.setShader(new LinearGradient(EDGE_START, 0, EDGE_END, 0, EDGE_COLOR_START, EDGE_COLOR_END, TileMode.CLAMP));
		END_EDGE_PAINT.setShader(new LinearGradient(EDGE_START, 0, EDGE_END, 0, END_EDGE_COLOR_START, END_EDGE_COLOR_END, TileMode.CLAMP));
		// The fold darkens toward its middle at x 9 and fades back out by x 13.
		FOLD_PAINT.setShader(new LinearGradient(FOLD_START, 0, FOLD_END, 0, new int[] { FOLD_COLOR_START, FOLD_COLOR_END, FOLD_COLOR_START }, new float[] { 0, 0.5f, 1 },
				TileMode.CLAMP));
		// Shadow blur radius is 6 px with no offset.
		FOLD_PAINT.setShadowLayer(5 + 1, 0.0f, 0.0f, SHADOW_COLOR);
		FOLD_PAINT.setFilterBitmap(true);
		FOLD_PAINT.setColor(Color.BLACK);
		FOLD_PAINT.setStyle(Paint.Style.FILL);
		SHADOW_PAINT.setShadowLayer(5 + 1, 0.0f, 0.0f, SHADOW_COLOR);
		SHADOW_PAINT.setAntiAlias(true);
		SHADOW_PAINT.setFilterBitmap(true);
		SHADOW_PAINT.setColor(Color.BLACK);
		SHADOW_PAINT.setStyle(Paint.Style.FILL);

	}

	/**
	 * Static synchronized, but the flag is also written under mThreadLock, because notifyAll must
	 * run while holding that monitor. Threads waiting on mThreadLock are woken only on resume;
	 * pausing just sets the flag.
	 */
	public static synchronized void isWorkPaused(boolean isWorkPaused) {

		synchronized (mThreadLock) {
			ThumbnailManager.isWorkPaused = isWorkPaused;
			if (!isWorkPaused) {
				mThreadLock.notifyAll();
			}
		}
	}

	/**
	 * Initializes the disk cache and the memory cache; half of the device memory class is used for the thumbnails cache
	 * 
	 * @param mCtx
	 */
	public static void setCacheMemory(Context mCtx) {

		// Order matters: the size must be set before prepareAndGetCacheMemory, since LruCache
		// takes its maximum when built. Calling this again replaces the memory cache and drops its
		// entries.
		mContext = mCtx;
		mDiskCacheManager = DiskCacheManager.getInstance(mCtx);
		setMemCacheSizePercent(mCtx, 0.5f);
		prepareAndGetCacheMemory();
	}

	/**
	 * Set memory cache size as a percentage of device memory class.
	 * 
	 * @param context
	 * @param percent
	 *            - Between 0.05 and 0.8 (inclusive)
	 */
	public static void setMemCacheSizePercent(Context context, float percent) {

		// An out-of-range value throws before mCacheSize changes, so an earlier size is kept.
		if (percent < 0.05f || percent > 0.8f) {
			throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8 (inclusive)");
		}
		// The memory class is in MB, e.g. 64 MB at 0.5 gives 33554432 bytes.
		mCacheSize = Math.round(percent * getMemoryClass(context) * 1024 * 1024);
	}

	private static int getMemoryClass(Context context) {

		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}

	private static LruCache<String, Bitmap> prepareAndGetCacheMemory() {

		// sizeOf returns bytes, so mCacheSize is a byte budget, not an entry count.
		mBitmapCache = new LruCache<String, Bitmap>(mCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {

				return getBitmapSize(bitmap);
			}
		};
		return mBitmapCache;
	}

	/**
	 * @param mBitmap
	 * @return the size of the bitmap in bytes
	 */

	public static int getBitmapSize(Bitmap mBitmap) {

		// Row bytes times height, e.g. 200 px wide ARGB_8888 gives 800 bytes per row, times 300
		// rows is 240000 bytes. Row bytes include any padding.
		return mBitmap.getRowBytes() * mBitmap.getHeight();
	}

	/**
	 * Adds the Bitmap image to memory and disk cache
	 * 
	 * @param key
	 *            - THe key of the image
	 * @param bitmap
	 *            - The image
	 * @param compressFormat
	 *            - The format used for the disk cache
	 */

	public static synchronized void addBitmapToCache(String key, Bitmap bitmap, Bitmap.CompressFormat compressFormat) {

		// A null key or bitmap is ignored silently. setCacheMemory must have run first, or the
		// cache fields are null.
		if (key != null && bitmap != null) {
			if (getBitmapFromMemoryCache(key) == null) {
				Logger.debug(ThumbnailManager.class, "::addBitmapToCache:: bitmap id is" + key);
				mBitmapCache.put(key, bitmap);
			}
			// The disk write happens even when the memory cache already held this key.
			mDiskCacheManager.addBitmapToDiskCache(key, bitmap, compressFormat);
		} else {
			return;
		}
	}

	/**
	 * Returns the Bitmap For the given Key from disk cache
	 * 
	 * @param bitmapId
	 *            - the key value for the bitmap
	 * @return Bitmap
	 */

	public static Bitmap getBitmapFromDiskcache(String bitmapId) {

		if (mDiskCacheManager != null) {
			Logger.debug(ThumbnailManager.class, "mDiskCacheManager is not null");
			return mDiskCacheManager.getBitmapFromDiskCache(bitmapId);
		} else {
			Logger.debug(ThumbnailManager.class, "mDiskCacheManager is  null");
			return null;
		}

	}

	private void getBitmapImageForDropBox() {

	}

	public static interface ImageScaleListener {

		public boolean checkScaling();

		public void scaleStart(String filePath);

		public void scaleError();

		public void scaleFinish(String filePath);

	}

	public interface ImageDownloadListener {
		/*
		 * listener types
		 */
		public static final int IMAGE_DOWNLOADING = 6;
		public static final int IMAGE_DOWNLOADED = 7;
		public static final int IMAGE_IN_QUEUE = 8;
		public static final int EXCEPTION_OCCURED = 9;
		/**
		 * Download start event
		 * 
		 * @param bookId
		 *            The book which has started downloading
		 * @param bookNo
		 *            The book no which has started downloading
		 * @param path
		 *            The path of the downloaded the file location
		 */
		public void onDownloadStart(int bookId, int bookNo, String path);

		/**
		 * Download update event
		 * 
		 * @param bookId
		 *            The book which has resumed downloading
		 * @param downloadPercentage
		 *            The download percentage
		 * @param path
		 *            The path of the downloaded the file location
		 */
		public void update(int bookId, int downloadPercentage, String path);

		/**
		 * Download failed event
		 * 
		 * @param bookId
		 *            The book which has failed to download
		 * @param path
		 * 
		 * @param error
		 */
		public void onError(int bookId, String path, String error);

		/**
		 * Download success event
		 * 
		 * @param bookId
		 *            The book which has downloaded
		 * @param bookNo
		 *            The book No
		 * @param path
		 *            The path of the downloaded the file location
		 */
		public void onDownloadFinished(int bookId, int bookNo, String path);
	}

	/**
	 * @param keyvalue
	 * @return the bitmap from the memory cache, or null if it is not cached
	 */
	public static synchronized Bitmap getBitmapFromMemoryCache(String keyvalue) {

		// androidx LruCache throws on a null key, so this guard is needed.
		if (keyvalue == null) {
			return null;
		}
		if (mBitmapCache != null) {
			{

				return mBitmapCache.get(keyvalue);
			}
		} else {
			return null;
		}

	}



	/**
	 * @param userLogoName
	 * @param userLogo
	 *            get the bitmap image for the given name from cache and set it into the user populated imageview
	 */
	public static void getRetailUserLogoByName(String userLogoName, final ImageView userLogo) {

		// On a cache miss the view is left as it was; nothing is loaded.
		final Bitmap logoBitmap = getBitmapFromMemoryCache(userLogoName);
		if (logoBitmap != null) {
			userLogo.setImageBitmap(logoBitmap);
		}

	}
	/**
	 * @param imageView
	 * @param bitmapKey
	 * 
	 * @param fullPath
	 *            a bitmap will be loaded into the given imageview for this book where the cover image is a custom one
	 */

	public static void getBitmapImageforEnhancedReaders(final ImageView imageView, final String bitmapKey, final String fullPath) {


		final Bitmap bitmapValue = ThumbnailManager.getBitmapFromMemoryCache(bitmapKey);
		 // A cache hit is set synchronously and no task is started.
		 if(bitmapValue!=null){
			 imageView.setImageBitmap(bitmapValue);
			 return;
		 }
			// if the book is not in memory cache then fetch it from a thread and keep it into memory cache
			new EnhancedBitmapTask(imageView,bitmapKey,fullPath).execute(fullPath);
		
	}
	/**
	 * The task holds the ImageView until it finishes, and the view is touched only in
	 * onPostExecute on the main thread. A cancelled task never reaches onPostExecute.
	 */
	static class EnhancedBitmapTask extends AsyncTask<String, Integer, Bitmap>{

		private ImageView imageView;
		@SuppressWarnings("unused")
        private String bitmapKey, fullPath;
		private Bitmap mBitmap;

		public EnhancedBitmapTask(ImageView imageViewRef, String bitmapKey, String fullPath) {
			this.imageView = imageViewRef;
			this.bitmapKey = bitmapKey;
			this.fullPath = fullPath;
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			// Lower priority keeps decoding from competing with the UI thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			Logger.debug(getClass(), "executing:: doInBackGround Bitmap Task");
			mBitmap = null;
			if(!isCancelled()){
				mBitmap = getBitmapFromDiskcache(bitmapKey);
				if ((mBitmap == null) || (mBitmap != null && mBitmap.isRecycled())) {

					// Decoding uses the view's current size, so a view not yet laid out passes 0
					// for both.
					mBitmap = DiskCacheManager.decodeSampledBitmapFromFile(fullPath, imageView.getHeight(), imageView.getWidth());
					//add to cache only if the file could be decoded
					if (mBitmap != null) {
						addBitmapToCache(bitmapKey, mBitmap, Bitmap.CompressFormat.JPEG);	//compressformat hardcoded to jpeg 
					}
				}
			}else{
				Logger.debug(getClass(), "doInBackground():: Task is cancelled");
			}
			return mBitmap;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			if (result != null) {
				imageView.setImageBitmap(result);
			}
			super.onPostExecute(result);
		}
	}


}
