package com.zendanor.client.android.bookstore;

import android.content.ContentProviderResult;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @see com.zendanor.client.android.bookstore.ServiceClient
 * 
 *      Service client for Bookstore.
 * 
 */


public class BookstoreClient implements ServiceClient {

    /**
     * Preference key names for the last sync time of each kind. Readers append "@" to them.
     */
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES = "offlineHilitesSyncPdfTimeStamp";
    private static String ONLINE_SYNC_PDF_TIMESTAMP_HIGHLIGHTES = "onlineHilitesSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_NOTES = "offlineNotesSyncPdfTimeStamp";
    private static String ONLINE_SYNC_PDF_TIMESTAMP_NOTES = "onlineNotesSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK = "offlineBookmarkSyncPdfTimeStamp";
    private static String ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK = "onlineBookmarkSyncPdfTimeStamp";
    private static String OFFLINE_SYNC_TIMESTAMP_BOOKMARK = "offlineBookmarkSyncTimeStamp";
    private static String ONLINE_SYNC_TIMESTAMP_BOOKMARK = "onlineBookmarkSyncTimeStamp";
    private static String OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES = "offlineHilitesSyncTimeStamp";
    private static String ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES = "onlineHilitesSyncTimeStamp";

    private String downloadDirectory;
    private static ServiceClient instance;
    private Map<String, String> settings;
    private String host;
    private String androidDeviceId;
    private static String request;
    /**
     * Sent as "appVer" in request bodies. apiVersion_download goes out as "version" and local as
     * "local".
     */
    private Object appVersion = "3.3.0.1";
    private Object apiVersion_download = "5.1";
    private Object local = "en";
    private static int bookId;
    private static int userId;
    private String devicelocalId;
    private Context context;
    private Security mSecurity;
    private GoogleVersionPreferences mGooglePreferences;
    private GoogleVersionPreferences mVersionPreferences;
    private Storage storage;
    private String locale;
    /**
     * Each value picks one sync timestamp key. NONE matches no case in either lookup, so it yields
     * null.
     */
    private enum SelectionType {
        ONLINE_BOOKMARK, ONLINE_HIGHLITES, OFFLINE_BOOKMARK, OFFLINE_HIGHLITES,NONE, OFFLINE_PDF_BOOKMARK ,
        ONLINE_PDF_BOOKMARK, ONLINE_PDF_HIGHLIGHTS, OFFLINE_PDF_HIGHLIGHTS, ONLINE_PDF_NOTES, OFFLINE_PDF_NOTES
    };

	private void deleteBookshelfData() {
        // Delete the stored bookshelf data
        storage.deleteMyBookshelf(0);
    }

    private void deleteAllBookmarkDatabase() {
        // Each call opens and closes its own DAO, so no connection is held between calls.
        BookmarksDAO dataSource = new BookmarksDAO(context);
        dataSource.open();
        dataSource.deleteBookmark();
        dataSource.close();
    }

