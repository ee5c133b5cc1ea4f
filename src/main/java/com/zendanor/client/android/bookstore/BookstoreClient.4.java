package com.zendanor.client.android.bookstore;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zendanor.android.commons.AESEncryption;
import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bookstore.webservice.download.DownloadImageQueue;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bookstore.webservice.parser.SyncCatlog;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.BookCopyData;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.CopyCountData;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.client.bookstore.dao.model.AuthSettings;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class BookstoreClient is the main entry point to other components of the android bookstore library.
 */
public class BookstoreClient implements ServiceClient {
    private Storage storage;

    private Intent refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");

    private Security mSecurity;

    @Override
    public void addToImageDownloadBasket(ImageDownloadTask item) {

        debug("addToImageDownloadBasket :-" + item.getBookId());
        // The image queue is created lazily on first use and reused afterwards.
        if (imageBasket == null) {
            imageBasket = new DownloadImageQueue(context, storage);

        }
        imageBasket.enqueueItem(item);

        // A new worker thread is started for every enqueue unless the queue reports itself
        // stopped.
        if (!imageBasket.isStopped()) {
            Thread t = new Thread(imageBasket);
            t.start();
        }

    }

    private AuthSettings auth;

    private Map<String, String> settings;

    private String downloadDirectory;

    private String host;

    private String serverURL;

    private String privatekey;

    private GoogleVersionPreferences mGooglePreferences;

    private Context context;

    private DownloadBookQueue basket;

    private DownloadImageQueue imageBasket;

    private boolean isSyncInProgress;

    private JSONParser jParser;

