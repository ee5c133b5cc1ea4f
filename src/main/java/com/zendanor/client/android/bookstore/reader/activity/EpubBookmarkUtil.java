/*
 * Keeps an in-memory map from page keys such as "Page 3" to the bookmarks of the chapter shown in
 * the reader's web view, and builds the progress strings stored with new bookmarks. A page-load
 * start spawns a worker thread that fetches the book's bookmarks from the service client into a
 * shared list. The load-finish event spawns another worker that turns that list into the map,
 * converting each stored fraction into a page number for the current reader mode. Mode 1 is
 * treated as vertical scrolling, and modes 2 and 3 as horizontal paging. The map is then read by
 * isPageBookmarked(String) and edited by the add and remove callbacks.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.commons.view.web.BookmarkLoadListener;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class EpubBookmarkUtil implements BookmarkLoadListener {

	public static final int ON_LOADSTART = 0;
	public static final int ON_LOAD_FINISH = 1;
	/**
	 * Prefix of every page key built here, so page 3 is keyed as "Page 3".
	 */
	private static final String PAGE="Page ";
	/**
	 * Web view zoom scale, written on the UI thread by posted runnables and read by the calling
	 * thread to turn content height into on-screen pixels.
	 */
	float scale;
	private ServiceClient mController;
	/**
	 * Replaced as a whole by onFinishLoading rather than edited in place during a build; it stays
	 * null until the first finished load, and addNewBookmark and removeBookmark leave it untouched
	 * until then.
	 */
	private volatile HashMap<String, EpubSelectionItem> mEpubBookmarkMap;
	private EpubBookmarkLoadHandler mEpubBookmarkLoadHandler;
	private EpubBookmarkLoadThread mEpubBookmarkLoadThread;
	private   EPUBManager manager;
	private Context mContext;
	/**
	 * Written by the start-load worker and read by the finish-load worker; if the finish worker
	 * runs first, it sees null or the previous fetch.
	 */
	private volatile List<EpubSelectionItem> mEpubSelctionList;
	private CustomWebView mCustomWebview;
	/**
	 * 
	 * @param c
	 *            context, expected to be an EPUBReader
	 */
	public EpubBookmarkUtil(Context c) {
		// The context must be an EPUBReader whose web view fragment already holds its web view, or
		// the cast or the field access throws.
		mContext = c;
		manager=EPUBManager.getInstance();
		mCustomWebview = ((EPUBReader) mContext).mWebViewFragment.mWebview;
		mController = BookstoreClient
				.getInstance(this.mContext);
	}

	/**
	 * Queries the viewport size for the current reader mode; the page is
	 * always reported as not bookmarked.
	 * 
	 * @param currentPage a variable for page number
	 * @return false
	 */
	private boolean checkBookMark(int currentPage
			) {
	
		if(manager.getReaderMode()==2){
		  manager.getWebviewWidth();
		}
		else if(manager.getReaderMode()==1){
		  manager.getWebviewHeight();
		}
		
		
		

		return false;
	}

	/*
	 * get all bookmarks of the book and store them in the selection list
	 */

	private void getAllBookmarks(String bookId, String opfId) {
		// Runs on a worker thread; the fetched list replaces the shared one in a single write.
		mEpubSelctionList = mController.getAllBookMarksForEpub(
				bookId, opfId);
	}

	/**
	 * The selection range holds a fraction of the content width, so page = round(contWidth *
	 * fraction / webviewWidth). For example, width 3000, fraction 0.5 and view 500 give round(1500
	 * / 500) = 3, so "Page 3". An unparsable range leaves the fraction at 0 and yields "Page 0".
	 */
	private String getBookmarkPageForHorizontalMode(
			EpubSelectionItem epubSelectionItem, float contWidth, float webviewWidth) {
		int bookmarkPageNo=0;
		float selectionXcor=0;
		try {
			selectionXcor = Float.parseFloat(epubSelectionItem
					.getSelectionRange());
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		bookmarkPageNo=Math.round((contWidth * selectionXcor) / webviewWidth);
	
		return PAGE+bookmarkPageNo;
	}

	/**
	 * 
	 * @param epubSelectionItem
	 *            epub bookmark item
	 * @param contHeight
	 *            webview contentheight
	 * @param webviewHeight
	 *            webiview height
	 * @return unique key for pages
	 */
	private String getBookmarkPageForVerticalMode(
			EpubSelectionItem epubSelectionItem, float contHeight,
			float webviewHeight) {
		// The scale is read on the UI thread and this thread blocks on the latch until it is
		// stored. countDown sits in finally so the waiting caller is released even if getScale
		// throws.
		final CountDownLatch scaleLatch = new CountDownLatch(1);
		((EPUBReader)mContext)
		.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The caller waits for this runnable, so contHeight is scaled by the current
				// web view scale.
				try {
					scale = mCustomWebview
							.getScale();
				} finally {
					scaleLatch.countDown();
				}

			}
		});
		try {
			scaleLatch.await();
		} catch (InterruptedException e) {
			// On interruption the wait ends early and the flag is restored, so scale keeps
			// whatever value it held before.
			Thread.currentThread().interrupt();
		}

