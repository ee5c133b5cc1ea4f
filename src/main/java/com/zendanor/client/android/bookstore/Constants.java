/*
 * Shared keys and codes for the bookstore client, kept in an interface, so every field is
 * implicitly public, static and final and any implementing class can use the names unqualified.
 * Most values are string keys: preference names, intent actions, settings keys, bundle keys, JSON
 * error markers and product-type labels, which must match exactly wherever they are written and
 * read. The integer groups are sort-order and catalog codes, and within each group the values
 * shown are all distinct.
 */
package com.zendanor.client.android.bookstore;

public interface Constants
{

	/** ********************* SHARED PREFERENCE KEY ********************* */
	public static final String PREFS = "prefs";
	/** Shared preference key for first running */
	public static final String FIRST_RUN = "firstrun";
	/** Shared preference key for current account(CP/Non-CP user) */
	public static final String PREFS_ACCOUNT_NAME = "account";
	/** Shared preference key for previous account(CP/Non-CP user) */
	public static final String PREFS_PREV_ACCOUNT_NAME = "previousaccount";
	/**
	 * Preference key for the stored user name; PREFS_PASSWORD below is its companion key for the
	 * password.
	 */
	public static final String PREFS_USER_NAME = "UserName";
	/** Shared Preference key for accessing the ebook password */
	public static final String PREFS_PASSWORD = "Password";
	/** Shared Preference key for accessing the application id */
	public static final String APP_ID = "appId";
	/** Shared Preference key for accessing the version preference */
	public static final String VERSION_PREFERENCE = "googleplay_version";
	/**
	 * Version code and name keys sit beside VERSION_PREFERENCE; changing any of these strings
	 * leaves values saved under the old key unread.
	 */
	public static final String VERSION_CODE = "googleplay_versioncode";
	public static final String VERSION_NAME = "googleplay_versionname";
	public static final String BOOK_SIZE = "book_size";

	public static final String DEFAULT_PARENT_ID = "0";

	public static final String PREFS_USER_NAME_USER = "";

	/**
	 * Marker "CP"; CPUSER_BOOK_INFO6 further down holds "CP-USER", so a test against one value
	 * does not match the other.
	 */
	public static final String CP_BOOK_INFO6 = "CP";

	/** ********************* URLS ********************* */
	public static final String HTTP = "http://";

	/** ********************* DATABASE ********************* */
	public static final String DOWNLOAD_ITEM_BOOK = "book.id";
	public static final String DOWNLOAD_IMAGE_URL = "catalog.image.url";
	public static final String DOWNLOAD_IMAGE_TYPE = "catalog.image.type";

	/** ********************* INTENTS ********************* */
	public static final String INTENT_OPEN_EPUB = "com.zendanor.ebindia.android.epub.reader";
	/**
	 * Intent action names; a sender and its receiver must use the identical string, so renaming
	 * one breaks delivery unless both sides change.
	 */
	public static final String INTENT_REFRESH_VIEW = "com.zendanor.ebindia.android.bookstore.refresh.ui";
	public static final String INTENT_URL_NOT_FOUND = "com.zendanor.ebindia.android.bookstore.refresh.urlnotfound";
	public static final String INTENT_LOAD_BOOKSHELF_VIEW = "com.zendanor.ebindia.android.bookstore.refresh.bookshelf";
	public static final String INTENT_DOWNLOAD_BOOK = "com.zendanor.ebindia.android.bookstore.downloadbook";
	public static final String INTENT_DOWNLOAD_IMAGE = "com.zendanor.ebindia.android.bookstore.downloadimage";
	public static final String INTENT_DELETE_BOOK = "com.zendanor.ebindia.android.bookstore.deletebook";
	public static final String INTENT_OPEN_BOOK_SHELF = "com.zendanor.ebindia.android.bookstore.reader.shelf";
	public static final String INTENT_OPEN_BOOK_CATALOG = "com.zendanor.ebindia.android.bookstore.reader.catalog";
	/**
	 * This action differs from INTENT_DOWNLOAD_IMAGE only by its "shelf" suffix, so the two are
	 * separate actions and one does not match a filter for the other.
	 */
	public static final String INTENT_DOWNLOAD_IMAGESHELF = "com.zendanor.ebindia.android.bookstore.downloadimageshelf";

	/********************* DEAUTHORIZATION INTENT *********************/
	public static final String INTENT_DEAUTHORIZE = "deauthorize";

