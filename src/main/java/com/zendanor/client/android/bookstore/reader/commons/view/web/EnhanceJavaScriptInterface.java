/*
 * Serves as a bridge object for the reader or table screens, letting page script show embedded
 * videos full screen. injectJavascript loads videoScript, which only defines show_video(). When
 * page script calls show_video, it adds a click listener to each element of class imp_video. A
 * click reads the class name of the element whose id is the clicked id plus "_path" and passes it
 * to Preview.showvdolink, which starts FullScreenVideoAAo with that value under VIDEOPATHSTREAM.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.EpubreaderTable;
import com.zendanor.client.android.bookstore.reader.activity.FullScreenVideoAAo;

public class EnhanceJavaScriptInterface {
	private Context context;
    /**
     * Must match the Preview object that videoScript calls, so the bridge has to be registered
     * under this name.
     */
    private final String interfaceName = "Preview";
    private WebView tableWebView;
    /**
     * Loading this javascript: URL only defines show_video; nothing in this class calls it.
     */
    String videoScript = "javascript:function show_video(){var vdoEle = document.getElementsByClassName('imp_video');" +
			"videoid='';for(var i = 0, l = vdoEle.length; i < l; i++){videoid = vdoEle[i].id;document.querySelector('#' + videoid).addEventListener('click', function(){" +
			"var vdosrc = document.getElementById(this.id + '_path').className;Preview.showvdolink(vdosrc);});}}";

    public EnhanceJavaScriptInterface(final EPUBReader context, WebView webView)
    {
        this.context = context;
        this.tableWebView = webView;

    }

	public EnhanceJavaScriptInterface(final EpubreaderTable context, WebView webView)
	{
		this.context = context;
		this.tableWebView = webView;

	}
	public String getInterfaceName()
    {
        return interfaceName;
    }

    /**
     * Page script calls arrive on the bridge's own thread, so the script is loaded from the UI
     * thread, the only one a WebView takes calls on.
     */
    @JavascriptInterface
    public void injectJavascript()
    {
        tableWebView.post(new Runnable() {
            @Override
            public void run() {
                tableWebView.loadUrl(videoScript);
            }
        });
    }
    @JavascriptInterface
	public void showvdolink(String videopath)
	{
		// The value from the page is passed unchanged as the VIDEOPATHSTREAM extra.
		Intent fullScreenIntent = new Intent(context, FullScreenVideoAAo.class);
		fullScreenIntent.putExtra("VIDEOPATHSTREAM", videopath);
		context.startActivity(fullScreenIntent);
	}

}
