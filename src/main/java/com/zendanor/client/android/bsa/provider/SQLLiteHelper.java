/*
 * Owns the app's single SQLite file. It creates the tables and triggers on first open, patches
 * older schemas on upgrade, and answers per-book queries over the EPUB navigation tables, along
 * with image-shelf, quiz and delete helpers. Most navigation reads filter on the bookId field,
 * which only the two-argument constructor sets. They rebuild a chapter tree in three layers:
 * top-level navPoint rows, their child rows, and the mediaPoint and mediaPath rows hung under
 * each. Quiz rows go through the ContentResolver, while image-shelf and delete helpers use the
 * database directly and mostly close it afterwards. Upgrades also move book files from an older
 * external-storage folder into the app's external files directory and clear two sync-anchor
 * settings.
 */
package com.zendanor.client.android.bsa.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.model.Quizdata;
import com.zendanor.epub.nav.vo.advancetoc.AdvContent;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavLabel;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.AdvText;
import com.zendanor.epub.nav.vo.advancetoc.Description;
import com.zendanor.epub.nav.vo.advancetoc.MediaMap;
import com.zendanor.epub.nav.vo.advancetoc.MediaPath;
import com.zendanor.epub.nav.vo.advancetoc.MediaPathCaption;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.epub.vo.ImageShelfVO;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This is a helper class for initial DB open and create/upgrade
 */
public class SQLLiteHelper extends SQLiteOpenHelper {

	/**
	 * Lazily built by getInstance through the one-argument constructor, so the shared instance has
	 * a null bookId and null navigation collections.
	 */
	private static SQLLiteHelper mInstance = null;
	/** The Constant DATABASE_NAME. */
	public static final String DATABASE_NAME = "elsapac.sqlite";

	/** DB_VERSION. */
	private static final int DB_VERSION = 5;

	/**
	 * Content Resolver object
	 */
	private ContentResolver contentReso;

	/**
	 * Shared writable database
	 */
	private static SQLiteDatabase sqLiteDatabase = null;

	/**
	 * Context object
	 */
	Context context;

	/**
	 * Filter value bound into almost every navigation query. It is passed through String.valueOf,
	 * so when it was never set (for example on the getInstance helper) the queries match rows
	 * whose bookId is the text "null", not SQL NULL.
	 */
	private String bookId;

	/**
	 * Navigation Point
	 */
	private ArrayList<AdvNavPoint> parentNavPointList;

	/**
	 * Replaced by getBookContent only when the book has at least one top-level chapter; otherwise
	 * it keeps whatever map it held before, which is the empty map from the two-argument
	 * constructor.
	 */
	private HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> childNavPointMap;

	private ArrayList<MediaPoint> mediaPointList;

	/**
	 * Receives the migration flags that resetCatalogsAnchor and resetBookShelfAnchor set after
	 * they delete a sync-anchor row during onUpgrade.
	 */
	private GoogleVersionPreferences mGooglePreferences;

	/**
	 * Initializes the application database.
	 * 
	 * @param context
	 *            application context
	 */
	public SQLLiteHelper(Context context) {
		// The version passed here decides which callback runs. The framework calls onCreate or
		// onUpgrade lazily on the first getReadableDatabase or getWritableDatabase call, not in
		// this constructor.
		super(context, DATABASE_NAME, null, DB_VERSION);
		this.context = context;
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		contentReso = this.context.getContentResolver();
	}

	/**
	 * Use this constructor for any navigation read or insert, because it is the only path that
	 * sets bookId. It also creates an empty parent list and child map, so getBookContent on a book
	 * with no rows returns empty collections rather than nulls.
	 */
	public SQLLiteHelper(Context context, String bookid) {
		super(context, DATABASE_NAME, null, DB_VERSION);
		this.context = context;
		this.bookId = bookid;
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		parentNavPointList = new ArrayList<AdvNavPoint>();
		childNavPointMap = new HashMap<AdvNavPoint, ArrayList<AdvNavPoint>>();
		contentReso = this.context.getContentResolver();
	}

	/**
	 * Returns the Database Instance
	 * 
	 * @param context
	 *            Context Instance
	 * @return Database Instance
	 */
	public static SQLLiteHelper getInstance(Context context) {
		// The first caller's Context is kept for the life of the process, and contexts passed on
		// later calls are ignored.
		if (mInstance == null) {
			mInstance = new SQLLiteHelper(context);
		}
		return mInstance;
	}

	/**
	 * Gets the settings query.
	 * 
	 * @return the settings query
	 */
	private String getSettingsQuery() {
		StringBuilder query = new StringBuilder();

		// Plain key/value rows with no uniqueness on key. The sync-anchor resets in onUpgrade
		// delete rows from here by key.
		query.append("CREATE TABLE IF NOT EXISTS settings(");
		query.append("'_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,");
		query.append("'key' VARCHAR,");
		query.append("'value' VARCHAR ");
		query.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getSettingsQuery() " + query.toString());
		}