	/******************* Sort type *******************/
	public static final String SORT_TYPE_INTENT = "sort_order";
	/**
	 * Sort-order codes run from 0 to 10, then jump to 40 and 41 for published date and 77 for
	 * recent, with 20 and 21 declared further down, so a new code must avoid all of these values.
	 */
	public static final int SORTBY_ALL = 0;
	public static final int SORTBY_YETTODOWNLOAD = 1;
	public static final int SORTBY_DOWNLOADED = 2;
	public static final int SORTBY_LIKE = 3;
	public static final int SORTBY_CATEGORY = 4;
	public static final int SORTBY_TITLE_ASC = 5;
	public static final int SORTBY_TITLE_DESC = 6;
	public static final int SORTBY_NAME_ASC = 7;
	public static final int SORTBY_NAME_DESC = 8;
	/**
	 * Author order is reversed: descending is 9 and ascending 10, whereas the title and name pairs
	 * put ascending first.
	 */
	public static final int SORTBY_AUTHOR_DESC = 9;
	public static final int SORTBY_AUTHOR_ASC = 10;
	public static final int SORTBY_PUBLISHED_DATE_ASC = 40;
	public static final int SORTBY_PUBLISHED_DATE_DSC = 41;
	public static final int SORTBY_RECENT = 77;

	/** ********************* Book Keys ********************* */
	public static final String TYPE_OF_BOOK = "article";

	/******************** Public url's case ******************** */
	public static final String N_URI_STRING = "content://downloads/public_downloads";
	/**
	 * "_data" is the standard Android content-provider column that holds a file's path.
	 */
	public static final String URI_DATA = "_data";

	/** ********************* Downloads ********************* */
	public static final String BOOK_DOWNLOAD_URLS = "pending_download_url";

	/******************** Bookshelf View *********************************************************/

	public static final String BOOKSHELF_VIEW_TYPE = "mybookshelf_view";
	public static final String UPDATE_ALL_BOOK_SHELF = "all_book_update";

	/** ********************* CATALOGS ********************* */
	public static final int SORT_BY_VIDEO_BOOK = 13;
	/**
	 * Catalog codes 11 to 14 sit above the 0-10 sort codes; by value, e-books are 11, journals 12,
	 * videos 13 and articles 14, unlike their declared order.
	 */
	public static final int SORT_BY_JOURNALS = 12;
	public static final int SORT_BY_ARTICLE = 14;
	public static final int SORT_BY_E_BOOKS = 11;
	public static final int CPBOOKACCNTID = 0;

	public static final int DROPBOXBOOKACCNTID = -37;
	/**
	 * The first error identifier is a full dotted key, while the two JSON markers below are bare
	 * snake_case words; a check must use the form that matches its source.
	 */
	public static final String BOOK_DOWNLOAD_LIMIT_EXCEEDED = "ipc.webcall.error.download_limit_exceeded";

	public static final String DOWNLOAD_LIMIT_JSON_ERROR_MESSAGE = "download_limit_exceeded";

	public static final String PRODUCT_NOT_SUB_JSON_ERROR_MESSAGE = "product_not_subscribed";

	/****************** Catalogs View Type ******************************************/
	public static final String VIEW_TYPE = "view_type";
	/**
	 * View-type values stored under VIEW_TYPE mix upper-case phrases, an abbreviation and
	 * lower-case words, so exact-text matching must use them as written.
	 */
	public static final String ALL_BOOKS_STRING = "ALL BOOKS";
	public static final String BACK_ISSUE = "BACK ISSUE";
	public static final String AHEADOFPRINT = "AOP";
	public static final String CURRENT_ISSUE = "currentissue";
	public static final String CHECK_PUBLISHER = "not_belongs_publisher";

	public static final String BK_STRING = "BK_string";
	public static final String BOOK_NAME = "book-name";

	/**
	 * Both keys carry the "app." prefix that several settings keys below also use.
	 */
	public static final String KEY_BOOK_ID = "app.bookid";
	public static final String KEY_MYBOOKSHELF_ITEM = "app.mybookshelfitem";

