/*
 * Exposes an app's SQLite tables through the Android ContentProvider API. A static UriMatcher
 * turns each content URI under the provider's authority into an integer code, and query, insert,
 * update and delete each switch on that code to pick a table. For item URIs, query also builds a
 * WHERE clause from the URI's path segments. Static projection maps fix which columns a query
 * returns when the caller passes no projection. All four operations share the database helper
 * created in onCreate. Writes send change notifications, and returned cursors are registered
 * against the request URI so observers can reload after those notifications.
 */
package com.zendanor.client.android.bsa.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is an implementation of <i>ContentProvider</i> and acts as an interface between the db and other components. 
 * @see ContentProvider
 *
 */
public class AppnameProvider extends ContentProvider {

	/**
	 * The UriMatcher wildcard "*" matches the text of exactly one path segment, and the leading
	 * slash lets it be appended to a path prefix: "settings" + ANY_STRING matches settings/theme
	 * but not settings/a/b.
	 */
	private static final String ANY_STRING 		= "/*";
	private static final String BOOK_ID_MATCH	= "/bookId" + ANY_STRING;
	private static final String EPUB_SELECTION_SELECTION_ID_MATCH = "/selectionId" + ANY_STRING;
	private static final String EPUB_SELECTION_BOOK_ID_SELECTION_TYPE_MATCH = "/bookId" + ANY_STRING + "/selectionType" + ANY_STRING;
        private static final String EPUB_SELECTION_BOOK_ID_OPF_ID_MATCH = "/bookId" + ANY_STRING + "/opfId" + ANY_STRING;
        
	/**
	 * Match codes only need to be distinct and at least 1, because findURIIndex rejects anything
	 * below 1; gaps in the numbering have no effect.
	 */
	private static final int MATCH_INDEX_SETTINGS = 1;
	private static final int MATCH_INDEX_SETTINGS_KEY = 2;
	
	private static final int MATCH_INDEX_EBOOKS = 3;
	private static final int MATCH_INDEX_EBOOKS_ID = 5;
	
	private static final int MATCH_INDEX_BOOKSHELFS = 6;
	private static final int MATCH_INDEX_BOOKSHELFS_ID = 7;
	
	private static final int MATCH_INDEX_CATEGORIES = 8;
	private static final int MATCH_INDEX_CATEGORIES_ID = 9;
	
	private static final int MATCH_INDEX_EXTRAS = 10;
	private static final int MATCH_INDEX_EXTRAS_ID = 11;
	
	private static final int MATCH_INDEX_IMAGE_SHELF=12;
	private static final int MATCH_INDEX_IMAGE_SHELF_BOOK_ID=13;
	private static final int MATCH_INDEX_IMAGE_SHELF_CHAPTER_ID=14;
	private static final int MATCH_INDEX_IMAGE_SHELF_IMAGE_ID=15;

	private static final int MATCH_INDEX_QUIZ_CONTENT=16;
	
	private static final int MATCH_INDEX_QUIZ_CONTENT_BOOK_ID=17;
	
	
	private static final int MATCH_INDEX_IPEF_TO_BOOK = 18;
	
	private static final int MATCH_INDEX_PRINTSTATUS = 19;

	private static final int MATCH_INDEX_ACCOUNTSTATUS = 20;

	private static final int MATCH_INDEX_EPUB_SELECTIONS = 21;

	private static final int MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID = 22;

	private static final int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID = 23;

	private static final int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE = 24;
        
        private static final int MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID = 37;

