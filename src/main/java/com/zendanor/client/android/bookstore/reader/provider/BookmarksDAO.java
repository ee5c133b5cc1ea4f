/*
 * Manages bookmark rows in the bookmarks table through direct SQLiteDatabase calls: creating them,
 * looking them up by book, page and opf id, deleting them in several ways, and turning rows into
 * BookmarksModel objects through cursorToBookmark. The database field is set only by open(), so
 * open() must be called before the other methods and close() after them. migrateBookmarkData
 * copies every stored bookmark into the EpubSelections content provider as one batch of inserts,
 * opening and closing the database itself.
 */
package com.zendanor.client.android.bookstore.reader.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import com.zendanor.android.commons.MigrationPreference;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;

import java.util.ArrayList;
import java.util.List;

public class BookmarksDAO {

	/**
	 * opfId 	: opfId of the item.	
	 * page 	: the page no. where the selection is present.	 
	 * selectionRange 	: contains value for dom range/selection percentage.
	 * selectionType	: integer to denote the type of selection.
	 * selectionCreationDate 	: creation time of the selection.
	 */
	private static final int SELECTION_TYPE_BOOKMARK = 3;

	// Database fields
	private SQLiteDatabase database;
	private BookmarksHelper dbHelper;
	/**
	 * Projection shared by every query here; cursorToBookmark reads each of these columns by name,
	 * so it relies on all five being present.
	 */
	private String[] allColumns = { BookmarksHelper.COLUMN_ID, 
			BookmarksHelper.Book_ID,
			BookmarksHelper.opf_ID, 
			BookmarksHelper.PERCENTAGE,
			BookmarksHelper.PAGE_NO};
	/**
	 * Kept for migrateBookmarkData, which needs the content resolver.
	 */
	Context context;

	public BookmarksDAO(Context context) {
		dbHelper = new BookmarksHelper(context);
		this.context = context;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Values are stored as given; the return is the new row id, or -1 if SQLite reports failure.
	 */
	public Long createBookmark(String pageNo,String BookId,String opfId,String Percentage) {
		ContentValues values = new ContentValues();
		values.put(BookmarksHelper.PAGE_NO, pageNo);
		values.put(BookmarksHelper.Book_ID, BookId);
		values.put(BookmarksHelper.opf_ID, opfId);
		values.put(BookmarksHelper.PERCENTAGE, Percentage);
		long insertId = database.insert(BookmarksHelper.TABLE_BOOKMARKS, null,
				values);
		return insertId;
	}

	/**
	 * Deletes by the model's stored row id, so the model must come from cursorToBookmark, or have
	 * its id set, to hit a row.
	 */
	public void deleteComment(BookmarksModel bookmark) {
		long id = bookmark.getmColoumId();
		System.out.println("Bookmark deleted with id: " + id);
		database.delete(BookmarksHelper.TABLE_BOOKMARKS, BookmarksHelper.COLUMN_ID
				+ " = " + id, null);
	}

	/**
	 * getBookmarkId runs twice, once for the log and once for the delete. When no bookmark
	 * matches, it returns null and the condition becomes "id = null", which SQL never satisfies,
	 * so 0 is returned.
	 */
	public int deleteBookmark(String page_no,String BookId) {
		System.out.println("Bookmark deleted with id: " + getBookmarkId(page_no, BookId));
		return database.delete(BookmarksHelper.TABLE_BOOKMARKS, BookmarksHelper.COLUMN_ID
				+ " = " + getBookmarkId(page_no, BookId), null);

	}

	public int deleteBookmark(long id) {

		return database.delete(BookmarksHelper.TABLE_BOOKMARKS,
				BookmarksHelper.COLUMN_ID + " = " + id, null);
	}
	
	/**
	 * Removes all bookmarks of one book and returns how many rows went.
	 */
	public int deleteBookmark(String bookId) {

		return database.delete(BookmarksHelper.TABLE_BOOKMARKS,
				BookmarksHelper.Book_ID + " = ?", new String[] { String.valueOf(bookId) });
	}

	/**
	 * A null where clause removes every row of the table.
	 */
	public int deleteBookmark() {
		System.out.println("Jordan : bookmark deleted");
		return database.delete(BookmarksHelper.TABLE_BOOKMARKS, null, null);
	}

	/**
	 * On an empty result the cursor is after the last row at once, so the loop never runs and an
	 * empty list is returned.
	 */
	public List<BookmarksModel> getAllBookmarks(String bookId) {
		List<BookmarksModel> bookmarks = new ArrayList<BookmarksModel>();

		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BookmarksModel bookmark = cursorToBookmark(cursor);
			bookmarks.add(bookmark);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return bookmarks;
	}

	/**
	 * The caller owns this cursor and must close it, as migrateBookmarkData does.
	 */
	private Cursor getAllBookmarks() {
		return database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, null, null, null, null, null);
	}
	