	/** ********************* SETTINGS ********************* **/
	public static final String SETTINGS_KEY_APP_VERSION = "app.version";
	/**
	 * SETTINGS_KEY_PAGE_LIMIT holds "app.device.catlogs.pagelimit" while
	 * SETTINGS_KEY_CATELOGS_PAGELIMIT holds "app.device.bookshelf.pagelimit", so a constant's
	 * value, not its name, decides which setting is read.
	 */
	public static final String SETTINGS_KEY_SERVER_URL = "server.url";
	public static final String SETTINGS_KEY_SERVER_API_VERSION = "server.api.version";
	public static final String SETTINGS_KEY_PAGE_LIMIT = "app.device.catlogs.pagelimit";
	public static final String SETTINGS_KEY_DEVICE_LOCALID = "app.device.localid";
	public static final String SETTINGS_KEY_LOCALE = "application.locale";
	public static final String SETTINGS_KEY_BOOKSHELF_SYNC_ANCHOR = "app.bookshelf.syncanchor";
	public static final String SETTINGS_KEY_CATEGORIES_SYNC_ANCHOR = "app.ategories.syncanchor";
	public static final String SETTINGS_KEY_CATLOGS_SYNC_ANCHOR = "app.catlogs.syncanchor";
	public static final String SETTINGS_KEY_CATELOGS_PAGELIMIT = "app.device.bookshelf.pagelimit";
	public static final String SETTINGS_KEY_PRIVATE_KEY = "privatekey";
	/**
	 * These three are user-facing message texts rather than keys, although they sit among the
	 * settings keys.
	 */
	public static final String SERVER_ERROR = "Server Error";
	public static final String INVALID_USER = "Invalid user credentials";
	public static final String MAX_DEVICE_LIMIT = "Maximum device limit exceeded !";
	public static final String SETTINGS_KEY_LOG_LEVEL = "app.log.level";
	public static final String SETTINGS_KEY_LOGIN_URL = "login.url";
	public static final String SETTINGS_KEY_PRODUCT_URL = "product.url";
	/**
	 * The key text is "server.cp.siteId", although the constant name ends in URL; lookups use the
	 * text.
	 */
	public static final String SETTINGS_KEY_SERVER_CP_URL = "server.cp.siteId";
	public static final String SETTINGS_KEY_SHOW_BUY_BUTTON = "display.buy";

	public static final String INTENT_UNZIPPING_ERROR = "unzippingerror";

	public static final String META_TYPE = "metatype";
	public static final String META_VALUE = "metavalue";

	/**
	 * Two more sort codes, 20 and 21, declared apart from SORTBY_ALL and the others but sharing
	 * the SORTBY prefix and numbering.
	 */
	public static final int SORTBY_INSTITUTIONAL_BOOK = 20;
	public static final int SORTBY_RECENT_DOWNLOAD_BOOK = 21;

	public static final int SPLASH = 3333;

	/*************************************************************
	 * **** SCORM CONSTANTS ********************
	 */
	public static final String SCORM_PACKAGE_PATH = "scormPackagePath";
	/**
	 * Product-type labels are all upper case, and "E-BOOK" contains a hyphen, so it does not equal
	 * "EBOOK".
	 */
	public static final String PRODUCT_TYPE_SCORM = "SCORM";
	public static final String PRODUCT_TYPE_PDF = "PDF";
	public static final String PRODUCT_TYPE_DOCUMENTS = "DOCUMENTS";
	public static final String PRODUCT_TYPE_ISSUE = "ISSUE";
	public static final String PRODUCT_TYPE_VOLUME = "VOLUME";
	public static final String PRODUCT_TYPE_ARTICLE = "ARTICLE";
	public static final String PRODUCT_TYPE_EBOOK = "E-BOOK";
	public static final String PRODUCT_TYPE_JOURNAL = "JOURNAL";
	public static final String PRODUCT_TYPE_VIDEOS = "VIDEOS";
	/**
	 * READER_BOOK_PATH, FILE_PATH and FILE_PATH_BSA are three separate keys with different texts
	 * for path values.
	 */
	public static final String READER_BOOK_PATH = "reader.book.path";
	/**
	 * Action string ending in connection.change; ARTICLE_CONNECTION_CHANG is a separate plain key,
	 * not an action of the same form.
	 */
	public static final String CONNECTION_CHANG = "com.zendanor.ebindia.android.bookstore.activity.connection.change";
	public static final String ARTICLE_CONNECTION_CHANG = "article_no_connection";
	public static final String MAIL_ATTACHMENT = "Attachment";
	public static final String CPUSER_BOOK_INFO6 = "CP-USER";
	public static final String USER_ID = "uid";
	/**
	 * Bundle keys for a chapter position, by percentage and by index; BUNDLE_CHAPTER_ID below adds
	 * a chapter id key.
	 */
	public static final String BUNDLE_CHAPTER_PERCENT = "percentage";
	public static final String BUNDLE_CHAPTER_INDEX = "chapter_index";
	public static final String FILE_PATH = "file.path";
	/**
	 * Three timestamp keys: server time, device time, and device time at close.
	 */
	public static final String SERVER_TIME_STAMP = "ServerTimeStamp";
	public static final String CLOSE_DEVICE_TIME_STAMP = "CloseDeviceTimeStamp";
	public static final String DEVICE_TIME_STAMP = "DeviceTimeStamp";
	public static final String RATING_PREF = "ratingPref";
	public static final String NEXT_RATING_TIME = "nextRatingTime";
	public static final String VIDEO_BOOK_NAME = "name";
	public static final String VIDEO_BOOK_ID = "id";
	/**
	 * LAUNCH holds "notipef" and LAUNCH_IPEF holds "ipef", so the constant names do not mirror
	 * their values.
	 */
	public static final String LAUNCH = "notipef";
	public static final String TEMP_IPEF = "temp.ipef";
	public static final String LAUNCH_IPEF = "ipef";