    @Override
    public void createNewAccount(String userName, String password) throws BookstoreException {

        // Both values must be non-blank. A blank value, or a null response from the server, ends
        // in the NullPointerException below.
        if (StringUtil.isNotBlank(userName) && StringUtil.isNotBlank(password)) {
            try {
                JSONObject json = getJSONRequestObject();
                json.put("newusername", userName);
                json.put("newpassword", AESEncryption.encrypt(password, privatekey));

                PostRequest catalogue = new PostRequest(serverURL + "/register", json, null);
                ByteArrayOutputStream result = catalogue.execute();
                if (result != null) {
                    auth = jParser.parserCreateAccountResponse(result.toString());
                    // An existing AuthSettings row is deleted before the new user id is added, so
                    // storage and the settings map hold the same single value.
                    if (settings.get("AuthSettings") == null) {
                        settings.put("AuthSettings", auth.getuId());
                        storage.addSetting("AuthSettings", auth.getuId());
                    } else {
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
                // Any failure, including from encryption or parsing, is reported with its message
                // only.
                throw new BookstoreException(e.getMessage());
            }
        }

        throw new NullPointerException("UserName and password should not be null");
    }

    public boolean deletePreviousUserData(int userstatus, String userid) {
        //status -1 user is not available
        //status 0 user is previous User
        //any other status user is different
        Log.d("TAG", "deletePreviousUserData");
        // Returns true only for the previous user (status 0). Both "not available" (-1) and a
        // different user return false, and only the different-user case clears data.
        if (userstatus == -1) {
            Log.d("TAG", " deletePreviousUserData:user is not available");
            return false;
        } else if (userstatus == 0) {
            Log.d("TAG", "deletePreviousUserData:previous user");
            return true;
        } else {
            Log.d("TAG", "deletePreviousUserData: different user");
            // The anchor is cleared in the map as well as in storage, so the next sync starts from
            // the stored catalogue count instead of using the old user's anchor.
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

    @Override
    public boolean deRegister() throws BookstoreException {
        try {
            JSONObject json = getJSONRequestObject();

            PostRequest catalogue = new PostRequest(serverURL + "/deregisterdevice", json, null);
            ByteArrayOutputStream result = catalogue.execute();
            // A null response makes toString throw here, and that is reported as a
            // BookstoreException like any other failure.
            boolean deResister = jParser.parseDeregisterResponse(result.toString());
            System.out.println("deResister=>" + deResister);

            return deResister;
        } catch (Exception e) {
            throw new BookstoreException(e.getMessage());
        }

    }

    BufferedInputStream configFileStream = null;

    public void bookshelfSync() {

        BookshelfSyncTask synctask = new BookshelfSyncTask();
        synctask.execute(20, 0);
    }

    @Override
    public boolean checkIfFileGotUpdated(String file_name) {

        if (!file_name.contains("_")) {

            // Any server stamp of zero or less means "not updated". Otherwise any difference from
            // the local stamp, older or newer, counts as an update.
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
                // The stream is closed only while it still has unread bytes; a stream read to the
                // end is left as is.
                if (configFileStream.available() > 0) {
                    configFileStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void bookCopy(String bookId, String opfId, int totalBookCopyChars) {
        BookCopyData copyData = new BookCopyData();
        copyData.setBookId(bookId);
        copyData.setOpfId(opfId);
        copyData.setSelectedLength(totalBookCopyChars);
        storage.bookCopyData(copyData);
    }


    @Override
    public void doSyncCatalog(SyncListener listener) throws BookstoreException {

        mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
        // A second call while a sync is running returns at once without syncing. The flag is
        // cleared in the finally block after every page, not only at the end.
        if (isSyncInProgress) {
            return;
        }
        isSyncInProgress = true;
        int count = 0;

        int totalCount = 0;

        String anchor = settings.get("app.catlogs.syncanchor");
        int startIndex = 0;
        // With no stored anchor, paging resumes after the catalogue rows already stored. When the
        // migration flag is set, it starts from 0 instead and the flag is cleared, so this happens
        // only once.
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
            // Page size grows with progress: the first request asks for 20 items, later ones for
            // four times the items already received, e.g. after 20 received the next request asks
            // for 80 starting at index 20.
            try {
                JSONObject json = new JSONObject();
                // Unlike doSync, this always sends an empty lastUpdated, so the server is asked
                // for the full catalogue rather than changes since the anchor.
                json.put("lastUpdated", "");
                json.put("startIndex", startIndex);
                if (startIndex == 0) {
                    json.put("count", 20);
                } else {
                    json.put("count", startIndex * 4);
                }
                PostRequest catalogue = new PostRequest(catalogserviceurl, json, null);

                ByteArrayOutputStream result = catalogue.execute();

                SyncCatlog list = jParser.parserSyncCatalogue(result.toString());

                next_anchor = list.getSyncAnchor();
                // The total is taken from the first response that reports a positive value and
                // then kept for the rest of the loop.
                if (totalCount <= 0)
                    totalCount = list.getTotalCount();

                List<CatalogItem> booklist = list.getBooklist();

                int tmpCount = booklist.size();
                // An empty page ends the loop even if fewer than totalCount items have arrived.
                if (tmpCount == 0) {
                    break;
                }

                storage.getAllSettings();
                for (CatalogItem item : booklist) {
                    Log.d("Book_category : " + item.getId(), item.getCategories());
                    storage.queryCatalogBookTable(73, 0, false, item.getId(), item);
                }
                count += tmpCount;

                if (listener != null) {
                    listener.receivingItems(totalCount, count, "Syncing Catalogue ...");

                }
                startIndex = count;
                // This loop stops once the locally stored e-book count reaches the server total,
                // not when the received count matches it.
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

        // The anchor row is updated if one was read at the start and inserted otherwise. The
        // in-memory map is then set to match, so the next sync sends it as lastUpdated.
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
            // Sends the stored anchor as lastUpdated; it is null on a first sync or after a user
            // change.
            try {
                JSONObject json = new JSONObject();
                json.put("lastUpdated", anchor);
                json.put("startIndex", startIndex);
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
                startIndex = count;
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

        if (anchor != null) {

            storage.updateSetting("app.catlogs.syncanchor", next_anchor);
        } else {

            storage.addSetting("app.catlogs.syncanchor", next_anchor);
        }

        settings.put("app.catlogs.syncanchor", next_anchor);

        if (Logger.isDebugLevel()) {
            Logger.debug(this.getClass(), " next Sync Anchor" + next_anchor);

        }

        // Categories are synced and the UI refresh is broadcast only after the catalogue anchor is
        // saved. A BookstoreException from the category sync skips the broadcast.
        Log.e("sync","category  syncing");
        doSyncCategories(listener);
        context.sendBroadcast(refreshIntent);
        isSyncInProgress = false;

    }

    @Override
    public void doSyncCategories(SyncListener listener) throws BookstoreException {

        try {

            if (listener != null) {
                listener.receivingItems(0, 0, "Syncing Categories ...");

            }

            String eventcatlotgue_url = serverURL + "/getcategories";

            JSONObject json = getJSONRequestObject();
            Log.e("json object"," json data "+json);

            Log.e("category syc"," category url "+json);
            PostRequest catlogueRequest = new PostRequest(eventcatlotgue_url, json, null);


                ByteArrayOutputStream result = catlogueRequest.execute();

                // Categories are parsed before the old ones are deleted, so a failed request or
                // parse leaves the existing categories in place.
                List<Category> categories = jParser.parseCategories(result.toString()).getCategories();

                // Existing categories are replaced as a whole, not merged.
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

    @Override
    public void add_auth_settings(String setting_value) {

        settings.put("AuthSettings", setting_value);
        storage.addSetting("AuthSettings", setting_value);

    }

    @Override
    public void addToDownloadBasket(CatalogItem item) {

        if (basket == null) {
            try {
                // The queue is built once and keeps the request object and URL from that moment.
                // Later calls reuse it and only refresh the user id.
                basket = new DownloadBookQueue(context, storage, getJSONRequestObject(), serverURL
                        + "/bookdownloadurl", downloadDirectory, mSecurity);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (BookstoreException e) {
                e.printStackTrace();
            }
        }
        basket.setUserId(settings);
        basket.enqueueItem(item);
        // A worker thread, named after the item id, is started only when the queue is not already
        // running. Otherwise the running worker picks up the new item.
        if (!basket.isRunning()) {
            Thread t = new Thread(basket,item.getId());
            t.start();

        }
    }

    @Override
    public void deleteBook(List<ShelfItem> shelfitems) {

        if (shelfitems != null) {
            for (ShelfItem singleShelfItem : shelfitems) {

                String book_id = singleShelfItem.getId();
                // Each book is marked with status 7 before its files are removed. The refresh
                // broadcast is sent once after the whole list, and not at all for a null list.
                storage.updateDownloadStatus(book_id, 7, 0, null);

                String fileLocation = singleShelfItem.getDownloadedFileLocation();
                String userId;

                if (fileLocation != null) {
                    mGooglePreferences= GoogleVersionPreferences.getGoogleAppVersion(context);
                    // Ids containing "_" keep their files under the cp user id folder, all others
                    // under the regular user id.
                    if (!singleShelfItem.getId().contains("_")) {
                        userId = mGooglePreferences.getuId();
                    } else {
                        userId = mGooglePreferences.getcpUid();
                    }

                    deleteFiles(context.getExternalFilesDir(null) + "/book/" + userId + "/"
                            + book_id);

                }

            }
            context.sendBroadcast(refreshIntent);
        }
    }

    @Override
    public void deleteBook(String book_id, String fileLocation, boolean isAsroloxBook) {

        //set status for deleted
        String userId;
        storage.updateDownloadStatus(book_id, 7, 0, null);

        mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
        // For this kind of book the passed file location is ignored and the .tmp file under the
        // ebooks folder is deleted instead. Only other books with "_" in their id are also removed
        // from the books table.
        if (isAsroloxBook) {
            fileLocation = (context.getExternalFilesDir(null)
                    + "/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/" + book_id + ".tmp");
        } else {

            //remove books with a "_" in their id from the book table
            if (book_id.contains("_")) {
                deleteBookFromBooksTable(book_id);
            }
        }

        // Both the given file and the per-user book folder are deleted; the folder owner follows
        // the same "_" rule as above.
        deleteFiles(fileLocation);
        if (!book_id.contains("_")) {
            userId = mGooglePreferences.getuId();
        } else {
            userId = mGooglePreferences.getcpUid();
        }

        deleteFiles(context.getExternalFilesDir(null) + "/book/" + userId + "/"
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

    @Override
    public void doCopy(SyncListener listener) throws PlatformException,
            JSONException {
        String copiesURL = host + "/api/v2.0/epub/getOfflineConfiguration";
        String userId = getUserId();

        JSONObject json = getJSONCopyRequestObject();
        json.put("request", "config");
        json.put("userId", userId);

        PostRequest print = new PostRequest(copiesURL, json, null);
        // String.valueOf on the output stream yields its toString, i.e. the bytes decoded with the
        // platform default charset.
        String result = String.valueOf(print.execute());
        Log.v("copy object", result);

        JSONObject jsonObject = new JSONObject(result);
        System.out.println("value of json-->" + 1 + jsonObject);
        // The response must contain a "data" object with copyText and copyTextLength, or a
        // JSONException reaches the caller.
        JSONObject jsonData = jsonObject.getJSONObject("data");
        System.out.println("value of json-->" + 2 + jsonObject);
        CopyCountData copyCountData = new CopyCountData();
        copyCountData.setCopyText(jsonData.getString("copyText"));
        copyCountData.setCopyTextLength(jsonData.getString("copyTextLength"));
        storage.addCopyData(copyCountData);
    }
}
