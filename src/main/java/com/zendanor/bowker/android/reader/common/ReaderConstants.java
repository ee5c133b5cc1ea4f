package com.zendanor.bowker.android.reader.common;

/**
 * This calss contains all constants required by Reader 
 * along with it's actual values which will never change
 *         
 *
 */
public class ReaderConstants 
{
	/**
	 * Rawcontent url
	 */
	public static final String CONTENT_PROVIDER = "com.zendanor.elsapac.android.ebookstore.reader.epub.provider";
		
	/**
	 * Book id for reader to retrieve physical epub book
	 */	
	public static final String BOOK_ID = "bookid";
	
	/**
	 * Page number for reader to retrieve current page number
	 */
	public static final String PAGENO = "com.zendanor.elsapac.android.ebookstore.android.reader.pageno";
	
	/**
	 * Application title
	 */
	public static final String TITLE = "PDF Reader";
	
	/**Book Name*/
	public static final String BOOK_NAME = "bowker_test_pdf_book_2.pdf";
	
	/**Book Path*/
	public static final String BOOK_PATH = "/sdcard/";
	
	/**Book Name Key*/
	public static final String INTENT_BOOK_NAME = "com.zendanor.elsapac.android.ebookstore.android.reader.bookname";
	
	/**Book Path*/
	public static final String INTENT_BOOK_PATH = "com.zendanor.elsapac.android.ebookstore.android.reader.bookpath";
	
	/** Error toast show time */
	public static final int ERROR_TOAST_SHOWTIME = 1000;
	/** Toast show time */
	public static final int TOAST_SHOWTIME = 500;
	
	/**String "Cover" is added prior to the Index of the Cover Page*/
	public static final String COVER_PAGE_PREFIX = "Cover ";
	
	/**String "Page" is added prior to the Index of the Page*/	
	public static final String BOOKMARK_PREFIX = "Page ";
	
	/**Page number for bookmarking cover image in the reader*/
	public static final String BOOKMARK_PAGE_NUMBER = "PAGENO";
	
	/**
	 * Intent extra key read by Utility.setBrightness. If the intent has extras but not this key,
	 * the read yields 0, and the clamp raises it to MIN_BRIGHTNESS. If the intent has no extras at
	 * all, 0.2 is used. A sender using a different key therefore always gets the minimum level.
	 */
	public static final String APP_BRIGHTNESS = "app_brightness";
	
	/**user setting and device brightness shared preferences*/
	public static final String PREFS_BRIGHTNESS = "bowker_test_pdf_book_2.pdfbrightness";
	
	/**device and application brightness*/
	public static final String PREFS_BRIGHTNESS_LEVEL = "bowker_test_pdf_book_2.pdfbrightness level";
	
	/**application minimum brightness*/
	public static final float MIN_BRIGHTNESS = 0.2f;

	/**list item font name*/
	public static final String LIST_ITEM_FONT = "fonts/crimsontext_regular.ttf";
}