contHeight =contHeight* scale;
			float selectionYcor = 0;
			int bookmarkPageNo=0;
			try {
				selectionYcor = Float.parseFloat(epubSelectionItem
						.getSelectionRange());
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
			
				// Adding one view height before dividing makes pages one-based, so offset 0 is
				// page 1. For example, content 2000 at scale 1.5 becomes 3000, fraction 0.4 gives
				// 1200, and view 600 gives round(1800 / 600) = 3.
				bookmarkPageNo = Math.round((contHeight * selectionYcor +  webviewHeight)/ webviewHeight);
			
			return PAGE+bookmarkPageNo;
		
	}

	private String  getDecimalFormat(Float location) {
	
		// Six decimal places, so 0.5 becomes "0.500000".
		return String.format("%.6f", location);

	}

	/*
	 * get bookmark page key. First checks wheather the layout in in Horizontal
	 * or vertical mode.
	 */
	private String getPageKeyforBookmark(
			EpubSelectionItem bookmarkSelectionItem, float contWidth,
			float webviewWidth) {
		// In mode 1 the width-named parameters carry heights; any mode other than 1, 2 or 3 yields
		// a null key.
		if (manager.getReaderMode() == 1) {
				return getBookmarkPageForVerticalMode(bookmarkSelectionItem,
						contWidth, webviewWidth);
		} else if (manager.getReaderMode() == 2||manager.getReaderMode() == 3) {
			return getBookmarkPageForHorizontalMode(bookmarkSelectionItem,
					contWidth, webviewWidth);
		}

		return null;
	}

	private void invalidateOptionMenu(Context context) {
		
	}

	/*
	 * method called on finish load startpage
	 */
	private void onFinishLoading(String bookId, String opfId, float toatlContentLength, float singleContentLength ) {
		Logger.debug(getClass(),
				"onFinishLoading:: total content length and single content length"+bookId+" ::"+opfId+"::" +toatlContentLength+"::"+singleContentLength );
		// Built separately and published in one assignment at the end, so isPageBookmarked never
		// reads a half-filled map.
		HashMap<String, EpubSelectionItem> bookmarkMap = new HashMap<String, EpubSelectionItem>();
		List<EpubSelectionItem> selectionList = mEpubSelctionList;
		if (selectionList != null) {
			for (EpubSelectionItem epubSelectionItem : selectionList) {
				// Only items with positive status on the loaded chapter are mapped. Removing an
				// item that has a server id sets its status to 0, which keeps it out on the next
				// load.
				if (epubSelectionItem.getStatus() > 0){
					if( epubSelectionItem.getOpfId().equals(opfId)){
					String bookMarkPage = getPageKeyforBookmark(
							epubSelectionItem, toatlContentLength, singleContentLength);

					// When two bookmarks fall on the same page, the first in list order is kept.
					if (!bookmarkMap.containsKey(bookMarkPage)) {

						bookmarkMap.put(bookMarkPage, epubSelectionItem);
					}

				}}
			}
		}
		mEpubBookmarkMap = bookmarkMap;
	}

	@Override
	public void addNewBookmark(String key, EpubSelectionItem bookMark) {
		if(mEpubBookmarkMap != null)
		mEpubBookmarkMap.put(key,bookMark);
	}
	/**
	 * Returns "fraction@page". In vertical mode, scroll 1200, scaled height 3000 and view 600 give
	 * "0.400000@3". In horizontal mode, view width 500, page 3 and content width 3000 give
	 * "0.500000@3", which getBookmarkPageForHorizontalMode turns back into "Page 3". A zero page
	 * count or view width gives fraction "0.000000", and other modes return null.
	 */
	public String getBookMarkPercent() {
		
		if (manager.getReaderMode() == 1) { 
			
			float contHeight=0.0f;
			int webviewHeight=0;
			webviewHeight=mCustomWebview.getHeight();
			((EPUBReader) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							scale = mCustomWebview.getScale();

						}
					});
			contHeight = mCustomWebview.getContentHeight() * scale;
			System.out.println("getScrollY" + mCustomWebview.getScrollY());

				

				float scrol = mCustomWebview.getScrollY();

			return getDecimalFormat(scrol / (contHeight)) + "@"
					+ String.valueOf(Math.round((scrol+webviewHeight) / webviewHeight));
		} else if (manager.getReaderMode() == 2 || manager.getReaderMode() == 3) {
			float contentWidth = manager.getWebviewContentWidth();
			int pg_number = manager.getCurrentpage();
			int pgtot = manager.getChapterPageCount();
			float wviewWidth=manager.getWebviewWidth();
			if (pgtot != 0 && wviewWidth!= 0) {
				return getDecimalFormat((wviewWidth * pg_number)/ contentWidth) + "@"
						+ pg_number;
			} else
				return getDecimalFormat(0f) + "@" + pg_number;
		}
		return null;
	}

	

	public boolean isPageBookmarked(int pageNumber) {

		return checkBookMark(pageNumber);
	}

	public boolean isPageBookmarked(String pageNumber) {
		if (mEpubBookmarkMap != null) {
			if (mEpubBookmarkMap.containsKey(pageNumber))
				return true;
		} 

		return false;
	}

	/**
	 * Gives the same fraction as getBookMarkPercent without the page part; the vertical branch
	 * returns the plain float string instead of six decimals.
	 */
	public String lastProgressPercent() {
		if(manager.getReaderMode()==1){
		    
			float contHeight=0.0f;
			int webviewHeight=0;
			((EPUBReader)mContext)
			.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					scale = mCustomWebview
							.getScale();

				}
			});
			contHeight =mCustomWebview.getContentHeight()* scale;	
		    webviewHeight=mCustomWebview.getHeight();
			float scrol = mCustomWebview.getScrollY();
			return "" + scrol /( contHeight);
		
		} else if (manager.getReaderMode() == 2 || manager.getReaderMode() == 3) {
			int currPageNumber =manager.getCurrentpage();
			int pgTotal = manager.getChapterPageCount();
			float webviewWidth = manager.getWebviewWidth();
			float contentWidth = manager.getWebviewContentWidth();
			if (pgTotal != 0 && webviewWidth != 0) {
				return ""
						+ getDecimalFormat((webviewWidth * currPageNumber)/ contentWidth);
			} else
				return "" + getDecimalFormat(0f);
		}

		return null;
	}
	@Override
	public void onLoadPageFinished(String url, String opfID, float totLength, float singleLength) {
		EpubBookmarkLoadThread epubBookmarkLoadThread = null;
		Logger.debug(getClass(),
				"onLoadPageFinished::"+url+"   ::: "+opfID );
		// A still-running worker is interrupted, but a new one starts either way. The interrupt
		// only stops the old worker if it has not yet passed its isInterrupted check.
		if (mEpubBookmarkLoadThread == null || !mEpubBookmarkLoadThread.isAlive()) {
			// The listener's url and opfID are stored in the worker's opfId and bookId fields, in
			// that order.
			epubBookmarkLoadThread = new EpubBookmarkLoadThread(ON_LOAD_FINISH,url,opfID, totLength, singleLength);
		} else {
			mEpubBookmarkLoadThread.interrupt();
			epubBookmarkLoadThread = new EpubBookmarkLoadThread(ON_LOAD_FINISH,url,opfID, totLength, singleLength);
		}
		mEpubBookmarkLoadThread = epubBookmarkLoadThread;
		mEpubBookmarkLoadThread.start();
		
	}

	@Override
	public void onStartPageLoad(String url, String opfID) {
		Logger.debug(getClass(),
				"onStartPageLoad::"+url+"   ::: "+opfID );
		EpubBookmarkLoadThread bookmarkLoadThread = null;
		if (mEpubBookmarkLoadThread == null || !mEpubBookmarkLoadThread.isAlive()) {
			// Zero lengths are passed because the start-load branch only fetches the list.
			bookmarkLoadThread = new EpubBookmarkLoadThread(ON_LOADSTART,url,opfID, 0.0f, 0.0f);
		} else {
			mEpubBookmarkLoadThread.interrupt();
			bookmarkLoadThread = new EpubBookmarkLoadThread(ON_LOADSTART,url,opfID,0.0f,0.0f);
		}
		mEpubBookmarkLoadThread = bookmarkLoadThread;
		mEpubBookmarkLoadThread.start();
		
		
	}

	@Override
	public void removeBookmark(EpubSelectionItem bookmark) {
		String bookMark=null;
		if (manager.getReaderMode() == 1) {
			 // Rebuilds the key from the current layout so it matches the key made on load. The
			 // vertical helper applies the scale to the raw content height itself.
			 bookMark = getBookmarkPageForVerticalMode(bookmark,  mCustomWebview.getContentHeight() ,  mCustomWebview.getHeight());
					}
		else{
			 bookMark = getBookmarkPageForHorizontalMode(bookmark, manager.getWebviewContentWidth() ,
					 manager.getWebviewWidth());
		}
		if (bookMark != null && mEpubBookmarkMap != null) {
			if (mEpubBookmarkMap.get(bookMark) != null) {
				mEpubBookmarkMap.remove(bookMark);
			}
		}
		
	}

	@Override
	public void removeBookmark(String pageNumber, EpubSelectionItem bookMark) {
		if (mEpubBookmarkMap == null) {
			return;
		}
		// The map entry is dropped even when no stored row is found below.
		EpubSelectionItem bookmarkToUpdate = mEpubBookmarkMap.get(pageNumber);
		mEpubBookmarkMap.remove(pageNumber);
		if (bookmarkToUpdate != null) {

			// Reloads the stored row by selection id so the update works on the current record.
			bookmarkToUpdate = mController.getEpubSelectionItemfromTable(bookmarkToUpdate.getSelectionId());
		}
		if (bookmarkToUpdate == null) {
			return;
		}

		// Items known to the server are kept with status 0 and updated false; items never sent to
		// the server are deleted outright.
		if (bookmarkToUpdate.getServerId() > 0) {
			Logger.debug(getClass(),
					"Bookmark is removed from DB server id greater than zero");

			bookmarkToUpdate.setUpdated(false);
			bookmarkToUpdate.setStatus(0);
			mController.updateEpubSelection(bookmarkToUpdate);

		} else {
			Logger.debug(getClass(), "Bookmark is removed from DB");
			mController.deleteEpubSelection(bookmarkToUpdate.getSelectionId());
		}
		
	}

	private class EpubBookmarkLoadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	}

	private class EpubBookmarkLoadThread extends Thread {
		private int loadType = -1;
		private float toatlContentLength;
		private float singleContentLength;
		private String  opfId;
		private String bookId;	
	
		
		EpubBookmarkLoadThread(int loadType,String opfId,String bookId,float toatlContentLength,float singleContentLength) {
			this.loadType = loadType;
			this.opfId=opfId;
			this.bookId=bookId;
			this.toatlContentLength=toatlContentLength;
			this.singleContentLength=singleContentLength;
		}

		public void run() {
			// The interrupt flag is checked once before work starts, so an interrupt arriving
			// later does not stop the fetch or the map build.
			switch (loadType) {
			case ON_LOADSTART:
				if (isInterrupted()) {
					return;
				} else {
					getAllBookmarks(bookId,opfId);
				}
				break;
			case ON_LOAD_FINISH:
				if (isInterrupted()) {
					return;

				} else {
					onFinishLoading(bookId, opfId, toatlContentLength, singleContentLength);
				}
				break;
			}
			super.run();
		}
	}

}
