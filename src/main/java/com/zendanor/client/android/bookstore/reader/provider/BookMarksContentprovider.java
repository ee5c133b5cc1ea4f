/*
 * Exposes the bookmarks table of BookmarksHelper to other components through content URIs. Each of
 * query, insert, delete and update first maps the URI with the shared static UriMatcher to either
 * the whole collection or one row by numeric id. Any other URI is rejected with
 * IllegalArgumentException; a matched one runs the matching SQLite call on the helper's writable
 * database. Query tags its cursor with the request URI, and the three write methods call
 * notifyChange on the URI they were given, so observers of that URI hear about writes made through
 * it. The helper is created in onCreate, which the platform runs before the other methods.
 */
package com.zendanor.client.android.bookstore.reader.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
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

	  // used for the UriMacher
	  private static final int BOOKMARKS = 10;
	  private static final int BOOKMARK_ID = 20;

	  private static final String AUTHORITY = "com.zendanor.elsapac.android.ebookstore.reader.epub.provider";

	  private static final String BASE_PATH = "bookmarks";
	  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
	      + "/" + BASE_PATH);

	  public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
	      + "/bookmarks";
	  public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
	      + "/bookmark";

	  /**
	   * NO_MATCH makes match() return -1 for any URI not registered below, which lands in each
	   * method's default branch.
	   */
	  private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	  static {
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH, BOOKMARKS);
	    // The "#" wildcard only matches a segment of digits, so ".../bookmarks/12" maps to
	    // BOOKMARK_ID while ".../bookmarks/abc" matches nothing and throws.
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", BOOKMARK_ID);
	  }

	  // database
	  private BookmarksHelper database;



	  @Override
	  public boolean onCreate() {
	    database = new BookmarksHelper(getContext());
	    return false;
	  }

	  @Override
	  public Cursor query(Uri uri, String[] projection, String selection,
	      String[] selectionArgs, String sortOrder) {

	    // Using SQLiteQueryBuilder instead of query() method
	    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

	    // check if the caller has requested a column which does not exists
	    checkColumns(projection);

	    // Set the table
	    queryBuilder.setTables(BookmarksHelper.TABLE_BOOKMARKS);

	    // For ".../bookmarks/7" the builder's own where becomes the id column equal to 7;
	    // SQLiteQueryBuilder ANDs that with the caller's selection, so both must hold.
	    int uriType = sURIMatcher.match(uri);
	    switch (uriType) {
	    case BOOKMARKS:
	      break;
	    case BOOKMARK_ID:
	      // Adding the ID to the original query
	      queryBuilder.appendWhere(BookmarksHelper.COLUMN_ID + "="
	          + uri.getLastPathSegment());
	      break;
	    default:
	      throw new IllegalArgumentException("Unknown URI: " + uri);
	    }

	    SQLiteDatabase db = database.getWritableDatabase();
	    // groupBy and having are passed as null; a null projection returns every column of the
	    // table.
	    Cursor cursor = queryBuilder.query(db, projection, selection,
	        selectionArgs, null, null, sortOrder);
	    // make sure that potential listeners are getting notified
	    cursor.setNotificationUri(getContext().getContentResolver(), uri);

	    return cursor;
	  }

	  @Override
	  public String getType(Uri uri) {
	    return null;
	  }

	  @Override
	  public Uri insert(Uri uri, ContentValues values) {
	    // Only the collection URI is accepted; inserting at a row URI such as ".../bookmarks/3"
	    // throws.
	    int uriType = sURIMatcher.match(uri);
	    SQLiteDatabase sqlDB = database.getWritableDatabase();
	    long id = 0;
	    switch (uriType) {
	    case BOOKMARKS:
	      id = sqlDB.insert(BookmarksHelper.TABLE_BOOKMARKS, null, values);
	      break;
	    default:
	      throw new IllegalArgumentException("Unknown URI: " + uri);
	    }
	    getContext().getContentResolver().notifyChange(uri, null);
	    // The returned Uri is CONTENT_URI with the row id appended. For example, row 42 gives
	    // ".../bookmarks/42". A failed insert gives -1, which yields ".../bookmarks/-1".
	    return Uri.parse(CONTENT_URI + "/" + id);
	  }

	  @Override
	  public int delete(Uri uri, String selection, String[] selectionArgs) {
	    int uriType = sURIMatcher.match(uri);
	    SQLiteDatabase sqlDB = database.getWritableDatabase();
	    int rowsDeleted = 0;
	    switch (uriType) {
	    case BOOKMARKS:
		      // A null selection deletes every row of the table.
		      rowsDeleted = sqlDB.delete(BookmarksHelper.TABLE_BOOKMARKS, selection,
		          selectionArgs);
	      break;
	    case BOOKMARK_ID:
	      String id = uri.getLastPathSegment();
	      // With no selection, the id alone picks the row. Otherwise the two are joined as
	      // "COLUMN_ID=5 and (<selection>)", and selectionArgs fill only the caller's part.
	      if (TextUtils.isEmpty(selection)) {
	        rowsDeleted = sqlDB.delete(BookmarksHelper.TABLE_BOOKMARKS,
	            BookmarksHelper.COLUMN_ID + "=" + id, 
	            null);
	      } else {
	        rowsDeleted = sqlDB.delete(BookmarksHelper.TABLE_BOOKMARKS,
	            BookmarksHelper.COLUMN_ID + "=" + id 
	            + " and (" + selection + ")",
	            selectionArgs);
	      }
	      break;
	    default:
	      throw new IllegalArgumentException("Unknown URI: " + uri);
	    }
	    // The change is announced even when no row was affected.
	    getContext().getContentResolver().notifyChange(uri, null);
	    return rowsDeleted;
	  }

	  @Override
	  public int update(Uri uri, ContentValues values, String selection,
	      String[] selectionArgs) {

	    int uriType = sURIMatcher.match(uri);
	    SQLiteDatabase sqlDB = database.getWritableDatabase();
	    int rowsUpdated = 0;
	    switch (uriType) {
	    case BOOKMARKS:
	      // As with delete, a null selection applies the values to every row.
	      rowsUpdated = sqlDB.update(BookmarksHelper.TABLE_BOOKMARKS, 
	          values, 
	          selection,
	          selectionArgs);
	      break;
	    case BOOKMARK_ID:
	      String id = uri.getLastPathSegment();
	      // Same joining as in delete: with a selection, the where clause is the id condition
	      // ANDed with the parenthesised selection, and selectionArgs bind only inside the
	      // caller's part.
	      if (TextUtils.isEmpty(selection)) {
	        rowsUpdated = sqlDB.update(BookmarksHelper.TABLE_BOOKMARKS, 
	            values,
	            BookmarksHelper.COLUMN_ID + "=" + id, 
	            null);
	      } else {
	        rowsUpdated = sqlDB.update(BookmarksHelper.TABLE_BOOKMARKS, 
	            values,
	            BookmarksHelper.COLUMN_ID + "=" + id 
	            + " and (" 
	            + selection + ")",
	            selectionArgs);
	      }
	      break;
	    default:
	      throw new IllegalArgumentException("Unknown URI: " + uri);
	    }
	    getContext().getContentResolver().notifyChange(uri, null);
	    return rowsUpdated;
	  }

	  /**
	   * Only the page number, id and book id columns may be requested. A projection naming any
	   * other column, such as PAGE_NO plus PERCENTAGE, fails the containsAll test and throws. A
	   * null projection skips the check. Duplicate names collapse in the set and are accepted.
	   */
	  private void checkColumns(String[] projection) {
	    String[] available = { BookmarksHelper.PAGE_NO, BookmarksHelper.COLUMN_ID,
	        BookmarksHelper.Book_ID };
	    if (projection != null) {
	      HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
	      HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
	      // check if all columns which are requested are available
	      if (!availableColumns.containsAll(requestedColumns)) {
	        throw new IllegalArgumentException("Unknown columns in projection");
	      }
	    }
	  }

}
