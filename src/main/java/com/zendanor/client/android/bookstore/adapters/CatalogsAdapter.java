/*
 * Pages a store catalog from a ServiceClient into list rows, each holding pageColumnCount book
 * cells. The fields offset, currentPage, sortType, keyword and categoryFilter are shared state:
 * filter and sort methods change them and call refreshPage, and moveNext and movePrevious shift
 * offset by one page. Each of these refetches through fetchData and then notifies registered
 * observers. getView builds each row, labels every cell's action button from the item's download
 * status, and wires BookItemListener. That listener opens book info, broadcasts a download
 * request, or opens a downloaded PDF or EPUB. getView also copies bookshelf items into the catalog
 * table until a preference flag records that this has happened.
 */
package com.zendanor.client.android.bookstore.adapters;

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
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BookInfo;
import com.zendanor.client.android.bookstore.activity.StoreHome;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.view.CoverAd;
import com.zendanor.client.android.bookstore.view.RowLayout;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.elsapac.android.ebookstore.R;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.soldebex.pdf.config.ToolManagerBuilder;
import com.soldebex.pdf.config.ViewerConfig;
import com.soldebex.pdf.dialog.ViewModePickerDialogFragment;
import com.soldebex.pdf.tools.ToolManager;
import com.zendanor.soldebex.SoldeBexActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Observers are kept in a DataSetObservable. Every page change, refresh or geometry update
 * notifies them, so the hosting list re-reads getCount and getView.
 */
public class CatalogsAdapter implements BaseAdapter {
	private Context context;
	private ServiceClient client;
	private List<CatalogItem> items;
	private Storage mDBController;
	private final DataSetObservable mDataSetObservable = new DataSetObservable();
	/**
	 * Rows per page, pageItemCount / pageColumnCount. It is read only by isEmpty.
	 */
	private int viewCount;
	private int totalCount;
	/**
	 * Size of the page last returned by fetchData. getCount and getView size and index the rows
	 * from it.
	 */
	private int itemsCount;
	/**
	 * Items requested per fetch, and the step moveNext and movePrevious apply to offset.
	 */
	private int pageItemCount;
	private int pageColumnCount;
	/**
	 * Row height given to each row's layout params. With the deprecated constructor it stays -1,
	 * the value of ViewGroup.LayoutParams.MATCH_PARENT.
	 */
	private int maxRowHeight = -1;
	private String categoryFilter;
	private String keyword;
	/**
	 * Zero-based index of the first item on the current page, passed as the start of every fetch.
	 */
	public int offset;
	private int sortType;
	/**
	 * One-based page number. moveNext compares currentPage * pageItemCount with totalCount, so it
	 * should stay equal to offset / pageItemCount + 1.
	 */
	private int currentPage = 1;
	/**
	 * Only the full constructor sets this. The status-2 click path reads it to find a stored key
	 * for the book.
	 */
	protected SharedPreferences pendingDownloadPreferences;
	/**
	 * Filled from the pending-download preference when a downloaded book is opened. It is an
	 * adapter field, so it is shared by all listeners and keeps its last value when a later book
	 * has no stored entry.
	 */
	private String key_string;
	private String iv_string;
	public StoreHome storehome;
	private GoogleVersionPreferences mGooglePreferences;
	/**
	 * When true, getView gives the action button the disabled background instead of attaching a
	 * second listener.
	 */
	private boolean isTimeSettingChanged;
	private static final String TAG = CatalogsAdapter.class.getSimpleName();

	/**
	 * Reads column count and page size from a freshly inflated row layout instead of taking them
	 * as arguments. It leaves pendingDownloadPreferences and storehome null, so refreshPage skips
	 * the navigation update.
	 */
	@Deprecated
	public CatalogsAdapter(Context c, ServiceClient client) {
		this.client = client;
		context = c;
		mDBController = StorageFactory.getInstance(c).getStorage();
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(c);
		RowLayout shelf = (RowLayout) LayoutInflater.from(context).inflate(R.layout.store_catalogs_row, null);
		pageColumnCount = shelf.getColumnCount();
		pageItemCount = shelf.getPagesize();
		init();
	}

