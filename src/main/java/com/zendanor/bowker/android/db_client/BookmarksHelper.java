/*
 * Creates and versions the SQLite database that stores bookmarks, one row per bookmarked page of a
 * book. Its table and column name constants are shared by the DAO, the content provider and the
 * adapter.
 */
package com.zendanor.bowker.android.db_client;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BookmarksHelper extends SQLiteOpenHelper {

	public static final String TABLE_BOOKMARKS = "bookmarks";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PAGE = "page_no";
	public static final String COLUMN_BOOK_ID = "book_id";
	/**
	 * Raising this makes onUpgrade run on existing databases, which drops the table and every
	 * bookmark before recreating it.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "bsabookmark.db";

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table if not exists " 
			+ TABLE_BOOKMARKS + "( " + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_BOOK_ID
			+ " VARCHAR NOT NULL, "
			+ COLUMN_PAGE + " VARCHAR NOT NULL" 
			+ " );";

	public BookmarksHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Lets callers choose the file name, cursor factory and version instead of the defaults.
	 */
	public BookmarksHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(BookmarksHelper.class.getName(), "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Drops the table before onCreate recreates it empty; stored rows are not carried over.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS);
		onCreate(db);
	}
}
