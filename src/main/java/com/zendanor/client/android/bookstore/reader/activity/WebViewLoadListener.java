package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.epub.vo.TOCItem;

/**
 * Ways of loading a chapter into the reader's web view.
 */
public interface WebViewLoadListener {

	void onLoadWebViewForSpineNavigation();

	void onLoadWebViewSetting();

	void onLoadWebviewForTOCItem(TOCItem selectedItem);

	void onLoadWebviewWithAnchorLink(String anchorLink);

	void onLoadWebviewWithNBHNavigation(String highlightTag);
}
