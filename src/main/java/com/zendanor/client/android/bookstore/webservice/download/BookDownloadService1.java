/*
 * Downloads books inside an Android service and prepares them for reading. onStartCommand
 * registers a BookDownloadTask for the requested book id in a static map and posts a message to a
 * handler on its own background thread. That handler gets the download URL, either from the
 * pending_download_url preferences or by a JSON POST to the server. It then starts the task and
 * blocks on the client's download lock until the task's finally block clears the lock flag and
 * notifies, so the next book starts only after the current one ends. The task streams the HTTP
 * body into a .tmp file and reports progress to storage and the registered listener. It then
 * renames the file and unpacks EPUB and audio books or decrypts PDFs, recording outcomes as
 * numeric statuses in storage and as broadcasts.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.webservice.institutionflow.InstitutionalPreEntitlement;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.epub.vo.EPub;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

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
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields hold the per-service configuration built in onCreate. The static maps, listener
 * and progress value are shared with callers that never bind, so they stay readable and
 * cancellable from static methods.
 */
public class BookDownloadService1 extends Service {

    /**
     * Assigned in onCreate and read by prepareBundle and updateBookHandler. Any message posted
     * before onCreate has run would fail on a null handler.
     */
    static volatile BookDownloadHandler downloadHandler;
    public static final String TAG = "DownloadBookQueue";
    /**
     * Settings key whose value is sent as "uid" in the request headers built by jsonHeaders.
     */
    public static final String AUTH_SETTINGS = "AuthSettings";
    private static final String DOWNLOAD_BOOK_URL = "downloadurl";
    private static final String DOWNLOAD_BOOK_ID = "bookId";
    private static final String DOWNLOAD_STATUS = "downloadStatus";
    private static final String DOWNLOAD_PROGRESS = "progress";
    /**
     * Used both as the BufferedInputStream buffer size and as the most bytes copied per read in
     * doInBackground.
     */
    private static final int CHUNK_SIZE = 8192;
    private Storage storage;
    /**
     * Last whole percent published by a running task. It is reset to 0 on start, cancel, every
     * failure branch and in onPostExecute.
     */
    public static long bookdownlod_progress;
    /**
     * Queue of shelf items keyed by book id. onCreate replaces it with an empty map and onDestroy
     * sets it to null, so static callers must check for null.
     */
    public static ConcurrentHashMap<String, ShelfItem> concurrentHashMap;
    /**
     * One task per book id, created lazily by updateBookHandler. Entries leave the map in
     * onPostExecute and in the cancel methods, which is what lets a later request for the same id
     * register a fresh task.
     */
    public static ConcurrentHashMap<String, BookDownloadTask> concurrentHashMap_asynctask;

    /**
     * Sent on every pass of onStartCommand. It is replaced by a copy carrying a "refresh" extra
     * when a task finishes without a listener.
     */
    public Intent refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
    /**
     * Sent whenever a connectivity check finds no active network.
     */
    public Intent connectionchange = new Intent("com.zendanor.ebindia.android.bookstore.activity.connection.change");
    private ServiceClient mClient;

    private Map<String, String> settings;
    private GoogleVersionPreferences mGooglePreferences;
    private SharedPreferences mDownloadUrlPreferences;
    private JSONParser parser;
    private String androidDeviceId;
    private String displayBuyButton;
    /**
     * One JSON object reused for every download-URL request. Keys put into it stay for later
     * requests unless they are overwritten.
     */
    private JSONObject headers;
    private String url;
    /**
     * host plus apiVersion, set in init. Every download-URL request appends URI_BOOKDOWNLOADURL to
     * it.
     */
    private String serverURL;
    private Object lock = new Object();
    private String host;
    private String apiVersion;
    private String privatekey;
    private String loginURL;
    private String cacheDirectory;
    private EPub book;
    private boolean exception = false;
    /**
     * While true, the copy loop stops before its next read and the finished task takes the
     * interrupted branch, which renames the file without extracting it.
     * notifyOtherDownloadThreadAndUpdateQueue and onStartCommand reset it to false.
     */
    private boolean interrupt = false;
    /**
     * Chooses the status-0 write, instead of status 7, when a download ends below 100 percent.
     */
    private boolean logout = false;
    private static boolean isServiceRunning;
    private boolean isDownloadRunning = false;
    /**
     * Set when the finally block or onStartCommand finds no network. It ends the onStartCommand
     * loop and suppresses the per-book error broadcast.
     */
    private boolean disconnect = false;
    private boolean running;
    /**
     * Set by the generic catch in doInBackground and consumed, then cleared, by the finally block
     * that decides which broadcast to send.
     */
    boolean connectionFailed = false;
    /**
     * Set when the temp file cannot be opened. It keeps the generic catch from also setting
     * connectionFailed, so the finally block reports a missing file instead.
     */
    boolean fileNotFound = false;
    /**
     * Instance fields rather than locals, so the stream and counters belong to the service and the
     * finally block can close the streams after the try has exited.
     */
    int bytesRead = 0;
    /**
     * Content length converted to MiB by dividing by 1048576, then passed to
     * callFreeSpaceCalculation.
     */
    double fileSizeMb = 0.0;
    FileOutputStream fileOutputStream;
    BufferedInputStream bufferedInputStream;
    private Security mSecurity;
    public DownloadBinder mDownloadBinder = new DownloadBinder();
    private String userId;
    private String locale;
    /**
     * Sent as "local" and "appVer" in the request headers.
     */
    private Object local = "en";
    private Object appVersion = "3.3.0.1";
    volatile HandlerThread handlerThread;
    private String downloadDirectory;
    String deviceId;
    /**
     * One listener slot for all tasks. registerListener replaces it and the handler and task
     * callbacks check it for null.
     */
    private static BookFileDownloadListner mFiledownloadListener;
    private IpcPreEntitlement m_ipef;
    private Context context;

    /**
     * Sent as the "version" header on download-URL requests, separately from the server API
     * version used to build serverURL.
     */
    private Object apiVersion_download = "5.1";


    private static final String URI_BOOKDOWNLOADURL = "/bookdownloadurl";
    private static final String LOGIN__API_VER = "version";
    private static final String LOGIN_PARAMS_APP_VER = "appVer";
    private static final String LOGIN_PARAMS_LOCAL = "local";
    private static final String LOGIN_PARAMS_USERNAME = "uname";
    private static final String LOGIN_PARAMS_PASSWORD = "pass";
    private static final String LOGIN_PARAMS_DEVICE_ID = "deviceId";

    /**
     * Message codes for BookDownloadHandler. Only DOWNLOAD_BOOK is posted in this class, by
     * updateBookHandler.
     */
    private static final int DOWNLOAD_BOOK = 1;
    private static final int UPDATE_PROGRESS = 3;
    private static final int DOWNLOAD_START = 4;
    private static final int DOWNLOAD_FINISH = 5;
    private static final int DOWNLOAD_ERROR = 6;
    private Object mBookDownloadLock = new Object();
    private boolean isDownloadStarted = false;
    private static final int DEFAULT_TIMEOUT = 200 * 1000;
    private int startId = 0;


