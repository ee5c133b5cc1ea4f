/*
 * Carries a book id, an opf id and a selected length for one copy action.
 */
package com.zendanor.client.android.bsa.dao.model;

public class BookCopyData {

	private String bookId;
	private String opfId;
	/**
	 * Public as well as reachable through its getter and setter, so it can be written directly; it
	 * stays null until set.
	 */
	public Integer selectedLength;
	
	public String getBookId() {
		return bookId;
	}
	public String getOpfId() {
		return opfId;
	}
	public Integer getSelectedLength() {
		return selectedLength;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public void setOpfId(String opfId) {
		this.opfId = opfId;
	}
	public void setSelectedLength(Integer selectedLength) {
		this.selectedLength = selectedLength;
	}
	
}
