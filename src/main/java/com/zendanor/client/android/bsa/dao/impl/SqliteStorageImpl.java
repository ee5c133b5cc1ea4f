/*
 * Persists the app's reading data behind the Controller interface: settings, catalogue and shelf
 * books, journal hierarchies, categories, image shelves, reader selections, and copy and print
 * policies. Most reads and writes go through the ContentResolver to provider URIs, while the
 * tables reached by SQL alone use the writable database of one SQLLiteHelper shared by every
 * instance. Rows become model objects through paired builders: catalogValues and fillCatalog for
 * catalogue columns, which shelfValues and shelfItem extend for shelf rows. List queries share
 * filter for their WHERE clause and order for their ORDER BY, and the journal methods walk parent
 * links upward one step at a time through parentOf.
 */
package com.zendanor.client.android.bsa.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.BookCopyData;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.CopyCountData;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.client.android.bsa.provider.AccountCopyConfiguration;
import com.zendanor.client.android.bsa.provider.AdditionalInfos;
import com.zendanor.client.android.bsa.provider.BookCopyConfiguration;
import com.zendanor.client.android.bsa.provider.Bookshelfs;
import com.zendanor.client.android.bsa.provider.Catalogs;
import com.zendanor.client.android.bsa.provider.Categories;
import com.zendanor.client.android.bsa.provider.EbookBaseColumns;
import com.zendanor.client.android.bsa.provider.ImageShelf;
import com.zendanor.client.android.bsa.provider.IpefToBook;
import com.zendanor.client.android.bsa.provider.PrintConfiguration;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.client.android.bsa.provider.Settings;
import com.zendanor.client.android.epub3.Controller;
import com.zendanor.epub.vo.ImageShelfVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Storage over the AppnameProvider content URIs; the tables that have no URI (copy counts, journal
 * links, article details and favourites) and the joins go straight to the SQLLiteHelper database.
 */
public class SqliteStorageImpl implements Controller {

	/**
	 * Links an issue or article id (_id) to its parent's id (productParentId) and its productType.
	 * saveJournalLink fills it, parentOf walks it upward, and the CHILDREN join reads it downward.
	 */
	private static final String JOURNAL_TABLE = "BookshelfToJournal";
	/**
	 * Holds key/value rows per article id. insertArticleDetails writes them, and withArticleData
	 * reads them back in order_list order.
	 */
	private static final String ARTICLE_INFO_TABLE = "articleinfo";
	/**
	 * Holds at most one favourite row per article id, with its journal (_parent_id), a status text
	 * and a lastUpdated time, as insert_update_favouirtes keeps it.
	 */
	private static final String FAVOURITE_TABLE = "articlefavourite";
	/** Columns that a bookshelf filter map (BaseActivity.map) may name. */
	private static final List<String> FILTER_COLUMNS = java.util.Arrays.asList(
			EbookBaseColumns._FORMAT, EbookBaseColumns._ITEM_TYPE, EbookBaseColumns._DOWNLOAD_STATUS, EbookBaseColumns._CATEGORIES);

	private final Context context;
	/**
	 * Every provider URI goes through this resolver. The one-argument constructor takes the
	 * context's own resolver.
	 */
	private final ContentResolver resolver;
	/**
	 * This is the helper that helperFor shares. db() opens its writable database for the tables
	 * that have no URI.
	 */
	private final SQLLiteHelper helper;

	/** One helper (one connection pool) per application, however many storages the screens build. */
	private static SQLLiteHelper sharedHelper;
	/**
	 * The application context that sharedHelper was built for. When a different application
	 * context arrives, the helper is replaced, so a storage never gets a helper tied to an older
	 * context.
	 */
	private static Context sharedFor;

	/**
	 * The resolver is taken apart from the context, so a caller may pass one other than the
	 * context's own. The helper always comes from helperFor, never from a new SQLLiteHelper built
	 * here.
	 */
	public SqliteStorageImpl(Context context, ContentResolver resolver) {
		this.context = context;
		this.resolver = resolver;
		this.helper = helperFor(context);
	}

	/**
	 * The method is synchronized on the class, so two screens that build storages at the same
	 * moment cannot create two helpers. The application context is preferred because it lives as
	 * long as the process. A context whose getApplicationContext returns null is used as it is.
	 */
	private static synchronized SQLLiteHelper helperFor(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A helper is built only when none exists yet or when the application context differs from
		// the cached one. For the same application, every call returns the same object.
		if (sharedHelper == null || sharedFor != app) {
			sharedHelper = new SQLLiteHelper(app);
			sharedFor = app;
		}
		return sharedHelper;
	}

	/**
	 * Convenience form: the resolver comes from the context.
	 */
	public SqliteStorageImpl(Context context) {
		this(context, context.getContentResolver());
	}

	// ---------------------------------------------------------------- helpers

	private SQLiteDatabase db() {
		// The database is asked for on every call instead of being cached. SQLiteOpenHelper hands
		// back its already open database after the first open, so repeated calls cost little.
		return helper.getWritableDatabase();
	}

	/**
	 * Each bound value becomes its String.valueOf text for selectionArgs, so ints, longs and
	 * floats can be passed directly. For example, args(7, 2.5f) gives {"7", "2.5"}, and a null
	 * value gives the text "null", not SQL NULL.
	 */
	private static String[] args(Object... values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = String.valueOf(values[i]);
		return result;
	}

	/**
	 * Reads a column by name. The result is null both when the cursor lacks the column (index -1)
	 * and when the value is SQL NULL, so queries with a narrower projection still fill the model
	 * without failing.
	 */
	private static String text(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return (i < 0 || c.isNull(i)) ? null : c.getString(i);
	}

	/**
	 * Follows the same rule as text but gives 0 for a missing or NULL column. A stored 0 and
	 * nothing stored therefore look alike, which is why shelfItem checks has before it reads the
	 * last read page.
	 */
	private static int number(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return (i < 0 || c.isNull(i)) ? 0 : c.getInt(i);
	}

	/**
	 * True only when the column exists in the cursor and its value is not NULL.
	 */
	private static boolean has(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i >= 0 && !c.isNull(i);
	}