    /**
     * OnCreate is called only once for the life of the service
     */
    @Override
    public void onCreate() {
        // Each entry maps a book id to a value split on "@": index 0 is read as the download URL
        // in fetchDownloadURl, and indexes 1 and 2 as ISBN and product id for PDF decryption.
        mDownloadUrlPreferences = getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
        connectionchange = new Intent("com.zendanor.ebindia.android.bookstore.activity.connection.change");
        mClient = BookstoreClient.getInstance(this);
        storage = StorageFactory.getInstance(this).getStorage();
        mSecurity = SecurityProvider.getSecurityModule(getApplicationContext(), 0);
        context = this;
        // Replaces any queue that updateBookItem created before the service existed, so the queue
        // starts empty for each service instance.
        concurrentHashMap = new ConcurrentHashMap<String, ShelfItem>();
        parser = new JSONParser(this);
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // init must run before jsonHeaders because jsonHeaders reads settings, and init also sets
        // serverURL, which fetchDownloadURl needs.
        init();

        // Sets downloadDirectory before any task can build its temp file path from it.
        initDownloadDirectory();
        try {
            // If this throws, headers stays null. The first headers.put in fetchDownloadURl then
            // throws, and the handler's catch marks the book with status 6 and broadcasts.
            headers = jsonHeaders();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Priority 10 equals Process.THREAD_PRIORITY_BACKGROUND. A separate looper is needed
        // because fetchDownloadURl blocks this thread while a download runs.
        handlerThread = new HandlerThread("Bookdownloder Thread", 10);
        handlerThread.start();
        // Binding the handler to this looper keeps the blocking wait in fetchDownloadURl off the
        // main thread.
        downloadHandler = new BookDownloadHandler(handlerThread.getLooper());
        super.onCreate();
    }


    @Override
    public void onDestroy() {

        // quit discards messages still queued, so pending DOWNLOAD_BOOK requests are dropped
        // rather than run.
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

        // After this, the static cancel methods return false and getBookDownloadQueue returns null
        // until the service is created again.
        concurrentHashMap = null;
        concurrentHashMap_asynctask = null;
        isServiceRunning = false;

        Log.e("Service", "Service ondestory method");

        super.onDestroy();

    }

    /**
     * Iterates the given map's entries but looks each task up in the static map by key, cancelling
     * with interruption and marking it stopped. Entries are left in place; onDestroy clears the
     * map afterwards.
     */
    void cancelAllTasks(Map<String, BookDownloadTask> map) {

        Set<Map.Entry<String, BookDownloadTask>> set = map.entrySet();


        for (Map.Entry<String, BookDownloadTask> entry : set) {

            BookDownloadTask innerTask = concurrentHashMap_asynctask.get(entry.getKey());
            String status;
            Log.e("book id", "cancel book id=" + entry.getKey());

            if (innerTask != null) {
                innerTask.cancel(true);
                innerTask.stopped = true;

                status = "task canceled " + innerTask.getStatus();
            } else {
                status = "task not canceled bcz its null  size of hashmap=" + concurrentHashMap_asynctask.size();
            }

            Log.e("cancelDownloading", status);

        }
    }

    /**
     * Cancels the registered task for bookid with interruption and removes its entry so a later
     * request can register a new task. It returns true only when a task was found; with no map or
     * no entry nothing changes and it returns false.
     */
    public static boolean cancledownloading(String bookid) {

        String status = null;

        if (concurrentHashMap_asynctask != null) {
            BookDownloadTask asyncTask = concurrentHashMap_asynctask.get(bookid);
            Log.e("book id", "cancel book id=" + bookid);
            if (asyncTask != null) {

                // Cancelling means onPostExecute will not run for this task; AsyncTask calls
                // onCancelled instead, which deletes the temp file.
                asyncTask.cancel(true);
                status = "task canceled " + asyncTask.getStatus();

                try {
                    concurrentHashMap_asynctask.remove(bookid);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.e("cancledownloading", status);

                return true;
            } else {
                status = "task not canceled bcz its null  size of hashmap=" + concurrentHashMap_asynctask.size();
                Log.e("cancledownloading", status);
                return false;
            }
        } else {
            Log.e("BookDownloadservice", "concurrentHashMap_asynctask is null in cancel downloading");
            return false;
        }
    }


    /**
     * Same steps and result as cancledownloading, differing only in log tags.
     */
    public static boolean cancelDownloading(String bookid) {


        String status = null;

        if (concurrentHashMap_asynctask != null) {
            BookDownloadTask asyncTask = concurrentHashMap_asynctask.get(bookid);
            Log.e("book id", "cancel book id=" + bookid);
            if (asyncTask != null) {

                asyncTask.cancel(true);
                status = "task canceled " + asyncTask.getStatus();

                try {
                    concurrentHashMap_asynctask.remove(bookid);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.e("cancelDownloading", status);
                return true;
            } else {
                status = "task not canceled bcz its null  size of hashmap=" + concurrentHashMap_asynctask.size();
                Log.e("cancelDownloading", status);
                return false;
            }
        } else {
            Log.e("BookDownloadService", "concurrentHashMap_asynctask is null in cancel downloading");
            return false;
        }
    }

    /**
     * Returned from onBind so bound clients can call public instance methods directly.
     */
    public class DownloadBinder extends Binder {
        public BookDownloadService1 getServiceInstance() {
            return BookDownloadService1.this;
        }
    }

    /**
     * Free space is available blocks times block size on the external files directory, converted
     * to MiB and compared strictly with size. For example, 2,000,000 blocks of 4096 bytes give
     * 8,192,000,000 bytes, or 7812.5 MiB, so a 300 MiB book passes. An unknown length of -1 bytes
     * becomes about -0.00000095 MiB and passes whenever any space is free.
     */
    private boolean callFreeSpaceCalculation(ShelfItem shelfItem, double size) {

        Log.v("BookDownloadService1", "callFreeSpaceCalculation" + size);
        Log.v("BookDownloadService1", "callFreeSpaceCalculation" + shelfItem.getSize());
        if (String.valueOf(size) != null) {
            File file = context.getExternalFilesDir(null);
            StatFs stat = null;
            stat = new StatFs(file.getAbsolutePath());
            double sdAvailSize;
            // The long-returning StatFs methods exist from API 18; older devices use the int
            // versions, whose product is still computed in double.
            if (Build.VERSION.SDK_INT >= 18)
                sdAvailSize = (double) stat.getAvailableBlocksLong() * (double) stat.getBlockSizeLong();
            else
                sdAvailSize = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();
            // 1048576 is 1024 × 1024, matching the divisor used for fileSizeMb so both sides are
            // in MiB.
            double finalsize_mb = sdAvailSize / 1048576;
            if (finalsize_mb > size) {
                return true;
            }
        }

        return false;

    }

    /**
     * Runs on the handler thread. It resolves a URL for bookId, starts that book's registered task
     * and then blocks until the task's finally block releases the client's download lock; any
     * exception propagates to handleMessage. When no URL is found it writes status 6 and
     * broadcasts an error instead.
     */
    private void fetchDownloadURl(String bookId) throws PlatformException, JSONException {
        ByteArrayOutputStream baos;
        String downloadUrl = null;
        ShelfItem shelfItem = storage.getBookshelfItem(bookId);

        String loginlevel = BookstoreClient.getInstance(context).getSetting()
                .get("loginlevel");
        // For login levels "2" and "3", non-audiobooks take their URL from the stored pending
        // entry, while audiobooks and all other login levels ask the server.
        if (loginlevel != null && (loginlevel.equals("2") || loginlevel.equals("3"))) {
            if (shelfItem.getFormat() != ShelfItem.TYPE_AUDIOBOOK) {
                if (mDownloadUrlPreferences != null) {
                    // A missing entry yields "", which splits to one empty element, so downloadUrl
                    // is "" rather than null. The task then fails on new URL(""), and its generic
                    // catch reports a connection failure.
                    String value = mDownloadUrlPreferences.getString(bookId, "");
                    String[] values = value.split("@");
                    downloadUrl = values[0];
                }

            } else {
                // Audiobook requests also carry institutionId and a fixed subId of 2. Because
                // headers is shared, these keys remain in later requests.
                headers.put("bid", bookId);
                headers.put("institutionId", shelfItem.getInstitutionID());
                headers.put("subId", 2);
                url = serverURL + URI_BOOKDOWNLOADURL;
                Log.e("fetchDownloadURl", "server url " + url);
                Log.e("fetchDownloadURl", "json object " + headers);

                // The POST runs synchronously on this handler thread; the response body is parsed
                // for the URL.
                baos = new PostRequest(url, headers, null).execute();
                // A null result means the parser found no URL; its reason is read later through
                // getDownloadUrlError.
                downloadUrl = parser.parseDownloadURL(baos.toString(), storage, shelfItem);
                Log.e("fetchDownloadURl", "after post request of " + baos.toString());
            }
        } else {

            headers.put("bid", bookId);
            url = serverURL + URI_BOOKDOWNLOADURL;
            Log.e("fetchDownloadURl", "server url " + url);
            Log.e("fetchDownloadURl", "json object " + headers);

            baos = new PostRequest(url, headers, null).execute();
            downloadUrl = parser.parseDownloadURL(baos.toString(), storage, shelfItem);
            Log.e("fetchDownloadURl", "after post request of " + baos.toString());
        }

        // The URL is stored on this ShelfItem instance, which is passed to the task, so
        // doInBackground reads it from there.
        if (downloadUrl != null) {
            shelfItem.setDownloadUrl(downloadUrl);
            // Only a task registered by updateBookHandler can run. Without one the method returns
            // without waiting and without changing the status.
            BookDownloadTask asyncTask = concurrentHashMap_asynctask.get(shelfItem.getId());
            if (asyncTask != null) {
                try {
                    Log.e("BookDownloadService", "before calling the asynctask execute method");
                    System.out.println("size of hashmap-->1" + concurrentHashMap_asynctask.size());

                    // An AsyncTask can be executed only once. A second request for a book whose
                    // task is still registered reuses that same task, so execute throws and the
                    // catch below returns, as for a book without a task.
                    mClient.setIsDownloadLocked(true);
                    // execute with no executor runs tasks one after another on AsyncTask's serial
                    // executor; doInBackground runs on a worker thread, not this handler thread.
                    asyncTask.execute(shelfItem);

                } catch (Exception e) {
                    mClient.setIsDownloadLocked(false);
                    // Called directly to delete the temp file for this task's item. If the task
                    // never ran, item is null and the resulting exception is caught and logged
                    // inside onCancelled.
                    asyncTask.onCancelled();
                    System.out.println("size of hashmap-->1" + concurrentHashMap_asynctask.size());
                    return;
                }
            } else {
                return;
            }
            // The flag is set before the task starts, so it is true before the wait loop below
            // begins. If the task finishes first, its notify step has already cleared the flag
            // and the loop is skipped.
            storage.updateDownloadStatus(bookId, 3, 0, null);

            // wait until the running download releases the lock
            synchronized (mClient.getDownloadLock()) {
                // The while loop re-checks the flag after each wake-up, so a spurious wake-up or a
                // notify aimed at another waiter does not end the wait early.
                while (mClient.getIsDownloadLocked()) {
                    try {
                        mClient.getDownloadLock().wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {

            // Every branch below writes status 6 and broadcasts the urlnotfound action with
            // "downloadnu"; only the error text differs.
            String error = parser.getDownloadUrlError();
            Intent intent;

            // Both the short and the prefixed server code map to the same localized download-limit
            // message.
            if (error.contains("download_limit_exceeded") || error.contains("ipc.webcall.error.download_limit_exceeded")) {
                storage.updateDownloadStatus(bookId, 6, 0, null);
                intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                intent.putExtra("ItemId", bookId);
                intent.putExtra("DownloadUrl", "downloadnu");
                error = getResources().getString(R.string.max_book_download_limit_exceeded);
            } else if (error.contains("product_not_subscribed")) {
                storage.updateDownloadStatus(bookId, 6, 0, null);
                intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                intent.putExtra("ItemId", bookId);
                intent.putExtra("DownloadUrl", "downloadnu");
                error = getResources().getString(R.string.book_is_not_subscribed);
            } else {
                storage.updateDownloadStatus(bookId, 6, 0, null);
                intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                // Unrecognised server errors are replaced by this fixed message rather than passed
                // on.
                error = "Book download url is empty!";
                intent.putExtra("ItemId", bookId);
                intent.putExtra("DownloadUrl", "downloadnu");
            }

            intent.putExtra("error", error);

            sendBroadcast(intent);

            if (Logger.isErrorLevel()) {
                System.out.println("intent.getStringExtra() Download url not found bookid " + bookId);
            }


        }
    }

    /**
     * Requests an institutional download URL. It builds a userDetails JSON from the item, posts it
     * to the entitlement URL stored for the book, extracts a content-provider URL from the reply
     * and runs InstitutionalPreEntitlement on it. It returns the result only when it is not a
     * known error code and is longer than 8 characters; in every other case, including any
     * exception, it returns null.
     */
    private String getPreEntitlementFile(ShelfItem item) {
        String entitlementResult;
        try {
            JSONObject request = new JSONObject();
            JSONObject userDetails = new JSONObject();
            String id = item.getId();
            // For item type 20 the lookup id becomes the one returned by
            // getJournalIdFromArticleId, and user and institution are then read from that item.
            if (item.getItemType() == 20) {
                id = storage.getJournalIdFromArticleId(id, context);
            }
            HashMap<String, String> ipefToBook = storage.getIpeftoBook(id);
            userDetails.put("userType", mClient.getSetting().get("loginlevel"));
            // Only the part before the first underscore is sent; an id "123_pdf" is sent as "123".
            userDetails.put("bookId", item.getId().split("_")[0]);
            String institutionId;
            if (item.getItemType() == 20) {
                ShelfItem journalItem = storage.getBookshelfItem(id);
                userDetails.put("userId", journalItem.getUserId());
                institutionId = journalItem.getInstitutionID();
            } else {
                userDetails.put("userId", item.getUserId());
                institutionId = item.getInstitutionID();
            }
            userDetails.put("institutionId", institutionId);
            if (item.getFormat() == ShelfItem.TYPE_PDF) {
                userDetails.put("bookFormat", "pdf");
            } else if (item.getFormat() == ShelfItem.TYPE_EPUB) {
                userDetails.put("bookFormat", "epub");
            }
            if (ipefToBook != null) {
                userDetails.put("siteCode", ipefToBook.get("siteCode"));
            }
            userDetails.put("covertartURL", item.getMediumImageDownloadURL());
            userDetails.put("enc", "No");
            request.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
            request.put("siteVersion", "8.1");
            request.put("userDetails", userDetails);
            String entitlementUrl = null;
            if (ipefToBook != null) {
                entitlementUrl = ipefToBook.get("url");
            }
            // Without a stored entitlement URL nothing is posted and the caller gets null.
            if (entitlementUrl == null) {
                return null;
            }
            ByteArrayOutputStream baos = new PostRequest(entitlementUrl, request, null).execute();
            String cpDownloadUrl = parser.parseCPDownloadURL(baos.toString(), item, context);
            // doInBackground is called directly, so the work runs on the current thread rather
            // than as an AsyncTask.
            entitlementResult = new InstitutionalPreEntitlement(context).doInBackground(cpDownloadUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String message;
        if (entitlementResult != null) {
            if (entitlementResult.equals("Url_Not_Proper")) {
                message = "Book download url Url_Not_Proper " + entitlementResult;
            } else if (entitlementResult.equals("END_PORTEL_MISMATCH")) {
                message = "Book download url END_PORTEL_MISMATCH " + entitlementResult;
            } else if (entitlementResult.equals("ES_1006")) {
                message = "Book download url ES_1006 " + entitlementResult;
            } else {
                // A result that matches none of the known codes is accepted only if it has more
                // than 8 characters; "ERR_9" with 5 characters is logged as an unknown error and
                // null is returned.
                if (entitlementResult.length() > 8) {
                    Log.e("bookDownloadUrl", "Book download url " + entitlementResult);
                    return entitlementResult;
                }
                message = "Book download url unknow error " + entitlementResult;
            }
        } else {
            message = "Book download url " + entitlementResult;
        }
        Log.e("bookDownloadUrl", message);
        return null;
    }

    /**
     * The path is rooted under the app's external files directory. mkdirs on the tmp subdirectory
     * also creates the ebooks directory above it. Temp downloads are written into
     * downloadDirectory itself with a .tmp suffix, not into this tmp subdirectory.
     */
    private void initDownloadDirectory() {
        String directoryPath = context.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/";
        File tmpDirectory = new File(directoryPath + "tmp");
        if (!tmpDirectory.exists()) {
            System.out.println("Directory not found: creating..");
            tmpDirectory.mkdirs();
        } else {
            System.out.println("Directory found: ..");
        }
        downloadDirectory = directoryPath;
    }

    /**
     * Requires settings to be non-null, which init ensures. The result becomes the shared headers
     * object that fetchDownloadURl adds book fields to.
     */
    private JSONObject jsonHeaders() throws JSONException {
        JSONObject jsonHeaders = new JSONObject();
        jsonHeaders.put(LOGIN_PARAMS_DEVICE_ID, deviceId);
        jsonHeaders.put(LOGIN_PARAMS_LOCAL, local);
        jsonHeaders.put(LOGIN_PARAMS_APP_VER, appVersion);
        jsonHeaders.put("uid", settings.get(AUTH_SETTINGS));
        jsonHeaders.put(LOGIN__API_VER, apiVersion_download);
        return jsonHeaders;
    }

    /**
     * Takes a pooled message from downloadHandler, so onCreate must have run. The bundle carries
     * the book id and a progress value under the keys the handler reads.
     */
    private Message prepareBundle(String bookId, long progress, int what) {
        Message message = downloadHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putCharSequence(DOWNLOAD_BOOK_ID, bookId);
        bundle.putLong(DOWNLOAD_PROGRESS, progress);
        message.what = what;
        message.setData(bundle);
        return message;
    }

    /**
     * Registers a new task for bookId only if none is registered, then posts DOWNLOAD_BOOK after
     * 100 ms. The progress of 100 in the bundle is not read by the DOWNLOAD_BOOK case.
     */
    private void updateBookHandler(String bookId, int startId) {
        Message message = prepareBundle(bookId, 100L, DOWNLOAD_BOOK);
        BookDownloadTask asyncTask = new BookDownloadTask();
        if (concurrentHashMap_asynctask != null) {
            // An id that already has a task keeps the old one. If that task has already run, the
            // second execute in fetchDownloadURl throws.
            if (!concurrentHashMap_asynctask.containsKey(bookId)) {
                concurrentHashMap_asynctask.put(bookId, asyncTask);
                Log.e("asynctask", "concurrentHashMap_asynctask adding new item " + bookId);
            }
        } else {
            concurrentHashMap_asynctask = new ConcurrentHashMap<String, BookDownloadTask>();
            concurrentHashMap_asynctask.put(bookId, asyncTask);
            Log.e("asynctask", "concurrentHashMap_asynctask crating and adding new item " + bookId);
        }
        downloadHandler.sendMessageDelayed(message, 100L);
    }

    public static void registerListener(BookFileDownloadListner listener) {

        // Replaces any earlier listener; all tasks report to this single one.
        mFiledownloadListener = listener;
    }

    public static void unregisterListener(BookFileDownloadListner listener) {

        // Clears the slot whatever listener is passed, including one other than the registered
        // listener.
        mFiledownloadListener = null;
    }

    /**
     * Queues books that have a stored pending URL. It skips them all when there is no network, and
     * also skips keys without a stored item or whose status is 2, 3 or 6. Each book not already
     * queued gets status 5, is saved and is put in the queue.
     */
    private void populatePendingUrls() {

        boolean checkConnectionFromService = NetworkUtil.checkConnectionFromService(getApplicationContext());
        if (!checkConnectionFromService) {
            Toast.makeText(getApplicationContext(), "No network found", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, ?> keys = mDownloadUrlPreferences.getAll();
        if (keys == null) {
            return;
        }

        for (String key : keys.keySet()) {
            String value = mDownloadUrlPreferences.getString(key, null);
            Log.i(TAG, "Populate Pending Url Book is value is-------- : " + value + " and key is " + key);
            if (key != null && !key.equals("") && value != null) {
                ShelfItem shelfItem = storage.getBookshelfItem(key);
                if (shelfItem != null) {

                    if (shelfItem.getDownloadStatus() != 2 && shelfItem.getDownloadStatus() != 3 && shelfItem.getDownloadStatus() != 6) {
                        Log.i(TAG, "Key to pending url is-------- : " + key + " DOWNLOADSTATUS " + shelfItem.getDownloadStatus());

                        // The containsKey check keeps a book already in the queue from being reset
                        // to status 5.
                        if (!concurrentHashMap.containsKey(shelfItem.getId())) {
                            shelfItem.setDownloadStatus(5);
                            storage.updateBooksTable(shelfItem);
                            concurrentHashMap.put(shelfItem.getId(), shelfItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels every registered task with interruption but leaves the entries in the map, so a
     * later request for the same id finds the old task and its execute throws.
     */
    public static void removeBooksFromDownload() {
        try {

            if (concurrentHashMap_asynctask != null && concurrentHashMap_asynctask.size() > 0) {

                Set<String> bookIdSet = concurrentHashMap_asynctask.keySet();

                for (String bookId : bookIdSet) {

                    BookDownloadTask asyncTask = concurrentHashMap_asynctask.get(bookId);
                    String status;
                    Log.e("book id", "cancel book id=" + bookId);
                    if (asyncTask != null) {
                        asyncTask.cancel(true);
                        status = "task canceled " + asyncTask.getStatus();
                    } else {
                        status = "task not canceled bcz its null  size of hashmap=" + concurrentHashMap_asynctask.size();
                    }
                    Log.e("cancledownloading", status);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds or replaces the item under its id, creating the shared queue first if the service has
     * not created it or has destroyed it.
     */
    public static void updateBookItem(ShelfItem shelfItem) {
        ConcurrentHashMap<String, ShelfItem> book_items = null;

        if (concurrentHashMap == null) {
            Log.e("update book", " selected book id " + shelfItem.getId());
            book_items = new ConcurrentHashMap<String, ShelfItem>();
            concurrentHashMap = book_items;

        } else {
            Log.e("update book", " hashmap is null");
            book_items = concurrentHashMap;
        }

        book_items.put(shelfItem.getId(), shelfItem);

    }

    /**
     * Returns the live shared map, not a copy; it is null after onDestroy.
     */
    public static ConcurrentHashMap<String, ShelfItem> getBookDownloadQueue() {
        return concurrentHashMap;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mDownloadBinder;
    }

    /**
     * Runs on the main thread and only schedules work. The requested id is read from the "bookId"
     * extra and handed to updateBookHandler, which posts to the download thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        BookDownloadService1.this.running = true;
        BookDownloadService1.this.interrupt = false;
        BookDownloadService1.this.disconnect = false;
        boolean downloadiscompleted = BookDownloadService1.concurrentHashMap == null && BookDownloadService1.concurrentHashMap.size() == 0;
        this.startId = startId;
        String id = intent.getStringExtra("bookId");
        // Each pass schedules the requested id and then removes it from the queue. The loop ends
        // when the requested id is no longer queued or the network dropped.
        while (!downloadiscompleted) {

            BookDownloadService1.this.interrupt = false;

            isOnline();

            // Each pass asks the UI to refresh before the download is scheduled.
            context.sendBroadcast(refreshIntent);

            try {
                // initiates the process to download book
                BookDownloadService1.this.updateBookHandler(id, startId);

                // Traced: with "b1" queued, the first pass removes it and containsKey is then
                // false, so the loop ends. With an empty queue the remove is skipped but
                // containsKey is still false, so the loop also ends after one pass.
                if (!BookDownloadService1.this.disconnect && !BookDownloadService1.concurrentHashMap.isEmpty()) {
                    BookDownloadService1.concurrentHashMap.remove(id);
                }
                if ((BookDownloadService1.this.disconnect) || (!BookDownloadService1.concurrentHashMap.containsKey(id))) {
                    downloadiscompleted = true;
                }

            } catch (Exception e) {
                // Reached when scheduling throws. After a 300 ms pause the network is checked:
                // offline ends the loop with a connection-change broadcast, otherwise the book
                // gets status 6 and a "connection" error broadcast.
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                Intent intent1;
                if (!isOnline()) {
                    BookDownloadService1.this.disconnect = true;
                    downloadiscompleted = true;
                    context.sendBroadcast(connectionchange);

                } else {

                    storage.updateDownloadStatus(id, 6, 0, null);
                    intent1 = new Intent("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                    intent1.putExtra("ItemId", id);
                    intent1.putExtra("DownloadUrl", "connection");
                    context.sendBroadcast(intent1);
                    e.printStackTrace();
                }


                if ((!disconnect) && (!concurrentHashMap.isEmpty())) {
                    concurrentHashMap.remove(id);
                }
                if (disconnect || (!downloadiscompleted) && (!concurrentHashMap.containsKey(id))) {
                    downloadiscompleted = true;
                }
            }

        }
        // Tells the system to restart the service after it is killed, without promising to call
        // onStartCommand again.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Loads settings from storage and, when storage has none, fills them from the
     * deviceconfig.properties asset and saves them. When storage lacks any of display.buy,
     * display.cp or display.bookshelf, the asset is read again; only display.buy is copied into
     * settings, and the other two only set preference flags. Afterwards host, API version, keys
     * and URLs are read into fields.
     */
    @SuppressWarnings("unchecked")
    public void init() {

        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "init :- Storage");
        }
        try {
            settings = (Map<String, String>) storage.getAllSettings();
        } catch (NullPointerException e) {
            settings = null;
        } catch (Exception e) {

            e.printStackTrace();
        }
        // populate the default settings
        if (settings == null) {
            settings = new HashMap<String, String>();
            try {
                Properties properties = new Properties();
                try (InputStream dc = this.getAssets().open("deviceconfig.properties")) {
                    properties.load(dc);
                }
                Set<Object> keys = properties.keySet();
                String key;
                Iterator<Object> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    key = (String) iterator.next();
                    if (Logger.isDebugLevel()) {
                        Logger.debug(getClass(), "Loading Default Property :" + "key=" + key + ",value="
                                + properties.getProperty(key));
                    }
                    settings.put(key, properties.getProperty(key));
                    if (key.equalsIgnoreCase("display.cp")) {
                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
                        // Any value other than a case-insensitive "false" turns the flag on.
                        if (properties.getProperty(key).equalsIgnoreCase("false")) {
                            mGooglePreferences.setCPStatus(false);
                        } else {
                            mGooglePreferences.setCPStatus(true);
                        }
                    }

                    if (key.equalsIgnoreCase("display.bookshelf")) {

                        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
                        if (properties.getProperty(key).equalsIgnoreCase("false")) {
                            mGooglePreferences.setonbookshelf(false);
                        } else {
                            mGooglePreferences.setonbookshelf(true);
                        }
                    }
                }

                // Saving the defaults means the next init takes the stored-settings branch.
                storage.addSettings(settings);
            } catch (IOException e) {
                e.printStackTrace();
            }


            // retrieve device id
            androidDeviceId = Settings.Secure.getString(
                    this.getContentResolver(), Settings.Secure.ANDROID_ID);
            // locale is only set on this defaults branch.
            locale = settings.get("application.locale");

        } else {

            // Only runs when at least one of the three display keys is missing from stored
            // settings.
            if (!(settings.containsKey("display.buy")) || !settings.containsKey("display.cp") || !settings.containsKey("display.bookshelf")) {
                try {
                    Properties properties = new Properties();
                    try (InputStream dc = this.getAssets().open("deviceconfig.properties")) {
                        properties.load(dc);
                    }
                    Set<Object> keys = properties.keySet();
                    String key;
                    Iterator<Object> iterator = keys.iterator();
                    while (iterator.hasNext()) {
                        key = (String) iterator.next();

                        if (Logger.isDebugLevel()) {
                            Logger.debug(getClass(), "Loading Default Property :" + "key=" + key + ",value="
                                    + properties.getProperty(key));
                        }

                        if (key.equalsIgnoreCase("display.bookshelf")) {
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
                            if (properties.getProperty(key).equalsIgnoreCase("false")) {
                                mGooglePreferences.setonbookshelf(false);
                            } else {
                                mGooglePreferences.setonbookshelf(true);
                            }
                        }
                        if (key.equalsIgnoreCase("display.buy")) {
                            settings.put(key, properties.getProperty(key));
                            storage.addSetting(key, properties.getProperty(key));
                        }
                        if (key.equalsIgnoreCase("display.cp")) {
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
                            if (properties.getProperty(key).equalsIgnoreCase("false")) {
                                mGooglePreferences.setCPStatus(false);
                            } else {
                                mGooglePreferences.setCPStatus(true);
                            }
                        }


                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A non-numeric level makes parseInt throw; the exception is printed and the current log
        // level stays.
        String loglevel = settings.get("app.log.level");
        // set log level
        if (loglevel != null) {
            try {
                Logger.setLogLevel(Integer.parseInt(loglevel));
            } catch (Exception e) {

                e.printStackTrace();
            }
        }


        // set the host value
        host = settings.get("server.url");
        // set the api version
        apiVersion = settings.get("server.api.version");

        // set the privatekey
        privatekey = settings.get("privatekey");

        // set login url
        loginURL = settings.get("login.url");

        displayBuyButton = settings.get("display.buy");

        // Plain string concatenation: host "H" and apiVersion "V" give "HV", and download URLs are
        // requested from "HV/bookdownloadurl". A missing setting contributes the text "null".
        serverURL = host + apiVersion;

        deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Zero catalogs only triggers debug logging here; no sync is started in this method.
        int defaultFullsync = storage.getCatalogsCount();
        if (defaultFullsync == 0) {
            if (Logger.isDebugLevel()) {
                Logger.debug(getClass(), "initial FULL SYNC  ");
            }


            if (Logger.isDebugLevel()) {
                Logger.debug(getClass(), "Fired FULL SYNC   ");
            }
        }
    }

    /**
     * True when the active network is connected or connecting. It returns false when there is no
     * active network or the lookup throws.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs every message on the download HandlerThread. A DOWNLOAD_BOOK message blocks it until
     * that book's task finishes, so later messages wait in the queue.
     */
    public class BookDownloadHandler extends Handler {


        public BookDownloadHandler(Looper looper) {

            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DOWNLOAD_BOOK:
                    try {

                        String bookId = msg.getData().getString(DOWNLOAD_BOOK_ID);
                        // Returns only after the task's finally block releases the download lock,
                        // or right away when no URL or task is found.
                        fetchDownloadURl(bookId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String failedBookId = msg.getData().getString(DOWNLOAD_BOOK_ID);
                        storage.updateDownloadStatus(failedBookId, 6, 0, null);
                        Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                        intent.putExtra("ItemId", failedBookId);
                        intent.putExtra("DownloadUrl", "connection");
                        sendBroadcast(intent);
                    }


                    break;
                case DOWNLOAD_START:
                    // Listener-only cases return early when nobody is registered; the message is
                    // then dropped.
                    if (mFiledownloadListener == null) {
                        return;
                    }
                    Bundle bundle = msg.getData();
                    mFiledownloadListener.onBookDownloadStart(bundle.getInt(DOWNLOAD_STATUS), bundle.getLong(DOWNLOAD_PROGRESS), bundle.getString(DOWNLOAD_BOOK_ID));

                    Log.e(TAG, "Listener------Start " + bundle.getString(DOWNLOAD_BOOK_ID));

                    break;
                case DOWNLOAD_FINISH:
                    if (mFiledownloadListener == null) {
                        return;
                    }

                    Bundle bundle1 = msg.getData();
                    // Finished events always report progress 100, whatever the bundle holds.
                    mFiledownloadListener.onBookDownloadFinished(bundle1.getInt(DOWNLOAD_STATUS), 100, bundle1.getString(DOWNLOAD_BOOK_ID));
                    Log.e(TAG, "Listener------Finished " + bundle1.getString(DOWNLOAD_BOOK_ID));

                    break;
                case UPDATE_PROGRESS:
                    // Progress messages are read but not forwarded; running tasks report progress
                    // through onProgressUpdate instead.
                    if (mFiledownloadListener == null) {
                        return;
                    }
                    Bundle bundle2 = msg.getData();
                    break;

                case DOWNLOAD_ERROR:
                    // The book is set to status 8 only while a listener is registered; without one
                    // the error message changes nothing.
                    if (mFiledownloadListener != null) {

                        Bundle bundle3 = msg.getData();
                        String bookId = bundle3.getString(DOWNLOAD_BOOK_ID);
                        ShelfItem bookItem = storage.getBookshelfItem(bookId);

                        Log.e(TAG, "Listener------Error " + bookId);

                        if (bookItem != null) {
                            Log.i(TAG, "Error while downloading ------ updating STATUS_UNKNOWN to download");
                            bookItem.setDownloadStatus(8);
                            storage.updateBooksTable(bookItem);
                        }
                    }
                    break;
                default:
                    Log.i(TAG, "Listener------def ");
                    break;
            }
        }
    }

    /**
     * Downloads one book given as the single parameter. The service's download lock is released in
     * the finally block, so fetchDownloadURl waits until this task's copy and extraction are done.
     * An instance can run only once, so a new task is needed per attempt.
     */
    class BookDownloadTask extends AsyncTask<ShelfItem, Integer, String> {

        /**
         * Set at the start of doInBackground. The cancel and progress callbacks read its id, so
         * they rely on the task having started.
         */
        ShelfItem item = null;

        GoogleVersionPreferences preferences;
        ServiceClient serviceClient;
        boolean stopped;
        EPub epub;


        @Override
        protected String doInBackground(ShelfItem... params) {

            boolean isServiseRunning = false;
            try {
                // Compares this service's class with the running services listed by
                // ActivityManager; any failure of that query is treated as not running.
                isServiseRunning = myServiceIsRunning();
                Log.e("bookdownloadservice", "service is running " + isServiseRunning);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("bookdownloadservice", "service is running exception");
                isServiseRunning = false;
            }

            if (isServiseRunning) {


                // Start time for the analytics duration, which therefore covers connection, copy
                // and extraction.
                long itime = System.currentTimeMillis(); // GET START TIME

                ShelfItem shelfItem = params[0];
                this.item = shelfItem;

                try {
                    // ':' and '/' are removed so the id can be used as a file name; "a:b/c"
                    // becomes "abc.tmp".
                    String filename = shelfItem.getId().replace(":", "");

                    filename = filename.replace("/", "");

                    String tempFileName = filename + ".tmp";
                    String tmpfilepath = downloadDirectory + "/" + tempFileName;
                    Log.e("BookDownload", "Temp:" + tmpfilepath);

                    URL url = new URL(shelfItem.getDownloadUrl());

                    // Create a connection to that URL.
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int responceCode = conn.getResponseCode();
                    // follow a permanent redirect once
                    if (responceCode == HttpURLConnection.HTTP_MOVED_PERM) {
                        String locnHeader = conn.getHeaderField("Location");
                        URL locnHeaderURL = new URL(locnHeader);
                        conn = (HttpURLConnection) locnHeaderURL.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                    }

                    // getContentLength returns -1 when the length is unknown or larger than
                    // Integer.MAX_VALUE; later steps treat values of 0 or less as unknown.
                    final int fileSize = conn.getContentLength();

                    fileSizeMb = conn.getContentLength();


                    // 52,428,800 bytes / 1,048,576 = 50.0 MiB. An unknown length gives a tiny
                    // negative value, which passes the space check.
                    fileSizeMb = fileSizeMb / 1048576;

                    Log.i("sasa", "file_size = " + fileSizeMb);

                    boolean isspaceaviable = callFreeSpaceCalculation(shelfItem, fileSizeMb);
                    if (isspaceaviable) {

                        try {
                            File directory = new File(downloadDirectory);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }
                            // The file is opened in overwrite mode, so any bytes left in the temp
                            // file from an earlier attempt are discarded.
                            fileOutputStream = new FileOutputStream(tmpfilepath, false);
                        } catch (FileNotFoundException e2) {
                            e2.printStackTrace();
                            Log.i(TAG, "from FileNotFoundException block");
                            fileNotFound = true;
                            connectionFailed = false;
                        }

                        InputStream inputStream = conn.getInputStream();

                        bufferedInputStream = new BufferedInputStream(inputStream, CHUNK_SIZE);
                        final byte buffer[] = new byte[CHUNK_SIZE];

                        long total = 0;

                        int progress_status = 0;
                        int current_progress = 0;
                        // interrupt is checked before each read, so an interrupt stops the copy
                        // after the current chunk is written.
                        while ((!interrupt) && ((bytesRead = bufferedInputStream.read(buffer, 0, CHUNK_SIZE)) != -1)) {
                            total += bytesRead;
                            if (Logger.isDebugLevel() && fileSize > 0) {
                                Log.d(TAG, "progress****=" + (int) ((total * 100) / fileSize));
                            }

                            fileOutputStream.write(buffer, 0, bytesRead);
                            // Computed in long arithmetic to avoid overflow: 4,194,304 of
                            // 8,388,608 bytes gives 50. With an unknown length it stays 0.
                            progress_status = fileSize > 0 ? (int) ((total * 100) / fileSize) : 0;
                            // Storage and the listener are updated only when the whole percent
                            // changes, so a download makes at most about 100 status writes.
                            if (current_progress != progress_status) {

                                bookdownlod_progress = progress_status;

                                publishProgress(progress_status);

                                if (Logger.isInfoLevel()) {
                                    Log.e(TAG, "progress = " + progress_status);
                                }

                                // Status writes are made under the client's download lock, the
                                // same lock fetchDownloadURl waits on.
                                synchronized (mClient.getDownloadLock()) {
                                    storage.updateDownloadStatus(shelfItem.getId(), 3, progress_status, null);
                                    if (Logger.isDebugLevel()) {
                                        System.out.println("Sending Referes Intent....");
                                    }
                                    current_progress = progress_status;
                                }
                            }
                            // After a cancel the streams are closed here; the next read on the
                            // closed BufferedInputStream throws IOException, which ends the copy
                            // through the generic catch.
                            if (isCancelled()) {
                                Log.e(TAG, "async task is cancled ");
                                Thread.sleep(1);
                                try {
                                    bookdownlod_progress = 0;
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                    bufferedInputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // With an unknown length no percentage was computed, so any bytes received
                        // count as complete and the file is renamed below.
                        if (fileSize <= 0 && total > 0 && !interrupt) {
                            current_progress = 100;
                        }

                        fileOutputStream.flush();
                        fileOutputStream.close();
                        bufferedInputStream.close();


                        // copying done


                        if (interrupt) {
                            // The interrupted branch renames a complete file and writes status 3
                            // but skips extraction; an incomplete file stays as .tmp with status
                            // 7, or status 0 on logout.
                            synchronized (mClient.getDownloadLock()) {
                                if (current_progress == 100) {
                                    preferences = GoogleVersionPreferences.getGoogleAppVersion(BookDownloadService1.this);
                                    preferences.setIsNewBook(shelfItem.getId(), "true");

                                    File from = new File(tmpfilepath);
                                    File to = new File(downloadDirectory + "/" + shelfItem.getFileName());


                                    from.renameTo(to);


                                    storage.updateDownloadStatus(shelfItem.getId(), 3, current_progress, null);


                                } else if (logout) {
                                    storage.updateDownloadStatus(shelfItem.getId(), 0, 0, null);
                                } else {
                                    storage.updateDownloadStatus(shelfItem.getId(), 7, current_progress, null);

                                }

                                Log.d("XYZ********3", interrupt + Thread.currentThread().getName());

                            }
                        } else {


                            // The rename moves the temp file onto the book's file name, and only
                            // at 100 percent.
                            File tempFile = new File(tmpfilepath);
                            File bookFile = new File(downloadDirectory + "/" + shelfItem.getFileName());

                            // Below 100 percent the temp file keeps its name, so bookFile may not
                            // exist when extraction runs.
                            if (current_progress == 100) {
                                preferences = GoogleVersionPreferences.getGoogleAppVersion(BookDownloadService1.this);
                                preferences.setIsNewBook(shelfItem.getId(), "true");
                                tempFile.renameTo(bookFile);
                            }

                            Log.v(TAG, "downloading finished");

                            // The status write and the extraction both happen under the download
                            // lock.
                            synchronized (mClient.getDownloadLock()) {
                                // serviceClient must be set before unZipContent, because
                                // downloadHere and the PDF path read settings from it.
                                serviceClient = BookstoreClient.getInstance(BookDownloadService1.this);
                                preferences = GoogleVersionPreferences.getGoogleAppVersion(BookDownloadService1.this);
                                if (current_progress == 100) {
                                    preferences.setIsNewBook(shelfItem.getId(), "true");
                                    storage.updateDownloadStatus(shelfItem.getId(), 3, current_progress, bookFile.getAbsolutePath());
                                } else if (logout) {
                                    storage.updateDownloadStatus(shelfItem.getId(), 0, 0, null);
                                } else {
                                    storage.updateDownloadStatus(shelfItem.getId(), 7, current_progress, bookFile.getAbsolutePath());
                                }

                                // book is extracting here.
                                Log.d(TAG, "befor unzip content milis " + (System.currentTimeMillis() % 1000));
                                // Extraction runs after every copy that was not interrupted,
                                // whatever progress it reached. For PDFs the result is ignored and
                                // status 2 is written anyway.
                                boolean unzipResult = unZipContent(bookFile.getAbsolutePath());

                                if (shelfItem.isPDF()) {
                                    try {
                                        storage.updateDownloadStatus(shelfItem.getId(), 2, current_progress, bookFile.getAbsolutePath());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (unzipResult) {
                                    Log.e(TAG, "unzipping is successfull");
                                    try {
                                        storage.updateDownloadStatus(shelfItem.getId(), 2, current_progress, bookFile.getAbsolutePath());
                                        // Analytics is sent only for non-PDF books whose
                                        // extraction succeeded; errors in the status write or the
                                        // analytics are printed and skipped.
                                        bookDownloadCompleteAnalytics(shelfItem, itime); // Send Book Download Complete Aws Analytics
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Failed extraction is broadcast under its own action, and
                                    // status 7 is written with no file path.
                                    Intent intent = new Intent("unzippingerror");
                                    intent.putExtra("ItemId", shelfItem.getId());
                                    intent.putExtra("DownloadUrl", "connection");
                                    storage.updateDownloadStatus(shelfItem.getId(), 7, 0, null);
                                    context.sendBroadcast(intent);
                                    bookdownlod_progress = 0;
                                    Log.e(TAG, "unzipping is failed due to some internal problem");
                                }

                                Log.d(TAG, "after unzip content milis " + (System.currentTimeMillis() % 1000));

                            }
                        }

                    } else {
                        // Returning here still runs the finally block, so the download lock is
                        // released and fetchDownloadURl can continue.
                        storage.updateDownloadStatus(shelfItem.getId(), 6, 0, null);
                        Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
                        intent.putExtra("ItemId", shelfItem.getId());
                        intent.putExtra("DownloadUrl", "downloadnu");
                        intent.putExtra("error", "Not enough free space to download the book!");
                        context.sendBroadcast(intent);
                        bookdownlod_progress = 0;
                        return null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "from generic exception block");
                    if (!fileNotFound) {
                        connectionFailed = true;
                    }
                    bookdownlod_progress = 0;
                    return null;

                } finally {
                    // After a 300 ms pause the outcome is reported in priority order: no network
                    // first, then a connection failure (status 7), then a missing file (status 6).
                    // Each flag is cleared once it is handled.
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Intent intent;
                    if (!(isOnline())) {
                        disconnect = true;
                        connectionFailed = false;
                        context.sendBroadcast(connectionchange);
                        bookdownlod_progress = 0;
                    } else if (connectionFailed) {
                        connectionFailed = false;

                        intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");

                        intent.putExtra("ItemId", shelfItem.getId());
                        intent.putExtra("DownloadUrl", "connection");
                        Log.i(TAG, "from exceptioncatch final block");

                        StorageFactory.getInstance(context).getStorage().updateDownloadStatus(shelfItem.getId(), 7, 0, null);


                        context.sendBroadcast(intent);
                        bookdownlod_progress = 0;
                    } else if (fileNotFound) {
                        fileNotFound = false;
                        Log.i(TAG, "from fileNotFoundException final block");

                        intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");

                        intent.putExtra("ItemId", shelfItem.getId());
                        intent.putExtra("DownloadUrl", "fileNotFoundException");
                        intent.putExtra("error", "File not found!");
                        storage.updateDownloadStatus(shelfItem.getId(), 6, 0, null);
                        context.sendBroadcast(intent);
                        bookdownlod_progress = 0;
                    }


                    // Always reached on the network path, whether the copy succeeded, failed or
                    // returned early, so the handler thread waiting in fetchDownloadURl is woken.
                    notifyOtherDownloadThreadAndUpdateQueue();

                    // Closes the streams again for paths that left the try early. Errors from
                    // streams that are already closed or were never opened are printed and
                    // ignored.
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        bufferedInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached only when the try completed without returning, so onPostExecute reports
                // a finished download.
                return "success";
            } else {
                // When the service is not found running, the task cancels itself without touching
                // the network; AsyncTask then calls onCancelled instead of onPostExecute.
                cancel(true);

                Log.e(TAG, "cancel in doinbackground status" + getStatus());


                bookdownlod_progress = 0;


            }
            return null;
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            Log.e("cancleDownloading", "onCancelled(s)");

            try {
                String filename = item.getId().replace(":", "").replace("/", "");
                String tempFileName = filename + ".tmp";
                String tmpfilepath = downloadDirectory + "/" + tempFileName;

                Log.e("cancleDownloading", "onCancelled(s) temp file path=" + tmpfilepath);

                deleteFiles(tmpfilepath);

            } catch (Exception e) {
                Log.e("cancleDownloading", "onCancelled(s) exception");
            }


        }

        @Override
        protected void onPreExecute() {


            super.onPreExecute();
            Log.e("BookdownloadTask", "pre execute");
            Log.e("BookdownloadTask", "start Time " + System.currentTimeMillis());
            bookdownlod_progress = 0;


        }


        /**
         * Runs on the main thread. A missing listener throws a NullPointerException, which is
         * caught and printed.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {

            try {
                mFiledownloadListener.onProgressupdate(UPDATE_PROGRESS, values[0], item.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onProgressUpdate(values);
        }

        /**
         * Removes the path with an external "rm -r" process, which also handles directories such
         * as the extraction cache. exec does not wait for the process, so the path may still exist
         * right after this returns.
         */
        public void deleteFiles(String tmpfilepath) {

            File file = new File(tmpfilepath);

            if (file.exists()) {


                String[] deleteCmd = new String[]{"rm", "-r", tmpfilepath};
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(deleteCmd);
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }


        @Override
        protected void onCancelled() {

            super.onCancelled();

            Log.e(TAG, "onCancelled");


            try {
                String filename = item.getId().replace(":", "").replace("/", "");
                String tempFileName = filename + ".tmp";
                String tmpfilepath = downloadDirectory + "/" + tempFileName;

                Log.e(TAG, "onCancelled temp file path=" + tmpfilepath);

                deleteFiles(tmpfilepath);

            } catch (Exception e) {
                Log.e(TAG, "onCancelled exception");
            }


        }

        /**
         * Unpacks the book, decrypting it when the item has an encryption key, into a cache
         * directory built from the user id and book id. Login levels "2" and "3" take the user id
         * from getcpUid, all others from getuId. On any parse failure the cache directory is
         * deleted and false is returned.
         */
        private boolean downloadHere(ShelfItem shelfItem) {


            String directoryname = context.getExternalFilesDir(null).getAbsolutePath() + File.separatorChar + "Android/data/com.zendanor.elsapac.android.ebookstore/book";
            String directoryname_book = context.getExternalFilesDir(null).getAbsolutePath() + File.separatorChar + "Android/data/com.zendanor.elsapac.android.ebookstore/ebooks";

            // The epub is read from the ebooks directory under the raw book id plus ".epub", which
            // is built independently of the file name the download was renamed to.
            String filename = directoryname_book + File.separatorChar + shelfItem.getId() + ".epub";

            preferences = GoogleVersionPreferences.getGoogleAppVersion(BookDownloadService1.this);
            Log.d(TAG, "DownloadBookQueue unZipContent item.getId() = " + shelfItem.getId());

            boolean decriptionresult = false;

            String loginlevel = serviceClient.getSetting().get("loginlevel");
            String userKey = shelfItem.getEncKey();

            if (loginlevel != null && (loginlevel.equals("2") || loginlevel.equals("3"))) {

                try {


                    String uId = preferences.getcpUid();
                    cacheDirectory = directoryname + File.separatorChar + uId + File.separatorChar + shelfItem.getId() + File.separatorChar;
                    ExtractEpub ePubParser = new ExtractEpub(cacheDirectory, filename, context, shelfItem);
                    if (userKey != null) {
                        Log.d("PATH_FILE", "DownloadBookQueue encKey!=null");
                        try {
                            // Password-protected books are opened with the item's encryption key;
                            // the audiobook flag is passed on to the parser.
                            book = ePubParser.readPasswordProtectedEpub(filename, userKey, shelfItem.isAudioBook());
                            decriptionresult = true;
                        } catch (ParserException e) {
                            e.printStackTrace();
                            Log.d("PATH_FILE", "DownloadBookQueue encKey!=null catch block book is deleted");
                            decriptionresult = false;
                        }
                    } else {
                        try {
                            book = ePubParser.read(filename);
                            decriptionresult = true;
                        } catch (ParserException e) {
                            e.printStackTrace();
                            Log.d("PATH_FILE", "DownloadBookQueue encKey==null catch block book is deleted");
                            decriptionresult = false;
                        }
                    }


                } catch (Exception e1) {
                    e1.printStackTrace();
                    decriptionresult = false;
                }
            } else {
                String uId = preferences.getuId();
                cacheDirectory = directoryname + File.separatorChar + uId + File.separatorChar + shelfItem.getId() + File.separatorChar;
                Log.d("ReaderApp", "DownloadBookQueue unZipContent cacheDirectory = " + cacheDirectory);
                Log.d("ReaderApp", "DownloadBookQueue unZipContent filepath = " + filename);
                ExtractEpub ePubParser = new ExtractEpub(cacheDirectory, filename, context, shelfItem);
                if (userKey != null) {
                    Log.d("PATH_FILE", "DownloadBookQueue encKey!=null");
                    try {
                        book = ePubParser.readPasswordProtectedEpub(filename, userKey, shelfItem.isAudioBook());
                        decriptionresult = true;
                    } catch (ParserException e) {
                        e.printStackTrace();
                        Log.d("PATH_FILE", "DownloadBookQueue encKey!=null catch block book is deleted");
                        decriptionresult = false;
                    }
                } else {
                    Log.d("PATH_FILE", "DownloadBookQueue encKey==null");
                    try {
                        book = ePubParser.read(filename);
                        decriptionresult = true;
                    } catch (ParserException e) {
                        e.printStackTrace();
                        Log.d("PATH_FILE", "DownloadBookQueue encKey==null catch block book is deleted");
                        decriptionresult = false;
                    }

                }
            }


            if (decriptionresult) {

                return true;

            } else {
                // Removing the partly extracted cache means a later retry starts from an empty
                // directory.
                deleteFiles(cacheDirectory);
                return false;

            }
        }


        /**
         * Returns true for every PDF, and for EPUB and audio books only when downloadHere
         * succeeds; a non-null epub or any other format returns false.
         */
        private boolean unZipContent(String filepath) {

            Log.d(TAG, "inside unzipcontent ");


            if (item.isEPUB()) {

                if (epub == null) {
                    if (Logger.isDebugLevel()) {
                        Logger.debug(getClass(), " Extracting EPUB " + serviceClient.getBooksCacheDirectory());
                    }

                    boolean decriptionresult = false;
                    try {
                        decriptionresult = downloadHere(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return decriptionresult;
                }
                return false;
            } else if (item.isPDF()) {

                String loginlevel = serviceClient.getSetting().get("loginlevel");
                // Decryption of the PDF is skipped for login level "1" or when no level is stored.
                if (loginlevel != null && !loginlevel.equals("1")) {
                    if (mDownloadUrlPreferences != null) {
                        Log.e("BOOK_ID", item.getId() + "_" + item.getFormat());

                        String value = mDownloadUrlPreferences.getString(item.getId(), "");
                        String[] values = value.split("@");
                        // Needs a stored value with at least three "@" parts. An entry with fewer
                        // parts throws ArrayIndexOutOfBoundsException here, which reaches
                        // doInBackground's generic catch.
                        String isbnNo = values[1];
                        String product_id = values[2];

                        BookExtractionUtil.decryptPDFBook(filepath, isbnNo, product_id, item, BookDownloadService1.this);

                    }

                }
                return true;

            } else if (item.isAudioBook()) {
                if (epub == null) {
                    if (Logger.isDebugLevel()) {
                        Logger.debug(getClass(), " Extracting EPUB " + serviceClient.getBooksCacheDirectory());
                    }

                    boolean decriptionresult = false;
                    try {
                        decriptionresult = downloadHere(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return decriptionresult;
                }
                return false;


            }

            return false;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("BookDownloadTask", "end Time " + System.currentTimeMillis());
            bookdownlod_progress = 0;


            if ((result != null)) {


                try {

                    // Reports status 5 at progress 100. If no listener is registered, the
                    // exception is caught and a refresh broadcast is sent instead.
                    mFiledownloadListener.onBookDownloadFinished(5, 100, item.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("exception ", "exception of listener");

                    refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
                    refreshIntent.putExtra("refresh", "refreshUpdate");
                    sendBroadcast(refreshIntent);

                }

                try {

                    concurrentHashMap_asynctask.remove(item.getId());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("BookDownloadTask", "onPostExecute status null ");
                try {

                    refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
                    refreshIntent.putExtra("refresh", "refreshUpdate");
                    sendBroadcast(refreshIntent);

                    concurrentHashMap_asynctask.remove(item.getId());

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

        }

        /**
         * The flag must be cleared before notify: the waiter re-checks it in its loop and would
         * otherwise wait again. notify wakes one waiter, which is enough because only the handler
         * thread waits here.
         */
        private void notifyOtherDownloadThreadAndUpdateQueue() {
            interrupt = false;
            mClient.setIsDownloadLocked(false);
            synchronized (mClient.getDownloadLock()) {

                mClient.getDownloadLock().notify();
            }
        }
    }

    /**
     * Lists running services through ActivityManager and matches on this class's name; it returns
     * false when none matches.
     */
    public boolean myServiceIsRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BookDownloadService1.class.getName().equals(service.service.getClassName())) {
                return true;
            }

        }

        return false;
    }

    /**
     * Reports download time and file size for a finished book. The stored size text is read in
     * decimal units: "12.5 MB" gives 12.5 × 1000 × 1000 = 12,500,000, and "800 KB" gives 800,000.
     * Any other text, or no size, gives 0.
     */
    public void bookDownloadCompleteAnalytics(ShelfItem item, long downloadstartTime) {

        String format = "";

        // isEPUB is tested before isEPUB3, so an item for which both are true is reported as
        // "epub".
        if (item.isPDF()) {
            format = "pdf";
        } else if (item.isEPUB()) {
            format = "epub";
        } else if (item.isEPUB3()) {
            format = "epub3";
        }

        long downloadendTime = System.currentTimeMillis(); // Get Book Download End Time
        String size = item.getFileSize();

        Long bookSize = 0L;
        if (size != null) {
            if (size.contains("MB") || size.contains("mb")) {
                double finalSize;
                if (size.contains("MB")) {
                    // Only the text before the unit is parsed; non-numeric text throws
                    // NumberFormatException, which the caller in doInBackground catches.
                    String trim = size.split("MB")[0].trim();
                    finalSize = Double.parseDouble(trim);
                } else {
                    String trim = size.split("mb")[0].trim();
                    finalSize = Double.parseDouble(trim);
                }
                finalSize = finalSize * 1000;
                bookSize = (long) (finalSize * 1000);
            } else if (size.contains("KB") || size.contains("kb")) {
                double finalSize;
                if (size.contains("KB")) {
                    String trim = size.split("KB")[0].trim();
                    finalSize = Double.parseDouble(trim);
                } else {
                    String trim = size.split("kb")[0].trim();
                    finalSize = Double.parseDouble(trim);
                }
                bookSize = (long) (finalSize * 1000);
            }
        }
        // Measured from the start of doInBackground, so it includes extraction time as well as the
        // transfer.
        long bookDownloadTime = downloadendTime - downloadstartTime; // Get Book Download Time
        createBookDownloadCompleteEvent(bookDownloadTime, item.getId(), format, bookSize);
    }

    /**
     * Converts the format string to the numeric code the event helper expects; any string other
     * than the three listed keeps 0. No event is recorded when the analytics manager is not
     * available.
     */
    public void createBookDownloadCompleteEvent(long bookdownload_time, String bookId, String fileFormat, long bookSize) {


        AWSEvents awsInstance = AWSEvents.getInstance(NetworkUtil.context);
        Log.d("AWS", "createBookDownloadCompleteEvent bookId =" + bookId + " format = " + fileFormat);
        int format = 0;
        switch (fileFormat) {
            case "pdf":
                format = 8;
                break;
            case "epub":
                format = 7;
                break;
            case "epub3":
                format = 9;
                break;
            default:
                break;

        }

        if (awsInstance.getMobileAnalyticsManager() != null) {
            AnalyticsEvent event = awsInstance.getMobileAnalyticsManager().getEventClient()
                    .createEvent("bookDownloadComplete")
                    .withMetric("fileSize", (double) bookSize)
                    .withMetric("bookDownloadTime", (double) bookdownload_time);
            event.addAttribute("screenName", "Bookshelf"); // Screen Name
            awsInstance.addBookId(event, bookId);  // Book Id

            awsInstance.addFileFormat(event, format); // File Format

            // The boolean returned after adding common attributes is passed straight to
            // awsRecordEvents together with the event.
            boolean eventdetails = awsInstance.addCommonAttribute(event, true);
            awsInstance.awsRecordEvents(event, eventdetails);
        }
    }


}
