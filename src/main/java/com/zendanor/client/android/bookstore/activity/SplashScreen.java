/*
 * Runs the app's start-up screen. After a device security check it sets up keys, storage
 * permissions, analytics and a download directory, then starts the background InitTask. InitTask
 * waits about two seconds, works out whether the activity was opened with an ipef file from a
 * file, content or http URI, and either hands that file to BackgroundProcess or runs Verification.
 * The resulting status string, together with GoogleVersionPreferences flags, picks whether the
 * catalog or bookshelf screen opens next and which toast and extras go with it; the splash then
 * finishes. onCreateAction must run only after permissions are settled, and it prepares the
 * download directory before InitTask so an http download has somewhere to go. launchedFile,
 * isLaunchedthroughIpef and launchCheck are written while the intent is parsed on the worker
 * thread and read later in onPostExecute.
 */
package com.zendanor.client.android.bookstore.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.Util;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.audioebookreader.StorageUtil;
import com.zendanor.bowker.android.reader.common.Utility;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.webservice.download.BookstoreHttpClient;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.awseventsutil.TaskGetIP;
import com.zendanor.elsapac.android.ebookstore.R;
import com.zendanor.ioffline.sdk.eservice.webservices.BackgroundProcess;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.eservice.webservices.Verification;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;

public class SplashScreen extends BaseActivity {

	public static String mPresentActivity;

	/**
	 * Set to true only when a content URI could not be copied to a local file; onPostExecute then
	 * shows a "something went wrong" toast before opening the catalog.
	 */
	private boolean launchCheck = false;
	WindowManager.LayoutParams windowParams;
	ServiceClient serviceClient;
	SharedPreferences analyticsPreferences;
	private ProgressBar progressBar;
	AWSEvents awsEvents = null;
	private String file_path = "";
	/**
	 * Written by isLaunchedthroughIpef on the worker thread and read in onPostExecute to choose
	 * the next screen; reset to false once that screen is started.
	 */
	private boolean isLaunchedthroughIpef = false;
	private Security mSecurity;
	private GoogleVersionPreferences mGooglePreferences;
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Extra key on the bookshelf intent; its value "ipef" tells the bookshelf that the app was
	 * opened with an ipef file.
	 */
	static String LAUNCH_EXTRA = "launch";

	private SharedPreferences mDownloadUrlPreferences;

	private BookstoreHttpClient mBookstoreHttpClient = new BookstoreHttpClient();
	private String mDownloadDirectory;
	/**
	 * Local path of the ipef file to process. It is set by any of the three URI branches in
	 * isLaunchedthroughIpef, or by extractContentUri as a side effect.
	 */
	private String launchedFile = null;

	/**
	 * Request code passed to requestPermissions; the result handler does not compare it.
	 */
	private static final int READ_WRITE_PERMISSION = 99;

