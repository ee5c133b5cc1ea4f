package com.zendanor.client.android.bsa.dao.model;

public interface BooksInterface {
	
	/**
	 * This must match the authority in the CONTENT_URI strings of Books and Accounts, which repeat
	 * it literally.
	 */
	public static final String AUTHORITY = "com.zendanor.elsapac.android.ebookstore.android.bsa";

	/* The BookId is used to differentiate between the Books */
	public static final String	BOOK_ID						= "bookId";

	/* The BookTitle is used to show/filter a Book in List */
	public static final String	BOOK_TITLE					= "bookTitle";

	/* The BookStorageUri is used locate the Book locally */
	public static final String	BOOK_STORAGE_URI			= "bookStorageUri";

	/* The BookImgUri is used to show the Cover-Image of a Book in List */
	public static final String	THUMBNAIL_URI			= "thumbnailUri";

	/* The FileSize is used to show the Book-Size in List */
	public static final String	FILE_SIZE					= "fileSize";

	/* The BookStatus is used to know the current book-status in List */
	public static final String	DOWNLOAD_STATUS				= "downloadStatus";

	/* The BookDescription is used to show the description of a Book in List */
	public static final String	DESCRIPTION				= "description";

	public static final String	BOOK_RATING					= "bookRating";

	public static final String	AUTHOR						= "author";

	public static final String	READ_COUNT					= "readCount";

	public static final String	LAST_VIEWED_DATE			= "lastViewedDate";

	public static final String	USER_RATING					= "userRating";

	public static final String	BOOK_FORMAT					= "bookFormat";
	
	public static final String	ENTITLEMENT_URL				= "entitlementUrl";
	
	/* The INSTITUTION_NAME is used to find out the book is belongs to which publisher*/
	public static final String	INSTITUTION_NAME			= "institutionName";

	/* The INSTITUTION_ID is used to find out the book is belongs to which publisher*/
	public static final String	INSTITUTION_ID				= "institutionID";
		
	/**
	 * This value, "userId", is the same string as Accounts.USER_ID.
	 */
	public static final String	USER_ID						= "userId";
	
	/**
	 * The value is "account_Id", unlike Accounts.ACCOUNT_ID, which is "accountId". Code that works
	 * with both tables must use the matching constant for each.
	 */
	public static final String	ACCOUNT_ID						= "account_Id";
	
	public static final String	LOGIN_LEVEL						= "loginlevel";
	
	public static final String UNIQUE_KEY			   	= "uniqueKey";
	
	public static final String	SUB_END_DATE						= "subEndDate";
	
	public static final String	SUB_START_DATE						= "subStartDate";
	
	
	
	public static final String	SITE_ID				= "siteId";
	
	public static final String	COVER_ART_URL				= "coverArtUrl";
	
	/**
	 * This value, "encKey", is the same string as Accounts.ENCRYPTION_KEY.
	 */
	public static final String	ENCRYPTION_KEY				= "encKey";
	
	public static final String	SERVER_URL				= "serverUrl";
	
	/**
	 * The last-read position is kept both as a page and as a percentage, in separate columns.
	 */
	public static final String	LAST_READ_PAGE                   = "lastReadPage";
	public static final String	LAST_READ_PERCENT                = "lastReadPercent";
	
}