	/**
	 * The value is the literal text "ReaderConstants.BOOK_ID", not the value of
	 * ReaderConstants.BOOK_ID, which is "bookid", so the two keys do not match.
	 */
	public static final String READER_CONSTANTS_BOOK_ID = "ReaderConstants.BOOK_ID";
	public static final String ANALYTICS_PREFS = "analytics";
	public static final String BUNDLE_CHAPTER_ID = "chapter_id";
	/**
	 * These are only the key names under which a book's IV string and key string are passed.
	 */
	public static final String BOOK_IV_STRING = "iv_string";
	public static final String BOOK_KEY_STRING = "key_string";
	public static final String FILE_PATH_BSA = "filepathbsa";
	public static final String ARTICLE_HASHMAP = "article_settings";
	public static final String DOWNLOAD_BOOK_ID = "download.book.id";
	public static final String ARTICLE_ID = "articleid";
	public static final String ARTICLE_URL_NOT_FOUND = "article_urlnot_found";
	public static final String ARTICLE_DOWNLOADING = "article_downloading";
	/**
	 * Keys for a track's position, its duration and a flag for whether it is highlighted.
	 */
	public static final String TRACK_POSITION = "trackPosition";
	public static final String TRACK_DURATION = "trackDuration";
	public static final String IS_TRACK_HIGHLIGHTED = "isTrackHighlighted";
	/**
	 * These values equal their own upper-case names, unlike most keys here.
	 */
	public static final String JOURNAL_ID = "JOURNAL_ID";
	public static final String JOURNAL_NAME = "JOURNAL_NAME";
	/**
	 * FLURRY_BOOK_ID's value "BOOK_ID" differs from KEY_BOOK_ID's "app.bookid", so the two keys
	 * cannot stand in for each other.
	 */
	public static final String FLURRY_BOOK_ID = "BOOK_ID";
	public static final String FLURRY_BOOK_DOWNLOAD = "BOOK_DOWNLOAD";
	public static final String SEARCHED_STRING = "searchedString";
	public static final String MIGRATED_PDF_LIST = "migrated_pdf";

	/**
	 * Device-state markers for a device limit and a revoked device, plus a key for downloads from
	 * the book detail screen.
	 */
	public static final String DEVICE_LIMIT_EXCEED = "device_limit_exceeded";
	public static final String DEVICE_REVOKED = "device_revoked";
	public static final String BOOK_DOWNLOAD_IN_DETAIL = "book_detail_activity_download";

	public static final String FLURY_API_KEY = "YOUR_FLURRY_API_KEY";
	public static final String FLURRY_USER_ID = "USER_ID";
	public static final String FLURRY_LOGIN = "LOGIN";
	public static final String FLURRY_NEW_ACCOUNT = "NEW_ACCOUNT_CLICKED";
	public static final String FLURRY_NEW_USER_ID = "NEW_USER_ID";

	/**
	 * Keys for saving playback state: last play state, player position and current video URL.
	 */
	public static final String LAST_PLAY_STATE = "lastPlayState";
	public static final String PLAYER_POSITION = "playerPosition";
	public static final String CURRENT_VIDEO_URL = "currentVideoUrl";
	public static final String BOOK_TITLE = "book_title";

}
