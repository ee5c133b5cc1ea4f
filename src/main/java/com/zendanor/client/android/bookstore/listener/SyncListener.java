package com.zendanor.client.android.bookstore.listener;

/**
 * Told how far a sync has gone: items received from or sent to the server, out of a total, with
 * a message.
 */
public interface SyncListener {

	void receivingItems(int count, int total, String message);

	void sendingItems(int count, int total, String message);
}
