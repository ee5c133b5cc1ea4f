/*
 * Implementations load selections for a chapter id, search or filter them by colour, remove a
 * given list of them, and return the list for one selection type.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.List;

/**
 * Requests on the notebook's highlights, notes and bookmarks.
 */
public interface EpubSelectionCall {

	void init(String opfId, int selection);

	void initForBookmarks(String opfId);

	void searchEpubSlectionItem(int selectionType, String ruleListString);

	void filterEpubSlectionItems(String colorCode);

	boolean removeEpubSelection(List<EpubSelectionItem> epubSelectionList, int requestType);

	List<EpubSelectionItem> syncEpubSelecttionItem(int selectionType);
}
