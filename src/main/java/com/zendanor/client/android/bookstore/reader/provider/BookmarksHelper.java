/*
 * Creates two tables in readerbookmarks.db. bookmarks holds a book id with the OPF id, percentage
 * and page number, all stored as text. book_settings holds a book id with the last page, font type
 * and font size. Both tables key rows by an autoincrement _id.
 */
package com.zendanor.client.android.bookstore.reader.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the reader's own bookmark and book-settings database that BookmarksDAO, BookSettingDAO and
 * BookMarksContentprovider use.
 */
public class BookmarksHelper extends SQLiteOpenHelper {

	public static final String TABLE_BOOKMARKS = "bookmarks";
	public static final String COLUMN_ID = "_id";
	/**
	 * Shared by both tables and NOT NULL in each.
	 */
	public static final String Book_ID = "book_id";
	public static final String opf_ID = "opf_id";
	/**
	 * Declared VARCHAR, so the percentage is written and read back as text.
	 */
	public static final String PERCENTAGE = "percentage";
	public static final String PAGE_NO = "page_no";

	public static final String TABLE_BOOK_SETTINGS = "book_settings";
	public static final String COLUMN__ID = "_id";
	public static final String Last_Page = "last_page";
	public static final String Font_Type = "font_type";
	public static final String Font_Size = "font_size";

	private static final String DATABASE_NAME = "readerbookmarks.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases already created.
	 */
	private static final int DATABASE_VERSION = 1;

	public BookmarksHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// "if not exists" makes this statement repeatable, which onUpgrade relies on.
		database.execSQL("create table if not exists " + TABLE_BOOKMARKS + " (" + COLUMN_ID + " integer primary key autoincrement, "
				+ Book_ID + " VARCHAR NOT NULL, " + opf_ID + " VARCHAR, " + PERCENTAGE + " VARCHAR, " + PAGE_NO + " VARCHAR)");
		database.execSQL("create table if not exists " + TABLE_BOOK_SETTINGS + " (" + COLUMN__ID + " integer primary key autoincrement, "
				+ Book_ID + " VARCHAR NOT NULL, " + Last_Page + " INTEGER, " + Font_Type + " VARCHAR, " + Font_Size + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only creates tables that are absent; existing tables keep their columns and rows.
		onCreate(db);
	}
}
