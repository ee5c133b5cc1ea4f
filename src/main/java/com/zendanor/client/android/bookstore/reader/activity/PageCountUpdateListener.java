package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.epub.vo.Itemref;

/**
 * Progress of the book page count run by PageCountHandler.
 */
public interface PageCountUpdateListener {

	void onPageCountStart(int totalPageCount);

	void onPageCountUpdate(int pageCount, Itemref spineItem);

	void onPageCountFinished(int totalPageCount);

	void onPageChanged(int pageNumber);
}
