/*
 * Queues books by id, fetches each book's download URL through one of two server requests picked
 * by the stored login level, and streams the file to external storage in an AsyncTask. After the
 * download it extracts an EPUB or, for some login levels, decrypts a PDF. onStartCommand hands the
 * requested id to updateBookHandler, which registers a BookDownloadTask in a static map and posts
 * a DOWNLOAD_BOOK message to a background HandlerThread. The handler fetches the URL, executes the
 * task, then blocks on the client's download lock until the task releases it, so downloads run one
 * after another. Progress and outcomes reach the UI as local broadcasts and are written to storage
 * as download statuses. onCreate must run first: it loads settings, creates the download
 * directory, builds the request body and starts the handler thread.
 */
package com.zendanor.ebindia.android.journal.webservice.download;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.webservice.download.BookExtractionUtil;
import com.zendanor.client.android.bookstore.webservice.download.BookFileDownloadListner;
import com.zendanor.client.android.bookstore.webservice.institutionflow.InstitutionalPreEntitlement;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.epub.vo.EPub;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads articles and maintains the download queue.
 */
public class ArticleDownloadService extends Service {

    /**
     * Bundle key for the book id; prepareBundle writes it and BookdownloadHandler reads it back
     * under the same name.
     */
    private static final String DOWNLOAD_BOOK_ID = "bookId";

    private static final String DOWNLOAD_PROGRESS = "progress";


    /**
     * Object that receives interactions from clients
     */
    public DownloadBinder mDownloadBinder = new DownloadBinder();

    /**
     * Same key that jsonHeaders reads from settings to fill the uid field of the request body.
     */
    public static final String AUTH_SETTINGS = "AuthSettings";


    /**
     * Listener notified of download events.
     */
    private static BookFileDownloadListner mFiledownloadListener;
    /**
     * Handler running on the download thread.
     */
    static volatile BookdownloadHandler downloadHandler;
    /**
     * Message codes for BookdownloadHandler. Within this class only DOWNLOAD_BOOK is posted,
     * through updateBookHandler; the other codes select listener callbacks or a status reset.
     */
    private static final int DOWNLOAD_BOOK = 1;
    private static final int UPDATE_PROGRESS = 3;
    private static final int DOWNLOAD_START = 4;

    private static final int DOWNLOAD_FINISH = 5;
    private static final int DOWNLOAD_ERROR = 6;

    private static final String DOWNLOAD_BOOK_URL = "downloadurl";

    /**
     * Read by the handler's start and finish cases; prepareBundle never sets it, so those cases
     * get the Bundle default of 0.
     */
    private static final String DOWNLOAD_STATUS = "downloadStatus";

    /**
     * Service client
     */
    private ServiceClient mClient;
    public final static String TAG = "ArticleDownloadService";
    /**
     * URI to fetch the download URL of a book
     */
    private static final String URI_BOOKDOWNLOADURL = "/bookdownloadurl";
    /**
     * Book Download Queue
     */
    public static ConcurrentHashMap<String, ShelfItem> concurrentHashMap = null;
    private Context context;
    private JSONParser parser;
    /**
     * Last EPUB parsed by a task's downloadhere, written from the task's background thread.
     */
    private EPub book;
    private Storage storage;
    private String host;
    private String downloadDirectory;
    /**
     * Static cancel flag set by cancelDownloading and by a task that notices its own cancellation.
     * doInBackground's finally block checks it before the other failure flags. It is reset to
     * false after a successful run, in onPostExecute and once the cancel broadcast is sent.
     */
    public static boolean isCancelled;
    /**
     * One BookDownloadTask per book id. updateBookHandler creates the map on demand. Cancellation
     * and onPostExecute remove entries, and onDestroy sets the map to null.
     */
    public static ConcurrentHashMap<String, BookDownloadTask> concurrentHashMap_asynctask;
    private String apiVersion;
    private String loginURL;
    private String url;
    private String privatekey;
    private String serverURL;
    private String userId;
    String deviceId;
    private String cacheDirectory;
    private static boolean isServiceRunning;

    private String displayBuyButton;
    private SharedPreferences mDownloadUrlPreferences;
    private GoogleVersionPreferences mGooglePreferences;

    /**
     * Shared progress intent. doInBackground and onPostExecute replace it with a fresh instance,
     * while onStartCommand adds a refresh extra to whichever instance is current.
     */
    public Intent refreshIntent = new Intent("article_downloading");
    /**
     * Broadcast whenever the service finds itself offline or the URL fetch throws.
     */
    public Intent connectionchange = new Intent("article_no_connection");
    /**
     * Request body for the standard-login URL fetch. It is built once in onCreate and reused, and
     * each fetch overwrites its bid field.
     */
    private JSONObject headers ;

    /**
     * Settings loaded from storage or from the default properties.
     */
    private Map<String, String> settings;

    private String androidDeviceId;
    private String locale;

    private static final String LOGIN_PARAMS_USERNAME = "uname";
    private static final String LOGIN_PARAMS_PASSWORD = "pass";
    private static final String LOGIN_PARAMS_DEVICE_ID = "deviceId";
    private static final String LOGIN__API_VER = "version";
    private static final String LOGIN_PARAMS_LOCAL = "local";
    private static final String LOGIN_PARAMS_APP_VER = "appVer";


