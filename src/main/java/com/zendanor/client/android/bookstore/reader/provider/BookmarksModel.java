/*
 * Holds one bookmark row as filled by BookmarksDAO.cursorToBookmark, with page, percentage and the
 * ids kept as strings and the row id as a long.
 */
package com.zendanor.client.android.bookstore.reader.provider;

public class BookmarksModel {
	
	private String pageno;
	private String percentage;
	private String bookid;
	private String opfid;
	/**
	 * Row id used by BookmarksDAO.deleteComment to find the row; 0 until set.
	 */
	private long mColoumId;
	
	public String getBookId() {
		return bookid;
	}
	public String getPageno() {
		return pageno;
	}
	public String getOpfId() {
		return opfid;
	}
	public String getPercentage() {
		return percentage;
	}
	public long getmColoumId(){
		return mColoumId;
	}
	public void setBookId(String bookid) {
		this.bookid = bookid;
	}
	
	public void setPageno(String pageno) {
		this.pageno = pageno;
	}
	public void setOpfId(String opfid) {
		this.opfid = opfid;
	}
	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}
	public void setmColoumId(long mColoumId){
		this.mColoumId=mColoumId;
	}
	
	
	
	/**
	 * Returns only the page number, so a list of models shows as page numbers; it returns null if
	 * pageno was never set.
	 */
	@Override
	public String toString() {
		return pageno;
	}

}
