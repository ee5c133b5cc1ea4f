/*
 * Pushes reader styling into the book's web view by calling the page's setCSSRule JavaScript
 * function with a selector and a CSS declaration. The constructor captures the reader's EPUB
 * manager, preferences and web view, so the reader's web view fragment must already hold its web
 * view. Each load method then applies either the per-book font and alignment settings or the three
 * fixed theme backgrounds.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

public class CSSStrings {
	
	private static final String THEME_SEPIA = " background:#f9f0de !important; ";
	private static final String THEME_DEFAULT = " background:#ffffff !important; ";
	private static final String THEME_BLACK = " background:#000000 !important; ";
	/**
	 * These are format templates filled with a stored setting; a font name of serif yields
	 * setCSSRule('*','font-family: serif!important').
	 */
	private static final String FONT = "font-family: %s!important";
	private static final String TEXTALIGN = "text-align: %s!important";
	private final String LOAD_HIGHLIGHT_COLOR_STRING[] = {
			".highlight { background-color: #ffffd6!important; }", // Yellow
			".highlight1 { background-color: #f0ddff !important", // purple
			".highlight2{ background-color: #dcebfb !important }", // Blue
			".highlight3 { background-color: #d5f9d1 !important }", // Green
		    ".highlight4 {background-color: #ffffd6 !important }", //default yellow
			".highlight5 { background-color: #ffdcdc !important }" // Red
		};
	private CustomWebView customWebView;
	private EPUBManager manager;
	private GoogleVersionPreferences mEpubPreferences;

	public CSSStrings(EPUBReader _mainActivity) {
		manager = _mainActivity.manager;
		mEpubPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(_mainActivity);
		customWebView=_mainActivity.mWebViewFragment.mWebview;
		
	}

	public void loadCSSFontRule() {
		String fontName=mEpubPreferences.getEpubFontTypeSetting(manager.getShelfItem().getId());
		// A null setting sends no script, so whatever rules the page already has stay in place.
		if(fontName!=null){
			JavaScriptInterface.loadJavascript("setCSSRule('*','"+String.format(FONT, fontName)+"')",customWebView);
		}
	}

public void loadCSSTextAlignRule() {
	String textAlign=mEpubPreferences.getTextAlignSetting(manager.getShelfItem().getId());
	if(textAlign!=null){
		JavaScriptInterface.loadJavascript("setCSSRule('*','"+String.format(TEXTALIGN, textAlign)+"')",customWebView);
	}
}
	
	/**
	 * Defines the backgrounds for the sepiaMode, nightMode and defaultMode classes; it does not
	 * choose which one applies.
	 */
	public void loadthemeCss(){
		JavaScriptInterface.loadJavascript("setCSSRule('.sepiaMode','" +THEME_SEPIA + "')",customWebView);
		JavaScriptInterface.loadJavascript("setCSSRule('.nightMode','"+THEME_BLACK + "')",customWebView);
		JavaScriptInterface.loadJavascript("setCSSRule('.defaultMode','" +THEME_DEFAULT + "')",customWebView);
	}

}
