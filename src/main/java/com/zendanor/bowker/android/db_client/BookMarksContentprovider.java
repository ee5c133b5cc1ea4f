/*
 * Exposes the bookmarks table through a content URI, with one URI for the whole table and one with
 * a numeric row id appended. Each operation matches the URI and runs against the helper's
 * database. Writes notify observers of that URI, and query cursors carry it as their notification
 * URI so they can reload. Unknown URIs throw IllegalArgumentException.
 */
package com.zendanor.bowker.android.db_client;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

public class BookMarksContentprovider extends ContentProvider {

	// Database
	private BookmarksHelper database;

	/**
	 * Match codes from sURIMatcher: BOOKMARKS for the bare path, BOOKMARK_ID for the path followed
	 * by a number.
	 */
	private static final int BOOKMARKS = 10;
	private static final int BOOKMARK_ID = 20;

	private static final String AUTHORITY = "com.zendanor.elsapac.android.ebookstore.reader.epub.provider";

	private static final String BASE_PATH = "bookmarks";
	/**
	 * E.g. CONTENT_URI followed by "/7" addresses the row whose _id is 7.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/bookmarks";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/bookmark";

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, BASE_PATH, BOOKMARKS);
		// "#" matches only digits, so a path such as "bookmarks/abc" gets NO_MATCH and every
		// operation throws.
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", BOOKMARK_ID);

	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; each operation opens the database through getWritableDatabase.
		database = new BookmarksHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		// Using SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// Check if the caller has requested a column which does not exists
		checkColumns(projection);

		// Set the table
		queryBuilder.setTables(BookmarksHelper.TABLE_BOOKMARKS);

		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		case BOOKMARKS:
			break;
		// The matcher routes a last segment here only when it is all digits, so the id appended to
		// the query is a number.
		case BOOKMARK_ID:
			// Adding the ID to the original query
			queryBuilder.appendWhere(BookmarksHelper.COLUMN_ID + "=" + uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	/**
	 * Returns null for every URI; CONTENT_TYPE and CONTENT_ITEM_TYPE are not returned here.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		long id = 0;
		// Only the table URI accepts inserts; a URI with an id appended throws.
		switch (uriType) {
		case BOOKMARKS:
			id = sqlDB.insert(BookmarksHelper.TABLE_BOOKMARKS, null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Observers are notified even when the insert returned -1.
		getContext().getContentResolver().notifyChange(uri, null);
		// Returns CONTENT_URI with the row id appended; id is -1 when the insert fails.
		return Uri.parse(CONTENT_URI + "/" + id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = 0;
		switch (uriType) {
		case BOOKMARKS:
			rowsDeleted = sqlDB.delete(BookmarksHelper.TABLE_BOOKMARKS, selection, selectionArgs);
			break;
		case BOOKMARK_ID:
			String id = uri.getLastPathSegment();
			// A caller selection is ANDed with the id in parentheses; e.g. bookmarks/7 with
			// "book_id=?" deletes where _id=7 and (book_id=?), and selectionArgs fill the
			// placeholder.
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(BookmarksHelper.TABLE_BOOKMARKS, BookmarksHelper.COLUMN_ID + "=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(BookmarksHelper.TABLE_BOOKMARKS, BookmarksHelper.COLUMN_ID + "=" + id + " and (" + selection + ")", selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Observers are notified even when no rows matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsUpdated = 0;
		switch (uriType) {
		case BOOKMARKS:
			rowsUpdated = sqlDB.update(BookmarksHelper.TABLE_BOOKMARKS, values, selection, selectionArgs);
			break;
		case BOOKMARK_ID:
			String id = uri.getLastPathSegment();
			// Combines the id and the caller's selection the same way as delete.
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(BookmarksHelper.TABLE_BOOKMARKS, values, BookmarksHelper.COLUMN_ID + "=" + id, null);
			} else {
				rowsUpdated = sqlDB.update(BookmarksHelper.TABLE_BOOKMARKS, values, BookmarksHelper.COLUMN_ID + "=" + id + " and (" + selection + ")", selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

	/**
	 * Rejects a projection that names any column outside the table's three; a null projection asks
	 * for all columns and passes. Since both sides become sets, repeating a valid column is
	 * allowed.
	 */
	private void checkColumns(String[] projection) {
		String[] available = { BookmarksHelper.COLUMN_PAGE, BookmarksHelper.COLUMN_ID, BookmarksHelper.COLUMN_BOOK_ID };
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
			// Check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}

}