	/**
	 * Returns an open cursor that the caller must close; it is not closed here.
	 */
	public Cursor getAllBookmarksCursor(String bookId) {
		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, BookmarksHelper.Book_ID + "=?", new String[] { String.valueOf(bookId) }, null, null,
				null);
		return cursor;
	}

	/**
	 * Returns the stored page number of the first bookmark matching both page and book id, or
	 * null; a non-null result means such a bookmark exists.
	 */
	public String getBookmark(String page_no,String BookId) {
		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, BookmarksHelper.PAGE_NO + "=?" +" and "+ BookmarksHelper.Book_ID+ "=?",
				new String[] { String.valueOf(page_no), String.valueOf(BookId) }, null, null,
				null);
		if (cursor.moveToFirst()) {

			String pageNo = cursor.getString(cursor.getColumnIndex(BookmarksHelper.PAGE_NO));
			cursor.close();			
			return pageNo;
		} else {
			cursor.close();			
			return null;
		}
	}
	
	/**
	 * Same as above with the opf id as a third condition; the parameter order differs from the
	 * two-argument form, with book id first and page last.
	 */
	public String getBookmark(String BookId,String opf_id,String page_no) {
		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, BookmarksHelper.PAGE_NO + "=?" +" and "+ BookmarksHelper.Book_ID+ "=? and "+BookmarksHelper.opf_ID+"=?",
				new String[] { String.valueOf(page_no), String.valueOf(BookId), String.valueOf(opf_id) }, null, null,
				null);
		if (cursor.moveToFirst()) {

			String pageNo = cursor.getString(cursor.getColumnIndex(BookmarksHelper.PAGE_NO));
			cursor.close();			
			return pageNo;
		} else {
			cursor.close();			
			return null;
		}
	}
	
	/**
	 * The row id is read as a string; null means no bookmark matched.
	 */
	public String getBookmarkId(String page_no,String BookId) {
		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, BookmarksHelper.PAGE_NO + "=?" +" and "+ BookmarksHelper.Book_ID+ "=?",
				new String[] { String.valueOf(page_no), String.valueOf(BookId) }, null, null,
				null);
		if (cursor.moveToFirst()) {

			String bookmarkId = cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_ID));
			cursor.close();
			return bookmarkId;
		} else {
			cursor.close();
			return null;
		}
	}
	
	/**
	 * Each row for the book becomes one model; no sort order is requested, so the order is
	 * whatever SQLite returns.
	 */
	public List<BookmarksModel> getBookmarks(String BookId) {
		List<BookmarksModel> bookmarks = new ArrayList<BookmarksModel>();

		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, BookmarksHelper.Book_ID + "=?", new String[] { String.valueOf(BookId) }, null, null,
				null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BookmarksModel bookmark = cursorToBookmark(cursor);
			bookmarks.add(bookmark);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return bookmarks;
	}

	/**
	 * Reads only the current row; the caller moves the cursor.
	 */
	private BookmarksModel cursorToBookmark(Cursor cursor) {
		BookmarksModel bookmark = new BookmarksModel();
		bookmark.setmColoumId(cursor.getLong(cursor.getColumnIndex(BookmarksHelper.COLUMN_ID)));
		bookmark.setBookId(cursor.getString(cursor.getColumnIndex(BookmarksHelper.Book_ID)));
		bookmark.setOpfId(cursor.getString(cursor.getColumnIndex(BookmarksHelper.opf_ID)));
		bookmark.setPageno(cursor.getString(cursor.getColumnIndex(BookmarksHelper.PAGE_NO)));
		bookmark.setPercentage(cursor.getString(cursor.getColumnIndex(BookmarksHelper.PERCENTAGE)));
		return bookmark;
	}
	
	/**
	 * Order of steps: open() before reading, the batch only when at least one row exists, and
	 * close() at the end. The success flag is set only after applyBatch returns, so an empty
	 * table, or any exception (which is only printed), leaves the flag unchanged. Rows are not
	 * removed from the local table.
	 */
	public void migrateBookmarkData() {

		ContentResolver resolver = context.getContentResolver();
		open();
		Cursor bookmarks = getAllBookmarks();
		bookmarks.moveToFirst();

		// One insert operation per bookmark row, all sent together in a single batch.
		android.content.ContentProviderOperation.Builder builder = null;
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

		while (!bookmarks.isAfterLast()) {
			builder = android.content.ContentProviderOperation
					.newInsert(EpubSelections.CONTENT_URI);
			builder.withValues(copyData(bookmarks));
			operationList.add(builder.build());
			bookmarks.moveToNext();
		}
		if (!operationList.isEmpty()) {
			try {
				resolver.applyBatch("com.zendanor.elsapac.android.ebookstore.android.bsa", operationList);
				MigrationPreference.setBookmarkMigration_successful(true);
				
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		bookmarks.close();
		close();
	}

	/**
	 * Maps local columns to the EpubSelections keys: the percentage string goes into
	 * selectionRange, selectionType is fixed to SELECTION_TYPE_BOOKMARK, and the creation date is
	 * the time of copying in epoch milliseconds, not the time the bookmark was made.
	 */
	private ContentValues copyData(Cursor bookmarks) {

		ContentValues cv = new ContentValues();

		cv.put("book_Id", bookmarks.getString(bookmarks
				.getColumnIndex(BookmarksHelper.Book_ID)));
		cv.put("opfId", bookmarks.getString(bookmarks
				.getColumnIndex(BookmarksHelper.opf_ID)));
		cv.put("page", bookmarks.getString(bookmarks
				.getColumnIndex(BookmarksHelper.PAGE_NO)));
		cv.put("selectionRange", bookmarks.getString(bookmarks
				.getColumnIndex(BookmarksHelper.PERCENTAGE)));
		cv.put("selectionType", SELECTION_TYPE_BOOKMARK);
		cv.put("selectionCreationDate", System.currentTimeMillis());

		return cv;
	}

	/**
	 * Must be called before any other database method; on first use getWritableDatabase may create
	 * or upgrade the database.
	 */
	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	
	
}
