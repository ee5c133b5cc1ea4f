/*
 * Holds one bookmark: the book and opf it belongs to, its page number and percentage as strings,
 * and a row id.
 */
package com.zendanor.client.android.bsa.dao.model;

public class BookmarksModel {

	private String bookid;
	private String opfid;
	private String pageno;
	private String percentage;
	/**
	 * A primitive long, so it reads 0 until setmColoumId is called.
	 */
	private long mColoumId;

	public String getBookId() {
		return this.bookid;
	}

	public String getOpfId() {
		return this.opfid;
	}

	public String getPageno() {

		return this.pageno;
	}

	public String getPercentage() {

		return this.percentage;
	}

	public long getmColoumId() {
		return this.mColoumId;
	}

	public void setBookId(String bookId) {
		this.bookid = bookId;
	}

	public void setOpfId(String opdId) {
		this.opfid = opdId;
	}

	public void setPageno(String pageno) {
		this.pageno = pageno;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public void setmColoumId(long mColoumId) {
		this.mColoumId = mColoumId;
	}

	/**
	 * Converting a bookmark to a string yields just its page number, or null when pageno was never
	 * set.
	 */
	@Override
	public String toString() {
		return pageno;
	}

}
