/*
 * Declares the persistence contract that StorageFactory fulfils with SqliteStorageImpl, through
 * which callers read, add, update and delete shelf items, catalog items, categories, settings,
 * EPUB and PDF selection items, print configurations and image-shelf records. Every field is
 * implicitly public static final, so the int codes below are constants reachable as Storage.NAME
 * by implementers and callers alike. Single-item writes take one model object, bulk writes take
 * lists or a caller-built ContentProviderOperation queue, and the sync variants return
 * ContentProviderResult arrays. An implementer must supply every method, each overload included.
 */
package com.zendanor.client.android.bsa.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;

import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.BookCopyData;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.CopyCountData;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.epub.vo.ImageShelfVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface Storage {
	
	 /**
	  * Sort codes run 0 to 14 without gaps, then jump to 20 and 21 and to 40 and 41, so a lookup
	  * keyed on them needs a map or switch rather than an array index.
	  */
	 final static int SORTBY_ALL		   = 0;    
	 final static int SORTBY_YETTODOWNLOAD = 1;
     final static int SORTBY_DOWNLOADED	   = 2;
     final static int SORTBY_LIKE		   = 3;
     final static int SORTBY_CATEGORY      = 4;
     final static int SORTBY_TITLE_ASC     = 5;
     final static int SORTBY_TITLE_DESC    = 6;
     final static int SORTBY_NAME_ASC      = 7;
     final static int SORTBY_NAME_DESC     = 8;
     final static int SORTBY_AUTHOR_DESC   = 9;
     final static int SORTBY_AUTHOR_ASC    = 10;
     final static int SORT_BY_E_BOOKS   = 11; 
     final static int SORT_BY_JOURNALS  = 12;
     final static int SORT_BY_VIDEO_BOOKS   = 13;
     final static int SORT_BY_ARTICLE   = 14;
     
     final static int SORTBY_INSTITUTIONAL_BOOK     = 20;  
     final static int SORTBY_RECENT_DOWNLOAD_BOOK     = 21;
     
     
     final static int SORTBY_PUBLISHED_DATE_ASC     = 40;    
     final static int SORTBY_PUBLISHED_DATE_DSC     = 41;
     
     /**
      * Each value equals the character code of the letter in its trailing comment, so in Java the
      * int compares equal to that char literal, for example 68 == 'D'.
      */
     final static int DELETE_TABLE = 68;     //D
     final static int INSERT_TABLE = 73;     //I
     final static int UPDATE_TABLE = 85;     //U
     
     /**
      * These reuse 0 and 1, the values of SORTBY_ALL and SORTBY_YETTODOWNLOAD, so a bare int
      * cannot tell the two groups apart and only the parameter it is passed to gives it meaning.
      */
     final static int UPDATE_CATLOGS_BOOKSHELF = 0;
     final static int UPDATE_BOOKSHELF = 1;
     
     final static int SORTBY_RECENT = 77;

	/**
	 * Returns the date as a long, while setUpdatedDate takes it as a String, so the two sides of
	 * this pair do not share a type.
	 */
	long getLastUpdatedDate(String bookId);
	
	ShelfItem getBookshelfItem(String id);
	
	List<String> getChapterListForImageShelf(String bookId);
	
	List<String> getChapterListForImageShelf(String bookId,boolean status);
	
	List<String> getImageListOfChapterForImageShelf(String bookId, String chapterId);
	
	
	
	
	boolean isHavingThumbImage(String bookId);
	
	boolean isHavingMediumImage(String bookId);
	
	/**
	 * Returns an open Cursor rather than a list like getImageListOfChapter, so the caller owns it
	 * and should close it to release its database resources.
	 */
	Cursor  getAllImagesOfChapter(String bookId, String chapterId);
	
	List<ImageShelfVO> getImageListOfChapter(String bookId, String chapterId);
	
	String getImageDescription(String bookId, String fileName);
	
	
	
	 boolean isJournalBookSaved(String bookId);
	 
	 boolean isJournalBookSavedToBookshelfToJournal(String bookId);

	 int getcpbooksItemsCount();

	 int getCPBooksCount();

	 int addBookshelfBook(ShelfItem book);
	 
	 int setUpdatedDate(String bookId, String updatedDate);
	
	 int updateBookshelfBook(ShelfItem book);

	 /**
	  * Takes a Context per call, as do a few methods below, even though the implementation
	  * StorageFactory builds already receives a Context at construction.
	  */
	 int updateCpBookshelfBook(ShelfItem book,Context mContext);

	 int updateBookshelfCPBookCategory(String bookId, String category);

	 int updateEpubSelections(List<EpubSelectionItem> items);
	 
	 int updatePdfSelections(List<EpubSelectionItem> items);
	 
	 int updateSoldebexBookmark(EpubSelectionItem item);

	 int updateEpubSelection(EpubSelectionItem item);

	 int bookCopyData(BookCopyData item);

	 int addCopyData(CopyCountData copyCountData);

	 int getCopyLimit();
	 
	 /**
	  * Takes a type argument and returns a String-to-String map; getAllSettings returns the same
	  * map type with no argument.
	  */
	 Map<String, String> getSettings(String type);
	 
	 String getServerCpUrlSettings(String key);
	 
	 Map<String, String> getAllSettings();

	 String getServerUrlFromBookshelf(String bookId);

	 int getCopyLengthForBook(String id);
	 
	 /**
	  * Declared with the concrete HashMap type, so an implementation must return a HashMap and not
	  * another Map.
	  */
	 HashMap<String, String> getIpeftoBook(String bookId);

	 /**
	  * Takes a ContentProviderOperation queue that the caller assembles before the call, instead
	  * of model objects like the other add methods.
	  */
	 int addImageShelf(ArrayList<ContentProviderOperation> storageQueue);

     int deleteMyBookshelf(int shelfId);

	 int updateBookshelf(List<ShelfItem> items);

	 List<ShelfItem> getBookItemsByAccount(Account account);

     List<ShelfItem> getAllFromBooksTable();

	 int addEpubSelection(EpubSelectionItem item);

	 /**
	  * ContentProviderResult[] is the result type of ContentResolver.applyBatch, one entry per
	  * operation; the other add ViaSync methods return the same type.
	  */
	 ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> items);

	 int addPdfNotesAnnotation(EpubSelectionItem epubSelectionItem);

	 int updatePDFNotesAndHighlights(EpubSelectionItem item,long position);

	 ContentProviderResult[] addPdfHighLightsViaSync(List<EpubSelectionItem> items);

	 int addPdfHighLightAnnotation(EpubSelectionItem epubSelectionItem);

	 ContentProviderResult[] addPdfNotesViaSync(List<EpubSelectionItem> items);
	 
	 /**
	  * The only ViaSync method that also takes a book id next to the list.
	  */
	 ContentProviderResult[] addPdfSelectionsViaSync(List<EpubSelectionItem> items,String Bookid);
	 
	 int addIpeftoBook(String bookId,String key,String value);

	 EpubSelectionItem getEpubItemfromTableForSyncKalpana(EpubSelectionItem item,int location,String id);

	 List<EpubSelectionItem> getAllPdfHighLightsForBook(String bookId);	

	 List<EpubSelectionItem> getAllPdfNotesForBook(String bookId);

	 List<EpubSelectionItem> getAllPdfNotesUpdate(String bookId);

	 List<EpubSelectionItem> getAllPdfBookmarks(String bookId);

	 /**
	  * Single-item lookups here key on different id types, String, long, int and boxed Integer, so
	  * callers must pass the matching type.
	  */
	 EpubSelectionItem getItemPdfSelectionIdfromTable(String Id);
	 
	 EpubSelectionItem getSoldebexBookMark(String EpubId, int page);

	 EpubSelectionItem getPDFSelectionItemfromTable(long id);

	 EpubSelectionItem getPDFNotesSelectionIdFromTable(int id);

	 EpubSelectionItem getEpubSelectionItemfromTable(Integer id);

	 /**
	  * Takes a second String, whichAnnotation, beside the boxed Integer id; boxed ids here and
	  * below accept an autoboxed int.
	  */
	 int deletePdfSelection(Integer id, String whichAnnotation);

	 int deleteSoldebexBookmark(Integer id);

	 ContentProviderResult[] addPdfBookMarkViaSync(List<EpubSelectionItem> items);

	 int addSoldebexBookmark(EpubSelectionItem epubSelectionItem);

	 int deletePrintStatusDB();

	 int deleteSoldebexPrint(PrintConfigurationItem item);

	 int deleteSoldebexAnnot(Integer id);

	 PrintConfigurationItem getPrintPdfDetail(String id);

	 int addSoldebexPrint(PrintConfigurationItem item);

	 int updatePdfSelection(EpubSelectionItem item);

	 int updateBookamrksBasedonTocOpfId(String bookId,String TocId,String OpfId);

	 int updatePDFNotesAnnotations(EpubSelectionItem item, long position);

	 EpubSelectionItem getEpubItemfromTableForSync(EpubSelectionItem Item, int location);

	 int updateEpubSelectionViaSync(List<EpubSelectionItem> items);

	 int deleteEpubSelectionViaSync(List<EpubSelectionItem> items);

	 String getPrintStatus(String id);

	 EpubSelectionItem getLastReadSyncPage(String Bookid);

	 List<EpubSelectionItem> getAllAnnotationForBook(String BookId);

	 List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(String BookId);

	 List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId, int pageNumber);

	 List<EpubSelectionItem> getAllBookMarksForEpub(String BookId, String opfId);

	 List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId);

	 List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId);

	 List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId, String chapterId);

	 List<EpubSelectionItem> getAllEpubBookmarks(String bookId);

	 int deleteEpubSelection(Integer selectionId);

	 /**
	  * Takes a whole map of name-value pairs, while addSetting below takes one pair.
	  */
	 int addSettings(Map<String, String> settings);

	 int addSetting(String name, String value);

	 int addCategory(Category item);

	 int addCategories(List<Category> items);
	 
	 int updateSetting(String type, String value);
	
	 int deleteSetting(String type);

	 List<Category> getCategories();

	 List<Category> getSubCategories();

	 List<Category> getSubCategories(String categoryId);
	 
	 String getCategoriesFromCatalog(Context context, String bookId);

	 /**
	  * No-argument overload of updateDownloadStatus; the four-argument form further down takes
	  * isbn, status, progress and node.
	  */
	 int updateDownloadStatus();
	
	 int getCategoryCount(int categoryType, String id, String name);
	
	 int getEBooksCount(Context mContext);

	 /**
	  * Returns an EpubSelectionItem rather than a boolean, so the answer is an item rather than a
	  * flag.
	  */
	 EpubSelectionItem isBookmarkExist(String bookId, String chapterId, String pagexpath, int pageNumber);

	 int deleteCategory(String categoryId);

	 int updateCategory(String categoryId, String newCtegoryName);

	 /**
	  * Returns void, unlike updateBookThumbImage, which also takes an int status and returns an
	  * int.
	  */
	 void updateThumbImage(String bookId,String path);

	 void updateMediumImage(String bookId,String path);
	
	 int updateBookThumbImage(String bookId,String path,int status);
	
	 List<CatalogItem> getCatalogBooks();

	 /**
	  * Paged form taking start and limit plus an int sortBy, the same type as the sort codes
	  * above, a category id and a keyword.
	  */
	 List<CatalogItem> getCatalogBooks(int start, int limit, int sortBy, String categoryId, String keyword);

	 int getCatalogsCount();

	 int deleteImageShelf(String bookId);

	 int addCatlogBook(CatalogItem book);

	 int addCatlogBooks(List<CatalogItem> items);

	 int addBookshelfBooks(List<ShelfItem> items);

	 int deleteCatlogBook(String bookId);

	 int getBookselfItemsCount();

	 /**
	  * Same parameters as getBookselfItems plus a raw HashMap inserted after appetizerPid.
	  */
	 List<ShelfItem> getBookselfItemsNew(int start, int limit, int sortBy, int appetizerPid, HashMap catalogTypeBooksId, String node, String isbn);

	 int getShelfCategoryCount(int shelfType, String id, String name);

	 List<ShelfItem> getBookselfItems(int start, int limit, int sortBy, int appetizerPid, String node, String isbn);

	 List<ShelfItem> getBookshelfItems();

	 /**
	  * Returns nothing, so any result reaches the caller only through the passed CatalogItem or
	  * stored data.
	  */
	 void queryCatalogBookTable(int start, int limit, boolean res, String categoryId, CatalogItem item);

	 int updateCatlogBook(CatalogItem book);

	 int updateDownloadStatus(String isbn, int status, int progress, String node);

	 ShelfItem getBookshelfItemFromBookshelfTable(String Id);

	 CatalogItem getCatalogitem(String bookId);

	 CatalogItem getCatalogBook(String isbn);

	 List<ShelfItem> getBackup();

	 int updateBooksTable(ShelfItem item);
	
	 int updateBooksTableEnc(ShelfItem item);

	 int addMappingToShelfToBookTable(ShelfToBookMapping item);

	 int deleteBookFromBooksTable(String ISBN);

	 int deleteBookshelfBook(String isbn);

	 int deleteBookshelfItems();

	 List<ShelfItem> getIssuesBasedOnJournalId(String journalId, Context mContext);
	
	 List<ShelfItem> getFavoriteArticle(String category);
	
	 String getJournalIdFromArticleId(String bookId, Context context);
	 
	 List<ShelfItem> getTypeOfIssuesBasedOnJournalId(String journalId, String type);

	 /**
	  * These list methods declare ArrayList rather than List, so implementations must return that
	  * concrete class.
	  */
	 ArrayList<String> getAllCategoriesFromBookshelf();
	
	 ArrayList<String> getAllBooksTypes() ;
	
	 ShelfItem getVolumeFromIssueId(String isbn);
	
	 /**
	  * The three delete methods here return void, so callers get no result value from them, unlike
	  * the int-returning deletes.
	  */
	 void deleteFavArticleInfo();
	 
	 void deleteArticleInfoDB();
	 
	 void deleteBookshelfToJournalDB();
	 

	 List<ShelfItem> getArticlesBasedOnIssueId(String issueId, Context mContext);
	
	 ArrayList<String> getAllBooksformat() ;

	 /**
	  * Returns a CatalogItem for an issue id, whereas getVolumeFromIssueId returns a ShelfItem.
	  */
	 CatalogItem getJournalFromIssueId(String isbn);
	
	

}
