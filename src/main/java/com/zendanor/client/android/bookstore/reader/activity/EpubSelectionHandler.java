/*
 * Receives completion codes from EpubSelectionThread and refreshes one notebook adapter on the
 * thread that built this handler. Each known code casts mBaseAdapter to the highlight, bookmark or
 * notes adapter that code belongs to and calls that adapter's matching refresh method. Most codes
 * then also call notifyDataSetChanged. Codes with no case, such as ONSTART_REQUEST and the PDF
 * codes, pass straight to the base handler and change nothing.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.zendanor.client.android.bookstore.reader.adapter.BookmarksAdapter;
import com.zendanor.client.android.bookstore.reader.adapter.HighlightAdapter;
import com.zendanor.client.android.bookstore.reader.adapter.NotesAdapter;
import com.zendanor.client.android.bookstore.reader.commons.view.TransparentDialog;

/**
 * Handler that refreshes the notebook adapter (highlights, notes or
 * bookmarks) when EpubSelectionThread reports a finished request.
 */

public class EpubSelectionHandler extends Handler {

	/**
	 * Codes are shared both ways: EpubSelectionThread runs the work for a code and posts that same
	 * code back as msg.what. Each value must stay unique because handleMessage switches on it, and
	 * 0 is also the what of a freshly obtained Message.
	 */
	public static final int REQUEST_TYPE_SEARCH = 1;
	public static final int REQUEST_TYPE_FILTER_HIGHLIGHT = 2;
	public static final int REQUEST_TYPE_DELETE_HIGHLIGHT = 3;
	public static final int REQUEST_INIT_HIGHLIGHT = 0;

	public static final int REQUEST_INIT_BOOKMARK = 5;
	public static final int REQUEST_INIT_NOTE = 6;
	public static final int REQUEST_TYPE_DELETE_NOTE = 12;
	public static final int REQUEST_TYPE_FILTER_NOTES = 8;
	public static final int REQUEST_TYPE_SEARCH_HIGHLIGHT = 9;
	public static final int REQUEST_TYPE_SEARCH_NOTE = 10;
	public static final int REQUEST_TYPE_SEARCH_BOOKMARK = 11;
	public static final int REQUEST_TYPE_DELETE_BOOKMARK = 13;

	/**
	 * PDF codes have no case in handleMessage, so their completion messages trigger no refresh
	 * here.
	 */
	public static final int REQUEST_INIT_PDF_HIGHLIGHT = 15;
	public static final int REQUEST_INIT_PDF_NOTE = 16;
	public static final int REQUEST_INIT_PDF_SEARCH_HIGHLIGHT = 17;
	public static final int REQUEST_INIT_PDF_SEARCH_NOTE = 18;
	public static final int REQUEST_TYPE_DELETE_PDF_HIGHLIGHT = 19;
	public static final int REQUEST_TYPE_DELETE_PDF_NOTE = 20;
	public static final int REQUEST_TYPE_DELETE_PDF_BOOKMARKS = 22;
	public static final int REQUEST_INIT_PDF_BOOKMARKS = 21;

	public static final int ONSTART_REQUEST = 7;

	private BaseAdapter mBaseAdapter;
	private Context mContext;
	private TransparentDialog mDialog;

	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so building this
	 * on the UI thread makes the adapter calls below run there; on a thread without a Looper it
	 * throws.
	 */
	public EpubSelectionHandler(BaseAdapter baseAdapter, Context context) {
		mBaseAdapter = baseAdapter;
		mContext = context;
		mDialog = new TransparentDialog(mContext);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// The initial highlight, bookmark and note loads call only the refresh method, with no
		// separate notifyDataSetChanged.
		case (REQUEST_INIT_HIGHLIGHT):
			((HighlightAdapter) mBaseAdapter).refreshHighlightList();
			break;
		case (REQUEST_TYPE_SEARCH):
			mBaseAdapter.notifyDataSetChanged();
			break;
		case (REQUEST_TYPE_FILTER_HIGHLIGHT):
			((HighlightAdapter) mBaseAdapter).refreshHighlightColorList();
			mBaseAdapter.notifyDataSetChanged();
			break;
		case (REQUEST_TYPE_DELETE_HIGHLIGHT):
			((HighlightAdapter) mBaseAdapter).refreshHighlightList();
			mBaseAdapter.notifyDataSetChanged();
			break;
		case (REQUEST_INIT_BOOKMARK):
			((BookmarksAdapter) mBaseAdapter).refreshBookmarkList();
			break;
		case (REQUEST_INIT_NOTE):
			// Only this case checks the adapter type; every other case casts unchecked and throws
			// ClassCastException if the adapter does not match the code.
			if (mBaseAdapter instanceof NotesAdapter) {
				((NotesAdapter) mBaseAdapter).refreshNoteList();
			}
			break;
		case (REQUEST_TYPE_DELETE_NOTE):
			((NotesAdapter) mBaseAdapter).refreshNoteList();
			mBaseAdapter.notifyDataSetChanged();
			break;
		case (REQUEST_TYPE_FILTER_NOTES):

			((NotesAdapter) mBaseAdapter).refershNoteColorList();
			mBaseAdapter.notifyDataSetChanged();
			break;
		case (REQUEST_TYPE_SEARCH_HIGHLIGHT):
			((HighlightAdapter) mBaseAdapter).refreshHighlightSearchList();
			mBaseAdapter.notifyDataSetChanged();
			break;
		case (REQUEST_TYPE_SEARCH_BOOKMARK):
			((BookmarksAdapter) mBaseAdapter).refreshBookmarksSearchList();
			mBaseAdapter.notifyDataSetChanged();
			break;
		case (REQUEST_TYPE_DELETE_BOOKMARK):
			((BookmarksAdapter) mBaseAdapter).refreshBookmarkList();
			mBaseAdapter.notifyDataSetChanged();
			break;
		case (REQUEST_TYPE_SEARCH_NOTE):
			((NotesAdapter) mBaseAdapter).refreshNotesSearchList();
			mBaseAdapter.notifyDataSetChanged();
			break;
		}

		super.handleMessage(msg);
	}

}
