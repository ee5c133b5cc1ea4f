package com.zendanor.client.android.bookstore;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class BookstoreClient implements ServiceClient
{
  /**
   * These are preference key bases. Each is stored with "@" appended, as at the write sites below.
   */
  private static String ONLINE_SYNC_TIMESTAMP_BOOKMARK = "onlineBookmarkSyncTimeStamp";
  private static String ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES = "onlineHilitesSyncTimeStamp";
  private static String OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES = "offlineHilitesSyncTimeStamp";
  private static String OFFLINE_SYNC_TIMESTAMP_BOOKMARK = "offlineBookmarkSyncTimeStamp";
  
  private static ServiceClient instance;
  private static String request;
  private String host;
  
  /** The json parser. */
  private JSONParser jsonParser;
  
  /** The is download locked. */
  private Boolean isDownloadLocked = true;
  
  /** The is sign out. */
  private boolean isSignedOut = true;
  
  /** The context. */
  private Context context;
  private Storage storage;

  private GoogleVersionPreferences mVersionPreferences;
  private GoogleVersionPreferences mGooglePreferences;
  private SharedPreferences mPublisherUpdatePreferences;
  
  /** The is highlight empty request. */
  private boolean isHighlightEmptyRequest;
  
  /** The is bookmark empty request. */
  private boolean isBookmarkEmptyRequest;
  
  /** The configfilestream. */
  BufferedInputStream configFileStream = null;
  
  /**
   * Separate keys keep PDF bookmark sync times from overwriting the epub ones.
   */
  private static String ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK = "onlineBookmarkSyncPdfTimeStamp";
  private static String OFFLINE_SYNC_PDF_TIMESTAMP_BOOKMARK = "offlineBookmarkSyncPdfTimeStamp";
  
  /**
   * Passed to the request builders to say which kind of selection a request carries.
   */
  private enum SelectionType {
      ONLINE_BOOKMARK,
      ONLINE_HIGHLITES,
      OFFLINE_BOOKMARK,
      OFFLINE_HIGHLITES,
      NONE,
      OFFLINE_PDF_BOOKMARK,
      ONLINE_PDF_BOOKMARK,
      ONLINE_PDF_HIGHLIGHTS,
      OFFLINE_PDF_HIGHLIGHTS,
      ONLINE_PDF_NOTES,
      OFFLINE_PDF_NOTES
  }
  
  /**
   * Runs the epub offline bookmark and highlight sync for one shelf item off the calling thread.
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
              // Syncs only when the login level is not "2". Only BookstoreException is caught, so
              // any other exception ends the thread.
              if (!((String) getSetting().get("loginlevel")).equals("2")) 
              {
                  // Null marks this as a non-first-time sync, so the built lastSyncTime is kept.
                  // Bookmarks finish before highlights start.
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
   * Runs the PDF syncs for one shelf item off the calling thread: online bookmarks first, then
   * offline bookmarks, then notes and highlights.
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
              if (!((String) getSetting().get("loginlevel")).equals("2")) 
              {
                  // Null is passed to each call, so none of them is treated as a first-time sync.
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
  
  /**
   * A set, so adding the same issue twice keeps one entry.
   */
  public Set<String> issuesList = new HashSet<String>();
  @Override
  public void setIssue(String issue)
  {
    this.issuesList.add(issue);
  }

  @Override
  public void setLatestSyncAnchor(boolean latestSyncAnchor)
  {
    // commit() writes synchronously on the calling thread.
    mPublisherUpdatePreferences.edit().putBoolean("publisher_update", latestSyncAnchor)
        .commit();
  }
  
  /**
   * Epub Sync Bookmark.
   * 
   * @param shelfItem the shelf item
   * @param string the string to indicate if it is a first time sync trigger, 
   * or state change trigger... Based on this, timestamp will have values or
   *  empty values in json request for sync
   * @throws BookstoreException the bookstore exception
   */
  @Override
  public void syncOfflineBookMarks(ShelfItem shelfItem, String string) throws BookstoreException
  {
    JSONObject params = null;
    // The empty-request flag checked below is read after this build, so whatever state the build
    // leaves in it decides whether the POST is made.
    params = createOfflineBookMarkJsonRequest(shelfItem, SelectionType.OFFLINE_BOOKMARK);
    String syncRequestUrl =  isExistServerUrlInDb(shelfItem.getId());
    
    Log.e("EpubSync", "syncRequestUrl="+syncRequestUrl + "/api/v2.0/epub/syncOfflineBookmarks");
    Log.e("EpubSync", "syncOfflineBookMarks jsonRequest="+params.toString());
    // This runs after the request is built, so an empty lastSyncTime replaces any value the
    // builder put there. Any other string, including null, leaves the built request as is.
    if(string!=null && string.equals("firstTime"))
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
        // The second argument is true on the offline paths and false on the online ones.
        // isCompletlySynced comes from isBookType for this item.
        jsonParser.parseEpubOfflineBookmarkJsonResponse(bookmarksout.toString(), true,this,isCompletlySynced);
        String loginlevel = (String) getInstance(context).getSetting().get("loginlevel");
        // Both branches store the same key and value, so the login level does not change what is
        // saved.
        if(loginlevel!=null && !loginlevel.equals("1")){
        // This stays after the parse call, so the stored time is read once the response has been
        // handled. A failed request or parse skips it and keeps the previous time.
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
      // Returns after any attempt, including a failed one, so the debug line below is logged only
      // when the request was skipped.
      return;
    }
    Logger.debug(this.getClass(), "syncOfflineBookmarks:: Request is empty please check");    
  }
  
  
  /**
   * Epub Sync Highlights.
   * 
   * @param shelfItem the shelf item
   * @param string the string to indicate if it is a first time sync trigger, 
   * or state change trigger...
   *Based on this, timestamp will have values or empty values in json request for sync
   * @throws BookstoreException the bookstore exception
   */
  @Override
  public void syncOfflineHighlights(ShelfItem shelfItem, String string) throws BookstoreException 
  {
    JSONObject params = null;
    params = createOfflineHighlightJsonRequest(shelfItem, SelectionType.OFFLINE_HIGHLITES);
    String syncRequestUrl =  isExistServerUrlInDb(shelfItem.getId());
    Log.e("syncOfflineHighlights", "epub start time="+System.currentTimeMillis());
    if(string!=null && string.equals("firstTime"))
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
        String loginlevel = (String) getInstance(context).getSetting().get("loginlevel");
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
    // Only the creation and start of the worker are locked. The sync itself runs on the new thread
    // outside this lock, so two calls can sync the same item at once.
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
   * @param string the string to indicate if it is a first time sync trigger, 
   * or state change trigger... Based on this, timestamp will have values or
   *  empty values in json request for Sync
   * @throws BookstoreException the bookstore exception
   */
  @Override
  public void syncOnlineBookMarks(ShelfItem shelfItem, String string) throws BookstoreException 
  {
    JSONObject params = null;    
    params = createEpubOnlineJsonRequest(shelfItem, SelectionType.ONLINE_BOOKMARK);
    String syncRequestUrl =  isExistServerUrlInDb(shelfItem.getId());
    Log.e("epubsync"," epub sync start Time "+ System.currentTimeMillis());
    
    if(string!=null && string.equals("firstTime") )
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
    // Unlike the offline calls, online bookmarks are posted with no empty-request check.
    PostRequest request = new PostRequest(syncRequestUrl + "/api/v2.0/epub/syncOnlineBookmarks", params,
        null);

    try
    {
      ByteArrayOutputStream bookmarksout = request.execute();
      boolean isCompletlySynced = false;
      isCompletlySynced= isBookType(shelfItem);
      jsonParser.parseEpubBookmarkJsonResponse(bookmarksout.toString(),false,this,isCompletlySynced);
      String loginlevel = (String) getInstance(context).getSetting().get("loginlevel");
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
  
  @Override
  public void syncOnlineBookMarksPDF(ShelfItem shelfItem,String value) throws BookstoreException {
    JSONObject params = createOnlinePDFBookmarksJsonRequest(SelectionType.ONLINE_PDF_BOOKMARK, shelfItem);
	 if(value!=null && value.equals("firstTime"))
	    {
	     try
	      {
	        // This request uses the key "lastsynctime" in lower case, where the epub requests and
	        // the offline PDF request use "lastSyncTime".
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
      // The parser gets the static instance here, where the epub paths pass this.
      jsonParser.parsePdfBookmarkJsonResponse(bookmarksout.toString(),false,instance,isCompletlySynced);
      String loginlevel = (String) getInstance(context).getSetting().get("loginlevel");
      if(loginlevel!=null && !loginlevel.equals("1")){
        // The PDF key keeps PDF times apart from epub ones, but the value comes from the same
        // getter the epub online bookmark sync uses.
        mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK+"@",EpubSelectionMapping.getOnlineBookmarksTimestamp());
        }
        else{
          mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_BOOKMARK+"@",EpubSelectionMapping.getOnlineBookmarksTimestamp());
        }
      
      // This is reached only when the request and the parse both complete without an exception.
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
  
  @Override
  public void syncOfflineBookMarksPDF(ShelfItem shelfItem,String value) throws BookstoreException {
    JSONObject params = createOfflineBookMarkJsonRequestPDF(shelfItem, SelectionType.OFFLINE_PDF_BOOKMARK);
    String syncRequestUrl =  isExistServerUrlInDb(shelfItem.getId());
    
    Log.e("PdfSync", "syncRequestUrl="+syncRequestUrl + "/webcall/syncofflineuserbookmarks");
    Log.e("PdfSync", "syncOfflineBookMarksPDF jsonRequest="+params.toString());
    if(value!=null && value.equals("firstTime"))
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
    // This shares the bookmark empty-request flag with the epub offline sync.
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
      String loginlevel = (String) getInstance(context).getSetting().get("loginlevel");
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
  
  
  @Override
  public void syncOfflineHighlightPDF(ShelfItem shelfItem,String string) {
   
   
  }

  @Override
  public void syncOfflineNotesPDF(ShelfItem shelfItem,String value){
   
     
   }
  
  @Override
  public void syncOfflineServicesPDF(ShelfItem shelfItem) {
	  // As with the epub sync, the lock covers only starting the worker, not the PDF sync it runs.
	  synchronized(this)
	    {                  
	        Thread epubSyncThread = new SyncOfflineBookmarkAndNotesThreadPDF(shelfItem);
	        epubSyncThread.start();
	    }

  }
  
  @Override
  public List<EpubSelectionItem> syncOnlineNotesPDF(ShelfItem shelfItem, String value) {
	    return null;
  }
  
  @Override
  public List<EpubSelectionItem> syncOnlineHighlightsPDF(ShelfItem shelfItem,String value) {
    return null;
  }

  @Override
  public List<EpubSelectionItem> syncOnlineHighlights() {
    return null;
  }

  @Override
  public List<EpubSelectionItem> syncOnlineHighlights(ShelfItem shelfItem,String string) throws BookstoreException {
    JSONObject params = null;
    params = createEpubOnlineJsonRequest(shelfItem, SelectionType.ONLINE_HIGHLITES);
    
    String syncRequestUrl =  isExistServerUrlInDb(shelfItem.getId());
    Log.e("EpubSync", "syncRequestUrl="+syncRequestUrl + "/api/v2.0/epub/syncOnlineHighlights");
    Log.e("EpubSync", "syncOnlineHighlights jsonRequest="+params.toString());
    if(string!=null && string.equals("firstTime") )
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
      String loginlevel = (String) getInstance(context).getSetting().get("loginlevel");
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
  
    // Always returns null. The parsed highlights go to the parser along with this client and are
    // not returned.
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
	  public int updateBookMarksBasedOnTocOpfId(String pdfIds, String pdfurl, String apk) {
	    return storage.updateBookamrksBasedonTocOpfId(pdfIds, pdfurl, apk);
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
	@Override
	public void updateBookLastViewedDate(ShelfItem shelfItem) 
	{
		
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    	Date currentGMTTime=localCalendar.getTime();
    	// Two-digit year, 24-hour time and zone name, so the text looks like "05-03-21|14:07|"
    	// followed by the zone.
    	SimpleDateFormat gmtFormat = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
    	String currentTime = gmtFormat.format(currentGMTTime);
    	shelfItem.setLastReadDate(currentTime);		
		 storage.updateBookshelfBook( shelfItem);

	}
	
	@Override
	public void updateBookReadCount(ShelfItem shelfItem)
	{
		// Opening a book clears its new flag and adds one to its read count, so 3 becomes 4. The
		// item is then written back through storage.
		int readCount = shelfItem.getReadCount();
		shelfItem.setNew(0);
		shelfItem.setReadCount(readCount+1);
		
		storage.updateBookshelfBook( shelfItem);
		
	}
	@Override
	public void updateSettingsDB()
	{
		// Reloads the preferences object on each call before writing the id.
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		mGooglePreferences.setcpUid("1111");
	}
	
	@Override
	public int updateBooksTable(ShelfItem shelfItem)	
	{
		return storage.updateBooksTable( shelfItem);
	}
}
