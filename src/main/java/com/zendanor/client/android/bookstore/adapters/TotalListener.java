/*
 * Receives a changed total count and the index and new state of a group that expanded or
 * collapsed.
 */
package com.zendanor.client.android.bookstore.adapters;

public interface TotalListener {

    void onTotalChanged(int total);

    void expandGroupEvent(int index, boolean isExpanded);

}