		return query.toString();
	}

	/**
	 * Gets the bookshelf query.
	 * 
	 * @return the bookshelf query
	 */
	private String getBookshelfQuery() {
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS bookshelf(");
		// ON CONFLICT IGNORE on the primary key makes an insert with an existing _id a silent
		// no-op that leaves the stored row unchanged, rather than raising an error.
		query.append("'_id' VARCHAR PRIMARY KEY   ON CONFLICT IGNORE ,");
		query.append("'is_new' INTEGER, ");
		query.append("'account_Id' VARCHAR DEFAULT '0', ");
		query.append("'fileSize' VARCHAR ,");
		query.append("'author' VARCHAR ,");
		query.append("'lastReadPercent' FLOAT DEFAULT 0 , ");

		// split up entitlement into fields
		query.append("'siteId' VARCHAR , ");
		query.append("'institutionID' VARCHAR , ");

		query.append("'uniqueKey' VARCHAR , ");

		query.append("'entitlementUrl' VARCHAR , ");
		query.append("'serverUrl' VARCHAR ,  ");

		query.append("'encKey' VARCHAR DEFAULT NULL  ,");
		query.append("'bookType' INTEGER DEFAULT 0  ,");

		query.append("'name' VARCHAR ,");
		query.append("'description' VARCHAR ,");

		query.append("'short_title' VARCHAR ,");
		query.append("'format' INTEGER DEFAULT 0,");

		query.append("'rating' INTEGER DEFAULT 0  ,");
		query.append("'published_date' DATE , ");
		query.append("'added_date' VARCHAR , ");
		query.append("'categories' VARCHAR ,");
		query.append("'thumb_image_url' VARCHAR ,");
		query.append("'medium_image_url' VARCHAR ,");
		// The thumbnail URI here is overwritten from the ebooks row with the same _id by the
		// triggers created in insertTrigger.
		query.append("'thumb_image_uri' VARCHAR ,");
		query.append("'medium_image_uri' VARCHAR ,");
		query.append("'android_market_id' VARCHAR ,");
		query.append("'downloaded_file_location' VARCHAR ,");
		// The insertTrigger triggers copy download_status and download_percentage into the ebooks
		// row with the same _id after each insert or update of a bookshelf row.
		query.append("'download_status' INTEGER DEFAULT 0 , ");
		query.append("'download_percentage' INTEGER DEFAULT 0 , ");
		query.append("'extras' BLOB , ");
		query.append("'user_id' VARCHAR , ");
		query.append("'download_date' DATETIME , ");
		query.append("'subscription_start_date' DATETIME , ");
		query.append("'subscription_end_date' DATETIME , ");
		query.append("'read_count' INTEGER , ");
		query.append("'read_status' INTEGER , ");
		query.append("'last_read_page' INTEGER , ");
		query.append("'last_read_date' DATETIME , ");
		query.append("'user_rating' INTEGER DEFAULT 0 ,  ");
		query.append("'version' INTEGER DEFAULT 0");

		query.append(")");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getBookshelfQuery() " + query.toString());
		}
		return query.toString();
	}

	/**
	 * Gets the ebooks query.
	 * 
	 * @return the ebook query
	 */
	private String getEbooksQuery() {
		StringBuilder query = new StringBuilder();

		query.append("CREATE TABLE IF NOT EXISTS ebooks(");

		// Uses the same ignore-on-duplicate primary key as bookshelf. The _id values of the two
		// tables are what the mirroring triggers join on.
		query.append("'_id' VARCHAR PRIMARY KEY   ON CONFLICT IGNORE ,");
		query.append("'name' VARCHAR ,");
		query.append("'is_new' INTEGER , ");
		query.append("'description' VARCHAR ,");

		query.append("'short_title' VARCHAR ,");
		query.append("'format' INTEGER DEFAULT 0,");

		query.append("'rating' INTEGER DEFAULT 0  ,");
		query.append("'published_date' DATE , ");
		query.append("'added_date' VARCHAR , ");
		query.append("'categories' VARCHAR ,");
		query.append("'thumb_image_url' VARCHAR ,");
		query.append("'medium_image_url' VARCHAR ,");
		query.append("'thumb_image_uri' VARCHAR ,");
		query.append("'medium_image_uri' VARCHAR ,");
		query.append("'android_market_id' VARCHAR , ");
		query.append("'download_status' INTEGER DEFAULT 0 , ");
		query.append("'download_percentage' INTEGER DEFAULT 0 , ");
		query.append("'downloaded_file_location' VARCHAR ,");
		query.append("'extras' BLOB ");
		query.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getEbooksQuery() " + query.toString());
		}
		return query.toString();
	}

	/**
	 * Gets the additional info.
	 * 
	 * @return the additional info
	 */
	private String getAdditionalInfo() {
		StringBuilder additionalInfoQuery = new StringBuilder();
		// There is no key or uniqueness constraint, so the same book_id/key pair can be stored
		// more than once.
		additionalInfoQuery.append("CREATE TABLE IF NOT EXISTS catalogs_extras (");
		additionalInfoQuery.append("'book_id' VARCHAR NOT NULL,");
		additionalInfoQuery.append("'key' VARCHAR ,");
		additionalInfoQuery.append("'value' VARCHAR ");
		additionalInfoQuery.append(")");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getAdditionalInfo() " + additionalInfoQuery.toString());
		}
		return additionalInfoQuery.toString();
	}

	/**
	 * Gets the categories query.
	 * 
	 * @return the categories query
	 */
	private String getCategoriesQuery() {
		StringBuilder query = new StringBuilder();
		// There is no primary key, so repeated catalogue syncs can insert duplicate category rows
		// unless the caller deletes first.
		query.append("CREATE TABLE IF NOT EXISTS categories(");
		query.append("'_id' VARCHAR,");
		query.append("'catogery_name' VARCHAR, ");
		query.append("'catogery_level' INTEGER DEFAULT 0, ");
		query.append("'parent_id' VARCHAR ");
		query.append(")");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getCategoriesQuery() " + query.toString());
		}
		return query.toString();
	}

	/**
	 * Every column is text. addQuizData treats timeStamp together with book_id as the identity of
	 * a quiz attempt when it decides between insert and update.
	 */
	private String getQuizDetailHistory() {
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS quizdetail (");
		query.append("'book_id' VARCHAR ,");
		query.append("'quiz_id' VARCHAR ,");
		query.append("'perScore' VARCHAR ,");
		query.append("'ques_order' VARCHAR ,");
		query.append("'savedAns' VARCHAR ,");
		query.append("'score' VARCHAR ,");
		query.append("'timeStamp' VARCHAR ");
		query.append(")");
		return query.toString();
	}

	private String getBookmarksQuery() {
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS pdf_bookmarks (");
		// _id must be unique and non-null, so inserting the same bookmark id twice fails instead
		// of duplicating.
		query.append("'_id' VARCHAR PRIMARY KEY  NOT NULL  UNIQUE ,");
		query.append("'book_id' VARCHAR ,");
		query.append("'page_number' INTEGER ");
		query.append(")");
		return query.toString();
	}

	private String getImageshelfQuery() {
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS imageshelf (");
		// Columns added later (download_status) come from updateImageShelfQuery. media_type
		// defaults to 1 here, and 1 is the value getAllImageList filters on.
		query.append("'_id'INTEGER PRIMARY KEY AUTOINCREMENT,");
		query.append("'book_id' VARCHAR ,");
		query.append("'chap_id' VARCHAR ,");
		query.append("'image_id' VARCHAR ,");
		query.append("'title' VARCHAR ,");
		query.append("'desecription' VARCHAR ,");
		query.append("'image_uri' VARCHAR ,");
		query.append("'thump_image_upath' VARCHAR ,");
		query.append("'last_updated' DATETIME ,");
		query.append("'media_type' INTEGER DEFAULT 1 ");
		query.append(")");
		return query.toString();
	}

	private String getEpubSelectionsTableCreateStatement() {
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS epubSelections(");
		// Notes, highlights and bookmarks of all books share this table, told apart by book_Id.
		// pdfSelectionId and xfdf are not declared here; the ALTER helpers add them afterwards,
		// both in onCreate and onUpgrade.
		query.append("'selectionId' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,");
		query.append("'book_Id' VARCHAR NOT NULL, ");
		query.append("'selectionRange' VARCHAR, ");
		query.append("'selectionDisplayText' VARCHAR, ");
		query.append("'selectionColor' VARCHAR, ");
		query.append("'selectionNotes' VARCHAR, ");
		query.append("'selectionMediaPath' VARCHAR, ");
		query.append("'selectionDisplayTitle' VARCHAR, ");
		query.append("'selectionCreationDate' VARCHAR, ");
		query.append("'selectionType' INTEGER, ");
		query.append("'selectionTagId' INTEGER, ");
		query.append("'opfId' VARCHAR, ");
		query.append("'spineIndex' INTEGER DEFAULT 0, ");
		query.append("'page' FLOAT DEFAULT 0, ");
		query.append("'pageTag' VARCHAR DEFAULT NULL, ");
		query.append("'status' INTEGER DEFAULT 0, ");
		query.append("'updated' INTEGER DEFAULT 0, ");
		query.append("'pageDisplayNo' VARCHAR DEFAULT NULL, ");
		query.append("'serverId' INTEGER DEFAULT 0 ");
		query.append(")");
		return query.toString();
	}

	/**
	 * Reports whether the file at the path Context.getDatabasePath resolves for the given name
	 * exists. It does not open the file.
	 */
	private static boolean doesDatabaseExist(Context context, String dbName1) {
		File dbFile = context.getDatabasePath(dbName1);
		return dbFile.exists();
	}

	/**
	 * Imports rows from the bookmarks table into epubSelections. onUpgrade calls it only when the
	 * older bookmark database file is found.
	 */
	private void updateEpubselectionsBookmarks(SQLiteDatabase db) {
		try {
			System.out.println("inside updateEpubselectionsBookmarks ");
			// SQLite refuses ATTACH inside an open transaction, and onUpgrade runs inside the
			// helper's transaction. That transaction is therefore committed and closed here first,
			// which also commits the schema changes made so far.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.execSQL("attach database ? as dbdes", new String[] { "/data/data/com.zendanor.elsapac.android.ebookstore/databases/" + "thieme" + ".db" });
			db.execSQL("attach database ? as dbsource", new String[] { "/data/data/com.zendanor.elsapac.android.ebookstore/databases/" + "bsabookmark" + ".db" });
			// Milliseconds since the epoch as text. It is spliced into the SELECT as a numeric
			// literal, so every imported row gets the same pdfSelectionId value.
			String utc_time_stamp = "" + new Date().getTime();
			// Each bookmarks row becomes one selection with selectionType 3, status 1 and updated
			// 1. page_no fills page, pageDisplayNo and pageTag alike.
			db.execSQL("insert into epubSelections (book_Id ,page,pageDisplayNo,pageTag,selectionType,status,updated,pdfSelectionId) select book_id,page_no,page_no,page_no,3,1,1,"
					+ utc_time_stamp + " from bookmarks");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Reopens a transaction so the endTransaction that SQLiteOpenHelper issues after
			// onUpgrade has one to close. If an exception hit before the earlier endTransaction,
			// the original transaction is still open and nothing is started.
			if (!db.inTransaction()) {
				db.beginTransaction();
			}
		}
	}

	/**
	 * The ALTER throws when the column already exists, for example on a database built by
	 * onCreate. The catch turns that into a logged no-op, so the helper can run on every upgrade.
	 */
	private void updateEbooksQuery(SQLiteDatabase db) {
		Log.e("SQL", "ebooks table updated with added_date");
		try {
			db.execSQL("ALTER TABLE ebooks ADD COLUMN added_date VARCHAR ");
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}

	/**
	 * All three ALTERs share one try, so the first failure skips the rest. On a database from
	 * onCreate, downloadId is added, the is_new ALTER fails because the column exists, and
	 * added_date is skipped but is already present.
	 */
	private void updateBookshelfTableWithDownloadId(SQLiteDatabase db) {
		Log.e("SQL", "Bookshelf table updated with downloadId");
		try {
			db.execSQL("ALTER TABLE bookshelf ADD COLUMN downloadId VARCHAR DEFAULT NULL");
			db.execSQL("ALTER TABLE bookshelf ADD COLUMN is_new INTEGER ");
			db.execSQL("ALTER TABLE bookshelf ADD COLUMN added_date VARCHAR ");

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Adds the column that PDF selections use. A duplicate-column error is caught, so repeated
	 * runs leave the table as it is.
	 */
	private void updatePdfSelectionTable(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE epubSelections ADD COLUMN pdfSelectionId VARCHAR DEFAULT NULL");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The printstatus definition already declares pagesPrinted. On a freshly created table this
	 * ALTER throws and is swallowed; only older tables without the column gain it.
	 */
	private void updatePrintTable(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE printstatus ADD COLUMN pagesPrinted VARCHAR DEFAULT NULL ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the xfdf column for PDF annotation data, ignoring the error raised when it already
	 * exists.
	 */
	private void updatePdfSelectionTableWithXFDF(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE epubSelections ADD COLUMN xfdf VARCHAR DEFAULT NULL");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * download_status is not in the create statement and is added here. The thump_image_upath
	 * ALTER then fails on new databases because that column is declared, and the catch absorbs it.
	 */
	private void updateImageShelfQuery(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE imageshelf ADD COLUMN download_status INTEGER DEFAULT 0 ");
			db.execSQL("ALTER TABLE imageshelf ADD COLUMN thump_image_upath VARCHAR DEFAULT NULL");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateMediaTypeImageShelfQuery(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE imageshelf ADD COLUMN media_type INTEGER DEFAULT 0 ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows with level 0 are top-level chapters. Deeper rows point at their chapter through
	 * parentNavId, which holds the parent's navId rather than the integer id. Every row carries
	 * the bookId it belongs to.
	 */
	private String getNavPointQuery() {
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS navPoint (");
		query.append("'id' INTEGER PRIMARY KEY,");
		query.append("'navId' TEXT,");
		query.append("'playOrder' TEXT,");
		query.append("'navLabel' TEXT,");
		query.append("'content' TEXT,");
		query.append("'parentNavId' TEXT,");
		query.append("'bookId' TEXT,");
		query.append("'coverPath' TEXT,");
		query.append("'level' INTEGER");
		query.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getNavPointQuery() " + query.toString());
		}
		Log.d("SQLite", "NavPoint - " + query.toString());
		return query.toString();
	}

	private String getDocTitleQuery() {
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS docTitle (");
		query.append("'id' INTEGER PRIMARY KEY,");
		query.append("'title' TEXT,");
		query.append("'bookId' TEXT ");
		query.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getDocTitleQuery() " + query.toString());
		}
		Log.d("SQLite", "DocTitle - " + query.toString());
		return query.toString();
	}

	/**
	 * One row per media item. mediaId plus bookId is the lookup key used by getMediaPathFromId,
	 * though nothing here enforces its uniqueness.
	 */
	private String getMediaPathQuery() {
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS mediaPath (");
		query.append("'id' INTEGER PRIMARY KEY,");
		query.append("'mediaId' TEXT,");
		query.append("'src' TEXT,");
		query.append("'thumbSrc' TEXT,");
		query.append("'bookId' TEXT,");
		query.append("'caption' TEXT");
		query.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getMediaPathQuery() " + query.toString());
		}
		Log.d("SQLite", "MediaPath - " + query.toString());
		return query.toString();
	}

	/**
	 * navId ties each media item to the navPoint that owns it. The integer id is the rowid
	 * returned by getSelectedMediaPointPosition.
	 */
	private String getMediaPointQuery() {
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS mediaPoint (");
		query.append("'id' INTEGER PRIMARY KEY,");
		query.append("'mediaId' TEXT,");
		query.append("'type' TEXT,");
		query.append("'mediaType' TEXT,");
		query.append("'mediaSize' TEXT,");
		query.append("'mediaOrder' TEXT,");
		query.append("'href' TEXT,");
		query.append("'title' TEXT,");
		query.append("'desc' TEXT,");
		query.append("'bookId' TEXT,");
		query.append("'navId' TEXT");
		query.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getMediaPointQuery() " + query.toString());
		}
		Log.d("SQLite", "MediaPoint - " + query.toString());
		return query.toString();
	}

	private String getMetaQuery() {
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS meta (");
		query.append("'id' INTEGER PRIMARY KEY,");
		query.append("'name' TEXT,");
		query.append("'content' TEXT,");
		query.append("'bookId' TEXT");
		query.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getMetaQuery() " + query.toString());
		}
		Log.d("SQLite", "Meta - " + query.toString());
		return query.toString();
	}

	private String getNcxQuery() {
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS ncx (");
		query.append("'id' INTEGER PRIMARY KEY,");
		query.append("'version' TEXT,");
		query.append("'lang' TEXT,");
		query.append("'xmlns' TEXT,");
		query.append("'bookId' TEXT");
		query.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getNcxQuery() " + query.toString());
		}
		Log.d("SQLite", "Ncx - " + query.toString());
		return query.toString();
	}

	/**
	 * Stores, per book and OPF id, the length of text already copied. onUpgrade re-runs it with IF
	 * NOT EXISTS to add the table to older databases.
	 */
	private String bookCopyConfigruationTable() {
		String strQuery = null;
		try {
			StringBuilder query = new StringBuilder();
			query.append("CREATE TABLE IF NOT EXISTS bookcopyconfiguration(");
			query.append("'book_Id' VARCHAR NOT NULL, ");
			query.append("'opfId' VARCHAR, ");
			query.append("'copiedTextLength' INTEGER ");
			query.append(")");
			strQuery = query.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return strQuery;
	}

	private String accountCopyConfigruationTable() {
		String strQuery = null;
		try {

			StringBuilder query = new StringBuilder();
			query.append("CREATE TABLE IF NOT EXISTS accountcopyconfiguration(");
			query.append("'account_Id' VARCHAR DEFAULT '0', ");
			query.append("'isCopyConfigEnabled' BOOLEAN, ");
			query.append("'maxCopyLength' INTEGER ");
			query.append(")");
			strQuery = query.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return strQuery;
	}

	/**
	 * True when at least one navPoint row exists for the current bookId, which tells a caller
	 * whether the book's navigation was already imported.
	 */
	public boolean isBookExits() {
		boolean result = false;

		String selectQuery = "select * from navPoint where bookId=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(bookId) });
		if (cursor != null && cursor.getCount() > 0) {
			result = true;
		}
		if (cursor != null) {
			cursor.close();
		}

		Log.d("SQLite", "IsBookExits - " + result);

		return result;
	}

	/**
	 * Unlike the other lookups this one is not limited to the current bookId, so a mediaId stored
	 * for any book makes it return true.
	 */
	public boolean checkIfMediaPointExist(String mediaId) {
		Cursor cursor = getReadableDatabase().query("mediaPoint", new String[] { "mediaId" }, "mediaId=?", new String[] { mediaId }, null, null, null, null);
		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return exists;
	}

	/**
	 * Returns the content of the first matching row, or the empty string when the navId is not
	 * found for this book.
	 */
	public String getContentFromNavpoint(String id) {
		String result = "";

		String query = "select content from navPoint where navId=? and bookId=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(id), String.valueOf(bookId) });

		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					result = cursor.getString(cursor.getColumnIndex("content"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		return result;
	}

	/**
	 * Returns the rowid of the first matching media point, or 0 when none matches; 0 is never a
	 * rowid SQLite assigns automatically.
	 */
	public int getSelectedMediaPointPosition(String id) {
		int result = 0;

		String query = "select id from mediaPoint where mediaId=? and bookId=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(id), String.valueOf(bookId) });

		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					result = cursor.getInt(cursor.getColumnIndex("id"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		return result;
	}

	/**
	 * Rebuilds the two-level table of contents and also stores it in parentNavPointList and
	 * childNavPointMap. The child query runs only when parents exist, so an empty book returns an
	 * empty parent list and the map left from earlier.
	 */
	public AdvNavMap getBookContent() {
		ArrayList<AdvNavPoint> parentChapter = getParentChapter();
		parentNavPointList = parentChapter;
		if (parentChapter != null && parentChapter.size() > 0) {
			childNavPointMap = getChildChapter(parentNavPointList);
		}
		AdvNavMap advNavMap = new AdvNavMap();
		advNavMap.setParentList(parentNavPointList);
		advNavMap.setChildMap(childNavPointMap);
		return advNavMap;
	}

	/**
	 * Issues one query per parent chapter, then one media query per child and one media-path query
	 * per media item. Large books therefore cost many round trips. The map keeps the order of the
	 * input list.
	 */
	public LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>> getChildChapter(ArrayList<AdvNavPoint> list) {
		LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>> map = new LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>>();
		AdvNavPoint parentNavPoint;
		AdvNavPoint advNavPoint;
		AdvNavLabel advNavLabel;
		AdvText advText;
		AdvContent advContent;
		MediaMap mediaMap;
		ArrayList<AdvNavPoint> chapterList = null;

		for (int i = 0; i < list.size(); i++) {
			chapterList = new ArrayList<AdvNavPoint>();
			parentNavPoint = list.get(i);

			// Children are matched by the parent's navId and must not be level 0, so a top-level
			// row is never listed as its own child.
			String query = "select * from navPoint where parentNavId=? and level != 0 and bookId=?";
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(parentNavPoint.getAdv_nav_point_id()), String.valueOf(bookId) });

			try {

				if (cursor != null && cursor.getCount() > 0) {
					// rows exist but cannot be read: leave this parent out of the map
					if (!cursor.moveToFirst()) {
						// The finally block still runs on continue, so the cursor is closed even
						// though this parent gets no map entry.
						continue;
					}
					do {
						String Id = cursor.getString(cursor.getColumnIndex("navId"));
						advNavPoint = new AdvNavPoint();
						advNavPoint.setAdv_nav_point_id(Id);
						advNavPoint.setPlayOrder(cursor.getString(cursor.getColumnIndex("playOrder")));
						advNavPoint.setPathCoverArt(cursor.getString(cursor.getColumnIndex("coverPath")));
						advText = new AdvText();
						advText.setTilte(cursor.getString(cursor.getColumnIndex("navLabel")));
						advNavLabel = new AdvNavLabel();
						advNavLabel.setText(advText);
						advNavPoint.setNavLabel(advNavLabel);
						advNavPoint.setTitleChapter(true);
						advContent = new AdvContent();
						advContent.setSrc(cursor.getString(cursor.getColumnIndex("content")));
						advNavPoint.setNavContent(advContent);
						advNavPoint.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
						mediaMap = new MediaMap();
						// Each child carries only its own media points, unlike parents, which get
						// their children's media from getParentMediaPoint.
						mediaMap.mMediaPointList = getChildMediaPoint(Id);
						advNavPoint.setMediaMap(mediaMap);
						advNavPoint.setMediaPoint(null);
						chapterList.add(advNavPoint);
					} while (cursor.moveToNext());
				}

				// A parent whose query returned no rows is still added, with an empty list, so
				// callers can look up every parent without a null check.
				map.put(parentNavPoint, chapterList);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}

		}

		Log.d("SQLite", "GetChildChapter - Size - " + map.size());

		return map;
	}

	/**
	 * Lists the media points attached directly to one navPoint of the current book, each with its
	 * MediaPath filled by a separate lookup.
	 */
	public ArrayList<MediaPoint> getChildMediaPoint(String navId) {

		ArrayList<MediaPoint> list = new ArrayList<MediaPoint>();
		MediaPoint mediaPoint;
		Description desc;
		String id;

		String query = "select * from mediaPoint where navId=? and bookId=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(navId), String.valueOf(bookId) });

		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						mediaPoint = new MediaPoint();

						id = cursor.getString(cursor.getColumnIndex("mediaId"));

						mediaPoint.setId(id);
						mediaPoint.setType(cursor.getString(cursor.getColumnIndex("type")));
						mediaPoint.setMediaType(cursor.getString(cursor.getColumnIndex("mediaType")));
						mediaPoint.setMediaSize(cursor.getString(cursor.getColumnIndex("mediaSize")));
						mediaPoint.setOrder(cursor.getString(cursor.getColumnIndex("mediaOrder")));
						mediaPoint.setHref(cursor.getString(cursor.getColumnIndex("href")));
						mediaPoint.setParentNavId(cursor.getString(cursor.getColumnIndex("navId")));
						desc = new Description();
						desc.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
						mediaPoint.setDescription(desc);

						// Adds one mediaPath query per media item. A missing path yields an empty
						// MediaPath object, not null.
						mediaPoint.setMediaPath(getMediaPathFromId(id));

						mediaPoint.setTitle(cursor.getString(cursor.getColumnIndex("title")));

						list.add(mediaPoint);
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		Log.d("SQLite", "GetChildMediaPoint - " + list.size());

		return list;
	}

	/**
	 * Collects the media points attached to the children of the given chapter, not to the chapter
	 * itself. For example, if chapter A has children A1 and A2, the result is the media rows whose
	 * navId is A1 or A2.
	 */
	public ArrayList<MediaPoint> getParentMediaPoint(String navId) {

		ArrayList<MediaPoint> list = new ArrayList<MediaPoint>();
		MediaPoint mediaPoint;
		Description desc;
		String id;

		String query = "select * from mediaPoint where navId IN (select navId from navPoint where parentNavId=? and bookId=?) and bookId=?";
		Log.d("AdvQuery", " - " + query);
		SQLiteDatabase db = getReadableDatabase();
		// bookId is bound twice, once for the inner navPoint subquery and once for the outer
		// mediaPoint filter, so both tables are limited to the same book.
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(navId), String.valueOf(bookId), String.valueOf(bookId) });

		Log.d("AdvQuery", "Cursor Size - " + cursor.getCount());

		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						mediaPoint = new MediaPoint();

						id = cursor.getString(cursor.getColumnIndex("mediaId"));

						mediaPoint.setId(id);
						mediaPoint.setType(cursor.getString(cursor.getColumnIndex("type")));
						mediaPoint.setMediaType(cursor.getString(cursor.getColumnIndex("mediaType")));
						mediaPoint.setMediaSize(cursor.getString(cursor.getColumnIndex("mediaSize")));
						mediaPoint.setOrder(cursor.getString(cursor.getColumnIndex("mediaOrder")));
						mediaPoint.setHref(cursor.getString(cursor.getColumnIndex("href")));
						mediaPoint.setParentNavId(cursor.getString(cursor.getColumnIndex("navId")));
						desc = new Description();
						desc.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
						mediaPoint.setDescription(desc);

						mediaPoint.setMediaPath(getMediaPathFromId(id));

						mediaPoint.setTitle(cursor.getString(cursor.getColumnIndex("title")));

						list.add(mediaPoint);
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		Log.d("SQLite", "GetParentMediaPoint - Size - " + list.size());

		return list;
	}

	/**
	 * Returns every media point of the current book in one flat list, in database order, with
	 * their paths resolved one by one.
	 */
	public ArrayList<MediaPoint> getAllMediaPoint() {

		ArrayList<MediaPoint> list = new ArrayList<MediaPoint>();
		MediaPoint mediaPoint;
		Description desc;
		String id;

		String query = "select * from mediaPoint where bookId=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(bookId) });

		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						mediaPoint = new MediaPoint();

						id = cursor.getString(cursor.getColumnIndex("mediaId"));

						mediaPoint.setId(id);

						Log.d("Media", "MediaId - " + id);

						mediaPoint.setType(cursor.getString(cursor.getColumnIndex("type")));
						mediaPoint.setMediaType(cursor.getString(cursor.getColumnIndex("mediaType")));
						mediaPoint.setMediaSize(cursor.getString(cursor.getColumnIndex("mediaSize")));
						mediaPoint.setOrder(cursor.getString(cursor.getColumnIndex("mediaOrder")));
						mediaPoint.setHref(cursor.getString(cursor.getColumnIndex("href")));
						mediaPoint.setParentNavId(cursor.getString(cursor.getColumnIndex("navId")));
						desc = new Description();
						desc.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
						mediaPoint.setDescription(desc);

						mediaPoint.setMediaPath(getMediaPathFromId(id));

						mediaPoint.setTitle(cursor.getString(cursor.getColumnIndex("title")));

						list.add(mediaPoint);
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		Log.d("SQLite", "GetAllMediaPoint - Size - " + list.size());

		return list;
	}

	// getAllMediaPointForImageShelf
	public ArrayList<MediaPoint> getAllMediaPointForImageShelf(String bookId) {
		ArrayList<MediaPoint> list = new ArrayList<MediaPoint>();
		MediaPoint mediaPoint;
		Description desc;
		String id;

		String query = "select * from mediaPoint where bookId=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(bookId) });

		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						mediaPoint = new MediaPoint();

						id = cursor.getString(cursor.getColumnIndex("mediaId"));

						mediaPoint.setId(id);

						Log.d("Media", "MediaId - " + id);

						mediaPoint.setType(cursor.getString(cursor.getColumnIndex("type")));
						mediaPoint.setMediaType(cursor.getString(cursor.getColumnIndex("mediaType")));
						mediaPoint.setMediaSize(cursor.getString(cursor.getColumnIndex("mediaSize")));
						mediaPoint.setOrder(cursor.getString(cursor.getColumnIndex("mediaOrder")));
						mediaPoint.setHref(cursor.getString(cursor.getColumnIndex("href")));
						mediaPoint.setParentNavId(cursor.getString(cursor.getColumnIndex("navId")));
						desc = new Description();
						desc.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
						mediaPoint.setDescription(desc);

						mediaPoint.setMediaPath(getMediaPathFromId(id, bookId));

						mediaPoint.setTitle(cursor.getString(cursor.getColumnIndex("title")));

						list.add(mediaPoint);
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		Log.d("SQLite", "GetAllMediaPoint - Size - " + list.size());

		return list;
	}

	/**
	 * Finds the navPoint that owns the given media item in the current book. Only the first
	 * matching row is used, and null is returned when there is none.
	 */
	public AdvNavPoint getNavPointFromMediaPoint(String mediaId) {
		AdvNavPoint advNavPoint = null;
		AdvNavLabel advNavLabel;
		AdvText advText;
		AdvContent advContent;
		MediaMap mediaMap;

		String query = "select * from navPoint where navId IN (select navId from mediaPoint where mediaId=? and bookId=?) and bookId=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(mediaId), String.valueOf(bookId), String.valueOf(bookId) });

		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {

					String Id = cursor.getString(cursor.getColumnIndex("navId"));

					advNavPoint = new AdvNavPoint();
					advNavPoint.setAdv_nav_point_id(Id);
					advNavPoint.setPlayOrder(cursor.getString(cursor.getColumnIndex("playOrder")));
					advText = new AdvText();
					advText.setTilte(cursor.getString(cursor.getColumnIndex("navLabel")));
					advNavLabel = new AdvNavLabel();
					advNavLabel.setText(advText);
					advNavPoint.setNavLabel(advNavLabel);
					advNavPoint.setTitleChapter(true);
					advContent = new AdvContent();
					advContent.setSrc(cursor.getString(cursor.getColumnIndex("content")));
					advNavPoint.setNavContent(advContent);
					advNavPoint.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
					mediaMap = new MediaMap();
					mediaMap.mMediaPointList = getChildMediaPoint(Id);
					advNavPoint.setMediaMap(mediaMap);
					advNavPoint.setMediaPoint(null);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		return advNavPoint;
	}

	/**
	 * Reads the level-0 rows of the current book. Each chapter's media list holds the media of its
	 * child sections, gathered by getParentMediaPoint.
	 */
	public ArrayList<AdvNavPoint> getParentChapter() {

		ArrayList<AdvNavPoint> list = new ArrayList<AdvNavPoint>();
		String Id;
		AdvNavPoint advNavPoint;
		AdvNavLabel advNavLabel;
		AdvText advText;
		AdvContent advContent;
		MediaMap mediaMap;

		String query = "select * from navPoint where level=0 and bookId=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(bookId) });

		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						Id = cursor.getString(cursor.getColumnIndex("navId"));

						Log.d("NavMap", "NavId - " + Id);

						advNavPoint = new AdvNavPoint();
						advNavPoint.setAdv_nav_point_id(Id);
						advNavPoint.setPlayOrder(cursor.getString(cursor.getColumnIndex("playOrder")));
						advNavPoint.setPathCoverArt(cursor.getString(cursor.getColumnIndex("coverPath")));
						advText = new AdvText();
						advText.setTilte(cursor.getString(cursor.getColumnIndex("navLabel")));
						advNavLabel = new AdvNavLabel();
						advNavLabel.setText(advText);
						advNavPoint.setNavLabel(advNavLabel);
						advNavPoint.setTitleChapter(true);
						advContent = new AdvContent();
						advContent.setSrc(cursor.getString(cursor.getColumnIndex("content")));
						advNavPoint.setNavContent(advContent);
						mediaMap = new MediaMap();
						mediaMap.mMediaPointList = getParentMediaPoint(Id);
						advNavPoint.setMediaMap(mediaMap);
						advNavPoint.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
						advNavPoint.setMediaPoint(null);

						Log.d("Main Chapter", "NavId - " + Id);
						Log.d("Main Chapter", "MediaMap - " + mediaMap.mMediaPointList.size());

						list.add(advNavPoint);
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		Log.d("SQLite", "GetMainChapter - Size - " + list.size());

		return list;
	}

	/**
	 * Returns every navPoint of the book, in database order. titleChapter is true only for level
	 * 0, and each entry's media are its own media points, not its children's.
	 */
	public ArrayList<AdvNavPoint> getAllNavPoint() {

		ArrayList<AdvNavPoint> list = new ArrayList<AdvNavPoint>();
		String Id;
		AdvNavPoint advNavPoint;
		AdvNavLabel advNavLabel;
		AdvText advText;
		AdvContent advContent;
		MediaMap mediaMap;

		String query = "select * from navPoint where bookId=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(bookId) });

		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						Id = cursor.getString(cursor.getColumnIndex("navId"));

						advNavPoint = new AdvNavPoint();
						advNavPoint.setAdv_nav_point_id(Id);
						advNavPoint.setPlayOrder(cursor.getString(cursor.getColumnIndex("playOrder")));
						advText = new AdvText();
						advText.setTilte(cursor.getString(cursor.getColumnIndex("navLabel")));
						advNavLabel = new AdvNavLabel();
						advNavLabel.setText(advText);
						advNavPoint.setNavLabel(advNavLabel);

						int level = cursor.getInt(cursor.getColumnIndex("level"));
						advNavPoint.setLevel(level);

						if (level == 0) {
							advNavPoint.setTitleChapter(true);
						} else {
							advNavPoint.setTitleChapter(false);
						}
						advContent = new AdvContent();
						advContent.setSrc(cursor.getString(cursor.getColumnIndex("content")));
						advNavPoint.setNavContent(advContent);
						advNavPoint.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
						mediaMap = new MediaMap();
						mediaMap.mMediaPointList = getChildMediaPoint(Id);
						advNavPoint.setMediaMap(mediaMap);
						advNavPoint.setMediaPoint(null);
						list.add(advNavPoint);
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		return list;
	}

	/**
	 * Resolves the path within the current bookId, delegating to the two-argument form.
	 */
	public MediaPath getMediaPathFromId(String Id) {
		return getMediaPathFromId(Id, bookId);
	}

	/**
	 * Always returns a MediaPath. When no row matches, its fields stay at whatever MediaPath's
	 * constructor sets, and title is set to the empty string only when a row was found.
	 */
	private MediaPath getMediaPathFromId(String Id, String bookId) {

		MediaPath mediaPath = new MediaPath();
		MediaPathCaption caption;

		String query = "select * from mediaPath where bookId=? and mediaId=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(bookId), String.valueOf(Id) });

		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					caption = new MediaPathCaption();
					caption.setmCaption(cursor.getString(cursor.getColumnIndex("caption")));
					mediaPath.setCaption(caption);
					mediaPath.setMediaSrc(cursor.getString(cursor.getColumnIndex("src")));
					mediaPath.setMediaThumbSrc(cursor.getString(cursor.getColumnIndex("thumbSrc")));
					mediaPath.setTitle("");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		return mediaPath;
	}

	/**
	 * Returns one two-entry map per meta row, with keys "name" and "content". An empty list means
	 * the book has no metadata rows.
	 */
	public ArrayList<HashMap<String, String>> getMetaData() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;
		String name;
		String content;

		String query = "select * from meta where bookId=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(bookId) });

		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					map = new HashMap<String, String>();

					name = cursor.getString(cursor.getColumnIndex("name"));
					content = cursor.getString(cursor.getColumnIndex("content"));

					map.put("name", name);
					map.put("content", content);

					list.add(map);

				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		return list;
	}

	/**
	 * Only the first ncx row of the book is read. The map is empty when the book has none, so
	 * callers must allow missing keys.
	 */
	public HashMap<String, String> getNcxData() {
		HashMap<String, String> map = new HashMap<String, String>();
		String version;
		String lang;
		String xmlns;

		String query = "select * from ncx where bookId=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(bookId) });

		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			version = cursor.getString(cursor.getColumnIndex("version"));
			lang = cursor.getString(cursor.getColumnIndex("lang"));
			xmlns = cursor.getString(cursor.getColumnIndex("xmlns"));

			map.put("version", version);
			map.put("lang", lang);
			map.put("xmlns", xmlns);
		}
		if (cursor != null) {
			cursor.close();
		}

		return map;
	}

	/**
	 * This function is to insert the data.
	 * 
	 * @param context
	 *            the context
	 * @param tableName
	 *            the table name
	 * @param cv
	 *            the ContentValues
	 * @return id of the inserted row
	 */
	public long insert(final Context context, String tableName, ContentValues cv) {
		// Overwrites any bookId already in the caller's ContentValues with this helper's bookId,
		// which also changes the caller's object. On the getInstance helper the stored value is
		// SQL NULL.
		cv.put("bookId", bookId);
		SQLiteDatabase db = getWritableDatabase();
		// Returns the new rowid, or -1 when SQLiteDatabase.insert fails; the failure is not
		// thrown.
		long id = db.insert(tableName, null, cv);
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "*****NAVPOINT INSERTED  ROW ID******" + id);
		}
		Log.d("SQLite", "Insert - " + cv.toString() + " RowId - " + id);
		return id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.
	 * sqlite .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db1) {
		// Builds the full current schema in one pass. Plain tables come first, then the ALTER
		// helpers, the navigation and auxiliary tables, and finally the triggers, which need
		// bookshelf, ebooks and epubSelections to exist.
		Log.e("sqloncreate", "oncreate timestamp=" + System.currentTimeMillis());
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onCreate db ");
		}
		db1.execSQL(getSettingsQuery());

		db1.execSQL(getEbooksQuery());
		db1.execSQL(getAdditionalInfo());
		db1.execSQL(getBookshelfQuery());

		db1.execSQL(getCategoriesQuery());
		db1.execSQL(getBookmarksQuery());
		db1.execSQL(getImageshelfQuery());
		db1.execSQL(getEpubSelectionsTableCreateStatement());
		db1.execSQL(getQuizDetailHistory());
		db1.execSQL(bookCopyConfigruationTable());
		db1.execSQL(accountCopyConfigruationTable());
		db1.execSQL(getPrintQuery());
		
		// Runs the column-adding helpers so a fresh database gains columns missing from the create
		// statements, such as downloadId, pdfSelectionId and xfdf. Errors for columns that already
		// exist are swallowed inside each helper.
		try{
			updatePdfSelectionTable(db1);
			updatePdfSelectionTableWithXFDF(db1);
			updateBookshelfTableWithDownloadId(db1);
			updateEbooksQuery(db1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// Each navigation table is created in its own try, so a failure on one does not stop the
		// others or abort onCreate.
		try {
			db1.execSQL(getNavPointQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			db1.execSQL(getDocTitleQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			db1.execSQL(getMediaPathQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			db1.execSQL(getMediaPointQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			db1.execSQL(getMetaQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			db1.execSQL(getNcxQuery());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			updateImageShelfQuery(db1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			db1.execSQL(getIpefToBookQuery());
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		try {
			db1.execSQL(createBookshelfToJournal());
		} catch (Exception e) {
			Log.e("TAG", "Journal table creation failure");
			e.printStackTrace();
		} finally {
			Log.e("TAG", "Journal table creation Success");
		}
		try {
			db1.execSQL(createArticleInfo());
		} catch (Exception e4) {
			e4.printStackTrace();
		}
		
		try {
			updateBookshelfQuery(db1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			updateBookTable(db1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			updatePrintTable(db1);
		}catch (Exception e){
			e.printStackTrace();
		}
		// This statement and insertTrigger are not wrapped. An exception here leaves the creation
		// transaction unmarked, so SQLiteOpenHelper rolls it back and the open call that triggered
		// onCreate fails.
		db1.execSQL(createArticleFavourite());
		// The triggers are created without IF NOT EXISTS, so this is called only on a fresh
		// database; onUpgrade uses updateTriggers instead.
		insertTrigger(db1);
		Log.e("SQLOnCreate", "onCreate timestamp end=" + System.currentTimeMillis());
	}

	/**
	 * Four ALTERs share one try, so once one column already exists, the following ALTERs in the
	 * list are not attempted.
	 */
	private void updateBookshelfQuery(SQLiteDatabase db1) {

		try {
			db1.execSQL("ALTER TABLE bookshelf ADD COLUMN producttype VARCHAR DEFAULT NULL");
			db1.execSQL("ALTER TABLE bookshelf ADD COLUMN itemtype VARCHAR DEFAULT NULL");
			db1.execSQL("ALTER TABLE bookshelf ADD COLUMN subscribed VARCHAR DEFAULT NULL");
			db1.execSQL("ALTER TABLE ebooks ADD COLUMN is_new INTEGER ");

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Adds producturl to bookshelf; a duplicate-column error is caught and printed.
	 */
	private void updateBookTable(SQLiteDatabase db1) {

		try {
			db1.execSQL("ALTER TABLE bookshelf ADD COLUMN producturl VARCHAR DEFAULT NULL ");

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Uses IF NOT EXISTS, so callers can execute the returned statement repeatedly; onUpgrade does
	 * so three times.
	 */
	public String getPrintQuery() {
		StringBuilder printStatus = new StringBuilder();
		try {
			printStatus = printStatus.append("CREATE TABLE IF NOT EXISTS printstatus (");
			printStatus = printStatus.append("'bookMasterId'VARCHAR PRIMARY KEY,");
			printStatus = printStatus.append("'printEnabled' INTEGER DEFAULT 0 ,");
			printStatus = printStatus.append("'shouldWatermark' INTEGER DEFAULT 0 ,");
			printStatus = printStatus.append("'watermarkTextSource' VARCHAR ,");
			printStatus = printStatus.append("'watermarkTextPosition' VARCHAR ,");
			printStatus = printStatus.append("'pageRangeType' VARCHAR ,");
			printStatus = printStatus.append("'pageRange' VARCHAR ,");
			printStatus = printStatus.append("'pagesPrinted' VARCHAR ");
			printStatus = printStatus.append(")");
			System.out.println("get print Query :");
			return printStatus.toString();
		} catch (Exception tableException) {
			tableException.printStackTrace();
		}
		return printStatus.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.
	 * sqlite .SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("SQLOnUpgrade", "onUpgrade timestamp=" + System.currentTimeMillis());
		Log.e("SQLLiteHelper", " onUpgrade method");
		// The check runs before any file moves, so the bookmark import below depends on the file
		// being present at upgrade start.
		boolean isbsadb = doesDatabaseExist(context, "/data/data/com.zendanor.elsapac.android.ebookstore/databases/" + "bsabookmark" + ".db");
		if (oldVersion < newVersion) {
			updatePdfSelectionTableWithXFDF(db);
			db.execSQL(getPrintQuery());
			
			updateBookshelfTableWithDownloadId(db);
			updateImageShelfQuery(db);
			updateEbooksQuery(db);
			updatePdfSelectionTable(db);
			updateBookshelfQuery(db);
			Log.e("SQLLiteHelper", " onUpgrade method inside else if");
			db.execSQL(getPrintQuery());
			
		}
		// Moves book files before the database import. The rename runs on this thread, and the
		// copy it may start runs in the background after onUpgrade returns.
		copyFilesOnMigration();
		if (isbsadb) {
			updateEpubselectionsBookmarks(db);
		}
		// Clearing both anchors also flags the migration in preferences, and only when a matching
		// settings row was actually deleted.
		resetCatalogsAnchor(db);
		resetBookShelfAnchor(db);
		db.execSQL(accountCopyConfigruationTable());
		db.execSQL(getPrintQuery());
		updateBookTable(db);
		// Adds the per-book copy-limit table to databases created before it existed.
		db.execSQL(bookCopyConfigruationTable());
		// Creates the trigger only when no trigger with this name exists yet.
		updateTriggers(db);
		Log.e("SQLOnUpgrade", "onUpgrade timestamp end=" + System.currentTimeMillis());
	}

	/**
	 * Deletes a book's epubSelections rows just before its bookshelf row is deleted. IF NOT EXISTS
	 * makes it a no-op on later upgrades.
	 */
	private void updateTriggers(SQLiteDatabase db) {
		StringBuilder query = new StringBuilder(); //Delete epubselections while deleting book
		query.append("CREATE TRIGGER IF NOT EXISTS DELETE_EPUBSELECTIONS_FOR_BOOKS_TRIGGER BEFORE DELETE ON bookshelf");
		query.append(" FOR EACH ROW BEGIN DELETE FROM epubSelections WHERE book_Id = OLD._id; END;");
		db.execSQL(query.toString());
	}

	/**
	 * Lists only images with media_type 1 for one book and chapter. It closes the database at the
	 * end, so the next call on this helper opens a new connection.
	 */
	public List<ImageShelfVO> getAllImageList(String bid, String cid) {
		List<ImageShelfVO> images = new ArrayList<ImageShelfVO>();
		SQLiteDatabase db = this.getReadableDatabase();

		String query = "SELECT * FROM imageshelf WHERE book_id = ? AND chap_id = ? AND media_type = 1";
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(bid), String.valueOf(cid) });

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				ImageShelfVO image = new ImageShelfVO();
				image.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
				image.setChapterId(cursor.getString(cursor.getColumnIndex("chap_id")));
				image.setDescription(cursor.getString(cursor.getColumnIndex("desecription")));
				image.setDownloadedDate(cursor.getString(cursor.getColumnIndex("last_updated")));
				image.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("download_status")));
				image.setImageId(cursor.getString(cursor.getColumnIndex("image_id")));
				image.setImageUri(cursor.getString(cursor.getColumnIndex("image_uri")));
				image.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
				image.setPath(cursor.getString(cursor.getColumnIndex("thump_image_upath")));
				image.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				images.add(image);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return images;
	}

	/**
	 * Updates every imageshelf row matching the book, chapter and image id. No match changes
	 * nothing and raises no error.
	 */
	public void updateImageShelfDownloadStatus(String bid, String cid, String imid, int status) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("download_status", status);
		db.update("imageshelf", cv, "book_id=? AND chap_id=? AND image_id=?", new String[] { bid, cid, imid });

		db.close();
	}

	/**
	 * Stores the local thumbnail path for the matching images, with the same three-part match as
	 * the status update.
	 */
	public void updateImageShelfDownloadThumpnailImage(String bid, String cid, String imid, String path) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("thump_image_upath", path);
		db.update("imageshelf", cv, "book_id=? AND chap_id=? AND image_id=?", new String[] { bid, cid, imid });
		db.close();
	}

	/**
	 * Empties the whole image shelf for all books, then closes the connection.
	 */
	public void alldeleteImageShelf() {

		String selectQuery = "DELETE FROM imageshelf;";
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(selectQuery);
		db.close();

	}

	/**
	 * Deletes one book's image rows. Unlike its siblings it leaves the connection open.
	 */
	public void deletedImageShelfTableRow(String bookId) {
		String selectQuery = "DELETE FROM imageshelf WHERE book_id = ?;";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(selectQuery, new Object[] { String.valueOf(bookId) });
	}

	private String getIpefToBookQuery() {
		StringBuilder ipefToBookQuery = new StringBuilder();
		ipefToBookQuery.append("CREATE TABLE IF NOT EXISTS IpefToBook (");
		ipefToBookQuery.append("'_id'INTEGER PRIMARY KEY AUTOINCREMENT,");
		ipefToBookQuery.append("'book_id' VARCHAR ,");
		ipefToBookQuery.append("'siteCode' VARCHAR ,");
		ipefToBookQuery.append("'preentitlementfileURL' VARCHAR ");
		ipefToBookQuery.append(")");
		return ipefToBookQuery.toString();
	}

	/**
	 * Table to maintain the BookShelf and Journal products
	 */
	public static String createBookshelfToJournal() {
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS BookshelfToJournal(");
		query.append("'_id' VARCHAR PRIMARY KEY   ON CONFLICT IGNORE ,");
		query.append("'productType' VARCHAR , ");
		query.append("'productParentId' VARCHAR ");
		query.append(")");
		return query.toString();
	}

	/**
	 * getReadableDatabase opens the database if it is closed, so this can open a connection only
	 * to close it again.
	 */
	public void closeDB() {
		SQLiteDatabase db = getReadableDatabase();
		if (db != null && db.isOpen())
			db.close();
	}

	public SQLiteDatabase getDB() {

		// Whichever helper calls this first fills the static field. Every later call, from any
		// instance, returns that same object while it stays open.
		if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
			sqLiteDatabase = getWritableDatabase();
		}
		return sqLiteDatabase;
	}

	/**
	 * Each delete helper removes either one book's rows, bound by parameter, or every row of its
	 * table, and then closes the connection it used.
	 */
	public void deleteNavPointItembyBookID(String bookId) {
		String selectQuery = "DELETE FROM navPoint WHERE bookId = ?;";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(selectQuery, new Object[] { String.valueOf(bookId) });
		db.close();
	}

	public void alldeleteNavPointItembyBookID() {
		String selectQuery = "DELETE FROM navPoint;";
		SQLiteDatabase db = this.getWritableDatabase(); // Delete All
		db.execSQL(selectQuery);
		db.close();
	}

	public void deleteMediaPathItembyBookID(String bookId) {
		String selectQuery = "DELETE FROM mediaPath WHERE bookId = ?;";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(selectQuery, new Object[] { String.valueOf(bookId) });
		db.close();
	}

	public void alldeleteMediaPathItembyBookID() {
		String selectQuery = "DELETE FROM mediaPath;";
		SQLiteDatabase db = this.getWritableDatabase(); // Delete All
		db.execSQL(selectQuery);
		db.close();
	}

	public void deleteMediaPointItembyBookID(String bookId) {
		String selectQuery = "DELETE FROM mediaPoint WHERE bookId = ?;";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(selectQuery, new Object[] { String.valueOf(bookId) });
		db.close();
	}

	public void alldeleteMediaPointItembyBookID() {
		String selectQuery = "DELETE FROM mediaPoint;";
		SQLiteDatabase db = this.getWritableDatabase(); // Delete All
		db.execSQL(selectQuery);
		db.close();
	}

	/**
	 * COUNT(*) yields exactly one row, so the early return is reached only if the cursor cannot
	 * move to it. Otherwise the result is true when sqlite_master lists a table with that exact
	 * name.
	 */
	public boolean isTableExists(String tableName) {

		if (tableName == null) {
			return false;
		}
		Cursor c = null;
		boolean tableExists = false;
		c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] { "table", tableName });
		if (!c.moveToFirst()) {

			return tableExists;
		}
		tableExists = c.getInt(0) > 0;
		c.close();
		return tableExists;
	}

	/**
	 * Creates the six navigation tables when missing; IF NOT EXISTS lets it run before each book
	 * import without error. It runs DDL through getReadableDatabase, which normally returns the
	 * writable connection.
	 */
	public void createAdvanceEPubTable() {
		SQLiteDatabase db = getReadableDatabase();

		db.execSQL(getNavPointQuery());
		db.execSQL(getDocTitleQuery());
		db.execSQL(getMediaPathQuery());
		db.execSQL(getMediaPointQuery());
		db.execSQL(getMetaQuery());
		db.execSQL(getNcxQuery());
	}

	/**
	 * The imid argument is compared with image_uri, not image_id. A single object is refilled for
	 * each row, so the last matching row wins, and an object with default fields is returned when
	 * nothing matches.
	 */
	public ImageShelfVO getallList(String imid, String bid) {
		List<ImageShelfVO> images = new ArrayList<ImageShelfVO>();
		ImageShelfVO image = new ImageShelfVO();
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM imageshelf WHERE image_uri = ? AND book_id = ?";
		System.out.println("DatabaseOperations.getAllbookinformation() " + selectQuery);

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(imid), String.valueOf(bid) });
		if (cursor.moveToFirst()) {
			do {
				image.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
				image.setChapterId(cursor.getString(cursor.getColumnIndex("chap_id")));
				image.setDescription(cursor.getString(cursor.getColumnIndex("desecription")));
				image.setDownloadedDate(cursor.getString(cursor.getColumnIndex("last_updated")));
				image.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("download_status")));
				image.setImageId(cursor.getString(cursor.getColumnIndex("image_id")));
				image.setImageUri(cursor.getString(cursor.getColumnIndex("image_uri")));
				image.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
				image.setPath(cursor.getString(cursor.getColumnIndex("thump_image_upath")));
				image.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				images.add(image);
			} while (cursor.moveToNext());

			System.out.println("DatabaseOperations.getallPrduct_idList==> " + images.size());
		}

		cursor.close(); // close the cursor
		db.close(); // close the database

		return image;
	}

	/**
	 * Builds one batch: an insert for each quiz attempt not yet stored and an update, selected by
	 * timeStamp and book_id, for each one that is. The batch is then sent to the provider in a
	 * single applyBatch call.
	 */
	public void addQuizData(String book_id, List<Quizdata> quizdatas) {

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		for (Quizdata quizdata : quizdatas) {
			// Each item costs one provider query before the batch is built, so existence is
			// decided from the data as it stood before any of this batch's writes.
			Quizdata quizExistData = getQuizItemItemFromQuizContentTable(quizdata.getTimeStamp(), book_id);
			ContentProviderOperation.Builder builder = null;

			if (quizExistData == null) {
				System.out.println("SQLLiteHelper.addQuizData() insert");
				builder = ContentProviderOperation.newInsert(QuizDetail.CONTENT_URI);
				builder.withValues(getQuizContent(book_id, quizdata));
			} else {
				System.out.println("SQLLiteHelper.addQuizData() update");
				builder = ContentProviderOperation.newUpdate(QuizDetail.CONTENT_URI);
				builder.withSelection("timeStamp=? AND book_id=?",
						new String[] { String.valueOf(quizExistData.getTimeStamp()), String.valueOf(book_id) });
				builder.withValues(getQuizContent(book_id, quizdata));
			}

			operations.add(builder.build());
		}
		// An empty input list sends nothing. Remote and operation failures are printed, and the
		// method returns normally in both cases.
		if (!operations.isEmpty()) {
			try {
				contentReso.applyBatch("com.zendanor.elsapac.android.ebookstore.android.bsa", operations);

			} catch (RemoteException re) {
				re.printStackTrace();
			} catch (OperationApplicationException oae) {
				oae.printStackTrace();
			}

		}

	}

	/**
	 * savedAns and score must be non-null because replace is called on them. The replace turns the
	 * JSON-escaped text N\/A into N/A, so "N\/A" is stored as "N/A".
	 */
	private ContentValues getQuizContent(String bookid, Quizdata qData) {
		ContentValues cv = new ContentValues();
		cv.put("book_id", bookid);
		cv.put("quiz_id", qData.getQuizId());
		cv.put("perScore", qData.getPerScore());
		cv.put("savedAns", qData.getSavedAns().replace("N\\/A", "N/A"));
		cv.put("score", qData.getScore().replace("N\\/A", "N/A"));
		cv.put("ques_order", qData.getqOrd());
		cv.put("timeStamp", qData.getTimeStamp());
		return cv;
	}

	public void deleteQuizContentItembyBookID(String bookId) {
		String selectQuery = "DELETE FROM quizdetail WHERE book_id = ?;";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(selectQuery, new Object[] { String.valueOf(bookId) });
		db.close();
	}

	/**
	 * Delete all quiz history items
	 */
	public void alldeleteQuizContentItembyBookID() {
		String selectQuery = "DELETE FROM quizdetail;";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(selectQuery);
		db.close();
	}

	/**
	 * @return list of all quiz items of the book, or null if the query failed
	 */
	public List<Quizdata> getQuizData(String book_id) {
		// Returns an empty list when the book has no quiz rows and null only when the provider
		// returns no cursor, so callers must handle both.
		String selection = "book_id=?";

		Cursor cursor = contentReso.query(QuizDetail.CONTENT_URI, null, selection, new String[] { String.valueOf(book_id) }, null);
		if (cursor != null) {
			List<Quizdata> quizShelfVOs = new ArrayList<Quizdata>();
			if (cursor.getCount() > 0) {
				// A fresh cursor sits before the first row, so moveToNext visits every row
				// starting with the first.
				while (cursor.moveToNext()) {
					quizShelfVOs.add(getQuizContent(book_id, cursor));
				}
			}
			cursor.close();
			return quizShelfVOs;
		}
		return null;
	}

	/**
	 * When the lookup yields several rows, the last one read is returned; it returns null when
	 * there are none or when the provider returns no cursor.
	 */
	public Quizdata getQuizItemItemFromQuizContentTable(String timeStamp, String book_id) {
		Quizdata quizShelfVO = null;

		Cursor cursor = contentReso.query(QuizDetail.getUri(timeStamp), null, null, null, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {

					quizShelfVO = getQuizContent(book_id, cursor);
				}
			}

			cursor.close();
		}
		return quizShelfVO;
	}

	private Quizdata getQuizContent(String bid, Cursor cursor) {
		Quizdata item = new Quizdata();
		item.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
		item.setQuizId(cursor.getString(cursor.getColumnIndex("quiz_id")));
		item.setPerScore(cursor.getString(cursor.getColumnIndex("perScore")));
		item.setSavedAns(cursor.getString(cursor.getColumnIndex("savedAns")));
		item.setScore(cursor.getString(cursor.getColumnIndex("score")));
		item.setqOrd(cursor.getString(cursor.getColumnIndex("ques_order")));
		item.setTimeStamp(cursor.getString(cursor.getColumnIndex("timeStamp")));

		return item;
	}

	/**
	 * Copies the old external-storage book folder into the app's external files tree in the
	 * background. It deletes the source only when at least one file was copied.
	 */
	private class CopyTask extends AsyncTask<Void, String, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String sdDupPath = Environment.getExternalStorageDirectory() + "/Android/data/com.zendanor.elsapac.android.ebookstore/book/";
			File sd_Copy = new File(sdDupPath);
			String sdDupPath2 = context.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/book/";
			File sd_Paste = new File(sdDupPath2);
			boolean flag = false;

			Log.v("sourceFile-", "" + sd_Copy);
			Log.v("destinationFile-", "" + sd_Paste);

			flag = copyFileOneLocationToAnotherLocation(sd_Copy, sd_Paste);
			if (flag) {
				deleteDirectory(sd_Copy);

			}
			return null;
		}

	}

	private class CopyFile extends AsyncTask<Void, String, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String sdDupPath = Environment.getExternalStorageDirectory() + "/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/";
			File sd_Copy = new File(sdDupPath);
			String sdDupPath2 = context.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/";
			File sd_Paste = new File(sdDupPath2);
			boolean flag = false;

			Log.v("sourceFile-", "" + sd_Copy);
			Log.v("destinationFile-", "" + sd_Paste);

			flag = copyFileOneLocationToAnotherLocation(sd_Copy, sd_Paste);
			if (flag) {
				deleteDirectory(sd_Copy);

			}
			return null;
		}

	}

	/**
	 * Returns the title from the first docTitle row of the current book, or null when the book has
	 * none.
	 */
	public String getBookTitle() {
		String title = null;
		String selectQuery = "select * from docTitle where bookId=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(bookId) });
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					title = cursor.getString(cursor.getColumnIndex("title"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		return title;
	}

	/**
	 * The while loop runs at most once because of the break. If several rows match, the last row's
	 * parentNavId is kept, and null means no row was found.
	 */
	public String getParentNavIdFromNavPoint(String bookId1, String navId) {
		String parantId = null;
		String selectQuery = "select parentNavId from navPoint where navId = ? AND bookId = ?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(navId), String.valueOf(bookId1) });
		if (cursor != null) {
			try {
				while (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							parantId = cursor.getString(cursor.getColumnIndex("parentNavId"));
						} while (cursor.moveToNext());
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}

		return parantId;
	}

	/**
	 * Reads the content for a navId in the given book, ignoring the bookId field. With several
	 * matches the last row's value is returned, and null means none.
	 */
	public String getContentFromNavID(String bookId1, String navId) {
		String content = null;
		String selectQuery = "select content from navPoint where navId = ? AND bookId = ?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(navId), String.valueOf(bookId1) });
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					Log.i("SQLLiteHelper####", "cursor.getCount() = " + cursor.getCount());
					if (cursor.moveToFirst()) {
						do {
							Log.i("SQLLiteHelper####", "cursor.getPosition() : " + cursor.getPosition());
							content = cursor.getString(cursor.getColumnIndex("content"));
						} while (cursor.moveToNext());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		Log.i("SQLLiteHelper####", "Content value = " + content);
		return content;
	}

	public String getNavLabelFromContent(String bookId1, String content) {
		String navLabelValue = null;
		// Prefix match: a stored content of "ch01.xhtml#s2" matches the argument "ch01.xhtml".
		// SQLite LIKE ignores ASCII case, and any % or _ in the argument act as wildcards.
		String selectQuery = "select navLabel from navPoint where content LIKE ? || '%' AND bookId = ?";
		System.out.println("SQLLiteHelper#### query -- > " + selectQuery);
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(content), String.valueOf(bookId1) });
		if (cursor != null) {
			try {
				while (cursor.getCount() > 0) {
					cursor.moveToFirst();
					navLabelValue = cursor.getString(cursor.getColumnIndex("navLabel"));
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		Log.i("SQLLiteHelper####", "navLabel value = " + navLabelValue);
		return navLabelValue;
	}

	/**
	 * Delete the directory and its contents
	 * 
	 * @param path
	 *            - directory path
	 */
	private void deleteDirectory(File path) {
		// Depth-first: a directory's children are deleted before the directory itself. The results
		// of delete are not checked, so anything that cannot be removed stays in place silently.
		if (path.isDirectory()) {

			String[] fileNames = path.list();
			for (int i = 0; i < fileNames.length; i++) {

				File src = new File(path, fileNames[i]);

				deleteDirectory(src);

			}

		}
		path.delete();

	}

	/**
	 * Method to copy file from one location to another
	 * 
	 * @param src
	 *            - the source file
	 * @param dst
	 *            - the destination file
	 * @return true if a file was copied
	 */
	private boolean copyFileOneLocationToAnotherLocation(File src, File dst) {
		// Recursively mirrors src into dst. The result is true if at least one regular file was
		// copied, so an empty or unreadable directory yields false. Any exception stops that
		// branch and reports false, leaving already copied files in place.
		try {
			if (src.isDirectory()) {

				// if directory not exists, create it
				if (!dst.exists()) {
					dst.mkdirs();
					Log.v("Directory", "new directory" + dst.mkdir());
				}

				// list all the directory contents
				String files[] = src.list();

				boolean copied = false;
				for (int i = 0; i < src.listFiles().length; i++) {
					// construct the src and dest file structure
					File srcFile = new File(src, files[i]);
					File destFile = new File(dst, files[i]);
					// recursive copy
					if (copyFileOneLocationToAnotherLocation(srcFile, destFile)) {
						copied = true;
					}
				}
				return copied;
			} else {

				// Try-with-resources closes both streams even if a read or write fails. The
				// 1024-byte buffer is copied until read reports end of stream.
				try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				}

				return true;
			}
		}

		catch (Exception e2) {
			e2.printStackTrace();
		}
		return false;
	}

	/**
	 * Copy files while migration
	 */
	public void copyFilesOnMigration() {

		// Prefers renaming the app-directory ebooks folder into the destination tree. Only if that
		// folder is absent does it move the old external-storage book folder under the
		// destination's book subfolder and start CopyTask for whatever remains at the old path.
		// The boolean results of renameTo are ignored.
		String directoryPath = context.getExternalFilesDir(null) + "/ebooks/";
		String sourceFileLocationPath = Environment.getExternalStorageDirectory() + "/Android/data/com.zendanor.elsapac.android.ebookstore/book/";
		String destinationDirPath = context.getExternalFilesDir(null) + "/Android/data/com.zendanor.elsapac.android.ebookstore/";

		File destinationFile = new File(destinationDirPath);
		File sourceDirectory = new File(directoryPath);
		File sourceFile = new File(sourceFileLocationPath);
		if (sourceDirectory.exists()) {
			sourceDirectory.renameTo(destinationFile);
		} else if (sourceFile.exists()) {
			sourceFile.renameTo(new File(destinationFile, "book"));
			new CopyTask().execute();
		}

	}

	private String createArticleInfo() {
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS articleinfo(");
		query.append("'_id' VARCHAR ,");
		query.append("'order_list' INTEGER , ");
		query.append("'key' VARCHAR , ");
		query.append("'value' VARCHAR ,");
		// The composite UNIQUE constraint allows one value per key per _id, so a second insert of
		// the same pair fails unless the caller chooses a conflict strategy.
		query.append(" CONSTRAINT bookId_Unique UNIQUE(_id, key)");
		query.append(")");
		System.out.println("Print-query-->  string" + query.toString());
		return query.toString();
	}

	private String createArticleFavourite() {
		StringBuilder articletable = new StringBuilder();
		articletable.append("CREATE TABLE IF NOT EXISTS articlefavourite(");
		articletable.append("'_id' VARCHAR ,");
		articletable.append("'_parent_id' VARCHAR ,");
		articletable.append("'createdDate' VARCHAR , ");
		articletable.append("'lastUpdated' VARCHAR , ");
		articletable.append("'serverStatus' VARCHAR , ");
		articletable.append("'status' VARCHAR ");
		articletable.append(")");
		Log.d("createarticlefavourite", "table created:"+articletable.toString());
		return articletable.toString();
	}

	/**
	 * Any exception is swallowed, so a missing settings table or a preference failure does not
	 * abort the upgrade.
	 */
	private void resetCatalogsAnchor(SQLiteDatabase db) {
		try{
			if (db.delete("settings", "key = 'app.catlogs.syncanchor'", null) > 0) {
				mGooglePreferences.setCatalogsMigration(true);
			}
		}catch (Exception e) {
		}
	}
	
	private void resetBookShelfAnchor(SQLiteDatabase db) {
		try {
			if (db.delete("settings", "key = 'app.bookshelf.syncanchor'", null) > 0) {
				mGooglePreferences.setBookshelfsMigration(true);
			}
		} catch (Exception e) {
		}	
	}
	/**
	 * Keeps the two catalogue tables in step. Bookshelf writes push download status and percentage
	 * into the ebooks row with the same _id, ebooks writes push the thumbnail URI into bookshelf,
	 * and deleting a bookshelf row removes its selections. The update triggers have no column
	 * list, so they fire on any column change.
	 */
	public void insertTrigger(SQLiteDatabase db)
	{
		StringBuilder query = new StringBuilder();
		//copy download status to ebooks on insert
		query.append("CREATE TRIGGER DOWNLOADSTATUS_INSERT_TRIGGER AFTER INSERT ON bookshelf");
		query.append(" BEGIN UPDATE ebooks");
		query.append(" SET download_status=NEW.download_status");
		query.append(" WHERE _id= NEW._id");
		query.append(" ; END ;");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download status insert" + query.toString());
		}
		db.execSQL(query.toString());
		//copy download status to ebooks on update
		query = new StringBuilder();
		query.append("CREATE TRIGGER DOWNLOADSTATUS_UPDATE_TRIGGER AFTER UPDATE ON bookshelf");
		query.append(" BEGIN UPDATE ebooks");
		query.append(" SET download_status=NEW.download_status");
		query.append(" WHERE _id= NEW._id");
		query.append(" ; END ;");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download status update" + query.toString());
		}
		db.execSQL(query.toString());
		//copy download percentage to ebooks on insert
		query = new StringBuilder();
		query.append("CREATE TRIGGER DOWNLOADPERCENTAGE_INSERT_TRIGGER AFTER INSERT ON bookshelf");
		query.append(" BEGIN UPDATE ebooks");
		query.append(" SET download_percentage=NEW.download_percentage");
		query.append(" WHERE _id= NEW._id");
		query.append(" ; END ;");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download percentage insert" + query.toString());
		}
		db.execSQL(query.toString());
		//copy download percentage to ebooks on update
		query = new StringBuilder();
		query.append("CREATE TRIGGER DOWNLOADPERCENTAGE_UPDATE_TRIGGER AFTER UPDATE ON bookshelf");
		query.append(" BEGIN UPDATE ebooks");
		query.append(" SET download_percentage=NEW.download_percentage");
		query.append(" WHERE _id= NEW._id");
		query.append(" ; END ;");
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download percentage update" + query.toString());
		}
		db.execSQL(query.toString());
		query =new StringBuilder(); // thumbnail image insert
		query.append("CREATE TRIGGER THUMB_IMAGE_INSERT_TRIGGER AFTER INSERT ON ebooks");
		query.append(" BEGIN UPDATE bookshelf");
		query.append(" SET thumb_image_uri=NEW.thumb_image_uri");
		query.append(" WHERE _id= NEW._id");
		query.append(" ; END ;");
		db.execSQL(query.toString());
			
		if (Logger.isDebugLevel()) {Logger.debug(getClass(), "Download Image insert " + query.toString());
		}
		query =new StringBuilder();
		query.append("CREATE TRIGGER THUMB_IMAGE_UPDATE_TRIGGER AFTER UPDATE ON ebooks");// thumbnail image update
		query.append(" BEGIN UPDATE bookshelf");
		query.append(" SET thumb_image_uri=NEW.thumb_image_uri");
		query.append(" WHERE _id= NEW._id");
		query.append(" ; END ;");
		if (Logger.isDebugLevel()) {Logger.debug(getClass(), "Download Image update " + query.toString());
			}
		db.execSQL(query.toString());
		query =new StringBuilder();
		// Runs before the bookshelf row disappears so OLD._id is still available to match
		// epubSelections.book_Id. Without it, deleted books would leave their annotations behind.
		query.append("CREATE TRIGGER fkdelete_epubSelections_books_bookId BEFORE DELETE ON bookshelf"); // while deleting book the corresponding epubselection item will be deleted
		query.append(" FOR EACH ROW BEGIN DELETE FROM epubSelections WHERE book_Id = OLD._id; END;");
		db.execSQL(query.toString());
	}
	private void updatePublishedDateQuery(SQLiteDatabase db1) {
		System.out.println("Inside Updatepublishdate");
		db1.execSQL("ALTER TABLE ebooks ADD COLUMN published_date DATE ");
		db1.execSQL("ALTER TABLE bookshelf ADD COLUMN published_date DATE ");
	}
	private void updateCategoryQuery(SQLiteDatabase db1) {
		db1.execSQL("ALTER TABLE categories ADD COLUMN parent_id VARCHAR DEFAULT NULL");
	}

	private void updateCPSupportQuery(SQLiteDatabase db1) {
		String expiryDate = null;
		System.out.println("Inside updateCPSupportQuery = " + expiryDate);
		db1.execSQL("ALTER TABLE bookshelf ADD COLUMN account_Id VARCHAR ");
		db1.execSQL("ALTER TABLE bookshelf ADD COLUMN fileSize VARCHAR ");
		db1.execSQL("ALTER TABLE bookshelf ADD COLUMN author VARCHAR ");
		db1.execSQL("ALTER TABLE bookshelf ADD COLUMN lastReadPercent FLOAT DEFAULT 0 ");

		db1.execSQL("ALTER TABLE bookshelf ADD COLUMN siteId VARCHAR ");
		db1.execSQL("ALTER TABLE bookshelf ADD COLUMN institutionID VARCHAR ");
		db1.execSQL("ALTER TABLE bookshelf ADD COLUMN uniqueKey VARCHAR ");
		db1.execSQL("ALTER TABLE bookshelf ADD COLUMN entitlementUrl VARCHAR ");
		db1.execSQL("ALTER TABLE bookshelf ADD COLUMN serverUrl VARCHAR ");
		db1.execSQL("ALTER TABLE bookshelf ADD COLUMN encKey VARCHAR DEFAULT NULL ");
		db1.execSQL("ALTER TABLE bookshelf ADD COLUMN bookType INTEGER DEFAULT 0 ");
	}

	private void updateEpubSelectionTableForPdf(SQLiteDatabase db) {
		try {
			Log.e("SQLLiteHelper", " try block updateEpubSelectionTableForPdf");
			// Checks the schema first, so the ALTER runs only when the column is truly missing and
			// no duplicate-column error is raised.
			if (!isColumnExists(db, "epubSelections", "pdfSelectionId")) {
				db.execSQL("ALTER TABLE epubSelections ADD COLUMN pdfSelectionId VARCHAR DEFAULT NULL");
				Log.e("SQLLiteHelper", " if block updateEpubSelectionTableForPdf");
				if (isColumnExists(db, "epubSelections", "pdfSelectionId")) {
					Log.e("SQLLiteHelper", " if else block updateEpubSelectionTableForPdf");
				} else {
					Log.e("SQLLiteHelper", " if if block updateEpubSelectionTableForPdf");
				}
			} else {
				Log.e("SQLLiteHelper", " else block updateEpubSelectionTableForPdf");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("SQLLiteHelper", " exception block updateEpubSelectionTableForPdf");
		}
	}

	private boolean isColumnExists(SQLiteDatabase db, String tablename, String columnname) {
		Cursor columnCursor = db.rawQuery("PRAGMA table_info(" + tablename + ")", null);
		while (columnCursor != null && columnCursor.moveToNext()) {
			String name = columnCursor.getString(columnCursor.getColumnIndex("name"));
			if (name != null && columnname.equalsIgnoreCase(name)) {
				columnCursor.close();
				return true;
			}

		}
		return false;
	}	
}
