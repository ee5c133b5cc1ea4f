package com.zendanor.client.android.bookstore.reader.activity;

/**
 * Starts and stops the count of the book's pages.
 */
public interface BookPageCount {

	void startBookPageCount();

	void stopBookPageCount();

	void stopAndStartBookPageCount();
}
