/*
 * Shows the downloaded bookshelf as a paged grid and handles taps on its book covers. fetchData
 * loads one page of ShelfItems from ServiceClient using the shared offset, sortBy, keyword and
 * filter fields. The filter, sort, paging and refresh methods change those fields, call fetchData
 * again and then notify observers through dataObservable. getView turns each row position into
 * pageColumnCount cover tiles, and each tile gets a BookshelfListener. Depending on the item's
 * download status, the listener broadcasts download intents, opens a PDF or EPUB reader, or shows
 * delete and stop prompts, and those prompts call back into the adapter's delete and refresh
 * methods.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.view.CoverAd;
import com.zendanor.client.android.bookstore.view.ShelfView;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.elsapac.android.ebookstore.R;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.DateUtility;
import com.zendanor.soldebex.SoldeBexActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BookshelfAdapter implements BaseAdapter {

 /**
  * Holds the tile inflated most recently in getView. It is overwritten for every column, so it
  * only refers to the tile being built at that moment.
  */
 RelativeLayout bookshelfItemView;

 private String DownloadUrl;

 private String key_string;

 private String iv_string;

 PersistentStorage persistentStorage;

 private boolean deleteMode;

 private ServiceClient client;

 /**
  * Index of the first item on the current page. fetchData reads it, and it moves in steps of
  * pageItemCount.
  */
 private int offset;

 /**
  * Filter value passed to the client with every fetch. Null means no filter. It is set by the
  * filterByCategory and sortBy overloads.
  */
 private String filter;

 private String keyword;

 private List<ShelfItem> deleteList;

 private Context context;
 private Activity activity;
 /**
  * viewCount is the number of rows on a page, that is pageItemCount divided by pageColumnCount
  * with integer division. For example, 12 items in 3 columns gives 4 rows.
  */
 private int pageItemCount, totalCount, viewCount, pageColumnCount;

 /**
  * Height given to every tile's layout params. It keeps -1 unless a constructor or update sets it.
  */
 private int maxRowHeight = -1;

 /**
  * Compared with an item's id when its status is 6. The error dialog is shown once for that item,
  * and then this field is set to "error" so the next rebinding skips it.
  */
 private String ItemId= "itemId12";
 /**
  * Chooses which error dialog getView shows for a status 6 item. Only "downloadnu" and
  * "connection" show one, and the value is reset to "xyzerror" after it is checked.
  */
 private String Connection="networkerror";

 private String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
 private String[] permGroup = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};


 // Expired ShelfItem
 public static final int EXPIRED = 0;
 public static final int EXPIRED_TODAY = 1;
 public static final int NEARLY_EXPIRE = 3;
 public static final int NOT_EXPIRED = 4;


 private int itemsCount;
 /**
  * Items of the current page only, replaced on each fetchData call. getView indexes into it by row
  * and column.
  */
 public List<ShelfItem> items;
 /**
  * Items confirmed for download through the listener's view-taking prompt. Duplicates are kept out
  * with a contains check.
  */
 private List<ShelfItem> concurrentList;
 public Map<String, View> coverAdCollection;
 private int sortBy;
 /**
  * One-based page number. moveNext and movePrevious keep it in step with offset.
  */
 private int currentPage = 1;

 @Deprecated
 public BookshelfAdapter(Context context,ServiceClient client) {

  this.client = client;
  this.context = context;
  ShelfView sv = (ShelfView)      LayoutInflater.from(context).inflate(R.layout.store_bookshelf_row, null);
  this.pageColumnCount = sv.getColumnCount();
  this.pageItemCount = sv.getPagesize();
  init();


 }

 @Override
 public void downloadImageShelfConfigFile(final String bookId) {
  String str=bookId;
  Log.d("IMAGESHELF","BookshelfAdapter bookId = " +str);
  Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.downloadimageshelf");
  CatalogItem item = client.getCatalogBook(str);
  intent.putExtra("book.id", item);
  context.sendBroadcast(intent);
 }

 private GoogleVersionPreferences mGooglePreferences;
 protected SharedPreferences pendingDownloadPreferences;
 int storagePermissionStatus;
 /**
  * Main constructor, where the caller supplies the page geometry. Storage and preference handles
  * are set before init so that the first fetch and later taps can use them.
  */
 public BookshelfAdapter(Activity activity,Context context,ServiceClient client,int pageItemCount,
                         int pageColumnCount,int maxRowHeight,boolean isTabletDevice) {

  this.activity = activity;
  this.client = client;
  this.context = context;
  this.pageColumnCount = pageColumnCount;
  this.pageItemCount = pageItemCount;
  this.maxRowHeight =   maxRowHeight;
  // The key/IV preference file "pending_download_url" is read in BookshelfListener.onClick when a
  // downloaded book is opened.
  mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
  pendingDownloadPreferences = context.getSharedPreferences("pending_download_url",Context.MODE_PRIVATE);
  persistentStorage= PersistentStorage.newInstance(context);
  init();
 }




 /**
  * Takes the starting total, computes the row count and loads the first page. The fetch happens
  * before concurrentList and coverAdCollection are created. pageColumnCount must not be zero or
  * the division throws.
  */
 private void init() {

  totalCount = client.getBookShelfItemsCount();
  viewCount = pageItemCount / pageColumnCount;

  // fetchData replaces the totalCount just read with the count for the current sort, keyword and
  // filter.
  fetchData(offset);

  concurrentList = new ArrayList<ShelfItem>();
  coverAdCollection = new HashMap<String, View>();

 }


 private Context getContext(){

  return null;
 }

 public static final int NEW = -1;

 @Override
 public boolean areAllItemsEnabled() {
  return true;
 }

 /**
  * Asks the client to delete the book, broadcasts a UI refresh with the item id, then removes its
  * PDF bookmarks. Any exception is printed and swallowed, so a failed deleteBook skips both the
  * broadcast and the bookmark removal. The flag is passed to the client unchanged.
  */
 public void deleteDownloadedBook(ShelfItem item,boolean isNeedToDeleteBook) {

  try {
   client.deleteBook(item.getId(),item.getDownloadedFileLocation(),isNeedToDeleteBook);
   Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
   intent.putExtra("item",item.getId());
   context.sendBroadcast(intent);
   deleteIndividualBookmarkDatabase(item.getId());
   item.isPDF();
  } catch (Exception e) {
   System.out.println("Exception*******"+e);
  }
 }


 public void deleteDownloadedItem() {


  concurrentList.clear();
  for (int i = 0; i < items.size(); i++) {
   try {
    ShelfItem item = items.get(i);
    if (item.getDownloadStatus() == 2 || item.getDownloadStatus() == 6) {

     List<String> itemIdList = new ArrayList<String>();
     itemIdList.add(item.getId());
    }
   } catch (Exception e) {
    System.out
      .println("Exception*******"+e);
   }
  }

 }

 /**
  * The DAO is opened before the delete and closed right after, so no connection is held between
  * calls.
  */
 public void deleteIndividualBookmarkDatabase(final String mItemId) {
  BookmarksDAO bookmarksDAO = new BookmarksDAO(context);

  bookmarksDAO.open();
  bookmarksDAO.deleteIndividualPdfBookmarks(mItemId);
  bookmarksDAO.close();
 }
 @Override
 public void filterByCategory(int mediaType, String mediaTypeText) {

  sortBy = 0;
  keyword = null;
  if (mediaType == 0) {
   this.filter = null;
  } else {
   this.filter = mediaTypeText;
  }

  refreshPage();

 }
 @Override
 public void filterByCategory(int mediaType, String mediaTypeText,int sortType) {

  sortBy = sortType;
  keyword = null;
  if (mediaType == 0) {
   this.filter = null;
  } else {
   this.filter = mediaTypeText;
  }

  refreshPage();
 }
 @Override
 public void filterByCategory(HashMap map, String mediaTypeText,int sortType) {

  sortBy = sortType;
  keyword = null;
  if(!map.isEmpty())
  {
   List formatFilter = null;
   formatFilter = (List) map.get("format");
   List downloadStatusFilter = null;
   downloadStatusFilter = (List) map.get("download_status");
   List categoryFilter = null;
   categoryFilter = (List) map.get("categories");
   Log.v("@@@@@@", "sortType sizeeeee:" + map.get("format"));
   if (formatFilter != null) {
    for (int i = 0; i < formatFilter.size(); i++) {
     if (formatFilter.get(i).equals(0)) {
      this.filter = null;
     } else {
      this.filter = mediaTypeText;
     }
     refreshPage();
    }
   } else if(downloadStatusFilter !=null || categoryFilter != null){

    this.filter = mediaTypeText;

    refreshPage();
   }
  }
 }

 @Override
 public String getConnectionId() {
  return Connection;
 }

 @Override
 public int getCount() {
  // Rows, not items. It is fixed by the page geometry, so getView also runs for rows past the last
  // item and fills them with blank tiles.
  return viewCount;
 }
 @Override
 public CoverAd getCoverColl(String id) {

  // Returns null when no view is stored under the id.
  return (CoverAd) coverAdCollection.get(id);
 }

 @Override
 public int getFirstPosition() {

  // One-based number of the first item shown. For example, offset 12 with 12 per page gives 13,
  // and offset 0 gives 1.
  if (offset >= pageItemCount) {
   return offset + 1;
  } else {
   return 1;
  }
 }
 @Override
 public Object getItem(int arg0) {
  return null;
 }

 @Override
 public long getItemId(int arg0) {
  return 0;
 }

 @Override
 public String getItemId() {

  return this.ItemId;
 }
 @Override
 public int getItemViewType(int arg0) {
  return 0;
 }

 @Override
 public int getLastPosition() {
  // One-based number of the last item shown. For example, offset 12 with 7 items fetched gives 19.
  return offset + itemsCount;
 }

 public List<ShelfItem> getMarkedDeleteItems() {
  return deleteList;
 }

 @Override
 public int getTotalItemsCount() {
  return totalCount;
 }

 @Override
 public View getView(int pos, View convertView, final ViewGroup parent) {
  // Builds a fresh row on every call and ignores convertView. The row's first child is the
  // horizontal container the tiles are added to.
  LinearLayout ll1 = (LinearLayout)      LayoutInflater.from(parent.getContext()).inflate(R.layout.store_bookshelf_row, null);
  LinearLayout ll = (LinearLayout) ll1.getChildAt(0);
  ll.setPadding(10, 10, 10, 10);

  for (int column = 0; column < pageColumnCount; column++) {

   System.out.println("pageColumnCount"+pageColumnCount);
   // Flat index into items. For example, with 3 columns, row 2 and column 1 give index 7.
   int idx = pos * pageColumnCount + column;
   bookshelfItemView = (RelativeLayout)   LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelf_item, null);



   final CoverAd rowItem = (CoverAd) bookshelfItemView.findViewById(R.id.bookshelf_item_booktemplate);
   // Fixed container size set on every cover before the cover image is decided.
   rowItem.setContainerHeight(320);
   rowItem.setContainerWidth(220);
   // Number of blank tiles needed to finish the last row. For example, 7 items in 3 columns give 7
   // % 3 = 1, so 2 blanks. When the item count is a multiple of the column count, this is the full
   // column count.
   int blankTile = pageColumnCount - (itemsCount % pageColumnCount);
   // The first index past the data adds the blank tiles and ends the row. When itemsCount is 0,
   // the inner loop stops after one blank tile.
   if (itemsCount <=idx) {
    // Fill the rest of the row with invisible placeholder tiles
    for (int i = 0; i < blankTile; i++) {
     rowItem.setCover(null);
     bookshelfItemView = (RelativeLayout)   LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelf_item, null);
     // Width 0 with weight 1 gives each tile an equal share of the row width.
     TableRow.LayoutParams params = new TableRow.LayoutParams(0, maxRowHeight, 1f);
     params.setMargins(3, 3, 3, 3);
     bookshelfItemView.setLayoutParams(params);
     bookshelfItemView.setVisibility(View.INVISIBLE);
     ll.addView(bookshelfItemView);
     if (itemsCount == 0)
      break;
    }
   break;
   }
   else
   {
    Log.i("", "getView else:start");
    final ShelfItem item = items.get(idx);

    TableRow.LayoutParams params = new TableRow.LayoutParams(0, maxRowHeight, 1f);
    params.setMargins(3, 3, 3, 3);
    bookshelfItemView.setLayoutParams(params);
    ll.addView(bookshelfItemView);

    bookshelfItemView.getId();
    System.out.println("INSIDE BOOKSHELF ADAPTER : "+item.getMediumImageURI());
    if ((item.getThumbImageURI()) != null) {

     // The thumbnail URI points to a local file, and its path is decoded straight into the cover
     // bitmap. A missing or unreadable file is printed and the tile keeps no cover.
     Uri imgUri = Uri.parse(item.getThumbImageURI());
     System.out.println("INSIDE BOOKSHELF ADAPTER :medium image uri is not null "+ imgUri);
     try {
      FileInputStream coverStream = new FileInputStream(imgUri.getPath());
      try {
       rowItem.setCover(BitmapFactory.decodeStream(coverStream));
      } finally {
       // Closing in finally releases the stream even when decoding throws.
       coverStream.close();
      }
      System.gc();
     } catch (FileNotFoundException e) {
      e.printStackTrace();
     } catch (Exception ex) {
      ex.printStackTrace();
     }

    } else {
     // Send intent to download the thumbnail image
     System.out.println("INSIDE BOOKSHELF ADAPTER : thumbnail image download url is null");
     // With no local thumbnail, a broadcast asks for it to be downloaded, with image type 1 and
     // the item's download URL. The tile shows no cover until the page is rebound.
     Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.downloadimage");
     intent.putExtra("download.book.id", item.getId());
     intent.putExtra("catalog.image.type", 1);
     intent.putExtra("catalog.image.url",
       item.getThumbImageDownloadURL());
     context.sendBroadcast(intent);

    }

    if(!isDeviceTimeSettingChanged){
     rowItem.setOnClickListener(new BookshelfListener(1, item));
                    }

    // Every real tile gets the download/view listener, with action 1, the same as
    // BookshelfListener.ACTION_DOWNLOAD.
    rowItem.setOnClickListener(new BookshelfListener(1, item));
    rowItem.setOnLongClickListener(new View.OnLongClickListener(){

     @Override
     public boolean onLongClick(View arg0) {
      // Ids without "_" get the delete prompt only at status 2. Ids containing "_" get it at any
      // status.
      if(!item.getId().contains("_")){

      if(item.getDownloadStatus() == 2){

       showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix)+
         " '"+ item.getName()+"' "+
         context.
           getString(R.string.delete_confirmation_msg_suffix),
         context.getString(R.string.confirm), item);



      }
      }else{
       showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix)+
         " '"+ item.getName()+"' "+
         context.
           getString(R.string.delete_confirmation_msg_suffix),
         context.getString(R.string.confirm), item);}

      // The long press is consumed when a delete prompt was shown, so the click listener does not
      // also fire on release. Otherwise it is left unconsumed.
      return item.getId().contains("_") || item.getDownloadStatus() == 2;
     }});



    // set progress and waiting state of images
    if (item.getDownloadStatus() == 3) {
     // Status 3 shows a progress view from 0 to 100, filled to the item's stored download
     // percentage.
     rowItem.setWaiting(false);
     rowItem.setShowDownloadProgressView(true);
     rowItem.setMaxDownloadProgress(100);
     rowItem.setMinDownloadProgress(item.getDownloadPercentage());
    } else if (item.getDownloadStatus() == 5) {
     rowItem.setWaiting(true);
     rowItem.setShowDownloadProgressView(false);
    } else if (item.getDownloadStatus() == 2) {
     rowItem.setWaiting(false);
    }else if((item.getDownloadStatus() == 6) && (getItemId().equals(item.getId()))){
     setItemId("error");
     if(getConnectionId().equals("downloadnu")){
      rowItem.setWaiting(false);
      rowItem.setShowDownloadProgressView(false);
      // The error dialog's OK button deletes the item, passing true to deleteDownloadedBook.
      showAlertMessageError(context.getString(R.string.error_download),context.getString(R.string.error_alertbox_heading),item);
     }else if(getConnectionId().equals("connection")){
      showAlertMessageError(context.getString(R.string.error_network),context.getString(R.string.error_alertbox_heading),item);
     }else if(getConnectionId().equals("fileNotFoundException")){
     }
     setConnectionId("xyzerror");
    }
    // The progress view stays as set above only for statuses 3 and 4. Every other status hides it.
    if ((item.getDownloadStatus() == 3)
      || (item.getDownloadStatus() == 4) ) {
     System.out.println(
       "getDownloadPercentage()=*****  "
         +item.getDownloadUrl());
    } else {
     rowItem.setShowDownloadProgressView(false);
    }
    if (item.getDownloadStatus() != 2) {
     // Any status other than 2 dims the cover.
     rowItem.setAlpha(60);
    }

    // An unreadable expiry date dims the cover as well
    boolean  isExpiredtoday = true;

    try {
     isExpiredtoday = isExpired(item) == EXPIRED;
    } catch (ParseException parseException) {
     parseException.printStackTrace();
    }

    if (isExpiredtoday) {
     rowItem.setAlpha(60);
    }

    ImageView deleteThisItem = (ImageView) bookshelfItemView.findViewById(R.id.bookshelf_item_delete);

    // The per-tile delete icon appears only in delete mode and only for status 2 items. Its click
    // uses ACTION_DELETE.
    if (deleteMode && item.getDownloadStatus() == 2) {
     deleteThisItem.setVisibility(View.VISIBLE);
     deleteThisItem.setOnClickListener(new BookshelfListener(
       BookshelfListener.ACTION_DELETE, item));
    } else {
     deleteThisItem.setVisibility(View.GONE);
    }

   }








  }
  // Returns the outer inflated layout, not the inner container the tiles were added to.
  Log.i("", "getView else:end");
  return ll1;

 }



 @Override
 public int getViewTypeCount() {
  return 1;
 }

 @Override
 public boolean hasStableIds() {
  return false;
 }

 public boolean isDeleteMode() {
  return deleteMode;
 }

 @Override
 public boolean isEmpty() {
  // Based on row count, not item count, so it reports non-empty whenever the page geometry gives
  // at least one row.
  return viewCount == 0;
 }

 @Override
 public boolean isEnabled(int position) {
  return true;
 }

 /**
  * Items without a subscription end date count as NOT_EXPIRED. Otherwise the end date is compared
  * with getComparedCurrentDate. DateUtility's result maps to EXPIRED or NEARLY_EXPIRE when it
  * equals those constants, and any other result maps to NOT_EXPIRED. A date that fails to parse
  * propagates as ParseException.
  */
 public Integer isExpired(ShelfItem shelfItemObj) throws ParseException {

  Date comparedDate = null;
  Date subEndDate = null;
  Integer isExpired = NOT_EXPIRED;
  String subscriptionEndDate = null;


  subscriptionEndDate = shelfItemObj.getSubscriptionEndDate();


  if (subscriptionEndDate != null) {
   comparedDate = getComparedCurrentDate();
   subEndDate = DateUtility.formateDate(shelfItemObj.getSubscriptionEndDate() );
   Logger.debug(getClass(), "comparedDate::" + comparedDate);
   Logger.debug(getClass(), "subEndDate::"
     + subEndDate
     + "::" + shelfItemObj.getSubscriptionEndDate());
   Integer expiryState = DateUtility.findExpired(comparedDate, subEndDate);

   if (expiryState.compareTo(EXPIRED) == 0) {
    isExpired = EXPIRED;
   } else if (expiryState.compareTo(NEARLY_EXPIRE) == 0) {
    isExpired = NEARLY_EXPIRE;
   }
  }
  return isExpired;
 }

 /**
  * Returns false when there is no active network or when the lookup throws. Otherwise it returns
  * true while connected or connecting.
  */
 boolean isNetworkConnected() {
  boolean retVal = false;

  try {
   ConnectivityManager cmgr = (ConnectivityManager) context
     .getSystemService(Context.CONNECTIVITY_SERVICE);

   NetworkInfo netInfo = cmgr.getActiveNetworkInfo();

   if (netInfo != null) {
    retVal = netInfo.isConnectedOrConnecting();

   }
  } catch (Exception exception) {
   exception.printStackTrace();
  }

  return retVal;
 }

 @Override
 public void moveNext() {
  // Advances only while items remain beyond the current page. For example, with 12 per page and 30
  // items, pages 1 and 2 advance to offsets 12 and 24, and on page 3 the check 36 < 30 fails.
  if (currentPage * pageItemCount < totalCount) {
   offset = offset + pageItemCount;
   fetchData(offset);
   currentPage++;
   // Observers are notified after the fetch, so they rebind against the new items.
   dataObservable.notifyChanged();
  }

 }

 @Override
 public void movePrevious() {
  // Page 1 never moves back. offset is lowered only while above 0, so it cannot go negative.
  if (currentPage > 1) {
   if (offset > 0) {
    offset = offset - pageItemCount;
   }
   fetchData(offset);
   currentPage--;
   dataObservable.notifyChanged();
  }

 }

 @Override
 public void refreshAdapter() {
  dataObservable.notifyChanged();
 }

 @Override
 public void refreshPage() {

  // Refetches at the current offset, using the current sort, keyword and filter.
  fetchData(offset);

  dataObservable.notifyChanged();

 }

 /*Following code added to handle the observable pattern*/
 public final DataSetObservable dataObservable = new DataSetObservable();

 @Override
 public void registerDataSetObserver(DataSetObserver observer) {
  dataObservable.registerObserver(observer);
 }

 @Override
 public void setConnectionId(String connectionId) {
  this.Connection=connectionId;
 }

 @Override
 public void setCurrentPage(int currentPage) {
  this.currentPage = currentPage;

 }

 /**
  * Uses notifyInvalidated rather than notifyChanged, so observers rebuild all rows and delete
  * icons show or hide on every tile.
  */
 public void setDeleteMode(boolean deleteMode) {
  this.deleteMode = deleteMode;
  dataObservable.notifyInvalidated();
 }

 @Override
 public void setItemId(String itemId) {
  this.ItemId= itemId;

 }

 /**
  * Only stores the value. Nothing is fetched until refreshPage or a paging call.
  */
 @Override
 public void setOffSet(int val) {
  this.offset = val;
 }

 public void setTotalCount(int totalCount) {
  this.totalCount = totalCount;
 }

 public void showAlert(String arg0, String arg1) {
  // OK only dismisses. The dialog cannot be cancelled with back or an outside tap.
  AlertDialog myAlert = new AlertDialog.Builder(context).setIcon(com.zendanor.audioebookreader.R.drawable.ic_dialog_alert).setTitle(arg1).setMessage(arg0)
    .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
      new DialogInterface.OnClickListener() {
       @Override
       public void onClick(DialogInterface dialog,int whichButton) {
        /* ignored, just dismiss dialog */
        dialog.dismiss();
       }
      }).setCancelable(false).show();
  // The window size is changed after show, once the dialog has a window with attributes to copy.
  doKeepDialog(myAlert);
 }



 /**
  * Delete confirmation. OK deletes with the flag false, broadcasts a refresh carrying the item id,
  * then refetches the current page. Cancel only dismisses.
  */
 public void showAlertMessage(String alertMsg, String alertTitle, final ShelfItem item) {

  AlertDialog.Builder builder = new AlertDialog.Builder(context);
  builder.setTitle(alertTitle);
  builder.setMessage(alertMsg)
    .setCancelable(false)
    .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
     @Override
     public void onClick(DialogInterface dialog, int whichButton) {
      deleteDownloadedBook(item, false);
      Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
      intent.putExtra("item", item.getId());
      context.sendBroadcast(intent);
      refreshPage();

     }
    });

  builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
   @Override
   public void onClick(DialogInterface dialog, int id) {
    dialog.dismiss();
   }
  });
  AlertDialog alert = builder.create();
  alert.show();
 }


 /**
  * Download error dialog. Its one button dismisses and then deletes the item, passing true to
  * deleteDownloadedBook.
  */
 public void showAlertMessageError(String alertMsg, String alertTitle, final ShelfItem item) {

  AlertDialog.Builder builder = new AlertDialog.Builder(context);
  builder.setTitle(alertTitle);
  builder.setMessage(alertMsg)
    .setCancelable(false)
    .setNegativeButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
     @Override
     public void onClick(DialogInterface dialog, int whichButton) {
      dialog.dismiss();
      deleteDownloadedBook(item,true);

     }
    });
  AlertDialog alert = builder.create();
  alert.show();
 }

 /**
  * This method is used to sort the data list using sortType and keyword
  * passed.
  */

 @Override
 public void sortBy(int mediaType, String keyword) {
  this.sortBy = mediaType;
  this.keyword = keyword;
  if (mediaType == 0 || mediaType == 3 || mediaType == 5 || mediaType == 6) {
   this.filter = null;
  }
  if (mediaType == 1 ||  mediaType == 3 ) {
   this.filter = "one";
  }
  if (mediaType == 2 || mediaType == 3 ) {
   this.filter = "two";
  }
  if (mediaType ==  20  || mediaType == 3 ) {
   this.filter = "three";
  }
  if (mediaType == 21 || mediaType == 3) {
   this.filter = "four";
  }
  refreshPage();
 }

 @Override
 public void sortBy(int mediaType, String keyword, int ebPageSort) {
  if(mediaType==0){
   this.sortBy = ebPageSort;
  }else{
   this.sortBy = mediaType;
  }
  this.keyword = keyword;
  if (mediaType == 0 || mediaType == 3) {
   this.filter = null;
  }
  if (mediaType == 1 ||  mediaType == 3 ) {
   this.filter = "one";
  }
  if (mediaType == 2 || mediaType == 3 ) {
   this.filter = "two";
  }
  if (mediaType ==  20  || mediaType == 3 ) {
   this.filter = "three";
  }
  if (mediaType == 21 || mediaType == 3) {
   this.filter = "four";
  }
  refreshPage();
 }

 @Override
 public void unregisterDataSetObserver(DataSetObserver observer) {
  dataObservable.unregisterObserver(observer);
 }

 /**
  * Recomputes the row count for the new geometry but does not refetch. A later refreshPage loads
  * items with the new page size.
  */
 @Override
 public void update(int pageItemCount, int pageColumnCount, int maxRowHeight) {
  this.pageColumnCount = pageColumnCount;
  this.pageItemCount = pageItemCount;
  this.maxRowHeight =   maxRowHeight;
  viewCount = pageItemCount / pageColumnCount;
 }

 @Override
 public void updateprogress(String updatetype, String value) {
 }

 /**
  * Copies the window's current attributes before changing them, so only the width and height
  * change to wrap the content.
  */
 private static void doKeepDialog(Dialog dialog){
  final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
  lp.copyFrom(dialog.getWindow().getAttributes());
  lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
  lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
  dialog.getWindow().setAttributes(lp);
 }


 static class ViewHolder {

 }

 /**
  * Both calls use the same sort, keyword and filter, so totalCount matches the list being paged.
  * itemsCount caches the fetched size for getView and getLastPosition.
  */
 private void fetchData(int offset) {

  totalCount = client.getShelfCategoryCount(sortBy, keyword, filter);
  items = client.getBookShelfItemsNew(offset,client.getIssueCount(),pageItemCount,sortBy,
    BaseActivity.map,keyword,filter);
  itemsCount = items.size();

 }

 /**
  * Click handler for one tile, bound to one item. ACTION_DELETE asks to delete it. Any other
  * action picks download, open, stop or dequeue from the item's current download status.
  */
 class BookshelfListener implements View.OnClickListener{

  private ShelfItem item;
  private int action;

  public static final int ACTION_DELETE  = 0;
  public static final int ACTION_DOWNLOAD  = 1;



  public BookshelfListener(int action , ShelfItem item){
   this.item = item ;
   this.action = action;
  }

  @Override
  public void onClick(View v) {

   // Unlike getView, a date that fails to parse here counts as not expired, so the book can still
   // be opened.
   boolean  isExpiredtoday = false;

   try {
    isExpiredtoday = isExpired(item) == EXPIRED;
   } catch (ParseException parseException) {
    parseException.printStackTrace();
   }

   if (action == ACTION_DELETE) {

    if (Logger.isDebugLevel())
     Logger.debug(
       getClass(),
       " Sending Bookself Item delete Intent ="
         + v.getId());

    // deleteList is created the first time a delete icon is tapped.
    if (deleteList == null)
     deleteList = new ArrayList<ShelfItem>();
    BookshelfAdapter.this.showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix)+
      " '"+ item.getName() +"' "+
      context.
        getString(R.string.delete_confirmation_msg_suffix),
      context.getString(R.string.confirm), item);

   }

   else { // Download or View session

    // Statuses 6, 7 and 8 start a download when not in delete mode. Without a network, an alert is
    // shown instead.
    if ((item.getDownloadStatus() == 7)
      || (item.getDownloadStatus() == 8)
      || (item.getDownloadStatus() == 6))
    {

     if (!deleteMode) {


      Logger.debug(
        getClass(),
        " Sending Bookself Item  file download Intent ="
          + v.getId());

      if (isNetworkConnected()) {

       // The whole ShelfItem travels as the "book.id" extra, and an analytics event records the
       // book id.
       Intent intent = new Intent(
         "com.zendanor.ebindia.android.bookstore.downloadbook");
       intent.putExtra("book.id", item);
       context.sendBroadcast(intent);

       Map<String, String> FlurryMap = new HashMap<String, String>();
       FlurryMap.put("BOOK_ID",item.getId());

       FlurryImpl.recordAnalytics("BOOK_DOWNLOAD",FlurryMap);

      } else {
       showAlert(context.getResources()
         .getString(
           com.zendanor.audioebookreader.R.string.network_not_available),
         context.getResources()
           .getString(
             com.zendanor.audioebookreader.R.string.network));
      }

     }
    } else if (item.getDownloadStatus() == 2) { // View
     // session

     if(isExpiredtoday)
      showAlertMessage(context.getResources().getString(R.string.book_expired),context.getResources().getString(R.string.expired));
     else{

      // The stored value is split on "@". Parts 1 and 2 become the key and IV, so it must hold at
      // least three parts or the indexing throws. An item without an entry here gets null for both.
      if(pendingDownloadPreferences.contains(item.getId())){
       String downloadPref= pendingDownloadPreferences.getString(item.getId(),"");
       String[] encryptionkey_splitArray= downloadPref.split("@");
       key_string  = encryptionkey_splitArray[1];
       iv_string = encryptionkey_splitArray[2];
      } else {
       key_string = null;
       iv_string = null;
      }
      downloadImageShelfConfigFile(item.getId());

      /** PDF Opening */
      if(item.isPDF()){
       // In delete mode, a tap on a downloaded PDF shows the delete prompt instead of opening it.
       if (!deleteMode) {

        System.out.println("itemid...shelf"+item.getId()+"storage = "+storagePermissionStatus);

        storagePermissionStatus = ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE");

        try
        {
         client.doCopy(null);
         System.out.println("Inside On Post Execute  PDF Block");
         Uri.fromFile(new File(item
           .getDownloadedFileLocation()));

         try {


          // When a "loginlevel" setting exists and is not "1", the PDF password is the key taken
          // from preferences. Otherwise it is decrypted from the item's encKey, and a null encKey
          // stops the open silently.
          if ((null != client.getSetting().get("loginlevel")) && !(client.getSetting().get("loginlevel").equals("1"))) {

           String password = key_string;

           Intent intent = new Intent(context,
             SoldeBexActivity.class);
           intent.putExtra("filePath", item.getDownloadedFileLocation());
           intent.putExtra("password", password);
           intent.putExtra("bookId",item.getId());
           context.startActivity(intent);

          } else {

           String encKey = item.getEncKey();
           if(null == encKey){
            Log.d("RetailUser","BK string is empty");
            return;
           }
           String BK_string = DecryptionTool
             .decryptRetailUserString(encKey);

           Intent intent = new Intent(context,
             SoldeBexActivity.class);
           intent.putExtra("filePath", item.getDownloadedFileLocation());
           intent.putExtra("password", BK_string);
           intent.putExtra("bookId",item.getId());
           context.startActivity(intent);
          }
         } catch (Exception ex) {
          // Any failure while building or starting the PDF viewer shows the file-not-supported
          // toast.
          ex.printStackTrace();
          Toast.makeText(context, context.getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
         }
        }
        catch(JSONException | PlatformException exception)
        {
         exception.printStackTrace();
        }
       } else {
        BookshelfAdapter.this.showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix)+
          " '"+ item.getName() +"' "+
          context.
            getString(R.string.delete_confirmation_msg_suffix),
          context.getString(R.string.confirm), item);
       }
       // Returning here keeps PDFs out of the EPUB check below.
       return;
      }
      /**
       * End for PDF
       */
      if(!(item.isEPUB())){
       Toast.makeText(
         context,
         context.getResources()
           .getString(
             R.string.file_not_supported),
         Toast.LENGTH_SHORT).show();
       return;
      }

      if (!deleteMode) {

       Toast.makeText(
         context,
         context.getResources()
           .getString(
             com.zendanor.ebindia.android.videobook.R.string.opening_book),
         Toast.LENGTH_SHORT).show();

       Intent readerIntent = new Intent();
       readerIntent
         .setClass(
           context,
           com.zendanor.client.android.bookstore.reader.activity.ReaderActivity.class);

       // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing reader activity to the front instead of
       // starting another instance.
       readerIntent
         .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

       readerIntent
         .putExtra(
           "com.zendanor.ebindia.android.bookstore.reader.shelf",
           item);
       readerIntent.putExtra("app.bookid",
         item.getId());
       readerIntent.putExtra("app.mybookshelfitem", item);
       // The key and IV are taken from preferences in this same click, so they match the item
       // being opened, or are null when it had no entry.
       readerIntent.putExtra(
         "iv_string",
         iv_string);
       readerIntent.putExtra(
         "key_string",
         key_string);
       readerIntent.putExtra("BK_string",
         item.getEncKey());

       context.startActivity(readerIntent);
      } else {
       BookshelfAdapter.this.showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix)+
         " '"+ item.getName() +"' "+
         context.
           getString(R.string.delete_confirmation_msg_suffix),
         context.getString(R.string.confirm), item);
      }
     }

    } else if (item.getDownloadStatus() == 3) { // Stop download

     // In delete mode, taps on a downloading item do nothing.
     if (deleteMode) {
      return;
     }
     if (isNetworkConnected()) {

      // Html.fromHtml turns markup in the item name into plain text for the prompt.
      showStop(context.getString(R.string.stop_download_confirmation_msg_prefix)+
        " '"+ Html.fromHtml(item.getName()) +"' "+
        context.
          getString(R.string.stop_download_confirmation_msg_suffix),
        context.getResources().getString(
          com.zendanor.audioebookreader.R.string.alert ),item);
     } else {
      showAlert(
        context.getResources().getString(
          com.zendanor.audioebookreader.R.string.network_not_available),
        context.getResources().getString(
          com.zendanor.audioebookreader.R.string.network));

     }
    } else { // Remove a waiting item from the download queue
     // Status 5 items held in the client's download queue are removed from it. They are stored
     // back with status 7 and progress 0, and a refresh is broadcast so the tile is redrawn.
     if (item.getDownloadStatus() == 5 && !deleteMode
       && client.getConcurrentLinkedQueue() != null && client.getConcurrentLinkedQueue().contains(item.getId())) {
      client.getConcurrentLinkedQueue().remove(item.getId());
      StorageFactory.getInstance(context).getStorage().updateDownloadStatus(item.getId(), 7, 0, null);
      Intent listIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
      context.sendBroadcast(listIntent);
     }
    }
   }

  }
  /**
   * Download confirmation. OK records the item in concurrentList, broadcasts the download intent
   * and dismisses.
   */
  public void showAlertMessage(String alertMsg,String alertTitle,final View v){

   AlertDialog.Builder builder = new AlertDialog.Builder(context);
   builder.setTitle(alertTitle);
   builder.setMessage(alertMsg)
     .setCancelable(false)
     .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
       if(!concurrentList.contains(item))
        concurrentList.add(item);
       Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
       intent.putExtra("book.id", item);
       context.sendBroadcast(intent);
       dialog.dismiss();

      }
     });

   builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int id) {
     dialog.dismiss();
    }
   });
   AlertDialog alert = builder.create();
   alert.show();
  }

  /**
   * Information-only dialog. The empty OK handler leaves the standard AlertDialog button
   * behaviour, which closes the dialog.
   */
  public void showAlertMessage(String alertMsg,String alertTitle)
  {
   AlertDialog.Builder builder = new AlertDialog.Builder(context);
   builder.setTitle(alertTitle);
   builder.setMessage(alertMsg).setCancelable(false)
     .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {

      }
     });
   AlertDialog alert = builder.create();
   alert.show();
  }


  /**
   * Stop-download confirmation. OK acts only when the client's download queue has a head element:
   * it stops the download basket and then deletes the item, passing true.
   */
  public void showStop(String alertMsg,String alertTitle,final ShelfItem item){
   AlertDialog.Builder builder = new AlertDialog.Builder(context);
   builder.setTitle(alertTitle);
   builder.setMessage(alertMsg).setCancelable(false)
     .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
       if (client.getConcurrentLinkedQueue() != null && client.getConcurrentLinkedQueue().peek() != null) {
        client.getDownloadBasket().setStop(true,false);
        deleteDownloadedBook(item,true);
       }
      }
     });

   builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int id) {
     dialog.dismiss();
    }
   });
   AlertDialog alert = builder.create();
   alert.show();
  }
 }

 /**
  * Returns the later of the current time and the "Date" value kept in the "uuid" preference, so
  * setting the device clock back does not move expiry checks earlier. Formatting and re-parsing
  * with the same pattern drops seconds. If the stored value is missing or does not match the
  * pattern, parsing throws and the method returns null.
  */
 private Date getComparedCurrentDate(){

  SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
  Calendar cal = Calendar.getInstance();
  String currentTimestamp = sdf.format(cal.getTime());


  String lastSavedTime=persistentStorage.createPreference("uuid").getString("Date", "");
  try {

   Date currentDate=sdf.parse(currentTimestamp);
   Date lastDatePersisted=sdf.parse(lastSavedTime);
   int isLastDateGreater=currentDate.compareTo(lastDatePersisted);
   if(isLastDateGreater >0)
    return  currentDate;
   else return lastDatePersisted;

  } catch (ParseException e) {
   e.printStackTrace();
  }

  return null;

 }

 /**
  * Read in getView before attaching the click listener, and set from outside this class.
  */
 public boolean isDeviceTimeSettingChanged;

}