	/**
	 * Legacy storage permissions, requested on API levels below 33.
	 */
	private String[] permGroup = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE };

	/**
	 * Media permissions that replace the storage pair from API 33 on; permissions() picks between
	 * the two arrays at run time.
	 */
	@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
	public String[] storage_permissions_33 = {
			Manifest.permission.READ_MEDIA_IMAGES,
			Manifest.permission.READ_MEDIA_AUDIO,
			Manifest.permission.READ_MEDIA_VIDEO };

	/** Called when the activity is first created. */
	@Override

	protected void onCreate(Bundle savedInstanceState) {

		Log.e("IP","splashScreen oncreate");

		Util.isDebugMode(this);

		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
		mDownloadUrlPreferences = getSharedPreferences("pending_download_url",
				Context.MODE_PRIVATE);
		Log.e("IP","splashScreen oncreate2");
		// The window brightness is taken from the reader setting stored in
		// GoogleVersionPreferences, so the splash opens at the same brightness as the reader.
		windowParams = getWindow().getAttributes();
		windowParams.screenBrightness = mGooglePreferences
				.getReaderBrightness();
		getWindow().setAttributes(windowParams);
		Log.e("IP","splashScreen oncreate3");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onCreate method -");
		}
		super.onCreate(savedInstanceState);
		Log.e("IP","splashScreen oncreate4");
		//turn the amazon log on
		java.util.logging.Logger.getLogger("com.amazonaws").setLevel(Level.ALL);

		Log.e("IP","splashScreen oncreate 5");
		mSecurity = SecurityProvider.getSecurityModule(this, 1);
		Log.e("IP","splashScreen oncreate6");
		// The module created with argument 1 does the device check. A true result ends the
		// activity at once, so no keys, layout, permissions or analytics are set up in that case.
		boolean result = mSecurity.isRootAccessGiven();
		Log.e("IP","splashScreen oncreate 7 result="+result);


		// Called with 0 before any branch, so it also runs when the activity is about to finish.
		new StorageUtil(this).storeDummyVarToAvoidFirstPlay(0);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


		if (result) {
			finish();
		} else {
			Log.e("IP","splashScreen oncreate 8");
			// A second module is created with argument 0, and the master key is made from it. This
			// happens only on the path where the check passed.
			mSecurity = SecurityProvider.getSecurityModule(this, 0);
			mSecurity.createMasterKey();
			Log.e("IP","splashScreen oncreate 9");
			initScreenObjects();

			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "apa");
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
			mFirebaseAnalytics
					.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

			// If permissions are missing, setup continues in onRequestPermissionsResult once the
			// user answers. Otherwise onCreateAction runs right away.
			if (!Utility.hasPermissions(getApplicationContext(), permissions())) {
				ActivityCompat.requestPermissions(this, permissions(),
						READ_WRITE_PERMISSION);
			} else {
				onCreateAction();
			}

			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Runs once per install: "firstTime" defaults to false and is set to true at the end
			// of the block. The cache directory is wiped only when, on that first run, the
			// installed versionCode equals 14.
			if (sharedPreferences.getBoolean("firstTime", false) == false) {
				try {
					PackageInfo pInfo = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0);
					String version = pInfo.versionName;
					int code = pInfo.versionCode;
					if (code == 14) {
						File cacheDir = context.getCacheDir();
						FileUtils.deleteQuietly(cacheDir);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("firstTime", true);
				// commit writes synchronously, so the flag is stored before the login level is
				// read below.
				editor.commit();
			}

			try {
				String loiginLevel = BookstoreClient.getInstance(context).getSetting().get(
						"loginlevel");
				// A missing "loginlevel" is written as "1" both to the in-memory settings map and
				// to persistent storage, so the two agree. Any failure is only printed.
				if (loiginLevel == null) {
					BookstoreClient.getInstance(context).getSetting().put("loginlevel", "1");
					StorageFactory.getInstance(context).getStorage()
							.addSetting("loginlevel", "1");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Entry point for setup that needs permissions: analytics IP lookup, the "appOpen" event, the
	 * download directory, and then InitTask.
	 */
	public void onCreateAction() {
		Log.e("IP","splashScreen oncreate 10");
		awsEvents = AWSEvents.getInstance(this);
		Log.e("IP","splashScreen:awsEvents = "+awsEvents);
		if (awsEvents != null && awsEvents.getMobileAnalyticsManager() != null) {
			analyticsPreferences = getSharedPreferences("analytics", Context.MODE_PRIVATE);
			// The IP is cached in the "analytics" preferences. Only the first connected launch
			// looks it up; later launches reuse the stored value.
			String ipString = analyticsPreferences.getString("ip", null);
			Log.e("IP","splashScreen:"+ipString);
			if (checkConnectivity() && ipString == null) {
				try {
					// TaskGetIP runs as an AsyncTask. A separate plain thread waits up to 10000 ms
					// for its result, so neither the UI thread nor this method blocks on the
					// network.
					final TaskGetIP taskGetIP = new TaskGetIP();
					taskGetIP.execute("http://ip-lookup.example/reader/ip/");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String ip = taskGetIP.get(10000, TimeUnit.MILLISECONDS);
								Log.e("IP","TaskGetIP 1 result:"+ip);
								// A null or timed-out result stores nothing, so the lookup is
								// tried again on the next launch.
								if (ip != null) {
									analyticsPreferences.edit().putString("ip", ip).apply();
									awsEvents.setIp(ip);
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}).start();
				}catch (Exception e){
					e.printStackTrace();
				}
			}else if (ipString !=null){
				awsEvents.setIp(ipString);
			}
		}
		// If awsEvents or its analytics manager is null, the resulting exception is caught by the
		// second handler and only logged, and setup still goes on.
		try {
			AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent("appOpen");
			awsEvents.addCommonAttributeCheck(event, false);
			awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
			Log.d("AWS", "appOpen");
		} catch (InitializationException ex) {
			Log.e(this.getClass().getName(), "Failed to initialize Amazon Mobile Analytics", ex);
		} catch (Exception ex) {
			Log.e(this.getClass().getName(), "Failed to  Amazon Mobile Analytics", ex);
		}

		// Must run before InitTask: the http branch of isLaunchedthroughIpef builds its target
		// path from mDownloadDirectory.
		initDownoadDirectory();
		String type = extractIntent(getIntent());
		// extractIntent returns "" or an extension, never null, so InitTask is started on every
		// call.
		if (type != null) {
			InitTask initTask = new InitTask();
			// The thread-pool executor lets this task run in parallel with other AsyncTasks
			// instead of waiting behind TaskGetIP on the serial executor.
			initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}

	}

	/**
	 * On API 33 or higher this returns the three READ_MEDIA permissions; below that it returns the
	 * read/write external storage pair.
	 */
	public String[] permissions() {
		if (Build.VERSION.SDK_INT >= 33)
			return storage_permissions_33;
		else
			return permGroup;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the first entry decides. For example, on API 33 with images granted but audio
		// denied, setup still continues. An empty result, such as a cancelled dialog, finishes the
		// activity.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			onCreateAction();
		} else {
			finish();
		}
	}

	/**
	 * Returns true as soon as any network reported by the system is in the CONNECTED state, and
	 * false if the array is empty.
	 */
	private boolean checkConnectivity() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfo = connManager.getAllNetworkInfo();
		for (int i =0; i < networkInfo.length; i++) {
			if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
				Log.d("CHECK", "connected");
				return true;
			}
		}

		return false;
	}

	/**
	 * Background task that initialises the client, processes a launched ipef
	 * file or verifies with the web service, and then opens the next screen.
	 */
	class InitTask extends AsyncTask<String, Integer, Exception> {
		/**
		 * Status returned by BackgroundProcess or Verification. It starts empty, so if no ipef
		 * file was found none of the status checks in onPostExecute match.
		 */
		private String WebServiceStatus = "";

		@Override
		protected synchronized Exception doInBackground(String... args) {
			// Five passes with a 400 ms sleep each keep the splash visible for about 2 seconds.
			// The client instance is fetched on the first pass only.
			for (int index = 0; index < 5; index++) {
				try {

					if (index == 0) {
						serviceClient = BookstoreClient.getInstance(SplashScreen.this);
					}
					new Thread();
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Runs off the UI thread, which matters because the http branch downloads a file and
			// checkPhysicalFile posts its toast back to the UI thread.
			isLaunchedthroughIpef = isLaunchedthroughIpef(getIntent());

			if (isLaunchedthroughIpef) {
				if (launchedFile != null) {
					BackgroundProcess backgroundProcess = new BackgroundProcess(
							SplashScreen.this);
					WebServiceStatus = backgroundProcess
							.doInBackground(launchedFile);
				} else {
					// An ipef launch with no resolved file skips processing. onPostExecute still
					// runs, with an empty status.
					return null;
				}
			} else {
				Verification ver = new Verification(SplashScreen.this);
				WebServiceStatus = ver.doWebService();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(final Exception result) {
			super.onPostExecute(result);
			Intent intent = null;

			// When the bookshelf flag is unset, a pending catalog or bookshelf migration triggers
			// a sync here on the UI thread before navigation. Without an ipef file the catalog
			// opens; with one, the bookshelf opens.
			if (!mGooglePreferences.getonbookshelf()) {
				if (mGooglePreferences.getCatalogMigration()
						|| mGooglePreferences.getBookshelfsMigration()) {
					try {
						serviceClient.doSync(null);
					} catch (BookstoreException e) {

						e.printStackTrace();
					}
				}
				if (!isLaunchedthroughIpef) {
					if (launchCheck) {
						Toast.makeText(
								SplashScreen.this,
								context.getResources().getString(R.string.sry_something_went_wrong_access_book_from_notification_bar),
								Toast.LENGTH_LONG).show();
					}
					intent = new Intent();
					intent.setClass(SplashScreen.this,
							CatalogRecylerviewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				} else {
					intent = new Intent(SplashScreen.this,
							BookshelfRecyclerActivity.class);
					intent.putExtra(LAUNCH_EXTRA, "ipef");
					// The status checks are independent ifs, but at most one of them can match a
					// single string. Each matching branch shows its own toast.
					if (WebServiceStatus.equals("processed")) {
						Toast.makeText(SplashScreen.this,
								"Book already exists in bookshelf", Toast.LENGTH_LONG).show();
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("Splash", 3333);

					}
					if (WebServiceStatus.equals("expired")) {
						Toast.makeText(SplashScreen.this,
								"Book is expired", Toast.LENGTH_LONG).show();
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("Splash", 3333);

					}

					if (WebServiceStatus.equals("expired today")) {
						Toast.makeText(SplashScreen.this,
								"Book will expire today", Toast.LENGTH_LONG).show();
						intent.putExtra("Splash", 3333);

					}

					if (WebServiceStatus.equals("END_PORTEL_MISMATCH")) {
						Toast.makeText(
								SplashScreen.this,
								"Authentication Failed: cannot download books from this portal",
								Toast.LENGTH_LONG).show();
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("Splash", 3333);
						// finish() only marks the splash to close; the bookshelf intent below is
						// still started.
						finish();
					}
					// ES_1006 adds "app_upgrade"=true. Every other status, including one with no
					// match, still gets "Splash"=3333. For example, "expired" ends up with
					// REORDER_TO_FRONT and 3333.
					if (WebServiceStatus.equals("ES_1006")) {
						Logger.debug(getClass(), "App is Revoked :: Passing Message to user");
						intent.putExtra("app_upgrade", true);
						intent.putExtra("Splash", 3333);
					} else {
						if (WebServiceStatus.equals("Url_Not_Proper")) {
							Toast.makeText(
									SplashScreen.this,
									context.getResources().getString(R.string.sorry_url_is_not_proper_unable_to_download),
									Toast.LENGTH_SHORT).show();
							intent.putExtra("Splash", 3333);
						} else {
							intent.putExtra("Splash", 3333);
						}
					}
				}
			} else {
				// With the bookshelf flag set, the bookshelf opens whether or not an ipef file was
				// given. Without one, the intent carries no extras or flags.
				intent = new Intent(SplashScreen.this,
						BookshelfRecyclerActivity.class);
				if (isLaunchedthroughIpef) {
					intent.putExtra(LAUNCH_EXTRA, "ipef");
					if (WebServiceStatus.equals("processed")) {
						Toast.makeText(
								SplashScreen.this,
								context.getResources().getString(
										R.string.book_already_exist_in_bookshelf), Toast.LENGTH_LONG).show();
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("Splash", 3333);

					}
					if (WebServiceStatus.equals("expired")) {
						Toast.makeText(SplashScreen.this,
								context.getResources().getString(R.string.book_expired), Toast.LENGTH_LONG).show();
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("Splash", 3333);

					}

					if (WebServiceStatus.equals("expired today")) {
						Toast.makeText(   SplashScreen.this,
								context.getResources().getString(R.string.book_will_expire_today), Toast.LENGTH_LONG).show();
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("Splash", 3333);

					}

					if (WebServiceStatus.equals("END_PORTEL_MISMATCH")) {
						Toast.makeText(
								SplashScreen.this,
								context.getResources().getString(R.string.auth_failed_cant_download_book_from_this_portal),
								Toast.LENGTH_LONG).show();
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("Splash", 3333);
						finish();
					}

					if (WebServiceStatus.equals("ES_1006")) {
						Logger.debug(getClass(), "App is Revoked :: Passing Message to user");
						intent.putExtra("app_upgrade", true);
						intent.putExtra("Splash", 3333);
					} else {
						if (WebServiceStatus.equals("Url_Not_Proper")) {
							Toast.makeText(SplashScreen.this, context.getResources().getString(R.string.sorry_url_is_not_proper_unable_to_download), Toast.LENGTH_SHORT).show();
							intent.putExtra("Splash", 3333);
						} else {
							// Unlike the catalog branch, a status with no match here also gets
							// REORDER_TO_FRONT.
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("Splash", 3333);
						}
					}
				}
			}

			// intent is non-null on every path through the branches above.
			startActivity(intent);
			isLaunchedthroughIpef = false;
			SplashScreen.this.finish();
		}
	}



	private boolean isLaunchedthroughIpef(Intent intent) {

		Uri uri = intent.getData();
		String type = intent.getType();
		Logger.debug(this.getClass(), "Pick completed:uri.. " + String.valueOf(uri) + " " + type);

		if (uri != null) {

			String uriString = uri.toString();

			if (uriString != null && uriString.toLowerCase().startsWith("file://")) {
				launchedFile = uri.getPath();

				Logger.debug(this.getClass(), "Uri not null pick completed path is : " + launchedFile);

				// The result is true only if the file exists on disk; a missing file also triggers
				// a toast.
				isLaunchedthroughIpef = checkPhysicalFile(launchedFile);

			} else {
				if (uriString != null && uriString.toLowerCase().startsWith("content://")) {
					// PDF and EPUB content URIs are left alone, so the method returns the field's
					// current value, which is false on a fresh launch.
					if (!"application/pdf".equals(type) && !"application/epub+zip".equals(type)) {
						launchedFile = extractContentUri(uri);
						Log.d("CHECK","{else}==" + launchedFile);


						Logger.debug(this.getClass(), "Uri not null pick completed path is : " + launchedFile);
						if (launchedFile == null) {
							launchCheck = true;
							isLaunchedthroughIpef = false;
						} else
							isLaunchedthroughIpef = checkPhysicalFile(launchedFile);
					}
				} else {
					if (uriString != null && uriString.startsWith("http://")) {
						File destFile = new File(mDownloadDirectory
								+ File.separator + "temp.ipef");
						// This branch sets launchedFile but leaves isLaunchedthroughIpef as it
						// was.
						launchedFile = mBookstoreHttpClient.downloadIpefFile(destFile, uri.toString());

					}
				}
			}
		}
		return isLaunchedthroughIpef;
	}

	private boolean checkPhysicalFile(String path) {
		Log.d("CHECK","=" + path);
		File file = new File(path);
		if (file.exists()) {
			return true;
		} else {
			// Called from the AsyncTask worker thread, so the toast is posted to the UI thread.
			runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									SplashScreen.this,
									context.getResources().getString(R.string.ipef_file_not_available),
									Toast.LENGTH_SHORT).show();
						}
					});

			return false;
		}
	}

	/**
	 * Maps the extension of a file-scheme path to "pdf", "epub" or "ipef". Other extensions and
	 * other schemes give "".
	 */
	private String extractIntent(Intent intent) {
		String type = "";
		Uri data = getIntent().getData();
		String dataString = getIntent().getType();

		if (data != null && data != null && data.getScheme().equals("file")) {
			file_path = data.getPath();

			if (file_path.endsWith(".pdf")) {
				type = "pdf";

			} else {
				if (file_path.endsWith(".epub")) {
					type = "epub";
				} else {
					if (file_path.endsWith(".ipef")) {
						type = "ipef";
					} else {
						type = "";
					}
				}
			}
		}

		return type;

	}

	/**
	 * Reads the "_data" column of the first row that the content resolver returns for the URI.
	 * Returns null when there are no rows, no cursor, or an IllegalArgumentException; the cursor
	 * is closed in every case.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection,
									   String[] selectionArgs) {
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = {column};

		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				final int column_index = cursor.getColumnIndexOrThrow(column);
				String path = cursor.getString(column_index);

				return path;
			}
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			Log.e("SplashScreen", "EXCEPTION------ :IllegalArgumentException " + iae.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Checks the URI authority against the external storage documents provider.
	 */
	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	/**
	 * Checks the URI authority against the downloads documents provider.
	 */
	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	/**
	 * The source is the fixed asset "metadatatest.epub"; the filename argument only sets the
	 * destination. Bytes are copied through a 1024-byte buffer until read returns 0 or -1.
	 */
	private void copyFromAssets(String filename){
		AssetManager assetf = getAssets();

		try {
			InputStream instream = assetf.open("metadatatest.epub");
			File outfile = new File(filename);
			OutputStream outstream = new FileOutputStream(outfile);
			byte[] buffer = new byte[1024];
			int read;

			while ((read = instream.read(buffer)) > 0)
				outstream.write(buffer, 0, read);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String extractContentUri(Uri contentUri) {

		try {
			String str = contentUri.toString();
			// The local name uses the URI's last path segment. For example, ".../document/42"
			// becomes <external files dir>/Download.apa.42.
			String[] fileNameFromContent = str.split("/");
			String name = fileNameFromContent[fileNameFromContent.length - 1];

			String path = context.getExternalFilesDir(null) + "/Download.apa." + name;
			File destinationFile = new File(path);

			Log.d("SplashScreen", "aftre file create"+destinationFile.getPath());

			InputStream in = getContentResolver().openInputStream(contentUri);
			// A null stream returns null, and isLaunchedthroughIpef then sets launchCheck.
			if(in != null) {
				Log.d("SplashScreen", "inside inputstream");

				FileUtils.copyInputStreamToFile(in, destinationFile);

				Log.d("SplashScreen", "path" + destinationFile.getPath());
				Log.d("SplashScreen", "absolute" + destinationFile.getAbsolutePath());
			    launchedFile= destinationFile.getPath();
			    return launchedFile;
			}
			return null;
		} catch (Exception e) {
			Log.d("SplashScreen", "exception"+ e.getMessage());
		}

		// On an exception this returns whatever launchedFile already held, which may be null.
		return launchedFile;
	}

	/**
	 * Creates <external files dir>/Android/data/<package>/ebooks/ief when missing and stores its
	 * absolute path in mDownloadDirectory. A .nomedia file in the ebooks folder keeps the media
	 * scanner from indexing the downloaded books.
	 */
	private void initDownoadDirectory() {
		String basePath = context.getExternalFilesDir(null)+ "/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/";
		File destFile = new File(basePath + File.separator + "ief");

		if(!destFile.exists()){
			destFile.mkdirs();
		}

		mDownloadDirectory = destFile.getAbsolutePath();

		File noMediaFile = new File(basePath + File.separator + ".nomedia");
		if (!noMediaFile.exists()) {
			try {
				noMediaFile.createNewFile();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Moves the old "ebooks" folder to the new location, or, only if that folder is absent, the
	 * old "book" folder.
	 */
	public void copyFilesOnMigration() {

		String oldPath = context.getExternalFilesDir(null)+ "/ebooks/";
		String oldBookPath = context.getExternalFilesDir(null)+ "/book/";
		String newPath = context.getExternalFilesDir(null)+ "/Android/data/com.zendanor.elsapac.android.ebookstore.ebooks/";

		File newfile = new File(newPath);
		File oldFile = new File(oldPath);
		File oldBookFile = new File(oldBookPath);
		if (oldFile.exists()) {
			oldFile.renameTo(newfile);
		} else if(oldBookFile.exists()) {
			oldBookFile.renameTo(newfile);
		}
	}

	private void deleteAllBooksFromTable() {
		Logger.debug(getClass(), "delete  books table");
		serviceClient.deleteAllFromBookshelfTable();
	}

	private void addAllBooksToAllBookShelf(List<ShelfItem> allFromBooksTable) {
		if(allFromBooksTable != null) {
			createAllBooksAndOtherShelf(allFromBooksTable);
		}
		// The books table is cleared only when the list holds more than one item. The update flag
		// is set even for a null list, so this path runs once.
		if (allFromBooksTable != null
				&& allFromBooksTable.size() > 1)
			deleteAllBooksFromTable();
		updateAllBooksAccountId(allFromBooksTable);
		mGooglePreferences.setAllBookShelfUpdate(true);
	}

	private void updateAllBooksAccountId(List<ShelfItem> allFromBooksTable) {
	}

	private void createAllBooksShelfandMapExistingBooks(
			List<ShelfItem> allFromBooksTable) {
		addAllBooksToAllBookShelf(allFromBooksTable);
	}

	private void createAllBooksAndOtherShelf(List<ShelfItem> allFromBooksTable) {
	}

	/**
	 * The mapping runs only while the "all bookshelf" flag is unset, and addAllBooksToAllBookShelf
	 * sets that flag.
	 */
	private void updateBooksToShelfMappingForAllBooks() {
		List<ShelfItem> allFromBooksTable = serviceClient.getAllFromBooksTable();
		Logger.debug(getClass(),"book list"+(allFromBooksTable != null ? allFromBooksTable.size():"book list is null"));
		if (!mGooglePreferences.isAllBookShelfUpdated()) {
			createAllBooksShelfandMapExistingBooks(allFromBooksTable);
		}
	}

	/**
	 * Replaces the JVM default locale and the base context's resource configuration, so resources
	 * loaded afterwards use the given language code.
	 */
	public void setLocale(String lang) {
		Locale myLocale = new Locale(lang);
		Locale.setDefault(myLocale);
		Configuration conf = new Configuration();
		conf.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(conf,
				getBaseContext().getResources().getDisplayMetrics());
	}

	@Override
	protected void createView(Bundle savedInstanceState) {

	}

	@Override
	protected void updateNavigationStatus() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onKeyDown method keyCode=" + keyCode);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The empty body without a super call makes the back key do nothing while the splash is shown.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void handleClickEvents(View view) {
	}

	@Override
	public void onTotalChanged(int count) {
	}

	/**
	 * Toggles the group: an expanded group is collapsed and a collapsed one expanded.
	 */
	@Override
	public void expandGroupEvent(int groupPosition, boolean isExpanded) {

		if (isExpanded) {
			categoryList.collapseGroup(groupPosition);
		} else {
			categoryList.expandGroup(groupPosition);
		}

	}

	@Override
	public void pause() {
	}

	@Override
	public void deleteDownloaded() {
	}

	@Override
	public void updateUserNameAfterLogOut() {
	}

	@Override
	protected void onDestroy() {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onDestroy method -");
		}
		super.onDestroy();
	}

	@Override
	protected void restoreState() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onActivityResult method -");
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void initScreenObjects() {
		// Locks the screen to portrait only when the portrait_only resource is true for the
		// current configuration.
		setContentView(R.layout.store_splash);
		if (SplashScreen.this.getResources().getBoolean(R.bool.portrait_only)) {
			SplashScreen.this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onConfigurationChanged method -");
		}
		// The layout is reloaded and the portrait lock reapplied on every configuration change.
		initScreenObjects();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void releaseViews() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// awsEvents stays null until onCreateAction runs, for example while the permission dialog
		// is open or after the device check ended the activity.
		if(awsEvents != null) {
			awsEvents.pauseMobileAnalyticsSession();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(awsEvents != null) {
			awsEvents.resumeMobileAnalyticsSession();
		}
	}

	@Override
	public void setConnectionAlert() {

	}

}
