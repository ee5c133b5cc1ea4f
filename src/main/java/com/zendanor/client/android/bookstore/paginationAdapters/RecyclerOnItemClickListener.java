package com.zendanor.client.android.bookstore.paginationAdapters;

import android.view.View;

/**
 * Receives a tap on a row of the bookshelf or catalog RecyclerView, with the row's adapter
 * position.
 */
public interface RecyclerOnItemClickListener {
    void onItemClicked(View view, int position);
}
