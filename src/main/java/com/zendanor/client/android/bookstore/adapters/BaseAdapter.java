/*
 * Extends ListAdapter with the calls a paged shelf view makes on its adapter. These cover moving
 * between pages and offsets, sorting and category filtering, connection and item ids, layout
 * updates, per-book progress and config-file downloads. Implementations keep the current page,
 * offset and connection between these calls.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.widget.ListAdapter;

import com.zendanor.client.android.bookstore.view.CoverAd;

import java.util.HashMap;
import java.util.List;

public interface BaseAdapter extends ListAdapter {

	public void setCurrentPage(int currentPage);

	public void setItemId(String itemId);
	
	public String getItemId();

	public void refreshAdapter();
	
	public void setOffSet(int i);

	public void moveNext();

	public void movePrevious();
	
	public CoverAd getCoverColl(String appMetadataCache);

	public int getFirstPosition();
	
	public int getLastPosition();

	public void downloadImageShelfConfigFile(String bookId);


	public void setConnectionId(String selectedConnectionId);

	/**
	 * The sortBy and filterByCategory overloads differ only by an explicit sortOrder, so each
	 * implementation chooses the order used when it is left out.
	 */
	public void sortBy(int val, String sortCode, int sortOrder);
	
	public void sortBy(int val, String sortCode);
	
	public void filterByCategory(int val, String categoryCode, int sortOrder);
	
	public void filterByCategory(int val, String categoryCode);
	
	public void filterByCategory(HashMap<String, List<Integer>> hashMapCategory, String filterName, int sortOrder);

	public String getConnectionId();
	
	public int getTotalItemsCount();
	
	public void update(int pageItemCount, int pageColumnCount, int maxRowHeight);
	
	public void refreshPage();

	public void updateprogress(String bookId, String progress);
}
