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

/**
 * Created only through the private constructor and held in the static instance field. Builds the
 * bookmark and highlight sync requests for EPUB and PDF books and clears per-user state when the
 * user changes.
 */
public class BookstoreClient implements ServiceClient {
    private static final String SYNC_PARAMS_APP_VER = "appVer";
    private static final String SYNC_PARAM_BOOKMARKS = "bookmarks";
    private static final String SYNC_PARAM_HIGHLIGHTS = "highlights";
    private static final String SYNC_PARAM_INSERT_BOOKMARK = "insertRecord";
    private static final String SYNC_PARAM_UPDATE_BOOKMARK = "updateRecord";
    private static final String SYNC_PARAM_DELETE_BOOKMARK = "deleteRecord";
    private static final int PAGE_LIMIT = 20;
    private static ServiceClient instance = null;
    public static String uId = "uid";
    public static String uId1 = "uid1";
    public static String email = "email";
    public static String name = "name";
    private static final String SYNC_PARAM_DEVICE_ID = "deviceId";
    private static final String SYNC_PARAM_DEV_ID = "devId";
    private static final String SYNC_PARAM_API_KEY = "apiKey";
    private static final String SYNC_PARAM_LAST_SYNC = "lastSyncTime";
    /**
     * "@" has two jobs: it is the suffix on every sync timestamp preference key, and it is the
     * separator in the page range stored under EpubBookSettings. Changing it renames the keys and
     * changes how stored ranges split.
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
     * These names are written with EXTRA_STRING appended, as in RemoveExistingUserInfo, so any
     * read or reset must use the same suffix or it will hit a different key.
     */
    private static String ONLINE_SYNC_TIMESTAMP_BOOKMARK = "onlineBookmarkSyncTimeStamp";
    private static String ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES = "onlineHilitesSyncTimeStamp";
    private static String OFFLINE_SYNC_TIMESTAMP_BOOKMARK = "offlineBookmarkSyncTimeStamp";
    private static String OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES = "offlineHilitesSyncTimeStamp";
    private static String ONLINE_CPSYNC_TIMESTAMP_BOOKMARK ="onlineBookmarkCpSyncTimeStamp";

    private static String ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK = "onlineBookmarkSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK = "offlineBookmarkSyncPdfTimeStamp";
    private static String ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES = "onlineHilitesSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES = "offlineHilitesSyncPdfTimeStamp";
    private static String ONLINE_SYNC_PDF_TIMESTAMP_NOTES = "onlineNotesSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_NOTES = "offlineNotesSyncPdfTimeStamp";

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
    private static String request;
    private static int userId;
    private static int bookId;

    private String X1;
    private String X2;
    private String Y1;
    private String Y2;
    private enum SelectionType {
        ONLINE_BOOKMARK, ONLINE_HIGHLITES, OFFLINE_BOOKMARK, OFFLINE_HIGHLITES,
        NONE, OFFLINE_PDF_BOOKMARK, ONLINE_PDF_BOOKMARK, ONLINE_PDF_HIGHLIGHTS, OFFLINE_PDF_HIGHLIGHTS, ONLINE_PDF_NOTES , OFFLINE_PDF_NOTES};


    private String displayBuyButton;
    private String androidDeviceId;
    private Map<String, String> settings;
    private AuthSettings auth;
    private String serverURL;
    private String host;
    private String locale;
    private String downloadDirectory;
    private String loginURL;
    private DownloadBookQueue basket;
    private DownloadImageQueue imageBasket;
    private Object downloadLock = new Object();
    private Boolean isDownloadLocked = Boolean.TRUE;
    private JSONParser jParser;
    public String username;
    private TelephonyManager telephonyManager;
    private String devicelocalId;
    private boolean isFirstPageSynched;
    private boolean isSyncInProgress;
    private ConcurrentLinkedQueue<String> concurrentLinkedQueue = new ConcurrentLinkedQueue<String>();
    private Context context;
    private Storage storage;
    private GoogleVersionPreferences mVersionPreferences;
    private Security mSecurity;
    private JSONParser jsonParser;
    private SharedPreferences mPublisherUpdatePreferences;
    private Intent refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
    private Intent loadBookshelfIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.bookshelf");

    private String privatekey;
    private Object appVersion = "3.3.0.1";
    private Object apiVersion_download = "5.1";
    private Object local = "en";
    private boolean isBookmarkEmptyRequest;
    private boolean isHighlightEmptyRequest;

    private Object lock = new Object();
    private boolean isSignedOut=true;
    public Set<String> issuesList = new HashSet<String>();
    private List<ShelfItem> backup;
    BufferedInputStream a = null;
    private GoogleVersionPreferences mGooglePreferences;

