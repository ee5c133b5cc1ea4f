/*
 * Declares the contract of a bookstore client: account calls, catalog and bookshelf
 * synchronisation reported through SyncListener callbacks, lookups and updates of local book,
 * shelf and print tables, and creation, update, deletion and server sync of EPUB and PDF
 * highlights, notes and bookmarks, all carried as EpubSelectionItem. Being an interface it fixes
 * no call order or state itself. What its signatures do fix is which calls can fail with a checked
 * exception: BookstoreException on login, account creation, deregistration and many sync calls,
 * plus a few file and copy calls with their own exception types.
 */
package com.zendanor.client.android.bookstore;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;

import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.epub.vo.ImageShelfVO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;

public interface ServiceClient {

	/**
	 * logout and the other members written without public are still public, as every interface
	 * method is.
	 */
	void logout() throws BookstoreException;

	public void resetCatalog();

	/**
	 * Items go in as CatalogItem values and come back out of getDownloadBasket as a
	 * DownloadBookQueue; addToImageDownloadBasket further down takes ImageDownloadTask items
	 * instead.
	 */
	public void addToDownloadBasket(CatalogItem res);

	public DownloadBookQueue getDownloadBasket();

	public Context getContext();

	/**
	 * Both manual sync calls report through the given SyncListener and can fail with
	 * BookstoreException, the same shape as the doSync family further down.
	 */
	public void manualBookShelfSync(SyncListener syncListener)
			throws BookstoreException;

	public void manualCatalogSync(SyncListener syncListener)
			throws BookstoreException;

	/**
	 * offset, limit and filter are plain ints, so the signature itself puts no bound on them;
	 * range checks are left to implementations.
	 */
	public List<CatalogItem> getCatalogs(int offset, int limit, int filter,
			String searchText, String orderBy);

	public List<Category> getCategories();

	/**
	 * Overloaded with the no-argument getSubCategories below; only this form takes a category to
	 * narrow by.
	 */
	public List<Category> getSubCategories(String category);

	public List<Category> getSubCategories();

	public int getCatalogsCount();

	public int getCategoryCount(int filter, String category, String searchText);

	public boolean isSignedUp();
	
	public boolean getPublisherUpdated();

	public List<ShelfItem> getBackup();

	public boolean isRun();

	public void init();

	/**
	 * deleteBook is overloaded: this form names one book by id and file location with a flag,
	 * while the List form below takes whole ShelfItem records.
	 */
	public void deleteBook(String bookId, String fileLocation, boolean isAsroloxBook);

	public String getBooKWebURL(String bookId);

	public String getUserId();

	public int getIssueCount();

	public String getDeviceId();

	public void setDeviceId(String deviceId);

	public void deleteBook(List<ShelfItem> booksToDelete);

	public void createNewAccount(String username, String password)
			throws BookstoreException;

	public String getHost();

	public void setHost(String host);

	public boolean isBuyButtonEnabled();

	public void openProductPage(String productId);

	/**
	 * Declares a bare Exception, so every caller must catch or rethrow Exception itself, not a
	 * narrower type.
	 */
	public void DownloadConfigurationFile(String s) throws Exception;

	/**
	 * Unlike the download call above, this one narrows its failure to IOException;
	 * closeConfigFileStream takes no argument, so it names no particular stream.
	 */
	public InputStream getConfigurationStream(String s) throws IOException;

	public String getConfigFileName(String s);

	public void closeConfigFileStream();

	public boolean checkIfFileGotUpdated(String s);

	void updateSettingsDB();

	public List<ShelfItem> getBookItemsByAccount(Account account);

	public List<ShelfItem> getAllFromBooksTable();

	public ShelfItem getBookItemFromBooksTable(String bookId);

	public ShelfItem getShelfItem(String bookId);

	public String getServerCpUrlSettings(String cpUrlSettings);

	public long getServerStamp(String key);

	/**
	 * login returns a String on success and signals failure through BookstoreException.
	 */
	public String login(String username, String password)
			throws BookstoreException;

	void doSync(SyncListener s) throws BookstoreException;

