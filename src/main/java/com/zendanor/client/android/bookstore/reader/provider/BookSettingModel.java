/*
 * Plain holder for one book's reader settings, filled from a cursor row by
 * BookSettingDAO.getBookSetting; its fields stay null or 0 until the setters run.
 */
package com.zendanor.client.android.bookstore.reader.provider;

public class BookSettingModel {
	
	private String bookid;
	private int fontsize;
	/**
	 * getBookSetting never calls setId, so id stays 0 on the models it returns.
	 */
	private int id;
	private int lastpage;
	private String fonttype;
	
	public String getBookid() {
		return bookid;
	}
	public int getFontsize() {
		return fontsize;
	}

	public String getFonttype() {
		return fonttype;
	}
	public int getId() {
		return id;
	}
	public int getLastpage() {
		return lastpage;
	}
	public void setBookid(String bookid) {
		this.bookid = bookid;
	}
	
	public void setFontsize(int fontsize) {
		this.fontsize = fontsize;
	}

	
	public void setFonttype(String fonttype) {
		this.fonttype = fonttype;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLastpage(int lastpage) {
		this.lastpage = lastpage;
	}
	
	

}