    /**
     * init() and initDownloadDirectory() run last so that storage, security, preferences and the
     * parsers are already assigned when they run.
     */
    private BookstoreClient(Context context) {
        this.jParser = new JSONParser(context);
        this.context = context;
        storage = StorageFactory.getInstance(context).getStorage();
        mSecurity = SecurityProvider.getSecurityModule(context, 0);
        mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        jsonParser = new JSONParser(context);
        // The preference file name is used exactly as spelled; renaming it would start a new,
        // empty file and lose the stored values.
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
        // Storage may have no backup list, so it is cleared in place only when present.
        if (storage.getBackup() != null) {
            storage.getBackup().clear();
        }
        DownloadBookQueue basket = this.basket;
        if (basket != null) {
            if (!basket.concurrentQueue.isEmpty()) {
                for (String queuedId : this.basket.concurrentQueue) {
                    // loginlevel must be present in the settings map, because equals() is called
                    // on it. For levels "2" and "3" the queue is left untouched.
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
            // Stops a basket that still reports running once nothing is left queued, so no
            // download continues after the user is cleared.
            if (this.basket.concurrentQueue.isEmpty() && this.basket.isRunning()) {
                this.basket.setStop(true, true);
            }
        }
        // The stored AuthSettings and the in-memory settings copy are both cleared, so a cached
        // value cannot outlive the stored one.
        storage.deleteSetting("AuthSettings");
        settings.put("AuthSettings", null);
        settings.put("app.catlogs.syncanchor", null);
        storage.deleteMyBookshelf(0);
        storage.deleteSetting("app.bookshelf.syncanchor");
        storage.deleteSetting("app.catlogs.syncanchor");
        deleteAllBookmarkDatabase();
        storage.updateDownloadStatus();
        // The uid is read before the deletes because both file paths end with it. The timestamps
        // are then reset to "0" so the previous account's sync times are not carried into the next
        // sign-in.
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        String userUid = mGooglePreferences.getuId();
        deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/book/"
                + userUid);
        deleteFiles(context.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/"
                + userUid + ".pdf");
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
        // Sorts each bookmark into one list. Insert: serverId 0. Update: serverId > 0, not marked
        // updated, status 1. Delete: status 0 and serverId > 0. Items that match none of these are
        // not sent. A null list yields three empty arrays.
        List<EpubSelectionItem> allBookmarkList = getAllEpubBookmarks(shelfItem.getId());
        JSONObject requestParams = new JSONObject();
        // Side effect: callers read isBookmarkEmptyRequest after this call to learn whether
        // anything needs sending.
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
            // Each book has its own preference file. Currentpage defaults to 0 when it was never
            // saved, and it is sent as text.
            SharedPreferences mPrefreneces = context.getSharedPreferences("Epub3Preferences"+bookId, 0);
            String currentpageText = String.valueOf(mPrefreneces.getInt("Currentpage", 0));


            String bookPrefID = "EpubBookSettings";
            SharedPreferences myPrefrences = context.getSharedPreferences(bookPrefID, 0);
            // The range is keyed by shelf item id, and only the part before the first "@" is used
            // as the page. For example, "12@340" gives pageNo 12. A non-numeric first part makes
            // parseInt throw NumberFormatException, which propagates unchecked.
            String range = myPrefrences.getString(shelfItem.getId(), null);

            if (items.getServerId() == 0) {
                object.put("damsId", bookId);
                object.put("serverId", items.getServerId());
                object.put("opfId", items.getOpfId());
                object.put("offlineId", Integer.toString(items.getSelectionId()));
                object.put("origin", "OFFLINE");
                object.put("createdDate", items.getSelectionCreationDate());
                // Android's JSONObject.put with a null value removes the key, so insert entries
                // carry no modifiedDate.
                object.put("modifiedDate", null);
                object.put("selectionTitle", items.getSelectionDisplayTitle());

                if (range != null) {
                    String[] totalPages = range.split(EXTRA_STRING);
                    int currentpage = Integer.parseInt(totalPages[0]);
                    object.put("actBookmark", items.getSelectionRange());
                    object.put("pageNo", currentpage);
                } else {
                    // Without a stored range, pageNo and actBookmark are both the current page as
                    // a string, whereas the range branch sends pageNo as an int.
                    object.put("pageNo", currentpageText);
                    object.put("actBookmark", currentpageText);
                }

                insertJsonArary.put(object);

            } else if (items.getServerId() > 0 && !items.getUpdated() && items.getStatus() == 1) {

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
                // Delete entries send serverId as a string, while insert and update entries send
                // it as a number.
                object.put("serverId",
                        Integer.toString(items.getServerId()));
                object.put("damsId", bookId);
                deleteJsonArary.put(object);
            }

        }

        requestParams.put(SYNC_PARAM_INSERT_BOOKMARK, insertJsonArary);
        requestParams.put(SYNC_PARAM_UPDATE_BOOKMARK, updateJsonArary);
        requestParams.put(SYNC_PARAM_DELETE_BOOKMARK, deleteJsonArary);

        // True only when the insert, update and delete arrays are all empty.
        isBookmarkEmptyRequest = insertJsonArary.length() != 0 ? false : (updateJsonArary.length() != 0 ? false : (deleteJsonArary.length() != 0 ? false : true));

        return requestParams;

    }


