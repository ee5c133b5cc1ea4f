package com.zendanor.client.android.bookstore;
import android.content.Context;
import android.content.pm.PackageManager;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BookStore application server client.
 */
public class BookstoreClient implements ServiceClient {

	private Object appVersion = "3.3.0.1";
	private Context context;
	private static int bookId;

	/**
	 * Set to false at the start of each of the three record builders and to true only when all
	 * three arrays end up empty. If a builder fails partway, it stays false.
	 */
	private boolean isHighlightEmptyRequest = false;
	/**
	 * X1, Y1, X2 and Y2 keep the coordinates from the last parsed selection range. When an item's
	 * range is "0" they are not reset, so they still hold the previous item's values.
	 */
	private String X1;
	private String X2;
	private String Y1;
	private String Y2;

	private String androidDeviceId;
	private String locale;
	private GoogleVersionPreferences mGooglePreferences;

	/**
	 * Here a SelectionType is only passed on to getTimeStamp or getPDFTimeStamp to choose which
	 * last-sync time goes in a request.
	 */
	private enum SelectionType {
		ONLINE_BOOKMARK,
		ONLINE_HIGHLITES,
		OFFLINE_BOOKMARK,
		OFFLINE_HIGHLITES,
		NONE,
		OFFLINE_PDF_BOOKMARK,
		ONLINE_PDF_BOOKMARK,
		ONLINE_PDF_HIGHLIGHTS,
		OFFLINE_PDF_HIGHLIGHTS,
		ONLINE_PDF_NOTES,
		OFFLINE_PDF_NOTES,

	}

	/**
	 * Generates JSON request for sending offline PDF HighLight request to
	 * server
	 * 
	 * @param shelfData
	 * 
	 * @return Returns the Highlight data, or null on error
	 */

