package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;

/**
 * Business model POJO Object for the Print Configuration table
 * 
 */
public class PrintConfigurationItem implements Serializable {

	/** The book master id. */
	private String bookMasterId;
	/** The print enabled. */
	private boolean printEnabled;
	/** The should watermark. */
	private boolean shouldWatermark;
	/** The watermark textsource. */
	private String watermarkTextsource;
	/** The watermark text position. */
	private String watermarkTextPosition;
	/** The page range type. */
	private String pageRangeType;
	/** The page range. */
	private String pageRange;
	/** The pages printed so far. */
	private String pagesPrinted;

	/**
	 * Fixed at 1, so serialized items still load after recompiling only while this value stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves printEnabled and shouldWatermark false and every String field null.
	 */
	public PrintConfigurationItem() {
		super();
	}

	/**
	 * Instantiates a new print configuration item.
	 * 
	 * @param bookMasterId
	 *            the book master id
	 * @param printEnabled
	 *            the print enabled
	 * @param shouldWatermark
	 *            the should watermark
	 * @param watermarkTextsource
	 *            the watermark textsource
	 * @param watermarkTextPosition
	 *            the watermark text position
	 * @param pageRangeType
	 *            the page range type
	 * @param pageRange
	 *            the page range
	 * @param pagesPrinted
	 *            the pages printed so far
	 */
	public PrintConfigurationItem(String bookMasterId, boolean printEnabled,
			boolean shouldWatermark, String watermarkTextsource,
			String watermarkTextPosition, String pageRangeType,
			String pageRange, String pagesPrinted) {
		// The two booleans are adjacent and so are the five Strings, so swapped arguments still
		// compile. The order is bookMasterId, printEnabled, shouldWatermark, watermarkTextsource,
		// watermarkTextPosition, pageRangeType, pageRange, pagesPrinted.
		super();
		this.bookMasterId = bookMasterId;
		this.printEnabled = printEnabled;
		this.shouldWatermark = shouldWatermark;
		this.watermarkTextsource = watermarkTextsource;
		this.watermarkTextPosition = watermarkTextPosition;
		this.pageRangeType = pageRangeType;
		this.pageRange = pageRange;
		this.pagesPrinted = pagesPrinted;
	}

	/**
	 * Gets the book id
	 * 
	 * @return the BookMasterId
	 */
	public String getBookMasterId() {
		return bookMasterId;
	}

	/**
	 * Gets the page range
	 * 
	 * @return the pageRange
	 */
	public String getPageRange() {
		return pageRange;
	}

	/**
	 * Gets the page range type
	 * 
	 * @return the pageRangeType
	 */
	public String getPageRangeType() {
		return pageRangeType;
	}

	/**
	 * Gets all the pages printed so far
	 * 
	 * @return the pagesPrinted
	 */
	public String getPagesPrinted() {
		// Returned exactly as stored. This class neither parses nor merges the page list.
		return pagesPrinted;
	}

	/**
	 * Gets the print enabled
	 * 
	 * @return the printEnabled
	 */
	public boolean getPrintEnabled() {
		return printEnabled;
	}

	/**
	 * Gets the should watermark
	 * 
	 * @return the shouldWatermark
	 */
	public boolean getShouldWatermark() {
		return shouldWatermark;
	}

	/**
	 * Gets the watermark text position.
	 * 
	 * @return the watermarkTextPosition value
	 */
	public String getWatermarkTextPosition() {
		return watermarkTextPosition;
	}

	/**
	 * Gets the watermark text source
	 * 
	 * @return the watermarkTextSource
	 */
	public String getWatermarkTextsource() {
		// The getter and setter keep the lowercase s in Textsource, so callers must use that
		// spelling.
		return watermarkTextsource;
	}

	/**
	 * Sets the bookMasterId
	 * 
	 * @param bookMasterId
	 *            the BookMasterId to set
	 */
	public void setBookMasterId(String bookMasterId) {
		this.bookMasterId = bookMasterId;
	}

	/**
	 * Sets the page range
	 * 
	 * @param pageRange
	 *            the Pagerange to set
	 */
	public void setPageRange(String pageRange) {
		this.pageRange = pageRange;
	}

	/**
	 * Sets the page range type
	 * 
	 * @param pageRangeType
	 *            the pageRangeType to set
	 */
	public void setPageRangeType(String pageRangeType) {
		this.pageRangeType = pageRangeType;
	}

	/**
	 * Sets the pages printed so far
	 * 
	 * @param pagesPrinted
	 *            the PagesPrinted to set
	 */
	public void setPagesPrinted(String pagesPrinted) {
		// Replaces the whole stored value. Adding newly printed pages to the earlier list is left
		// to the caller.
		this.pagesPrinted = pagesPrinted;
	}

	/**
	 * Sets the print enabled
	 * 
	 * @param printEnabled
	 *            the PrintEnabled to set
	 */
	public void setPrintEnabled(boolean printEnabled) {
		this.printEnabled = printEnabled;
	}

	/**
	 * Sets the should watermark
	 * 
	 * @param shouldWatermark
	 *            the ShouldWatermark to set
	 */
	public void setShouldWatermark(boolean shouldWatermark) {
		this.shouldWatermark = shouldWatermark;
	}

	/**
	 * Sets the watermark text position
	 * 
	 * @param watermarkTextPosition
	 *            the WatermarkTextPosition to set
	 */
	public void setWatermarkTextPosition(String watermarkTextPosition) {
		this.watermarkTextPosition = watermarkTextPosition;
	}

	/**
	 * Sets the watermark text source
	 * 
	 * @param watermarkTextsource
	 *            the WatermarkTextsource to set
	 */
	public void setWatermarkTextsource(String watermarkTextsource) {
		this.watermarkTextsource = watermarkTextsource;
	}
}
