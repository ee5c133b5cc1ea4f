/*
 * Downloads queued books one at a time and prepares their content. run() peeks each id from the
 * queue it gets from the client, and fetchDownloadURl resolves that id's URL, either from the
 * "pending_download_url" preferences or from a POST to the service. It then starts a FileDownload
 * thread and waits on the client's download lock until that thread clears the locked flag and
 * calls notify. FileDownload streams the body into a .tmp file, reports progress through storage
 * updates and refreshIntent broadcasts, renames the file once it reaches 100 percent, and then
 * extracts or decrypts the content. The outer fields interrupt, logout, disconnect,
 * connectionError, fileNotFound and the two streams are shared by both threads. A failure while
 * offline sets disconnect, which ends run() and leaves the current id at the head of the queue.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.epub.vo.EPub;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.Utility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadBookQueue implements Runnable {

	/**
	 * Used both as the BufferedInputStream buffer size and as the length of each read into the
	 * byte array.
	 */
	private static final int CHUNK_SIZE = 8192;
	/**
	 * HttpURLConnection read timeout in milliseconds, so 200000 is 200 seconds without data before
	 * a read fails.
	 */
	private static final int DEFAULT_TIMEOUT = 200000;
	public static final String TAG = "DownloadBookQueue";
	private Object lock = new Object();
	/**
	 * True only while run() is executing its loop; isRunning() exposes it.
	 */
	private boolean running;

	private Context context;
	private ServiceClient mClient;
	/**
	 * A single Intent instance is reused for every refresh broadcast, so extras put by one
	 * download stay on it for later broadcasts until they are overwritten.
	 */
	public Intent refreshIntent = new Intent(
			"com.zendanor.ebindia.android.bookstore.refresh.ui");
	/**
	 * Broadcast whenever a failure is found to happen with no active network.
	 */
	public Intent connectionchange = new Intent(
			"com.zendanor.ebindia.android.bookstore.activity.connection.change");


	private String url;

	private String downloadDirectory;

	/**
	 * The client supplies this queue, so its contents are shared with the client. The id at the
	 * head is the one being processed, and it is removed only after that attempt ends while still
	 * connected.
	 */
	public ConcurrentLinkedQueue<String> concurrentQueue;
	private JSONParser parser;
	private boolean exception = false;
	private Storage storage;
	/**
	 * Checked before each read in FileDownload. setStop sets it; run() and
	 * notifyOtherDownloadThreadAndUpdateQueue reset it to false.
	 */
	private boolean interrupt = false;
	private JSONObject headers;
	private String userId;
	/**
	 * When a download stops short of 100 percent, this picks status 0 with no progress instead of
	 * status 7 with the last percent.
	 */
	private boolean logout = false;
	private boolean isDownloadRunning = false;
	Thread downloadThread = null;
	/**
	 * Once set, run() stops looping and skips removing the current id, so the same id is retried
	 * when run() is started again.
	 */
	private boolean disconnect = false;
	private Security mSecurity;
	private String cacheDirectory;
	/**
	 * Values are split on '@'. Element 0 is used as the download URL, and elements 1 and 2 are
	 * passed to decryptPDFBook.
	 */
	private SharedPreferences mDownloadUrlPreferences;
	private EPub book;
	/**
	 * Kept as fields rather than locals so the finally block in FileDownload.run can close them
	 * again.
	 */
	FileOutputStream outputStream;
	BufferedInputStream bufferedInput;
	/**
	 * These two flags choose which failure broadcast FileDownload's finally block sends. Each is
	 * cleared only when it is reported while online.
	 */
	boolean connectionError = false;
	boolean fileNotFound = false;
	int bytesRead = 0;

	/**
	 * userId is not set here, so setUserId must be called before a fetch that goes through the
	 * POST branch.
	 */
	public DownloadBookQueue(Context context, Storage storage,
			JSONObject headers, String url, String downloadDirectory,
			Security mSecurity) {
		this.context = context;
		mClient = BookstoreClient.getInstance(context);
		this.storage = storage;
		this.headers = headers;
		this.url = url;
		this.downloadDirectory = downloadDirectory;
		this.mSecurity = mSecurity;
		concurrentQueue = mClient.getConcurrentLinkedQueue();
		parser = new JSONParser(context);
		mDownloadUrlPreferences = context.getSharedPreferences(
				"pending_download_url", context.MODE_PRIVATE);
	}

	/**
	 * Runs "rm -r" as a separate process and does not wait for it. Deletion may still be in
	 * progress when this returns, and a failure to start the process is ignored.
	 */
	public static void deleteFiles(String dirPath) {
		File dir = new File(dirPath);
		if (dir.exists()) {
			// Pass the path as a single argument so it is not split on whitespace
			String[] deleteCmd = { "rm", "-r", dirPath };
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(deleteCmd);
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Resolves the URL for one queued id and blocks the calling thread until its FileDownload
	 * finishes. Any exception from the POST or the parsing propagates to run(), which handles it.
	 */
	private void fetchDownloadURl(String strRequest) throws PlatformException,
			JSONException {
		ShelfItem mItem = storage.getBookshelfItem(strRequest);
		ByteArrayOutputStream stream = null;
		String downloadUrl = null;
		String loginlevel = BookstoreClient.getInstance(context)
				.getSetting().get("loginlevel");

		if (loginlevel.equals("2") || loginlevel.equals("3")) {
			if (mDownloadUrlPreferences != null) {
				// A missing key yields "", and splitting "" gives one empty element, so the length
				// check below turns it into null. For a stored value "u@a@b", the URL is "u".
				downloadUrl = mDownloadUrlPreferences.getString(strRequest, "")
						.split("@")[0];
				if (downloadUrl.length() == 0)
					downloadUrl = null;
			}
		} else {

			// The shared headers object is changed in place, so each call overwrites the bid and
			// uid from the previous item.
			headers.put("bid", strRequest);
			headers.put("uid", userId);

			stream = new PostRequest(url, headers, null).execute();
			downloadUrl = parser.parseDownloadURL(stream.toString(), storage,
					mItem);
		}
		if (downloadUrl != null) {
			mItem.setDownloadUrl(downloadUrl);
			// The flag is set before the thread starts. If the download finishes before this
			// thread enters the synchronized block, the flag is already false and the wait loop is
			// skipped, so no notify can be missed.
			mClient.setIsDownloadLocked(Boolean.TRUE);
			downloadThread = new Thread(new FileDownload(mItem), mItem.getName());
			downloadThread.start();

			// Marks the item as status 3 with 0 percent before the first chunk arrives.
			storage.updateDownloadStatus(strRequest, 3, 0,
					null);
			context.sendBroadcast(refreshIntent);

			// Block until the download thread releases the lock
			synchronized (mClient.getDownloadLock()) {

				// The while loop re-checks the flag after every wake-up, so a spurious wake-up or
				// an interrupt, which is only printed, keeps waiting.
				while (mClient.getIsDownloadLocked()) {

					try {

						mClient.getDownloadLock().wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			// With no URL, the item gets status 6 and a urlnotfound broadcast tagged "downloadnu".
			// run() then removes the id and moves on.
			storage.updateDownloadStatus(strRequest, 6, 0,
					null);
			Intent intent = new Intent(
					"com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
			intent.putExtra("ItemId", strRequest);
			intent.putExtra("DownloadUrl", "downloadnu");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Deletes depth first and returns false at the first child that cannot be deleted, leaving the
	 * rest of the tree in place.
	 */
	public boolean deleteDir(File dir) {

		if (dir.isDirectory()) {

			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}

	/**
	 * Duplicates are detected by id with a linear contains, and the item currently downloading
	 * still counts because run() only peeks. Adding an item does not start run().
	 */
	public void enqueueItem(CatalogItem item) {
		if (!concurrentQueue.contains(item.getId())) {

			concurrentQueue.add(item.getId());

			// While a download holds the lock, a new item is marked with status 5 and the UI is
			// refreshed.
			if (mClient.getIsDownloadLocked()) {
				storage.updateDownloadStatus(item.getId(),
						5, 0, null);
				context.sendBroadcast(refreshIntent);
			}

			if (Logger.isInfoLevel())
				System.out.println("Added to basket");
		} else {
			if (Logger.isInfoLevel())
				System.out.println("Aleardy in  Queue.");
		}

	}

	/**
	 * Returns true only when an active network exists and is connected or connecting. Any
	 * exception from the lookup is printed and returns false.
	 */
	public boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return false;
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		running = true;
		interrupt = false;
		disconnect = false;
		boolean loop = concurrentQueue.size() != 0;
		while (loop) {

			interrupt = false;
			// peek, not poll, keeps the id in the queue during its download, so enqueueItem cannot
			// add it a second time.
			String strRequest = concurrentQueue.peek();
			isOnline();

			context.sendBroadcast(refreshIntent);
			try {
				fetchDownloadURl(strRequest);
				if (!disconnect && !concurrentQueue.isEmpty())
					concurrentQueue.remove();
			} catch (Exception e) {

				// Waits 300 ms before checking connectivity. If still online, the failure is
				// reported as a URL or connection error with status 6; otherwise the loop ends
				// through disconnect.
				try {
					Thread.sleep(300);
				} catch (InterruptedException e2) {

					e2.printStackTrace();
				}

				if (isOnline()) {
					storage.updateDownloadStatus(strRequest,
							6, 0, null);
					Intent intent = new Intent(
							"com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
					intent.putExtra("ItemId", strRequest);
					intent.putExtra("DownloadUrl", "connection");
					context.sendBroadcast(intent);

					e.printStackTrace();
				} else {
					disconnect = true;
					context.sendBroadcast(connectionchange);

				}
				if (!disconnect && !concurrentQueue.isEmpty())
					concurrentQueue.remove();
			}

			// Re-reads the size so that items enqueued during a download are handled in the same
			// run.
			loop = concurrentQueue.size() != 0;
			if (disconnect) {
				loop = false;
			}
		}
		running = false;
	}

	/**
	 * Takes effect at the next chunk boundary of the current download.
	 */
	public void setStop(boolean aStop, boolean logout) {
		interrupt = aStop;
		this.logout = logout;
	}

	public void setUserId(Map<String, String> authenticationDetails) {
		userId = authenticationDetails.get("AuthSettings");
	}

	/**
	 * Performs one HTTP download on its own thread. One instance is created per fetch, and run is
	 * synchronized on that instance.
	 */
	class FileDownload implements Runnable {
		private ShelfItem item;
		ServiceClient serviceClient;
		EPub epub;
		GoogleVersionPreferences googleVersionPreferences;
		String uid;
		public FileDownload(ShelfItem item) {
			this.item = item;

		}

		@Override
		public synchronized void run() {
			try {
				// ':' and '/' are removed from the id to make the file name. For example, id
				// "a:b/c" is written to downloadDirectory/abc.tmp.
				String downloadPath = item.getId().replace(":", "")
						.replace("/", "");
				String downloadFilePath = downloadDirectory + "/"
						+ downloadPath + ".tmp";

				URL url = new URL(item.getDownloadUrl());
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(false);
				connection.setUseCaches(false);
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(8000);
				connection.setReadTimeout(DEFAULT_TIMEOUT);

				connection.connect();
				int responseCode = connection.getResponseCode();
				// Only a 301 response is followed, and only once. The new connection gets just the
				// input flag and the read timeout before connecting.
				if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
					String newUrl = connection.getHeaderField("Location");
					connection = (HttpURLConnection) new URL(newUrl)
							.openConnection();
					connection.setDoInput(true);
					connection.setReadTimeout(DEFAULT_TIMEOUT);
					connection.connect();
				}

				// getContentLength returns -1 when the length is unknown. In that case percent
				// stays 0 and no progress is broadcast during the loop.
				final int CL = connection.getContentLength();
				try {

					File myDir = new File(downloadDirectory);
					if (!myDir.exists())
						myDir.mkdirs();
					// The file is opened without append, so bytes already in the .tmp file are
					// replaced by the new data.
					outputStream = new FileOutputStream(downloadFilePath, false);
				} catch (FileNotFoundException fne) {
					fne.printStackTrace();
					Log.i(TAG, "from FileNotFoundException block");
					fileNotFound = true;
					connectionError = false;
				}
				InputStream input = connection.getInputStream();

				bufferedInput = new BufferedInputStream(input, CHUNK_SIZE);

				byte[] b = new byte[CHUNK_SIZE];
				long total = 0;
				int percent = 0;
				// last progress value that was reported
				int lastReportedPercent = 0;

				// interrupt is tested before each read, so a stop request takes effect only
				// between chunks.
				while (!interrupt && (bytesRead = bufferedInput.read(b, 0, CHUNK_SIZE)) != -1) {

					total += bytesRead;
					Logger.isDebugLevel();

					outputStream.write(b, 0, bytesRead);
					if (CL > 0)
						percent = (int) (100l * total / CL);
					// Progress is reported only on multiples of 5 that differ from the last
					// report. A sequence 4,5,5,6,10 broadcasts at 5 and 10, and 0 is never
					// broadcast.
					if (percent % 5 == 0) {
						if (percent != lastReportedPercent) {
							if (Logger.isInfoLevel())
								Log.e("JSONTransportClient",
										"total = " + percent);
							// Storage and the shared refreshIntent are updated under the client's
							// download lock.
							synchronized (mClient.getDownloadLock()) {
								storage.updateDownloadStatus(item.getId(),
										3, percent,
										null);
								refreshIntent.putExtra(
										"download_book",
										percent);
								refreshIntent.putExtra("item",
										item.getId());
								refreshIntent.putExtra("progress",
										percent + "");
								context.sendBroadcast(refreshIntent);
								if (Logger.isDebugLevel())
									System.out
											.println("Sending Referes Intent....");
								lastReportedPercent = percent;

							}
						}
					}

				}

				outputStream.flush();
				outputStream.close();
				bufferedInput.close();

				// Without a content length, a stream read to its end counts as 100.
				if (CL <= 0 && !interrupt)
					lastReportedPercent = 100;

				// A stop request renames the file and sets status 2 only if 100 was already
				// reached. Otherwise it writes status 0 on logout or status 7 with the last
				// percent. The return still runs the finally block, which releases the waiting
				// fetch.
				if (interrupt) {
					synchronized (mClient.getDownloadLock()) {
						if (lastReportedPercent == 100) {

							File tempFile = new File(downloadFilePath);
							File bookFile = new File(downloadDirectory + "/"
									+ item.getFileName());
							tempFile.renameTo(bookFile);
							storage.updateDownloadStatus(item.getId(),
									2, lastReportedPercent, null);
						} else {

							if (logout)
								storage.updateDownloadStatus(item.getId(),
										0, 0, null);
							else
								storage.updateDownloadStatus(item.getId(),
										7, lastReportedPercent, null);
						}
						refreshIntent.putExtra("item", item.getId());
						refreshIntent.putExtra("progress", 0 + "");
						context.sendBroadcast(refreshIntent);

					}
					return;
				}

				// A complete download is renamed only when 100 was reached. If the stream ended
				// early, the .tmp file stays and the item gets status 7, or status 0 on logout.
				final File tempFile = new File(downloadFilePath);
				final File bookFile = new File(downloadDirectory + "/"
						+ item.getFileName());
				if (lastReportedPercent == 100) {
					tempFile.renameTo(bookFile);
				}

				Log.v("JSONTransportClient", "downloading finished");

				// Writes the final status and extras under the lock. unZipContent is then called
				// in every branch, whether or not the file was renamed.
				synchronized (mClient.getDownloadLock()) {
					serviceClient = BookstoreClient.getInstance(context);
					googleVersionPreferences = GoogleVersionPreferences
							.getGoogleAppVersion(context);
					if (lastReportedPercent == 100) {
						storage.updateDownloadStatus(item.getId(),
								2, lastReportedPercent,
								bookFile.getAbsolutePath());
						refreshIntent.putExtra(
								"download_book", 100);
						refreshIntent.putExtra("download_location",
								bookFile.getAbsolutePath());
						refreshIntent.putExtra("progress", 0 + "");
					} else {
						if (!logout) {
							storage.updateDownloadStatus(item.getId(),
									7, lastReportedPercent,
									bookFile.getAbsolutePath());
						} else {
							storage.updateDownloadStatus(item.getId(),
									0, 0, null);
							refreshIntent.putExtra(
									"download_book", 100);
							refreshIntent.putExtra("progress", 0 + "");
						}
					}

					unZipContent(bookFile.getAbsolutePath());
					refreshIntent.putExtra("item", item.getId());

					context.sendBroadcast(refreshIntent);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "from generic exception block");
				if (!fileNotFound) {
					connectionError = true;
				}
				
			} finally {

				// Runs on every path, including the early return. It waits 300 ms, reports an
				// online failure with status 6, or sets disconnect when offline, and then releases
				// the thread waiting in fetchDownloadURl.
				try {
					Thread.sleep(300);
				} catch (InterruptedException e2) {

					e2.printStackTrace();
				}

				if (isOnline()) {
					if (connectionError) {
						connectionError = false;
						Intent intent = new Intent(
								"com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
						intent.putExtra("ItemId", item.getId());
						intent.putExtra("DownloadUrl", "connection");
						Log.i(TAG, "from exceptioncatch final block");
						storage.updateDownloadStatus(item.getId(),
								6, 0, null);
						context.sendBroadcast(intent);
					} else if (fileNotFound) {
						fileNotFound = false;
						Log.i(TAG, "from fileNotFoundException final block");
						Intent intent = new Intent(
								"com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
						intent.putExtra("ItemId", item.getId());
						intent.putExtra("DownloadUrl", "fileNotFoundException");
						storage.updateDownloadStatus(item.getId(),
								6, 0, null);
						context.sendBroadcast(intent);
					}
				} else {
					disconnect = true;
					connectionError = false;
					context.sendBroadcast(connectionchange);
				}

				notifyOtherDownloadThreadAndUpdateQueue();
				// A second close attempt. Any exception from it is swallowed, including when a
				// stream was never opened.
				try {
					outputStream.flush();
					outputStream.close();
					bufferedInput.close();

				} catch (Exception ex) {

				}

			}
		}

		/**
		 * Resets interrupt for the next item and clears the locked flag before notify, so the wait
		 * loop in fetchDownloadURl sees false when it re-checks.
		 */
		private void notifyOtherDownloadThreadAndUpdateQueue() {
			interrupt = false;
			mClient.setIsDownloadLocked(Boolean.FALSE);
			synchronized (mClient.getDownloadLock()) {
				mClient.getDownloadLock().notify();
			}
		}

		/**
		 * Extracts the EPUB kept at ebooks/<id>.epub under the external files directory into
		 * book/<uid>/<id>/, storing the result in the outer book field. Ids without '_' use uId
		 * and a password read when encKey is present. Ids with '_' use cpUid and a plain read. On
		 * ParserException the cache directory is removed.
		 */
		private void downloadhere(ShelfItem item) {
			String path = context.getExternalFilesDir(null).getAbsolutePath()
					+ File.separatorChar + "Android/data/com.zendanor.elsapac.android.ebookstore/book";
			String epubStorage = context.getExternalFilesDir(null)
					.getAbsolutePath()
					+ File.separatorChar
					+ "Android/data/com.zendanor.elsapac.android.ebookstore/ebooks";
			String containerFilePath = epubStorage + File.separatorChar
					+ item.getId() + ".epub";
			googleVersionPreferences = GoogleVersionPreferences
					.getGoogleAppVersion(context);

			if (!item.getId().contains("_")) {
				String uId = googleVersionPreferences.getuId();
				cacheDirectory = path + File.separatorChar + uId
						+ File.separatorChar + item.getId() + File.separatorChar;
				ExtractEpub extractEpub = new ExtractEpub(cacheDirectory,
						containerFilePath, context, item);
				String encKey = item.getEncKey();
				if (encKey != null) {
					Log.d("PATH_FILE", "encKey!=null");
					try {
						book = extractEpub.readPasswordProtectedEpub(
								containerFilePath, encKey,
								item.isAudioBook());
					} catch (ParserException e) {
						e.printStackTrace();
						deleteFiles(cacheDirectory);
					}
				} else {
					Log.d("PATH_FILE", "encKey==null");
					try {
						book = extractEpub.read(containerFilePath);
					} catch (ParserException e) {
						e.printStackTrace();
						deleteFiles(cacheDirectory);
					}
				}

			} else {
				String cpUid = googleVersionPreferences.getcpUid();
				cacheDirectory = path + File.separatorChar + cpUid
						+ File.separatorChar + item.getId() + File.separatorChar;
				ExtractEpub extractEpub = new ExtractEpub(cacheDirectory,
						containerFilePath, context, item);
				try {
					book = extractEpub.read(containerFilePath);
				} catch (ParserException e) {
					e.printStackTrace();
					deleteFiles(cacheDirectory);
				}
			}

		}

		/**
		 * EPUB and audio items go through downloadhere unless epub is already set. PDF items are
		 * decrypted only when the id contains '_' and Utility.isCPBook accepts the item, using
		 * elements 1 and 2 of the stored '@' value; "u@a@b" gives "a" and "b".
		 */
		private void unZipContent(String containerFilePath) {

			if (item.isEPUB()) {
				if (epub != null)
					return;
				if (Logger.isDebugLevel())
					Logger.debug(this.getClass(), " Extracting EPUB "
							+ serviceClient.getBooksCacheDirectory());

				try {
					downloadhere(item);
				} catch (Exception e) {

					e.printStackTrace();
				}

			} else if (item.isPDF()) {

				if (!item.getId().contains("_"))
					return;

				if (mDownloadUrlPreferences != null && Utility.isCPBook(item)) {
					BookExtractionUtil
							.decryptPDFBook(
									containerFilePath,
									mDownloadUrlPreferences
											.getString(item.getId(), "")
											.split("@")[1],
									mDownloadUrlPreferences
											.getString(item.getId(), "")
											.split("@")[2], item, context);
				}

			} else if (item.isAudioBook()) {
				if (epub != null)
					return;
				if (Logger.isDebugLevel())
					Logger.debug(this.getClass(), " Extracting EPUB "
							+ serviceClient.getBooksCacheDirectory());

				try {
					
					downloadhere(item);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		/**
		 * Repeats the EPUB extraction as an AsyncTask. ParserException is rethrown as
		 * RuntimeException so the failure reaches onPostExecute as a result value.
		 */
		class ReadBook extends AsyncTask<Void, Void, Exception> {

			private void downloadhere(ShelfItem item) {
				String path = context.getExternalFilesDir(null)
						.getAbsolutePath()
						+ File.separatorChar
						+ "Android/data/com.zendanor.elsapac.android.ebookstore/book";
				String epubStorage = context.getExternalFilesDir(null)
						.getAbsolutePath()
						+ File.separatorChar
						+ "Android/data/com.zendanor.elsapac.android.ebookstore/ebooks";
				String containerFilePath = epubStorage + File.separatorChar
						+ item.getId() + ".epub";
				googleVersionPreferences = GoogleVersionPreferences
						.getGoogleAppVersion(context);

				if (!item.getId().contains("_")) {
					String uId = googleVersionPreferences.getuId();
					cacheDirectory = path + File.separatorChar + uId
							+ File.separatorChar + item.getId()
							+ File.separatorChar;
					ExtractEpub extractEpub = new ExtractEpub(cacheDirectory,
							containerFilePath, context, item);
					String encKey = item.getEncKey();
					if (encKey != null) {
						Log.d("PATH_FILE", "encKey!=null");
						try {
							book = extractEpub.readPasswordProtectedEpub(
									containerFilePath, encKey,
									item.isAudioBook());
						} catch (ParserException e) {
							e.printStackTrace();
							deleteFiles(cacheDirectory);
							throw new RuntimeException(e.getMessage(), e);
						}
					} else {
						Log.d("PATH_FILE", "encKey==null");
						try {
							book = extractEpub.read(containerFilePath);
						} catch (ParserException e) {
							e.printStackTrace();
							deleteFiles(cacheDirectory);
							throw new RuntimeException(e.getMessage(), e);
						}
					}

				} else {
					String cpUid = googleVersionPreferences.getcpUid();
					cacheDirectory = path + File.separatorChar + cpUid
							+ File.separatorChar + item.getId()
							+ File.separatorChar;
					ExtractEpub extractEpub = new ExtractEpub(cacheDirectory,
							containerFilePath, context, item);
					try {
						book = extractEpub.read(containerFilePath);
					} catch (ParserException e) {
						e.printStackTrace();
						throw new RuntimeException(e.getMessage(), e);
					}
				}
			}

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
			}

			@Override
			protected Exception doInBackground(Void... params) {

				if (item.isEPUB()) {
					if (epub != null)
						return null;
					if (Logger.isDebugLevel())
						Logger.debug(this.getClass(), " Extracting EPUB "
								+ serviceClient.getBooksCacheDirectory());

					try {
						downloadhere(item);

					} catch (Exception e) {
						return e;
					}

				}

				return null;

			}

			@SuppressLint("NewApi")
			@Override
			protected void onCancelled(Exception result) {

				Log.i("Cancel", "test exception" + result);

				super.onCancelled(result);
			}
			
			@Override
			protected void onCancelled() {
				Log.i("Cancel", "inside onCancelled ");

				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Exception result) {

				super.onPostExecute(result);
				String errorMessage = null;
				if (result != null) {
					errorMessage = result.getMessage();
					Log.d(TAG, "Exception" + result);
					if (!item.getId().contains("_"))
						uid = googleVersionPreferences.getuId();
					else
						uid = googleVersionPreferences.getcpUid();

					if (errorMessage == null) {

						showAlert(
								context.getResources()
										.getString(
												R.string.unable_to_open_pls_delete_and_dwnld_again),
								context.getResources().getString(
										R.string.error));
					} else {

						if (errorMessage.contains("Epub File Not Available")) {

							showAlert(
									context.getResources()
											.getString(
													R.string.book_not_available_pls_dwnld_again),
									context.getResources().getString(
											R.string.error));

						}

						else if (errorMessage.contains("Memory Not Available")) {
							showAlert(
									context.getResources().getString(
											R.string.no_space_left_on_device),
									context.getResources().getString(
											R.string.error));
						} else if (errorMessage
								.contains("Container File Not Available")) {

							if (item.getReadCount() > 0) {

								loadBookAgain();

							} else {
								showAlert(
										context.getResources().getString(
												R.string.book_cant_open),
										context.getResources().getString(
												R.string.error));

							}
						} else if (errorMessage
								.contains("OPF File Not Available")) {
							if (item.getReadCount() > 0) {

								loadBookAgain();

							} else {

								showAlert(
										context.getResources().getString(
												R.string.book_cant_open),
										context.getResources().getString(
												R.string.error));
							}

						}

						else if (errorMessage
								.contains("NCX File Not Available")) {
							if (item.getReadCount() > 0) {

								loadBookAgain();

							} else {
								showAlert(
										context.getResources().getString(
												R.string.book_cant_open),
										context.getResources().getString(
												R.string.error));

							}

						}

						else {
							showAlert(
									context.getResources()
											.getString(
													R.string.unable_to_open_pls_delete_and_dwnld_again),
									context.getResources().getString(
											R.string.error));

						}
					}
				}
			}
			
			public void showAlert(String message, String title){
				
			}

			/**
			 * Deletes book/<uid>/<id> recursively and starts a new ReadBook only when deleteDir
			 * reports full success.
			 */
			public void loadBookAgain() {
				String bookDir = context.getExternalFilesDir(null)
						.getAbsolutePath()
						+ File.separatorChar
						+ "Android/data/com.zendanor.elsapac.android.ebookstore/book";
				String containerPath = bookDir + File.separatorChar + uid
						+ File.separatorChar + item.getId();

				Log.i("ReaderBase", "Path to delete::" + containerPath);

				File containerFile = new File(containerPath);
				if (deleteDir(containerFile)) {
					Log.i("ReaderBase", "File deleted::" + containerPath);
					new ReadBook().execute();

				}
			}

		}
	}

}
