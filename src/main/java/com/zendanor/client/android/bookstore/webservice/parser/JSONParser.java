/*
 * Turns bookstore server responses into app model objects and, for several kinds, writes the
 * results straight into local storage. Bookshelf, article, issue, institution and catalogue
 * responses become ShelfItem or CatalogItem lists inside Mybookshelf or SyncCatlog. Login,
 * registration, sign-out, download-URL, category and print-configuration responses become simpler
 * results or a BookstoreException. The selection-sync paths for EPUB bookmarks and highlights and
 * for PDF bookmarks, notes and highlights share one pattern: a response method checks status,
 * error code and timestamp; a records method refills the shared insertRecords, updateRecords and
 * deleteRecords lists through a per-item parser; an updateDB method hands those lists to
 * ServiceClient; then a timestamp in EpubSelectionMapping is stored. Methods that read
 * mDBController or mContext need the Context constructor.
 */
package com.zendanor.client.android.bookstore.webservice.parser;

import android.content.Context;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.EpubSelectionMapping;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.JSONMapper;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import com.zendanor.client.bookstore.dao.model.AuthSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The Class JSONParser.
 */
public class JSONParser {
	/**
	 * Marker that optString returns when a key is absent. The item parsers compare against it to
	 * turn missing values into null or a default, so a server string equal to this text is also
	 * treated as missing.
	 */
	public static final String FALL_BACK_STRING_VALUE = "Null value in Server Response";
	/**
	 * Fallback passed to optInt and optLong. A missing serverId that comes back as this value is
	 * turned into 0, and a missing timeStamp becomes the text "-37" in the sync response methods.
	 */
	public static final int FALL_BACK_INT_VALUE = -37;
	private static final String TAG = "JSONParser";
	private static final String JSON_KEY_ID = "id";
	private static final String JSON_KEY_UID = "uid";
	private static final String JSON_KEY_ERROR_CODE = "errorCode";
	/**
	 * Status key read by the EPUB, print-configuration and CP download responses. The PDF sync,
	 * category, download-URL and sign-out parsers read the short key "s" instead.
	 */
	private static final String JSON_KEY_STATUS2 = "status";
	/**
	 * Offline PDF sync responses nest their records one level deeper, under data.result. The PDF
	 * response methods read that object only when isJsonDataForSyncOffline is set.
	 */
	public static final String JSON_KEY_RESULT_OFFLINE = "result";
	public static final String JSON_KEY_STATUS = "s";
	private static final String JSON_KEY_TIME_STAMP = "timeStamp";
	/**
	 * Error key of the short-form responses. The PDF sync methods need its value to read as
	 * "null", and parseDownloadURL stores its text in downloadUrlError.
	 */
	private static final String JSON_KEY_ERROR = "e";
	public static final String JSON_KEY_DATA = "data";
	/**
	 * Key of the value that parseDownloadURL stores on the shelf item with setEncKey and saves
	 * through updateBooksTableEnc.
	 */
	private static final String JSON_KEY_PASSWORD = "bk";
	/**
	 * Keys of the three record arrays in a sync payload. Each records method reads insertRecord
	 * whenever the key is present, but skips updateRecord or deleteRecord when their value is JSON
	 * null.
	 */
	private static final String JSON_KEY_RECORD_INSERT = "insertRecord";
	private static final String JSON_KEY_RECORD_DELETE = "deleteRecord";
	private static final String JSON_KEY_RECORD_UPDATE = "updateRecord";
	private static final String JSON_KEY_ACCOUNTSTATUS = "accountstatus";
	private static final String JSON_KEY_INSTITUTION_ID = "institutionId";
	/**
	 * Holds the error text of the most recent parseDownloadURL call, read back through
	 * getDownloadUrlError. It keeps that value until a later response overwrites it.
	 */
	private String downloadUrlError;
	/**
	 * Holds the last XML text node containing "pdfreader" that parseXml met while walking a
	 * document.
	 */
	private String textvalue;
	/**
	 * Storage obtained from StorageFactory, set only by the Context constructor. The shelf parsers
	 * use it to read the server URL setting and to write catalogue rows, and the institution
	 * parser uses it for entitlement links and deletions.
	 */
	private Storage mDBController;
	private Context mContext;
	private String myString = "";
	private String JSON_INSIGHTS_TENANTID = "insightsTenantId";
	private String JSON_INSIGHTS_SITEID = "insightsSiteId";
	/**
	 * DOM and top-level child nodes of the last successful ParseXmlString call. A failed parse
	 * leaves the previous values in place.
	 */
	private Document doc = null;
	private Map<String, String> node_Value = new HashMap<>();
	private NodeList nodes_List = null;
	/**
	 * Record lists shared between a records method and the updateDB method it calls at its end.
	 * Each records call replaces all three with fresh lists, so they hold only the most recent
	 * payload, and calls on one instance must not overlap.
	 */
	List<EpubSelectionItem> insertRecords = null;
	List<EpubSelectionItem> deleteRecords = null;
	List<EpubSelectionItem> updateRecords = null;

	/**
	 * Leaves mContext and mDBController null. An instance built this way only suits methods that
	 * touch neither, such as parserLoginResponse, parseCategories or the date helpers.
	 */
	public JSONParser() {

	}

	/**
	 * This method is to get the DB Context
	 * 
	 * @param pContext
	 */

	public JSONParser(Context pContext) {
		// Keeps the context for resource lookups and SqliteStorageImpl creation, and fetches the
		// Storage once so every parse on this instance writes through the same object.
		mContext = pContext;
		mDBController = StorageFactory.getInstance(pContext).getStorage();

	}

	/**
	 * This method is to check the True or False
	 * 
	 * @param booleanString
	 * @param value
	 * @return true for "TRUE" or "1"
	 */
	private boolean checkTrueFalse(String booleanString, String value) {
		// Compares case-insensitively, so "true", "TRUE" and "1" give true. The fallback marker,
		// "false", "0" or any other text gives false.
		if (booleanString.equalsIgnoreCase("TRUE") || booleanString == "TRUE")
			return true;
		else if (booleanString.equalsIgnoreCase("1") || booleanString == "1")
			return true;
		else
			return false;
	}

	/**
	 * Discards its message, so the debug calls in the login parsers produce no output.
	 */
	private void debug(String msg) {
	}