	/**
	 * Geometry comes from the caller. init runs last because it divides by pageColumnCount and
	 * fetches with pageItemCount, so both must already be set.
	 */
	public CatalogsAdapter(Context c, ServiceClient client, int pageItemCount, int pageColumnCount, int maxRowHeight, StoreHome storehome, boolean isTimeSettingChanged) {
		this.client = client;
		context = c;
		mDBController = StorageFactory.getInstance(c).getStorage();
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(c);
		this.pageColumnCount = pageColumnCount;
		this.pageItemCount = pageItemCount;
		this.maxRowHeight = maxRowHeight;
		this.storehome = storehome;
		this.isTimeSettingChanged = isTimeSettingChanged;
		pendingDownloadPreferences = context.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
		init();
	}

	/**
	 * totalCount is overwritten with the count for the current sort, keyword and filter before the
	 * page is fetched. moveNext then pages through the filtered result, not the whole catalog.
	 */
	private void fetchData(int start) {
		int i = client.getCategoryCount(sortType, keyword, categoryFilter);
		setTotalCount(i);
		items = client.getCatalogs(start, pageItemCount, sortType, keyword, categoryFilter);
		itemsCount = items.size();
		System.out.println("categorycount=>" + i + " itemsCount=>" + itemsCount);
	}

	/**
	 * The catalog-wide count is replaced almost at once by fetchData's filtered count. With 6
	 * items per page and 3 columns, viewCount is 2. A pageColumnCount of zero makes the division
	 * throw.
	 */
	private void init() {

		totalCount = client.getCatalogsCount();
		System.out.println("PAGE SIZE " + pageItemCount);
		System.out.println("PAGE SIZE " + pageColumnCount);
		viewCount = pageItemCount / pageColumnCount;
		// offset is still 0 during construction, so the first page is always fetched.
		fetchData(offset);

	}