	private JSONObject createHighlightPDFRequest(ShelfItem shelfData) {
		// Each item goes into at most one array. A serverId of 0 means insert, whatever the
		// status. A serverId above 0, not updated and status 1 means update. Status 0 with a
		// serverId above 0 means delete. Any other item is left out.
		List<EpubSelectionItem> offlineSelectionList = getAllPdfHighLightForBook(shelfData.getId());

		try {
			JSONObject tracking = null;
			isHighlightEmptyRequest = false;
			JSONObject jsonObject = new JSONObject();
			JSONArray insertJsonArray = new JSONArray();
			JSONArray updateJsonArray = new JSONArray();
			JSONArray deleteJsonArray = new JSONArray();
			// A null list counts as empty. The result then has three empty arrays and
			// isHighlightEmptyRequest becomes true.
			int arraySize = offlineSelectionList == null ? 0 : offlineSelectionList.size();
			for (int i = 0; i < arraySize; i++) {
				tracking = new JSONObject();
				final EpubSelectionItem selectionItem = offlineSelectionList.get(i);

				// Selection range has the form "(x1, y1, x2, y2)"
				final String hilightValue = selectionItem.getSelectionRange();
				// "0" means no range. Any other value needs at least four comma-separated parts,
				// or the index throws and the catch below returns null. For example, "(10, 20, 30,
				// 40)" gives X1 "10", Y1 "20", X2 "30" and Y2 "40".
				if (!hilightValue.equals("0")) {
					final String[] parts = hilightValue.split(",");
					X1 = parts[0].trim();
					if (X1.contains("("))
						X1 = X1.replace("(", "").trim();
					Y1 = parts[1].trim();
					X2 = parts[2].trim();
					Y2 = parts[3].trim();
					if (Y2.contains(")"))
						Y2 = Y2.replace(")", "").trim();
				}
				String damsid = null;
				// damsId is the book id up to its first underscore, so "1234_5" gives "1234". An
				// id with no underscore is used whole.
				if (!selectionItem.getBookId().contains("_")) {
					damsid = selectionItem.getBookId();
				} else {
					damsid = selectionItem.getBookId().substring(0, selectionItem.getBookId().indexOf("_"));
				}
				tracking.put("damsId", damsid);
				String offlineid = null;
				if (selectionItem.getServerId() == 0) {
					offlineid =
							selectionItem.getPdfSelectionId() == null ? Integer.toString(selectionItem.getSelectionId()) : selectionItem.getPdfSelectionId();
					tracking.put("offlineId", offlineid);
					tracking.put("userId", mGooglePreferences.getuId());
					if (selectionItem.getPageDisplayNo() != null) {
						tracking.put(OfflinePDFHighlight.pageNumber, selectionItem.getPageDisplayNo());
					}
					tracking.put(OfflinePDFHighlight.startCood, "");
					tracking.put(OfflinePDFHighlight.width, "");
					tracking.put(OfflinePDFHighlight.height, "");
					// Display text and color must not be null. isEmpty would throw, and the catch
					// turns that into a null return.
					if (!selectionItem.getSelectionDisplayText().isEmpty()) {
						tracking.put(OfflinePDFHighlight.highlightText, selectionItem.getSelectionDisplayText());
					}
					tracking.put(OfflinePDFHighlight.highlightWordCount, "0");
					if (!selectionItem.getSelectionColor().isEmpty()) {
						tracking.put(OfflinePDFHighlight.highlightColor, selectionItem.getSelectionColor());
					}
					tracking.put(OfflinePDFHighlight.noteText, "");
					tracking.put(OfflinePDFHighlight.noteTitle, "");
					tracking.put(OfflinePDFHighlight.type, "highlight");
					tracking.put(OfflinePDFHighlight.tag, "");
					tracking.put(OfflinePDFHighlight.origin, "OFFLINE_ANDROID");
					tracking.put(OfflinePDFHighlight.offlineHighlightId, "");
					tracking.put("version", "2.0");
					tracking.put("source", "OFFLINE_ANDROID");
					tracking.put(EpubSelectionMapping.XFDF, selectionItem.getXfdf());
					tracking.put("serverId", selectionItem.getServerId());
					tracking.put("createdDate", selectionItem.getSelectionCreationDate());
					tracking.put("modifiedDate", "");
					insertJsonArray.put(tracking);
				} else if (selectionItem.getServerId() > 0 && !selectionItem.getUpdated() && selectionItem.getStatus() == 1) {

					tracking.put("offlineId", selectionItem.getPdfSelectionId() == null ? Integer.toString(selectionItem.getSelectionId()) : selectionItem
							.getPdfSelectionId());
					tracking.put("userId", mGooglePreferences.getuId());
					if (selectionItem.getPageDisplayNo() != null) {
						tracking.put(OfflinePDFHighlight.pageNumber, selectionItem.getPageDisplayNo());
					}
					tracking.put(OfflinePDFHighlight.startCood, "");
					tracking.put(OfflinePDFHighlight.width, "");
					tracking.put(OfflinePDFHighlight.height, "");
					if (!selectionItem.getSelectionDisplayText().isEmpty()) {
						tracking.put(OfflinePDFHighlight.highlightText, selectionItem.getSelectionDisplayText());
					}
					tracking.put(OfflinePDFHighlight.highlightWordCount, "0");
					if (!selectionItem.getSelectionColor().isEmpty()) {
						tracking.put(OfflinePDFHighlight.highlightColor, selectionItem.getSelectionColor());
					}
					tracking.put(OfflinePDFHighlight.noteText, "");
					tracking.put(OfflinePDFHighlight.noteTitle, "");
					tracking.put(OfflinePDFHighlight.type, "highlight");
					tracking.put(OfflinePDFHighlight.tag, "");
					tracking.put(OfflinePDFHighlight.origin, "OFFLINE_ANDROID");
					tracking.put(OfflinePDFHighlight.offlineHighlightId, "");
					tracking.put("version", "2.0");
					tracking.put("source", "OFFLINE_ANDROID");
					tracking.put(EpubSelectionMapping.XFDF, selectionItem.getXfdf());
					tracking.put("serverId", selectionItem.getServerId());
					tracking.put("createdDate", selectionItem.getSelectionCreationDate());
					tracking.put("modifiedDate", "");
					updateJsonArray.put(tracking);

				} else if (selectionItem.getStatus() == 0 && selectionItem.getServerId() > 0) {
					// A delete record carries only damsId and serverId, with serverId as a string.
					// Insert and update records put serverId as a number.
					tracking.put("serverId", Integer.toString(selectionItem.getServerId()));
					deleteJsonArray.put(tracking);
				}
			}
			jsonObject.put("insertRecord", insertJsonArray);
			jsonObject.put("updateRecord", updateJsonArray);
			jsonObject.put("deleteRecord", deleteJsonArray);
			isHighlightEmptyRequest =
					(insertJsonArray.length() == 0 && updateJsonArray.length() == 0 && deleteJsonArray.length() == 0) ? true : false;
			return jsonObject;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;

	}

	/**
	 * Generates the insert, update and delete records for the offline EPUB
	 * highlights and notes of a book
	 * 
	 * @param shelfItem
	 *            shelf item
	 * @return Returns the highlight records
	 * @throws JSONException
	 */
	private JSONObject createHighlightRequest(ShelfItem shelfItem) throws JSONException {

		JSONObject jsonObject = null;
		// Same routing as the PDF highlight builder, but JSONException is not caught here. It
		// propagates to the caller.
		List<EpubSelectionItem> OfflineSelectionList = getAllEpubNotesAndHighlights(shelfItem.getId());
		isHighlightEmptyRequest = false;
		jsonObject = new JSONObject();

		JSONArray insertJsonArray = new JSONArray();
		JSONArray updateJsonArray = new JSONArray();
		JSONArray deleteJsonArray = new JSONArray();
		int arraySize = OfflineSelectionList == null ? 0 : OfflineSelectionList.size();
		for (int i = 0; i < arraySize; i++) {

			JSONObject tracking = null;
			tracking = new JSONObject();
			EpubSelectionItem selectionItem = OfflineSelectionList.get(i);
			String damsid = null;
			if (!selectionItem.getBookId().contains("_")) {
				damsid = selectionItem.getBookId();
			} else {
				damsid = selectionItem.getBookId().substring(0, selectionItem.getBookId().indexOf("_"));
			}
			if (selectionItem.getServerId() == 0) {
				tracking.put("damsId", damsid);
				tracking.put("serverId", selectionItem.getServerId());
				tracking.put("highlightValue", selectionItem.getSelectionRange());
				tracking.put("highlightText", selectionItem.getSelectionDisplayText());
				tracking.put(EpubSelectionMapping.COLOR_CODE, selectionItem.getSelectionColor());
				tracking.put("opfId", selectionItem.getOpfId());
				tracking.put("offlineId", Integer.toString(selectionItem.getSelectionId()));
				tracking.put("origin", "OFFLINE");
				tracking.put("createdDate", selectionItem.getSelectionCreationDate());
				// org.json drops a key whose value is null, so modifiedDate is absent from insert
				// records.
				tracking.put("modifiedDate", null);
				tracking.put("selectionTitle", selectionItem.getSelectionDisplayTitle());
				// Selection type 1 is sent as "H". Type 2 is sent as "N" together with its note
				// text. Any other value is sent as "SB".
				if (selectionItem.getSelectionType() == 1) {
					tracking.put("type", "H");
				} else if (selectionItem.getSelectionType() == 2) {
					tracking.put("type", "N");
					tracking.put("noteText", selectionItem.getSelectionNotes());
				} else {
					tracking.put("type", "SB");
				}
				insertJsonArray.put(tracking);
			} else if (selectionItem.getServerId() > 0 && !selectionItem.getUpdated() && selectionItem.getStatus() == 1) {
				tracking.put("opfId", selectionItem.getOpfId());
				tracking.put("damsId", damsid);
				tracking.put("highlightValue", selectionItem.getSelectionRange());
				tracking.put("highlightText", selectionItem.getSelectionDisplayText());
				tracking.put("serverId", selectionItem.getServerId());
				tracking.put(EpubSelectionMapping.COLOR_CODE, selectionItem.getSelectionColor());
				tracking.put("createdDate", selectionItem.getSelectionCreationDate());
				tracking.put("offlineId", Integer.toString(selectionItem.getSelectionId()));
				if (selectionItem.getSelectionType() == 1) {
					tracking.put("type", "H");
				} else if (selectionItem.getSelectionType() == 2) {
					tracking.put("type", "N");
					tracking.put("noteText", selectionItem.getSelectionNotes());
				} else {
					tracking.put("type", "SB");
				}
				// Update records send the creation date as modifiedDate.
				tracking.put("modifiedDate", selectionItem.getSelectionCreationDate());
				tracking.put("status", "1");
				tracking.put("path", "DEVICE");
				updateJsonArray.put(tracking);

			} else if (selectionItem.getStatus() == 0 && selectionItem.getServerId() > 0) {
				// Unlike the PDF delete records, EPUB delete records also carry damsId.
				tracking.put("serverId", Integer.toString(selectionItem.getServerId()));
				tracking.put("damsId",damsid);
				deleteJsonArray.put(tracking);
			}
		}

		jsonObject.put("insertRecord", insertJsonArray);
		jsonObject.put("updateRecord", updateJsonArray);
		jsonObject.put("deleteRecord", deleteJsonArray);
		isHighlightEmptyRequest = (insertJsonArray.length() == 0 && updateJsonArray.length() == 0 && deleteJsonArray.length() == 0) ? true : false;
		return jsonObject;
	}

	/**
	 * Generates JSON request for sending offline notes request to server
	 * 
	 * @param shelfData
	 * 
	 * @return Returns the notes data
	 */

	private JSONObject createNotesPDFRequest(ShelfItem shelfData) throws JSONException {
		List<EpubSelectionItem> offlineSelectionList = getAllPdfNotesForBook(shelfData.getId());
		JSONObject tracking = null;
		isHighlightEmptyRequest = false;
		final JSONObject jsonObject = new JSONObject();

		final JSONArray insertJsonArray = new JSONArray();
		JSONArray updateJsonArray = new JSONArray();
		JSONArray deleteJsonArray = new JSONArray();
		int arraySize = offlineSelectionList == null ? 0 : offlineSelectionList.size();
		for (int i = 0; i < arraySize; i++) {
			tracking = new JSONObject();
			final EpubSelectionItem selectionItem = offlineSelectionList.get(i);

			// Only the start point "(x1, y1" of the selection range is read here
			final String hilightValue = selectionItem.getSelectionRange();
			// Only the first two parts are read, so a range needs at least one comma. A shorter
			// range throws an unchecked exception that this method does not catch.
			if (!hilightValue.equals("0")) {
				final String[] parts = hilightValue.split(",");
				X1 = parts[0].trim();
				if (X1.contains("("))
					X1 = X1.replace("(", "").trim();
				Y1 = parts[1].trim();

			}
			String dams_Id = null;
			if (!selectionItem.getBookId().contains("_")) {
				dams_Id = selectionItem.getBookId();
			} else {
				dams_Id = selectionItem.getBookId().substring(0, selectionItem.getBookId().indexOf("_"));
			}
			tracking.put("damsId", dams_Id);
			// Unlike the highlight builders, the insert branch here also needs a non-zero status.
			// An item with serverId 0 and status 0 is sent in no array.
			if (selectionItem.getServerId() == 0 && selectionItem.getStatus() != 0) {

				tracking.put("offlineId", selectionItem.getPdfSelectionId() == null ? Integer.toString(selectionItem.getSelectionId()) : selectionItem
						.getPdfSelectionId());
				tracking.put("offlineId", selectionItem.getPdfSelectionId());
				tracking.put("noteYcoordinate", Y1);
				tracking.put("notePageNumber", selectionItem.getPageTag());
				tracking.put("createdDate", selectionItem.getSelectionCreationDate());
				tracking.put("noteXcoordinate", X1);
				tracking.put("noteDescription", selectionItem.getSelectionDisplayText());
				tracking.put("notePageWidth", X2 + "," + Y2);
				tracking.put("modifiedDate", "");
				tracking.put("selectionTitle", "");
				tracking.put("notewindowcolor", selectionItem.getSelectionColor());
				tracking.put("serverId", selectionItem.getServerId());
				tracking.put(EpubSelectionMapping.XFDF, selectionItem.getXfdf());
				tracking.put("version", "2.0");
				tracking.put("source", "OFFLINE_ANDROID");
				insertJsonArray.put(tracking);
			} else if (selectionItem.getServerId() > 0 && !selectionItem.getUpdated() && selectionItem.getStatus() == 1) {
				tracking.put("offlineId", selectionItem.getPdfSelectionId() == null ? Integer.toString(selectionItem.getSelectionId()) : selectionItem
						.getPdfSelectionId());
				tracking.put("offlineId", selectionItem.getPdfSelectionId());
				tracking.put("noteYcoordinate", Y1);
				tracking.put("notePageNumber", selectionItem.getPageTag());
				tracking.put("createdDate", selectionItem.getSelectionCreationDate());
				tracking.put("noteXcoordinate", X1);
				tracking.put("noteDescription", selectionItem.getSelectionDisplayText());
				tracking.put("notePageWidth", X2);
				tracking.put("modifiedDate", "");
				tracking.put("selectionTitle", "");
				tracking.put("notewindowcolor", selectionItem.getSelectionColor());
				tracking.put("serverId", selectionItem.getServerId());
				tracking.put("status", "1");
				tracking.put(EpubSelectionMapping.XFDF, selectionItem.getXfdf());
				tracking.put("version", "2.0");
				tracking.put("source", "OFFLINE_ANDROID");
				updateJsonArray.put(tracking);

			} else if (selectionItem.getStatus() == 0 && selectionItem.getServerId() > 0) {
				tracking.put("serverId", Integer.toString(selectionItem.getServerId()));
				deleteJsonArray.put(tracking);
			}
		}

		jsonObject.put("insertRecord", insertJsonArray);
		jsonObject.put("updateRecord", updateJsonArray);
		jsonObject.put("deleteRecord", deleteJsonArray);
		isHighlightEmptyRequest = (insertJsonArray.length() == 0 && updateJsonArray.length() == 0 && deleteJsonArray.length() == 0) ? true : false;
		return jsonObject;
	}

	/**
	 * Forms the offline BookMark's JSON to be sent to the server
	 * 
	 * @param shelfItem
	 *            - shelf item
	 * @param type
	 *            - type of bookmark
	 * @return Returns the JSON for offline bookmark
	 * @throws BookstoreException
	 */
	private JSONObject createOfflineBookMarkJsonRequest(ShelfItem shelfItem, SelectionType type) throws BookstoreException {
		JSONObject jsonObject = new JSONObject();
		try {
			// The preferences must be loaded before the nested records are built, because those
			// builders read the user id from mGooglePreferences.
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

			String lastSyncTime;
			// loginlevel must be present and a String. A missing value throws outside the
			// JSONException handler. Both branches send the same user id; only the flag passed to
			// the timestamp lookup differs, 1 or 0.
			if (((String) getSetting().get("loginlevel")).equalsIgnoreCase("1")) {
				jsonObject.put("userId", mGooglePreferences.getuId());
				lastSyncTime = getTimeStamp(type, 1);
			} else {
				jsonObject.put("userId", mGooglePreferences.getuId());
				lastSyncTime = getTimeStamp(type, 0);
			}
			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("local", locale);
			jsonObject.put("appVer", appVersion);
			jsonObject.put("origin", "OFFLINE");
			JSONObject bookmarksObj = new JSONObject();
			bookmarksObj = createBookMarkRequest(shelfItem);
			jsonObject.put("bookmarks", bookmarksObj);
			jsonObject.put("uid", mGooglePreferences.getuId());
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
	}

	/**
	 * Generates JSON for PDF Bookmarks
	 * 
	 * @param shelfData
	 * @param type
	 * @return JSONObject
	 * @throws BookstoreException
	 */
	private JSONObject createOfflineBookMarkJsonRequestPDF(ShelfItem shelfData, SelectionType type) throws BookstoreException {
		JSONObject jsonObject = new JSONObject();
		try {
			// PDF requests send the user id under both "uid" and "userId", and use a fixed "en"
			// locale instead of the device locale.
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			String lastSyncTime;
			if (((String) getSetting().get("loginlevel")).equalsIgnoreCase("1")) {
				jsonObject.put("uid", mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(type, 1);
			} else {
				jsonObject.put("uid", mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(type, 0);
			}
			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("IPCAccountId", 44);
			jsonObject.put("local", "en");
			jsonObject.put("appVer", appVersion);
			JSONObject bookmarksObj = new JSONObject();
			bookmarksObj = createBookMarkPDFRequest(shelfData);
			jsonObject.put("bookmarks", bookmarksObj);
			jsonObject.put("userId", mGooglePreferences.getuId());
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
	}

	/**
	 * Forms the offline Highlight's JSON to be sent to the server
	 * 
	 * @param shelfItem
	 *            - shelf item
	 * @param type
	 *            - type of selection
	 * @return Returns the JSON for offline highlights
	 * @throws BookstoreException
	 */
	private JSONObject createOfflineHighlightJsonRequest(ShelfItem shelfItem, SelectionType type) throws BookstoreException {
		JSONObject jsonObject = new JSONObject();
		try {
			// apiKey comes from the shared IWebService constants map, so an absent entry leaves
			// the key out of the request.
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			jsonObject.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
			String lastSyncTime;
			if (((String) getSetting().get("loginlevel")).equalsIgnoreCase("1")) {
				jsonObject.put("userId", mGooglePreferences.getuId());
				lastSyncTime = getTimeStamp(type, 1);
			} else {
				jsonObject.put("userId", mGooglePreferences.getuId());
				lastSyncTime = getTimeStamp(type, 0);
			}
			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("local", locale);
			jsonObject.put("appVer", appVersion);
			JSONObject highlightsObj = new JSONObject();
			// A JSONException from building the records is caught below and rethrown as
			// BookstoreException.
			highlightsObj = createHighlightRequest(shelfItem);
			jsonObject.put("highlights", highlightsObj);
			jsonObject.put("uid", mGooglePreferences.getuId());
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
	}

	/**
	 * Generates JSON for Highlight
	 * 
	 * @param shelfData
	 * @param type
	 * @return JSONObject
	 * @throws BookstoreException
	 */
	private JSONObject createOfflineHighlightJsonRequestPDF(ShelfItem shelfData, SelectionType type) throws BookstoreException {
		JSONObject jsonObject = new JSONObject();
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			String lastSyncTime;
			if (((String) getSetting().get("loginlevel")).equalsIgnoreCase("1")) {
				jsonObject.put("uid", mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(type, 1);
			} else {
				jsonObject.put("uid", mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(type, 0);
			}
			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("IPCAccountId", 44);
			jsonObject.put("local", "en");
			jsonObject.put("appVer", appVersion);
			JSONObject highlightsObj = new JSONObject();
			// createHighlightPDFRequest returns null on any error. org.json then drops the
			// "highlights" key instead of failing.
			highlightsObj = createHighlightPDFRequest(shelfData);
			jsonObject.put("highlights", highlightsObj);
			jsonObject.put("version", "2.0");
			jsonObject.put("userId", mGooglePreferences.getuId());
			jsonObject.put("uid", mGooglePreferences.getuId());
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
	}

	/**
	 * Generates JSON for Notes
	 * 
	 * @param shelfData
	 * @param type
	 * @return JSONObject
	 * @throws BookstoreException
	 */
	private JSONObject createOfflineNotesJsonRequestPDF(ShelfItem shelfData, SelectionType type) throws BookstoreException {
		JSONObject jsonObject = new JSONObject();
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			String lastSyncTime;
			if (((String) getSetting().get("loginlevel")).equalsIgnoreCase("1")) {
				jsonObject.put("uid", mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(type, 1);
			} else {
				jsonObject.put("uid", mGooglePreferences.getuId());
				lastSyncTime = getPDFTimeStamp(type, 0);
			}
			jsonObject.put("lastSyncTime", lastSyncTime);
			jsonObject.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("devId", "3");
			jsonObject.put("IPCAccountId", 44);
			jsonObject.put("local", "en");
			jsonObject.put("appVer", appVersion);
			// Note JSON
			JSONObject notesObj = new JSONObject();
			// A JSONException from the notes builder is rethrown as BookstoreException. Unchecked
			// exceptions from range parsing pass through unchanged.
			notesObj = createNotesPDFRequest(shelfData);
			jsonObject.put("notes", notesObj);
			jsonObject.put("userId", mGooglePreferences.getuId());
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
	}

	/**
	 * Online requests carry no records. They send only the book id, user identity and the last
	 * sync time, under the lowercase key "lastsynctime".
	 */
	private JSONObject createOnlinePDFBookmarksJsonRequest(SelectionType type, ShelfItem shelfData) throws BookstoreException {
		JSONObject jsonObject = new JSONObject();
		// The preferences are loaded outside the try block, so a failure there is not wrapped in
		// BookstoreException.
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		try {
			if (((String) getSetting().get("loginlevel")).equalsIgnoreCase("1")) {
				jsonObject.put("lastsynctime", getPDFTimeStamp(type, 1));
				jsonObject.put("uid", mGooglePreferences.getuId());
			} else {
				jsonObject.put("uid", mGooglePreferences.getuId());
				jsonObject.put("lastsynctime", getPDFTimeStamp(type, 0));
			}
			jsonObject.put("IPCMODALBOOKID", shelfData.getId());
			jsonObject.put("appVer", appVersion);
			jsonObject.put("IPCAccountId", 44);
			jsonObject.put("devId", "3");
			// If the package lookup fails, the request is sent without a "version" key.
			try {
				jsonObject.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("local", locale);
			jsonObject.put("userId", mGooglePreferences.getuId());
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}

	}

	private JSONObject createOnlinePDFHighlightsJsonRequest(SelectionType type, ShelfItem shelfData) throws BookstoreException {
		JSONObject jsonObject = new JSONObject();
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		try {
			// The value is the login level, used as the 1 or 0 flag for the PDF timestamp lookup.
			String bookMarkResponse = (String) getSetting().get("loginlevel");
			String userId = mGooglePreferences.getuId();
			if (bookMarkResponse.equalsIgnoreCase("1")) {
				jsonObject.put("uid", userId);
				jsonObject.put("lastsynctime", getPDFTimeStamp(type, 1));
			} else {
				jsonObject.put("uid", userId);
				jsonObject.put("lastsynctime", getPDFTimeStamp(type, 0));
			}
			jsonObject.put("userId", userId);
			jsonObject.put("IPCMODALBOOKID", shelfData.getId());
			jsonObject.put("appVer", appVersion);
			jsonObject.put("IPCAccountId", 44);
			jsonObject.put("devId", "3");
			jsonObject.put("version", "2.0");
			// The installed versionName replaces the "2.0" set above. If the package lookup fails,
			// "2.0" is sent instead.
			try {
				jsonObject.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			jsonObject.put("deviceId", androidDeviceId);
			jsonObject.put("local", locale);
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}

	}
}
