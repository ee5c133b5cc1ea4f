/*
 * Bridges page scripts and the reader. Its @JavascriptInterface methods forward page turns, size
 * reports, audio requests and video taps to the EPUB3Reader. injectJavaScript pushes the bundled
 * script assets and the videosource definition into the page. The reader must be set through
 * setEpub3Reader before scripts are injected or call back. The static loadJavascript runs a
 * snippet on the view's thread, using evaluateJavascript when Utility.hasKitkat() is true and a
 * javascript: URL otherwise.
 */
package com.zendanor.client.android.epub3;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.reader.activity.EPUB3Reader;
import com.zendanor.client.android.bookstore.reader.activity.FullScreenVideo;
import com.zendanor.client.android.bookstore.reader.activity.Utility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Provides the supported set of javascript functions available in the
 * EPUB3 reader.
 */
public class Epub3JavaScriptInterface {

	private static final String EPUB3_JAVASCRIPT_TAG = Epub3JavaScriptInterface.class
			.getSimpleName();
	private EPUB3Reader epub3Reader;
	private final String interfaceName = "TextSelection";
	private Context context;
	CustomEpub3WebView web;
	String mVideoPath = null;
	/**
	 * Defines videosource(), which adds a click listener to each video element found when it runs.
	 * The listener cancels the default action and passes the element's src attribute to
	 * showVideoPath, so video elements added later get no listener.
	 */
	String addVideo = "javascript:function"
			+ " videosource(){"
			+ "TextSelection.showLog('Inside gotoAnchor before 123');"
			+ "var videoTag=document.getElementsByTagName('video');"
			+ "TextSelection.showLog('Inside gotoAnchor before 234');"
			+ "for(var i=0;"
			+ " i<videoTag.length ; i++){"
			+ "TextSelection.showLog('Inside gotoAnchor before 345');"
			+ "videoTag[i].addEventListener('click',function(event){ "
			+ "TextSelection.showLog('Inside gotoAnchor before 000');"
			+ "event.preventDefault();var vdSr=this.getAttribute('src');"
			+ " TextSelection.showLog('Inside gotoAnchor before 456'+vdSr);"
			+ "TextSelection.showVideoPath(vdSr);"
			+"});"
			+ "}};";

	/**
	 * Instantiates a new epub3 java script interface.
	 */
	public Epub3JavaScriptInterface() {
	}

	/**
	 * Instantiates a new epub3 java script interface.
	 * 
	 * @param webview
	 *            the web view
	 * @param c
	 *            the context
	 */
	public Epub3JavaScriptInterface(CustomEpub3WebView webview, Context c) {
		web = webview;
		context = c;
	}

