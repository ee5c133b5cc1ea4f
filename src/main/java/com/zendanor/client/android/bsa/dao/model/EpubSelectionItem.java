package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;

/**
 * Business model POJO Object for the EPUB Selection Items
 * (Selections in an EPUB Book)
 * 
 */
public class EpubSelectionItem implements Serializable {

	/**
	 * Values for selectionType, with 0 for an item that has no selection kind. The same numbers
	 * become path segments in EpubSelections.getEpubBookIdSelectionTypeUri, so renumbering changes
	 * the URIs built from them.
	 */
	public static final int SELECTION_TYPE_NONE = 0;

	public static final int SELECTION_TYPE_HIGHLIGHT = 1;

	public static final int SELECTION_TYPE_NOTE = 2;

	public static final int SELECTION_TYPE_BOOKMARK = 3;

	public static final int SELECTION_TYPE_SUPER_BOOKMARK = 4;

	/** The selection id. */
	private Integer selectionId;
	/** The book id. */
	private String bookId;
	/** The selection range. */
	private String selectionRange;
	/** The selection display text. */
	private String selectionDisplayText;
	/** The selection color. */
	private String selectionColor;
	/** The selection notes. */
	private String selectionNotes;
	/** The selection media path. */
	private String selectionMediaPath;
	/** The selection display title. */
	private String selectionDisplayTitle;
	/** The selection creation date. */
	private String selectionCreationDate;
	/** The selection type. */
	private Integer selectionType;
	/** The selection tag id. */
	private Integer selectionTagId;
	/** The opf id. */
	private String opfId;
	/** The xfdf. */
	private String xfdf;
	/** The pdf selection id. */
	private String pdfSelectionId;

	/**
	 * The fields from here down are public and can be written directly without the setters. The
	 * constructor leaves page, pageTag, pageDisplayNo, selectedlength and spineIndex at null.
	 */
	public Float page;
	
	public String pageTag;
	
	public String pageDisplayNo;
	
	public Integer status;
	
	public Integer serverId;
	
	/**
	 * The primitive flags start false after the no-argument constructor, while the boxed fields
	 * above start null.
	 */
	public boolean updated;
	
	public boolean isSelected;
	
	public Integer selectedlength;
	
	public Integer spineIndex ;
	

	/**
	 * This value is fixed so that serialized items still deserialize after recompiling. Changing
	 * it makes previously serialized items fail to load.
	 */
	private static final long serialVersionUID = 4889435475967220326L;

	/**
	 * Every field starts null or false. Callers fill them through the setters or the public
	 * fields.
	 */
	public EpubSelectionItem() {
	}

	/**
	 * Instantiates a new epub selection item.
	 * 
	 * @param selectionId
	 *            the selection id
	 * @param bookId
	 *            the book id
	 * @param selectionRange
	 *            the selection range
	 * @param selectionDisplayText
	 *            the selection display text
	 * @param selectionColor
	 *            the selection color
	 * @param selectionNotes
	 *            the selection notes
	 * @param selectionMediaPath
	 *            the selection media path
	 * @param selectionDisplayTitle
	 *            the selection display title
	 * @param selectionCreationDate
	 *            the selection creation date
	 * @param selectionType
	 *            the selection type
	 * @param selectionTagId
	 *            the selection tag id
	 * @param pdfSelectionId
	 *            the pdf selection id
	 * @param opfId
	 *            the opf id
	 */
	public EpubSelectionItem(Integer selectionId, String bookId,
			String selectionRange, String selectionDisplayText,
			String selectionColor, String selectionNotes,
			String selectionMediaPath, String selectionDisplayTitle,
			String selectionCreationDate, Integer selectionType,
			Integer selectionTagId, String pdfSelectionId, String opfId, Integer serverId, Integer status, boolean updated, boolean isSelected) {
		// The argument order differs from the field order: pdfSelectionId comes before opfId, and
		// serverId before status. Each pair has the same type, so a swapped call still compiles.
		// xfdf has no parameter and stays null until setXfdf is called.
		super();
		this.selectionId = selectionId;
		this.bookId = bookId;
		this.selectionRange = selectionRange;
		this.selectionDisplayText = selectionDisplayText;
		this.selectionColor = selectionColor;
		this.selectionNotes = selectionNotes;
		this.selectionMediaPath = selectionMediaPath;
		this.selectionDisplayTitle = selectionDisplayTitle;
		this.selectionCreationDate = selectionCreationDate;
		this.selectionType = selectionType;
		this.selectionTagId = selectionTagId;
		this.opfId = opfId;
		this.serverId = serverId;
		this.status = status;
		this.updated = updated;
		this.isSelected = isSelected;

		this.pdfSelectionId = pdfSelectionId;
	}

