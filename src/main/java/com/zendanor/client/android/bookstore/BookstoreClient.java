/*
 * Serves as the app's single client for a bookstore server and local Storage. init loads settings
 * from storage or the deviceconfig.properties asset, derives the server URLs, and may wait for the
 * first page of an initial catalog sync. Catalog, category and bookshelf syncs page through
 * responses, store items, save a sync anchor and broadcast a refresh. Offline annotation syncs
 * pair a builder that sets isBookmarkEmptyRequest or isHighlightEmptyRequest with a synchronized
 * method that reads the flag, posts, parses with JSONParser and saves a timestamp. Logins store
 * the user id under AuthSettings; logout clears it along with user files and timestamps.
 */
package com.zendanor.client.android.bookstore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bookstore.webservice.download.DownloadImageQueue;
import com.zendanor.client.android.bookstore.webservice.download.ThumbnailManager;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.bookstore.dao.model.AuthSettings;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;
import java.io.BufferedInputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.pm.PackageManager;
import android.content.ContentProviderResult;
import android.content.pm.PackageInfo;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import android.content.ContentProviderOperation;
import com.zendanor.android.commons.AESEncryption;
import com.zendanor.android.commons.StringUtil;
import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bookstore.webservice.parser.SyncCatlog;
import com.zendanor.client.android.bsa.dao.model.BookCopyData;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.CopyCountData;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import android.provider.Settings;
import com.zendanor.client.android.bookstore.webservice.parser.Mybookshelf;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.platform.api.task.AES256Key;
import com.zendanor.client.platform.api.task.GetRequest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.epub.vo.ImageShelfVO;
import java.net.MalformedURLException;
import java.util.Properties;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.RequiresApi;
import com.zendanor.client.android.commons.R;
import java.net.URL;
import java.util.Calendar;
import android.os.AsyncTask;
import java.util.Iterator;

public class BookstoreClient implements ServiceClient {
    private static final String SYNC_PARAMS_APP_VER = "appVer";
    private static final String SYNC_PARAM_BOOKMARKS = "bookmarks";
    private static final String SYNC_PARAM_HIGHLIGHTS = "highlights";
    private static final String SYNC_PARAM_INSERT_BOOKMARK = "insertRecord";
    private static final String SYNC_PARAM_UPDATE_BOOKMARK = "updateRecord";
    private static final String SYNC_PARAM_DELETE_BOOKMARK = "deleteRecord";
    private static final int PAGE_LIMIT = 20;
    /**
     * Set once by getInstance and returned to every later caller. The PDF sync methods also pass
     * it to JSONParser along with the response.
     */
    private static ServiceClient instance = null;
    /**
     * Public and mutable. makeOpenIDAuthRequest replaces uId, email and name with the user_id,
     * email and name fields of the OpenID data; before that they hold the literals shown.
     */
    public static String uId = "uid";
    public static String uId1 = "uid1";
    public static String email = "email";
    public static String name = "name";
    private static final String SYNC_PARAM_DEVICE_ID = "deviceId";
    private static final String SYNC_PARAM_DEV_ID = "devId";
    private static final String SYNC_PARAM_API_KEY = "apiKey";
    private static final String SYNC_PARAM_LAST_SYNC = "lastSyncTime";
    /**
     * Suffix appended to each timestamp key below, and also the separator createBookMarkRequest
     * splits a stored page range on. Other methods write "@" inline, so that literal and this
     * constant must stay equal for the keys to match.
     */
    private static final String EXTRA_STRING = "@";
    private static final String PDF_SYNC_PARAM__APPVER = "appVer";
    private static final String PDF_SYNC_PARAM__UID = "uid";
    private static final String PDF_SYNC_PARAM__DEVID = "devId";
    private static final String PDF_SYNC_PARAM__DEVICE = "deviceId";
    private static final String PDF_SYNC_PARAM__LOCAL = "local";
    private static final String PDF_SYNC_PARAM__LASTSYNC = "lastsynctime";
    private static final String PDF_SYNC_PARAM__IPC_ACCOUNT_ID = "IPCAccountId";
    private static final String PDF_SYNC_PARAM__IPCMODALBOOKID = "IPCMODALBOOKID";
    private static final String PDF_SYNC_HIGHLIGHTS = "highlights";
    private static final String PDF_SYNC_NOTES = "notes";
    private static final String PDF_SYNC_NOTES_API_KEY = "apikey";

    /**
     * Preference key prefixes for EPUB sync timestamps, each used with "@" appended. getTimeStamp
     * reads them, the sync methods write the server's timestamp after a parsed response, and
     * logout and RemoveExistingUserInfo reset several of them to "0".
     */
    private static String ONLINE_SYNC_TIMESTAMP_BOOKMARK = "onlineBookmarkSyncTimeStamp";
    private static String ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES = "onlineHilitesSyncTimeStamp";
    private static String OFFLINE_SYNC_TIMESTAMP_BOOKMARK = "offlineBookmarkSyncTimeStamp";
    private static String OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES = "offlineHilitesSyncTimeStamp";
    private static String ONLINE_CPSYNC_TIMESTAMP_BOOKMARK ="onlineBookmarkCpSyncTimeStamp";

    /**
     * PDF counterparts, read by getPDFTimeStamp. The notes keys go through the highlight getters
     * and setters of GoogleVersionPreferences, so notes and highlights differ only by key.
     */
    private static String ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK = "onlineBookmarkSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK = "offlineBookmarkSyncPdfTimeStamp";
    private static String ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES = "onlineHilitesSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES = "offlineHilitesSyncPdfTimeStamp";
    private static String ONLINE_SYNC_PDF_TIMESTAMP_NOTES = "onlineNotesSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_NOTES = "offlineNotesSyncPdfTimeStamp";

    /**
     * Replaced by makeOpenIDAuthRequest with custom_attributes.Elan_ID, which it also writes to
     * the "prefs" SharedPreferences.
     */
    public static String Elan_ID = "elanID";
    private static final String LOGIN__API_VER = "version";
    private static final String LOGIN_PARAMS_APP_VER = "appVer";
    private static final String LOGIN_PARAMS_USERNAME = "uname";
    private static final String LOGIN_PARAMS_PASSWORD = "pass";
    private static final String LOGIN_PARAMS_DEVICE_ID = "deviceId";
    private static final String LOGIN_PARAMS_LOCAL = "local";
    private static final String LOGIN_PARAMS_LOCALE = "local";
    private static final String REQUEST_COPY = "request";
    private static final String PARAM_USERID = "userId";
    private static final String PARAM_VERSION = "version";
    private static final String COPY_UID = "userId";
    private static final String COPY_TEXT = "copyText";
    private static final String COPYTEXT_LENGTH = "copyTextLength";
    private static final int CP_BOOK = 0;
    private static final int RETAIL_BOOK = 1;
    private static final String BOOK_ID="bookId";
    private static final String PRINT_UID="userId";
    /**
     * Settings key for the signed-in user's id. The methods below spell the same key as a literal,
     * so isSignedUp, getUserId and getBookId all read what the login methods write.
     */
    public static final String AUTH_SETTINGS = "AuthSettings";
    public static final String PREFS = "PREFS";
    private static final String URI_USER_LOGIN = "/login";
    private static final String URI_REGISTER = "/register";
    private static final String URI_DEREGISTER = "/deregisterdevice";
    private static final String URI_GETCATEGORIES = "/getcategories";
    private static final String URI_PRODUCT = "/product";
    private static final String URI_SYNCCATALOGUE = "/synccatalogue";
    private static final String URI_MYBOOKSHELF = "/mybookshelf";
    private static final String URI_BOOKDOWNLOADURL = "/bookdownloadurl";
    private static final String URI_COPYURL = "/api/v2.0/epub/getOfflineConfiguration";
    private static final String URI_PRINT_CONFIGURATION = "/api/v2.0/epub/getOfflinePrintConfiguration";
    private static final String URI_SYNC_ONLINE_BOOKMARKS = "/api/v2.0/epub/syncOnlineBookmarks";
    private static final String URI_SYNC_ONLINE_HIGHLITES = "/api/v2.0/epub/syncOnlineHighlights";
    private static final String URI_SYNC_PDF_ONLINE_BOOKMARKS = "/webcall/synconlineuserbookmarks";
    private static final String URI_SYNC_PDF_ONLINE_HIGHLIGHTS = "/webcall/synconlinepdfhighlights";
    private static final String URI_SYNC_PDF_OFFLINE_BOOKMARKS = "/webcall/syncofflineuserbookmarks";
    private static final String URI_SYNC_PDF_OFFLINE_HIGHLIGHTS = "/webcall/syncofflinepdfhighlights";
    private static final String URI_SYNC_PDF_ONLINE_NOTES = "/webcall/synconlineusernotes";
    private static final String URI_SYNC_PDF_OFFLINE_NOTES = "/webcall/syncofflineusernotes";
    private static final String URI_SYNC_OFFLINE_BOOKMARKS = "/api/v2.0/epub/syncOfflineBookmarks";
    private static final String URI_SYNC_OFFLINE_HIGHLITES = "/api/v2.0/epub/syncOfflineHighlights";

    private static final String TAG_DOWNLOAD_CONFIG_FILE = "Config File Download";
    private static final String FILE_EXTENTION_ON_SERVER = ".xml";
    private static final int CHUNK_SIZE = 8192;
    /**
     * Static, so shared by every instance. getJSONCopyRequestObject and getJSONPrintRequestObject
     * read these as they stand. An unset request is null, which JSONObject.put turns into a
     * missing key, and the ints default to 0.
     */
    private static String request;
    private static int userId;
    private static int bookId;

    /**
     * Scratch coordinates filled while parsing a PDF selection range in createHighlightPDFRequest
     * and createNotesPDFRequest. As instance fields they keep their values between items and
     * between calls.
     */
    private String X1;
    private String X2;
    private String Y1;
    private String Y2;
    /**
     * Chooses the preference key in getTimeStamp and getPDFTimeStamp. EPUB values match only in
     * getTimeStamp and PDF values only in getPDFTimeStamp. Any other pairing, and NONE, yields a
     * null timestamp.
     */
    private enum SelectionType {
        ONLINE_BOOKMARK, ONLINE_HIGHLITES, OFFLINE_BOOKMARK, OFFLINE_HIGHLITES,
        NONE, OFFLINE_PDF_BOOKMARK, ONLINE_PDF_BOOKMARK, ONLINE_PDF_HIGHLIGHTS, OFFLINE_PDF_HIGHLIGHTS, ONLINE_PDF_NOTES , OFFLINE_PDF_NOTES}


    private String displayBuyButton;
    /**
     * androidDeviceId and locale are assigned only on init's first-run path, when no stored
     * settings exist. devicelocalId holds the same ANDROID_ID but is set on every init.
     */
    private String androidDeviceId;
    private Map<String, String> settings;
    private AuthSettings auth;
    /**
     * host is the server.url setting, and serverURL is host followed by server.api.version. Both
     * are set by init and again by setHost.
     */
    private String serverURL;
    private String host;
    private String locale;
    private String downloadDirectory;
    private String loginURL;
    /**
     * Created on the first addToDownloadBasket call and reused after that. logout and
     * RemoveExistingUserInfo drain its queue of book ids.
     */
    private DownloadBookQueue basket;
    private DownloadImageQueue imageBasket;
    /**
     * Handed out by getDownloadLock for callers to synchronize on; nothing in this class locks it.
     * isDownloadLocked is a separate flag that starts TRUE and changes only through
     * setIsDownloadLocked.
     */
    private Object downloadLock = new Object();
    private Boolean isDownloadLocked = Boolean.TRUE;
    /**
     * Two JSONParser instances built from the same context. jParser parses login, catalog,
     * category and bookshelf responses; jsonParser parses annotation sync and print configuration
     * responses.
     */
    private JSONParser jParser;
    public String username;
    private TelephonyManager telephonyManager;
    private String devicelocalId;
    /**
     * Handshake between init and the initial sync thread. It becomes true under lock when the
     * first catalog page arrives or the sync ends, which releases init's wait.
     */
    private boolean isFirstPageSynched;
    /**
     * Read at the start of doSync, doSyncCatalog, getAllArticleDetails and getAllIssueDetails. The
     * catalog syncs set it and clear it in their finally blocks.
     */
    private boolean isSyncInProgress;
    private ConcurrentLinkedQueue<String> concurrentLinkedQueue = new ConcurrentLinkedQueue<String>();
    private Context context;
    private Storage storage;
    /**
     * Fetched once in the constructor and holds every sync timestamp. mGooglePreferences comes
     * from the same factory but is fetched again at many call sites.
     */
    private GoogleVersionPreferences mVersionPreferences;
    private Security mSecurity;
    private JSONParser jsonParser;
    /**
     * Holds only the publisher_update flag, which setLatestSyncAnchor writes and
     * getPublisherUpdated reads.
     */
    private SharedPreferences mPublisherUpdatePreferences;
    /**
     * Reused for every refresh broadcast. The login methods add a "login" extra of true to this
     * same object, and no method here removes it, so later broadcasts, including logout's, carry
     * it too.
     */
    private Intent refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
    private Intent loadBookshelfIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.bookshelf");

    /**
     * Taken from the privatekey setting by init; login and createNewAccount use it to encrypt the
     * password before posting.
     */
    private String privatekey;
    /**
     * Declared as Object but holding strings, which JSONObject stores as given. appVersion goes
     * into annotation and common requests, while login sends its own appVer literal.
     */
    private Object appVersion = "3.3.0.1";
    private Object apiVersion_download = "5.1";
    private Object local = "en";
    /**
     * Set by the bookmark builders and, for isHighlightEmptyRequest, by the highlight and PDF
     * notes builders. Each is true only when the insert, update and delete arrays are all empty.
     * The offline sync methods read the flag right after building, inside synchronized methods, so
     * another synchronized sync cannot overwrite it in between.
     */
    private boolean isBookmarkEmptyRequest;
    private boolean isHighlightEmptyRequest;

    /**
     * Monitor for init's wait on the initial sync; isFirstPageSynched is the condition it guards.
     */
    private Object lock = new Object();
    private boolean isSignedOut=true;
    /**
     * Issue ids added by setIssue. Because it is a set, getIssueCount counts each id once.
     */
    public Set<String> issuesList = new HashSet<String>();
    private List<ShelfItem> backup;
    BufferedInputStream a = null;
    /**
     * Fetched again at many call sites and null until the first of them runs. That is why
     * getJSONRequestObject and isPreviousUser test it for null.
     */
    private GoogleVersionPreferences mGooglePreferences;

    /**
     * Order matters here. Storage, security, preferences and both parsers must exist before init,
     * because init reads settings from storage and may start doSync, which parses and stores
     * catalog pages. init can block until the first page arrives, and the download directory is
     * prepared only after it returns.
     */
    private BookstoreClient(Context context) {
        this.jParser = new JSONParser(context);
        this.context = context;
        storage = StorageFactory.getInstance(context).getStorage();
        mSecurity = SecurityProvider.getSecurityModule(context, 0);
        mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        jsonParser = new JSONParser(context);
        mPublisherUpdatePreferences = context.getSharedPreferences("pubslisher_date", 0);
        ThumbnailManager.setCacheMemory(context);

        this.init();
        this.initDownloadDirectory();
    }

