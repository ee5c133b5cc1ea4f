/*
 * Shared constants for the reader app: intent action names, intent extra and preference keys,
 * sort-order codes, shelf color codes and fixed UI labels. Fields of an interface are implicitly
 * public static final, so a class implementing it can use these names without qualification.
 */
package com.zendanor.client.android.bookstore.reader;

public interface Constants {
	String INTENT_DOWNLOAD_IMAGE = "com.zendanor.ioffline.downloadimage";
	String DOWNLOAD_IMAGE_URL = "catalog.image.url";
	String DOWNLOAD_IMAGE_TYPE = "catalog.image.type";
	String BOOK_SIZE = "book_size";
	String VERSION_PREFERENCE = "googleplay_version";
	String VERSION_CODE = "googleplay_versioncode";
	String VERSION_NAME = "googleplay_versionname";
	String ANALYTICS_PREFS = "analytics";   

	String RESTORE_UI_PREFERENCES = "app_preferences";
	String SELECTED_COLOR = "color";
	String READER_BOOK_PATH = "reader.book.path";
	String DOWNLOAD_BOOK_ID = "download.book.id";
	String SETTINGS_KEY_LOCALE = "application.locale";
	String SETTINGS_KEY_PRIVATE_KEY = "application.privatekey";
	String SETTINGS_KEY_LOG_LEVEL = "app.log.level";
	String SETTINGS_KEY_SERVER_API_VERSION = "server.api.version";
	String SETTINGS_KEY_APP_VERSION = "app.version";
	String SETTINGS_KEY_SERVER_URL = "server.url";
	String SETTINGS_KEY_APPLICATION_VERSION = "application.version";
	String SETTINGS_KEY_CATELOGS_PAGELIMIT = "app.device.bookshelf.pagelimit";
	String SETTINGS_KEY_CATLOGS_SYNC_ANCHOR = "app.catlogs.syncanchor";
	String SETTINGS_KEY_CATEGORIES_SYNC_ANCHOR = "app.ategories.syncanchor";
	String SETTINGS_KEY_BOOKSHEL_SYNC_ANCHOR = "app.bookshelf.syncanchor";
	String SETTINGS_KEY_DEVICE_LOCALID = "app.device.localid";
	String SETTINGS_KEY_SERVER_PAGE_CODE = "server.page.code";
	String SETTINGS_KEY_PAGE_LIMIT = "app.device.catlogs.pagelimit";
	
	
	/**
	 * The public final modifiers are already implied for interface fields, so this behaves like
	 * every other constant here.
	 */
	public final String SOLDEBEX_LICENSE_KEY="YOUR_SOLDEBEX_LICENSE_KEY";

	String BK_STRING ="BK_string";
	String BOOK_KEY_STRING="key_string";
	String BOOK_IV_STRING="iv_string";

	// download book intent
	String INTENT_DOWNLOAD_BOOK = "com.zendanor.ioffline.downloadbook";
	/**
	 * These action strings are matched as exact text, so the sender of an intent and the component
	 * that handles it must use the same constant.
	 */
	String INTENT_REFRESH_VIEW = "com.zendanor.client.android.bookstore.reader.REFRESH_UI";
	String INTENT_URL_NOT_FOUND = "com.zendanor.client.android.bookstore.reader.Refresh.urlnotfound";
	String DOWNLOAD_ITEM_BOOK = "book.id";
	String INTENT_OPEN_BOOK_CATALOG = "com.zendanor.client.android.bookstore.reader.catalog";
	String INTENT_OPEN_BOOK_SHELF = "com.zendanor.client.android.bookstore.reader.shelf";
	String INTENT_OPEN_BOOK = "com.zendanor.client.android.bookstore.reader.Reader";
	String INTENT_DELETE_BOOK = "com.zendanor.client.android.bookstore.deletebook";
	String INTENT_OPEN_EPUB = "com.zendanor.client.android.epub.reader";

	// App bookID
	String KEY_BOOK_ID = "app.bookid";
	String KEY_MYBOOKSHELF_ITEM = "app.mybookshelfitem";

	String LAUNCH_COUNT = "launch_count";
	String LAUNCH_IPEF = "ipef";
	String LAUNCH = "notipef";
	String DATE_LAUNCHED_APP_RATING = "date_firstlaunch";
	String DONT_SHOW_AGAIN = "dontshowagain";

	/**
	 * Plain int codes with distinct values within this group.
	 */
	int SPLASH = 3333;
	int ADD_SHELF = 2222;
	int NOW_READ = 2;
	int SWITCHCONSTANT = 0;
	
