/*
 * Receives callbacks from the reader's web view when a page starts or finishes loading and when a
 * bookmark, given as an EpubSelectionItem, is added or removed.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

/**
 * Page-load and bookmark events of the reader's web view.
 */
public interface BookmarkLoadListener {

	void addNewBookmark(String bookmarkTitle, EpubSelectionItem selectionItem);

	void onLoadPageFinished(String opfId, String htmlPath, float progress, float webviewHeight);

	void onStartPageLoad(String opfId, String bookId);

	void removeBookmark(EpubSelectionItem selectionItem);

	void removeBookmark(String pageLabel, EpubSelectionItem selectionItem);
}
