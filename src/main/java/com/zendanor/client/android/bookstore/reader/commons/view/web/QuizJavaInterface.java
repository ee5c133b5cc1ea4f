/*
 * An object reached from JavaScript in a quiz WebView that opens tapped images in a separate
 * viewer activity. Its script text defines a document click listener that sends image paths back
 * through Quiz.showImagesNormal. Each image method joins a base directory with a relative path and
 * checks that the file exists and that its canonical path stays inside that base. Only then does
 * it start the viewer activity through the reader on the UI thread. JavascriptInterface methods
 * run on a WebView thread, not the UI thread, so every view or activity call is posted there.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageEnhanced;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageNormal;

import java.io.File;
import java.io.IOException;

public class QuizJavaInterface {

	/**
	 * This name must match the object the injected script calls, as in Quiz.showImagesNormal.
	 */
	private final String interfaceName = "Quiz";

	/**
	 * This only defines addQuizImageListener and does not run it. When run, it sends image clicks
	 * to showImagesNormal. If the page has an element with class imp_img, the path is taken from
	 * the className of the element whose id is the image's grandparent id plus "_path". Otherwise
	 * it sends the img src, unless the image's class is generic_img.
	 */
	String imageClickScript ="javascript:function addQuizImageListener(){document.addEventListener('click', function (e) {if(e.target.nodeName=='IMG'){var elemParent=e.target.parentElement.parentElement;var imageEle = document.getElementsByClassName('imp_img')[0];if(imageEle!=null){console.log('div tag imp_img found');elemParentid =elemParent.id;var imgsrc = document.getElementById(elemParentid+ '_path').className;Quiz.showImagesNormal(imgsrc);}else{if(e.target.className!=null && e.target.className != 'generic_img'){console.log('img tag with class found found');var imsSrc=e.target.getAttribute('src');Quiz.showImagesNormal(imsSrc);}}}},false);};";
	/**
	 * Splits className on single spaces, so a class matches only as a whole word.
	 */
	String hasClassScript ="javascript:function hasClass(elem, className){ return elem.className.split(' ').indexOf(className) > -1;};";

	EPUBReader reader;

	/**
	 * Constructor for getting webView and reader context
	 */
	public QuizJavaInterface(com.zendanor.client.android.commons.view.web.CustomWebView wv_quiz, EPUBReader reader) {

		this.wv_quiz=wv_quiz;
		this.reader=reader;
	}

	private com.zendanor.client.android.commons.view.web.CustomWebView wv_quiz;


	@JavascriptInterface
	public void processHTML(String arg1) {
	}

	@JavascriptInterface
	public void getLocalStorageHistory(String string) {

	}

	@JavascriptInterface
	public void getLocalStorageQuizID(String string) {


	}

	@JavascriptInterface
	public  void injectJavascript() {

		// loadUrl has to run on the UI thread, and this method is called from a WebView thread.
		reader.runOnUiThread(new Runnable() {
			public void run() {
				wv_quiz.loadUrl(imageClickScript);
				wv_quiz.loadUrl(hasClassScript);
			}
		});

	}





	/**
	 * On API 19 and above the script goes through evaluateJavascript and its result is ignored;
	 * below that it is loaded as a javascript: URL. Either way the work is posted to the view's UI
	 * thread.
	 */
	@SuppressLint("NewApi")
	public void loadJavascript(final WebView webView, final String script) {
		webView.post(Build.VERSION.SDK_INT >= 19 ? new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				webView.evaluateJavascript(script, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {

					}
				});

			}
		} : new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:" + script);
			}
		});
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	/**
	 * Both paths are made canonical, so ".." segments and symlinks are resolved before comparing,
	 * and an empty base stands for the working directory. Adding the separator keeps base /b/OEBPS
	 * from matching /b/OEBPS2/x.png. The base itself counts as inside, and an IOException yields
	 * false.
	 */
	private static boolean isWithinDirectory(String baseDir, File file) {
		try {
			String base = new File(baseDir.length() == 0 ? "." : baseDir).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}


	@JavascriptInterface
	public void showImages(String imagePath, String caption, String label) {

		EPUBManager epubManager = EPUBManager.getInstance();

		int index;
		Log.d("ALA_ebooks_1", "IMAGE CLICKKKKKKK resource path :"+imagePath);

		// the resource path is resolved from its parent directory, "images" or "image"

		if(imagePath.contains("images/")){

			index = imagePath.indexOf("images/");
			Log.d("ALA_ebooks_1", "inside  imagesssss");

		}else{

			index = imagePath.indexOf("image/");
			Log.d("ALA_ebooks_1", "inside  imageeeee");
		}


		String relativeImagePath = imagePath.substring(index);
		Log.d("ALA_ebooks_1", "temp :"+relativeImagePath);
		if(imagePath != null){
			String htmpath = epubManager.getFileSystemURLWithoutInitial(epubManager.getTocItem());
			Log.d("ALA_ebooks_1", "htmpath :"+htmpath);

			// base root path built from the OEBPS (or OPS) directory of the chapter path
		
			String contentDir = htmpath.contains("OEBPS/") ? "OEBPS/" : "OPS/";
			String opfPath=htmpath.substring(0, htmpath.indexOf(contentDir));
			Log.d("ALA_ebooks_1", "baseurl :"+opfPath);
			String base_URL_new = opfPath+contentDir;
			
			Log.d("ALA_ebooks_1", "base_URL_new :"+base_URL_new);

			String absolutePath = null;
			// If canonicalization fails, absolutePath stays null, but isWithinDirectory then also
			// fails and returns false, so no intent is sent.
			File mImageFile = new File(base_URL_new  + relativeImagePath);

			try {
				absolutePath = mImageFile.getCanonicalPath();
				Log.d("ALA_ebooks_1", " Under try block == absolute :"+absolutePath);
			} catch (Exception e) {
			}
			if(mImageFile.exists() && isWithinDirectory(base_URL_new, mImageFile)){

					final Intent intent =new Intent();
					intent.setClass(reader,EpubReaderImageEnhanced.class);
					intent.putExtra("ImagePath", absolutePath);
					intent.putExtra("ImageCaption", caption);
					intent.putExtra("ImageLabel", label);
					reader.runOnUiThread(new Runnable() {
						public void run() {
							reader.startActivityWithAnimation(intent);
						}
					});

				}

			}
		}


	@JavascriptInterface
	public void showImagesNormal(String imagePath) {

		// Keeps only the text between the first and second "..". For example, "../images/a.png"
		// becomes "/images/a.png", and "a/../b/../c" becomes "/b/".
		if(imagePath.contains("..")){
			imagePath=imagePath.split("\\.\\.")[1];
		}

		EPUBManager epubManager = EPUBManager.getInstance();
		int index;
		if(imagePath != null){
			if(epubManager.getTocItem() != null){
				String htmpath = epubManager.getFileSystemURLWithoutInitial(epubManager.getTocItem());
				String base_URL = "";

				// The folder name is looked up with a trailing "//", so
				// "/sd/book/OEBPS//text/c.html" gives base "/sd/book/OEBPS//". The branches are
				// tried in the order shown. If none matches, base_URL stays empty, so the image
				// path is used as given and checked against the working directory.
				if(htmpath.contains("OEBPS")) {
					index = htmpath.indexOf("OEBPS//");
					base_URL = htmpath.substring(0, index + "OEBPS//".length());
				}else if(htmpath.contains("oebps")) {

					index = htmpath.indexOf("oebps//");
					base_URL = htmpath.substring(0, index + "oebps//".length());
				} else if(htmpath.contains("ops")) {

					index = htmpath.indexOf("ops//");
					base_URL = htmpath.substring(0, index + "ops//".length());
				} else if(htmpath.contains("OPS")){

					index = htmpath.indexOf("OPS//");
					base_URL = htmpath.substring(0, index + "OPS//".length());
				}
				String absolutePath = null;
				File mImageFile = new File(base_URL  + imagePath);
				try {
					absolutePath = mImageFile.getCanonicalPath();

				} catch (Exception e) {
					e.printStackTrace();
				}
				if(mImageFile.exists() && isWithinDirectory(base_URL, mImageFile)){

					final Intent intent =new Intent();
					intent.setClass(reader,EpubReaderImageNormal.class);
					intent.putExtra("ImagePath","file:///"+absolutePath);
					reader.runOnUiThread(new Runnable() {
						public void run() {
							reader.startActivityWithAnimation(intent);
						}
					});

				}}
			else{

				// With no current TOC item, the path is resolved against the book's root path
				// instead of its content folder.
				String htmpath = epubManager.getRootPathWithoutInitial();
				String absolutePath = null;
				File mImageFile = new File(htmpath  + imagePath);
				try {
					absolutePath = mImageFile.getCanonicalPath();

				} catch (Exception e) {
					e.printStackTrace();
				}
				if(mImageFile.exists() && isWithinDirectory(htmpath, mImageFile)){

					final Intent intent =new Intent();
					intent.setClass(reader,EpubReaderImageNormal.class);
					intent.putExtra("ImagePath","file:///"+absolutePath);
					reader.runOnUiThread(new Runnable() {
						public void run() {
							reader.startActivityWithAnimation(intent);
						}
					});

				}

			}
		}

	}
}
