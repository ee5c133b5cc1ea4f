/*
 * Downloads books one at a time through the system DownloadManager, then unpacks or decrypts each
 * file and records the result in the bookshelf store. downloadBook refreshes the shared context,
 * settings and headers, then either claims the single active slot or parks the book id in a
 * waiting list. A book that claims the slot goes through BookDownloadURLTask, which fetches the
 * URL off the main thread and enqueues the system download. checkDownloadStatus then polls on its
 * own thread; on completion it calls unZipContent, stores the status, notifies the listener and,
 * after a delay, lets handleQueue start the next waiting book. The active map, the waiting list
 * and the context are shared instance state, guarded by synchronized methods, and the listener is
 * a static field.
 */
package com.zendanor.client.android.bookstore.downloadManager;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.audioebookreader.R;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bookstore.webservice.download.BookExtractionUtil;
import com.zendanor.client.android.bookstore.webservice.institutionflow.InstitutionalPreEntitlement;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.epub.vo.EPub;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance; most fields are overwritten on each
 * downloadBook call, so later work uses the context and settings of the latest request.
 */
public class DownloadService {

	/**
	 * Static, so one listener serves the whole process; every use copies it into a local first, so
	 * a concurrent unregisterListener cannot null it between the check and the call.
	 */
	static DownloadServiceInterface mDownloadServiceInterface;
	private static final String LOGIN_PARAMS_DEVICE_ID = "deviceId";
	private static final String LOGIN_PARAMS_APP_VER = "appVer";
	private final static int UPDATE_PROGRESS = 3;
	private final static int DOWNLOAD_START = 4;
	/**
	 * Passed as the value argument of onDownloadFinished after a successful unpack; failure paths
	 * pass 99 instead.
	 */
	private final static int DOWNLOAD_FINISH = 5;
	/**
	 * Status code written through db.updateDownloadStatus when no download URL could be obtained.
	 */
	private final static int DOWNLOAD_ERROR = 6;
	private final static int DOWNLOAD_BOOK = 1;
	private static final String LOGIN__API_VER = "version";
	/**
	 * Created eagerly with the implicit constructor, so nothing is configured until the first
	 * downloadBook call.
	 */
	private static DownloadService downloadService = new DownloadService();
	public final static String AUTH_SETTINGS = "AuthSettings";
	private Object apiVersion_download = "5.1";
	private Object appVersion = "3.3.0.1";
	private static final String LOGIN_PARAMS_LOCAL = "local";
	private String androidDeviceId;
	private String deviceLocalId;
	/**
	 * Set by initDownloadDirectory to the first external files directory with a trailing slash, so
	 * appending a file name gives the path DownloadManager writes to.
	 */
	String downloadDirectory;
	private Storage db;
	/**
	 * Loaded from the store, or seeded from the bundled deviceconfig.properties when the store has
	 * none; read by initSettings and jsonHeaders.
	 */
	private Map<String, String> settings;
	/**
	 * Rebuilt by each downloadBook; fetchDownloadURl then adds bid and other keys to this same
	 * object before posting it.
	 */
	private JSONObject headers;
	private String serverURL;
	private String apiVersion;
	private String loginURL;
	/**
	 * Upper bound on activeDownloadsQ; with 1, any downloadBook made while a book is active goes
	 * to waitingQ.
	 */
	private static int CONCURRENT_LIMIT = 1;
	private String local;
	private EPub book;
	private JSONParser parser;
	private ServiceClient mClient;
	/**
	 * Book of the most recent downloadBook call; the URL task and the poller work on their own
	 * captured item instead.
	 */
	ShelfItem item;
	private GoogleVersionPreferences mGooglePreferences;
	private String privateKey;
	DownloadManager downloadManager;
	private IpcPreEntitlement m_ipef = null;
	private Long downloadReference;
	private String displayBuyButton;
	private String host;
	public static final String TAG = "DownloadService";
	private String locale;
	private Context mContext;
	/**
	 * The private file pending_download_url. fetchDownloadURl reads the entry under the book id
	 * and keeps the text before the first '@'; unZipContent reads the entry under id_format and
	 * uses fields 1 and 2 as PDF key and IV.
	 */
	private SharedPreferences mDownloadUrlPreferences;
	private static final String URI_BOOKDOWNLOADURL = "/bookdownloadurl";
	String bookDownloadUrl;
	/**
	 * Folder downloadHere extracts into, and the folder deleteFiles removes when parsing fails.
	 */
	private String cacheDirectory;


