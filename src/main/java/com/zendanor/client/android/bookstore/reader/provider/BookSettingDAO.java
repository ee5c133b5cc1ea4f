/*
 * Reads and writes per-book reader settings (last page, font type and font size) in the book
 * settings table, keyed by book id. Callers must call open() to get the writable database before
 * any query, insert or update, and close() to release the helper when done; until open() runs, the
 * database field is null.
 */
package com.zendanor.client.android.bookstore.reader.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BookSettingDAO {
	// Database fields
	private SQLiteDatabase database;
	private BookmarksHelper dbHelper;
	/**
	 * Column list for the queries; getBookSetting reads only the book id, last page, font type and
	 * size from it.
	 */
	private String[] allColumns = { BookmarksHelper.COLUMN__ID,BookmarksHelper.Book_ID,BookmarksHelper.Last_Page,BookmarksHelper.Font_Type,BookmarksHelper.Font_Size };

	public BookSettingDAO(Context context) {
		dbHelper = new BookmarksHelper(context);
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Builds a model from the first row whose book id matches, or returns null when there is none;
	 * the cursor is closed on both paths.
	 */
	public BookSettingModel getBookSetting(String BookId) {				
		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOK_SETTINGS,
				allColumns, BookmarksHelper.Book_ID + "=?", new String[] { String.valueOf(BookId) }, null, null,
				null);
		if (cursor.moveToFirst()) {
			BookSettingModel settingModel=new BookSettingModel();
			settingModel.setBookid(cursor.getString(cursor.getColumnIndex(BookmarksHelper.Book_ID)));
			settingModel.setLastpage(cursor.getInt(cursor.getColumnIndex(BookmarksHelper.Last_Page)));
			settingModel.setFonttype(cursor.getString(cursor.getColumnIndex(BookmarksHelper.Font_Type)));
			settingModel.setFontsize(cursor.getInt(cursor.getColumnIndex(BookmarksHelper.Font_Size)));
			cursor.close();			
			return settingModel;
		} else {
			cursor.close();			
			return null;
		}		

	}

	/**
	 * Returns the new row id, or -1 when SQLite reports a failed insert. isAvailable lets a caller
	 * choose between this and updateSetting for a book.
	 */
	public Long insertSetting(String BookId,int lastPage,String FontType,int fontSize){
		ContentValues values = new ContentValues();
		values.put(BookmarksHelper.Book_ID, BookId);
		values.put(BookmarksHelper.Last_Page, lastPage);
		values.put(BookmarksHelper.Font_Type, FontType);
		values.put(BookmarksHelper.Font_Size, fontSize);			
		long insertId = database.insert(BookmarksHelper.TABLE_BOOK_SETTINGS, null,
				values);
		return insertId;
	}
	
	/**
	 * True when at least one settings row exists for the book id.
	 */
	public boolean isAvailable(String BookId){
		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOK_SETTINGS,
				allColumns, BookmarksHelper.Book_ID + "=?", new String[] { String.valueOf(BookId) }, null, null,
				null);
		if (cursor.moveToFirst()) {
			cursor.close();
			return true;
		}
		else{
			cursor.close();
			return false;
		}
		
	}
	
	public void open() {
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Changes every row for the book id and returns how many changed, widened to Long; 0 means no
	 * row existed. The book id itself is not rewritten.
	 */
	public Long updateSetting(String BookId,int lastPage,String FontType,int fontSize){
		ContentValues values = new ContentValues();
		values.put(BookmarksHelper.Last_Page, lastPage);
		values.put(BookmarksHelper.Font_Type, FontType);
		values.put(BookmarksHelper.Font_Size, fontSize);			
		int updateId = database.update(BookmarksHelper.TABLE_BOOK_SETTINGS, values, BookmarksHelper.Book_ID + "=?", new String[] { String.valueOf(BookId) });
		return (long) updateId;
	}

	
}
