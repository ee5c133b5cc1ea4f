/*
 * Field names for reading selections (highlights, bookmarks and notes), used as database column
 * names and as keys in online data. Most are constants, but the XFDF key, COLOR_CODE and six
 * timestamp fields are mutable statics shared by all code in the process. The timestamps start
 * null and change only by assignment or their setters, and each getter returns whatever was last
 * stored.
 */
package com.zendanor.client.android.bookstore;

import com.google.gson.annotations.SerializedName;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;

import java.util.List;

public class EpubSelectionMapping {
	/* Database Fields */
	public static final String HIGHLIGHT_TEXT = "highlightText";
	public static final String HIGHLIGHT_VALUE = "highlightValue";
	/**
	 * The book id column is named "damsId", and queries must use that text.
	 */
	public static final String BOOK_ID = "damsId";
	public static final String OPF_ID = "opfId";
	public static final String SELECTION_TITLE = "selectionTitle";
	public static final String SELECTION_NOTE = "noteText";
	public static final String SELECTION_TYPE = "type";
	public static final String STATUS = "status";
	public static final String PATH = "path";
	public static final String ORIGIN = "origin";
	public static final String SELECTION_ID = "offlineId";
	public static final String SERVER_ID = "serverId";
	public static final String CREATED_DATE = "createdDate";
	public static final String MODIFIED_DATE = "modifiedDate";

	/* Online URL Url Key names */

	public static final String MESSAGE = "message";
	/**
	 * Keys for fields of a server reply: a message text and an error code.
	 */
	public static final String ERROR_CODE = "errorCode";
	@SerializedName("bookmarktitle")
	public static final String BOOKMARKTITLE = "bookmarktitle";
	@SerializedName("bookmarkdescription")
	public static final String BOOKMARKDESCRIPTION = "bookmarkdescription";
	@SerializedName("bookmarkPageNumber")
	public static final String BOOKMARK_PAGENUMBER = "bookmarkPageNumber";
	@SerializedName("offlinebookmarkid")
	public static final String OFFLINEBOOKMARKID = "offlinebookmarkid";

	@SerializedName("notetitle")
	public static final String NOTETITLE = "notetitle";
	@SerializedName("noteDescription")
	public static final String NOTEDESCRIPTION = "noteDescription";
	@SerializedName("notePageNumber")
	public static final String NOTEPAGENUMBER = "notePageNumber";
	/**
	 * Note keys hold a page position as x and y coordinates plus the page width, beside title,
	 * description, page number and window colour.
	 */
	@SerializedName("noteXcoordinate")
	public static final String NOTEXCOORDINATE = "noteXcoordinate";
	@SerializedName("noteYcoordinate")
	public static final String NOTEYCOORDINATE = "noteYcoordinate";
	@SerializedName("notewindowcolor")
	public static final String NOTEWINDOWCOLOR = "notewindowcolor";
	@SerializedName("notePageWidth")
	public static final String NOTEPAGEWIDTH = "notePageWidth";

	public static final String ACT_BOOKMARK = "actBookmark";
	public static final String TIMESTAMP = "timeStamp";

	// Synchronize Notes
	@SerializedName("createddate")
	public static final String PDF_CREATED_DATE = "createddate";
	@SerializedName("modifiedddate")
	public static final String PDF_MODIFIED_DATE = "modifiedddate";

	/**
	 * Unlike the constants above, XFDF is not final: setXFDF replaces the key for every caller,
	 * and getXFDF returns the latest value, starting at "xfdfData".
	 */
	@SerializedName("xfdfData")
	public static String XFDF = "xfdfData";

	public static String getXFDF() {
		return XFDF;
	}

	public static void setXFDF(String value) {
		EpubSelectionMapping.XFDF = value;
	}

	/**
	 * Highlight timestamps are null until assigned, and this class has no setter for them, so only
	 * direct assignment to the public fields changes them.
	 */
	public static String OFFLINE_HIGHLIGHT_TIMESTAMP;

	public static String ONLINE_HIGHLIGHT_TIMESTAMP;

	public static String getOfflineHighlightTimeStamp() {
		return OFFLINE_HIGHLIGHT_TIMESTAMP;
	}

	public static String getOnlineHighlightTimestamp() {
		return ONLINE_HIGHLIGHT_TIMESTAMP;
	}

	/**
	 * Bookmark timestamps work the same way: null at start, public, and without setters here.
	 */
	public static String OFFLINE_BOOKMARK_TIMESTAMP;

	public static String ONLINE_BOOKMARK_TIMESTAMP;

	public static String getOfflineBookmarkTimeStamp() {
		return OFFLINE_BOOKMARK_TIMESTAMP;
	}

	public static String getOnlineBookmarksTimestamp() {
		return ONLINE_BOOKMARK_TIMESTAMP;
	}

	public static String OFFLINE_NOTE_TIMESTAMP;

	public static String ONLINE_NOTE_TIMESTAMP;

	public static String getOfflineNoteTimestamp() {
		return OFFLINE_NOTE_TIMESTAMP;
	}

	public static String getOnlineNoteTimestamp() {
		return ONLINE_NOTE_TIMESTAMP;
	}

	/**
	 * Only the note timestamps have setters; each overwrites the single process-wide value, so the
	 * last caller wins.
	 */
	public static void setOfflineNoteTimestamp(String offlineNoteTimestamp) {
		OFFLINE_NOTE_TIMESTAMP = offlineNoteTimestamp;
	}

	public static void setOnlineNoteTimestamp(String onlineNoteTimestamp) {
		ONLINE_NOTE_TIMESTAMP = onlineNoteTimestamp;
	}

	/**
	 * COLOR_CODE is also non-final, so any code can reassign this key.
	 */
	public static String COLOR_CODE = "colorCode";

	public static void setInsertEpubSelectionList(
			List<EpubSelectionItem> insertEpubSelectionList) {

	}

	public List<EpubSelections> getInsertEpubList() {
		return null;
	}

	public static void setDeleteEpubSelectionList(
			List<EpubSelectionItem> deleteEpubSelectionList) {
	}

	public List<EpubSelections> getDeleteEpubSelectionList() {
		return null;
	}

	public static void setUpdateEpubSelectionList(
			List<EpubSelectionItem> updateEpubSelectionList) {

	}

	public List<EpubSelections> getUpdateEPubList() {
		return null;

	}
}