	/**
	 * Built once when the class loads and shared by every provider instance; it maps URIs to the
	 * MATCH_INDEX codes that the switch statements below branch on.
	 */
	private static final UriMatcher uriMatcher;
	static
	{
		// NO_MATCH as the root code means any URI not registered below matches as -1.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		
		// Each table is registered twice: the bare name for the whole collection, and the name
		// plus one wildcard segment for the item form that query filters on.
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "settings", MATCH_INDEX_SETTINGS);
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "settings" + ANY_STRING, MATCH_INDEX_SETTINGS_KEY);
		
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "ebooks", MATCH_INDEX_EBOOKS);
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "ebooks" + ANY_STRING , MATCH_INDEX_EBOOKS_ID);
		
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "bookshelf", MATCH_INDEX_BOOKSHELFS);
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "bookshelf" + ANY_STRING, MATCH_INDEX_BOOKSHELFS_ID);
		
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "categories", MATCH_INDEX_CATEGORIES);
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "categories" + ANY_STRING, MATCH_INDEX_CATEGORIES_ID);
		
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "catalogs_extras", MATCH_INDEX_EXTRAS);
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "catalogs_extras" + ANY_STRING, MATCH_INDEX_EXTRAS_ID);
		
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "imageshelf", MATCH_INDEX_IMAGE_SHELF);
		// IpefToBook has only a collection form, so a URI such as IpefToBook/5 matches nothing and
		// findURIIndex throws for it.
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "IpefToBook", MATCH_INDEX_IPEF_TO_BOOK);
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "imageshelf" + ANY_STRING, MATCH_INDEX_IMAGE_SHELF_BOOK_ID);
		// The two-segment form maps to the same code as the one-segment form, so imageshelf/book42
		// and imageshelf/image3/42 both reach one query branch. That branch reads segment 2 only
		// for the "image" and "description" prefixes.
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "imageshelf" + ANY_STRING + ANY_STRING , MATCH_INDEX_IMAGE_SHELF_BOOK_ID);

		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "quizdetail", MATCH_INDEX_QUIZ_CONTENT);
		// The single segment after quizdetail is compared against the timeStamp column in query.
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "quizdetail" + ANY_STRING, MATCH_INDEX_QUIZ_CONTENT_BOOK_ID);
		
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "printstatus", MATCH_INDEX_PRINTSTATUS);
		
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "accountcopyconfiguration", MATCH_INDEX_ACCOUNTSTATUS);
		
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "epubSelections", MATCH_INDEX_EPUB_SELECTIONS);		
		// The selectionId and bookId literals in segment 1 keep these patterns apart, and the
		// four-segment patterns differ from the two-segment ones by length. Each URI therefore
		// matches at most one code here.
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "epubSelections" + EPUB_SELECTION_SELECTION_ID_MATCH, MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID);
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "epubSelections" + BOOK_ID_MATCH, MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID);
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "epubSelections" + EPUB_SELECTION_BOOK_ID_SELECTION_TYPE_MATCH, MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE);
		uriMatcher.addURI("com.zendanor.elsapac.android.ebookstore.android.bsa", "epubSelections" + EPUB_SELECTION_BOOK_ID_OPF_ID_MATCH, MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID);
	}
	/**
	 * Every public operation calls this first. Any URI the matcher does not know comes back as -1
	 * and throws IllegalArgumentException, so each switch only has to deal with registered codes.
	 */
	private int findURIIndex(Uri uri)
	{
		int matchIndex = uriMatcher.match(uri);
		if(uriMatcher.match(uri)<1)
			throw new IllegalArgumentException("Unknown URI: " + uri);
		return matchIndex;
	}
	
	/**
	 * Used with SQLiteQueryBuilder.setProjectionMap. When the caller's projection is null, the
	 * builder selects exactly the values of the map instead of "*". Every entry here maps a column
	 * name to itself.
	 */
	private static final Map<String, String> ebooksProjection;
	private static final Map<String, String> bookshelfProjection;
	private static final Map<String, String> settingsProjection;
	private static final Map<String, String> categoriesProjection;
	private static final Map<String, String> extrasprojection;
	private static final Map<String, String> imageshelfprojection;
	private static final Map<String, String> quizdetailprojection;
	private static final Map<String, String> epubSelectionsProjection;
	private static final Map<String, String> ipeftobookprojection;
	private static final Map<String, String> printSelectionProjection;
	private static final Map<String, String> accountcopyconfiguration;
	static
	{
		// Keys must match the ebooks table's column names exactly as written. A null projection on
		// an ebooks URI returns only these columns.
		ebooksProjection = new HashMap<String, String>();
		ebooksProjection.put("_id"					, "_id" );
		ebooksProjection.put("name"				, "name" );
		ebooksProjection.put("is_new"				, "is_new" );
		ebooksProjection.put("description"			, "description" );
		ebooksProjection.put("short_title"			, "short_title" );
		ebooksProjection.put("format"				, "format" );
		ebooksProjection.put("rating"				, "rating" );
		ebooksProjection.put("published_date" 		, "published_date" );
		ebooksProjection.put("categories" 			, "categories" );
		ebooksProjection.put("thumb_image_url"		, "thumb_image_url" );
		ebooksProjection.put("medium_image_url"	, "medium_image_url" );
		ebooksProjection.put("thumb_image_uri"		, "thumb_image_uri" );
		ebooksProjection.put("medium_image_uri"	, "medium_image_uri" );
		ebooksProjection.put("android_market_id"	, "android_market_id" );
		ebooksProjection.put("download_status"		, "download_status" );
		ebooksProjection.put("download_percentage"	, "download_percentage" );
		ebooksProjection.put("downloaded_file_location"	, "downloaded_file_location" );
		ebooksProjection.put("extras"	, "extras" );
		
		bookshelfProjection = new HashMap<String, String>();
		// bookshelf rows expose every ebooks column plus the per-user columns added below. The
		// later put of "is_new" writes the same identity value again.
		bookshelfProjection.putAll( ebooksProjection );
		bookshelfProjection.put("user_id"				, "user_id" );
		bookshelfProjection.put("download_date"			, "download_date" );
		bookshelfProjection.put("subscription_start_date", "subscription_start_date" );
		bookshelfProjection.put("subscription_end_date"	, "subscription_end_date" );
		bookshelfProjection.put("read_count"			, "read_count" );
		bookshelfProjection.put("read_status"			, "read_status" );
		bookshelfProjection.put("last_read_page"		, "last_read_page" );
		bookshelfProjection.put("last_read_date"		, "last_read_date" );
		bookshelfProjection.put("user_rating"			, "user_rating" );
		bookshelfProjection.put("version"				, "version" );
		bookshelfProjection.put("is_new"				, "is_new" );
		bookshelfProjection.put("account_Id"			, "account_Id" );
		
		
		bookshelfProjection.put("fileSize"			, "fileSize" ); 
	    bookshelfProjection.put("author" 			    , "author" ); 
		bookshelfProjection.put("lastReadPercent"		, "lastReadPercent" ); 
		bookshelfProjection.put("siteId"				, "siteId" ); 
		bookshelfProjection.put("institutionID"		, "institutionID" ); 
		bookshelfProjection.put("uniqueKey"			, "uniqueKey" );
		
		bookshelfProjection.put("entitlementUrl"			, "entitlementUrl" );
		bookshelfProjection.put("serverUrl"				, "serverUrl" );
		bookshelfProjection.put("encKey"			, "encKey" );
		bookshelfProjection.put("bookType"					, "bookType" );
		bookshelfProjection.put("subscribed"				, "subscribed" );
		bookshelfProjection.put("itemtype"					, "itemtype" );
		
		bookshelfProjection.put("producttype"				, "producttype" );
		
		bookshelfProjection.put("downloadId"				, "downloadId" );
		
		bookshelfProjection.put("producturl"				, "producturl" );
		
		// Also set unconditionally for settings/key lookups. There, a caller-supplied projection
		// must name only these three columns.
		settingsProjection = new HashMap<String, String>();
		settingsProjection.put("_id"				, "_id" );
		settingsProjection.put("key"	, "key" );
		settingsProjection.put("value"	, "value" );		
		
		categoriesProjection = new HashMap<String, String>();
		categoriesProjection.put("_id"					, "_id" );
		// Names are used exactly as spelled here; a query on categories with a null projection
		// returns these three columns.
		categoriesProjection.put("catogery_name"		, "catogery_name" );
		categoriesProjection.put("catogery_level"		, "catogery_level" );
		

		extrasprojection = new HashMap<String, String>();
		extrasprojection.put("book_id"		, "book_id" );
		extrasprojection.put("key"			, "key" );
		extrasprojection.put("value"	, "value" );
		

		// Contains _id, which the book-prefix branch of query uses as its sort column, and
		// chap_id, which that branch groups by.
		imageshelfprojection = new HashMap<String, String>();
		imageshelfprojection.put("book_id"		, "book_id" );

		imageshelfprojection.put("chap_id"			, "chap_id" );
		imageshelfprojection.put("desecription"	, "desecription" );
		imageshelfprojection.put("_id"	, "_id" );
		imageshelfprojection.put("image_id"	, "image_id" );

		imageshelfprojection.put("image_uri"			, "image_uri" );
		imageshelfprojection.put("thump_image_upath"	, "thump_image_upath" );
		imageshelfprojection.put("last_updated"	, "last_updated" );
		imageshelfprojection.put("title"			, "title" );
		imageshelfprojection.put("media_type"	, "media_type" );
		imageshelfprojection.put("download_status"	, "download_status" );
		
		//Quiz Detail projection

		quizdetailprojection = new HashMap<String, String>();
		quizdetailprojection.put("book_id"		, "book_id" );
		quizdetailprojection.put("quiz_id"		, "quiz_id" );
		quizdetailprojection.put("perScore"			, "perScore" );
		quizdetailprojection.put("savedAns"		, "savedAns" );
		quizdetailprojection.put("score"			, "score" );
		quizdetailprojection.put("timeStamp"	, "timeStamp" );
		quizdetailprojection.put("ques_order"	, "ques_order" );		
		
		// selectionId, book_Id (capital I), selectionType and opfId are the columns the
		// epubSelections item URIs filter on in query.
		epubSelectionsProjection = new HashMap<String, String>();
		epubSelectionsProjection.put("selectionId" 			, "selectionId");
		epubSelectionsProjection.put("book_Id" 				, "book_Id");
		epubSelectionsProjection.put("selectionRange" 		, "selectionRange");
		epubSelectionsProjection.put("xfdf"	 				, "xfdf");
		epubSelectionsProjection.put("selectionDisplayText" 	, "selectionDisplayText");
		epubSelectionsProjection.put("selectionColor" 		, "selectionColor");
		epubSelectionsProjection.put("selectionNotes" 		, "selectionNotes");
		epubSelectionsProjection.put("selectionMediaPath"	, "selectionMediaPath");
		epubSelectionsProjection.put("selectionDisplayTitle" , "selectionDisplayTitle");
		epubSelectionsProjection.put("selectionCreationDate" , "selectionCreationDate");
		epubSelectionsProjection.put("selectionType" 			, "selectionType");
		epubSelectionsProjection.put("selectionTagId" 		, "selectionTagId");
		epubSelectionsProjection.put("opfId" 					, "opfId");
		epubSelectionsProjection.put("spineIndex" 			, "spineIndex");
		epubSelectionsProjection.put("page" 					, "page");
		epubSelectionsProjection.put("pageTag" 				, "pageTag");
		epubSelectionsProjection.put("status" 					, "status");
		epubSelectionsProjection.put("updated" 				, "updated");
		epubSelectionsProjection.put("pageDisplayNo" 		, "pageDisplayNo");
		epubSelectionsProjection.put("serverId" 				, "serverId");
		epubSelectionsProjection.put("pdfSelectionId"		, "pdfSelectionId");
		
		// The IpefToBook table only has a collection URI, so these columns matter just for
		// whole-table queries with a null projection.
		ipeftobookprojection = new HashMap<String, String>();
		ipeftobookprojection.put("book_id"		,"book_id" );
		ipeftobookprojection.put("preentitlementfileURL"		, "preentitlementfileURL" );
		ipeftobookprojection.put("siteCode"		, "siteCode" );
		ipeftobookprojection.put("_id"			, "_id" );
		
		// Applied only when a printstatus query passes a null projection.
		printSelectionProjection = new HashMap<String, String>();
		printSelectionProjection.put("bookMasterId" 		,"bookMasterId" );
		printSelectionProjection.put("printEnabled" 		, "printEnabled" );
		printSelectionProjection.put("shouldWatermark" 	, "shouldWatermark" );
		printSelectionProjection.put("watermarkTextPosition" 	, "watermarkTextPosition" );
		printSelectionProjection.put("watermarkTextSource" 		, "watermarkTextSource" );
		printSelectionProjection.put("pageRange" 			, "pageRange" );
		printSelectionProjection.put("pageRangeType" 	, "pageRangeType" );
		printSelectionProjection.put("pagesPrinted" 		, "pagesPrinted" );
		
		// Applied only when an accountcopyconfiguration query passes a null projection.
		accountcopyconfiguration = new HashMap<String, String>();
		
		accountcopyconfiguration.put("account_Id" 				, "account_Id" );
		accountcopyconfiguration.put("isCopyConfigEnabled" 				, "isCopyConfigEnabled" );
		accountcopyconfiguration.put("maxCopyLength" 				, "maxCopyLength" );		
	}
	/**
	 * Set in onCreate and used by every CRUD method, which each ask it for a database on every
	 * call instead of caching one.
	 */
	private SQLLiteHelper helper;

	/**
	 * Android creates providers declared in the manifest through a public no-argument constructor;
	 * setup is left to onCreate.
	 */
	public AppnameProvider()
	{
	}

	/**
	 * Only collection codes are mapped to tables, so rows to remove are chosen solely by selection
	 * and selectionArgs. A null selection deletes every row of the table. Item URIs such as
	 * ebooks/5, and catalogs_extras URIs, reach the default branch and throw.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		
		String tableName = null;
		switch(findURIIndex(uri))
		{
		case MATCH_INDEX_SETTINGS:				tableName = "settings";					break;
		case MATCH_INDEX_EBOOKS:				tableName = "ebooks";						break;
		case MATCH_INDEX_BOOKSHELFS:			tableName = "bookshelf";					break;
		case MATCH_INDEX_CATEGORIES:			tableName = "categories";					break;
		case MATCH_INDEX_IMAGE_SHELF:			tableName = "imageshelf";					break;
		case MATCH_INDEX_QUIZ_CONTENT:			tableName = "quizdetail";					break;
		case MATCH_INDEX_IPEF_TO_BOOK:			tableName = "IpefToBook";					break;
		case MATCH_INDEX_PRINTSTATUS:			tableName = "printstatus";					break;
		case MATCH_INDEX_ACCOUNTSTATUS:			tableName = "accountcopyconfiguration";					break;
		case MATCH_INDEX_EPUB_SELECTIONS:			tableName = "epubSelections";					break;
				
		default:		throw new IllegalArgumentException("[Delete]Unknown URI: " + uri);
		}
		
		// Observers of the request URI are notified after deletions.
		int rowsDeleted = db.delete(tableName , selection, selectionArgs);
		// Passing null as the observer notifies every registered observer, including cursors that
		// query registered against this URI.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	/**
	 * No MIME type is reported for any URI.
	 */
	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	/**
	 * Only collection URIs insert. The row id returned by SQLite is appended to the matching
	 * contract class's CONTENT_URI, and the change is announced on that row URI rather than on the
	 * request URI. Item URIs reach the default branch and return null instead of throwing. A
	 * failed insert also returns null.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		
		// SQLiteDatabase.insert returns -1 on failure, so starting at -1 and testing rowId > 0
		// treats both failure and no insert as no result.
		long rowId = -1;
		switch(findURIIndex(uri))
		{
		case MATCH_INDEX_SETTINGS:
			
			rowId = db.insert("settings", null, values);
			if (rowId > 0)
			{
				// For a new row id 7, the returned URI is Settings.CONTENT_URI with "/7" appended
				// as an extra path segment.
				Uri _uri = ContentUris.withAppendedId(Settings.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			
			break;
			
		case MATCH_INDEX_EBOOKS:
			
			// Any exception thrown inside is printed and swallowed. The case then breaks, and the
			// method returns null instead of propagating the error to the caller.
			try{
				
			rowId = db.insert("ebooks", null, values);
			if (rowId > 0)
			{
				Uri _uri = ContentUris.withAppendedId(Catalogs.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			
			}catch(android.database.sqlite.SQLiteConstraintException e){
				
				e.printStackTrace();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
			
		case MATCH_INDEX_BOOKSHELFS:
			
			rowId = db.insert("bookshelf", null, values);
			if (rowId > 0)
			{
				Uri _uri = ContentUris.withAppendedId(Bookshelfs.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			
			break;
			
		case MATCH_INDEX_CATEGORIES:
			
			rowId = db.insert("categories", null, values);
			if (rowId > 0)
			{
				Uri _uri = ContentUris.withAppendedId(Categories.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			
			break;
				
		case MATCH_INDEX_EXTRAS:
			
			rowId = db.insert("catalogs_extras", null, values);
			if (rowId > 0)
			{
				Uri _uri = ContentUris.withAppendedId(AdditionalInfos.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			
			break;
			
		case MATCH_INDEX_IMAGE_SHELF:
			
			// With CONFLICT_REPLACE, a row that breaks a unique or primary-key constraint first
			// deletes the conflicting row, so re-inserting the same key acts as an overwrite. The
			// id returned is the new row's id.
			rowId = db.insertWithOnConflict("imageshelf", null, values,SQLiteDatabase.CONFLICT_REPLACE);
			if (rowId > 0)
			{
				Uri _uri = ContentUris.withAppendedId(ImageShelf.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			
			break;
		case MATCH_INDEX_QUIZ_CONTENT:
			
			// Quiz rows are also written with replace, so saving a quiz whose key already exists
			// overwrites the stored row.
			rowId = db.insertWithOnConflict("quizdetail", null, values,SQLiteDatabase.CONFLICT_REPLACE);
			if (rowId > 0)
			{
				Uri _uri = ContentUris.withAppendedId(QuizDetail.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			
			break;
		case MATCH_INDEX_PRINTSTATUS:
			
			try{
				
			// Replace semantics again: an existing print configuration row with the same key is
			// overwritten instead of causing a failure.
			rowId = db.insertWithOnConflict("printstatus", null, values,SQLiteDatabase.CONFLICT_REPLACE);
			if (rowId > 0)
			{
				Uri _uri = ContentUris.withAppendedId(PrintConfiguration.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			}catch(android.database.sqlite.SQLiteConstraintException e){
				
				e.printStackTrace();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
			
		case MATCH_INDEX_EPUB_SELECTIONS:
			
			try{
				
			// A plain insert with no conflict strategy: a row that clashes with an existing key is
			// not written. rowId stays at or below 0 in that case, and the method returns null.
			rowId = db.insert("epubSelections", null, values);
			if (rowId > 0)
			{
				Uri _uri = ContentUris.withAppendedId(EpubSelections.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			}catch(android.database.sqlite.SQLiteConstraintException e){
				
				e.printStackTrace();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
			
		case MATCH_INDEX_ACCOUNTSTATUS:
			
			try{
				
			// Replace semantics: writing the copy configuration for an account that already has a
			// row overwrites it.
			rowId = db.insertWithOnConflict("accountcopyconfiguration", null, values,SQLiteDatabase.CONFLICT_REPLACE);
			if (rowId > 0)
			{
				Uri _uri = ContentUris.withAppendedId(AccountCopyConfiguration.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			
			}catch(android.database.sqlite.SQLiteConstraintException e){
				
				e.printStackTrace();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
			
        case MATCH_INDEX_IPEF_TO_BOOK:
			
			
			// Inserted with replace, like the other configuration tables, and announced on
			// IpefToBook.CONTENT_URI plus the new id.
			rowId = db.insertWithOnConflict("IpefToBook", null, values,SQLiteDatabase.CONFLICT_REPLACE);
			if (rowId > 0)
			{
				Uri _uri = ContentUris.withAppendedId(IpefToBook.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			
			break;
		// Registered codes with no insert support, such as ebooks/5, end up here and fall through
		// to the null return.
		default:
			break;
		}
		
		// Unknown URIs and failed inserts yield no row URI
		return null;
	}

	@Override
	public boolean onCreate()
	{
		// Only builds the helper; the database itself is obtained per call in each operation.
		helper = new SQLLiteHelper(getContext());
		
		return false;
	}

	/**
	 * Each branch sets the table and, when the caller gave no projection, the projection map. Item
	 * branches add a WHERE clause from path segments, and SQLiteQueryBuilder ANDs that clause with
	 * the caller's selection. The limit and imageshelf item branches run and return their own
	 * query. All other branches break to the shared query at the end.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		if (Logger.isDebugLevel())
		{
			Logger.debug(this.getClass(), "query() - uri=" + uri.toString());
		}

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();		
        // groupBy is set only by the imageshelf book branch; the HAVING clause, having, stays
        // null.
        String groupBy = null;
		String having = null;
        
		switch(findURIIndex(uri))
		{
		case MATCH_INDEX_SETTINGS:
			
			queryBuilder.setTables("settings");
			if(projection == null)
				queryBuilder.setProjectionMap(settingsProjection);
			break;
			
		// settings/theme becomes WHERE key = 'theme'. The projection map is set even when a
		// projection is passed, so requested columns must be among _id, key and value.
		case MATCH_INDEX_SETTINGS_KEY:
			
			queryBuilder.setTables("settings");
			queryBuilder.setProjectionMap(settingsProjection);
			queryBuilder.appendWhere("key = ");
			// appendWhereEscapeString wraps the segment in single quotes and doubles any embedded
			// quote, so the value is compared as a string literal: it's becomes 'it''s'.
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
			
		case MATCH_INDEX_EBOOKS:
			
			queryBuilder.setTables("ebooks");
			if(projection == null)
				queryBuilder.setProjectionMap(ebooksProjection);
			break;
			
		case MATCH_INDEX_EBOOKS_ID:
			
			queryBuilder.setTables("ebooks");
			if(projection == null)
				queryBuilder.setProjectionMap(ebooksProjection);
			String bookReferenceId = uri.getPathSegments().get(1);

			// a segment containing "limit" carries the row limit instead of an id
			if (bookReferenceId.contains("limit")) {
				// ebooks/limit20 yields "20", which is passed as the LIMIT argument with no _id
				// filter. The caller's selection and sort order still apply, and groupBy is still
				// null here.
				String limit = bookReferenceId.replace("limit", "");
				Cursor c_ = queryBuilder.query(helper.getReadableDatabase(),
						projection, selection, selectionArgs, groupBy, null,
						sortOrder, limit);

				// Registering the request URI lets observers of this cursor be told when
				// notifyChange is called for this URI or one beneath it.
				c_.setNotificationUri(getContext().getContentResolver(), uri);
				return c_;
			}

			// Without the limit marker the segment is an id: ebooks/5 gives WHERE _id = '5'.
			queryBuilder.appendWhere("_id = ");
			queryBuilder.appendWhereEscapeString(bookReferenceId);
			break;
			
		case MATCH_INDEX_BOOKSHELFS:
			
			queryBuilder.setTables("bookshelf");
			if(projection == null)
				queryBuilder.setProjectionMap(bookshelfProjection);
			break;
			
		case MATCH_INDEX_BOOKSHELFS_ID:
			
			queryBuilder.setTables("bookshelf");
			if(projection == null)
				queryBuilder.setProjectionMap(bookshelfProjection);
			// Same scheme as the ebooks item URI: bookshelf/limit10 returns at most 10 rows, while
			// bookshelf/5 filters _id = '5'.
			String bookId = uri.getPathSegments().get(1);

			if (bookId.contains("limit")) {
				String limit = bookId.replace("limit", "");
				Cursor c1_ = queryBuilder.query(helper.getReadableDatabase(),
						projection, selection, selectionArgs, groupBy, null,
						sortOrder, limit);

				c1_.setNotificationUri(getContext().getContentResolver(), uri);
				return c1_;
			}

			queryBuilder.appendWhere("_id = ");
			queryBuilder.appendWhereEscapeString(bookId);
			break;
			
		case MATCH_INDEX_CATEGORIES:
			
			queryBuilder.setTables("categories");
			if(projection == null)
				queryBuilder.setProjectionMap(categoriesProjection);
			break;
			
		case MATCH_INDEX_CATEGORIES_ID:
			
			queryBuilder.setTables("categories");
			if(projection == null)
				queryBuilder.setProjectionMap(categoriesProjection);
			// categories/3 gives WHERE _id = '3'.
			queryBuilder.appendWhere("_id" + " = ");
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
			
			
			
		case MATCH_INDEX_EXTRAS:
			
			queryBuilder.setTables("catalogs_extras");
			if(projection == null)
				queryBuilder.setProjectionMap(extrasprojection);
			break;
			
		case MATCH_INDEX_EXTRAS_ID:
			
			queryBuilder.setTables("catalogs_extras");
			if(projection == null)
				queryBuilder.setProjectionMap(extrasprojection);
			// catalogs_extras/12 filters on book_id, so it returns every key/value extra stored
			// for book 12, not a single row.
			queryBuilder.appendWhere("book_id" + " = ");
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
			
		case MATCH_INDEX_IMAGE_SHELF:
			
			queryBuilder.setTables("imageshelf");
			if(projection == null){
				queryBuilder.setProjectionMap(imageshelfprojection);
				Log.i("Config File Download", "from AppnameProvider without ID has been called");
			}
			break;
			
		// Segment 1 carries a prefix that picks the filter. "image" is tested first, then "book",
		// then "description". A segment with none of them adds no WHERE clause, so only the
		// caller's selection limits the rows.
		case MATCH_INDEX_IMAGE_SHELF_BOOK_ID:
			
			queryBuilder.setTables("imageshelf");
			if(projection == null)
				queryBuilder.setProjectionMap(imageshelfprojection);
			
			 bookId =  uri.getPathSegments().get(1);
			 
            Log.i("Config File Download", "from AppnameProvider before replacement:-book_id = '" +
            uri.getPathSegments().size()+"'");

			
			// the first segment is prefixed with "image", "book" or "description" to pick the filter
			if(bookId.contains("image"))
			{
				
				
				 Log.i("Config File Download", "from AppnameProvider from:-book_id = '" +
                         uri.getPathSegments().size()+"'"+uri.getPath());

					
					// imageshelf/image3/42 strips the prefix to give chap_id = '3' and takes
					// book_id = '42' from segment 2. This form needs the second segment, or get(2)
					// throws IndexOutOfBoundsException.
					bookId=bookId.replace("image", "");
					queryBuilder.appendWhere("book_id" + " = ");
					queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
					queryBuilder.appendWhere(" AND ");
					queryBuilder.appendWhere("chap_id" + " = ");
					queryBuilder.appendWhereEscapeString(bookId);
					Log.i("Config File Download", "from AppnameProvider inside chapter");
					Log.i("Config File Download", "from AppnameProviderchap_id = '" +uri.getPathSegments().get(2) + "'");
					
					
			}
			
			else if(bookId.contains("book"))
			{
				// imageshelf/book42 gives book_id = '42', grouped by chap_id so one row comes back
				// per chapter. The caller's sortOrder is replaced with ascending _id.
				bookId=bookId.replace("book", "");
				queryBuilder.appendWhere("book_id" + " = ");
				queryBuilder.appendWhereEscapeString(bookId);
				groupBy="chap_id";
				sortOrder="_id"+" asc";
				
			}
			
			else if(bookId.contains("description"))
			{
				// imageshelf/description42/9 gives book_id = '42' AND image_id = '9'. Like the
				// image form, it needs the second segment.
				bookId=bookId.replace("description", "");
				queryBuilder.appendWhere("book_id" + " = ");
				queryBuilder.appendWhereEscapeString(bookId);
				queryBuilder.appendWhere(" AND ");
				queryBuilder.appendWhere("image_id" + " = ");
				queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
				
			}
			
			Log.i("Config File Download", "from AppnameProvider after replacement" +
            "book_id = '" +bookId+ "'");  

			// Uses the groupBy and sortOrder that the branch above may have set; having stays null
			// and no limit is applied.
			Cursor c1_ = queryBuilder.query(helper.getReadableDatabase(),
					projection, selection, selectionArgs, groupBy, having,
					sortOrder, null);
			c1_.setNotificationUri(getContext().getContentResolver(), uri);
			return c1_;
			
		case MATCH_INDEX_QUIZ_CONTENT:
			
			queryBuilder.setTables("quizdetail");
			if(projection == null){
				queryBuilder.setProjectionMap(quizdetailprojection);
				Log.i("Config File Download", "from AppnameProvider without ID has been called");
			}
			break;
		case MATCH_INDEX_QUIZ_CONTENT_BOOK_ID:
			
			queryBuilder.setTables("quizdetail");
			if(projection == null){
				queryBuilder.setProjectionMap(quizdetailprojection);
				Log.i("Config File Download", "from AppnameProvider without ID has been called");

			}
			// quizdetail/abc selects rows whose timeStamp equals the quoted text 'abc'.
			queryBuilder.appendWhere("timeStamp" + " = ");
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
			
		case MATCH_INDEX_IPEF_TO_BOOK:
			
			queryBuilder.setTables("IpefToBook");
			if(projection == null)
				queryBuilder.setProjectionMap(ipeftobookprojection);
			break;
		case MATCH_INDEX_PRINTSTATUS:
			
			queryBuilder.setTables("printstatus");
			if(projection == null)
				queryBuilder.setProjectionMap(printSelectionProjection);
			break;
		case MATCH_INDEX_ACCOUNTSTATUS:
			
			queryBuilder.setTables("accountcopyconfiguration");
			if(projection == null)
				queryBuilder.setProjectionMap(accountcopyconfiguration);
			break;
		case MATCH_INDEX_EPUB_SELECTIONS:
			
			queryBuilder.setTables("epubSelections");
			if(projection == null)
				queryBuilder.setProjectionMap(epubSelectionsProjection);
			break;
		case MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID:
			
			queryBuilder.setTables("epubSelections");
			if(projection == null)
				queryBuilder.setProjectionMap(epubSelectionsProjection);
			queryBuilder.appendWhere("selectionId" + " = ");
			// Segment 1 is the literal selectionId, so the value is at index 2:
			// epubSelections/selectionId/17 gives selectionId = '17'.
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID:
			
			queryBuilder.setTables("epubSelections");
			if(projection == null)
				queryBuilder.setProjectionMap(epubSelectionsProjection);
			// epubSelections/bookId/42 gives book_Id = '42', returning every selection stored for
			// that book.
			queryBuilder.appendWhere("book_Id" + " = ");
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_SELECTION_TYPE:
			
			queryBuilder.setTables("epubSelections");
			if(projection == null)
				queryBuilder.setProjectionMap(epubSelectionsProjection);
			// Both conditions are assembled into one string and appended in a single call.
			// appendEscapedSQLString quotes each value the same way appendWhereEscapeString does.
			// For example, epubSelections/bookId/42/selectionType/2 gives book_Id = '42' AND
			// selectionType = '2'.
			StringBuilder selectionBuilder = new StringBuilder();
			selectionBuilder.append("book_Id" + " = ");
			DatabaseUtils.appendEscapedSQLString(selectionBuilder, uri.getPathSegments().get(2));
			selectionBuilder.append(" AND ");
			selectionBuilder.append("selectionType" + " = ");
			DatabaseUtils.appendEscapedSQLString(selectionBuilder, uri.getPathSegments().get(4));
			queryBuilder.appendWhere(selectionBuilder.toString());
			break;
		case MATCH_INDEX_EPUB_SELECTIONS_BOOK_ID_OPF_ID:
			
			queryBuilder.setTables("epubSelections");
			if(projection == null)
				queryBuilder.setProjectionMap(epubSelectionsProjection);
			// Same construction with opfId: epubSelections/bookId/42/opfId/ch1 gives book_Id =
			// '42' AND opfId = 'ch1'.
			StringBuilder selectionBuilder2 = new StringBuilder();
			selectionBuilder2.append("book_Id" + " = ");
			DatabaseUtils.appendEscapedSQLString(selectionBuilder2, uri.getPathSegments().get(2));
			selectionBuilder2.append(" AND ");
			selectionBuilder2.append("opfId" + " = ");
			DatabaseUtils.appendEscapedSQLString(selectionBuilder2, uri.getPathSegments().get(4));
			queryBuilder.appendWhere(selectionBuilder2.toString());
			break;
		default:
			break;
		}
		
        // Reached by every branch that breaks. groupBy and having are both null here, since the
        // only branch that sets groupBy returns early, and no limit is passed.
        SQLiteDatabase db = helper.getReadableDatabase(); 
        Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder, null);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

	/**
	 * Collection codes for settings, ebooks, bookshelf, categories, catalogs_extras, imageshelf
	 * and quizdetail set a table and use the shared update with notifyChange at the end. The other
	 * handled codes update and return inside the switch, and only the IpefToBook branch among them
	 * notifies. Rows are chosen by selection and selectionArgs; other item URIs throw.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		
		String tableName = null;
		switch(findURIIndex(uri))
		{
		case MATCH_INDEX_SETTINGS:

			tableName = "settings";					
			break;
		case MATCH_INDEX_EBOOKS:

			tableName = "ebooks";					
			break;
		case MATCH_INDEX_BOOKSHELFS:	

			tableName = "bookshelf";					
			break;
		case MATCH_INDEX_CATEGORIES:			

			tableName = "categories";
			break;
				
		case MATCH_INDEX_EXTRAS:	

			tableName ="catalogs_extras";					
			break;
			
		case MATCH_INDEX_IMAGE_SHELF:			
			tableName = "imageshelf";					
			break;
		case MATCH_INDEX_QUIZ_CONTENT:			
			tableName = "quizdetail";					
			break;
		// The selectionId segment is not read here; which rows change is decided by selection and
		// selectionArgs alone.
		case MATCH_INDEX_EPUB_SELECTIONS_SELECTION_ID:			
			tableName = "epubSelections";
			// CONFLICT_REPLACE on update means a row whose new values clash with a unique key
			// causes the clashing rows to be deleted so the update goes through. The return value
			// is the number of rows changed.
			int rowsUpdated = db.updateWithOnConflict(tableName, values, selection,
		            selectionArgs, SQLiteDatabase.CONFLICT_REPLACE );
			return rowsUpdated;
			
		case MATCH_INDEX_IPEF_TO_BOOK:			
			tableName = "IpefToBook";
			// rowsUpdated was declared in the previous case. All cases of a switch share one block
			// scope, so later cases assign it without redeclaring.
			rowsUpdated = db.update(tableName, values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return rowsUpdated;
			
		    case MATCH_INDEX_PRINTSTATUS:
		    	
		    	rowsUpdated = db.updateWithOnConflict("printstatus", values, selection,
						selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
				return rowsUpdated;
		    case MATCH_INDEX_ACCOUNTSTATUS:
		    	
		    	rowsUpdated = db.updateWithOnConflict("accountcopyconfiguration", values, selection,
						selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
				return rowsUpdated;
		    case MATCH_INDEX_EPUB_SELECTIONS:
		    	
		    	rowsUpdated = db.updateWithOnConflict("epubSelections", values, selection,
						selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
				return rowsUpdated;
		default:	throw new IllegalArgumentException("[Update]Unknown URI: " + uri);
		}
		
		// A null selection updates every row in the chosen table.
		int rowsUpdated = db.update(tableName, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

		return rowsUpdated;
	}
	
}