    /**
     * The parameter hides the static bookId field.
     */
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
        File folder = new File(filePath);
        // A path that does not exist is a no-op.
        if (folder.exists()) {
            // Passing an argument array runs rm without a shell, so a path with spaces stays one
            // argument. exec returns without waiting, so the folder may still exist when this
            // method returns.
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

    public static ServiceClient getInstance(Context context) {
        // Only the first call's context is kept. Later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new BookstoreClient(context);
        }

        return instance;
    }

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
        getEbooksDirectory();
        HttpURLConnection con = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        int total = 0;
        // Open the streams
        FileOutputStream fos = null;
        File configFile = null;
        try {
            // Strips ':' and '/' so the book id becomes a single file name in the ebooks
            // directory. Example: "a:b/c" becomes "abc".
            String baseFileName = bookid.replace(":", "");
            baseFileName = baseFileName.replace("/", "");
            String fullConfigPath = getEbooksDirectory() + "/" + baseFileName + "." + "tmp";
            configFile = new File(fullConfigPath);
              con = openXmlConnection(bookid);
            total = con.getContentLength();
            try {
                // Opened for append, so existing content in a .tmp file of the same name is kept
                // and the new bytes are written after it.
                fos = new FileOutputStream(fullConfigPath, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.i("Config File Download", "from FileNotFoundException block");
                fos = null;
            }

         is = con.getInputStream();
            bis = new BufferedInputStream(is, 8192);
            byte[] buf = new byte[8192];
            long totalLen = 0;
            int len, pro, ptemp = 0;
            int cmp;
            while ((len = bis.read(buf, 0, buf.length)) > 0) {
                totalLen += len;
                cmp = 100;
                // Percent of the declared length read so far, with integer division. Example:
                // total 16384, after the first 8192-byte read pro = 8192*100/16384 = 50. If the
                // server sends no length, getContentLength gives -1 and pro is negative
                // throughout.
                pro = (int) (((totalLen) * cmp) / (long) total);

                Log.d("Config File Download", "progress****=" + pro);

                fos.write(buf, 0, len);
                // ptemp changes only when the whole percentage changes, so after the loop it holds
                // the last percentage reached. The completion check after the loop relies on that.
                if ((pro % 1 == 0) && (ptemp != pro)) {
                    ptemp = pro;
                    Log.e("JSONTransportClient", "total = " + ptemp);
                }

            }
            fos.flush();
            fos.close();
            bis.close();
            // The temp file is moved only when the last logged percentage is exactly 100, that is,
            // when the bytes read reach the declared length. Example: total 1000 and 999 bytes
            // read gives 99, so the .tmp file stays where it is.
            if (ptemp == 100) {
                configFile = new File(fullConfigPath);
                Log.i("Config File Download", "from " + getTestBooksDir() + File.separator + "AAO");
                // The target directory uses the unmodified bookid, not the stripped name used for
                // the temp file.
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
            // Rethrown after logging so the caller still sees the failure. The finally block below
            // runs first.
            throw e;
        } finally {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
            // Exceptions here are swallowed, including a second close or a null stream. That way
            // the exception rethrown above is the one the caller sees.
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
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("deviceId", devicelocalId);
        jsonObject.put("local", local);
        jsonObject.put("appVer", appVersion);
        // uid comes from the Google preferences once they are loaded, otherwise from the
        // "AuthSettings" setting.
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
        // Unlike the first builder, this one always takes uid from "AuthSettings", sends no
        // userType and adds the API version.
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
        // Reads the static fields shared by every instance. Both are 0 until assigned.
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
        JSONObject jsonObject = new JSONObject();

        // With org.json, put with a null value removes the key, so "request" is absent while the
        // static field is null.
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

        // True only for types 11, 13 and 16. Type 0 and every other type give false.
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
            // Requires the "loginlevel" setting to be present, or equalsIgnoreCase throws. For
            // level "1" the stored URL is returned as stored.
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

            // Books with no stored server URL use the client's default host.
            return this.host;

        }

    }

    private JSONObject createPrintConfigurationReq(ShelfItem shelfBook, String pdfFontSizePercentage) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Reloads the preferences into the field on each call. Builders that test
            // mGooglePreferences for null then see it set.
            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

            // Ids without "_" take the signed-in user's uid. Ids containing "_" use the user id
            // stored on the shelf item.
            jsonObject.put("userId", ((!shelfBook.getId().contains("_")) ? mGooglePreferences.getuId() : shelfBook.getUserId()));
            String printBookId = shelfBook.getId();
            Log.d("bookstore","printbookid"+printBookId);
            jsonObject.put("bookId", printBookId);
            
        } catch (Exception e) {
            // Any failure is only printed, so the returned object may be empty or hold only
            // userId.
            System.out.println("exception:" + e.getMessage());
        }

        return jsonObject;

    }

  
   
    
    private JSONObject createOnlinePDFNotesJsonRequest(SelectionType bkType,ShelfItem shelfBook) throws BookstoreException {


        JSONObject jsonObject = new JSONObject();
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        try {

            String loginLevel = getSetting().get("loginlevel");

            // Level "1" reads the sync time with mode 1 and every other level with mode 0. The uid
            // is the same in both branches.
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
                // If the package lookup fails, "version" is left out and the request is still
                // returned.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String version = pInfo.versionName;
                jsonObject.put("version", version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            // This request uses androidDeviceId and locale, while the other builders use
            // devicelocalId and local.
            jsonObject.put("deviceId", androidDeviceId);

            jsonObject.put("local",locale );

        } catch(JSONException e){
            e.printStackTrace();
            // JSON errors reach the caller as BookstoreException.
            throw new BookstoreException(e.getMessage());
        }




        return jsonObject;
    }


    
   
   
   /**
    * Modes 0 and 1 read the same preference keys and differ only in what they log. A mode other
    * than 0 or 1, or a non-EPUB selection type, returns null. mVersionPreferences must be set
    * before the call.
    */
   private String getTimeStamp(SelectionType bkType,int mode){

        String lastSyncTime=null;
        switch (mode){

            case 0:

               switch (bkType){

                    case ONLINE_HIGHLITES:

                        // The stored key is the constant name with "@" appended.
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
     * Notes timestamps are read through the highlight getters but with the notes keys, so notes
     * and highlights are still stored apart. Non-PDF types and modes other than 0 or 1 return
     * null.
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

    private JSONObject getInstitutionJSONRequestObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("deviceId", devicelocalId);
        jsonObject.put("local", local);
        jsonObject.put("appVer", appVersion);
        jsonObject.put("uid", settings.get("AuthSettings"));
        jsonObject.put("userType", getSetting().get("loginlevel"));

        return jsonObject;
    }

    private void initDownloadDirectory() {
        downloadDirectory = context.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/";
        // Creating ebooks/tmp with mkdirs also creates the ebooks directory and every missing
        // parent.
        File newDir = new File(downloadDirectory + "tmp");
        if (!newDir.exists()) {
            System.out.println("Directory not found: creating..");
            newDir.mkdirs();
        } else {
            System.out.println("Directory found: ..");
        }
    }

   
}
