/*
 * Names the printstatus table and its columns, mixed with fixed text values. These values are TRUE
 * and FALSE, ALL, RANGE, PERCENTAGE and PAGES, and the watermark positions TL, TR, MID, BL and BR.
 * Column names and values share one namespace, so a new constant's role must be kept clear by its
 * use.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * This class defines table for print configuration of the book.
 */
public class PrintConfiguration {
	public static final String TABLE_NAME     	= "printstatus";
	public static final String BOOK_MASTER_ID 	= "bookMasterId";
	public static final String PRINT_ENABLE   	= "printEnabled";
	public static final String TRUE           	= "TRUE";
	public static final String FALSE          	= "FALSE";
	public static final String PAGES_PRINTED  	= "pagesPrinted";
	public static final String PAGE_RANGE_TYPE 	= "pageRangeType";
	public static final String ALL          	= "ALL";
	public static final String RANGE          	= "RANGE";
	public static final String PERCENTAGE 		= "PERCENTAGE";
	public static final String PAGE_RANGE 		= "pageRange";
	public static final String PAGES 			= "PAGES";
	public static final String SHOULD_WATERMARK = "shouldWatermark";
	public static final String WATERMARK_TXT_SOURCE = "watermarkTextSource";
	public static final String PRINT  			   	= "print";
	public static final String WATERMARK_TXT_POS	= "watermarkTextPosition";
	public static final String TOP_LEFT    			= "TL";
	public static final String TOP_RIGHT    		= "TR";
	public static final String MID    				= "MID";
	public static final String BOTTOM_LEFT   		= "BL";
	public static final String BOTTOM_RIGHT   		= "BR";

	/**
	 * Writes the authority out literally instead of using EbookBaseColumns.AUTHORITY.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.zendanor.elsapac.android.ebookstore.android.bsa/printstatus");

	/**
	 * Parses CONTENT_URI's text again, returning a separate Uri equal in content; no path segment
	 * is added.
	 */
	public static Uri getUri() {
		return Uri.parse(CONTENT_URI + "");
	}
}