	String getServerUrl();

	public void partialSync() throws BookstoreException;

	/**
	 * deRegister has two failure channels: a false result and a thrown BookstoreException.
	 */
	boolean deRegister() throws BookstoreException;

	public boolean getIsSignedOut();

	public void setIsSignedOut(boolean isSignedOut);

	/**
	 * Returns Boolean, not boolean: a null result unboxed in a condition throws
	 * NullPointerException, unlike the primitive from getIsSignedOut.
	 */
	public Boolean getIsDownloadLocked();

	public void setIsDownloadLocked(Boolean isDownloadLocked);

	public void add_auth_settings(String value);

	public void remove_auth_settings();

	Map<String, String> getSetting();

	public void setLatestSyncAnchor(boolean lSARetrivalFlag);

	public void setIssue(String bookId);

	public void makeOpenIDAuthRequest(String s) throws BookstoreException;

	void doSyncCatalog(SyncListener s) throws BookstoreException;

	void doSyncCategories(SyncListener s) throws BookstoreException;

	void doSyncInstitutionBooks(SyncListener s) throws BookstoreException;

	void doSyncMyBookShelf(SyncListener s) throws BookstoreException;

	public void updateBookReadCount(ShelfItem item);

	/**
	 * Returns an EpubSelectionItem rather than a boolean, so a caller gets the matching record and
	 * must handle a missing one through the returned value.
	 */
	public EpubSelectionItem isBookmarkExist(String bookId, String title, String userid, int chapterId);

	public EpubSelectionItem getLastReadSyncPage(String bookId);

	public EpubSelectionItem getEpubItemFromTableForSync(EpubSelectionItem item, int chapterId);