	/**
	 * Lets the sync loop in getView iterate safely when storage returns null.
	 */
	private List<ShelfItem> nullCheckShelfItem(List<ShelfItem> aItems) {
		return aItems == null ? Collections.<ShelfItem> emptyList() : aItems;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * Broadcasts the client's catalog book for this id so a receiver elsewhere can fetch the
	 * image-shelf configuration. The click handler calls it before opening a downloaded book.
	 */
	@Override
	public void downloadImageShelfConfigFile(String aBookId) {
		Log.d("IMAGESHELF", "CatalogsAdapter bookId = " + aBookId);
		Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.downloadimageshelf");
		intent.putExtra("book.id", client.getCatalogBook(aBookId));
		context.sendBroadcast(intent);
	}

	/**
	 * Position 0 means no category filter. Sort and keyword are reset, but offset is not, so the
	 * refetch stays on the current page.
	 */
	@Override
	public void filterByCategory(int position, String qualifier) {
		sortType = 0;
		keyword = null;
		if (position == 0)
			categoryFilter = null;
		else
			categoryFilter = qualifier;
		refreshPage();

	}

	@Override
	public void filterByCategory(int position, String qualifier, int sortOrder) {
		sortType = sortOrder;
		keyword = null;
		if (position == 0)
			categoryFilter = null;
		else
			categoryFilter = qualifier;
		refreshPage();

	}

	/**
	 * The "format" list takes precedence. For each entry, 0 clears the filter and anything else
	 * applies qualifier, then the page is refetched, so the last entry's filter wins: [0, 2]
	 * refreshes twice and ends filtered by qualifier. Without a format list, "download_status"
	 * selects qualifier, and otherwise the categories are comma-joined, for example [3, 7] gives
	 * "3,7". An empty map changes only sortType and keyword and triggers no refresh.
	 */
	@Override
	public void filterByCategory(HashMap<String, List<Integer>> newFilteritem, String qualifier, int sortOrder) {
		sortType = sortOrder;
		keyword = null;
		if (!newFilteritem.isEmpty()) {
			List<Integer> listForFormat = newFilteritem.get("format");
			List<Integer> listfordownloadStatus = newFilteritem.get("download_status");
			List<Integer> listForCategory = newFilteritem.get("categories");
			if (listForFormat != null) {

				for (int j = 0; j < listForFormat.size(); j++) {
					if (listForFormat.get(j).equals(0))
						categoryFilter = null;
					else
						categoryFilter = qualifier;
					refreshPage();
				}
			} else if (listfordownloadStatus != null || listForCategory != null) {
				categoryFilter = listfordownloadStatus != null ? qualifier : TextUtils.join(",", listForCategory);
				refreshPage();
			}
		}

	}

	@Override
	public String getConnectionId() {
		return null;
	}

	/**
	 * Rounds up to whole rows. For example, 7 items in 3 columns give 2 full rows plus 1 partial,
	 * so 3 rows.
	 */
	@Override
	public int getCount() {
		int modVal = 0;
		int rows = 0;
		modVal = itemsCount % pageColumnCount;
		rows = itemsCount / pageColumnCount;
		if (modVal > 0)
			rows++;
		return rows;
	}

	@Override
	public CoverAd getCoverColl(String clientId) {
		return null;
	}

	/**
	 * One-based display index of the first item. With 6 per page, offset 6 gives 7. Any offset
	 * below one page, including 0, gives 1.
	 */
	@Override
	public int getFirstPosition() {
		return offset >= pageItemCount ? offset + 1 : 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public String getItemId() {
		return null;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * Display index of the last shown item. For example, offset 6 plus 4 fetched items gives 10.
	 */
	@Override
	public int getLastPosition() {
		return offset + itemsCount;
	}

	@Override
	public int getTotalItemsCount() {
		return totalCount;
	}

	/**
	 * A new row is inflated on every call and convertView is not reused. Cell idx of row position
	 * shows items[position * pageColumnCount + idx].
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowLayout row = (RowLayout) LayoutInflater.from(context).inflate(R.layout.store_catalogs_row, parent, false);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxRowHeight);
		row.setLayoutParams(params);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		for (int idx = 0; idx < pageColumnCount; idx++) {
			View view = null;
			view = LayoutInflater.from(context).inflate(R.layout.catalog_item_layout, null);
			view.setLayoutParams(llParams);
			ImageView childImageView = (ImageView) view.findViewById(R.id.store_home_body_book_image);
			// For example, with 7 items, 3 columns and position 2, idx 0 maps to item 6. idx 1
			// maps to 7, which is past the end, so blankCount = 3 - 1 = 2 invisible cells are
			// added and the loop stops, keeping cell widths equal.
			int itemIndex = position * pageColumnCount + idx;
			int modVal = itemsCount % pageColumnCount;
			int blankCount = pageColumnCount - modVal;

			if (itemsCount <= itemIndex) {
				for (int i = 0; i < blankCount; i++) {
					View blank = null;
					blank = LayoutInflater.from(context).inflate(R.layout.catalog_item_layout, null);
					blank.setLayoutParams(llParams);
					blank.setVisibility(View.INVISIBLE);
					row.addView(blank);
					// With no items at all, only one blank is added before stopping.
					if (itemsCount == 0)
						break;
				}
				break;
			}
			CatalogItem item = items.get(itemIndex);
			System.out.println("INSIDE CATALOG ADAPTER" + item);
			// A stored thumbnail URI is read as a local file path. If it is missing, a download
			// request is broadcast with image type 1 and the inflated default image is kept.
			// Decode or file errors are printed and the cell keeps the default image.
			if (item.getThumbImageURI() != null) {
				Uri thumbUri = Uri.parse(item.getThumbImageURI());
				System.out.println("INSIDE CATALOG ADAPTER" + thumbUri);
				try {
					FileInputStream fis = new FileInputStream(thumbUri.getPath());
					childImageView.setImageBitmap(BitmapFactory.decodeStream(fis));
					fis.close();
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.downloadimage");
				intent.putExtra("download.book.id", item.getId());
				intent.putExtra("catalog.image.type", 1);
				intent.putExtra("catalog.image.url", item.getThumbImageDownloadURL());
				context.sendBroadcast(intent);
			}

			TextView book_title = (TextView) view.findViewById(R.id.store_home_book_title);
			if (item.getName() != null)
				book_title.setText(item.getName());

			// Each extra-info entry becomes a "key: value" line, in the map's iteration order.
			Map<String, String> extraInfos = item.getExtraInfos();
			String book_info1 = "";
			for (String key : extraInfos.keySet()) {
				String value = key + ": " + extraInfos.get(key) + "\n";
				book_info1 = book_info1 + value;
			}

			TextView bookInfo1 = (TextView) view.findViewById(R.id.store_home_book_info_1);
			TextView bookInfo2 = (TextView) view.findViewById(R.id.store_home_book_info_2);
			bookInfo1.setText(book_info1);
			// The left pane always opens book info, whatever the download status.
			view.findViewById(R.id.store_home_book_info_leftpane).setOnClickListener(new BookItemListener(BookItemListener.ACTION_BOOK_INFO, item));
			Button buy_book = (Button) view.findViewById(R.id.store_home_book_tap_text);
			buy_book.setOnClickListener(new BookItemListener(BookItemListener.ACTION_DOWNLOAD, item));

			// Button text and style follow the download status
			if ((item.getDownloadStatus() == 7 || item.getDownloadStatus() == 6) && client.isSignedUp()) {
				// Statuses 7 and 6 show Download, 3 shows Downloading, 5 shows Waiting and 2 shows
				// Read, but only for signed-up users. Every other case, including any status when
				// signed out, falls to the Buy branch.
				buy_book.setVisibility(View.VISIBLE);
				buy_book.setBackgroundResource(com.zendanor.ebindia.android.journal.R.drawable.store_button_selector);
				// The label is stored on the item itself, and the button text is read back from
				// it.
				item.setbuttonStatus(context.getResources().getString(R.string.txt_download));
				buy_book.setText(item.getbuttonStatus());
			} else if (item.getDownloadStatus() == 3 && client.isSignedUp()) {
				buy_book.setVisibility(View.VISIBLE);
				buy_book.setBackgroundResource(R.drawable.store_read_button_selector);
				item.setbuttonStatus(context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.btn_downloading));
				buy_book.setText(item.getbuttonStatus());
			} else if (item.getDownloadStatus() == 5 && client.isSignedUp()) {
				buy_book.setVisibility(View.VISIBLE);
				buy_book.setBackgroundResource(R.drawable.store_read_button_selector);
				item.setbuttonStatus(context.getResources().getString(R.string.waiting));
				buy_book.setText(item.getbuttonStatus());
			} else if (item.getDownloadStatus() == 2 && client.isSignedUp()) {
				buy_book.setVisibility(View.VISIBLE);
				buy_book.setBackgroundResource(R.drawable.store_read_button_selector);
				buy_book.refreshDrawableState();
				item.setbuttonStatus("  " + context.getResources().getString(R.string.btn_read) + "  ");
				buy_book.setText(item.getbuttonStatus());
			} else {
				// The Buy button is hidden with GONE, not INVISIBLE, when the client disables
				// buying, so it takes no space in the cell.
				item.setbuttonStatus("  " + context.getResources().getString(R.string.btn_buy) + "  ");
				buy_book.setText(item.getbuttonStatus());
				buy_book.setText(item.getbuttonStatus());
				buy_book.setBackgroundResource(R.drawable.store_buy_button_selector);
				if (client.isBuyButtonEnabled())
					buy_book.setVisibility(View.VISIBLE);
				else
					buy_book.setVisibility(View.GONE);
			}

			// The download listener was already attached when the button was found. This branch
			// only reattaches it, or swaps the background when the time setting changed.
			if (!isTimeSettingChanged) // no time change happened, normal flow
				buy_book.setOnClickListener(new BookItemListener(BookItemListener.ACTION_DOWNLOAD, item));
			else
				buy_book.setBackgroundResource(R.drawable.disable_button_selector);

			row.addView(view);
			// Draws a 1-pixel divider after every cell except the last column. With 3 columns,
			// dividers follow idx 0 and idx 1.
			int cnt = pageColumnCount;
			if (cnt > 1) {
				cnt--;
				if (cnt != idx) {
					View lineView = new View(context);
					lineView.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
					lineView.setBackgroundResource(com.zendanor.client.android.commons.R.color.grainsboro);
					row.addView(lineView);
				}
			}
		}
		/* Catalog Sync */
		if (!mGooglePreferences.getCatalogUpdate()) {
			// Runs on each getView call until the catalog-update flag is true. Each bookshelf
			// item's id, name, format, short title and image URLs are copied into a new
			// CatalogItem and passed to the storage query. A null bookshelf list leaves the flag
			// false, so the sync is attempted again on the next row. An empty list sets it at
			// once.
			List<ShelfItem> mBookshelfItem = mDBController.getBookshelfItems();
			CatalogItem catalogItem;
			for (ShelfItem item : nullCheckShelfItem(mBookshelfItem)) {
				catalogItem = new CatalogItem();
				catalogItem.setId(item.getId());
				catalogItem.setName(item.getName());
				catalogItem.setFormat(item.getFormat());
				catalogItem.setShortTitle(item.getShortTitle());
				catalogItem.setMediumImageDownloadURL(item.getMediumImageDownloadURL());
				catalogItem.setThumbImageDownloadURL(item.getThumbImageDownloadURL());
				mDBController.queryCatalogBookTable(85, item.getFormat(), false, item.getId(), catalogItem);
				mGooglePreferences.setCatalogUpdate(true);
				Log.i(TAG, "getView------ : " + "UPDATED SUCCESSFULLY " + item.getFormat());
			}
			if (mBookshelfItem != null) {
				mGooglePreferences.setCatalogUpdate(true);
				Log.i(TAG, "getView------ : " + "UPDATED SUCCESSFULLY ");
			}
		}
		/* Catalog Sync End */
		return row;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Depends on page geometry, not on fetched items. A page with zero items still reports
	 * non-empty when viewCount is positive.
	 */
	@Override
	public boolean isEmpty() {
		return viewCount == 0;
	}

	/**
	 * Rows are not selectable. Clicks reach the per-cell listeners attached in getView instead.
	 */
	@Override
	public boolean isEnabled(int arg0) {
		return false;
	}

	/**
	 * With 6 per page and a total of 14: page 1 checks 6 < 14 and moves to offset 6; page 2 checks
	 * 12 < 14 and moves to offset 12; page 3 checks 18 < 14 and stops. totalCount is the filtered
	 * count from the last fetch.
	 */
	@Override
	public void moveNext() {
		if (currentPage * pageItemCount < totalCount) {
			offset += pageItemCount;
			fetchData(offset);
			currentPage++;
			mDataSetObservable.notifyChanged();
		}

	}

	/**
	 * currentPage is decremented even when offset is already 0, which keeps the two in step only
	 * while they started consistent.
	 */
	@Override
	public void movePrevious() {
		if (currentPage > 1) {
			if (offset > 0)
				offset -= pageItemCount;
			fetchData(offset);
			currentPage--;
			mDataSetObservable.notifyChanged();
		}
	}

	@Override
	public void refreshAdapter() {

	}

	/**
	 * Refetches at the current offset. The StoreHome navigation update runs only when the full
	 * constructor supplied one.
	 */
	@Override
	public void refreshPage() {
		fetchData(offset);
		mDataSetObservable.notifyChanged();
		if (storehome != null)
			storehome.updateNavigationStatus();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver arg0) {
		mDataSetObservable.registerObserver(arg0);

	}

	@Override
	public void setConnectionId(String clientId) {

	}

	/**
	 * Sets the page number without fetching. A caller should pair it with setOffSet and then
	 * refreshPage.
	 */
	@Override
	public void setCurrentPage(int pageNo) {
		currentPage = pageNo;

	}

	@Override
	public void setItemId(String itemId) {

	}

	/**
	 * Sets the start index without fetching. The next fetchData, refreshPage or page move uses it.
	 */
	@Override
	public void setOffSet(int offSet) {
		offset = offSet;

	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * Checks run in order and later matches overwrite earlier ones. For sortOrder 3 every check
	 * matches, so the filter ends as "eight". Orders 0, 5 and 6 clear it, 1, 2 and 11 through 14
	 * pick their own value, and any other value, such as 4, keeps the previous filter.
	 */
	@Override
	public void sortBy(int sortOrder, String keyword) {
		this.sortType = sortOrder;
		this.keyword = keyword;
		if (sortOrder == 0 || sortOrder == 3 || sortOrder == 5 || sortOrder == 6)
			categoryFilter = null;
		if (sortOrder == 1 || sortOrder == 3)
			categoryFilter = "one";
		if (sortOrder == 2 || sortOrder == 3)
			categoryFilter = "two";
		if (sortOrder == 11 || sortOrder == 3)
			categoryFilter = "five";
		if (sortOrder == 12 || sortOrder == 3)
			categoryFilter = "six";
		if (sortOrder == 13 || sortOrder == 3)
			categoryFilter = "seven";
		if (sortOrder == 14 || sortOrder == 3)
			categoryFilter = "eight";
		refreshPage();

	}

	/**
	 * Position 0 takes sortCategoryValue as the sort type, and any other position is used as the
	 * sort type directly. The filter follows the same overwrite order as sortBy, without a case
	 * for 11, so position 3 ends with "eight".
	 */
	@Override
	public void sortBy(int position, String keyword, int sortCategoryValue) {
		if (position == 0)
			this.sortType = sortCategoryValue;
		else
			this.sortType = position;
		this.keyword = keyword;
		if (position == 0 || position == 3)
			categoryFilter = null;
		if (position == 1 || position == 3)
			categoryFilter = "one";
		if (position == 2 || position == 3)
			categoryFilter = "two";
		if (position == 12 || position == 3)
			categoryFilter = "six";
		if (position == 13 || position == 3)
			categoryFilter = "seven";
		if (position == 14 || position == 3)
			categoryFilter = "eight";
		refreshPage();

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver arg0) {
		mDataSetObservable.unregisterObserver(arg0);

	}

	/**
	 * Geometry changes do not refetch. itemsCount keeps the size fetched under the old page size
	 * until the next fetch, while getCount immediately uses the new column count.
	 */
	@Override
	public void update(int pageItemCount, int pageColumnCount, int maxRowHeight) {
		this.pageColumnCount = pageColumnCount;
		this.pageItemCount = pageItemCount;
		this.maxRowHeight = maxRowHeight;
		viewCount = pageItemCount / pageColumnCount;
		mDataSetObservable.notifyChanged();

	}

	@Override
	public void updateprogress(String id, String progress) {

	}

	/**
	 * Each cell gets one instance per clickable view. ACTION_DOWNLOAD has no case of its own and
	 * is handled by the default branch of onClick.
	 */
	class BookItemListener implements View.OnClickListener {
		public static final int ACTION_DOWNLOAD = 1;
		public static final int ACTION_DELETE = 0;
		public static final int ACTION_BOOK_INFO = 2;

		private CatalogItem item;
		private int action;

		public BookItemListener(int action, CatalogItem item) {
			this.item = item;
			this.action = action;
		}

		/**
		 * Resizes the dialog window to wrap its content. It has to run after show, once the window
		 * attributes exist.
		 */
		private void doKeepDialog(Dialog dialog) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setAttributes(lp);
		}

		/**
		 * Counts a connecting network as available. Any exception while querying connectivity
		 * yields false.
		 */
		boolean isNetworkAvailable() {
			try {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm.getActiveNetworkInfo();
				return ni != null ? ni.isConnectedOrConnecting() : false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * For downloads, signed-out users go to the product page. Statuses 7, 3 and 6 broadcast a
		 * download request and record an analytics event when a network is available. Status 2
		 * opens the local file, 5 does nothing, and any other status opens the product page.
		 */
		@Override
		public void onClick(View v) {
			if (Logger.isDebugLevel())
				Logger.debug(getClass(), " Sending Tap intent  =" + v.getId());
			switch (action) {

			case ACTION_BOOK_INFO:
				if (Logger.isDebugLevel())
					Logger.debug(getClass(), " Show Bookinfo ");
				Intent infoIntent = new Intent(context, BookInfo.class);
				infoIntent.putExtra("app.bookid", item);
				context.startActivity(infoIntent);
				break;

			case ACTION_DELETE:
				if (Logger.isDebugLevel())
					Logger.debug(getClass(), " Sending Bookself Item delete Intent =" + v.getId());
				break;

			default:
				if (!client.isSignedUp()) {
					client.openProductPage(item.getProductURL());
					return;
				}

				if (item.getDownloadStatus() == 7 || item.getDownloadStatus() == 3 || item.getDownloadStatus() == 6)
				{

					if(!isNetworkAvailable()){

						showAlert(context.getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available),
								context.getResources().getString(com.zendanor.audioebookreader.R.string.network));
						return;
					}else{
						Logger.debug(getClass(), " Sending Bookself Item  file download Intent =" + v.getId());
						Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
						intent.putExtra("book.id", item);
						context.sendBroadcast(intent);

						Map<String, String> bookdetails = new HashMap<String, String>();
						bookdetails.put("BOOK_ID", item.getId());
						FlurryImpl.recordAnalytics("BOOK_DOWNLOAD", bookdetails);
						return;
					}
				} else if (item.getDownloadStatus() == 2)
				{

					// The stored value is split on '@', with field 1 read as the key and field 2
					// as the IV. A value with fewer than three fields throws here.
					if (pendingDownloadPreferences.contains(item.getId())) {
						String keyOf_status = pendingDownloadPreferences.getString(item.getId(), "");
						key_string = keyOf_status.split("@")[1];
						iv_string = keyOf_status.split("@")[2];
					}

					// The image-shelf configuration request is sent before the book is opened, for
					// both PDF and EPUB.
					downloadImageShelfConfigFile(item.getId());
					if (item.isPDF()) {
						Toast.makeText(context, context.getResources().getString(com.zendanor.ebindia.android.videobook.R.string.opening_book), Toast.LENGTH_LONG).show();
						Bundle bundle = new Bundle();
						System.out.println("Inside On Post Execute  PDF Block");
						File file = new File(item.getDownloadedFileLocation());
						Uri uri = Uri.fromFile(file);
						
						try {
							// Builds a viewer config with annotation, form, measurement and
							// redaction tools disabled and undo/redo hidden, then opens the
							// viewer. Any exception is printed and swallowed.
							ToolManagerBuilder toolMgrBuilder = ToolManagerBuilder.from().disableToolModes(
										ToolManager.ToolMode.AREA_MEASURE_CREATE,  // The build-in area measurement tool.
	                                    ToolManager.ToolMode.ARROW_CREATE,         // The build-in arrow annotation tool.
	                                    ToolManager.ToolMode.CALLOUT_CREATE,       // The build-in callout annotation tool.
	                                    ToolManager.ToolMode.CLOUD_CREATE,         // The build-in cloud annotation tool.
	                                    ToolManager.ToolMode.DIGITAL_SIGNATURE,    // The build-in digital signature tool.
	                                    ToolManager.ToolMode.FILE_ATTACHMENT_CREATE, // The build-in file attachment (and sound) annotation tool.
	                                    ToolManager.ToolMode.FORM_FILL,            // The build-in form filling annotation tool.
	                                    ToolManager.ToolMode.FORM_CHECKBOX_CREATE, // The build-in form field tool for creating a checkbox field.
	                                    ToolManager.ToolMode.FORM_SIGNATURE_CREATE, // The build-in form field tool for creating a signature field.
	                                    ToolManager.ToolMode.FORM_TEXT_FIELD_CREATE, // The build-in form field tool for creating a text field.
	                                    ToolManager.ToolMode.FORM_RADIO_GROUP_CREATE, // The build-in form field tool for creating a radio group field.
	                                    ToolManager.ToolMode.FORM_COMBO_BOX_CREATE, // The build-in form field tool for creating a combo box field.
	                                    ToolManager.ToolMode.FORM_LIST_BOX_CREATE, // The build-in form field tool for creating a list box field.
	                                    ToolManager.ToolMode.FREE_HIGHLIGHTER,     // The build-in free highlighter annotation tool.
	                                    ToolManager.ToolMode.INK_CREATE,           // The build-in ink annotation tool.
	                                    ToolManager.ToolMode.INK_ERASER,           // The build-in ink eraser tool.
	                                    ToolManager.ToolMode.LINE_CREATE,          // The build-in line annotation tool.
	                                    ToolManager.ToolMode.LINK_ACTION,          // The built-in link action tool.
	                                    ToolManager.ToolMode.OVAL_CREATE,          // The build-in oval annotation tool.
	                                    ToolManager.ToolMode.PAN,                  // The build-in pan tool.
					                    ToolManager.ToolMode.POLYGON_CREATE,       // The build-in polygon annotation tool.
	                                    ToolManager.ToolMode.POLYLINE_CREATE,      // The build-in polyline annotation tool.
	                                    ToolManager.ToolMode.PERIMETER_MEASURE_CREATE,  // The built-in perimeter measurement tool.
	                                    ToolManager.ToolMode.RECT_LINK,            // The built-in link annotation tool.
	                                    ToolManager.ToolMode.RECT_CREATE,          // The build-in rectangular annotation tool.
	                                    ToolManager.ToolMode.RECT_REDACTION,       // The build-in rectangular redaction tool.
	                                    ToolManager.ToolMode.RICH_MEDIA,           // The build-in rich media annotation tool.
					                    ToolManager.ToolMode.RULER_CREATE,             // The built-in ruler (distance measurement) annotation tool.
	                                    ToolManager.ToolMode.RUBBER_STAMPER,       // The build-in rubber stamp annotation tool.
	                                    ToolManager.ToolMode.SIGNATURE,            // The build-in annotation signature tool.
	                                    ToolManager.ToolMode.SOUND_CREATE,             // The built-in sound annotation creation tool.
	                                    ToolManager.ToolMode.STAMPER,              // The build-in stamper annotation tool.
	                                    ToolManager.ToolMode.TEXT_CREATE,          // The build-in text annotation tool which is similar to a typewriter.
	                                    ToolManager.ToolMode.TEXT_LINK_CREATE,     // The build-in text link annotation tool which is used to create URL links that can be activated in viewer mode.
	                                    ToolManager.ToolMode.ANNOT_EDIT_RECT_GROUP,      // The tool is used to select annotations and bring up the annot_edit_toolbar.
	                                    ToolManager.ToolMode.TEXT_REDACTION)       // The built-in rectangular redaction tool.
								.setShowUndoRedo(false);

														
								ViewerConfig config;		
									config = new ViewerConfig.Builder()
																										
									.multiTabEnabled(false)
									.showShareOption(false)
									.showPrintOption(false)
									.showEditPagesOption(false)
									.thumbnailViewEditingEnabled(false)
									.showSaveCopyOption(false)
									.showCropOption(false)
									.useSupportActionBar(false)
									.annotationsListEditingEnabled(false)
									.showOpenFileOption(true)
									.showOpenUrlOption(true)
									.toolManagerBuilder(toolMgrBuilder)
									.showFormToolbarOption(false)
									.showViewLayersToolbarOption(false)
									.showCloseTabOption(false)
									.showEditMenuOption(false)
									.showReflowOption(false)
									.showAnnotationToolbarOption(false)//add annotation button disabled
									.toolbarTitle("")
									.tabletLayoutEnabled(false)
									.pageNumberIndicatorPosition(2)
									.userBookmarksListEditingMode(6)
									.hideViewModeItems(
										ViewModePickerDialogFragment.ViewModePickerItems.ITEM_ID_REFLOW,
								ViewModePickerDialogFragment.ViewModePickerItems.ITEM_ID_FACING_COVER,
								ViewModePickerDialogFragment.ViewModePickerItems.ITEM_ID_ROTATION,
								ViewModePickerDialogFragment.ViewModePickerItems.ITEM_ID_USERCROP)
									
									.build();
							// Opens the local PDF through SoldeBexActivity with the book id, file
							// path and the key read from preferences.
							SoldeBexActivity.openDownloaded(context, client, item.getId(), item.getDownloadedFileLocation(), key_string);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (item.isEPUB()) {
						Toast.makeText(context, context.getResources().getString(com.zendanor.ebindia.android.videobook.R.string.opening_book), Toast.LENGTH_LONG).show();
						Intent ebookIntent = new Intent();
						ebookIntent.setClass(context, ReaderActivity.class);
						// Reordering to front brings an existing reader activity forward instead
						// of stacking a new one. The book id is sent under two extra keys, along
						// with the item itself.
						ebookIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						ebookIntent.putExtra("com.zendanor.ebindia.android.bookstore.reader.catalog", item.getId());
						ebookIntent.putExtra("app.bookid", item.getId());
						ebookIntent.putExtra("app.mybookshelfitem", item);
						context.startActivity(ebookIntent);
					} else
						Toast.makeText(context, R.string.file_not_supported, Toast.LENGTH_LONG).show();
					return;

				} else if (item.getDownloadStatus() == 5)
					return;
				else {
					client.openProductPage(item.getProductURL());
				}
			}
		}

		/**
		 * The alert can only be closed with its OK button. doKeepDialog runs after show so the
		 * shown window wraps its content.
		 */
		public void showAlert(String message, String title) {

			AlertDialog alertDialog = new AlertDialog.Builder(context).setIcon(com.zendanor.audioebookreader.R.drawable.ic_dialog_alert).setTitle(title).setMessage(message)
					.setPositiveButton(com.zendanor.ebindia.android.journal.R.string.password_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					}).setCancelable(false).show();
			doKeepDialog(alertDialog);
		}

		/**
		 * Builds a similar non-cancelable alert with a single OK button, shown at its default
		 * window size.
		 */
		public void showAlertMessage(String message, String title) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message).setCancelable(false).setNegativeButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