	// parser for Journal BookShelf
	private ShelfItem parseArticle(JSONObject bookShelfJsonObject, boolean isInsert) throws JSONException {
		// Builds a ShelfItem for one article entry of the articles response. Required keys are
		// read with getString or getInt outside any try, so a missing one throws JSONException out
		// to parserMyArticle. The published date, item type, subscription, additional info and
		// extra-meta each sit in their own try, so a bad value there only skips that part. It also
		// writes one article details row through a new SqliteStorageImpl. It returns null only for
		// a null object.
		if (null == bookShelfJsonObject)
			return null;

		// Created for each call and used only for the extra-meta details write near the end.
		SqliteStorageImpl ssi = new SqliteStorageImpl(mContext, mContext.getContentResolver());
		System.out.println("Test_article--> isnide parseJournalBookshlef");
		ShelfItem shelfItem = new ShelfItem();
		CatalogItem catalogItem = new CatalogItem();

		// Every getString in this block throws when its key is absent. An article missing bid,
		// bookname, any of the three image URLs, productType, productParentId, productURL,
		// productForm, free or productCode therefore fails the whole parse and the caller's loop.
		String id = bookShelfJsonObject.getString("bid");
		String name = bookShelfJsonObject.getString("bookname");
		String mediumImageUrl = bookShelfJsonObject.getString("mediumImageURL");
		String thumbImageURL = bookShelfJsonObject.getString("thumbImageURL");
		String largeImageURL = bookShelfJsonObject.getString("largeImageURL");
		String productType = bookShelfJsonObject.getString("productType");
		String productParentId = bookShelfJsonObject.getString("productParentId");
		String productUrl = bookShelfJsonObject.getString("productURL");
		String productForm = bookShelfJsonObject.getString("productForm");
		String productFree = bookShelfJsonObject.getString("free");
		String productCode = bookShelfJsonObject.getString("productCode");

		catalogItem.setId(id);
		catalogItem.setName(name);
		catalogItem.setMediumImageDownloadURL(mediumImageUrl);
		catalogItem.setThumbImageDownloadURL(thumbImageURL);
		catalogItem.setProductParentId(productParentId);
		catalogItem.setProductType(productType);
		catalogItem.setProductURL(productUrl);
		catalogItem.setProductform(productForm);
		catalogItem.setProductCode(productCode);
		catalogItem.setProductFree(productFree);

		shelfItem.setId(bookShelfJsonObject.getString("bid"));
		shelfItem.setName(bookShelfJsonObject.getString("bookname"));
		shelfItem.setProductType(productType);

		// Applied only when the setting is stored, so a missing server.url leaves the item's
		// server URL untouched.
		String server = mDBController.getServerCpUrlSettings("server.url");
		if (server != null) {
			shelfItem.setServerUrl(server);
		}

		try {

			// A date that convertToOtherformat cannot parse comes back as null and is stored as
			// null. A missing published_date throws inside this try and leaves the date unset.
			String publisheddate = bookShelfJsonObject.getString("published_date");
			String convertedpubdate = convertToOtherformat(publisheddate);
			shelfItem.setPublishedDate(convertedpubdate);
			System.out.println("Testing_publishedDate--> published date original  " + bookShelfJsonObject.getString("published_date"));
			System.out.println("Testing_publishedDate--> published date after converted  " + convertToOtherformat(bookShelfJsonObject.getString("published_date")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		shelfItem.setMediumImageDownloadURL(bookShelfJsonObject.getString("mediumImageURL"));
		shelfItem.setThumbImageDownloadURL(bookShelfJsonObject.getString("thumbImageURL"));
		shelfItem.setLargeImageDownloadURL(bookShelfJsonObject.getString("largeImageURL"));
		shelfItem.setProductParentId(bookShelfJsonObject.getString("productParentId"));
		shelfItem.setProductType(bookShelfJsonObject.getString("productType"));
		shelfItem.setProductURL(bookShelfJsonObject.getString("productURL"));
		shelfItem.setProductform(bookShelfJsonObject.getString("productForm"));
		shelfItem.setProductCode(bookShelfJsonObject.getString("productCode"));
		shelfItem.setProductFree(bookShelfJsonObject.getString("free"));
		// bookFormat is read as an int here, outside any try, so a missing or non-numeric format
		// aborts the article.
		shelfItem.setFormat(bookShelfJsonObject.getInt("bookFormat"));
		shelfItem.setArticleSubscribed(bookShelfJsonObject.getString("subscribed"));
		shelfItem.setSubscriptionStartDate(bookShelfJsonObject.getString("startDate"));
		shelfItem.setSubscriptionEndDate(bookShelfJsonObject.getString("expiryDate"));

		try {
			// The item type comes from the product type: ARTICLE gives 20, E-BOOK gives 1, and any
			// other value gives 0. The product type is then set again from the same key.
			if (bookShelfJsonObject.has("productType")) {
				if (bookShelfJsonObject.getString("productType").equals("ARTICLE")) {
					shelfItem.setItemType(20);
				} else if (bookShelfJsonObject.getString("productType").equals("E-BOOK")) {
					shelfItem.setItemType(1);
				} else {
					shelfItem.setItemType(0);
				}
				shelfItem.setProductType(bookShelfJsonObject.getString("productType"));
			} else {
				shelfItem.setProductType("BOOK");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// A missing subscribed key defaults to "0" for articles.
			if (bookShelfJsonObject.has("subscribed")) {
				shelfItem.setSubscribed(bookShelfJsonObject.getString("subscribed"));
			} else {
				shelfItem.setSubscribed("0");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// desc is required. Its absence throws out of the method, and the item filled so far is
		// dropped.
		shelfItem.setDescription(bookShelfJsonObject.getString("desc"));

		System.out.println("Check_parsing--> parse article inside everything is done");

		try {
			System.out.println("Testing_extrainfo_articles--> inside addtion info before try   ");
			// Each element of additionalInfo is an object whose values are string arrays. Every
			// key becomes one additional-info entry with its array joined by commas, so
			// {"Pages":["12","14"]} gives "12,14" and an empty array gives null.
			JSONArray jsonarray = bookShelfJsonObject.getJSONArray("additionalInfo");
			System.out.println("Testing_extrainfo_articles--> inside addtion info after try   ");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject infoObject = jsonarray.getJSONObject(i);
				Iterator<String> iterator = infoObject.keys();

				while (iterator.hasNext()) {
					String key = iterator.next();
					JSONArray jSONArray = infoObject.getJSONArray(key);
					String value = null;
					int length = jSONArray.length();
					for (int j = 0; j < length; j++) {

						if (value != null)
							value += ",";

						value = (value == null ? "" : value) + jSONArray.getString(j);
						System.out.println("Testing_extrainfo_articles--> inside addtion info value = " + value);

					}

					shelfItem.addAdditionalInfo(key, value);

				}
				// Authors are also copied into the extra infos, with a newline after each name, so
				// ["A","B"] becomes "A\nB\n".
				if (infoObject.has("By (author)")) {
					JSONArray jSONArray = infoObject.getJSONArray("By (author)");
					String value = "";

					for (int k = 0; k < jSONArray.length(); k++) {
						value += jSONArray.getString(k) + "\n";
					}

					shelfItem.getExtraInfos().put("Authors", value);

				}

			}
		} catch (JSONException e) {
			// A missing additionalInfo, or a value that is not an array, stops the loop at that
			// point. Entries added before it stay on the item.
			e.printStackTrace();
			System.out.println("Testing_extrainfo_articles--> inside addtion exception = " + e.toString());
		}

		try {
			System.out.println("TESTING_META_INFO-->  ------------------------------------------------  ");
			System.out.println("TESTING_META_INFO--> inside try extra meta  ");
			JSONObject extraMeta = bookShelfJsonObject.getJSONObject("extra-meta");

			String articleid = bookShelfJsonObject.getString("bid");
			// Key and value default to the text "empty" unless both meta_key and meta_value exist,
			// so a partial extra-meta still writes a row with both placeholders.
			String key = "empty";
			String value = "empty";

			if (extraMeta.has("meta_key") && extraMeta.has("meta_value")) {
				key = extraMeta.getString("meta_key");
				value = extraMeta.getString("meta_value");
			}

			System.out.println("checking_value--> key = " + key);
			System.out.println("checking_value--> value =   " + value);
			System.out.println("checking_value--> id = " + articleid);

			int order = 0;
			System.out.println("checking_value-->  for return ******  " + order);

			// Reached only when extra-meta is an object. Otherwise the exception is logged and no
			// details row is written. The order passed is always 0.
			ssi.insertArticleDetails(articleid, order, key, value);
			
		} catch (Exception je) {
			je.printStackTrace();
			System.out.println("TESTING_META_INFO--> inside Jsonexception   " + je.toString());
		}

		// Returned even when the optional sections failed, so the caller gets an item for every
		// non-null object that passed the required reads.
		return shelfItem;
	}

	// parser for BookShelf
	private ShelfItem parseBookshlef(JSONObject bookShelfJsonObject, boolean isInsert) throws JSONException {
		// Builds a ShelfItem for one regular bookshelf book and, as a side effect, writes its
		// CatalogItem with queryCatalogBookTable using the format resolved below. Required keys
		// are read outside any try and throw JSONException to parserMyBookshelf. Item type,
		// subscription, date, format, additional info, rating and categories are each guarded, so
		// a bad value only leaves that field unset. It returns null only for a null object.
		if (null == bookShelfJsonObject)
			return null;

		ShelfItem shelfItem = new ShelfItem();
		CatalogItem catalogItem = new CatalogItem();

		// These reads double as presence checks: bid, bookname, mediumImageURL, thumbImageURL and
		// productURL must exist or the book fails before anything is written.
		String id = bookShelfJsonObject.getString("bid");
		String name = bookShelfJsonObject.getString("bookname");
		String mediumImageUrl = bookShelfJsonObject.getString("mediumImageURL");
		String thumbImageURL = bookShelfJsonObject.getString("thumbImageURL");
		String productUrl = bookShelfJsonObject.getString("productURL");

		Log.v("producturldata", bookShelfJsonObject.getString("productURL"));

		catalogItem.setId(id);
		catalogItem.setName(name);
		catalogItem.setMediumImageDownloadURL(mediumImageUrl);
		catalogItem.setThumbImageDownloadURL(thumbImageURL);
		catalogItem.setProductURL(productUrl);

		shelfItem.setName(bookShelfJsonObject.getString("bookname"));
		shelfItem.setId(bookShelfJsonObject.getString("bid"));

		shelfItem.setName(bookShelfJsonObject.getString("bookname"));

		shelfItem.setId(bookShelfJsonObject.getString("bid"));

		// startDate and expiryDate are required for books as well, because getString throws when
		// either is absent.
		shelfItem.setSubscriptionStartDate(bookShelfJsonObject.getString("startDate"));
		shelfItem.setSubscriptionEndDate(bookShelfJsonObject.getString("expiryDate"));

		String server = mDBController.getServerCpUrlSettings("server.url");
		if (server != null) {
			shelfItem.setServerUrl(server);
		}

		try {
			// When productType is present the mapping matches parseArticle: ARTICLE gives 20,
			// E-BOOK gives 1, and anything else gives 0. The bookFormat fallback runs only when
			// the key is missing.
			if (bookShelfJsonObject.has("productType")) {
				if (bookShelfJsonObject.getString("productType").equals("ARTICLE")) {
					shelfItem.setItemType(20);
				} else if (bookShelfJsonObject.getString("productType").equals("E-BOOK")) {
					shelfItem.setItemType(1);
				} else {
					shelfItem.setItemType(0);
				}
				shelfItem.setProductType(bookShelfJsonObject.getString("productType"));
			} else {
				// without a product type the book format decides
				if (bookShelfJsonObject.getInt("bookFormat") == 7 || bookShelfJsonObject.getInt("bookFormat") == 8) {
					shelfItem.setProductType("BOOK");
					shelfItem.setItemType(1);
				} else if (bookShelfJsonObject.getInt("bookFormat") == 20) {
					shelfItem.setProductType("ARTICLE");
					shelfItem.setItemType(20);
				} else {
					shelfItem.setItemType(0);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			// Unlike the article, issue and institution parsers, a book without subscribed
			// defaults to "1".
			if (bookShelfJsonObject.has("subscribed")) {
				shelfItem.setSubscribed(bookShelfJsonObject.getString("subscribed"));
			} else {
				shelfItem.setSubscribed("1");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Errors here are swallowed without logging. A missing date leaves the field unset,
			// and an unparseable one stores null from convertToOtherformat.
			String publisheddate = bookShelfJsonObject.getString("published_date");
			String convertedpubdate = convertToOtherformat(publisheddate);
			shelfItem.setPublishedDate(convertedpubdate);
		} catch (Exception e) {

		}

		try {
			// book format 13 is stored as format 7
			if (bookShelfJsonObject.getInt("bookFormat") == 13) {
				shelfItem.setFormat(7);
				Log.i("JSONParser", "setFormat------");

				catalogItem.setFormat(7);
				// The catalog row is written with 85 as the first argument and the resolved
				// format. Any exception from the format read or the write is only logged, so the
				// shelf item is still returned.
				mDBController.queryCatalogBookTable(85, 7, false, id, catalogItem);
			} else {

				// For example, bookFormat 8 stores format 8 on both items and queries with 8.
				// Format 13, in the branch above, stores and queries with 7 instead.
				shelfItem.setFormat(bookShelfJsonObject.getInt("bookFormat"));
				int formatinfo = bookShelfJsonObject.getInt("bookFormat");
				catalogItem.setFormat(formatinfo);
				Log.i("JSONParser", "setFormat------" + formatinfo + "book is:" + bookShelfJsonObject.getString("bookname"));
				mDBController.queryCatalogBookTable(85, formatinfo, false, id, catalogItem);
			}
		} catch (Exception e) {
			Log.i("JSONParser", "Exception------ : " + e.getMessage());
		}
		// sortTitleName, desc and productURL are required and read after the database write. A
		// book missing one of them has already had its catalog row written when the exception
		// leaves this method.
		shelfItem.setShortTitle(bookShelfJsonObject.getString("sortTitleName"));
		shelfItem.setMediumImageDownloadURL(bookShelfJsonObject.getString("mediumImageURL"));
		shelfItem.setThumbImageDownloadURL(bookShelfJsonObject.getString("thumbImageURL"));
		shelfItem.setDescription(bookShelfJsonObject.getString("desc"));
		shelfItem.setProductURL(bookShelfJsonObject.getString("productURL"));
		Log.v("producturldata", bookShelfJsonObject.getString("productURL"));

		try {
			JSONArray jsonarray = bookShelfJsonObject.getJSONArray("additionalInfo");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject infoObject = jsonarray.getJSONObject(i);
				Iterator<String> iterator = infoObject.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					JSONArray jSONArray = infoObject.getJSONArray(key);
					String value = null;
					int length = jSONArray.length();
					for (int j = 0; j < length; j++) {
						if (value != null) {
							value += ",";
						}

						value = (value == null ? "" : value) + jSONArray.getString(j);
					}

					shelfItem.addAdditionalInfo(key, value);

				}
				if (infoObject.has("By (author)")) {
					JSONArray jSONArray = infoObject.getJSONArray("By (author)");
					String value = "";

					for (int k = 0; k < jSONArray.length(); k++) {
						value += jSONArray.getString(k) + "\n";
					}

					shelfItem.getExtraInfos().put("Authors", value);

				}

				// File Size is joined with no separator, so ["2","MB"] gives "2MB". It is stored
				// as the item's file size as well as in its additional-info entry from the loop
				// above.
				if (infoObject.has("File Size")) {
					JSONArray jSONArray = infoObject.getJSONArray("File Size");
					String value = "";
					for (int k = 0; k < jSONArray.length(); k++) {
						value += jSONArray.getString(k);
					}
					shelfItem.setFileSize(value);
				}

			}
		} catch (JSONException e) {

		}

		try {
			// rating and categories are optional. Categories are kept as the raw JSON array text.
			shelfItem.setRating(bookShelfJsonObject.getInt("rating"));
		} catch (JSONException e) {

		}

		try {
			shelfItem.setCategories(bookShelfJsonObject.getJSONArray("categories").toString());
		} catch (JSONException e) {

		}

		return shelfItem;
	}

	private ShelfItem parseInstitutionBookshelf(JSONObject bookShelfJsonObject, boolean isInsert, String epubCdnlink) throws JSONException {
		// Builds a ShelfItem for one entry of an institution entitlement response. The bookFormat
		// text decides format and item type and writes the catalog row. An unrecognised format
		// makes the method return null, so parseMyInstitutionBooks drops the entry. The
		// largeImageURL is used as the medium image on both items, and state is copied when
		// present so the caller can choose between insert and delete.
		if (null == bookShelfJsonObject)
			return null;

		CatalogItem catalogItem = new CatalogItem();

		// bid, bookname, largeImageURL and desc are required. productURL and state are optional.
		String id = bookShelfJsonObject.getString("bid");
		String name = bookShelfJsonObject.getString("bookname");
		String largeImageURL = bookShelfJsonObject.getString("largeImageURL");

		catalogItem.setId(id);
		catalogItem.setName(name);
		catalogItem.setMediumImageDownloadURL(largeImageURL);

		ShelfItem shelfItem = new ShelfItem();
		shelfItem.setName(name);
		shelfItem.setId(id);

		shelfItem.setMediumImageDownloadURL(largeImageURL);
		shelfItem.setDescription(bookShelfJsonObject.getString("desc"));
		if (bookShelfJsonObject.has("productURL")) {
			shelfItem.setProductURL(bookShelfJsonObject.getString("productURL"));

		}

		int b = shelfItem.getFormat();

		Log.d("JSONParser", "NAME : " + shelfItem.getName() + "  Format :- " + b);

		if (bookShelfJsonObject.has("state")) {
			shelfItem.setState(bookShelfJsonObject.getString("state"));
		}

		try {
			if (bookShelfJsonObject.has("productType")) {
				if (bookShelfJsonObject.getString("productType").equals("ARTICLE")) {
					shelfItem.setItemType(20);
				} else if (bookShelfJsonObject.getString("productType").equals("E-BOOK")) {
					shelfItem.setItemType(1);
				} else {
					shelfItem.setItemType(0);
				}
				shelfItem.setProductType(bookShelfJsonObject.getString("productType"));
			} else {
				shelfItem.setProductType("BOOK");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			if (bookShelfJsonObject.has("subscribed")) {
				shelfItem.setSubscribed(bookShelfJsonObject.getString("subscribed"));
			} else {
				// A missing subscribed key defaults to "0".
				shelfItem.setSubscribed("0");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Matching ignores case because of toLowerCase: "EPUB" gives format 7 and item type 1,
			// "pdf" gives 8 and 1, "zip" gives 2 and 0, "journal" gives 19 and 0, and "video"
			// gives 3 and 0. The item type set here replaces the one derived from productType
			// above.
			String format = bookShelfJsonObject.getString("bookFormat");
			format = format.toLowerCase();

			switch (format) {
			case "epub":
				shelfItem.setFormat(7);
				catalogItem.setFormat(7);
				shelfItem.setItemType(1);
				// For epub and pdf the second query argument is 1. The other formats pass their
				// format number.
				mDBController.queryCatalogBookTable(85, 1, false, id, catalogItem);
				break;
			case "pdf":
				shelfItem.setFormat(8);
				catalogItem.setFormat(8);
				shelfItem.setItemType(1);
				mDBController.queryCatalogBookTable(85, 1, false, id, catalogItem);
				break;
			case "zip":
				shelfItem.setFormat(2);
				catalogItem.setFormat(2);
				shelfItem.setItemType(0);
				mDBController.queryCatalogBookTable(85, 2, false, id, catalogItem);
				break;
			case "journal":
				shelfItem.setFormat(19);
				catalogItem.setFormat(19);
				shelfItem.setItemType(0);

				mDBController.queryCatalogBookTable(85, 19, false, id, catalogItem);
				break;
			case "video":
				shelfItem.setFormat(3);
				catalogItem.setFormat(3);
				shelfItem.setItemType(0);
				mDBController.queryCatalogBookTable(85, 3, false, id, catalogItem);
				break;
			default:
				// Returning null here, inside the try, drops the entry. A missing bookFormat
				// instead throws into the catch, and the item is returned without a format.
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return shelfItem;
	}

	/**
	 * Fills the three shared record lists from an EPUB bookmark payload with
	 * parseEpubBookmarkItem, then applies them through updateDBForBookmarks. Items keep array
	 * order, and inserts are parsed before updates and deletes. A non-array value under a present
	 * key, or a non-object element, throws JSONException before any database call.
	 */
	private void parseEPubBookmarkRecordsFromJsonArray(JSONObject bookmarkJsonObject, boolean isJsonDataForSyncOffline, ServiceClient serviceClient, boolean isOfflineSync) throws JSONException {

		insertRecords = new ArrayList<EpubSelectionItem>();
		deleteRecords = new ArrayList<EpubSelectionItem>();
		updateRecords = new ArrayList<EpubSelectionItem>();

		boolean isInsertRecord = bookmarkJsonObject.has("insertRecord");
		boolean isUpdateRecord = bookmarkJsonObject.has("updateRecord");
		boolean isDeleteRecord = bookmarkJsonObject.has("deleteRecord");
		EpubSelectionItem epubSelectionItem;
		if (isInsertRecord) {
			// Parse INSERT_RECORDS
			JSONArray insertRecordsArray = bookmarkJsonObject.getJSONArray(JSON_KEY_RECORD_INSERT);
			final int numofinsertRecordsArray = insertRecordsArray.length();
			for (int i = 0; i < numofinsertRecordsArray; i++) {
				epubSelectionItem = parseEpubBookmarkItem(insertRecordsArray.getJSONObject(i), isJsonDataForSyncOffline, isOfflineSync);
				insertRecords.add(epubSelectionItem);
			}
		}
		if (isUpdateRecord) { // Parse UPDATE_RECORDS
			// JSON null under updateRecord or deleteRecord reads as "null" through optString and
			// is skipped. A JSON null insertRecord reaches getJSONArray and throws.
			if (!bookmarkJsonObject.optString("updateRecord").equals("null")) {
				JSONArray updateRecordsArray = bookmarkJsonObject.getJSONArray(JSON_KEY_RECORD_UPDATE);
				final int numofupdateRecordsArray = updateRecordsArray.length();
				for (int i = 0; i < numofupdateRecordsArray; i++) {
					epubSelectionItem = parseEpubBookmarkItem(updateRecordsArray.getJSONObject(i), isJsonDataForSyncOffline, isOfflineSync);
					updateRecords.add(epubSelectionItem);
				}
			}
		}
		if (isDeleteRecord) { // Parse DELETE_RECORDS
			if (!bookmarkJsonObject.optString("deleteRecord").equals("null")) {
				JSONArray deleteRecordsArray = bookmarkJsonObject.getJSONArray(JSON_KEY_RECORD_DELETE);
				final int numofdeleteRecordsArray = deleteRecordsArray.length();
				for (int i = 0; i < numofdeleteRecordsArray; i++) {
					epubSelectionItem = parseEpubBookmarkItem(deleteRecordsArray.getJSONObject(i), isJsonDataForSyncOffline, isOfflineSync);
					deleteRecords.add(epubSelectionItem);
				}
			}
		}

		updateDBForBookmarks(serviceClient, isJsonDataForSyncOffline);

	}

	/**
	 * Maps one server bookmark record to an EpubSelectionItem of selection type 3, with status 1
	 * and the updated flag set. Missing strings arrive as the fallback marker. Title and text turn
	 * the marker into null, while opfId, damsId and the bookmark range keep the marker text.
	 * Offline data keeps the raw creation date and offlineId, while online data converts the date
	 * to epoch milliseconds.
	 */
	private EpubSelectionItem parseEpubBookmarkItem(JSONObject epubBookmarkitemJsonObject, boolean isJsonDataForSyncOffline, boolean isOfflineSync) {

		EpubSelectionItem item = new EpubSelectionItem();

		String srverid = epubBookmarkitemJsonObject.optString("serverId", FALL_BACK_STRING_VALUE);
		int actualServerId = 0;

		// A serverId given as "42" or as 42 reads as "42" and parses to 42. Non-numeric text,
		// including JSON null read as "null", throws NumberFormatException out of the parser. Only
		// an absent key reaches the else branch, where optInt returns the fallback and the id
		// becomes 0.
		if (!srverid.equals(FALL_BACK_STRING_VALUE)) {
			actualServerId = Integer.parseInt(srverid);

		} else {
			actualServerId = epubBookmarkitemJsonObject.optInt("serverId", FALL_BACK_INT_VALUE);

			if (actualServerId == FALL_BACK_INT_VALUE) {
				actualServerId = 0; // if no value is present in server
									// response, then Server Id is set to zero
			}

		}
		item.setServerId(actualServerId);

		String offlineId = epubBookmarkitemJsonObject.optString("offlineId", FALL_BACK_STRING_VALUE);
		String creationDate = epubBookmarkitemJsonObject.optString("createdDate", FALL_BACK_STRING_VALUE);
		String highlightValue = epubBookmarkitemJsonObject.optString("highlightValue", FALL_BACK_STRING_VALUE);
		String selectionText = epubBookmarkitemJsonObject.optString("highlightText", FALL_BACK_STRING_VALUE);
		String status = epubBookmarkitemJsonObject.optString("status", FALL_BACK_STRING_VALUE);
		String opfId = epubBookmarkitemJsonObject.optString("opfId", FALL_BACK_STRING_VALUE);
		String damsId = epubBookmarkitemJsonObject.optString("damsId", FALL_BACK_STRING_VALUE);
		String selectionTitle = epubBookmarkitemJsonObject.optString("selectionTitle", FALL_BACK_STRING_VALUE);
		String actualBookmark = epubBookmarkitemJsonObject.optString("actBookmark", FALL_BACK_STRING_VALUE);

		item.setSelectionRange(actualBookmark);

		item.setStatus(1);
		item.setUpdated(true);

		item.setSelectionDisplayTitle(selectionTitle.equals(FALL_BACK_STRING_VALUE) ? null : selectionTitle);

		// For offline data the selection title is also used as the display page number.
		if (!selectionTitle.equals(FALL_BACK_STRING_VALUE)) {
			if (isJsonDataForSyncOffline) {
				item.setPageDisplayNo(selectionTitle.equals(FALL_BACK_STRING_VALUE) ? null : selectionTitle);

			}
		}

		item.setOpfId(opfId);
		item.setBookId(damsId);
		item.setSelectionType(3);
		// Online records pass the server date through updateEpubSelectionCreationDate, so an
		// absent createdDate gives the current time in milliseconds. Offline records keep the
		// string as sent, or the marker when it is absent.
		creationDate = isJsonDataForSyncOffline ? creationDate : updateEpubSelectionCreationDate(creationDate);

		item.setSelectionCreationDate(creationDate);

		item.setSelectionDisplayText(selectionText.equals(FALL_BACK_STRING_VALUE) ? null : selectionText);

		// The local selection id is taken from offlineId only for offline data. parseInt throws if
		// that text is not a whole number.
		if (!offlineId.equals(FALL_BACK_STRING_VALUE)) {
			if (isJsonDataForSyncOffline) {
				item.setSelectionId(Integer.parseInt(offlineId));
			}
		}

		return item;
	}

	/**
	 * Follows the same flow as the bookmark records method, but items are built by
	 * parseEpubHighliteItem and applied by updateDBForHighlights, which also gives inserted
	 * highlights their page tag. It is public, so callers can pass an already extracted data
	 * object. It still overwrites the shared lists.
	 */
	public void parseEpubHighlightsRecordsFromJsonArray(JSONObject highlightsJsonObject, boolean isJsonDataForSyncOffline, ServiceClient serviceClient, boolean isOfflineSync) throws JSONException {

		insertRecords = new ArrayList<EpubSelectionItem>();
		deleteRecords = new ArrayList<EpubSelectionItem>();
		updateRecords = new ArrayList<EpubSelectionItem>();

		boolean isInsertRecord = highlightsJsonObject.has("insertRecord");
		boolean isUpdateRecord = highlightsJsonObject.has("updateRecord");
		boolean isDeleteRecord = highlightsJsonObject.has("deleteRecord");

		EpubSelectionItem epubSelectionItem;
		if (isInsertRecord) {
			// Parse INSERT_RECORDS
			JSONArray insertRecordsArray = highlightsJsonObject.getJSONArray(JSON_KEY_RECORD_INSERT);
			final int numofinsertRecordsArray = insertRecordsArray.length();
			for (int i = 0; i < numofinsertRecordsArray; i++) {
				epubSelectionItem = parseEpubHighliteItem(insertRecordsArray.getJSONObject(i), isJsonDataForSyncOffline, isOfflineSync);
				insertRecords.add(epubSelectionItem);
			}
		}
		if (isUpdateRecord) { // Parse UPDATE_RECORDS
			// JSON null under updateRecord or deleteRecord is skipped here too, so a payload with
			// only inserts applies empty update and delete lists.
			if (!highlightsJsonObject.optString("updateRecord").equals("null")) {
				JSONArray updateRecordsArray = highlightsJsonObject.getJSONArray(JSON_KEY_RECORD_UPDATE);
				final int numofupdateRecordsArray = updateRecordsArray.length();
				for (int i = 0; i < numofupdateRecordsArray; i++) {
					epubSelectionItem = parseEpubHighliteItem(updateRecordsArray.getJSONObject(i), isJsonDataForSyncOffline, isOfflineSync);
					updateRecords.add(epubSelectionItem);
				}
			}
		}
		if (isDeleteRecord) { // Parse DELETE_RECORDS
			if (!highlightsJsonObject.optString("deleteRecord").equals("null")) {
				JSONArray deleteRecordsArray = highlightsJsonObject.getJSONArray(JSON_KEY_RECORD_DELETE);
				final int numofdeleteRecordsArray = deleteRecordsArray.length();
				for (int i = 0; i < numofdeleteRecordsArray; i++) {
					epubSelectionItem = parseEpubHighliteItem(deleteRecordsArray.getJSONObject(i), isJsonDataForSyncOffline, isOfflineSync);
					deleteRecords.add(epubSelectionItem);
				}
			}
		}

		updateDBForHighlights(serviceClient, isJsonDataForSyncOffline);

	}

	/**
	 * Builds a ShelfItem for one journal issue. Compared with parseArticle it also requires
	 * journalId, always sets format 0 and writes no database row. It reads mContext and
	 * mDBController, so it needs the Context constructor. Required keys throw JSONException to
	 * parserMyIssues.
	 */
	private ShelfItem parseIssues(JSONObject bookShelfJsonObject, boolean isInsert) throws JSONException {
		if (null == bookShelfJsonObject)
			return null;

		new SqliteStorageImpl(mContext, mContext.getContentResolver());
		System.out.println("Test_article--> isnide parseJournalBookshlef");
		ShelfItem shelfItem = new ShelfItem();
		CatalogItem catalogItem = new CatalogItem();

		String id = bookShelfJsonObject.getString("bid");
		String name = bookShelfJsonObject.getString("bookname");
		String mediumImageUrl = bookShelfJsonObject.getString("mediumImageURL");
		String thumbImageURL = bookShelfJsonObject.getString("thumbImageURL");
		String largeImageURL = bookShelfJsonObject.getString("largeImageURL");
		String productType = bookShelfJsonObject.getString("productType");
		String productParentId = bookShelfJsonObject.getString("productParentId");
		String journalId = bookShelfJsonObject.getString("journalId");
		String productUrl = bookShelfJsonObject.getString("productURL");
		String productForm = bookShelfJsonObject.getString("productForm");
		String productFree = bookShelfJsonObject.getString("free");
		String productCode = bookShelfJsonObject.getString("productCode");

		catalogItem.setId(id);
		catalogItem.setName(name);
		catalogItem.setMediumImageDownloadURL(mediumImageUrl);
		catalogItem.setThumbImageDownloadURL(thumbImageURL);
		catalogItem.setProductParentId(productParentId);
		catalogItem.setJournalId(journalId);
		catalogItem.setProductType(productType);
		catalogItem.setProductURL(productUrl);
		catalogItem.setProductform(productForm);
		catalogItem.setProductCode(productCode);
		catalogItem.setProductFree(productFree);

		shelfItem.setId(bookShelfJsonObject.getString("bid"));
		shelfItem.setName(bookShelfJsonObject.getString("bookname"));
		shelfItem.setProductType(productType);
		try {
			if (bookShelfJsonObject.has("journalId")) {
				shelfItem.setJournalId(bookShelfJsonObject.getString("journalId"));
			} else {
				shelfItem.setJournalId(bookShelfJsonObject.getString("productParentId"));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (bookShelfJsonObject.has("productType")) {
				if (bookShelfJsonObject.getString("productType").equals("ARTICLE")) {
					shelfItem.setItemType(20);
				} else if (bookShelfJsonObject.getString("productType").equals("E-BOOK")) {
					shelfItem.setItemType(1);
				} else {
					shelfItem.setItemType(0);
				}
				shelfItem.setProductType(bookShelfJsonObject.getString("productType"));
			} else {
				shelfItem.setProductType("BOOK");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			if (bookShelfJsonObject.has("subscribed")) {
				shelfItem.setSubscribed(bookShelfJsonObject.getString("subscribed"));
			} else {
				shelfItem.setSubscribed("0");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		String server = mDBController.getServerCpUrlSettings("server.url");
		if (server != null) {
			shelfItem.setServerUrl(server);
		}

		try {

			String publisheddate = bookShelfJsonObject.getString("published_date");
			String convertedpubdate = convertToOtherformat(publisheddate);
			shelfItem.setPublishedDate(convertedpubdate);
			System.out.println("Testing_publishedDate--> published date original  " + bookShelfJsonObject.getString("published_date"));
			System.out.println("Testing_publishedDate--> published date after converted  " + convertToOtherformat(bookShelfJsonObject.getString("published_date")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		shelfItem.setMediumImageDownloadURL(bookShelfJsonObject.getString("mediumImageURL"));
		shelfItem.setThumbImageDownloadURL(bookShelfJsonObject.getString("thumbImageURL"));
		shelfItem.setLargeImageDownloadURL(bookShelfJsonObject.getString("largeImageURL"));
		shelfItem.setProductParentId(bookShelfJsonObject.getString("productParentId"));
		// The journal id is set again here from journalId, replacing the value chosen in the try
		// above.
		shelfItem.setJournalId(bookShelfJsonObject.getString("journalId"));
		shelfItem.setProductType(bookShelfJsonObject.getString("productType"));
		shelfItem.setProductURL(bookShelfJsonObject.getString("productURL"));
		shelfItem.setProductform(bookShelfJsonObject.getString("productForm"));
		shelfItem.setProductCode(bookShelfJsonObject.getString("productCode"));
		shelfItem.setProductFree(bookShelfJsonObject.getString("free"));
		// Issues get format 0 whatever bookFormat the entry carries.
		shelfItem.setFormat(0);
		// subscribed is read again with getString, so an issue without that key fails here even
		// though the earlier try would have defaulted it.
		shelfItem.setArticleSubscribed(bookShelfJsonObject.getString("subscribed"));
		shelfItem.setSubscriptionStartDate(bookShelfJsonObject.getString("startDate"));
		shelfItem.setSubscriptionEndDate(bookShelfJsonObject.getString("expiryDate"));
		shelfItem.setDescription(bookShelfJsonObject.getString("desc"));


		System.out.println("Check_parsing--> parse article inside everything is done");

		try {
			System.out.println("Testing_extrainfo_articles--> inside addtion info before try   ");
			JSONArray jsonarray = bookShelfJsonObject.getJSONArray("additionalInfo");
			System.out.println("Testing_extrainfo_articles--> inside addtion info after try   ");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject infoObject = jsonarray.getJSONObject(i);
				Iterator<String> iterator = infoObject.keys();

				while (iterator.hasNext()) {
					String key = iterator.next();
					JSONArray jSONArray = infoObject.getJSONArray(key);
					String value = null;
					int length = jSONArray.length();
					for (int j = 0; j < length; j++) {

						if (value != null)
							value += ",";

						value = (value == null ? "" : value) + jSONArray.getString(j);
						System.out.println("Testing_extrainfo_articles--> inside addtion info value = " + value);

					}

					shelfItem.addAdditionalInfo(key, value);

				}
				if (infoObject.has("By (author)")) {
					JSONArray jSONArray = infoObject.getJSONArray("By (author)");
					String value = "";

					for (int k = 0; k < jSONArray.length(); k++) {
						value += jSONArray.getString(k) + "\n";
					}

					shelfItem.getExtraInfos().put("Authors", value);

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("Testing_extrainfo_articles--> inside addtion exception = " + e.toString());
		}

		return shelfItem;
	}

	/**
	 * Maps one EPUB highlight record to an EpubSelectionItem with status 1 and the updated flag
	 * set. The selection type comes from the record's type letter, and colour, note text, title
	 * and display text become null when absent. Server id, creation date and offline id follow the
	 * same rules as the bookmark item parser.
	 */
	public EpubSelectionItem parseEpubHighliteItem(JSONObject epubBookmarkitemJsonObject, boolean isJsonDataForSyncOffline, boolean isOfflineSync) {

		EpubSelectionItem item = new EpubSelectionItem();

		String srverid = epubBookmarkitemJsonObject.optString("serverId", FALL_BACK_STRING_VALUE);
		int actualServerId = 0;

		if (!srverid.equals(FALL_BACK_STRING_VALUE)) {
			actualServerId = Integer.parseInt(srverid);
		} else {
			actualServerId = epubBookmarkitemJsonObject.optInt("serverId", FALL_BACK_INT_VALUE);

			if (actualServerId == FALL_BACK_INT_VALUE) {
				actualServerId = 0; // if no value is present in server
									// response, then Server Id is set to zero
			}
		}
		item.setServerId(actualServerId);

		String offlineId = epubBookmarkitemJsonObject.optString("offlineId", FALL_BACK_STRING_VALUE);
		String creationDate = epubBookmarkitemJsonObject.optString("createdDate", FALL_BACK_STRING_VALUE);
		String highlightValue = epubBookmarkitemJsonObject.optString("highlightValue", FALL_BACK_STRING_VALUE);
		String selectionText = epubBookmarkitemJsonObject.optString("highlightText", FALL_BACK_STRING_VALUE);
		String status = epubBookmarkitemJsonObject.optString("status", FALL_BACK_STRING_VALUE);
		String opfId = epubBookmarkitemJsonObject.optString("opfId", FALL_BACK_STRING_VALUE);
		String damsId = epubBookmarkitemJsonObject.optString("damsId", FALL_BACK_STRING_VALUE);
		String selectionTitle = epubBookmarkitemJsonObject.optString("selectionTitle", FALL_BACK_STRING_VALUE);
		String actualBookmark = epubBookmarkitemJsonObject.optString("actBookmark", FALL_BACK_STRING_VALUE);
		String colorCode = epubBookmarkitemJsonObject.optString(EpubSelectionMapping.COLOR_CODE, FALL_BACK_STRING_VALUE);
		String type = epubBookmarkitemJsonObject.optString("type", FALL_BACK_STRING_VALUE);
		String noteText = epubBookmarkitemJsonObject.optString("noteText", FALL_BACK_STRING_VALUE);

		item.setSelectionRange(actualBookmark);

		item.setStatus(1);

		item.setUpdated(true);

		item.setSelectionDisplayTitle(selectionTitle.equals(FALL_BACK_STRING_VALUE) ? null : selectionTitle);
		item.setOpfId(opfId);
		item.setBookId(damsId);
		item.setSelectionColor(colorCode.equals(FALL_BACK_STRING_VALUE) ? null : colorCode);
		// The range is set twice, and this second call takes effect. A highlight takes
		// highlightValue, or null when it is absent, and actBookmark does not reach the result.
		item.setSelectionRange(highlightValue.equals(FALL_BACK_STRING_VALUE) ? null : highlightValue);

		// Type letters are trimmed before matching: "H" gives 1, " N " gives 2, "SB" gives 4, and
		// any other letter or a missing type gives 0.
		if (!type.equals(FALL_BACK_STRING_VALUE)) {
			if (type.trim().equals("H")) {
				item.setSelectionType(1);
			} else if (type.trim().equals("N")) {
				item.setSelectionType(2);
			} else if (type.trim().equals("SB")) {
				item.setSelectionType(4);
			} else {
				item.setSelectionType(0);
			}
		} else {
			item.setSelectionType(0);
		}

		creationDate = isJsonDataForSyncOffline ? creationDate : updateEpubSelectionCreationDate(creationDate);

		item.setSelectionCreationDate(creationDate);
		item.setSelectionDisplayText(selectionText.equals(FALL_BACK_STRING_VALUE) ? null : selectionText);

		if (!offlineId.equals(FALL_BACK_STRING_VALUE)) {
			if (isJsonDataForSyncOffline) {
				item.setSelectionId(Integer.parseInt(offlineId));
			}
		}

		// Note text is null when noteText is absent.
		item.setSelectionNotes(noteText.equals(FALL_BACK_STRING_VALUE) ? null : noteText);

		return item;
	}

	// for offline
	public boolean parseEpubOfflineBookmarkJsonResponse(String responseStr, boolean isJsonDataForSyncOffline, ServiceClient serviceClient, boolean isOfflineSync) throws JSONException {

		// Parses an offline EPUB bookmark sync response. It returns true only when status is 1,
		// errorCode reads "null" and data is an object; in that case the records are applied
		// before the offline bookmark timestamp is stored. With a valid status but non-object
		// data, the timestamp is still stored and false is returned. A malformed response string
		// throws JSONException.
		JSONObject epubBookmarkJsonObject;
		int status;
		String errorCode;
		boolean retVal = false;
		String tempStamp;

		epubBookmarkJsonObject = new JSONObject(responseStr);
		status = epubBookmarkJsonObject.optInt(JSON_KEY_STATUS2);
		// optString without a fallback returns "" for an absent key. The success test below
		// therefore needs errorCode to be present and JSON null, which reads as "null".
		errorCode = epubBookmarkJsonObject.optString(JSON_KEY_ERROR_CODE);
		// optString returns the text of a numeric timeStamp too, so the marker, and the branch
		// below, only occur when the key is absent.
		tempStamp = epubBookmarkJsonObject.optString(JSON_KEY_TIME_STAMP, FALL_BACK_STRING_VALUE);

		if (tempStamp.equals(FALL_BACK_STRING_VALUE)) {

			try {
				// Reached only when timeStamp is absent, so optLong also falls back and the stamp
				// becomes "-37".
				tempStamp = Long.toString(epubBookmarkJsonObject.optLong(JSON_KEY_TIME_STAMP, FALL_BACK_INT_VALUE));
			} catch (Exception e) {
			}
		}

		if (status == 1 && errorCode.equals("null")) {

			if (epubBookmarkJsonObject.opt(JSON_KEY_DATA) instanceof JSONObject) {

				JSONObject dataJsonObj = epubBookmarkJsonObject.optJSONObject(JSON_KEY_DATA);

				parseEPubBookmarkRecordsFromJsonArray(dataJsonObj, isJsonDataForSyncOffline, serviceClient, isOfflineSync);

				// Stored after the records were applied. An exception during parsing leaves the
				// previous timestamp in place.
				EpubSelectionMapping.OFFLINE_BOOKMARK_TIMESTAMP = tempStamp;

				retVal = true;

			} else {
				/*** Failure in sync anyway we can get the time stamp **/
				EpubSelectionMapping.OFFLINE_BOOKMARK_TIMESTAMP = tempStamp;
			}
		}

		return retVal;
	}

	// for online
	public boolean parseEpubBookmarkJsonResponse(String responseStr, boolean isJsonDataForSyncOffline, ServiceClient serviceClient, boolean isOfflineSync) throws JSONException {

		// Applies the same checks as the offline variant but sets the online bookmark timestamp.
		// That timestamp changes only when data is an object; any other outcome leaves it
		// unchanged and returns false.
		JSONObject epubBookmarkJsonObject;
		int status;
		String errorCode;
		boolean retVal = false;
		String tempStamp;

		epubBookmarkJsonObject = new JSONObject(responseStr);
		status = epubBookmarkJsonObject.optInt(JSON_KEY_STATUS2);
		errorCode = epubBookmarkJsonObject.optString(JSON_KEY_ERROR_CODE);
		tempStamp = epubBookmarkJsonObject.optString(JSON_KEY_TIME_STAMP, FALL_BACK_STRING_VALUE);

		if (tempStamp.equals(FALL_BACK_STRING_VALUE)) {

			try {
				tempStamp = Long.toString(epubBookmarkJsonObject.optLong(JSON_KEY_TIME_STAMP, FALL_BACK_INT_VALUE));
			} catch (Exception e) {
			}

		}

		if (status == 1 && errorCode.equals("null")) {

			if (epubBookmarkJsonObject.opt(JSON_KEY_DATA) instanceof JSONObject) {

				JSONObject dataJsonObj = epubBookmarkJsonObject.optJSONObject(JSON_KEY_DATA);

				parseEPubBookmarkRecordsFromJsonArray(dataJsonObj, isJsonDataForSyncOffline, serviceClient, isOfflineSync);

				EpubSelectionMapping.ONLINE_BOOKMARK_TIMESTAMP = tempStamp;

				retVal = true;

			}
		}

		return retVal;
	}

	// for offline
	public boolean parseEpubOfflineHighlightsJsonResponse(String responseStr, boolean isJsonDataForSyncOffline, ServiceClient serviceClient, boolean isOfflineSync) throws JSONException {

		// Handles an offline highlights response. Records go through
		// parseEpubHighlightsRecordsFromJsonArray, and the offline highlight timestamp is set only
		// on success, unlike the offline bookmark variant.
		JSONObject epubHighlightsJsonObject;
		int status;
		String errorCode;
		boolean retVal = false;
		String tempStamp;

		epubHighlightsJsonObject = new JSONObject(responseStr);
		status = epubHighlightsJsonObject.optInt(JSON_KEY_STATUS2);
		errorCode = epubHighlightsJsonObject.optString(JSON_KEY_ERROR_CODE);
		tempStamp = epubHighlightsJsonObject.optString(JSON_KEY_TIME_STAMP, FALL_BACK_STRING_VALUE);

		if (tempStamp.equals(FALL_BACK_STRING_VALUE)) {
			try {
				tempStamp = Long.toString(epubHighlightsJsonObject.optLong(JSON_KEY_TIME_STAMP, FALL_BACK_INT_VALUE));
			} catch (Exception e) {
			}
		}

		if (status == 1 && errorCode.equals("null")) {

			if (epubHighlightsJsonObject.opt(JSON_KEY_DATA) instanceof JSONObject) {

				JSONObject dataJsonObj = epubHighlightsJsonObject.optJSONObject(JSON_KEY_DATA);

				parseEpubHighlightsRecordsFromJsonArray(dataJsonObj, isJsonDataForSyncOffline, serviceClient, isOfflineSync);
				EpubSelectionMapping.OFFLINE_HIGHLIGHT_TIMESTAMP = tempStamp;
				retVal = true;

			}
		}

		return retVal;
	}

	// for online
	public boolean parseEpubHighlightsJsonResponse(String highlightsJson, boolean isJsonDataForSyncOffline, ServiceClient serviceClient, boolean isOfflineSync) throws JSONException {

		// Handles an online highlights response. It sets the online highlight timestamp only after
		// the records were applied, and returns false for any other status, error code or data
		// shape.
		JSONObject epubHighlightsJsonObject;
		int status;
		String errorCode;
		boolean retVal = false;
		String tempStamp;

		epubHighlightsJsonObject = new JSONObject(highlightsJson);
		status = epubHighlightsJsonObject.optInt(JSON_KEY_STATUS2);
		errorCode = epubHighlightsJsonObject.optString(JSON_KEY_ERROR_CODE);
		tempStamp = epubHighlightsJsonObject.optString(JSON_KEY_TIME_STAMP, FALL_BACK_STRING_VALUE);

		if (tempStamp.equals(FALL_BACK_STRING_VALUE)) {

			try {
				tempStamp = Long.toString(epubHighlightsJsonObject.optLong(JSON_KEY_TIME_STAMP, FALL_BACK_INT_VALUE));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (status == 1 && errorCode.equals("null")) {

			if (epubHighlightsJsonObject.opt(JSON_KEY_DATA) instanceof JSONObject) {

				JSONObject dataJsonObj = epubHighlightsJsonObject.optJSONObject(JSON_KEY_DATA);

				parseEpubHighlightsRecordsFromJsonArray(dataJsonObj, isJsonDataForSyncOffline, serviceClient, isOfflineSync);

				EpubSelectionMapping.ONLINE_HIGHLIGHT_TIMESTAMP = tempStamp;

				retVal = true;

			}
		}

		return retVal;
	}

	/**
	 * Reads a print-configuration response keyed by status and errorCode, and stores one
	 * PrintConfigurationItem for bookId through ServiceClient. Status 1 with an object under data
	 * stores it and returns true. Status 0 with a null errorCode and an object under data also
	 * stores it but returns false. Any other combination stores nothing.
	 */
	public boolean parsePrintConfiguration(String responseStr, boolean isJsonDataForSyncOffline, ServiceClient serviceClient, String bookId) throws JSONException {
		Log.i("parsePrintConfig-->1", "printconfiguration=" + bookId);
		JSONObject printConfigJsonObject;
		int status;
		String errorCode;
		boolean retVal = false;
		String tempStamp;

		printConfigJsonObject = new JSONObject(responseStr);
		status = printConfigJsonObject.optInt("status");
		errorCode = printConfigJsonObject.optString("errorCode");
		tempStamp = printConfigJsonObject.optString("timeStamp", FALL_BACK_STRING_VALUE);

		if (tempStamp.equals(FALL_BACK_STRING_VALUE)) {

			try {
				tempStamp = Long.toString(printConfigJsonObject.optLong("timeStamp", FALL_BACK_INT_VALUE));
			} catch (Exception e) {
			}
		}
		if (status == 1 && errorCode.equals("null")) {

			if (printConfigJsonObject.opt(JSON_KEY_DATA) instanceof JSONObject) {

				JSONObject dataJsonObj = printConfigJsonObject.optJSONObject(JSON_KEY_DATA);
				Log.i("JSONParser", "parsePrintConfiguration=" + dataJsonObj.toString());
				parsePrintConfigRecordsFromJsonArray(dataJsonObj, isJsonDataForSyncOffline, serviceClient, bookId);
				retVal = true;

			}
		} else if (status == 0 && errorCode.equals("null")) {
			// optJSONObject returns null for missing or non-object data, which is checked here
			// instead of with instanceof.
			JSONObject dataJsonObj = printConfigJsonObject.optJSONObject(JSON_KEY_DATA);

			if (dataJsonObj != null) {
				Log.i("parsePrintConfig-->2", "printconfiguration=" + bookId);
				parsePrintConfigRecordsFromJsonArray(dataJsonObj, isJsonDataForSyncOffline, serviceClient, bookId);

			}

		}

		return retVal;
	}

	/**
	 * Builds the item and adds it with addDBpdfPrintStatus. The existing entry for the book is
	 * looked up, but that result only decides whether a log line is printed.
	 */
	private void parsePrintConfigRecordsFromJsonArray(JSONObject printConfigJsonObject, boolean isJsonDataForSyncOffline, ServiceClient serviceClient, String bookId) {
		Log.i("JSONParser", "parsePrintConfigRecordsFromJsonArray bookId=" + bookId + "isOfflineMode=" + isJsonDataForSyncOffline);
		PrintConfigurationItem item1 = serviceClient.getPrintDetail(bookId);
		if (item1 != null) {
			System.out.println("json parser:item exist need to delete first");
		}
		// parsePrintConfigurationItem returns null only if building the item throws; in that case
		// nothing is stored.
		PrintConfigurationItem item = parsePrintConfigurationItem(printConfigJsonObject, bookId);
		if (item != null) {
			System.out.println("json parser:item exist need to printItem");
			serviceClient.addDBpdfPrintStatus(item);
		} else {
			Log.i("jsonparse", "parsePrintConfigurationItem item null");
		}

	}

	/**
	 * @param printConfigJsonObject
	 * @param bookId
	 * @return the print configuration, or null if it could not be built
	 */
	private PrintConfigurationItem parsePrintConfigurationItem(JSONObject printConfigJsonObject, String bookId) {

		// Missing keys keep the fallback marker text, except printEnabled and watermarkText, which
		// become false through checkTrueFalse. For example {"printEnabled":"1"} gives printing
		// enabled, no watermark, and marker text for source, position, range type and range.
		try {

			PrintConfigurationItem item = new PrintConfigurationItem();
			item.setBookMasterId(bookId);
			item.setPrintEnabled(checkTrueFalse(printConfigJsonObject.optString("printEnabled", FALL_BACK_STRING_VALUE), "TRUE"));
			item.setShouldWatermark(checkTrueFalse(printConfigJsonObject.optString("watermarkText", FALL_BACK_STRING_VALUE), "TRUE"));
			item.setWatermarkTextsource(printConfigJsonObject.optString("watermarkTextSource", FALL_BACK_STRING_VALUE));
			item.setWatermarkTextPosition(printConfigJsonObject.optString("watermarkTextPosition", FALL_BACK_STRING_VALUE));
			item.setPageRangeType(printConfigJsonObject.optString("pageRangeType", FALL_BACK_STRING_VALUE));
			item.setPageRange(printConfigJsonObject.optString("pageRange", FALL_BACK_STRING_VALUE));
			return item;

		} catch (Exception e) {
			Log.i("JSONParser", "" + e.getMessage());
			return null;
		}

	}

	/**
	 * Returns the current time in milliseconds as text. The PDF item parsers use it as a fresh PDF
	 * selection id when a record's offlineId is "0".
	 */
	private String todaysDateString() {
		return "" + System.currentTimeMillis();
	}

	/**
	 * Offline data refreshes the inserted items through updateOfflineBookmarksSelection, while
	 * online data adds them. Both paths then pass the update list and then the delete list to the
	 * same sync calls.
	 */
	private void updateDBForBookmarks(ServiceClient serviceClient, boolean isJsonDataForSyncOffline) {
		if (isJsonDataForSyncOffline) {
			updateOfflineBookmarksSelection(serviceClient);
		} else {
			serviceClient.addEpubSelectionsViaSync(insertRecords);
			serviceClient.updateEpubSelectionViaSync(updateRecords);
			serviceClient.deleteEpubSelectionViaSync(deleteRecords);
		}
	}

	/**
	 * updatePageTagId looks up each inserted item in storage, so it has to run after
	 * addEpubSelectionsViaSync and before the updates and deletes.
	 */
	private void updateDBForHighlights(ServiceClient serviceClient, boolean isJsonDataForSyncOffline) {
		if (isJsonDataForSyncOffline) {
			updateOfflineHighlightsSelection(serviceClient);
		} else {
			serviceClient.addEpubSelectionsViaSync(insertRecords);
			updatePageTagId(serviceClient, insertRecords);
			serviceClient.updateEpubSelectionViaSync(updateRecords);
			serviceClient.deleteEpubSelectionViaSync(deleteRecords);
		}
	}

	/**
	 * PDF bookmarks, highlights and notes share the offline path updateOfflinePdfSelection.
	 * Online, they differ only in the add call used for inserts.
	 */
	private void updateDBForPdfBookmarks(ServiceClient serviceClient, boolean isJsonDataForSyncOffline) {
		if (isJsonDataForSyncOffline) {
			updateOfflinePdfSelection(serviceClient);
		} else {
			serviceClient.addPdfBookMarkViaSync(insertRecords);
			serviceClient.updateEpubSelectionViaSync(updateRecords);
			serviceClient.deleteEpubSelectionViaSync(deleteRecords);
		}
	}

	private void updateDBForPdfHighlight(ServiceClient serviceClient, boolean isJsonDataForSyncOffline) {
		if (isJsonDataForSyncOffline) {
			updateOfflinePdfSelection(serviceClient);
		} else {
			serviceClient.addPdfHighLightsViaSync(insertRecords);
			serviceClient.updateEpubSelectionViaSync(updateRecords);
			serviceClient.deleteEpubSelectionViaSync(deleteRecords);
		}
	}

	private void updateDBForPdfNotes(ServiceClient serviceClient, boolean isJsonDataForSyncOffline) {
		if (isJsonDataForSyncOffline) {
			updateOfflinePdfSelection(serviceClient);
		} else {
			serviceClient.addPdfNotesViaSync(insertRecords);
			serviceClient.updateEpubSelectionViaSync(updateRecords);
			serviceClient.deleteEpubSelectionViaSync(deleteRecords);
		}
	}

	/**
	 * Converts a server creation date to milliseconds; the current time is used
	 * when the value is missing or cannot be parsed.
	 */
	private String updateEpubSelectionCreationDate(String creationDate) {
		// The text must match year-month-day hour:minute:second in the device's default time zone,
		// and the result is the epoch millisecond count as decimal text. The offline paths skip
		// this step and keep the server's own string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			if (creationDate.equals(FALL_BACK_STRING_VALUE)) {
				date = new Date();
				Log.e("date", "new date bcz of null value " + date.getTime());
			} else {
				date = formatter.parse(creationDate);
			}
		} catch (Exception e) {
			date = new Date();
			e.printStackTrace();
		}
		return "" + date.getTime();
	}

	/**
	 * Offline inserts are passed to updateEpubSelections rather than addEpubSelectionsViaSync.
	 * Updates and deletes use the same sync calls as the online path.
	 */
	private void updateOfflineBookmarksSelection(ServiceClient serviceClient) {
		serviceClient.updateEpubSelections(insertRecords);
		serviceClient.updateEpubSelectionViaSync(updateRecords);
		serviceClient.deleteEpubSelectionViaSync(deleteRecords);
	}

	/**
	 * Makes the same three calls as the bookmark variant. No page tags are set on this path.
	 */
	private void updateOfflineHighlightsSelection(ServiceClient serviceClient) {
		serviceClient.updateEpubSelections(insertRecords);
		serviceClient.updateEpubSelectionViaSync(updateRecords);
		serviceClient.deleteEpubSelectionViaSync(deleteRecords);
	}

	/**
	 * PDF offline inserts go to updatePdfSelections, while updates and deletes reuse the EPUB sync
	 * calls.
	 */
	private void updateOfflinePdfSelection(ServiceClient serviceClient) {
		serviceClient.updatePdfSelections(insertRecords);
		serviceClient.updateEpubSelectionViaSync(updateRecords);
		serviceClient.deleteEpubSelectionViaSync(deleteRecords);
	}

	// gives every stored selection a page tag built from its selection id
	private void updatePageTagId(ServiceClient serviceClient, List<EpubSelectionItem> items) {
		// ServiceClient matches each item to a stored row by its selection type. For example, a
		// stored selection with id 15 gets page tag "dt15" and is written back. Items with no
		// stored match are skipped, and a null list does nothing.
		for (int i = 0; items != null && i < items.size(); i++) {
			EpubSelectionItem item = items.get(i);
			EpubSelectionItem storedItem = serviceClient.getEpubItemFromTableForSync(item, item.getSelectionType());
			if (storedItem != null) {
				storedItem.setPageTag("dt" + storedItem.getSelectionId());
				serviceClient.updateEpubSelection(storedItem);
			}
		}
	}

	// pdf functions

	private EpubSelectionItem parsePdfBookmarkItem(JSONObject epubBookmarkitemJsonObject, boolean isJsonDataForSyncOffline, boolean isOfflineSync) {

		// Maps one PDF bookmark record to an EpubSelectionItem of selection type 3, with status 1
		// and the updated flag set. The PDF selection id comes from offlineId, or from the current
		// time when offlineId is "0". The page comes from bookmarkPageNumber. Server id and
		// creation date follow the EPUB item rules.
		EpubSelectionItem item = new EpubSelectionItem();

		String srverid = epubBookmarkitemJsonObject.optString("serverId", FALL_BACK_STRING_VALUE);
		int actualServerId = 0;

		if (!srverid.equals(FALL_BACK_STRING_VALUE)) {
			actualServerId = Integer.parseInt(srverid);

		} else {
			actualServerId = epubBookmarkitemJsonObject.optInt("serverId", FALL_BACK_INT_VALUE);

			if (actualServerId == FALL_BACK_INT_VALUE) {
				actualServerId = 0; // if no value is present in server
									// response, then Server Id is set to zero
			}

		}
		item.setServerId(actualServerId);

		String offlineId = epubBookmarkitemJsonObject.optString("offlineId", FALL_BACK_STRING_VALUE);
		String pdfselectonId=null;
		// offlineId "0" gets a fresh millisecond id. Any other value is stored as given, including
		// the fallback marker for an absent key.
		if (offlineId != null && (offlineId.equals("0")) || offlineId == "0") {
			pdfselectonId = todaysDateString();
			item.setPdfSelectionId(pdfselectonId);
		} else {
			item.setPdfSelectionId(offlineId);
		}

		String creationDate = epubBookmarkitemJsonObject.optString("createdDate", FALL_BACK_STRING_VALUE);
		String damsId = epubBookmarkitemJsonObject.optString("damsId", FALL_BACK_STRING_VALUE);
		String selectionTitle = epubBookmarkitemJsonObject.optString("selectionTitle", FALL_BACK_STRING_VALUE);
		String pageNumber = epubBookmarkitemJsonObject.optString("bookmarkPageNumber", FALL_BACK_STRING_VALUE);

		item.setStatus(1);
		item.setUpdated(true);

		item.setSelectionDisplayTitle(selectionTitle.equals(FALL_BACK_STRING_VALUE) ? null : selectionTitle);

		if (!selectionTitle.equals(FALL_BACK_STRING_VALUE)) {

			if (isJsonDataForSyncOffline) {
				item.setPageDisplayNo(selectionTitle.equals(FALL_BACK_STRING_VALUE) ? null : selectionTitle);

			}

		}

		item.setBookId(damsId);
		item.setSelectionType(3);
		creationDate = isJsonDataForSyncOffline ? creationDate : updateEpubSelectionCreationDate(creationDate);

		item.setSelectionCreationDate(creationDate);

		// In offline mode a present offlineId is written again, so an offline record carrying "0"
		// ends with "0" rather than the time-based id.
		if (!offlineId.equals(FALL_BACK_STRING_VALUE)) {
			if (isJsonDataForSyncOffline) {
				item.setPdfSelectionId(offlineId);
			}
		}

		// A numeric page such as "12" sets page 12.0 and uses the original text "12" as page tag
		// and display number. A non-numeric value sets page 0 and leaves tag and display number
		// untouched.
		if (!pageNumber.equals(FALL_BACK_STRING_VALUE)) {

			try {
				float page = Float.parseFloat(pageNumber);

				item.setPage(page);
				item.setPageTag(pageNumber);
				item.setPageDisplayNo(pageNumber);
			} catch (NumberFormatException e) {
				item.setPage(0f);
			}

		}

		return item;
	}

	/**
	 * Refills the shared lists from a PDF bookmark payload using parsePdfBookmarkItem and applies
	 * them through updateDBForPdfBookmarks. It uses the same JSON null skipping as the EPUB
	 * records methods.
	 */
	private void parsePdfBookmarkRecordsFromJsonArray(JSONObject bookmarkJsonObject, boolean isJsonDataForSyncOffline, ServiceClient serviceClient, boolean isOfflineSync) throws JSONException {

		insertRecords = new ArrayList<EpubSelectionItem>();
		deleteRecords = new ArrayList<EpubSelectionItem>();
		updateRecords = new ArrayList<EpubSelectionItem>();

		boolean isInsertRecord = bookmarkJsonObject.has("insertRecord");
		boolean isUpdateRecord = bookmarkJsonObject.has("updateRecord");
		boolean isDeleteRecord = bookmarkJsonObject.has("deleteRecord");

		Log.d("PDFSync", "Epubselectionparser : bookmarks:  what is it  = " + isInsertRecord + isUpdateRecord + isDeleteRecord);
		EpubSelectionItem epubSelectionItem;
		if (isInsertRecord) {
			// Parse INSERT_RECORDS
			JSONArray insertRecordsArray = bookmarkJsonObject.getJSONArray(JSON_KEY_RECORD_INSERT);
			final int numofinsertRecordsArray = insertRecordsArray.length();
			for (int i = 0; i < numofinsertRecordsArray; i++) {
				epubSelectionItem = parsePdfBookmarkItem(insertRecordsArray.getJSONObject(i), isJsonDataForSyncOffline, isOfflineSync);
				insertRecords.add(epubSelectionItem);
			}
		}
		if (isUpdateRecord) { // Parse UPDATE_RECORDS
			if (!bookmarkJsonObject.optString("updateRecord").equals("null")) {
				JSONArray updateRecordsArray = bookmarkJsonObject.getJSONArray(JSON_KEY_RECORD_UPDATE);
				final int numofupdateRecordsArray = updateRecordsArray.length();
				for (int i = 0; i < numofupdateRecordsArray; i++) {
					epubSelectionItem = parsePdfBookmarkItem(updateRecordsArray.getJSONObject(i), isJsonDataForSyncOffline, isOfflineSync);
					updateRecords.add(epubSelectionItem);
				}
			}
		}
		if (isDeleteRecord) { // Parse DELETE_RECORDS
			if (!bookmarkJsonObject.optString("deleteRecord").equals("null")) {
				JSONArray deleteRecordsArray = bookmarkJsonObject.getJSONArray(JSON_KEY_RECORD_DELETE);
				final int numofdeleteRecordsArray = deleteRecordsArray.length();
				for (int i = 0; i < numofdeleteRecordsArray; i++) {
					epubSelectionItem = parsePdfBookmarkItem(deleteRecordsArray.getJSONObject(i), isJsonDataForSyncOffline, isOfflineSync);
					deleteRecords.add(epubSelectionItem);
				}
			}
		}

		updateDBForPdfBookmarks(serviceClient, isJsonDataForSyncOffline);

	}

	/**
	 * Handles a short-form PDF bookmark response read with "s" and "e". Success needs status 1, e
	 * reading "null" and an object under data. Offline data is taken from data.result; when result
	 * is missing nothing is applied, yet the online bookmark timestamp is still set and true is
	 * returned.
	 */
	public boolean parsePdfBookmarkJsonResponse(String responseStr, boolean isJsonDataForSyncOffline, ServiceClient serviceClient, boolean isOfflineSync) throws JSONException {

		JSONObject epubBookmarkJsonObject;
		int status;
		String errorCode;
		boolean retVal = false;
		String tempStamp;

		epubBookmarkJsonObject = new JSONObject(responseStr);
		status = epubBookmarkJsonObject.optInt(JSON_KEY_STATUS);
		errorCode = epubBookmarkJsonObject.optString(JSON_KEY_ERROR);
		tempStamp = epubBookmarkJsonObject.optString(JSON_KEY_TIME_STAMP, FALL_BACK_STRING_VALUE);

		if (tempStamp.equals(FALL_BACK_STRING_VALUE)) {

			try {
				tempStamp = Long.toString(epubBookmarkJsonObject.optLong(JSON_KEY_TIME_STAMP, FALL_BACK_INT_VALUE));
			} catch (Exception e) {
			}

		}
		Log.d("PDFSync", "Epubselectionparser boomarks : response = " + epubBookmarkJsonObject + " status = " + status + " errorCode = " + errorCode + " timeStamp = " + tempStamp);
		Log.d("PDFBOSync", "PdfparseBookmarkJsonResponse : status = " + status + " errorCode = " + errorCode);

		if (status == 1 && errorCode.equals("null")) {
			Log.d("PDFBOSync", "PdfparseBookmarkJsonResponse : status = " + "1");
			if (epubBookmarkJsonObject.opt(JSON_KEY_DATA) instanceof JSONObject) {

				JSONObject dataJsonObj = epubBookmarkJsonObject.optJSONObject(JSON_KEY_DATA);

				if (isJsonDataForSyncOffline) {
					dataJsonObj = dataJsonObj.optJSONObject(JSON_KEY_RESULT_OFFLINE);
					Log.d("PDFSYNC", "parsePdfBookmarkJsonResponse resultJsonObject :" + dataJsonObj);
					if(dataJsonObj==null)
					{
						Log.d("PDFSYNC", "parsePdfBookmarkJsonResponse result is null");
					}
					else
					{
					parsePdfBookmarkRecordsFromJsonArray(dataJsonObj, isJsonDataForSyncOffline, serviceClient, isOfflineSync);
					}
				} else {
				parsePdfBookmarkRecordsFromJsonArray(dataJsonObj, isJsonDataForSyncOffline, serviceClient, isOfflineSync);
				
				}

				EpubSelectionMapping.ONLINE_BOOKMARK_TIMESTAMP = tempStamp;

				retVal = true;

			}
		}
		Log.d("PDFSync", "Epubselectionparser bookmarks : not null errorcode : result = " + retVal);

		return retVal;
	}

	/**
	 * Same as parsePdfBookmarkJsonResponse, except that success stores the offline bookmark
	 * timestamp.
	 */
	public boolean parsePdfOfflineBookmarkJsonResponse(String responseStr, boolean isJsonDataForSyncOffline, ServiceClient serviceClient, boolean isOfflineSync) throws JSONException {

		JSONObject epubBookmarkJsonObject;
		int status;
		String errorCode;
		boolean retVal = false;
		String tempStamp;

		epubBookmarkJsonObject = new JSONObject(responseStr);
		status = epubBookmarkJsonObject.optInt(JSON_KEY_STATUS);
		errorCode = epubBookmarkJsonObject.optString(JSON_KEY_ERROR);
		tempStamp = epubBookmarkJsonObject.optString(JSON_KEY_TIME_STAMP, FALL_BACK_STRING_VALUE);

		if (tempStamp.equals(FALL_BACK_STRING_VALUE)) {

			try {
				tempStamp = Long.toString(epubBookmarkJsonObject.optLong(JSON_KEY_TIME_STAMP, FALL_BACK_INT_VALUE));
			} catch (Exception e) {
			}

		}

		Log.d("PDFSync", "Epubselectionparser boomarks : response = " + epubBookmarkJsonObject + " status = " + status + " errorCode = " + errorCode + " timeStamp = " + tempStamp);
		Log.d("PDFBOSync", "PdfparseBookmarkJsonResponse : status = " + status + " errorCode = " + errorCode);

		if (status == 1 && errorCode.equals("null")) {
			Log.d("PDFBOSync", "PdfparseBookmarkJsonResponse : status = " + "1");
			if (epubBookmarkJsonObject.opt(JSON_KEY_DATA) instanceof JSONObject) {

				JSONObject dataJsonObj = epubBookmarkJsonObject.optJSONObject(JSON_KEY_DATA);

				if (isJsonDataForSyncOffline) {
					dataJsonObj = dataJsonObj.optJSONObject(JSON_KEY_RESULT_OFFLINE);
					
					if(dataJsonObj==null)
					{
						Log.d("PDFSYNC", "parsePdfBookmarkJsonResponse result is null");
					}
					else
					{
					parsePdfBookmarkRecordsFromJsonArray(dataJsonObj, isJsonDataForSyncOffline, serviceClient, isOfflineSync);
					}
				} else {
				parsePdfBookmarkRecordsFromJsonArray(dataJsonObj, isJsonDataForSyncOffline, serviceClient, isOfflineSync);
				}

				EpubSelectionMapping.OFFLINE_BOOKMARK_TIMESTAMP = tempStamp;

				retVal = true;

			}
		}
		Log.d("PDFSync", "Epubselectionparser bookmarks : not null errorcode : result = " + retVal);

		return retVal;
	}

	/**
	 * Refills the shared lists from a PDF notes payload with parsePdfNotesItem and applies them
	 * through updateDBForPdfNotes. Being public, it can also be called with an already extracted
	 * result object.
	 */
	public void PdfparseNotesRecordsFromJsonArray(JSONObject highlightsJsonObject, boolean isJsonDataForSyncOffline, ServiceClient serviceClient, boolean isOfflineSync) throws JSONException {

		insertRecords = new ArrayList<EpubSelectionItem>();
		deleteRecords = new ArrayList<EpubSelectionItem>();
		updateRecords = new ArrayList<EpubSelectionItem>();

		boolean isInsertRecord = highlightsJsonObject.has("insertRecord");
		boolean isUpdateRecord = highlightsJsonObject.has("updateRecord");
		boolean isDeleteRecord = highlightsJsonObject.has("deleteRecord");

		EpubSelectionItem epubSelectionItem;
		if (isInsertRecord) {
			// Parse INSERT_RECORDS
			JSONArray insertRecordsArray = highlightsJsonObject.getJSONArray(JSON_KEY_RECORD_INSERT);
			final int numofinsertRecordsArray = insertRecordsArray.length();
			for (int i = 0; i < numofinsertRecordsArray; i++) {
				epubSelectionItem = parsePdfNotesItem(insertRecordsArray.getJSONObject(i), isJsonDataForSyncOffline, isOfflineSync);
				insertRecords.add(epubSelectionItem);
			}
		}
		if (isUpdateRecord) { // Parse UPDATE_RECORDS
			if (!highlightsJsonObject.optString("updateRecord").equals("null")) {
				JSONArray updateRecordsArray = highlightsJsonObject.getJSONArray(JSON_KEY_RECORD_UPDATE);
				final int numofupdateRecordsArray = updateRecordsArray.length();
				for (int i = 0; i < numofupdateRecordsArray; i++) {
					epubSelectionItem = parsePdfNotesItem(updateRecordsArray.getJSONObject(i), isJsonDataForSyncOffline, isOfflineSync);
					updateRecords.add(epubSelectionItem);
				}
			}
		}
		if (isDeleteRecord) { // Parse DELETE_RECORDS
			if (!highlightsJsonObject.optString("deleteRecord").equals("null")) {
				JSONArray deleteRecordsArray = highlightsJsonObject.getJSONArray(JSON_KEY_RECORD_DELETE);
				final int numofdeleteRecordsArray = deleteRecordsArray.length();
				for (int i = 0; i < numofdeleteRecordsArray; i++) {
					epubSelectionItem = parsePdfNotesItem(deleteRecordsArray.getJSONObject(i), isJsonDataForSyncOffline, isOfflineSync);
					deleteRecords.add(epubSelectionItem);
				}
			}
		}

		updateDBForPdfNotes(serviceClient, isJsonDataForSyncOffline);

	}

	/**
	 * Handles a short-form PDF notes response with the same success rule and offline result
	 * handling as the PDF bookmark methods. The online note timestamp is written both to the field
	 * and through setOnlineNoteTimestamp, including when an offline result was missing.
	 */
	public boolean parsePdfNotesJsonResponse(String highlightsJson, boolean isJsonDataForSyncOffline, ServiceClient serviceClient, boolean isOfflineSync) throws JSONException {
		JSONObject epubHighlightsJsonObject;
		int status;
		String errorCode;
		boolean retVal = false;
		String tempStamp;

		epubHighlightsJsonObject = new JSONObject(highlightsJson);
		status = epubHighlightsJsonObject.optInt(JSON_KEY_STATUS);
		errorCode = epubHighlightsJsonObject.optString(JSON_KEY_ERROR);
		tempStamp = epubHighlightsJsonObject.optString(JSON_KEY_TIME_STAMP, FALL_BACK_STRING_VALUE);

		if (tempStamp.equals(FALL_BACK_STRING_VALUE)) {

			try {
				tempStamp = Long.toString(epubHighlightsJsonObject.optLong(JSON_KEY_TIME_STAMP, FALL_BACK_INT_VALUE));
			} catch (Exception e) {
			}
		}

		Log.d("PDFSync", "epubselectionlistner : parseHighlightsJsonResponse: response = " + epubHighlightsJsonObject + "status =  " + status + " errorCode = " + errorCode + " timeStamp = "
				+ tempStamp);

		if (status == 1 && errorCode.equals("null")) {

			if (epubHighlightsJsonObject.opt(JSON_KEY_DATA) instanceof JSONObject) {

				JSONObject dataJsonObj = epubHighlightsJsonObject.optJSONObject(JSON_KEY_DATA);

				if (isJsonDataForSyncOffline) {
					dataJsonObj = dataJsonObj.optJSONObject(JSON_KEY_RESULT_OFFLINE);
					if(dataJsonObj==null)
					{
						Log.d("NewMethod", "parsePdfNotesJsonResponse result is null");
					}
					else
					{
					PdfparseNotesRecordsFromJsonArray(dataJsonObj, isJsonDataForSyncOffline, serviceClient, isOfflineSync);
					}
				} else {
					PdfparseNotesRecordsFromJsonArray(dataJsonObj, isJsonDataForSyncOffline, serviceClient, isOfflineSync);
				}

				EpubSelectionMapping.ONLINE_NOTE_TIMESTAMP = tempStamp;
				EpubSelectionMapping.setOnlineNoteTimestamp(tempStamp);

				retVal = true;
			}
		}

		Log.d("PDFSync", "epubselectionlistner : parseHighlightsJsonResponse: result = " + retVal);
		return retVal;
	}

	/**
	 * Maps one PDF note to an EpubSelectionItem of selection type 2. The position is packed into
	 * the selection range from x, y and the page width field, the page comes from notePageNumber,
	 * and the XFDF text comes from xfdfData when present. The creation date is read from the
	 * lower-case key createddate.
	 */
	public EpubSelectionItem parsePdfNotesItem(JSONObject epubBookmarkitemJsonObject, boolean isJsonDataForSyncOffline, boolean isOfflineSync) {

		EpubSelectionItem item = new EpubSelectionItem();

		String srverid = epubBookmarkitemJsonObject.optString("serverId", FALL_BACK_STRING_VALUE);
		int actualServerId = 0;

		if (!srverid.equals(FALL_BACK_STRING_VALUE)) {
			actualServerId = Integer.parseInt(srverid);

		} else {
			actualServerId = epubBookmarkitemJsonObject.optInt("serverId", FALL_BACK_INT_VALUE);

			if (actualServerId == FALL_BACK_INT_VALUE) {
				actualServerId = 0; // if no value is present in server
									// response, then Server Id is set to zero
			}

		}
		item.setServerId(actualServerId);

		String offlineId = epubBookmarkitemJsonObject.optString("offlineId", FALL_BACK_STRING_VALUE);
		String pdfselectonId=null;
		if (offlineId != null && (offlineId.equals("0")) || offlineId == "0") {
			pdfselectonId = todaysDateString();
			item.setPdfSelectionId(pdfselectonId);
		} else {
			item.setPdfSelectionId(offlineId);
		}

		String creationDate = epubBookmarkitemJsonObject.optString("createddate", FALL_BACK_STRING_VALUE);

		String damsId = epubBookmarkitemJsonObject.optString("damsId", FALL_BACK_STRING_VALUE);
		String selectionTitle = epubBookmarkitemJsonObject.optString("selectionTitle", FALL_BACK_STRING_VALUE);
		String xCoordinate = epubBookmarkitemJsonObject.optString("noteXcoordinate", FALL_BACK_STRING_VALUE);
		String yCoordinate = epubBookmarkitemJsonObject.optString("noteYcoordinate", FALL_BACK_STRING_VALUE);
		String pageWidth = epubBookmarkitemJsonObject.optString("notePageWidth", FALL_BACK_STRING_VALUE);
		String selectionText = epubBookmarkitemJsonObject.optString("noteDescription", FALL_BACK_STRING_VALUE);

		item.setSelectionType(2);
		// notePageWidth may hold one or two comma-separated values. With x 10, y 20 and "600", the
		// range is "10,20,600,200"; with "600, 800" it is "10,20,600,800". Three or more parts
		// leave the range unset, and an absent width puts the marker text into the third slot.
		String pagewidth[] = pageWidth.split(",");

		if (pagewidth.length == 1) {
			pageWidth = xCoordinate + "," + yCoordinate + "," + pagewidth[0].trim() + "," + 200;
			item.setSelectionRange(pageWidth);
		} else if (pagewidth.length == 2) {
			pageWidth = xCoordinate + "," + yCoordinate + "," + pagewidth[0].trim() + "," + pagewidth[1].trim();
			item.setSelectionRange(pageWidth);
		}

		try {
			// xfdfData is optional. Its absence only prints a stack trace and leaves the XFDF
			// unset.
			item.setXfdf(epubBookmarkitemJsonObject.getString("xfdfData"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String notePageNumberinfo = epubBookmarkitemJsonObject.optString("notePageNumber", FALL_BACK_STRING_VALUE);

		item.setStatus(1);
		item.setUpdated(true);

		item.setSelectionDisplayTitle(selectionTitle.equals(FALL_BACK_STRING_VALUE) ? null : selectionTitle);

		item.setBookId(damsId);
		item.setSelectionDisplayText(selectionText.equals(FALL_BACK_STRING_VALUE) ? null : selectionText);

		if (!offlineId.equals(FALL_BACK_STRING_VALUE)) {
			if (isJsonDataForSyncOffline) {
				item.setPdfSelectionId(offlineId);
			}
		}
		Log.e("creationDate", " creationDate " + creationDate);
		// Online dates go through updateEpubSelectionCreationDate, while offline data keeps the
		// raw string or the marker.
		item.setSelectionCreationDate(isJsonDataForSyncOffline ? creationDate : updateEpubSelectionCreationDate(creationDate));

		if (!notePageNumberinfo.equals(FALL_BACK_STRING_VALUE)) {

			try {
				float page = Float.parseFloat(notePageNumberinfo);

				item.setPage(page);
				item.setPageTag(notePageNumberinfo);
				item.setPageDisplayNo(notePageNumberinfo);
			} catch (NumberFormatException e) {
				item.setPage(0f);
			}

		}
		return item;
	}

	/**
	 * Works like the notes records method, but uses parsePdfHighLightsItem and
	 * updateDBForPdfHighlight. It also returns the parsed insert and update items, in that order.
	 * Deleted items are applied but not returned.
	 */
	public List<EpubSelectionItem> PdfparseHighLightsRecordsFromJsonArray(JSONObject highlightsJsonObject, boolean isJsonDataForSyncOffline, ServiceClient serviceClient, boolean isOfflineSync)
			throws JSONException {
		insertRecords = new ArrayList<EpubSelectionItem>();
		deleteRecords = new ArrayList<EpubSelectionItem>();
		updateRecords = new ArrayList<EpubSelectionItem>();

		List<EpubSelectionItem> highlightResponse = new ArrayList<EpubSelectionItem>();

		boolean isInsertRecord = highlightsJsonObject.has("insertRecord");
		boolean isUpdateRecord = highlightsJsonObject.has("updateRecord");
		boolean isDeleteRecord = highlightsJsonObject.has("deleteRecord");

		EpubSelectionItem epubSelectionItem;
		if (isInsertRecord) {
			// Parse INSERT_RECORDS
			JSONArray insertRecordsArray = highlightsJsonObject.getJSONArray(JSON_KEY_RECORD_INSERT);
			final int numofinsertRecordsArray = insertRecordsArray.length();
			for (int i = 0; i < numofinsertRecordsArray; i++) {
				JSONObject highlightsinfo = insertRecordsArray.getJSONObject(i);
				epubSelectionItem = parsePdfHighLightsItem(highlightsinfo, isJsonDataForSyncOffline, isOfflineSync);
				insertRecords.add(epubSelectionItem);
				highlightResponse.add(epubSelectionItem);

			}
		}
		if (isUpdateRecord) { // Parse UPDATE_RECORDS
			if (!highlightsJsonObject.optString("updateRecord").equals("null")) {
				JSONArray updateRecordsArray = highlightsJsonObject.getJSONArray(JSON_KEY_RECORD_UPDATE);
				final int numofupdateRecordsArray = updateRecordsArray.length();
				for (int i = 0; i < numofupdateRecordsArray; i++) {
					JSONObject highlightsinfo = updateRecordsArray.getJSONObject(i);
					epubSelectionItem = parsePdfHighLightsItem(highlightsinfo, isJsonDataForSyncOffline, isOfflineSync);
					updateRecords.add(epubSelectionItem);
					highlightResponse.add(epubSelectionItem);
				}
			}
		}
		if (isDeleteRecord) { // Parse DELETE_RECORDS
			if (!highlightsJsonObject.optString("deleteRecord").equals("null")) {
				JSONArray deleteRecordsArray = highlightsJsonObject.getJSONArray(JSON_KEY_RECORD_DELETE);
				final int numofdeleteRecordsArray = deleteRecordsArray.length();
				for (int i = 0; i < numofdeleteRecordsArray; i++) {
					JSONObject highlightsinfo = deleteRecordsArray.getJSONObject(i);
					epubSelectionItem = parsePdfHighLightsItem(highlightsinfo, isJsonDataForSyncOffline, isOfflineSync);
					deleteRecords.add(epubSelectionItem);
				}
			}
		}

		updateDBForPdfHighlight(serviceClient, isJsonDataForSyncOffline);

		return highlightResponse;
	}

	/**
	 * Returns the parsed highlight items instead of a flag. An empty list means failure, a missing
	 * offline result, or a payload without inserts or updates. The online highlight timestamp is
	 * set whenever data is an object, for offline data too.
	 */
	public List<EpubSelectionItem> parsePdfHighlightsJsonResponse(String highlightsJson, boolean isJsonDataForSyncOffline, ServiceClient serviceClient, boolean isOfflineSync)
			throws JSONException {
		List<EpubSelectionItem> highlightResponse = new ArrayList<EpubSelectionItem>();
		JSONObject epubHighlightsJsonObject;
		int status;
		String errorCode;
		boolean retVal = false;
		String tempStamp;

		epubHighlightsJsonObject = new JSONObject(highlightsJson);
		status = epubHighlightsJsonObject.optInt(JSON_KEY_STATUS);
		errorCode = epubHighlightsJsonObject.optString(JSON_KEY_ERROR);
		tempStamp = epubHighlightsJsonObject.optString(JSON_KEY_TIME_STAMP, FALL_BACK_STRING_VALUE);

		if (tempStamp.equals(FALL_BACK_STRING_VALUE)) {

			try {
				tempStamp = Long.toString(epubHighlightsJsonObject.optLong(JSON_KEY_TIME_STAMP, FALL_BACK_INT_VALUE));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.d("PDFSync", "epubselectionlistner : parseHighlightsJsonResponse: response = " + epubHighlightsJsonObject + "status =  " + status + " errorCode = " + errorCode + " timeStamp = "
				+ tempStamp);

		if (status == 1 && errorCode.equals("null")) {

			if (epubHighlightsJsonObject.opt(JSON_KEY_DATA) instanceof JSONObject) {

				JSONObject dataJsonObj = epubHighlightsJsonObject.optJSONObject(JSON_KEY_DATA);

				if (isJsonDataForSyncOffline) {
					dataJsonObj = dataJsonObj.optJSONObject(JSON_KEY_RESULT_OFFLINE);
					if(dataJsonObj!=null)
					{
					highlightResponse = PdfparseHighLightsRecordsFromJsonArray(dataJsonObj, isJsonDataForSyncOffline, serviceClient, isOfflineSync);
					}
					else
					{
						Log.d("NewMethod", "PdfparseHighLightsRecordsFromJsonArray result is null");
					}
				} else {
					highlightResponse = PdfparseHighLightsRecordsFromJsonArray(dataJsonObj, isJsonDataForSyncOffline, serviceClient, isOfflineSync);
				}

				EpubSelectionMapping.ONLINE_HIGHLIGHT_TIMESTAMP = tempStamp;

				retVal = true;
			}
		}

		Log.d("PDFSync", "epubselectionlistner : PdfparseHighLightsRecordsFromJsonArray: result = " + retVal);
		return highlightResponse;
	}

	/**
	 * Uses the same mapping as parsePdfNotesItem, but with selection type 1. The XFDF is read
	 * after the creation date, and both fields are optional in the same way.
	 */
	public EpubSelectionItem parsePdfHighLightsItem(JSONObject epubBookmarkitemJsonObject, boolean isJsonDataForSyncOffline, boolean isOfflineSync) {

		EpubSelectionItem item = new EpubSelectionItem();

		String srverid = epubBookmarkitemJsonObject.optString("serverId", FALL_BACK_STRING_VALUE);
		int actualServerId = 0;

		if (!srverid.equals(FALL_BACK_STRING_VALUE)) {
			actualServerId = Integer.parseInt(srverid);

		} else {
			actualServerId = epubBookmarkitemJsonObject.optInt("serverId", FALL_BACK_INT_VALUE);

			if (actualServerId == FALL_BACK_INT_VALUE) {
				actualServerId = 0; // if no value is present in server
									// response, then Server Id is set to zero
			}

		}
		item.setServerId(actualServerId);

		String offlineId = epubBookmarkitemJsonObject.optString("offlineId", FALL_BACK_STRING_VALUE);
		String pdfselectonId=null;
		if (offlineId != null && (offlineId.equals("0")) || offlineId == "0") {
			pdfselectonId = todaysDateString();
			item.setPdfSelectionId(pdfselectonId);
		} else {
			item.setPdfSelectionId(offlineId);
		}

		String creationDate = epubBookmarkitemJsonObject.optString("createddate", FALL_BACK_STRING_VALUE);

		String damsId = epubBookmarkitemJsonObject.optString("damsId", FALL_BACK_STRING_VALUE);
		String selectionTitle = epubBookmarkitemJsonObject.optString("selectionTitle", FALL_BACK_STRING_VALUE);
		String xCoordinate = epubBookmarkitemJsonObject.optString("noteXcoordinate", FALL_BACK_STRING_VALUE);
		String yCoordinate = epubBookmarkitemJsonObject.optString("noteYcoordinate", FALL_BACK_STRING_VALUE);
		String pageWidth = epubBookmarkitemJsonObject.optString("notePageWidth", FALL_BACK_STRING_VALUE);
		String selectionText = epubBookmarkitemJsonObject.optString("noteDescription", FALL_BACK_STRING_VALUE);

		item.setSelectionType(1);
		String pagewidth[] = pageWidth.split(",");

		if (pagewidth.length == 1) {
			pageWidth = xCoordinate + "," + yCoordinate + "," + pagewidth[0].trim() + "," + 200;
			item.setSelectionRange(pageWidth);
		} else if (pagewidth.length == 2) {
			pageWidth = xCoordinate + "," + yCoordinate + "," + pagewidth[0].trim() + "," + pagewidth[1].trim();
			item.setSelectionRange(pageWidth);
		}

		String notePageNumberinfo = epubBookmarkitemJsonObject.optString("notePageNumber", FALL_BACK_STRING_VALUE);

		item.setStatus(1);
		item.setUpdated(true);

		item.setSelectionDisplayTitle(selectionTitle.equals(FALL_BACK_STRING_VALUE) ? null : selectionTitle);

		item.setBookId(damsId);
		item.setSelectionDisplayText(selectionText.equals(FALL_BACK_STRING_VALUE) ? null : selectionText);

		if (!offlineId.equals(FALL_BACK_STRING_VALUE)) {

			if (isJsonDataForSyncOffline) {
				item.setPdfSelectionId(offlineId);
			}
		}

		Log.e("creationDate", " creationDate " + creationDate);
		item.setSelectionCreationDate(isJsonDataForSyncOffline ? creationDate : updateEpubSelectionCreationDate(creationDate));

		try {
			item.setXfdf(epubBookmarkitemJsonObject.getString("xfdfData"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!notePageNumberinfo.equals(FALL_BACK_STRING_VALUE)) {

			try {
				float page = Float.parseFloat(notePageNumberinfo);

				item.setPage(page);
				item.setPageTag(notePageNumberinfo);
				item.setPageDisplayNo(notePageNumberinfo);
			} catch (NumberFormatException e) {
				item.setPage(0f);
			}

		}

		return item;
	}

	/**
	 * Walks the XML with a namespace-aware pull parser and logs each start tag, end tag and text
	 * event. It keeps in textvalue the last text node that contains "pdfreader". A parse error is
	 * printed and stops the walk, keeping whatever was stored before it.
	 */
	public void parseXml(String xml) {
		ShelfItem mShelfitem = new ShelfItem();
		XmlPullParserFactory factory;
		try {
			Log.v("parsexml", "parsexml inside");
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(xml));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					Log.d(TAG, "Start document");
				} else if (eventType == XmlPullParser.START_TAG) {
					Log.d(TAG, "Start tag " + xpp.getName());
				} else if (eventType == XmlPullParser.END_TAG) {
					Log.d(TAG, "End tag " + xpp.getName());
				} else if (eventType == XmlPullParser.TEXT) {
					Log.d(TAG, "Text " + xpp.getText());
					if (xpp.getText().contains("pdfreader")) {

						textvalue = xpp.getText();
					}

				}

				eventType = xpp.next();
			}
			Log.d(TAG, "End document");

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses the given XML into a DOM document and keeps its top level nodes.
	 * 
	 * @param xml
	 */
	public void ParseXmlString(String xml) {
		try {
			Logger.debug(getClass(), "Parse XML String");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities are not resolved where the parser supports it
			try {
				// If the factory rejects either feature, the exception is printed and parsing
				// continues with the factory's default settings.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource source = new InputSource();
			source.setCharacterStream(new StringReader(xml));
			doc = builder.parse(source);
			// normalize merges adjacent text nodes, so each element's text is a single node before
			// the children are listed.
			doc.getDocumentElement().normalize();
			// The child list includes whitespace text nodes between elements, so the logged count
			// can exceed the number of elements.
			nodes_List = doc.getDocumentElement().getChildNodes();
			Logger.debug(getClass(), "Parse XML String size of the nodes are " + nodes_List.getLength());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns data.institutionId as text, or null when data has no institutionId. Malformed JSON
	 * or a response without a data object also gives null, after the stack trace is printed.
	 */
	public String checkForInstitutionalId(String responseStr) {
		try {
			JSONObject data = new JSONObject(responseStr).getJSONObject(JSON_KEY_DATA);
			if (data.has(JSON_KEY_INSTITUTION_ID)) {
				return data.getString(JSON_KEY_INSTITUTION_ID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Collects the bid of each entry in data.articlesToBeDeleted, and duplicates collapse in the
	 * set. A response without data only logs and returns an empty set. Data without
	 * articlesToBeDeleted throws JSONException from get, while a non-array value returns an empty
	 * set.
	 */
	public Set<String> parsearticlefordelete(String responseStr) throws JSONException {

		Set<String> bookList = new HashSet<String>();
		JSONObject bookSelfJsonObject;

		bookSelfJsonObject = new JSONObject(responseStr);
		if (bookSelfJsonObject.has(JSON_KEY_DATA)) {
			bookSelfJsonObject = bookSelfJsonObject.getJSONObject(JSON_KEY_DATA);
			if (bookSelfJsonObject.get("articlesToBeDeleted") instanceof JSONArray) {

				JSONArray bookListJsonArray = bookSelfJsonObject.getJSONArray("articlesToBeDeleted");

				if (null != bookListJsonArray) {
					int numOfBooks = bookListJsonArray.length();

					JSONObject bookShelfJsonObject;
					for (int i = 0; i < numOfBooks; i++) {
						bookShelfJsonObject = bookListJsonArray.getJSONObject(i);
						System.out.println("JSONParser : = bookshelfresponse = " + bookShelfJsonObject);
						bookList.add(bookShelfJsonObject.getString("bid"));
					}
				}

			}
		} else {
			Log.e("article", "article to be deleted is null");
		}
		return bookList;

	}

	/**
	 * Reads the top-level booksToBeDeleted array. Each element is turned into text, so the number
	 * 12 and the string "12" both add "12". An absent key throws JSONException, and a non-array
	 * value returns an empty set.
	 */
	public Set<String> parsemybookfordelete(String responseStr) throws JSONException {

		Set<String> bookList = new HashSet<String>();
		JSONObject bookSelfJsonObject;

		bookSelfJsonObject = new JSONObject(responseStr);

		if (bookSelfJsonObject.get("booksToBeDeleted") instanceof JSONArray) {

			JSONArray bookListJsonArray = bookSelfJsonObject.getJSONArray("booksToBeDeleted");

			if (null != bookListJsonArray) {
				int numOfBooks = bookListJsonArray.length();

				Object bookShelfJsonObject;
				for (int i = 0; i < numOfBooks; i++) {
					bookShelfJsonObject = bookListJsonArray.get(i);
					System.out.println("JSONParser : = bookshelfresponse = " + bookShelfJsonObject.toString());
					bookList.add(bookShelfJsonObject.toString());
				}
			}

		}
		return bookList;

	}

	/**
	 * This method is to parse the Syncronized catalogue
	 * 
	 * @param responseStr
	 * @return the synchronised catalogue
	 * @throws JSONException
	 */
	public SyncCatlog parserSyncCatalogue(String responseStr) throws JSONException {

		// Builds a SyncCatlog whose sync anchor is the response timestamp. When data.totalCount is
		// positive, it adds one CatalogItem for each catalogue entry through parseEbook. A data
		// object without totalCount throws JSONException.
		SyncCatlog result = new SyncCatlog();
		JSONObject jObject = new JSONObject(responseStr);

		if (jObject.has("timeStamp")) {
			result.setSyncAnchor(jObject.getString("timeStamp"));
		}

		if (jObject.has("data")) {

			JSONObject data = jObject.getJSONObject("data");
			String count = data.getString("totalCount");
			int totalCount = 0;
			// Compares the text first because getInt would throw on JSON null. For example, "null"
			// gives 0 and skips the catalogue, while 25 or "25" gives 25.
			if (null != count & !"null".equalsIgnoreCase(count)) {
				totalCount = data.getInt("totalCount");
			}
			result.setTotalCount(totalCount);
			Log.e("Json", "jsonparser totalcount=" + totalCount);
			if (totalCount > 0) {
				JSONArray catalog = data.getJSONArray("catalogue");
				int numofbook = catalog.length();
				JSONObject object = null;
				for (int i = 0; i < numofbook; i++) {
					object = catalog.getJSONObject(i);
					// Each catalogue entry must be an object, or getJSONObject throws and the
					// whole sync parse fails.
					result.getBooklist().add(parseEbook(object, true));
				}
			}
		}

		return result;
	}

	/**
	 * This method is to parse the E-book
	 * 
	 * @param bookShelfJsonObject
	 * @param isInsert
	 * @return the catalog item filled from the JSONMapper annotated fields
	 * @throws JSONException
	 */
	public CatalogItem parseEbook(JSONObject bookShelfJsonObject, boolean isInsert) throws JSONException {
		// Creates a CatalogItem by reflection and fills each declared field that carries a
		// JSONMapper whose tag appears in the object, converting by the mapper's value type.
		// Fields whose tag is absent keep their initial values. An IllegalAccessException is
		// printed and returns the partly filled item, and an InstantiationException returns null.
		// JSON type errors for decimal, text or array fields propagate as JSONException.
		if (null == bookShelfJsonObject)
			return null;
		CatalogItem bookShelfItem = null;
		try {
			bookShelfItem = CatalogItem.class.newInstance();
			Field[] beanfields = CatalogItem.class.getDeclaredFields();
			for (Field feild : beanfields) {
				Annotation annotations[] = feild.getAnnotations();
				final int len = annotations.length;
				// setAccessible lets the loop write private fields of CatalogItem.
				feild.setAccessible(true);
				for (int i = 0; i < len; i++) {
					Annotation annotation = annotations[i];
					if (annotation instanceof JSONMapper) {
						JSONMapper jsonMapper = (JSONMapper) annotation;
						String JsonTag = jsonMapper.tagName();
						if (bookShelfJsonObject.has(JsonTag)) {
							// value types: 1 number, 2 decimal, 0 text, 3 JSON array
							if (jsonMapper.valueType() == 1) {
								// Integer fields fall back to 0 when the value is not numeric, so
								// "abc" stores 0 instead of failing.
								int value = 0;
								try {
									value = bookShelfJsonObject.getInt(JsonTag);
								} catch (Exception e) {
								}
								feild.setInt(bookShelfItem, value);
							} else if (jsonMapper.valueType() == 2) {
								// Decimal fields use getDouble, which throws for non-numeric text
								// and aborts the whole item.
								feild.setDouble(bookShelfItem, bookShelfJsonObject.getDouble(JsonTag));
							} else if (jsonMapper.valueType() == 0) {
								String value = "";
								// published_date is converted with the same converter as the shelf
								// parsers, so it can be stored as null when the text does not
								// parse.
								if (JsonTag.equalsIgnoreCase("published_date")) {
									String publisheddate = bookShelfJsonObject.getString(JsonTag);
									String convertedpubdate = convertToOtherformat(publisheddate);
									value = convertedpubdate;
								} else {
									value = bookShelfJsonObject.getString(JsonTag);
								}

								feild.set(bookShelfItem, value);
							} else if (jsonMapper.valueType() == 3) {

								// Array-typed fields are not set themselves. Each info object's
								// arrays are joined by commas into additional info, so
								// {"Language":["en","fr"]} gives "en,fr".
								JSONArray additionInfoJsonArray = bookShelfJsonObject.getJSONArray(JsonTag);

								final int listeslength = additionInfoJsonArray.length();

								for (int listvalue = 0; listvalue < listeslength; listvalue++) {
									JSONObject infoObject = additionInfoJsonArray.getJSONObject(listvalue);
									Iterator<String> iterator = infoObject.keys();

									while (iterator.hasNext()) {
										String key = iterator.next();
										JSONArray jSONArray = infoObject.getJSONArray(key);
										String value = null;
										int length = jSONArray.length();
										for (int arrayval = 0; arrayval < length; arrayval++) {

											if (value != null)
												value += ",";

											value = (value == null ? "" : value) + jSONArray.getString(arrayval);

										}

										bookShelfItem.addAdditionalInfo(key, value);

									}
								}

							}

						}

					}
				}
			}

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		return bookShelfItem;
	}

	/**
	 * Parses the text with the first pattern and formats the resulting date with the second. Text
	 * that does not match the first pattern prints the stack trace and returns null.
	 */
	public String convertToOtherformat(String dateval) {

		Date date1 = null;
		SimpleDateFormat mySimpleDateFormatter = new SimpleDateFormat("mm/dd/yyyy");
		SimpleDateFormat mySimpleDateFormatter1 = new SimpleDateFormat("yyyy-mm-dd");
		try {
			date1 = mySimpleDateFormatter.parse(dateval);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date1 == null ? null : mySimpleDateFormatter1.format(date1);

	}

	/**
	 * Turns text of the form year-month-day into epoch milliseconds as text, taken at midnight of
	 * that day in the default time zone. Text that does not parse gives the current time instead.
	 */
	public String convertTotimestamp(String dateval) {

		Date date1 = null;
		SimpleDateFormat mySimpleDateFormatter = new SimpleDateFormat("yyyy-MM-dd");

		try {
			date1 = mySimpleDateFormatter.parse(dateval);

			return date1.getTime() + "";
		} catch (ParseException e) {
			date1 = new Date();
			e.printStackTrace();
		}
		return date1.getTime() + "";

	}

	/**
	 * Reads the whole response body at the URL into memory and returns its bytes. A malformed URL
	 * or any IOException returns null, and an opened connection is disconnected in the finally
	 * block.
	 */
	public byte[] downloadFile(String url) {
		URL epubDownloadURL;
		HttpURLConnection conn = null;
		try {
			epubDownloadURL = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();

			return null;
		}
		try {
			conn = (HttpURLConnection) epubDownloadURL.openConnection();
			conn.setDoInput(true);
			conn.connect();
			// HttpURLConnection throws IOException from getInputStream for HTTP error statuses, so
			// those responses also return null.
			InputStream fin = conn.getInputStream();

			ByteArrayOutputStream outs = new ByteArrayOutputStream();
			int bdata;
			while (true) {
				bdata = fin.read();
				if (bdata == -1) {
					break;
				}
				outs.write(bdata);
			}
			outs.flush();
			outs.close();
			fin.close();
			return outs.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * This method is to write the file
	 * 
	 * @param body
	 * @param id
	 * @param context
	 * @return the path of the written file, or an empty string on failure
	 */
	private String writeToFile(String body, String id, Context context) {
		// Writes body as text in the default charset to a file named id plus ".ipef", inside an
		// "ief" folder below a fixed path in the app's external files directory. Folders are
		// created as needed, and the file's path is returned.
		String path = context.getExternalFilesDir(null) + "/Android/data/com.example.android.ebookstore/ebooks/";
		File opffile = new File(path + File.separator + "ief" + File.separator);
		if (!opffile.exists()) {

			System.out.println("Directory not found: creating..");

			opffile.mkdirs();

		} else {
			System.out.println("Directory found: ..");
		}
		try {

			File rootFile = new File(opffile, id + ".ipef");

			// createNewFile does nothing when the file exists, and FileOutputStream then truncates
			// it, so a repeat call with the same id replaces the earlier content.
			rootFile.createNewFile();
			FileOutputStream fileOutputStream = new FileOutputStream(rootFile);
			try {
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fileOutputStream);
				myOutWriter.append(body);

				myOutWriter.close();
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}
			// If the folder could not be created, the file calls throw IOException and the method
			// returns an empty string.
			return opffile + File.separator + id + ".ipef";
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}
		return "";
	}

	/**
	 * This method id to get the Download url error
	 * 
	 * @return downloadUrlError
	 */
	public String getDownloadUrlError() {
		return downloadUrlError;
	}

	/**
	 * This method is to parse teh CP Download url
	 * 
	 * @param responseStr
	 * @param shelfItem
	 * @param context
	 * @return the path of the written file, or an empty string
	 * @throws JSONException
	 */
	public String parseCPDownloadURL(String responseStr, ShelfItem shelfItem, Context context) throws JSONException {

		// Requires a status key, because getInt throws otherwise. It then treats data as file
		// content: text other than "null" is written with writeToFile under the item's id, scanned
		// by parseXml, and the written path is returned. No data, or JSON null data, returns "".
		JSONObject cpJsonObject;
		int status;

		cpJsonObject = new JSONObject(responseStr);
		status = cpJsonObject.getInt(JSON_KEY_STATUS2);

		if (cpJsonObject.has(JSON_KEY_DATA)) {
			String file = cpJsonObject.getString(JSON_KEY_DATA);
			System.out.println("fileContent :" + file);
			if (null != file && !file.equals("null")) {
				String filePath = writeToFile(file, shelfItem.getId(), context);
				parseXml(file);
				return filePath;

			}
		}

		return "";
	}

	/**
	 * Needs s and timeStamp to be present; their values are discarded, so reading them acts as a
	 * format check. Every category is added in array order except those named "Collection" in any
	 * letter case.
	 */
	public Categories parseCategories(String categoryJson) throws JSONException {
		JSONObject categJsonObject;

		categJsonObject = new JSONObject(categoryJson);
		categJsonObject.getInt(JSON_KEY_STATUS);// status
		categJsonObject.getString(JSON_KEY_TIME_STAMP);// timestamp

		JSONArray categoryArray = categJsonObject.getJSONArray(JSON_KEY_DATA);
		int numOfCat = 0;
		if (null != categoryArray) {
			numOfCat = categoryArray.length();
		}

		Category category;
		JSONObject categoryJsonObject;
		Categories categories = new Categories();

		for (int i = 0; i < numOfCat; i++) {
			categoryJsonObject = categoryArray.getJSONObject(i);
			String categoryName = categoryJsonObject.getString("categoryName");
			if (!categoryName.equalsIgnoreCase("Collection")) {
				category = parseCategory(categoryJsonObject);
				categories.getCategories().add(category);
			}

		}

		return categories;
	}

	/**
	 * cid, categoryName and parentCategoryId are all required. An entry missing one throws and
	 * aborts parseCategories.
	 */
	public Category parseCategory(JSONObject catJsonObject) throws JSONException {

		String categoryId = catJsonObject.getString("cid");
		String categoryName = catJsonObject.getString("categoryName");
		String parentCategoryId = catJsonObject.getString("parentCategoryId");

		return new Category(categoryId, categoryName, parentCategoryId);
	}

	/**
	 * This method is to parse the Deregister Login ID
	 * 
	 * @param response
	 * @return true when the sign out succeeded
	 * @throws BookstoreException
	 */
	public boolean parseDeregisterResponse(String response) throws BookstoreException {

		// Any positive s counts as signed out. Zero or a negative value throws BookstoreException,
		// and bad JSON or a missing s is wrapped into BookstoreException too.
		JSONObject jObject;

		try {

			jObject = new JSONObject(response);

			if (jObject.getInt(JSON_KEY_STATUS) > 0) {
				return true;
			} else {
				throw new BookstoreException("Signout Failed");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e);
		}

	}

	/**
	 * This method is to parse the DownLoadUrl
	 * 
	 * @param responseStr
	 * @param dbController
	 *            dbController
	 * @param shelfItem
	 *            shelfItem
	 * @return the download url, or null when the status is not positive
	 * @throws JSONException
	 */
	public String parseDownloadURL(String responseStr, Storage dbController, ShelfItem shelfItem) throws JSONException {

		// Before the status is checked, a bk value other than "null" is saved on the item and in
		// the books table, so the key is stored even when no URL is returned. A positive s returns
		// the data text; otherwise the method returns null.
		JSONObject downloadURLJsonObject;
		int status;

		downloadURLJsonObject = new JSONObject(responseStr);
		status = downloadURLJsonObject.getInt(JSON_KEY_STATUS);

		if (downloadURLJsonObject.has(JSON_KEY_PASSWORD)) {
			String password = downloadURLJsonObject.getString(JSON_KEY_PASSWORD);
			if (null != password && !password.equals("null")) {
				shelfItem.setEncKey(password);
				dbController.updateBooksTableEnc(shelfItem);
			}

		}

		// e must be present, since getString throws when it is absent. Its text, which is "null"
		// for JSON null, is kept for getDownloadUrlError.
		if (downloadURLJsonObject.getString(JSON_KEY_ERROR) != null) {
			downloadUrlError = downloadURLJsonObject.getString(JSON_KEY_ERROR);
		}

		if (status > 0) {
			return downloadURLJsonObject.getString(JSON_KEY_DATA);
		}
		return null;
	}

	/**
	 * This method is to parse the MyInstitutionBooks Json
	 * 
	 * @param responseStr
	 * @return the institution bookshelf
	 * @throws JSONException
	 */

	public Mybookshelf parseMyInstitutionBooks(String responseStr) throws JSONException {
		// Parses an institution entitlement response into a Mybookshelf. Each entry is built by
		// parseInstitutionBookshelf, and its state decides whether it is returned and linked in
		// storage, or deleted from storage. Entries with unknown formats are dropped, and needing
		// mDBController ties this to the Context constructor.
		Mybookshelf result = new Mybookshelf();

		JSONObject jObject = new JSONObject(responseStr);

		if (jObject.has("timeStamp")) {
			result.setSyncAnchor(jObject.getString("timeStamp"));
		}
		// Either key opens this block, but all four values are then read with getString, so a
		// response having only one of them throws JSONException.
		if (jObject.has("entitlementEndPoint") || jObject.has("institutionId")) {
			String entitlementnEndPoint = jObject.getString("entitlementEndPoint");
			String siteCode = jObject.getString("siteCode");
			String userId = jObject.getString("userId");
			String inst = jObject.getString("institutionId");

			if (jObject.get("data") instanceof JSONArray) {

				JSONArray catalog = jObject.getJSONArray("data");
				int numofbook = catalog.length();
				JSONObject object = null;
				for (int i = 0; i < numofbook; i++) {
					object = catalog.getJSONObject(i);
					ShelfItem bookItem = parseInstitutionBookshelf(object, false, entitlementnEndPoint);

					if (bookItem != null) {

						// Books in state "insert" are returned with download status 7, the
						// response's user and institution ids and account id "0". Their
						// entitlement endpoint and site code are linked in storage, and a failure
						// there is only printed. Books in state "delete" are removed from storage
						// and not returned; other states are ignored.
						if (bookItem.getState().equals("insert")) {
							bookItem.setDownloadStatus(7);
							bookItem.setUserId(userId);
							bookItem.setInstitutionID(inst);bookItem.setAccountId("0");
							int b = bookItem.getFormat();

							Log.d("JSONParser", "NAME : " + bookItem.getName() + "  Format :- " + b);

							result.getBooklist().add(bookItem);

							try {
								int added = mDBController.addIpeftoBook(bookItem.getId(), entitlementnEndPoint, siteCode);
								Log.d("mDBController", bookItem.getFormat() + "  -  " + added);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (bookItem.getState().equals("delete")) {
							mDBController.deleteBookshelfBook(bookItem.getId());

						}
					}
				}

				// Logs each returned name. The list holds only the inserted books.
				for (Object bookEntry : result.getBooklist()) {
					Log.d("JSONParser", "BookName : " + ((ShelfItem) bookEntry).getName());
				}
			}
		}

		return result;
	}

	/**
	 * Parses a personal bookshelf response. data must exist, because get throws otherwise, and a
	 * non-array value yields an empty shelf. Each entry goes through parseBookshlef and is marked
	 * with download status 7, so one bad entry fails the whole call.
	 */
	public Mybookshelf parserMyBookshelf(String responseStr) throws JSONException {
		Mybookshelf result = new Mybookshelf();
		JSONObject jObject = new JSONObject(responseStr);

		if (jObject.has("timeStamp")) {
			result.setSyncAnchor(jObject.getString("timeStamp"));
		}

		if (jObject.get("data") instanceof JSONArray) {

			JSONArray catalog = jObject.getJSONArray("data");
			int numofbook = catalog.length();
			JSONObject object = null;
			for (int i = 0; i < numofbook; i++) {

				object = catalog.getJSONObject(i);

				ShelfItem bookItem = parseBookshlef(object, false);
				bookItem.setDownloadStatus(7);
				result.getBooklist().add(bookItem);

			}
		}

		return result;
	}

	/**
	 * Parses the articles response. The list is read from data.articles, and each entry goes
	 * through parseArticle and gets download status 7. Missing data or a non-array articles value
	 * returns an empty shelf with only the sync anchor, while a missing articles key throws from
	 * get.
	 */
	public Mybookshelf parserMyArticle(String responseStr) throws JSONException {
		System.out.println("Testing_1234-->  json == " + responseStr.toString());
		Mybookshelf result = new Mybookshelf();
		JSONObject jObject = new JSONObject(responseStr);

		if (jObject.has("timeStamp")) {
			System.out.println("Json_check-->  timestamp == " + jObject.getString("timeStamp"));
			result.setSyncAnchor(jObject.getString("timeStamp"));
		}

		if (jObject.has("success")) {
			System.out.println("Testing_1234-->  success == " + jObject.getString("success"));

		}

		if (jObject.has("data")) {
			JSONObject bookshlefdata = jObject.getJSONObject("data");
			System.out.println("Testing_1234--> data json " + bookshlefdata.toString());
			if (bookshlefdata.get("articles") instanceof JSONArray) {
				System.out.println("Testing_1234--> inside bookshelf ");
				JSONArray catalog = bookshlefdata.getJSONArray("articles");
				if (catalog.length() == 0) {
					System.out.println("Testing_1234-->  success == " + catalog.length());
				}

				if (catalog != null) {
					int numofbook = catalog.length();
					JSONObject object = null;
					for (int i = 0; i < numofbook; i++) {

						object = catalog.getJSONObject(i);

						ShelfItem bookItem = parseArticle(object, false);
						bookItem.setDownloadStatus(7);
						result.getBooklist().add(bookItem);

					}
				}

			} else {
				Log.d("Testing_1234-->", "bookshlef is not available");
			}
		} else {
			Log.d("Testing_1234-->", "data is not available");
		}

		return result;
	}

	/**
	 * Works like parserMyArticle, but reads data.issues and builds each entry with parseIssues.
	 */
	public Mybookshelf parserMyIssues(String responseStr) throws JSONException {
		System.out.println("Testing_1234-->  json == " + responseStr.toString());
		Mybookshelf result = new Mybookshelf();
		JSONObject jObject = new JSONObject(responseStr);

		if (jObject.has("timeStamp")) {
			System.out.println("Json_check-->  timestamp == " + jObject.getString("timeStamp"));
			result.setSyncAnchor(jObject.getString("timeStamp"));
		}

		if (jObject.has("success")) {
			System.out.println("Testing_1234-->  success == " + jObject.getString("success"));

		}

		if (jObject.has("data")) {
			JSONObject bookshlefdata = jObject.getJSONObject("data");
			System.out.println("Testing_1234--> data json " + bookshlefdata.toString());
			if (bookshlefdata.get("issues") instanceof JSONArray) {
				System.out.println("Testing_1234--> inside bookshelf ");
				JSONArray catalog = bookshlefdata.getJSONArray("issues");
				if (catalog.length() == 0) {
					System.out.println("Testing_1234-->  success == " + catalog.length());
				}

				if (catalog != null) {
					int numofbook = catalog.length();
					JSONObject object = null;
					for (int i = 0; i < numofbook; i++) {

						object = catalog.getJSONObject(i);

						ShelfItem bookItem = parseIssues(object, false);
						bookItem.setDownloadStatus(7);
						result.getBooklist().add(bookItem);

					}
				}

			} else {
				Log.d("Testing_1234-->", "bookshlef is not available");
			}
		} else {
			Log.d("Testing_1234-->", "data is not available");
		}

		return result;
	}

	/**
	 * This method is to parser the Authentication Response
	 * 
	 * @param loginResponse
	 * @return the auth settings with the user id
	 * @throws BookstoreException
	 */
	public AuthSettings parserLoginResponse1(String loginResponse) throws BookstoreException {
		// Reads status from "status", or from "s" when that is absent. Below 1 the credentials are
		// rejected, and 2 raises the localized device-limit message from resources, which needs
		// the Context constructor. Otherwise data must exist, and the returned settings carry only
		// the top-level userid. JSON errors become the generic message "Login attempt failed".
		System.out.println("inside jsonparser ParserLoginResponse in  BookstoreClient");

		try {
			debug("AuthSettings Response :-" + loginResponse);
			System.out.println("inside try jsonparser ParserLoginResponse in  BookstoreClient");

			JSONObject jObject = new JSONObject(loginResponse);
			System.out.println("inside try jsonparser response ParserLoginResponse in  BookstoreClient" + jObject);
			int status;

			if (jObject.has("status")) {
				status = (jObject.getInt("status"));

				System.out.println("inside if jsonparser ParserLoginResponse in  BookstoreClient" + status);

			} else {
				status = (jObject.getInt("s"));
				System.out.println("inside else jsonparser ParserLoginResponse in  BookstoreClient" + status);
			}
			if (jObject.has("timeStamp")) {
				Log.d("TimeStamp", "Server TimeStamp - " + jObject.getString("timeStamp"));
			}
			if (status < 1) {
				throw new BookstoreException("Invalid user credentials");
			}
			if (status == 2) {
				throw new BookstoreException(mContext.getResources().getString(R.string.max_device_limit_exceeded));
			}
			System.out.println("inside else second   BookstoreClient" + loginResponse);
			// data is read here only as a presence check; its value is just logged.
			String data = jObject.getString("data");
			System.out.println("inside else third jsonparser ParserLoginResponse in  BookstoreClient" + data);
			AuthSettings authSettings = new AuthSettings();

			authSettings.setuId(jObject.getString("userid"));
			Log.v("loginUserId", "++++++" + authSettings.getuId());

			return authSettings;

		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException("Login attempt failed");
		}

	}

	/**
	 * Status may be a number or a boolean under "s": true becomes 1 and false becomes 0, which is
	 * rejected. The user id comes from data.id and the account status from data.accountstatus, and
	 * the login timestamp is the top-level timeStamp or null. The insights tenant and site ids are
	 * copied only when the tenant id is present, and then the site id is required. Status 2 gives
	 * the fixed device-limit message.
	 */
	public AuthSettings parserLoginResponse(String loginResponse) throws BookstoreException {
		try {
			debug("AuthSettings Response :-" + loginResponse);
			JSONObject jObject = new JSONObject(loginResponse);
			int status;
			if (jObject.has("status")) {
				status = (jObject.getInt("status"));
			} else {
				try {
					status = (jObject.getInt("s"));
				} catch (Exception e) {
					status = (jObject.getBoolean("s")) ? 1 : 0;
				}

			}
			String timestamp = null;
			if (jObject.has("timeStamp")) {
				timestamp = jObject.getString("timeStamp");
			}
			if (status < 1) {
				throw new BookstoreException("Invalid user credentials");
			}
			if (status == 2) {
				throw new BookstoreException("Maximum device limit exceeded !");
			}
			// data JSON Object
			JSONObject data = jObject.getJSONObject(JSON_KEY_DATA);
			AuthSettings authSettings = new AuthSettings();
			authSettings.setuId(data.getString(JSON_KEY_ID));
			authSettings.setAccountStatus(data.getString(JSON_KEY_ACCOUNTSTATUS));
			authSettings.setLoginTimeStamp(timestamp);

			if (data.has(JSON_INSIGHTS_TENANTID)) {
				authSettings.setInsightsTenantId(data.getString(JSON_INSIGHTS_TENANTID));
				authSettings.setInsightsSiteId(data.getString(JSON_INSIGHTS_SITEID));
			}

			return authSettings;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e);
		}
	}

	/**
	 * This method is to parse the Authentication Response for Registration
	 * 
	 * @param responseStr
	 * @return the auth settings with the user id
	 * @throws BookstoreException
	 */
	public AuthSettings parserCreateAccountResponse(String responseStr) throws BookstoreException {
		// An s below 1 throws with the server's e text as the message; otherwise data.uid becomes
		// the user id. Any JSON error, including a missing e on failure, becomes a
		// BookstoreException wrapping the JSONException.
		AuthSettings authSettings;
		try {
			debug("AuthSettings Response :-" + responseStr);
			JSONObject jObject = new JSONObject(responseStr);
			int status = jObject.getInt("s");
			if (status < 1)
				throw new BookstoreException(jObject.getString("e"));
			// data JSON Object
			JSONObject data = jObject.getJSONObject("data");
			authSettings = new AuthSettings();
			authSettings.setuId(data.getString(JSON_KEY_UID));
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e);
		}
		return authSettings;
	}

}
