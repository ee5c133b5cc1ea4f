/*
 * Serializable holder for a list of ShelfItem objects, a separate list of book id strings, a sync
 * anchor and a total count, each set independently through setters.
 */
package com.zendanor.client.android.bookstore.webservice.parser;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Pojo class holds the assembling shelf data 
 *
 */
public class Mybookshelf implements Serializable{
	private List<ShelfItem> booklist;
	private String syncAnchor;
	/**
	 * Stored as given; nothing ties it to booklist.size().
	 */
	private int totalCount;
	private List<String> bookIdList;
	private static final long serialVersionUID = 1L;
	public Mybookshelf() {
		
	}
	/**
	 * Both list getters create and keep an empty ArrayList when the field is null, so they never
	 * return null and additions made to the returned list persist.
	 */
	public List<String> getBookIdList() {
		if(bookIdList == null){
			bookIdList = new ArrayList<String>();
		}
		return bookIdList;
	}
	public List<ShelfItem> getBooklist() {
		if(booklist == null){
			booklist = new ArrayList<ShelfItem>();
		}
		return booklist;
	}
	
	public String getSyncAnchor() {
		return syncAnchor;
	}
	
	
	public int getTotalCount() {
		return totalCount;
	}
	public void setBookIdList(List<String> bookIdList) {
		this.bookIdList = bookIdList;
	}
	public void setBooklist(List<ShelfItem> booklist) {
		this.booklist = booklist;
	}
	
	
	public void setSyncAnchor(String syncAnchor) {
		this.syncAnchor = syncAnchor;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
	
    

	

}
