package com.zendanor.client.android.bookstore.webservice.download;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

/**
 * Told by the download services how a book download goes (status codes as the services send
 * them: 5 queued, 3 running, 2 done, 6 error, 7 partial).
 */
public interface BookFileDownloadListner {

	void fileSpaceNotAvailbale(int reasonCode, ShelfItem shelfItem);

	void onBookDownloadStart(int status, long totalBytes, String bookId);

	void onProgressupdate(int status, long progress, String bookId);

	void onBookDownloadFinished(int status, int progress, String bookId);

	void onBookDownloadError(String first, String second);
}