	/**
	 * Selection ids are typed inconsistently across this interface: Integer here and in
	 * deleteEpubSelection, long in getPDFSelectionItemFromTable and updatePDFNotesAndHighlights,
	 * int in getPDFNotesSelectionIdFromTable; a caller holding a long id must narrow it for the
	 * Integer forms.
	 */
	public EpubSelectionItem getEpubSelectionItemfromTable(Integer selectionId);

	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId,int chapterId);


	public List<EpubSelectionItem>  getAllEpubSelectionsForBook(String bookId);


	public int updateEpubSelections(List<EpubSelectionItem> epubSelectionItems);


	public int updateEpubSelection(EpubSelectionItem epubSelection);

	public int deleteEpubSelection(Integer selectionId);

	/**
	 * Takes the selection id together with a second String, unlike deleteEpubSelection, which
	 * takes the id alone.
	 */
	public int deletePdfSelection(Integer selectionId,String selectionPDFHighlights);

	public int addEpubSelection(EpubSelectionItem epubSelection);

	public int updateEpubSelectionViaSync(List<EpubSelectionItem> arrayList);

	/**
	 * The ViaSync add methods return a ContentProviderResult array, the type produced by an
	 * Android content provider batch, while the update and delete ViaSync methods return a plain
	 * int.
	 */
	public ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> arrayList);

	public int deleteEpubSelectionViaSync(List<EpubSelectionItem> arrayList);

	public List<EpubSelectionItem> getSelectionList(String bookId,String cfiId,		
			int rowId);
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId,String chapterId);

	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId);

	public List<ShelfItem> getBookShelfItems(int rows, int offset, int status,
			int sortby, String sortOrder, String libName);

	int getCopyLimit();

	int getCopyLengthForBook(String bookId);

	int getBookShelfItemsCount();

	ShelfItem getBookshelfItemFromBookshelfTable(String bookidFromCurrentPdf);

	 int addDBpdfPrintStatus(PrintConfigurationItem element);

	 int deleteDBpdfPrintStatus(PrintConfigurationItem element);

	 PrintConfigurationItem getPrintDetail(String bookIdPrint);
	 
	 void deleteAllFromBookshelfTable();
	 
	 Object getDownloadLock();

	 /**
	  * ConcurrentLinkedQueue is a lock-free java.util.concurrent queue, so threads can offer to
	  * and poll the returned queue without external locking.
	  */
	 public ConcurrentLinkedQueue<String> getConcurrentLinkedQueue();
	 
	 public void offlinePrintPdf(ShelfItem shelfItem,String msg);
	 
	 public void addToImageDownloadBasket(ImageDownloadTask item);
	 
	 public List<EpubSelectionItem> getAllPdfNotesForBook(String bookId);
					
	 public EpubSelectionItem getPDFSelectionItemFromTable(long selectionId);
	 
	 void addMappingToShelfToBookTable(ShelfToBookMapping shelfToBook);
	 
	 String getPrintStatus(String bookid);
	 
	 /**
	  * The online highlight sync returns the synced items while its offline counterpart just below
	  * returns nothing; both take the shelf item and a trigger string and can throw
	  * BookstoreException.
	  */
	 public List<EpubSelectionItem> syncOnlineHighlights(ShelfItem shelfItem, String syncTrigger) throws BookstoreException;

	  public void syncOfflineHighlights(ShelfItem shelfItem, String syncTrigger) throws BookstoreException;

	  public List<ShelfItem> getAllIssueDetails(SyncListener syncListener,String journalId) ;
	  
	  public void getAllArticleDetails(SyncListener syncListener,String journalId) ;

	public ArrayList<String> getAllCategoriesFromBookshelf();

	 public ArrayList<String> getAllBooksTypes();

	 public ArrayList<String> getAllBooksformat();
	 
	 public EpubSelectionItem getPDFNotesSelectionIdFromTable(int selectionId);
	 
	 public int updatePDFNotesAndHighlights(EpubSelectionItem rItem, long id);

	 public int updatePDFNotesAnnotations(EpubSelectionItem rItem, long id);
	 
	 public EpubSelectionItem getItemPdfSelectionIdfromTable(String noteTitle);
	 
	 public CatalogItem getJournalFromIssueId(String bookId);
	 
	 public List<ImageShelfVO> getImageListOfChapter(String bookId,String chapterId);

	 public List<String> getImageListOfChapterForImageShelf(String bookId,String chapterId);

	 public String getImageDescription(String imageId,String bookID);

	 public ShelfItem getVolumeFromIssueId(String bookId);
	 
	 public CatalogItem getCatalogBook(String bookId);

	 public EpubSelectionItem getSoldebexBookMark(String bookId,int pageNo);
	
	 public int updateSoldebexBookmark(EpubSelectionItem rItem);

	 public int addSoldebexBookmark(EpubSelectionItem noteItemSelection);

	 public List<ShelfItem> getArticlesBasedOnIssueId(String issueId, Context mContext);

	 public List<EpubSelectionItem> getAllEpubBookmarks(String bookId);

	 /**
	  * filter is a raw HashMap, so the compiler checks neither its key nor its value types; a
	  * wrong entry type shows up only when an implementation reads it.
	  */
	 public List<ShelfItem> getBookShelfItemsNew(int rows, int offset, int status,int sortby, HashMap filter, String sortOrder, String libName);

	 public int updateCpBookshelfBook(ShelfItem shelfItem, Context context);

	 public int getShelfCategoryCount(int i, String statusid, String txtSearchBox);
     void updateBookLastViewedDate(ShelfItem shelfItem);
	
	 public List<ShelfItem> getFavoriteArticle(String issueId);

	 public String getBooksCacheDirectory();

	 public int getCpBooksItemsCount();

	 public int getCPBooksCount();
	 
	 public List<String> getChapterListForImageShelf(String bookId);
	 
	 public List<EpubSelectionItem> getAllBookMarksForEpub(String bookId,String opfId);
	 
	 public void addIpefToBook(String bookId, String userId, String ipefUrl);

	 public List<EpubSelectionItem> getAllPdfNotesUpdate(String bookId);

	 public int deleteImageShelf(String shelfTocOpfId);

	 public List<String> getChapterListForImageShelf(String bookId,boolean hideRecords);

	 void syncOfflineBookMarks(ShelfItem shelfItem, String syncTrigger) throws BookstoreException;

	 /**
	  * This no-argument overload declares no checked exception, while the ShelfItem and syncTrigger
	  * overload above declares BookstoreException. The same split applies to syncOnlineBookMarks.
	  */
	 List<EpubSelectionItem> syncOnlineHighlights() ;

	 void syncOnlineBookMarks(ShelfItem shelfItem, String syncTrigger) throws BookstoreException;

	 /**
	  * Takes both the new and the old opf id, so a caller must still know the previous id to move
	  * bookmarks onto the new one.
	  */
	 int updateBookMarksBasedOnTocOpfId(String bookId, String newOpfId,String oldOpfId);

	 void syncOnlineBookMarks() ;

	 int deleteBookshelfItems();

	/**
	 * doCopy is the only member declaring PlatformException and the org.json JSONException.
	 */
	public void doCopy(SyncListener listener) throws PlatformException, JSONException;
	 
	/**
	 * These five PDF highlight, note and service sync calls declare no checked exception, unlike
	 * the two PDF bookmark syncs after them, which declare BookstoreException.
	 */
	public List<EpubSelectionItem> syncOnlineHighlightsPDF(ShelfItem shelfItem, String syncTrigger);

	public void syncOfflineHighlightPDF(ShelfItem shelfItem, String syncTrigger);

	public List<EpubSelectionItem> syncOnlineNotesPDF(ShelfItem shelfItem, String syncTrigger);

	public void syncOfflineNotesPDF(ShelfItem shelfItem, String syncTrigger);

	public void syncOfflineServicesPDF(ShelfItem shelfItem);

	public void syncOnlineBookMarksPDF(ShelfItem shelfItem, String syncTrigger) throws BookstoreException;

	public void syncOfflineBookMarksPDF(ShelfItem shelfItem, String syncTrigger) throws BookstoreException;

	public void syncOfflineServices(ShelfItem shelfItem);

	/**
	 * Both Soldebex deletes take an Integer id, as deleteEpubSelection does.
	 */
	public int deleteSoldebexAnnot(Integer selection);

	public int deleteSoldebexBookmark(Integer selection);
	
    /**
     * Declares no checked exception, so a caller receives only the returned String and cannot tell
     * failure apart through a thrown checked exception.
     */
    public String DecryptAndReadInstId(String encryptedValue);

    public int addPdfHighlightAnnotation(EpubSelectionItem epubSelection);

    public int updatePdfSelections(List<EpubSelectionItem> epubSelectionItems);

    public int updatePdfSelection(EpubSelectionItem epubSelection);

    public List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(String damsId);
    
    public List<EpubSelectionItem> getAllAnnotationForBook(String damsId);

    public List<EpubSelectionItem> getAllPdfBookmarks(String bookId);

    /**
     * The three PDF ViaSync adds share one shape, a list in and a ContentProviderResult array out,
     * so callers treat highlights, notes and bookmarks alike.
     */
    public ContentProviderResult[] addPdfHighLightsViaSync(List<EpubSelectionItem> epubHighlightsCont);

    public ContentProviderResult[] addPdfNotesViaSync(List<EpubSelectionItem> epubHighlights);

    public ContentProviderResult[] addPdfBookMarkViaSync(List<EpubSelectionItem> epubNotesCont);

    public List<EpubSelectionItem> getAllPdfHighLightForBook(String bookId);

    public int addBookshelfBook(ShelfItem element);

	public int updateBooksTable(ShelfItem shelfItem);

	public int deleteBookFromBooksTable(String volumeId);

	/**
	 * The caller builds the ContentProviderOperation list itself, so which rows it writes is
	 * decided before this call; the result comes back as a single int.
	 */
	public int addImageShelf(ArrayList<ContentProviderOperation> operations);

	public int addPdfNotesAnnotation(EpubSelectionItem epubSelection);

	public void bookCopy(String volumeId,String sourceId, int resultcode);

	/**
	 * Unlike the other ViaSync adds, this one also takes a btnid String alongside the selections.
	 */
	ContentProviderResult[] addPdfSelectionsViaSync(
			List<EpubSelectionItem> epubSelection, String btnid);


}
