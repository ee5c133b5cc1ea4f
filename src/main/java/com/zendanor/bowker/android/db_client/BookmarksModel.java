/*
 * Holds one bookmark row: its id, page text and book id. toString returns the page text, so a list
 * that displays these models shows the pages.
 */
package com.zendanor.bowker.android.db_client;

public class BookmarksModel {
	private long id;
	private String pageno;
	private String bookid;
	public void setBookId(String bId) {
		this.bookid = bId;
	}
	
	public String getBookId() {
		return bookid ;
	}
		
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPageno() {
		return pageno;
	}

	public void setPageno(String pageno) {
		this.pageno = pageno;
	}
	
	@Override
	public String toString() {
		return pageno;
	}
}