    /**
     * PDF counterpart of createBookMarkRequest, using the same insert, update and delete rules and
     * the same isBookmarkEmptyRequest side effect.
     */
    private JSONObject createBookMarkPDFRequest(ShelfItem shelfItem) throws JSONException {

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

            // The book id is cut at the first "_". For example, "1234_5" is sent as damsId "1234".
            // An id with no "_" is sent unchanged.
            String bookId = items.getBookId().contains("_") == true ? items.getBookId()
                    .substring(0, items.getBookId().indexOf("_")) : items.getBookId();
            object.put("damsId", bookId);

            if (items.getServerId() == 0) {

                // The PDF selection id is preferred; the numeric selection id is used only when it
                // is null.
                String userId = items.getPdfSelectionId() == null ? Integer.toString(items.getSelectionId()) :
                        items.getPdfSelectionId();
                object.put("offlineId", userId);
                object.put("bookmarktitle","");
                object.put("bookmarkdescription","");
                // getPageTag() must be non-null, because isEmpty() is called before the null
                // check. An empty tag leaves bookmarkPageNumber out. "Page 12" is sent as "12".
                if(!items.getPageTag().isEmpty()) {
                    String pageTag =  items.getPageTag();// strip the "Page " prefix
                    if(pageTag != null && pageTag.contains("Page"))
                        pageTag = pageTag.replace("Page ","").trim();

                    object.put("bookmarkPageNumber", pageTag);
                }
                object.put("origin", "OFFLINE");
                object.put("createdDate", items.getSelectionCreationDate());
                // As above, the null value means no modifiedDate key is sent.
                object.put("modifiedDate", null);
                object.put("serverId", items.getServerId());

                insertJsonArary.put(object);

            } else if (items.getServerId() > 0 && !items.getUpdated() && items.getStatus() == 1) {

                String userId = items.getPdfSelectionId() == null ? Integer.toString(items.getSelectionId()) :
                        items.getPdfSelectionId();
                object.put("offlineId", userId);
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
                // Delete entries carry only serverId and the damsId added before the branch.
                object.put("serverId",
                        Integer.toString(items.getServerId()));
                deleteJsonArary.put(object);
            }

        }

        requestParams.put(SYNC_PARAM_INSERT_BOOKMARK, insertJsonArary);
        requestParams.put(SYNC_PARAM_UPDATE_BOOKMARK, updateJsonArary);
        requestParams.put(SYNC_PARAM_DELETE_BOOKMARK, deleteJsonArary);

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
        // Builds the request for the selection type given. Login level "1" (any case) reads the
        // timestamp with flag 1; any other level uses 0. loginlevel must be present in the
        // settings.
        String lastSyncTime;
        JSONObject requestParams = new JSONObject();
        try {
            // Preferences are fetched again on each call instead of reusing the field, so the uid
            // used is the current one.
            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

            String loginlevel = getSetting().get("loginlevel");
            boolean isLoginLevel1 = loginlevel.equalsIgnoreCase("1");

            if(isLoginLevel1){
                String serverId = mGooglePreferences.getuId();
                requestParams.put("userId", serverId);
                lastSyncTime = getTimeStamp(type, 1);

            }else{
                String userName = mGooglePreferences.getuId();
                requestParams.put("userId", userName);
                lastSyncTime = getTimeStamp(type, 0);
            }


            // If getTimeStamp returns null, org.json drops the key, so lastSyncTime would be
            // missing from the request.
            requestParams.put("lastSyncTime", lastSyncTime);
            requestParams.put("apiKey",
                    IWebService.ipc_Constants.get("apiKey"));
            requestParams.put("uid", mGooglePreferences.getuId());
        } catch (JSONException e) {
            // A JSONException is rethrown as BookstoreException carrying only its message.
            e.printStackTrace();
            throw new BookstoreException(e.getMessage());

        }
        return requestParams;
    }

}