    /**
     * Fixed locale, app version and API version values that jsonHeaders puts into the request
     * body.
     */
    private Object local = "en";
    private Object appVersion = "5.0";
    private Object apiVersion_download = "5.1";
    private boolean running;
    private Object mBookDownloadLock = new Object();
    private boolean isDownloadStarted = false;
    private int startId = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients receive the DownloadBinder and reach this instance through
        // getServiceInstance, calling its public methods directly.
        return mDownloadBinder;
    }

    /**
     * Bytes asked for per read in doInBackground; also the BufferedInputStream buffer size.
     */
    private static final int CHUNK_SIZE = 8192;

    /**
     * Initialize a Booklist Downloading Service
     */
    @Override
    public void onCreate() {
        // Per-book strings split on '@': fetchDownloadURl takes part 0, and unZipContent takes
        // parts 1 and 2 for PDF decryption.
        mDownloadUrlPreferences = getSharedPreferences("pending_download_url", MODE_PRIVATE);
        refreshIntent = new Intent("article_downloading");
        connectionchange = new Intent("article_no_connection");
        mClient = BookstoreClient.getInstance(this);
        storage = StorageFactory.getInstance(this).getStorage();
        context = this;
        // A fresh, empty queue each time the service is created; onDestroy sets this static
        // reference back to null.
        concurrentHashMap = new ConcurrentHashMap<String, ShelfItem>();
        parser = new JSONParser(this);
        // Assigned before init and jsonHeaders, both of which depend on it; init then assigns it
        // again through context.
        deviceId = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // init() must run after context is assigned, because it reads the content resolver through
        // context.
        init();
        // Sets downloadDirectory, which every BookDownloadTask builds its file paths from.
        initDownloadDirectory();


        // jsonHeaders reads deviceId and the loaded settings, so it must follow init. If it
        // throws, headers stays null, and a later standard-login fetch fails with an exception
        // that the handler's DOWNLOAD_BOOK case catches.
        try {
            headers = jsonHeaders();
        } catch (Exception e) {

        }

        // downloadHandler must exist before onStartCommand runs, because prepareBundle takes its
        // Message from it and updateBookHandler posts to it.
        handlerThread = new HandlerThread("Bookdownloder Thread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        downloadHandler = new BookdownloadHandler(handlerThread.getLooper());
        super.onCreate();
    }

    /**
     * Loads settings from storage, falling back to the deviceconfig.properties asset, then copies
     * server values into fields. Those fields back the URL fetch and the request body, so it must
     * run before jsonHeaders.
     */
    public void init() {
        if (Logger.isDebugLevel()) Logger.debug(getClass(), "init :- Storage");
        // A NullPointerException from storage counts as no stored settings. Any other exception
        // leaves settings at its previous value, which is null on the call from onCreate, so the
        // defaults are loaded then as well.
        try {
            settings = storage.getAllSettings();
        } catch (NullPointerException e) {
            settings = null;
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // Every default property is copied into settings and saved as a whole, while display.cp
        // and display.bookshelf also set preference flags. Any value other than false, compared
        // ignoring case, sets a flag to true, so FALSE gives false and no gives true.
        if (null == settings) {
            settings = new HashMap<String, String>();
            try {
                InputStream is = getAssets().open("deviceconfig.properties");
                Properties props = new Properties();
                props.load(is);
                is.close();
                Set<Object> keys = props.keySet();
                for (Object object : keys) {
                    String key = (String) object;
                    if (Logger.isDebugLevel())
                        Logger.debug(getClass(), "Loading Default Property :key=" + key
                                + ",value=" + props.getProperty(key));
                    settings.put(key, props.getProperty(key));


                    if (key.equalsIgnoreCase("display.cp")) {
                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
                        String cpValue = props.getProperty(key);
                        if (cpValue.equalsIgnoreCase("false")) {
                            mGooglePreferences.setCPStatus(false);

                        } else {
                            mGooglePreferences.setCPStatus(true);
                        }

                    }
                    if (key.equalsIgnoreCase("display.bookshelf")) {
                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
                        String cpValue = props.getProperty(key);
                        if (cpValue.equalsIgnoreCase("false")) {
                            mGooglePreferences.setonbookshelf(false);

                        } else {
                            mGooglePreferences.setonbookshelf(true);
                        }

                    }
                }
                storage.addSettings(settings);
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // The device id and locale are read only when the defaults were loaded; the
            // stored-settings branch leaves them unset.
            androidDeviceId = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            locale = settings.get("application.locale");
        } else {
            // Stored settings lack one of the three display keys, so the asset is read again but
            // only those keys are applied. display.buy is added to settings and storage, while the
            // other two only set preference flags. A map that lacks either of those two therefore
            // repeats this reload on every later init.
            if (!settings.containsKey("display.buy") || !settings.containsKey("display.cp") || !settings.containsKey("display.bookshelf")) {

                try {
                    InputStream is = getAssets().open("deviceconfig.properties");
                    Properties props = new Properties();
                    props.load(is);
                    is.close();
                    Set<Object> keys = props.keySet();
                    for (Object object : keys) {
                        String key = (String) object;
                        if (Logger.isDebugLevel())
                            Logger.debug(getClass(), "Loading Default Property :key=" + key
                                    + ",value=" + props.getProperty(key));

                        if (key.equalsIgnoreCase("display.bookshelf")) {
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
                            String cpValue = props.getProperty(key);
                            if (cpValue.equalsIgnoreCase("false")) {
                                mGooglePreferences.setonbookshelf(false);

                            } else {
                                mGooglePreferences.setonbookshelf(true);
                            }
                        }

                        if (key.equalsIgnoreCase("display.buy")) {
                            settings.put(key, props.getProperty(key));
                            storage.addSetting(key, props.getProperty(key));
                        }
                        if (key.equalsIgnoreCase("display.cp")) {
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
                            String cpValue = props.getProperty(key);
                            if (cpValue.equalsIgnoreCase("false")) {
                                mGooglePreferences.setCPStatus(false);

                            } else {
                                mGooglePreferences.setCPStatus(true);
                            }

                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }


            }
        }
        // A numeric app.log.level sets the logger level; a non-numeric value is printed and the
        // current level stays.
        String appLogLevel = settings.get("app.log.level");
        if (appLogLevel != null) {
            try {
                Logger.setLogLevel(Integer.parseInt(appLogLevel));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        host = settings.get("server.url");
        apiVersion = settings.get("server.api.version");
        privatekey = settings.get("privatekey");
        loginURL = settings.get("login.url");
        displayBuyButton = settings.get("display.buy");
        serverURL = host + apiVersion;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);


    }

    /**
     * The download directory sits under the app's external files directory and keeps its trailing
     * slash. mkdirs on the tmp child also creates the missing parents, so the download directory
     * exists afterwards.
     */
    private void initDownloadDirectory() {
        String directory = context.getExternalFilesDir(null)
                + "/Android/data/com.zendanor.elsapac.android.ebookstore.android.ebookstore/ebooks/";
        File tmpDirectory = new File(directory + "tmp");
        if (!tmpDirectory.exists()) {
            System.out.println("Directory not found: creating..");
            tmpDirectory.mkdirs();
        } else {
            System.out.println("Directory found: ..");
        }
        downloadDirectory = directory;
    }

    /**
     * Stops the download thread and cancels the pending download tasks.
     */
    @Override
    public void onDestroy() {
        // quit discards messages the looper has not handled yet, so no further queued book starts
        // its URL fetch.
        if (handlerThread != null && handlerThread.isAlive()) {
            handlerThread.quit();
        }
        try {
            if (concurrentHashMap_asynctask != null) {
                cancelAllTasks(concurrentHashMap_asynctask);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        stopForeground(true);
        // Static state is dropped so the next onCreate starts with an empty queue;
        // updateBookHandler recreates the task map when it is needed.
        concurrentHashMap = null;
        concurrentHashMap_asynctask = null;
        isServiceRunning = false;
        Log.e("Service", "Service ondestory method");
        super.onDestroy();
    }

    /**
     * Cancels each registered task with interruption and marks cancelRequested, without removing
     * map entries. Each task is read back from the static map, so the argument only supplies the
     * keys.
     */
    void cancelAllTasks(Map<String, BookDownloadTask> tasks) {
        for (Map.Entry<String, BookDownloadTask> entry : tasks.entrySet()) {
            BookDownloadTask asyncTask = concurrentHashMap_asynctask.get(entry.getKey());
            Log.e("book id", "cancel book id=" + entry.getKey());
            if (asyncTask != null) {
                asyncTask.cancel(true);
                asyncTask.cancelRequested = true;
                Log.e("cancledownloading", "task canceled " + asyncTask.getStatus());
            } else {
                Log.e("cancledownloading", "task not canceled bcz its null  size of hashmap=" + concurrentHashMap_asynctask.size());
            }
        }
    }

    /**
     * Gets a download URL through the institutional request, for login levels other than 1. It
     * posts book and user details to the URL stored for the book's journal, parses a CP URL from
     * the reply and resolves it through InstitutionalPreEntitlement. Returns the resulting URL, or
     * null for error codes, short results and failures.
     */
    private String getPreEntitlementFile(ShelfItem shelfItem) {
        String eBookUrl = null;
        try {


            /**
             * send post request to get the CP Download Url
             */
            JSONObject json;
            json = new JSONObject();
            JSONObject userDetailsJsonObject;
            userDetailsJsonObject = new JSONObject();

            // Uses the journal id recorded for this book by onStartCommand, falling back to the id
            // from the most recent start intent.
            String journalID = mJournalIDs.get(shelfItem.getId());
            HashMap<String, String> hashMap = storage.getIpeftoBook(journalID != null ? journalID : mJournalID);
            userDetailsJsonObject.put("userId", mClient.getUserId());
            userDetailsJsonObject.put("userType", mClient.getSetting().get("loginlevel"));
            userDetailsJsonObject.put("institutionId", (String) mClient.getSetting().get("institutionID"));
            // Only the part before the first underscore is sent, so an id of 123_8 sends 123.
            userDetailsJsonObject.put("bookId", shelfItem.getId().split("_")[0]);
            // Format 8 is sent as pdf and 7 as epub; any other format sends no bookFormat field.
            int format = shelfItem.getFormat();
            if (format == 8) {
                userDetailsJsonObject.put("bookFormat", "pdf");
            } else if (shelfItem.getFormat() == 7) {

                userDetailsJsonObject.put("bookFormat", "epub");
            }
            if (hashMap != null) {
                String jrnl_code = hashMap.get("siteCode");
                userDetailsJsonObject.put("siteCode", jrnl_code);
            }

            userDetailsJsonObject.put("covertartURL", shelfItem.getMediumImageDownloadURL());

            userDetailsJsonObject.put("enc", "No");


            json.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
            json.put("userDetails", userDetailsJsonObject);

            String journalUrl = null;
            if (hashMap != null) {
                journalUrl = hashMap.get("url");
            }
            // Without a stored URL for the book's journal id, no request is made and null is returned.
            if (journalUrl == null) {
                return eBookUrl;
            }

            // Synchronous POST on the calling thread, which is the download handler thread.
            // doInBackground is then called directly, so the pre-entitlement step also runs here
            // rather than on an executor.
            ByteArrayOutputStream bfStream = new PostRequest(journalUrl, json, null).execute();
            String bookDownloadUrl = parser.parseCPDownloadURL(bfStream.toString(), shelfItem, context);
            eBookUrl = new InstitutionalPreEntitlement(context).doInBackground(bookDownloadUrl);
            if (eBookUrl != null) {

                try {

                    // Three known codes are logged and end in null. Any other result longer than
                    // eight characters is returned as the URL, and a shorter one is logged as
                    // unknown. For example, ES_1006 gives null, while a 30-character URL is
                    // returned.
                    if (eBookUrl.equals("Url_Not_Proper")) {
                        Log.e("bookDownloadUrl", "Book download url Url_Not_Proper " + eBookUrl);


                    } else if (eBookUrl.equals("END_PORTEL_MISMATCH")) {
                        Log.e("bookDownloadUrl", "Book download url END_PORTEL_MISMATCH " + eBookUrl);


                    } else if (eBookUrl.equals("ES_1006")) {

                        Log.e("bookDownloadUrl", "Book download url ES_1006 " + eBookUrl);


                    } else if (eBookUrl.length() > 8) {

                        Log.e("bookDownloadUrl", "Book download url " + eBookUrl);
                        return eBookUrl;

                    } else {

                        Log.e("bookDownloadUrl", "Book download url unknow error " + eBookUrl);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    return eBookUrl;
                }
            } else {


                try {
                    Log.e("bookDownloadUrl", "Book download url " + eBookUrl);

                } catch (Exception e) {
                    e.printStackTrace();
                    return eBookUrl;
                }
            }
            // error codes are not download urls
            return null;
        } catch (Exception e) {
            // Only building or sending the request can throw this far; eBookUrl is still null at
            // that point, so the method returns null.
            e.printStackTrace();
        }
        return eBookUrl;

    }


    /**
     * Set when the service finds itself offline. It ends onStartCommand's loop and keeps the
     * requested book in the queue.
     */
    private boolean disconnect = false;


    /**
     * Returns the live static map, not a copy; it is null between onDestroy and the next onCreate.
     */
    public static ConcurrentHashMap<String, ShelfItem> getBookDownloadQueue() {
        return concurrentHashMap;
    }

    /**
     * Adds the item to the static queue under its id, replacing any item stored under that id and
     * creating the map when it is null. onStartCommand keeps looping only while the queue still
     * holds the requested id.
     */
    public static void updateBookItem(ShelfItem selectedBook) {
        if (concurrentHashMap == null) {
            Log.e("update book", " selected book id " + selectedBook.getId());
            concurrentHashMap = new ConcurrentHashMap<String, ShelfItem>();
        } else {
            Log.e("update book", " hashmap is null");
        }

        concurrentHashMap.put(selectedBook.getId(), selectedBook);

    }

    /**
     * Body for the standard-login URL request: device id, fixed locale, app and API versions, and
     * the uid from the AuthSettings setting. fetchDownloadURl adds the book id.
     */
    private JSONObject jsonHeaders() throws JSONException {
        JSONObject headers = new JSONObject();
        headers.put(LOGIN_PARAMS_DEVICE_ID, deviceId);
        headers.put(LOGIN_PARAMS_LOCAL, local);
        headers.put(LOGIN_PARAMS_APP_VER, appVersion);
        headers.put("uid", settings.get("AuthSettings"));
        headers.put(LOGIN__API_VER, apiVersion_download);
        return headers;
    }

    /**
     * Runs on the handler thread. It fetches the book's download URL by the login level, starts
     * the registered task with it, and waits until that task signals completion. A missing URL
     * marks the book URL_NOT_FOUND and broadcasts that instead.
     */
    private void fetchDownloadURl(String bookId) throws PlatformException, JSONException {
        if (Logger.isDebugLevel()) System.out.println("BookId " + bookId);
        ShelfItem shelfItem = storage.getBookshelfItem(bookId);
        mClient = BookstoreClient.getInstance(context);
        String loginlevel = (String) mClient.getSetting().get("loginlevel");
        String bookIdUrl = null;
        String bookDownloadUrl = null;

        // A null login level is treated like 1 and uses the service's own bookdownloadurl
        // endpoint. Every other level goes through getPreEntitlementFile.
        if (loginlevel == null || loginlevel.equals("1")) {


            // headers is shared between fetches, so this replaces the previous book's bid.
            headers.put("bid", bookId);
            url = serverURL + URI_BOOKDOWNLOADURL;
            Log.e("fetchDownloadURl", "server url " + url);
            Log.e("fetchDownloadURl", "json object " + headers);

            ByteArrayOutputStream bfStream = new PostRequest(url, headers, null).execute();
            bookDownloadUrl = parser.parseDownloadURL(bfStream.toString(), storage, shelfItem);
            Log.e("fetchDownloadURl", "after post request of " + bookId);
        } else {
            if (mDownloadUrlPreferences != null) {
                bookIdUrl = mDownloadUrlPreferences.getString(bookId, "").split("@")[0];
            }
            bookDownloadUrl = getPreEntitlementFile(shelfItem);
        }
        if (bookDownloadUrl != null) {
            shelfItem.setDownloadUrl(bookDownloadUrl);
            BookDownloadTask asyncTask = concurrentHashMap_asynctask.get(shelfItem.getId());
            // An AsyncTask can execute only once, so only a fresh pending task is started. A
            // missing, cancelled or already executed task makes the method return without waiting.
            if (asyncTask == null || asyncTask.isCancelled() || asyncTask.getStatus() != AsyncTask.Status.PENDING) {
                return;
            }
            Log.e("ArticledwnService", "before calling the asynctask execute method");
            // The flag is set to true before execute. A task that ends before the wait begins
            // clears it, and the loop below then exits without blocking.
            mClient.setIsDownloadLocked(false);
            storage.updateDownloadStatus(bookId, CatalogItem.STATUS_DOWNLOADING, 0, null);
            mClient.setIsDownloadLocked(true);
            asyncTask.execute(shelfItem);
            // Blocks the handler thread until notifyOtherDownloadThreadAndUpdateQueue clears the
            // flag and notifies, so the next DOWNLOAD_BOOK message is handled only after this
            // download ends. The loop checks the flag again after each wake-up.
            synchronized (mClient.getDownloadLock()) {
                while (mClient.getIsDownloadLocked()) {
                    try {
                        mClient.getDownloadLock().wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {
            // No URL was obtained: the book is stored as URL_NOT_FOUND, and receivers get its id
            // with DownloadUrl set to downloadnu.
            storage.updateDownloadStatus(bookId, CatalogItem.STATUS_URL_NOT_FOUND, 0, null);
            Intent intent = new Intent("article_urlnot_found");
            intent.putExtra("ItemId", bookId);
            intent.putExtra("DownloadUrl", "downloadnu");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            if (Logger.isErrorLevel())
                System.out.println("intent.getStringExtra() Download url not found bookid " + bookId);
        }

    }


    private Object lock = new Object();


    public class DownloadBinder extends Binder {
        /**
         * Gives a bound client direct access to the running service instance.
         */
        public ArticleDownloadService getServiceInstance() {
            return ArticleDownloadService.this;
        }

    }

    /**
     * Matches this class's name against the running services. doInBackground calls it first and
     * abandons the download when it returns false.
     */
    public boolean myserviceisrunning() {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (ArticleDownloadService.class.getName().equals(
                    runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * True only for an active network that is connected or connecting. No active network, or any
     * exception while asking, gives false.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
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

    /**
     * Handles messages one at a time on handlerThread. Because DOWNLOAD_BOOK waits for its
     * download, later messages of every kind queue behind a running download.
     */
    public class BookdownloadHandler extends Handler {

        public BookdownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The first four cases return at once when no listener is set, so without one even
                // DOWNLOAD_ERROR leaves storage unchanged. UPDATE_PROGRESS reads its bundle and
                // does nothing more.
                case UPDATE_PROGRESS: {
                    if (mFiledownloadListener == null) {
                        return;
                    }
                    Bundle bundle = msg.getData();

                    break;
                }
                case DOWNLOAD_START: {
                    if (mFiledownloadListener == null) {
                        return;
                    }
                    Bundle bundle = msg.getData();
                    mFiledownloadListener.onBookDownloadStart(bundle.getInt(DOWNLOAD_STATUS), bundle.getLong(DOWNLOAD_PROGRESS), bundle.getString(DOWNLOAD_BOOK_ID));

                    Log.e(TAG, "Listener------Start " + bundle.getString(DOWNLOAD_BOOK_ID));
                    break;
                }
                case DOWNLOAD_FINISH: {
                    if (mFiledownloadListener == null) {
                        return;
                    }
                    Bundle bundle = msg.getData();
                    mFiledownloadListener.onBookDownloadFinished(bundle.getInt(DOWNLOAD_STATUS), 100, bundle.getString(DOWNLOAD_BOOK_ID));
                    Log.e(TAG, "Listener------Finished " + bundle.getString(DOWNLOAD_BOOK_ID));
                    break;
                }
                case DOWNLOAD_ERROR: {
                    if (mFiledownloadListener == null) {
                        return;
                    }
                    String book_ID = msg.getData().getString(DOWNLOAD_BOOK_ID);
                    // The stored item goes back to STATUS_UNKNOWN; an id with no stored item is
                    // only logged.
                    ShelfItem si = storage.getBookshelfItem(book_ID);
                    Log.e(TAG, "Listener------Error " + book_ID);
                    if (si != null) {
                        Log.i(TAG, "Error while downloading ------ updating STATUS_UNKNOWN to download");
                        si.setDownloadStatus(CatalogItem.STATUS_UNKNOWN);
                        storage.updateBooksTable(si);
                    }
                    break;
                }
                case DOWNLOAD_BOOK: {
                    String bId = "";
                    try {
                        Bundle b = msg.getData();
                        bId = b.getString(DOWNLOAD_BOOK_ID);
                        Log.e("BookdownloadHandler", "BookdownloadHandler handle message");
                        // Any exception from the fetch is handled as a lost connection. The book
                        // is marked URL_NOT_FOUND, connectionchange is broadcast and the task is
                        // unregistered, so a later request can register a new one. bId stays empty
                        // if reading the bundle failed.
                        fetchDownloadURl(bId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("ArticleDownload", "Articledownload service is no internet");
                        try {
                            storage.updateDownloadStatus(bId, CatalogItem.STATUS_URL_NOT_FOUND, 0, null);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        LocalBroadcastManager.getInstance(ArticleDownloadService.this).sendBroadcast(connectionchange);
                        try {
                            concurrentHashMap_asynctask.remove(bId);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }
                    break;
                }

                default:
                    Log.i(TAG, "Listener------def ");
            }


        }
    }

    /**
     * Takes its Message from downloadHandler, so onCreate must have run. The id is stored as a
     * CharSequence; it is a String, so the handler's getString reads it back. The progress value
     * is stored, but the DOWNLOAD_BOOK case ignores it.
     */
    private Message prepareBundle(String message, long progress, int MSG) {
        Message msg = downloadHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putCharSequence(DOWNLOAD_BOOK_ID, message);
        bundle.putLong(DOWNLOAD_PROGRESS, progress);
        msg.what = MSG;
        msg.setData(bundle);

        return msg;
    }

    /**
     * Outcome flags shared by tasks; doInBackground's catch sets them and its finally block picks
     * a broadcast from them, resetting the one it used. Only one task uses them at a time, because
     * execute uses AsyncTask's serial executor and the handler thread waits for each download.
     */
    boolean connectionFailed = false, fileNotFound = false;

    /**
     * Streams of the current download, kept as fields so the cancel path and the finally block can
     * close them; exceptions from closing them again are caught.
     */
    FileOutputStream outputStream;
    BufferedInputStream bufferedInputStream;
    int bytesRead = 0;


    /* Cancels every download task in the queue */
    public static void removeBooksFromDownload() {
        // Keys of a ConcurrentHashMap can be removed while its key set is iterated, so each task
        // is cancelled and dropped in one pass. Unlike cancelDownloading, this does not set
        // isCancelled.
        try {
            if (concurrentHashMap_asynctask != null && concurrentHashMap_asynctask.size() > 0) {
                Set<String> ids = concurrentHashMap_asynctask.keySet();
                for (String str : ids) {
                    BookDownloadTask asyncTask = concurrentHashMap_asynctask.get(str);
                    Log.e("book id", "cancel book id=" + str);
                    if (asyncTask != null) {
                        asyncTask.cancel(true);
                        concurrentHashMap_asynctask.remove(str);
                        String status = "task canceled " + asyncTask.getStatus();
                        Log.e("cancledownloading", status);
                    } else {
                        String status = "task not canceled bcz its null  size of hashmap=" + concurrentHashMap_asynctask.size();
                        Log.e("cancledownloading", status);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a download task for the book and posts a download message to the handler.
     *
     * @param selectedBook id of the book to download
     */
    private void updateBookHandler(final String selectedBook, int startId) {
        // The 100 passed as progress is stored in the message but is not used by the DOWNLOAD_BOOK
        // case.
        Message handlerMsg = prepareBundle(selectedBook, 100, DOWNLOAD_BOOK);

        BookDownloadTask bookDownloadTask = new BookDownloadTask();

        if (concurrentHashMap_asynctask != null) {
            BookDownloadTask registered = concurrentHashMap_asynctask.get(selectedBook);
            // A registered task that has not finished is kept. A repeat request for a book in
            // progress then reaches fetchDownloadURl, finds the task not PENDING and returns.
            if (registered == null || registered.getStatus() == AsyncTask.Status.FINISHED) {
                concurrentHashMap_asynctask.put(selectedBook, bookDownloadTask);
                Log.e("asynctask", "concurrentHashMap_asynctask adding new item " + selectedBook);
            }
        } else {
            concurrentHashMap_asynctask = new ConcurrentHashMap<String, ArticleDownloadService.BookDownloadTask>();
            concurrentHashMap_asynctask.put(selectedBook, bookDownloadTask);
            Log.e("asynctask", "concurrentHashMap_asynctask crating and adding new item " + selectedBook);
        }

        // The task is registered before the message is posted, which fetchDownloadURl relies on
        // when it looks the task up by id.
        downloadHandler.sendMessageDelayed(handlerMsg, 100);
    }

    /**
     * Cancels the book's task with interruption and sets isCancelled, so the task's finally block
     * reports a cancellation, then unregisters it. Returns true only when a task was registered
     * for the id.
     */
    public static boolean cancelDownloading(String bookId) {
        if (concurrentHashMap_asynctask != null) {
            BookDownloadTask asyncTask = concurrentHashMap_asynctask.get(bookId);
            Log.e("book id", "cancel book id=" + bookId);
            if (asyncTask != null) {
                asyncTask.cancel(true);
                isCancelled = true;
                String status = "task canceled " + asyncTask.getStatus();
                Log.e("cancledownloading", status);
                try {
                    concurrentHashMap_asynctask.remove(bookId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            } else {
                String status = "task not canceled bcz its null  size of hashmap=" + concurrentHashMap_asynctask.size();
                Log.e("cancledownloading", status);
                return false;
            }
        } else {
            Log.e("BookDownloadservice", "concurrentHashMap_asynctask is null in cancel downloading");
        }
        return false;
    }

    /**
     * <p>
     * Download Task for Downloading the Book
     * </p>
     */
    class BookDownloadTask extends AsyncTask<ShelfItem, Integer, String> {
        /**
         * Taken from execute's argument in doInBackground; unZipContent, the finally block and
         * onPostExecute read it.
         */
        ShelfItem shelfItem;
        GoogleVersionPreferences googleVersionPreferences;
        EPub book;
        ServiceClient serviceClient;
        /**
         * cancelRequested is set only by cancelAllTasks; started records that doInBackground
         * began, which onCancelled checks.
         */
        boolean cancelRequested;
        boolean started;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("BookdownloadTask", "pre execute");
            Log.e("BookdownloadTask", "start Time " + System.currentTimeMillis());
        }

        /**
         * Starts rm -r in a child process without waiting for it to finish. A path that does not
         * exist is skipped, and a failure to start the process is ignored.
         */
        public void deleteFiles(String path) {
            File file = new File(path);
            if (file.exists()) {
                Runtime runtime = Runtime.getRuntime();
                try {
                    // pass the path as a single argument so spaces cannot split it
                    runtime.exec(new String[]{"rm", "-r", path});
                } catch (IOException e) {
                }
            }
        }

        /**
         * Based on the Book Format, respective method is called to extract the Book
         *
         */
        private void unZipContent(String filepath) {
            // book is the task's own field, which downloadhere does not assign because it writes
            // the service's book, so each EPUB download goes on to extraction.
            if (shelfItem.isEPUB()) {
                if (book == null) {


                    if (Logger.isDebugLevel())
                        Logger.debug(getClass(), " Extracting EPUB " + serviceClient.getBooksCacheDirectory());

                    try {
                        downloadhere(shelfItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (shelfItem.isPDF()) {

                // For login levels other than 1, the stored value for id_format is split on '@'.
                // For a value u@k@p, k is the key URL and p the password. A value with fewer than
                // three parts throws, and doInBackground's catch then reports it as a connection
                // failure.
                String loginlevel = (String) serviceClient.getSetting().get("loginlevel");
                if (loginlevel != null && !loginlevel.equals("1")) {
                    String bookId = shelfItem.getId() + "_" + shelfItem.getFormat();
                    String pdfKeyExtractionUrl = null;
                    if (mDownloadUrlPreferences != null) {
                        Log.e("BOOK_ID", bookId);
                        pdfKeyExtractionUrl = mDownloadUrlPreferences.getString(bookId, "").split("@")[1];
                        String pdf_password = mDownloadUrlPreferences.getString(bookId, "").split("@")[2];
                        BookExtractionUtil.decryptPDFBook(filepath, pdfKeyExtractionUrl, pdf_password, shelfItem, context);
                    }
                }

            }


        }

        @Override
        protected String doInBackground(ShelfItem... params) {
            // Marks that the body began, so onCancelled can tell a task cancelled before it ran.
            started = true;
            boolean canCHeckService = false;
            try {

                // Any failure of the check counts as the service not running, and the task is
                // abandoned below.
                canCHeckService = myserviceisrunning();
                Log.e("bookdownloadservice", "Articledownload service is running " + canCHeckService);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("bookdownloadservice", "Articledownload service is running exception");
            }
            if (canCHeckService) {
                shelfItem = params[0];

                try {

                    // Colons and slashes are removed so the id becomes a single file name, for
                    // example a:b/c becomes abc. Data is written first to that name plus .tmp.
                    String fileName = shelfItem.getId().replace(":", "").replace("/", "");
                    String filepath = downloadDirectory + "/" + fileName + ".tmp";
                    URL url = new URL(shelfItem.getDownloadUrl());
                    HttpURLConnection connection = null;
                    connection = (HttpURLConnection) url.openConnection();

                    connection.connect();
                    // When a 301 is still reported, its Location is opened once by hand; a further
                    // redirect from there is not followed.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                        String redirectUrl = connection.getHeaderField("Location");
                        connection = (HttpURLConnection) new URL(redirectUrl).openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                    }
                    // -1 when the server sends no length; progress then stays at 0 during the loop
                    // and is set to 100 after it.
                    int fileLength = connection.getContentLength();

                    try {
                        File directory = new File(downloadDirectory);
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }

                        // The file is opened in overwrite mode, so a .tmp left by an earlier attempt
                        // is replaced rather than extended. If opening fails, fileNotFound makes
                        // the finally block report fileNotFoundException instead of a connection
                        // error.
                        outputStream = new FileOutputStream(filepath, false);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Log.i("ArticleDownloadService", "from FileNotFoundException block");
                        fileNotFound = true;
                        connectionFailed = false;
                    }

                    InputStream inputStreamRead = connection.getInputStream();
                    bufferedInputStream = new BufferedInputStream(inputStreamRead, CHUNK_SIZE);
                    byte[] bufferFull = new byte[CHUNK_SIZE];
                    int progressPerctAux = 0, progressPerct = 0;
                    long totalBytes = 0;
                    while (!interrupt &&
                            ((bytesRead = bufferedInputStream.read(bufferFull, 0, bufferFull.length)) != -1)) {
                        Logger.isDebugLevel();
                        totalBytes += bytesRead;

                        // Integer percent computed on a long total so large files do not overflow:
                        // 4096 of 10000 bytes gives 409600 / 10000 = 40.
                        if (fileLength > 0) progressPerctAux = (int) ((totalBytes) * 100 / fileLength);

                        outputStream.write(bufferFull, 0, bytesRead);

                        // The broadcast and the storage write happen only when the whole percent
                        // changes, so at most about a hundred times per download instead of once
                        // per chunk.
                        if (progressPerct != progressPerctAux) {
                            progressPerct = progressPerctAux;


                            refreshIntent = new Intent("article_downloading");
                            refreshIntent.putExtra("bookId", shelfItem.getId());
                            refreshIntent.putExtra("progress", "" + progressPerctAux);
                            LocalBroadcastManager.getInstance(ArticleDownloadService.this).sendBroadcast(refreshIntent);
                            if (Logger.isInfoLevel())
                                Log.e("bookdownloadtask", "progress = " + progressPerctAux);
                            synchronized (mClient.getDownloadLock()) {
                                storage.updateDownloadStatus(shelfItem.getId(), CatalogItem.STATUS_DOWNLOADING, progressPerctAux, null);
                                if (Logger.isDebugLevel()) System.out.println("Sending Referes Intent....");
                            }


                        }
                        // Closing the streams makes the next read throw. The catch then sets
                        // connectionFailed, but the finally block checks isCancelled first and
                        // reports a cancellation. cancel(true) can also interrupt the thread, so
                        // sleep throws into the same catch.
                        if (isCancelled()) {
                            Log.e("async task", "Articledownload async task is cancled ");
                            isCancelled = true;
                            Thread.sleep(1);
                            try {
                                outputStream.flush();
                                outputStream.close();
                                bufferedInputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    outputStream.flush();
                    outputStream.close();
                    bufferedInputStream.close();
                    // A download of unknown length that reached the end of the stream counts as
                    // complete.
                    if (fileLength <= 0 && !interrupt) progressPerctAux = 100;

                    // The loop stopped on interrupt: the file is kept and marked DOWNLOADED only
                    // at 100 percent, and no extraction follows in this branch.
                    if (interrupt) {
                        synchronized (mClient.getDownloadLock()) {

                            if (progressPerctAux == 100) {
                                File f = new File(filepath);
                                f.renameTo(new File(downloadDirectory + "/" + shelfItem.getFileName()));
                                storage.updateDownloadStatus(shelfItem.getId(), CatalogItem.STATUS_DOWNLOADED, progressPerctAux, null);
                            } else {
                                // With logout set, the status goes to 0 with no progress;
                                // otherwise the book returns to STATUS_SUBSCRIBED with its partial
                                // percent.
                                if (logout) {
                                    storage.updateDownloadStatus(shelfItem.getId(), 0, 0, null);
                                } else {
                                    storage.updateDownloadStatus(shelfItem.getId(), CatalogItem.STATUS_SUBSCRIBED, progressPerctAux, null);
                                }
                            }
                            System.out.println("XYZ********3" + interrupt + Thread.currentThread().getName());
                        }
                    } else {
                        File f = new File(filepath);
                        File f1 = new File(downloadDirectory + "/" + shelfItem.getFileName());

                        // The .tmp file is renamed to the item's file name only when complete;
                        // unZipContent below is called on the final path in both cases.
                        if (progressPerctAux == 100) {
                            f.renameTo(f1);
                        }
                        Log.v("JSONTransportClient", "downloading finished");
                        synchronized (mClient.getDownloadLock()) {
                            serviceClient = BookstoreClient.getInstance(ArticleDownloadService.this);
                            googleVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(ArticleDownloadService.this);
                            if (progressPerctAux == 100) {
                                storage.updateDownloadStatus(shelfItem.getId(), CatalogItem.STATUS_DOWNLOADED, progressPerctAux, f1.getAbsolutePath());
                            } else {
                                if (logout) {
                                    storage.updateDownloadStatus(shelfItem.getId(), 0, 0, null);
                                } else {
                                    storage.updateDownloadStatus(shelfItem.getId(), CatalogItem.STATUS_SUBSCRIBED, progressPerctAux, f1.getAbsolutePath());
                                }
                            }

                            unZipContent(f1.getAbsolutePath());
                        }
                    }

                    // Reset before returning so the next task does not start with a stale cancel
                    // flag.
                    isCancelled = false;
                    return "success";
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("ArticleDownloadService", "Articledownload from generic exception block");
                    // A failure to open the output file keeps its own flag and is not reported as
                    // a connection failure.
                    if (!fileNotFound) {
                        connectionFailed = true;
                    }
                } finally {
                    try {
                        // The network check follows every attempt, a successful one included.
                        // Being offline overrides the other outcomes with URL_NOT_FOUND and a
                        // connectionchange broadcast.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isOnline()) {
                        disconnect = true;
                        connectionFailed = false;
                        Log.i("ArticleDownloadService", "Articledownload from if");
                        storage.updateDownloadStatus(shelfItem.getId(), CatalogItem.STATUS_URL_NOT_FOUND, 0, null);
                        LocalBroadcastManager.getInstance(ArticleDownloadService.this).sendBroadcast(connectionchange);
                    } else {
                        // When online, a cancellation is reported before a connection failure,
                        // which is reported before a file-open failure. Each branch resets its
                        // flag, stores URL_NOT_FOUND and broadcasts with its own extra.
                        if (isCancelled) {
                            Intent refreshIntent = new Intent("article_urlnot_found");
                            refreshIntent.putExtra("ItemId", shelfItem.getId());
                            refreshIntent.putExtra("canceltask", "canceldownloading");
                            isCancelled = false;
                            Log.e("ArticleDownloadService", "Articledownload from exception catch final block is cancled");
                            storage.updateDownloadStatus(shelfItem.getId(), CatalogItem.STATUS_URL_NOT_FOUND, 0, null);
                            LocalBroadcastManager.getInstance(ArticleDownloadService.this).sendBroadcast(refreshIntent);
                        } else if (connectionFailed) {
                            connectionFailed = false;
                            Intent refreshIntent = new Intent("article_urlnot_found");
                            refreshIntent.putExtra("ItemId", shelfItem.getId());
                            refreshIntent.putExtra("DownloadUrl", "connection");
                            Log.e("ArticleDownloadService", "Articledownload from exceptioncatch final block");
                            storage.updateDownloadStatus(shelfItem.getId(), CatalogItem.STATUS_URL_NOT_FOUND, 0, null);
                            LocalBroadcastManager.getInstance(ArticleDownloadService.this).sendBroadcast(refreshIntent);
                        } else if (fileNotFound) {
                            fileNotFound = false;
                            Log.e("ArticleDownloadService", "Articledownload from fileNotFoundException final block");
                            Intent refreshIntent = new Intent("article_urlnot_found");
                            refreshIntent.putExtra("ItemId", shelfItem.getId());
                            refreshIntent.putExtra("DownloadUrl", "fileNotFoundException");
                            storage.updateDownloadStatus(shelfItem.getId(), CatalogItem.STATUS_URL_NOT_FOUND, 0, null);
                            LocalBroadcastManager.getInstance(ArticleDownloadService.this).sendBroadcast(refreshIntent);
                        }
                    }


                    // Always wakes the handler thread waiting in fetchDownloadURl so it can take
                    // the next message. The second close below throws on streams that are already
                    // closed, and that is caught.
                    notifyOtherDownloadThreadAndUpdateQueue();
                    try {
                        outputStream.flush();
                        outputStream.close();
                        bufferedInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The service is not running: the task cancels itself but still releases the
                // waiting handler thread.
                cancel(true);
                Log.e("Bookdownloadservice", "cancel in do in background status" + getStatus());
                notifyOtherDownloadThreadAndUpdateQueue();

            }
            return null;
        }

        /**
         * Clears interrupt and the client's locked flag before notifying, so the woken thread's
         * wait loop sees the flag cleared and exits.
         */
        private void notifyOtherDownloadThreadAndUpdateQueue() {
            interrupt = false;
            mClient.setIsDownloadLocked(false);
            synchronized (mClient.getDownloadLock()) {
                mClient.getDownloadLock().notify();
            }
        }

        /**
         * Extracts the EPUB stored as the item id plus .epub in the ebooks directory into a
         * per-user cache directory. The local downloadDirectory hides the service field. A
         * ParserException deletes the cache directory.
         */
        private void downloadhere(ShelfItem shelfItem) {
            String bookDirectory = context.getExternalFilesDir(null).getAbsolutePath() + File.separatorChar + "Android/data/com.zendanor.elsapac.android.ebookstore/book";
            String downloadDirectory = context.getExternalFilesDir(null).getAbsolutePath() + File.separatorChar + "Android/data/com.zendanor.elsapac.android.ebookstore.android.ebookstore/ebooks";
            String fileNameOnStorage = downloadDirectory + File.separatorChar + shelfItem.getId() + ".epub";
            googleVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(ArticleDownloadService.this);
            String loginlevel = (String) serviceClient.getSetting().get("loginlevel");
            String enckey = shelfItem.getEncKey();
            if (loginlevel != null) {
                // Levels 2 and 3 cache under the CP uid and always read the EPUB without a key.
                if (loginlevel.equals("2") || loginlevel.equals("3")) {

                    try {
                        String cp_uid = googleVersionPreferences.getcpUid();
                        cacheDirectory = bookDirectory + File.separatorChar + cp_uid + File.separatorChar + shelfItem.getId() + File.separatorChar;
                        ExtractEpub extractEpub = new ExtractEpub(cacheDirectory, fileNameOnStorage, ArticleDownloadService.this, shelfItem);
                        ArticleDownloadService.this.book = extractEpub.read(fileNameOnStorage);
                    } catch (ParserException e) {
                        e.printStackTrace();
                        deleteFiles(cacheDirectory);
                    }
                } else {
                    String uid = googleVersionPreferences.getuId();
                    cacheDirectory = bookDirectory + File.separatorChar + uid + File.separatorChar + shelfItem.getId() + File.separatorChar;
                    Log.d("ELSAPAC", "DownloadBookQueue unZipContent cacheDirectory = " + cacheDirectory);
                    Log.d("ELSAPAC", "DownloadBookQueue unZipContent filepath = " + fileNameOnStorage);
                    ExtractEpub extractEpub = new ExtractEpub(cacheDirectory, fileNameOnStorage, ArticleDownloadService.this, shelfItem);
                    //Extract the Epub
                    if (enckey != null) {
                        Log.d("PATH_FILE", "DownloadBookQueue encKey!=null");
                        try {
                            ArticleDownloadService.this.book = extractEpub.readPasswordProtectedEpub(fileNameOnStorage, enckey, shelfItem.isAudioBook());

                        } catch (ParserException e) {
                            e.printStackTrace();
                            Log.d("PATH_FILE", "DownloadBookQueue encKey!=null catch block book is deleted");
                            deleteFiles(cacheDirectory);
                        }

                    } else {
                        Log.d("PATH_FILE", "DownloadBookQueue encKey==null");
                        try {
                            ArticleDownloadService.this.book = extractEpub.read(fileNameOnStorage);

                        } catch (ParserException e) {
                            e.printStackTrace();
                            Log.d("PATH_FILE", "DownloadBookQueue encKey==null catch block book is deleted");
                            deleteFiles(cacheDirectory);
                        }

                    }
                }
            } else {
                // A null login level takes the same steps as levels other than 2 and 3: uid cache
                // directory, with a keyed or plain read.
                String uid = googleVersionPreferences.getuId();
                cacheDirectory = bookDirectory + File.separatorChar + uid + File.separatorChar + shelfItem.getId() + File.separatorChar;
                Log.d("ELSAPAC", "DownloadBookQueue unZipContent cacheDirectory = " + cacheDirectory);
                Log.d("ELSAPAC", "DownloadBookQueue unZipContent filepath = " + fileNameOnStorage);
                ExtractEpub extractEpub = new ExtractEpub(cacheDirectory, fileNameOnStorage, ArticleDownloadService.this, shelfItem);
                //Extract the Epub
                if (enckey != null) {
                    Log.d("PATH_FILE", "DownloadBookQueue encKey!=null");
                    try {
                        ArticleDownloadService.this.book = extractEpub.readPasswordProtectedEpub(fileNameOnStorage, enckey, shelfItem.isAudioBook());

                    } catch (ParserException e) {
                        e.printStackTrace();
                        Log.d("PATH_FILE", "DownloadBookQueue encKey!=null catch block book is deleted");
                        deleteFiles(cacheDirectory);
                    }

                } else {
                    Log.d("PATH_FILE", "DownloadBookQueue encKey==null");
                    try {
                        ArticleDownloadService.this.book = extractEpub.read(fileNameOnStorage);

                    } catch (ParserException e) {
                        e.printStackTrace();
                        Log.d("PATH_FILE", "DownloadBookQueue encKey==null catch block book is deleted");
                        deleteFiles(cacheDirectory);
                    }

                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Runs on the main thread, and only when doInBackground was not cancelled. A non-null
         * status, which doInBackground returns only as success, sends a final 100 percent
         * broadcast. Either way the task is unregistered, so a new request for the book can
         * register a fresh one.
         */
        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            Log.e("BookdownloadTask", "end Time " + System.currentTimeMillis());
            isCancelled = false;
            if (status != null) {
                try {
                    refreshIntent = new Intent("article_downloading");
                    refreshIntent.putExtra("bookId", shelfItem.getId());
                    refreshIntent.putExtra("progress", "100");
                    LocalBroadcastManager.getInstance(ArticleDownloadService.this).sendBroadcast(refreshIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("exception ", "exception of listener");
                    refreshIntent = new Intent("article_downloading");
                    refreshIntent.putExtra("refresh", "refreshupdate");
                    LocalBroadcastManager.getInstance(ArticleDownloadService.this).sendBroadcast(refreshIntent);
                }
                try {
                    concurrentHashMap_asynctask.remove(shelfItem.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("BookdownloadTask", "onPostExecute status null ");
                try {
                    concurrentHashMap_asynctask.remove(shelfItem.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * If cancellation stopped the task before doInBackground ran, no finally block signalled
         * the lock, so it is done here. Status is still RUNNING at this point for a task that was
         * executed.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            if (!started && getStatus() == AsyncTask.Status.RUNNING) {
                notifyOtherDownloadThreadAndUpdateQueue();
            }
        }

    }

    /**
     * Thread that runs the download handler.
     */
    volatile HandlerThread handlerThread;
    /**
     * Stops the read loop when true; onStartCommand and notifyOtherDownloadThreadAndUpdateQueue
     * reset it to false.
     */
    private boolean interrupt = false;
    /**
     * Journal id from the latest start intent; getPreEntitlementFile uses it when mJournalIDs has
     * no entry for the book.
     */
    private String mJournalID = "";
    private final ConcurrentHashMap<String, String> mJournalIDs = new ConcurrentHashMap<String, String>();


    /**
     * Chooses status 0 instead of STATUS_SUBSCRIBED for an incomplete download.
     */
    private boolean logout = false;

    /**
     * Loops until the queue is empty, the requested book has left it or the connection is lost,
     * handing the requested book to the download handler.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        // Flags are reset on each start request. The loop only posts work, so the main thread does
        // not wait for the download, which runs on the handler thread and in the task.
        running = true;
        interrupt = false;
        disconnect = false;
        boolean isQueueEmpty;
        // While the queue map exists, the loop body runs at least once, even when the map holds no
        // items.
        if (concurrentHashMap != null || concurrentHashMap.size() != 0) {
            isQueueEmpty = false;
        } else {
            isQueueEmpty = true;
        }
        startId = startID;
        String bookId = "";
        try {
            // A null intent throws here and is caught, leaving bookId as the empty string.
            bookId = intent.getStringExtra("bookId");
            mJournalID = intent.getStringExtra("journalID");
            if (bookId != null && mJournalID != null) {
                // Only a pair with both ids is recorded, so each book keeps its own journal id for
                // the institutional request.
                mJournalIDs.put(bookId, mJournalID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        while (!isQueueEmpty) {
            interrupt = false;

            isOnline();

            refreshIntent.putExtra("refresh", "refreshUI");
            LocalBroadcastManager.getInstance(ArticleDownloadService.this).sendBroadcast(refreshIntent);

            try {
                // Posts the request and returns at once. Removing the id from the queue then ends
                // the loop at its next check, unless the service was marked disconnected first.
                updateBookHandler(bookId, startId);

                if (!disconnect && !concurrentHashMap.isEmpty()) {

                    concurrentHashMap.remove(bookId);
                }
            } catch (Exception e) {

                try {
                    // After a short pause, a failure while posting is reported as offline when
                    // there is no network, or otherwise as a URL_NOT_FOUND connection error for
                    // the book.
                    Thread.sleep(300);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                boolean isConnected = isOnline();
                if (!isConnected) {

                    disconnect = true;
                    LocalBroadcastManager.getInstance(this).sendBroadcast(connectionchange);
                } else {

                    storage.updateDownloadStatus(bookId, CatalogItem.STATUS_URL_NOT_FOUND, 0, null);
                    Intent refreshIntent = new Intent("article_urlnot_found");
                    refreshIntent.putExtra("ItemId", bookId);
                    refreshIntent.putExtra("DownloadUrl", "connection");
                    LocalBroadcastManager.getInstance(ArticleDownloadService.this).sendBroadcast(refreshIntent);
                    e.printStackTrace();
                }
                if (!disconnect && !concurrentHashMap.isEmpty()) {
                    concurrentHashMap.remove(bookId);
                }


            }
            // The loop ends on disconnection, an empty queue, or once the requested book has left it.
            isQueueEmpty = disconnect || concurrentHashMap.size() == 0 || !concurrentHashMap.containsKey(bookId) ? true : false;


        }
        // START_STICKY_COMPATIBILITY asks the system to restart the service after it is killed,
        // but does not promise that onStartCommand is called again.
        return Service.START_STICKY_COMPATIBILITY;
    }


}