	/**
	 * Reads an asset line by line and re-adds the platform line separator after each line, so //
	 * comments in the script end where they did. Any failure is printed and yields an empty
	 * string, and the stream is closed in finally either way.
	 */
	private String convertJSFileToString(String jsFilePath) {
		InputStream jsInput = null;
		try {
			jsInput = epub3Reader.getAssets().open(jsFilePath);
			BufferedReader in = new BufferedReader(
					new InputStreamReader(jsInput));
			String line = "";
			StringBuilder builder = new StringBuilder();
			String linesep = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				builder.append(line);
				builder.append(linesep);
			}
			return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jsInput != null) {
				try {
					jsInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	/**
	 * Get interfaceName.
	 * 
	 * @return the interfaceName.
	 */
	public String getInterfaceName() {
		return interfaceName;
	}

	/**
	 * Inject java script.
	 * 
	 * @param webview
	 */
	@SuppressWarnings("deprecation")
	public void injectJavaScript(CustomEpub3WebView webview) {
		Log.d(EPUB3_JAVASCRIPT_TAG,
				"Epub3JavaScriptInterface  CustomEpub3WebView: injectJavaScript()");
		// Replaces the view given to the constructor with the one just loaded.
		web = webview;

		// Sent in this order on each page finish; an asset that cannot be read goes out as an
		// empty script.
		epub3Reader
				.loadJavascript(webview, convertJSFileToString("epub3.js"));
		epub3Reader.loadJavascript(webview,
				convertJSFileToString("hammer.min.js"));
		epub3Reader.loadJavascript(webview,addVideo);
	}

	/**
	 * Next page.
	 */
	@JavascriptInterface
	public void nextPage() {
		epub3Reader.animateNextPageTurn();
	}

	/**
	 * Previous page.
	 */
	@JavascriptInterface
	public void previousPage() {
		epub3Reader.animatePreviousPageTurn();
	}

	/**
	 * Sets the epub3 reader.
	 * 
	 * @param reader
	 *            the new epub3 reader
	 */
	public void setEpub3Reader(EPUB3Reader reader) {
		epub3Reader = reader;
	}

	/**
	 * Sets the webview width and height.
	 * 
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 * @param scale
	 *            the scale
	 */
	@JavascriptInterface
	public void setWebviewWidthAndHeight(String width, String height,
			String scale) {
		Log.i(EPUB3_JAVASCRIPT_TAG,
				"setWebviewWidthAndHeight() : width : " + width + " - height : "
						+ height + " - scale : " + scale);
		// Sizes arrive from JavaScript as strings and may be fractional, and the cast truncates
		// them: "767.9" becomes 767 and a scale of "1.0" becomes 100. Text that is not a number
		// throws NumberFormatException back to the caller.
		int w = (int) Float.parseFloat(width);
		int h = (int) Float.parseFloat(height);
		// scale is passed on as a percentage
		int s = (int) (Float.parseFloat(scale) * 100);
		epub3Reader.setWebviewWidthAndHeight(w, h, s);
	}

	/**
	 * Shows the log.
	 * 
	 * @param text
	 *            the text
	 */
	@JavascriptInterface
	public void showLog(String text) {
		Log.i(EPUB3_JAVASCRIPT_TAG, "returned Text: " + text);
	}
	@JavascriptInterface
	public void showVideoPath(String path){
		Log.i(EPUB3_JAVASCRIPT_TAG, "Video with path from Javascript " + path);
		String[] urlParts = CustomEpub3WebView.mUrl.split("/html", 2);
		String rootFolder="";
		if(urlParts.length>0){
			rootFolder=urlParts[0];
		}
		mVideoPath = path.replace("..","");
		Log.i(EPUB3_JAVASCRIPT_TAG, "only video path: " + mVideoPath);
		mVideoPath =rootFolder + mVideoPath;
		Log.i(EPUB3_JAVASCRIPT_TAG, "Root folder: " + rootFolder);
		Log.i(EPUB3_JAVASCRIPT_TAG, "complete path of the video: "+ mVideoPath);
		// Bridge calls arrive off the UI thread, so the activity is started through runOnUiThread.
		// The context must be an Activity for the cast.
		final String videoPath = mVideoPath;
		((Activity) context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.i(EPUB3_JAVASCRIPT_TAG, "runOnUiThread");
				Intent intent = new Intent(context, FullScreenVideo.class);
				intent.putExtra("ComletePath", videoPath);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Starts audio for the selected word.
	 * 
	 * @param word
	 *            the word
	 * @param mp3Selected
	 *            the mp3 selected
	 */
	@JavascriptInterface
	public void startAudioForSelectedWord(String word, String mp3Selected) {
		epub3Reader.startAudioForSelectedWord(word, mp3Selected);
	}

	/**
	 * The script is always posted to the view's queue rather than run directly. Callers on any
	 * thread therefore get it run on the UI thread after work already queued, and the
	 * evaluateJavascript result is only logged.
	 */
	public static final void loadJavascript(final String script,
			final WebView webView) {
		webView.post(Utility.hasKitkat() ? new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				webView.evaluateJavascript(script, new ValueCallback<String>() {
					@TargetApi(11)
					@Override
					public void onReceiveValue(String s) {
						Log.i(EPUB3_JAVASCRIPT_TAG, "javascript loaded is " + script);
					}
				});
			}
		} : new Runnable() {
			@Override
			public void run() {
				Log.i(EPUB3_JAVASCRIPT_TAG, "webview.post(new Runnable() " + script);
				webView.loadUrl("javascript:" + script);
			}
		});
	}
}
