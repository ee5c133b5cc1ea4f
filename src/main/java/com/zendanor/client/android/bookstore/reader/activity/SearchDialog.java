/*
 * Runs a full-text search over the open book's chapters and lists the chapters that contain the
 * term. A button tap or the keyboard's search action turns the typed text into an escaped term,
 * cancels any earlier run and starts a SearchTask on a single-thread executor. For each spine item
 * the task decrypts the chapter, loads it into an off-screen WebView and spins until
 * onPageFinished sets pageLoaded. It then calls the page script's search() and spins until the
 * bridge's finish flag is set, appending a result row when the chapter's count is positive.
 * Results live in the static mSearchData, are saved back to the EPUBManager when a run completes,
 * and a tapped row opens that chapter in the reader.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.reader.Constants;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.SearchAdapter;
import com.zendanor.client.android.bookstore.reader.adapter.SearchData;
import com.zendanor.client.android.bookstore.reader.adapter.TOCAdapter;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.BaseItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SearchDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener,
		TextView.OnEditorActionListener, TextWatcher {

	private final static String TAG = SearchDialog.class.getSimpleName();
	TextView headerText;
	TOCAdapter tocAdapter;
	EditText searchEdit;
	TextView searchStatus;
	/**
	 * lastSearchTerm keeps the trimmed, unescaped text from the button path and is reported by the
	 * finished-search analytics event; searchTerm is the escaped form that gets injected into each
	 * page and passed to search().
	 */
	String lastSearchTerm = "";
	String searchTerm = " ";
	Button searchButton;
	WebView mWebView;
	EPUBReader reader;
	Security security;
	/**
	 * Written on the UI thread by onPageFinished and polled by the background loop, so it must
	 * stay volatile for the loop to see the change.
	 */
	volatile boolean pageLoaded = false;
	/**
	 * Static, so all instances share these results.
	 */
	static ArrayList<SearchData> mSearchData;
	/** Runs the searches one after another, apart from the app's other tasks. */
	private static final Executor SEARCH_EXECUTOR = Executors.newSingleThreadExecutor();
	ProgressBar progressBar;
	/**
	 * Counts chapters with at least one match in the current run; if it is still zero at the end,
	 * the "no results" text is shown.
	 */
	private int chapterCounts = 0;
	AWSEvents mAWSEvents;
	/**
	 * Set when a task starts and cleared at the end of a full run or in onCancelled; while it is
	 * true, clearing the edit field does not wipe the list.
	 */
	private boolean searchTaskRunning = false;
	/**
	 * Kept so that repeated taps with an empty field do not queue another toast while one is still
	 * on screen.
	 */
	private Toast mToast=null;

	/**
	 * reader must be assigned before setView, because setView inflates from it and reads its
	 * services. The analytics helper is fetched last.
	 */
	public SearchDialog(EPUBReader reader) {
		super(reader, R.style.epub_toc_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.reader = reader;
		security = SecurityProvider.getSecurityModule(reader, 0);
		setView();
		mAWSEvents = AWSEvents.getInstance(this.reader);
	}

	/**
	 * Pins the activity to its current orientation. An undefined or square orientation matches
	 * neither case and leaves the request unchanged.
	 */
	private void lockScreenRotation() {
		int orientation = reader.getResources().getConfiguration().orientation;
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT: {
			reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
			break;
		case Configuration.ORIENTATION_LANDSCAPE: {
			reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
			break;
		}
	}

	ListView searchList;
	TextView searchResultText;
	List<Itemref> spineItems;
	EPUBManager epubManager;
	private SearchTask searchTask;

	private void setView() {

		LayoutInflater inflater = LayoutInflater.from(reader);
		View contentView = inflater.inflate(
				R.layout.epub_reader_search, null);
		setContentView(contentView);
		// Fills the screen and pins the dialog to the top. With pan mode, the soft keyboard slides
		// the window instead of resizing the list.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		getWindow().setGravity(Gravity.TOP);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		BookstoreClient.getInstance(reader);

		epubManager = EPUBManager.getInstance();

		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/roboto_bold.ttf");

        RelativeLayout progressLayout = (RelativeLayout) findViewById(R.id.progress_view);

		searchList = (ListView) findViewById(R.id.search_list);
		searchResultText = (TextView) findViewById(R.id.search_result);
		searchResultText.setTypeface(tf);

		headerText = (TextView) findViewById(R.id.search_header);
		headerText.setTypeface(tf);

		spineItems = epubManager.getSpineList();
		searchList.setOnItemClickListener(this);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setOnEditorActionListener(this);
		searchEdit.addTextChangedListener(this);
		searchStatus = (TextView) findViewById(R.id.search_result_status);
		searchStatus.setTypeface(tf);
		progressBar = (ProgressBar) findViewById(R.id.search_progresss);
		searchButton = (Button) findViewById(R.id.search_button);
		searchButton.setOnClickListener(this);

		// Search
		mWebView = new WebView(getContext());
		// The search WebView is built in code and is not added to the layout; it only hosts
		// chapter pages so the search script can run on them. The bridge object is exposed to page
		// scripts as AndroidFunction.
		mWebView.getSettings().setJavaScriptEnabled(true);
		javaScript = new JavaScript(mWebView);
		mWebView.addJavascriptInterface(javaScript, "AndroidFunction");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The search script is injected before pageLoaded is set, so when the background
				// loop leaves its wait, calling search() finds the script already in place.
				javaScript.injectJavascript(searchTerm);
				pageLoaded = true;
			}
		});

		// Reopening the dialog shows the last completed run saved in the EPUBManager. The copy
		// keeps later clears and adds here from changing the saved list.
		mSearchData = epubManager.getSearchData();
		if (mSearchData != null) {
			mSearchData = new ArrayList<SearchData>(mSearchData);
			showSearchListData(mSearchData);
		} else {
			mSearchData = new ArrayList<SearchData>();
		}
	}

	/**
	 * Shows the list when the adapter has rows, otherwise the "no result" text. Used to restore
	 * earlier results when the dialog opens.
	 */
	public void showSearchListData(ArrayList<SearchData> data) {
		SearchAdapter searchAdapter = new SearchAdapter(data);

		if (searchAdapter.getCount() > 0) {
			searchResultText.setVisibility(View.GONE);
			searchList.setVisibility(View.VISIBLE);
			searchList.setAdapter(searchAdapter);
		} else {

			searchList.setVisibility(View.GONE);
			searchResultText.setVisibility(View.VISIBLE);
			Log.i(TAG, "Inside adapter.getCount():: " + searchAdapter.getCount());

		}

	}

	JavaScript javaScript;

	public void setSelectionToc(int i) {
		View v = (View) tocAdapter.getItem(i);
		v.setBackgroundColor(R.color.theme_color);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The result of getEPub() is not used here.
		epubManager.getEPub();
		SearchData searchData = mSearchData.get(position);
		// The dialog closes first, then the reader is pointed at the chosen spine item and the
		// page fragment is asked to load with the escaped searchTerm.
		dismiss();
		reader.mWebViewFragment.mWebview.flingScroll(0, 20);
		reader.mSpineItem = searchData.getRef();
		Logger.debug(getClass(), "onItemClick::" + reader.mSpineItem.getIndex() + ":: "
				+ searchData.getChapterName());
		reader.mWebViewFragment.loadBookPage(searchTerm);
		if (mAWSEvents.getMobileAnalyticsManager() != null) {
			
			Log.d("CHECK","SEARCH_CLICK"+searchData.getChapterName()+"word"+searchTerm );
			final AnalyticsEvent searchResultClickEvent = mAWSEvents.getMobileAnalyticsManager()
					.getEventClient()
					.createEvent("searchItemClick")
					.withAttribute("searchKeyword", searchTerm)
					.withAttribute("chapterSelected",
							searchData.getChapterName());
			mAWSEvents.addCommonAttribute(searchResultClickEvent, true);
			mAWSEvents.getMobileAnalyticsManager().getEventClient()
					.recordEvent(searchResultClickEvent);
		}
	}

	/**
	 * The button and edit field stay disabled for the whole run. Only the running task's
	 * onPostExecute, or the empty-term branch below, turns them back on.
	 */
	@Override
	public void onClick(View v) {		
		// Disable the search button
		searchButton.setEnabled(false);
		searchButton.setAlpha(0.3f);
		
		setEditText(false);
		
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		this.searchTerm = searchEdit.getText().toString().trim();
		// Saved before quote stripping and escaping, so analytics reports the text as typed
		// (trimmed).
		this.lastSearchTerm = this.searchTerm;
		Log.i(TAG, "onClick... Serch txt.......... " + searchTerm);
		if (searchTerm != null
				&& !searchTerm.equals("")) {

			mSearchData.clear();
			searchList.clearChoices();
			SearchAdapter searchAdapter = new SearchAdapter(mSearchData);
			searchList.setAdapter(searchAdapter);
			searchAdapter.notifyDataSetChanged();

			// For a term wrapped in quotes, the first alternative matches the text between them.
			// For example, "hello world" with its quotes yields hello world. Each find overwrites
			// searchTerm, so only the last match is kept.
			if (searchTerm.startsWith("\"") && this.searchTerm.endsWith("\"")) {
				final String PATTERN = "\\b(?:(?<=\")[^\"]*(?=\")|\\w+)\\b";
				Pattern pattern = Pattern.compile(PATTERN);
				Matcher matcher;
				matcher = pattern.matcher(searchTerm);
				while (matcher.find()) {
					Log.i(TAG, matcher.group(0));
					searchTerm = matcher.group(0);
				}
			} else if (searchTerm.startsWith("\"")
					&& !this.searchTerm.endsWith("\"")) {
				Pattern patternFirst = null;
				Matcher matcherFirst;
				patternFirst = Pattern
						.compile("\\b(?:(?<=\")[\"]+(.+?)|\\w+)\\b");
				matcherFirst = patternFirst.matcher(searchTerm);

				while (matcherFirst.find()) {
					searchTerm = matcherFirst.group(0);
				}
			}
			// Escaping comes after quote handling. The term is later placed inside a single-quoted
			// JavaScript literal passed to search().
			searchTerm = escapeJsString(searchTerm);
			// Cancel any previous search and start a new one
			if (searchTask != null) {
				searchTask.cancel(true);
			}
			searchTask = new SearchTask();
			// From Honeycomb on, execute() is serial. The search executor makes this task wait
			// until a cancelled one has finished its chapter.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				searchTask.executeOnExecutor(SEARCH_EXECUTOR);
			} else {
				searchTask.execute();
			}
			// Set after execution is requested. If a cancelled task's onCancelled runs later, it
			// does not reset this flag, because searchTask already points to the new task.
			searchTaskRunning=true;
		} else {
			// A new toast is made only if none exists or the last one's view is no longer visible.
			if (mToast == null || mToast.getView().getWindowVisibility() != View.VISIBLE) {
				mToast = Toast.makeText(reader.getBaseContext(), reader.getString(R.string.valid_search_term),Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				mToast.show();
			}
			// No task was started, so the controls disabled at the top of this method are
			// re-enabled here.
			searchButton.setEnabled(true);
			searchButton.setAlpha(1.0f);
			setEditText(true);
		}
	}

	/**
	 * Results are fed back through the shared fields mSearchData, chapterCounts and the JavaScript
	 * bridge's count and flags. A run must therefore not overlap another, which the single-thread
	 * executor ensures from Honeycomb on.
	 */
	private class SearchTask extends AsyncTask<Void, Void, Void> {
		private final ProgressDialog dialog = new ProgressDialog(getContext());

		// can use UI thread here
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute");
			// Resets the bridge's per-run counts and the shared result list before any chapter is
			// searched.
			javaScript.search_count.clear();
			mSearchData.clear();
			chapterCounts = 0;
			searchStatus.setText(reader.getResources().getString(
					R.string.searching_string));
			searchStatus.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			// Passing null with false clears the list selection and hides the "no result" text
			// without adding a row.
			updateListView(null, false);
		}

		// automatically done on worker thread (separate from UI thread)
		@Override
		protected Void doInBackground(final Void... args) {
			try{
			Log.i(TAG, "doInBackground");

			// Cleared again on the UI thread. onPreExecute has already cleared it, so this
			// also covers anything queued in between.
			reader.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					javaScript.search_count.clear();
					mSearchData.clear();
					searchList.setAdapter(new SearchAdapter(mSearchData));
				}
			});
			chapterCounts = 0;

			if (Logger.isDebugLevel()) {
				Logger.debug(EPUBReader.class,
						"Inside doInBackground SearchDialog.");
			}
			boolean finish_flag = true;
			// Works by index over the spine list captured in setView. Each iteration handles one
			// chapter from decryption to recording its result.
			for (int i = 0; i < spineItems.size(); i++) { // NOT USING for each
				final Itemref ref = spineItems.get(i);
				final String chapterUrl = epubManager
						.getCompleteChapterUrl(ref);
				// Strips the file name, e.g. a/OEBPS/ch1.xhtml becomes a/OEBPS, so relative links
				// in the page resolve. A URL with no slash makes substring throw, and the outer
				// catch ends the run.
				final String baseUrl = chapterUrl.substring(0, chapterUrl.lastIndexOf("/"));
				
				GoogleVersionPreferences gvp = GoogleVersionPreferences
						.getGoogleAppVersion(reader);
				final ShelfItem shelfItem = reader.shelfItem;
				
				// Books whose account id matches Constants.CPBOOKACCNTID are decrypted here with
				// the reader's key and IV strings. All others go through DecryptionTool with an id
				// decrypted from the stored book identifier.
				if (shelfItem.getAccountId() != null && shelfItem.getAccountId().equals(Integer.toString(Constants.CPBOOKACCNTID))) {					
					final String decryptedPage = decryptEpubBookPage(chapterUrl, reader.key_string, reader.iv_string);
					reader.runOnUiThread(new Runnable() {							
						@Override
						public void run() {
							mWebView.loadDataWithBaseURL(baseUrl,decryptedPage,"application/xhtml+xml","utf-8",""); 
						}
					});
					
				}else{				
					String accountId = security.decryptUserId(gvp.getUniqueBookIdentifier(ReaderActivity.bookId));				
					final String decryptedPage = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(chapterUrl, reader, accountId);
					reader.runOnUiThread(new Runnable() {							
						@Override
						public void run() {
							mWebView.loadDataWithBaseURL(baseUrl,decryptedPage,"application/xhtml+xml","utf-8",""); 
						}
					});
				}
								
				// Blocks this worker thread until onPageFinished on the UI thread sets pageLoaded.
				// Nothing else ends the loop, including cancellation.
				do {
					// waiting for new chapter to load
				} while (pageLoaded == false);

				// Reset before the next chapter load, so the next wait cannot pass on this
				// chapter's flag.
				pageLoaded = false;
				reader.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Log.i(TAG, "SearchClick : javascript search function called inside thread...");
						// searchTerm is already escaped, so quotes and backslashes in the term
						// cannot end the single-quoted literal.
						JavaScript.loadJavascript("search('" + searchTerm + "')", mWebView);
					}
				});

				do {
					// waiting for Search Index Result Object
				} while (javaScript.is_serch_finish == false);
				// Cleared right away so the next chapter's wait starts from false.
				javaScript.is_serch_finish = false;
								
				// Cancellation is only seen here, after the current chapter's search. A cancelled
				// task skips setSearchData, and onCancelled resets searchTaskRunning unless a newer
				// task has started.
				if (this.isCancelled()) {
					finish_flag = false;
					break;
				}

				// A chapter's title comes from its TOC entry when one exists, otherwise from the
				// navigation BaseItem. Only chapters whose count is positive produce a row.
				if (ref != null) {
					TOCItem item = epubManager.getTocItemFromSpineItem(ref);
					Log.i(TAG, "xxxxxxxxxxxxxxxx a = " + javaScript.count
							+ "item = " + item);
					if (item != null) {
						Log.i(TAG, "xxxxxxxxxxxxxxxx d");
						if (javaScript.count > 0) {
							Log.i(TAG, "xxxxxxxxxxxxxxxx e");
							SearchData data = new SearchData();
							data.setChapterId(item.getId());
							data.setChapterName(item.getTitle());
							data.setRef(ref);
							data.setCount(javaScript.count);
							// Once the count is copied into the row it is set to -1, so a stale
							// value cannot be read as a positive count for a later chapter.
							javaScript.count = -1;
							updateListView(data, false);
							chapterCounts++;
						}
					} else {
						BaseItem baseItem = epubManager.getBaseItemFromSpineItem(ref);
						// A null baseItem throws here; the exception is printed and that chapter
						// is skipped rather than ending the run.
						try {
							if (javaScript.count > 0) {
								Log.i(TAG, "xxxxxxxxxxxxxxxx e");
								SearchData data = new SearchData();
								data.setChapterId(baseItem.getValue());
								data.setChapterName(baseItem.getName());
								data.setRef(ref);
								data.setCount(javaScript.count);
								javaScript.count = -1;
								updateListView(data, false);
								chapterCounts++;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			}
			// Reached only when the loop ran to the end. A cancelled run neither shows "no
			// results" nor overwrites the saved data.
			if(finish_flag){
				if (chapterCounts == 0) {
					updateListView(null, true);
				}
				reader.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Posted to the UI thread so it runs after the queued updateListView
						// additions. A copy is stored, so the next run's clear does not empty the
						// saved results.
						epubManager.setSearchData(new ArrayList<SearchData>(mSearchData));
					}
				});
				searchTaskRunning=false;
			}
			}catch(Exception e){
				// Any exception ends the run here. doInBackground still returns normally, so
				// onPostExecute runs unless the task was cancelled.
				Log.i(TAG,"SEARCH TASK = "+e);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Only the latest task may clear the flag. A superseded task finishing late must not
			// mark the newer search as stopped.
			if (searchTask == this) {
				searchTaskRunning=false;
			}
		}
		// can use UI thread here
		@Override
		protected void onPostExecute(final Void unused) {
			// AsyncTask skips this for cancelled tasks, so only a run that was not cancelled
			// re-enables the controls and records the analytics event.
			Log.i(TAG, "onPostExecute");
			searchButton.setEnabled(true);
			searchButton.setAlpha(1.0f);
			setEditText(true);
			searchStatus.setText(reader.getResources().getString(R.string.search_completed));
			searchStatus.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);

			if (mAWSEvents.getMobileAnalyticsManager() != null) {

				final AnalyticsEvent searchDoneEvent = mAWSEvents
						.getMobileAnalyticsManager()
						.getEventClient()
						.createEvent("searchResult")
						.withAttribute("screenName", "Reader")
						.withAttribute("searchKeyword", lastSearchTerm)
						.withMetric("totalSearchResults",
								(double) (mSearchData != null ? mSearchData.size() : 0));

				mAWSEvents.addCommonAttribute(searchDoneEvent, true);

				mAWSEvents.getMobileAnalyticsManager().getEventClient()
						.recordEvent(searchDoneEvent);

				Log.d("AWS", "searchResult word:" + lastSearchTerm
						+ " noOf"
						+ (mSearchData != null ? mSearchData.size() : 0));

			}
		}
	}

	/**
	 * Decrypts a whole file with AES/CBC and no padding through the "BC" provider. If doFinal
	 * throws, the raw bytes are returned as text. Setup or read errors are printed and give null.
	 */
	public String decryptWithoutPadding(String filePath, final String k,
			final String v) {

		// String.getBytes uses the platform charset. The key must come out at 16, 24 or 32 bytes
		// and the IV at 16, or init throws and null is returned.
		byte[] key1 = k.getBytes();
		byte[] iv = v.getBytes();
		Cipher ci = null;
		ByteArrayOutputStream byteArrayOutputStream;
		InputStream inputStream;
		try {
			inputStream = reader.getContentResolver().openInputStream(Uri.parse(filePath));
			byteArrayOutputStream = new ByteArrayOutputStream();
			SecretKeySpec secretKeySpec = new SecretKeySpec(key1, "AES");
			IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
			try {
				ci = Cipher.getInstance("AES/CBC/NoPadding","BC");
				ci.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParamSpec);
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			}
			// doCopy closes both streams, but toByteArray still works because closing a
			// ByteArrayOutputStream has no effect.
			doCopy(inputStream, byteArrayOutputStream);
			byte[] decrypted = byteArrayOutputStream.toByteArray();

			// Falls back to the raw bytes when decryption fails
			byte[] returnValue = decrypted;
			try {
				returnValue = ci.doFinal(decrypted);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
			byteArrayOutputStream.close();
			// Bytes become a String in the platform default charset, not the charset declared by
			// the page.
			return new String(returnValue);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Tries AES/CBC with PKCS5 padding first. A padding error reopens and decrypts the file again
	 * through decryptWithoutPadding. An illegal block size returns the raw bytes, and setup or
	 * read errors return null.
	 */
	public String decryptEpubBookPage(String filePath, final String k,
			final String v) {
		InputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		byte[] key1 = k.getBytes();
		byte[] iv = v.getBytes();
		Cipher ci = null;
		try {
			inputStream = reader.getContentResolver().openInputStream(Uri.parse(filePath));
			byteArrayOutputStream = new ByteArrayOutputStream();
			SecretKeySpec skeySpec = new SecretKeySpec(key1, "AES");
			IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
			try {
				ci = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
				ci.init(Cipher.DECRYPT_MODE, skeySpec, ivParamSpec);
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			}
			doCopy(inputStream, byteArrayOutputStream);
			byte[] decrypted = byteArrayOutputStream.toByteArray();
			// Falls back to the raw bytes when decryption fails
			byte[] returnValue = decrypted;
			try {
				returnValue = ci.doFinal(decrypted);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
				return decryptWithoutPadding(filePath, k, v);
			}
			byteArrayOutputStream.close();
			return new String(returnValue);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// Encodes text for use inside a quoted JavaScript string literal
	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
					|| c < 0x20 || c == 0x7f || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// Copy everything from InputStream to OutputStream, then close both
	private static void doCopy(InputStream is, OutputStream os)
			throws IOException {
		try {
			// Copies in 4 KB chunks until read returns -1. The finally block closes both streams
			// even when a read or write fails.
			byte[] bytes = new byte[4096];
			int numBytes;
			while ((numBytes = is.read(bytes)) != -1) {
				os.write(bytes, 0, numBytes);
			}
		} finally {
			is.close();
			os.close();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit hides the "no result" message from the previous search.
		if(searchResultText.getVisibility() == View.VISIBLE)
			searchResultText.setVisibility(View.GONE);
	}

	@Override
	public void afterTextChanged(Editable s) {
		String st = searchEdit.getText().toString().trim();
		// Emptying the field clears the results, but only when no task is running, so a search in
		// progress keeps adding to a list the user can see.
		if ((st == null || st.equals("")) && !searchTaskRunning) {
			mSearchData.clear();
			SearchAdapter adapter = new SearchAdapter(mSearchData);
			searchList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			Log.i(TAG, "Inside Search List Clear::");

		}
	}

	/**
	 * Unlike onClick, this path does not strip quotes, does not disable the button or field, and
	 * does not update lastSearchTerm.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			searchTerm = searchEdit.getText().toString().trim();
			if (searchTerm != null && !searchTerm.equals("")) {
				searchTerm = escapeJsString(searchTerm);
			} else {
				Toast toast = Toast.makeText(reader.getBaseContext(), reader.getString(R.string.valid_search_term),Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				// Returning true consumes the action even for an empty term, so the keyboard does
				// nothing more.
				return true;
			}
			
			// Cancel any previous search and start a new one
			if (searchTask != null) {
				searchTask.cancel(true);
			}
			searchTask = new SearchTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				searchTask.executeOnExecutor(SEARCH_EXECUTOR);
			} else {
				searchTask.execute();
			}				
			searchTaskRunning=true;

			return true;
		}

		// Returning false leaves other editor actions to default handling.
		return false;
	}

	/**
	 * All changes are posted to the UI thread, so the worker thread can call this. Non-null data
	 * adds a row; null with false only clears; any other case shows the "no result" text.
	 */
	public void updateListView(final SearchData data,final boolean finish_flag) {
		reader.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (data != null) {
					mSearchData.add(data);
					SearchAdapter searchAdapter = new SearchAdapter(mSearchData);
					if (searchAdapter.getCount() > 0) {
						searchResultText.setVisibility(View.GONE);
						searchList.setVisibility(View.VISIBLE);
						searchList.setAdapter(searchAdapter);
						return;
					}
				} else if(finish_flag==false){
					searchList.clearChoices();
					searchResultText.setVisibility(View.GONE);
					return;
				}
				// Reached for null data with true, or when the adapter reports no rows.
				searchList.setVisibility(View.GONE);
				searchResultText.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Focusability is switched along with enabled state, so a disabled field cannot take focus or
	 * bring up the keyboard.
	 */
	public void setEditText(boolean bool){
		if(bool){
			searchEdit.setEnabled(true);
			searchEdit.setAlpha(1.0f);
		}else{
			searchEdit.setEnabled(false);
			searchEdit.setAlpha(0.3f);
		}
		searchEdit.setFocusable(bool);
		searchEdit.setFocusableInTouchMode(bool);
	}
}