	/**
	 * Counts rows by asking the provider for the single projection COUNT(*); a cursor with no row
	 * gives 0. The cursor is closed in finally, so an exception while reading does not leave it
	 * open.
	 */
	private int count(Uri uri, String selection, String[] selectionArgs) {
		Cursor c = resolver.query(uri, new String[] { "COUNT(*)" }, selection, selectionArgs, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Runs raw SQL on the shared database and is true when the query returns at least one row.
	 */
	private boolean exists(String sql, String... selectionArgs) {
		Cursor c = db().rawQuery(sql, selectionArgs);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * Collects one column from every row and closes the cursor, so callers can pass a fresh query
	 * straight in. A row holding NULL adds a null entry, and the list keeps row order and
	 * duplicates.
	 */
	private static List<String> strings(Cursor c, String column) {
		List<String> result = new ArrayList<String>();
		try {
			while (c.moveToNext())
				result.add(text(c, column));
		} finally {
			c.close();
		}
		return result;
	}

	/**
	 * Takes the row id from the URI that the provider returns on insert, using ContentUris.parseId
	 * on its last path segment. A null URI (failed insert) gives -1. The cast keeps the low 32
	 * bits of the long id.
	 */
	private static int rowId(Uri inserted) {
		return inserted == null ? -1 : (int) ContentUris.parseId(inserted);
	}

	// ---------------------------------------------------------------- settings

	@Override
	public Map<String, String> getSettings(String type) {
		// Only the first matching row is read. addSetting updates before it inserts, so one row
		// per key is expected.
		Cursor c = resolver.query(Settings.CONTENT_URI, null, Settings._KEY + " = ?", args(type), null);
		try {
			// A missing key gives null rather than an empty map, and getServerCpUrlSettings
			// depends on that.
			if (!c.moveToFirst())
				return null;
			Map<String, String> result = new HashMap<String, String>();
			// The map holds only the key that was asked for, mapped to its stored value, which may
			// itself be null.
			result.put(type, text(c, Settings._VALUE));
			return result;
		} finally {
			c.close();
		}
	}

	@Override
	public String getServerCpUrlSettings(String key) {
		// The result is null both for an unknown key and for a key stored with a null value.
		Map<String, String> setting = getSettings(key);
		return setting == null ? null : setting.get(key);
	}

	@Override
	public Map<String, String> getAllSettings() {
		// Rows are sorted by _id, so if a key appears in more than one row, the later row's value
		// overwrites the earlier one in the map.
		Cursor c = resolver.query(Settings.CONTENT_URI, null, null, null, Settings._ID);
		try {
			// An empty table gives null, not an empty map, so callers must test for null before
			// iterating.
			if (c.getCount() == 0)
				return null;
			Map<String, String> result = new HashMap<String, String>();
			while (c.moveToNext())
				result.put(text(c, Settings._KEY), text(c, Settings._VALUE));
			return result;
		} finally {
			c.close();
		}
	}

	@Override
	public int addSettings(Map<String, String> settings) {
		// Each key counts 1 whether it was inserted or updated, so the result equals the map size
		// when every write succeeds. An empty map gives 0.
		int added = 0;
		for (Map.Entry<String, String> entry : settings.entrySet())
			added += addSetting(entry.getKey(), entry.getValue());
		return added;
	}

	/** Keeps one row per key: an existing key is updated. */
	@Override
	public int addSetting(String name, String value) {
		// The update comes first. A stored key is changed in place, and a row is inserted only
		// when no row matched. Calling this twice with the same name therefore still leaves one
		// row.
		if (updateSetting(name, value) > 0)
			return 1;
		ContentValues values = new ContentValues();
		values.put(Settings._KEY, name);
		values.put(Settings._VALUE, value);
		// The result is 0 when the provider returns no URI for the insert.
		return resolver.insert(Settings.CONTENT_URI, values) == null ? 0 : 1;
	}

	@Override
	public int updateSetting(String type, String value) {
		ContentValues values = new ContentValues();
		values.put(Settings._VALUE, value);
		// Returns the number of rows changed. A result of 0 is what tells addSetting that the key
		// is new.
		return resolver.update(Settings.CONTENT_URI, values, Settings._KEY + " = ?", args(type));
	}

	@Override
	public int deleteSetting(String type) {
		// Deletes every row with that key and returns how many were removed.
		return resolver.delete(Settings.CONTENT_URI, Settings._KEY + " = ?", args(type));
	}

	// ---------------------------------------------------------------- catalogue (ebooks)

	private ContentValues catalogValues(CatalogItem book) {
		// Shared by catalogue and shelf writes, since shelfValues starts from it. The id is part
		// of the values, so an update through these values rewrites _id with the same id. A null
		// field is written as NULL.
		ContentValues v = new ContentValues();
		v.put(EbookBaseColumns._ID, book.getId());
		v.put(EbookBaseColumns._NAME, book.getName());
		v.put(EbookBaseColumns.isNew, book.getIsNewAsInt());
		v.put(EbookBaseColumns._DESCRIPTION, book.getDescription());
		v.put(EbookBaseColumns._SHORT_TITLE, book.getShortTitle());
		v.put(EbookBaseColumns._FORMAT, book.getFormat());
		v.put(EbookBaseColumns._RATING, book.getRating());
		v.put(EbookBaseColumns._PUBLISHED_DATE, book.getPublishedDate());
		v.put(EbookBaseColumns._CATEGORIES, book.getCategories());
		v.put(EbookBaseColumns._THUMB_IMAGE_URL, book.getThumbImageDownloadURL());
		v.put(EbookBaseColumns._MEDIUM_IMAGE_URL, book.getMediumImageDownloadURL());
		v.put(EbookBaseColumns._THUMB_IMAGE_URI, book.getThumbImageURI());
		v.put(EbookBaseColumns._MEDIUM_IMAGE_URI, book.getMediumImageURI());
		v.put(EbookBaseColumns._ANDROID_MARKET_ID, book.getAndroidMarketId());
		v.put(EbookBaseColumns._DOWNLOAD_STATUS, book.getDownloadStatus());
		v.put(EbookBaseColumns._DOWNLOAD_PERCENTAGE, book.getDownloadPercentage());
		v.put(EbookBaseColumns._DOWNLOADED_FILE_LOCATION, book.getDownloadedFileLocation());
		return v;
	}

	/**
	 * Reads the catalogue columns into any CatalogItem, ShelfItem included. It then runs a second
	 * provider query for the book's additional info rows and adds each key/value pair to the
	 * item's extra infos map, so every row read costs one extra query.
	 */
	private void fillCatalog(CatalogItem item, Cursor c) {
		item.setId(text(c, EbookBaseColumns._ID));
		item.setName(text(c, EbookBaseColumns._NAME));
		item.setNew(number(c, EbookBaseColumns.isNew));
		item.setDescription(text(c, EbookBaseColumns._DESCRIPTION));
		item.setShortTitle(text(c, EbookBaseColumns._SHORT_TITLE));
		item.setFormat(number(c, EbookBaseColumns._FORMAT));
		item.setRating(number(c, EbookBaseColumns._RATING));
		item.setPublishedDate(text(c, EbookBaseColumns._PUBLISHED_DATE));
		item.setCategories(text(c, EbookBaseColumns._CATEGORIES));
		item.setThumbImageDownloadURL(text(c, EbookBaseColumns._THUMB_IMAGE_URL));
		item.setMediumImageDownloadURL(text(c, EbookBaseColumns._MEDIUM_IMAGE_URL));
		item.setThumbImageURI(text(c, EbookBaseColumns._THUMB_IMAGE_URI));
		item.setMediumImageURI(text(c, EbookBaseColumns._MEDIUM_IMAGE_URI));
		item.setAndroidMarketId(text(c, EbookBaseColumns._ANDROID_MARKET_ID));
		item.setDownloadStatus(number(c, EbookBaseColumns._DOWNLOAD_STATUS));
		item.setDownloadPercentage(number(c, EbookBaseColumns._DOWNLOAD_PERCENTAGE));
		item.setDownloadedFileLocation(text(c, EbookBaseColumns._DOWNLOADED_FILE_LOCATION));
		// This query must follow setId, because the extras URI is built from the id that was just
		// read.
		Cursor extras = resolver.query(AdditionalInfos.getUri(item.getId()), null, null, null, null);
		try {
			while (extras.moveToNext())
				item.getExtraInfos().put(text(extras, AdditionalInfos._KEY), text(extras, AdditionalInfos._VALUE));
		} finally {
			extras.close();
		}
	}

	/**
	 * Consumes and closes the cursor. An empty cursor gives an empty list, never null.
	 */
	private List<CatalogItem> catalogItems(Cursor c) {
		List<CatalogItem> result = new ArrayList<CatalogItem>();
		try {
			while (c.moveToNext()) {
				CatalogItem item = new CatalogItem();
				fillCatalog(item, c);
				result.add(item);
			}
		} finally {
			c.close();
		}
		return result;
	}

	/** Replaces the additional info rows (catalogs_extras) of a book. */
	private void saveExtras(CatalogItem book) {
		// Deletes straight in the database, then inserts through the provider. The delete clears
		// keys that are no longer sent, so the book ends with exactly the keys of its map. An
		// empty map leaves the book with no extras.
		db().delete(AdditionalInfos.TABLE_NAME, AdditionalInfos._BOOK_ID + " = ?", args(book.getId()));
		for (Map.Entry<String, String> entry : book.getExtraInfos().entrySet()) {
			ContentValues v = new ContentValues();
			v.put(AdditionalInfos._BOOK_ID, book.getId());
			v.put(AdditionalInfos._KEY, entry.getKey());
			v.put(AdditionalInfos._VALUE, entry.getValue());
			resolver.insert(AdditionalInfos.CONTENT_URI, v);
		}
	}

	@Override
	public int addCatlogBook(CatalogItem book) {
		ContentValues values = catalogValues(book);
		// The added date is set only on insert, as millisecond text, and updateCatlogBook leaves
		// it as stored. SORTBY_RECENT orders by this column.
		values.put(EbookBaseColumns._ADDED_DATE, String.valueOf(System.currentTimeMillis()));
		// When the insert fails, the extras are not written and 0 is returned.
		if (resolver.insert(Catalogs.CONTENT_URI, values) == null)
			return 0;
		saveExtras(book);
		return 1;
	}

	/** Inserts new books and updates the ones already stored. */
	@Override
	public int addCatlogBooks(List<CatalogItem> items) {
		// Each item costs a lookup first: known books are updated and new ones are inserted. The
		// sum counts the rows written, so a book that failed adds 0.
		int stored = 0;
		for (CatalogItem item : items)
			stored += (getCatalogitem(item.getId()) == null) ? addCatlogBook(item) : updateCatlogBook(item);
		return stored;
	}

	@Override
	public int updateCatlogBook(CatalogItem book) {
		int rows = resolver.update(Catalogs.CONTENT_URI, catalogValues(book), EbookBaseColumns._ID + " = ?", args(book.getId()));
		// Extras are replaced only when the update reached a row and the item carries some. An
		// item with an empty map keeps the extras already stored.
		if (rows > 0 && !book.getExtraInfos().isEmpty())
			saveExtras(book);
		return rows;
	}

	@Override
	public int deleteCatlogBook(String bookId) {
		// The extras go first, deleted directly in the database. The provider delete then returns
		// the number of catalogue rows removed.
		db().delete(AdditionalInfos.TABLE_NAME, AdditionalInfos._BOOK_ID + " = ?", args(bookId));
		return resolver.delete(Catalogs.CONTENT_URI, EbookBaseColumns._ID + " = ?", args(bookId));
	}

	@Override
	public CatalogItem getCatalogitem(String bookId) {
		// Reads through the book's item URI. Only the first row is used, and no row gives null.
		List<CatalogItem> items = catalogItems(resolver.query(Catalogs.getUri(bookId), null, null, null, null));
		return items.isEmpty() ? null : items.get(0);
	}

	@Override
	public CatalogItem getCatalogBook(String isbn) {
		// The ISBN is looked up as the catalogue id.
		return getCatalogitem(isbn);
	}

	@Override
	public List<CatalogItem> getCatalogBooks() {
		// Returns every catalogue book ordered by the name column, with extras filled.
		return catalogItems(resolver.query(Catalogs.CONTENT_URI, null, null, null, EbookBaseColumns._NAME));
	}

	@Override
	public List<CatalogItem> getCatalogBooks(int start, int limit, int sortBy, String keyword, String categoryId) {
		List<String> selectionArgs = new ArrayList<String>();
		String selection = filter(sortBy, keyword, categoryId, null, selectionArgs);
		// Paging is appended to the sort order string, because the resolver query has no limit
		// parameter. For example, start 40, limit 20 and the default sort give name COLLATE NOCASE
		// ASC LIMIT 20 OFFSET 40. A negative start counts as 0.
		String order = order(sortBy) + " LIMIT " + Math.max(limit, 0) + " OFFSET " + Math.max(start, 0);
		// A limit of 0 or less means no paging, and every matching row comes back.
		if (limit <= 0)
			order = order(sortBy);
		return catalogItems(resolver.query(Catalogs.CONTENT_URI, null, selection,
				selectionArgs.toArray(new String[0]), order));
	}

	@Override
	public int getCategoryCount(int categoryType, String keyword, String categoryId) {
		List<String> selectionArgs = new ArrayList<String>();
		// The code goes through filter, so a content filter code counts only its subset, while a
		// plain sort code adds no condition.
		String selection = filter(categoryType, keyword, categoryId, null, selectionArgs);
		return count(Catalogs.CONTENT_URI, selection, selectionArgs.toArray(new String[0]));
	}

	@Override
	public int getCatalogsCount() {
		return count(Catalogs.CONTENT_URI, null, null);
	}

	/** Rows of the ebooks table; the catalogue sync stops once it holds the server's total. */
	@Override
	public int getEBooksCount(Context mContext) {
		return getCatalogsCount();
	}

	@Override
	public String getCategoriesFromCatalog(Context context, String bookId) {
		// The result is null both for an unknown book and for a book with no categories stored.
		CatalogItem item = getCatalogitem(bookId);
		return item == null ? null : item.getCategories();
	}

	/**
	 * Applies a catalogue change that a sync asks for: operation is Storage.INSERT_TABLE (store the
	 * item, new or known), UPDATE_TABLE (the stored book takes the item's format) or DELETE_TABLE.
	 * The int after it is the caller's product kind (1 for books, else the format); the item already
	 * carries its format.
	 */
	@Override
	public void queryCatalogBookTable(int operation, int productKind, boolean res, String bookId, CatalogItem item) {
		// An operation code other than the three handled here is ignored. The product kind and the
		// boolean are not read.
		if (operation == DELETE_TABLE) {
			deleteCatlogBook(bookId);
		} else if (operation == INSERT_TABLE) {
			// The id argument overwrites the item's own id before storing, so the stored row takes
			// bookId.
			item.setId(bookId);
			// Storing goes through addCatlogBooks, so a book already stored is updated instead of
			// inserted a second time.
			addCatlogBooks(Collections.singletonList(item));
		} else if (operation == UPDATE_TABLE) {
			// Only the format column changes; no other field of the item is written.
			ContentValues values = new ContentValues();
			values.put(EbookBaseColumns._FORMAT, item.getFormat());
			resolver.update(Catalogs.CONTENT_URI, values, EbookBaseColumns._ID + " = ?", args(bookId));
		}
	}

	@Override
	public void updateThumbImage(String bookId, String path) {
		ContentValues values = new ContentValues();
		values.put(EbookBaseColumns._THUMB_IMAGE_URI, path);
		resolver.update(Catalogs.CONTENT_URI, values, EbookBaseColumns._ID + " = ?", args(bookId));
	}

	@Override
	public void updateMediumImage(String bookId, String path) {
		ContentValues values = new ContentValues();
		values.put(EbookBaseColumns._MEDIUM_IMAGE_URI, path);
		resolver.update(Catalogs.CONTENT_URI, values, EbookBaseColumns._ID + " = ?", args(bookId));
		// The shelf row with the same id takes the medium image path too. When no shelf row
		// exists, this update changes 0 rows and nothing fails.
		resolver.update(Bookshelfs.CONTENT_URI, values, EbookBaseColumns._ID + " = ?", args(bookId));
	}

	/** status 0 stores the thumbnail path, any other the medium image path, on the shelf row. */
	@Override
	public int updateBookThumbImage(String bookId, String path, int status) {
		ContentValues values = new ContentValues();
		// Only the shelf row changes. Any status other than 0, such as 1 or 2, picks the medium
		// column, so the thumbnail is chosen only by exactly 0.
		values.put(status == 0 ? EbookBaseColumns._THUMB_IMAGE_URI : EbookBaseColumns._MEDIUM_IMAGE_URI, path);
		return resolver.update(Bookshelfs.CONTENT_URI, values, EbookBaseColumns._ID + " = ?", args(bookId));
	}

	@Override
	public boolean isHavingThumbImage(String bookId) {
		// True when the catalogue row exists and its thumbnail path is not NULL. An empty path
		// still counts as present.
		return count(Catalogs.CONTENT_URI, EbookBaseColumns._ID + " = ? AND " + EbookBaseColumns._THUMB_IMAGE_URI + " IS NOT NULL", args(bookId)) > 0;
	}

	@Override
	public boolean isHavingMediumImage(String bookId) {
		return count(Catalogs.CONTENT_URI, EbookBaseColumns._ID + " = ? AND " + EbookBaseColumns._MEDIUM_IMAGE_URI + " IS NOT NULL", args(bookId)) > 0;
	}

	/**
	 * Builds the WHERE clause shared by the catalogue and bookshelf lists: the sort code may be a
	 * content filter, the keyword matches the title, the category ids (comma-separated; a book in any of them
	 * stays) the categories column, and the map (column name to accepted values) narrows further.
	 */
	@SuppressWarnings("rawtypes")
	private String filter(int sortBy, String keyword, String categoryId, Map map, List<String> selectionArgs) {
		// Starts with an always-true condition so that every later part can begin with AND, and so
		// that TOP_LEVEL_BOOKS can be appended without checks.
		StringBuilder where = new StringBuilder("1 = 1");
		// Sort codes that are not content filters fall to default and add nothing here; order
		// turns them into an ORDER BY clause instead.
		switch (sortBy) {
		case SORTBY_YETTODOWNLOAD:
			where.append(" AND download_status <> ").append(CatalogItem.STATUS_DOWNLOADED);
			break;
		case SORTBY_DOWNLOADED:
			where.append(" AND download_status = ").append(CatalogItem.STATUS_DOWNLOADED);
			break;
		case SORT_BY_E_BOOKS:
			where.append(" AND format IN (5,6,7,8)");
			break;
		case SORT_BY_JOURNALS:
			where.append(" AND format = ").append(ShelfItem.TYPE_JOURNAL);
			break;
		case SORT_BY_VIDEO_BOOKS:
			where.append(" AND format = ").append(ShelfItem.TYPE_VIDEOBOOK);
			break;
		case SORT_BY_ARTICLE:
			where.append(" AND format = ").append(ShelfItem.TYPE_ARTICLE);
			break;
		default:
			break;
		}
		// The keyword is bound three times, once per column. For the keyword art, each argument is
		// %art%, so a name, short title or description that contains it matches. A % or _ inside
		// the keyword acts as a LIKE wildcard.
		if (keyword != null && keyword.length() > 0) {
			where.append(" AND (name LIKE ? OR short_title LIKE ? OR description LIKE ?)");
			String like = "%" + keyword + "%";
			Collections.addAll(selectionArgs, like, like, like);
		}
		// A list such as 12,40 becomes two alternatives, so a book in category 12 or in category
		// 40 is kept.
		if (categoryId != null && categoryId.length() > 0)
			anyOf(where, EbookBaseColumns._CATEGORIES, java.util.Arrays.asList(categoryId.split(",")), selectionArgs);
		// An entry is skipped when its column is not in FILTER_COLUMNS, when its value is not a
		// non-empty List, or when a format list contains 0. A skipped entry narrows nothing. Only
		// listed column names reach the SQL text, and the values are bound as arguments.
		if (map != null) {
			for (Object key : map.keySet()) {
				Object values = map.get(key);
				if (!FILTER_COLUMNS.contains(key) || !(values instanceof List) || ((List) values).isEmpty()
						|| (EbookBaseColumns._FORMAT.equals(key) && ((List) values).contains(0)))
					continue;
				// Each remaining entry adds its own AND group, so entries combine with AND while
				// the values within one entry combine with OR.
				anyOf(where, (String) key, (List) values, selectionArgs);
			}
		}
		return where.toString();
	}

	/** Appends a condition that keeps a row whose column holds any of the values (a category as a whole id). */
	@SuppressWarnings("rawtypes")
	private static void anyOf(StringBuilder where, String column, List values, List<String> selectionArgs) {
		// The categories column holds several ids in one text, so it is matched through
		// IN_CATEGORIES with a LIKE pattern. Any other column is compared for equality.
		boolean like = column.equals(EbookBaseColumns._CATEGORIES);
		where.append(" AND (");
		for (int i = 0; i < values.size(); i++) {
			where.append(i == 0 ? "" : " OR ").append(like ? IN_CATEGORIES : column + " = ?");
			// Wrapping the id in commas makes it match a whole entry. The pattern %,4,% finds 4 in
			// ,4,14, but not in ,14, because the stripped column text is also wrapped in commas.
			selectionArgs.add(like ? "%," + values.get(i) + ",%" : String.valueOf(values.get(i)));
		}
		where.append(")");
	}

	/** A category id matches a whole entry of the categories column (JSON array text, or ids and commas). */
	private static final String IN_CATEGORIES =
			"(',' || REPLACE(REPLACE(REPLACE(REPLACE(categories, ' ', ''), '\"', ''), '[', ''), ']', '') || ',') LIKE ?";

	/**
	 * Maps a sort code to an ORDER BY clause. Names sort case-insensitively, and any unknown code,
	 * filter codes included, falls back to name ascending.
	 */
	private static String order(int sortBy) {
		switch (sortBy) {
		case SORTBY_TITLE_ASC:
		case SORTBY_NAME_ASC:
			return "name COLLATE NOCASE ASC";
		case SORTBY_TITLE_DESC:
		case SORTBY_NAME_DESC:
			return "name COLLATE NOCASE DESC";
		case SORTBY_PUBLISHED_DATE_ASC:
			// Dates are compared as the stored text, so this order follows the dates only as far
			// as their text format sorts that way.
			return "published_date ASC";
		case SORTBY_PUBLISHED_DATE_DSC:
			return "published_date DESC";
		case SORTBY_LIKE:
			return "rating DESC";
		case SORTBY_RECENT:
			// Puts the newest first, using the added date that addCatlogBook and addBookshelfBook
			// write.
			return "added_date DESC";
		default:
			return "name COLLATE NOCASE ASC";
		}
	}

	// ---------------------------------------------------------------- bookshelf

	private ContentValues shelfValues(ShelfItem book) {
		// Starts from the catalogue columns, so a shelf row carries every catalogue field plus the
		// shelf fields below.
		ContentValues v = catalogValues(book);
		v.put(Bookshelfs._ACCOUNT_ID, book.getAccountId());
		v.put(Bookshelfs._FILE_SIZE, book.getFileSize());
		v.put(Bookshelfs._AUTHOR, book.getAuthor());
		v.put(Bookshelfs._LAST_READ_PERCENT, book.getLastReadPercent());
		v.put(Bookshelfs._SITE_ID, book.getSiteId());
		v.put(Bookshelfs._INSTITUTION_ID, book.getInstitutionID());
		v.put(Bookshelfs._UNIQUE_KEY, book.getUniqueKey());
		v.put(Bookshelfs._ENTITLEMENT_URL, book.getEntitlementUrl());
		v.put(Bookshelfs._SERVER_URL, book.getServerUrl());
		v.put(Bookshelfs._ENCRYPTION_KEY, book.getEncKey());
		v.put(Bookshelfs._BOOK_TYPE, book.getBookType());
		v.put(Bookshelfs._USER_ID, book.getUserId());
		v.put(Bookshelfs._DOWNLOAD_DATE, book.getDownloadDate());
		v.put(Bookshelfs._SUBSCRIPTION_START_DATE, book.getSubscriptionStartDate());
		v.put(Bookshelfs._SUBSCRIPTION_END_DATE, book.getSubscriptionEndDate());
		v.put(Bookshelfs._READ_COUNT, book.getReadCount());
		v.put(Bookshelfs._READ_STATUS, book.getReadStatus());
		v.put(Bookshelfs._LAST_READ_PAGE, book.getLastReadPage());
		v.put(Bookshelfs._LAST_READ_DATE, book.getLastReadDate());
		v.put(Bookshelfs._USER_RATING, book.getUserRating());
		v.put(Bookshelfs._PRODUCT_TYPE, book.getProductType());
		v.put(Bookshelfs._ITEM_TYPE, book.getItemType());
		v.put(Bookshelfs._SUBSCRIBED, book.getSubscribed());
		v.put(Bookshelfs._PRODUCT_URL, book.getProductURL());
		v.put(Bookshelfs._DOWNLOAD_ID, book.getDownloadId());
		return v;
	}

	/**
	 * Reads a shelf row, including its catalogue part and extras through fillCatalog, into a new
	 * ShelfItem.
	 */
	private ShelfItem shelfItem(Cursor c) {
		ShelfItem item = new ShelfItem();
		fillCatalog(item, c);
		item.setAccountId(text(c, Bookshelfs._ACCOUNT_ID));
		item.setFileSize(text(c, Bookshelfs._FILE_SIZE));
		item.setAuthor(text(c, Bookshelfs._AUTHOR));
		item.setLastReadPercent(c.getFloat(c.getColumnIndex(Bookshelfs._LAST_READ_PERCENT)));
		item.setSiteId(text(c, Bookshelfs._SITE_ID));
		item.setInstitutionID(text(c, Bookshelfs._INSTITUTION_ID));
		item.setUniqueKey(text(c, Bookshelfs._UNIQUE_KEY));
		item.setEntitlementUrl(text(c, Bookshelfs._ENTITLEMENT_URL));
		item.setServerUrl(text(c, Bookshelfs._SERVER_URL));
		item.setEncKey(text(c, Bookshelfs._ENCRYPTION_KEY));
		item.setBookType(number(c, Bookshelfs._BOOK_TYPE));
		item.setUserId(text(c, Bookshelfs._USER_ID));
		item.setDownloadDate(text(c, Bookshelfs._DOWNLOAD_DATE));
		item.setSubscriptionStartDate(text(c, Bookshelfs._SUBSCRIPTION_START_DATE));
		item.setSubscriptionEndDate(text(c, Bookshelfs._SUBSCRIPTION_END_DATE));
		item.setReadCount(number(c, Bookshelfs._READ_COUNT));
		item.setReadStatus(number(c, Bookshelfs._READ_STATUS));
		// has tells NULL apart from 0 here, so a book never opened keeps a null last read page
		// rather than page 0.
		item.setLastReadPage(has(c, Bookshelfs._LAST_READ_PAGE) ? number(c, Bookshelfs._LAST_READ_PAGE) : null);
		item.setLastReadDate(text(c, Bookshelfs._LAST_READ_DATE));
		item.setUserRating(number(c, Bookshelfs._USER_RATING));
		item.setProductType(text(c, Bookshelfs._PRODUCT_TYPE));
		item.setItemType(number(c, Bookshelfs._ITEM_TYPE));
		item.setSubscribed(text(c, Bookshelfs._SUBSCRIBED));
		item.setProductURL(text(c, Bookshelfs._PRODUCT_URL));
		item.setDownloadId(text(c, Bookshelfs._DOWNLOAD_ID));
		return item;
	}

	/**
	 * Consumes and closes the cursor. No rows give an empty list.
	 */
	private List<ShelfItem> shelfItems(Cursor c) {
		List<ShelfItem> result = new ArrayList<ShelfItem>();
		try {
			while (c.moveToNext())
				result.add(shelfItem(c));
		} finally {
			c.close();
		}
		return result;
	}

	/**
	 * Queries the shelf URI with the given clause and order and converts every row.
	 */
	private List<ShelfItem> shelfItems(String selection, String[] selectionArgs, String order) {
		return shelfItems(resolver.query(Bookshelfs.CONTENT_URI, null, selection, selectionArgs, order));
	}

	/** Records the journal parent of an issue or article in BookshelfToJournal. */
	private void saveJournalLink(ShelfItem book) {
		// Only items that carry a parent id are linked. Top-level books get no row, and that
		// absence is what TOP_LEVEL_BOOKS tests.
		if (book.getProductParentId() == null)
			return;
		ContentValues v = new ContentValues();
		v.put("_id", book.getId());
		v.put("productType", book.getProductType());
		v.put("productParentId", book.getProductParentId());
		// CONFLICT_REPLACE lets an insert that clashes with a table constraint replace the
		// existing row. A later sync of the same issue therefore rewrites its link instead of
		// failing.
		db().insertWithOnConflict(JOURNAL_TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public int addBookshelfBook(ShelfItem book) {
		ContentValues values = shelfValues(book);
		// The added date is set on insert only, as in addCatlogBook.
		values.put(EbookBaseColumns._ADDED_DATE, String.valueOf(System.currentTimeMillis()));
		// Returns the provider's new row id, not a count. Success gives a positive id and failure
		// gives -1.
		int row = rowId(resolver.insert(Bookshelfs.CONTENT_URI, values));
		// Extras and the journal link are written only when the row went in.
		if (row > 0) {
			saveExtras(book);
			saveJournalLink(book);
		}
		return row;
	}

	/** What the device keeps about a shelf book, which a sync of the book from the server leaves alone. */
	private static final String[] LOCAL_STATE = { EbookBaseColumns._DOWNLOAD_STATUS, EbookBaseColumns._DOWNLOAD_PERCENTAGE,
			EbookBaseColumns._DOWNLOADED_FILE_LOCATION, EbookBaseColumns._THUMB_IMAGE_URI, EbookBaseColumns._MEDIUM_IMAGE_URI,
			Bookshelfs._ENCRYPTION_KEY, Bookshelfs._DOWNLOAD_DATE, Bookshelfs._DOWNLOAD_ID, Bookshelfs._LAST_READ_PERCENT,
			Bookshelfs._LAST_READ_PAGE, Bookshelfs._LAST_READ_DATE, Bookshelfs._READ_COUNT, Bookshelfs._READ_STATUS, Bookshelfs._USER_RATING };

	/**
	 * New books are inserted; books already on the shelf take what the server sent and keep their
	 * download and reading state.
	 */
	@Override
	public int addBookshelfBooks(List<ShelfItem> items) {
		int stored = 0;
		for (ShelfItem item : items) {
			// The stored copy decides between insert and merge, and it also supplies the download
			// status checked below.
			ShelfItem stored_ = getBookshelfItem(item.getId());
			if (stored_ == null) {
				// An insert returns a row id, so it is turned into 1 here to keep stored a count.
				stored += addBookshelfBook(item) > 0 ? 1 : 0;
			} else {
				ContentValues values = shelfValues(item);
				// The device-side columns are removed so the update cannot overwrite a download in
				// progress or the reader's position.
				for (String column : LOCAL_STATE)
					values.remove(column);
				// A copy of the key set is iterated because values.remove changes the set. Null
				// fields are dropped, so a server item with gaps leaves those stored values in
				// place.
				for (String column : new ArrayList<String>(values.keySet()))
					if (values.get(column) == null)
						values.remove(column);
				// This is the single exception to LOCAL_STATE: a book whose stored status is 0
				// takes the server's status, and any other stored status is kept.
				if (stored_.getDownloadStatus() == 0)
					values.put(EbookBaseColumns._DOWNLOAD_STATUS, item.getDownloadStatus());
				stored += resolver.update(Bookshelfs.CONTENT_URI, values, EbookBaseColumns._ID + " = ?", args(item.getId()));
				// Extras are replaced on every merge, so an item with an empty map clears the
				// extras stored before.
				saveExtras(item);
				saveJournalLink(item);
			}
		}
		return stored;
	}

	@Override
	public int updateBookshelfBook(ShelfItem book) {
		// Writes every shelf column from the item, nulls included, unlike the merge in
		// addBookshelfBooks. The added date is not in shelfValues, so it keeps its stored value.
		int rows = resolver.update(Bookshelfs.CONTENT_URI, shelfValues(book), EbookBaseColumns._ID + " = ?", args(book.getId()));
		// The journal link is refreshed only when a row was actually updated.
		if (rows > 0)
			saveJournalLink(book);
		return rows;
	}

	@Override
	public int updateCpBookshelfBook(ShelfItem book, Context mContext) {
		return updateBookshelfBook(book);
	}

	@Override
	public int updateBookshelf(List<ShelfItem> items) {
		int rows = 0;
		for (ShelfItem item : items)
			rows += updateBookshelfBook(item);
		return rows;
	}

	/** Callers pass the catalogue categories first and the book id second. */
	@Override
	public int updateBookshelfCPBookCategory(String categories, String bookId) {
		// The value goes to the categories column of the shelf row named by bookId. Arguments
		// passed in the other order would match no row.
		ContentValues values = new ContentValues();
		values.put(EbookBaseColumns._CATEGORIES, categories);
		return resolver.update(Bookshelfs.CONTENT_URI, values, EbookBaseColumns._ID + " = ?", args(bookId));
	}

	@Override
	public ShelfItem getBookshelfItem(String id) {
		// Reads through the shelf item URI built from the id and returns the first row, or null.
		List<ShelfItem> items = shelfItems(resolver.query(Bookshelfs.getUri(id), null, null, null, null));
		return items.isEmpty() ? null : items.get(0);
	}

	@Override
	public ShelfItem getBookshelfItemFromBookshelfTable(String id) {
		return getBookshelfItem(id);
	}

	@Override
	public List<ShelfItem> getBookshelfItems() {
		// Returns every shelf row ordered by name, including journal issues and articles.
		return shelfItems(null, null, EbookBaseColumns._NAME);
	}

	@Override
	public List<ShelfItem> getAllFromBooksTable() {
		// Returns every shelf row in the provider's default order.
		return shelfItems(null, null, null);
	}

	/** Journal issues and articles sit on the shelf table too, but are reached through their journal. */
	private static final String TOP_LEVEL_BOOKS = " AND _id NOT IN (SELECT _id FROM " + JOURNAL_TABLE + ")";

	@Override
	public int getBookselfItemsCount() {
		// Counts only rows without a journal link, the same set that the shelf lists show.
		return count(Bookshelfs.CONTENT_URI, "1 = 1" + TOP_LEVEL_BOOKS, null);
	}

	@Override
	public int getShelfCategoryCount(int shelfType, String keyword, String categoryId) {
		List<String> selectionArgs = new ArrayList<String>();
		// filter's output starts with 1 = 1, so the appended AND from TOP_LEVEL_BOOKS is always
		// well formed.
		String selection = filter(shelfType, keyword, categoryId, null, selectionArgs) + TOP_LEVEL_BOOKS;
		return count(Bookshelfs.CONTENT_URI, selection, selectionArgs.toArray(new String[0]));
	}

	@Override
	public List<ShelfItem> getBookselfItems(int start, int extra, int pageSize, int sortBy, String keyword, String categoryId) {
		// Calls the map-taking form with no filter map.
		return getBookselfItemsNew(start, extra, pageSize, sortBy, null, keyword, categoryId);
	}

	/**
	 * Callers pass the first row, the number of journal issues shown beside the books, the page size,
	 * the sort or filter code, the filter map, the keyword and the category.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public List<ShelfItem> getBookselfItemsNew(int start, int extra, int pageSize, int sortBy, HashMap filterMap, String keyword, String categoryId) {
		List<String> selectionArgs = new ArrayList<String>();
		// Uses the same filter as the catalogue, then keeps only rows without a journal parent.
		String selection = filter(sortBy, keyword, categoryId, filterMap, selectionArgs) + TOP_LEVEL_BOOKS;
		// This code is not in filter's switch. Here it keeps only rows that have an institution
		// id.
		if (sortBy == SORTBY_INSTITUTIONAL_BOOK)
			selection += " AND " + Bookshelfs._INSTITUTION_ID + " IS NOT NULL";
		// This code is likewise known only here and puts the newest download first. Every other
		// code goes through order.
		String order = sortBy == SORTBY_RECENT_DOWNLOAD_BOOK ? Bookshelfs._DOWNLOAD_DATE + " DESC" : order(sortBy);
		// The page grows by the number of issues shown beside the books. For start 0, extra 3 and
		// page size 20, the query asks for LIMIT 23 OFFSET 0. A negative extra counts as 0, and a
		// total of 0 or less returns every row.
		int limit = pageSize + Math.max(extra, 0);
		if (limit > 0)
			order += " LIMIT " + limit + " OFFSET " + Math.max(start, 0);
		return shelfItems(selection, selectionArgs.toArray(new String[0]), order);
	}

	@Override
	public List<ShelfItem> getBookItemsByAccount(Account account) {
		// The account id is matched as text and the result is ordered by name.
		return shelfItems(Bookshelfs._ACCOUNT_ID + " = ?", args(account.getAccountId()), EbookBaseColumns._NAME);
	}

	@Override
	public int getcpbooksItemsCount() {
		return count(Bookshelfs.CONTENT_URI, Bookshelfs._BOOK_TYPE + " = ?", args(ShelfItem.BOOK_TYPE_CP));
	}

	@Override
	public int getCPBooksCount() {
		// Counts rows of either book type, with no top-level test, so journal children of those
		// types are counted too.
		return count(Bookshelfs.CONTENT_URI, Bookshelfs._BOOK_TYPE + " IN (?,?)", args(ShelfItem.BOOK_TYPE_CP, ShelfItem.BOOK_TYPE_CP_USER));
	}

	@Override
	public String getServerUrlFromBookshelf(String bookId) {
		ShelfItem item = getBookshelfItem(bookId);
		return item == null ? null : item.getServerUrl();
	}

	/** Shelf books whose download was queued or running: the ones to resume. */
	@Override
	public List<ShelfItem> getBackup() {
		// Returns rows in either state in the provider's order. Rows already downloaded or never
		// started are left out.
		return shelfItems(EbookBaseColumns._DOWNLOAD_STATUS + " IN (?,?)",
				args(CatalogItem.STATUS_DOWNLOADING, CatalogItem.STATUS_WAITING), null);
	}

	/**
	 * The download services record a book's status and file here, so its catalogue row gets them
	 * too, as updateDownloadStatus gives them.
	 */
	@Override
	public int updateBooksTable(ShelfItem item) {
		ContentValues values = new ContentValues();
		values.put(EbookBaseColumns._DOWNLOAD_STATUS, item.getDownloadStatus());
		values.put(EbookBaseColumns._DOWNLOAD_PERCENTAGE, item.getDownloadPercentage());
		values.put(EbookBaseColumns._DOWNLOADED_FILE_LOCATION, item.getDownloadedFileLocation());
		// The catalogue row is written first, with only the three download columns. When it
		// changes 0 rows, the shelf update still runs, and the shelf count is what is returned.
		resolver.update(Catalogs.CONTENT_URI, values, EbookBaseColumns._ID + " = ?", args(item.getId()));
		// Rewrites the whole shelf row from the item and refreshes its journal link.
		return updateBookshelfBook(item);
	}

	@Override
	public int updateBooksTableEnc(ShelfItem item) {
		ContentValues values = new ContentValues();
		values.put(Bookshelfs._ENCRYPTION_KEY, item.getEncKey());
		// Only the encryption key column of the shelf row changes.
		return resolver.update(Bookshelfs.CONTENT_URI, values, EbookBaseColumns._ID + " = ?", args(item.getId()));
	}

	/** A shelf is an account: the book row takes the shelf id as its account. */
	@Override
	public int addMappingToShelfToBookTable(ShelfToBookMapping item) {
		ContentValues values = new ContentValues();
		// The shelf id is stored as text, so shelf 0 writes "0".
		values.put(Bookshelfs._ACCOUNT_ID, String.valueOf(item.getShelfId()));
		return resolver.update(Bookshelfs.CONTENT_URI, values, EbookBaseColumns._ID + " = ?", args(item.getBookId()));
	}

	@Override
	public int deleteBookFromBooksTable(String isbn) {
		return deleteBookshelfBook(isbn);
	}

	/** Deleting a shelf row also deletes its selections (the schema's trigger). */
	@Override
	public int deleteBookshelfBook(String isbn) {
		// The journal link is removed first, directly in the database. The provider delete then
		// returns the count of shelf rows removed.
		db().delete(JOURNAL_TABLE, "_id = ?", args(isbn));
		return resolver.delete(Bookshelfs.CONTENT_URI, EbookBaseColumns._ID + " = ?", args(isbn));
	}

	/** A book with no account (a retail book) is on my bookshelf, shelf 0, the column's default. */
	@Override
	public int deleteMyBookshelf(int shelfId) {
		// Shelf 0 also takes rows whose account is NULL. For shelfId 0 the clause reads account =
		// '0' OR account IS NULL; for shelf 5 it is only account = '5'.
		return resolver.delete(Bookshelfs.CONTENT_URI, Bookshelfs._ACCOUNT_ID + " = ?"
				+ (shelfId == 0 ? " OR " + Bookshelfs._ACCOUNT_ID + " IS NULL" : ""), args(shelfId));
	}

	@Override
	public int deleteBookshelfItems() {
		// Clears the whole shelf table. Journal links, extras and the catalogue are left as they
		// are.
		return resolver.delete(Bookshelfs.CONTENT_URI, null, null);
	}

	@Override
	public int updateDownloadStatus(String isbn, int status, int progress, String node) {
		// Status and progress go to both tables, so the catalogue and the shelf show the same
		// download state.
		ContentValues values = new ContentValues();
		values.put(EbookBaseColumns._DOWNLOAD_STATUS, status);
		values.put(EbookBaseColumns._DOWNLOAD_PERCENTAGE, progress);
		// A null node keeps the file location already stored.
		if (node != null)
			values.put(EbookBaseColumns._DOWNLOADED_FILE_LOCATION, node);
		// Finishing a download stamps the download date in milliseconds, which
		// SORTBY_RECENT_DOWNLOAD_BOOK orders by.
		if (status == CatalogItem.STATUS_DOWNLOADED)
			values.put(Bookshelfs._DOWNLOAD_DATE, String.valueOf(System.currentTimeMillis()));
		int rows = resolver.update(Bookshelfs.CONTENT_URI, values, EbookBaseColumns._ID + " = ?", args(isbn));
		// The download date is a Bookshelfs column, so it is dropped before the same values go to
		// the catalogue.
		values.remove(Bookshelfs._DOWNLOAD_DATE);
		// The sum counts rows in both tables, so it is 2 when the book is both on the shelf and in
		// the catalogue.
		return rows + resolver.update(Catalogs.CONTENT_URI, values, EbookBaseColumns._ID + " = ?", args(isbn));
	}

	/** Catalogue books no longer on the shelf lose their download state. */
	@Override
	public int updateDownloadStatus() {
		ContentValues values = new ContentValues();
		values.put(EbookBaseColumns._DOWNLOAD_STATUS, CatalogItem.NOT_SUBSCRIBED);
		values.put(EbookBaseColumns._DOWNLOAD_PERCENTAGE, 0);
		values.putNull(EbookBaseColumns._DOWNLOADED_FILE_LOCATION);
		// The subquery names the shelf table directly as bookshelf. Every catalogue row whose id
		// is absent from it is reset, whatever its state was.
		return resolver.update(Catalogs.CONTENT_URI, values, EbookBaseColumns._ID + " NOT IN (SELECT _id FROM bookshelf)", null);
	}

	@Override
	public ArrayList<String> getAllCategoriesFromBookshelf() {
		return distinct(EbookBaseColumns._CATEGORIES);
	}

	@Override
	public ArrayList<String> getAllBooksTypes() {
		return distinct(Bookshelfs._ITEM_TYPE);
	}

	@Override
	public ArrayList<String> getAllBooksformat() {
		return distinct(EbookBaseColumns._FORMAT);
	}

	private ArrayList<String> distinct(String column) {
		// DISTINCT goes into the projection and is aliased to the column name so that strings can
		// read it by that name. NULLs are excluded and the values are sorted by the column.
		Cursor c = resolver.query(Bookshelfs.CONTENT_URI, new String[] { "DISTINCT " + column + " AS " + column },
				column + " IS NOT NULL", null, column);
		return new ArrayList<String>(strings(c, column));
	}

	// ---------------------------------------------------------------- journals

	private static final String CHILDREN = "SELECT b.* FROM bookshelf b JOIN " + JOURNAL_TABLE
			+ " j ON b._id = j._id WHERE j.productParentId = ?";

	/**
	 * Moves one step up the hierarchy: the parent id stored for this id, or null when the id has
	 * no link. Every upward walk below is built on it.
	 */
	private String parentOf(String id) {
		Cursor c = db().rawQuery("SELECT productParentId FROM " + JOURNAL_TABLE + " WHERE _id = ?", args(id));
		List<String> parents = strings(c, "productParentId");
		return parents.isEmpty() ? null : parents.get(0);
	}

	/**
	 * Fills each item in place with its article detail rows, its favourite status and its parent
	 * id, then returns the same list. Each item costs three queries plus parentOf.
	 */
	private List<ShelfItem> withArticleData(List<ShelfItem> items) {
		for (ShelfItem item : items) {
			Cursor info = db().query(ARTICLE_INFO_TABLE, null, "_id = ?", args(item.getId()), null, null, "order_list");
			try {
				while (info.moveToNext())
					item.addExtraMetaInfo(text(info, "key"), text(info, "value"));
			} finally {
				info.close();
			}
			Cursor favourite = db().query(FAVOURITE_TABLE, new String[] { "status" }, "_id = ?", args(item.getId()), null, null, null);
			List<String> status = strings(favourite, "status");
			// No favourite row means not favourite, so the status becomes "0".
			item.setFavouriteStatus(status.isEmpty() ? "0" : status.get(0));
			String parent = parentOf(item.getId());
			item.setProductParentId(parent);
		}
		return items;
	}

	@Override
	public boolean isJournalBookSaved(String bookId) {
		// Any shelf row with this id counts, whatever its type.
		return getBookshelfItem(bookId) != null;
	}

	@Override
	public boolean isJournalBookSavedToBookshelfToJournal(String bookId) {
		// True when at least one link names this id as its parent.
		return exists("SELECT _id FROM " + JOURNAL_TABLE + " WHERE productParentId = ?", bookId);
	}

	@Override
	public List<ShelfItem> getIssuesBasedOnJournalId(String journalId, Context mContext) {
		// Returns the journal's children newest first by published date text, each with its
		// article data.
		return withArticleData(shelfItems(db().rawQuery(CHILDREN + " ORDER BY b.published_date DESC", args(journalId))));
	}

	@Override
	public List<ShelfItem> getTypeOfIssuesBasedOnJournalId(String journalId, String type) {
		// Returns children of one product type only, without article data.
		return shelfItems(db().rawQuery(CHILDREN + " AND j.productType = ? ORDER BY b.published_date DESC", args(journalId, type)));
	}

	@Override
	public List<ShelfItem> getArticlesBasedOnIssueId(String issueId, Context mContext) {
		// Returns the issue's children ordered by name, with their article data.
		return withArticleData(shelfItems(db().rawQuery(CHILDREN + " ORDER BY b.name", args(issueId))));
	}

	/** Published dates of a journal's back issues, newest first. */
	public ArrayList<String> getBackIssueYear(String journalId) {
		// Only children typed BACK ISSUE and having a date are read. There is one entry per issue,
		// so a date shared by two issues appears twice.
		Cursor c = db().rawQuery("SELECT b.published_date FROM bookshelf b JOIN " + JOURNAL_TABLE
				+ " j ON b._id = j._id WHERE j.productParentId = ? AND j.productType = ? AND b.published_date IS NOT NULL"
				+ " ORDER BY b.published_date DESC", args(journalId, "BACK ISSUE"));
		return new ArrayList<String>(strings(c, "published_date"));
	}

	public List<ShelfItem> getBackIssuesListWithYear(String journalId, String type, String year) {
		// The year matches anywhere in the date text, so 2019 finds 2019-03-01 as well as any
		// other date containing those digits.
		return shelfItems(db().rawQuery(CHILDREN + " AND j.productType = ? AND b.published_date LIKE ? ORDER BY b.published_date DESC",
				args(journalId, type, "%" + year + "%")));
	}

	@Override
	public List<ShelfItem> getFavoriteArticle(String journalId) {
		// Returns favourites whose journal is journalId and whose status text is '1', most
		// recently changed first, with article data.
		return withArticleData(shelfItems(db().rawQuery("SELECT b.* FROM bookshelf b JOIN " + FAVOURITE_TABLE
				+ " f ON b._id = f._id WHERE f._parent_id = ? AND f.status = '1' ORDER BY f.lastUpdated DESC", args(journalId))));
	}

	public ShelfItem getArticleItem(String articleId) {
		ShelfItem item = getBookshelfItem(articleId);
		// The item is filled in place; the singleton list only carries it into withArticleData.
		if (item != null)
			withArticleData(Collections.singletonList(item));
		return item;
	}

	/** Stores one extra-meta entry (such as the abstract) of an article. */
	public long insertArticleDetails(String articleId, int order, String key, String value) {
		ContentValues v = new ContentValues();
		v.put("_id", articleId);
		v.put("order_list", order);
		v.put("key", key);
		v.put("value", value);
		// With CONFLICT_REPLACE, an insert that breaks a constraint of the table replaces the
		// clashing row instead of failing. Which rows clash depends on the table's schema.
		return db().insertWithOnConflict(ARTICLE_INFO_TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Marks an article favourite ("1") or not ("0") within its journal. */
	public void insert_update_favouirtes(String articleId, String journalId, String status, String time) {
		ContentValues v = new ContentValues();
		v.put("_parent_id", journalId);
		v.put("status", status);
		v.put("lastUpdated", time);
		// The update comes first. A row is inserted only when no row has this article id, and only
		// then is the creation date set, so it is written once.
		if (db().update(FAVOURITE_TABLE, v, "_id = ?", args(articleId)) == 0) {
			v.put("_id", articleId);
			v.put("createdDate", time);
			db().insert(FAVOURITE_TABLE, null, v);
		}
	}

	/**
	 * The stored items from the journal down to the article, top first (journal, issue, article; or
	 * journal, volume, issue, article): callers show the first three. Null when fewer are stored.
	 */
	public ArrayList<ShelfItem> getJournalVolumeIssuename(String articleId) {
		ArrayList<ShelfItem> chain = new ArrayList<ShelfItem>();
		for (String id = articleId; id != null && chain.size() < 4; id = parentOf(id)) {
			ShelfItem item = getBookshelfItem(id);
			// An ancestor missing from the shelf may still be in the catalogue, and then only its
			// id and name are copied into a new ShelfItem.
			if (item == null) {
				CatalogItem catalog = getCatalogitem(id);
				if (catalog == null)
					break;
				item = new ShelfItem();
				item.setId(catalog.getId());
				item.setName(catalog.getName());
			}
			// Inserting at index 0 keeps the topmost item first while the walk climbs.
			chain.add(0, item);
		}
		// A chain of fewer than three items gives null, for example an article whose issue has no
		// parent link.
		return chain.size() < 3 ? null : chain;
	}

	@Override
	public ShelfItem getVolumeFromIssueId(String issueId) {
		String parent = parentOf(issueId);
		// Returns the direct parent, read from the shelf only; a parent that is only in the
		// catalogue gives null.
		return parent == null ? null : getBookshelfItem(parent);
	}

	/** The topmost stored ancestor of an issue. */
	@Override
	public CatalogItem getJournalFromIssueId(String issueId) {
		String top = null;
		for (String id = parentOf(issueId); id != null && !id.equals(top); id = parentOf(id))
			top = id;
		// An issue with no parent link gives null.
		if (top == null)
			return null;
		CatalogItem journal = getBookshelfItem(top);
		// The shelf row is preferred, then the catalogue row; when neither holds the id, the
		// result is null.
		return journal != null ? journal : getCatalogitem(top);
	}

	@Override
	public String getJournalIdFromArticleId(String bookId, Context context) {
		// Climbs like getJournalFromIssueId, but an id with no parent returns itself rather than
		// null.
		String top = bookId;
		for (String id = parentOf(bookId); id != null && !id.equals(top); id = parentOf(id))
			top = id;
		return top;
	}

	@Override
	public void deleteFavArticleInfo() {
		// Clears every favourite row of every journal.
		db().delete(FAVOURITE_TABLE, null, null);
	}

	@Override
	public void deleteArticleInfoDB() {
		// Clears the details of every article.
		db().delete(ARTICLE_INFO_TABLE, null, null);
	}

	@Override
	public void deleteBookshelfToJournalDB() {
		// Clears every journal link, so every shelf row counts as top-level afterwards.
		db().delete(JOURNAL_TABLE, null, null);
	}

	// ---------------------------------------------------------------- institution (.ipef) links

	@Override
	public int addIpeftoBook(String bookId, String key, String value) {
		ContentValues values = new ContentValues();
		values.put(IpefToBook._BOOK_ID, bookId);
		values.put(IpefToBook._PREENTITLEMENT_URL, key);
		values.put(IpefToBook._SITE_CODE, value);
		// Keeps one link per book. An existing row is updated and 1 returned; otherwise the result
		// is the new row id, or -1 when the insert fails.
		if (resolver.update(IpefToBook.CONTENT_URI, values, IpefToBook._BOOK_ID + " = ?", args(bookId)) > 0)
			return 1;
		return rowId(resolver.insert(IpefToBook.CONTENT_URI, values));
	}

	@Override
	public HashMap<String, String> getIpeftoBook(String bookId) {
		// The result is never null. It is empty when the book has no link, and otherwise holds the
		// keys url and siteCode from the first row.
		HashMap<String, String> result = new HashMap<String, String>();
		Cursor c = resolver.query(IpefToBook.CONTENT_URI, null, IpefToBook._BOOK_ID + " = ?", args(bookId), null);
		try {
			if (c.moveToFirst()) {
				result.put("url", text(c, IpefToBook._PREENTITLEMENT_URL));
				result.put("siteCode", text(c, IpefToBook._SITE_CODE));
			}
		} finally {
			c.close();
		}
		return result;
	}

	// ---------------------------------------------------------------- categories

	private ContentValues categoryValues(Category item) {
		ContentValues v = new ContentValues();
		v.put(Categories._ID, item.getId());
		v.put(Categories._NAME, item.getName());
		v.put(Categories._LEVEL, item.getLevel());
		v.put(Categories._PARENTID, item.getParentCategoryId());
		return v;
	}

	/**
	 * Every category query projects the same four columns and sorts by name.
	 */
	private List<Category> categories(String selection, String[] selectionArgs) {
		List<Category> result = new ArrayList<Category>();
		Cursor c = resolver.query(Categories.CONTENT_URI, new String[] { Categories._ID, Categories._NAME, Categories._LEVEL, Categories._PARENTID },
				selection, selectionArgs, Categories._NAME);
		try {
			while (c.moveToNext())
				result.add(new Category(text(c, Categories._ID), text(c, Categories._NAME), number(c, Categories._LEVEL), text(c, Categories._PARENTID)));
		} finally {
			c.close();
		}
		return result;
	}

	/**
	 * A category counts as top-level when its parent id is NULL, empty, '0' or the text 'null'.
	 * getSubCategories negates the whole clause, and since a NULL parent makes the IS NULL part
	 * true, such rows never appear as subcategories.
	 */
	private static final String TOP_LEVEL = Categories._PARENTID + " IS NULL OR " + Categories._PARENTID + " IN ('', '0', 'null')";

	@Override
	public int addCategory(Category item) {
		// Returns 1 when the provider returned a URI for the insert, else 0.
		return resolver.insert(Categories.CONTENT_URI, categoryValues(item)) == null ? 0 : 1;
	}

	@Override
	public int addCategories(List<Category> items) {
		ContentValues[] values = new ContentValues[items.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = categoryValues(items.get(i));
		// Returns what the provider's bulkInsert reports for the whole array. No duplicate check
		// is made here; deleteCategory with the clearing code comes first in the sync.
		return resolver.bulkInsert(Categories.CONTENT_URI, values);
	}

	@Override
	public List<Category> getCategories() {
		return categories(TOP_LEVEL, null);
	}

	@Override
	public List<Category> getSubCategories() {
		return categories("NOT (" + TOP_LEVEL + ")", null);
	}

	@Override
	public List<Category> getSubCategories(String categoryId) {
		return categories(Categories._PARENTID + " = ?", args(categoryId));
	}

	/** The category sync passes "deletecategory" to clear the table before storing the new list. */
	@Override
	public int deleteCategory(String categoryId) {
		// The clearing code empties the whole table; any other id deletes only that category.
		if ("deletecategory".equals(categoryId))
			return resolver.delete(Categories.CONTENT_URI, null, null);
		return resolver.delete(Categories.CONTENT_URI, Categories._ID + " = ?", args(categoryId));
	}

	@Override
	public int updateCategory(String categoryId, String newCtegoryName) {
		ContentValues values = new ContentValues();
		values.put(Categories._NAME, newCtegoryName);
		return resolver.update(Categories.CONTENT_URI, values, Categories._ID + " = ?", args(categoryId));
	}

	// ---------------------------------------------------------------- image shelf

	@Override
	public int addImageShelf(ArrayList<ContentProviderOperation> storageQueue) {
		try {
			// Runs the caller's queued operations as one batch on the provider authority and
			// returns the number of results. Any exception is printed and gives 0.
			return resolver.applyBatch(EbookBaseColumns.AUTHORITY, storageQueue).length;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public int deleteImageShelf(String bookId) {
		// Removes every image row of the book.
		return resolver.delete(ImageShelf.CONTENT_URI, ImageShelf._BOOK_ID + " = ?", args(bookId));
	}

	/** The config file's Last-Modified stamp stored with the book's image shelf, 0 when none. */
	@Override
	public long getLastUpdatedDate(String bookId) {
		// MAX over the book's rows, aliased d for strings. A book with no rows yields one NULL,
		// which gives 0.
		Cursor c = resolver.query(ImageShelf.CONTENT_URI, new String[] { "MAX(" + ImageShelf._LAST_UPDATED_DATE + ") AS d" },
				ImageShelf._BOOK_ID + " = ?", args(bookId), null);
		List<String> dates = strings(c, "d");
		try {
			// Text that is not a number also gives 0 instead of an exception.
			return dates.isEmpty() || dates.get(0) == null ? 0 : Long.parseLong(dates.get(0));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public int setUpdatedDate(String bookId, String updatedDate) {
		ContentValues values = new ContentValues();
		values.put(ImageShelf._LAST_UPDATED_DATE, updatedDate);
		// Stamps every image row of the book with the same date and returns how many rows changed.
		return resolver.update(ImageShelf.CONTENT_URI, values, ImageShelf._BOOK_ID + " = ?", args(bookId));
	}

	@Override
	public List<String> getChapterListForImageShelf(String bookId) {
		// Reads one chapter id per image row, so a chapter with several images repeats in the
		// list.
		return strings(resolver.query(ImageShelf.getBookUri(bookId), null, null, null, null), ImageShelf._CHAPTER_ID);
	}

	/** With status set, only chapters that hold images (media type 1) are listed. */
	@Override
	public List<String> getChapterListForImageShelf(String bookId, boolean status) {
		if (!status)
			return getChapterListForImageShelf(bookId);
		// The media type test is passed as the selection of the book URI query.
		return strings(resolver.query(ImageShelf.getBookUri(bookId), null, ImageShelf._MEDIA_TYPE + " = 1", null, null), ImageShelf._CHAPTER_ID);
	}

	@Override
	public List<String> getImageListOfChapterForImageShelf(String bookId, String chapterId) {
		return strings(getAllImagesOfChapter(bookId, chapterId), ImageShelf._IMAGE_URI);
	}

	@Override
	public Cursor getAllImagesOfChapter(String bookId, String chapterId) {
		// Returns an open cursor in _id order, and the caller must close it.
		return resolver.query(ImageShelf.CONTENT_URI, null, ImageShelf._BOOK_ID + " = ? AND " + ImageShelf._CHAPTER_ID + " = ?",
				args(bookId, chapterId), ImageShelf._ID);
	}

	/**
	 * The chapter's rows of every media type (figures are 0, the rest videos), each with its own type;
	 * SQLLiteHelper.getAllImageList would close the shared database.
	 */
	@Override
	public List<ImageShelfVO> getImageListOfChapter(String bookId, String chapterId) {
		List<ImageShelfVO> images = new ArrayList<ImageShelfVO>();
		Cursor c = getAllImagesOfChapter(bookId, chapterId);
		try {
			while (c.moveToNext()) {
				ImageShelfVO image = new ImageShelfVO();
				image.setBookId(bookId);
				image.setChapterId(chapterId);
				image.setImageId(text(c, ImageShelf._IMAGE_ID));
				image.setTitle(text(c, ImageShelf._TITLE));
				image.setDescription(text(c, ImageShelf._DESCRIPTION));
				image.setImageUri(text(c, ImageShelf._IMAGE_URI));
				image.setPath(text(c, ImageShelf._THUMP_IMAGE_PATH));
				image.setDownloadedDate(text(c, ImageShelf._LAST_UPDATED_DATE));
				image.setDownloadStatus(number(c, ImageShelf._DOWNLOAD_STATUS));
				image.setMediaType(number(c, ImageShelf._MEDIA_TYPE));
				images.add(image);
			}
		} finally {
			c.close();
		}
		return images;
	}

	@Override
	public String getImageDescription(String bookId, String fileName) {
		// Matches the exact image URI text and returns the first description, or null.
		Cursor c = resolver.query(ImageShelf.CONTENT_URI, null, ImageShelf._BOOK_ID + " = ? AND " + ImageShelf._IMAGE_URI + " = ?",
				args(bookId, fileName), null);
		List<String> descriptions = strings(c, ImageShelf._DESCRIPTION);
		return descriptions.isEmpty() ? null : descriptions.get(0);
	}

	// ---------------------------------------------------------------- selections (EPUB and PDF)

	private static ContentValues selectionValues(EpubSelectionItem item) {
		// Only the fields that are set go in, because putIfSet skips nulls. An update through
		// these values therefore leaves a column unchanged when its field is null.
		ContentValues v = new ContentValues();
		putIfSet(v, EpubSelections.SELECTION_ID, item.getSelectionId());
		putIfSet(v, EpubSelections.BOOK_ID, item.getBookId());
		putIfSet(v, EpubSelections.SELECTION_RANGE, item.getSelectionRange());
		putIfSet(v, EpubSelections.SELECTION_DISPLAY_TEXT, item.getSelectionDisplayText());
		putIfSet(v, EpubSelections.SELECTION_COLOR, item.getSelectionColor());
		putIfSet(v, EpubSelections.SELECTION_NOTES, item.getSelectionNotes());
		putIfSet(v, EpubSelections.SELECTION_MEDIA_PATH, item.getSelectionMediaPath());
		putIfSet(v, EpubSelections.SELECTION_DISPLAY_TITLE, item.getSelectionDisplayTitle());
		putIfSet(v, EpubSelections.SELECTION_CREATION_DATE, item.getSelectionCreationDate());
		putIfSet(v, EpubSelections.SELECTION_TYPE, item.getSelectionType());
		putIfSet(v, EpubSelections.SELECTION_TAG_ID, item.getSelectionTagId());
		putIfSet(v, EpubSelections.OPF_ID, item.getOpfId());
		putIfSet(v, EpubSelections.SPINE_INDEX, item.getSpineIndex());
		putIfSet(v, EpubSelections.PAGE, item.getPage());
		putIfSet(v, EpubSelections.PAGE_TAG, item.getPageTag());
		putIfSet(v, EpubSelections.PAGE_DISPLAY_NO, item.getPageDisplayNo());
		putIfSet(v, EpubSelections.STATUS, item.getStatus());
		putIfSet(v, EpubSelections.SERVER_ID, item.getServerId());
		putIfSet(v, EpubSelections.PDF_SELECTION_ID, item.getPdfSelectionId());
		putIfSet(v, EpubSelections.XFDF, item.getXfdf());
		// Updated is always written as 1 or 0, so every insert or update sets it from the item.
		v.put(EpubSelections.UPDATED, item.getUpdated() ? 1 : 0);
		return v;
	}

	/**
	 * Writes the value only for a String, Integer or Float. A null or any other type adds nothing
	 * to the values.
	 */
	private static void putIfSet(ContentValues v, String column, Object value) {
		if (value instanceof String)
			v.put(column, (String) value);
		else if (value instanceof Integer)
			v.put(column, (Integer) value);
		else if (value instanceof Float)
			v.put(column, (Float) value);
	}

	private static EpubSelectionItem selection(Cursor c) {
		EpubSelectionItem item = new EpubSelectionItem();
		// A NULL id, type or number reads as 0 through number.
		item.setSelectionId(number(c, EpubSelections.SELECTION_ID));
		item.setBookId(text(c, EpubSelections.BOOK_ID));
		item.setSelectionRange(text(c, EpubSelections.SELECTION_RANGE));
		item.setSelectionDisplayText(text(c, EpubSelections.SELECTION_DISPLAY_TEXT));
		item.setSelectionColor(text(c, EpubSelections.SELECTION_COLOR));
		item.setSelectionNotes(text(c, EpubSelections.SELECTION_NOTES));
		item.setSelectionMediaPath(text(c, EpubSelections.SELECTION_MEDIA_PATH));
		item.setSelectionDisplayTitle(text(c, EpubSelections.SELECTION_DISPLAY_TITLE));
		item.setSelectionCreationDate(text(c, EpubSelections.SELECTION_CREATION_DATE));
		item.setSelectionType(number(c, EpubSelections.SELECTION_TYPE));
		item.setSelectionTagId(number(c, EpubSelections.SELECTION_TAG_ID));
		item.setOpfId(text(c, EpubSelections.OPF_ID));
		item.setSpineIndex(number(c, EpubSelections.SPINE_INDEX));
		// Page is read as a float, matching the (float) arguments bound in the page lookups.
		item.setPage(c.getFloat(c.getColumnIndex(EpubSelections.PAGE)));
		item.setPageTag(text(c, EpubSelections.PAGE_TAG));
		item.setPageDisplayNo(text(c, EpubSelections.PAGE_DISPLAY_NO));
		item.setStatus(number(c, EpubSelections.STATUS));
		item.setServerId(number(c, EpubSelections.SERVER_ID));
		item.setPdfSelectionId(text(c, EpubSelections.PDF_SELECTION_ID));
		item.setXfdf(text(c, EpubSelections.XFDF));
		item.setUpdated(number(c, EpubSelections.UPDATED) == 1);
		return item;
	}

	private List<EpubSelectionItem> selections(Uri uri, String selection, String[] selectionArgs) {
		List<EpubSelectionItem> result = new ArrayList<EpubSelectionItem>();
		// Rows are sorted by selection id, oldest first, which getLastReadSyncPage relies on when
		// it takes the last row.
		Cursor c = resolver.query(uri, null, selection, selectionArgs, EpubSelections.SELECTION_ID);
		try {
			while (c.moveToNext())
				result.add(selection(c));
		} finally {
			c.close();
		}
		return result;
	}

	/** Opf ids may hold '/', so they go in the selection rather than in a URI. */
	private static final String OPF = EpubSelections.BOOK_ID + " = ? AND " + EpubSelections.OPF_ID + " = ?";

	private List<EpubSelectionItem> selections(String selection, String... selectionArgs) {
		return selections(EpubSelections.CONTENT_URI, selection, selectionArgs);
	}

	/**
	 * Returns the first match in selection id order, or null.
	 */
	private EpubSelectionItem firstSelection(String selection, String... selectionArgs) {
		List<EpubSelectionItem> items = selections(selection, selectionArgs);
		return items.isEmpty() ? null : items.get(0);
	}

	private int insertSelection(EpubSelectionItem item) {
		ContentValues values = selectionValues(item);
		// The id is removed so the database assigns a new one to the row.
		values.remove(EpubSelections.SELECTION_ID);
		return rowId(resolver.insert(EpubSelections.CONTENT_URI, values));
	}

	private int updateSelectionWhere(EpubSelectionItem item, String selection, String... selectionArgs) {
		ContentValues values = selectionValues(item);
		// The selection id is removed so the matched rows keep their own ids while the other set
		// fields overwrite theirs.
		values.remove(EpubSelections.SELECTION_ID);
		return resolver.update(EpubSelections.CONTENT_URI, values, selection, selectionArgs);
	}

	/**
	 * Null items are skipped and all inserts run as one provider batch. On failure the exception
	 * is printed and an empty result array is returned.
	 */
	private ContentProviderResult[] insertBatch(List<EpubSelectionItem> items) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (EpubSelectionItem item : items) {
			if (item == null)
				continue;
			ContentValues values = selectionValues(item);
			values.remove(EpubSelections.SELECTION_ID);
			operations.add(ContentProviderOperation.newInsert(EpubSelections.CONTENT_URI).withValues(values).build());
		}
		try {
			return resolver.applyBatch(EbookBaseColumns.AUTHORITY, operations);
		} catch (Exception e) {
			e.printStackTrace();
			return new ContentProviderResult[0];
		}
	}

	/** A sync record names its local row by selection id when it has one, else by server id. */
	private int updateSyncRecord(EpubSelectionItem item) {
		// A positive local id takes priority; otherwise the server id together with the book id
		// finds the row.
		if (item.getSelectionId() != null && item.getSelectionId() > 0)
			return updateSelectionWhere(item, EpubSelections.SELECTION_ID + " = ?", args(item.getSelectionId()));
		return updateSelectionWhere(item, EpubSelections.SERVER_ID + " = ? AND " + EpubSelections.BOOK_ID + " = ?",
				args(item.getServerId(), item.getBookId()));
	}

	@Override
	public int addEpubSelection(EpubSelectionItem item) {
		return insertSelection(item);
	}

	@Override
	public int updateEpubSelection(EpubSelectionItem item) {
		// Updates by local selection id only.
		return updateSelectionWhere(item, EpubSelections.SELECTION_ID + " = ?", args(item.getSelectionId()));
	}

	@Override
	public int deleteEpubSelection(Integer selectionId) {
		return resolver.delete(EpubSelections.CONTENT_URI, EpubSelections.SELECTION_ID + " = ?", args(selectionId));
	}

	/** Records the server's answer for rows sent offline (their server id and synced state). */
	@Override
	public int updateEpubSelections(List<EpubSelectionItem> items) {
		// Null items are skipped; returns the total number of rows changed.
		int rows = 0;
		for (EpubSelectionItem item : items)
			if (item != null)
				rows += updateSyncRecord(item);
		return rows;
	}

	/** PDF rows sent offline carry their pdf selection id as the offline id. */
	@Override
	public int updatePdfSelections(List<EpubSelectionItem> items) {
		int rows = 0;
		for (EpubSelectionItem item : items) {
			if (item == null)
				continue;
			// A pdf selection id picks the row; without one, the rule of updateSyncRecord applies.
			if (item.getPdfSelectionId() != null)
				rows += updateSelectionWhere(item, EpubSelections.PDF_SELECTION_ID + " = ?", args(item.getPdfSelectionId()));
			else
				rows += updateSyncRecord(item);
		}
		return rows;
	}

	@Override
	public ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> items) {
		List<EpubSelectionItem> fresh = new ArrayList<EpubSelectionItem>();
		for (EpubSelectionItem item : items) {
			if (item == null)
				continue;
			// A record is inserted when it has no server id, or when updateSyncRecord matches no
			// row, so a record already known locally is updated rather than duplicated. Because of
			// the short-circuit, a server id of 0 or null goes straight to insert without trying
			// an update.
			if (item.getServerId() == null || item.getServerId() == 0 || updateSyncRecord(item) == 0)
				fresh.add(item);
		}
		// Only the new records go into the batch, so the returned results cover those alone.
		return insertBatch(fresh);
	}

	@Override
	public int updateEpubSelectionViaSync(List<EpubSelectionItem> items) {
		return updateEpubSelections(items);
	}

	@Override
	public int deleteEpubSelectionViaSync(List<EpubSelectionItem> items) {
		int rows = 0;
		for (EpubSelectionItem item : items) {
			if (item == null)
				continue;
			// The local id is tried first, as in updateSyncRecord; otherwise the row is deleted by
			// server id together with book id.
			if (item.getSelectionId() != null && item.getSelectionId() > 0)
				rows += deleteEpubSelection(item.getSelectionId());
			else
				rows += resolver.delete(EpubSelections.CONTENT_URI, EpubSelections.SERVER_ID + " = ? AND " + EpubSelections.BOOK_ID + " = ?",
						args(item.getServerId(), item.getBookId()));
		}
		return rows;
	}

	@Override
	public ContentProviderResult[] addPdfHighLightsViaSync(List<EpubSelectionItem> items) {
		return addEpubSelectionsViaSync(items);
	}

	@Override
	public ContentProviderResult[] addPdfNotesViaSync(List<EpubSelectionItem> items) {
		return addEpubSelectionsViaSync(items);
	}

	@Override
	public ContentProviderResult[] addPdfBookMarkViaSync(List<EpubSelectionItem> items) {
		return addEpubSelectionsViaSync(items);
	}

	@Override
	public ContentProviderResult[] addPdfSelectionsViaSync(List<EpubSelectionItem> items, String bookId) {
		// Every item takes the given book id before storing, since the lookups by server id match
		// on book id as well.
		for (EpubSelectionItem item : items)
			if (item != null)
				item.setBookId(bookId);
		return addEpubSelectionsViaSync(items);
	}

	/**
	 * A removal (status 0) marks the note's own row as removed, as for a highlight: the row whose
	 * XFDF names the same annotation. A note the reader drew again from its row has no name; its
	 * row is the one whose tag id drawNotes set to the drawn note's object number.
	 */
	@Override
	public int addPdfNotesAnnotation(EpubSelectionItem epubSelectionItem) {
		// The matcher is built once, and find is called on it at most once below.
		java.util.regex.Matcher name = xfdfName(epubSelectionItem);
		// Any status other than 0 inserts the note as a new row.
		if (epubSelectionItem.getStatus() == 0) {
			// For XFDF holding name="abc", the pattern %name="abc"% is bound, so only rows naming
			// that annotation match.
			return name.find() ? markRemoved(epubSelectionItem, EpubSelectionItem.SELECTION_TYPE_NOTE, EpubSelections.XFDF + " LIKE ?", "%" + name.group() + "%")
					: markRemoved(epubSelectionItem, EpubSelectionItem.SELECTION_TYPE_NOTE, EpubSelections.SELECTION_TAG_ID + " = ?", epubSelectionItem.getSelectionTagId());
		}
		return insertSelection(epubSelectionItem);
	}

	/**
	 * A removal (status 0) marks the highlight's own row as removed: the row whose XFDF names the
	 * same annotation, since the annotation's object number (the tag id) changes when a reopened
	 * book merges its highlights back.
	 */
	@Override
	public int addPdfHighLightAnnotation(EpubSelectionItem epubSelectionItem) {
		java.util.regex.Matcher name = xfdfName(epubSelectionItem);
		// Without a name, even a removal is inserted as a new row.
		if (epubSelectionItem.getStatus() == 0 && name.find()) {
			return markRemoved(epubSelectionItem, EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT, EpubSelections.XFDF + " LIKE ?", "%" + name.group() + "%");
		}
		return insertSelection(epubSelectionItem);
	}

	/** Finds the name="..." attribute of a PDF annotation's XFDF. */
	private static java.util.regex.Matcher xfdfName(EpubSelectionItem item) {
		// String.valueOf turns a null XFDF into the text null, which the pattern cannot match, so
		// find is false.
		return java.util.regex.Pattern.compile("name=\"[^\"]+\"").matcher(String.valueOf(item.getXfdf()));
	}

	/** Sets status 0 on the item's book's rows of the type that the condition (with its value) picks. */
	private int markRemoved(EpubSelectionItem item, int type, String condition, Object value) {
		// Matched rows are kept with status 0 rather than deleted.
		ContentValues removed = new ContentValues();
		removed.put(EpubSelections.STATUS, 0);
		// The type is bound as well, so a note removal never touches highlights. args turns the
		// tag id or the pattern into text.
		return resolver.update(EpubSelections.CONTENT_URI, removed, EpubSelections.BOOK_ID + " = ? AND " + EpubSelections.SELECTION_TYPE + " = ? AND "
				+ condition, args(item.getBookId(), type, value));
	}

	@Override
	public int addSoldebexBookmark(EpubSelectionItem epubSelectionItem) {
		return insertSelection(epubSelectionItem);
	}

	@Override
	public int updatePDFNotesAndHighlights(EpubSelectionItem item, long position) {
		// The position is used as the local selection id.
		return updateSelectionWhere(item, EpubSelections.SELECTION_ID + " = ?", args(position));
	}

	@Override
	public int updatePDFNotesAnnotations(EpubSelectionItem item, long position) {
		return updateSelectionWhere(item, EpubSelections.SELECTION_ID + " = ?", args(position));
	}

	@Override
	public int updatePdfSelection(EpubSelectionItem item) {
		return updateEpubSelection(item);
	}

	@Override
	public int updateSoldebexBookmark(EpubSelectionItem item) {
		return updateEpubSelection(item);
	}

	@Override
	public int deletePdfSelection(Integer id, String whichAnnotation) {
		// Deletes by selection id alone; the annotation kind is not part of the match.
		return deleteEpubSelection(id);
	}

	@Override
	public int deleteSoldebexBookmark(Integer id) {
		// Deletes only when the row with that id is a bookmark.
		return resolver.delete(EpubSelections.CONTENT_URI, EpubSelections.SELECTION_ID + " = ? AND " + EpubSelections.SELECTION_TYPE + " = ?",
				args(id, EpubSelectionItem.SELECTION_TYPE_BOOKMARK));
	}

	@Override
	public int deleteSoldebexAnnot(Integer id) {
		return deleteEpubSelection(id);
	}

	/** Moves a book's bookmarks from the TOC's opf id (oldOpfId) to the spine's (newOpfId). */
	@Override
	public int updateBookamrksBasedonTocOpfId(String bookId, String newOpfId, String oldOpfId) {
		ContentValues values = new ContentValues();
		values.put(EpubSelections.OPF_ID, newOpfId);
		// Only bookmark rows move; highlights and notes keep the old opf id.
		return resolver.update(EpubSelections.CONTENT_URI, values, EpubSelections.BOOK_ID + " = ? AND " + EpubSelections.OPF_ID + " = ? AND "
				+ EpubSelections.SELECTION_TYPE + " = ?", args(bookId, oldOpfId, EpubSelectionItem.SELECTION_TYPE_BOOKMARK));
	}

	@Override
	public EpubSelectionItem getEpubSelectionItemfromTable(Integer id) {
		// Reads through the selection's item URI; no row gives null.
		List<EpubSelectionItem> items = selections(EpubSelections.getEpubSelectionsIdUri(String.valueOf(id)), null, null);
		return items.isEmpty() ? null : items.get(0);
	}

	@Override
	public EpubSelectionItem getPDFSelectionItemfromTable(long id) {
		return firstSelection(EpubSelections.SELECTION_ID + " = ?", args(id));
	}

	@Override
	public EpubSelectionItem getPDFNotesSelectionIdFromTable(int id) {
		return firstSelection(EpubSelections.SELECTION_ID + " = ? AND " + EpubSelections.SELECTION_TYPE + " = ?",
				args(id, EpubSelectionItem.SELECTION_TYPE_NOTE));
	}

	@Override
	public EpubSelectionItem getItemPdfSelectionIdfromTable(String id) {
		return firstSelection(EpubSelections.PDF_SELECTION_ID + " = ?", id);
	}

	@Override
	public EpubSelectionItem getSoldebexBookMark(String bookId, int page) {
		// The page number is compared with the page display number text.
		return firstSelection(EpubSelections.BOOK_ID + " = ? AND " + EpubSelections.SELECTION_TYPE + " = ? AND " + EpubSelections.PAGE_DISPLAY_NO + " = ?",
				args(bookId, EpubSelectionItem.SELECTION_TYPE_BOOKMARK, page));
	}

	/** The local row of a synced record: same book and server id, or same place when not yet synced. */
	@Override
	public EpubSelectionItem getEpubItemfromTableForSync(EpubSelectionItem item, int location) {
		return getEpubItemfromTableForSyncKalpana(item, location, item.getBookId());
	}

	@Override
	public EpubSelectionItem getEpubItemfromTableForSyncKalpana(EpubSelectionItem item, int location, String id) {
		// A synced record is found by server id within the id argument, not the item's own book
		// id. Otherwise it is found by type and page, with the location bound as a float: location
		// 12 binds 12.0.
		if (item.getServerId() != null && item.getServerId() > 0)
			return firstSelection(EpubSelections.BOOK_ID + " = ? AND " + EpubSelections.SERVER_ID + " = ?", args(id, item.getServerId()));
		return firstSelection(EpubSelections.BOOK_ID + " = ? AND " + EpubSelections.SELECTION_TYPE + " = ? AND " + EpubSelections.PAGE + " = ?",
				args(id, item.getSelectionType(), (float) location));
	}

	/** The newest last-read marker (selection type 4) of a book. */
	@Override
	public EpubSelectionItem getLastReadSyncPage(String bookId) {
		// Rows arrive in selection id order, so the last one is the most recently stored.
		List<EpubSelectionItem> items = selections(EpubSelections.getEpubBookIdSelectionTypeUri(bookId, EpubSelectionItem.SELECTION_TYPE_SUPER_BOOKMARK), null, null);
		return items.isEmpty() ? null : items.get(items.size() - 1);
	}

	@Override
	public List<EpubSelectionItem> getAllAnnotationForBook(String bookId) {
		// Returns only active rows (status 1) of types 1 and 2.
		return selections(EpubSelections.BOOK_ID + " = ? AND " + EpubSelections.SELECTION_TYPE + " IN (1,2) AND " + EpubSelections.STATUS + " = 1", bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(String bookId) {
		return selections(EpubSelections.BOOK_ID + " = ? AND " + EpubSelections.SELECTION_TYPE + " = 3 AND " + EpubSelections.STATUS + " = 1", bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfHighLightsForBook(String bookId) {
		return selections(EpubSelections.getEpubBookIdSelectionTypeUri(bookId, EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT), null, null);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfNotesForBook(String bookId) {
		return selections(EpubSelections.getEpubBookIdSelectionTypeUri(bookId, EpubSelectionItem.SELECTION_TYPE_NOTE), null, null);
	}

	/** Notes still shown on the page (status above 0). */
	@Override
	public List<EpubSelectionItem> getAllPdfNotesUpdate(String bookId) {
		// The status test is passed as the selection on the type URI, so removed notes (status 0)
		// are left out.
		return selections(EpubSelections.getEpubBookIdSelectionTypeUri(bookId, EpubSelectionItem.SELECTION_TYPE_NOTE), EpubSelections.STATUS + " > 0", null);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfBookmarks(String bookId) {
		return getAllEpubBookmarks(bookId);
	}

	/** Callers pass the selection type as the int. */
	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId, int selectionType) {
		return selections(EpubSelections.getEpubBookIdSelectionTypeUri(bookId, selectionType), null, null);
	}

	@Override
	public List<EpubSelectionItem> getAllBookMarksForEpub(String bookId, String opfId) {
		// Returns bookmark rows of type 3 in one chapter, whatever their status.
		return selections(OPF + " AND " + EpubSelections.SELECTION_TYPE + " = 3", bookId, opfId);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId) {
		return selections(EpubSelections.getEpubBookIdUri(bookId), null, null);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId) {
		return selections(EpubSelections.getEpubBookIdUri(bookId), EpubSelections.SELECTION_TYPE + " IN (1,2)", null);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId, String chapterId) {
		return selections(OPF + " AND " + EpubSelections.SELECTION_TYPE + " IN (1,2)", bookId, chapterId);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubBookmarks(String bookId) {
		return selections(EpubSelections.getEpubBookIdSelectionTypeUri(bookId, EpubSelectionItem.SELECTION_TYPE_BOOKMARK), null, null);
	}

	@Override
	public EpubSelectionItem isBookmarkExist(String bookId, String chapterId, String pagexpath, int selectionType) {
		// Returns the first active row at exactly this place and type, or null.
		return firstSelection(EpubSelections.BOOK_ID + " = ? AND " + EpubSelections.OPF_ID + " = ? AND " + EpubSelections.SELECTION_RANGE + " = ? AND "
				+ EpubSelections.SELECTION_TYPE + " = ? AND " + EpubSelections.STATUS + " = 1", args(bookId, chapterId, pagexpath, selectionType));
	}

	@Override
	public boolean doesPdfBookmarkExist(String bookId, int index) {
		return getSoldebexBookMark(bookId, index) != null;
	}

	@Override
	public boolean doesEpubSelectionExist(String bookId, String chapter, String range, int page) {
		// A row of any status counts, and the page is bound as float text.
		return firstSelection(EpubSelections.BOOK_ID + " = ? AND " + EpubSelections.OPF_ID + " = ? AND " + EpubSelections.SELECTION_RANGE + " = ? AND "
				+ EpubSelections.PAGE + " = ?", args(bookId, chapter, range, (float) page)) != null;
	}

	/** Like BookstoreClient.getSelectionList: the int is the selection type. */
	@Override
	public List<EpubSelectionItem> getSelectionList(String bookId, String chapter, int selectionType) {
		return selections(OPF + " AND " + EpubSelections.SELECTION_TYPE + " = ?", args(bookId, chapter, selectionType));
	}

	@Override
	public List<EpubSelectionItem> getCurrentHighlight(String bookId, String chapter, String range) {
		// Returns rows of every type at that range in the chapter.
		return selections(OPF + " AND " + EpubSelections.SELECTION_RANGE + " = ?", bookId, chapter, range);
	}

	// ---------------------------------------------------------------- copy and print configuration

	@Override
	public int bookCopyData(BookCopyData item) {
		ContentValues v = new ContentValues();
		v.put(BookCopyConfiguration.BOOK_ID, item.getBookId());
		v.put(BookCopyConfiguration.OPF_ID, item.getOpfId());
		v.put(BookCopyConfiguration.COPIEDTEXT_LENGTH, item.getSelectedLength());
		// Each copy adds a new row. The insert's row id, or -1 on failure, is cast to int.
		return (int) db().insert(BookCopyConfiguration.TABLE_NAME, null, v);
	}

	@Override
	public int getCopyLengthForBook(String id) {
		// SUM runs over every row of the book; with no rows SUM gives NULL.
		Cursor c = db().rawQuery("SELECT SUM(" + BookCopyConfiguration.COPIEDTEXT_LENGTH + ") FROM " + BookCopyConfiguration.TABLE_NAME
				+ " WHERE " + BookCopyConfiguration.BOOK_ID + " = ?", args(id));
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The account's copy policy replaces the one stored before. */
	@Override
	public int addCopyData(CopyCountData copyCountData) {
		// Every stored row is deleted first, so the table holds a single policy.
		resolver.delete(AccountCopyConfiguration.CONTENT_URI, null, null);
		ContentValues v = new ContentValues();
		// Copying counts as enabled when the text is true in any letter case, or exactly 1.
		// Anything else, null included, stores false.
		v.put(AccountCopyConfiguration.ISCOPYCONFIG_ENABLED, Boolean.parseBoolean(copyCountData.getCopyText()) || "1".equals(copyCountData.getCopyText()));
		v.put(AccountCopyConfiguration.MAXCOPY_LENGTH, copyCountData.getCopyTextLength());
		// Returns the new row id, or -1.
		return rowId(resolver.insert(AccountCopyConfiguration.CONTENT_URI, v));
	}

	/** Characters that may be copied per book: 0 while copying is not enabled. */
	@Override
	public int getCopyLimit() {
		Cursor c = resolver.query(AccountCopyConfiguration.CONTENT_URI, null, null, null, null);
		try {
			// No row, or a policy that is not enabled, gives 0; otherwise the stored maximum is
			// returned.
			if (!c.moveToFirst() || number(c, AccountCopyConfiguration.ISCOPYCONFIG_ENABLED) == 0)
				return 0;
			return number(c, AccountCopyConfiguration.MAXCOPY_LENGTH);
		} finally {
			c.close();
		}
	}

	@Override
	public int addSoldebexPrint(PrintConfigurationItem item) {
		ContentValues v = new ContentValues();
		v.put(PrintConfiguration.BOOK_MASTER_ID, item.getBookMasterId());
		// Booleans are stored as 1 or 0 and read back with a test for 1.
		v.put(PrintConfiguration.PRINT_ENABLE, item.getPrintEnabled() ? 1 : 0);
		v.put(PrintConfiguration.SHOULD_WATERMARK, item.getShouldWatermark() ? 1 : 0);
		v.put(PrintConfiguration.WATERMARK_TXT_SOURCE, item.getWatermarkTextsource());
		v.put(PrintConfiguration.WATERMARK_TXT_POS, item.getWatermarkTextPosition());
		v.put(PrintConfiguration.PAGE_RANGE_TYPE, item.getPageRangeType());
		v.put(PrintConfiguration.PAGE_RANGE, item.getPageRange());
		v.put(PrintConfiguration.PAGES_PRINTED, item.getPagesPrinted());
		// Returns the new row id, or -1. getPrintPdfDetail reads the first row stored for the
		// book.
		return rowId(resolver.insert(PrintConfiguration.CONTENT_URI, v));
	}

	@Override
	public PrintConfigurationItem getPrintPdfDetail(String id) {
		Cursor c = resolver.query(PrintConfiguration.CONTENT_URI, null, PrintConfiguration.BOOK_MASTER_ID + " = ?", args(id), null);
		try {
			if (!c.moveToFirst())
				return null;
			// A flag reads back as true only when its stored value is exactly 1.
			return new PrintConfigurationItem(text(c, PrintConfiguration.BOOK_MASTER_ID), number(c, PrintConfiguration.PRINT_ENABLE) == 1,
					number(c, PrintConfiguration.SHOULD_WATERMARK) == 1, text(c, PrintConfiguration.WATERMARK_TXT_SOURCE),
					text(c, PrintConfiguration.WATERMARK_TXT_POS), text(c, PrintConfiguration.PAGE_RANGE_TYPE),
					text(c, PrintConfiguration.PAGE_RANGE), text(c, PrintConfiguration.PAGES_PRINTED));
		} finally {
			c.close();
		}
	}

	/** PrintConfiguration.TRUE or FALSE for a book with a print policy, null for one without. */
	@Override
	public String getPrintStatus(String id) {
		PrintConfigurationItem item = getPrintPdfDetail(id);
		return item == null ? null : (item.getPrintEnabled() ? PrintConfiguration.TRUE : PrintConfiguration.FALSE);
	}

	@Override
	public int deleteSoldebexPrint(PrintConfigurationItem item) {
		// Removes every policy row of the item's book.
		return resolver.delete(PrintConfiguration.CONTENT_URI, PrintConfiguration.BOOK_MASTER_ID + " = ?", args(item.getBookMasterId()));
	}

	@Override
	public int deletePrintStatusDB() {
		// Clears the print policies of every book.
		return resolver.delete(PrintConfiguration.CONTENT_URI, null, null);
	}
}
