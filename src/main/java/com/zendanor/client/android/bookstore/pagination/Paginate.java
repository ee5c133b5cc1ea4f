package com.zendanor.client.android.bookstore.pagination;

/**
 * The paging helper of the bookshelf and catalog screens, under the package those screens import.
 * It is the served library's Paginate (com.github.markomilos:paginate), so Paginate.Callbacks is the
 * library's callback interface (onLoadMore, isLoading, hasLoadedAllItems).
 */
public abstract class Paginate extends com.paginate.Paginate {
}