	String ACCOUNT_ID = "ACCOUNTID";
	String RETAILUSER = "RETAILUSER";
	
	//add book shelf 
	int ALL_BOOKS=0;
	String ALL_BOOKS_STRING = "ALL BOOKS";
	String NOW_READING = "NOW READING";
	String ADD_SHELF_STRING = "+ ADD SHELF";
	String ADD = "Add";
	String CANCEL = "Cancel";
	String SELECTED_SHELF = "sort_type";

	// fontpath
	String REGULAR_FONT = "fonts/opensans_regular.ttf";
	
	// for BookShelf Sort
	String SELECTED_SORT = "sort_type";
	String SORT_TYPE_INTENT = "sort_order";
	/**
	 * Sort codes are not contiguous: 0 to 14, then 20 and 21, then 40 and 41, so code that maps
	 * them to list positions must not assume a dense range.
	 */
	int SORTBY_ALL = 0;
	int SORTBY_YETTODOWNLOAD = 1;
	int SORTBY_DOWNLOADED = 2;
	int SORTBY_LIKE = 3;
	int SORTBY_CATEGORY = 4;
	int SORTBY_TITLE_ASC = 5;
	int SORTBY_TITLE_DESC = 6;
	int SORTBY_NAME_ASC = 7;
	int SORTBY_NAME_DESC = 8;
	int SORTBY_AUTHOR_DESC = 9;
	int SORTBY_AUTHOR_ASC = 10;
	int SORTBY_TIME_OF_DOWNLOAD = 11;
	int SORTBY_EXPIRY = 12;
	int SORTBY_MOSTREAD = 13;
	int SORTBY_LASTREAD = 14;
	int SORTBY_INSTITUTIONAL_BOOK = 20;
	int SORTBY_RECENT_DOWNLOAD_BOOK = 21;
	int SORTBY_PUBLISHED_DATE_ASC = 40;
	int SORTBY_PUBLISHED_DATE_DSC = 41;

	String UPDATE_ALL_BOOK_SHELF = "all_book_update";

	// Book opening Position
	String FILE_PATH = "file.path";
	String HIGHLIGHT_NAVIGATION = "HIGHLIGHT";
	String BOOKMARK_NAVIGATION = "BOOKMARK";
	String NOTES_NAVIGATION = "NOTES";
	String BUNDLE_CHAPTER_INDEX = "chapter_index";
	String BUNDLE_CHAPTER_ID = "chapter_id";
	String BUNDLE_CHAPTER_PERCENT = "percentage";

	String MIGRATED_PDF_LIST = "migrated_pdf";

	// connection change intent
	String CONNECTION_CHANG = "connection.change";

	// Book colour preference data
	String SET_COLOR = "setcolor";
	String SET_LISTCOLOR = "listcolor";

	/**
	 * Color choices are numbered 1 to 5 and have no zero entry.
	 */
	int SELECTED_COLOR1 = 1;
	int SELECTED_COLOR2 = 2;
	int SELECTED_COLOR3 = 3;
	int SELECTED_COLOR4 = 4;
	int SELECTED_COLOR5 = 5;

	/**
	 * BookPageCountImpl compares a shelf item's account id with Integer.toString(CPBOOKACCNTID),
	 * that is "0", to pick its decryption path; INSTITUTIONAL holds the same "0" already as a
	 * string.
	 */
	int CPBOOKACCNTID = 0;
	int DROPBOXBOOKACCNTID = -37;
	String INSTITUTIONAL = "0";
	String SDCARD = "-38";
	String APP_ID = "appId";
	String DONE = "Done";
	String COVER_1 = "1";
	String COVER_2 = "2";
	String COVER_3 = "3";
	String COVER_4 = "4";
	String COVER_5 = "5";
	String SHELF_DELETE_TITLE = "Shelf Delete";
	String SHELF_DELETE_MASSAGE = "Do you want to delete shelf?";
	String DELETE = "Delete";
	String REMOVE = "Remove";
	String DROPBOX = "DropBox";
	String DROPBOX_SYNC = "Dropbox Sync";
	String U_GUIDE_NAME = "U_GUIDE.pdf";
	String TEMP_IPEF = "temp.ipef";
	String U_COVER_ART = "userguide_cover_art.png";
	String U_GUIDE = "user@12345";
	String U_GUIDE_TITLE = "User Manual Ipublish Central";
}
