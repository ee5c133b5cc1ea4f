/*
 * Serializable holder for a list of CatalogItem objects with a sync anchor and a total count, all
 * set through setters.
 */
package com.zendanor.client.android.bookstore.webservice.parser;

import com.zendanor.client.android.bsa.dao.model.CatalogItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Pojo class holds the assembling catlog data 
 *
 */
public class SyncCatlog implements Serializable{
	private List<CatalogItem> booklist;
	private String syncAnchor;
	/**
	 * Set independently; it need not equal booklist.size(), for example a total of 50 while 10
	 * items are held.
	 */
	private int totalCount;

	private static final long serialVersionUID = 1L;
	public SyncCatlog() {
		
	}
	/**
	 * Creates and keeps an empty ArrayList on first read when unset, so it never returns null.
	 */
	public List<CatalogItem> getBooklist() {
		if(booklist == null){
			booklist = new ArrayList<CatalogItem>();
		}
		return booklist;
	}
	
	public String getSyncAnchor() {
		return syncAnchor;
	}
	
	
	public int getTotalCount() {
		return totalCount;
	}
	public void setBooklist(List<CatalogItem> booklist) {
		this.booklist = booklist;
	}
	
	
	public void setSyncAnchor(String syncAnchor) {
		this.syncAnchor = syncAnchor;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
	
    

	

}
