package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

/**
 * EPUB Selections tags
 * 
 */
public class EpubSelections {

	/**
	 * TABLE_NAME is a compile-time constant, so using it above its declaration still yields the
	 * path .../epubSelections.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.zendanor.elsapac.android.ebookstore.android.bsa/"
					+ EpubSelections.TABLE_NAME);

	public static final String TABLE_NAME = "epubSelections";

	public static final String SPINE_INDEX = "spineIndex";
	public static final String SELECTION_ID = "selectionId";
	/**
	 * The column name is book_Id, while the URI builders below use the literal segment bookId; the
	 * two are different strings.
	 */
	public static final String BOOK_ID = "book_Id";

	public static final String SELECTION_RANGE = "selectionRange";

	public static final String SELECTION_DISPLAY_TEXT = "selectionDisplayText";

	public static final String SELECTION_COLOR = "selectionColor";
	public static final String SELECTION_NOTES = "selectionNotes";

	public static final String SELECTION_MEDIA_PATH = "selectionMediaPath";
	public static final String SELECTION_DISPLAY_TITLE = "selectionDisplayTitle";
	public static final String SELECTION_CREATION_DATE = "selectionCreationDate";
	public static final String SELECTION_TYPE = "selectionType";
	public static final String SELECTION_TAG_ID = "selectionTagId";
	public static final String PDF_SELECTION_ID = "pdfSelectionId";
	public static final String OPF_ID = "opfId";
	public static final String XFDF = "xfdf";
	public static final String PAGE = "page";
	public static final String PAGE_TAG = "pageTag";
	public static final String PAGE_DISPLAY_NO = "pageDisplayNo";
	public static final String STATUS = "status";
	public static final String UPDATED = "updated";
	public static final String SERVER_ID = "serverId";

	/**
	 * Gets the epub book id uri.
	 * 
	 * @param bookId
	 *            the book id
	 * @return the epub book id uri
	 */
	public static Uri getEpubBookIdUri(String bookId) {
		// bookId is concatenated unescaped, so a value containing '/' adds extra path segments.
		// Example: "b1" gives .../epubSelections/bookId/b1.
		return Uri.parse("content://com.zendanor.elsapac.android.ebookstore.android.bsa/"
				+ EpubSelections.TABLE_NAME + "/bookId"
				+ "/" + bookId);
	}

	/**
	 * Gets the epub book id opf id uri.
	 * 
	 * @param bookId
	 *            the book id
	 * @param opfId
	 *            the opf id
	 * @return the epub book id opf id uri
	 */
	public static Uri getEpubBookIdOpfIdUri(String bookId, String opfId) {
		// Example: bookId "b1" and opfId "o2" give .../epubSelections/bookId/b1/opfId/o2.
		return Uri.parse("content://com.zendanor.elsapac.android.ebookstore.android.bsa/"
				+ EpubSelections.TABLE_NAME + "/bookId"
				+ "/" + bookId + "/" + EpubSelections.OPF_ID + "/" + opfId);
	}

		/**
		 * Gets the epub book id selection type uri.
		 * 
		 * @param bookId
		 *            the book id
		 * @param selectionType
		 *            the selection type
		 * @return the epub book id selection type uri
		 */
		public static Uri getEpubBookIdSelectionTypeUri(String bookId, int selectionType) {
			// Takes the EpubSelectionItem.SELECTION_TYPE values. Example: bookId "b1" with 3 gives
			// .../bookId/b1/selectionType/3.
			return Uri.parse("content://com.zendanor.elsapac.android.ebookstore.android.bsa/"
					+ EpubSelections.TABLE_NAME + "/bookId"
					+ "/" + bookId + "/" + EpubSelections.SELECTION_TYPE + "/" + selectionType);
		}
	/**
	 * Gets the epub selections id uri.
	 * 
	 * @param selectionId
	 *            the selection id
	 * @return the epub selections id uri
	 */
	public static Uri getEpubSelectionsIdUri(String selectionId) {
		// The segment here is the column name selectionId, not a literal segment as with bookId.
		return Uri.parse("content://com.zendanor.elsapac.android.ebookstore.android.bsa/"
				+ EpubSelections.TABLE_NAME + "/" + EpubSelections.SELECTION_ID
				+ "/" + selectionId);
	}

}
