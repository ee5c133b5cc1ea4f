/*
 * Wraps the bookmarks table with create, query and delete helpers keyed by book id and page text.
 * open must be called before the other methods, since each uses the database field it sets, and
 * close releases the helper. Single-value queries close their own cursors, while
 * getAllBookmarksCursor hands an open cursor to the caller.
 */
package com.zendanor.bowker.android.db_client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BookmarksDAO {

	// Database fields
	public SQLiteDatabase database;
	private BookmarksHelper dbHelper;
	/**
	 * Fixes the column order of query results: index 0 is _id, 1 is book_id, 2 is page_no;
	 * cursorToBookmark reads by these indexes.
	 */
	private String[] allColumns = { BookmarksHelper.COLUMN_ID, BookmarksHelper.COLUMN_BOOK_ID, BookmarksHelper.COLUMN_PAGE };

	public BookmarksDAO(Context context) {
		dbHelper = new BookmarksHelper(context);
	}

	/**
	 * Sets only the id and the page; the model's book id stays unset.
	 */
	private BookmarksModel cursorToBookmark(Cursor cursor) {
		BookmarksModel bookmark = new BookmarksModel();
		bookmark.setId(cursor.getLong(0));
		bookmark.setPageno(cursor.getString(2));
		return bookmark;
	}

	public void close() {
		dbHelper.close();
	}

	public Long createBookmark(String bookmark, String book_id) {
		ContentValues values = new ContentValues();
		values.put(BookmarksHelper.COLUMN_PAGE, bookmark);
		values.put(BookmarksHelper.COLUMN_BOOK_ID, book_id);
		// Returns the new row id, or -1 if SQLiteDatabase.insert fails.
		return database.insert(BookmarksHelper.TABLE_BOOKMARKS, null, values);
	}
	
	public void deleteAllPdfBookmarks() {
		// Matches rows whose book_id contains no underscore; the backslash escape makes _ match a
		// literal underscore rather than any one character. E.g. "123" is deleted and "123_4" is
		// kept.
		String whereClause = BookmarksHelper.COLUMN_BOOK_ID + " NOT LIKE '%\\_%' escape '\\'";
		database.delete(BookmarksHelper.TABLE_BOOKMARKS, whereClause, null);
	}

	public int deleteBookmark(String page,String bookId) {
	        // When several rows share the page and book, only the first id found is deleted. When
	        // none match, the clause becomes "_id = null", which matches nothing, and 0 is
	        // returned.
	        return 	database.delete(BookmarksHelper.TABLE_BOOKMARKS, BookmarksHelper.COLUMN_ID + " = " + getBookmarkId(page,bookId), null);
	}

	// Delete a single bookmark by its id
	public void deleteComment(BookmarksModel bookmark) {
		long id = bookmark.getId();
		database.delete(BookmarksHelper.TABLE_BOOKMARKS, BookmarksHelper.COLUMN_ID + " = " + id, null);
	}

	public void deleteIndividualPdfBookmarks(String bookId) {
		String whereclause = BookmarksHelper.COLUMN_BOOK_ID + "=?";
		database.delete(BookmarksHelper.TABLE_BOOKMARKS, whereclause, new String[] { String.valueOf(bookId) });
	}
	

	/**
	 * Copies every row of the book into models in query order, then closes the cursor; an empty
	 * result gives an empty list.
	 */
	public List<BookmarksModel> getAllBookmarks(String bookId) {
		List<BookmarksModel> bookmarks = new ArrayList<BookmarksModel>();
		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS, allColumns, BookmarksHelper.COLUMN_BOOK_ID + "=?", new String[] { String.valueOf(bookId) }, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BookmarksModel bookmark = cursorToBookmark(cursor);
			bookmarks.add(bookmark);
			cursor.moveToNext();
		}
		cursor.close();
		return bookmarks;
	}

	public Cursor getAllBookmarksCursor(String bookId) {
		// The caller owns the returned cursor and must close it.
		return database.query(BookmarksHelper.TABLE_BOOKMARKS, allColumns, "book_id=?", new String[] { String.valueOf(bookId) }, null, null, null);
	}

	/**
	 * Returns the stored page text when a row exists for this page and book, so a non-null result
	 * means the bookmark exists; otherwise null.
	 */
	public String getBookmark(String page,String bookId) {
		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS, allColumns, "page_no=? and book_id=?", new String[] { String.valueOf(page), String.valueOf(bookId) }, null, null, null);
		if (cursor.moveToFirst()) {
			String bookMark = cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_PAGE));
			cursor.close();
			return bookMark;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * Returns the first matching row's _id as text, or null when nothing matches.
	 */
	public String getBookmarkId(String page,String book) {
		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS, allColumns, "page_no=? and book_id=?", new String[] { String.valueOf(page), String.valueOf(book) }, null, null, null);
		if (cursor.moveToFirst()) {
			String bookMark = cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_ID));
			cursor.close();
			return bookMark;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * Must run before any query, insert or delete, because they all use the database field set
	 * here.
	 */
	public void open() {
		database = dbHelper.getWritableDatabase();
	}

}
