package com.zendanor.client.android.bookstore.reader.activity;

import android.graphics.Bitmap;
import android.os.Process;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendanor.client.android.bookstore.reader.Constants;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.List;

/**
 * Runs one spine item through the supplied WebView in the background. When the page finishes
 * loading, it reports to the handler with message 2.
 */
public class BookPageCountImpl extends Thread {

	private static final String TAG = "BookPageCount";

	private EPUBReader reader;
	private WebView mWebview;

	private PageCountHandler mPageCountHandler;


	List<Itemref> spineList;
	public Itemref mSpineItem;
	private CatalogItem mBookItem;

	private BookPageWebViewClient mBookPageWebViewClient;

	static private String TEXTALIGN = "text-align: %s!important";
	private String FONT = "font-family: %s!important";
    public static boolean isInterrupted;
	private GoogleVersionPreferences mSharedPreferences;
	Security security;

	/**
	 * The WebViewClient is attached before any load starts, so onPageFinished is sure to fire for
	 * the chapter loaded by run().
	 */
	BookPageCountImpl(EPUBReader reader, PageCountHandler pageCountHandler, WebView webView,
                      Itemref spineItem) {

		this.reader = reader;
		// Init the security module.
		security = SecurityProvider.getSecurityModule(this.reader,
				0);
		mSharedPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(this.reader);
		this.mBookItem = this.reader.manager.getShelfItem();
		mPageCountHandler = pageCountHandler;
		mWebview = webView;
		this.mBookPageWebViewClient = new BookPageWebViewClient();
		this.mWebview.setWebViewClient(this.mBookPageWebViewClient);
		mSpineItem = spineItem;

		setView();
		initWebView();
	}

	// / Loads the CSS Text Align Rule for the text alignment.
	private void loadCSSTextAlignRule() {

		// Fetch the align value from the preferences.
		String alignValue = mSharedPreferences
				.getTextAlignSetting(mBookItem.getId());

		if (alignValue != null) {

			// Add the align value to the CSS data.
			String alignCSSData = String.format(TEXTALIGN, alignValue);
			// CSS selector for the align rule.
			String alignCSSDataKey = "*";

			// Load the CSS Rule for the text alignment.
			this.loadJavascript("setCSSRule('" + alignCSSDataKey + "','"
					+ alignCSSData + "')", mWebview);
		}
	}



	private void setView() {
		spineList = this.reader.manager.getSpineList();

		this.reader.manager.getWebviewWidth();

		this.reader.manager.getWebviewHeight();
		this.reader.manager.getReaderMode();

	}

	// / Apply the font setting to the WebView.
	void applyFontSetting() {
		// / Get the font setting.
		String fontType = mSharedPreferences
				.getEpubFontTypeSetting(mBookItem.getId());
		if (fontType != null) {
			// / Set the font setting on the WebView.
			String fontCSSData = String.format(FONT, fontType);
			// / Get the CSS selector for font application.
			String fontCSSSeletor = "*";
			// / Set the font CSS rules on the WebView.
			this.loadJavascript("setCSSRule('" + fontCSSSeletor + "','"
					+ fontCSSData + "')", mWebview);
		}
	}

	/**
	 * Also reached from the constructor. JavaScript must be enabled, or the setCSSRule calls and
	 * addJavascript() made after the load would have no effect.
	 */
	public void initWebView() {
		WebSettings localWebSettings = this.mWebview.getSettings();
		localWebSettings.setJavaScriptEnabled(true);
		localWebSettings.setDefaultFontSize(mSharedPreferences
				.getEpubFontSizeSetting(this.mBookItem.getId()));
	}



	/**
	 * The "javascript:" prefix makes loadUrl run the script in the page already loaded instead of
	 * navigating away.
	 */
	public final void loadJavascript(String script, WebView mWebview) {
		mWebview.loadUrl("javascript:" + script);
	}

	/**
	 * Account id "0" uses the book key and IV. Every other account decrypts with a key derived
	 * from the decrypted user id. In both cases the chapter URL is the base URL, so relative
	 * resources resolve next to the chapter.
	 */
	public void loadWebviewForBackGroundPageCalculation() {

		final String chapterUrl = reader.manager
				.getCompleteChapterUrl(mSpineItem);

		final ShelfItem shelfItem = this.reader.shelfItem;
		
		if (shelfItem.getAccountId() != null && shelfItem.getAccountId().equals(Integer.toString(Constants.CPBOOKACCNTID))) {
			final String decryptedData = DecryptionTool
					.decryptEpubBookPage(chapterUrl, reader.key_string, reader.iv_string, reader);

			reader.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BookPageCountImpl.this.mWebview.loadDataWithBaseURL(chapterUrl, decryptedData,
							"application/xhtml+xml", "utf-8", "");
				}
			});
		} else {
			// getting the encrypted user id
			GoogleVersionPreferences googleAppVersion = GoogleVersionPreferences
					.getGoogleAppVersion(reader);

			String encryptedUserId = googleAppVersion
					.getUniqueBookIdentifier(ReaderActivity.bookId);

			// Decrypt the encrypted user id
			final String decryptedUserID = security
					.decryptUserId(encryptedUserId);

			// Decryption stays on this background thread. Only the WebView load is posted to the
			// UI thread.
			final String decryptedData = DecryptionTool
					.decryptEpubBookPageWithRandomKeyAndSharedIV(chapterUrl,
							reader, decryptedUserID);

			reader.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BookPageCountImpl.this.mWebview.loadDataWithBaseURL(chapterUrl, decryptedData,
							"application/xhtml+xml", "utf-8", "");
				}
			});
		}
	}

	class BookPageWebViewClient extends WebViewClient {

		/**
		 * The order matters here. The script is injected first, because the font and align steps
		 * call setCSSRule in that page. PAGE_COUNT_FINISH is then queued 50 ms after those calls.
		 */
		public void onPageFinished(WebView view, String url) {

			// Inject the JavaScript file on the WebView.
			mPageCountHandler.injectJavaScript();

			loadJavascript("addJavascript()", mWebview);

			// / Apply the font setting.
			applyFontSetting();

			// / Apply the CSS text align rule.
			loadCSSTextAlignRule();

			// Passing empty message PAGE_COUNT_FINISH to the page count handler.
			mPageCountHandler.sendEmptyMessageDelayed(PageCountHandler.PAGE_COUNT_FINISH, 50);

			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onScaleChanged(WebView view, float oldScale,
				float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}
	}

	@Override
	public void run() {
		// Nothing is loaded if the handler was already told to stop before this thread started.
		if(!mPageCountHandler.isBookPageCountStop)
		{
			// The priority is lowered before the decryption work so that this thread runs at
			// background priority.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			loadWebviewForBackGroundPageCalculation();
		}
		// This thread was built without a Runnable, so Thread.run does nothing here.
		super.run();
	}

}