	/**
	 * Gets the book id.
	 * 
	 * @return the book id
	 */
	public String getBookId() {
		return bookId;
	}

	/**
	 * Gets the opf id.
	 * 
	 * @return the opf id
	 */
	public String getOpfId() {
		return opfId;
	}
	
	/**
	 * Gets the page.
	 * 
	 * @return the page
	 */
	public Float getPage() {
		return page;
	}

	/**
	 * Gets the page displayed to the user
	 * 
	 * @return the pageDisplayNo
	 */
	public String getPageDisplayNo() {
		return pageDisplayNo;
	}

	/**
	 * Gets the page tag.
	 * 
	 * @return the pageTag
	 */
	public String getPageTag() {
		return pageTag;
	}

	/**
	 * Gets the pdf selection id.
	 * 
	 * @return the pdf selection id
	 */
	public String getPdfSelectionId() {
		return pdfSelectionId;
	}

	/**
	 * Returns the flag, which can also be written directly through the public field isSelected.
	 */
	public boolean getSelected() {
		return isSelected;
	}
	
	/**
	 * Returns null until setSelectedlength is called or the public field is assigned.
	 */
	public Integer getSelectedlength() {
		return selectedlength;
	}

	/**
	 * Gets the selection color.
	 * 
	 * @return the selection color
	 */
	public String getSelectionColor() {
		return selectionColor;
	}

	/**
	 * Gets the selection creation date.
	 * 
	 * @return the selection creation date
	 */
	public String getSelectionCreationDate() {
		return selectionCreationDate;
	}

	/**
	 * Gets the selection display text.
	 * 
	 * @return the selection display text
	 */
	public String getSelectionDisplayText() {
		return selectionDisplayText;
	}

	/**
	 * Gets the selection display title.
	 * 
	 * @return the selection display title
	 */
	public String getSelectionDisplayTitle() {
		return selectionDisplayTitle;
	}

	/**
	 * Gets the selection id.
	 * 
	 * @return the selection id
	 */
	public Integer getSelectionId() {
		return selectionId;
	}

	/**
	 * Gets the selection media path.
	 * 
	 * @return the selection media path
	 */
	public String getSelectionMediaPath() {
		return selectionMediaPath;
	}

	/**
	 * Gets the selection notes.
	 * 
	 * @return the selection notes
	 */
	public String getSelectionNotes() {
		return selectionNotes;
	}

	/**
	 * Gets the selection range.
	 * 
	 * @return the selection range
	 */
	public String getSelectionRange() {
		return selectionRange;
	}

	/**
	 * Gets the selection tag id.
	 * 
	 * @return the selection tag id
	 */
	public Integer getSelectionTagId() {
		return selectionTagId;
	}

	/**
	 * Gets the selection type.
	 * 
	 * @return the selection type
	 */
	public Integer getSelectionType() {
		// This is a boxed value and may be null. Comparing it with == to the SELECTION_TYPE
		// constants unboxes it, and throws NullPointerException when it is null.
		return selectionType;
	}

	public Integer getServerId() {
		return serverId;
	}

	public Integer getSpineIndex() {
		return spineIndex;
	}

	public Integer getStatus() {
		return status;
	}

	/**
	 * Reads the public updated flag, which may also be set directly instead of through setUpdated.
	 */
	public boolean getUpdated() {
		return updated;
	}

	/**
	 * Gets the xfdf.
	 * 
	 * @return the xfdf
	 */
	public String getXfdf() {
		return xfdf;
	}