	public static DownloadService getInstance() {
		return downloadService;
	}

	/**
	 * Ids holding the active slot, mapped to the placeholder 999999L; the real DownloadManager id
	 * is kept in downloadReference. Because downloadBook adds only when the map is empty, it holds
	 * at most one id.
	 */
	HashMap<String, Long> activeDownloadsQ = new HashMap<String, Long>();
	private HashMap<String, Double> activeProgressQ = new HashMap<String, Double>();
	/**
	 * First-in first-out list of ids waiting for the slot: handleQueue takes index 0, and
	 * downloadBook appends and never adds an id twice.
	 */
	private List<String> waitingQ = new ArrayList<String>();

	/**
	 * Fetches the URL in the background, then on the main thread enqueues the file and starts the
	 * poller; a failure there frees the slot, advances the queue, marks the book 7, sends 99 and
	 * shows an alert.
	 */
	private class BookDownloadURLTask extends AsyncTask<ShelfItem, String, String> {

		private ShelfItem book;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs fetchDownloadURl off the main thread because it makes network calls. An exception
		 * yields an empty string, which the DownloadManager.Request constructor rejects as a
		 * non-HTTP URI, so onPostExecute lands in its catch branch; a null result also fails
		 * there.
		 */
		@Override
		protected String doInBackground(ShelfItem... params) {
			book = params[0];
			String downloadURL = "";
			try {
				Log.v("backgrounddoin","backgrounddoin");
				downloadURL = fetchDownloadURl(book);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return downloadURL;
		}

		@Override
		@RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
					Log.d("URL ------ ", result);
					Log.d("DTAG", "download URL - " + result);
					Uri Download_Uri = Uri.parse(result);
					DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

					//Restrict the types of networks over which this download may proceed.
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
					//Set whether this download may proceed over a roaming connection.
					request.setAllowedOverRoaming(false);
					//Set the title of this download, to be displayed in notifications (if enabled).
					request.setTitle(book.getName());
					//Set a description of this download, to be displayed in notifications (if enabled)
					request.setDescription(book.getDescription());
					//Set the local destination for the downloaded file to a path within the application's external files directory
					request.setDestinationInExternalFilesDir(mContext, null,book.getFileName());

                	// enqueue returns the system download id, which the poller uses as its query
                	// filter.
                	downloadReference = downloadManager.enqueue(request);
					// The path handed over matches the destination above, because
					// setDestinationInExternalFilesDir with a null type uses the same first
					// external files directory as downloadDirectory.
					checkDownloadStatus(downloadReference, book, downloadDirectory+book.getFileName());
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Log.d("DTAG", "download error - " + book.getId());
					// The slot must be cleared before handleQueue; otherwise downloadBook would
					// see it taken and put the next book back into waitingQ.
					clearActiveDownloads();
					handleQueue(book.getId());
					updateDownloadStatus(book.getId(), 7, "");
					notifyFinished(99, 0, book.getId());
					showAlert("Book download error!");
				} catch (Exception f) {
					f.printStackTrace();
				}
			}
		}
	}

	// Polls the DownloadManager until the download has finished or failed.
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void checkDownloadStatus(final Long downloadID, final ShelfItem item, final String downloadLocation) {
		// Runs on its own thread because the loop blocks until the download ends; each pass
		// queries the single row for downloadID.
		Thread thread = new Thread(new Runnable() {
			@RequiresApi(api = Build.VERSION_CODES.KITKAT)
			public void run() {

				boolean isDownloading = true;

				while (isDownloading) {
					DownloadManager.Query q = new DownloadManager.Query();
					q.setFilterById(downloadID);

					Cursor cursor = downloadManager.query(q);
					// No row means the download is no longer known to DownloadManager, for example
					// after DownloadManager.remove; the slot is freed and the queue advanced
					// without changing the book's stored status.
					if (!cursor.moveToFirst()) {
						cursor.close();
						clearActiveDownloads();
						handleQueue(item.getId());
						break;
					}
					int bytes_downloaded = cursor.getInt(cursor
							.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

					int dl_progress_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

					int dl_progress_status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
					if (dl_progress_status == DownloadManager.STATUS_SUCCESSFUL) {
						isDownloading = false;
					}

					// For example, 512000 of 1024000 bytes gives 50.0 and progress 50. The total
					// column reads -1 until the size is known, which gives a negative or zero
					// value, and a total of 0 gives NaN, which the int cast turns into 0.
					final double dl_progress = (bytes_downloaded / (double) dl_progress_total) * 100;
					final int progress = (int) dl_progress;
					DownloadServiceInterface listener = mDownloadServiceInterface;
					if (listener != null) {
						// The size argument carries the percentage here, not a byte count.
						listener.onUpdateProgress(0, (int) dl_progress, item.getId());
					}
					Log.d("TAG", "Downloaded - " + item.getId() + " - " + progress);
					// Completion is the computed percentage reaching exactly 100 or STATUS_SUCCESSFUL,
					// which alone ends a download whose total size the server did not give. The
					// file is unpacked and the next queued book is started only from this branch.
					if(progress == 100 || !isDownloading){
						Log.d("DTAG","Total bytes - "+dl_progress_total + "  - Downloaded bytes - "+bytes_downloaded);
						Log.d("DownloadStatus", "Download completed successfully  - " + progress);
						File file = new File(downloadDirectory+item.getFileName());
						// unZipContent decides the stored outcome: status 2 with the file path and
						// a DOWNLOAD_FINISH notice with the byte count, or status 7 and value 99.
						if (unZipContent(file.getAbsolutePath(), item)) {
							updateDownloadStatus(item.getId(), 2, downloadDirectory+item.getFileName());
							notifyFinished(DOWNLOAD_FINISH, bytes_downloaded, item.getId());
						} else {
							updateDownloadStatus(item.getId(), 7, "");
							notifyFinished(99, 0, item.getId());
						}
						// Freed before the delayed handleQueue, so the next downloadBook can claim
						// the slot instead of re-queueing its book.
						clearActiveDownloads();
						Timer timer = new Timer();
						// A new Timer thread per completed book runs handleQueue after 5000 ms.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Log.d("DTAG", "Calling next book after 5 seconds delay");
								handleQueue(item.getId());
							}
						}, 5000);
						cursor.close();
						break;
					} else if (dl_progress_status == DownloadManager.STATUS_FAILED) {
						// Only the stored status is changed in this branch; setting isDownloading
						// false ends the loop once the cursor below is closed.
						updateDownloadStatus(item.getId(), 7, "");
						clearActiveDownloads();
						handleQueue(item.getId());
						isDownloading = false;
					}

					cursor.close();

				}
			}
		});
		thread.start();
	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	final synchronized void handleQueue(String bookId) {
		try {
			if (waitingQ.size() > 0) {
				String bId = waitingQ.get(0);
				waitingQ.remove(bId);
				ShelfItem nextBook = db.getBookshelfItem(bId);
				Log.d("DTAG", "Next from Q - " + bId);
				Log.d("DTAG", "downloadBook from waitingQ");
				downloadBook(nextBook, mContext, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A dialog needs the main thread and a context that can host a window; fetchDownloadURl posts
	 * its call to the main looper for this reason.
	 */
	private void showAlert(String message) {
		new AlertDialog.Builder(mContext)
		.setIcon(R.drawable.ic_dialog_alert)
		.setMessage(message)
		.setPositiveButton(R.string.txt_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
					}
				}).setCancelable(false).show();		
	}

	/**
	 * Replaces any earlier listener, since the field holds one.
	 */
	public static void registerListener(BookshelfRecyclerGridAdapter listener) {
		mDownloadServiceInterface = listener;
	}

	/** Frees the active slot under the same lock as handleQueue and downloadBook. */
	private synchronized void clearActiveDownloads() {
		// Clears every entry, not a single id; with one slot that is the current book.
		activeDownloadsQ.clear();
	}

	public static void unregisterListener(BookshelfRecyclerGridAdapter listener) {
		// Clears the field only when the caller is the registered adapter, so a stale adapter
		// cannot remove a newer registration.
		if (mDownloadServiceInterface == listener) {
			mDownloadServiceInterface = null;
		}
	}

	/**
	 * The callback runs on the caller's thread, which for the poller and the timer is a background
	 * thread.
	 */
	private static void notifyFinished(int value, int size, String bookId) {
		DownloadServiceInterface listener = mDownloadServiceInterface;
		if (listener != null) {
			listener.onDownloadFinished(value, size, bookId);
		}
	}

	/**
	 * onUpdateProgress gets 0 and a percentage; onDownloadFinished gets DOWNLOAD_FINISH with the
	 * downloaded bytes, or 99 with 0.
	 */
	public interface DownloadServiceInterface {
		public void onUpdateProgress(int value, long size, String bookId);

		public void onDownloadStart(int value, long size, String bookId);

		public void onDownloadFinished(int value, int size, String bookId);
	}



	/**
	 * Removes the folder by running rm -r in a child process. The process is not waited for, so
	 * files may still exist when this returns; a missing path does nothing and an exec error is
	 * only printed.
	 */
	public void deleteFiles(String dirPath) {
		File fp = new File(dirPath);
		if (fp.exists()) {
			String del = "rm -r " + dirPath;
			Runtime run = Runtime.getRuntime();
			try {
				Process pr = run.exec(del);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private boolean downloadHere(ShelfItem item) {
		try {
			String path = mContext.getExternalFilesDirs(null)[0].getAbsolutePath() + "/";
			// Reads <id>.epub from the first external files dir; the extra separator after the
			// trailing slash yields a double slash, which the file system reads as one.
			String filePath = path+File.separatorChar+item.getId()+".epub";

			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(mContext);
			String login_params = mClient.getSetting().get("loginlevel");
			final String encryption_key = item.getEncKey();

			// Same steps as the else branch except for the user folder and an outer catch that
			// also deletes the folder on any other exception.
			if ((login_params != null) && (login_params.equals("2") || login_params.equals("3"))) {

				try {
					String cpUid = mGooglePreferences.getcpUid();
					Log.v("getvaludid", cpUid);
					// The book folder the readers and the delete paths use: <book folder>/<cpUid>/<id>/.
					cacheDirectory = mClient.getBooksCacheDirectory() + File.separatorChar + cpUid + File.separatorChar + item.getId() + File.separatorChar;
					ExtractEpub extractEpubReadBook = new ExtractEpub(cacheDirectory, filePath, mContext, item);
					if (encryption_key != null) {
						Log.d("PATH_FILE", "DownloadBookQueue encKey!=null");
						try {
							book = extractEpubReadBook.readPasswordProtectedEpub(filePath, encryption_key,item.isAudioBook());
						} catch (ParserException e) {
							e.printStackTrace();
							Log.d("PATH_FILE", "DownloadBookQueue encKey!=null catch block book is deleted");
							deleteFiles(cacheDirectory);
							return false;
						}
					} else {
						try {
							book = extractEpubReadBook.read(filePath);
						} catch (ParserException e) {
							e.printStackTrace();
							Log.d("PATH_FILE", "DownloadBookQueue encKey==null catch block book is deleted");
							deleteFiles(cacheDirectory);
							return false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					deleteFiles(cacheDirectory);
					return false;
				}
			} else {
				mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(mContext);
				String uid = mGooglePreferences.getuId();
				cacheDirectory = mClient.getBooksCacheDirectory() + File.separatorChar + uid + File.separatorChar + item.getId() + File.separatorChar;
				Log.d("ELSAPAC", "DownloadBookQueue unZipContent cacheDirectory = " + cacheDirectory);
				Log.d("ELSAPAC", "DownloadBookQueue unZipContent filepath = " + filePath);
				ExtractEpub extractEpubReadBook = new ExtractEpub(cacheDirectory, filePath, mContext, item);
				if (encryption_key != null) {
					Log.d("PATH_FILE", "DownloadBookQueue encKey!=null");
					try {
						book = extractEpubReadBook.readPasswordProtectedEpub(filePath, encryption_key,item.isAudioBook());
					} catch (ParserException e) {
						e.printStackTrace();
						Log.d("PATH_FILE",	"DownloadBookQueue encKey!=null catch block book is deleted");
						deleteFiles(cacheDirectory);
						return false;
					}
				} else {
					Log.d("PATH_FILE", "DownloadBookQueue encKey==null");
					try {
						book = extractEpubReadBook.read(filePath);
					} catch (ParserException e) {
						e.printStackTrace();
						Log.d("PATH_FILE",	"DownloadBookQueue encKey==null catch block book is deleted");
						deleteFiles(cacheDirectory);
						return false;
					}
				}

        	}

		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	final boolean unZipContent(String filePath, ShelfItem item) {

		try {
			boolean isSuccess = false;
			Log.d(TAG, "inside unzipcontent ");
			if(item.isEPUB()){
				try {
					isSuccess = downloadHere(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (item.isPDF()) {
				String login_params = mClient.getSetting().get(
						"loginlevel");
				if ((login_params != null) && !login_params.equals("1")) {
					if (mDownloadUrlPreferences != null) {
						// The value is split on '@' with index 1 as key and 2 as IV, e.g. u@k@v
						// gives k and v; an empty entry splits into one element, so index 1 throws
						// and the outer catch returns false.
						String key = item.getId() + "_" + item.getFormat();
						Log.e("BOOK_ID", key);
						String keyIV = mDownloadUrlPreferences.getString(key, "");
						String decryptionKey = keyIV.split("@")[1];
						String decryptionIV = keyIV.split("@")[2];
						Log.d("DTAG", "Key and IV read");
						boolean isDecrypted = BookExtractionUtil.decryptPDFBook(filePath, decryptionKey, decryptionIV, item, mContext);
						Log.d("DTAG", "Is book decryption successful - " + isDecrypted);
					}
				}
				// isDecrypted is only logged; reaching this line marks the PDF as done.
				isSuccess = true;
			}  else if (item.isAudioBook()) {
				try {
					isSuccess = downloadHere(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return isSuccess;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reloads the stored row, sets status and location and clears the download id. With db null
	 * nothing is written, and exceptions are printed, not rethrown. Callers use 2 for success with
	 * a path and 7 for failure or removal.
	 */
	final void updateDownloadStatus(String id, int status, String fileLocation) {
		try {
			if (db != null) {
				ShelfItem item = db.getBookshelfItem(id);
				item.setDownloadStatus(status);
				item.setDownloadId("");
				item.setDownloadedFileLocation(fileLocation);
				db.updateBooksTable(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads settings from the store. With none stored, it seeds every key from
	 * assets/deviceconfig.properties and saves them. When stored settings lack display.buy,
	 * display.cp or display.bookshelf, it rereads the file but writes back only display.buy. In
	 * both cases display.cp and display.bookshelf set flags in GoogleVersionPreferences, where any
	 * value other than false means true.
	 */
	private void initSettings() {
		try {
			settings = db.getAllSettings();
		} catch (NullPointerException nullPointerException) {
			settings = null;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		if (settings == null) {
			settings = new HashMap<String, String>();
			try {
				InputStream inputStream = mContext.getAssets().open("deviceconfig.properties");
				Properties props = new Properties();
				props.load(inputStream);
				inputStream.close();
				// Keys loaded from a properties file are Strings, so the raw cast to Set<String>
				// holds.
				Iterator<String> iter = ((Set<String>) (Set) props.keySet()).iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					if(Logger.isDebugLevel())
					{
						Logger.debug(getClass(),"Loading Default Property :key="+key+",value="+props.getProperty(key));
					}
					settings.put(key, props.getProperty(key));
					if (key.equalsIgnoreCase("display.cp")) {
						mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(mContext);
						if(props.getProperty(key).equalsIgnoreCase("false")){
							mGooglePreferences.setCPStatus(false);
						}else{
							mGooglePreferences.setCPStatus(true);
						}
					}
					if (key.equalsIgnoreCase("display.bookshelf")) {
						mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(mContext);
						if(props.getProperty(key).equalsIgnoreCase("false")){
							mGooglePreferences.setonbookshelf(false);
						}else{
							mGooglePreferences.setonbookshelf(true);
						}
					}
				}

				db.addSettings(settings);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The Android id and locale are set only on this first-load path; deviceLocalId below
			// is set on every call.
			androidDeviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			locale=settings.get("application.locale");
		} else {
			if(!settings.containsKey("display.buy") || !settings.containsKey("display.cp") || !settings.containsKey("display.bookshelf")){
				try {
					InputStream inputStream = mContext.getAssets().open("deviceconfig.properties");
					Properties props = new Properties();
					props.load(inputStream);
					inputStream.close();
					Iterator<String> iter = ((Set<String>) (Set) props.keySet()).iterator();
					while (iter.hasNext()) {
						String key = iter.next();
						if(Logger.isDebugLevel())
						{
							Logger.debug(getClass(),"Loading Default Property :key="+key+",value="+props.getProperty(key));
						}
						if (key.equalsIgnoreCase("display.bookshelf")) {
							mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(mContext);
							if(props.getProperty(key).equalsIgnoreCase("false")){
								mGooglePreferences.setonbookshelf(false);
							}else{
								mGooglePreferences.setonbookshelf(true);
							}
						}
						if (key.equalsIgnoreCase("display.buy")){
							settings.put(key, props.getProperty(key));
							db.addSetting(key, props.getProperty(key));
						}

						if (key.equalsIgnoreCase("display.cp")) {
							mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(mContext);
							if(props.getProperty(key).equalsIgnoreCase("false")){
								mGooglePreferences.setCPStatus(false);
							}else{
								mGooglePreferences.setCPStatus(true);
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		host = settings.get("server.url");
		apiVersion = settings.get("server.api.version");
		privateKey = settings.get("privatekey");
		loginURL = settings.get("login.url");
		displayBuyButton = settings.get("display.buy");
		// Plain concatenation with no separator added, e.g. h/ and v1 give h/v1;
		// URI_BOOKDOWNLOADURL supplies the next slash.
		serverURL = host + apiVersion;
		deviceLocalId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

	}

	/**
	 * A fresh object each call, so keys fetchDownloadURl added for the previous book are dropped;
	 * with org.json, a null value leaves its key out.
	 */
	private JSONObject jsonHeaders() throws JSONException {
		JSONObject headers = new JSONObject();
		headers.put(LOGIN_PARAMS_DEVICE_ID, deviceLocalId);
		headers.put(LOGIN_PARAMS_LOCAL, local);
		headers.put(LOGIN_PARAMS_APP_VER, appVersion);
		headers.put("uid", settings.get(AUTH_SETTINGS));
		headers.put(LOGIN__API_VER, apiVersion_download);
		return headers;
	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public synchronized void downloadBook(final ShelfItem item, Context context, boolean removeIfQueued) {
		try {
			this.item = item;
			mContext = context;
			mDownloadUrlPreferences = mContext.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
			mClient = BookstoreClient.getInstance(context);
			db = StorageFactory.getInstance(context).getStorage();

			initSettings();
			initDownloadDirectory(context);

			try {
				headers = jsonHeaders();
				parser = new JSONParser(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("DTAG", "DownloadBook called - " + item.getId());
			if (activeDownloadsQ.size() < CONCURRENT_LIMIT) {
				Log.d("DTAG", "Download started - " + item.getId());
				// The slot is claimed before the asynchronous URL task starts, so a call made in
				// the meantime is queued.
				activeDownloadsQ.put(item.getId(), 999999L);
				downloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
				new BookDownloadURLTask().execute(item);
			} else {
				// Only one download runs at a time; the rest wait in the queue.
				ShelfItem book = db.getBookshelfItem(item.getId());
				// The first request for a book that cannot start queues it with status 5. A second
				// request for the same book removes it only when removeIfQueued is true.
				// Otherwise the book is saved unchanged.
				if (!waitingQ.contains(item.getId())) {
					waitingQ.add(item.getId());
					book.setDownloadStatus(5);
					Log.d("DTAG", "Book went to waiting state - " + item.getId());
				} else {
					if (removeIfQueued) {
						waitingQ.remove(item.getId());
						book.setDownloadStatus(7);
						Log.d("DTAG", "Book removed from download - " + item.getId());
						updateDownloadStatus(item.getId(), 7, "");
						// Also drops the id from the adapter's static selection list and sends
						// onDownloadFinished with 99.
						BookshelfRecyclerGridAdapter.alselectedbooks.remove(item.getId());
						notifyFinished(99, 0, item.getId());
					}
				}
				db.updateBooksTable(book);

			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Runs in the task's background thread and returns the URL or null. For login levels 2 and 3
	 * with a non-audiobook, it calls getPreEntitlementFile, ignores its return, and reads the URL
	 * saved under the book id. Otherwise it posts headers plus bid to serverURL + /bookdownloadurl
	 * and lets the parser extract it. The literal text null marks failure: status DOWNLOAD_ERROR
	 * is stored, an alert is posted, and null is returned.
	 */
	private String fetchDownloadURl(ShelfItem item) throws PlatformException, JSONException {

		String downloadURL=null;
		mDownloadUrlPreferences = mContext.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);

		PostRequest downloadURLPostRequest;
		ByteArrayOutputStream bookDownloadUrlResultStream;

		String login_params = BookstoreClient.getInstance(mContext).getSetting().get("loginlevel");
		Log.v("Bookdownloadurlentit","entitlmentblock33");

		if((login_params != null) && (login_params.equals("2") || login_params.equals("3"))) {
			Log.v("Bookdownloadurlentit","entitlmentblock");
			if(item.getFormat()!=ShelfItem.TYPE_AUDIOBOOK) {
				if (mDownloadUrlPreferences != null) {
					getPreEntitlementFile(item);
					String key = item.getId();
					// A missing entry gives an empty string, which is not the text null, so it is
					// returned as the URL.
					downloadURL = mDownloadUrlPreferences.getString(key, "");
					boolean hasSeparator = downloadURL.contains("@");
					if (hasSeparator == true) {
						// Keeps the text before the first '@', e.g. a@b@c gives a.
						downloadURL = downloadURL.split("@")[0];
					}
					Log.e("Bookdownloadservice-", "before calling the asynctask execute method" + downloadURL);
				} else {

					downloadURL = "null";
				}
			}else{
				// Audiobooks at these levels use the server call with institutionId and subId 2
				// added; these keys stay in headers until the next jsonHeaders call.
				headers.put("bid", item.getId());
				headers.put("institutionId", item.getInstitutionID());
				headers.put("subId", 2);
				bookDownloadUrl = serverURL + URI_BOOKDOWNLOADURL;
				downloadURLPostRequest = new PostRequest(bookDownloadUrl, headers, null);
				bookDownloadUrlResultStream = downloadURLPostRequest.execute();
				downloadURL = parser.parseDownloadURL(bookDownloadUrlResultStream.toString(), db, item);
			}
		} else {
			Log.v("Bookdownloadurlentit","entitlmentblock44");
			headers.put("bid", item.getId());
			bookDownloadUrl = serverURL + URI_BOOKDOWNLOADURL;
			downloadURLPostRequest = new PostRequest(bookDownloadUrl, headers, null);
			bookDownloadUrlResultStream = downloadURLPostRequest.execute();
			downloadURL = parser.parseDownloadURL(bookDownloadUrlResultStream.toString(), db, item);
		}

		if (!downloadURL.equals("null")) {
			Log.v("downloadurl",downloadURL);
				item.setDownloadUrl(downloadURL);
		} else {
			String downloadError = parser.getDownloadUrlError();
			String contentId = item.getId();
			// Limit-exceeded errors get the limit message, not-subscribed errors the subscription
			// message, and anything else a generic text; all three store DOWNLOAD_ERROR.
			if (!downloadError.contains("download_limit_exceeded") && !downloadError.contains("ipc.webcall.error.download_limit_exceeded")) {
				if (!downloadError.contains("product_not_subscribed")) {
					db.updateDownloadStatus(contentId, DOWNLOAD_ERROR, 0, null);
					downloadError = "Book download url is empty!";
				} else {
					db.updateDownloadStatus(contentId, DOWNLOAD_ERROR, 0, null);
					downloadError = mContext.getResources().getString(R.string.book_is_not_subscribed);
				}
			}else {
				db.updateDownloadStatus(contentId, DOWNLOAD_ERROR, 0, null);
				downloadError = mContext.getResources().getString(R.string.max_book_download_limit_exceeded);
			}
			final String alertMessage = downloadError;
			// This method runs in doInBackground, so the dialog is posted to the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						showAlert(alertMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return null;
		}

		return downloadURL;
	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void initDownloadDirectory(Context context){
		try{
			String path = context.getExternalFilesDirs(null)[0].getAbsolutePath()+ "/";
			downloadDirectory = path;

		} catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Requests the pre-entitlement for institution users and returns its URL or null. Articles
	 * (item type 20) use their journal id to find the ipef row and the stored item. With no ipef
	 * row or url it returns null before any network call. Otherwise it posts apiKey, nonceKey and
	 * userDetails, parses the reply, and runs InstitutionalPreEntitlement.doInBackground directly
	 * on the current thread.
	 */
	private String getPreEntitlementFile(ShelfItem item) {
		Log.v("getentitlmentfilemethod","getentitlmentfilemethod");
		String epubUrl;
		JSONObject jsonRequest;
		mClient = BookstoreClient.getInstance(mContext);
		try {


			jsonRequest = new JSONObject();
			JSONObject userDetailsJOBJ = new JSONObject();
			String productId = item.getId();
			if(item.getItemType()==20){
				productId = db.getJournalIdFromArticleId(productId,mContext);
			}

			HashMap<String, String> ipef = db.getIpeftoBook(productId);

			userDetailsJOBJ.put("userType", mClient.getSetting().get("loginlevel"));
			// Sends the part of the id before the first underscore, e.g. A_B gives A.
			userDetailsJOBJ.put("bookId",item.getId().split("_")[0]);

			ShelfItem itemNew =db.getBookshelfItem(productId);
			if(item.getItemType()==20){
            	Log.v("itemtypeinside if","itemtype"+item.getItemType());
            	Log.v("itemtypeinside else",""+itemNew.getItemType());
				userDetailsJOBJ.put("userId", itemNew.getUserId());
				userDetailsJOBJ.put("institutionId", itemNew.getInstitutionID());
            }else{
            	Log.v("itemtypeinside else","itemtype"+item.getItemType());
        		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(mContext);
        		mGooglePreferences.getuId();
        		userDetailsJOBJ.put("userId", item.getUserId());
        		userDetailsJOBJ.put("institutionId", mClient.getSetting().get("institutionID"));
            }
			Log.v("itemtype", "itemtype"+item.getItemType());

			// Formats other than PDF and EPUB send no bookFormat.
			if(item.getFormat()==ShelfItem.TYPE_PDF){
				userDetailsJOBJ.put("bookFormat", "pdf");
			}else if(item.getFormat()==ShelfItem.TYPE_EPUB){
				userDetailsJOBJ.put("bookFormat", "epub");
			}

			if(ipef!=null){
				userDetailsJOBJ.put("siteCode",item.getSiteId());
			}
			userDetailsJOBJ.put("covertartURL",item.getMediumImageDownloadURL());
			userDetailsJOBJ.put("enc", "No");
			Log.v("institutionidvalue", mClient.getSetting().get("institutionID")+"");
			jsonRequest.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
			jsonRequest.put("nonceKey",item.getUniqueKey());
			jsonRequest.put("userDetails", userDetailsJOBJ);
			Log.v("requestjson", jsonRequest.toString());

			String ipefUrl = null;
			if(ipef!=null){
				ipefUrl= ipef.get("url");
			}

			if (ipefUrl == null) {
				return null;
			}

			PostRequest postRequest = new PostRequest(ipefUrl, jsonRequest, null);

			ByteArrayOutputStream responseStream = postRequest.execute();
			String downloadURL = parser.parseCPDownloadURL(responseStream.toString(), item, mContext);
			epubUrl = new InstitutionalPreEntitlement(mContext).doInBackground(downloadURL);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		try {
			String message;
			// Named codes are tested before the length check because Url_Not_Proper (14
			// characters) and END_PORTEL_MISMATCH (19) exceed 8 and would otherwise be returned as
			// a URL; ES_1006 has 7.
			if (epubUrl != null) {
				if (epubUrl.equals("Url_Not_Proper")) {
					message = "Book download url Url_Not_Proper " + epubUrl;
				} else if (epubUrl.equals("END_PORTEL_MISMATCH")) {
					message = "Book download url END_PORTEL_MISMATCH " + epubUrl;
				} else if (epubUrl.equals("ES_1006")) {
					message = "Book download url ES_1006 " + epubUrl;
				} else if (epubUrl.length() > 8) {
					Log.e("bookDownloadUrl", "Book download url " + epubUrl);
					return epubUrl;
				} else {
					message = "Book download url unknow error " + epubUrl;
				}
			}else{
				Log.e("bookdownloadurl","jsonrequest"+jsonRequest.toString());
				message = "Book download url " + epubUrl;
			}

			Log.e("bookDownloadUrl", message);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return epubUrl;
		}
	}

}
