/*
 * Java side of the page-search bridge. injectJavascript defines script functions in the loaded
 * page. The highlighter among them calls back through the "android" name to searchCount with its
 * match total, which shows a toast and resets the current match index. setHeight and
 * setBodyContent store values that are passed in as strings.
 */
package com.zendanor.client.android.commons.view.web;

import android.util.Log;
import android.widget.Toast;

import com.zendanor.client.android.commons.R;

public class JavaScriptInterface {

    CustomWebView webView;
    public String bodycontent;
    /**
     * Both start at -1, meaning no search has been reported yet. searchCount sets count to the
     * number of matches and currentpoint to 0, the index that gotoLink uses for anchor search0.
     */
    public int count= -1,currentpoint =-1;
    private int height;
    private int width;

    /**
     * Instantiate the interface for the given web view
     */
    public JavaScriptInterface(CustomWebView webView) {
        this.webView = webView;
    }

    public void callback(final String value) {
        System.out.println("Page Width === " + value + "view width-="
                + webView.getWidth());
    }

    public int getHeight() {
        return height;
    }

    /**
     * Each loadUrl defines one global function in the current page. search1 passes empty tags, so
     * doHighlight falls back to yellow-background tags carrying an anchor named search<n>. Matches
     * are found case-insensitively, skipped when inside a tag or a script block, numbered from 0
     * and reported through android.searchCount, and the page then jumps to #search0. For example,
     * with body "<p>Cat cat</p>" and term "cat", both words are wrapped, as search0 and search1,
     * and the count is 2.
     */
    public void injectJavascript() {

        webView.loadUrl("javascript:function setFont(font,size) { for ( i = 0; i < document.all.length; i++) {document.all[i].style.fontFamily = font;}}");

        //search1
        webView.loadUrl("javascript:function search1(defaultText, htmlbodytext) {highlightStartTag = \"\";highlightEndTag = \"\";return highlightSearchTerms(defaultText, htmlbodytext, true, highlightStartTag, highlightEndTag);}");
        //highlightSearchTerms
        webView.loadUrl("javascript:function highlightSearchTerms(searchText, htmlbodytext, warnOnFailure, highlightStartTag, highlightEndTag) {searchArray = [searchText];var bodyText = document.body.innerHTML;for (var i = 0; i < searchArray.length; i++) {  bodyText = doHighlight(bodyText, searchArray[i], highlightStartTag, highlightEndTag);}document.body.innerHTML = bodyText;var link=\"#search0\";window.location=link ;return true;}");
        //doHighlight
        webView.loadUrl("javascript:function doHighlight(bodyText, searchTerm, highlightStartTag, highlightEndTag) {if ((!highlightStartTag) || (!highlightEndTag)) {highlightStartTag = \"<font style='color:blue; background-color:yellow;'><a name='search\";highlightEndTag = \"</font>\";}var newText = \"\";var i = -1;var counter=0;var lcSearchTerm = searchTerm.toLowerCase();var lcBodyText = bodyText.toLowerCase();while (bodyText.length > 0) { i = lcBodyText.indexOf(lcSearchTerm, i+1);  if (i < 0) {   newText += bodyText;    bodyText = \"\";  } else {     if (bodyText.lastIndexOf(\">\", i) >= bodyText.lastIndexOf(\"<\", i)) {       if (lcBodyText.lastIndexOf(\"/script>\", i) >= lcBodyText.lastIndexOf(\"<script\", i)) {        newText += bodyText.substring(0, i) + highlightStartTag +counter +\"'></a>\"+ bodyText.substr(i, searchTerm.length) + highlightEndTag;       bodyText = bodyText.substr(i + searchTerm.length);        lcBodyText = bodyText.toLowerCase();        i = -1;        counter=counter+1;      }     } }}android.searchCount(counter);return newText;}");
        //gotoLink
        webView.loadUrl("javascript:function gotoLink(point) {var link=\"#search\"+point;window.location=link ;}");
        //gotoLast
        webView.loadUrl("javascript:function gotoLast() { var d = document.getElementsByTagName('body')[0];var ourH = window.innerHeight; var fullH = d.offsetHeight; window.scroll(0,5);}");

    }

    public void showHTML(String html) {
        if (html.contains("some keyword")) {
        }

    }

    public void log(String msg) {
        Log.w("javascript", msg);
    }

    /**
     * str is the match total sent by doHighlight; a non-numeric value makes parseInt throw
     * NumberFormatException. For "3", the toast shows "3" followed by the result string.
     */
    public void searchCount(String str){
        count = Integer.parseInt(str);

        if(count==0){
            Toast toast = Toast.makeText(webView.getContext(), webView.getContext().getResources().getString(R.string.no_result), Toast.LENGTH_LONG);
            toast.show();
        }
        else{
            Toast toast = Toast.makeText(webView.getContext(), str+ webView.getContext().getResources().getString(R.string.result), Toast.LENGTH_LONG);
            toast.show();
        }

        currentpoint =0;
    }


    public void setBodyContent(String bodycontent) {
        this.bodycontent = bodycontent;
        if (bodycontent != null) {
            System.out.println("Body Content was set::");
        } else {
            System.out.println("Body Content was NULL::");
        }
    }

    /**
     * The height arrives as a string and is parsed here; non-numeric input throws
     * NumberFormatException and leaves the old height in place.
     */
    public void setHeight(String height) {
        this.height = Integer.parseInt(height);
        System.out.println("Webview height in JavaScriptInterface::" + this.height);
    }

}