	public void selectedlength(int i) {
	}

	/**
	 * Sets the book id.
	 * 
	 * @param bookId
	 *            the new book id
	 */
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	/**
	 * Sets the opf id.
	 * 
	 * @param opfId
	 *            the new opf id
	 */
	public void setOpfId(String opfId) {
		this.opfId = opfId;
	}

	/**
	 * Sets the page.
	 * 
	 * @param page
	 *            the new page
	 */
	public void setPage(Float page) {
		this.page = page;
	}

	/**
	 * Sets the page displayed to the user
	 * 
	 * @param pageDisplayNo
	 *            the pageDisplayNo to set
	 */
	public void setPageDisplayNo(String pageDisplayNo) {
		this.pageDisplayNo = pageDisplayNo;
	}

	/**
	 * Sets the page tag.
	 * 
	 * @param pageTag
	 *            the pageTag to set
	 */
	public void setPageTag(String pageTag) {
		this.pageTag = pageTag;
	}

	/**
	 * Sets the pdf selection id.
	 * 
	 * @param pdfSelectionId
	 *            the new pdf selection id
	 */
	public void setPdfSelectionId(String pdfSelectionId) {
		this.pdfSelectionId = pdfSelectionId;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public void setSelectedlength(Integer selectedlength) {
		this.selectedlength = selectedlength;
	}

	/**
	 * Sets the selection color.
	 * 
	 * @param selectionColor
	 *            the new selection color
	 */
	public void setSelectionColor(String selectionColor) {
		this.selectionColor = selectionColor;
	}

	/**
	 * Sets the selection creation date.
	 * 
	 * @param selectionCreationDate
	 *            the new selection creation date
	 */
	public void setSelectionCreationDate(String selectionCreationDate) {
		this.selectionCreationDate = selectionCreationDate;
	}

	/**
	 * Sets the selection display text.
	 * 
	 * @param selectionDisplayText
	 *            the new selection display text
	 */
	public void setSelectionDisplayText(String selectionDisplayText) {
		this.selectionDisplayText = selectionDisplayText;
	}

	/**
	 * Sets the selection display title.
	 * 
	 * @param selectionDisplayTitle
	 *            the new selection display title
	 */
	public void setSelectionDisplayTitle(String selectionDisplayTitle) {
		this.selectionDisplayTitle = selectionDisplayTitle;
	}

	/**
	 * Sets the selection id.
	 * 
	 * @param selectionId
	 *            the new selection id
	 */
	public void setSelectionId(Integer selectionId) {
		this.selectionId = selectionId;
	}

	/**
	 * Sets the selection media path.
	 * 
	 * @param selectionMediaPath
	 *            the new selection media path
	 */
	public void setSelectionMediaPath(String selectionMediaPath) {
		this.selectionMediaPath = selectionMediaPath;
	}

	/**
	 * Sets the selection notes.
	 * 
	 * @param selectionNotes
	 *            the new selection notes
	 */
	public void setSelectionNotes(String selectionNotes) {
		this.selectionNotes = selectionNotes;
	}

	/**
	 * Sets the selection range.
	 * 
	 * @param selectionRange
	 *            the new selection range
	 */
	public void setSelectionRange(String selectionRange) {
		this.selectionRange = selectionRange;
	}

	/**
	 * Sets the selection tag id.
	 * 
	 * @param selectionTagId
	 *            the new selection tag id
	 */
	public void setSelectionTagId(Integer selectionTagId) {
		this.selectionTagId = selectionTagId;
	}

	/**
	 * Sets the selection type.
	 * 
	 * @param selectionType
	 *            the new selection type
	 */
	public void setSelectionType(Integer selectionType) {
		this.selectionType = selectionType;
	}

	public void setServerId(Integer serverId) {
		this.serverId = serverId;
	}

	public void setSpineIndex(Integer spineIndex) {
		this.spineIndex = spineIndex;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	/**
	 * Sets the xfdf.
	 * 
	 * @param xfdf
	 *            the new xfdf
	 */
	public void setXfdf(String xfdf) {
		this.xfdf = xfdf;
	}

}
