/*
 * Shows the details of one catalog book, passed in under the "app.bookid" extra, and drives a
 * single action button whose label and behaviour follow the book's download status and the user's
 * sign-up state. onCreate fills in the title, extra info, published date, description and
 * thumbnail. onResume and onConfigurationChanged rerun refreshViews, and a RefreshReceiver,
 * registered from onResume to onPause, reloads the book from the ServiceClient when a refresh
 * broadcast arrives. Clicking the button broadcasts a download request, opens a downloaded book in
 * a PDF or EPUB reader, or opens the product page. Image and book downloads are only requested by
 * broadcast, so this screen sees their results only through that refresh broadcast.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.elsapac.android.ebookstore.R;
import com.soldebex.pdf.config.ToolManagerBuilder;
import com.soldebex.pdf.config.ViewerConfig;
import com.soldebex.pdf.dialog.ViewModePickerDialogFragment;
import com.soldebex.pdf.tools.ToolManager;
import com.zendanor.soldebex.SoldeBexActivity;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class BookInfo extends Activity {

	/**
	 * Assigned in onCreate before loadThumbnail runs, because loadThumbnail writes the decoded
	 * bitmap into it.
	 */
	ImageView thumbView;

	/**
	 * Label and background are set in onCreate and again by refreshViews and RefreshReceiver, so
	 * all three must agree on the status-to-label mapping.
	 */
	Button actionButton;

	/**
	 * Taken from the launching intent, then replaced by a fresh copy from serviceClient each time
	 * RefreshReceiver fires; the click listener reads the download status from this field.
	 */
	CatalogItem catalogItem = null;

	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause, so it only receives
	 * broadcasts while the screen is in the foreground.
	 */
	private RefreshReceiver refreshReceiver;

	/**
	 * Obtained in onCreate before super.onCreate, so every later lifecycle step and listener can
	 * rely on it being set.
	 */
	ServiceClient serviceClient;

	/**
	 * Set to the activity itself in the constructor, so it is available as soon as the instance
	 * exists.
	 */
	private ContextWrapper context;
	
	/**
	 * Maps a book id to a string of '@'-separated parts; the click handler reads parts 1 and 2
	 * from it when opening a downloaded book.
	 */
	protected SharedPreferences pendingDownloadPrefs;
	
	/**
	 * Filled from part 1 of the pending-download entry and passed to
	 * SoldeBexActivity.openDownloaded; it keeps its last value across clicks if no entry exists.
	 */
	private String key_string;

	private String iv_string;

	/**
	 * Storing this here lets the helper methods and inner classes use context instead of
	 * BookInfo.this.
	 */
	public BookInfo() {
		context = this;
	}

	/**
	 * Must run after the dialog is shown, because it copies the window's current attributes and
	 * only overrides the width and height with WRAP_CONTENT.
	 */
	private static void doKeepDialog(Dialog dialog) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}

	public String convertDate(String _publishedDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-mm-yyyy");
		return "" + sdf.format(_publishedDate);
	}

	/**
	 * Parses with the first pattern and writes the same three fields in a new order, so
	 * "2020-05-17" becomes "05-17-2020".
	 */
	public String convertToOtherformat(String publishedDate) {

		SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-mm-dd");
		SimpleDateFormat myFormat = new SimpleDateFormat("mm-dd-yyyy");

		Date parsedDate = null;
		try {

			parsedDate = fromUser.parse(publishedDate);

		} catch (ParseException e) {
			e.printStackTrace();
			// Input that does not match the pattern is returned unchanged, so the caller always
			// gets something to display.
			return publishedDate;
		}

		return myFormat.format(parsedDate);

	}

	/**
	 * Returns true only if an active network exists and is connected or connecting; a missing
	 * network or any exception gives false.
	 */
	boolean isNetworkAvailable() {
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no active network, hence the null
			// check before isConnectedOrConnecting.
			if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
				status = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return status;
	}

	/**
	 * Looks up a fresh CatalogItem for the id and sends it as a Serializable extra under "book.id"
	 * to whatever receives the image-shelf download action.
	 */
	public void downloadImageShelfConfigFile(String catalogID) {
		Intent serviceIntent = new Intent(
				"com.zendanor.ebindia.android.bookstore.downloadimageshelf");
		CatalogItem catalog = serviceClient.getCatalogBook(catalogID);
		serviceIntent.putExtra("book.id", catalog);

		context.sendBroadcast(serviceIntent);
	}

	/**
	 * Uses the local medium image if its URI is set; otherwise it asks for a download and waits
	 * for RefreshReceiver, which calls this method again after copying the new URI.
	 */
	void loadThumbnail() {

		if (catalogItem.getMediumImageURI() != null) {
			Bitmap bm = null;
			Uri thumbuarl = null;
			thumbuarl = Uri.parse(catalogItem.getMediumImageURI());
			FileInputStream fis = null;

			try {
				// Only the path part of the stored URI is opened, so it must be a file URI. Any
				// failure, such as a missing file, is printed and leaves the image view as it was.
				fis = new FileInputStream(thumbuarl.getPath());
				bm = BitmapFactory.decodeStream(fis);
				thumbView.setImageBitmap(bm);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// setPackage keeps this request within the app's own package.
			Intent serviceIntent = new Intent(
					"com.zendanor.ebindia.android.bookstore.downloadimage");
			serviceIntent.setPackage(context.getPackageName());
			serviceIntent
					.putExtra("download.book.id", catalogItem.getId());
			// 2 requests the medium-sized catalog image
			serviceIntent.putExtra("catalog.image.type", 2);
			serviceIntent.putExtra("catalog.image.url",
					catalogItem.getMediumImageDownloadURL());
			context.sendBroadcast(serviceIntent);
		}
	}

	/**
	 * Repeats the status-to-label mapping from onCreate: statuses 6 and 7 show the download label,
	 * 2 read, 3 downloading and 5 waiting, each only when signed up. Anything else, or not signed
	 * up, falls to the buy branch, where the button stays visible only if buy is enabled.
	 */
	void refreshViews() {
		if ((catalogItem.getDownloadStatus() == 7 || catalogItem
				.getDownloadStatus() == 6)
				&& serviceClient.isSignedUp()) {
			actionButton.setText(" "
					+ context.getResources()
							.getString(R.string.txt_download) + " ");
			actionButton
					.setBackgroundResource(com.zendanor.ebindia.android.journal.R.drawable.store_button_selector);
			actionButton.setVisibility(View.VISIBLE);
		} else if (catalogItem.getDownloadStatus() == 2
				&& serviceClient.isSignedUp()) {
			actionButton.setText(" "
					+ context.getResources().getString(R.string.btn_read)
					+ " ");
			actionButton
					.setBackgroundResource(R.drawable.store_read_button_selector);
			actionButton.setVisibility(View.VISIBLE);
		} else if (catalogItem.getDownloadStatus() == 3
				&& serviceClient.isSignedUp()) {
			actionButton.setText("  "
					+ context.getResources().getString(
							com.zendanor.ebindia.android.journal.R.string.btn_downloading)
					+ "  ");
			actionButton
					.setBackgroundResource(R.drawable.store_read_button_selector);
			actionButton.setVisibility(View.VISIBLE);
		} else if (catalogItem.getDownloadStatus() == 5
				&& serviceClient.isSignedUp()) {

			actionButton.setText("  "
					+ context.getResources().getString(R.string.waiting) + "  ");
			actionButton
					.setBackgroundResource(R.drawable.store_read_button_selector);
			actionButton.setVisibility(View.VISIBLE);
		} else {
			// This branch stores the buy label on the item through setbuttonStatus rather than on
			// the button text; RefreshReceiver later carries that stored status over when it
			// reloads the item.
			catalogItem
					.setbuttonStatus("  "
							+ context.getResources().getString(R.string.btn_buy)
							+ "  ");
			actionButton
					.setBackgroundResource(R.drawable.store_buy_button_selector);
			if (serviceClient.isBuyButtonEnabled()) {
				actionButton.setVisibility(View.VISIBLE);
			} else {
				actionButton.setVisibility(View.GONE);
			}
		}
		// The description view is resized as a share of the display on every refresh, so a
		// configuration change gives it the new screen's proportions.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		WebView webView;
		// Rotation 0 gives a tall box: on a 1080x1920 display it becomes 972 wide (90%) and 768
		// high (40%). Other rotations give 60% width and 10% height, for example 1152x108 on
		// 1920x1080.
		if (display.getOrientation() == 0) {
			webView = (WebView) findViewById(R.id.book_discription);
			ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
			layoutParams.width = display.getWidth() * 90 / 100;
			layoutParams.height = display.getHeight() * 40 / 100;
			webView.setLayoutParams(layoutParams);
		} else {
			webView = (WebView) findViewById(R.id.book_discription);
			ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
			layoutParams.height = display.getHeight() * 10 / 100;
			layoutParams.width = display.getWidth() * 60 / 100;
			webView.setLayoutParams(layoutParams);
		}
		// JavaScript and zoom are switched off each time, along with the zoom density and font
		// that onCreate also sets.
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(false);
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		settings.setSansSerifFontFamily("sans");

	}

	/**
	 * Calls refreshViews so that the button and the description size follow the new configuration
	 * without the activity being recreated.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// serviceClient and the prefs are set before super.onCreate and setContentView, so they
		// exist before any view code runs.
		serviceClient = BookstoreClient.getInstance(this);
		pendingDownloadPrefs = context.getSharedPreferences(
				"pending_download_url",
				Context.MODE_PRIVATE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_bookinfo_updated);

		TextView sizeField;
		TextView authorField;
		TextView publishedDate;

		authorField = (TextView) findViewById(R.id.book_author_field);
		sizeField = (TextView) findViewById(R.id.book_size_field);
		publishedDate = (TextView) findViewById(R.id.publishedDate_field);
		authorField.setVisibility(View.GONE);
		sizeField.setVisibility(View.GONE);
		refreshReceiver = new RefreshReceiver();
		// An intent without the extra, or one whose extra is null, leaves catalogItem null, and
		// the screen closes at once.
		if (getIntent().hasExtra("app.bookid")) {
			catalogItem = (CatalogItem) getIntent().getExtras().getSerializable(
					"app.bookid");
		}
		// Returning right after finish skips all view setup, so later code can assume catalogItem
		// is not null.
		if (catalogItem == null) {
			finish();
			return;
		}
		thumbView = (ImageView) findViewById(R.id.book_thumb);
		loadThumbnail();
		TextView titleField = (TextView) findViewById(R.id.book_title_field);
		if (catalogItem.getName() != null) {
			titleField.setText(catalogItem.getName());
			titleField.setTextColor(Color.BLACK);
		} else {
			titleField.setText(R.string.txt_title_not_available);
		}
		// Each entry becomes one "key: value" line, in the map's key order; values are cast to
		// String, and an empty map leaves the field blank.
		Map displayRules = catalogItem.getExtraInfos();
		Set<String> keys = displayRules.keySet();
		String text = "";
		for (String key : keys) {
			String row = "", value = "";
			row = row + key + ": ";
			value = (String) displayRules.get(key);
			row = row + value + "\n";
			text = text + row;
		}
		TextView extrainfo = (TextView) findViewById(R.id.book_page_count_field);
		extrainfo.setText(text);
		extrainfo.setTextColor(Color.BLACK);

		/**
		 * Below code is to handle and parse published data
		 */
		if (catalogItem.getPublishedDate() != null
				&& !catalogItem.getPublishedDate().isEmpty()) {

			// The date row is shown only for a non-empty date, prefixed by the localized label; an
			// unparsable date is shown as it was given.
			String publishedDateNew = convertToOtherformat(catalogItem.getPublishedDate());
			String publishedDateName = context.getResources().getString(
					R.string.Published_date)
					+ " " + publishedDateNew;
			publishedDate.setText(publishedDateName);
		}else
		{
			publishedDate.setVisibility(View.GONE);
		}
		WebView webView = (WebView) findViewById(R.id.book_discription);

		// Consuming the long click blocks the WebView's own long-press handling.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true; // return true so that no context menu will popup
			}

		});
		// An empty description leaves the WebView unloaded. Otherwise the HTML is wrapped in a
		// body and percent-encoded with Uri.encode, so characters such as '#' or '%' do not break
		// the data passed to loadData.
		if (!catalogItem.getDescription().equals("")) {
			String webViewStr = "<?xml version='1.0' encoding='utf-8'?><html><body>"
					+ catalogItem.getDescription() + " </body></html>";

			webView.loadData(Uri.encode(webViewStr), "text/html; charset=utf-8",
					"UTF-8");
			WebSettings settings = webView.getSettings();
			settings.setSupportZoom(false);
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			settings.setSansSerifFontFamily("sans");
		}
		// The listener keeps its own reference to the item at creation time, while its status
		// checks read the catalogItem field, which RefreshReceiver may replace.
		actionButton = (Button) findViewById(R.id.bookinfo_button);
		actionButton.setOnClickListener(new BookInfoListener(catalogItem));
		// Same mapping as refreshViews, except that here visibility is set once at the end.
		if ((catalogItem.getDownloadStatus() == 7 || catalogItem
				.getDownloadStatus() == 6)
				&& serviceClient.isSignedUp()) {
			actionButton.setText(" "
					+ context.getResources()
							.getString(R.string.txt_download) + " ");
			actionButton
					.setBackgroundResource(com.zendanor.ebindia.android.journal.R.drawable.store_button_selector);
		} else if (catalogItem.getDownloadStatus() == 2
				&& serviceClient.isSignedUp()) {
			actionButton.setText(" "
					+ context.getResources().getString(R.string.btn_read)
					+ " ");
			actionButton
					.setBackgroundResource(R.drawable.store_read_button_selector);
		} else if (catalogItem.getDownloadStatus() == 3
				&& serviceClient.isSignedUp()) {
			actionButton.setText("  "
					+ context.getResources().getString(
							com.zendanor.ebindia.android.journal.R.string.btn_downloading)
					+ "  ");
			actionButton
					.setBackgroundResource(R.drawable.store_read_button_selector);
		} else if (catalogItem.getDownloadStatus() == 5
				&& serviceClient.isSignedUp()) {

			actionButton.setText("  "
					+ context.getResources().getString(R.string.waiting) + "  ");
			actionButton
					.setBackgroundResource(R.drawable.store_read_button_selector);
		} else {
			catalogItem
					.setbuttonStatus("  "
							+ context.getResources().getString(R.string.btn_buy)
							+ "  ");
			actionButton
					.setBackgroundResource(R.drawable.store_buy_button_selector);

			// Returning early leaves the button GONE and skips the VISIBLE step below; every other
			// path reaches it.
			if (!serviceClient.isBuyButtonEnabled()) {
				actionButton.setVisibility(View.GONE);
				return;
			}
		}
		actionButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; both run once per foreground period.
		unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void onResume() {
		Log.i("", "from bookinfo onResume ");
		super.onResume();
		// Refreshes the button before the receiver is registered, then reloads the thumbnail in
		// case the image arrived while paused.
		refreshViews();
		registerReceiver(refreshReceiver, new IntentFilter(
				"com.zendanor.ebindia.android.bookstore.refresh.ui"));
		loadThumbnail();
	}

	/**
	 * Closes the screen from any view that uses this click handler.
	 */
	public void onViewClick(View view) {

		finish();
	}

	/**
	 * The dialog cannot be cancelled, only dismissed with OK, and it leaves the activity open.
	 */
	public void showAlert(String message, String CustomTitle) {
		AlertDialog alert = new AlertDialog.Builder(context)
				.setIcon(com.zendanor.audioebookreader.R.drawable.ic_dialog_alert)
				.setTitle(CustomTitle)
				.setMessage(message)
				.setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
		// Resizes the shown dialog's window to wrap its content.
		doKeepDialog(alert);
	}

	/**
	 * Unlike showAlert, pressing OK here also finishes the activity.
	 */
	public void showAlertMessage(String message, String CustomTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(BookInfo.this);

		builder.setTitle(CustomTitle);
		builder.setMessage(message).setCancelable(false)
				.setNegativeButton(com.zendanor.audioebookreader.R.string.txt_ok,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();

					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Handles the action button. Nothing happens unless the user is signed up, and only the
	 * download request and open branches reach finish() at the end.
	 */
	class BookInfoListener implements android.view.View.OnClickListener {

		CatalogItem bookItem;

		BookInfoListener(CatalogItem book) {
			bookItem = book;
		}

		@Override
		public void onClick(View v) {
			if (serviceClient.isSignedUp()) {
				// Statuses 7, 3 and 6 request the book download; with no network an alert is shown
				// and the screen stays open.
				if ((catalogItem.getDownloadStatus() == 7)
						|| (catalogItem.getDownloadStatus() == 3)
						|| (catalogItem.getDownloadStatus() == 6)) {

					if (!isNetworkAvailable()) {
						showAlert(
								context.getResources()
										.getString(
												com.zendanor.audioebookreader.R.string.network_not_available),
								context.getResources()
										.getString(
												com.zendanor.audioebookreader.R.string.network));
						return;
					} else {
						// The receiver in this package gets the whole item under "book.id";
						// progress comes back later through the refresh broadcast.
						Intent serviceIntent = new Intent(
								"com.zendanor.ebindia.android.bookstore.downloadbook");
						serviceIntent.setPackage(context.getPackageName());
						serviceIntent.putExtra("book.id",
								bookItem);
						sendBroadcast(serviceIntent);
					}

				} else if (catalogItem.getDownloadStatus() == 2) {
					// The stored value must have at least three '@'-separated parts, since parts 1
					// and 2 are read without checks.
					if (pendingDownloadPrefs.contains(bookItem.getId())) {
						String pendingDownload = pendingDownloadPrefs.getString(
								bookItem.getId(), "");
						String[] split = pendingDownload.split("@");
						key_string = split[1];
						iv_string = split[2];
					}

					// Asks for the image-shelf file before opening the book, whatever its format.
					downloadImageShelfConfigFile(bookItem.getId());
					
					// PDF books go to SoldeBexActivity with the key string; any exception while
					// opening is printed and the screen still closes.
					if (bookItem.isPDF())
					{
						Toast.makeText(getApplicationContext(), context.getResources()
							.getString(com.zendanor.ebindia.android.videobook.R.string.opening_book), Toast.LENGTH_SHORT)
							.show();
						Bundle extra = new Bundle();
						extra.putString("bookid", bookItem.getId());
						String fileToOpen = bookItem.getDownloadedFileLocation();
						File file = new File(fileToOpen);
						Uri uri = Uri.fromFile(file);
						try{
						
						ToolManagerBuilder toolManagerBuilder = ToolManagerBuilder.from()
								.disableToolModes(new ToolManager.ToolMode[] {
										ToolManager.ToolMode.AREA_MEASURE_CREATE,
										ToolManager.ToolMode.ARROW_CREATE,
										ToolManager.ToolMode.CALLOUT_CREATE,
										ToolManager.ToolMode.CLOUD_CREATE,
										ToolManager.ToolMode.DIGITAL_SIGNATURE,
										ToolManager.ToolMode.FILE_ATTACHMENT_CREATE,
										ToolManager.ToolMode.FORM_FILL,
										ToolManager.ToolMode.FORM_CHECKBOX_CREATE,
										ToolManager.ToolMode.FORM_SIGNATURE_CREATE,
										ToolManager.ToolMode.FORM_TEXT_FIELD_CREATE,
										ToolManager.ToolMode.FORM_RADIO_GROUP_CREATE,
										ToolManager.ToolMode.FORM_COMBO_BOX_CREATE,
										ToolManager.ToolMode.FORM_LIST_BOX_CREATE,
										ToolManager.ToolMode.FREE_HIGHLIGHTER,
										ToolManager.ToolMode.INK_CREATE,
										ToolManager.ToolMode.INK_ERASER,
										ToolManager.ToolMode.LINE_CREATE,
										ToolManager.ToolMode.LINK_ACTION,
										ToolManager.ToolMode.OVAL_CREATE,
										ToolManager.ToolMode.PAN,
										ToolManager.ToolMode.POLYGON_CREATE,
										ToolManager.ToolMode.POLYLINE_CREATE,
										ToolManager.ToolMode.PERIMETER_MEASURE_CREATE,
										ToolManager.ToolMode.RECT_LINK,
										ToolManager.ToolMode.RECT_CREATE,
										ToolManager.ToolMode.RECT_REDACTION,
										ToolManager.ToolMode.RICH_MEDIA,
										ToolManager.ToolMode.RULER_CREATE,
										ToolManager.ToolMode.RUBBER_STAMPER,
										ToolManager.ToolMode.SIGNATURE,
										ToolManager.ToolMode.SOUND_CREATE,
										ToolManager.ToolMode.STAMPER,
										ToolManager.ToolMode.TEXT_CREATE,
										ToolManager.ToolMode.TEXT_LINK_CREATE,
										ToolManager.ToolMode.ANNOT_EDIT_RECT_GROUP,
										ToolManager.ToolMode.TEXT_REDACTION,
								}).setShowUndoRedo(false);

				ViewerConfig viewerConfig = new ViewerConfig.Builder()
						.multiTabEnabled(false)
						.showShareOption(false)
						.showPrintOption(false)
						.showEditPagesOption(false)
						.thumbnailViewEditingEnabled(false)
						.showSaveCopyOption(false)
						.showCropOption(false)
						.useSupportActionBar(false)
						.annotationsListEditingEnabled(false)
						.showOpenFileOption(true)
						.showOpenUrlOption(true)
								.toolManagerBuilder(toolManagerBuilder)
						.showFormToolbarOption(false)
						.showViewLayersToolbarOption(false)
						.showCloseTabOption(false)
						.showEditMenuOption(false)
						.showReflowOption(false)
						.showAnnotationToolbarOption(false)
						.toolbarTitle("")
						.tabletLayoutEnabled(false)
						.pageNumberIndicatorPosition(2)
						.userBookmarksListEditingMode(6)
						.hideViewModeItems(new ViewModePickerDialogFragment.ViewModePickerItems[]{
								ViewModePickerDialogFragment.ViewModePickerItems.ITEM_ID_REFLOW,
								ViewModePickerDialogFragment.ViewModePickerItems.ITEM_ID_FACING_COVER,
								ViewModePickerDialogFragment.ViewModePickerItems.ITEM_ID_ROTATION,
								ViewModePickerDialogFragment.ViewModePickerItems.ITEM_ID_USERCROP
						}).build();
						// Receives the book id, the downloaded file path and key_string from the
						// pending-download entry.
						SoldeBexActivity.openDownloaded(context, serviceClient, bookItem.getId(), fileToOpen, key_string);
						
					} catch (Exception e) {
						
						e.printStackTrace();
					}

				}
				else if (bookItem.isEPUB())
					{
					// EPUB books open in ReaderActivity, with the id under two keys and the whole
					// item as an extra.
					Toast.makeText(
							context,
							context.getResources().getString(com.zendanor.ebindia.android.videobook.R.string.opening_book),
							Toast.LENGTH_SHORT).show();

					Intent readerIntent = new Intent();
					readerIntent.setClass(context, ReaderActivity.class);
					// REORDER_TO_FRONT brings an existing ReaderActivity forward instead of
					// starting another one.
					readerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					readerIntent.putExtra("com.zendanor.ebindia.android.bookstore.reader.catalog",
							bookItem.getId());
					readerIntent.putExtra("app.bookid",
							bookItem.getId());
					readerIntent.putExtra("app.mybookshelfitem",
							bookItem);
					context.startActivity(readerIntent);
					}
				else
				{
					// A downloaded book that is neither PDF nor EPUB only gets a toast, then the
					// screen closes.
					Toast.makeText(
							getApplicationContext(),
							R.string.file_not_supported,
							Toast.LENGTH_SHORT)
							.show();
				}

				}
				else if (catalogItem.getDownloadStatus() != 5) {
					// Any other status except 5 opens the product page and returns, so the book
					// screen stays open; status 5 falls through to finish.
					serviceClient.openProductPage(bookItem.getProductURL());
					return;
				}
				// Reached after a download request, an open attempt or status 5, closing the
				// details screen.
				finish();
			}
		}
	}

	/**
	 * Reloads the book from serviceClient on each refresh broadcast and, when the broadcast names
	 * this book, may switch the button to the read state.
	 */
	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent i) {
			try {
				// Reloads the item and copies over the medium image URI from a second lookup of
				// the same id.
				if (catalogItem != null){

					catalogItem = serviceClient.getCatalogBook(catalogItem
							.getId());
					catalogItem.setMediumImageURI(serviceClient.getCatalogBook(
							catalogItem.getId()).getMediumImageURI());
				}
				// Only a broadcast whose "item" extra matches this book id, ignoring case, updates
				// the button; other broadcasts just reload the item and thumbnail.
				if (i.getExtras() != null
						&& i.getExtras().containsKey("item")
						&& i.getExtras().getString("item") != null
						&& i.getExtras()
								.getString("item")
								.equalsIgnoreCase(catalogItem.getId())) {
					// The button status is saved before reloading and set back afterwards, so the
					// reloaded copy keeps the label chosen on this screen.
					String buttonStatus = catalogItem.getbuttonStatus();
					catalogItem = serviceClient.getCatalogBook(catalogItem
							.getId());
					catalogItem.setMediumImageURI(serviceClient.getCatalogBook(
							catalogItem.getId()).getMediumImageURI());
					catalogItem.setbuttonStatus(buttonStatus);
					// A "download_book" value of 100 switches the button to read, sets status 2 so
					// the next click opens the book, and stores the download location if it was
					// sent.
					if (i.hasExtra("download_book")
							&& i.getIntExtra("download_book", 0) == 100) {
						actionButton.setBackgroundResource(R.drawable.store_read_button_selector);
						actionButton.setText(" "
								+ c.getResources().getString(
										R.string.btn_read)
								+ " ");
						catalogItem
								.setDownloadStatus(2);
						catalogItem
								.setbuttonStatus(" "
										+ c.getResources()
												.getString(
														R.string.btn_read)
										+ " ");
						if (i.hasExtra("download_location"))
							catalogItem
									.setDownloadedFileLocation(i
											.getStringExtra("download_location"));

					}

				}
			}

			catch (NullPointerException e) {

				Log.e("AAO", "NullPointerException");
			} catch (RuntimeException e) {

				Log.e("AAO", "RuntimeException");
			}

			// Runs on every broadcast, so a medium image that has just been downloaded appears
			// without reopening the screen.
			loadThumbnail();

		}
	}
}