    /**
     * Clears the signed-in user's data: pending downloads, stored settings,
     * bookshelf, bookmarks, downloaded files and sync timestamps.
     */
    private void RemoveExistingUserInfo() {
        // getBackup is called a second time for the clear, so the list Storage returns is cleared
        // in place.
        if (storage.getBackup() != null) {
            storage.getBackup().clear();
        }
        DownloadBookQueue basket = this.basket;
        // Queued download ids are dropped only for login levels other than 2 and 3; for those two
        // levels the queue keeps its items. ConcurrentLinkedQueue has a weakly consistent
        // iterator, so removing entries while iterating does not throw.
        if (basket != null) {
            if (!basket.concurrentQueue.isEmpty()) {
                for (String queuedId : this.basket.concurrentQueue) {
                    String loginlevel = getSetting().get("loginlevel");
                    if (!loginlevel.equals("2") && !loginlevel.equals("3")) {
                        // stop the running download if it is the one being removed
                        if (this.basket.concurrentQueue.peek().equals(queuedId)) {
                            this.basket.setStop(true, true);
                        }
                        this.basket.concurrentQueue.remove(queuedId);
                    }
                }
            }
            // If no queued ids remain but the queue's worker is still running, it is told to stop.
            if (this.basket.concurrentQueue.isEmpty() && this.basket.isRunning()) {
                this.basket.setStop(true, true);
            }
        }
        // Both the cached settings map and storage lose the user id and the catalog anchor. A null
        // in the map is what isSignedUp and getUserId treat as signed out.
        storage.deleteSetting("AuthSettings");
        settings.put("AuthSettings", null);
        settings.put("app.catlogs.syncanchor", null);
        // The local bookshelf rows, the bookshelf anchor, all bookmarks and the download states
        // are cleared, so the next bookshelf and catalog syncs run without an anchor.
        storage.deleteMyBookshelf(0);
        storage.deleteSetting("app.bookshelf.syncanchor");
        storage.deleteSetting("app.catlogs.syncanchor");
        deleteAllBookmarkDatabase();
        storage.updateDownloadStatus();
        // The user id is read from the preferences before the paths are built. Each deleteFiles
        // call starts an rm process and returns without waiting for it.
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        String userUid = mGooglePreferences.getuId();
        deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/book/"
                + userUid);
        deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/"
                + userUid + ".pdf");
        // Sets six timestamp keys to "0". The PDF bookmark and PDF highlight keys are not among
        // them, so their stored timestamps survive this method.
        mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + EXTRA_STRING, "0");
        mVersionPreferences.setOfflineBookmarkTimestamp(OFFLINE_SYNC_TIMESTAMP_BOOKMARK + EXTRA_STRING, "0");
        mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING, "0");
        mVersionPreferences.setOnlineHilitesTimestamp(OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES + EXTRA_STRING, "0");
        mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_NOTES + EXTRA_STRING, "0");
        mVersionPreferences.setOnlineHilitesTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_NOTES + EXTRA_STRING, "0");
    }

    /**
     * This method creates request for expanded request method to sync bookmark
     * info to online server.
     *
     * @param shelfItem
     * @return jsonObject
     * @throws JSONException
     */

    private JSONObject createBookMarkRequest(ShelfItem shelfItem) throws JSONException {
        // Splits the book's stored EPUB bookmarks into insert, update and delete arrays. A
        // serverId of 0 goes to insert whatever its status. A serverId above 0, not updated and
        // status 1 goes to update. Status 0 with a serverId above 0 goes to delete. Any other
        // item, such as an updated one already on the server, is left out of the request.
        List<EpubSelectionItem> allBookmarkList = getAllEpubBookmarks(shelfItem.getId());
        JSONObject requestParams = new JSONObject();
        // Reset first so a previous call's value never carries into this request; the real value
        // is set at the end.
        isBookmarkEmptyRequest = false;

        JSONArray insertJsonArary = new JSONArray();
        JSONArray updateJsonArary = new JSONArray();
        JSONArray deleteJsonArary = new JSONArray();
        JSONObject object;
        for (int i = 0; allBookmarkList != null && i < allBookmarkList.size(); i++) {

            object = new JSONObject();
            EpubSelectionItem items = allBookmarkList.get(i);
            getSetting().get("loginlevel").equalsIgnoreCase("1");

            String bookId = items.getBookId();
            // Per-book preferences file. The current page is read as an int, default 0, and is
            // sent as text when the book has no stored range.
            SharedPreferences mPrefreneces = context.getSharedPreferences("Epub3Preferences"+bookId, 0);
            String currentpageText = String.valueOf(mPrefreneces.getInt("Currentpage", 0));


            String bookPrefID = "EpubBookSettings";
            SharedPreferences myPrefrences = context.getSharedPreferences(bookPrefID, 0);
            // EpubBookSettings stores a range per shelf item id, with a page number before "@".
            // For example, "12@300" gives pageNo 12, while actBookmark takes the item's own
            // selection range. A non-numeric first part makes Integer.parseInt throw
            // NumberFormatException, which this method does not catch.
            String range = myPrefrences.getString(shelfItem.getId(), null);

            if (items.getServerId() == 0) {
                object.put("damsId", bookId);
                object.put("serverId", items.getServerId());
                object.put("opfId", items.getOpfId());
                object.put("offlineId", Integer.toString(items.getSelectionId()));
                object.put("origin", "OFFLINE");
                object.put("createdDate", items.getSelectionCreationDate());
                // JSONObject.put with a null value removes the key, so modifiedDate is left out of
                // inserts.
                object.put("modifiedDate", null);
                object.put("selectionTitle", items.getSelectionDisplayTitle());

                if (range != null) {
                    String[] totalPages = range.split(EXTRA_STRING);
                    int currentpage = Integer.parseInt(totalPages[0]);
                    object.put("actBookmark", items.getSelectionRange());
                    object.put("pageNo", currentpage);
                } else {
                    object.put("pageNo", currentpageText);
                    object.put("actBookmark", currentpageText);
                }

                insertJsonArary.put(object);

            } else if (items.getServerId() > 0 && !items.getUpdated() && items.getStatus() == 1) {

                // Updates send the creation date as modifiedDate, together with status "1" and
                // path "DEVICE".
                object.put("opfId", items.getOpfId());
                object.put("damsId", bookId);
                object.put("serverId", items.getServerId());
                object.put("createdDate", items.getSelectionCreationDate());
                object.put("offlineId", Integer.toString(items.getSelectionId()));
                object.put("modifiedDate", items.getSelectionCreationDate());
                object.put("selectionTitle", items.getSelectionDisplayTitle());
                object.put("status", "1");
                object.put("path", "DEVICE");

                if (range != null) {
                    String[] totalPages = range.split(EXTRA_STRING);
                    int currentpage = Integer.parseInt(totalPages[0]);
                    object.put("actBookmark", items.getSelectionRange());
                    object.put("pageNo", currentpage);
                } else {
                    object.put("pageNo", currentpageText);
                    object.put("actBookmark", currentpageText);
                }

                updateJsonArary.put(object);

            } else if (items.getStatus() == 0 && items.getServerId() > 0) {
                // Deletes carry only the server id, as a string, and the book id.
                object.put("serverId",
                        Integer.toString(items.getServerId()));
                object.put("damsId", bookId);
                deleteJsonArary.put(object);
            }

        }

        requestParams.put(SYNC_PARAM_INSERT_BOOKMARK, insertJsonArary);
        requestParams.put(SYNC_PARAM_UPDATE_BOOKMARK, updateJsonArary);
        requestParams.put(SYNC_PARAM_DELETE_BOOKMARK, deleteJsonArary);

        // True only when all three arrays are empty; syncOfflineBookMarks then skips the request.
        isBookmarkEmptyRequest = insertJsonArary.length() != 0 ? false : (updateJsonArary.length() != 0 ? false : (deleteJsonArary.length() != 0 ? false : true));

        return requestParams;

    }


    private JSONObject createBookMarkPDFRequest(ShelfItem shelfItem) throws JSONException {

        // Builds the same insert, update and delete split as createBookMarkRequest, for PDF
        // bookmarks and with PDF field names.
        List<EpubSelectionItem> allBookmarkList = getAllPdfBookmarks(shelfItem.getId());
        Log.d("BookstoreClient", "createBookMarkPDFRequest"+allBookmarkList.size());
        JSONObject requestParams = new JSONObject();
        isBookmarkEmptyRequest = false;

        JSONArray insertJsonArary = new JSONArray();
        JSONArray updateJsonArary = new JSONArray();
        JSONArray deleteJsonArary = new JSONArray();
        JSONObject object;
        for (int i = 0; allBookmarkList != null && i < allBookmarkList.size(); i++) {

            object = new JSONObject();
            EpubSelectionItem items = allBookmarkList.get(i);

            // The book id sent is the part before the first "_", so "1234_5" becomes "1234" and an
            // id without "_" is kept whole. damsId is put before the branches, so deletes carry it
            // too.
            String bookId = items.getBookId().contains("_") == true ? items.getBookId()
                    .substring(0, items.getBookId().indexOf("_")) : items.getBookId();
            object.put("damsId", bookId);

            if (items.getServerId() == 0) {

                // offlineId uses the PDF selection id and falls back to the numeric selection id
                // as text when that is null.
                String offlineId = items.getPdfSelectionId() == null ? Integer.toString(items.getSelectionId()) :
                        items.getPdfSelectionId();
                object.put("offlineId", offlineId);
                object.put("bookmarktitle","");
                object.put("bookmarkdescription","");
                // bookmarkPageNumber is sent only when the page tag is not empty. A tag containing
                // "Page" loses "Page " and is trimmed, so "Page 12" becomes "12".
                if(!items.getPageTag().isEmpty()) {
                    String pageTag =  items.getPageTag();// strip the "Page " prefix
                    if(pageTag != null && pageTag.contains("Page"))
                        pageTag = pageTag.replace("Page ","").trim();

                    object.put("bookmarkPageNumber", pageTag);
                }
                object.put("origin", "OFFLINE");
                object.put("createdDate", items.getSelectionCreationDate());
                object.put("modifiedDate", null);
                object.put("serverId", items.getServerId());

                insertJsonArary.put(object);

            } else if (items.getServerId() > 0 && !items.getUpdated() && items.getStatus() == 1) {

                String offlineId = items.getPdfSelectionId() == null ? Integer.toString(items.getSelectionId()) :
                        items.getPdfSelectionId();
                object.put("offlineId", offlineId);
                object.put("bookmarktitle","");
                object.put("bookmarkdescription","");
                if(!items.getPageTag().isEmpty()) {
                    String pageTag =  items.getPageTag();// strip the "Page " prefix
                    if(pageTag != null && pageTag.contains("Page"))
                        pageTag = pageTag.replace("Page ","").trim();

                    object.put("bookmarkPageNumber", pageTag);
                }
                object.put("origin", "OFFLINE");
                object.put("createdDate", items.getSelectionCreationDate());
                object.put("modifiedDate", null);
                object.put("serverId", items.getServerId());
                object.put("status", "1");
                updateJsonArary.put(object);

            } else if (items.getStatus() == 0 && items.getServerId() > 0) {
                object.put("serverId",
                        Integer.toString(items.getServerId()));
                deleteJsonArary.put(object);
            }

        }

        requestParams.put(SYNC_PARAM_INSERT_BOOKMARK, insertJsonArary);
        requestParams.put(SYNC_PARAM_UPDATE_BOOKMARK, updateJsonArary);
        requestParams.put(SYNC_PARAM_DELETE_BOOKMARK, deleteJsonArary);

        // Same rule as createBookMarkRequest; syncOfflineBookMarksPDF reads this flag.
        isBookmarkEmptyRequest = insertJsonArary.length() != 0 ? false : (updateJsonArary.length() != 0 ? false : (deleteJsonArary.length() != 0 ? false : true));

        return requestParams;

    }

    /**
     * This method creates the request for syncing the given selection type
     * with the online server.
     *
     * @param shelfItem
     * @param type
     * @return jsonObject
     * @throws BookstoreException
     */
    private JSONObject createEpubOnlineJsonRequest(ShelfItem shelfItem, SelectionType type)
            throws BookstoreException {
        // Builds the envelope for an online EPUB sync: user id, last sync time, API key and uid.
        // Both branches read the same preference key for a given type, because getTimeStamp's two
        // modes differ only in logging. A type that getTimeStamp does not handle gives a null
        // time, and the lastSyncTime key is then absent.
        String lastSyncTime;
        JSONObject requestParams = new JSONObject();
        try {
            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

            // loginlevel must be present in settings; a missing entry makes equalsIgnoreCase throw
            // a NullPointerException, which is not caught here.
            String loginlevel = getSetting().get("loginlevel");
            boolean isLoginLevel1 = loginlevel.equalsIgnoreCase("1");

            if(isLoginLevel1){
                String userId = mGooglePreferences.getuId();
                requestParams.put("userId", userId);
                lastSyncTime = getTimeStamp(type, 1);

            }else{
                String userId = mGooglePreferences.getuId();
                requestParams.put("userId", userId);
                lastSyncTime = getTimeStamp(type, 0);
            }


            requestParams.put("lastSyncTime", lastSyncTime);
            // The API key comes from the shared constants map of IWebService.
            requestParams.put("apiKey",
                    IWebService.ipc_Constants.get("apiKey"));
            requestParams.put("uid", mGooglePreferences.getuId());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());

        }
        return requestParams;
    }

	/**
	 * Generates JSON request for sending offline PDF HighLight request to
	 * server
	 * 
	 * @param shelfData
	 * 
	 * @return Returns the Highlight data, or null on error
	 */

	private JSONObject createHighlightPDFRequest(ShelfItem shelfData) {
		// Each item goes into at most one array. A serverId of 0 and status 1 means insert. A
		// serverId above 0, not updated and status 1 means update. Status 0 with a serverId above
		// 0 means delete. Any other item, such as one removed before it reached the server, is
		// left out.
		List<EpubSelectionItem> offlineSelectionList = getAllPdfHighLightForBook(shelfData.getId());

		try {
			JSONObject tracking = null;
			isHighlightEmptyRequest = false;
			JSONObject jsonObject = new JSONObject();
			JSONArray insertJsonArray = new JSONArray();
			JSONArray updateJsonArray = new JSONArray();
			JSONArray deleteJsonArray = new JSONArray();
			// arraySize is 0 for a null list, so a book without highlights yields three empty
			// arrays and sets the empty flag.
			int arraySize = offlineSelectionList == null ? 0 : offlineSelectionList.size();
			for (int i = 0; i < arraySize; i++) {
				tracking = new JSONObject();
				final EpubSelectionItem selectionItem = offlineSelectionList.get(i);

				// Selection range has the form "(x1, y1, x2, y2)"
				final String hilightValue = selectionItem.getSelectionRange();
				// A range other than "0" must have at least four comma-separated parts; otherwise
				// parts[3] throws and the catch below returns null. For example, "(10, 20, 30,
				// 40)" gives X1 "10", Y1 "20", X2 "30" and Y2 "40" once the parentheses are
				// removed.
				if (!hilightValue.equals("0")) {
					final String[] parts = hilightValue.split(",");
					X1 = parts[0].trim();
					if (X1.contains("("))
						X1 = X1.replace("(", "").trim();
					Y1 = parts[1].trim();
					X2 = parts[2].trim();
					Y2 = parts[3].trim();
					if (Y2.contains(")"))
						Y2 = Y2.replace(")", "").trim();
				}
				// Same book id rule as the bookmark builders: the part before the first "_", or
				// the whole id.
				String damsid = null;
				if (!selectionItem.getBookId().contains("_")) {
					damsid = selectionItem.getBookId();
				} else {
					damsid = selectionItem.getBookId().substring(0, selectionItem.getBookId().indexOf("_"));
				}
				tracking.put("damsId", damsid);
				String offlineid = null;
				// Unlike the EPUB builders, an insert here also needs status 1, so an item with
				// serverId 0 and status 0 lands in none of the arrays.
				if (selectionItem.getServerId() == 0 && selectionItem.getStatus() == 1) {
					offlineid =
							selectionItem.getPdfSelectionId() == null ? Integer.toString(selectionItem.getSelectionId()) : selectionItem.getPdfSelectionId();
					tracking.put("offlineId", offlineid);
					// createOfflineHighlightJsonRequestPDF refreshes mGooglePreferences just
					// before this builder runs.
					tracking.put("userId", mGooglePreferences.getuId());
					// Page number, highlight text and color are added only when present. Position
					// fields are sent as empty strings and the word count as "0".
					if (selectionItem.getPageDisplayNo() != null) {
						tracking.put(OfflinePDFHighlight.pageNumber, selectionItem.getPageDisplayNo());
					}
					tracking.put(OfflinePDFHighlight.startCood, "");
					tracking.put(OfflinePDFHighlight.width, "");
					tracking.put(OfflinePDFHighlight.height, "");
					if (!selectionItem.getSelectionDisplayText().isEmpty()) {
						tracking.put(OfflinePDFHighlight.highlightText, selectionItem.getSelectionDisplayText());
					}
					tracking.put(OfflinePDFHighlight.highlightWordCount, "0");
					if (!selectionItem.getSelectionColor().isEmpty()) {
						tracking.put(OfflinePDFHighlight.highlightColor, selectionItem.getSelectionColor());
					}
					tracking.put(OfflinePDFHighlight.noteText, "");
					tracking.put(OfflinePDFHighlight.noteTitle, "");
					tracking.put(OfflinePDFHighlight.type, "highlight");
					tracking.put(OfflinePDFHighlight.tag, "");
					tracking.put(OfflinePDFHighlight.origin, "OFFLINE_ANDROID");
					tracking.put(OfflinePDFHighlight.offlineHighlightId, "");
					tracking.put("version", "2.0");
					tracking.put("source", "OFFLINE_ANDROID");
					// Each insert and update carries the annotation's XFDF string.
					tracking.put(EpubSelectionMapping.XFDF, selectionItem.getXfdf());
					tracking.put("serverId", selectionItem.getServerId());
					tracking.put("createdDate", selectionItem.getSelectionCreationDate());
					tracking.put("modifiedDate", "");
					insertJsonArray.put(tracking);
				} else if (selectionItem.getServerId() > 0 && !selectionItem.getUpdated() && selectionItem.getStatus() == 1) {

					tracking.put("offlineId", selectionItem.getPdfSelectionId() == null ? Integer.toString(selectionItem.getSelectionId()) : selectionItem
							.getPdfSelectionId());
					tracking.put("userId", mGooglePreferences.getuId());
					if (selectionItem.getPageDisplayNo() != null) {
						tracking.put(OfflinePDFHighlight.pageNumber, selectionItem.getPageDisplayNo());
					}
					tracking.put(OfflinePDFHighlight.startCood, "");
					tracking.put(OfflinePDFHighlight.width, "");
					tracking.put(OfflinePDFHighlight.height, "");
					if (!selectionItem.getSelectionDisplayText().isEmpty()) {
						tracking.put(OfflinePDFHighlight.highlightText, selectionItem.getSelectionDisplayText());
					}
					tracking.put(OfflinePDFHighlight.highlightWordCount, "0");
					if (!selectionItem.getSelectionColor().isEmpty()) {
						tracking.put(OfflinePDFHighlight.highlightColor, selectionItem.getSelectionColor());
					}
					tracking.put(OfflinePDFHighlight.noteText, "");
					tracking.put(OfflinePDFHighlight.noteTitle, "");
					tracking.put(OfflinePDFHighlight.type, "highlight");
					tracking.put(OfflinePDFHighlight.tag, "");
					tracking.put(OfflinePDFHighlight.origin, "OFFLINE_ANDROID");
					tracking.put(OfflinePDFHighlight.offlineHighlightId, "");
					tracking.put("version", "2.0");
					tracking.put("source", "OFFLINE_ANDROID");
					tracking.put(EpubSelectionMapping.XFDF, selectionItem.getXfdf());
					tracking.put("serverId", selectionItem.getServerId());
					tracking.put("createdDate", selectionItem.getSelectionCreationDate());
					tracking.put("modifiedDate", "");
					updateJsonArray.put(tracking);

				} else if (selectionItem.getStatus() == 0 && selectionItem.getServerId() > 0) {
					tracking.put("serverId", Integer.toString(selectionItem.getServerId()));
					deleteJsonArray.put(tracking);
				}
			}
			jsonObject.put("insertRecord", insertJsonArray);
			jsonObject.put("updateRecord", updateJsonArray);
			jsonObject.put("deleteRecord", deleteJsonArray);
			isHighlightEmptyRequest =
					(insertJsonArray.length() == 0 && updateJsonArray.length() == 0 && deleteJsonArray.length() == 0) ? true : false;
			return jsonObject;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;

	}

	/**
	 * Generates the insert, update and delete records for the offline EPUB
	 * highlights and notes of a book
	 * 
	 * @param shelfItem
	 *            shelf item
	 * @return Returns the highlight records
	 * @throws JSONException
	 */
	private JSONObject createHighlightRequest(ShelfItem shelfItem) throws JSONException {

		// EPUB version of the highlight split. A highlight or note goes to insert when serverId is
		// 0, to update when it is on the server, not updated and status 1, and to delete when
		// status is 0 with a serverId.
		JSONObject jsonObject = null;
		List<EpubSelectionItem> OfflineSelectionList = getAllEpubNotesAndHighlights(shelfItem.getId());
		isHighlightEmptyRequest = false;
		jsonObject = new JSONObject();

		JSONArray insertJsonArray = new JSONArray();
		JSONArray updateJsonArray = new JSONArray();
		JSONArray deleteJsonArray = new JSONArray();
		int arraySize = OfflineSelectionList == null ? 0 : OfflineSelectionList.size();
		for (int i = 0; i < arraySize; i++) {

			JSONObject tracking = null;
			tracking = new JSONObject();
			EpubSelectionItem selectionItem = OfflineSelectionList.get(i);
			String damsid = null;
			if (!selectionItem.getBookId().contains("_")) {
				damsid = selectionItem.getBookId();
			} else {
				damsid = selectionItem.getBookId().substring(0, selectionItem.getBookId().indexOf("_"));
			}
			if (selectionItem.getServerId() == 0) {
				tracking.put("damsId", damsid);
				tracking.put("serverId", selectionItem.getServerId());
				tracking.put("highlightValue", selectionItem.getSelectionRange());
				tracking.put("highlightText", selectionItem.getSelectionDisplayText());
				tracking.put(EpubSelectionMapping.COLOR_CODE, selectionItem.getSelectionColor());
				tracking.put("opfId", selectionItem.getOpfId());
				tracking.put("offlineId", Integer.toString(selectionItem.getSelectionId()));
				tracking.put("origin", "OFFLINE");
				tracking.put("createdDate", selectionItem.getSelectionCreationDate());
				tracking.put("modifiedDate", null);
				tracking.put("selectionTitle", selectionItem.getSelectionDisplayTitle());
				// Selection type 1 is sent as "H", type 2 as "N" with the note text, and any other
				// value as "SB".
				if (selectionItem.getSelectionType() == 1) {
					tracking.put("type", "H");
				} else if (selectionItem.getSelectionType() == 2) {
					tracking.put("type", "N");
					tracking.put("noteText", selectionItem.getSelectionNotes());
				} else {
					tracking.put("type", "SB");
				}
				insertJsonArray.put(tracking);
			} else if (selectionItem.getServerId() > 0 && !selectionItem.getUpdated() && selectionItem.getStatus() == 1) {
				tracking.put("opfId", selectionItem.getOpfId());
				tracking.put("damsId", damsid);
				tracking.put("highlightValue", selectionItem.getSelectionRange());
				tracking.put("highlightText", selectionItem.getSelectionDisplayText());
				tracking.put("serverId", selectionItem.getServerId());
				tracking.put(EpubSelectionMapping.COLOR_CODE, selectionItem.getSelectionColor());
				tracking.put("createdDate", selectionItem.getSelectionCreationDate());
				tracking.put("offlineId", Integer.toString(selectionItem.getSelectionId()));
				if (selectionItem.getSelectionType() == 1) {
					tracking.put("type", "H");
				} else if (selectionItem.getSelectionType() == 2) {
					tracking.put("type", "N");
					tracking.put("noteText", selectionItem.getSelectionNotes());
				} else {
					tracking.put("type", "SB");
				}
				tracking.put("modifiedDate", selectionItem.getSelectionCreationDate());
				tracking.put("status", "1");
				tracking.put("path", "DEVICE");
				updateJsonArray.put(tracking);

			} else if (selectionItem.getStatus() == 0 && selectionItem.getServerId() > 0) {
				tracking.put("serverId", Integer.toString(selectionItem.getServerId()));
				tracking.put("damsId",damsid);
				deleteJsonArray.put(tracking);
			}
		}

		jsonObject.put("insertRecord", insertJsonArray);
		jsonObject.put("updateRecord", updateJsonArray);
		jsonObject.put("deleteRecord", deleteJsonArray);
		// syncOfflineHighlights reads this right after createOfflineHighlightJsonRequest returns.
		isHighlightEmptyRequest = (insertJsonArray.length() == 0 && updateJsonArray.length() == 0 && deleteJsonArray.length() == 0) ? true : false;
		return jsonObject;
	}

	/**
	 * Generates JSON request for sending offline notes request to server
	 * 
	 * @param shelfData
	 * 
	 * @return Returns the notes data
	 */

	private JSONObject createNotesPDFRequest(ShelfItem shelfData) throws JSONException {
		// Splits the book's PDF notes into the three arrays, reading note coordinates from the
		// selection range. It sets isHighlightEmptyRequest, the same flag the highlight builders
		// use, which syncOfflineNotesPDF reads.
		List<EpubSelectionItem> offlineSelectionList = getAllPdfNotesForBook(shelfData.getId());
		JSONObject tracking = null;
		isHighlightEmptyRequest = false;
		final JSONObject jsonObject = new JSONObject();

		final JSONArray insertJsonArray = new JSONArray();
		JSONArray updateJsonArray = new JSONArray();
		JSONArray deleteJsonArray = new JSONArray();
		int arraySize = offlineSelectionList == null ? 0 : offlineSelectionList.size();
		for (int i = 0; i < arraySize; i++) {
			tracking = new JSONObject();
			final EpubSelectionItem selectionItem = offlineSelectionList.get(i);

			// The start point "(x1, y1" of the selection range is read here, and the end point
			// too when the range has four parts
			final String hilightValue = selectionItem.getSelectionRange();
			// Only the first two parts are required, so a range needs at least one comma. A shorter
			// range throws an unchecked exception that this method does not catch.
			X2 = null;
			Y2 = null;
			// Only X2 and Y2 are cleared above, so for a range of "0" X1 and Y1 keep the values
			// from the last parsed range. For example, "(5, 8)" gives X1 "5" and Y1 "8" and leaves
			// X2 and Y2 null.
			if (!hilightValue.equals("0")) {
				final String[] parts = hilightValue.split(",");
				X1 = parts[0].trim();
				if (X1.contains("("))
					X1 = X1.replace("(", "").trim();
				Y1 = parts[1].trim();
				if (parts.length > 3) {
					X2 = parts[2].trim();
					Y2 = parts[3].replace(")", "").trim();
				}
			}
			String dams_Id = null;
			if (!selectionItem.getBookId().contains("_")) {
				dams_Id = selectionItem.getBookId();
			} else {
				dams_Id = selectionItem.getBookId().substring(0, selectionItem.getBookId().indexOf("_"));
			}
			tracking.put("damsId", dams_Id);
			// An insert here needs any status other than 0, not only status 1.
			if (selectionItem.getServerId() == 0 && selectionItem.getStatus() != 0) {

				tracking.put("offlineId", selectionItem.getPdfSelectionId() == null ? Integer.toString(selectionItem.getSelectionId()) : selectionItem
						.getPdfSelectionId());
				// putOpt writes only when the PDF selection id is non-null, and then rewrites the
				// same value. When it is null, the fallback put just above stays.
				tracking.putOpt("offlineId", selectionItem.getPdfSelectionId());
				tracking.put("noteYcoordinate", Y1);
				tracking.put("notePageNumber", selectionItem.getPageTag());
				tracking.put("createdDate", selectionItem.getSelectionCreationDate());
				tracking.put("noteXcoordinate", X1);
				tracking.put("noteDescription", selectionItem.getSelectionDisplayText());
				// notePageWidth joins the end point as text: "30,40" for a four-part range, or
				// "null,null" when X2 and Y2 stayed null.
				tracking.put("notePageWidth", X2 + "," + Y2);
				tracking.put("modifiedDate", "");
				tracking.put("selectionTitle", "");
				tracking.put("notewindowcolor", selectionItem.getSelectionColor());
				tracking.put("serverId", selectionItem.getServerId());
				tracking.put(EpubSelectionMapping.XFDF, selectionItem.getXfdf());
				tracking.put("version", "2.0");
				tracking.put("source", "OFFLINE_ANDROID");
				insertJsonArray.put(tracking);
			} else if (selectionItem.getServerId() > 0 && !selectionItem.getUpdated() && selectionItem.getStatus() == 1) {
				tracking.put("offlineId", selectionItem.getPdfSelectionId() == null ? Integer.toString(selectionItem.getSelectionId()) : selectionItem
						.getPdfSelectionId());
				tracking.putOpt("offlineId", selectionItem.getPdfSelectionId());
				tracking.put("noteYcoordinate", Y1);
				tracking.put("notePageNumber", selectionItem.getPageTag());
				tracking.put("createdDate", selectionItem.getSelectionCreationDate());
				tracking.put("noteXcoordinate", X1);
				tracking.put("noteDescription", selectionItem.getSelectionDisplayText());
				// Updates send only X2; when it is null, JSONObject.put removes the key.
				tracking.put("notePageWidth", X2);
				tracking.put("modifiedDate", "");
				tracking.put("selectionTitle", "");
				tracking.put("notewindowcolor", selectionItem.getSelectionColor());
				tracking.put("serverId", selectionItem.getServerId());
				tracking.put("status", "1");
				tracking.put(EpubSelectionMapping.XFDF, selectionItem.getXfdf());
				tracking.put("version", "2.0");
				tracking.put("source", "OFFLINE_ANDROID");
				updateJsonArray.put(tracking);

			} else if (selectionItem.getStatus() == 0 && selectionItem.getServerId() > 0) {
				tracking.put("serverId", Integer.toString(selectionItem.getServerId()));
				deleteJsonArray.put(tracking);
			}
		}

		jsonObject.put("insertRecord", insertJsonArray);
		jsonObject.put("updateRecord", updateJsonArray);
		jsonObject.put("deleteRecord", deleteJsonArray);
		isHighlightEmptyRequest = (insertJsonArray.length() == 0 && updateJsonArray.length() == 0 && deleteJsonArray.length() == 0) ? true : false;
		return jsonObject;
	}

	/**
	 * Forms the offline BookMark's JSON to be sent to the server
	 * 
	 * @param shelfItem
	 *            - shelf item
	 * @param type
	 *            - type of bookmark
	 * @return Returns the JSON for offline bookmark
	 * @throws BookstoreException
	 */
	private JSONObject createOfflineBookMarkJsonRequest(ShelfItem shelfItem, SelectionType type) throws BookstoreException {
		// Wraps createBookMarkRequest in the offline EPUB bookmark envelope. The inner builder
		// runs last and sets isBookmarkEmptyRequest, which syncOfflineBookMarks checks after this
		// returns. deviceId and local come from fields that init sets only on first run; when they
		// are null, those keys are left out.
		JSONObject jsonObject = new JSONObject();
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

			String lastSyncTime;
			if (getSetting().get("loginlevel").equalsIgnoreCase("1")) {
				jsonObject.put("userId", mGooglePreferences.getuId());
				lastSyncTime = getTimeStamp(type, 1);
			} else {
				jsonObject.put("userId", mGooglePreferences.getuId());
				lastSyncTime = getTimeStamp(type, 0);
			}
			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("local", locale);
			jsonObject.put("appVer", appVersion);
			jsonObject.put("origin", "OFFLINE");
			JSONObject bookmarksObj = new JSONObject();
			bookmarksObj = createBookMarkRequest(shelfItem);
			jsonObject.put("bookmarks", bookmarksObj);
			jsonObject.put("uid", mGooglePreferences.getuId());
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
	}

	/**
	 * Generates JSON for PDF Bookmarks
	 * 
	 * @param shelfData
	 * @param type
	 * @return JSONObject
	 * @throws BookstoreException
	 */
	private JSONObject createOfflineBookMarkJsonRequestPDF(ShelfItem shelfData, SelectionType type) throws BookstoreException {
		// PDF envelope with the timestamp from getPDFTimeStamp, a fixed IPCAccountId of 44, locale
		// "en", and the user id under both uid and userId. createBookMarkPDFRequest sets the empty
		// flag that syncOfflineBookMarksPDF reads.
		JSONObject jsonObject = new JSONObject();
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			String lastSyncTime;
			if (getSetting().get("loginlevel").equalsIgnoreCase("1")) {
				jsonObject.put("uid", mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(type, 1);
			} else {
				jsonObject.put("uid", mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(type, 0);
			}
			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("IPCAccountId", 44);
			jsonObject.put("local", "en");
			jsonObject.put("appVer", appVersion);
			JSONObject bookmarksObj = new JSONObject();
			bookmarksObj = createBookMarkPDFRequest(shelfData);
			jsonObject.put("bookmarks", bookmarksObj);
			jsonObject.put("userId", mGooglePreferences.getuId());
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
	}

	/**
	 * Forms the offline Highlight's JSON to be sent to the server
	 * 
	 * @param shelfItem
	 *            - shelf item
	 * @param type
	 *            - type of selection
	 * @return Returns the JSON for offline highlights
	 * @throws BookstoreException
	 */
	private JSONObject createOfflineHighlightJsonRequest(ShelfItem shelfItem, SelectionType type) throws BookstoreException {
		// Same envelope as the bookmark one, with "highlights" built by createHighlightRequest.
		// That builder sets isHighlightEmptyRequest for syncOfflineHighlights.
		JSONObject jsonObject = new JSONObject();
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			jsonObject.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
			String lastSyncTime;
			if (getSetting().get("loginlevel").equalsIgnoreCase("1")) {
				jsonObject.put("userId", mGooglePreferences.getuId());
				lastSyncTime = getTimeStamp(type, 1);
			} else {
				jsonObject.put("userId", mGooglePreferences.getuId());
				lastSyncTime = getTimeStamp(type, 0);
			}
			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("local", locale);
			jsonObject.put("appVer", appVersion);
			JSONObject highlightsObj = new JSONObject();
			highlightsObj = createHighlightRequest(shelfItem);
			jsonObject.put("highlights", highlightsObj);
			jsonObject.put("uid", mGooglePreferences.getuId());
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
	}

	/**
	 * Generates JSON for Highlight
	 * 
	 * @param shelfData
	 * @param type
	 * @return JSONObject
	 * @throws BookstoreException
	 */
	private JSONObject createOfflineHighlightJsonRequestPDF(ShelfItem shelfData, SelectionType type) throws BookstoreException {
		// createHighlightPDFRequest may return null, in which case "highlights" is absent. version
		// "2.0" is sent at the top level as well as in each record.
		JSONObject jsonObject = new JSONObject();
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			String lastSyncTime;
			if (getSetting().get("loginlevel").equalsIgnoreCase("1")) {
				jsonObject.put("uid", mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(type, 1);
			} else {
				jsonObject.put("uid", mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(type, 0);
			}
			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("IPCAccountId", 44);
			jsonObject.put("local", "en");
			jsonObject.put("appVer", appVersion);
			JSONObject highlightsObj = new JSONObject();
			highlightsObj = createHighlightPDFRequest(shelfData);
			jsonObject.put("highlights", highlightsObj);
			jsonObject.put("version", "2.0");
			jsonObject.put("userId", mGooglePreferences.getuId());
			jsonObject.put("uid", mGooglePreferences.getuId());
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
	}

	/**
	 * Generates JSON for Notes
	 * 
	 * @param shelfData
	 * @param type
	 * @return JSONObject
	 * @throws BookstoreException
	 */
	private JSONObject createOfflineNotesJsonRequestPDF(ShelfItem shelfData, SelectionType type) throws BookstoreException {
		// Notes envelope. createNotesPDFRequest sets isHighlightEmptyRequest, the same flag the
		// PDF highlight sync reads; both syncs are synchronized on this client, so they do not
		// interleave.
		JSONObject jsonObject = new JSONObject();
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			String lastSyncTime;
			if (getSetting().get("loginlevel").equalsIgnoreCase("1")) {
				jsonObject.put("uid", mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(type, 1);
			} else {
				jsonObject.put("uid", mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(type, 0);
			}
			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("IPCAccountId", 44);
			jsonObject.put("local", "en");
			jsonObject.put("appVer", appVersion);
			// Note JSON
			JSONObject notesObj = new JSONObject();
			notesObj = createNotesPDFRequest(shelfData);
			jsonObject.put("notes", notesObj);
			jsonObject.put("userId", mGooglePreferences.getuId());
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
	}

	/**
	 * Online PDF bookmark request. The time key is "lastsynctime" in lower case, which
	 * syncOnlineBookMarksPDF overwrites with "" on a first-time trigger. IPCMODALBOOKID is the
	 * shelf item id.
	 */
	private JSONObject createOnlinePDFBookmarksJsonRequest(SelectionType type, ShelfItem shelfData) throws BookstoreException {
		JSONObject jsonObject = new JSONObject();
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		try {
			if (getSetting().get("loginlevel").equalsIgnoreCase("1")) {
				jsonObject.put("lastsynctime", getPDFTimeStamp(type, 1));
				jsonObject.put("uid", mGooglePreferences.getuId());
			} else {
				jsonObject.put("uid", mGooglePreferences.getuId());
				jsonObject.put("lastsynctime", getPDFTimeStamp(type, 0));
			}
			jsonObject.put("IPCMODALBOOKID", shelfData.getId());
			jsonObject.put("appVer", appVersion);
			jsonObject.put("IPCAccountId", 44);
			jsonObject.put("devId", "3");
			// version is the installed package's versionName; if the package cannot be found, the
			// key is left out.
			try {
				jsonObject.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("local", locale);
			jsonObject.put("userId", mGooglePreferences.getuId());
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}

	}

	private JSONObject createOnlinePDFHighlightsJsonRequest(SelectionType type, ShelfItem shelfData) throws BookstoreException {
		JSONObject jsonObject = new JSONObject();
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		try {
			String loginLevel = getSetting().get("loginlevel");
			String userId = mGooglePreferences.getuId();
			if (loginLevel.equalsIgnoreCase("1")) {
				jsonObject.put("uid", userId);
				jsonObject.put("lastsynctime", getPDFTimeStamp(type, 1));
			} else {
				jsonObject.put("uid", userId);
				jsonObject.put("lastsynctime", getPDFTimeStamp(type, 0));
			}
			jsonObject.put("userId", userId);
			jsonObject.put("IPCMODALBOOKID", shelfData.getId());
			jsonObject.put("appVer", appVersion);
			jsonObject.put("IPCAccountId", 44);
			jsonObject.put("devId", "3");
			// This "2.0" is overwritten by the package versionName below and remains only when the
			// package lookup fails.
			jsonObject.put("version", "2.0");
			try {
				jsonObject.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("local", locale);
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}

	}

	/**
	 * Calls deleteMyBookshelf with 0, the same call RemoveExistingUserInfo and
	 * deletePreviousUserData make.
	 */
	private void deleteBookshelfData() {
        // Delete the stored bookshelf data
        storage.deleteMyBookshelf(0);
    }

    /**
     * Opens the bookmark DAO, removes every bookmark row and closes it.
     * deleteIndividualBookmarkDatabase does the same for one book id.
     */
    private void deleteAllBookmarkDatabase() {
        BookmarksDAO dataSource = new BookmarksDAO(context);
        dataSource.open();
        dataSource.deleteBookmark();
        dataSource.close();
    }

    private void deleteIndividualBookmarkDatabase(String bookId) {
        BookmarksDAO dataSource = new BookmarksDAO(context);
        dataSource.open();
        dataSource.deleteBookmark(bookId);
        dataSource.close();

    }

    /**
     * 
     * Delete a set of files recursively.
     * 
     * @param filePath
     *            specifies a folder path to recursively delete.
     */
    public static void deleteFiles(String filePath) {
        // Runs rm -r as a separate process, only when the path exists. Passing an argument array
        // skips shell parsing, so spaces in the path need no quoting. exec returns once the
        // process starts and the exit status is not read, so the files may still be present when
        // this returns.
        File folder = new File(filePath);
        if (folder.exists()) {
            String[] deleteCmd = {"rm", "-r", filePath};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * 
     * @param context
     * @return ServiceClient : reference to BookstoreClient
     */

    public static synchronized ServiceClient getInstance(Context context) {
        // Lazy singleton under the class lock. The context of the first call is kept for the life
        // of the process, and later contexts are ignored. The constructor runs init, which can
        // block on the initial sync; other callers wait on the lock meanwhile.
        if (instance == null) {
            instance = new BookstoreClient(context);
        }

        return instance;
    }

    /**
     * Reads the value stored under key in the "analytics" preferences and decrypts it with the
     * security module's master key. Decryption runs twice, once for the log line.
     */
    @Override
    public String DecryptAndReadInstId(String key) {
        String encryptedData = context.getSharedPreferences("analytics", 0).getString(key, "");
        Log.d("AWS", "DecData:" + DecryptionTool.decryptStringData(encryptedData, mSecurity.getMasterKey()));
        return DecryptionTool.decryptStringData(encryptedData, mSecurity.getMasterKey());
    }

    public void EncryptAndStoreInstId(String data) {
        Log.d("AWS", "Data for enc:" + data);
        context.getSharedPreferences("analytics", 0);
        Log.d("AWS", "EncData:" + EncryptionTool.encryptStringData(data, mSecurity.getMasterKey()));
    }

    /**
     * From here to DownloadConfigurationFile, each method passes its arguments to Storage and
     * returns its result unchanged.
     */
    @Override
    public int addBookshelfBook(ShelfItem shelfBook) {
        return storage.addBookshelfBook(shelfBook);
    }

    @Override
    public int addDBpdfPrintStatus(PrintConfigurationItem printItem) {
        return storage.addSoldebexPrint(printItem);
    }

    @Override
    public int addEpubSelection(EpubSelectionItem selectionItem) {
        return storage.addEpubSelection(selectionItem);
    }

    @Override
    public ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> selectionItems) {
        return storage.addEpubSelectionsViaSync(selectionItems);
    }
   
    /**
     * 
     * @see com.zendanor.client.android.bookstore.ServiceClient#DownloadConfigurationFile
     *      (java.lang.String)
     */

    @Override
    public void DownloadConfigurationFile(String bookid) throws Exception {
        // Downloads a book's XML configuration into ebooks/<id>.tmp, with ":" and "/" stripped
        // from the id, so "a:b/c" becomes "abc.tmp". A complete download is then moved to
        // testbooks/AAO/<id>/config.xml, the path getConfigFileName builds, with the id kept as
        // is. Otherwise the .tmp file stays. Any failure is printed and rethrown.
        getEbooksDirectory();
        HttpURLConnection con = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        int total = 0;
        // Open the streams
        FileOutputStream fos = null;
        File configFile = null;
        try {
            String baseFileName = bookid.replace(":", "");
            baseFileName = baseFileName.replace("/", "");
            String fullConfigPath = getEbooksDirectory() + "/" + baseFileName + "." + "tmp";
            configFile = new File(fullConfigPath);
              // openXmlConnection requests server.url + id + ".xml". The content length it reports
              // drives the percentage below.
              con = openXmlConnection(bookid);
            total = con.getContentLength();
            try {
                // Opened to overwrite, so existing content in a .tmp file of the same name is
                // discarded before the new bytes are written.
                fos = new FileOutputStream(fullConfigPath, false);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.i("Config File Download", "from FileNotFoundException block");
                fos = null;
            }

         is = con.getInputStream();
            bis = new BufferedInputStream(is, 8192);
            byte[] buf = new byte[8192];
            long totalLen = 0;
            int len, percent, lastPercent = 0;
            int cmp;
            while ((len = bis.read(buf, 0, buf.length)) > 0) {
                totalLen += len;
                cmp = 100;
                // Percent of the declared length read so far, with integer division. Example:
                // total 16384, after the first 8192-byte read percent = 8192*100/16384 = 50. If
                // the server sends no length, getContentLength gives -1 and percent is negative
                // throughout.
                percent = (int) (((totalLen) * cmp) / (long) total);

                Log.d("Config File Download", "progress****=" + percent);

                fos.write(buf, 0, len);
                // lastPercent changes only when the whole percentage changes, so after the loop it
                // holds the last percentage reached. The completion check after the loop relies on
                // that.
                if ((percent % 1 == 0) && (lastPercent != percent)) {
                    lastPercent = percent;
                    Log.e("JSONTransportClient", "total = " + lastPercent);
                }

            }
            fos.flush();
            fos.close();
            bis.close();
            // Only a download whose last percentage equals 100 is moved, so a download without a
            // declared length is never moved.
            if (lastPercent == 100) {
                configFile = new File(fullConfigPath);
                Log.i("Config File Download", "from " + getTestBooksDir() + File.separator + "AAO");
                // createDirectory returns true when the folder exists or was made. renameTo moves
                // the temp file to the config path, and its result is only logged.
                if (createDirectory(getTestBooksDir() + File.separator + "AAO" + File.separator + bookid)) {
                    File file = new File(getConfigFileName(bookid));
                    Log.i("Config File Download", "from permission" + file.canWrite());
                    boolean per = file.setWritable(true);
                    Log.i("Config File Download", "from permission granted" + per);
                    boolean pl = configFile.renameTo(file);
                    Log.i("Config File Download", "from renamed" + pl);
                } else {
                    throw new Exception("Unable to create directory on SD Card");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Config File Download", "from generic exception block");
            throw e;
        } finally {
            // Runs after success and failure alike: a 300 ms pause, then the streams are flushed
            // and closed again. Any error here is printed and dropped.
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
            try {
                fos.flush();
                fos.close();
                bis.close();
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }
  
  private void debug(String message) {
    }

    /**
     * Method to create JSON request object
     * 
     * @return JSON request object.
     * @throws JSONException
     */
    private JSONObject getJSONRequestObject() throws JSONException {
        // Common body for most POST requests: device id, locale, app version, user id and login
        // level. uid comes from the preferences once mGooglePreferences is set, and from the
        // cached AuthSettings before that.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("deviceId", devicelocalId);
        jsonObject.put("local", local);
        jsonObject.put("appVer", appVersion);
        jsonObject.put("uid", (mGooglePreferences != null) ? mGooglePreferences.getuId() :
        	settings.get("AuthSettings"));
        jsonObject.put("userType", this.getSetting().get("loginlevel"));

        return jsonObject;
    }

    private JSONObject getJSONRequestObject_2() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("deviceId", devicelocalId);
        jsonObject.put("local", local);
        jsonObject.put("appVer", appVersion);
        jsonObject.put("uid", settings.get("AuthSettings"));
        jsonObject.put("version", apiVersion_download);
        return jsonObject;
    }

    /**
     * 
     * Method to create JSON print copy request object
     * 
     * @return JSON print request object.(userId,bookId)
     * @throws JSONException
     */

    private static JSONObject getJSONPrintRequestObject() throws JSONException {
        JSONObject jsonPrintObject = new JSONObject();

        jsonPrintObject.put("userId", BookstoreClient.userId);
        jsonPrintObject.put("bookId", BookstoreClient.bookId);

        return jsonPrintObject;
    }

    /**
     * 
     * Method to create JSON copy request object
     * 
     * @return JSON copy request object.
     * @throws JSONException
     * 
     */
    private static JSONObject getJSONCopyRequestObject() throws JSONException {
        // doCopy builds on this and then overwrites both keys with "config" and the current user
        // id.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("request", request);
        jsonObject.put("userId", userId);

        return jsonObject;
    }

    /**
     * 
     * @param shelfBook
     * @return boolean
     * 
     *         The method will check the book type and returns true for the
     *         book types 11, 13 and 16.
     */

    private boolean isBookType(ShelfItem shelfBook) {

        // The result reaches the parsers as isCompletlySynced: true for book types 11, 13 and 16,
        // false for every other type.
        int bookType = shelfBook.getBookType();
        boolean flag = false;
        switch (bookType) {
            case 0:
                Log.d("isBookType", "isBookType retail case 0 ");
                flag = false;
                break;
            case 11:
                flag = true;
                break;
            case 13:
                flag = true;
                break;
            // No break: 16 falls into default, which returns flag, now true.
            case 16:
                flag = true;
            default:
                return flag;
        }

        return flag;
    }

  

   
   
	private String isExistServerUrlInDb(String bookID) {
        String requestUrl = storage.getServerUrlFromBookshelf(bookID);
        if (requestUrl != null) {
            String loginLevel = getSetting().get("loginlevel");
            if (loginLevel.equalsIgnoreCase("1")) {

                return requestUrl;
            } else {
                Log.d("URLTEST", "reqUrl = " + requestUrl);
                if (!requestUrl.contains("http://") && !requestUrl.contains("https://")) {

                    requestUrl = "http://" + requestUrl;
                    Log.d("URLTEST", "requestUrl = " + requestUrl);
                    return requestUrl;
                }
                return requestUrl;
            }

        } else {

            return this.host;

        }

    }

    /**
     * Print configuration request. Ids without "_" use the preference user id; ids with "_" use
     * the shelf item's own user id. Exceptions are printed, and whatever was put so far is
     * returned.
     */
    private JSONObject createPrintConfigurationReq(ShelfItem shelfBook, String pdfFontSizePercentage) {
        JSONObject jsonObject = new JSONObject();
        try {
            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

            jsonObject.put("userId", ((!shelfBook.getId().contains("_")) ? mGooglePreferences.getuId() : shelfBook.getUserId()));
            String printBookId = shelfBook.getId();
            Log.d("bookstore","printbookid"+printBookId);
            jsonObject.put("bookId", printBookId);
            
        } catch (Exception e) {
            System.out.println("exception:" + e.getMessage());
        }

        return jsonObject;

    }

  
   
    
    /**
     * Same shape as createOnlinePDFBookmarksJsonRequest, for notes. The caller passes
     * ONLINE_PDF_NOTES, whose timestamp key no other type shares.
     */
    private JSONObject createOnlinePDFNotesJsonRequest(SelectionType bkType,ShelfItem shelfBook) throws BookstoreException {


        JSONObject jsonObject = new JSONObject();
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        try {

            String loginLevel = getSetting().get("loginlevel");

            if (loginLevel.equalsIgnoreCase("1")) {
                jsonObject.put("uid", mGooglePreferences.getuId());
                String timestamp = this.getPDFTimeStamp(bkType,1);

                jsonObject.put("lastsynctime", timestamp);

            }


            else {
                jsonObject.put("uid", mGooglePreferences.getuId());
                String timestamp = this.getPDFTimeStamp(bkType,0);

                jsonObject.put("lastsynctime", timestamp);

            }


            jsonObject.put("userId", mGooglePreferences.getuId());

            jsonObject.put("IPCMODALBOOKID",shelfBook.getId());

            jsonObject.put("appVer", appVersion);

            jsonObject.put("IPCAccountId", 44);
            jsonObject.put("devId", "3");


            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String version = pInfo.versionName;
                jsonObject.put("version", version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            jsonObject.put("deviceId", androidDeviceId);

            jsonObject.put("local",locale );

        } catch(JSONException e){
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());
        }




        return jsonObject;
    }


    
   
   
   /**
    * Maps an EPUB selection type to its stored timestamp. Both modes read the same key for each
    * type and differ only in what they log; for example, ONLINE_BOOKMARK reads
    * "onlineBookmarkSyncTimeStamp@" in either mode. PDF types, NONE and any mode other than 0 or 1
    * return null.
    */
   private String getTimeStamp(SelectionType bkType,int mode){

        String lastSyncTime=null;
        switch (mode){

            case 0:

               switch (bkType){

                    case ONLINE_HIGHLITES:

                        lastSyncTime = mVersionPreferences.getOnlineHilitesTimestamp(""+ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+"@");
                        Logger.debug(getClass(), "Time stamp cp online/offline highlites value is " + lastSyncTime);


                        break;
                    case OFFLINE_HIGHLITES:
                        lastSyncTime = mVersionPreferences.getOfflineHilitesTimestamp(""+OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES+"@");
                        Logger.debug(getClass(), "Time stamp retail online/offline highlites value is " + lastSyncTime);

                        break;

                    case ONLINE_BOOKMARK:
                        lastSyncTime = mVersionPreferences.getOnlineBookmarkTimestamp(""+ONLINE_SYNC_TIMESTAMP_BOOKMARK+"@");
                        Logger.debug(getClass(), "Time stamp cp online/offline bookamrk value is " + lastSyncTime);
                        break;
                    case OFFLINE_BOOKMARK:
                        lastSyncTime = mVersionPreferences.getOfflineBookmarkTimestamp(""+OFFLINE_SYNC_TIMESTAMP_BOOKMARK+"@");
                        break;


                }

                break;

        case 1:


            switch (bkType){


                case ONLINE_HIGHLITES:

                    lastSyncTime = mVersionPreferences.getOnlineHilitesTimestamp(""+ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+"@");
                    Logger.debug(getClass(), "Time stamp retail online/offline highlites value is " + lastSyncTime);


                    break;
                case OFFLINE_HIGHLITES:
                    lastSyncTime = mVersionPreferences.getOfflineHilitesTimestamp(""+OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES+"@");
                    Logger.debug(getClass(), "Time stamp retail online/offline highlites value is " + lastSyncTime);

                    break;

                case ONLINE_BOOKMARK:
                    lastSyncTime = mVersionPreferences.getOnlineBookmarkTimestamp(""+ONLINE_SYNC_TIMESTAMP_BOOKMARK+"@");
                    Logger.debug(getClass(), "Time stamp retail online bookmark value is " + lastSyncTime);
                    break;
                case OFFLINE_BOOKMARK:
                    lastSyncTime = mVersionPreferences.getOfflineBookmarkTimestamp(""+OFFLINE_SYNC_TIMESTAMP_BOOKMARK+"@");
                    Logger.debug(getClass(), "Time stamp retail offline bookmark value is " + lastSyncTime);
                    break;


            }
            break;
        }








       

        return lastSyncTime;
    }


    /**
     * PDF counterpart of getTimeStamp, with the same rule: the mode changes only the log text, and
     * EPUB types, NONE or an unknown mode give null. Notes keys are read through the highlight
     * getters.
     */
    private String getPDFTimeStamp(SelectionType bkType, int mode) {
        String lastSyncTime=null;

        switch (mode){

            case 0:

                switch (bkType) {

                    case ONLINE_PDF_HIGHLIGHTS:

                        lastSyncTime = mVersionPreferences.getOnlineHilitesTimestamp("" + ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@");
                        Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for notes=" + lastSyncTime);


                        break;
                    case OFFLINE_PDF_HIGHLIGHTS:
                        lastSyncTime = mVersionPreferences.getOfflineHilitesTimestamp("" + OFFLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@");
                        Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for notes=" + lastSyncTime);

                        break;

                    case ONLINE_PDF_NOTES:
                        lastSyncTime = mVersionPreferences.getOnlineHilitesTimestamp("" + ONLINE_SYNC_PDF_TIMESTAMP_NOTES + "@");
                        Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for notes=" + lastSyncTime);
                        break;

                    case OFFLINE_PDF_NOTES:
                        lastSyncTime = mVersionPreferences.getOfflineHilitesTimestamp("" + OFFLINE_SYNC_PDF_TIMESTAMP_NOTES + "@");

                        Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for notes=" + lastSyncTime);

                        break;

                     case ONLINE_PDF_BOOKMARK:
                        lastSyncTime = mVersionPreferences.getOnlineBookmarkTimestamp(""+ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK+"@");
                        Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for bookmark=" + lastSyncTime);
                        break;
                     case OFFLINE_PDF_BOOKMARK:
                        lastSyncTime = mVersionPreferences.getOfflineBookmarkTimestamp(""+OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK+"@");
                        Log.i("Bookstoreclient", "getPDFTimeStamp Time stamp value for bookmark=" + lastSyncTime);
                        break;
                 }

                break;

            case 1:

                switch (bkType) {


                    case OFFLINE_PDF_NOTES:

                        lastSyncTime = mVersionPreferences.getOfflineHilitesTimestamp("" + OFFLINE_SYNC_PDF_TIMESTAMP_NOTES + "@");
                        Log.i("Bookstoreclient","getPDFTimeStamp OFFLINE_PDF_NOTES/ ONLINE_PDF_NOTES"+ lastSyncTime);

                        break;
                    case ONLINE_PDF_NOTES:

                        lastSyncTime = mVersionPreferences.getOnlineHilitesTimestamp("" + ONLINE_SYNC_PDF_TIMESTAMP_NOTES + "@");
                        Log.i("Bookstoreclient","getPDFTimeStamp OFFLINE_PDF_NOTES/ ONLINE_PDF_NOTES"+ lastSyncTime);

                        break;

                    case OFFLINE_PDF_HIGHLIGHTS:
                        lastSyncTime = mVersionPreferences.getOfflineHilitesTimestamp("" + OFFLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@");
                        Log.i("Bookstoreclient","getPDFTimeStamp OFFLINE_PDF_NOTES/ ONLINE_PDF_NOTES"+ lastSyncTime);
                        break;

                    case ONLINE_PDF_HIGHLIGHTS:
                        lastSyncTime = mVersionPreferences.getOnlineHilitesTimestamp("" + ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@");
                        Log.i("Bookstoreclient","getPDFTimeStamp OFFLINE_PDF_NOTES/ ONLINE_PDF_NOTES"+ lastSyncTime);

                        break;

                    case ONLINE_PDF_BOOKMARK:
                        lastSyncTime = mVersionPreferences.getOnlineBookmarkTimestamp(""+ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK+"@");
                        Log.i("Bookstoreclient","getPDFTimeStamp Time stamp value is "+ lastSyncTime);
                        break;
                    case OFFLINE_PDF_BOOKMARK:
                        lastSyncTime = mVersionPreferences.getOfflineBookmarkTimestamp(""+OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK+"@");
                        Log.i("Bookstoreclient","getPDFTimeStamp Time stamp value is "+ lastSyncTime);
                        break;
                }
                break;
        }



        return lastSyncTime;
    }

    /**
     * Like getJSONRequestObject, except that uid always comes from the cached AuthSettings, never
     * from the preferences.
     */
    private JSONObject getInstitutionJSONRequestObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("deviceId", devicelocalId);
        jsonObject.put("local", local);
        jsonObject.put("appVer", appVersion);
        jsonObject.put("uid", settings.get("AuthSettings"));
        jsonObject.put("userType", getSetting().get("loginlevel"));

        return jsonObject;
    }

    /**
     * Builds the ebooks path with a trailing "/" and creates its tmp subfolder; the mkdirs result
     * is not checked. login and institutionalLogin call this again because logout deletes the
     * external files tree.
     */
    private void initDownloadDirectory() {
        downloadDirectory = context.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/";
        File newDir = new File(downloadDirectory + "tmp");
        if (!newDir.exists()) {
            System.out.println("Directory not found: creating..");
            newDir.mkdirs();
        } else {
            System.out.println("Directory found: ..");
        }
    }

    /**
     * Creates the image queue on first use. Each call made while the queue is not stopped starts
     * another thread running the same DownloadImageQueue runnable.
     */
    @Override
    public void addToImageDownloadBasket(ImageDownloadTask item) {

        debug("addToImageDownloadBasket :-" + item.getBookId());
        if (imageBasket == null) {
            imageBasket = new DownloadImageQueue(context, storage);

        }
        imageBasket.enqueueItem(item);

        if (!imageBasket.isStopped()) {
            Thread t = new Thread(imageBasket);
            t.start();
        }

    }

    /**
     * Registers a user. The password is encrypted with privatekey from settings and posted to
     * /register. On a non-null response, the new user id replaces any cached and stored
     * AuthSettings, and a background thread starts doSync. Blank input or a null response reaches
     * the NullPointerException at the end; other failures are wrapped in BookstoreException.
     */
    @Override
    public void createNewAccount(String userName, String password) throws BookstoreException {

        if (StringUtil.isNotBlank(userName) && StringUtil.isNotBlank(password)) {
            try {
                JSONObject json = getJSONRequestObject();
                json.put("newusername", userName);
                json.put("newpassword", AESEncryption.encrypt(password, privatekey));

                PostRequest registerRequest = new PostRequest(serverURL + "/register", json, null);
                ByteArrayOutputStream result = registerRequest.execute();
                if (result != null) {
                    auth = jParser.parserCreateAccountResponse(result.toString());
                    if (settings.get("AuthSettings") == null) {
                        settings.put("AuthSettings", auth.getuId());
                        storage.addSetting("AuthSettings", auth.getuId());
                    } else {
                        // A stored user id is deleted before the new one is added, as in the other
                        // login paths.
                        storage.deleteSetting("AuthSettings");
                        settings.put("AuthSettings", auth.getuId());
                        storage.addSetting("AuthSettings", auth.getuId());
                    }
                    // Download catlog's automatically when new user gets created
                    Thread syncCatalog = new Thread() {
                        @Override
                        public void run() {
                            try {
                                doSync(null);
                            } catch (BookstoreException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    syncCatalog.start();
                    return;
                }

            } catch (Exception e) {
                throw new BookstoreException(e.getMessage());
            }
        }

        throw new NullPointerException("UserName and password should not be null");
    }

    /**
     * Returns true only for the same user (status 0). Any status other than -1 and 0, including
     * the 1 and 2 that isPreviousUser can return, wipes the bookshelf, anchors, bookmarks,
     * download states and the given user's files, then returns false. AuthSettings itself is not
     * touched here.
     */
    public boolean deletePreviousUserData(int userstatus, String userid) {
        //status -1 user is not available
        //status 0 user is previous User
        //any other status user is different
        Log.d("TAG", "deletePreviousUserData");
        if (userstatus == -1) {
            Log.d("TAG", " deletePreviousUserData:user is not available");
            return false;
        } else if (userstatus == 0) {
            Log.d("TAG", "deletePreviousUserData:previous user");
            return true;
        } else {
            Log.d("TAG", "deletePreviousUserData: different user");
            settings.put("app.catlogs.syncanchor", null);
            storage.deleteMyBookshelf(0);
            storage.deleteSetting("app.bookshelf.syncanchor");
            storage.deleteSetting("app.catlogs.syncanchor");
            deleteAllBookmarkDatabase();

            //status changed to delete for all ebook which are downloaded for new user- this data wont be useful for him
            storage.updateDownloadStatus();
            //deleting all files for new user -default path
            deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/book/" + userid);
            deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/" + userid + ".pdf");
            deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/evideos");
            deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/book/evideos");
            deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/book/srt");
            return false;
        }

    }

    /**
     * Posts the common request object to /deregisterdevice and returns the parsed result; logout
     * clears local data only when this is true. A null response or any other failure becomes a
     * BookstoreException.
     */
    @Override
    public boolean deRegister() throws BookstoreException {
        try {
            JSONObject json = getJSONRequestObject();

            PostRequest deregisterRequest = new PostRequest(serverURL + "/deregisterdevice", json, null);
            ByteArrayOutputStream result = deregisterRequest.execute();
            boolean deResister = jParser.parseDeregisterResponse(result.toString());
            System.out.println("deResister=>" + deResister);

            return deResister;
        } catch (Exception e) {
            throw new BookstoreException(e.getMessage());
        }

    }

    /**
     * Holds the stream from the last getConfigurationStream call until closeConfigFileStream. A
     * second call replaces the reference without closing the earlier stream.
     */
    BufferedInputStream configFileStream = null;

    /**
     * Starts the first bookshelf page with a page count of 20 from index 0. AsyncTask.execute must
     * be called on the main thread.
     */
    public void bookshelfSync() {

        BookshelfSyncTask synctask = new BookshelfSyncTask();
        synctask.execute(20, 0);
    }

    /**
     * True only when the server's Last-Modified time is positive and differs from the stored one.
     * getServerStamp yields 0 when the header is absent or the request fails, so an unreachable
     * server reads as not updated.
     */
    @Override
    public boolean checkIfFileGotUpdated(String file_name) {

        if (!file_name.contains("_")) {

            long serverTimeStamp = getServerStamp(file_name);
            long localTimeStamp = getLastUpdatedDate(file_name);

            Log.i("Config File Download", "from serverTimeStamp:" + serverTimeStamp);
            Log.i("Config File Download", "from localTimeStamp" + localTimeStamp);

            if (serverTimeStamp > 0) {

                return (serverTimeStamp == localTimeStamp) ? false : true;

            }

            return false;

        } else {

            // server stamp is looked up by the name before the "_", the local one by the full name
            long serverTimeStamp = getServerStamp(file_name.substring(0, file_name.indexOf("_")));
            long localTimeStamp = getLastUpdatedDate(file_name);

            Log.i("Config File Download", "from serverTimeStamp:" + serverTimeStamp);
            Log.i("Config File Download", "from localTimeStamp" + localTimeStamp);

            if (serverTimeStamp > 0) {

                return (serverTimeStamp == localTimeStamp) ? false : true;

            }

            return false;

        }


    }

    @Override
    public void closeConfigFileStream() {

        try {
            if (configFileStream != null) {
                // The stream is closed whether or not it still has unread bytes.
                configFileStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores how many characters were copied from a book; getCopyLengthForBook reads the stored
     * length back.
     */
    @Override
    public void bookCopy(String bookId, String opfId, int totalBookCopyChars) {
        BookCopyData copyData = new BookCopyData();
        copyData.setBookId(bookId);
        copyData.setOpfId(opfId);
        copyData.setSelectedLength(totalBookCopyChars);
        storage.bookCopyData(copyData);
    }


    /**
     * Catalog sync that pages until a page comes back empty or the local e-book count reaches the
     * server's total. Each request sends an empty lastUpdated, so the anchor only decides where
     * paging starts and whether the new anchor is updated or added.
     */
    @Override
    public void doSyncCatalog(SyncListener listener) throws BookstoreException {

        mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
        if (isSyncInProgress) {
            return;
        }
        isSyncInProgress = true;
        int count = 0;

        int totalCount = 0;

        String anchor = settings.get("app.catlogs.syncanchor");
        int startIndex = 0;
        // Without an anchor, paging resumes after the catalogs already stored, unless the catalog
        // migration flag is set; in that case the flag is cleared and paging starts at 0.
        if (anchor == null) {
            if(!mGooglePreferences.getCatalogMigration()){
                startIndex = storage.getCatalogsCount();
            }
            else {
                mGooglePreferences.setCatalogsMigration(false);
            }
        }
        String next_anchor = null;

        String catalogserviceurl = serverURL + "/synccatalogue";

        do {
            try {
                JSONObject json = new JSONObject();
                json.put("lastUpdated", "");
                json.put("startIndex", startIndex);
                // The page size grows with the offset: 20 at index 0, otherwise four times the
                // start index. For example, startIndex 40 asks for 160 items.
                if (startIndex == 0) {
                    json.put("count", 20);
                } else {
                    json.put("count", startIndex * 4);
                }
                PostRequest catalogue = new PostRequest(catalogserviceurl, json, null);

                ByteArrayOutputStream result = catalogue.execute();

                SyncCatlog list = jParser.parserSyncCatalogue(result.toString());

                // The anchor of the last page fetched is kept, even when that page is empty. The
                // total is taken from the first page that reports a positive one.
                next_anchor = list.getSyncAnchor();
                if (totalCount <= 0)
                    totalCount = list.getTotalCount();

                List<CatalogItem> booklist = list.getBooklist();

                int tmpCount = booklist.size();
                if (tmpCount == 0) {
                    break;
                }

                storage.getAllSettings();
                for (CatalogItem item : booklist) {
                    Log.d("Book_category : " + item.getId(), item.getCategories());
                    // Items are inserted one at a time here, whereas doSync stores a whole page
                    // with addCatlogBooks.
                    storage.queryCatalogBookTable(Storage.INSERT_TABLE, 0, false, item.getId(), item);
                }
                count += tmpCount;

                if (listener != null) {
                    listener.receivingItems(totalCount, count, "Syncing Catalogue ...");

                }
                startIndex += tmpCount;
                int eBooksCount=storage.getEBooksCount(context);
                if(eBooksCount>=totalCount){
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                throw new BookstoreException("Server Error");
            } catch (PlatformException e) {
                e.printStackTrace();
                throw new BookstoreException("Server Error");
            } finally {
                isSyncInProgress = false;
            }
        } while (true);

        // An existing anchor is updated, otherwise a new one is added; the cache gets the new
        // value either way.
        if (anchor != null) {

            storage.updateSetting("app.catlogs.syncanchor", next_anchor);
        } else {

            storage.addSetting("app.catlogs.syncanchor", next_anchor);
        }

        settings.put("app.catlogs.syncanchor", next_anchor);

        if (Logger.isDebugLevel()) {
            Logger.debug(this.getClass(), " next Sync Anchor" + next_anchor);

        }
    }

    /**
     * Full catalog sync. It sends the stored anchor as lastUpdated (absent when null), stores each
     * page, and continues until the received count equals the server total or a page is empty.
     * Then categories are synced and a refresh is broadcast.
     */
    @Override
    public void doSync(SyncListener listener) throws BookstoreException {

        mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
        if (isSyncInProgress) {
            return;
        }
        isSyncInProgress = true;
        int count = 0;

        int totalCount = 0;

        String anchor = settings.get("app.catlogs.syncanchor");
        int startIndex = 0;
        if (anchor == null) {
            if(!mGooglePreferences.getCatalogMigration()){
                startIndex = storage.getCatalogsCount();
            }
            else {
                mGooglePreferences.setCatalogsMigration(false);
            }
        }
        String next_anchor = null;

        String catalogserviceurl = serverURL + "/synccatalogue";

        do {
            try {
                JSONObject json = new JSONObject();
                json.put("lastUpdated", anchor);
                json.put("startIndex", startIndex);
                // Example with a server total of 45 from index 0: the first request asks for 20
                // and gets 20. The second starts at 20 asking for 80 and gets 25; the count
                // reaches 45 and the loop stops.
                if (startIndex == 0) {
                    json.put("count", 20);
                } else {
                    json.put("count", startIndex * 4);
                }
                PostRequest catalogue = new PostRequest(catalogserviceurl, json, null);

                ByteArrayOutputStream result = catalogue.execute();

                SyncCatlog list = jParser.parserSyncCatalogue(result.toString());

                next_anchor = list.getSyncAnchor();
                Log.e("Json", "jsonparser catalog totalcount="+totalCount);
                if (totalCount <= 0)
                    totalCount = list.getTotalCount();

                Log.e("Json", "jsonparser catalog totalcount2="+totalCount);
                List<CatalogItem> booklist = list.getBooklist();

                int tmpCount = booklist.size();
                Log.e("Json", "jsonparser catalog book count="+tmpCount);
                // An empty page ends the loop even when count has not reached the total.
                if (tmpCount == 0) {
                    Log.e("Json", "jsonparser catalog receviec count="+count);

                    break;
                }

                storage.getAllSettings();
                storage.addCatlogBooks(booklist);
                count += tmpCount;

                if (listener != null) {
                    listener.receivingItems(totalCount, count, "Syncing Catalogue ...");

                }
                startIndex += tmpCount;
            } catch (JSONException e) {
                e.printStackTrace();
                throw new BookstoreException("Server Error");
            } catch (PlatformException e) {
                e.printStackTrace();
                throw new BookstoreException("Server Error");
            } finally {
                isSyncInProgress = false;
            }
        } while (totalCount != count);

        // The new anchor is stored only after every page succeeded. A failure throws before this
        // point, leaving the old anchor for the next run.
        if (anchor != null) {

            storage.updateSetting("app.catlogs.syncanchor", next_anchor);
        } else {

            storage.addSetting("app.catlogs.syncanchor", next_anchor);
        }

        settings.put("app.catlogs.syncanchor", next_anchor);

        if (Logger.isDebugLevel()) {
            Logger.debug(this.getClass(), " next Sync Anchor" + next_anchor);

        }

        Log.e("sync","category  syncing");
        doSyncCategories(listener);
        context.sendBroadcast(refreshIntent);
        isSyncInProgress = false;

    }

    /**
     * Replaces all stored categories with the server's list. The request and the parse happen
     * before deleteCategory, so a failure in either leaves the old categories in place.
     */
    @Override
    public void doSyncCategories(SyncListener listener) throws BookstoreException {

        try {

            if (listener != null) {
                listener.receivingItems(0, 0, "Syncing Categories ...");

            }

            String categoriesUrl = serverURL + "/getcategories";

            JSONObject json = getJSONRequestObject();
            Log.e("json object"," json data "+json);

            Log.e("category syc"," category url "+json);
            PostRequest catlogueRequest = new PostRequest(categoriesUrl, json, null);


                ByteArrayOutputStream result = catlogueRequest.execute();

                List<Category> categories = jParser.parseCategories(result.toString()).getCategories();

                storage.deleteCategory("deletecategory");
                Log.e("category list","category size="+storage.getCategories().size());

                storage.addCategories(categories);

        } catch (JSONException e) {
            e.printStackTrace();
            throw new BookstoreException("Server Error");
        } catch (PlatformException e) {
            e.printStackTrace();
            throw new BookstoreException("Server Error");
        }

    }

    /**
     * Writes the user id to the cache and to storage without first deleting an earlier stored
     * value, as the login methods do.
     */
    @Override
    public void add_auth_settings(String setting_value) {

        settings.put("AuthSettings", setting_value);
        storage.addSetting("AuthSettings", setting_value);

    }

    /**
     * Creates the book queue on first use; the request body handed to it is built at that moment.
     * Later calls refresh only its user id through setUserId. A thread named after the item id
     * starts only when the queue is not already running.
     */
    @Override
    public void addToDownloadBasket(CatalogItem item) {

        if (basket == null) {
            try {
                basket = new DownloadBookQueue(context, storage, getJSONRequestObject(), serverURL
                        + "/bookdownloadurl", downloadDirectory, mSecurity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        basket.setUserId(settings);
        basket.enqueueItem(item);
        if (!basket.isRunning()) {
            Thread t = new Thread(basket,item.getId());
            t.start();

        }
    }

    /**
     * For each shelf item, marks the download status 7 and, when a file location is known, deletes
     * the book folder under the user folder. Ids with "_" use the cp user id, others the main user
     * id. One refresh broadcast follows the loop.
     */
    @Override
    public void deleteBook(List<ShelfItem> shelfitems) {

        if (shelfitems != null) {
            for (ShelfItem singleShelfItem : shelfitems) {

                String book_id = singleShelfItem.getId();
                storage.updateDownloadStatus(book_id, 7, 0, null);

                String fileLocation = singleShelfItem.getDownloadedFileLocation();
                String userId;

                if (fileLocation != null) {
                    mGooglePreferences= GoogleVersionPreferences.getGoogleAppVersion(context);
                    if (!singleShelfItem.getId().contains("_")) {
                        userId = mGooglePreferences.getuId();
                    } else {
                        userId = mGooglePreferences.getcpUid();
                    }

                    deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/book/" + userId + "/"
                            + book_id);

                }

            }
            context.sendBroadcast(refreshIntent);
        }
    }

    /**
     * Deletes one book: status 7, its file, its folder under the user folder, its bookmarks and
     * its image shelf rows. When isAsroloxBook is true, the file is the ebooks .tmp path, named
     * the same way DownloadConfigurationFile names its temp file. Otherwise, books with "_" in
     * their id are also removed from the books table.
     */
    @Override
    public void deleteBook(String book_id, String fileLocation, boolean isAsroloxBook) {

        //set status for deleted
        String userId;
        storage.updateDownloadStatus(book_id, 7, 0, null);

        mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
        if (isAsroloxBook) {
            fileLocation = (context.getExternalFilesDir(null)
                    + "/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/" + book_id.replace(":", "").replace("/", "") + ".tmp");
        } else {

            //remove books with a "_" in their id from the book table
            if (book_id.contains("_")) {
                deleteBookFromBooksTable(book_id);
            }
        }

        deleteFiles(fileLocation);
        if (!book_id.contains("_")) {
            userId = mGooglePreferences.getuId();
        } else {
            userId = mGooglePreferences.getcpUid();
        }

        deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/book/" + userId + "/"
                + book_id);

        deleteIndividualBookmarkDatabase(book_id);
        context.sendBroadcast(refreshIntent);

        //To remove reference of particular book from image shelf table
        deleteImageShelf(book_id);
    }

    @Override
    public int deleteBookFromBooksTable(String bookId) {
        return storage.deleteBookFromBooksTable(bookId);
    }

    @Override
    public int addImageShelf(ArrayList<ContentProviderOperation> arrayList) {
        return storage.addImageShelf(arrayList);
    }

    @Override
    public int deleteEpubSelection(Integer localId) {
        return storage.deleteEpubSelection(localId);
    }

    @Override
    public int deleteImageShelf(String bookId) {

        int result = storage.deleteImageShelf(bookId);
        Log.d("IMAGESHELF", "BookshelfAdapter deleteImageShelf = " + result);
        Log.i("Config File Download", "from deleteImageShelf" + result);
        return result;
    }

    @Override
    public void addIpefToBook(String bookServerId, String contentType, String fileUri) {
        storage.addIpeftoBook(bookServerId, contentType, fileUri);
    }

    @Override
    public void addMappingToShelfToBookTable(ShelfToBookMapping shelfToBook) {
        storage.addMappingToShelfToBookTable(shelfToBook);
    }

    @Override
    public void deleteAllFromBookshelfTable() {
        deleteBookshelfData();
    }

    @Override
    public int addPdfNotesAnnotation(EpubSelectionItem epubSelectionItem) {
        return storage.addPdfNotesAnnotation(epubSelectionItem);
    }

    @Override
    public int addPdfHighlightAnnotation(EpubSelectionItem epubSelectionItem) {
        return storage.addPdfHighLightAnnotation(epubSelectionItem);
    }

    @Override
    public int addSoldebexBookmark(EpubSelectionItem epubSelectionItem) {
        return storage.addSoldebexBookmark(epubSelectionItem);
    }

    @Override
    public int deleteSoldebexAnnot(Integer localId) {
        return storage.deleteSoldebexAnnot(localId);
    }

    @Override
    public int deleteSoldebexBookmark(Integer bookMarkId) {
        return storage.deleteSoldebexBookmark(bookMarkId);
    }

    @Override
    public int deletePdfSelection(Integer localId, String bookId) {
        return storage.deletePdfSelection(localId, bookId);
    }

    @Override
    public ContentProviderResult[] addPdfNotesViaSync(List<EpubSelectionItem> epubSelectionItem) {
        return storage.addPdfNotesViaSync(epubSelectionItem);
    }

    @Override
    public ContentProviderResult[] addPdfHighLightsViaSync(List<EpubSelectionItem> epubSelectionItem) {
        return storage.addPdfHighLightsViaSync(epubSelectionItem);
    }

    @Override
    public ContentProviderResult[] addPdfBookMarkViaSync(List<EpubSelectionItem> epubSelectionItem) {
        return storage.addPdfBookMarkViaSync(epubSelectionItem);
    }

    @Override
    public ContentProviderResult[] addPdfSelectionsViaSync(List<EpubSelectionItem> epubSelectionItem, String bookId) {
        return storage.addPdfSelectionsViaSync(epubSelectionItem, bookId);
    }

    @Override
    public int deleteEpubSelectionViaSync(List<EpubSelectionItem> epubSelectionItem) {
        return storage.deleteEpubSelectionViaSync(epubSelectionItem);
    }

    @Override
    public int deleteBookshelfItems() {
        return storage.deleteBookshelfItems();
    }

    @Override
    public int deleteDBpdfPrintStatus(PrintConfigurationItem printConfigurationItem) {
        return storage.deleteSoldebexPrint(printConfigurationItem);
    }

    /**
     * Fetches the copy configuration and stores its copyText and copyTextLength. The response must
     * hold a "data" object with both strings, else a JSONException reaches the caller.
     * String.valueOf on the output stream gives its contents decoded with the platform charset.
     */
    @Override
    public void doCopy(SyncListener listener) throws PlatformException,
            JSONException {
        String copiesURL = host + "/api/v2.0/epub/getOfflineConfiguration";
        String userId = getUserId();

        JSONObject json = getJSONCopyRequestObject();
        json.put("request", "config");
        json.put("userId", userId);

        PostRequest print = new PostRequest(copiesURL, json, null);
        String result = String.valueOf(print.execute());
        Log.v("copy object", result);

        JSONObject jsonObject = new JSONObject(result);
        System.out.println("value of json-->" + 1 + jsonObject);
        JSONObject jsonData = jsonObject.getJSONObject("data");
        System.out.println("value of json-->" + 2 + jsonObject);
        CopyCountData copyCountData = new CopyCountData();
        copyCountData.setCopyText(jsonData.getString("copyText"));
        copyCountData.setCopyTextLength(jsonData.getString("copyTextLength"));
        storage.addCopyData(copyCountData);
    }

	/**
	 * Runs only when loginlevel is "1"; other levels return at once. It posts the institution
	 * request from index 0 with count 20, adding lastUpdated only when an anchor exists.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void doSyncInstitutionBooks(SyncListener listener)
			throws BookstoreException {
		try {
			if (!getSetting().get("loginlevel").equals("1")) {
				Log.d("TAG - ", "Institution CP");
				return;
			}
			if (listener != null) {
				listener.receivingItems(0, 0, "Syncing Institutionbooks ...");
			}
			String url = serverURL + "/mybookshelf";

			String syncAnchor = null;
			if (storage.getSettings("app.bookshelf.syncanchor") != null) {
				syncAnchor = storage.getSettings(
						"app.bookshelf.syncanchor").get(
						"app.bookshelf.syncanchor");
			}

			JSONObject requestObject = getInstitutionJSONRequestObject();
			requestObject.put("count", "20");
			requestObject.put("startIndex", "0");
			if (Logger.isDebugLevel()) {
				Log.d("multiuser",
						"Last Sync Anchor from Institutionbooks sync:-"
								+ syncAnchor);
			}
			if (syncAnchor != null) {
				requestObject.put("lastUpdated", syncAnchor);
			}

			// The raw response is kept for a second parse that lists the ids to remove.
			ByteArrayOutputStream byteArrayOutputStream = new PostRequest(
					url, requestObject, null).execute();
			Mybookshelf mybookshelf = jParser
					.parseMyInstitutionBooks(byteArrayOutputStream.toString());

			String newSyncAnchor = mybookshelf.getSyncAnchor();
			if (Logger.isDebugLevel()) {
				Log.d("multiuser", "New Sync Anchor from bookshelf:-"
						+ newSyncAnchor);
			}

			List<ShelfItem> newBooks = mybookshelf.getBooklist();
			Log.d("BookstoreClient", "Books count - " + newBooks.size());

			// Each returned book gets the categories the catalog holds for its id. Failures here
			// are printed and do not stop the sync.
			try {
				// copy the catalog categories onto the shelf books
				for (ShelfItem item : newBooks) {
					String categories = storage.getCategoriesFromCatalog(
							context, item.getId());
					storage.updateBookshelfCPBookCategory(categories,
							item.getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Ids listed for removal are deleted before the new books are added. A parse failure
			// skips only the deletion.
			try {
				Set<String> arraybookId = jParser
						.parsemybookfordelete(byteArrayOutputStream.toString());

				if (arraybookId.size() <= 0) {
					Log.e("remove", "dno books to remove");
				} else {
					for (String deletedBookId : arraybookId) {
						storage.deleteBookshelfBook("" + deletedBookId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			storage.addBookshelfBooks(newBooks);

			try {
				Intent intent = new Intent(
						"com.zendanor.ebindia.android.bookstore.refresh.ui");
				intent.putExtra("refresh", "refreshupdate");
				context.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The anchor is updated when one was read, otherwise added; then categories are
			// synced.
			if (syncAnchor != null) {
				storage.updateSetting("app.bookshelf.syncanchor", newSyncAnchor);
			} else {
				storage.addSetting("app.bookshelf.syncanchor", newSyncAnchor);
			}
			context.sendBroadcast(refreshIntent);
			doSyncCategories(listener);
			Log.e("sync", "category  syncing");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		} catch (PlatformException e) {
			throw new BookstoreException("Server Error");
		}
	}

	/**
	 * Bookshelf sync for login level "1". With a stored anchor, lastUpdated is sent as an empty
	 * string; without one, it is absent. Deletions run before additions, then the anchor is saved
	 * and refreshes are broadcast, and the response must finally contain "data".
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void doSyncMyBookShelf(SyncListener listener)
			throws BookstoreException {
		try {
			getInstance(context).getSetting().get("loginlevel");
			if (!getSetting().get("loginlevel").equals("1")) {
				Log.d("TAG - ", "CP Institution flow");
				return;
			}
			if (listener != null) {
				listener.receivingItems(0, 0, "Syncing Mybookshelf ...");
			}
			String url = serverURL + "/mybookshelf";

			String syncAnchor = null;
			if (storage.getSettings("app.bookshelf.syncanchor") != null) {
				syncAnchor = storage.getSettings(
						"app.bookshelf.syncanchor").get(
						"app.bookshelf.syncanchor");
			}

			JSONObject requestObject = getJSONRequestObject();
			requestObject.put("count", "20");
			requestObject.put("startIndex", "0");
			if (Logger.isDebugLevel()) {
				Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-"
						+ syncAnchor);
			}
			if (syncAnchor != null) {
				requestObject.put("lastUpdated", "");
			}

			// Clears the bookshelf migration flag when it is set; the flag has no other effect
			// here.
			GoogleVersionPreferences googlePreferences = this.mGooglePreferences;
			if (googlePreferences != null
					&& googlePreferences.getBookshelfsMigration()) {
				this.mGooglePreferences.setBookshelfsMigration(false);
			}

			Log.v("Json object", "bookshelf url " + url);
			Log.v("Json object", "json value:" + requestObject);
			ByteArrayOutputStream byteArrayOutputStream = new PostRequest(
					url, requestObject, null).execute();
			Log.v("json data of books ", byteArrayOutputStream.toString());

			Mybookshelf mybookshelf = jParser
					.parserMyBookshelf(byteArrayOutputStream.toString());
			Log.v("resultstringbookshelf", String.valueOf(mybookshelf));

			String newSyncAnchor = mybookshelf.getSyncAnchor();
			if (Logger.isDebugLevel()) {
				Log.d("multiuser", "New Sync Anchor from bookshelf:-"
						+ newSyncAnchor);
			}

			List<ShelfItem> newBooks = mybookshelf.getBooklist();
			for (ShelfItem item : newBooks) {
				Log.d("BOOK NAME", item.getFileName());
			}
			Log.e("book count", "book count=" + newBooks.size());

			try {
				Set<String> arraybookId = jParser
						.parsemybookfordelete(byteArrayOutputStream.toString());

				if (arraybookId.size() <= 0) {
					Log.e("remove", "dno books to remove");
				} else {
					// Iterates over a copy of the id set while rows are deleted.
					for (String deletedBookId : new ArrayList<String>(
							arraybookId)) {
						Log.v("deletedbooks", "bookshelfbooks");
						storage.deleteBookshelfBook(deletedBookId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			storage.addBookshelfBooks(newBooks);

			try {
				Intent intent = new Intent(
						"com.zendanor.ebindia.android.bookstore.refresh.ui");
				intent.putExtra("refresh", "refreshupdate");
				context.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (syncAnchor != null) {
				storage.updateSetting("app.bookshelf.syncanchor", newSyncAnchor);
			} else {
				storage.addSetting("app.bookshelf.syncanchor", newSyncAnchor);
			}
			context.sendBroadcast(refreshIntent);
			// fails with a JSONException when the response has no "data"
			new JSONObject(byteArrayOutputStream.toString()).get("data");
			Log.e("sync", "category  syncing");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		} catch (PlatformException e) {
			throw new BookstoreException("Server Error");
		}
	}

	/**
	 * Syncs the articles of one issue with a GET to host + "api/v5.0/bookshelf". The per-issue
	 * anchor is stored under the issue id itself. Failures are printed and swallowed.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void getAllArticleDetails(SyncListener listener, String issueId) {
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);

		if (isSyncInProgress) {
			return;
		}

		String base64 = "";
		String url = (host + "api/v5.0/bookshelf?" + "deviceId=");
		String params = "&pageCode=issue&uid=" + settings.get("AuthSettings")
				+ "&issueId=" + issueId;

		String syncAnchor = null;
		if (storage.getSettings(issueId) != null) {
			System.out
					.println("Testing_BOOKSHELF--> inside getAllarticleDetails if (storage.getSettings(Constants.SETTINGS_KEY_BOOKSHELF_SYNC_ANCHOR)");
			syncAnchor = storage.getSettings(issueId).get(issueId);

		}
		// The ANDROID_ID serves both as deviceId in the URL and as the encryption key for the
		// token below.
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		try {

			// The token is the current UTC time as "dd-MM-yyyy HH:mm:ss", encrypted with the
			// device id, with "+" escaped as %2B so it survives in a URL. If encryption fails,
			// base64 keeps its initial value, which is not null, so the request still goes out.
			Date dateStamp1 = new Date();

			SimpleDateFormat dateform1 = new SimpleDateFormat(
					"dd-MM-yyyy HH:mm:ss");
			dateform1.setTimeZone(TimeZone.getTimeZone("UTC"));

			String datef = dateform1.format(dateStamp1);

			base64 = (AES256Key.encryptwith128(datef, id));
			if (base64.contains("+")) {
				base64 = base64.replaceAll("\\+", "%2B");

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		url = url + id + params;

		if (base64 != null) {
			try {

				ByteArrayOutputStream byteArrayOutputStream = new GetRequest(
						url, base64, null).execute();

				Mybookshelf mybookshelf = jParser
						.parserMyArticle(byteArrayOutputStream.toString());

				String newSyncAnchor = mybookshelf.getSyncAnchor();

				List<ShelfItem> newBooks = mybookshelf.getBooklist();

				try {
					Set<String> arraybookId = jParser.parsearticlefordelete(byteArrayOutputStream
							.toString());

					// Ids listed for deletion are removed before the new articles are added. A
					// failure there is printed and skipped.
					if (arraybookId.size() > 0) {

						for (String deletedBookId : arraybookId) {

							storage.deleteBookshelfBook("" + deletedBookId);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
				storage.addBookshelfBooks(newBooks);

				if (syncAnchor != null) {

					storage.updateSetting(issueId, newSyncAnchor);

				} else {

					storage.addSetting(issueId, newSyncAnchor);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Fetches a journal's issues the same way getAllArticleDetails fetches articles. Returns null
	 * while a sync is in progress; on failure it returns the list as far as it got, which starts
	 * out empty.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<ShelfItem> getAllIssueDetails(SyncListener listener,
			String journalId) {
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);

		List<ShelfItem> booklist = new ArrayList<ShelfItem>();

		if (isSyncInProgress) {
			return null;
		}

		String base64 = "";
		String url = (host + "api/v5.0/bookshelf?" + "deviceId=");
		String params = "&pageCode=backIssues&uid="
				+ settings.get("AuthSettings") + "&journalId=" + journalId;

		String syncAnchor = null;
		if (storage.getSettings(journalId) != null) {
			syncAnchor = storage.getSettings(journalId)
					.get(journalId);

		}
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		try {

			Date dateStamp1 = new Date();

			SimpleDateFormat dateform1 = new SimpleDateFormat(
					"dd-MM-yyyy HH:mm:ss");
			dateform1.setTimeZone(TimeZone.getTimeZone("UTC"));

			String datef = dateform1.format(dateStamp1);

			base64 = (AES256Key.encryptwith128(datef, id));
			if (base64.contains("+")) {
				base64 = base64.replaceAll("\\+", "%2B");

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		url = url + id + params;

		if (base64 != null) {
			try {

				ByteArrayOutputStream byteArrayOutputStream = new GetRequest(
						url, base64, null).execute();

				Mybookshelf mybookshelf = jParser
						.parserMyIssues(byteArrayOutputStream.toString());

				String newSyncAnchor = mybookshelf.getSyncAnchor();

				booklist = mybookshelf.getBooklist();
				if (booklist != null) {
					if (booklist.size() <= 0) {
						Log.d("ISSUES", "EMPTY");
					} else {

						// The first issue is labelled "CURRENT ISSUE" and the rest "BACK ISSUE".
						// With three issues, index 0 is current and indexes 1 and 2 are back
						// issues.
						booklist.get(0).setProductType("CURRENT ISSUE");

						if (booklist.size() > 1) {
							for (int i = 1; i < booklist.size(); i++) {

								booklist.get(i).setProductType("BACK ISSUE");

							}
						} else {

							Log.d("ISSUES", "No issues for this journal");
						}

					}
				}

				storage.addBookshelfBooks(booklist);

				if (syncAnchor != null) {

					storage.updateSetting(journalId, newSyncAnchor);

				} else {

					storage.addSetting(journalId, newSyncAnchor);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return booklist;
	}

	@Override
	public List<CatalogItem> getCatalogs(int page, int limit,
			int categoryListCount, String serachText, String catgeoryId) {
		return storage.getCatalogBooks(page, limit, categoryListCount,
				serachText, catgeoryId);
	}

	@Override
	public CatalogItem getCatalogBook(String bookId) {
		return storage.getCatalogBook(bookId);
	}

	@Override
	public List<String> getChapterListForImageShelf(String bookId) {
		return storage.getChapterListForImageShelf(bookId);
	}

	@Override
	public List<String> getChapterListForImageShelf(String bookId,
			boolean isOnlyChapterId) {
		return storage.getChapterListForImageShelf(bookId, isOnlyChapterId);
	}

	/**
	 * productId is appended directly after "/product" with no separator, so "42" gives host +
	 * "/product42".
	 */
	@Override
	public String getBooKWebURL(String productId) {
		String bookid = settings.get("AuthSettings");
		return host + "/product" + productId;
	}


	@Override
	public List<ShelfItem> getAllFromBooksTable() {
		return storage.getAllFromBooksTable();
	}

	@Override
	public List<EpubSelectionItem> getAllAnnotationForBook(String bookId) {
		return storage.getAllAnnotationForBook(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(
			String bookId) {
		return storage.getAllActiveSoldebexBookmarksForBook(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfBookmarks(String bookId) {
		return storage.getAllPdfBookmarks(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfNotesForBook(String fileName) {
		return storage.getAllPdfNotesForBook(fileName);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfNotesUpdate(String bookId) {
		return storage.getAllPdfNotesUpdate(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllBookMarksForEpub(String bookId,
			String chapterPath) {
		return storage.getAllBookMarksForEpub(bookId, chapterPath);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId) {
		return storage.getAllEpubNotesAndHighlights(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfHighLightForBook(String fileName) {
		return storage.getAllPdfHighLightsForBook(fileName);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId,
			String chapterPath) {
		return storage.getAllEpubNotesAndHighlights(bookId, chapterPath);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubBookmarks(String bookId) {
		return storage.getAllEpubBookmarks(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId) {
		return storage.getAllEpubSelectionsForBook(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId,
			int selectionType) {
		return storage.getAllEpubSelectionsForBook(bookId, selectionType);
	}

	public AuthSettings getAuthSettings() {
		return this.auth;
	}

	@Override
	public List<ShelfItem> getBookShelfItems(int limit, int offset,

	int catalogFacet, int groupFacet, String filterKey, String sortKey) {
		return storage.getBookselfItems(limit, offset, catalogFacet,

		groupFacet, filterKey, sortKey);
	}

	@Override
	public int getBookShelfItemsCount() {
		return storage.getBookselfItemsCount();
	}

	@Override
	public List<ShelfItem> getBookShelfItemsNew(int limit, int offset,

	int catalogFacet, int groupFacet, HashMap filterHashMap,
			String filterKey, String sortKey) {
		return storage.getBookselfItemsNew(limit, offset, catalogFacet,

		groupFacet, filterHashMap, filterKey, sortKey);
	}

	/**
	 * Looks up the row by the part of the id before the first "_": "77_3" reads "77", and an id
	 * without "_" is used whole.
	 */
	@Override
	public ShelfItem getBookshelfItemFromBookshelfTable(String bookId) {
		String mBookId[] = bookId.split("_");
		return storage.getBookshelfItemFromBookshelfTable(mBookId[0]);

	}

	@Override
	public int getCPBooksCount() {
		return storage.getCPBooksCount();
	}

	@Override
	public int getCatalogsCount() {
		return storage.getCatalogsCount();
	}

	@Override
	public int getCategoryCount(int catalogFacet, String filterText,
			String sortKey) {
		return storage.getCategoryCount(catalogFacet, filterText, sortKey);
	}

	@Override
	public List<Category> getCategories() {
		return storage.getCategories();
	}

	@Override
	public ShelfItem getBookItemFromBooksTable(String bookId) {
		return storage.getBookshelfItem(bookId);
	}

	@Override
	public List<ShelfItem> getBookItemsByAccount(Account account) {
		return storage.getBookItemsByAccount(account);
	}

	@Override
	public List<ShelfItem> getBackup() {
		return storage.getBackup();
	}

	@Override
	public String getBooksCacheDirectory() {
		return context.getExternalFilesDir(null).getPath() + File.separatorChar
				+ "Android/data/com.zendanor.elsapac.android.ebookstore/book";
	}

	public String getBookId() {
		return settings.get("AuthSettings");
	}

	@Override
	public ArrayList<String> getAllCategoriesFromBookshelf() {
		return storage.getAllCategoriesFromBookshelf();
	}

	@Override
	public ArrayList<String> getAllBooksTypes() {
		return storage.getAllBooksTypes();
	}

	@Override
	public ArrayList<String> getAllBooksformat() {
		return storage.getAllBooksformat();
	}

	@Override
	public List<ShelfItem> getArticlesBasedOnIssueId(String issueId,
			Context context) {
		return storage.getArticlesBasedOnIssueId(issueId, context);
	}

	@Override
	public Object getDownloadLock() {
		return downloadLock;
	}

	@Override
	public ConcurrentLinkedQueue<String> getConcurrentLinkedQueue() {
		return concurrentLinkedQueue;
	}

	public Storage getStorage() {
		return this.storage;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public DownloadBookQueue getDownloadBasket() {
		return basket;
	}

	@Override
	public Map<String, String> getSetting() {
		return settings;
	}

	@Override
	public Boolean getIsDownloadLocked() {
		return isDownloadLocked;
	}

	@Override
	public int getIssueCount() {
		if (issuesList != null)
			return this.issuesList.size();
		else
			return 0;
	}

	/**
	 * Loads settings, applies defaults and derives the server URLs. It is called from the
	 * constructor. The order is settings, defaults, log level, server.url, derived fields, device
	 * id, then the initial catalog sync when no catalogs are stored.
	 */
	@Override
	public void init() {
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "init :- Storage");
			}
			
			try {
				// A NullPointerException, or any other failure, leaves settings null, which takes
				// the first-run branch below.
				settings = storage.getAllSettings();
			} catch (NullPointerException e) {
				settings = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
			// First run: every property in deviceconfig.properties becomes a setting and is saved.
			// display.cp, display.bookshelf and stats.enable also set preference flags, false only
			// for the text "false" in any case and true otherwise.
			if (settings == null) {
				settings = new HashMap<String, String>();
			   	InputStream inputStream;
				try {
					inputStream = context.getAssets().open("deviceconfig.properties");
					Properties property = new Properties();
					property.load(inputStream);
					for (String key : (Set<String>) (Set) property.keySet()) {

						if (Logger.isDebugLevel()) {
							Logger.debug(getClass(), "Loading Default Property "
									+ ":key=" + key + ",value="
									+ property.getProperty(key));
						}
						settings.put(key, property.getProperty(key));
						if(key.equalsIgnoreCase("display.cp")) {
                            
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
							if(property.getProperty(key).equalsIgnoreCase("false")) {
								mGooglePreferences.setCPStatus(false);
							}else{
								mGooglePreferences.setCPStatus(true);
							}	
						
						}

						if (key.equalsIgnoreCase("display.bookshelf")) {
							

							mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
								if(property.getProperty(key).equalsIgnoreCase("false")) {
									mGooglePreferences.setonbookshelf(false);
								}else {
									mGooglePreferences.setonbookshelf(true);
								}

							
						}
						
						if(key.equalsIgnoreCase("stats.enable")) {
                            
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
							if(property.getProperty(key).equalsIgnoreCase("false")) {
								mGooglePreferences.setStatsEnable(false);
							}else {
								mGooglePreferences.setStatsEnable(true);
							}
						}	

					}
					inputStream.close();
					storage.addSettings(settings);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				// Assigned only on this path. When settings come from storage, these fields stay
				// null, and requests that put them leave those keys out.
				androidDeviceId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				
				locale = settings.get("application.locale");
			} else if (!(settings.containsKey("display.buy")
					&& settings.containsKey("display.cp")
					&& settings.containsKey("display.bookshelf"))) {
				// Stored settings lacking display.buy, display.cp or display.bookshelf reread the
				// properties. Only display.buy is written into settings; the other keys just set
				// preference flags.
				try {
					InputStream inputStream = context.getAssets().open("deviceconfig.properties");
					Properties property = new Properties();
					property.load(inputStream);
					inputStream.close();
					for (String key : (Set<String>) (Set) property.keySet()) {

						if (Logger.isDebugLevel()) {
							Logger.debug(getClass(), "Loading Default Property "
									+ ":key=" + key + ",value="
									+ property.getProperty(key));
						}
					
						if (key.equalsIgnoreCase("display.bookshelf")) {

                          
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
								if(property.getProperty(key).equalsIgnoreCase("false")) {
									mGooglePreferences.setonbookshelf(false);
								}else {
									mGooglePreferences.setonbookshelf(true);
								}
}
						
if (key.equalsIgnoreCase("display.buy")) {
							settings.put(key, property.getProperty(key));
							storage.addSetting(key, property.getProperty(key));
						}
						
						if(key.equalsIgnoreCase("display.cp")) {
                           
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
								if(property.getProperty(key).equalsIgnoreCase("false")) {
									mGooglePreferences.setCPStatus(false);
								}else {
									mGooglePreferences.setCPStatus(true);
								}	
						}
						
						if(key.equalsIgnoreCase("stats.enable")) {
                            
                           
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
								if(property.getProperty(key).equalsIgnoreCase("false")) {
									mGooglePreferences.setStatsEnable(false);
								}else {
									mGooglePreferences.setStatsEnable(true);
								}
						}
						
						
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			// A non-numeric app.log.level is printed and ignored.
			final String appLogLevel = settings.get("app.log.level");
			if (appLogLevel != null) {
				try {
					Logger.setLogLevel(Integer.parseInt(appLogLevel));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// server.url is reread from the properties on every init, replacing any value setHost
			// stored earlier.
			try {
			InputStream inputStream=context.getAssets().open("deviceconfig.properties");
			Properties property = new Properties();  
			property.load(inputStream);
			inputStream.close();
			settings.put("server.url", property.getProperty("server.url"));
			storage.addSetting("server.url", property.getProperty("server.url"));
			}
			catch(Exception e) {
			e.printStackTrace();
			}

			// serverURL is host followed by server.api.version with no separator added; for
			// example, host "H" and version "V" give "HV".
			host = settings.get("server.url");
			String apiVersion = settings.get("server.api.version");
			privatekey = settings.get("privatekey");
			loginURL = settings.get("login.url");
			displayBuyButton = settings.get("display.buy");
			serverURL = host + apiVersion;
			
			// devicelocalId, which most requests send, is the ANDROID_ID and is set here on every
			// init.
			setDeviceId(Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID));
		
			

			// With no catalogs stored, a full sync starts on a new thread, and init waits on lock
			// until its first page arrives or the sync ends.
			if (storage.getCatalogsCount() == 0) {
				if (Logger.isDebugLevel()) {
					Logger.debug(getClass(), "initial FULL SYNC  ");
				}
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							doSync(new SyncListener() {

								@Override
								public void sendingItems(int page, int totalPage,
										String message) {
								}

								@Override
								public void receivingItems(int page, int total,
										String message) {
									// Only the first callback notifies; later pages find the flag
									// already set.
									if (!isFirstPageSynched) {
										isFirstPageSynched = true;
										synchronized (lock) {
											lock.notify();
										}
									}
								}
							});

						} catch (BookstoreException e) {
							e.printStackTrace();
						} finally {
							// Wake init when the sync ends as well, failed or without a page, so it
							// does not wait forever when the first page never comes.
							synchronized (lock) {
								isFirstPageSynched = true;
								lock.notify();
							}
						}

					}
				});
				t.start();
				if (Logger.isDebugLevel()) {
					Logger.debug(getClass(), "Fired FULL SYNC   ");
				}
				// wait until the first page of the initial sync has arrived or the sync failed
				synchronized (lock) {
					try {
						// The while loop rechecks the flag, so a notify that comes before wait
						// begins is not lost: the flag is already true and wait is skipped.
						while (!isFirstPageSynched) {
							lock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		
	}

	/**
	 * Last-Modified of the book's XML in milliseconds, or 0 when the header is missing or the
	 * connection fails.
	 */
	@Override
	public long getServerStamp(String syncUrl) {
		long stamp = 0;
		try {
			HttpURLConnection connection = openXmlConnection( syncUrl);

			stamp = connection.getLastModified();
			disconnect(connection);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return stamp;

	}

    @Override
    public String getDeviceId() {
       return devicelocalId;
    }

		/**
		 * Signs in an institution user from data supplied by the caller, without a server request.
		 * The AuthSettings built here is a local that shadows the field, so getAuthSettings keeps
		 * returning the earlier object. The four login settings go to the cache and storage, the
		 * bookshelf anchor is stored as null, the preferences get the user id, and the user name
		 * goes into the "account" preferences.
		 */
		public void institutionalLogin(String userID,String loginLevel, String institutionID,String userName,String institutionalName)
		{
			initDownloadDirectory();
			setIsSignedOut(false);
			Log.d("BookstoreClient",
					"institutionalLogin method called");
			AuthSettings auth = new AuthSettings();
			auth.setuId(userID);
			auth.setAccountStatus("success");
			auth.setLoginLevel(loginLevel);
			auth.setInstitutionID(institutionID);
			auth.setInstitutionName(institutionalName);
			
			auth.setLoginTimeStamp(System.currentTimeMillis() + "");
			
			// With an institution id, the events helper is told this is an institutional login,
			// and the id is passed to EncryptAndStoreInstId.
			if(institutionID != null) {
				AWSEvents.getInstance(context).setInstitutionalLogin(true);
				EncryptAndStoreInstId(institutionID);
			}

			// When a user was already stored, the four old settings are deleted before the new
			// ones are added below.
			if (settings.get("AuthSettings") == null) {
				settings.put("AuthSettings", auth.getuId());
				
			} else {
				storage.deleteSetting("AuthSettings");
				storage.deleteSetting("loginlevel");
				storage.deleteSetting("institutionID");
				storage.deleteSetting("institutionName");
				
			}
			settings.put("AuthSettings", userID);
			settings.put("loginlevel", loginLevel);
			settings.put("institutionID", institutionID);
			settings.put("institutionName", institutionalName);
			
			storage.addSetting("AuthSettings", auth.getuId());
			storage.addSetting("loginlevel", loginLevel);
			storage.addSetting("institutionID", institutionID);
			storage.addSetting("institutionName", institutionalName);
			
			storage.addSetting("app.bookshelf.syncanchor", null);
			refreshIntent.putExtra("login", true);
                    mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                    mGooglePreferences.setuId(auth.getuId());
			
            SharedPreferences account = context
                    .getSharedPreferences("account", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = account.edit();
            editor.putString("UserName", userName);
            editor.apply();

		}

    /**
     * Compares a user id with the previous one in the preferences. Returns 2 when the preferences
     * are not loaded, -1 when either id is null, 0 when they are equal and 1 when they differ.
     * deletePreviousUserData acts on this code.
     */
    public int isPreviousUser(String userId) {
        if(mGooglePreferences ==null) {
            Log.d("TAG", "mGooglePreferences is  null");
           return 2;
        }
        String prevUserId = mGooglePreferences.getPreviousUId();

        Log.d("TAG","isPreviousUser" +" " +
                ":prevUserId"+prevUserId
                +"" +
                "" +
                "current user id:-"+userId);

        if(userId!=null && prevUserId !=null){
            if( prevUserId !=null && userId.equals(prevUserId) ) {
                Log.d("TAG","isPreviousUser" +" Same User");
                return 0;
            } else {
                Log.d("TAG","isPreviousUser" +" " +
                        "Different User");
                return 1;
            }
        }else{
            Log.d("TAG","isPreviousUser" +" " +
                    ""+
                    "User null");
            return -1;
        }
        }

		/**
		 * Password login. The request goes to login.url when set, otherwise to serverURL +
		 * "/login". On a non-null response, the user is marked signed in, the new id replaces the
		 * stored one, the insights ids are saved, and the bookshelf load is broadcast. Always
		 * returns null. Blank credentials return null with no request, and failures become
		 * BookstoreException.
		 */
		@Override
		public String login(String username, String password)
				throws BookstoreException {
			try {
                initDownloadDirectory();

                if (StringUtil.isNotBlank(username)
						&& StringUtil.isNotBlank(password)) {
					this.username = username;
					JSONObject data = new JSONObject();
					data.put("deviceId", devicelocalId);
					data.put("local", "en");
					// appVer here is a fixed literal rather than the appVersion field, and the
					// locale is always "en".
					data.put("appVer", "194REYE032");
					data.put("uname", username.trim());
					data.put("pass",
							AESEncryption.encrypt(password.trim(), privatekey));

					if(loginURL != null && !loginURL.isEmpty()) {
						PostRequest postRequest = new PostRequest(loginURL, data,
								null);
						ByteArrayOutputStream response = postRequest.execute();
						if (null != response) {
							setIsSignedOut(false);
							auth = jParser.parserLoginResponse(response.toString());
							Log.e("login", "login response " + response.toString());
							if (settings.get("AuthSettings") == null) {
								settings.put("AuthSettings",
										auth.getuId());
								storage.addSetting("AuthSettings",
										auth.getuId());
							} else {
								storage.deleteSetting("AuthSettings");
								settings.put("AuthSettings",
										auth.getuId());
								storage.addSetting("AuthSettings",
										auth.getuId());
							}
							refreshIntent.putExtra("login", true);

                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                            mGooglePreferences.setuId(auth.getuId());

                            // The insights ids are set from the response, or cleared to empty when
                            // the site id is absent. A failure here is printed and does not stop
                            // the login.
                            try {
								if (auth.getInsightsSiteId() != null) {
									mGooglePreferences.setInsightsSiteId(auth.getInsightsSiteId());
									mGooglePreferences.setInsightsTenantId(auth.getInsightsTenantId());
								} else {
									mGooglePreferences.setInsightsSiteId("");
									mGooglePreferences.setInsightsTenantId("");

								}
							} catch (Exception e) {
								e.printStackTrace();
							}

                            // The bookshelf load broadcast comes last, after the user id is stored
                            // in both the settings and the preferences.
                            context.sendBroadcast(loadBookshelfIntent);
						}
					}
					else {

						PostRequest postRequest = new PostRequest(serverURL + "/login",
								data, null);
						ByteArrayOutputStream response = postRequest.execute();
						if (null != response) {
							setIsSignedOut(false);
							auth = jParser.parserLoginResponse(response.toString());
							Log.e("login", "login response " + response.toString());
							if (settings.get("AuthSettings") == null) {
								settings.put("AuthSettings",
										auth.getuId());
								storage.addSetting("AuthSettings",
										auth.getuId());
							} else {
								storage.deleteSetting("AuthSettings");
								settings.put("AuthSettings",
										auth.getuId());
								storage.addSetting("AuthSettings",
										auth.getuId());
							}
							refreshIntent.putExtra("login", true);


                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                            mGooglePreferences.setuId(auth.getuId());


                            try {
								if (auth.getInsightsSiteId() != null) {
									mGooglePreferences.setInsightsSiteId(auth.getInsightsSiteId());
									mGooglePreferences.setInsightsTenantId(auth.getInsightsTenantId());
								} else {
									mGooglePreferences.setInsightsSiteId("");
									mGooglePreferences.setInsightsTenantId("");

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
                            context.sendBroadcast(loadBookshelfIntent);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new BookstoreException(e.getMessage());
			}
			return null;

		}

		/**
		 * check if more user are already signed in or not.
		 */
		@Override
		public boolean isSignedUp() {
			return settings.get("AuthSettings") != null;
		}

		@Override
		public boolean isRun() {
			if (basket != null) {
				return basket.isRunning();
			}
			return false;
		}

		@Override
		public String getUserId() {
			return settings.get("AuthSettings");
		}

		@Override
		public boolean getIsSignedOut() {
			return isSignedOut;
		}

		/**
		 * True when the folder exists or could be made, including when mkdirs fails because the
		 * folder appeared in the meantime. False only when the path is still not a directory.
		 */
		boolean createDirectory(String stringpath) {
			File pathFile = new File(stringpath);
			if (!pathFile.exists()) {
				boolean result = pathFile.mkdirs();
				if (!result) {
					if (!pathFile.isDirectory()) {
						Log.i("Config File Download",
								"from creating directory" + false);
						return false;
					}
				}
				Log.i("Config File Download", "from creating directory" + true);
			}
			return true;
		}
		/**
		 * Opens the XML for a book and keeps the buffered stream in configFileStream so
		 * closeConfigFileStream can close it; the caller reads from the returned stream.
		 */
		@Override
		public InputStream getConfigurationStream(String configFileUrl) throws IOException {
			HttpURLConnection configUrlConnection = openXmlConnection(configFileUrl);
			InputStream inputStream = configUrlConnection.getInputStream();
			configFileStream = new BufferedInputStream(inputStream, 8192);
			return configFileStream;
		}

		/**
		 * Same folder as downloadDirectory but without the trailing "/"; DownloadConfigurationFile
		 * adds the separator itself.
		 */
		String getEbooksDirectory() {
            return context.getExternalFilesDir(null)+"/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks";
        }

		@Override
		public int getShelfCategoryCount(int type, String bookShelfId, String categoryLabel) {
			return storage.getShelfCategoryCount(type, bookShelfId, categoryLabel);

		}
		@Override
		public List<Category> getSubCategories() {
			return storage.getSubCategories();

		}

		@Override
		public List<Category> getSubCategories(String parent) {
			return storage.getSubCategories(parent);

		}

		@Override
		public String getPrintStatus(String bookId) {
			return storage.getPrintStatus(bookId);
		}

		@Override
		public PrintConfigurationItem getPrintDetail(String bookId) {
			return storage.getPrintPdfDetail(bookId);
		}

		@Override
		public EpubSelectionItem getLastReadSyncPage(String bookId) {
			return this.storage.getLastReadSyncPage(bookId);
		}
		
		@Override
		public EpubSelectionItem getEpubItemFromTableForSync(EpubSelectionItem epubItem , int pageNumber) {
			return this.storage.getEpubItemfromTableForSync(epubItem, pageNumber) ;
		}
		
		@Override
		public EpubSelectionItem getEpubSelectionItemfromTable(Integer epubSelectionId) {
			return this.storage.getEpubSelectionItemfromTable(epubSelectionId) ;
		}
		
		@Override
		public EpubSelectionItem getItemPdfSelectionIdfromTable(String pdfId) {
		
			return this.storage.getItemPdfSelectionIdfromTable(pdfId) ;
		}
		
		@Override
		public EpubSelectionItem getPDFSelectionItemFromTable(long epubSelectionId) {
			
			return this.storage.getPDFSelectionItemfromTable(epubSelectionId) ;
		}
		
		@Override
		public EpubSelectionItem getPDFNotesSelectionIdFromTable(int selectionId) {
			return this.storage.getPDFNotesSelectionIdFromTable(selectionId) ;
		}
		

		@Override
		public EpubSelectionItem getSoldebexBookMark(String docPath, int pageNumber) {
		return this.storage.getSoldebexBookMark(docPath, pageNumber);
		}

		@Override
		public EpubSelectionItem isBookmarkExist(String documentId, String opfId, String pdfSelectionId, int pageNumber) {
			return this.storage.isBookmarkExist(documentId, opfId, pdfSelectionId, pageNumber) ;
		}

		/**
		 * Keeps only selections whose opfId equals docPath, ignoring case, and returns null
		 * instead of an empty list when none match.
		 */
		@Override
		public List<EpubSelectionItem> getSelectionList(String bookId, String docPath, int pageNumber) {
			List<EpubSelectionItem> list = this.getAllEpubSelectionsForBook(bookId, pageNumber);
			List<EpubSelectionItem> selectionItemList = new ArrayList<>();
			if(list.size()>0){
				for (EpubSelectionItem item:list) {
					if(item.getOpfId().equalsIgnoreCase(docPath)){
						selectionItemList.add(item);
					}
				}
			}
			if(selectionItemList.size()>0){
				return selectionItemList;
			}
			return null;
		}
		
		/**
		 * A case-sensitive substring test: "true" enables the button, "TRUE" does not, and a
		 * missing setting gives false.
		 */
		@Override
		public boolean isBuyButtonEnabled() {
			return (displayBuyButton != null) && displayBuyButton.contains("true");
		}

		/**
		 * Read from the publisher preferences; false until setLatestSyncAnchor writes it.
		 */
		@Override
		public boolean getPublisherUpdated() {
			return mPublisherUpdatePreferences.getBoolean("publisher_update",false);
		}

/**
 * Target of DownloadConfigurationFile: testbooks/AAO/<bookName>/config.xml under the external
 * files folder.
 */
@Override
		public String getConfigFileName(String bookName) {
			return getTestBooksDir()+File.separator+"AAO"+File.separator+
					bookName+File.separator+"config.xml";
		}

		/**
		 * Reads server.url straight from the properties asset on every call, so setHost does not
		 * affect it. Returns "" on a read failure and null when the key is missing. buildXmlUrl,
		 * and with it every XML request, uses this value.
		 */
		@Override
		public String getServerUrl() {
			Properties property = new Properties();
			try {
				InputStream inputStream = this.context.getAssets().open("deviceconfig.properties");
				property.load(inputStream);
				inputStream.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
			return property.getProperty("server.url");
		}

		@Override
		public String getServerCpUrlSettings(String url) {
			return storage.getServerCpUrlSettings(url);
		}

		@Override
		public int getCopyLimit() {
			int copyLimit = storage.getCopyLimit();
			return copyLimit;
		}

		@Override
		public int getCopyLengthForBook(String bookId) {
			return storage.getCopyLengthForBook(bookId);
		}

		@Override
		public int getCpBooksItemsCount() {
			return storage.getcpbooksItemsCount();
		}

		@Override
		public List<ShelfItem> getFavoriteArticle(String bookId) {
			return storage.getFavoriteArticle(bookId);
		}

		@Override
		public String getImageDescription(String bookId, String imagePath) {
			return storage.getImageDescription(bookId, imagePath);
		}

		@Override
		public List<ImageShelfVO> getImageListOfChapter(String bookId, String chapterId) {
			return storage.getImageListOfChapter(bookId, chapterId);
		}

		@Override
		public List<String> getImageListOfChapterForImageShelf(String bookId, String chapterId) {
			return storage.getImageListOfChapterForImageShelf(bookId, chapterId);
		}

		@Override
		public CatalogItem getJournalFromIssueId(String issueId) {
			return storage.getJournalFromIssueId(issueId);
		}

		@Override
		public ShelfItem getShelfItem(String bookId) {
			return storage.getBookshelfItem(bookId);
		}

		@Override
		public ShelfItem getVolumeFromIssueId(String issueId) {
			return storage.getVolumeFromIssueId(issueId);
		}

    void disconnect(HttpURLConnection urlConnectionDirect) {
		urlConnectionDirect.disconnect();
	}


	/**
	 * Deregisters first and clears nothing unless the server confirms. It then drains queued
	 * downloads as RemoveExistingUserInfo does, deletes the user's tables and settings, clears the
	 * insights ids, deletes the app's first external files folder and the user's book paths,
	 * resets timestamps and broadcasts a refresh. getExternalFilesDirs needs API 19, hence the
	 * annotation.
	 */
	@Override
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public void logout() throws BookstoreException {
		boolean logoutstatus = deRegister();
		if (logoutstatus) {

			if (storage.getBackup() != null)
				storage.getBackup().clear();

			if (basket != null) {
				if (!basket.concurrentQueue.isEmpty()) {
					for (String book : basket.concurrentQueue) {
						String loginlevel = getSetting().get("loginlevel");
						Log.v("Loginlevel storeclient", "" + loginlevel);
						// A null login level leaves the queue as it is.
						if (loginlevel != null && !(loginlevel.equals("2") || loginlevel.equals("3"))) {
							if (basket.concurrentQueue.peek().equals(book)) {
								basket.setStop(true, true);
							}
							basket.concurrentQueue.remove(book);

						}
					}
				}
				if (basket.concurrentQueue.isEmpty() && basket.isRunning()) {
					basket.setStop(true, true);
				}
			}
			storage.deleteSetting("AuthSettings");
			storage.deleteBookshelfItems();
			storage.deletePrintStatusDB();
			storage.deleteBookshelfToJournalDB();
			storage.deleteArticleInfoDB();
			storage.deleteFavArticleInfo();
			settings.put("AuthSettings", null);
			settings.put("app.catlogs.syncanchor", null);
			storage.deleteSetting("app.bookshelf.syncanchor");
			storage.deleteSetting("app.catlogs.syncanchor");
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			String userId = mGooglePreferences.getuId();
			mGooglePreferences.setInsightsSiteId("");
			mGooglePreferences.setInsightsTenantId("");
			try {
				// Deletes the whole primary external files folder. The later calls still run, each
				// checking existence when called and starting its own rm process.
				deleteFiles(context.getExternalFilesDirs(null)[0].getAbsolutePath()+"/");
			} catch (Exception e) {
				e.printStackTrace();
			}
			deleteFiles(context.getExternalFilesDir(null )+"/book/"+userId);
			deleteFiles(context.getExternalFilesDir(null )+"/Android/data/com.zendanor.elsapac.android.ebookstore/book/"+userId);
			deleteFiles(context.getExternalFilesDir(null )+"/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/"+userId+".pdf");

			// The same six keys as in RemoveExistingUserInfo are reset; the PDF bookmark and
			// highlight keys keep their values.
			mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + "@", "0");
			mVersionPreferences.setOfflineBookmarkTimestamp(OFFLINE_SYNC_TIMESTAMP_BOOKMARK + "@", "0");
			mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@","0");
			mVersionPreferences.setOnlineHilitesTimestamp(OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@","0");
			mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_NOTES + "@","0");
			mVersionPreferences.setOnlineHilitesTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_NOTES + "@","0");



			context.sendBroadcast(refreshIntent);
		}
	}

	String buildXmlUrl(String name) {
		// server.url ends in "/", as the other URLs built from it by plain concatenation need
		return getServerUrl() + name + ".xml";
	}

	/**
	 * Handles the OpenID user info. It reads user_id, name, email, preferred_username and
	 * custom_attributes.Elan_ID (any missing one throws), saves them in "prefs", and posts them to
	 * /webcall/getippuserid. The response field "e" decides the outcome. "device_revoked"
	 * broadcasts deauthorize to the receiver component. "device_limit_exceeded" throws with the
	 * resource message. Anything else logs in as login does, clears a different previous user's
	 * data and runs doSync. Every failure becomes BookstoreException.
	 */
	@Override
	public void makeOpenIDAuthRequest(String openIDAuthData) throws BookstoreException {
		JSONObject requestObject;

		try {
			requestObject = new JSONObject(openIDAuthData);
			uId = requestObject.getString("user_id");
			Log.d("volley++++", "uid1----" + uId);

			name = requestObject.getString("name");
			Log.d("volley++++", "name----" + name);

			email = requestObject.getString("email");
			Log.d("volley++++", "email----" + email);

			username = requestObject.getString("preferred_username");
			Log.d("volley++++", "username-----" + username);

			JSONObject custom_attributes = requestObject.getJSONObject("custom_attributes");
			Elan_ID = custom_attributes.getString("Elan_ID");
			Log.d("volley++++", "Elan_ID----" + Elan_ID);
			Log.d("volley++++", "uid----" + uId);

			// Saved in the "prefs" file with apply, which writes in the background.
			SharedPreferences themePrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = themePrefs.edit();

			editor.putString("",name);
			editor.putString("email",email);
			editor.putString("Elan_ID",Elan_ID);
			editor.putString("user_id",uId);
			editor.putString("username",username);
			editor.apply();
			Log.d("sharedvalue", "sharedvalue" + themePrefs.getString(Elan_ID, ""));
			Log.d("sharedvalue", "sharedvalue" + themePrefs.getString("", ""));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", uId);
			jsonObject.put("elanId", Elan_ID);
			jsonObject.put("name", name);
			jsonObject.put("email", email);
			jsonObject.put("username", username);
			PostRequest post = new PostRequest(host + "/webcall/getippuserid", jsonObject, null);
			ByteArrayOutputStream out = post.execute();

			Log.d("volley++++", "result----" + out);


			if (out != null) {
				JSONObject json = new JSONObject(out.toString());

				// The response must contain "e"; getString throws when it is absent, and the catch
				// below wraps that.
				if (json.getString("e").contains("device_revoked")){

					Intent intent = new Intent();
					intent.setAction("deauthorize");
					intent.setComponent(new ComponentName(context.getPackageName(),"com.zendanor.client.android.bookstore.activity.DeauthorizeReceiver"));
					context.sendBroadcast(intent);

				}else if (json.getString("e").contains("device_limit_exceeded")){
					throw new BookstoreException(context.getResources().getString(R.string.max_device_limit_exceeded));
				}else {

					System.out.println("Before ParserLoginResponse in  BookstoreClient");
					auth = jParser.parserLoginResponse1(out.toString());
					System.out.println("after ParserLoginResponse in  BookstoreClient");


					// check local settings for previous logins and store
					if (settings.get("AuthSettings") == null) {
						System.out.println("Inside ParserLoginResponse in  BookstoreClient");
						String uid = auth.getuId();
						settings.put("AuthSettings", uid);
						storage.addSetting("AuthSettings", uid);
						System.out.println("Inside ParserLoginResponse in  BookstoreClient");

					} else {

						storage.deleteSetting("AuthSettings");
						String uid = auth.getuId();
						settings.put("AuthSettings", uid);
						storage.addSetting("AuthSettings", uid);

					}

					refreshIntent.putExtra("login", true);
					mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
					mGooglePreferences.setuId(auth.getuId());


					// The new id is compared with the previous id from the preferences, and a
					// different previous user's bookshelf and files are removed.
					int isPrevious = isPreviousUser(auth.getuId());
					String previousId = mGooglePreferences.getPreviousUId();

					deletePreviousUserData(isPrevious,previousId);


					context.sendBroadcast(loadBookshelfIntent);
					// doSync runs on the calling thread and returns at once if another catalog
					// sync is in progress.
					doSync(null);
				}

			}


		} catch (Exception ex) {
			ex.printStackTrace();
			throw new BookstoreException(ex.getMessage());
		}
	}

	/**
	 * Manual bookshelf sync for login level "1", using only the common request body with no paging
	 * or lastUpdated. Deleted ids are first marked NOT_SUBSCRIBED in the shelf row and download
	 * status, then deleted. New books are added, the anchor is saved, and two refreshes are
	 * broadcast: a local intent with the "refresh" extra, then the shared refreshIntent.
	 */
	@Override
	public void manualBookShelfSync(SyncListener listener) throws BookstoreException {
		try {
			String loginLevel = getSetting().get("loginlevel");
			if(loginLevel.equals("1")){


				if(listener != null)
					listener.receivingItems(0, 0, "Syncing Bookshef...");

				String bookShelfUrl = serverURL + "/mybookshelf";

				String lastSyncAnchor = null;
				String nextSyncAnchor;


				if (this.storage.getSettings("app.bookshelf.syncanchor") != null)
					lastSyncAnchor = storage.getSettings("app.bookshelf.syncanchor").get("app.bookshelf.syncanchor");

				JSONObject jsonRequestObject = getJSONRequestObject();
				PostRequest post = new PostRequest(bookShelfUrl, jsonRequestObject ,null) ;
				ByteArrayOutputStream out = post.execute();
				Mybookshelf myBookshelfs = jParser.parserMyBookshelf(out.toString());
				nextSyncAnchor = myBookshelfs.getSyncAnchor();

				List<ShelfItem> bookList = myBookshelfs.getBooklist();
				Set<String> bookshelfDeleteList = null;


				try {
					bookshelfDeleteList = jParser.parsemybookfordelete(out.toString());
					if (bookshelfDeleteList.size() > 0) {
						// The catch is outside the loop, so a failure on one id, such as a missing
						// row, ends the deletions for the remaining ids.
						for (String bookshelfBookTobeDeleted : bookshelfDeleteList) {

							ShelfItem book = storage.getBookshelfItem("" + bookshelfBookTobeDeleted);
							book.setDownloadStatus(CatalogItem.NOT_SUBSCRIBED);
							this.storage.updateBookshelfBook(book);
							storage.updateDownloadStatus(book.getId(), CatalogItem.NOT_SUBSCRIBED, 0, null);
							storage.deleteBookshelfBook("" + bookshelfBookTobeDeleted);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				this.storage.addBookshelfBooks(bookList);

				if (lastSyncAnchor != null)
					storage.updateSetting("app.bookshelf.syncanchor", nextSyncAnchor);
				else
					storage.addSetting("app.bookshelf.syncanchor", nextSyncAnchor);

				try {
					Intent refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
					refreshIntent.putExtra("refresh", "refreshupdate");
					context.sendBroadcast(refreshIntent);

				} catch (Exception e2) {
					e2.printStackTrace();
				}
				context.sendBroadcast(refreshIntent);

			} else {
				Log.d("TAG - ", "Institution CP flow");
			}




		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		} catch (PlatformException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		}
	}

	/**
	 * Like doSync but without the in-progress guard. It pages until a page is empty or the
	 * received count equals the first positive total, then stores the anchor, syncs categories and
	 * broadcasts a refresh.
	 */
	@Override
	public void manualCatalogSync(SyncListener listener) throws BookstoreException {

		if(listener != null)
			listener.receivingItems(0, 0, "Syncing Catalog...");


		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

		String catalogUrl = serverURL +"/synccatalogue";

		String lastSyncAnchor = null;
		String nextSyncAnchor;
		int totalCount = 0;
		int startIndex = 0;
		int receivedCount = 0;

		// The starting point follows the same anchor and migration rule as doSync.
		lastSyncAnchor = settings.get("app.catlogs.syncanchor");
		if (lastSyncAnchor == null)
		{
			if (!mGooglePreferences.getCatalogMigration())
				startIndex = this.storage.getCatalogsCount();
			else
			{
				mGooglePreferences.setCatalogsMigration(false);
			}

		}

		while (true) {
			try {
				JSONObject jsonRequestObject;
				jsonRequestObject = new JSONObject();
				jsonRequestObject.put("lastUpdated", lastSyncAnchor);
				jsonRequestObject.put("startIndex", startIndex);
				if (startIndex == 0)
					jsonRequestObject.put("count", 20);
				else
					jsonRequestObject.put("count", 4 * startIndex);



				PostRequest post = new PostRequest(catalogUrl, jsonRequestObject, null);
				ByteArrayOutputStream out = post.execute();

				SyncCatlog obj = jParser.parserSyncCatalogue(out.toString());

				nextSyncAnchor = obj.getSyncAnchor();
				Log.e("Json", "jsonparser catalog totalcount=" + totalCount);
				if(totalCount<=0)
					totalCount = obj.getTotalCount();
				Log.e("Json", "jsonparser catalog totalcount2=" + totalCount);
				List<CatalogItem> items = obj.getBooklist();
				int count = items.size();
				Log.e("Json", "jsonparser catalog book count=" + count);
				if(count==0)
				{
					Log.e("Json", "jsonparser catalog receviec count=" + receivedCount);
					break;
				}

				storage.getAllSettings();
				this.storage.addCatlogBooks(items);


				receivedCount = receivedCount + count;
				// the next page starts after the items of this page
				startIndex += count;
				System.out.println("startIndex********"+receivedCount);

				if(listener != null)
					listener.receivingItems(totalCount, receivedCount, "Syncing Catalogue ...");
			} catch (JSONException e) {
				e.printStackTrace();
				throw new BookstoreException("Server Error");
			} catch (PlatformException e) {
				e.printStackTrace();
				throw new BookstoreException("Server Error");
			} finally {
				this.isSyncInProgress = false;
			}
			// The stop test runs after the finally block, once the page has been stored.
			if (receivedCount == totalCount)
				break;
		}


		Storage storage2 = this.storage;
		if (lastSyncAnchor != null)
			storage2.updateSetting("app.catlogs.syncanchor", nextSyncAnchor);
		else
			storage2.addSetting("app.catlogs.syncanchor", nextSyncAnchor);

		this.settings.put("app.catlogs.syncanchor", nextSyncAnchor);
		if (Logger.isDebugLevel())
			Logger.debug(getClass(), " next Sync Anchor" + nextSyncAnchor);

		Log.e("sync", "category  syncing");
		doSyncCategories(listener);
		context.sendBroadcast(refreshIntent);
	}

	long getLastUpdatedDate(String name) {
		return this.storage.getLastUpdatedDate(name);
	}

	/**
	 * Opens a GET for server.url + name + ".xml" with caches off and an 8-second connect timeout.
	 * No read timeout is set, so HttpURLConnection's default of none applies. The connection is
	 * already connected on return; getServerStamp disconnects it after reading the header.
	 */
	HttpURLConnection openXmlConnection(String name) throws IOException {
		URL url = new URL(buildXmlUrl(name));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(8 * 1000);
		conn.connect();
		return conn;
	}

	/**
	 * Requests the book's print configuration and passes the response, this client and the book id
	 * to parsePrintConfiguration. JSON and platform failures are printed.
	 */
	@Override
	public void offlinePrintPdf(ShelfItem book,String offlinePrintRequest) {
		try {

			Log.i("printtaskbeforeId-->1","offlinePrintPdf resposne="+offlinePrintRequest);
			JSONObject printReqObject =createPrintConfigurationReq(book,offlinePrintRequest);
			Log.i("printtaskbeforeId-->2","offlinePrintPdf resposne="+offlinePrintRequest);

			Log.i("printtask","offlinePrintPdf request="+printReqObject.toString());
			PostRequest printRequest = new PostRequest(host+"/api/v2.0/epub/getOfflinePrintConfiguration",printReqObject,null);

			Log.i("printtaskbeforeId-->3","offlinePrintPdf resposne="+offlinePrintRequest);
			ByteArrayOutputStream out = printRequest.execute();

			Log.i("printtask","offlinePrintPdf resposne="+out.toString());
			Log.i("printtaskbeforeId-->4","offlinePrintPdf resposne="+offlinePrintRequest);
			Log.i("printtaskbookid","offlinePrintPdf resposne="+book.getId());

			jsonParser.parsePrintConfiguration(out.toString(), true,instance,book.getId());

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PlatformException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void openProductPage(String url) {
		String urlString = url; // missing 'http://' will cause crashed

		if (!url.startsWith("http://") && !url.startsWith("https://"))
		{
			urlString = "http://" + url;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlString));
		context.startActivity(intent);
	}

	String getTestBooksDir() {
		return context.getExternalFilesDir(null ) + File.separator +"testbooks";
	}

	/**
	 * Bookshelf sync without a login level check. It sends lastUpdated as "" when an anchor
	 * exists, otherwise clears the migration flag, then deletes, adds, saves the anchor,
	 * broadcasts and syncs categories.
	 */
	@Override
	public void partialSync() throws BookstoreException {
		try {
			String bookShelfUrl = serverURL + "/mybookshelf";

			String lastSyncAnchor = null;
			String nextSyncAnchor;

			// The anchor is read from storage, not from the settings cache.
			if (this.storage.getSettings("app.bookshelf.syncanchor") != null)
				lastSyncAnchor = storage.getSettings("app.bookshelf.syncanchor").get("app.bookshelf.syncanchor");

			JSONObject jsonRequestObject = getJSONRequestObject();
			if (Logger.isDebugLevel())
				Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-" + lastSyncAnchor);

			if (lastSyncAnchor != null)
				jsonRequestObject.put("lastUpdated", "");
			else if (mGooglePreferences.getBookshelfsMigration())
				mGooglePreferences.setBookshelfsMigration(false);
			Log.e("Json object","bookshelf url "+bookShelfUrl);
			Log.e("Json object","json value:"+jsonRequestObject);
			PostRequest post = new PostRequest(bookShelfUrl,
					jsonRequestObject ,null);
			ByteArrayOutputStream out = post.execute();

			Log.e("json data of books ",out.toString());
			// parse myBookshelf
			Mybookshelf myBookshelfs = jParser.parserMyBookshelf(out
					.toString());
			nextSyncAnchor = myBookshelfs.getSyncAnchor();
			if (Logger.isDebugLevel())
				Log.d("multiuser", "New Sync Anchor from bookshelf:-" + lastSyncAnchor);
			List<ShelfItem> bookList = myBookshelfs.getBooklist();
			Set<String> bookshelfDeleteList = null;
			Log.e("book count","book count="+bookList.size());
			try {
				bookshelfDeleteList = jParser.parsemybookfordelete(out.toString());
				if (bookshelfDeleteList.size() > 0) {
					for (String bookshelfBookTobeDeleted : bookshelfDeleteList) {
						this.storage.deleteBookshelfBook(""+bookshelfBookTobeDeleted);
					}
				}
				else{

					Log.e("remove","dno books to remove");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.storage.addBookshelfBooks(bookList);

			if (lastSyncAnchor != null)
				storage.updateSetting("app.bookshelf.syncanchor", nextSyncAnchor);
			else
				storage.addSetting("app.bookshelf.syncanchor", nextSyncAnchor);
			context.sendBroadcast(refreshIntent);

			Log.e("sync", "category  syncing");
			doSyncCategories(null);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		} catch (PlatformException e) {
			throw new BookstoreException("Server Error");
		}


	}



	/**
	 * Starts the paging task with a page count of 20 from index 0; RecursiveBooksDownloadTask
	 * derives each following range.
	 */
	public void recursivebookdownload() {

		new RecursiveBooksDownloadTask().execute(new Integer[] { 20, 0 });

	}

	/**
	 * Clears the user id from the cache and storage, which makes isSignedUp false.
	 */
	@Override
	public void remove_auth_settings() {
		this.settings.put("AuthSettings", null);
		this.storage.deleteSetting("AuthSettings");
	}

	@Override
	public void resetCatalog() {
		storage.updateDownloadStatus();

	}

	@Override
	public void setDeviceId(String devId) {
		devicelocalId = devId;
	}
  
  /**
   * Worker started by syncOfflineServices. It does nothing at login level "2"; otherwise it syncs
   * bookmarks, then highlights. Both calls are synchronized on the client, and a
   * BookstoreException from the first skips the second.
   */
  public class SyncOfflineBookmarkAndHighlightsThread extends Thread {
      
      ShelfItem item;
      
      public SyncOfflineBookmarkAndHighlightsThread(ShelfItem item) 
      {            
          this.item = item;
      }
            
      @Override
      public void run() 
      {
          try 
          {
              // getSetting must contain loginlevel; a missing one throws a NullPointerException,
              // which run does not catch.
              if (!getSetting().get("loginlevel").equals("2")) 
              {
                  syncOfflineBookMarks(item, null);
                  syncOfflineHighlights(item, null);
              }
          } 
          catch (com.zendanor.client.android.bookstore.BookstoreException e) 
          {
              e.printStackTrace();
          }
      }
  }
  
  /**
   * Worker started by syncOfflineServicesPDF. It does nothing at login level "2"; otherwise it
   * runs online bookmarks, offline bookmarks, online notes, offline notes and offline highlights,
   * one after another. Only the two bookmark syncs throw BookstoreException, and one from them
   * skips the rest.
   */
  public class SyncOfflineBookmarkAndNotesThreadPDF extends Thread {
      
      /** The data. */
      ShelfItem item;
      
      public SyncOfflineBookmarkAndNotesThreadPDF(ShelfItem item) 
      {            
          this.item = item;
      }
            
      @Override
      public void run() 
      {
          try 
          {
              if (!getSetting().get("loginlevel").equals("2")) 
              {
                  syncOnlineBookMarksPDF(item,null);           
                  syncOfflineBookMarksPDF(item,null);
                  syncOnlineNotesPDF(item,null);
                  syncOfflineNotesPDF(item,null);
                  syncOfflineHighlightPDF(item,null);
              }
          } 
          catch (com.zendanor.client.android.bookstore.BookstoreException e) 
          {
              e.printStackTrace();
          }
      }
  }
  
	@Override
	public void setHost(final String host) 
	{
		this.host  = host;
		// the calls read serverURL and the stored server.url, both made from the host
		serverURL = host + settings.get("server.api.version");
		// init rereads server.url from the properties asset, so this host lasts until init runs
		// again.
		settings.put("server.url", host);
		storage.addSetting("server.url", host);
	}
  
  @Override
  public void setIsDownloadLocked(Boolean isDownloadLocked) 
  {
      this.isDownloadLocked = isDownloadLocked;      
  }
  
  @Override
  public void setIsSignedOut(boolean value) 
  {
      this.isSignedOut = value;
  }
  @Override
  public void setIssue(String issue)
  {
    this.issuesList.add(issue);
  }

  /**
   * commit writes synchronously; getPublisherUpdated reads the same key.
   */
  @Override
  public void setLatestSyncAnchor(boolean latestSyncAnchor)
  {
    mPublisherUpdatePreferences.edit().putBoolean("publisher_update", latestSyncAnchor)
        .commit();
  }
  
  /**
   * Epub Sync Bookmark.
   * 
   * @param shelfItem the shelf item
   * @param syncTrigger the string to indicate if it is a first time sync trigger, 
   * or state change trigger... Based on this, timestamp will have values or
   *  empty values in json request for sync
   * @throws BookstoreException the bookstore exception
   */
  @Override
  public synchronized void syncOfflineBookMarks(ShelfItem shelfItem, String syncTrigger) throws BookstoreException
  {
    // Builds the request, which sets isBookmarkEmptyRequest, then chooses the book's base URL. A
    // "firstTime" trigger blanks lastSyncTime, and the post is skipped when nothing changed. After
    // a parsed response, the offline bookmark timestamp from EpubSelectionMapping is stored. On a
    // JSON or platform failure it is not, so the next run sends the old time again.
    JSONObject params = null;
    params = createOfflineBookMarkJsonRequest(shelfItem, SelectionType.OFFLINE_BOOKMARK);
    String syncRequestUrl =  isExistServerUrlInDb(shelfItem.getId());
    
    Log.e("EpubSync", "syncRequestUrl="+syncRequestUrl + "/api/v2.0/epub/syncOfflineBookmarks");
    Log.e("EpubSync", "syncOfflineBookMarks jsonRequest="+params.toString());
    if(syncTrigger!=null && syncTrigger.equals("firstTime"))
    {
     try
      {
        params.put("lastSyncTime", "");
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    if (!isBookmarkEmptyRequest)
    {
      PostRequest request = new PostRequest(syncRequestUrl + "/api/v2.0/epub/syncOfflineBookmarks", params,
          null);
      try
      {
        ByteArrayOutputStream bookmarksout = request.execute();
        Log.e("syncOfflineBookMarks", "epub-syncOfflineBookMarks response="+bookmarksout.toString());
        boolean isCompletlySynced = false;
        
        isCompletlySynced= isBookType(shelfItem);
        // isBookType tells the parser whether the book counts as completely synced. Both branches
        // below store the same value under the same key.
        jsonParser.parseEpubOfflineBookmarkJsonResponse(bookmarksout.toString(), true,this,isCompletlySynced);
        String loginlevel = getInstance(context).getSetting().get("loginlevel");
        if(loginlevel!=null && !loginlevel.equals("1")){
        mVersionPreferences.setOfflineBookmarkTimestamp(OFFLINE_SYNC_TIMESTAMP_BOOKMARK+"@",EpubSelectionMapping.getOfflineBookmarkTimeStamp());
        }
        else{
          mVersionPreferences.setOfflineBookmarkTimestamp(OFFLINE_SYNC_TIMESTAMP_BOOKMARK+"@",EpubSelectionMapping.getOfflineBookmarkTimeStamp() );
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      catch (PlatformException e)
      {
        e.printStackTrace();
      }
      return;
    }
    Logger.debug(this.getClass(), "syncOfflineBookmarks:: Request is empty please check");    
  }
  
  
  /**
   * Epub Sync Highlights.
   * 
   * @param shelfItem the shelf item
   * @param syncTrigger the string to indicate if it is a first time sync trigger, 
   * or state change trigger...
   *Based on this, timestamp will have values or empty values in json request for sync
   * @throws BookstoreException the bookstore exception
   */
  @Override
  public synchronized void syncOfflineHighlights(ShelfItem shelfItem, String syncTrigger) throws BookstoreException 
  {
    // Same flow as syncOfflineBookMarks, for EPUB highlights and notes, using
    // isHighlightEmptyRequest and the offline highlight timestamp.
    JSONObject params = null;
    params = createOfflineHighlightJsonRequest(shelfItem, SelectionType.OFFLINE_HIGHLITES);
    String syncRequestUrl =  isExistServerUrlInDb(shelfItem.getId());
    Log.e("syncOfflineHighlights", "epub start time="+System.currentTimeMillis());
    if(syncTrigger!=null && syncTrigger.equals("firstTime"))
    {
     try
      {
        params.put("lastSyncTime", "");
        
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }     
    }
    
    if (!isHighlightEmptyRequest)
    {
      PostRequest request = new PostRequest(syncRequestUrl + "/api/v2.0/epub/syncOfflineHighlights", params,
          null);    
      
      try
      {
        ByteArrayOutputStream bookmarksout = request.execute();
        Log.e("syncOfflineHighlights", "syncOfflineHighlights response="+bookmarksout.toString());
        boolean isCompletlySynced = false;
        
        isCompletlySynced= isBookType(shelfItem);
        jsonParser.parseEpubOfflineHighlightsJsonResponse(bookmarksout.toString(), true,this,isCompletlySynced);
        String loginlevel = getInstance(context).getSetting().get("loginlevel");
        if(loginlevel!=null && !loginlevel.equals("1")){
          mVersionPreferences.setOfflineHilitesTimestamp(OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES+"@",EpubSelectionMapping.getOfflineHighlightTimeStamp());
        }
        else{
          mVersionPreferences.setOfflineHilitesTimestamp(OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES+"@", EpubSelectionMapping.getOfflineHighlightTimeStamp());
        }
        return;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      catch (PlatformException e)
      {
        e.printStackTrace();
      }
      return;
    }
    Logger.debug(this.getClass(), "syncOfflineHighlights:: Request is empty please check");    
  }
 
 
  
  @Override
  public void syncOfflineServices(ShelfItem shelfItem) 
  {
    // Only the creation and start of the worker are locked here. The sync itself runs on the new
    // thread, where each offline sync takes this lock in turn.
    synchronized(this)
    {                  
        Thread epubSyncThread = new SyncOfflineBookmarkAndHighlightsThread(shelfItem);
        epubSyncThread.start();
    }
  }


  /**
   * Epub Sync Bookmark.
   * 
   * @param shelfItem the shelf item
   * @param syncTrigger the string to indicate if it is a first time sync trigger, 
   * or state change trigger... Based on this, timestamp will have values or
   *  empty values in json request for Sync
   * @throws BookstoreException the bookstore exception
   */
  @Override
  public void syncOnlineBookMarks(ShelfItem shelfItem, String syncTrigger) throws BookstoreException 
  {
    // Online EPUB bookmark sync. It always posts, with no empty-request check, parses with false
    // as the second argument, and stores the online bookmark timestamp. Unlike the offline syncs
    // it is not synchronized, and it catches every exception after building the request.
    JSONObject params = null;    
    params = createEpubOnlineJsonRequest(shelfItem, SelectionType.ONLINE_BOOKMARK);
    String syncRequestUrl =  isExistServerUrlInDb(shelfItem.getId());
    Log.e("epubsync"," epub sync start Time "+ System.currentTimeMillis());
    
    if(syncTrigger!=null && syncTrigger.equals("firstTime") )
    {
      try
      {
        params.put("lastSyncTime", "");
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    PostRequest request = new PostRequest(syncRequestUrl + "/api/v2.0/epub/syncOnlineBookmarks", params,
        null);

    try
    {
      ByteArrayOutputStream bookmarksout = request.execute();
      boolean isCompletlySynced = false;
      isCompletlySynced= isBookType(shelfItem);
      jsonParser.parseEpubBookmarkJsonResponse(bookmarksout.toString(),false,this,isCompletlySynced);
      String loginlevel = getInstance(context).getSetting().get("loginlevel");
      if(loginlevel!=null && !loginlevel.equals("1")){
        mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK+"@",EpubSelectionMapping.getOnlineBookmarksTimestamp());
        }
        else{
          mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK+"@", EpubSelectionMapping.getOnlineBookmarksTimestamp());
        }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    catch (PlatformException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }    
  }
  
  
  @Override
  public void syncOnlineBookMarks() 
  {
    
  }
  
  /**
   * Posts the online PDF bookmark request, parses it, stores the timestamp under the PDF key, then
   * refreshes the copy configuration with doCopy. The timestamp is saved before doCopy, so a JSON
   * or platform failure in doCopy is printed and does not undo it.
   */
  @Override
  public synchronized void syncOnlineBookMarksPDF(ShelfItem shelfItem,String syncTrigger) throws BookstoreException {
    JSONObject params = createOnlinePDFBookmarksJsonRequest(SelectionType.ONLINE_PDF_BOOKMARK, shelfItem);
	 if(syncTrigger!=null && syncTrigger.equals("firstTime"))
	    {
	     try
	      {
	        params.put("lastsynctime", "");
	      }
	      catch (JSONException e)
	      {
	        e.printStackTrace();
	      }
	    }
    String syncRequestUrl =  isExistServerUrlInDb(shelfItem.getId());
    Log.e("pdfsync"," pdf sync start Time "+ System.currentTimeMillis());
    PostRequest request = new PostRequest(syncRequestUrl + "/webcall/synconlineuserbookmarks", params,
        null);

    try
    {
      ByteArrayOutputStream bookmarksout = request.execute();
      
      Log.e("PDFSYNC", "syncOnlineBookMarksPDF :response-"+bookmarksout.toString());
      boolean isCompletlySynced = false;
      
      isCompletlySynced= isBookType(shelfItem);
      jsonParser.parsePdfBookmarkJsonResponse(bookmarksout.toString(),false,instance,isCompletlySynced);
      String loginlevel = getInstance(context).getSetting().get("loginlevel");
      if(loginlevel!=null && !loginlevel.equals("1")){
        mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK+"@",EpubSelectionMapping.getOnlineBookmarksTimestamp());
        }
        else{
          mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK+"@",EpubSelectionMapping.getOnlineBookmarksTimestamp());
        }
      
      doCopy(null);  
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    catch (PlatformException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Offline PDF bookmark sync with the same flow as the EPUB one. A firstTime trigger blanks
   * "lastSyncTime", the key this request uses, and a successful post ends with doCopy.
   */
  @Override
  public synchronized void syncOfflineBookMarksPDF(ShelfItem shelfItem,String syncTrigger) throws BookstoreException {
    JSONObject params = createOfflineBookMarkJsonRequestPDF(shelfItem, SelectionType.OFFLINE_PDF_BOOKMARK);
    String syncRequestUrl =  isExistServerUrlInDb(shelfItem.getId());
    
    Log.e("PdfSync", "syncRequestUrl="+syncRequestUrl + "/webcall/syncofflineuserbookmarks");
    Log.e("PdfSync", "syncOfflineBookMarksPDF jsonRequest="+params.toString());
    if(syncTrigger!=null && syncTrigger.equals("firstTime"))
    {
     try
      {
        params.put("lastSyncTime", "");
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    if (!isBookmarkEmptyRequest) {
    PostRequest request = new PostRequest(syncRequestUrl + "/webcall/syncofflineuserbookmarks", params,
        null);

    try
    {
      ByteArrayOutputStream bookmarksout = request.execute();
      Log.e("PdfSync", "syncOfflineBookMarksPDF response="+bookmarksout.toString());
      boolean isCompletlySynced = false;
      
      isCompletlySynced= isBookType(shelfItem);
      jsonParser.parsePdfOfflineBookmarkJsonResponse(bookmarksout.toString(),true,instance,isCompletlySynced);
      String loginlevel = getInstance(context).getSetting().get("loginlevel");
      if(loginlevel!=null && !loginlevel.equals("1")){
        mVersionPreferences.setOfflineBookmarkTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK+"@",EpubSelectionMapping.getOfflineBookmarkTimeStamp());
        }
        else{
          mVersionPreferences.setOfflineBookmarkTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK +"@", EpubSelectionMapping.getOfflineBookmarkTimeStamp() );
        }
      
      doCopy(null);  
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    catch (PlatformException e)
    {
      e.printStackTrace();
    }
    return;
  }
    
    Logger.debug(this.getClass(), "syncOfflineBookmarks:: Request is empty please check");    
    }
  
  
  /** Sends the book's new, changed and removed highlights and records the server's answer. */
  @Override
  public synchronized void syncOfflineHighlightPDF(ShelfItem shelfItem,String syncTrigger) {
    // Posts only when the builder found changes. Build, post and parse errors are printed and end
    // the call.
    try {
      JSONObject params = createOfflineHighlightJsonRequestPDF(shelfItem, SelectionType.OFFLINE_PDF_HIGHLIGHTS);
      if (!isHighlightEmptyRequest) {
        ByteArrayOutputStream highlightsout = new PostRequest(isExistServerUrlInDb(shelfItem.getId()) + URI_SYNC_PDF_OFFLINE_HIGHLIGHTS, params, null).execute();
        jsonParser.parsePdfHighlightsJsonResponse(highlightsout.toString(), true, instance, isBookType(shelfItem));
      }
    } catch (BookstoreException | JSONException | PlatformException e) {
      e.printStackTrace();
    }
  }

  /** Sends the book's new, changed and removed notes and records the server's answer. */
  @Override
  public synchronized void syncOfflineNotesPDF(ShelfItem shelfItem,String syncTrigger){
    try {
      JSONObject params = createOfflineNotesJsonRequestPDF(shelfItem, SelectionType.OFFLINE_PDF_NOTES);
      // isHighlightEmptyRequest here was set by createNotesPDFRequest during the build just above.
      if (!isHighlightEmptyRequest) {
        ByteArrayOutputStream notesout = new PostRequest(isExistServerUrlInDb(shelfItem.getId()) + URI_SYNC_PDF_OFFLINE_NOTES, params, null).execute();
        jsonParser.parsePdfNotesJsonResponse(notesout.toString(), true, instance, isBookType(shelfItem));
      }
    } catch (BookstoreException | JSONException | PlatformException e) {
      e.printStackTrace();
    }
  }
  
  @Override
  public void syncOfflineServicesPDF(ShelfItem shelfItem) {
	  // The lock covers starting the worker; the PDF syncs it runs take the same lock each, one at a time.
	  synchronized(this)
	    {                  
	        Thread epubSyncThread = new SyncOfflineBookmarkAndNotesThreadPDF(shelfItem);
	        epubSyncThread.start();
	    }

  }
  
  /**
   * Stores the user's notes of the book that changed on the server since the last sync (all of
   * them the first time). The notes parser hands back no list, so this returns null.
   */
  @Override
  public synchronized List<EpubSelectionItem> syncOnlineNotesPDF(ShelfItem shelfItem, String syncTrigger) {
    // The timestamp is saved only after a parsed response; any of the listed failures skips it.
    try {
      ByteArrayOutputStream notesout = postOnlinePDFRequest(createOnlinePDFNotesJsonRequest(SelectionType.ONLINE_PDF_NOTES, shelfItem), syncTrigger, shelfItem, URI_SYNC_PDF_ONLINE_NOTES);
      jsonParser.parsePdfNotesJsonResponse(notesout.toString(), false, instance, isBookType(shelfItem));
      mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_NOTES + "@", EpubSelectionMapping.getOnlineNoteTimestamp());
    } catch (BookstoreException | JSONException | PlatformException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Stores the user's highlights of the book that changed on the server since the last sync (all
   * of them the first time) and returns the new and changed ones.
   */
  @Override
  public synchronized List<EpubSelectionItem> syncOnlineHighlightsPDF(ShelfItem shelfItem,String syncTrigger) {
    try {
      ByteArrayOutputStream highlightsout = postOnlinePDFRequest(createOnlinePDFHighlightsJsonRequest(SelectionType.ONLINE_PDF_HIGHLIGHTS, shelfItem), syncTrigger, shelfItem, URI_SYNC_PDF_ONLINE_HIGHLIGHTS);
      // The parser's list of new and changed highlights is returned to the caller, or null after
      // any of the listed failures.
      List<EpubSelectionItem> highlights = jsonParser.parsePdfHighlightsJsonResponse(highlightsout.toString(), false, instance, isBookType(shelfItem));
      mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES + "@", EpubSelectionMapping.getOnlineHighlightTimestamp());
      return highlights;
    } catch (BookstoreException | JSONException | PlatformException e) {
      e.printStackTrace();
    }
    return null;
  }

  /** Posts an online PDF sync request, asking for everything ("lastsynctime" empty) the first time. */
  private ByteArrayOutputStream postOnlinePDFRequest(JSONObject params, String syncTrigger, ShelfItem shelfItem, String uri) throws JSONException, PlatformException {
    // Calling equals on the literal also handles a null trigger.
    if ("firstTime".equals(syncTrigger)) {
      params.put("lastsynctime", "");
    }
    return new PostRequest(isExistServerUrlInDb(shelfItem.getId()) + uri, params, null).execute();
  }

  @Override
  public List<EpubSelectionItem> syncOnlineHighlights() {
    return null;
  }

  /**
   * Online EPUB highlight sync. It always posts, stores the online highlight timestamp after
   * parsing, and returns null in every case.
   */
  @Override
  public List<EpubSelectionItem> syncOnlineHighlights(ShelfItem shelfItem,String syncTrigger) throws BookstoreException {
    JSONObject params = null;
    params = createEpubOnlineJsonRequest(shelfItem, SelectionType.ONLINE_HIGHLITES);
    
    String syncRequestUrl =  isExistServerUrlInDb(shelfItem.getId());
    Log.e("EpubSync", "syncRequestUrl="+syncRequestUrl + "/api/v2.0/epub/syncOnlineHighlights");
    Log.e("EpubSync", "syncOnlineHighlights jsonRequest="+params.toString());
    if(syncTrigger!=null && syncTrigger.equals("firstTime") )
    {
     try
      {
        params.put("lastSyncTime", "");
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    
    PostRequest request = new PostRequest(syncRequestUrl + "/api/v2.0/epub/syncOnlineHighlights", params,
        null);

    try
    {
      ByteArrayOutputStream bookmarksout = request.execute();
      Log.e("EpubSync", "syncOnlineHighlights response="+bookmarksout.toString());
      boolean isCompletlySynced = false;
      isCompletlySynced= isBookType(shelfItem);
      jsonParser.parseEpubHighlightsJsonResponse(bookmarksout.toString(), false,this,isCompletlySynced);
      String loginlevel = getInstance(context).getSetting().get("loginlevel");
      if(loginlevel!=null && !loginlevel.equals("1")){
        mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+"@",EpubSelectionMapping.getOnlineHighlightTimestamp());
        }
        else{
          mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+"@", EpubSelectionMapping.getOnlineHighlightTimestamp());
        }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    catch (PlatformException e)
    {
      e.printStackTrace();
    }
  
    return null;
  }
    
  @Override
  public int updateSoldebexBookmark(EpubSelectionItem epubPdfSelectionItem) {    
    return storage.updateSoldebexBookmark(epubPdfSelectionItem);
  }

  @Override
  public int updateCpBookshelfBook(ShelfItem shelfItem, Context context)
  {
    return storage.updateCpBookshelfBook(shelfItem, context);
  }

	@Override
	public int updateEpubSelection(EpubSelectionItem epubPdfSelectionItem) {
		return storage.updateEpubSelection(epubPdfSelectionItem);
	}

	@Override
	public int updatePdfSelection(EpubSelectionItem epubPdfSelectionItem) {
		 return storage.updatePdfSelection(epubPdfSelectionItem);
	}
	
	@Override
	public int updatePDFNotesAnnotations(EpubSelectionItem epubPdfSelectionItem, long pdfId)
	{
	  return storage.updatePDFNotesAnnotations(epubPdfSelectionItem, pdfId);
	}
	
	@Override
	public int updatePDFNotesAndHighlights(EpubSelectionItem epubPdfSelectionItem, long pdfId)
	{
	  return storage.updatePDFNotesAndHighlights(epubPdfSelectionItem, pdfId);
	}
	@Override
	  public int updateBookMarksBasedOnTocOpfId(String bookId, String newOpfId, String oldOpfId) {
	    return storage.updateBookamrksBasedonTocOpfId(bookId, newOpfId, oldOpfId);
	  }

	@Override
	public int updateEpubSelections(List<EpubSelectionItem> epubPdfSelections) {
		return storage.updateEpubSelections(epubPdfSelections);
	}

	@Override
	public int updatePdfSelections(List<EpubSelectionItem> epubPdfSelections) {
		return storage.updatePdfSelections(epubPdfSelections);
	}

	@Override
	public int updateEpubSelectionViaSync(
			List<EpubSelectionItem> epubPdfSelections) {
		return storage.updateEpubSelectionViaSync(epubPdfSelections);
	}
	/**
	 * Stores the time of the call as "dd-MM-yy|HH:mm|z". The calendar's zone does not reach the
	 * formatter, which formats in the device's default zone and appends that zone's short name.
	 */
	@Override
	public void updateBookLastViewedDate(ShelfItem shelfItem) 
	{
		
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    	Date currentGMTTime=localCalendar.getTime();
    	SimpleDateFormat gmtFormat = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
    	String currentTime = gmtFormat.format(currentGMTTime);
    	shelfItem.setLastReadDate(currentTime);		
		 storage.updateBookshelfBook( shelfItem);

	}
	
	/**
	 * Clears the new flag and adds one to the read count, so a count of 4 is stored as 5.
	 */
	@Override
	public void updateBookReadCount(ShelfItem shelfItem)
	{
		int readCount = shelfItem.getReadCount();
		shelfItem.setNew(0);
		shelfItem.setReadCount(readCount+1);
		
		storage.updateBookshelfBook( shelfItem);
		
	}
	/**
	 * Sets the cp user id preference to the fixed literal shown; deleteBook uses that id for books
	 * whose id contains "_".
	 */
	@Override
	public void updateSettingsDB()
	{
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		mGooglePreferences.setcpUid("1111");
	}
	
	@Override
	public int updateBooksTable(ShelfItem shelfItem)	
	{
		return storage.updateBooksTable( shelfItem);
	}
	
	
/**
 * First bookshelf page for login level "1". It posts count and startIndex from its params, with
 * lastUpdated only when a real anchor exists, then deletes, adds, saves the anchor and syncs
 * categories. onPostExecute may hand off to RecursiveBooksDownloadTask for the next range.
 */
class BookshelfSyncTask extends AsyncTask<Integer,String,String>{
		
		int pageCount = 20;
		int startIndex = 0;
		int batchSize = 0;
		int totalRecords = 0;
		int lastBookCount = 0;
		
		@Override
		protected String doInBackground(Integer... params) {
		
			try {
				if (getSetting().get("loginlevel").equals("1")){

					PostRequest request = null;
					String url = serverURL+ "/mybookshelf";
					String lastSyncAnchor = null;
					
                    if((storage.getSettings("app.bookshelf.syncanchor"))!=null){

					    lastSyncAnchor = storage.getSettings("app.bookshelf.syncanchor").get("app.bookshelf.syncanchor");
                    }
					JSONObject json = getJSONRequestObject();
					pageCount = params[0];
					startIndex = params[1];
					json.put("count", pageCount);
					json.put("startIndex",startIndex);
					
										if(Logger.isDebugLevel())
                        Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-" + lastSyncAnchor);
               	
					// An anchor stored as the text "null" counts as no anchor, so no lastUpdated
					// is sent.
					if((lastSyncAnchor==null || lastSyncAnchor.equals("null") )){
						
							if (mGooglePreferences.getBookshelfsMigration()) {
								mGooglePreferences.setBookshelfsMigration(false);
							}

					}else{
						
						json.put("lastUpdated", lastSyncAnchor);
					}
					
					
					Log.e("Json object","bookshelf url "+url);
					Log.e("Json object","json value:"+json);
					request = new PostRequest(url,json,null);
					ByteArrayOutputStream stream = request.execute();
					Mybookshelf mybookshelf = new Mybookshelf();
			
					
					if (getSetting().get("loginlevel")
							.equals("1")) {
						mybookshelf = jParser
								.parserMyBookshelf(stream.toString());
					} else {
						mybookshelf = jParser
								.parseMyInstitutionBooks(stream.toString());
					
					}
					String newSyncAnchor = mybookshelf.getSyncAnchor();
					try {
						
						// totalRecords is parsed from the response. A "null" value or any failure
						// leaves it at 0, which later stops paging.
						JSONObject jsonObjectRecords = new JSONObject(stream.toString());
						String totalrecCount = jsonObjectRecords.getString("totalRecords");
						if(!totalrecCount.equalsIgnoreCase("null")){
							totalRecords = Integer.parseInt(totalrecCount);
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// Removal ids are copied into a list before the rows are deleted.
						Set<String> ids = jParser.parsemybookfordelete(stream.toString());
						if (ids.size() > 0) {
							List<String> deleteids = new ArrayList<String>(ids);
							for (int index = 0; index < deleteids.size(); index++) {
								storage.deleteBookshelfBook(deleteids.get(index));
							}
						} else {

							Log.e("remove", "dno books to remove");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (Logger.isDebugLevel())
                        Log.d("multiuser", "New Sync Anchor from bookshelf:-" + lastSyncAnchor);
					
					List<ShelfItem> booklist =  mybookshelf.getBooklist();
					
					Log.e("book count", "book count="+booklist.size());
					lastBookCount = booklist.size(); 
					storage.addBookshelfBooks(booklist);
					
					if (getSetting().get("loginlevel").equals(
							"2")
							||getSetting().get("loginlevel").equals("3")) {

						try {
							Iterator<ShelfItem> iterator = booklist.iterator();
							while (iterator.hasNext()) {
								CatalogItem item = iterator.next();
								String categories = storage
										.getCategoriesFromCatalog(context,item.getId());

								storage.updateBookshelfCPBookCategory(
										categories, item.getId());

							}
						
						} catch (Exception e) {

							e.printStackTrace();
						}

					
					}
					
					if(lastSyncAnchor!=null)
					storage.updateSetting("app.bookshelf.syncanchor", newSyncAnchor);
					else
					storage.addSetting("app.bookshelf.syncanchor", newSyncAnchor);
				
					BookstoreClient.this.doSyncCategories(null);
				}else{
					Log.d("TAG - ", "CP institution flow");
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
				
				return null;
			} catch (PlatformException e) {
				e.printStackTrace();
				
				return null;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
			
			return "Success";
		}
		
		/**
		 * Runs on the main thread. Paging continues only with a positive total, a start not past
		 * it and a non-empty page. The next task gets this task's batchSize, which doInBackground
		 * does not assign, and its startIndex.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				if(totalRecords <= 0){
				
					Log.d("Books", "Total books : "+totalRecords);
					
				}else if(startIndex <= totalRecords&& lastBookCount != 0){
					new RecursiveBooksDownloadTask().execute(batchSize,startIndex);
				}else{
					pageCount = 20;
					startIndex = 0;
				}

			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}


/**
 * Continues bookshelf paging. It derives the next range from its two params and, after each page,
 * starts another task while the received count stays below the server total.
 */
class RecursiveBooksDownloadTask extends AsyncTask<Integer,String,String>{
	
	int pageCount = 20;
	int startIndex = 0;
	int batchSize = 0;
	int totalRecords = 0;
	int lastBookCount = 0;
	
	@Override
	protected String doInBackground(Integer... params) {
		
		try {
			if (getSetting().get("loginlevel").equals("1")){

				PostRequest request = null;
				String url = serverURL+ "/mybookshelf";
				String lastSyncAnchor = null;

                if((storage.getSettings("app.bookshelf.syncanchor"))!=null){

                    lastSyncAnchor = storage.getSettings("app.bookshelf.syncanchor").get("app.bookshelf.syncanchor");
                }
				
				JSONObject json = getJSONRequestObject();
				
				pageCount = params[0];
				// Below 300, the count is twice the new start index. For example, params (20, 0)
				// give startIndex 20 and count 40, while params (300, 100) give startIndex 400 and
				// count 300.
				if(pageCount < 300){
					startIndex = batchSize = pageCount+params[1];
					batchSize = 2*startIndex;
					Log.e("count value", "count value in if loop "+pageCount);
				}else{
					startIndex = pageCount+params[1];
					batchSize = 300;
					Log.e("count value", "count value in else loop "+pageCount);
				}
				
				
				json.put("count", batchSize);
				json.put("startIndex",startIndex);
				
								if(Logger.isDebugLevel())
                    Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-" + lastSyncAnchor);
               	
				// Unlike BookshelfSyncTask, no lastUpdated is sent here even when an anchor
				// exists.
				if((lastSyncAnchor==null || lastSyncAnchor.equals("null") )){
					
							if (mGooglePreferences.getBookshelfsMigration()) {
								mGooglePreferences.setBookshelfsMigration(false);
							}

				}
				
				Log.e("Json object","bookshelf url "+url);
				Log.e("Json object","json value:"+json);
				request = new PostRequest(url,json,null);
				ByteArrayOutputStream stream = request.execute();
				Log.e("json data of books ", stream.toString());
				Mybookshelf mybookshelf = new Mybookshelf();
		
				
				if (getSetting().get("loginlevel")
						.equals("1")) {
					mybookshelf = jParser
							.parserMyBookshelf(stream.toString());
				} else {
					mybookshelf = jParser
							.parseMyInstitutionBooks(stream.toString());
				
				}
				
				String newSyncAnchor = mybookshelf.getSyncAnchor();

				try {

					JSONObject jsonObjectRecords = new JSONObject(stream.toString());
					String totalrecCount = jsonObjectRecords.getString("totalRecords");
					if(!totalrecCount.equalsIgnoreCase("null")){
						totalRecords = Integer.parseInt(totalrecCount);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					Set<String> ids = jParser.parsemybookfordelete(stream.toString());
					if (ids.size() > 0) {
						List<String> deleteids = new ArrayList<String>(ids);
						for (int index = 0; index < deleteids.size(); index++) {
							storage.deleteBookshelfBook(deleteids.get(index));
						}
					} else {

						Log.e("remove", "dno books to remove");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				if (Logger.isDebugLevel())
                    Log.d("multiuser", "New Sync Anchor from bookshelf:-" + lastSyncAnchor);
				
				List<ShelfItem> booklist =  mybookshelf.getBooklist();
				
				Log.e("book count", "book count="+booklist.size());
				
				lastBookCount = booklist.size(); 
				// startIndex becomes the number of books just received, and the next task adds its
				// page count to that. For example, 40 books received with a total of 200 makes the
				// next task run with (40, 40), so it asks for 160 from index 80.
				startIndex = lastBookCount;
				
				storage.addBookshelfBooks(booklist);
				if (getSetting().get("loginlevel").equals(
						"2")
						||getSetting().get("loginlevel").equals("3")) {

					try {
						Iterator<ShelfItem> iterator = booklist.iterator();
						while (iterator.hasNext()) {
							CatalogItem item = iterator.next();
							String categories = storage
									.getCategoriesFromCatalog(context,item.getId());

							storage.updateBookshelfCPBookCategory(
									categories, item.getId());

						}

				
					} catch (Exception e) {

						e.printStackTrace();
					}

				
				}
				
				if(lastSyncAnchor!=null)
					storage.updateSetting("app.bookshelf.syncanchor", newSyncAnchor);
					else
					storage.addSetting("app.bookshelf.syncanchor", newSyncAnchor);
				
				Log.e("sync", "category  syncing");
			}else{
				Log.d("TAG - ", " CP Institution flow");
				return null;
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
			
			return null;
		} catch (PlatformException e) {
			e.printStackTrace();
			
			return null;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
		return "Success";
	}
	/**
	 * Runs on the main thread. Another task starts only when startIndex is below a positive total
	 * and the last page was not empty; otherwise paging ends and the counters reset.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result!=null){

			if(totalRecords <= 0) {

				Log.e("totalrecords", "total record count=0");
			}else{
				if(startIndex < totalRecords && lastBookCount != 0){
					new RecursiveBooksDownloadTask().execute(batchSize,startIndex);	
				}else{
					pageCount = 20;
					startIndex = 0;
					Log.e("totalrecords", "total record count="+totalRecords);
					Log.e("startindex", "total get record from server count="+totalRecords);
				}

				
		
			}



		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
}
