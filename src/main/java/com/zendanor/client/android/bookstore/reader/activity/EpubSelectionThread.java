/*
 * Runs one notebook request off the UI thread: it loads a book's highlights, notes or bookmarks
 * through the ServiceClient, optionally narrows them by search text or color, or deletes the
 * selected items, then reports to EpubSelectionHandler. The constructor fixes the request code and
 * finds the book; searchEpubSlectionItem, filterEpubSlectionItems and removeEpubSelection store
 * their input and call start(). run() posts ONSTART_REQUEST, does the work and posts the same code
 * back, after which adapters read the result lists through the getters. A Thread starts only once,
 * so each instance serves one request; the color code is static and shared by all instances.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This Class contains the methods used for reading the notebook selection
 * items (highlights, notes and bookmarks) in DB with different criteria. This
 * class runs on separate Thread and performs the operation. For example:
 * initial data loading, searching, color filtering and deleting.
 * 
 * parameters: Context (the NotebookActivity, used for delete callbacks).
 * EpubSelectionHandler(Implementation of Handler class) object, must be
 * provided for client side notification. Epub_Selection_ID: defines the request
 * type. Example: Initial Data load, Filter Note, Search Note. opfID:
 * represents the Book ID.
 * 
 */
public class EpubSelectionThread extends Thread implements
		EpubSelectionCall, Handler.Callback {

	/**
	 * Messages are posted from this worker thread and handled on the handler's own Looper thread.
	 */
	private EpubSelectionHandler mHandler;
	private Context mContext;
	/**
	 * Full list from the last load, sorted by init; the search and color lists may be this same
	 * object when no search text or the all-colors code is set.
	 */
	private List<EpubSelectionItem> mEpubSlectionList;
	private List<EpubSelectionItem> mEpubSlectionSearchList;
	private List<EpubSelectionItem> mEpubSlectionColorList;

	/* This variables stores user provided color in filter menu */
	private static String currentColorCode;
	/* This variables stores user provided string in search menu */
	private String searchString = "";

	public boolean isDeleteRequested;
	private List<EpubSelectionItem> mEpubSelectionDeleteList;
	private ShelfItem mBookItem;
	private ServiceClient mController;
	/**
	 * Request code fixed at construction; run() switches on it, not on the requestType arguments
	 * passed to the request methods.
	 */
	int requestType;

	/**
	 * The book lookup runs on the calling thread. run() calls mBookItem.getId() in every
	 * non-default branch, so a null book fails there.
	 */
	public EpubSelectionThread(Context context, EpubSelectionHandler handler,
			int requestType, String opfID) {

		this.mHandler = handler;
		this.mContext = context;
		this.requestType = requestType;

		mController = BookstoreClient.getInstance(context);
		mBookItem = mController.getBookItemFromBooksTable(opfID);
	}

	@Override
	public void init(String opfId, int selection) {

		/**
		 * This method queries the db to get the selection for the epub file
		 * with respective selection.
		 * 
		 */
		mEpubSlectionList = mController.getAllEpubSelectionsForBook(opfId,
				selection);
		// Sorts the returned list in place, in the reverse of EpubDateComparator's order, so
		// whatever that comparator puts first ends up last. A null list from the controller throws
		// here.
		Collections.sort(mEpubSlectionList,
				Collections.reverseOrder(new EpubDateComparator()));
	}

	@Override
	public void initForBookmarks(String opfId) {

		mEpubSlectionList = mController.getAllEpubBookmarks(opfId);
		Collections.sort(mEpubSlectionList,
				Collections.reverseOrder(new EpubDateComparator()));
	}

	private void initPdf(String opfId, int selection) {

		/**
		 * This method queries the db to get the pdf bookmarks of the book,
		 * newest first.
		 * 
		 */
		mEpubSlectionList = mController.getAllPdfBookmarks(opfId);
		Collections.sort(mEpubSlectionList,
				Collections.reverseOrder(new EpubDateComparator()));
	}

	/**
	 * searchString must not be null. An empty string returns mEpubSlectionList itself, not a copy,
	 * and does not filter by type. Both the display text and searchString are lowercased, so the
	 * match ignores case: "Cell" finds "cell".
	 */
	public List<EpubSelectionItem> searchEpubListForString(int selectionType) {
		// The result is kept in the field so getEpubSlectionSearchList returns it after run()
		// finishes. Example with text "cell" and type NOTE: a note "Cell wall" is kept, a
		// highlight "cell" is dropped for its type, and a note with null display text is skipped.
		mEpubSlectionSearchList = new ArrayList<EpubSelectionItem>();
		if (searchString.equals("")) {
			mEpubSlectionSearchList = mEpubSlectionList;
			return mEpubSlectionSearchList;
		}
		// The null check in the loop condition turns a null full list into an empty result.
		for (int i = 0; mEpubSlectionList != null
				&& i < mEpubSlectionList.size(); i++) {
			EpubSelectionItem temp = mEpubSlectionList.get(i);
			String displaytext = temp.getSelectionDisplayText();

			/**
			 * This method checks whether the notebook string [according to
			 * selection] is not null and contain the search String from search
			 * filter[search menu in action bar].
			 */
			if (displaytext != null && displaytext.toLowerCase().contains(searchString.toLowerCase()) && temp.getSelectionType() == selectionType) {
				mEpubSlectionSearchList.add(temp);
			}
		}
		return mEpubSlectionSearchList;
	}

	private List<EpubSelectionItem> filterEpubListToColor(int selectionType) {

		mEpubSlectionColorList = new ArrayList<EpubSelectionItem>();

		// currentColorCode must be set, through filterEpubSlectionItems or setCurrentColorCode,
		// before this runs; a null code throws here.
		if (currentColorCode.equals(EpubSelectionListener.color_all)) {
			// The all-colors code returns the full list object itself, with items of every
			// selection type.
			mEpubSlectionColorList = mEpubSlectionList;
			return mEpubSlectionColorList;
		}

		for (int i = 0; mEpubSlectionList != null
				&& i < mEpubSlectionList.size(); i++) {
			EpubSelectionItem temp = mEpubSlectionList.get(i);
			String colorCode = temp.getSelectionColor();
			/**
			 * This method checks whether the notebook string [according to
			 * selection] is not null and color code with the current color code
			 * from the color filter [action bar menu selection].
			 */
			if (currentColorCode != null
					&& currentColorCode
							.equals(colorCode == null ? "" : colorCode)
					&& temp.getSelectionType() == selectionType) {
				mEpubSlectionColorList.add(temp);
			}
		}
		return mEpubSlectionColorList;
	}

	/**
	 * selectionType is not used; the type comes from the constructor's request code. Calling this,
	 * or another method that calls start(), a second time on the same instance throws
	 * IllegalThreadStateException.
	 */
	@Override
	public void searchEpubSlectionItem(int selectionType, String ruleListString) {
		searchString = ruleListString;
		start();
	}

	@Override
	public void filterEpubSlectionItems(String colorCode) {
		// The code is static, so this also changes the filter for any other instance that filters
		// later.
		currentColorCode = colorCode;
		start();
	}

	/**
	 * Returning false means a Handler using this callback falls through to its own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Posts a message with the given request type to the handler.
	 */
	private void sendMessage(int msgType) {
		// obtainMessage gives a pooled Message already targeted at mHandler, so posting it from
		// this worker thread is enough to reach the handler's thread.
		Message msg = mHandler.obtainMessage();
		msg.what = msgType;
		mHandler.sendMessage(msg);
	}

	/**
	 * This method sets the highlight color code [speific color code] that is
	 * provided by the user through filter menu item which is currently
	 * selected.
	 * 
	 * @param colorCode
	 *            color code corresponding to the menu item selection.
	 */
	public static void setCurrentColorCode(String colorCode) {
		// Static, so a color set here persists for every later filter request until it is changed.
		currentColorCode = colorCode;
	}

	public static String getCurrentColorCode() {
		return currentColorCode;
	}

	/**
	 * These lists are replaced on the worker thread during run(); read them after the matching
	 * completion message arrives.
	 */
	public List<EpubSelectionItem> getEpubSlectionList() {
		return mEpubSlectionList;
	}

	public List<EpubSelectionItem> getEpubSlectionSearchList() {
		return mEpubSlectionSearchList;
	}

	public List<EpubSelectionItem> getEpubSlectionColorList() {
		return mEpubSlectionColorList;
	}

	@Override
	public void run() {
		int requestType = this.requestType;
		// Every handled case follows the same order: ONSTART_REQUEST first, then the database
		// work, then the request's own code, which EpubSelectionHandler uses to pick the adapter
		// refresh.
		switch (requestType) {
		case EpubSelectionHandler.REQUEST_INIT_PDF_HIGHLIGHT: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);

			// PDF requests load through the same init() as EPUB requests, keyed by the book id.
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_PDF_HIGHLIGHT);
			break;
		}
		case EpubSelectionHandler.REQUEST_INIT_PDF_BOOKMARKS: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);

			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_PDF_BOOKMARKS);
			break;
		}
		case EpubSelectionHandler.REQUEST_INIT_PDF_NOTE: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);

			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_NOTE);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_PDF_NOTE);
			break;

		}
		case EpubSelectionHandler.REQUEST_INIT_PDF_SEARCH_HIGHLIGHT: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);

			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			// The search runs against the freshly loaded list, using the searchString set before
			// start().
			searchEpubListForString(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_PDF_SEARCH_HIGHLIGHT);
			break;
		}
		case EpubSelectionHandler.REQUEST_INIT_PDF_SEARCH_NOTE: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);

			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_NOTE);
			searchEpubListForString(EpubSelectionItem.SELECTION_TYPE_NOTE);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_PDF_SEARCH_NOTE);
			break;

		}
		case EpubSelectionHandler.REQUEST_INIT_HIGHLIGHT: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);

			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_HIGHLIGHT);
			break;
		}
		case EpubSelectionHandler.REQUEST_INIT_BOOKMARK: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);

			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_BOOKMARK);
			break;
		}
		case EpubSelectionHandler.REQUEST_INIT_NOTE: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);

			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_NOTE);
			sendMessage(EpubSelectionHandler.REQUEST_INIT_NOTE);
			break;
		}
		case EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);

			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			// The list is reloaded before filtering, so the filter works on current database rows.
			filterEpubListToColor(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_FILTER_HIGHLIGHT);
			break;
		}

		case EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);

			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_NOTE);
			filterEpubListToColor(EpubSelectionItem.SELECTION_TYPE_NOTE);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_FILTER_NOTES);
			break;
		}

		case EpubSelectionHandler.REQUEST_TYPE_SEARCH_HIGHLIGHT: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);

			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			searchEpubListForString(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_SEARCH_HIGHLIGHT);
			break;
		}

		case EpubSelectionHandler.REQUEST_TYPE_DELETE_HIGHLIGHT: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);

			// Deleting before reloading makes the reloaded list reflect the database after the
			// change. The items to delete come from removeEpubSelection; if none were set, nothing
			// is deleted and the list just reloads.
			deleteEpubNotebookList(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_HIGHLIGHT);
			break;
		}

		case EpubSelectionHandler.REQUEST_TYPE_SEARCH_BOOKMARK: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);

			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
			searchEpubListForString(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_SEARCH_BOOKMARK);
			break;
		}

		case EpubSelectionHandler.REQUEST_TYPE_DELETE_BOOKMARK: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);

			deleteEpubNotebookList(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_BOOKMARK);
			break;
		}

		case EpubSelectionHandler.REQUEST_TYPE_SEARCH_NOTE: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);

			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_NOTE);
			searchEpubListForString(EpubSelectionItem.SELECTION_TYPE_NOTE);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_SEARCH_NOTE);
			break;
		}

		case EpubSelectionHandler.REQUEST_TYPE_DELETE_NOTE: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);

			deleteEpubNotebookList(EpubSelectionItem.SELECTION_TYPE_NOTE);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_NOTE);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_NOTE);
			break;
		}
		case EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_HIGHLIGHT: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			// PDF deletes use deleteNotebookListPDF, which does not call back into
			// NotebookActivity.
			deleteNotebookListPDF(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_HIGHLIGHT);
			break;
		}
		case EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_NOTE: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			deleteNotebookListPDF(EpubSelectionItem.SELECTION_TYPE_NOTE);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_NOTE);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_NOTE);
			break;
		}
		case EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_BOOKMARKS: {
			sendMessage(EpubSelectionHandler.ONSTART_REQUEST);
			deleteNotebookListPDF(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
			init(mBookItem.getId(), EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
			sendMessage(EpubSelectionHandler.REQUEST_TYPE_DELETE_PDF_BOOKMARKS);
			break;
		}

		// Unknown codes post nothing, not even ONSTART_REQUEST.
		default:
			break;
		}
		// This thread was built without a Runnable, so Thread.run has nothing to run.
		super.run();
	}

	/**
	 * Runs on the worker thread, so onDelete executes off the UI thread; mContext must be a
	 * NotebookActivity or the cast throws. The item's selection type is passed as the request
	 * type.
	 */
	private void callBackForDelete(EpubSelectionItem item) {
		((NotebookActivity) mContext).onDelete(item, item.getSelectionType(),
				item.getOpfId());
	}

	@Override
	public boolean removeEpubSelection(
			List<EpubSelectionItem> mEpubSelectionList, int requestType) {
		// The list reference is stored, not copied, and the delete pass changes its items in
		// place. requestType is not used; the constructor's code decides the branch.
		this.mEpubSelectionDeleteList = mEpubSelectionList;
		Log.e("EPubSelectionThread", "started the thread "
				+ System.currentTimeMillis());
		start();
		// Returns false in every case, before the deletion has run.
		return false;
	}

	/**
	 * Only items that are both selected and of the requested type are touched. Example: a selected
	 * highlight with serverId 42 gets status 0 and updated false and is saved through
	 * updateEpubSelection, while one with serverId 0 is deleted by its selectionId.
	 */
	private void deleteEpubNotebookList(int request) {

		for (int i = 0; mEpubSelectionDeleteList != null
				&& i < mEpubSelectionDeleteList.size(); i++) {

			EpubSelectionItem temp = mEpubSelectionDeleteList.get(i);
			if (temp.getSelected() && request == temp.getSelectionType()) {
				// Items known to the server are only marked for deletion so the deletion can be synced
				if(temp.getServerId()>0){
					temp.setUpdated(false);
					temp.setStatus(0);
					mController.updateEpubSelection(temp);	
					callBackForDelete(temp);
					Log.e("remove","update the book status");
				}else{
					// For local-only items the callback runs before the row is deleted; for server
					// items it runs after the update.
					callBackForDelete(temp);
					mController.deleteEpubSelection(temp.getSelectionId());
					Log.e("remove","remove the book from db");
				}
			}
		}
	}

	/**
	 * Returns null, so callers get no list from this call.
	 */
	@Override
	public List<EpubSelectionItem> syncEpubSelecttionItem(int selectionType) {

		return null;
	}

	/**
	 * Reads the book's epubSelections rows that match the selectionType and status literals in the
	 * query and logs each row's serverId, status and page; only opfID is bound as a parameter.
	 */
	private void getdeletelist(String opfID) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		db = mContext.openOrCreateDatabase("elsapac.sqlite",
				Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null);

		try {
			cursor = db.rawQuery("select * from epubSelections where"
					+ " book_Id=?" + " and selectionType='"
					+ "3" + "'" + " and status='" + "0" + "'" + " ",
					new String[] { opfID });
			if (cursor == null) {
				Log.e("cursor", " cursor is null");
			} else {

				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {

						Log.e("cursor",
								"EpubSelections.SERVER_ID"
										+ cursor.getString(cursor
												.getColumnIndex("serverId"))
										+ "status="
										+ cursor.getString(cursor
												.getColumnIndex("status"))
										+ "page="
										+ cursor.getString(cursor
												.getColumnIndex("page")));
					}

				}
				cursor.close();
			}
		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * Uses the same soft and hard delete split as deleteEpubNotebookList, but through the PDF
	 * controller calls and without the NotebookActivity callback. The hard delete is keyed by both
	 * the selection id and the PDF selection id.
	 */
	private void deleteNotebookListPDF(int request) {
		for (int i = 0; mEpubSelectionDeleteList != null
				&& i < mEpubSelectionDeleteList.size(); i++) {

			EpubSelectionItem temp = mEpubSelectionDeleteList.get(i);
			if (temp.getSelected() && request == temp.getSelectionType()) {
				if (temp.getServerId() > 0) {
					temp.setUpdated(false);
					temp.setStatus(0);
					int result = mController.updatePdfSelection(temp);
					Log.d("EPubSelectionThread", "deleteNoteListPDF=" + result);
				} else {
					int value = mController.deletePdfSelection(temp.getSelectionId(),temp.getPdfSelectionId());
					Log.d("", "deleteNoteListPDF=" + value);
				}
			}
		}
	}

	/**
	 * Deletes every selected item of the requested type by selection id, whatever its serverId.
	 */
	private void deletebookmarkListPDF(int request) {
		for (int i = 0; mEpubSelectionDeleteList != null
				&& i < mEpubSelectionDeleteList.size(); i++) {

			EpubSelectionItem temp = mEpubSelectionDeleteList.get(i);
			if (temp.getSelected() && request == temp.getSelectionType()) {
				mController.deleteEpubSelection(temp.getSelectionId());
			}
		}
	}

}
