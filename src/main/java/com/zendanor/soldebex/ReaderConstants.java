/*
 * Shared string keys for intents, bundles and preferences, plus numeric codes for reader themes,
 * layout modes, navigation and print content. It also holds one mutable static brightness value
 * that any code in the process can read or replace.
 */
package com.zendanor.soldebex;

public class ReaderConstants {
	public static final String EPUB_BOOK_SETTING = "EpubBookSettings";
	
	public final static String BUNDLE_CHAPTER_INDEX = "chapter_index";
	public final static String BUNDLE_CHAPTER_ID = "chapter_id";

	public final static String APP_BRIGHTNESS = "app_brightness";
	public final static String BOOK_FONT_STYLE = "fontstyle";
	public final static String BOOK_FONT_SIZE = "fontsize";

	public final static String LAST_OPENED_BOOK_ID = "opened_book_id";
	public final static String BOOK_ID = "bookid";
	public final static String BOOK_NAME = "bookname";
	public final static String BOOKMARK_PREFIX = "Page No ";
	/**
	 * A lower bound for brightness; setBrightness does not apply it and stores any value as given.
	 */
	public final static float MIN_BRIGHTNESS = 0.2f;
	public final static String PAGENO = "com.zendanor.bowker.android.reader.pageno";
	public final static String INTENT_BOOK_PATH = "com.zendanor.bowker.android.reader.bookpath";
	public final static String INTENT_BOOK_NAME = "com.zendanor.bowker.android.reader.bookname";

	public final static String PREFS_BRIGHTNESS = "booknamebrightness";
	public final static String PREFS_BRIGHTNESS_LEVEL = "booknamebrightness level";

	public final static String ENHANCED_TOC_LAST_OPENED_GROUP = "enhanced_last_opend_group";
	public final static String ENHANCED_LAST_SELECTED_GROUP = "selected_group";
	public final static String ENHANCED_LAST_SELECTED_CHILD = "selected_child";
	public final static String ENHANCED_LAST_SELECTED_CHILD_PARENT = "selected_child_parent";

	/**
	 * Whole-number durations, with the error value twice the normal one.
	 */
	public final static int ERROR_TOAST_SHOWTIME = 1000;
	public final static int TOAST_SHOWTIME = 500;

	/**
	 * Shared by the whole process, it starts at 0.0f until setBrightness is called and is not
	 * saved anywhere here.
	 */
	public static float brightness;
	
	public static final String TITLE = "PDF Reader";
	public static final String READER_MODE = "Reader_Mode";
	public static final String READER_BRIGHTNESS = "Reader_Brightness";
	public static final String READER_THEME = "reader_theme";
	public static final String BOOK_PATH = "/sdcard/";
	public static final String CONTENT_PROVIDER = "com.zendanor.ebindia.android.bookstore.reader.epub.provider";
	public static final String READER_SETTING = "Reader_Setting";
	
	public static final String LAST_PERCENT = "last_percent";
	public static final String BOOK_LASTPAGE = "Lastpage";
	public static final String BOOKMARK_PAGE_NUMBER = "PAGENO";
	
	/**
	 * The theme codes 0 to 2 are distinct, and code comparing against a stored theme relies on
	 * them staying so.
	 */
	public final static int READER_THEME_WHITE = 0;
	public final static int READER_THEME_SEPIA = 1;
	public final static int READER_THEME_BLACK = 2;
	

	/**
	 * Mode codes 1 to 3 and navigation codes 4 and 5 do not overlap, so one int can hold either
	 * kind without ambiguity.
	 */
	public final static int READER_MODE_VERTICAL = 1;
	public final static int READER_MODE_HORIZONTAL = 2; 
	public final static int READER_MODE_TWOPAGE = 3;
	
	public final static int NVIGATION_VERTICAL = 4;
	public final static int NVIGATION_HORIZONTAL = 5; 
	
	public static float getBrightness() {
		return brightness;
	}

	public static void setBrightness(float brightness) {
		ReaderConstants.brightness = brightness;
	}
	/**
	 * Powers of two, so they combine with bitwise OR. For example, document plus summary is 1 | 4
	 * = 5, and (flags & 2) != 0 tests for annotations.
	 */
	public static final int PRINT_CONTENT_DOCUMENT_BIT = 1;
	public static final int PRINT_CONTENT_ANNOTATION_BIT = 2;
	public static final int PRINT_CONTENT_SUMMARY_BIT = 4;
	
}
