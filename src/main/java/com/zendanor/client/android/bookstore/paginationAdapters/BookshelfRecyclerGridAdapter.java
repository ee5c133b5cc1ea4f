package com.zendanor.client.android.bookstore.paginationAdapters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.internal.NavigationMenu;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.audioebookreader.AudioPlayerFragment;
import com.zendanor.audioebookreader.AudioReaderActivity;
import com.zendanor.audioebookreader.MediaPlayerService;
import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.bowker.android.reader.common.Utility;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.adapters.BaseAdapter;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.catalog.adapter.CatalogRecylerviewAdapter;
import com.zendanor.client.android.bookstore.downloadManager.DownloadService;
import com.zendanor.client.android.bookstore.paginationActivity.BookDetailActivity;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.view.CoverAd;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bookstore.webservice.download.BookFileDownloadListner;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.activity.IPCIssuesListingActivity;
import com.zendanor.ebindia.android.videobook.activity.IPCVideoPlayerActivity;
import com.zendanor.ebindia.android.videobook.dbmanager.DBHelper;
import com.zendanor.elsapac.android.ebookstore.R;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.DateUtility;
import com.zendanor.soldebex.SoldeBexActivity;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookshelfRecyclerGridAdapter extends RecyclerView.Adapter<BookshelfRecyclerGridAdapter.BooksVH> implements RecyclerOnItemClickListener, AdapterView.OnItemLongClickListener, BaseAdapter, BookFileDownloadListner, DownloadService.DownloadServiceInterface {

    /**
     * Results of isExpired. The shown code returns only NOT_EXPIRED, NEARLY_EXPIRE and EXPIRED
     * from it, and checkDownload blocks opening only on EXPIRED; EXPIRED_TODAY and NEW are not
     * produced by isExpired.
     */
    public final static int NOT_EXPIRED = 4;
    public final static int NEARLY_EXPIRE = 3;
    public final static int EXPIRED_TODAY = 1;
    public final static int EXPIRED = 0;
    public final static int NEW = -1;
    /**
     * Message codes posted to RefreshListHandler: 0 only notifies dataObservable, 1 repaints the
     * current download's progress from sProgNum, and 3 passes "-1" to updateprogress and then
     * notifies. The handler's switch tests the literals 0, 1 and 3, so these constants must keep
     * those values.
     */
    private static final int ACTION_REFRESH_VIEW = 0;
    private static final int ACTION_REFRESH_ANIMATION = 1;
    private static final int ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED = 3;
    private static final int ACTION_UPDATE_DOWNLOAD_PROGRESS = 4;
    private static final int BOOKS_PER_PAGE = 20;
    private static final int SORT_TYPE = 5;
    /**
     * Ids of books whose download is queued or running, as bound ids that onBindViewHolder has
     * already stripped of any "_" suffix. Being static, the list outlives an adapter instance. An
     * id leaves it on cancel, on deletion, when its row binds at status 2, when space runs out, or
     * all at once in onBookDownloadFinished when the service's task map is empty. Any id in this
     * list must also have an entry in mapselectedbook, because binding reads that entry as soon as
     * the id is found here.
     */
    public static ArrayList<String> alselectedbooks = new ArrayList<>();
    /**
     * Maps each tracked id to the ShelfItem whose status decides how a tracked row is painted. The
     * status is 5 after a tap, 3 while updateprogress sees numbers, and 2 once it sees "100". The
     * shelf adds and removes entries together with alselectedbooks and viewHolderMap.
     */
    public static HashMap<String, ShelfItem> mapselectedbook = new HashMap<>();
    /**
     * Latest progress figure reported by a download callback, shared by every row. updateprogress
     * shows it as the grid percentage label, and binding copies
     * BookDownloadService1.bookdownlod_progress into it for status 3 rows. It goes back to 0 on
     * finish, on cancel, and when space runs out with a holder found.
     */
    public static long sProgNum = 0L;
    /**
     * Observers registered through registerDataSetObserver. refreshAdapter and handler codes 0 and
     * 3 fire notifyChanged on them; this is separate from the RecyclerView's own notify calls,
     * which fetchData and addItems make.
     */
    public final DataSetObservable dataObservable = new DataSetObservable();
    /**
     * Set by fetchData after it reports an empty page (count 0). The next non-empty fetch then
     * calls updateUI(1) once and clears the flag, which for a client that is not signed up is the
     * only way a positive count reaches updateUI.
     */
    public boolean makeVisibleRecycler = false;
    public boolean isDeviceTimeSettingChanged;
    /**
     * Created empty in init. getCoverColl casts whatever it finds to CoverAd, so only CoverAd
     * views may be stored under a key.
     */
    public Map<String, View> coverAdCollection;
    /**
     * Created in the constructor with the no-argument Handler constructor, which binds it to the
     * Looper of the constructing thread; callbacks post to it so that updateprogress runs on that
     * thread instead of the caller's.
     */
    public RefreshListHandler mRefreshListHandler;
    private Activity activity;
    /**
     * Bare book id to the holder currently showing that book's download. Entries are added when a
     * status 3 or 5 row binds or a download is tapped, and removed on cancel, on "-1" in
     * updateprogress, on status 2 at bind, and when space runs out. RecyclerView recycles holders,
     * so an entry is only as current as the last bind for that id.
     */
    HashMap<String, BooksVH> viewHolderMap = new HashMap<>();
    /**
     * Both fields point at the row bound last in onBindViewHolder, not at the row the user acts
     * on. initMenu, showStop, updateprogress and the details menu read them.
     */
    private ShelfItem item;
    private String iv_string, key_string;
    private int currentPage = 1;
    private ServiceClient client;
    /**
     * Rows per column group: pageItemCount divided by pageColumnCount with integer division, e.g.
     * 10 items in 4 columns gives 2. getCount and isEmpty read this value, while getItemCount uses
     * items.size().
     */
    private int viewCount;
    /**
     * Starts as the unfiltered shelf count from init; each fetchData replaces it with the count
     * for the current sort, keyword and filter, and setTotalCount can overwrite it.
     * getTotalItemsCount returns it.
     */
    private int totalCount;
    /**
     * Static search term shared by all instances. A non-null value sends fetchData into its search
     * branch, which reports empty results and logs search analytics. Both sortBy overloads set it
     * from their category argument, and every filterByCategory overload resets it to null.
     */
    public static String keyword = null;
    /**
     * Filter passed to the client's count and page queries; null means unfiltered. The sortBy
     * overloads set word tokens such as "one" or "eight" chosen by sort value, and the
     * filterByCategory overloads set the category string.
     */
    private String filter = null;
    private int pageItemCount;
    private int pageColumnCount;
    private int maxRowHeight = -1;
    /**
     * Row count after the last fetchData. getLastPosition adds it to offset, and addItems leaves
     * it unchanged.
     */
    private int itemsCount;
    /**
     * Plain value behind getItemId() and setItemId.
     */
    private String ItemId = "itemId12";
    private Context context;
    private String Connection = "networkerror";
    /**
     * Ids already placed in items; fetchData recreates it and addItems consults it, so a repeated
     * id is added only the first time it appears.
     */
    private Map<String, ShelfItem> dbItems;
    /**
     * Rows the RecyclerView shows. fetchData replaces the list on every call and addItems appends
     * to it. The positions that click and menu code receive index into this list.
     */
    private List<ShelfItem> items;
    private BookshelfRecyclerActivity mBookshelfRecyclerActivity;
    private CatalogItem other_item;
    private GoogleVersionPreferences mGooglePreferences;
    private String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Storage permissions requested below API 33; permissions() returns this array or
     * storage_permissions_33 depending on the running SDK level.
     */
    private String[] permGroup = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Media read permissions used from API 33 (TIRAMISU) on; permissions() returns this array only
     * when the device runs that level or later.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public String[] storage_permissions_33= {
            android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.READ_MEDIA_AUDIO,
            android.Manifest.permission.READ_MEDIA_VIDEO,
    };

    /**
     * Start index that refreshPage passes to fetchData. setOffSet changes it, and getLastPosition
     * adds itemsCount to it, e.g. offset 40 with 20 rows gives 60.
     */
    private int offset = 0;
    /**
     * Items confirmed in BookshelfListener's view-taking showAlertMessage dialog, each added once;
     * deleteDownloadedItem empties it.
     */
    private List<ShelfItem> concurrentList;
    /**
     * Private preferences file "pending_download_url". checkDownload looks up the key
     * "<id>_<format>" in it when a status 2 book is opened.
     */
    protected SharedPreferences pendingDownloadPrefs;
    /**
     * Id from the most recent download callback. Handler codes 1 and 3 pass it to updateprogress,
     * so each message repaints only the row of whichever book reported last.
     */
    private String currentDownloadingID = null;
    /**
     * Null until the first delete action runs in BookshelfListener; getMarkedDeleteItems can
     * return null before that.
     */
    private List<ShelfItem> deleteList;
    /**
     * Static layout switch: true paints the grid card and false the list card of the same row
     * layout. updatelayoutmode sets it, and binding, progress, cancel and out-of-space code all
     * branch on it, so it applies to every instance at once.
     */
    public static boolean gridlayoutmode = true;
    /**
     * Holder that updateprogress looked up for the book it is repainting; it keeps the last value
     * between calls.
     */
    private BooksVH recyclerViewItemHolder;
    private AppNameScreenAnalytics awsScreenAnalytics;
    /**
     * Each BooksVH constructor overwrites this field, so it refers to the most recently created
     * row view.
     */
    private View cover_view;
    /**
     * Sort code passed to the client's page and count queries. The filter and sort entry points
     * set it before they call refreshPage.
     */
    private int sortBy;
    private boolean deleteMode;
    /**
     * Minimum gap in milliseconds between accepted taps, and separately between accepted list long
     * presses. mLastClickTime is one clock shared by every row, so a tap on another book within
     * 300 ms of the previous tap is also ignored.
     */
    private static final long CLICK_TIME_INTERVAL = 300;
    private long mLastClickTime;
    /**
     * Holds the preference "uuid" whose "Date" value getComparedCurrentDate compares with the
     * device clock.
     */
    PersistentStorage persistentStorage;
    private static final String TAG = BookshelfRecyclerGridAdapter.class.getSimpleName();
    private long mLastLongClickTime;

    /**
     * activity is used to start activities, run work on the UI thread, request permissions and
     * call the toolbar and info-bar methods; context serves resources, storage, broadcasts and
     * dialogs. fetchData casts context to BookshelfRecyclerActivity, so the context passed must be
     * that activity. bookshelf_Activity receives checkRatingTimeStamp calls before a book opens.
     */
    public BookshelfRecyclerGridAdapter(Activity context, Context context1, BookshelfRecyclerActivity bookshelf_Activity, ServiceClient client, int pageItemCount, int pageColumnCount, int maxRowHeight, boolean needToShowPopulateStoreBookOptionMenu, AppNameScreenAnalytics screenAnalytics) {
        // Both click clocks start at construction time, so a tap or list long press within 300 ms
        // of creating the adapter is ignored.
        this.mLastClickTime = System.currentTimeMillis();
        this.mLastLongClickTime = System.currentTimeMillis();
        this.activity = context;
        this.client = client;
        this.context = context1;
        mBookshelfRecyclerActivity = bookshelf_Activity;
        this.pageColumnCount = pageColumnCount;
        this.pageItemCount = pageItemCount;
        this.maxRowHeight = maxRowHeight;
        // Source of getuId and getcpUid, which name the per-user book folders and fill the reader
        // and player intents.
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context1);
        pendingDownloadPrefs = context1.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);

        persistentStorage = PersistentStorage.newInstance(context1);

        mRefreshListHandler = new RefreshListHandler();
        awsScreenAnalytics = screenAnalytics;

        // init divides by pageColumnCount, which must therefore be non-zero. items stays null
        // until the first fetchData, so refreshPage must run before the RecyclerView asks for
        // getItemCount.
        init();
    }

    /**
     * Shows a yes/no dialog. On yes, the book at position in items gets its new flag cleared, its
     * files removed by type, and storage status 7 with no file location. Ids containing "_" go to
     * deleteCPBook, which also deletes the bookshelf row; other ids keep their row and only lose
     * their files. position is read only when the user confirms, so it must still index the same
     * book in items at that moment.
     */
    private void bookDelete(String BookId, int position) {
        // Root folder under the app's external files directory. An EPUB or audio book lives in
        // <root>/<uid>/<id>/, where uid comes from GoogleVersionPreferences.
        final String bookFolderPath = context.getExternalFilesDir(null).getPath() + File.separatorChar + "Android/data/com.zendanor.elsapac.android.ebookstore/book";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.delete_book);
        builder.setPositiveButton(com.zendanor.ebindia.android.journal.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Storage storage = StorageFactory.getInstance(context).getStorage();
                Log.e("position", "selected posiiton=" + position);

                // item is the row object from items, whose id binding has already stripped, so
                // tracking removals below use the bare id while BookId may still carry the suffix.
                ShelfItem item = items.get(position);

                // The new flag is cleared on both the bookshelf and catalog rows before any
                // deletion. updateReadStatus prints and ignores failures, such as a missing
                // catalog row.
                updateReadStatus(BookId, 0);
                Storage storage1 = StorageFactory.getInstance(context).getStorage();
                // Suffixed ids reach deleteCPBook with the stored row read by the full suffixed
                // id; the folder and status handling for other ids follows below.
                if (BookId.contains("_")) {
                    alselectedbooks.remove(item.getId());
                    deleteCPBook(storage.getBookshelfItem(BookId), true, storage);
                } else {
                    if (item.isEPUB()) {
                        String uid = mGooglePreferences.getuId();
                        StringBuilder mBuilder = new StringBuilder();
                        final String parentFolderPath = mBuilder.append(bookFolderPath).append(File.separatorChar).append(uid).append(File.separatorChar).append(item.getId())
                                .append(File.separatorChar).toString();
                        File mFile = new File(parentFolderPath);
                        // When the folder exists, deleteDir must succeed before status, tracking
                        // or the page change; a failed removal leaves all three as they were. When
                        // no folder exists, only the status is reset, in both storage and the
                        // in-memory item.
                        if (mFile.exists()) {
                            boolean isFileDeleted = EPUBManager.getInstance().deleteDir(mFile);
                            if (isFileDeleted) {
                                Log.e("Adapter", "File deleted::" + parentFolderPath);
                                // Every delete and cancel path in this class writes status 7, size
                                // 0 and a null location through updateDownloadStatus.
                                storage.updateDownloadStatus(item.getId(), 7, 0, null);
                                alselectedbooks.remove(item.getId());
                                refreshPage();
                            }
                        } else {
                            try {
                                storage.updateDownloadStatus(item.getId(), 7, 0, null);
                                item.setDownloadStatus(7);
                                item.setDownloadedFileLocation(null);
                                alselectedbooks.remove(item.getId());
                                refreshPage();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (item.isPDF()) {
                        // A PDF is a single file at its stored location rather than a per-book
                        // folder. A null location skips the file removal and still resets the
                        // status.
                        String path = item.getDownloadedFileLocation();
                        Log.e("file path", "path=" + path);
                        if (path != null) {
                            BookstoreClient.deleteFiles(path);
                            storage.updateDownloadStatus(item.getId(), 7, 0, null);
                            item.setDownloadStatus(7);
                            item.setDownloadedFileLocation(null);
                            alselectedbooks.remove(item.getId());
                            refreshPage();
                        } else {
                            try {
                                storage.updateDownloadStatus(item.getId(), 7, 0, null);
                                item.setDownloadStatus(7);
                                item.setDownloadedFileLocation(null);
                                alselectedbooks.remove(item.getId());
                                refreshPage();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (item.isAudioBook()) {
                        String uid = mGooglePreferences.getuId();
                        StringBuilder mBuilder = new StringBuilder();
                        final String parentFolderPath = mBuilder.append(bookFolderPath).append(File.separatorChar).append(uid).append(File.separatorChar).append(item.getId())
                                .append(File.separatorChar).toString();
                        File mFile = new File(parentFolderPath);
                        // The audio folder is built with getuId, the same as EPUB. Playback is
                        // stopped and the notification removed whenever the folder existed,
                        // whether or not deleteDir succeeded.
                        if (mFile.exists()) {
                            boolean isFileDeleted = EPUBManager.getInstance().deleteDir(mFile);
                            if (isFileDeleted) {
                                storage1.updateDownloadStatus(item.getId(), 7, 0, null);
                                alselectedbooks.remove(item.getId());
                                refreshPage();
                            }
                            // Stop playback of the deleted audio book
                            try {
                                MediaPlayerService player = AudioPlayerFragment.player;
                                // Only a player that is currently playing is stopped.
                                // MediaPlayer.stop throws IllegalStateException from invalid
                                // states; that exception is caught here so the notification
                                // removal still runs.
                                if (player != null && player.getMediaPlayer() != null && player.getMediaPlayer().isPlaying()) {
                                    AudioPlayerFragment.player.getMediaPlayer().stop();
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            removeNotification();
                        } else {
                            try {
                                storage1.updateDownloadStatus(item.getId(), 7, 0, null);
                                item.setDownloadStatus(7);
                                item.setDownloadedFileLocation(null);
                                alselectedbooks.remove(item.getId());
                                refreshPage();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        });
        builder.setNegativeButton(com.zendanor.ebindia.android.journal.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Enqueues the item's download URL with the system DownloadManager, showing a notification
     * that stays after completion. A background thread then polls the download's row, posting each
     * percentage to progress on the UI thread, and stops polling once the status reads
     * STATUS_SUCCESSFUL.
     */
    private void bookdownload(ShelfItem item, final ProgressBar progress) {
        final String ebooksFolderLocation = context.getExternalFilesDir(null) + "/Android/data/" + "com.zendanor.elsapac.android.ebookstore" + "/ebooks/";

        File file = new File(ebooksFolderLocation + "tmp");
        if (!file.exists()) {
            file.mkdirs();
        }

        // Colons and slashes are removed so the id can serve as a file name, e.g. "a:b/c" becomes
        // "abc".
        final String fileName = item.getId().replace(":", "").replace("/", "");

        final String filepath = ebooksFolderLocation + "/" + fileName + ".tmp";

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getDownloadUrl()));
        request.setDescription(fileName);
        request.setTitle("Download");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setDestinationInExternalPublicDir(ebooksFolderLocation, fileName + ".tmp");

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId = manager.enqueue(request);

        // Poll the download manager and mirror the progress until the download succeeds
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Each pass runs a fresh query for this single download, reads bytes so far, total
                // bytes and status, and closes its cursor before the next pass.
                boolean downloading = true;

                while (downloading) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    Cursor cursor = manager.query(q);
                    cursor.moveToFirst();
                    int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false;
                    }

                    // Whole percent. The 100L factor makes the multiplication long before the
                    // division, so byte counts above about 21 MB do not overflow int; e.g.
                    // 3,000,000 of 12,000,000 bytes gives 25.
                    final int dl_progress = (int) ((bytes_downloaded * 100l) / bytes_total);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setProgress(dl_progress);
                        }
                    });
                    cursor.close();
                }
            }
        }).start();

    }

    /**
     * Inflates menuRes into a NavigationMenu with icons forced on and shows it anchored to anchor;
     * callback receives selections. The anchor's own context is used, not the adapter's.
     */
    private void createMenu(int menuRes, View anchor, MenuBuilder.Callback callback) {
        Context context = anchor.getContext();
        MenuBuilder menu = new NavigationMenu(context);
        menu.setCallback(callback);
        MenuInflater inflater = new SupportMenuInflater(context);
        inflater.inflate(menuRes, menu);
        MenuPopupHelper mph = new MenuPopupHelper(context, menu, anchor);
        mph.setForceShowIcon(true);
        mph.show();
    }


    /**
     * Copies the dialog window's current attributes and sets width and height to WRAP_CONTENT, so
     * the window fits its content. showAlert calls this after show().
     */
    private static void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Rebuilds items and dbItems from scratch for the page starting at start: up to 20 rows from
     * getBookShelfItemsNew under the current sortBy, BaseActivity.map, keyword and filter, keeping
     * each id once. It then picks a message and a code for BookshelfRecyclerActivity.updateUI and
     * ends with notifyDataSetChanged. Codes: 1 shows the list, 0 an empty search or category, -1
     * the login error, -2 an empty shelf.
     */
    private void fetchData(int start) {
        List<ShelfItem> curritems = new ArrayList<ShelfItem>();
        items = new ArrayList<ShelfItem>();
        dbItems = new HashMap<String, ShelfItem>();
        // Count for the same sort, keyword and filter; it can differ from the at most 20 rows
        // fetched below and is what getTotalItemsCount reports.
        totalCount = client.getShelfCategoryCount(sortBy, keyword, filter);
        curritems = client.getBookShelfItemsNew(start, client.getIssueCount(), 20, sortBy, BaseActivity.map, keyword, filter);
        // Both branches do the same de-duplication whether or not the id carries a "_" suffix: the
        // first row with a given id is kept and later repeats are dropped. Example: rows with ids
        // A, B, A give items A, B and itemsCount 2.
        for (ShelfItem curr : curritems) {
            if (!curr.getId().contains("_")) {
                if (dbItems != null) {
                    if (!dbItems.containsKey(curr.getId())) {
                        dbItems.put(curr.getId(), curr);
                        items.add(curr);
                    }
                }
            } else {
                if (dbItems != null) {
                    if (!dbItems.containsKey(curr.getId())) {
                        dbItems.put(curr.getId(), curr);
                        items.add(curr);
                    }
                }
            }
        }
        itemsCount = items.size();
        HashMap<String, String> totalBooksCount = new HashMap<String, String>();
        String message = "";

        // count starts at the page size. The checks below may replace it with 0, -1 or -2, and the
        // signed-up blocks turn it into the code passed to updateUI.
        int count = itemsCount;

        // A search reports its own result first: updateUI(0) with the empty-search message when
        // nothing matched, otherwise updateUI(1). It then logs the hit count and keyword to
        // analytics. The signed-up blocks further down still run and call updateUI again with the
        // same count.
        if (keyword != null)

        {
            if (itemsCount == 0) {
                message = context.getResources().getString(R.string.info_empty_serach);
                count = 0;
                Log.e("count", "count value is=" + count);
                ((BookshelfRecyclerActivity) context).updateUI(count, message);
            } else {
                ((BookshelfRecyclerActivity) context).updateUI(1, message);
            }
            totalBooksCount.put("totalSearchResults", "" + itemsCount);
            totalBooksCount.put("searchKeyword", keyword);
            awsScreenAnalytics.ClickEventWithAttr("Bookshelf", "bookshelfSearchResult", totalBooksCount);
        }

        else

        {
            // Without a keyword, a signed-out or not-signed-up client gets the login message and
            // -1 whatever was fetched. For a signed-up client: a non-empty BaseActivity.map with
            // no rows gives the empty-category message and 0; an empty map with no rows gives the
            // empty-books message and -2; a null map with no rows ends at -2 with the empty-books
            // message, its -1 being replaced.
            if (client.getIsSignedOut() || !client.isSignedUp()) {
                message = context.getResources().getString(R.string.info_login_error);
                count = -1;
            } else if (BaseActivity.map != null) {
                if (BaseActivity.map.size() > 0) {
                    if (itemsCount == 0) {
                        message = context.getResources().getString(R.string.info_empty_category);
                        count = 0;
                        Log.e("count", "count value is=" + count);
                    }
                } else if (itemsCount == 0 && client.isSignedUp()) {
                    message = context.getResources().getString(R.string.info_empty_books);
                    count = -2;
                    Log.e("count", "count value is=" + count);
                }
            } else if (itemsCount == 0) {
                message = context.getResources().getString(R.string.info_login_error);
                count = -1;
                Log.e("count", "count value is=" + count);
                if (client.isSignedUp()) {
                    message = context.getResources().getString(R.string.info_empty_books);
                    count = -2;
                    Log.e("count", "count value is=" + count);
                }
            } else {
                ((BookshelfRecyclerActivity) activity).initToolbar();
            }
        }

        // Example, signed up with no keyword, an empty map and 0 rows: count is -2 and
        // updateUI(-2) shows the empty-books message. A later fetch returning 5 rows leaves count
        // at 5 and calls updateUI(1). For a client that is not signed up, a positive count calls
        // updateUI(1) only when an earlier empty fetch set makeVisibleRecycler.
        if (!client.isSignedUp())

        {
            if (count == -1) {

                ((BookshelfRecyclerActivity) context).updateUI(-1, message);
            } else if (count == 0) {
                ((BookshelfRecyclerActivity) context).updateUI(0, message);
                makeVisibleRecycler = true;
                Log.e("adapter", "items count inside if block " + itemsCount);
            } else {
                if (makeVisibleRecycler) {
                    ((BookshelfRecyclerActivity) context).updateUI(1, message);
                    makeVisibleRecycler = false;
                    Log.e("adapter", "items count inside else block " + itemsCount);
                }
            }
        } else

        {
            if (count == -2) {
                ((BookshelfRecyclerActivity) context).updateUI(-2, message);
            } else if (count == 0) {
                ((BookshelfRecyclerActivity) context).updateUI(0, message);
                makeVisibleRecycler = true;
                Log.e("adapter", "items count inside if block " + itemsCount);
            } else {
                if (makeVisibleRecycler) {
                    ((BookshelfRecyclerActivity) context).updateUI(1, message);
                    makeVisibleRecycler = false;
                    Log.e("adapter", "items count inside else block " + itemsCount);
                } else {
                    ((BookshelfRecyclerActivity) context).updateUI(1, message);
                    Log.e("adapter", "items count inside else block contain book items " + itemsCount);
                }
            }
        }

        Log.e("adapter", "items count " + itemsCount);

        // Redraws every row from the new items; RecyclerView then reads getItemCount and rebinds.
        notifyDataSetChanged();
    }

    /**
     * Returns the later of the device date and the date stored under "Date" in preference "uuid",
     * both formatted with the pattern for the login level: date, time and zone for levels 2 and 3,
     * MM/dd/yyyy for others. With no stored date, the device date is used. Because the later value
     * wins, setting the device clock back cannot move the result before the stored date. Returns
     * null if either string fails to parse.
     */
    private Date getComparedCurrentDate() {
        String loginLevel = client.getSetting().get("loginlevel");
        SimpleDateFormat sdf;
        if (loginLevel != null && (loginLevel.equals("2") || loginLevel.equals("3"))) {
            sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
        } else {
            sdf = new SimpleDateFormat("MM/dd/yyyy");
        }
        String currentDate = sdf.format(Calendar.getInstance().getTime());
        // The stored string must follow the same pattern as sdf; a value in another format makes
        // the parse below throw, and the method returns null.
        String lastStoredDate = persistentStorage.createPreference("uuid").getString("Date", "");
        if (lastStoredDate.isEmpty()) {
            lastStoredDate = currentDate;
        }
        try {
            Date date1 = sdf.parse(currentDate);
            Date date2 = sdf.parse(lastStoredDate);
            // Use whichever is later: the device date or the last stored date
            if (date1.compareTo(date2) > 0) {
                return sdf.parse(currentDate);
            }
            return sdf.parse(lastStoredDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the initial total from the unfiltered shelf count and creates the list and map that
     * later code expects non-null; items is left for fetchData. Example: pageItemCount 12 with
     * pageColumnCount 3 gives viewCount 4.
     */
    private void init() {

        totalCount = client.getBookShelfItemsCount();
        viewCount = pageItemCount / pageColumnCount;
        concurrentList = new ArrayList<ShelfItem>();
        coverAdCollection = new HashMap<String, View>();
    }

    /**
     * Shows bookshelf_popupmenu anchored at view. Choosing details opens BookDetailActivity with
     * the last-bound other_item and item fields as its two extras; every selection is reported as
     * handled.
     */
    private void initMenu(View view) {
        createMenu(R.menu.bookshelf_popupmenu, view, new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                if (item.getItemId() == R.id.details) {
                    Intent intent = new Intent(activity, BookDetailActivity.class);
                    intent.putExtra("extracatalog", other_item);
                    intent.putExtra("extrashelf", BookshelfRecyclerGridAdapter.this.item);
                    activity.startActivity(intent);
                }
                return true;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        });
    }

    /**
     * Builds a handler Message whose data holds the id under "bookid" and the progress under
     * "progress", with what set to action. It only builds the message; sending it is left to the
     * caller.
     */
    private Message prepareBundle(String currentId, long currentProgress, int action) {
        Message message = mRefreshListHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("bookid", currentId);
        bundle.putLong("progress", currentProgress);
        message.what = action;
        message.setData(bundle);
        return message;
    }


    /**
     * Cancels notification id 101 through the application context; bookDelete calls it after
     * stopping audio playback.
     */
    private void removeNotification() {
        Context ctx = this.context.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(101);

    }

    /**
     * Chooses the menu by the stored download status: status 2 gets bookshelf_popupmenu, anything
     * else gets bookshelf_details_popupmenu. For login level 2 the storage key is "<id>_<format>",
     * built from the pressed row's id and format. Other levels use the id passed in. The login
     * level must not be null.
     */
    private void showPopupMenu(View view, final String id, final int position) {

        final String level = client.getSetting().get("loginlevel");
        Storage storage = StorageFactory.getInstance(context).getStorage();
        String bookId;
        if (level.equals("2")) {
            // Example: id "123" with format 4 at login level 2 reads storage row "123_4". The
            // format comes from the row at position, so position must still index that book. Level
            // 3 uses the bare id here, while checkDownload builds the suffixed id for both levels
            // 2 and 3.
            bookId = id+"_"+items.get(position).getFormat();
        }else
        {
            bookId=id;
        }
        // The same bookId selects the stored row here and goes to the menu listener, so at level 2
        // the later delete and details actions use the suffixed id.
        if (storage.getBookshelfItem(bookId).getDownloadStatus() == 2) {
            PopupMenu popup = new PopupMenu(context, view, Gravity.CENTER);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.bookshelf_popupmenu, popup.getMenu());
            popup.setOnMenuItemClickListener(new MyMenuItemClickListener(bookId, position));
            setForceShowIcon(popup);
            popup.show();
        } else {
            PopupMenu popup = new PopupMenu(context, view, Gravity.CENTER);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.bookshelf_details_popupmenu, popup.getMenu());
            popup.setOnMenuItemClickListener(new MyMenuItemClickListener(bookId, position));
            setForceShowIcon(popup);
            popup.show();
        }


    }

    /**
     * Maps the DownloadManager status column of c's current row to a message; on success it also
     * sets progress to 100 and hides it. c must already point at a row.
     */
    private String statusMessage(Cursor c, ProgressBar progress) {
        String msg = "???";
        switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_FAILED:
                msg = "Download failed!";
                break;

            case DownloadManager.STATUS_PAUSED:
                msg = "Download paused!";
                break;

            case DownloadManager.STATUS_PENDING:
                msg = "Download pending!";
                break;

            case DownloadManager.STATUS_RUNNING:
                msg = "Download in progress!";
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                progress.setProgress(100);
                progress.setVisibility(View.GONE);
                msg = "Download complete!";
                break;

            default:
                msg = "Download is nowhere in sight";
                break;
        }

        return (msg);
    }

    private void step1(Intent intent) {

    }

    /**
     * Reads the bookshelf and catalog rows for bookid and writes status 7 to each. The writes run
     * in order inside one try, so a failure, such as a missing catalog row, is printed and skips
     * the writes after it. The download-finish callbacks call this when their status is 99.
     */
    private void updateDownloadStatus(String bookid) {
        try {
            Storage storage = StorageFactory.getInstance(context).getStorage();
            ShelfItem item = storage.getBookshelfItem(bookid);
            item.setDownloadStatus(7);
            storage.updateBookshelfBook(item);
            CatalogItem catalogitem = storage.getCatalogBook(bookid);
            catalogitem.setDownloadStatus(7);
            storage.updateCatlogBook(catalogitem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same read-then-write pattern for the new flag on both rows: callers pass 1 when a download
     * finishes with status 5, and 0 when a book is opened while new, deleted, or confirmed for
     * removal.
     */
    private void updateReadStatus(String bookid, int newFlag) {
        try {
            Storage storage = StorageFactory.getInstance(context).getStorage();
            ShelfItem item = storage.getBookshelfItem(bookid);
            item.setNew(newFlag);
            storage.updateBookshelfBook(item);
            CatalogItem catalogitem = storage.getCatalogBook(bookid);
            catalogitem.setNew(newFlag);
            storage.updateCatlogBook(catalogitem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the next batch after the rows already shown, starting at items.size() rather than
     * offset. Only ids without a "_" suffix and not yet in dbItems are added, and
     * notifyItemRangeInserted covers exactly the appended rows. Example: with 20 rows shown, a
     * batch of 20 holding 2 repeats and 1 suffixed id appends 17 rows at positions 20 to 36.
     * fetchData must have run first so that items and dbItems exist.
     */
    public void addItems() {
        try {
            int start = items.size();
            // The local list shadows the field; the loop reads the batch from it and appends to
            // this.items.
            List<ShelfItem> items = client.getBookShelfItemsNew(start, client.getIssueCount(), 20, sortBy, BaseActivity.map, keyword, filter);
            for (ShelfItem curr : items) {
                if (!curr.getId().contains("_")) {
                    if (dbItems != null) {
                        if (!dbItems.containsKey(curr.getId())) {
                            dbItems.put(curr.getId(), curr);
                            this.items.add(curr);
                        }
                    }
                }
            }
            // start is the old size, so the inserted range begins right after the last existing
            // row; an empty batch inserts a range of 0.
            notifyItemRangeInserted(start, this.items.size() - start);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Asks before cancelling selecteditem's download. Tracking, the storage status and the row's
     * holder change only when BookDownloadService1.cancelDownloading returns true; refreshPage
     * runs after either outcome.
     */
    public void cancelwaitingbooks(final ShelfItem selecteditem) {
        // Concatenating the Spanned from Html.fromHtml keeps only its plain text, so the quoted
        // title shows no markup.
        String msg = context.getString(R.string.stop_download_confirmation_msg_prefix) + " '" + Html.fromHtml(selecteditem.getName()) + "' " + context.getString(R.string.stop_download_confirmation_msg_suffix);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context);
        builder.setTitle(context.getResources().getString(com.zendanor.audioebookreader.R.string.alert));
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id) {
                                if (BookDownloadService1.cancelDownloading(selecteditem.getId())) {
                                    Storage storage = StorageFactory.getInstance(context).getStorage();
                                    storage.updateDownloadStatus(selecteditem.getId(), 7, 0, null);
                                    alselectedbooks.remove(selecteditem.getId());
                                    mapselectedbook.remove(selecteditem.getId());

                                    // Removing the holder first means updateprogress no longer
                                    // finds this row. The views are reset to the download-button
                                    // look for both layouts, and the cancel is reported with the
                                    // cover or list card as source view.
                                    BooksVH holder = viewHolderMap.remove(selecteditem.getId());
                                    if (holder != null) {
                                    holder.progressLayout.setVisibility(View.GONE);
                                    holder.downloadProgress.setVisibility(View.GONE);
                                    holder.percentText.setVisibility(View.GONE);
                                    holder.waitingText.setVisibility(View.GONE);
                                    holder.downloadIcon.setVisibility(View.VISIBLE);
                                    holder.typeIcon.setVisibility(View.GONE);
                                    holder.downloadImage.setVisibility(View.VISIBLE);
                                    holder.listProgress.setVisibility(View.GONE);
                                    holder.whiteBackground.setVisibility(View.GONE);
                                    holder.listPercentageText.setVisibility(View.GONE);
                                    holder.listProgressText.setVisibility(View.GONE);
                                    holder.statusProgress.setVisibility(View.GONE);
                                    sProgNum = 0;
                                    if (gridlayoutmode) {
                                        awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadCancle", holder.coverImage, selecteditem);
                                    } else {
                                        awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadCancle", holder.listCardView, selecteditem);
                                    }
                                    }

                                    try {
                                        // The catalog adapter keeps its own static tracking; each
                                        // removal has its own try so that a failure in one still
                                        // lets the other run.
                                        CatalogRecylerviewAdapter.alselectedbooks.remove(selecteditem.getId());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        CatalogRecylerviewAdapter.mapselectedbook.remove(selecteditem.getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Log.e("canceldownloading", "no boosk to download");
                                }
                                refreshPage();
                            }
                        });


        builder.setNegativeButton(R.string.txt_cancle,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Called by bookDelete for ids carrying a "_" suffix. It removes the book's files by type and
     * writes status 7; EPUB and PDF also delete the bookshelf row, while audio keeps it.
     * Afterwards, unless an earlier step threw, it clears the book's PDF bookmarks, refreshes the
     * options menu and resets the activity's info bar. Any exception ends the method and is
     * printed.
     */
    public void deleteCPBook(ShelfItem selected_item, boolean deleteMode,
                             Storage storage) {
        String cpID = null;


        final String bookFolderPath = context.getExternalFilesDir(null).getPath() + File.separatorChar + "Android/data/com.zendanor.elsapac.android.ebookstore/book";
        try {
            if (selected_item.isEPUB()) {

                // EPUB folders for these ids sit under the getcpUid folder, while the audio branch
                // below uses getuId.
                cpID = mGooglePreferences.getcpUid();
                StringBuilder mBuilder = new StringBuilder();
                final String parentFolderPath = mBuilder.append(bookFolderPath).append(File.separatorChar).append(cpID).append(File.separatorChar).append(selected_item.getId())
                        .append(File.separatorChar).toString();
                File mFile = new File(parentFolderPath);
                if (mFile.exists()) {
                    boolean isFileDeleted = EPUBManager.getInstance().deleteDir(mFile);
                    // As in bookDelete, a failed deleteDir leaves storage, tracking and the page
                    // unchanged.
                    if (isFileDeleted) {
                        Log.e("Adapter", "File deleted::" + parentFolderPath);
                        storage.updateDownloadStatus(selected_item.getId(), 7, 0, null);
                        storage.deleteBookshelfBook(selected_item.getId());
                        alselectedbooks.remove(selected_item.getId());
                        refreshPage();
                    }
                } else {
                    try {
                        storage.updateDownloadStatus(selected_item.getId(), 7, 0, null);
                        selected_item.setDownloadStatus(7);
                        selected_item.setDownloadedFileLocation(null);
                        storage.deleteBookshelfBook(selected_item.getId());
                        alselectedbooks.remove(selected_item.getId());
                        refreshPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (selected_item.isPDF()) {
                String path = selected_item.getDownloadedFileLocation();
                Log.e("file path", "path=" + path);
                if (path != null) {
                    BookstoreClient.deleteFiles(path);
                    storage.updateDownloadStatus(selected_item.getId(), 7, 0, null);
                    selected_item.setDownloadStatus(7);
                    selected_item.setDownloadedFileLocation(null);
                    storage.deleteBookshelfBook(selected_item.getId());
                    alselectedbooks.remove(selected_item.getId());
                    refreshPage();
                } else {
                    try {
                        storage.updateDownloadStatus(selected_item.getId(), 7, 0, null);
                        selected_item.setDownloadStatus(7);
                        selected_item.setDownloadedFileLocation(null);

                        alselectedbooks.remove(selected_item.getId());
                        storage.deleteBookshelfBook(selected_item.getId());
                        refreshPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (selected_item.isAudioBook()) {
                String uid2 = mGooglePreferences.getuId();
                StringBuilder mBuilder = new StringBuilder();
                final String parentFolderPath = mBuilder.append(bookFolderPath).append(File.separatorChar).append(uid2).append(File.separatorChar).append(selected_item.getId())
                        .append(File.separatorChar).toString();
                File mFile = new File(parentFolderPath);
                if (mFile.exists()) {
                    boolean isFileDeleted = EPUBManager.getInstance().deleteDir(mFile);
                    if (isFileDeleted) {
                        storage.updateDownloadStatus(selected_item.getId(), 7, 0, null);
                        alselectedbooks.remove(selected_item.getId());
                        refreshPage();
                    }
                } else {
                    try {
                        storage.updateDownloadStatus(selected_item.getId(), 7, 0, null);
                        selected_item.setDownloadStatus(7);
                        selected_item.setDownloadedFileLocation(null);

                        alselectedbooks.remove(selected_item.getId());
                        refreshPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            deleteIndividualBookmarkDatabase(selected_item.getId());
            try {
                activity.invalidateOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Resets the activity's info bar to its unfiltered state; the cast requires a
            // BookshelfRecyclerActivity, and a failure is caught here so the method still ends
            // normally.
            try {
                ((BookshelfRecyclerActivity) activity).UpdateInfoUI(false, "");
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Clears the new flag, asks the client to delete the book's file with the isCPBook flag,
     * broadcasts the refresh-ui intent with the id under "item", and drops the book's PDF
     * bookmarks. It does not reload this adapter; showAlertMessage calls refreshPage afterwards,
     * and showAlertMessageError does not.
     */
    public void deleteDownloadedBook(ShelfItem selected_item, boolean isCPBook) {
        try {
            updateReadStatus(selected_item.getId(), 0);
            client.deleteBook(selected_item.getId(), selected_item.getDownloadedFileLocation(), isCPBook);
            Intent iBoolStatus = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
            iBoolStatus.putExtra("item", selected_item.getId());
            context.sendBroadcast(iBoolStatus);

            deleteIndividualBookmarkDatabase(selected_item.getId());

            selected_item.isPDF();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void deleteDownloadedItem() {

        concurrentList.clear();

        for (int i = 0; i < items.size(); i++) {
            try {
                CatalogItem catalogItem = items.get(i);
                if (catalogItem.getDownloadStatus() == 2 || catalogItem.getDownloadStatus() == 6) {
                    List<String> selectedItems = new ArrayList<String>();
                    selectedItems.add(catalogItem.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call opens its own BookmarksDAO, deletes the PDF bookmarks for id as given, suffixed or
     * not, and closes it.
     */
    public void deleteIndividualBookmarkDatabase(String id) {
        BookmarksDAO bookmarkdao = new BookmarksDAO(context);
        bookmarkdao.open();
        bookmarkdao.deleteIndividualPdfBookmarks(id);
        bookmarkdao.close();
    }

    /**
     * Broadcasts the catalog row for bookid under "book.id"; checkDownload calls this each time a
     * status 2 book is opened.
     */
    @Override
    public void downloadImageShelfConfigFile(String bookid) {
        Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.downloadimageshelf");
        CatalogItem item = client.getCatalogBook(bookid);
        intent.putExtra("book.id", item);
        context.sendBroadcast(intent);

    }

    @Override
    public void fileSpaceNotAvailbale(int currentGrid, final ShelfItem item) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.space_check, Toast.LENGTH_LONG).show();
                currentDownloadingID = item.getId();
                alselectedbooks.remove(item.getId());
                mapselectedbook.remove(item.getId());
                BooksVH holder = viewHolderMap.remove(item.getId());
                if (gridlayoutmode) {
                    if (holder == null) {
                        return;
                    }
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.downloadProgress.setVisibility(View.GONE);
                    holder.percentText.setVisibility(View.GONE);
                    holder.waitingText.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setVisibility(View.GONE);
                } else {
                    if (holder == null) {
                        return;
                    }
                    holder.gridCardView.setVisibility(View.GONE);
                    holder.listCardView.setVisibility(View.VISIBLE);
                    holder.statusText.setText(R.string.txt_download);
                    holder.listDownloadProgress.setVisibility(View.GONE);
                    holder.listProgressText.setVisibility(View.GONE);
                    holder.listPercentageText.setVisibility(View.GONE);
                    holder.downloadImage.setVisibility(View.VISIBLE);
                    holder.newIcon.setVisibility(View.GONE);
                }
                sProgNum = 0;
            }
        });
    }

    /**
     * currentGrid 0 clears the filter and any other value filters by category. sortBy and keyword
     * are reset before the page reloads.
     */
    @Override
    public void filterByCategory(int currentGrid, String category) {
        sortBy = 0;
        keyword = null;
        if (currentGrid == 0) {
            filter = null;
        } else {
            filter = category;
        }
        refreshPage();
    }

    /**
     * Same as the two-argument overload, but keeps sortype as the sort code and updates the
     * activity's info bar: hidden when unfiltered, BaseActivity.selected_category_name while a
     * category is active.
     */
    @Override
    public void filterByCategory(int currentGrid, String category, int sortype) {

        sortBy = sortype;
        keyword = null;
        if (currentGrid == 0) {
            filter = null;
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(false, null);
        } else {
            filter = category;
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, BaseActivity.selected_category_name);
            Log.e("category", "selected category is " + category);
        }
        refreshPage();
    }

    /**
     * selectedCategory may hold lists under "format", "download_status" and "categories". With a
     * format list, each entry reloads the page: an entry equal to Integer 0 clears the filter and
     * any other entry sets category, so the last entry decides the final filter. Example: format
     * [0, 5] reloads twice and ends filtered by category. Without a format list, either other list
     * sets category and reloads once; an empty map changes only sortBy and keyword.
     */
    @Override
    public void filterByCategory(HashMap selectedCategory, String category,
                                 int sortype) {

        sortBy = sortype;
        keyword = null;
        if (!selectedCategory.isEmpty()) {
            List<Object> sortformat = (List<Object>) selectedCategory.get("format");
            List<Object> sortstatus = (List<Object>) selectedCategory.get("download_status");
            List<Object> categoryformat = (List<Object>) selectedCategory.get("categories");
            Log.v("@@@@@@", "sortType sizeeeee:" + selectedCategory.get("format"));
            if (sortformat != null) {
                for (int i = 0; i < sortformat.size(); i++) {
                    // equals(0) compares with an Integer, so the entry must be an Integer 0 to
                    // match; a Long 0 counts as a category.
                    if (sortformat.get(i).equals(0)) {
                        filter = null;
                        refreshPage();
                    } else {

                        filter = category;
                        refreshPage();
                    }
                }
            } else if (sortstatus != null || categoryformat != null) {
                filter = category;
                refreshPage();
            }
        }

    }

    @Override
    public String getConnectionId() {
        return Connection;
    }

    /**
     * Returns viewCount, the page item count divided by the column count, not the number of rows
     * in items.
     */
    @Override
    public int getCount() {
        return viewCount;
    }

    @Override
    public CoverAd getCoverColl(String key) {

        return (CoverAd) coverAdCollection.get(key);
    }

    @Override
    public int getFirstPosition() {

        return 1;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    /**
     * items is null until the first fetchData, so this call requires refreshPage to have run.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public String getItemId() {
        return ItemId;
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView reuses a holder
     * only for the same position and creates a new BooksVH the first time each position is shown.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }


    /**
     * First position after the current page, e.g. offset 40 with 20 fetched rows gives 60.
     */
    @Override
    public int getLastPosition() {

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
    public View getView(int position, View view, ViewGroup parent) {
        return null;
    }

    /**
     * Part of BaseAdapter; RecyclerView does not consult it and takes whatever getItemViewType
     * returns.
     */
    @Override
    public int getViewTypeCount() {

        return 1;
    }

    /**
     * Based on viewCount, so it reports the page geometry, not whether items holds any rows.
     */
    @Override
    public boolean isEmpty() {
        return (viewCount == 0);
    }


    @Override
    public boolean isEnabled(int position) {

        return true;
    }

    /**
     * Returns NOT_EXPIRED when the item has no subscription end date or the login level is 2 or 3.
     * Otherwise it parses the end date as MM/dd/yyyy and lets DateUtility.findExpired compare it
     * with getComparedCurrentDate: a result of 0 maps to EXPIRED, 3 to NEARLY_EXPIRE and anything
     * else to NOT_EXPIRED. A malformed end date throws ParseException, which checkDownload treats
     * as not expired.
     */
    public Integer isExpired(ShelfItem item) throws ParseException {
        Integer status = NOT_EXPIRED;
        String level = client.getSetting().get("loginlevel");
        String subEndDate = item.getSubscriptionEndDate();
        if (subEndDate == null) {
            return status;
        } else {
            if (level.equals("2") || level.equals("3")) {
                return status;
            } else {
                Date date = getComparedCurrentDate();
                SimpleDateFormat simpleDateFormat;
                // Levels 2 and 3 returned above, so this point always takes the MM/dd/yyyy
                // pattern, matching what getComparedCurrentDate uses for the same levels.
                if (level != null && (level.equals("2") || level.equals("3"))) {
                    simpleDateFormat = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
                } else {
                    simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                }
                Date subsDate = simpleDateFormat.parse(item
                        .getSubscriptionEndDate());
                Logger.debug(getClass(), "comparedDate::" + date);
                Logger.debug(getClass(), "subEndDate::" + subsDate + "::" + item.getSubscriptionEndDate());
                // Both dates are in the date-only pattern, so an end date equal to the compared
                // date is judged on day granularity.
                Integer dateStatus = DateUtility.findExpired(date, subsDate);
                if (dateStatus.compareTo(0) == 0) {
                    status = EXPIRED;
                } else if (dateStatus.compareTo(3) == 0) {
                    status = NEARLY_EXPIRE;
                } else {
                    status = NOT_EXPIRED;
                }
            }
        }
        return status;
    }


    /**
     * True when an active network is connected or connecting; false when there is none or the
     * lookup throws.
     */
    boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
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

    @Override
    public void moveNext() {

    }

    @Override
    public void movePrevious() {
    }

    /**
     * Paints one row in the grid or the list card, as gridlayoutmode says, from the item's
     * download status, type and tracking. Binding also has side effects: it stores the row in the
     * item and other_item fields, strips a "_" suffix from the item's id in place, registers
     * status 3 and 5 rows in the three tracking collections, and drops status 2 rows from
     * alselectedbooks. An exception while painting is printed and leaves the row painted only as
     * far as it got.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(final BooksVH holder, final int position) {

        // Every bind overwrites both fields with the same object; other_item receives it typed as
        // CatalogItem.
        item = items.get(position);
        other_item = items.get(position);
        // The status is captured from the fetched row; tracked rows are then painted from their
        // mapselectedbook entry instead, which updateprogress may have moved on.
        final int downloadStatus = item.getDownloadStatus();
        Set<String> keySet = mapselectedbook.keySet();
        String id = item.getId();
        Log.d("ADAPTER","ID - "+id);
        // Content-provider ids carry a "_format" suffix; keep only the book id
        if (id.contains("_")){
            final String items[] = id.split("_");
            // setId changes the shared ShelfItem itself, so items, mapselectedbook, listeners and
            // later clicks all see the bare id, and a second bind finds no "_" left. Example:
            // "123_4" becomes "123".
            item.setId(items[0]);
        }

        try {
            if (gridlayoutmode) {
                int format = 0;
                holder.gridCardView.setVisibility(View.VISIBLE);
                holder.gridCardLayout.setVisibility(View.VISIBLE);
                holder.gridTextLayout.setVisibility(View.VISIBLE);
                holder.listCardView.setVisibility(View.GONE);
                // The cover's tag holds the bare id.
                holder.coverImage.setTag(item.getId());
                final String shortTitle = item.getShortTitle();
                // The grid title view stays invisible; its text is still filled below.
                holder.gridTitleText.setVisibility(View.INVISIBLE);
                holder.downloadIcon.setVisibility(View.GONE);
                if (shortTitle != null) {
                    holder.gridTitleText.setText(Html.fromHtml(shortTitle));
                } else {
                    final String title = item.getName();
                    if (title != null) {
                        holder.gridTitleText.setText(Html.fromHtml(title));
                    }
                }
                if (item.isAudioBook()) {
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setImageResource(R.drawable.audio_icon);
                } else if (item.isVideoBook()) {
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setImageResource(R.drawable.video_icon);
                } else {
                    format = item.getFormat();
                    // Format 19 rows show journal_icon in the grid; the same value sends a tap to
                    // IPCIssuesListingActivity in checkDownload.
                    if (format == 19) {
                        holder.typeIcon.setVisibility(View.VISIBLE);
                        holder.typeIcon.setImageResource(R.drawable.journal_icon);
                    } else {
                        holder.typeIcon.setVisibility(View.GONE);
                    }
                }

                // Status 2 is the status checkDownload opens. A new flag takes the type icon's
                // place, the status text reads play for audio and read otherwise, the progress
                // overlay is hidden, and the id leaves alselectedbooks.
                if (downloadStatus == 2) {
                    if (item.isNew()) {
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.typeIcon.setVisibility(View.VISIBLE);
                        holder.typeIcon.setImageResource(R.drawable.new_icon);
                    } else if (item.isAudioBook()) {
                        holder.typeIcon.setVisibility(View.VISIBLE);
                        holder.typeIcon.setImageResource(R.drawable.audio_icon);
                        holder.statusText.setText(R.string.status_play);
                    } else if (item.getProductType().equals("ARTICLE")) {
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.typeIcon.setVisibility(View.VISIBLE);
                        holder.newIcon.setImageResource(R.drawable.journal_icon);
                        holder.statusText.setText(context.getResources().getString(R.string.btn_read));
                    } else {
                        holder.typeIcon.setVisibility(View.GONE);
                        holder.statusText.setText(context.getResources().getString(R.string.btn_read));
                    }
                    if (item.isAudioBook()) {
                        holder.statusText.setText(R.string.status_play);
                    } else {
                        holder.statusText.setText(context.getResources().getString(R.string.btn_read));
                    }
                    holder.progressLayout.setVisibility(View.GONE);
                    alselectedbooks.remove(item.getId());
                } else {
                    // A row fetched with status 3 or 5 that is not yet tracked starts tracking on
                    // its first bind, so its progress shows even when the download was started
                    // outside this adapter's tap handling.
                    if ((downloadStatus == 3 || downloadStatus == 5) && !alselectedbooks.contains(item.getId())) {
                        alselectedbooks.add(item.getId());
                        viewHolderMap.put(item.getId(), holder);
                        mapselectedbook.put(item.getId(), item);

                        if (item.isAudioBook()) {
                            holder.typeIcon.setVisibility(View.VISIBLE);
                            holder.typeIcon.setImageResource(R.drawable.audio_icon);
                        } else {
                            holder.typeIcon.setVisibility(View.GONE);
                        }

                    }
                    // Tracked rows are painted from the status on their mapselectedbook entry: 3
                    // shows the service's progress, 5 a waiting 0%, 2 ends tracking, and any other
                    // status shows the download icon with the progress views.
                    if (alselectedbooks.contains(item.getId())) {
                        ShelfItem SI = mapselectedbook.get(item.getId());
                        if (SI.getDownloadStatus() == 3) {
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.downloadProgress.setVisibility(View.VISIBLE);
                            holder.progressLayout.setVisibility(View.VISIBLE);
                            // BookDownloadService1.bookdownlod_progress is one static value, so
                            // every row bound at status 3 shows the same percentage, and sProgNum
                            // takes it as well.
                            sProgNum = BookDownloadService1.bookdownlod_progress;
                            holder.downloadProgress.setProgress((int) sProgNum);
                            holder.percentText.setVisibility(View.VISIBLE);
                            String progress = sProgNum + "%";
                            holder.percentText.setText("" + progress);
                            holder.waitingText.setVisibility(View.VISIBLE);
                            holder.waitingText.setText("");
                            if (item.isAudioBook()) {
                                holder.typeIcon.setVisibility(View.VISIBLE);
                                holder.typeIcon.setImageResource(R.drawable.audio_icon);
                            } else {
                                holder.typeIcon.setVisibility(View.GONE);
                            }
                            viewHolderMap.put(item.getId(), holder);
                        } else if (SI.getDownloadStatus() == 5) {

                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.downloadProgress.setVisibility(View.VISIBLE);
                            holder.progressLayout.setVisibility(View.VISIBLE);

                            holder.downloadProgress.setProgress(0);
                            holder.waitingText.setVisibility(View.VISIBLE);
                            holder.percentText.setVisibility(View.VISIBLE);
                            holder.percentText.setText("0%");
                            viewHolderMap.put(item.getId(), holder);
                            if (item.isAudioBook()) {
                                holder.typeIcon.setVisibility(View.VISIBLE);
                                holder.typeIcon.setImageResource(R.drawable.audio_icon);
                            } else {
                                holder.typeIcon.setVisibility(View.GONE);
                            }
                        } else if (SI.getDownloadStatus() == 2) {

                            if (item.isNew()) {
                                holder.typeIcon.setVisibility(View.VISIBLE);
                                holder.typeIcon.setImageResource(R.drawable.new_icon);
                            } else if (item.getProductType().equals("ARTICLE")) {
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.typeIcon.setVisibility(View.VISIBLE);
                                holder.newIcon.setImageResource(R.drawable.journal_icon);
                                holder.statusText.setText(context.getResources().getString(R.string.btn_read));
                            } else {
                                holder.typeIcon.setVisibility(View.GONE);
                            }
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.downloadProgress.setVisibility(View.GONE);
                            holder.downloadProgress.setProgress(0);
                            holder.percentText.setText("0%");
                            holder.percentText.setVisibility(View.GONE);
                            holder.waitingText.setVisibility(View.GONE);
                            holder.progressLayout.setVisibility(View.GONE);
                            // Status 2 on the entry removes the id from all three tracking
                            // collections, so later progress messages no longer reach this row.
                            mapselectedbook.remove(item.getId());
                            viewHolderMap.remove(item.getId());
                            alselectedbooks.remove(item.getId());

                        } else {
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                            holder.downloadIcon.setImageResource(R.drawable.shelf_download_icon);
                            holder.downloadProgress.setVisibility(View.VISIBLE);
                            holder.percentText.setVisibility(View.VISIBLE);
                            holder.waitingText.setVisibility(View.VISIBLE);

                            if (item.isAudioBook()) {
                                holder.typeIcon.setVisibility(View.VISIBLE);
                                holder.typeIcon.setImageResource(R.drawable.audio_icon);
                            } else {
                                holder.typeIcon.setVisibility(View.GONE);
                            }

                        }

                    }
                    else {
                        // Untracked rows with any status other than 2 show the download icon and
                        // hide every progress view; audio, video and format 19 rows then show
                        // their type icon, and video and format 19 hide the download icon.
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.typeIcon.setVisibility(View.VISIBLE);
                        holder.downloadProgress.setVisibility(View.GONE);
                        holder.percentText.setVisibility(View.GONE);
                        holder.listPercentageText.setVisibility(View.GONE);
                        holder.listProgressText.setVisibility(View.GONE);
                        holder.downloadImage.setVisibility(View.VISIBLE);
                        holder.listProgress.setVisibility(View.GONE);
                        holder.statusProgress.setVisibility(View.GONE);
                        holder.waitingText.setVisibility(View.GONE);
                        holder.progressLayout.setVisibility(View.GONE);
                        if (item.isAudioBook()) {
                            holder.typeIcon.setVisibility(View.VISIBLE);
                            holder.typeIcon.setImageResource(R.drawable.audio_icon);
                        } else {
                            if (item.isVideoBook()) {
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.typeIcon.setVisibility(View.VISIBLE);
                                holder.typeIcon.setImageResource(R.drawable.video_icon);
                            } else {
                                format = item.getFormat();
                                if (format == 19) {
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    holder.typeIcon.setVisibility(View.VISIBLE);
                                } else {
                                    holder.typeIcon.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
                // Both branches load getMediumImageDownloadURL with the same options: a loading
                // placeholder, book_no_download_placeholder on error, disk caching of source and
                // result, high priority, and no animation or transformation.
                if (item.getMediumImageURI() != null) {
                    RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.coverart_load_anim).error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();
                    Glide.with(context).load(item.getMediumImageDownloadURL()).apply(requestOptions).into(holder.coverImage);
                    holder.coverImage.setContentDescription(item.getName());
                } else {
                    RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.coverart_load_anim).error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();
                    Glide.with(context).load(item.getMediumImageDownloadURL()).apply(requestOptions).into(holder.coverImage);
                    holder.coverImage.setContentDescription(item.getName());
                }

                // Action 1 is ACTION_DOWNLOAD, so a cover tap takes checkDownload's open or
                // download path, never its delete path.
                holder.coverImage.setOnClickListener(new BookshelfListener(1, item, holder));
                holder.coverImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        showPopupMenu(v, items.get(position).getId(), position);
                        return true;
                    }
                });

            } else {

                holder.gridCardView.setVisibility(View.GONE);
                holder.gridCardLayout.setVisibility(View.GONE);
                holder.gridTextLayout.setVisibility(View.GONE);
                holder.listCardView.setVisibility(View.VISIBLE);
                holder.listCardView.setTag(item.getId());
                holder.downloadImage.setVisibility(View.GONE);
                holder.newIcon.setVisibility(View.GONE);
                // The list's detail button passes only the row's ShelfItem; the popup's details
                // item also passes other_item as the catalog extra.
                holder.detailButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, BookDetailActivity.class);
                        intent.putExtra("extrashelf", (Serializable) items.get(position));
                        Log.d("BookDetail",items.get(position).getId());
                        activity.startActivity(intent);
                    }
                });

                final String shortTitle = item.getShortTitle();
                if (shortTitle != null) {
                    holder.listTitleText.setText(Html.fromHtml(shortTitle));
                } else {
                    final String title = item.getName();
                    if (title != null) {
                        holder.listTitleText.setText(Html.fromHtml(title));
                    }
                }
                try {
                    // getExtraInfos may lack the author key or be null; both cases hide the author
                    // line, the null case through the catch.
                    final Map map = item.getExtraInfos();
                    final Set keySet2 = map.keySet();
                    if (keySet2.contains("By (author)")) {
                        String auth = context.getResources().getString(R.string.txt_book_author);
                        String authtext = auth + " : " + (String) map.get("By (author)");
                        holder.descriptionText.setVisibility(View.VISIBLE);
                        holder.descriptionText.setText(authtext);
                    } else {
                        holder.descriptionText.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    holder.descriptionText.setVisibility(View.GONE);
                }
                if (item.isAudioBook()) {
                    holder.newIcon.setVisibility(View.VISIBLE);
                    holder.newIcon.setImageResource(R.drawable.audio_icon);
                } else {
                    if (item.isVideoBook()) {
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.newIcon.setVisibility(View.VISIBLE);
                        holder.newIcon.setImageResource(R.drawable.video_icon);
                    } else {
                        int format = item.getFormat();

                        if (format == 19) {
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.newIcon.setVisibility(View.VISIBLE);
                            holder.newIcon.setImageResource(R.drawable.journal_icon);
                        } else {
                            holder.newIcon.setVisibility(View.GONE);
                        }
                    }
                }
                // The description is stripped of markup, then " \n" pairs are removed, then any
                // remaining newline, then surrounding whitespace, so it shows as one unbroken
                // paragraph.
                String xmlbook = Html.fromHtml(item.getDescription()).toString();
                String joined = xmlbook.replace(" \n", "");
                String noBreaks = joined.replace("\n", "");
                String trimmed = noBreaks.trim();
                String description = trimmed.replaceAll("^\\s+", "");
                holder.bookDescText.setText(description);

                // Status 2 in the list shows a green button labelled play for audio and read
                // otherwise, hides every progress view, and leaves the new icon, or the audio icon
                // for audio, in the badge slot.
                if (downloadStatus == 2) {
                    holder.statusText.setText(item.isAudioBook() ? R.string.status_play : R.string.status_read);
                    holder.statusText.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                    holder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                    holder.listDownloadProgress.setVisibility(View.GONE);
                    alselectedbooks.remove(item.getId());
                    holder.downloadImage.setVisibility(View.GONE);
                    holder.listProgressText.setVisibility(View.GONE);
                    holder.listPercentageText.setVisibility(View.GONE);
                    holder.listProgress.setVisibility(View.GONE);
                    holder.statusProgress.setVisibility(View.GONE);
                    holder.whiteBackground.setVisibility(View.GONE);
                    if (item.isNew()) {
                        holder.newIcon.setVisibility(View.VISIBLE);
                        holder.newIcon.setImageResource(R.drawable.new_icon);
                    } else {
                        if (item.isAudioBook()) {
                            holder.newIcon.setVisibility(View.VISIBLE);
                            holder.newIcon.setImageResource(R.drawable.audio_icon);
                            holder.statusText.setText(R.string.status_play);
                        } else {
                            holder.newIcon.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Same registration as in the grid branch: a status 3 or 5 row starts tracking
                    // on its first bind.
                    if ((downloadStatus == 3 || downloadStatus == 5)) {
                        if (!alselectedbooks.contains(item.getId())) {
                            alselectedbooks.add(item.getId());
                            viewHolderMap.put(item.getId(), holder);
                            mapselectedbook.put(item.getId(), item);
                        }
                    }
                    if (alselectedbooks.contains(item.getId())) {
                        ShelfItem SI = mapselectedbook.get(item.getId());
                        // Entry status 3 in the list blanks the button text, shows the service's
                        // progress on the grid bar and the percentage label, and registers the
                        // holder again.
                        if (SI.getDownloadStatus() == 3) {
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.statusProgress.setVisibility(View.GONE);
                            holder.statusText.setText("");
                            holder.listProgressText.setText("");
                            holder.listDownloadProgress.setVisibility(View.GONE);
                            sProgNum = BookDownloadService1.bookdownlod_progress;
                            holder.listDownloadProgress.setProgress((int) sProgNum);
                            holder.downloadProgress.setVisibility(View.VISIBLE);
                            sProgNum = BookDownloadService1.bookdownlod_progress;
                            holder.downloadProgress.setProgress((int) sProgNum);
                            holder.percentText.setVisibility(View.GONE);
                            String progress = sProgNum + "%";
                            holder.listPercentageText.setVisibility(View.VISIBLE);
                            holder.listPercentageText.setText("" + progress);
                            viewHolderMap.put(item.getId(), holder);
                            holder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));

                        } else if (SI.getDownloadStatus() == 5) {

                            // Entry status 5 shows the waiting label on both the progress text and
                            // the button, with both bars at 0 and "0%".
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.statusProgress.setVisibility(View.GONE);

                            holder.listDownloadProgress.setVisibility(View.VISIBLE);
                            holder.listProgress.setVisibility(View.VISIBLE);
                            holder.whiteBackground.setVisibility(View.VISIBLE);

                            holder.listPercentageText.setVisibility(View.VISIBLE);
                            holder.listPercentageText.setText("0%");
                            holder.listProgressText.setVisibility(View.VISIBLE);
                            String waitingtext = context.getResources().getString(R.string.waiting);
                            holder.listProgressText.setText("" + waitingtext);
                            holder.statusText.setText(""+waitingtext);

                            holder.listDownloadProgress.setProgress(0);
                            holder.listProgress.setProgress(0);
                            viewHolderMap.put(item.getId(), holder);


                        } else if (SI.getDownloadStatus() == 2) {
                            // Entry status 2 leaves the progress views hidden and shows the green
                            // read or play button; unlike the grid branch, tracking is not cleared
                            // here.
                            String readText = context.getResources().getString(R.string.btn_read);
                            holder.downloadImage.setVisibility(View.GONE);

                            holder.listProgressText.setVisibility(View.GONE);
                            holder.listPercentageText.setVisibility(View.GONE);
                            holder.listProgress.setVisibility(View.GONE);
                            holder.statusProgress.setVisibility(View.GONE);
                            holder.whiteBackground.setVisibility(View.GONE);


                            if (item.isNew()) {
                                holder.newIcon.setVisibility(View.VISIBLE);
                                holder.newIcon.setImageResource(R.drawable.new_icon);
                            } else {
                                holder.newIcon.setVisibility(View.GONE);
                            }
                            if(item.isAudioBook())
                            {
                                holder.statusText.setText(R.string.status_play);
                            }
                            else {
                                holder.statusText.setText(readText);
                            }
                            holder.statusText.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                            holder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                            holder.listDownloadProgress.setVisibility(View.GONE);

                        } else {
                            // Any other tracked status labels the button as downloading and sets
                            // the list bar from sProgNum.
                            String downloadText = context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.btn_downloading);
                            holder.statusText.setText(downloadText);
                            holder.listDownloadProgress.setProgress((int) sProgNum);
                            holder.listDownloadProgress.setVisibility(View.VISIBLE);
                            holder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        }
                    } else {

                        // Untracked rows show a black download button; audio rows show the audio
                        // badge, while video rows and format 19 rows get a green play or read
                        // button and their badge instead of the download image.
                        String downloadText = context.getResources().getString(R.string.txt_download);
                        holder.statusText.setText(downloadText);
                        holder.statusText.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.black));
                        holder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        holder.downloadImage.setVisibility(View.VISIBLE);
                        holder.listDownloadProgress.setVisibility(View.GONE);
                        holder.listProgress.setVisibility(View.GONE);
                        holder.whiteBackground.setVisibility(View.GONE);
                        holder.listPercentageText.setVisibility(View.GONE);
                        holder.listProgressText.setVisibility(View.GONE);
                        holder.statusProgress.setVisibility(View.GONE);

                        if (item.isAudioBook()) {
                            holder.newIcon.setVisibility(View.VISIBLE);
                            holder.newIcon.setImageResource(R.drawable.audio_icon);
                        } else {
                            if (item.isVideoBook()) {
                                String videoPlayText = context.getResources().getString(R.string.statusvideo_play);
                                holder.statusText.setText(videoPlayText);
                                holder.downloadImage.setVisibility(View.GONE);
                                holder.newIcon.setVisibility(View.VISIBLE);
                                holder.newIcon.setImageResource(R.drawable.video_icon);
                                holder.statusText.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                                holder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                            } else {
                                if (item.getFormat() == 19) {
                                    String readText = context.getResources().getString(R.string.status_read);
                                    holder.statusText.setText(readText);
                                    holder.downloadImage.setVisibility(View.GONE);
                                    holder.newIcon.setVisibility(View.VISIBLE);
                                    holder.newIcon.setImageResource(R.drawable.journal_icon);
                                    holder.statusText.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                                    holder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                                }
                            }

                        }
                    }

                }


                if (item.getMediumImageURI() != null) {
                    RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.coverart_load_anim).error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();
                    Glide.with(context).load(item.getMediumImageDownloadURL()).apply(requestOptions).into(holder.listCoverImage);
                } else {
                    RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.coverart_load_anim).error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();
                    Glide.with(context).load(item.getMediumImageDownloadURL()).apply(requestOptions).into(holder.listCoverImage);
                }

                // In the list only the status button opens or downloads; its id is
                // rel_text_update, which BookshelfListener.onClick accepts.
                holder.statusText.setOnClickListener(new BookshelfListener(1, item, holder));

                holder.listCardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String id = v.getTag().toString();
                        long currentclickTime = System.currentTimeMillis();

                        long elapsedTime = currentclickTime - mLastLongClickTime;

                        // List long presses have their own 300 ms clock, separate from taps: a
                        // press too soon after the last accepted one is consumed with true, and an
                        // accepted one shows the menu and returns false. The grid long press has
                        // no such gate.
                        if (elapsedTime < CLICK_TIME_INTERVAL) {
                            Log.e("Fast", "fast tap restricted");
                            return true;
                        }
                        mLastLongClickTime = currentclickTime;
                        showPopupMenu(v, items.get(position).getId(), position);
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBookDownloadError(String bookid, String errorDesc) {
        Log.i(TAG, "Listener------Error");
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "onBookDownloadError------------ : " + bookid);

            }
        });

    }

    /**
     * Posts code 3, so the handler passes "-1" for currentDownloadingID and notifies observers.
     * When BookDownloadService1.concurrentHashMap_asynctask is empty, the page reloads and
     * alselectedbooks is cleared. Status 5 then sets the book's new flag, status 99 writes status
     * 7 to both rows, and the page reloads again in every case.
     */
    @Override
    public void onBookDownloadFinished(int Status, int bytes, String bookid) {
        currentDownloadingID = bookid;
        Message mMessage = prepareBundle(bookid, 100L, ACTION_REFRESH_VIEW);
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED);
        // Only with an empty task map is all tracking cleared, so other rows keep their tracking
        // while that map still holds entries.
        if (BookDownloadService1.concurrentHashMap_asynctask.size() <= 0) {
            refreshPage();
            try {
                sProgNum = 0;
                alselectedbooks.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sProgNum = 0;

        if (Status == 5)
        {
            updateReadStatus(bookid, 1);

        }
        if (Status == 99) {
            updateDownloadStatus(bookid);
        }
        refreshPage();
    }

    /**
     * Stores total_bytes in sProgNum and posts code 0, which only notifies dataObservable
     * observers; no row is repainted here.
     */
    @Override
    public void onBookDownloadStart(int resumeIndex, long total_bytes, String bookid) {

        Log.e(TAG, "Listener------Start " + bookid + " progress=" + total_bytes + " already progress=" + sProgNum);


        sProgNum = total_bytes;
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_VIEW);
    }

    /**
     * Both modes inflate bookshelf_grid_item, which contains both cards; onBindViewHolder shows
     * one card and hides the other, so switching gridlayoutmode needs only a rebind.
     */
    @Override
    public BooksVH onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        View view;
        if (!gridlayoutmode) {
            view = LayoutInflater.from(context).inflate(R.layout.bookshelf_grid_item, viewGroup, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.bookshelf_grid_item, viewGroup, false);
        }

        return new BooksVH(view, this);
    }

    /**
     * Same bookkeeping as onBookDownloadFinished without the task-map check: it posts code 3,
     * applies status 5 and 99 the same way, then reloads and notifies the RecyclerView on the UI
     * thread.
     */
    @Override
    public void onDownloadFinished(int Status, int bytes, String ID) {
        Log.d(TAG, ID + " - bytes " + bytes);
        currentDownloadingID = ID;
        Message mMessage = prepareBundle(ID, 100L, ACTION_REFRESH_VIEW);
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED);
        try {
            sProgNum = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Status == 5)
        {
            updateReadStatus(ID, 1);
        }

        if (Status == 99) {
            Log.d("DTAG", "Download Failed");
            updateDownloadStatus(ID);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshPage();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDownloadStart(int resumeIndex, long total_Bytes, String ID) {
        Log.d(TAG, ID + " - " + total_Bytes);
    }

    @Override
    public void onItemClicked(View view, int position) {

        notifyItemRemoved(position);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
        return false;
    }

    /**
     * Records the book and value, then posts code 1 so that updateprogress repaints on the
     * handler's thread with the value as a string. Example: sofar 42 for "123" ends as
     * updateprogress("42", "123") unless another callback changes the fields first.
     */
    @Override
    public void onProgressupdate(int Status, long sofar, String bookid) {
        currentDownloadingID = bookid;
        sProgNum = sofar;
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION);

    }

    /**
     * Same as onProgressupdate: both fields are set and code 1 is posted.
     */
    @Override
    public void onUpdateProgress(int Status, long sofar, String bookid) {
        Log.d(TAG, bookid + " - " + sofar);
        currentDownloadingID = bookid;
        sProgNum = sofar;
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION);

    }

    /**
     * From API 33 returns the three READ_MEDIA permissions, below it the external storage read and
     * write pair. checkDownload checks whichever applies and requests it with code 77.
     */
    public String[] permissions(){
        String[] PERMISSIONS;
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            PERMISSIONS = storage_permissions_33;
        }else{
            PERMISSIONS = permGroup;
        }

        return PERMISSIONS;
    }

    /**
     * Notifies only dataObservable observers, not the RecyclerView.
     */
    @Override
    public void refreshAdapter() {
        dataObservable.notifyChanged();
    }

    /**
     * Reloads the page starting at offset; the filter, sort, cancel, delete and finish paths end
     * here.
     */
    @Override
    public void refreshPage() {
        Log.d("refreshPage()ABR", "refreshingPage dataobservvable = " + dataObservable + "offset = " + offset);
        fetchData(offset);

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataObservable.registerObserver(observer);
    }

    @Override
    public void setConnectionId(String connectionId) {
        Connection = connectionId;
    }

    @Override
    public void setCurrentPage(int currentpage) {
        currentPage = currentpage;

    }

    // Reflectively enables icons on the popup menu's internal helper
    public void setForceShowIcon(PopupMenu popupMenu) {
        // Looks for a field named mPopup among the PopupMenu class's declared fields and calls
        // setForceShowIcon(true) on its value. Without such a field nothing changes, and any
        // reflective failure is printed.
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setItemId(String itemId) {
        ItemId = itemId;
    }

    /**
     * The next refreshPage loads from eachPageStart.
     */
    @Override
    public void setOffSet(int eachPageStart) {

        offset = eachPageStart;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * msg is the body and message the title. The dialog cannot be cancelled by back or outside
     * taps; only OK closes it.
     */
    public void showAlert(String msg, String message) {
        AlertDialog dBuilder = null;

        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setIcon(com.zendanor.audioebookreader.R.drawable.ic_dialog_alert)
                .setTitle(message)
                .setMessage(msg)
                .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                .setCancelable(false);
        dBuilder = dialog.show();
        doKeepDialog(dBuilder);

    }


    /**
     * Confirms removing a downloaded book, with msg as the body and message as the title. On OK it
     * deletes the book through deleteDownloadedBook, clears the "print" preferences for the id,
     * clears the new flag, broadcasts refresh-ui, and reloads the page.
     */
    public void showAlertMessage(String msg, String message, final ShelfItem shelfitem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteDownloadedBook(shelfitem, false);
                                // commit writes the cleared preferences synchronously, before the
                                // reload below.
                                context.getSharedPreferences("print" + shelfitem.getId(), Context.MODE_PRIVATE).edit().clear().commit();
                                updateReadStatus(shelfitem.getId(), 0);
                                Intent iBoolStatus = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
                                iBoolStatus.putExtra("item", shelfitem.getId());
                                context.sendBroadcast(iBoolStatus);
                                refreshPage();


                            }
                        });

        builder.setNegativeButton(R.string.txt_cancle,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog saveSettingsDlg = builder.create();

        saveSettingsDlg.show();

    }

    /**
     * Only OK exists. It dismisses the dialog and deletes with isCPBook true; no reload follows
     * beyond what deleteDownloadedBook itself does.
     */
    public void showAlertMessageError(String msg, String message, final ShelfItem shelfitem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message);
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(com.zendanor.audioebookreader.R.string.txt_ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                deleteDownloadedBook(shelfitem, true);

                            }
                        });


        AlertDialog saveSettingsDlg = builder.create();
        saveSettingsDlg.show();

    }

    /**
     * Confirms stopping a download. The book leaves the download queue first; cancelDownloading
     * finds its task in the task map, cancels it and removes it. If it returns false or anything
     * throws, the method returns before storage and tracking are touched, and the page is not
     * refreshed.
     */
    public void showStop(String msg, String message, final ShelfItem shelfitem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // The queue and task-map removals run before the cancel is
                                    // attempted, so even when the cancel fails or throws, the book
                                    // is already out of both.
                                    BookDownloadService1.getBookDownloadQueue().remove(shelfitem.getId());
                                    BookDownloadService1.concurrentHashMap.remove(shelfitem.getId());
                                    if (!BookDownloadService1.cancelDownloading(shelfitem.getId())) {
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                try {
                                    StorageFactory.getInstance(context).getStorage().updateDownloadStatus(shelfitem.getId(), 7, 0, null);

                                    alselectedbooks.remove(shelfitem.getId());
                                    mapselectedbook.remove(shelfitem.getId());

                                    try {
                                        CatalogRecylerviewAdapter.alselectedbooks.remove(shelfitem.getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        CatalogRecylerviewAdapter.mapselectedbook.remove(shelfitem.getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Removing the holder stops updateprogress from repainting
                                    // this row. The cancel is reported with the grid cover or the
                                    // list card as source view, and the views are reset to the
                                    // download-button look.
                                    BooksVH holder = viewHolderMap.remove(shelfitem.getId());
                                    if (holder != null && gridlayoutmode) {
                                        awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadCancle", holder.coverImage, shelfitem);
                                    } else if (holder != null) {
                                        awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadCancle", holder.listCardView, shelfitem);
                                    }
                                    if (holder != null) {
                                        holder.progressLayout.setVisibility(View.GONE);
                                        holder.downloadProgress.setVisibility(View.GONE);
                                        holder.percentText.setVisibility(View.GONE);
                                        holder.waitingText.setVisibility(View.GONE);
                                        holder.downloadIcon.setVisibility(View.VISIBLE);
                                        holder.typeIcon.setVisibility(View.GONE);
                                        holder.downloadImage.setVisibility(View.VISIBLE);
                                        holder.listProgress.setVisibility(View.GONE);
                                        holder.whiteBackground.setVisibility(View.GONE);
                                        holder.listPercentageText.setVisibility(View.GONE);
                                        holder.listProgressText.setVisibility(View.GONE);
                                        holder.statusProgress.setVisibility(View.GONE);
                                        sProgNum = 0;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    refreshPage();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

        builder.setNegativeButton(R.string.txt_cancle,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();

    }

    /**
     * Sets the sort code and the search keyword, then picks the filter token from sortTypeValue: 1
     * gives "one", 2 "two", 20 "three", 21 "four", and 0, 5 or 6 give none. Later checks overwrite
     * earlier ones, so 3 passes through every assignment and ends with "four". Any other value
     * keeps the previous filter.
     */
    @Override
    public void sortBy(int sortTypeValue, String category) {
        sortBy = sortTypeValue;
        keyword = category;
        if (sortTypeValue == 0 || (sortTypeValue == 3) || (sortTypeValue == 5) || (sortTypeValue == 6)) {
            filter = null;
        }
        // 3 is in every condition, so each assignment from here on runs for it in turn.
        if (sortTypeValue == 1
                || (sortTypeValue == 3)) {
            filter = "one";
        }
        if (sortTypeValue == 2
                || (sortTypeValue == 3)) {
            filter = "two";
        }
        if (sortTypeValue == 20
                || (sortTypeValue == 3)) {
            filter = "three";
        }
        if (sortTypeValue == 21
                || (sortTypeValue == 3)) {
            filter = "four";
        }
        refreshPage();
    }

    /**
     * sortTypeValue 0 keeps sortype as the sort code; any other value is itself the sort code.
     * Tokens: 1 "one", 2 "two", 20 "three", 21 "four", 11 "five", 12 "six", 13 "seven", 14
     * "eight", and 0 clears the filter. Branches with a label also update the info bar. Value 3
     * runs every branch, so its filter ends as "eight" and the articles label is the last one
     * written to the info bar.
     */
    @Override
    public void sortBy(int sortTypeValue, String category, int sortype) {
        if (sortTypeValue == 0) {
            sortBy = sortype;
        } else {
            sortBy = sortTypeValue;
        }
        keyword = category;
        if (sortTypeValue == 0 || (sortTypeValue == 3)) {
            filter = null;
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(false, "");
        }
        if (sortTypeValue == 1
                || (sortTypeValue == 3)) {
            filter = "one";
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.store_home_footer_yettodownload));
        }
        if (sortTypeValue == 2
                || (sortTypeValue == 3)) {
            filter = "two";
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.store_home_footer_downloaded));
        }
        if (sortTypeValue == 20
                || (sortTypeValue == 3)) {
            filter = "three";
        }
        if (sortTypeValue == 21
                || (sortTypeValue == 3)) {
            filter = "four";
        }
        // The branches for 11 to 14 filter by content type and show that type's label in the info
        // bar; 20 and 21 change only the filter.
        if (sortTypeValue == 11
                || (sortTypeValue == 3)) {
            filter = "five";
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.eBooks));

        }
        if (sortTypeValue == 12
                || (sortTypeValue == 3)) {
            filter = "six";
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.magazine));

        }
        if (sortTypeValue == 13
                || (sortTypeValue == 3)) {
            filter = "seven";

            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.videos));
        }
        if (sortTypeValue == 14
                || (sortTypeValue == 3)) {
            filter = "eight";
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.articles));

        }
        refreshPage();

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataObservable.unregisterObserver(observer);

    }

    /**
     * Stores the new page metrics and recomputes viewCount, e.g. 24 items in 4 columns gives 6;
     * pageColumnCount must be non-zero.
     */
    @Override
    public void update(int pageItemCount, int pageColumnCount, int maxRowHeight) {
        this.pageColumnCount = pageColumnCount;
        this.pageItemCount = pageItemCount;
        this.maxRowHeight = maxRowHeight;
        viewCount = pageItemCount / pageColumnCount;
    }

    /**
     * Sets the static flag only; rows show the other card at their next bind.
     */
    public void updatelayoutmode(boolean layout) {
        BookshelfRecyclerGridAdapter.gridlayoutmode = layout;
    }

    /**
     * Repaints the tracked holder for bookId from a progress string. "100" switches the row to
     * processing and sets its mapselectedbook entry to 2, "-1" hides the progress views and drops
     * the holder, and any other value must parse as an int and sets the entry to 3. When
     * BookDetailActivity is showing, "100" is also broadcast to it with status "2". Any exception,
     * such as an id with no entry, is printed.
     */
    @Override
    public void updateprogress(String item, String bookId) {
        try {
            // This broadcast runs in both layouts, before any holder lookup and even when no
            // holder is tracked.
            if (item.equals("100")) {
                if (BookDetailActivity.Book_detail_activity_state) {
                    Intent intent = new Intent("book_detail_activity_download");
                    intent.putExtra("status", "2");
                    intent.putExtra("bookid", bookId);
                    context.sendBroadcast(intent);
                }
            }
            // Nothing is repainted while no holder is tracked.
            if (viewHolderMap.size() > 0) {
                if (gridlayoutmode) {
                    // Holder keys are bare ids. For a bookId with a suffix, the bare id is the
                    // part before "_".
                    if (bookId.contains("_")) {
                        String items[] = bookId.split("_");
                        recyclerViewItemHolder = viewHolderMap.get(items[0]);
                    } else {
                        recyclerViewItemHolder = viewHolderMap.get(bookId);
                    }
                    if (recyclerViewItemHolder != null) {
                        recyclerViewItemHolder.downloadProgress.setProgress(Integer.parseInt(item));
                        recyclerViewItemHolder.percentText.setVisibility(View.VISIBLE);
                        // The label shows sProgNum rather than item; both hold the same number
                        // when this is reached through handler code 1.
                        String progress = sProgNum + "%";
                        recyclerViewItemHolder.percentText.setText("" + progress);
                        recyclerViewItemHolder.waitingText.setVisibility(View.GONE);
                    }
                    if (item.equals("100")) {

                        try {
                            recyclerViewItemHolder.listPercentageText.setVisibility(View.GONE);
                            recyclerViewItemHolder.listProgress.setVisibility(View.GONE);
                            recyclerViewItemHolder.statusProgress.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.whiteBackground.setVisibility(View.GONE);
                            recyclerViewItemHolder.whiteBgImage.setVisibility(View.GONE);
                            recyclerViewItemHolder.whiteBgImage.setVisibility(View.GONE);
                            recyclerViewItemHolder.downloadProgress.setVisibility(View.GONE);
                            recyclerViewItemHolder.downloadProgress.setProgress(0);
                            recyclerViewItemHolder.percentText.setVisibility(View.GONE);
                            recyclerViewItemHolder.completeProgress.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.waitingText.setVisibility(View.VISIBLE);
                            String processing = context.getResources().getString(R.string.status_processing);
                            recyclerViewItemHolder.waitingText.setText("" + processing);
                            recyclerViewItemHolder.listProgressText.setText("" + processing);
                            viewHolderMap.put(bookId, recyclerViewItemHolder);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ShelfItem SI = mapselectedbook.get(bookId);
                        Log.v("Bookitem", "to check" + SI);
                        SI.setDownloadStatus(2);
                        mapselectedbook.put(bookId, SI);
                        if (BookDetailActivity.Book_detail_activity_state) {
                            Intent intent = new Intent("book_detail_activity_download");
                            intent.putExtra("status", "2");
                            intent.putExtra("bookid", bookId);
                            context.sendBroadcast(intent);
                        }
                    } else if (item.equals("-1")) {

                        // "-1" in the grid hides the bar, the percentage and both spinners and
                        // stops tracking the holder; the entry stays in mapselectedbook.
                        recyclerViewItemHolder.downloadProgress.setVisibility(View.GONE);
                        recyclerViewItemHolder.downloadProgress.setProgress(0);
                        recyclerViewItemHolder.progressLayout.setVisibility(View.GONE);
                        recyclerViewItemHolder.percentText.setVisibility(View.GONE);
                        recyclerViewItemHolder.completeProgress.setVisibility(View.GONE);
                        viewHolderMap.remove(bookId);
                    } else {
                        // Entries are keyed by bare id, as binding and checkDownload store them;
                        // e.g. "123_4" reads entry "123".
                        String id = bookId;
                        if(bookId.contains("_"))
                        {
                            final String items[] = bookId.split("_");
                            id = items[0];
                        }
                        ShelfItem SI = mapselectedbook.get(id);
                        SI.setDownloadStatus(3);
                        mapselectedbook.put(id, SI);
                        recyclerViewItemHolder.waitingText.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.waitingText.setText("");
                        if (SI.isAudioBook()) {
                            recyclerViewItemHolder.typeIcon.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.typeIcon.setImageResource(R.drawable.audio_icon);
                        } else {
                            recyclerViewItemHolder.typeIcon.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // The list branch looks up the holder and the entry with bookId as given,
                    // without stripping a suffix.
                    recyclerViewItemHolder = viewHolderMap.get(bookId);
                    ShelfItem SI = mapselectedbook.get(bookId);


                    if (SI.isAudioBook()) {
                        recyclerViewItemHolder.typeIcon.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.typeIcon.setImageResource(R.drawable.audio_icon);
                    } else {
                        recyclerViewItemHolder.typeIcon.setVisibility(View.GONE);
                    }
                    recyclerViewItemHolder.gridCardView.setVisibility(View.GONE);
                    recyclerViewItemHolder.listCardView.setVisibility(View.VISIBLE);

                    recyclerViewItemHolder.downloadImage.setVisibility(View.GONE);
                    String downloadText = context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.btn_downloading);
                    recyclerViewItemHolder.statusText.setText(downloadText);
                    recyclerViewItemHolder.listDownloadProgress.setVisibility(View.VISIBLE);
                    // item must parse as an int here, which "100" and "-1" do as well.
                    recyclerViewItemHolder.listDownloadProgress.setProgress(Integer.parseInt(item));
                    if (item.equals("100")) {
                        try {

                            recyclerViewItemHolder.listPercentageText.setVisibility(View.GONE);
                            recyclerViewItemHolder.listProgress.setVisibility(View.GONE);
                            recyclerViewItemHolder.whiteBackground.setVisibility(View.GONE);
                            recyclerViewItemHolder.listDownloadProgress.setProgress(0);
                            recyclerViewItemHolder.listDownloadProgress.setVisibility(View.GONE);
                            recyclerViewItemHolder.unzipProgress.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.statusText.setText(R.string.status_processing);
                            recyclerViewItemHolder.waitingText.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.waitingText.setText(R.string.status_processing);
                            recyclerViewItemHolder.statusProgress.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.listProgressText.setText(R.string.status_processing);
                            viewHolderMap.put(bookId, recyclerViewItemHolder);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SI.setDownloadStatus(2);
                        mapselectedbook.put(bookId, SI);
                        if (BookDetailActivity.Book_detail_activity_state) {
                            Intent intent = new Intent("book_detail_activity_download");
                            intent.putExtra("status", "2");
                            intent.putExtra("bookid", bookId);
                            context.sendBroadcast(intent);
                        }
                    } else if (item.equals("-1")) {
                        // "-1" in the list turns the button into the green read button and hides
                        // the processing spinner.
                        String readText = context.getResources().getString(R.string.btn_read);
                        recyclerViewItemHolder.statusText.setText(readText);
                        recyclerViewItemHolder.statusText.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
                        recyclerViewItemHolder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
                        recyclerViewItemHolder.unzipProgress.setVisibility(View.GONE);
                        viewHolderMap.remove(bookId);
                    } else {
                        // Ordinary progress shows the list bar with item as its value and item
                        // followed by "%" as the label, and sets the entry to status 3.
                        SI.setDownloadStatus(3);
                        mapselectedbook.put(bookId, SI);
                        recyclerViewItemHolder.listProgressText.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.listPercentageText.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.whiteBackground.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.listProgress.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.listProgress.setProgress(Integer.parseInt(item));
                        recyclerViewItemHolder.listProgressText.setText("");
                        recyclerViewItemHolder.listPercentageText.setText(item + "%");

                        if (SI.isAudioBook()) {
                            recyclerViewItemHolder.typeIcon.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.typeIcon.setImageResource(R.drawable.audio_icon);
                        } else {
                            recyclerViewItemHolder.typeIcon.setVisibility(View.GONE);
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler created per bound row with the row's ShelfItem and holder. ACTION_DELETE
     * routes a tap to the delete confirmation; any other action routes it to opening or
     * downloading.
     */
    class BookshelfListener implements View.OnClickListener {
        public final static int ACTION_DELETE = 0;
        public final static int ACTION_DOWNLOAD = 1;
        private ShelfItem item;
        private int action;
        BooksVH viewHolder;

        public BookshelfListener(int action, ShelfItem item, BooksVH holder) {
            this.item = item;
            this.action = action;
            this.viewHolder = holder;
        }

        /**
         * Decides what a tap does, in order: subscription expiry, storage permission (requested
         * with code 77, which ends the tap), format 19 to the journal issues screen, format 3 to
         * the video player, and otherwise, online only, opening or downloading by download status.
         */
        private void checkDownload(View view) {
            boolean isExpired = false;
            Integer subscriptionType = EXPIRED;
            try {
                subscriptionType = isExpired(item);
                if (subscriptionType == EXPIRED) {
                    isExpired = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (action != ACTION_DELETE) {
                Storage storage = StorageFactory.getInstance(context).getStorage();
                String bookId;

                // A missing permission only triggers the request; the user has to tap again after
                // granting it.
                if (!Utility.hasPermissions(context, permissions())) {
                    ActivityCompat.requestPermissions(activity, permissions(), 77);

                } else {
                    int storage_permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

                    bookId = item.getId();
                    int format;
                    format = item.getFormat();

                    if (format == 19) {

                        // A journal opens when it is saved to the bookshelf or a network is
                        // available; otherwise the network alert shows.
                        if (storage.isJournalBookSavedToBookshelfToJournal(item.getId()) || isOnline()) {
                            Intent issuesIntent = new Intent(context, IPCIssuesListingActivity.class);
                            issuesIntent.putExtra("JOURNAL_ID", item.getId());
                            issuesIntent.putExtra("JOURNAL_NAME", item.getName());
                            issuesIntent.putExtra("uid",mGooglePreferences.getuId());
                            context.startActivity(issuesIntent);
                        } else {
                            showAlert(context.getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available), context.getResources().getString(com.zendanor.audioebookreader.R.string.network));
                        }
                    }else if (format == 3) {
                        // A video opens when DBHelper has it saved or a network is available, and
                        // always starts at position 0 with no current URL.
                        if (DBHelper.getHelper(context).isVideoSaved(item.getId())||isOnline()) {
                            mBookshelfRecyclerActivity.checkRatingTimeStamp();
                            Log.d("VideoBook","Hurray! it's a video book, lets start playing it");
                            Intent videoPlayerIntent = new Intent(context, IPCVideoPlayerActivity.class);
                            videoPlayerIntent.putExtra("id", item.getId());
                            videoPlayerIntent.putExtra("name", item.getName());
                            videoPlayerIntent.putExtra("uid", mGooglePreferences.getuId());
                            videoPlayerIntent.putExtra("playerPosition", 0L);
                            videoPlayerIntent.putExtra("trackDuration", 0L);
                            videoPlayerIntent.putExtra("trackPosition", 0);
                            videoPlayerIntent.putExtra("lastPlayState", false);
                            videoPlayerIntent.putExtra("currentVideoUrl", "");
                            videoPlayerIntent.putExtra("isTrackHighlighted", true);
                            videoPlayerIntent.putExtra("searchedString", "");
                            videoPlayerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            videoPlayerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(videoPlayerIntent);
                        } else {
                            showAlert(context.getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available), context.getResources().getString(com.zendanor.audioebookreader.R.string.network));
                        }
                    } else if ((isOnline())) {
                        // Status 2 opens the book; 7, 8, 6, 3 and 5 start a download
                        if (item.getDownloadStatus() == 2 || item.getDownloadStatus() == 7 || item.getDownloadStatus() == 8 || item.getDownloadStatus() == 6 || item.getDownloadStatus() == 3 || item.getDownloadStatus() == 5) {
                            if (item.getDownloadStatus() == 2) {
                                // An expired book shows BookshelfListener's one-button alert and
                                // stops before analytics, the pending-key lookup or opening.
                                if (isExpired) {
                                    showAlertMessage(context.getResources().getString(R.string.book_expired), context.getResources().getString(R.string.expired));
                                    return;
                                }
                                if (gridlayoutmode) {
                                    awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "readBookClick", viewHolder.coverImage, item);
                                } else {
                                    awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "readBookClick", viewHolder.statusText, item);
                                }
                                // The suffixed id is the key for the pending-preferences lookup
                                // below and, at levels 2 and 3, the stored row the EPUB branch
                                // opens.
                                bookId = item.getId()+"_"+item.getFormat();
                                Log.e("BOOK_ID", bookId);
                                // The stored value is split on "@". Part 1 becomes key_string and
                                // part 2 becomes iv_string, and the PDF and EPUB readers below
                                // receive them. Without an entry, both are null.
                                if (pendingDownloadPrefs.contains(bookId)) {
                                    String s1_key = pendingDownloadPrefs.getString(bookId, "");
                                    String sArray[] = s1_key.split("@");
                                    key_string = sArray[1];
                                    iv_string = sArray[2];
                                } else {
                                    key_string = null;
                                    iv_string = null;
                                }
                                downloadImageShelfConfigFile(item.getId());
                                if (item.isNew()) {
                                    updateReadStatus(item.getId(), 0);
                                }
                                if (item.isPDF()) {
                                    if (!deleteMode) {
                                        mBookshelfRecyclerActivity.checkRatingTimeStamp();
                                        int storage_permission1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                                        String level2 = client.getSetting().get("loginlevel");
                                        if (level2.equals("2") || level2.equals("3")) {
                                            bookId = item.getId()+"_"+item.getFormat();
                                        } else {
                                            bookId = item.getId();
                                        }
                                        // The stored row replaces this listener's item, so later
                                        // taps on the same row also use it. Its downloaded file
                                        // location must be non-null, since new File rejects null.
                                        item = storage.getBookshelfItem(bookId);
                                        File file = new File(item.getDownloadedFileLocation());
                                        Log.d("Adapter", "File exist" + file.exists());
                                        Uri path = Uri.fromFile(file);
                                        try {
                                            Intent intent = null;
                                            String level1 = client.getSetting().get("loginlevel");
                                            // Level null or 1 decrypts the item's own encrypted
                                            // key and opens the PDF viewer with it, and opens
                                            // nothing when the item has no key; other levels pass
                                            // key_string from the pending preferences as the
                                            // password.
                                            if (level1 == null || level1.equals("1")) {
                                                String bureau_key_string = item.getEncKey();
                                                if (bureau_key_string != null) {
                                                    String str = DecryptionTool.decryptRetailUserString(bureau_key_string);

                                                    intent = new Intent(context, SoldeBexActivity.class);
                                                    intent.putExtra("filePath", item.getDownloadedFileLocation());
                                                    intent.putExtra("password", str);
                                                    intent.putExtra("bookId", item.getId());
                                                    context.startActivity(intent);
                                                } else {
                                                    Log.d("RetailUser", "BK string is empty");
                                                }
                                            } else {
                                                Intent intent1 = null;
                                                intent1 = new Intent(context, SoldeBexActivity.class);
                                                intent1.putExtra("filePath", item.getDownloadedFileLocation());
                                                intent1.putExtra("password", key_string);
                                                intent1.putExtra("bookId", item.getId());
                                                context.startActivity(intent1);

                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }
                                    } else {
                                        String delete_msg = context.getString(R.string.delete_confirmation_msg_prefix) + " '" + item.getName() + "' " + context.getString(R.string.delete_confirmation_msg_suffix);
                                        String delete_title = context.getString(R.string.confirm);

                                        BookshelfRecyclerGridAdapter.this.showAlertMessage(delete_msg, delete_title, item);
                                    }
                                } else if (item.isEPUB()) {
                                    if (!deleteMode) {
                                        mBookshelfRecyclerActivity.checkRatingTimeStamp();
                                        Toast.makeText(context, context.getResources().getString(com.zendanor.ebindia.android.videobook.R.string.opening_book), Toast.LENGTH_LONG).show();
                                        // As for a PDF, levels 2 and 3 open the stored row: its id
                                        // "<id>_<format>" names the folder the download unpacked
                                        // the book into.
                                        String level = client.getSetting().get("loginlevel");
                                        ShelfItem book = level.equals("2") || level.equals("3") ? storage.getBookshelfItem(bookId) : item;
                                        Intent reader = new Intent();
                                        reader.setClass(context, ReaderActivity.class);
                                        reader.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        reader.putExtra("com.zendanor.ebindia.android.bookstore.reader.shelf", book);
                                        reader.putExtra("app.bookid", book.getId());
                                        reader.putExtra("app.mybookshelfitem", book);
                                        reader.putExtra("iv_string", iv_string);
                                        reader.putExtra("key_string", key_string);
                                        reader.putExtra("BK_string", item.getEncKey());
                                        context.startActivity(reader);
                                    } else {
                                        String delete_msg = context.getString(R.string.delete_confirmation_msg_prefix) + " '" + item.getName() + "' " + context.getString(R.string.delete_confirmation_msg_suffix);
                                        String delete_title = context.getString(R.string.confirm);
                                        BookshelfRecyclerGridAdapter.this.showAlertMessage(delete_msg, delete_title, item);
                                    }
                                } else if (item.isAudioBook()) {
                                    Intent intent;
                                    mBookshelfRecyclerActivity.checkRatingTimeStamp();
                                    intent = new Intent(context, AudioReaderActivity.class);
                                    intent.putExtra("elsapac.sqlite", "elsapac.sqlite");
                                    // Audio ids must be numeric, since the id goes to the player
                                    // as an int. Levels 2 and 3 pass the getcpUid value as the
                                    // user, other levels the "AuthSettings" setting.
                                    intent.putExtra("bookId", Integer.parseInt(item.getId()));
                                    final String level = client.getSetting().get("loginlevel");
                                    String userId = level != null && (level.equals("2") || level.equals("3")) ? mGooglePreferences.getcpUid() : client.getSetting().get(
                                            "AuthSettings");
                                    intent.putExtra("userId", userId);
                                    intent.putExtra("bookTitle", item.getName());
                                    // The image URI is preferred and the download URL used when it
                                    // is null.
                                    String imageUrl = item.getMediumImageURI() != null ? item.getMediumImageURI() : item.getMediumImageDownloadURL();
                                    intent.putExtra("imageURL", imageUrl);
                                    context.startActivity(intent);
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else {
                                if (gridlayoutmode) {
                                    awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadClick", viewHolder.coverImage, item);
                                } else {
                                    awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadClick", viewHolder.statusText, item);
                                }
                                if (!deleteMode) {
                                    Logger.debug(getClass(), " Sending Bookself Item  file download Intent =" + view.getId());
                                    if (isOnline()) {
                                        Intent iBoolStatus = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
                                        iBoolStatus.putExtra("book.id", item);
                                        final String level2 = client.getSetting().get("loginlevel");
                                        // Levels 2 and 3 download the stored row "<id>_<format>",
                                        // as the open branch opens it.
                                        final ShelfItem book = level2.equals("2") || level2.equals("3") ? storage.getBookshelfItem(item.getId() + "_" + item.getFormat()) : item;
                                        BookDownloadService1.updateBookItem(book);
                                        // Held once, so the cancel of a second tap, which
                                        // removes one entry, resets the row.
                                        if (!alselectedbooks.contains(item.getId())) {
                                            alselectedbooks.add(item.getId());
                                        }
                                        // The row switches to its waiting look at once, before any
                                        // progress callback: the grid shows 0% with the waiting
                                        // label, and the list shows the waiting label on its
                                        // button and progress text.
                                        if (gridlayoutmode) {
                                            Log.d("DTAG","Status for "+item.getId()+" is waiting");
                                            String waitingText = context.getResources().getString(R.string.waiting);
                                            viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                                            viewHolder.downloadProgress.setProgress(0);
                                            viewHolder.percentText.setVisibility(View.VISIBLE);
                                            viewHolder.percentText.setText("" + "0" + "%");
                                            viewHolder.waitingText.setVisibility(View.VISIBLE);
                                            viewHolder.waitingText.setText("" + waitingText);
                                            viewHolder.progressLayout.setVisibility(View.VISIBLE);
                                            viewHolder.downloadIcon.setVisibility(View.GONE);
                                            viewHolder.typeIcon.setVisibility(View.GONE);
                                            if (item.isAudioBook()) {
                                                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                                                viewHolder.typeIcon.setImageResource(R.drawable.audio_icon);
                                            } else {
                                                viewHolder.typeIcon.setVisibility(View.GONE);
                                            }
                                        } else {
                                            String waitingText = context.getResources().getString(R.string.waiting);
                                            viewHolder.statusText.setText(""+waitingText);
                                            viewHolder.listDownloadProgress.setVisibility(View.VISIBLE);
                                            viewHolder.listDownloadProgress.setProgress(0);
                                            viewHolder.listProgress.setProgress(0);
                                            viewHolder.downloadImage.setVisibility(View.GONE);
                                            viewHolder.listProgress.setVisibility(View.VISIBLE);
                                            viewHolder.whiteBackground.setVisibility(View.VISIBLE);
                                            viewHolder.listPercentageText.setVisibility(View.VISIBLE);
                                            viewHolder.listPercentageText.setText("0%");
                                            viewHolder.listProgressText.setVisibility(View.VISIBLE);
                                            viewHolder.listProgressText.setText("" + waitingText);
                                            viewHolder.statusProgress.setVisibility(View.GONE);
                                        }
                                        Log.d("DTAG","view holder for - "+item.getId());
                                        // The tapped holder is registered, the in-memory item and
                                        // the storage row (the suffixed row at levels 2 and 3)
                                        // move to status 5, and the item enters mapselectedbook,
                                        // so a rebind keeps the waiting look.
                                        viewHolderMap.put(item.getId(), viewHolder);
                                        item.setDownloadStatus(5);
                                        storage.updateDownloadStatus(book.getId(), 5, 0, null);
                                        mapselectedbook.put(item.getId(), item);

                                        // Level 1 downloads through DownloadService; other levels
                                        // start BookDownloadService1 with the stored row's id,
                                        // posted to the UI thread.
                                        if (level2.equals("1")) {
                                            Log.d("DTAG","downloadBook from BookshelfRecyclerGridAdapter");
                                            DownloadService.getInstance().downloadBook(item, activity, true);
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent1 = new Intent(activity, BookDownloadService1.class);
                                                    intent1.putExtra("bookId", book.getId());
                                                    activity.startService(intent1);
                                                }
                                            });
                                        }
                                        try {
                                            // Bookmark, note and highlight sync runs on the shared
                                            // thread pool, so the tap returns at once; a failure
                                            // to start is printed.
                                            new SyncBookDetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        showAlert(context.getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available), context.getResources().getString(com.zendanor.audioebookreader.R.string.network));
                                    }
                                }

                            }
                        }
                    } else {
                        showAlert(context.getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available), context.getResources().getString(com.zendanor.audioebookreader.R.string.network));
                    }
                }

            } else {
                if (Logger.isDebugLevel()) {
                    Logger.debug(getClass(), " Sending Bookself Item delete Intent =" + view.getId());
                }
                // Reached when action is ACTION_DELETE. The list is only created here, and the
                // confirmation goes through the adapter's three-argument showAlertMessage.
                if (deleteList == null) {
                    deleteList = new ArrayList<ShelfItem>();
                }
                String delete_msg = context.getString(R.string.delete_confirmation_msg_prefix) + " '" + item.getName() + "' " + context.getString(R.string.delete_confirmation_msg_suffix);
                String delete_title = context.getString(R.string.confirm);

                BookshelfRecyclerGridAdapter.this.showAlertMessage(delete_msg, delete_title, item);
            }
        }

        @Override
        public void onClick(View view) {
            long currentclickTime = System.currentTimeMillis();

            long elapsedTime = currentclickTime - mLastClickTime;

            // Ignore taps that follow the previous one too quickly
            if (elapsedTime < CLICK_TIME_INTERVAL) {
                Log.e("Fast", "fast tap restricted");

            } else {
                mLastClickTime = currentclickTime;
                // Only the cover in the grid and the status button in the list act, and each needs
                // a network before checkDownload runs; any other view id is ignored after the
                // clock update.
                if (view.getId() == R.id.coverart) {
                    Log.e("image ", "image clicked");
                    if (isOnline()) {
                        checkDownload(view);
                    } else {
                        showAlert(context.getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available), context.getResources().getString(com.zendanor.audioebookreader.R.string.network));
                    }

                } else if (view.getId() == R.id.rel_text_update) {
                    Log.e("button ", "button clicked");
                    if (isOnline()) {
                        checkDownload(view);
                    } else {
                        showAlert(context.getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available), context.getResources().getString(com.zendanor.audioebookreader.R.string.network));
                    }

                }
            }
        }


        /**
         * Declaring showAlertMessage here hides every outer overload of that name inside this
         * class, which is why the delete confirmations call
         * BookshelfRecyclerGridAdapter.this.showAlertMessage explicitly. OK closes this dialog
         * with no other action.
         */
        public void showAlertMessage(String msg, String message) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(message);
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

            AlertDialog saveSettingsDlg = builder.create();

            saveSettingsDlg.show();

        }

        /**
         * On OK, adds this listener's item to concurrentList unless it is already there,
         * broadcasts the downloadbook intent with the item under "book.id", and dismisses the
         * dialog.
         */
        public void showAlertMessage(String msg, String message, final View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(message);
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (!concurrentList.contains(item)) {
                                        concurrentList.add(item);

                                    }
                                    Intent iBoolStatus = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
                                    iBoolStatus.putExtra("book.id", item);
                                    context.sendBroadcast(iBoolStatus);

                                    dialog.dismiss();
                                }
                            });

            builder.setNegativeButton(R.string.txt_cancle,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog saveSettingsDlg = builder.create();

            saveSettingsDlg.show();

        }

    }

    /**
     * Holds every view of both cards from the single row layout; the fields are package-private so
     * the adapter paints them directly. Each construction also stores its view in the adapter's
     * cover_view.
     */
    public class BooksVH extends RecyclerView.ViewHolder {
        TextView listProgressText, listPercentageText;
        ImageView whiteBackground;
        ProgressBar listProgress, statusProgress;
        ImageView downloadImage, newIcon;
        CardView gridCardView, listCardView;
        TextView gridTitleText, listTitleText, descriptionText, bookDescText;
        ImageView listCoverImage;
        TextView statusText, detailButton;
        ImageView whiteBgImage, coverImage, downloadIcon, typeIcon;
        ProgressBar downloadProgress, listDownloadProgress;
        RelativeLayout progressLayout, gridCardLayout, gridTextLayout;
        TextView percentText, waitingText;
        ProgressBar completeProgress, unzipProgress;


        /**
         * itemClickListener is accepted but not stored; clicks are wired per bind through
         * BookshelfListener.
         */
        public BooksVH(View view, RecyclerOnItemClickListener itemClickListener) {
            super(view);
            cover_view = view;
            // Resource ids are fully qualified here
            listProgressText = (TextView) view.findViewById(com.zendanor.audioebookreader.R.id.progress_text);
            listPercentageText = (TextView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.percentage_text);
            whiteBackground = (ImageView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.img_whiteBg);
            listProgress = (ProgressBar) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.progress1);
            statusProgress = (ProgressBar) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.progress3);
            downloadImage = (ImageView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.img_download);
            newIcon = (ImageView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.img_new);
            gridCardView = (CardView) view.findViewById(com.zendanor.audioebookreader.R.id.card_view);
            listCardView = (CardView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.card_view_list);
            gridTitleText = (TextView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.textView3);
            listTitleText = (TextView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.store_home_book_title);
            descriptionText = (TextView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.store_home_book_info_1);
            bookDescText = (TextView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.store_home_book_desc);
            listCoverImage = (ImageView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.store_home_body_book_image);
            statusText = (TextView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.rel_text_update);
            detailButton = (TextView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.rel_book_detail);
            RelativeLayout button = (RelativeLayout) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.store_home_book_tap_text);
            whiteBgImage = (ImageView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.img_white_bg);
            coverImage = (ImageView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.coverart);
            downloadIcon = (ImageView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.download_icon);
            typeIcon = (ImageView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.imageView);
            downloadProgress = (ProgressBar) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.progressBar1);
            listDownloadProgress = (ProgressBar) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.list_progressbar);
            progressLayout = (RelativeLayout) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.relative_progress);
            gridCardLayout = (RelativeLayout) view.findViewById(com.zendanor.ebindia.android.journal.R.id.rel_card_view);
            gridTextLayout = (RelativeLayout) view.findViewById(com.zendanor.ebindia.android.journal.R.id.rel_card_view_text);
            percentText = (TextView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.text_perc);
            waitingText = (TextView) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.text_waiting);
            completeProgress = (ProgressBar) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.progressBar3);
            unzipProgress = (ProgressBar) view.findViewById(com.zendanor.elsapac.android.ebookstore.R.id.progressbar4);
        }
    }

    /**
     * Runs on the Looper of the thread that created the adapter. Both code 1 and code 3 read
     * currentDownloadingID and sProgNum when the message is handled, not when it was posted, so a
     * later callback can change which book a queued message repaints.
     */
    public class RefreshListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Codes other than 0, 1 and 3 reach only the superclass call.
            switch (msg.what) {
                case 0:
                    dataObservable.notifyChanged();
                    break;
                case 1:
                    updateprogress("" + sProgNum, currentDownloadingID);
                    break;

                case 3:
                    updateprogress("-1", currentDownloadingID);
                    dataObservable.notifyChanged();
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Syncs a book's reading data after its download is queued. Login level 2 syncs nothing.
     * Otherwise PDFs sync online and offline bookmarks, notes and highlights, and EPUBs bookmarks
     * and highlights, each with "firstTime"; other types sync nothing. The first failure skips the
     * remaining calls for that book and is printed.
     */
    class SyncBookDetails extends AsyncTask<ShelfItem, String, String> {

        @Override
        protected String doInBackground(ShelfItem... items) {

            ShelfItem item = items[0];

            // The login level must be set, since equals is called on it directly.
            final String level = client.getSetting().get("loginlevel");
            if (level.equals("2")) {
                return null;
            } else if (item.isPDF()) {
                try {
                    BookstoreClient.getInstance(activity).syncOnlineBookMarksPDF(item, "firstTime");
                    BookstoreClient.getInstance(activity).syncOfflineBookMarksPDF(item, "firstTime");
                    BookstoreClient.getInstance(activity).syncOnlineNotesPDF(item, "firstTime");
                    BookstoreClient.getInstance(activity).syncOfflineNotesPDF(item, "firstTime");
                    BookstoreClient.getInstance(activity).syncOnlineHighlightsPDF(item, "firstTime");
                    BookstoreClient.getInstance(activity).syncOfflineHighlightPDF(item, "firstTime");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.isEPUB()) {
                try {
                    BookstoreClient.getInstance(activity).syncOnlineBookMarks(item, "firstTime");
                    BookstoreClient.getInstance(activity).syncOfflineBookMarks(item, "firstTime");
                    BookstoreClient.getInstance(activity).syncOnlineHighlights(item, "firstTime");
                    BookstoreClient.getInstance(activity).syncOfflineHighlights(item, "firstTime");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Handles the long-press menu for the bookId chosen in showPopupMenu, suffixed at login level
     * 2, and the pressed position.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        String bookId;
        int position;

        public MyMenuItemClickListener(String bookId, int position) {
            this.bookId = bookId;
            this.position = position;

        }


        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            ShelfItem shelfItem;
            int itemId = menuItem.getItemId();
            // The stored row is read for analytics before bookDelete shows its confirmation. The
            // activity refresh and the analytics event run at once, before the user answers that
            // dialog.
            if (itemId == com.zendanor.audioebookreader.R.id.delete) {

                shelfItem= StorageFactory.getInstance(context).getStorage().getBookshelfItem(bookId);
                bookDelete(bookId, position);
                BookshelfRecyclerActivity bookshelfRecyclerActivity = (BookshelfRecyclerActivity) activity;
                bookshelfRecyclerActivity.refresh();
                HashMap<String, String> categoryAttr = new HashMap<String, String>();
                categoryAttr.put("selectOption", context.getResources().getString(R.string.menu_book_delete));
                awsScreenAnalytics.bookshelfBookMenuClickEvent("Bookshelf", "bookLongPress", menuItem, shelfItem, categoryAttr);
                return true;
            } else if (itemId == R.id.details) {

                // Details passes other_item, the last-bound row, as the catalog extra, and the
                // stored row for bookId as the shelf extra.
                shelfItem= StorageFactory.getInstance(context).getStorage().getBookshelfItem(bookId);
                HashMap<String, String> categoryAttr1 = new HashMap<String, String>();
                categoryAttr1.put("selectOption", context.getResources().getString(R.string.menu_details));
                awsScreenAnalytics.bookshelfBookMenuClickEvent("Bookshelf", "bookLongPress", menuItem, shelfItem, categoryAttr1);


                Intent intent = new Intent(activity, BookDetailActivity.class);
                intent.putExtra("extracatalog", other_item);
                intent.putExtra("extrashelf", shelfItem);
                activity.startActivity(intent);
                return true;
            }

            return false;
        }
    }
}
