/*
 * Bridges Java and a WebView. injectJavascript defines page functions for case-insensitive search
 * highlighting, CSS-column pagination, page counting, and adding a stylesheet and viewport tag.
 * Those scripts call back through an object named AndroidFunction, whose calls match the annotated
 * methods here. The callbacks store results in public fields such as count, search_count,
 * total_page and the finish flags, which other code reads. Annotated bridge methods run on a
 * WebView background thread rather than the UI thread.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;

public class JavaScript {

	private static final String TAG = "JavaScript";
	public  int count =-1;
	public int currentpoint= -1;
	/**
	 * Written from the bridge thread; volatile makes the write visible to other threads.
	 */
	public volatile boolean is_serch_finish = false;

	public boolean is_count_finish = false;

	/**
	 * Holds one entry per completed search, in call order; nothing here removes entries.
	 */
	public  ArrayList<Integer> search_count= new ArrayList<Integer>();

	/**
	 * A running sum over all setPageCount calls, while page_count keeps only the latest value.
	 */
	public int total_page=0;

	public int page_count=0;


	  public String bodycontent;

	private WebView temp_webview;

	private PageCountHandler mPageHandler;
	private EPUBReader reader;

	public JavaScript(WebView myWebView, EPUBReader reader, PageCountHandler pageHandler) {
		temp_webview =myWebView;
		this.reader = reader;
		this.mPageHandler = pageHandler;
	}

	/**
	 * This constructor leaves reader and the page-count handler null.
	 */
	public JavaScript(WebView myWebViewTemp) {
		this.temp_webview= myWebViewTemp;
	}

	public static final void loadJavascript(final String script, final WebView webView)
	{ Log.i(TAG,"SearchClick : javascript search function called inside loadJavascript ..."+script);

		// evaluateJavascript is available from API 19. Older versions run the script as a
		// javascript: URL posted to the view's thread. The callback is null, so any return value
		// is dropped.
		if(Build.VERSION.SDK_INT >= 19)
			webView.evaluateJavascript(script, null);
		else

			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					webView.loadUrl("javascript:" + script);
				}
			});


	}


	public void injectJavascript(String item_title)
	{
		// Each loadUrl defines one global function in the current document. search calls helpers
		// that are defined later, which works because JavaScript resolves names at call time, but
		// all of them must be loaded before search runs. Since the functions belong to the loaded
		// document, they must be injected again after each page load.
		String jsCode=

				"function search(defaultText, treatAsPhrase, textColor, bgColor) {"+
						"var highlightStartTag = \"<font style='color:\" + textColor + \"; background-color:\" + bgColor + \";'><a name='search\";"+
						"var highlightEndTag = \"</font>\";"+
						"if ((!textColor) || (!bgColor)) {"+
						"highlightStartTag = \"\";"+
						"highlightEndTag = \"\";"+
						"}"+
						"AndroidFunction.logFromJavaScript(\"Inside Search form script\");"+
						"return highlightSearchTerms(defaultText, treatAsPhrase, true, highlightStartTag, highlightEndTag);"+
						"}";

			temp_webview.loadUrl("javascript:"+jsCode);



			jsCode=
					"function highlightSearchTerms(searchText, treatAsPhrase, warnOnFailure, highlightStartTag, highlightEndTag) {"+
							"searchArray = [searchText];"+
							"AndroidFunction.logFromJavaScript(\"Inside Search::\"+searchText);"+
							"var bodyText = document.body.innerHTML;"+
							"for (var i = 0; i < searchArray.length; i++) {"+
							"  bodyText = doHighlight(bodyText, searchArray[i], highlightStartTag, highlightEndTag);"+
							"}"+
							"document.body.innerHTML = bodyText;"+
							"return true;"+
							"}";

			temp_webview.loadUrl("javascript:"+jsCode);

			// Matches are found on lowercase copies, but the output keeps the original casing.
			// Each kept match gets an anchor named search0, search1 and so on; the text before it
			// is emitted, and scanning restarts on the remainder. The final counter is passed to
			// searchCount.
			jsCode="function doHighlight(bodyText, searchTerm, highlightStartTag, highlightEndTag) {"+
					"if ((!highlightStartTag) || (!highlightEndTag)) {"+
					"highlightStartTag = \"<font style='color:blue; background-color:yellow;'><a name='search\";"+
					"highlightEndTag = \"</font>\";"+
					"}"+

					// Find all occurrences of the search term in the given text and wrap them in highlight tags, skipping matches inside HTML tags and scripts
					"var newText = \"\";"+
					"var i = -1;"+
					"var counter=0;"+
					"var lcSearchTerm = searchTerm.toLowerCase();"+
					"var lcBodyText = bodyText.toLowerCase();"+
					"while (bodyText.length > 0) {"+
					" i = lcBodyText.indexOf(lcSearchTerm, i+1);"+
					"  if (i < 0) {"+
					"   newText += bodyText;"+
					"    bodyText = \"\";"+
					"  } else {"+
					// Skip anything inside an HTML tag
					"     if (bodyText.lastIndexOf(\">\", i) >= bodyText.lastIndexOf(\"<\", i)) {"+
					// Skip anything inside a <script> block
					"       if (lcBodyText.lastIndexOf(\"/script>\", i) >= lcBodyText.lastIndexOf(\"<script\", i)) {"+
					"        newText += bodyText.substring(0, i) + highlightStartTag +counter +\"'></a>\"+ bodyText.substr(i, searchTerm.length) + highlightEndTag;"+
					"       bodyText = bodyText.substr(i + searchTerm.length);"+
					"        lcBodyText = bodyText.toLowerCase();"+
					"        i = -1;"+
					"        counter=counter+1;"+
					"      }"+
					"     }"+
					" }"+
					"}"+
					"AndroidFunction.logFromJavaScript(\"total found::\"+counter);"+
					"AndroidFunction.searchCount(counter);"+
					"return newText;"+
					"}";

			temp_webview.loadUrl("javascript:"+jsCode);



			// Lays the document out as CSS columns one page wide and one page high, so content
			// flows sideways into pages. The width and height arguments replace the window size,
			// and mode 3 halves the width, so 1080 px gives 540 px columns.
			jsCode="function pagination(width,height,mode) { "+

					"var d = document.getElementsByTagName('html')[0];"+
					"var ourH = window.innerHeight; "+
					"var ourW = window.innerWidth; "+
					"ourH=height;"+
					"ourW=width;"+
					"if(mode == 3){"+  // Mode 3 halves the page width
					"  ourW=Math.floor(ourW/2);"+
					"}"+

					"var css='width:'+ourW+'px; height:'+ourH+'px; -webkit-column-gap:0px; -webkit-column-width:'+ourW+'px; -webkit-column-height:'+ourH+'px;text-align:justify;line-height:1.5em;';"+

					"d.setAttribute('style',css);}";



			temp_webview.loadUrl("javascript:"+jsCode);

			// The page count is the floor of scroll width over page width: 5400 / 1080 gives 5,
			// and a partial trailing column is not counted.
			jsCode="function getScrollwidth(width,height) { "+

					"var d =document.getElementsByTagName('html')[0].scrollWidth;"+
					"var ourW = window.innerWidth; "+
					"ourW=width;"+
					"var pageCount = Math.floor(d/ourW);"+
					"AndroidFunction.setPageCount(pageCount);"+
					"}";



			temp_webview.loadUrl("javascript:"+jsCode);

			// Adds a link to fonttypes.css from the app assets to the document head.
			jsCode="function addJavascript() { "+

					"var head= document.getElementsByTagName('head')[0];"+
					"var element= document.createElement('link');"+
					"element.setAttribute('rel', 'stylesheet');"+
					"element.setAttribute('type', 'text/css');"+
					"element.setAttribute('href', 'file:///android_asset/fonttypes.css');"+
					"head.appendChild(element);"+
					"}";

			temp_webview.loadUrl("javascript:"+jsCode);



			jsCode="function addViewportTag() {"+
					"var viewPortTag=document.createElement('meta');"+
					"viewPortTag.id=\"viewport\";"+
					"viewPortTag.name = \"viewport\";"+
					"viewPortTag.content = \"width=device-width,"+
					"target-densitydpi=device-dpi,"+
					"initial-scale=1, maximum-scale=1,user-scalable=no;\";"+
					"document.getElementsByTagName('head')[0].appendChild(viewPortTag); }";

			temp_webview.loadUrl("javascript:"+jsCode);

			// Adds a rule to the first stylesheet, using addRule where the browser offers it and
			// otherwise insertRule at the end of the rule list.
			jsCode="function setCSSRule(selector , newRule){ "+
					"var mySheet = document.styleSheets[0];"+
					"if (mySheet.addRule) {"+
					"mySheet.addRule(selector, newRule);"+
					"} else { "+
					"ruleIndex = mySheet.cssRules.length;"+
					"mySheet.insertRule(selector + '{' + newRule + ';}', ruleIndex);"+
					"}"+
					"}";
			temp_webview.loadUrl("javascript:"+jsCode);

	}


	@JavascriptInterface
	public  void logFromJavaScript(String content) {
		Log.i(TAG, "From JavaScript::"+content);
	}



	@JavascriptInterface
	public  void searchCount(String content) {
		// The count is stored and appended before is_serch_finish is set, so code that sees the
		// flag finds the list already updated.
		count = Integer.parseInt(content);

		search_count.add(count);
		is_serch_finish = true;

		Log.i(TAG, "From JavaScript::"+content);
	}


	@JavascriptInterface
	public  void setPageCount(String content) {

		// Pages add up across calls: 5 then 7 gives total_page 12 and page_count 7. A null value
		// changes nothing.
		if (content != null) {
			Log.i(TAG, "Number of Page2::" + content);
			page_count= Integer.parseInt(content);
			total_page=total_page+page_count;
			is_count_finish=true;

		}
	}



}
