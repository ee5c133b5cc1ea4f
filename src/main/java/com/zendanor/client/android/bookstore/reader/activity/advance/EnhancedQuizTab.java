/*
 * Shows one quiz page of the current book in a full-screen WebView fragment. onCreate collects the
 * host reader, the security module, a database helper for the book and the stored user id.
 * onCreateView picks the quiz file, decrypts it with a per-book key and loads the HTML.
 * EnhancedWebViewClient injects the quiz scripts when a page finishes and turns a close link into
 * a return to the reader. callQuizResponseFromDB pushes saved quiz history from the database into
 * the page, and onDestroyView undoes the reader flags and action-bar change made in onCreateView.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionListener;
import com.zendanor.client.android.bookstore.reader.activity.PageDialog;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.activity.WebViewLoadListener;
import com.zendanor.client.android.bookstore.reader.commons.view.web.BookmarkLoadListener;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bookstore.reader.commons.view.web.QuizJavaInterface;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.BaseItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.Quizdata;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.client.android.commons.view.web.CustomWebView;
import com.zendanor.epub.nav.vo.advancetoc.MediaPath;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class EnhancedQuizTab extends Fragment implements EpubSelectionListener, BookmarkLoadListener, WebViewLoadListener {


	// Host activity, cast in onCreate; every later method assumes the fragment sits in an
	// EPUBReader.
	private EPUBReader mEpubReader;
	public PageDialog mPageDialog;
	private CustomWebView wv_quiz;
	private View mEnhancedQuizView;
	private EPUBManager mEpubManager;
	// Decrypted quiz HTML; a null result from decryption makes onCreateView load the file URL
	// directly instead.
	String decryptedPageData = "";
	private Security security;
	GoogleVersionPreferences googleVersionPreferences;
	private SQLLiteHelper sqlLiteHelper;
	// Stored user id read in onCreate; it names a folder in the path built by
	// getLocalHistoryFromJS.
	public String uid;
	public String inputData;
	public String outputData;
	// Chosen in onCreateView from the book id's form, then written into the JSON that
	// callQuizJsonInput builds.
	private String userid;
	// Markers matched with contains() anywhere in a URL the page tries to open.
	private String STR_CLOSE = "closegenericmedia://";
	private String STR_SAVEQUIZHISTORY = "savequizhistory://";
	QuizJavaInterface quizJavaInterface;
	String quizHistoryData = null;
	// Most recently created instance; onDestroy clears it only while it still points at that
	// fragment, so destroying an older fragment keeps a newer one.
	static EnhancedQuizTab quizTabInstance;

	// basePath is ignored, and each call replaces the static instance.
	public static EnhancedQuizTab createInstance(String basePath) {
		quizTabInstance = new EnhancedQuizTab();
		return quizTabInstance;
	}

	private static void loadJavaScript(String javascript, WebView webview) {
		JavaScriptInterface.loadJavascript(javascript, webview);
	}

	// This callback and the listener callbacks below are empty, so the tab ignores TOC navigation,
	// page-load and bookmark events.
	@Override
	public void onNavigateTOC(TOCItem item) {
	}

	@Override
	public void onNavigateTOC(BaseItem item) {
	}

	@Override
	public void onNavigate(HashMap<String, String> data) {
	}

	@Override
	public void onLoadPageFinished(String topicTitle, String targetPointId,
			float p, float nr) {
	}

	@Override
	public void onStartPageLoad(String topicTitle, String targetPointId) {
	}

	@Override
	public void onLoadWebviewWithAnchorLink(String anchorLink) {
	}

	@Override
	public void onLoadWebViewForSpineNavigation() {
	}

	@Override
	public void onLoadWebviewForTOCItem(TOCItem tocItem) {
	}

	@Override
	public void onLoadWebViewSetting() {
	}

	@Override
	public void onLoadWebviewWithNBHNavigation(String topicPageUrl) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDelete(EpubSelectionItem epubSelectionItem, int whichItem,
			String resultNote) {
	}

	@Override
	public void addNewBookmark(String bName, EpubSelectionItem bookMarkItem) {
	}

	@Override
	public void removeBookmark(EpubSelectionItem bookMarkItem) {
	}

	@Override
	public void removeBookmark(String key, EpubSelectionItem bookMarkItem) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// onCreate must run before onCreateView, which reads mEpubManager,
		// googleVersionPreferences and security set here; a host that is not an EPUBReader throws
		// ClassCastException.
		mEpubReader = (EPUBReader) getActivity();
		security = SecurityProvider.getSecurityModule(mEpubReader, 0);
		mEpubManager = EPUBManager.getInstance();
		sqlLiteHelper = new SQLLiteHelper(mEpubReader, mEpubManager
				.getCurrentBookItem().getId());
		googleVersionPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(getContext());
		uid=googleVersionPreferences.getuId();
	}

	@SuppressLint({ "InflateParams"})
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With a null parent the root's layout params in the XML are ignored; the fragment manager
		// attaches the returned view.
		mEnhancedQuizView = inflater.inflate(R.layout.enhanced_quiz, null);
		wv_quiz=(CustomWebView) mEnhancedQuizView.findViewById(R.id.wv_quiz);
		
		// Ids without an underscore use getuId and ids with one use getcpUid, e.g. "123" takes the
		// first branch and "123_4" the second.
		if (!mEpubManager.getCurrentBookItem().getId().contains("_")) {
			userid = googleVersionPreferences.getuId();
		} else {
			userid = googleVersionPreferences.getcpUid();
		}
		mEpubReader.setQuizScreenShowing(true);
		mEpubReader.getActionBar().hide();
		
		// A dismiss that throws, e.g. once the dialog's window is gone, is logged and ignored so
		// the quiz still opens.
		if (mPageDialog != null && mPageDialog.isShowing()) {
			try {
				mPageDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		WebSettings settings = wv_quiz.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccessFromFileURLs(true);
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(true);
		settings.setAllowContentAccess(true);
		settings.setUseWideViewPort(true);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			// Remote WebView debugging is switched on only for builds flagged debuggable.
			WebView.setWebContentsDebuggingEnabled((mEpubReader.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
		wv_quiz.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		wv_quiz.setWebViewClient(new EnhancedWebViewClient());
		// The bridge is registered before any load, because an added interface is exposed only to
		// pages loaded afterwards.
		quizJavaInterface = new QuizJavaInterface(wv_quiz, mEpubReader);
		wv_quiz.addJavascriptInterface(quizJavaInterface,
				quizJavaInterface.getInterfaceName());

		String url = "";
        // Reader mode uses the reader's quiz path; otherwise the first media path of the selected
        // media point is joined to the book directory, and an empty list throws
        // IndexOutOfBoundsException.
        if (mEpubReader.isQuizOpenFromReaderMode()) {
            url = "file:////" + mEpubReader.getQuizpath();
        } else {
			ArrayList<MediaPath> mediaPathList = (ArrayList<MediaPath>) mEpubReader.getSelectedMediaPoint()
					.getMediaPathList();
			url = "file:////" + mEpubManager.getDirectoryPath() + "/"
					+ mediaPathList.get(0).getMediaSrc();
		}
		Log.d("Content", "HTMPath - " + url);

		GoogleVersionPreferences bookPreferences = GoogleVersionPreferences.getGoogleAppVersion(mEpubReader);
		String uniqueBookKey = bookPreferences.getUniqueBookIdentifier(ReaderActivity.bookId);
		// The stored book identifier for ReaderActivity.bookId is decrypted by the security module
		// and becomes the page decryption key.
		String uniqueKey = security.decryptUserId(uniqueBookKey);

		try {
			// A thrown exception is only logged, leaving decryptedPageData at its earlier value.
			decryptedPageData = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url, mEpubReader, uniqueKey);
		} catch (Exception e) {
			e.printStackTrace ();
		}
		// the unpacked page is encrypted: the decrypted text is shown, at the page's own address
		if (decryptedPageData != null) {
			// The file URL as base lets relative scripts, styles and images in the quiz resolve
			// beside the quiz file.
			wv_quiz.loadDataWithBaseURL(url, decryptedPageData, "text/html", "utf-8", null);
		} else {
			wv_quiz.loadUrl(url);
		}
		Log.d("Content", "HTMPath - " + url);
		Log.d("Content", "URLData length - " + (decryptedPageData != null ? decryptedPageData.length() : 0));

		mEpubReader.dissmissSystemUIForSwipe();
		return mEnhancedQuizView;
	}
	
	public class EnhancedWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after every finished page, reloads included; the bridge script goes in first,
			// then addQuizImageListener and hasClass are called.
			quizJavaInterface.injectJavascript();
			loadJavaScript("addQuizImageListener()",wv_quiz);
			loadJavaScript("hasClass()",wv_quiz);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
            Log.e("Testing_quiz_123","onpagestarted");
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains(STR_CLOSE)) {
				mEpubReader.removeQuizFromStack();
				mEpubReader.Showorhide();
			} else if (url.contains(STR_SAVEQUIZHISTORY)) {

			}
			return true;
		}
	}

    // Writes the given text to setData.txt in a folder under the app's external files directory
    // named by uid and the book id; an IOException is only logged.
    @JavascriptInterface
    public void getLocalHistoryFromJS(String output, Context context){

        outputData = output;
        Log.e("local_history_check","output data is "+outputData);

        // getExternalFilesDir may return null when external storage is unavailable, which throws
        // NullPointerException here.
        String dirPath=context.getExternalFilesDir(null).getPath()+ File.separatorChar+"Android/data/com.example.android.ebookstore/book"+ File.separatorChar+uid+File.separatorChar+ReaderActivity.bookId;

        try {
            FileUtils.writeStringToFile(new File(dirPath+ File.separatorChar+"setData.txt"), outputData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Returns a javascript: URL that hands localStorage.history to window.Quiz; it has effect only
    // once run in the quiz page.
    public String getSaveQuizHistoryScript() {

        return "javascript:window.Quiz.getLocalStorageHistory(localStorage.history);";

    }

    public String getSaveQuizHistoryID() {

        return "javascript:window.Quiz.getLocalStorageQuizID(localStorage.quizId);";

    }



    // Builds a set request with the user id, book id and rows keyed by timestamp under the first
    // row's quiz id; an empty list throws at get(0).
    public void callQuizJsonInput(List<Quizdata> quizdataTemp){
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < quizdataTemp.size(); i++) {
            // Only the last row gets no trailing comma, e.g. rows stamped 1 and 2 give
            // "1":{...},"2":{...}.
            if (i == quizdataTemp.size() - 1)
                data.add("\"" + quizdataTemp.get(i).getTimeStamp() + "\":{\"timeStamp\" :" + quizdataTemp.get(i).getTimeStamp() +
                        ",\"savedAns\" :" + quizdataTemp.get(i).getSavedAns() + ",\"score\" :" + quizdataTemp.get(i).getScore()+
                        ",\"qOrd\" :" + quizdataTemp.get(i).getqOrd() + ",\"perScore\" :" + quizdataTemp.get(i).getPerScore() + "}");
            else
                data.add("\"" + quizdataTemp.get(i).getTimeStamp() + "\":{\"timeStamp\" :" + quizdataTemp.get(i).getTimeStamp() +
                        ",\"savedAns\" :" + quizdataTemp.get(i).getSavedAns() + ",\"score\" :" + quizdataTemp.get(i).getScore()+
                        ",\"qOrd\" :" + quizdataTemp.get(i).getqOrd() + ",\"perScore\" :" + quizdataTemp.get(i).getPerScore() + "},");
        }
        // Values go in unquoted, so savedAns, score, qOrd and perScore must already print as valid
        // JSON literals.
        StringBuilder setData = new StringBuilder();
        setData.append("{\"data\":");
        setData.append("{\"userId\":\"" + userid + "\",");
        setData.append("\"bookId\":\"" + mEpubManager.getCurrentBookItem().getId() + "\",");
        setData.append("\"type\":\"quiz\",");
        setData.append("\"action\":\"set\",");
        setData.append("\"data\":");
        setData.append("{\"" + quizdataTemp.get(0).getQuizId() + "\":{");
        for (String entry : data) setData.append(entry);
        // The four braces close, in order, the quiz-id object, the inner data object, the outer
        // data object and the root.
        setData.append("}").append("}").append("}").append("}");
    }

    // Sends every stored row of the current book to the page as
    // {"data":{"<quizId>":{"<timeStamp>":{...},...}}}, grouped under the first row's quiz id; with
    // no rows nothing is sent.
    public void callQuizResponseFromDB(){
        List<Quizdata> quizdata = sqlLiteHelper.getQuizData(mEpubManager.getCurrentBookItem().getId());
        ArrayList<String> dataList = new ArrayList<>();
        if (quizdata != null && quizdata.size() != 0) {
            for (int i = 0; i < quizdata.size(); i++) {
                dataList.add("\"" + quizdata.get(i).getTimeStamp() + "\":{\"timeStamp\" :" + quizdata.get(i).getTimeStamp() +
                        ",\"savedAns\" :" + quizdata.get(i).getSavedAns() + ",\"score\" :" + quizdata.get(i).getScore()+
                        ",\"qOrd\" :" + quizdata.get(i).getqOrd() + ",\"perScore\" :" + quizdata.get(i).getPerScore() + "}");
            }
            StringBuilder setData = new StringBuilder();
            setData.append("{\"data\":");
            setData.append("{\"" + quizdata.get(0).getQuizId() + "\":");
            setData.append("{").append(TextUtils.join(",", dataList)).append("}");
            setData.append("}").append("}");
            quizHistoryData = setData.toString();
            if(quizHistoryData != null){
                // The JSON is passed inside single quotes to window.Quiz.setHistoryData.
                quizJavaInterface.loadJavascript(wv_quiz,"window.Quiz.setHistoryData('"+quizHistoryData+"')");
            }
        }
    }



	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Visible forces landscape and hidden returns to full-sensor rotation; before onCreate
		// sets mEpubReader both branches do nothing.
		if (isVisibleToUser) {
			if (mEpubReader != null) {
				mEpubReader
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else
				return;
		} 
		else 
		{
			if (mEpubReader != null) {
				mEpubReader
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}
			else
				return;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mEpubReader.getActionBar().show();
		mEpubReader.setQuizScreenShowing(false);
		// Reader-mode state and the enhanced background are reset only when the quiz was opened
		// from reader mode.
		if (mEpubReader.isQuizOpenFromReaderMode()) {
			mEpubReader.setQuizOpenFromReaderMode(false);
			mEpubReader.hideBackgroundEnhanceScreen();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (quizTabInstance == this) {
			quizTabInstance = null;
		}
	}

}
