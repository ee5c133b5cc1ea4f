/*
 * Binds a paged book catalog to a RecyclerView and shows each row in one of two arrangements, grid
 * or list, inside one shared row layout. Taps and long-press menus on a row start, open, cancel or
 * delete a book download. fetchData pulls one page from the ServiceClient using the current sort,
 * keyword and filter, then notifies the view. Every sort, filter and delete path ends in
 * refreshPage so the page reloads. Download callbacks post messages to RefreshListHandler, which
 * updates the row holders kept in bookHolders, while the static alselectedbooks, mapselectedbook
 * and sProgNum track in-flight downloads across all instances. refreshPage must run before the
 * RecyclerView asks for getItemCount, because items starts out null.
 */
package com.zendanor.client.android.bookstore.catalog.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.bowker.android.reader.common.Utility;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.adapters.BaseAdapter;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogBookinfoActivity;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bookstore.paginationAdapters.RecyclerOnItemClickListener;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.view.CoverAd;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bookstore.webservice.download.BookFileDownloadListner;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.elsapac.android.ebookstore.R;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.DateUtility;
import com.zendanor.soldebex.SoldeBexActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
* Merged Adapter for Catalog View -:
* 		1) Gallery View - grid view
* 		2) List View
* */
public class CatalogRecylerviewAdapter extends
		RecyclerView.Adapter<CatalogRecylerviewAdapter.BooksVH> implements
		RecyclerOnItemClickListener, AdapterView.OnItemLongClickListener,
		BaseAdapter, BookFileDownloadListner {
	private static final String TAG = CatalogRecylerviewAdapter.class
			.getSimpleName();
	/**
	 * Source of catalog pages, counts, the signed-up state and settings; every fetch, bind
	 * decision and delete goes through it.
	 */
	private ServiceClient client;
	private Activity activity;
	/**
	 * Used for resources, dialogs and broadcasts. fetchData casts it to
	 * CatalogRecylerviewActivity, so it must be that activity when a page is loaded.
	 */
	private Context context;
	/**
	 * Observers added through registerDataSetObserver are notified only when RefreshListHandler
	 * receives ACTION_REFRESH_VIEW. RecyclerView observers are notified separately, through the
	 * notify calls in fetchData and additems.
	 */
	public final DataSetObservable dataObservable = new DataSetObservable();
	/**
	 * Stays null until fetchData first runs; each fetch replaces it with a new page list, and
	 * additems appends to it.
	 */
	public List<CatalogItem> items;
	private int sortBy;
	/**
	 * Ids of books whose rows show a waiting or downloading state. Because the field is static,
	 * one list is shared by every adapter instance and lives as long as the process. An id stays
	 * listed until a cancel, a finished batch, a space error, a delete or a bind with status 2
	 * removes it.
	 */
	public static ArrayList<String> alselectedbooks = new ArrayList<String>();
	/**
	 * Snapshot of each tracked book, keyed by id. Binding reads the download status from this
	 * snapshot rather than from the freshly fetched item, and updateprogress moves the snapshot to
	 * 3 or 2 as progress arrives.
	 */
	public static HashMap<String, CatalogItem> mapselectedbook = new HashMap<String, CatalogItem>();
	/**
	 * Only sortBy compares against it; a sort type of 5 clears the filter like type 0.
	 */
	private static final int SORT_TYPE = 5;
	/**
	 * Page size requested by both fetchData and additems.
	 */
	private static final int BOOKS_PER_PAGE = 20;
	/**
	 * totalCount starts as the bookshelf count from init and is replaced by the category count on
	 * each fetch; itemsCount is the size of the last fetched page.
	 */
	private int totalCount, itemsCount;
	/**
	 * Row count derived from page size and column count; getCount and isEmpty report it instead of
	 * the size of items.
	 */
	private int viewCount;
	private List<ShelfItem> deleteList;
	private boolean deleteMode;
	private int pageItemCount, pageColumnCount;
	public boolean makevisiablerecyler = false;
	/**
	 * Static, so a grid or list choice made through one adapter applies to every instance.
	 * Binding, progress updates, cancel handling and listeners all branch on it.
	 */
	public static boolean gridlayoutmode = true;
	/**
	 * Values of Message.what that RefreshListHandler acts on; any other value falls into its
	 * default case and is ignored.
	 */
	private static final int ACTION_REFRESH_VIEW = 0;
	private static final int ACTION_REFRESH_ANIMATION = 1;
	private static final int ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED = 3;
	public RefreshListHandler mRefreshListHandler;
	/**
	 * Last reported download percentage, shared statically. It is seeded from
	 * BookDownloadService1.bookdownlod_progress in the constructor and re-read in several bind
	 * paths, so every row that shows progress displays this one number.
	 */
	public static long sProgNum = 0;
	/**
	 * Book id to the holder currently showing that book's waiting or downloading state, so
	 * progress callbacks can reach the row. Binding and the download action replace entries, while
	 * finish (-1), cancel and space errors remove them.
	 */
	HashMap<String, CatalogRecylerviewAdapter.BooksVH> bookHolders = new HashMap<String, CatalogRecylerviewAdapter.BooksVH>();
	/**
	 * Items confirmed for download through the listener's confirmation dialog; an item is added
	 * once and the list is cleared by deleteDownloadedItem.
	 */
	private List<CatalogItem> concurrentList;
	private int currentPage = 1;
	/**
	 * Passed unchanged to the client on every fetch; null means no keyword or no filter.
	 */
	private String keyword = null;
	private String filter = null;
	private int maxRowHeight = -1;
	/**
	 * Last item bound by onBindViewHolder; clearbookdelete removes this item's id, so its result
	 * depends on which row was bound most recently.
	 */
	CatalogItem currentItem;
	public Map<String, View> coverAdCollection;
	private String ItemId = "itemId12";
	private String Connection = "networkerror";
	/**
	 * Start index of the page that refreshPage reloads; getLastPosition adds the fetched count to
	 * it.
	 */
	private int offset = 0;
	/**
	 * Holder last looked up by updateprogress; overwritten on each progress call.
	 */
	private BooksVH recyclerviewitemholder;
	public boolean isDeviceTimeSettingChanged;
	PersistentStorage persistentStorage;
	AppNameScreenAnalytics analytics;
	View currentView;
	/**
	 * Filled from pendingDownloadPrefs when a downloaded book is opened; key_string becomes the
	 * password passed on for non-retail logins.
	 */
	private String key_string;
	private String iv_string;
	private String DownloadUrl;
	/**
	 * Set by the progress, finish and space callbacks, and read by RefreshListHandler to pick the
	 * row to update.
	 */
	private String currentDownloadingID = null;
	/**
	 * Starts at construction time, so a tap within 300 ms of the adapter being created is ignored.
	 * All BookshelfListener instances share this one timestamp.
	 */
	private long mLastClickTime = System.currentTimeMillis();
	/**
	 * Kept separately from the tap timestamp so a long press does not throttle the following tap,
	 * and the other way round.
	 */
	private long mLastLongClickTime = System.currentTimeMillis();
	/**
	 * Minimum gap in milliseconds between accepted taps or long presses; for example, a tap at
	 * 1250 after one at 1000 is dropped because 250 is less than 300.
	 */
	private static final long CLICK_TIME_INTERVAL = 300;

	/**
	 * Private preferences keyed by book id. When a downloaded book is opened, the stored value is
	 * split on "@": part 1 becomes key_string and part 2 becomes iv_string.
	 */
	protected SharedPreferences pendingDownloadPrefs;
	private GoogleVersionPreferences mGooglePreferences;

	/**
	 * Storage permissions requested before API level 33.
	 */
	private String[] permGroup = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_EXTERNAL_STORAGE" };
	/**
	 * Media permissions used from API level 33 (TIRAMISU), where the older storage permissions no
	 * longer apply.
	 */
	@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
	public String[] storage_permissions_33 = {
			"android.permission.READ_MEDIA_IMAGES",
			"android.permission.READ_MEDIA_AUDIO",
			"android.permission.READ_MEDIA_VIDEO"
	};

	/**
	 * Chooses the permission set for the running API level; the download and delete actions check
	 * it and request it with request code 77 before doing anything.
	 */
	public String[] permissions() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? storage_permissions_33 : permGroup;
	}

	int permissionStatus;

	/**
	 * Runs at the end of the constructor, once the client and page sizes are set. viewCount uses
	 * integer division, so a column count of zero throws ArithmeticException, and 20 items over 3
	 * columns gives 6.
	 */
	private void init() {
		totalCount = client.getBookShelfItemsCount();
		viewCount = this.pageItemCount / this.pageColumnCount;
		concurrentList = new ArrayList<CatalogItem>();
		coverAdCollection = new HashMap<String, View>();
	}

	/*
	* Expiry status values
	* */
	public static final int NEW = -1;
	/**
	 * isExpired returns only EXPIRED, NEARLY_EXPIRE or NOT_EXPIRED from this set.
	 */
	public static final int EXPIRED = 0;
	public static final int EXPIRED_TODAY = 1;
	public static final int NEARLY_EXPIRE = 3;
	public static final int NOT_EXPIRED = 4;

	public boolean getLayoutModeStatus() {
		return gridlayoutmode;
	}

	/**
	 * Changes the static mode for every instance. Nothing is notified here, so rows already on
	 * screen keep their old arrangement until they are bound again.
	 */
	public void updatelayoutmode(boolean gridlayoutmode) {
		CatalogRecylerviewAdapter.gridlayoutmode = gridlayoutmode;
	}

	/**
	 * The RefreshListHandler built here uses the no-argument Handler constructor, so it attaches
	 * to the looper of the constructing thread, and all download callbacks turn into UI work on
	 * that thread. maximumBookTitleLength is stored as maxRowHeight. init runs last because it
	 * needs the client and both page counts.
	 */
	public CatalogRecylerviewAdapter(Activity activity, Context aContext,
									 ServiceClient client, int itemsPerPage, int cloumnsPerRow,
									 int maximumBookTitleLength, boolean gridmode,
									 AppNameScreenAnalytics analytics) {
		this.activity = activity;
		this.client = client;

		this.context = aContext;
		this.pageColumnCount = cloumnsPerRow;
		this.pageItemCount = itemsPerPage;
		this.maxRowHeight = maximumBookTitleLength;
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(aContext);
		pendingDownloadPrefs = aContext.getSharedPreferences("pending_download_url",
				Context.MODE_PRIVATE);
		persistentStorage = PersistentStorage.newInstance(aContext);
		this.mRefreshListHandler = new RefreshListHandler();
		sProgNum = BookDownloadService1.bookdownlod_progress;
		this.analytics = analytics;
		init();
	}

	// Create new views (invoked by the layout manager)
	@Override
	public CatalogRecylerviewAdapter.BooksVH onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// Every view type inflates the same layout. Grid or list is chosen later in
		// onBindViewHolder by switching the visibility of the two cards.
		View view = null;

		view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.bookshelf_grid_item, parent, false);

		return new BooksVH(view, this);
	}

	/**
	 * Turns download callback signals into view updates on the looper this adapter was constructed
	 * on. It reads the shared sProgNum and currentDownloadingID fields rather than the message
	 * data.
	 */
	public class RefreshListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ACTION_REFRESH_VIEW:
					dataObservable.notifyChanged();
					break;
				case ACTION_REFRESH_ANIMATION:
					// Progress comes from sProgNum and the row from currentDownloadingID, both set
					// just before by onProgressupdate.
					updateprogress("" + sProgNum, currentDownloadingID);
					break;
				case ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED:
					Log.e(TAG, "Listener ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED");
					// A value of "-1" makes updateprogress hide the row's progress views and drop
					// its holder; refreshPage then reloads the page so the row is bound with its
					// new stored status.
					updateprogress("-1", currentDownloadingID);
					refreshPage();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returning the position makes every position its own view type. RecyclerView pools holders
	 * per view type, so a holder is only ever reused for the same position.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Judged from the layout-derived viewCount, not from how many items were fetched.
	 */
	@Override
	public boolean isEmpty() {
		return viewCount == 0;
	}

	/**
	 * Observers added here are driven only by dataObservable, not by the RecyclerView notify
	 * calls.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		Log.d("registerDataSetObserver", "adapter registered");
		dataObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataObservable.unregisterObserver(observer);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Rows come from onCreateViewHolder and onBindViewHolder; this list-adapter hook produces no
	 * view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void setOffSet(int offset) {
		this.offset = offset;
	}

	@Override
	public String getConnectionId() {
		return this.Connection;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getItemCount() {
		// Throws NullPointerException if no page has been fetched yet, since items is only
		// assigned in fetchData.
		return items.size();
	}

	@Override
	public void setConnectionId(String id) {
		this.Connection = id;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	public int getCount() {
		// Reports the row count from update or init, not the number of fetched items.
		return viewCount;
	}

	@Override
	public int getTotalItemsCount() {
		return totalCount;
	}

	@Override
	public int getFirstPosition() {
		return 1;
	}

	@Override
	public int getLastPosition() {
		// Example: with offset 40 and a fetched page of 20, the last position is 60.
		return offset + itemsCount;
	}

	@Override
	public void moveNext() {

	}

	@Override
	public void movePrevious() {

	}

	@Override
	public void refreshAdapter() {
	}

	@Override
	public void refreshPage() {
		Log.d("refreshPage()ABR", "refreshingPage dataobservvable = "
				+ dataObservable + "offset = " + offset);
		fetchData(offset);
	}

	@Override
	public void update(int pageItemCount, int pageColumnCount, int maxRowHeight) {
		this.pageColumnCount = pageColumnCount;
		this.pageItemCount = pageItemCount;
		this.maxRowHeight = maxRowHeight;
		viewCount = this.pageItemCount / this.pageColumnCount;
	}

	@Override
	public String getItemId() {
		return this.ItemId;
	}

	@Override
	public void setItemId(String itemID) {
		this.ItemId = itemID;
	}

	@Override
	public CoverAd getCoverColl(String itemID) {
		return (CoverAd) coverAdCollection.get(itemID);
	}

	public List<ShelfItem> getMarkedDeleteItems() {
		return deleteList;
	}

	@Override
	public void onItemClicked(View view, int position) {
		// Tells the RecyclerView that the row at this position is gone; the items list itself is
		// left unchanged here.
		notifyItemRemoved(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	public void additems() {
		// Loads the next page right after the rows already held. Example: with 20 items it asks
		// the client for 20 books from index 20 and announces them as inserted from position 20.
		int start = items.size();
		List<CatalogItem> catalogs = client.getCatalogs(start, BOOKS_PER_PAGE, sortBy, keyword, filter);
		items.addAll(catalogs);
		notifyItemRangeInserted(start, catalogs.size());
	}

	@Override
	public void sortBy(int sortType, String keyword) {
		this.sortBy = sortType;
		this.keyword = keyword;
		// A text search (type 3) clears the filter, so it looks through the whole catalogue.
		// Types not listed keep the previous filter.
		if (sortType == 0 || sortType == 3 || sortType == SORT_TYPE
				|| sortType == 6 || sortType == 77) {
			this.filter = null;
		}
		if (sortType == 1) {
			this.filter = "one";
		}
		if (sortType == 2) {
			this.filter = "two";
		}
		if (sortType == 20) {
			this.filter = "three";
		}
		if (sortType == 21) {
			this.filter = "four";
		}
		refreshPage();
	}
	@Override
	public void sortBy(int sortType, String keyword, int sortingType) {
		if (sortType == 0) {
			this.sortBy = sortingType;
		} else {
			this.sortBy = sortType;
		}
		this.keyword = keyword;
		if (sortType == 0 || sortType == 3) {
			this.filter = null;
			CatalogRecylerviewActivity.checkMenu = true;
			((CatalogRecylerviewActivity) activity).initToolbar();
		}
		if (sortType == 1) {
			this.filter = "one";
			CatalogRecylerviewActivity.checkMenu = false;
			((CatalogRecylerviewActivity) activity).initToolbar("Yet to download");

		}
		if (sortType == 2) {
			this.filter = "two";
			CatalogRecylerviewActivity.checkMenu = false;
			((CatalogRecylerviewActivity) activity).initToolbar("Downloaded");
		}
		if (sortType == 20) {
			this.filter = "three";
			CatalogRecylerviewActivity.checkMenu = false;
		}
		if (sortType == 21) {
			this.filter = "four";
			CatalogRecylerviewActivity.checkMenu = false;
		}
		refreshPage();
	}

	@Override
	public void filterByCategory(int sortType, String category) {
		this.sortBy = 0;
		this.keyword = null;
		if (sortType == 0) {
			this.filter = null;
		} else {
			this.filter = category;
		}
		refreshPage();
	}

	@Override
	public void filterByCategory(int sortType, String category, int sort) {
		this.sortBy = sort;
		this.keyword = null;
		if (sortType == 0) {
			this.filter = null;
			CatalogRecylerviewActivity.checkMenu = true;
			((CatalogRecylerviewActivity) activity).initToolbar();
		} else {
			this.filter = category;
			CatalogRecylerviewActivity.checkMenu = false;
			((CatalogRecylerviewActivity) activity).initToolbar(BaseActivity.selected_category_name);
			Log.e("category", "selected category is " + category);
		}
		refreshPage();
	}

	@Override
	public void filterByCategory(HashMap hashMap, String category, int sort) {
		this.sortBy = sort;
		this.keyword = null;
		if (!hashMap.isEmpty()) {
			List<Integer> bookType = (List<Integer>) hashMap.get("format");
			List<Integer> downloadStatus = (List<Integer>) hashMap.get("download_status");
			List<String> categoryList = (List<String>) hashMap.get("categories");

			if (bookType != null) {
				for (int i = 0; i < bookType.size(); i++) {
					if (bookType.get(i).equals(0)) {
						this.filter = null;
					} else {
						this.filter = category;
					}
					refreshPage();

				}
			} else if (downloadStatus != null) {
				this.filter = category;
				refreshPage();
			} else if (categoryList != null) {
				// Several categories become one comma-joined filter, for example ["art","law"]
				// gives "art,law".
				this.filter = TextUtils.join(",", categoryList);
				refreshPage();
			}
		}
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(CatalogRecylerviewAdapter.BooksVH holder,
								 int position) {
		// Fills one row from items[position], first deciding grid or list and then showing state
		// by the download status. Status 3 or 5 registers the book in the static tracking
		// structures the first time it is seen, and later binds show what the mapselectedbook
		// snapshot says. Listeners are built with the item of this bind, so they keep acting on
		// that book even after currentItem changes.
		final BooksVH recyclerviewitemholder = holder;
		currentItem = items.get(position);
		final CatalogItem currentItemvh = items.get(position);
		final int downLoadStatusvh = currentItem.getDownloadStatus();

		// Sets the audio marker early; the grid branch below hides it again and then decides the
		// icon from format and status.
		if (currentItem.isAudioBook()){
			recyclerviewitemholder.typeIcon.setVisibility(View.VISIBLE);
			recyclerviewitemholder.typeIcon.setImageResource(R.drawable.audio_icon);
		} else {
			recyclerviewitemholder.typeIcon.setVisibility(View.GONE);
		}

		if (gridlayoutmode) {
			recyclerviewitemholder.gridCardView.setVisibility(View.VISIBLE);
			recyclerviewitemholder.gridCardLayout.setVisibility(View.VISIBLE);
			recyclerviewitemholder.gridTextLayout.setVisibility(View.VISIBLE);
			recyclerviewitemholder.listCardView.setVisibility(View.GONE);
			// The book id is stored as the tag so the long-press handler can recover it from the
			// view alone.
			recyclerviewitemholder.coverImage.setTag(currentItem.getId());
			recyclerviewitemholder.downloadImage.setVisibility(View.GONE);

			recyclerviewitemholder.typeIcon.setVisibility(View.GONE);

			recyclerviewitemholder.downloadIcon.setVisibility(View.GONE);

			recyclerviewitemholder.gridTitleText.setVisibility(View.INVISIBLE);
			String bookTitleName = currentItem.getShortTitle();

			// Prefers the short title and falls back to the name; if both are null the text left
			// in the holder from an earlier bind stays.
			if (bookTitleName != null) {
				recyclerviewitemholder.gridTitleText.setText(Html.fromHtml(bookTitleName));
			} else {
				bookTitleName = currentItem.getName();
				if (bookTitleName != null) {
					recyclerviewitemholder.gridTitleText.setText(Html.fromHtml(bookTitleName));
				}
			}
			// Format 2 shows the audio icon in the grid card.
			if (currentItem.getFormat() == 2) {
				recyclerviewitemholder.typeIcon.setVisibility(View.VISIBLE);
				recyclerviewitemholder.typeIcon.setImageResource(R.drawable.audio_icon);

			} else {
				recyclerviewitemholder.typeIcon.setVisibility(View.GONE);
			}
			// The download icon appears only for a signed-in user when the status is 7.
			if (client.isSignedUp() && downLoadStatusvh == 7) {
				recyclerviewitemholder.downloadIcon.setVisibility(View.VISIBLE);
			} else {
				recyclerviewitemholder.downloadIcon.setVisibility(View.GONE);

			}
			switch (downLoadStatusvh) {
				case 2:
					recyclerviewitemholder.progressLayout.setVisibility(View.GONE);
					// Status 2 drops the id from alselectedbooks but leaves the snapshot and
					// holder entries in place.
					alselectedbooks.remove(currentItem.getId());
					if (currentItem.isNew()) {
						recyclerviewitemholder.typeIcon.setVisibility(View.VISIBLE);
						recyclerviewitemholder.typeIcon.setImageResource(R.drawable.new_icon);
					} else if (currentItem.isAudioBook()) {
						recyclerviewitemholder.typeIcon.setVisibility(View.VISIBLE);
						recyclerviewitemholder.typeIcon.setImageResource(R.drawable.audio_icon);
					} else {
						recyclerviewitemholder.typeIcon.setVisibility(View.GONE);
					}
					break;
				default:
					// Status 3 or 5 registers the book only the first time, storing this item as
					// the snapshot and this holder for progress callbacks.
					if (downLoadStatusvh == 3 || downLoadStatusvh == 5) {
						if (alselectedbooks.contains(currentItem.getId())) {
							Log.e("adapter", "catalogadapter status book is in list");
						} else {
							Log.e("adapter", "catalogadapter status book is in not list");
							alselectedbooks.add(currentItem.getId());
							bookHolders.put(currentItem.getId(), holder);
							mapselectedbook.put(currentItem.getId(), currentItem);
						}
					}
					if (alselectedbooks.contains(currentItem.getId())) {
						// The state shown comes from the snapshot, not from the freshly fetched
						// status. Example: a book first bound at status 5 keeps showing "waiting"
						// until updateprogress changes its snapshot to 3.
						final CatalogItem item = mapselectedbook.get(currentItem.getId());
						if (item.getDownloadStatus() == 3) {
							recyclerviewitemholder.statusText.setVisibility(View.GONE);
							recyclerviewitemholder.downloadProgress.setVisibility(View.VISIBLE);
							recyclerviewitemholder.progressLayout.setVisibility(View.VISIBLE);
							// Uses the shared sProgNum, so all rows in the downloading state show
							// the same percentage.
							recyclerviewitemholder.downloadProgress.setProgress((int) sProgNum);
							recyclerviewitemholder.percentText.setVisibility(View.VISIBLE);
							recyclerviewitemholder.percentText.setText(sProgNum + "%");
							recyclerviewitemholder.waitingText.setVisibility(View.VISIBLE);
							recyclerviewitemholder.waitingText.setText(com.zendanor.ebindia.android.journal.R.string.btn_downloading);
							bookHolders.put(currentItem.getId(), holder);
							Log.e("adapter", "catalogadapter status downloading ");
						} else if (item.getDownloadStatus() == 5) {
							recyclerviewitemholder.statusText.setVisibility(View.GONE);
							recyclerviewitemholder.downloadProgress.setVisibility(View.VISIBLE);
							recyclerviewitemholder.progressLayout.setVisibility(View.VISIBLE);
							recyclerviewitemholder.downloadProgress.setProgress(0);
							recyclerviewitemholder.waitingText.setVisibility(View.VISIBLE);
							recyclerviewitemholder.waitingText.setText(R.string.waiting);
							recyclerviewitemholder.percentText.setVisibility(View.VISIBLE);
							recyclerviewitemholder.percentText.setText("0%");
							bookHolders.put(currentItem.getId(), holder);
							Log.e("adapter", "catalogadapter status waiting ");
						} else if (item.getDownloadStatus() == 2) {
							// Snapshot status 2 clears every progress view and drops the book from
							// all three tracking structures, so the next bind treats it as
							// untracked.
							recyclerviewitemholder.downloadProgress.setVisibility(View.GONE);
							recyclerviewitemholder.downloadProgress.setProgress(0);
							recyclerviewitemholder.percentText.setText("0%");
							recyclerviewitemholder.percentText.setVisibility(View.GONE);
							recyclerviewitemholder.waitingText.setVisibility(View.GONE);
							recyclerviewitemholder.progressLayout.setVisibility(View.GONE);
							mapselectedbook.remove(currentItem.getId());
							bookHolders.remove(currentItem.getId());
							alselectedbooks.remove(currentItem.getId());
							if (currentItem.isNew()) {
								recyclerviewitemholder.typeIcon.setVisibility(View.VISIBLE);
								recyclerviewitemholder.typeIcon.setImageResource(R.drawable.new_icon);
							} else if (currentItem.isAudioBook()) {
								recyclerviewitemholder.typeIcon.setVisibility(View.VISIBLE);
								recyclerviewitemholder.typeIcon.setImageResource(R.drawable.audio_icon);
								recyclerviewitemholder.statusText.setText(R.string.status_play);

							} else {
								recyclerviewitemholder.typeIcon.setVisibility(View.GONE);
							}
							Log.e("adapter", "catalogadapter status STATUS_DOWNLOADED ");


						} else {
							// Any other snapshot status shows the waiting layout.
							recyclerviewitemholder.downloadProgress.setVisibility(View.VISIBLE);
							recyclerviewitemholder.percentText.setVisibility(View.VISIBLE);
							recyclerviewitemholder.waitingText.setVisibility(View.VISIBLE);
							recyclerviewitemholder.waitingText.setVisibility(View.VISIBLE);
							recyclerviewitemholder.waitingText.setText(R.string.waiting);
							Log.e("adapter", "catalogadapter status something went wrong ");
							if (currentItem.isAudioBook()) {
								recyclerviewitemholder.typeIcon.setVisibility(View.VISIBLE);
								recyclerviewitemholder.typeIcon.setImageResource(R.drawable.audio_icon);
							} else {
								recyclerviewitemholder.typeIcon.setVisibility(View.GONE);
							}
						}

					} else if (downLoadStatusvh == 0) {
						// Status 0 hides the download image and every progress view; only an audio
						// format marker may remain.
						recyclerviewitemholder.typeIcon.setVisibility(View.GONE);
						recyclerviewitemholder.downloadImage.setVisibility(View.GONE);
						recyclerviewitemholder.downloadProgress.setVisibility(View.GONE);
						recyclerviewitemholder.percentText.setVisibility(View.GONE);
						recyclerviewitemholder.waitingText.setVisibility(View.GONE);
						recyclerviewitemholder.progressLayout.setVisibility(View.GONE);
						Log.e("adapter", "catalogadapter status NOT_SUBSCRIBED ");
						if (currentItem.getFormat() == 2) {
							recyclerviewitemholder.typeIcon.setVisibility(View.VISIBLE);

							recyclerviewitemholder.typeIcon.setImageResource(R.drawable.audio_icon);
						} else {
							recyclerviewitemholder.typeIcon.setVisibility(View.GONE);
						}
					} else if (downLoadStatusvh == 7) {
						// Status 7 shows the download image with progress hidden.
						recyclerviewitemholder.typeIcon.setVisibility(View.GONE);
						recyclerviewitemholder.downloadImage.setVisibility(View.VISIBLE);
						recyclerviewitemholder.downloadProgress.setVisibility(View.GONE);
						recyclerviewitemholder.percentText.setVisibility(View.GONE);
						recyclerviewitemholder.waitingText.setVisibility(View.GONE);
						recyclerviewitemholder.progressLayout.setVisibility(View.GONE);
						if (currentItem.getFormat() == 2) {
							recyclerviewitemholder.typeIcon.setVisibility(View.VISIBLE);

							recyclerviewitemholder.typeIcon.setImageResource(R.drawable.audio_icon);
						} else {
							recyclerviewitemholder.typeIcon.setVisibility(View.GONE);
						}
						Log.e("adapter", "catalogadapter status STATUS_SUBSCRIBED ");

					} else {
						// Untracked statuses other than 0 and 7 hide every download element.
						recyclerviewitemholder.typeIcon.setVisibility(View.GONE);
						recyclerviewitemholder.downloadImage.setVisibility(View.GONE);
						recyclerviewitemholder.downloadProgress.setVisibility(View.GONE);
						recyclerviewitemholder.percentText.setVisibility(View.GONE);
						recyclerviewitemholder.waitingText.setVisibility(View.GONE);
						recyclerviewitemholder.progressLayout.setVisibility(View.GONE);
						if (currentItem.getFormat() == 2) {
							recyclerviewitemholder.typeIcon.setVisibility(View.VISIBLE);

							recyclerviewitemholder.typeIcon.setImageResource(R.drawable.audio_icon);
						} else {
							recyclerviewitemholder.typeIcon.setVisibility(View.GONE);
						}
					}
					break;

			}

			// Loads the medium image URI when there is one, otherwise the download URL, with
			// identical options. The placeholder shows during loading, the error drawable on
			// failure, and both source and result are cached on disk.
			RequestOptions requestOptions;
			if (currentItem.getMediumImageURI() != null) {
				requestOptions = new RequestOptions()
						.centerCrop()
						.placeholder(R.drawable.coverart_load_anim)
						.error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.priority(Priority.HIGH)
						.dontAnimate()
						.dontTransform();
				Glide.with(context)
						.load(currentItem.getMediumImageURI())
						.apply(requestOptions)
						.into(recyclerviewitemholder.coverImage);
			} else {
				requestOptions = new RequestOptions()
						.centerCrop()
						.placeholder(R.drawable.coverart_load_anim)
						.error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.priority(Priority.HIGH)
						.dontAnimate()
						.dontTransform();
				Glide.with(context)
						.load(currentItem.getMediumImageDownloadURL())
						.apply(requestOptions)
						.into(recyclerviewitemholder.coverImage);
			}
			// Gives screen readers the book name for the cover.
			recyclerviewitemholder.coverImage.setContentDescription(currentItem.getName());
			// Signed-out users get the info action; signed-in users get the download action, which
			// later chooses download, open, stop or cancel from the stored status.
			if (!client.isSignedUp()) {
				recyclerviewitemholder.coverImage.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_BOOK_INFO,
						currentItem, recyclerviewitemholder));
			} else {
				recyclerviewitemholder.coverImage.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD,
						currentItem, recyclerviewitemholder));
			}

			recyclerviewitemholder.coverImage.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// The tag is the book id set on this cover earlier in the same bind.
					String bookid = view.getTag().toString();
					long clickTime = System.currentTimeMillis();
					// A throttled long press returns true and is consumed. Others show the menu
					// and also return true, so the click listener does not run when the finger
					// lifts.
					if (clickTime - mLastLongClickTime < CLICK_TIME_INTERVAL) {
						Log.e("Fast", "fast tap restricted");
						return true;
					}
					mLastLongClickTime = clickTime;

					// The position is captured from this bind and handed to the menu for the
					// delete action.
					showPopupMenu(view, bookid, position);
					return true;
				}
			});
		} else {
			// List mode hides the grid card and resets every status and progress view before the
			// status switch turns back on the ones it needs.
			recyclerviewitemholder.gridCardView.setVisibility(View.GONE);
			recyclerviewitemholder.gridCardLayout.setVisibility(View.GONE);
			recyclerviewitemholder.gridTextLayout.setVisibility(View.GONE);
			recyclerviewitemholder.listCardView.setVisibility(View.VISIBLE);
			recyclerviewitemholder.listCardView.setTag(currentItem.getId());
			recyclerviewitemholder.whiteBackground.setVisibility(View.GONE);
			recyclerviewitemholder.tapTextLayout.setVisibility(View.GONE);
			recyclerviewitemholder.statusText.setVisibility(View.GONE);
			recyclerviewitemholder.listDownloadProgress.setVisibility(View.GONE);
			recyclerviewitemholder.listProgressText.setVisibility(View.GONE);
			recyclerviewitemholder.listPercentageText.setVisibility(View.GONE);
			// Unlike the grid cover, list long presses are not throttled.
			recyclerviewitemholder.listCardView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					String bookid = view.getTag().toString();
					showPopupMenu(view, bookid, position);
					return true;
				}
			});

			String bookTitleName = currentItem.getShortTitle();
			if (bookTitleName != null) {
				recyclerviewitemholder.listTitleText.setText(Html.fromHtml(bookTitleName));
			} else {
				bookTitleName = currentItem.getName();
				if (bookTitleName != null) {
					recyclerviewitemholder.listTitleText.setText(Html.fromHtml(bookTitleName));
				}
			}

			// The new icon shows only for status 2; otherwise audio books get the audio icon and
			// the play label.
			if (currentItem.isNew() && downLoadStatusvh == 2) {
				recyclerviewitemholder.newIcon.setVisibility(View.VISIBLE);
				recyclerviewitemholder.newIcon.setImageResource(R.drawable.new_icon);
			} else {
				if (currentItem.isAudioBook()) {
					recyclerviewitemholder.newIcon.setVisibility(View.VISIBLE);
					recyclerviewitemholder.newIcon.setImageResource(R.drawable.audio_icon);
					recyclerviewitemholder.statusText.setText(R.string.status_play);

				} else {
					recyclerviewitemholder.newIcon.setVisibility(View.GONE);
				}

			}

			// Turns HTML into plain text on one line. " \n" is removed first, then any remaining
			// "\n", then outer whitespace. Example: "A \nB\nC" becomes "ABC".
			String fromFile = Html.fromHtml(currentItem.getDescription()).toString();
			fromFile = fromFile.replace(" \n", "");
			fromFile = fromFile.replace("\n", "");
			fromFile = fromFile.trim();
			fromFile = fromFile.replaceAll("^\\s+", "");
			Log.e("DESCR", fromFile);
			recyclerviewitemholder.descriptionText.setText(fromFile);
			// The download icon appears only for a signed-in user with status 7.
			if (client.isSignedUp() && downLoadStatusvh == 7) {
				recyclerviewitemholder.downloadIcon.setVisibility(View.VISIBLE);
			} else {
				recyclerviewitemholder.downloadIcon.setVisibility(View.GONE);

			}
			switch (downLoadStatusvh) {
				case 2:
					recyclerviewitemholder.statusText.setVisibility(View.VISIBLE);
					recyclerviewitemholder.tapTextLayout.setVisibility(View.VISIBLE);
					// Signed-in users get themed colors; otherwise fixed green and white are used.
					if (client.isSignedUp() && downLoadStatusvh == 2) {
						recyclerviewitemholder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
						recyclerviewitemholder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
						recyclerviewitemholder.listDownloadProgress.setVisibility(View.GONE);
					} else {
						recyclerviewitemholder.tapTextLayout.setBackgroundColor(Color.parseColor("#4CAF50"));
						recyclerviewitemholder.statusText.setTextColor(Color.parseColor("#FFFFFF"));
					}
					recyclerviewitemholder.listDownloadProgress.setVisibility(View.GONE);
					alselectedbooks.remove(currentItem.getId());
					recyclerviewitemholder.downloadImage.setVisibility(View.GONE);
					// For a signed-in user and a new book, the label reads play for audio and read
					// otherwise, with the new icon; non-new books show only the audio marker when
					// relevant.
					if (currentItem.isNew() && client.isSignedUp()) {
						if (currentItem.isAudioBook() && downLoadStatusvh == 2) {
							recyclerviewitemholder.statusText.setText(R.string.status_play);
							recyclerviewitemholder.newIcon.setVisibility(View.VISIBLE);
							recyclerviewitemholder.newIcon.setImageResource(R.drawable.new_icon);
						} else if (downLoadStatusvh == 2) {
							recyclerviewitemholder.statusText.setText(R.string.btn_read);
							recyclerviewitemholder.newIcon.setVisibility(View.VISIBLE);
							recyclerviewitemholder.newIcon.setImageResource(R.drawable.new_icon);
						}

					} else {
						if (currentItem.isAudioBook()) {
							recyclerviewitemholder.newIcon.setVisibility(View.VISIBLE);
							recyclerviewitemholder.newIcon.setImageResource(R.drawable.audio_icon);
						} else {
							recyclerviewitemholder.newIcon.setVisibility(View.GONE);
						}

					}
					break;
				default:
					// Registers a waiting or downloading book once, the same way the grid branch
					// does.
					if ((downLoadStatusvh == 3 || downLoadStatusvh == 5) && !alselectedbooks.contains(currentItem.getId())) {
						alselectedbooks.add(currentItem.getId());
						bookHolders.put(currentItem.getId(), holder);
						mapselectedbook.put(currentItem.getId(), currentItem);
					}
					if (alselectedbooks.contains(currentItem.getId())) {
						final CatalogItem item = mapselectedbook.get(currentItem.getId());
						// Snapshot 3 shows the downloading label, both bars and the percentage,
						// with progress re-read from BookDownloadService1.bookdownlod_progress.
						if (item.getDownloadStatus() == 3) {
							if (client.isSignedUp() && downLoadStatusvh == 3) {
								recyclerviewitemholder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.black));
								recyclerviewitemholder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
								recyclerviewitemholder.listDownloadProgress.setVisibility(View.GONE);
								recyclerviewitemholder.listProgressText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
							} else {
								recyclerviewitemholder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
								recyclerviewitemholder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
							}
							recyclerviewitemholder.downloadImage.setVisibility(View.GONE);
							recyclerviewitemholder.downloadIcon.setVisibility(View.GONE);
							recyclerviewitemholder.statusProgress.setVisibility(View.GONE);
							String downloading = context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.btn_downloading);
							recyclerviewitemholder.statusText.setText(downloading);
							recyclerviewitemholder.tapTextLayout.setVisibility(View.VISIBLE);
							recyclerviewitemholder.statusText.setVisibility(View.VISIBLE);
							recyclerviewitemholder.listProgressText.setText(downloading);
							recyclerviewitemholder.listProgressText.setVisibility(View.VISIBLE);
							recyclerviewitemholder.listDownloadProgress.setVisibility(View.VISIBLE);
							sProgNum = BookDownloadService1.bookdownlod_progress;
							recyclerviewitemholder.listDownloadProgress.setProgress((int) sProgNum);
							recyclerviewitemholder.downloadProgress.setVisibility(View.VISIBLE);
							sProgNum = BookDownloadService1.bookdownlod_progress;
							recyclerviewitemholder.downloadProgress.setProgress((int) sProgNum);
							recyclerviewitemholder.percentText.setVisibility(View.VISIBLE);
							String progress_percentage = sProgNum + "%";
							recyclerviewitemholder.percentText.setText(progress_percentage);
							recyclerviewitemholder.listPercentageText.setVisibility(View.VISIBLE);
							recyclerviewitemholder.listPercentageText.setText("" + progress_percentage);
							recyclerviewitemholder.whiteBackground.setVisibility(View.VISIBLE);
							bookHolders.put(currentItem.getId(), holder);
						} else if (item.getDownloadStatus() == 5) {
							if (client.isSignedUp() && downLoadStatusvh == 5) {
								recyclerviewitemholder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.black));
								recyclerviewitemholder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
								recyclerviewitemholder.listDownloadProgress.setVisibility(View.GONE);
							} else {
								recyclerviewitemholder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
								recyclerviewitemholder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
							}
							recyclerviewitemholder.downloadImage.setVisibility(View.GONE);
							recyclerviewitemholder.downloadIcon.setVisibility(View.GONE);
							recyclerviewitemholder.listDownloadProgress.setVisibility(View.VISIBLE);
							recyclerviewitemholder.tapTextLayout.setVisibility(View.VISIBLE);
							recyclerviewitemholder.statusText.setText(R.string.waiting);
							recyclerviewitemholder.statusText.setVisibility(View.VISIBLE);
							recyclerviewitemholder.listProgressText.setText(R.string.waiting);
							recyclerviewitemholder.listProgressText.setVisibility(View.VISIBLE);
							recyclerviewitemholder.tapTextLayout.setVisibility(View.VISIBLE);
							recyclerviewitemholder.listDownloadProgress.setProgress(0);
							bookHolders.put(currentItem.getId(), holder);
							Log.e("listview ", "book status waiting =" + downLoadStatusvh + "with book id=" + currentItem.getId());
							Log.e("listview", "book name " + currentItem.getShortTitle());
						} else if (item.getDownloadStatus() == 2) {
							// Snapshot 2 shows the downloaded look. The read_green color set after
							// this if/else decides the final color either way.
							if (client.isSignedUp() && downLoadStatusvh == 2) {
								recyclerviewitemholder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
								recyclerviewitemholder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
								recyclerviewitemholder.listDownloadProgress.setVisibility(View.GONE);
							} else {
								recyclerviewitemholder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
								recyclerviewitemholder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
							}
							recyclerviewitemholder.statusText.setVisibility(View.VISIBLE);
							recyclerviewitemholder.tapTextLayout.setVisibility(View.VISIBLE);

							recyclerviewitemholder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
							recyclerviewitemholder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));

							recyclerviewitemholder.listDownloadProgress.setVisibility(View.GONE);
							Log.e("listview ", "book status download =" + downLoadStatusvh + " updated book=" + item.getDownloadStatus() + "with book id=" + currentItem.getId());
							Log.e("listview", "book name " + currentItem.getShortTitle());
							// The new icon and a read or play label appear only when the book is
							// new and the user is signed in.
							if (item.isNew() && client.isSignedUp()) {
								recyclerviewitemholder.newIcon.setVisibility(View.VISIBLE);
								recyclerviewitemholder.newIcon.setImageResource(R.drawable.new_icon);
								if (item.isAudioBook()) {
									recyclerviewitemholder.statusText.setText(R.string.status_play);
								} else {
									recyclerviewitemholder.statusText.setText(R.string.btn_read);
								}
							} else {
								if (client.isSignedUp()) {

									if (!currentItem.isAudioBook()) {
										recyclerviewitemholder.newIcon.setVisibility(View.GONE);
									} else {
										recyclerviewitemholder.newIcon.setVisibility(View.VISIBLE);
										recyclerviewitemholder.newIcon.setImageResource(R.drawable.audio_icon);
									}
								}

							}

						} else {
							// An unknown snapshot status shows the downloading label with the
							// shared progress.
							Log.e("listview ", "book status unknown =" + downLoadStatusvh + " updated book=" + item.getDownloadStatus() + " with book id=" + currentItem.getId());
							Log.e("listview", "book name " + currentItem.getShortTitle());
							recyclerviewitemholder.statusText.setText(R.string.downloading);
							recyclerviewitemholder.tapTextLayout.setVisibility(View.VISIBLE);
							recyclerviewitemholder.statusText.setVisibility(View.VISIBLE);
							recyclerviewitemholder.listDownloadProgress.setProgress((int) sProgNum);
							recyclerviewitemholder.listDownloadProgress.setVisibility(View.VISIBLE);
							Log.e("adapter", "catalogadapter listview status somthing went wrong ");
						}
					} else {
						// An untracked status 0 hides the whole status area, bars and white
						// overlay.
						if (downLoadStatusvh == 0) {
							recyclerviewitemholder.statusText.setVisibility(View.INVISIBLE);
							recyclerviewitemholder.tapTextLayout.setVisibility(View.INVISIBLE);
							recyclerviewitemholder.statusText.setVisibility(View.INVISIBLE);
							recyclerviewitemholder.listDownloadProgress.setVisibility(View.GONE);
							recyclerviewitemholder.listProgressText.setVisibility(View.GONE);
							recyclerviewitemholder.listPercentageText.setVisibility(View.GONE);
							recyclerviewitemholder.statusProgress.setVisibility(View.GONE);
							recyclerviewitemholder.listProgress.setVisibility(View.GONE);
							recyclerviewitemholder.whiteBackground.setVisibility(View.GONE);
							recyclerviewitemholder.downloadImage.setVisibility(View.GONE);
							Log.e("adapter", "catalogadapter listview status NOT_SUBSCRIBED ");
						} else {
							// Status 7 shows the download label. The black background set after
							// the inner if/else is the one that stays.
							if (downLoadStatusvh == 7) {
								if (client.isSignedUp() && downLoadStatusvh == 7) {
									recyclerviewitemholder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.black));
									recyclerviewitemholder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
									recyclerviewitemholder.listDownloadProgress.setVisibility(View.GONE);
								} else {
									recyclerviewitemholder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
									recyclerviewitemholder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
								}
								String downloading = context.getResources().getString(R.string.txt_download);
								recyclerviewitemholder.statusText.setText(downloading);
								recyclerviewitemholder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.black));
								recyclerviewitemholder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
								recyclerviewitemholder.downloadImage.setVisibility(View.VISIBLE);
								recyclerviewitemholder.statusText.setVisibility(View.VISIBLE);
								recyclerviewitemholder.tapTextLayout.setVisibility(View.VISIBLE);
								recyclerviewitemholder.downloadProgress.setVisibility(View.GONE);
								recyclerviewitemholder.percentText.setVisibility(View.GONE);
								recyclerviewitemholder.waitingText.setVisibility(View.GONE);
								recyclerviewitemholder.progressLayout.setVisibility(View.GONE);
								if (currentItem.isAudioBook()) {
									recyclerviewitemholder.typeIcon.setVisibility(View.VISIBLE);

									recyclerviewitemholder.typeIcon.setImageResource(R.drawable.audio_icon);
								} else {
									recyclerviewitemholder.typeIcon.setVisibility(View.GONE);
								}
							} else {
								// Other untracked statuses only hide the download image.
								Log.v("@@@@@", "In listview else");
								recyclerviewitemholder.downloadImage.setVisibility(View.GONE);
							}
							recyclerviewitemholder.listDownloadProgress.setVisibility(View.GONE);
							// Video books replace the label with the video play text.
							if (currentItem.isVideoBook()) {
								String videoDownloading = context.getResources().getString(R.string.statusvideo_play);
								recyclerviewitemholder.statusText.setText(videoDownloading);
								recyclerviewitemholder.downloadImage.setVisibility(View.GONE);
							}
						}
					}
					break;

			}

			RequestOptions requestOptions;
			// Same cover source choice as the grid branch, loaded into the list cover instead.
			if (currentItem.getMediumImageURI() != null) {
				requestOptions = new RequestOptions()
						.centerCrop()
						.placeholder(R.drawable.coverart_load_anim)
						.error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.priority(Priority.HIGH)
						.dontAnimate()
						.dontTransform();
				Glide.with(context)
						.load(currentItem.getMediumImageURI())
						.apply(requestOptions)
						.into(recyclerviewitemholder.listCoverImage);
			} else {
				requestOptions = new RequestOptions()
						.centerCrop()
						.placeholder(R.drawable.coverart_load_anim)
						.error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.priority(Priority.HIGH)
						.dontAnimate()
						.dontTransform();
				Glide.with(context)
						.load(currentItem.getMediumImageDownloadURL())
						.apply(requestOptions)
						.into(recyclerviewitemholder.listCoverImage);
			}
			// Signed-out users get the info action on the whole card, and the status area is
			// hidden.
			if (!client.isSignedUp()) {
				View.OnClickListener listener = new BookshelfListener(BookshelfListener.ACTION_BOOK_INFO,
						currentItem, recyclerviewitemholder);
				recyclerviewitemholder.listCardView.setOnClickListener(listener);
				recyclerviewitemholder.tapTextLayout.setVisibility(View.GONE);
				recyclerviewitemholder.listDownloadProgress.setVisibility(View.GONE);
				recyclerviewitemholder.statusText.setVisibility(View.INVISIBLE);
				recyclerviewitemholder.tapTextLayout.setVisibility(View.INVISIBLE);
				recyclerviewitemholder.statusText.setVisibility(View.INVISIBLE);
				Log.e("ListView", "ListView user not login");
			} else {
				// For a signed-in user with status 2, the label is set to play or read by type.
				// The cover opens info, and the status area runs the download action.
				if (client.isSignedUp()) {
					if (currentItem.isAudioBook() && downLoadStatusvh == 2) {
						recyclerviewitemholder.statusText.setText(R.string.status_play);
					} else {
						if (!currentItem.isAudioBook() && downLoadStatusvh == 2) {
							recyclerviewitemholder.statusText.setText(R.string.status_read);
						}
					}
				}
				recyclerviewitemholder.listCoverImage.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_BOOK_INFO, currentItem, recyclerviewitemholder));
				recyclerviewitemholder.tapTextLayout.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD, currentItem, recyclerviewitemholder));
				recyclerviewitemholder.listDownloadProgress.setVisibility(View.GONE);
				recyclerviewitemholder.listProgress.setVisibility(View.GONE);
				recyclerviewitemholder.statusProgress.setVisibility(View.GONE);
				Log.e("ListView", "ListView user login");
			}

			// Also rewires the grid cover's click in list mode; that view sits in the hidden grid
			// card.
			if (!client.isSignedUp()) {
				recyclerviewitemholder.coverImage.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_BOOK_INFO, currentItem, recyclerviewitemholder));
				recyclerviewitemholder.typeIcon.setVisibility(View.GONE);
			} else {
				recyclerviewitemholder.coverImage.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD, currentItem, recyclerviewitemholder));
			}
		}
	}


	/**
	 * Holds the views of both arrangements, looked up once per holder so binding and progress
	 * callbacks can switch between them without further lookups.
	 */
	public class BooksVH extends RecyclerView.ViewHolder {
		CardView gridCardView;
		CardView listCardView;
		TextView gridTitleText;
		TextView listTitleText;
		TextView descriptionText, statusText,
				listProgressText, listPercentageText, waitingText, percentText;
		ImageView typeIcon;
		ImageView downloadImage;
		ImageView listCoverImage;
		ImageView coverImage;
		RelativeLayout progressLayout;
		RelativeLayout tapTextLayout;
		RelativeLayout gridCardLayout;
		RelativeLayout gridTextLayout;
		ProgressBar listDownloadProgress, unzipProgress, downloadProgress, listProgress,
				statusProgress, completeProgress;
		ImageView newIcon, downloadIcon, whiteBackground;

		public BooksVH(View v, RecyclerOnItemClickListener listener) {
			super(v);
			// Records each newly created row view in the outer currentView, which ends up holding
			// the last one made.
			currentView = v;
			// Some ids come from R classes of other modules; they must exist in the inflated
			// layout or the field stays null.
			gridCardView = (CardView) v.findViewById(com.zendanor.audioebookreader.R.id.card_view);
			listCardView = (CardView) v.findViewById(R.id.card_view_list);
			gridTitleText = (TextView) v.findViewById(R.id.textView3);
			listTitleText = (TextView) v.findViewById(R.id.store_home_book_title);
			downloadImage = (ImageView) v.findViewById(R.id.img_download);
			descriptionText = (TextView) v.findViewById(R.id.store_home_book_info_1);
			listCoverImage = (ImageView) v.findViewById(R.id.store_home_body_book_image);
			statusText = (TextView) v.findViewById(R.id.rel_text_update);
			tapTextLayout = (RelativeLayout) v.findViewById(R.id.store_home_book_tap_text);
			completeProgress = (ProgressBar) v.findViewById(R.id.progressBar3);
			unzipProgress = (ProgressBar) v.findViewById(R.id.progressbar4);
			coverImage = (ImageView) v.findViewById(R.id.coverart);
			typeIcon = (ImageView) v.findViewById(R.id.imageView);
			progressLayout = (RelativeLayout) v.findViewById(R.id.relative_progress);
			downloadProgress = (ProgressBar) v.findViewById(R.id.progressBar1);
			listProgressText = (TextView) v.findViewById(com.zendanor.audioebookreader.R.id.progress_text);
			listPercentageText = (TextView) v.findViewById(R.id.percentage_text);
			whiteBackground = (ImageView) v.findViewById(R.id.img_whiteBg);
			listProgress = (ProgressBar) v.findViewById(R.id.progress1);
			statusProgress = (ProgressBar) v.findViewById(R.id.progress3);
			downloadIcon = (ImageView) v.findViewById(R.id.download_icon);
			newIcon = (ImageView) v.findViewById(R.id.img_new);
			listDownloadProgress = (ProgressBar) v.findViewById(R.id.list_progressbar);
			gridCardLayout = (RelativeLayout) v.findViewById(com.zendanor.ebindia.android.journal.R.id.rel_card_view);
			gridTextLayout = (RelativeLayout) v.findViewById(com.zendanor.ebindia.android.journal.R.id.rel_card_view_text);
			percentText = (TextView) v.findViewById(R.id.text_perc);
			waitingText = (TextView) v.findViewById(R.id.text_waiting);

		}
	}

	/*
	 * Run api to get data
	 * */
	private void fetchData(int offset) {
		// Replaces items with a fresh page of up to 20 books from offset and sets totalCount from
		// the client's count for the same sort, keyword and filter. It then tells the activity
		// what to show, logs search analytics and rebinds every row.
		items = new ArrayList<CatalogItem>();
		setTotalCount(client.getCategoryCount(sortBy, keyword, filter));
		items = client.getCatalogs(offset, BOOKS_PER_PAGE, sortBy,
				keyword, filter);
		itemsCount = items.size();
		// updateUI codes by case: with a keyword, 0 with the empty-search text or 1; with
		// BaseActivity.map set, 0 with the empty-category text or 5; otherwise -1 with the
		// empty-catalog text or 1.
		if (keyword != null) {
			if (itemsCount == 0) {
				String searchEmpty = context.getResources().getString(R.string.info_empty_serach);
				Log.e("count", "count value is=" + 0);
				((CatalogRecylerviewActivity)context).updateUI(0, searchEmpty);
			} else {
				((CatalogRecylerviewActivity)context).updateUI(1, "");

			}
			// Only keyword searches send an analytics event, carrying the result count and the
			// keyword.
			HashMap<String, String> eventAttributeMap = new HashMap<>();
			eventAttributeMap.put("totalSearchResults", "" + itemsCount);
			eventAttributeMap.put("searchKeyword", keyword);
			analytics.ClickEventWithAttr("Catalog", "catalogSearchResult", eventAttributeMap);

		} else if(BaseActivity.map != null){
			if (itemsCount == 0) {
				String searchEmpty = context.getResources().getString(R.string.info_empty_category);
				Log.e("count", "count value is=" + 0);
				((CatalogRecylerviewActivity) context).updateUI(0, searchEmpty);
			} else {
				((CatalogRecylerviewActivity) context).updateUI(5, "");
			}

		}else {

			if (itemsCount == 0) {
				String searchEmpty = context.getResources().getString(R.string.info_empty_catalog);
				((CatalogRecylerviewActivity)context).updateUI(-1, searchEmpty);
			} else {
				((CatalogRecylerviewActivity)context).updateUI(1, "");

			}
		}
		// Rebinds every visible row, which re-runs the status and tracking logic in
		// onBindViewHolder.
		notifyDataSetChanged();
	}

	/*
	 * Later of the device time and the stored date
	 * */
	private Date getComparedCurrentDate() {
		// Formatting now and parsing it back cuts the time to whole minutes. The stored value is
		// read from key "Date" of the "uuid" preferences. If it is missing or cannot be parsed,
		// parse throws and the method returns null. Example: now 10:05 with a stored 10:20 returns
		// the stored 10:20.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
		String currentDate = dateFormat.format(Calendar.getInstance().getTime());
		String storedDate = persistentStorage.createPreference("uuid").getString("Date", "");
		try {
			if (dateFormat.parse(currentDate).compareTo(dateFormat.parse(storedDate)) > 0) {
				return dateFormat.parse(currentDate);
			}
			return dateFormat.parse(storedDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A null end date returns NOT_EXPIRED without touching the clock. Otherwise
	 * DateUtility.findExpired compares the later of device and stored time with the end date. Only
	 * its EXPIRED and NEARLY_EXPIRE results pass through; any other result, including
	 * EXPIRED_TODAY's value, yields NOT_EXPIRED.
	 */
	public Integer isExpired(ShelfItem shelfItem) throws ParseException {
		String subscriptionEndDate = shelfItem.getSubscriptionEndDate();
		Integer expiryStatus = NOT_EXPIRED;
		if (subscriptionEndDate != null) {
			Date comparedDate = getComparedCurrentDate();
			Date subEndDate = DateUtility.formateDate(shelfItem.getSubscriptionEndDate());
			Logger.debug(getClass(), "comparedDate::" + comparedDate);
			Logger.debug(getClass(), "subEndDate::" + subEndDate + "::" + shelfItem.getSubscriptionEndDate());
			Integer result = DateUtility.findExpired(comparedDate, subEndDate);
			if (result.compareTo(Integer.valueOf(EXPIRED)) == 0) {
				return EXPIRED;
			}
			if (result.compareTo(Integer.valueOf(NEARLY_EXPIRE)) == 0) {
				return NEARLY_EXPIRE;
			}
		}
		return expiryStatus;
	}

	boolean isOnline() {
		// True only when an active network is connected or connecting; a missing network or any
		// exception gives false.
		try {
			ConnectivityManager cm =
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();

			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void fileSpaceNotAvailbale(int reasonCode, final ShelfItem shelfItem) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, R.string.space_check, Toast.LENGTH_LONG).show();
				currentDownloadingID = shelfItem.getId();
				alselectedbooks.remove(shelfItem.getId());
				mapselectedbook.remove(shelfItem.getId());
				final CatalogRecylerviewAdapter.BooksVH holder = bookHolders.remove(shelfItem
						.getId());
				if (gridlayoutmode) {
					if (holder == null) {
						return;
					}
					holder.progressLayout.setVisibility(View.GONE);
					holder.downloadProgress.setVisibility(View.GONE);
					holder.percentText.setVisibility(View.GONE);
					holder.waitingText.setVisibility(View.GONE);
					holder.typeIcon.setVisibility(View.VISIBLE);
				} else {
					if (holder == null) {
						return;
					}
					holder.gridCardView.setVisibility(View.GONE);
					holder.listCardView.setVisibility(View.VISIBLE);
					holder.statusText.setText(R.string.txt_download);
					holder.listDownloadProgress.setVisibility(View.GONE);
				}

				sProgNum = 0;
			}
		});
	}

	@Override
	public void onBookDownloadStart(int id, long progress, String bookid) {
		Log.e(TAG, "Listener------Start " + bookid + " progress=" + progress + " already progress=" + sProgNum);
		this.sProgNum = progress;
		mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_VIEW);
	}

	@Override
	public void onProgressupdate(int id, long progress, String bookid) {
		this.currentDownloadingID = bookid;
		sProgNum = progress;
		mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION);
	}

	@Override
	public void onBookDownloadFinished(int id, int code, String bookid) {
		Log.i(TAG, "Listener------Finished " + bookid);
		this.currentDownloadingID = bookid;
		this.prepareBundle(bookid, 100, ACTION_REFRESH_VIEW);
		mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED);
		if (BookDownloadService1.concurrentHashMap_asynctask.size() <= 0) {
			refreshPage();
			try {
				sProgNum = 0;
				alselectedbooks.clear();
			} catch (Exception e) {
			}
		}
		Log.e(TAG, "Listener------Finished " + bookid + " progress=" + sProgNum);
		sProgNum = 0;
		if (id == 5) {
			updateReadStatus(bookid, 1);
		}
		if (id == 99) {
			updateDownloadStatus(bookid);
		}
		refreshPage();

	}

	@Override
	public void onBookDownloadError(final String msg, final String bookId) {
		Log.i(TAG, "Listener------Error");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "onBookDownloadError------------ : " + msg);
			}
		});
	}
	@Override
	public void downloadImageShelfConfigFile(String bookId) {

		Log.d("IMAGESHELF", "BookshelfAdapter bookId = " + bookId);
		Intent intentdownloadbook = new Intent("com.zendanor.ebindia.android.bookstore.downloadimageshelf");
		intentdownloadbook.putExtra("book.id", this.client.getCatalogBook(bookId));
		context.sendBroadcast(intentdownloadbook);
	}

	@Override
	public void updateprogress(String progress, String bookId) {
		try {
			if (this.bookHolders.size() > 0) {
				if (gridlayoutmode) {
					Log.e(TAG, "catalog adapter progress Update in update method " + progress);
					recyclerviewitemholder = this.bookHolders.get(bookId);
					recyclerviewitemholder.downloadProgress.setProgress(Integer.parseInt(progress));
					recyclerviewitemholder.percentText.setVisibility(View.VISIBLE);
					recyclerviewitemholder.percentText.setText(sProgNum + "%");
					recyclerviewitemholder.waitingText.setVisibility(View.VISIBLE);
					String downloading = context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.btn_downloading);
					recyclerviewitemholder.waitingText.setText(downloading);
					// At 100, the grid row swaps to the completion spinner and the snapshot
					// becomes status 2. The detail screen is told only when
					// CatalogBookinfoActivity.catalog_detail_activity_state is true.
					if (progress.equals("100")) {
						recyclerviewitemholder.downloadProgress.setVisibility(View.GONE);
						recyclerviewitemholder.downloadProgress.setProgress(0);
						recyclerviewitemholder.percentText.setVisibility(View.GONE);
						recyclerviewitemholder.completeProgress.setVisibility(View.VISIBLE);
						CatalogItem downloadedItem = mapselectedbook.get(bookId);
						downloadedItem.setDownloadStatus(2);
						mapselectedbook.put(bookId, downloadedItem);
						if (!CatalogBookinfoActivity.catalog_detail_activity_state) {
							return;
						}
						Intent intent = new Intent("book_detail_activity_download");
						intent.putExtra("status", "2");
						intent.putExtra("bookid", bookId);
						context.sendBroadcast(intent);
						return;
					}
					if (progress.equals("-1")) {
						// "-1" hides every grid progress view and forgets the holder.
						recyclerviewitemholder.downloadProgress.setVisibility(View.GONE);
						recyclerviewitemholder.downloadProgress.setProgress(0);
						recyclerviewitemholder.progressLayout.setVisibility(View.GONE);
						recyclerviewitemholder.percentText.setVisibility(View.GONE);
						recyclerviewitemholder.completeProgress.setVisibility(View.GONE);
						this.bookHolders.remove(bookId);
						return;
					}
				} else {
					// The list branch forces the list card visible and fills every progress view,
					// taking sProgNum again from the download service.
					recyclerviewitemholder = this.bookHolders.get(bookId);
					recyclerviewitemholder.downloadImage.setVisibility(View.GONE);
					recyclerviewitemholder.downloadIcon.setVisibility(View.GONE);
					recyclerviewitemholder.statusProgress.setVisibility(View.GONE);
					String downloading = context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.btn_downloading);
					recyclerviewitemholder.statusText.setText(downloading);
					recyclerviewitemholder.tapTextLayout.setVisibility(View.VISIBLE);
					recyclerviewitemholder.statusText.setVisibility(View.VISIBLE);
					recyclerviewitemholder.listProgressText.setText(downloading);
					recyclerviewitemholder.listProgressText.setVisibility(View.VISIBLE);
					recyclerviewitemholder.listDownloadProgress.setVisibility(View.VISIBLE);
					recyclerviewitemholder.listProgress.setVisibility(View.VISIBLE);
					recyclerviewitemholder.listProgress.setProgress(Integer.parseInt(progress));
					recyclerviewitemholder.downloadProgress.setVisibility(View.VISIBLE);
					sProgNum = BookDownloadService1.bookdownlod_progress;
					recyclerviewitemholder.downloadProgress.setProgress(Integer.parseInt(progress));
					recyclerviewitemholder.percentText.setVisibility(View.VISIBLE);
					String progress_percentage = sProgNum + "%";
					recyclerviewitemholder.percentText.setText(progress_percentage);
					recyclerviewitemholder.listPercentageText.setVisibility(View.VISIBLE);
					recyclerviewitemholder.listPercentageText.setText("" + progress);
					recyclerviewitemholder.whiteBackground.setVisibility(View.VISIBLE);
					recyclerviewitemholder.gridCardView.setVisibility(View.GONE);
					recyclerviewitemholder.listCardView.setVisibility(View.VISIBLE);
					recyclerviewitemholder.listDownloadProgress.setVisibility(View.VISIBLE);
					recyclerviewitemholder.listDownloadProgress.setProgress(Integer.parseInt(progress));
					// At 100, the list row shows the unzip spinner and keeps its holder for the
					// "-1" step that follows.
					if (progress.equals("100")) {
						try {
							recyclerviewitemholder.listDownloadProgress.setProgress(0);
							recyclerviewitemholder.listDownloadProgress.setVisibility(View.GONE);
							recyclerviewitemholder.unzipProgress.setVisibility(View.VISIBLE);
							this.bookHolders.put(bookId, recyclerviewitemholder);
						} catch (Exception e) {
							e.printStackTrace();
						}
						CatalogItem downloadedItem = mapselectedbook.get(bookId);
						downloadedItem.setDownloadStatus(2);
						mapselectedbook.put(bookId, downloadedItem);
						if (!CatalogBookinfoActivity.catalog_detail_activity_state) {
							return;
						}
						Intent intent = new Intent("book_detail_activity_download");
						intent.putExtra("status", "2");
						intent.putExtra("bookid", bookId);
						context.sendBroadcast(intent);
						return;
					}
					if (progress.equals("-1")) {
						// "-1" turns the list row into a green Read button and forgets the holder.
						recyclerviewitemholder.statusText.setText(context.getResources().getString(R.string.btn_read));
						recyclerviewitemholder.tapTextLayout.setBackgroundColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.read_green));
						recyclerviewitemholder.statusText.setTextColor(context.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white));
						recyclerviewitemholder.unzipProgress.setVisibility(View.GONE);
						this.bookHolders.remove(bookId);
						this.bookHolders.remove(bookId);
						return;
					}
				}
				// Any non-terminal progress marks the snapshot as downloading, so a later bind
				// shows progress instead of "waiting".
				CatalogItem downloadingItem = mapselectedbook.get(bookId);
				downloadingItem.setDownloadStatus(3);
				mapselectedbook.put(bookId, downloadingItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a handler message whose what is the action and whose data holds "bookid" and
	 * "progress"; the caller must send it for it to have any effect.
	 */
	private Message prepareBundle(String bookid, long progress, int action) {

		Message message = mRefreshListHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putCharSequence("bookid", bookid);
		bundle.putLong("progress", progress);
		message.what = action;
		message.setData(bundle);
		return message;
	}
	private void clearbookdelete() {
		// Works on the last bound item, not on a chosen one.
		alselectedbooks.remove(currentItem.getId());
		mapselectedbook.remove(currentItem.getId());
	}
	/**
	 * Sets status 7 on both the bookshelf and catalog records; any failure, such as a missing
	 * record, is printed and the rest is skipped.
	 */
	private void updateDownloadStatus(String id) {
		try {
			Storage storage = StorageFactory.getInstance(context)
					.getStorage();
			ShelfItem shelfItem = storage.getBookshelfItem(id);
			shelfItem.setDownloadStatus(7);
			storage.updateBookshelfBook(shelfItem);

			CatalogItem catalogItem = storage.getCatalogBook(id);
			catalogItem.setDownloadStatus(7);
			storage.updateCatlogBook(catalogItem);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void showAlert(String msg, String title) {
		// The dialog can only be closed with OK; doKeepDialog then sizes the window that show()
		// returned.
		doKeepDialog(new AlertDialog.Builder(context)
				.setIcon(com.zendanor.audioebookreader.R.drawable.ic_dialog_alert).setTitle(title)
				.setMessage(msg)
				.setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setCancelable(false).show());
	}

	/**
	 * The window must already exist, which show() guarantees. Its attributes are copied and then
	 * set to wrap content in both directions.
	 */
	private static void doKeepDialog(Dialog dialog) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * OK deletes the book, broadcasts a UI refresh with the item id and reloads the page; Cancel
	 * only closes.
	 */
	public void showAlertMessage(String msg, String title, final CatalogItem item) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(msg).setCancelable(false)
				.setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								deleteDownloadedBook(item, false);
								Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
								intent.putExtra("item", item.getId());
								context.sendBroadcast(intent);
								refreshPage();
							}
						});
		ad.setNegativeButton(R.string.txt_cancle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		ad.create().show();
	}

	/**
	 * The only button sits in the negative slot; it closes the dialog and deletes the book with
	 * the trash flag set. The ShelfItem is passed where a CatalogItem is expected, so it must be
	 * assignable to one.
	 */
	public void showAlertMessageError(String msg, String title, final ShelfItem item) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(msg).setCancelable(false)
				.setNegativeButton(com.zendanor.audioebookreader.R.string.txt_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								deleteDownloadedBook(item, true);
							}
						});
		ad.create().show();
	}

	/**
	 * Clears the new flag, deletes the files through the client, broadcasts a refresh and removes
	 * the book's bookmarks, in that order. Any failure is printed and skips the remaining steps.
	 */
	public void deleteDownloadedBook(CatalogItem item, boolean isTrash) {
		try {
			updateReadStatus(item.getId(), 0);
			client.deleteBook(item.getId(), item.getDownloadedFileLocation(), isTrash);
			Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
			intent.putExtra("item", item.getId());
			context.sendBroadcast(intent);
			deleteIndividualBookmarkDatabase(item.getId());
			item.isPDF();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * OK acts only when the download service reports the task cancelled; either way the page
	 * reloads afterwards.
	 */
	public void showStop(String msg, String title, final CatalogItem item) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(msg).setCancelable(false)
				.setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (BookDownloadService1.cancelDownloading(item.getId())) {
									try {
										/*
										 * Cancel downloading
										 * */

										Storage storage = StorageFactory.getInstance(context)
												.getStorage();
										// Resets the stored state to status 7 with progress 0 so
										// the book shows as downloadable again.
										storage.updateDownloadStatus(item.getId(), 7, 0, null);
										alselectedbooks.remove(item.getId());
										mapselectedbook.remove(item.getId());
										// Also clears the bookshelf adapter's own static tracking,
										// so that screen stops showing progress for this book.
										try {
											BookshelfRecyclerGridAdapter.alselectedbooks.remove(item.getId());
										} catch (Exception e) {
											e.printStackTrace();
										}
										try {
											BookshelfRecyclerGridAdapter.mapselectedbook.remove(item.getId());
										} catch (Exception e) {
											e.printStackTrace();
										}
										final CatalogRecylerviewAdapter.BooksVH holder = bookHolders.remove(item.getId());
										if (gridlayoutmode) {
											analytics.catalogBookClickEvent("Catalog", "bookDownloadCancle", holder.coverImage, item);
										} else {
											analytics.catalogBookClickEvent("Catalog", "bookDownloadCancle", holder.listCardView, item);
										}
										if (holder != null) {
											holder.progressLayout.setVisibility(View.GONE);
											holder.downloadProgress.setVisibility(View.GONE);
											holder.percentText.setVisibility(View.GONE);
											holder.waitingText.setVisibility(View.GONE);
											holder.typeIcon.setVisibility(View.VISIBLE);
											sProgNum = 0;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Log.e("downloading", "no books to downloads");
								}
								refreshPage();

							}
						});
		ad.setNegativeButton(R.string.txt_cancle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		ad.create().show();
	}

	/*
	 *  Listener on hold listView or gridView button click
	 * to download a book or delete a book
	 * */
	class BookshelfListener implements View.OnClickListener {

		/**
		 * Each listener is bound to one action, item and holder when the row is bound.
		 * ACTION_DOWNLOAD covers start, open, stop and cancel depending on the stored status.
		 */
		public static final int ACTION_DELETE = 0;
		public static final int ACTION_DOWNLOAD = 1;
		public static final int ACTION_BOOK_INFO = 2;
		/**
		 * On the download path item is replaced by the stored shelf record, so later checks use
		 * the stored status.
		 */
		private int action;
		private CatalogItem item;
		BooksVH holder;

		/*
		 * Constructor to initiate the members
		 * */
		public BookshelfListener(int action, CatalogItem item, BooksVH holder) {
			this.item = item;
			this.action = action;
			this.holder = holder;
		}


		/*
		 * onClick button action event
		 * */

		private void checkdownload(final View v) {
			// The info action records analytics against the visible view of the current mode and
			// opens the detail activity with the item as an extra.
			if (action == ACTION_BOOK_INFO) {
				if (Logger.isDebugLevel()) {
					Logger.debug(this.getClass(), " Show Bookinfo ");
				}
				permissionStatus = ContextCompat.checkSelfPermission(activity,
						"android.permission.READ_EXTERNAL_STORAGE");
				if (gridlayoutmode) {
					analytics.catalogBookClickEvent("Catalog", "bookInfoClick", holder.coverImage, item);
				} else {
					analytics.catalogBookClickEvent("Catalog", "bookInfoClick", holder.tapTextLayout, item);

				}

				final Intent introIntent = new Intent(activity, CatalogBookinfoActivity.class);

				introIntent.putExtra("extracatalog", item);
				activity.startActivity(introIntent);
			} else if (action == ACTION_DELETE) {

				// Delete only checks permissions here; without them, it asks with request code 77
				// and stops, so the user must tap again once granted.
				if (!Utility.hasPermissions(context, permissions())) {
					ActivityCompat.requestPermissions(activity,
							permissions(), 77);
					return;
				}
				if (Logger.isDebugLevel()) {
					Logger.debug(this.getClass(), " Sending Bookself Item delete Intent =" + v.getId());
				}

			} else if (action == ACTION_DOWNLOAD) {

				// Download also asks for permissions with request code 77 and stops; the tap has
				// to be repeated after they are granted.
				if (!Utility.hasPermissions(context, permissions())) {
					ActivityCompat.requestPermissions(activity,
							permissions(), 77);
					return;
				}
				try {

					Storage storage = StorageFactory.getInstance(context)
							.getStorage();

					permissionStatus = ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE");
					// Reloads the shelf record so the branch below uses the stored status rather
					// than the one captured at bind time.
					item = storage.getBookshelfItem(item.getId());
					// Statuses 7, 8 and 6 start a download; 2 opens the book; 3 offers stop; 5
					// offers cancel if the service has a task for it.
					if (item.getDownloadStatus() == 7 || item.getDownloadStatus() == 8 || item.getDownloadStatus() == 6) {
						if (gridlayoutmode) {
							analytics.catalogBookClickEvent("Catalog", "bookDownloadClick", holder.coverImage, item);
						} else {
							analytics.catalogBookClickEvent("Catalog", "bookDownloadClick", holder.tapTextLayout, item);
						}
						if (deleteMode) {
							return;
						}
						Logger.debug(this.getClass(), " Sending Bookself Item  file download Intent ="
								+ v.getId());
					/*
					* check for internet connection, if not available, show Alert message
					* */
						if (!isOnline()) {
							String msg = context.getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available);
							String title = context.getResources().getString(com.zendanor.audioebookreader.R.string.network);
							showAlert(msg, title);
							return;
						}
						final ShelfItem ebook = storage.getBookshelfItem(item.getId());
						final Intent intentdownloadbook = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
						intentdownloadbook.putExtra("book.id", ebook);

						// Hands the shelf record to the download service before the row is
						// switched to its waiting look.
						BookDownloadService1.updateBookItem(ebook);
						alselectedbooks.add(item.getId());
						if (gridlayoutmode) {
							this.holder.downloadProgress.setVisibility(View.VISIBLE);
							this.holder.downloadProgress.setProgress(0);
							this.holder.percentText.setVisibility(View.VISIBLE);
							this.holder.percentText.setText("0%");
							this.holder.waitingText.setVisibility(View.VISIBLE);
							this.holder.progressLayout.setVisibility(View.VISIBLE);
							this.holder.typeIcon.setVisibility(View.GONE);
						} else {
							this.holder.statusText.setText(context.getResources().getString(R.string.waiting));
							this.holder.downloadImage.setVisibility(View.GONE);
							this.holder.downloadIcon.setVisibility(View.GONE);
							this.holder.listProgressText.setVisibility(View.VISIBLE);
							this.holder.listDownloadProgress.setVisibility(View.VISIBLE);
							sProgNum = BookDownloadService1.bookdownlod_progress;
							this.holder.listDownloadProgress.setProgress((int) sProgNum);
							this.holder.downloadProgress.setVisibility(View.VISIBLE);
							sProgNum = BookDownloadService1.bookdownlod_progress;
							this.holder.downloadProgress.setProgress((int) sProgNum);
							this.holder.percentText.setVisibility(View.VISIBLE);
							String progress_percentage = sProgNum + "%";
							this.holder.percentText.setText(progress_percentage);
							this.holder.listPercentageText.setVisibility(View.VISIBLE);
							this.holder.listPercentageText.setText("" + progress_percentage);
							this.holder.whiteBackground.setVisibility(View.VISIBLE);
						}
						if (item.isAudioBook()) {
							this.holder.typeIcon.setVisibility(View.VISIBLE);
							this.holder.downloadImage.setVisibility(View.GONE);
							this.holder.typeIcon.setImageResource(R.drawable.audio_icon);
						} else {
							this.holder.typeIcon.setVisibility(View.GONE);
						}
						// Registering the holder lets later progress callbacks find this row.
						bookHolders.put(item.getId(), holder);

						// Status 5 is stored both in memory and in storage, and the snapshot makes
						// the next bind show "waiting".
						item.setDownloadStatus(5);
						storage.updateDownloadStatus(item.getId(), 5, 0, null);
						mapselectedbook.put(item.getId(), item);

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
						try {
							// Runs on the thread-pool executor so the sync runs in parallel rather
							// than waiting behind other AsyncTasks on the default serial executor.
							CatalogRecylerviewAdapter.syncbookdetails syncbookdetails = new syncbookdetails();
							syncbookdetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ebook);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (item.getDownloadStatus() == 2) {
						// Example: a stored value "u@k@v" sets key_string to "k" and iv_string to
						// "v"; a value with fewer than three parts throws and ends in the outer
						// catch.
						if (pendingDownloadPrefs.contains(item.getId())) {
							String bookurl = pendingDownloadPrefs.getString(item.getId(), "");
							key_string = bookurl.split("@")[1];
							iv_string = bookurl.split("@")[2];
						}
						if (gridlayoutmode) {
							analytics.catalogBookClickEvent("Catalog", "readBookClick", holder.coverImage, item);
						} else {
							analytics.catalogBookClickEvent("Catalog", "readBookClick", holder.tapTextLayout, item);
						}
						// Opening a new book clears its new flag in both tables.
						if (item.isNew()) {
							updateReadStatus(item.getId(), 0);
						}
						downloadImageShelfConfigFile(item.getId());
						if (item.isPDF()) {
							if (deleteMode) {
								String msg = context.getString(R.string.delete_confirmation_msg_prefix) + " '"
										+ item.getName()
										+ "' " + context.getString(R.string.delete_confirmation_msg_suffix);
								String title = context.getString(R.string.confirm);
								CatalogRecylerviewAdapter.this.showAlertMessage(msg, title, item);
							} else {
								Bundle bnd = new Bundle();

								Uri uri = Uri.fromFile(new File(item.getDownloadedFileLocation()));
								try {
									String loginLevel = client.getSetting().get("loginlevel");

									String password;
									// A null login level or "1" takes the password from
									// DecryptionTool; any other level uses key_string from the
									// pending preferences. Both start the same activity with the
									// file path, password and id.
									if (loginLevel == null || loginLevel.equals("1")) {
										password = DecryptionTool.decryptRetailUserString("");
										Intent intent = new Intent(context, SoldeBexActivity.class);
										intent.putExtra("filePath", item.getDownloadedFileLocation());
										intent.putExtra("password", password);
										intent.putExtra("bookId", item.getId());
										context.startActivity(intent);
									} else {
										password = key_string;
										Intent intent = new Intent(context, SoldeBexActivity.class);
										intent.putExtra("filePath", item.getDownloadedFileLocation());
										intent.putExtra("password", password);
										intent.putExtra("bookId", item.getId());
										context.startActivity(intent);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (item.isEPUB()) {
							if (deleteMode) {
								String msg = context.getString(R.string.delete_confirmation_msg_prefix) + " '"
										+ item.getName()
										+ "' " + context.getString(R.string.delete_confirmation_msg_suffix);

								String title = context.getString(R.string.confirm);
								CatalogRecylerviewAdapter.this.showAlertMessage(msg, title, item);
							} else {
								// Opens the reader, reusing an existing instance by moving it to
								// the front, with the book id under two keys and the record
								// itself.
								Toast.makeText(context, context.getResources().getString(com.zendanor.ebindia.android.videobook.R.string.opening_book),
										Toast.LENGTH_LONG).show();
								Intent introIntent = new Intent();
								introIntent.setClass(context, ReaderActivity.class);
								introIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								introIntent.putExtra("com.zendanor.ebindia.android.bookstore.reader.catalog", item.getId());
								introIntent.putExtra("app.bookid", item.getId());
								introIntent.putExtra("app.mybookshelfitem", item);
								context.startActivity(introIntent);
							}
						} else {
							// Formats that are neither PDF nor EPUB only show a short
							// unsupported-file toast.
							Toast.makeText(context, context.getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
						}
					} else if (item.getDownloadStatus() == 3 && !deleteMode) {
						Log.e("status", "Status is Downloading");
					/*
					* check for internet connection, if not available, show Alert message
					* */
						if (isOnline()) {
							// Offers to stop only when online; offline shows the network alert
							// instead.
							String msg = context.getString(R.string.stop_download_confirmation_msg_prefix) + " '"
									+ Html.fromHtml(item.getName())
									+ "' " + context.getString(R.string.stop_download_confirmation_msg_suffix);
							showStop(msg, context.getResources().getString(com.zendanor.audioebookreader.R.string.alert), item);
						} else {
							String msg = context.getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available);
							String title = context.getResources().getString(com.zendanor.audioebookreader.R.string.network);
							showAlert(msg, title);
						}
					} else if (item.getDownloadStatus() == 5 && !deleteMode) {
						Log.e("status", "Status is waiting");

						if (BookDownloadService1.concurrentHashMap_asynctask != null) {
							Log.e("contains the key", "key is contains " + BookDownloadService1.concurrentHashMap_asynctask.containsKey(item.getId()));

							// A waiting book is offered for cancel only if the service holds a
							// task under its id.
							if (BookDownloadService1.concurrentHashMap_asynctask.containsKey(item.getId())) {
								String msg = context.getString(R.string.stop_download_confirmation_msg_prefix) + " '"
										+ Html.fromHtml(item.getName())
										+ "' " + context.getString(R.string.stop_download_confirmation_msg_suffix);
								cancelwaitingbooks(item);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onClick(View v) {
			// Drops taps closer than CLICK_TIME_INTERVAL to the last accepted one on any row, for
			// example a second tap 120 ms later.
			long clickTime = System.currentTimeMillis();
			if (clickTime - mLastClickTime < CLICK_TIME_INTERVAL) {
				Log.e("Fast", "fast tap restricted");
				return;
			}
			mLastClickTime = clickTime;
			checkdownload(v);
		}

		/**
		 * OK only closes the dialog.
		 */
		public void showAlertMessage(String msg, String title) {
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setTitle(title);
			ad.setMessage(msg).setCancelable(false)
					.setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});

			ad.create().show();
		}

		/**
		 * OK adds the item to concurrentList if absent and broadcasts a download request for it.
		 */
		public void showAlertMessage(String msg, String title, final View view) {
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setTitle(title);
			ad.setMessage(msg).setCancelable(false)
					.setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									if (!concurrentList.contains(item)) {
										concurrentList.add(item);
									}
									final Intent intentdownloadbook = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
									intentdownloadbook.putExtra("book.id", item);
									context.sendBroadcast(intentdownloadbook);
									dialog.dismiss();
								}
							});
			ad.setNegativeButton(R.string.txt_cancle,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			ad.create().show();
		}
	}

	/**
	 * Writes the new flag to both the bookshelf and catalog records: 0 on open and delete, 1 after
	 * a finish with code 5. Failures are printed and the remaining writes are skipped.
	 */
	private void updateReadStatus(String id, int status) {
		try {
			Storage storage = StorageFactory.getInstance(context)
					.getStorage();
			ShelfItem shelfItem = storage.getBookshelfItem(id);
			shelfItem.setNew(status);
			storage.updateBookshelfBook(shelfItem);
			CatalogItem catalogItem = storage.getCatalogBook(id);
			catalogItem.setNew(status);
			storage.updateCatlogBook(catalogItem);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void deleteDownloadedItem() {
		// Empties concurrentList, then walks items looking at statuses 2 and 6; errors on one item
		// do not stop the loop.
		this.concurrentList.clear();
		for (int i = 0; i < items.size(); i++) {
			try {
				CatalogItem bookshelfItem = this.items.get(i);
				if (bookshelfItem.getDownloadStatus() == 2 || bookshelfItem.getDownloadStatus() == 6) {
					ArrayList<String> bookDeleteList = new ArrayList<String>();
					bookDeleteList.add(bookshelfItem.getId());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a popup from a menu resource with icons forced on, anchored to the given view.
	 */
	private void createMenu(int menuRes, View anchor, MenuBuilder.Callback callback) {
		Context context = anchor.getContext();
		MenuBuilder menuBuilder = new NavigationMenu(context);
		menuBuilder.setCallback(callback);
		new SupportMenuInflater(context).inflate(menuRes, menuBuilder);
		MenuPopupHelper popupHelper = new MenuPopupHelper(context, menuBuilder, anchor);
		popupHelper.setForceShowIcon(true);
		popupHelper.show();
	}

	private void initMenu(View view) {
		// Every selection is reported as handled.
		createMenu(R.menu.bookshelf_popupmenu, view, new MenuBuilder.Callback() {
			@Override
			public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
				item.getItemId();
				return true;
			}

			@Override
			public void onMenuModeChange(MenuBuilder menu) {
			}
		});
	}

	private void showPopupMenu(View view, String bookId, int position) {
		// Reads the stored record to choose the menu: a signed-in user with a downloaded book
		// (status 2) gets the bookshelf menu, otherwise the details menu.
		CatalogItem catalogItem = StorageFactory.getInstance(context).getStorage().getCatalogitem(bookId);
		PopupMenu popup = new PopupMenu(context, view, Gravity.CENTER);
		if (client.isSignedUp() && catalogItem.getDownloadStatus() == 2) {
			popup.getMenuInflater().inflate(R.menu.bookshelf_popupmenu, popup.getMenu());
		} else {
			popup.getMenuInflater().inflate(R.menu.bookshelf_details_popupmenu, popup.getMenu());
		}
		popup.setOnMenuItemClickListener(new MyMenuItemClickListener(bookId, position));
		setForceShowIcon(popup);
		popup.show();
	}

	/*
	 * Shows icons in the popup menu through its internal helper
	 * */
	public void setForceShowIcon(PopupMenu popupMenu) {
		try {
			for (Field field : popupMenu.getClass().getDeclaredFields()) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popupMenu);
					Class.forName(menuPopupHelper.getClass().getName())
							.getMethod("setForceShowIcon", boolean.class)
							.invoke(menuPopupHelper, Boolean.TRUE);
					return;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the book id and bound position of the row that was long-pressed.
	 */
	class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
		String bookId;
		int position;

		public MyMenuItemClickListener(String bookid, int position) {
			this.bookId = bookid;
			this.position = position;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			int itemId = item.getItemId();
			// The record is read before the confirm dialog appears, so analytics gets the book as
			// it was before deletion.
			if (itemId == com.zendanor.audioebookreader.R.id.delete) {
				CatalogItem catalogItemdelete;
				Storage storage = StorageFactory.getInstance(context).getStorage();
				catalogItemdelete = storage.getCatalogitem(bookId);
				bookdelete(bookId, position);
				HashMap<String, String> listdatadelete = new HashMap<>();
				listdatadelete.put("selectOption", context.getResources().getString(R.string.menu_book_delete));
				analytics.catalogBookMenuClickEvent("Catalog", "bookLongPress", item, catalogItemdelete, listdatadelete);
				return true;
			} else if (itemId == R.id.details) {
				// go to details screen
				Storage storage;
				// Details reloads the record and opens the info activity with it.
				storage = StorageFactory.getInstance(context)
						.getStorage();
				CatalogItem catalogItem = storage.getCatalogitem(bookId);
				final Intent introIntent = new Intent(activity, CatalogBookinfoActivity.class);

				introIntent.putExtra("extracatalog", catalogItem);
				activity.startActivity(introIntent);
				HashMap<String, String> listdata = new HashMap<>();
				listdata.put("selectOption", context.getResources().getString(R.string.menu_details));
				analytics.catalogBookMenuClickEvent("Catalog", "bookLongPress", item, catalogItem, listdata);
				return true;
			}
			// Other ids return false so the popup's default handling applies.
			return false;
		}

	}

	/**
	 * Copies bookmarks, notes and highlights for a newly queued book off the main thread, with
	 * five calls for PDF and four for EPUB; errors are printed.
	 */
	class syncbookdetails extends AsyncTask<ShelfItem, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(ShelfItem... params) {
			ShelfItem ebookshelfItem1 = params[0];
			String logintype = client.getSetting().get("loginlevel");
			// Skipped when the login level is "2"; a missing level still runs the sync.
			if (!"2".equals(logintype)) {
				try {
					if (ebookshelfItem1.isPDF()) {
						BookstoreClient.getInstance(activity).syncOnlineBookMarksPDF(ebookshelfItem1, "firstTime");
						BookstoreClient.getInstance(activity).syncOfflineBookMarksPDF(ebookshelfItem1, "firstTime");
						BookstoreClient.getInstance(activity).syncOnlineNotesPDF(ebookshelfItem1, "firstTime");
						BookstoreClient.getInstance(activity).syncOfflineNotesPDF(ebookshelfItem1, "firstTime");
						BookstoreClient.getInstance(activity).syncOfflineHighlightPDF(ebookshelfItem1, "firstTime");
					} else if (ebookshelfItem1.isEPUB()) {
						BookstoreClient.getInstance(activity).syncOnlineBookMarks(ebookshelfItem1, "firstTime");
						BookstoreClient.getInstance(activity).syncOfflineBookMarks(ebookshelfItem1, "firstTime");
						BookstoreClient.getInstance(activity).syncOnlineHighlights(ebookshelfItem1, "firstTime");
						BookstoreClient.getInstance(activity).syncOfflineHighlights(ebookshelfItem1, "firstTime");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

		}
	}

	/**
	 * Opens the bookmarks database, deletes this book's PDF bookmarks and closes it again.
	 */
	public void deleteIndividualBookmarkDatabase(String id) {
		BookmarksDAO bDAO;
		bDAO = new BookmarksDAO(context);
		bDAO.open();
		bDAO.deleteIndividualPdfBookmarks(id);
		bDAO.close();
	}

	/**
	 * Builds the books root under the app's external files directory and asks for confirmation.
	 * Yes deletes by format; No only closes.
	 */
	private void bookdelete(final String id, final int position) {
		String rootpath = null;
		File destFile = context.getExternalFilesDir(null);
		rootpath = destFile.getPath();
		rootpath = rootpath + File.separatorChar
				+ "Android/data/com.zendanor.elsapac.android.ebookstore/book";
		final String bookPath = rootpath;
		AlertDialog.Builder dAlert = new AlertDialog.Builder(context);
		dAlert.setTitle(context.getResources().getString(R.string.alert_title));
		dAlert.setMessage(R.string.delete_book);
		dAlert.setPositiveButton(context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.yes), new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Clears the new flag before deleting, so the book does not return marked new.
				updateReadStatus(id, 0);
				Storage storage = StorageFactory.getInstance(context).getStorage();
				Log.e("position", "selected posiiton=" + position);
				// The item is looked up by the id passed in.
				CatalogItem catalogItem = storage.getCatalogitem(id);
				// Ids containing "_" use deletecpBook, which also removes the bookshelf record;
				// for example "12_3" goes there and "123" does not.
				if (catalogItem.getId().contains("_")) {
					alselectedbooks.remove(catalogItem.getId());
					deletecpBook(catalogItem, true, storage);
				} else {
					// EPUB files live in <root>/<uid>/<id>/. When that folder is missing, only the
					// stored status is reset to 7.
					if (catalogItem.isEPUB()) {
						String userid = mGooglePreferences.getuId();

						String path = bookPath + File.separatorChar + userid + File.separatorChar + catalogItem.getId() + File.separatorChar;
						File file = new File(path);
						if (file.exists()) {
							// If deleting the folder fails, the stored status and tracking stay as
							// they were.
							if (EPUBManager.getInstance().deleteDir(file)) {
								Log.e("Adapter", "File deleted::" + path);
								storage.updateDownloadStatus(catalogItem.getId(),
										7, 0, null);
								alselectedbooks.remove(catalogItem.getId());
								refreshPage();
							}
						} else {
							try {
								storage.updateDownloadStatus(catalogItem.getId(),
										7, 0, null);
								catalogItem.setDownloadStatus(7);
								catalogItem.setDownloadedFileLocation(null);
								alselectedbooks.remove(catalogItem.getId());
								refreshPage();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					} else if (catalogItem.isPDF()) {
						// PDFs are found by their stored file path; with no path, only the status
						// is reset.
						String path1 = catalogItem.getDownloadedFileLocation();
						Log.e("file path","path="+path1);
						if (path1 != null) {
							BookstoreClient.deleteFiles(path1);
							storage.updateDownloadStatus(catalogItem.getId(),
									7, 0, null);
							catalogItem.setDownloadStatus(7);
							catalogItem.setDownloadedFileLocation(null);
							alselectedbooks.remove(catalogItem.getId());
							refreshPage();
						} else {
							try {
								storage.updateDownloadStatus(catalogItem.getId(),
										7, 0, null);
								catalogItem.setDownloadStatus(7);
								catalogItem.setDownloadedFileLocation(null);
								alselectedbooks.remove(catalogItem.getId());
								refreshPage();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}

				}
			}
		});
		dAlert.setNegativeButton(context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.no), new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		dAlert.create().show();
	}

	/**
	 * Same cancel flow as showStop, but the holder is checked for null before the row is reset and
	 * analytics is sent.
	 */
	public void cancelwaitingbooks(final CatalogItem item) {
		String msg = context.getString(R.string.stop_download_confirmation_msg_prefix) + " '"
				+ Html.fromHtml(item.getName())
				+ "' " + context.getString(R.string.stop_download_confirmation_msg_suffix);
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(context.getResources().getString(com.zendanor.audioebookreader.R.string.alert));
		ad.setMessage(msg).setCancelable(false)
				.setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (BookDownloadService1.cancelDownloading(item.getId())) {
									/*
									 * Cancel downloading
									 * */
									Storage storage = StorageFactory.getInstance(context)
											.getStorage();
									storage.updateDownloadStatus(item.getId(), 7, 0, null);
									alselectedbooks.remove(item.getId());
									mapselectedbook.remove(item.getId());
									final CatalogRecylerviewAdapter.BooksVH holder = bookHolders.remove(item.getId());
									if (holder != null) {
									holder.progressLayout.setVisibility(View.GONE);
									holder.downloadProgress.setVisibility(View.GONE);
									holder.percentText.setVisibility(View.GONE);
									holder.waitingText.setVisibility(View.GONE);
									holder.typeIcon.setVisibility(View.VISIBLE);
									sProgNum = 0;
									if (gridlayoutmode) {
										analytics.catalogBookClickEvent("Catalog", "bookDownloadCancle", holder.coverImage, item);
									} else {
										analytics.catalogBookClickEvent("Catalog", "bookDownloadCancle", holder.listCardView, item);
									}
									}
									try {
										BookshelfRecyclerGridAdapter.alselectedbooks.remove(item.getId());
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										BookshelfRecyclerGridAdapter.mapselectedbook.remove(item.getId());
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Log.e("canceldownloading", "no boosk to download");
								}
								refreshPage();

							}
						});
		ad.setNegativeButton(R.string.txt_cancle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		ad.create().show();

	}

	/**
	 * Works like bookdelete but uses the cp user id for EPUB folders and also deletes the
	 * bookshelf record. It then removes bookmarks, refreshes the options menu and the activity's
	 * info view, each in its own try so one failure does not skip the others.
	 */
	public void deletecpBook(CatalogItem catalogItem, boolean istrash, Storage storage) {
		String rootpath = null;
		File destFile = context.getExternalFilesDir(null);
		rootpath = destFile.getPath();
		String bookPath = rootpath + File.separatorChar
				+ "Android/data/com.zendanor.elsapac.android.ebookstore/book";
		try {
			if (catalogItem.isEPUB()) {
				String userId = mGooglePreferences.getcpUid();
				String bookDir = bookPath + File.separatorChar + userId + File.separatorChar + catalogItem.getId() + File.separatorChar;
				File file = new File(bookDir);
				if (file.exists()) {
					if (EPUBManager.getInstance().deleteDir(file)) {
						Log.e("Adapter", "File deleted::" + bookDir);
						storage.updateDownloadStatus(catalogItem.getId(),
								7, 0, null);
						storage.deleteBookshelfBook(catalogItem.getId());
						alselectedbooks.remove(catalogItem.getId());
						refreshPage();
					}
				} else {
					try {
						storage.updateDownloadStatus(catalogItem.getId(),
								7, 0, null);
						catalogItem.setDownloadStatus(7);
						catalogItem.setDownloadedFileLocation(null);
						storage.deleteBookshelfBook(catalogItem.getId());
						alselectedbooks.remove(catalogItem.getId());
						refreshPage();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else if (catalogItem.isPDF()) {
				String filepath = catalogItem.getDownloadedFileLocation();
				Log.e("file path","path="+filepath);
				if (filepath != null){
				BookstoreClient.deleteFiles(filepath);
				storage.updateDownloadStatus(catalogItem.getId(),
						7, 0, null);
				catalogItem.setDownloadStatus(7);
				catalogItem.setDownloadedFileLocation(null);
				storage.deleteBookshelfBook(catalogItem.getId());
				alselectedbooks.remove(catalogItem.getId());
				refreshPage();
			}else{

				try {
					storage.updateDownloadStatus(catalogItem.getId(),
							7, 0, null);
					catalogItem.setDownloadStatus(7);
					catalogItem.setDownloadedFileLocation(null);
					alselectedbooks.remove(catalogItem.getId());
					storage.deleteBookshelfBook(catalogItem.getId());
					refreshPage();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}}
			// Runs for every format once the format branch finishes, even when an EPUB folder
			// could not be deleted.
			deleteIndividualBookmarkDatabase(catalogItem.getId());
			try {
				activity.invalidateOptionsMenu();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				((CatalogRecylerviewActivity) activity).UpdateInfoUI(false, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

}
