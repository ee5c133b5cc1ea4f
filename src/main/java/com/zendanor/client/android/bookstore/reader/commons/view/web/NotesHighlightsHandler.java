/*
 * A Handler that keeps a cache of the book's stored selections, keyed by chapter opf id.
 * setEpubHighlightList rebuilds the entry for the chapter that EPUBManager reports as current: it
 * loads every selection of the book from the ServiceClient and keeps those whose opf id matches.
 * It does nothing while the map is null, and it uses the manager's chapter id, not its parameter.
 * handleMessage passes every message to the base Handler, and the message codes are only declared.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotesHighlightsHandler extends Handler {

	private CatalogItem  mBookItem;

	/**
	 * Maps a chapter opf id to that chapter's selections, and a later rebuild replaces the entry.
	 */
	private HashMap<String, List<EpubSelectionItem>> mHashMap;

	public final static int CREATE_HIGHLIGHT = 0;
	public final static int UPDATE_HIGHLIGHT = 1;
	public final static int LOAD_RANGY = 2;

	private ServiceClient mEpubDBController;
	private Context mContext;

	private CustomWebView mCustomWebView;
	private EPUBManager mEpubManager;


	/**
	 * Returns the book's selections that belong to the given chapter.
	 */
	private List<EpubSelectionItem> calculateAllHighlightsForChapter(String opfId) {
		// The whole book's list is fetched on each call and filtered in order, so a chapter with
		// no selections gets an empty list, never null.
		List<EpubSelectionItem> tempSelectHilightsList = mEpubDBController.getAllEpubSelectionsForBook(mBookItem.getId());
		List<EpubSelectionItem> hList= new ArrayList<EpubSelectionItem>();


		for(int i=0; i<tempSelectHilightsList.size();i++){
			EpubSelectionItem s = tempSelectHilightsList.get(i);
			// Matching is exact, case-sensitive string equality on the stored item's opf id.
			if(s.getOpfId().equals(opfId)) {

				hList.add(s);

			}

		}

		return hList;

	}

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		super.handleMessage(msg);

	}



	public void setEpubHighlightList(String opfFilePath) {
		if (mHashMap != null) {
			mHashMap.put(mEpubManager.getOpfId(), calculateAllHighlightsForChapter(mEpubManager.getOpfId()));
		}
	}
}
