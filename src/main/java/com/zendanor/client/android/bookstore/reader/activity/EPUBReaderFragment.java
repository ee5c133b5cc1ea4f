package com.zendanor.client.android.bookstore.reader.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.Constants;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.BookmarkLoadListener;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebViewClient;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bookstore.reader.commons.view.web.WebViewActionMode;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.BaseItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.parser.saxhandler.ImageShelfHandler;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;
import com.zendanor.soldebex.ReaderConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements the selection, bookmark-load and web-view-load callbacks so that other reader
 * components can route events here; each callback either delegates to EpubBookmarkUtil or reloads
 * the web view from the current spine item.
 */
@SuppressWarnings("nls")
public class EPUBReaderFragment extends Fragment implements
		EpubSelectionListener, BookmarkLoadListener, WebViewLoadListener {

	/**
	 * Set in init to wrap mWebview. The horizontal page animations reach the web view through this
	 * static field to run their scrollTo script, so those animations need init to have run and
	 * onDestroy not to have cleared it yet.
	 */
	public static WebView.WebViewTransport mWebViewTransport;

	/**
	 * The host activity, assigned in onAttach and again in onCreateView. Its mSpineItem,
	 * chapterIndex, bookmark flag and percentage fields carry navigation state between the
	 * activity and this fragment.
	 */
	private EPUBReader mEpubReader;
	private ServiceClient client;
	public RelativeLayout mWebviewLinearLayout;
	private EpubSettingsWindow mSettingsWindow;
	public int height;
	/**
	 * The bottom and top chapter overlays. The swipe handlers read their visibility to decide
	 * whether a swipe is the second, confirming gesture that should animate to the next or
	 * previous chapter.
	 */
	public RelativeLayout before_swipe_up_bottom;
	public RelativeLayout before_swipe_up_top;
	public TextView chap_number;
	public TextView chap_number_top;
	public ImageView next_arrow;
	public ImageView next_arrow_top;
	private ImageView next;
	private ImageView previous;
	public CustomWebView mWebview;
	public SQLLiteHelper sqlDB;
	public WebViewActionMode myactioncallback;
	public ActionMode mMode;
	private ShelfItem mBookItem;
	/**
	 * Set to true when the downward chapter animation starts loading the previous chapter.
	 */
	private boolean ispagedown = false;

	/**
	 * EPUBManager singleton; several methods fetch it lazily when it is still null, because
	 * analytics and init can run before onCreateView has assigned it.
	 */
	private EPUBManager manager;
	private View mEpubReaderView;
	public WebSettings webSettings;
	private static final int LENGTH_SHORT = 1000;
	private Locale myLocale = null;

	private ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

	public EpubBookmarkUtil mEpubBookmarkUtil;
	public AWSEvents awsEvents;

	/**
	 * Selection type codes as they arrive in onDelete and in the "selectionType" entry of
	 * onNavigate's map.
	 */
	private static final int HIGHLIGHT = 1;
	private static final int NOTES = 2;
	private static final int BOOK_MARK = 3;

	/**
	 * Holds a plain AccelerateInterpolator, not an accelerate-decelerate one; only the vertical
	 * chapter animations use it.
	 */
	private AccelerateInterpolator mAccerAccelerateDecelerateInterpolator = new AccelerateInterpolator();
	/**
	 * Used by the short horizontal page animations.
	 */
	private AccelerateDecelerateInterpolator mAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
	public TextView mPageNoView;
	public RelativeLayout before_swipe_right_end;
	public RelativeLayout before_swipe_left_start;
	
	/**
	 * The single instance handed out by createInstance; onDestroy resets it only when it still
	 * points at the fragment being destroyed.
	 */
	public static EPUBReaderFragment mFragment;

	Context context;
	/**
	 * The private "EpubBookSettings" preferences: the int "reader_theme" that picks menus and
	 * icons, one last-read string per book id, and the "Reader_Setting" string.
	 */
	SharedPreferences readerPreferences;

	/**
	 * Decrypts the stored unique book identifier before each page decryption on the
	 * non-CPBOOKACCNTID path.
	 */
	private Security mSecurity;

	/**
	 * Per-book font type, font size and text zoom settings, plus the unique book identifier used
	 * for decryption.
	 */
	private GoogleVersionPreferences mSharedPreferences;
	public TextView mTilteView;
	ImageView bookmarkIcon;

	/**
	 * Returns the existing static instance whenever there is one, so the index argument takes
	 * effect only on the first call; a later call with another index returns the old fragment with
	 * its old "index" argument.
	 */
	public static EPUBReaderFragment createInstance(int index) {

		// Create a new Fragment to be placed in the activity layout
		if (mFragment == null) {
			mFragment = new EPUBReaderFragment();
			// In case this fragment was started with some arguments, provide
			// them to the fragment as bundle data
			Bundle args = new Bundle();
			args.putInt("index", index);
			mFragment.setArguments(args);

		}
		return mFragment;
	}

	/*************************************************************/

	private void createLastReadSyncPage(String lastPercent,
			String pageLabel) {

		// Builds a fresh super-bookmark selection for the current chapter and adds it through the
		// manager. The range holds the progress percent and the display text holds the full
		// last-read label built in updateLastReadPercentage; server id 0 and status 1 are set
		// explicitly. The activity's mSpineItem must be non-null here because its idref is read
		// without a check.
		EPUBManager manager = EPUBManager.getInstance();

		EpubSelectionItem mSelectionItem = new EpubSelectionItem();
		TOCItem tocItem = manager.getTocItem();
		if (tocItem != null) {
			mSelectionItem.setSelectionDisplayTitle(tocItem.getTitle());
		}
		mSelectionItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_SUPER_BOOKMARK);
		mSelectionItem.setBookId(manager.getShelfItem().getId());
		mSelectionItem.setOpfId(mEpubReader.mSpineItem.getIdref());
		mSelectionItem.setSelectionRange(lastPercent);
		mSelectionItem.setSelectionDisplayText(pageLabel);
		mSelectionItem.setSelectionCreationDate(todaysDateString());
		mSelectionItem.setServerId(0);
		mSelectionItem.setStatus(1);

		manager.addEpubSelection(mSelectionItem);
	}

	/*************************************************************/

	private void createPageDialog() {

		// Records whether a page dialog already existed, then creates a new one every time: reader
		// mode 1 gets a GoToDialog, any other mode a HorizontalGoToDialog. Each new dialog
		// registers with the activity's pageCountHandler and acts as its own show listener.
		// updateSeekBar runs only when no dialog existed before. If the horizontal dialog
		// constructor throws, the exception is printed and whatever dialog was there before stays
		// in place.
		boolean hasPageDialog = false;
		if (mEpubReader.mPageDialog != null) {
			hasPageDialog = true;
		}

		if (manager.getReaderMode() == 1) {
			mEpubReader.mPageDialog = new GoToDialog(mEpubReader);
			mEpubReader.pageCountHandler.registerListener(mEpubReader.mPageDialog);
			mEpubReader.mPageDialog
					.setOnShowListener(mEpubReader.mPageDialog);

		} else {

			try {
				mEpubReader.mPageDialog = new HorizontalGoToDialog(
						mEpubReader);
				mEpubReader.pageCountHandler.registerListener(mEpubReader.mPageDialog);
				mEpubReader.mPageDialog
						.setOnShowListener(mEpubReader.mPageDialog);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!hasPageDialog) {
			mEpubReader.mPageDialog.updateSeekBar();
		}

	}

	/*************************************************************/

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void forceLTRIfSupported() {

		// Sets the whole window's decor view to left-to-right; the runtime check keeps pre-API-17
		// devices, which lack layout direction, from calling it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			mEpubReader.getWindow().getDecorView()
					.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

	}

	/*************************************************************/

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void forceRTLIfSupported() {

		// Mirror of forceLTRIfSupported for right-to-left layouts, used when the default language
		// is "ar".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			mEpubReader.getWindow().getDecorView()
					.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

	}

	/*************************************************************/

	private Animation getVerticalSlideAnimation(int fromYDelta, int toYDelta,
			int duration, int startOffset) {
		// Builds a vertical slide with absolute pixel offsets and no horizontal movement, for
		// example fromYDelta 0, toYDelta 200, duration 300 and startOffset 50 waits 50 ms and then
		// moves the view 200 px down over 300 ms with acceleration. The attached listener has
		// empty callbacks.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, fromYDelta, Animation.ABSOLUTE, toYDelta);
		animation.setDuration(duration);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setStartOffset(startOffset);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});
		return animation;
	}

	/*************************************************************/

	private void getWindowBrightness() {

		// Despite its name this applies brightness rather than reading it: the reader brightness
		// key saved in preferences is looked up in the settings window's progress map to get a
		// float, which becomes the window's screenBrightness. mSettingsWindow is created in init,
		// so this must run after init, as onCreateView does.
		WindowManager.LayoutParams attributes = mEpubReader.getWindow()
				.getAttributes();

		float brightnessValue = mSettingsWindow.mProgressHashMap
				.get(GoogleVersionPreferences.getGoogleAppVersion(mEpubReader)
						.getReaderBrightness());

		attributes.screenBrightness = brightnessValue;
		mEpubReader.getWindow().setAttributes(attributes);

	}

	/*************************************************************/

	private void initWebViewUI() {

		// Binds views from the inflated fragment layout, so mEpubReaderView must already be
		// inflated; onCreateView inflates it before calling init.
		mWebviewLinearLayout = (RelativeLayout) mEpubReaderView
				.findViewById(R.id.webview_layout);
		mWebview = (CustomWebView) mEpubReaderView
				.findViewById(R.id.reader_webview);
		bookmarkIcon = (ImageView) mEpubReaderView
				.findViewById(R.id.bookmark_page);
		mTilteView = (TextView) mEpubReaderView
				.findViewById(R.id.epubreader_title);

		before_swipe_up_bottom = (RelativeLayout) mEpubReaderView
				.findViewById(R.id.chapter_view_main);
		before_swipe_up_top = (RelativeLayout) mEpubReaderView
				.findViewById(R.id.chapter_view_main_top);
		chap_number_top = (TextView) mEpubReaderView
				.findViewById(R.id.chapter_view_top);
		next_arrow_top = (ImageView) mEpubReaderView
				.findViewById(R.id.next_chap_view_top);

		// The bookmark helper is created here, so bookmark, progress and page-load callbacks only
		// work after init; getBookMarkPercent guards against calling too early.
		mEpubBookmarkUtil = new EpubBookmarkUtil(getActivity());
		// Re-applies the theme the manager has stored for this activity, so the newly bound views
		// pick it up.
		manager.setTheme(manager.getTheme(getActivity()),
				getActivity());

		mWebview.setSoundEffectsEnabled(true);
		// Remote web content debugging is switched on only when the application carries the
		// debuggable flag, and only on KitKat and later where the static switch exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled((mEpubReader.getApplicationInfo().flags
					& ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

	}

	/*************************************************************/

	private void loadChapterBasedOnBookType(String htmlPath) {

		// Decrypts one chapter file and loads it into the web view. Books whose account id equals
		// the string form of Constants.CPBOOKACCNTID use the activity's key and IV strings; every
		// other book first decrypts the stored unique book identifier and uses it with a
		// random-key, shared-IV scheme. The chapter path serves as the base URL so relative links
		// and images resolve against the chapter's own folder, and content is declared as UTF-8
		// XHTML.
		String UrlData = null;

		if (mBookItem.getAccountId() != null && mBookItem.getAccountId().equals(Integer.toString(Constants.CPBOOKACCNTID))) {

			UrlData = DecryptionTool.decryptEpubBookPage(htmlPath,
					mEpubReader.key_string, mEpubReader.iv_string,
					mEpubReader);
			mWebview.loadDataWithBaseURL(htmlPath, UrlData,
					"application/xhtml+xml", "utf-8", "");
		} else {
			GoogleVersionPreferences mAppVersion = GoogleVersionPreferences
					.getGoogleAppVersion(mEpubReader);
			String mBookId = mAppVersion
					.getUniqueBookIdentifier(ReaderActivity.bookId);
			String decryptedBookId = mSecurity.decryptUserId(mBookId);
			UrlData = DecryptionTool
					.decryptEpubBookPageWithRandomKeyAndSharedIV(htmlPath,
							mEpubReader, decryptedBookId);

			if (htmlPath.contains("xhtml")) {
				String[] str = htmlPath.split(".");
				if (str != null && str.length > 1) {
					htmlPath = str[0] + "html";
				}
			}
			Log.d("Ebook", "UrlData length - " + (UrlData != null ? UrlData.length() : 0));
			Log.d("Ebook", "Html Path - " + htmlPath);
			mWebview.loadDataWithBaseURL(htmlPath, UrlData,
					"application/xhtml+xml", "utf-8", "");

		}

	}

	/*************************************************************/

	private static void loadJavaScript(String query, WebView webview) {

		// Thin wrapper so JavaScript calls from this fragment go through JavaScriptInterface.
		JavaScriptInterface.loadJavascript(query, webview);

	}

	/*************************************************************/

	private void nextChapter() {

		// Does not load anything itself. With a next spine item (for example index 4 of 6 items: 5
		// <= 5), it shows the bottom overlay and arms a click that hides it and runs the upward
		// animation, which loads the chapter; at the last item (index 5: 6 <= 5 fails) it shows a
		// centred toast instead.
		if (mEpubReader.mSpineItem.getIndex() + 1 <= manager
				.getSpineListSize() - 1) {
			before_swipe_up_bottom.setVisibility(View.VISIBLE);
			before_swipe_up_bottom.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					before_swipe_up_bottom.setVisibility(View.GONE);
					webViewAnimationUp();
				}
			});

		} else {
			Toast toast = Toast.makeText(mEpubReader,
					getString(R.string.no_more_chapter),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

			toast.show();
		}
	}

	/*************************************************************/

	private void previousChapter() {

		// Counterpart of nextChapter for the start of a chapter: index 0 gives the toast, any
		// higher index shows the top overlay whose click runs the downward animation that loads
		// the previous chapter.
		if (mEpubReader.mSpineItem.getIndex() - 1 >= 0) {
			before_swipe_up_top.setVisibility(View.VISIBLE);
			before_swipe_up_top.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					before_swipe_up_top.setVisibility(View.GONE);
					webViewAnimationDown();
				}
			});

		} else {
			Toast toast = Toast.makeText(mEpubReader,
					getString(R.string.no_more_chapter),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

			toast.show();
		}
	}

	/*************************************************************/

	/**
	 * setting up the systemUI Visibility Change
	 */

	private void setSystemUIChangeListener() {

		mEpubReader.setSystemUiVisibilityListener();
	}

	/*************************************************************/

	private String todaysDateString() {
		// Returns milliseconds since the epoch as a decimal string rather than a formatted date;
		// selections store this as their creation date.
		Date today = new Date();
		return "" + today.getTime();
	}

	/*************************************************************/

	/**
	 * Saves the last read position and the reader settings, and stores the
	 * last read page as a sync selection.
	 */

	private void updateLastReadPercentage() {

		// Writes the last-read record for this book, then mirrors it as a sync selection. The
		// per-book value is chapterIndex@fontType@fontSize@percent, for example chapter 3, type 1,
		// size 18 and percent "42" give "3@1@18@42". "Reader_Setting" stores
		// readerMode@fontType@fontSize@ with a trailing separator; the leading unary plus on the
		// mode just keeps it an int before the string concatenation.
		String pageNumber = lastProgressPercent();

		SharedPreferences.Editor editor = readerPreferences.edit();
		String bookmark;
		bookmark = manager.getChapterindex()
				+ "@"
				+ mSharedPreferences.getEpubFontTypeSetting(mBookItem.getId())
				+ "@"
				+ mSharedPreferences
						.getEpubFontSizeSetting(mBookItem.getId()) + "@"
				+ pageNumber;
		editor.putString(mBookItem.getId(), bookmark);
		editor.putString(
				"Reader_Setting",
				+manager.getReaderMode()
						+ "@"
						+ mSharedPreferences
								.getEpubFontTypeSetting(mBookItem.getId())
						+ "@"
						+ mSharedPreferences
								.getEpubFontSizeSetting(mBookItem.getId())
						+ "@");
		// commit writes synchronously, so the preferences are on disk before the sync record is
		// touched.
		editor.commit();
		// Reuses the sync record getLastSyncPage returns for this book and only creates a new one
		// when none is found. The percent goes into the range and the full last-read string into
		// the display text.
		EpubSelectionItem loadedSelectionItem = EPUBManager.getInstance()
				.getLastSyncPage(manager.getShelfItem().getId());
		if (loadedSelectionItem != null) {
			updateLastReadSyncPage(loadedSelectionItem, pageNumber, bookmark);
		} else {
			createLastReadSyncPage(pageNumber, bookmark);
		}

	}

	private void updateLastReadSyncPage(EpubSelectionItem mSelectionItem,
			String lastProgressPercent, String pageLabel) {

		// Same fields as createLastReadSyncPage, except that the opf id is only overwritten when a
		// current spine item exists and the updated flag is cleared instead of resetting the
		// server id, so the record keeps the server identity it already has.
		EPUBManager manager = EPUBManager.getInstance();
		TOCItem tocItem = manager.getTocItem();
		if (tocItem != null) {
			mSelectionItem.setSelectionDisplayTitle(tocItem.getTitle());
		}
		mSelectionItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_SUPER_BOOKMARK);
		mSelectionItem.setBookId(manager.getShelfItem().getId());
		Itemref spineItem = mEpubReader.mSpineItem;
		if (spineItem != null) {
			mSelectionItem.setOpfId(spineItem.getIdref());
		}
		mSelectionItem.setSelectionRange(lastProgressPercent);
		mSelectionItem.setSelectionDisplayText(pageLabel);
		mSelectionItem.setSelectionCreationDate(todaysDateString());
		mSelectionItem.setUpdated(false);
		mSelectionItem.setStatus(1);
		manager.updateEpubSelection(mSelectionItem);
	}

	/*************************************************************/

	@Override
	public void addNewBookmark(String bookmarkTitle,
			EpubSelectionItem selectionItem) {

		// Delegates to EpubBookmarkUtil, which owns bookmark storage.
		mEpubBookmarkUtil.addNewBookmark(bookmarkTitle, selectionItem);

	}

	/**
	 * Records a "contentScroll" event only when the analytics manager exists; currentPage is a
	 * completion percentage, not a page number. The TOC href is split at '#', for example
	 * "Text/ch3.xhtml#sec2" gives contentUrl "Text/ch3.xhtml" and fragment "#sec2"; with "a#b#c"
	 * the fragment is "#b". Any exception, such as a missing TOC item, is printed and the event is
	 * dropped.
	 */
	public void createContentScrollAnalyticsEvent(float currentPage) {

		if (awsEvents.getMobileAnalyticsManager()!=null) {

			if (manager == null) {
				manager = EPUBManager.getInstance();
			}

			try {
				String contentUrl = null;
				contentUrl = manager.getTocItem().getCompleteHref();
				Log.d("contentUrl", "OriginalcontentUrl:" + contentUrl);
				String uri_param=null;
				if(contentUrl.contains("#"))
				{
					uri_param="#"+contentUrl.split("#", -1)[1];
					contentUrl= contentUrl.split("#", -1)[0];
				}
	
		AnalyticsEvent event= awsEvents.getMobileAnalyticsManager()
				.getEventClient().createEvent("contentScroll")
				.withAttribute("screenName", "Reader")
				.withAttribute("contentSectionName",
						manager.getTocItem().getTitle())
				.withAttribute("contentCompletionPercent",
						String.valueOf(currentPage));
				
		if(uri_param!=null){
			event.addAttribute("contentUrl", contentUrl);
			event.addAttribute("contentUrlFragment", uri_param);
			Log.d("contentUrl", "contentUrl:" + contentUrl+"contentUrlFragment:" + uri_param);
		}
		else{
			event.addAttribute("contentUrl", contentUrl);
			Log.d("contentUrl", "contentUrl:" + contentUrl);
		}

		// Gesture attributes are added with the literal text "null" as the gesture name, and
		// display attributes are taken from the activity.
		awsEvents.addGestureAttributes(event,"null");

		 awsEvents.addDisplayAttributes(event,mEpubReader);

		awsEvents.addCommonAttribute(event, true);

		awsEvents.getMobileAnalyticsManager()
				.getEventClient().recordEvent(event);

		Log.d("AWS", "contentScroll url:"
				+ manager.getTocItem().getCompleteHref() + " %:" + currentPage
				+ "secName->" + manager.getTocItem().getTitle());

			}catch(
			Exception e)
			{
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Records a "contentView" event whose percent is spine index times 100 divided by the chapter
	 * count, in integer arithmetic: index 3 of 8 chapters gives 37. A zero chapter count throws
	 * ArithmeticException, which lands in the catch block like any other failure, so no event is
	 * recorded.
	 */
	public void createContentViewAnalyticsEvent() {
		Log.d("AWS", "contentView  %  url ");

		if (manager == null) {
			manager = EPUBManager.getInstance();
		}
		try {
			int currentPage = mEpubReader.mSpineItem.getIndex();
			int totalSize = manager.getChaptersCount();

			if (awsEvents.getMobileAnalyticsManager()!=null){

				String contentUrl = null;
				contentUrl = manager.getTocItem().getCompleteHref();
				Log.d("contentUrl", "OriginalcontentUrl:" + contentUrl);
				String uri_param=null;
				// Same '#' split as the scroll event: the part before the first '#' becomes
				// contentUrl and the next part, prefixed with '#', the fragment attribute.
				if(contentUrl.contains("#"))
				{
					uri_param="#"+contentUrl.split("#", -1)[1];
					contentUrl= contentUrl.split("#", -1)[0];
				}

				EPUBManager.getCurrentSpine();
			AnalyticsEvent event=	awsEvents.getMobileAnalyticsManager().getEventClient()
				.createEvent("contentView")
				.withAttribute("screenName", "Reader")
				.withAttribute("contentPercentCompleted",
					String.valueOf((currentPage*100)/ totalSize))
				.withAttribute("contentSectionName",
					manager.getTocItem().getTitle());

			if(uri_param!=null){
				event.addAttribute("contentUrl", contentUrl);
				event.addAttribute("contentUrlFragment", uri_param);
				Log.d("contentUrl", "contentUrl:" + contentUrl+"contentUrlFragment:" + uri_param);
			}
			else{
				event.addAttribute("contentUrl", contentUrl);
				Log.d("contentUrl", "contentUrl:" + contentUrl);
			}

			awsEvents.addCommonAttribute(event, true);

			awsEvents.getMobileAnalyticsManager()
				.getEventClient().recordEvent(event);

			Log.d("AWS", "contentView    url:"
				+ manager.getTocItem().getCompleteHref() + " name:"
				+ manager.getTocItem().getTitle() + "   %:"
				+ ((currentPage*100)/ totalSize));

			}
			} catch (Exception e) {
				e.printStackTrace();
			}

	}



	/*************************************************************/
	
	public String getBookMarkPercent() {

		// Null until init has created the bookmark helper; onPrepareOptionsMenu treats null as
		// "leave the menu unchanged".
		if (mEpubBookmarkUtil == null) {
			return null;
		}
		return mEpubBookmarkUtil.getBookMarkPercent();

	}
	
	/*************************************************************/

	public WebViewActionMode getWebViewActionMode() {

		return myactioncallback;

	}

	/*************************************************************/

	public void goNextChapter() {

		// Asks the manager for the next chapter and stores it as the activity's current spine item
		// before checking it. When there is none, that field is now null and only a toast is
		// shown; otherwise the chapter index is synced, the page loads and a content view event is
		// recorded.
		mWebview.isprevious = false;
		mEpubReader.mSpineItem = manager.getNextChapter();
		if (mEpubReader.mSpineItem != null) {

			mEpubReader.setChapterIndex(mEpubReader.mSpineItem.getIndex());
			loadBookPage(mEpubReader.mSpineItem);
			this.createContentViewAnalyticsEvent();
		} else {
			Toast toast = Toast.makeText(mEpubReader,
					getString(R.string.no_more_chapter),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

			toast.show();
		}

	}

	/*************************************************************/

	public void goPreviousChapter() {
		// Marks the web view as moving backward and loads the manager's previous chapter. There is
		// no null check, so callers must make sure a previous chapter exists; the swipe and page
		// handlers check the index before getting here.
		mWebview.isprevious = true;
		mEpubReader.mSpineItem = manager.getPreviousChapter();
		mEpubReader.setChapterIndex(mEpubReader.mSpineItem.getIndex());
		loadBookPage(mEpubReader.mSpineItem);
		this.createContentViewAnalyticsEvent();

	}

	/*************************************************************/

	public void init() {
		// Order matters: the activity is registered with the manager, views and the bookmark
		// helper are created, the settings window and web view transport are built, and
		// webSettings is read from the web view before any load, because onLoadWebViewSetting
		// writes through it. The first page loads last, followed by the page dialog, which needs
		// the reader mode.
		if (manager == null) {
			manager = EPUBManager.getInstance();
		}
		mEpubReader.updateReaderModeByOrientation();
		manager.setActivity(mEpubReader);
		manager.setBookintialized(true);
		// detecting system ui visibility change

		setSystemUIChangeListener();

		initWebViewUI();
		LayoutInflater mLayoutInflator = LayoutInflater.from(getActivity());
		// The fonts layout is inflated without a parent and handed to EpubSettingsWindow as its
		// popup content.
		View mPopupView = mLayoutInflator.inflate(R.layout.fonts, null);

		mSettingsWindow = new EpubSettingsWindow(mEpubReader, mPopupView);
		mWebViewTransport = mWebview.new WebViewTransport();
		mWebViewTransport.setWebView(mWebview);

		// Hardware layers on KitKat and later, software layers on older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		if (manager == null) {
			manager = EPUBManager.getInstance();
		}

		mEpubReader.initGestureDetector();

		updateBookTitle();

		mWebview.setOnTouchListener(mEpubReader);
		webSettings = mWebview.getSettings();

		webSettings.setUseWideViewPort(true);

		// Returning from the enhanced reader loads without resetting the current page to 0, unlike
		// loadBookPage(), and clears the switch flag so the next init takes the normal path.
		if (manager.isEnhancedBook() && mEpubReader.isSwitchedFromEnhanced()) {
			loadBookPageForEnhancedReader();
			mEpubReader.setSwitchedFromEnhanced(false);
		} else {
			loadBookPage();
		}
		Log.e("chapater", "chapater counts=" + manager.getChaptersCount());

		createPageDialog();
	}

	/*************************************************************/

	public String lastProgressPercent() {
		// Delegates to the bookmark helper, so it requires init to have run.
		return mEpubBookmarkUtil.lastProgressPercent();
	}

	/*************************************************************/

	public void loadBookPage() {
		// Resets to the chapter's first page, then consumes a pending bookmark jump: the
		// activity's flag and percentage move to the web view and the activity flag is cleared so
		// the jump happens once. A null percentage becomes an empty string.
		manager.setCurrentpage(0);

		if (mEpubReader.isbookmark) {
			mWebview.isbookmark = true;
			mEpubReader.isbookmark = false;
			mWebview.percentage = mEpubReader.percentage == null ? ""
					: mEpubReader.percentage;

		}
		onLoadWebViewSetting();
		onLoadWebViewForSpineNavigation();

	}

	/*************************************************************/

	public void loadBookPage(int pagetonavigate) {
		// Keeps the manager's current page and instead tells the web view which page to go to once
		// the chapter has loaded.
		onLoadWebViewSetting();
		mWebview.pagenavigation = true;
		mWebview.pagetonavigate = pagetonavigate;
		onLoadWebViewForSpineNavigation();
	}

	/*************************************************************/

	public void loadBookPage(Itemref spineItem) {
		// Callers assign the activity's spine item before calling; the load reads the chapter from
		// there and starts at page 0.
		manager.setCurrentpage(0);
		onLoadWebViewSetting();
		onLoadWebViewForSpineNavigation();
	}

	/*************************************************************/

	public void loadBookPage(String search_word) {
		// With isSearch set, the navigation load leaves the web view's anchor fields as they are
		// and hands the search word to the web view.
		onLoadWebViewSetting();
		mWebview.isSearch = true;
		mWebview.search_word = search_word;
		onLoadWebViewForSpineNavigation();
	}

	/*************************************************************/

	public void loadBookPageForEnhancedReader() {

		// Like loadBookPage() but without resetting the current page or consuming a bookmark jump.
		onLoadWebViewSetting();
		onLoadWebViewForSpineNavigation();
	}

	/*************************************************************/

	public void loadChapterToWebviewFromBaseItem(BaseItem baseItem) {

		// Loads the chapter for a navigation item. It returns quietly when no spine item matches
		// and otherwise points the manager's opf id, base item and chapter index at it. An anchor
		// is kept for the web view, for example "OEBPS/ch2.xhtml#note4" gives anchortag "#note4",
		// unless a search is active. The bookmark helper is told about the load before decryption
		// starts, and any NullPointerException along the way ends in the corrupted-book dialog.
		mEpubReader.hideActionBarWithActionMode();
		bookmarkIcon.setVisibility(View.INVISIBLE);
		try {
			String HtmlPath = manager.getFileSystemURL(baseItem);
			Log.d("CRASH", "EPUBReaderFragment loadChapterToWebview before mSpineItem");
			mEpubReader.mSpineItem = manager.getSpineItemFromBaseItem(baseItem);
			Log.d("CRASH", "EPUBReaderFragment loadChapterToWebview after mSpineItem");
			if (mEpubReader.mSpineItem == null) {
				return;
			}
			Log.d("CRASH", "EPUBReaderFragment loadChapterToWebview after mEpubReader.mSpineItem = "+mEpubReader.mSpineItem);
			Log.d("CRASH", "EPUBReaderFragment loadChapterToWebview after mEpubReader.mSpineItem.getIdref() = "+mEpubReader.mSpineItem.getIdref());
			Log.d("CRASH", "EPUBReaderFragment loadChapterToWebview after mEpubReader.mSpineItem.getIndex() = "+mEpubReader.mSpineItem.getIndex());
			manager.setOpfId(mEpubReader.mSpineItem.getIdref());
			manager.setBaseItem(mEpubReader.mSpineItem);
			manager.setChapterindex(mEpubReader.mSpineItem.getIndex());
			mEpubReader.setChapterIndex(mEpubReader.mSpineItem.getIndex());
			mWebview.isprevious = false;
			int last = HtmlPath.lastIndexOf("/");
			String baseURL = HtmlPath.substring(0, last);
			if (!baseURL.endsWith("/")) {
				baseURL.concat("/");
			}
			if (mWebview.isSearch) {
			} else {
				if (HtmlPath.contains("#")) {
					last = HtmlPath.lastIndexOf("#");
					mWebview.isanchorLink = true;
					mWebview.anchortag = HtmlPath.substring(last);
				} else {
					mWebview.isanchorLink = false;
				}
			}
			// Clears back history and the cache, disk files included, so the decrypted page is
			// loaded fresh rather than served from an earlier load.
			mWebview.clearHistory();
			mWebview.clearCache(true);
			// Notifies the bookmark helper of the chapter and book before the load, so
			// onLoadPageFinished can match the finished page to them.
			onStartPageLoad(mEpubReader.mSpineItem.getIdref(),
					mBookItem.getId());

			Log.d("CRASH", "EPUBReaderFragment onLoadWebviewWithNBHNavigation mBookItem.getAccountId() = "+mBookItem.getAccountId());
			String bookType = String.valueOf(mBookItem.getBookType());
			Logger.debug(EPUBReader.class, "Book Type is  :- " + bookType);

			String UrlData = null;

			// This branch decrypts the file path without its fragment, for example
			// "OEBPS/ch2.xhtml#s1" becomes "OEBPS/ch2.xhtml"; the other branch passes the path as
			// resolved.
			if (mBookItem.getAccountId() != null && mBookItem.getAccountId().equals(Integer.toString(Constants.CPBOOKACCNTID))) {
				if (HtmlPath.contains("#")) {
					HtmlPath = HtmlPath.split("#")[0];
				}

				Log.d("CRASH", "EPUBReaderFragment loadChapterToWebview true");
				UrlData = DecryptionTool.decryptEpubBookPage(HtmlPath,
						mEpubReader.key_string, mEpubReader.iv_string,
						mEpubReader);
				mWebview.loadDataWithBaseURL(HtmlPath, UrlData,
						"application/xhtml+xml", "utf-8", "");
			} else {
				Log.d("CRASH", "EPUBReaderFragment loadChapterToWebview false");
				GoogleVersionPreferences mAppVersion = GoogleVersionPreferences
						.getGoogleAppVersion(mEpubReader);
				String mBookId = mAppVersion
						.getUniqueBookIdentifier(ReaderActivity.bookId);
				String decryptedBookId = mSecurity.decryptUserId(mBookId);
				UrlData = DecryptionTool
						.decryptEpubBookPageWithRandomKeyAndSharedIV(HtmlPath,
								mEpubReader, decryptedBookId);
				mWebview.loadDataWithBaseURL(HtmlPath, UrlData,
						"application/xhtml+xml", "utf-8", "");
			}

		}

		catch (NullPointerException e) {
			Log.d("CRASH", "EPUBReaderFragment loadChapterToWebviewFromTOC");
			mEpubReader.showConfirmDialog(getString(R.string.error),
					getString(R.string.book_currupted), context);
		}


	}

	/*************************************************************/

	public void loadChapterToWebviewFromTOC(TOCItem tocItem) {
		// Same flow as the base-item loader, but it records the TOC item instead of the base item
		// and has no early return, so a TOC entry without a spine item fails on getIdref and shows
		// the corrupted-book dialog.
		mEpubReader.hideActionBarWithActionMode();
		bookmarkIcon.setVisibility(View.INVISIBLE);
		try {
			String HtmlPath = manager.getFileSystemURL(tocItem);
			Log.d("CRASH", "EPUBReaderFragment loadChapterToWebview before mSpineItem");
			mEpubReader.mSpineItem = manager.getSpineItemFromToc(tocItem);
			Log.d("CRASH", "EPUBReaderFragment loadChapterToWebview after mSpineItem");
			Log.d("CRASH", "EPUBReaderFragment loadChapterToWebview after mEpubReader.mSpineItem = "+mEpubReader.mSpineItem);
			Log.d("CRASH", "EPUBReaderFragment loadChapterToWebview after mEpubReader.mSpineItem.getIdref() = "+mEpubReader.mSpineItem.getIdref());
			Log.d("CRASH", "EPUBReaderFragment loadChapterToWebview after mEpubReader.mSpineItem.getIndex() = "+mEpubReader.mSpineItem.getIndex());
			manager.setOpfId(mEpubReader.mSpineItem.getIdref());
			manager.setTocItem(mEpubReader.mSpineItem);
			manager.setChapterindex(mEpubReader.mSpineItem.getIndex());
			mEpubReader.setChapterIndex(mEpubReader.mSpineItem.getIndex());
			mWebview.isprevious = false;
			int last = HtmlPath.lastIndexOf("/");
			String baseURL = HtmlPath.substring(0, last);
			if (!baseURL.endsWith("/")) {
				baseURL.concat("/");
			}
			if (mWebview.isSearch) {
			} else {
				if (HtmlPath.contains("#")) {
					last = HtmlPath.lastIndexOf("#");
					mWebview.isanchorLink = true;
					mWebview.anchortag = HtmlPath.substring(last);
				} else {
					mWebview.isanchorLink = false;
				}
			}
			mWebview.clearHistory();
			mWebview.clearCache(true);
			onStartPageLoad(mEpubReader.mSpineItem.getIdref(),
					mBookItem.getId());

			Log.d("CRASH", "EPUBReaderFragment onLoadWebviewWithNBHNavigation mBookItem.getAccountId() = "+mBookItem.getAccountId());
			String bookType = String.valueOf(mBookItem.getBookType());
			Logger.debug(EPUBReader.class, "Book Type is  :- " + bookType);

			String UrlData = null;

			if (mBookItem.getAccountId() != null && mBookItem.getAccountId().equals(Integer.toString(Constants.CPBOOKACCNTID))) {

				Log.d("CRASH", "EPUBReaderFragment loadChapterToWebview true");
				if (HtmlPath.contains("#")) {
					HtmlPath = HtmlPath.split("#")[0];
				}
				UrlData = DecryptionTool.decryptEpubBookPage(HtmlPath,
						mEpubReader.key_string, mEpubReader.iv_string,
						mEpubReader);
				mWebview.loadDataWithBaseURL(HtmlPath, UrlData,
						"application/xhtml+xml", "utf-8", "");
			} else {
				Log.d("CRASH", "EPUBReaderFragment loadChapterToWebview false");
				GoogleVersionPreferences mAppVersion = GoogleVersionPreferences
						.getGoogleAppVersion(mEpubReader);
				String mBookId = mAppVersion
						.getUniqueBookIdentifier(ReaderActivity.bookId);
				String decryptedBookId = mSecurity.decryptUserId(mBookId);
				UrlData = DecryptionTool
						.decryptEpubBookPageWithRandomKeyAndSharedIV(HtmlPath,
								mEpubReader, decryptedBookId);
				mWebview.loadDataWithBaseURL(HtmlPath, UrlData,
						"application/xhtml+xml", "utf-8", "");
			}

		}

		catch (NullPointerException e) {
			Log.d("CRASH", "EPUBReaderFragment loadChapterToWebviewFromTOC");
			mEpubReader.showConfirmDialog(getString(R.string.error),
					getString(R.string.book_currupted), context);
		}

	}

	/*************************************************************/

	CustomWebView getWebView() {
		return mWebview;
	}

	/*************************************************************/

	void updateBookTitle() {

		// Reader mode 1 hides the title and moves the bookmark icon down 60 px to use the freed
		// space. Other modes show the title with the "&#8217;" entity turned into an apostrophe,
		// so "Tom&#8217;s Tale" shows as "Tom's Tale". A null title is hidden with INVISIBLE,
		// which keeps its space in the layout.
		if (manager.getReaderMode() == 1) {
			mTilteView.setVisibility(View.GONE);
			bookmarkIcon.setPadding(0, 60, 0, 0);
		} else {
			if (mBookItem.getBookTitle() != null) {
				mTilteView.setVisibility(View.VISIBLE);
				String bookTitle = mBookItem.getBookTitle();

				if (bookTitle.contains("&#8217;")) {
					bookTitle = bookTitle.replaceAll("&#8217;", "'");
				}
				mTilteView.setText(bookTitle);
			} else {
				mTilteView.setVisibility(View.INVISIBLE);
			}

		}
	}

	/*************************************************************/

	public void nextPage() {

		// Horizontal paging within a chapter. Before the last page it advances, animates and
		// reports (page+1)*100/(count-1) in integer arithmetic: with 5 pages, moving from page 1
		// to 2 reports 50 and reaching page 4 reports 100. A one-page chapter fails the first test
		// (0 < 0), so that division never sees zero. Past the last page it moves to the next
		// chapter if there is one, otherwise it shows a toast.
		int curpagenumber = this.manager.getCurrentpage();
		if (curpagenumber < this.manager.getChapterPageCount() - 1) {

			this.manager.setCurrentpage(curpagenumber + 1);

			mEpubReader.dissmissSystemUIForSwipe();
			this.webViewAnimationRight();
			this.createContentScrollAnalyticsEvent((curpagenumber + 1) * 100
					/ (this.manager.getChapterPageCount() - 1));

			return;
		} else if (mEpubReader.mSpineItem != null &&
		mEpubReader.mSpineItem.getIndex() + 1 <= this.manager	.getSpineListSize()- 1) {
			this.goNextChapter();
			return;


		} else {
			Toast toast = Toast.makeText(mEpubReader,
					getString(R.string.no_more_chapter),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			return;
		}

	}

	/*************************************************************/

	@Override
	public void onAttach(Activity activity) {

		// The host must be an EPUBReader, otherwise the cast throws. The database helper is
		// created here with the activity as its context.
		Log.d("1234", "Attach method call");
		mEpubReader = (EPUBReader) activity;
		context = activity;
		sqlDB = new SQLLiteHelper(context);
		super.onAttach(activity);
	}

	/*************************************************************/

	@Override
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void onCreate(Bundle savedInstanceState) {

		// Without this the fragment would not receive onCreateOptionsMenu or onPrepareOptionsMenu.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		// The analytics helper comes from onCreate, so both analytics methods need onCreate to
		// have run first.
		awsEvents =AWSEvents.getInstance(getContext());

	}

	/*************************************************************/

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

		// Nothing is inflated until readerPreferences has been set in onCreateView. Sepia picks
		// the sepia menu and white or black the default one, each in an enhanced variant for
		// enhanced books; any other theme value inflates nothing here.
		if (readerPreferences != null) {
			System.out.println("check_if-- inside myReaderPreferences != null ");
			int themeType = readerPreferences.getInt("reader_theme", 0);
			switch (themeType) {
			case ReaderConstants.READER_THEME_SEPIA:
				System.out.println("check_if-- inside case ReaderConstants.READER_THEME_SEPIA: ");
				if (manager.isEnhancedBook()) {
					menuInflater.inflate(
							R.menu.enhanced_epubreader_mainmenu_sepia, menu);
				} else {
					menuInflater.inflate(R.menu.epubreader_mainmenu_sepia, menu);
				}

				break;
			case ReaderConstants.READER_THEME_WHITE:
			case ReaderConstants.READER_THEME_BLACK:
				System.out.println("check_if-- inside case ReaderConstants.READER_THEME_WHITE: ");
				if (!manager.isEnhancedBook()) {
					System.out.println("check_if-- inside !manager.isEnhancedBook(): ");
					menuInflater.inflate(R.menu.epubreader_mainmenu_default,
							menu);
				} else {
					System.out.println("check_if-- inside manager.isEnhancedBook(): ");
					menuInflater.inflate(
							R.menu.enhanced_epubreader_mainmenu_default, menu);
				}

				break;
			}

			try {
				System.out.println("check_if-- inside try --  ");
				// The image shelf item is shown only when the book has at least one image shelf
				// chapter. Its icon follows the theme, and for non-enhanced books
				// ImageShelfHandler.video_check equal to 1 selects the "new" icon; enhanced books
				// always get the "new" icon. Any exception is printed and the menu stays as
				// inflated.
				if (client.getChapterListForImageShelf(mBookItem.getId(),
						manager.isEnhancedBook()).size() > 0) {
					System.out.println("check_if-- inside client.getChapterListForImageShelf  ");
					MenuItem checkedItem = menu
							.findItem(R.id.reader_mainmenu_imageshelf);
					switch (themeType) {

					case ReaderConstants.READER_THEME_WHITE:
					case ReaderConstants.READER_THEME_BLACK:
						System.out.println("check_if-- inside theme == ReaderConstants.READER_THEME_BLACK) ||  ");
						if (!manager.isEnhancedBook()) {
							if (ImageShelfHandler.video_check != 1) {
								System.out.println("check_if-- inside imageshelf check ");
								checkedItem
										.setIcon(R.drawable.image_shelf_icon_old);
							} else {
								System.out.println("check_if-- else inside imageshelf check  ");
								checkedItem
										.setIcon(R.drawable.image_shelf_icon_new);
							}


						} else {
							checkedItem
									.setIcon(R.drawable.image_shelf_icon_new);
						}

						break;
					case ReaderConstants.READER_THEME_SEPIA:
						if (!manager.isEnhancedBook()) {

							if (ImageShelfHandler.video_check != 1) {
								System.out.println("check_if-- inside imageshelf check ");
								checkedItem
										.setIcon(R.drawable.sepia_image_shelf_icon);
							} else {
								System.out.println("check_if-- else inside imageshelf check  ");
								checkedItem
										.setIcon(R.drawable.image_shelf_icon_new_sepia);
							}

						} else {
							checkedItem
									.setIcon(R.drawable.image_shelf_icon_new_sepia);
						}

						break;
					}
					checkedItem.setVisible(true);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		super.onCreateOptionsMenu(menu, menuInflater);
	}

	/*************************************************************/

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resolves the collaborators that init and the load methods need, in this order: the book,
		// preferences, security module, then the read count update. init then builds and loads the
		// view, and brightness is applied afterwards because it needs the settings window that
		// init creates.
		Log.d("1234", "create view method call");
		mEpubReaderView = inflater.inflate(R.layout.webview_fragment, null);
		mEpubReader = (EPUBReader) getActivity();
		client = BookstoreClient.getInstance(mEpubReader);
		manager = EPUBManager.getInstance();
		mBookItem = (ShelfItem) manager.getShelfItem();
		mSharedPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(mEpubReader);
		readerPreferences = mEpubReader.getSharedPreferences(
				"EpubBookSettings", Context.MODE_PRIVATE);
		mSecurity = SecurityProvider.getSecurityModule(mEpubReader, 0);
		client.updateBookReadCount(mBookItem);
		init();
		getWindowBrightness();
		mEpubReader.clearReaderAutoPageSettings();
		manager.setReaderInstance(mEpubReader);
		return mEpubReaderView;

	}

	/*************************************************************/

	/**
	 * Removes a highlight, note or bookmark selection item from the web view
	 * when it belongs to the current chapter.
	 */

	@Override
	public void onDelete(EpubSelectionItem selectionItem, int selectionType,
			String opfId) {

		// Runs on the UI thread because it calls into the web view and may refresh the menu.
		// Deletions for a chapter other than the one currently shown are ignored, since their
		// marks are not on the page.
		mEpubReader.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (!opfId.equals(manager.getOpfId())) {
					return;
				}

				switch (selectionType) {

				// Type 1 (HIGHLIGHT) removes the page element with id "dt" + selection id. For
				// example, id 42 targets 'dt42'.
				case HIGHLIGHT:
					loadJavaScript(
							"Hilite.removeHighlight('dt"
									+ selectionItem.getSelectionId() + "');",
							mWebview);
					break;

				case NOTES:
					loadJavaScript("Hilite.removeNote('dt"
							+ selectionItem.getSelectionId() + "');", mWebview);
					break;
				// Type 3 (BOOK_MARK) goes through the bookmark util and refreshes the menu so the
				// bookmark icon updates.
				case BOOK_MARK:
					if (selectionItem != null) {
						mEpubBookmarkUtil.removeBookmark(selectionItem);
						ActivityCompat.invalidateOptionsMenu(mEpubReader);

					}
					break;
				}

			}
		});

	}

	/*************************************************************/
	
	@Override
	public void onDestroy() {
	// Resets the shared video flag. The static fields are cleared only while they still refer to
	// this fragment and its web view, so a newer instance created in the meantime keeps its
	// references.
	ImageShelfHandler.video_check = 0;
		if (mFragment == this) {
			mFragment = null;
		}
		if (mWebViewTransport != null && mWebViewTransport.getWebView() == mWebview) {
			mWebViewTransport = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Hands the screen back to the activity: action bar and action mode hidden, system UI
		// shown, enhanced background screen shown.
		super.onDestroyView();


		ImageShelfHandler.video_check=0;
		mEpubReader.hideActionBarWithActionMode();
		mEpubReader.showSystemUI();
		mEpubReader.showBackgroundEnhanceScreen();

	}

	/*************************************************************/

	@Override
	public void onLoadPageFinished(String opfId, String HtmlPath,
			float progress, float webviewHeight) {

		// Delegates to the bookmark helper, which uses the values set in onStartPageLoad.
		mEpubBookmarkUtil.onLoadPageFinished(opfId, HtmlPath, progress,
				webviewHeight);
	}

	/*************************************************************/

	@Override
	public void onLoadWebViewForSpineNavigation() {

		// After a configuration change, the spine saved in EPUBManager is used once and then
		// cleared along with the flag. That spine only supplies the opf id passed to
		// onStartPageLoad; the URL, manager state and chapter index come from the activity's
		// mSpineItem, and nothing loads when that is null. For enhanced books, unless the seekbar
		// moved, a pending anchor is appended once, for example "ch5.xhtml" plus "#fig2".
		bookmarkIcon.setVisibility(View.INVISIBLE);
		try {
			Itemref nextSpine;
			if (EPUBManager.isConfigurationChanged) {
				nextSpine = EPUBManager.getCurrentSpine();
				EPUBManager.setConfigurationChanged(false);
				EPUBManager.setCurrentSpine(null);
			} else {
				nextSpine = mEpubReader.mSpineItem;
			}

			if (mEpubReader.mSpineItem == null) {
				return;
			}
			if (nextSpine != null) {

				String opfItem = nextSpine.getIdref();
				Log.d("Seekbar", "Epub ReaderFragment OPFID- " + opfItem);
				String HtmlPath = manager
						.getCompleteChapterUrl(mEpubReader.mSpineItem);

				Log.d("Seekbar", "Epub ReaderFragment HTML path - " + HtmlPath);
				Log.d("EPUPReader", "onLoadWebViewForSpineNavigation:: complete html path is "+HtmlPath);

				if (!mEpubReader.isSeekbarChanged()) {

					Log.d("Seekbar", "Epub ReaderFragment INSIDE SEEKBAR CHANGED "
							+ mEpubReader.isSeekbarChanged());
					if (manager.isEnhancedBook()) {
						String anchorLink = mEpubReader
								.getEnhancedReaderAnchorLink();
						if (anchorLink != null) {
							HtmlPath += anchorLink;
							mEpubReader.setEnhancedAnchorLink(null);
						}
					}
				}
				Log.d("WebView", "Html Path - " + HtmlPath);
				manager.setOpfId(mEpubReader.mSpineItem.getIdref());
				Log.d("Seekbar", "Epub ReaderFragment OPFID "
						+ mEpubReader.mSpineItem.getIdref());
				manager.setTocItem(mEpubReader.mSpineItem);
				Log.d("Seekbar", "Epub ReaderFragment TOC ITEM "
						+ mEpubReader.mSpineItem.getId());
				manager.setChapterindex(mEpubReader.mSpineItem.getIndex());
				mEpubReader.setChapterIndex(mEpubReader.mSpineItem.getIndex());
				Log.d("Seekbar", "Epub ReaderFragment CHAPTER INDEX "
						+ mEpubReader.mSpineItem.getIndex());
				int last = HtmlPath.lastIndexOf("/");


				// During a search the anchor fields are left as they were; otherwise a '#' in the
				// path, such as "ch5.xhtml#fig2", stores "#fig2" as the anchor tag.
				if (mWebview.isSearch) {

				} else {
					if (HtmlPath.contains("#")) {
						last = HtmlPath.lastIndexOf("#");
						mWebview.isanchorLink = true;
						mWebview.anchortag = HtmlPath.substring(last);
					} else {
						mWebview.isanchorLink = false;
					}
				}
				mWebview.clearHistory();
				mWebview.clearCache(true);
				onStartPageLoad(opfItem, mBookItem.getId());
				if (Logger.isDebugLevel()) {
					Logger.debug(EPUBReader.class, " EPUB URL :- " + HtmlPath);
				}
				String bookType = String.valueOf(mBookItem.getBookType());

				Logger.debug(EPUBReader.class, "Book Type is  :- " + bookType);

				loadChapterBasedOnBookType(HtmlPath);
			}
		} catch (NullPointerException e) {

			Log.d("CRASH", "EPUBReaderFragment onLoadWebViewForSpineNavigation e = "+e);
			mEpubReader.showConfirmDialog(getString(R.string.error),
					getString(R.string.book_currupted), context);

		}

		Logger.debug(getClass(), "loadChapterToWebview::Invalidate Options Menu");

	}

	/*************************************************************/

	@Override
	public void onLoadWebViewSetting() {


		// Font size is applied only when the stored value is positive, so 0 keeps the web view's
		// default size. A failure while reading it is printed and does not stop the text zoom,
		// which is always applied as a percentage (120 means 120%).
		try {

			int fontSize = mSharedPreferences
					.getEpubFontSizeSetting(mBookItem.getId());

			if (fontSize != 0 && fontSize > 0) {

				webSettings.setDefaultFontSize(fontSize);

			}
		}

		catch (Exception exception) {


			exception.printStackTrace();
		}

		// text zoom
		int FontZoom = mSharedPreferences
				.getEpubFontZoomSetting(mBookItem.getId());

		webSettings.setTextZoom(FontZoom);

	}

	/**
	 * Required by WebViewLoadListener; TOC picks are handled by onNavigateTOC instead.
	 */
	@Override
	public void onLoadWebviewForTOCItem(TOCItem selectedItem) {

	}

	@Override
	public void onLoadWebviewWithAnchorLink(String anchorLink) {
		// Reloads the current chapter with an anchor appended, for example "ch1.xhtml" plus "#p3".
		// It updates the manager's opf id, TOC item and chapter index but not the activity's
		// chapter index. The full path, anchor included, goes to loadChapterBasedOnBookType.
		mEpubReader = (EPUBReader) getActivity();

		try {
			String opfItem = mEpubReader.mSpineItem.getIdref();

			String Url = manager
					.getCompleteChapterUrl(mEpubReader.mSpineItem);
			String HtmlPath = Url + anchorLink;

			manager.setOpfId(mEpubReader.mSpineItem.getIdref());

			manager.setTocItem(mEpubReader.mSpineItem);
			manager.setChapterindex(mEpubReader.mSpineItem.getIndex());
			int last = HtmlPath.lastIndexOf("/");
			if (mWebview.isSearch) {

			} else {
				if (HtmlPath.contains("#")) {
					last = HtmlPath.lastIndexOf("#");
					mWebview.isanchorLink = true;
					mWebview.anchortag = HtmlPath.substring(last);
				} else {
					mWebview.isanchorLink = false;
				}
			}
			mWebview.clearHistory();
			mWebview.clearCache(true);
			onStartPageLoad(opfItem, mBookItem.getId());
			if (Logger.isDebugLevel()) {
				Logger.debug(EPUBReader.class, " EPUB URL :- " + HtmlPath);
			}
			String bookType = String.valueOf(mBookItem.getBookType());

			Logger.debug(EPUBReader.class, "Book Type is  :- " + bookType);

			loadChapterBasedOnBookType(HtmlPath);

		} catch (NullPointerException e) {
			mEpubReader.showConfirmDialog(getString(R.string.error),
					getString(R.string.book_currupted), context);

		}
	}

	/*************************************************************/

	@Override
	public void onLoadWebviewWithNBHNavigation(String highlightTag) {

		// Reloads the current chapter and tells the web view which highlight or note tag to show.
		// It neither sets anchor fields nor calls onStartPageLoad, so onNavigate calls that first.
		// The menu is refreshed at the end even after the error dialog.
		try {

			String HtmlPath = manager
					.getCompleteChapterUrl(mEpubReader.mSpineItem);
			mWebview.isHighlightLink = true;
			mWebview.highlighttag = highlightTag;
			manager.setTocItem(mEpubReader.mSpineItem);

			Logger.debug(getClass(),
					"Is highlight tag is true "
							+ mWebview.highlighttag);

			mWebview.clearHistory();
			mWebview.clearCache(true);

			String UrlData;
			if (mBookItem.getAccountId() != null && mBookItem.getAccountId().equals(Integer.toString(Constants.CPBOOKACCNTID))) {
				UrlData = DecryptionTool.decryptEpubBookPage(HtmlPath,
						mEpubReader.key_string, mEpubReader.iv_string,
						mEpubReader);
				mWebview.loadDataWithBaseURL(HtmlPath, UrlData,
						"application/xhtml+xml", "utf-8", "");
			} else {
				GoogleVersionPreferences mAppVersion = GoogleVersionPreferences
						.getGoogleAppVersion(mEpubReader);
				String mBookId = mAppVersion
						.getUniqueBookIdentifier(ReaderActivity.bookId);
				String decryptedBookId = mSecurity.decryptUserId(mBookId);
				UrlData = DecryptionTool
						.decryptEpubBookPageWithRandomKeyAndSharedIV(HtmlPath,
								mEpubReader, decryptedBookId);
				mWebview.loadDataWithBaseURL(HtmlPath, UrlData,
						"application/xhtml+xml", "utf-8", "");
			}

		} catch (NullPointerException e) {

			Log.d("CRASH", "EPUBReaderFragment onLoadWebviewWithNBHNavigation NullPointerException");
			mEpubReader.showConfirmDialog(getString(R.string.error),
					getString(R.string.book_currupted), context);

		}

		Logger.debug(getClass(), "loadChapterToWebview::Invalidate Options Menu");
		ActivityCompat.invalidateOptionsMenu(mEpubReader);

	}

	/*************************************************************/

	/**
	 * Navigates to the chapter of the selected highlight, note or bookmark.
	 */
	@Override
	public void onNavigate(HashMap<String, String> dataMap) {

		// Reads the keys selectionType, opfId, classId, selectionText and selectionPercentage from
		// the map; a missing or non-numeric selectionType makes parseInt throw. The class id is
		// stored in the static CustomWebViewClient.scrollToID before any load starts.
		Logger.debug(getClass(), "the value is" + dataMap.toString());

		// type 1 - highlight
		// type 2 - notes
		// type 3 - bookmark

		int selectionType = Integer.parseInt(dataMap.get("selectionType"));
		String opfId = dataMap.get("opfId");
		String spantagId = dataMap.get("classId");
		CustomWebViewClient.scrollToID = spantagId;
		String displayText = dataMap.get("selectionText");
		// Each case returns early when the opf id has no spine item. In the bookmark case the
		// percentage and bookmark flag are written to the activity before that check.
		mEpubReader.mSpineItem = manager.getSpineItemFromOpfId(opfId);

		if (mEpubReader.getActionBar().isShowing()) {
			mEpubReader.hideActionBarWithActionMode();
		}

		bookmarkIcon.setVisibility(View.INVISIBLE);
		switch (selectionType) {

		// Highlights and notes take the same path: sync the chapter index and opf id, notify the
		// bookmark helper, then reload with the span id as the highlight tag.
		case HIGHLIGHT:
			Logger.debug(getClass(), "spantagId" + spantagId);

			if(mEpubReader.mSpineItem==null )return;
			mEpubReader.chapterIndex = mEpubReader.mSpineItem.getIndex();
			mEpubReader.setChapterIndex(mEpubReader.chapterIndex);
			manager.setOpfId(opfId);
			onStartPageLoad(opfId, mBookItem.getId());
			onLoadWebviewWithNBHNavigation(spantagId);
			break;
		case NOTES:
			Logger.debug(getClass(), "spantagId" + spantagId);

			if(mEpubReader.mSpineItem==null )return;
			mEpubReader.chapterIndex = mEpubReader.mSpineItem.getIndex();
			mEpubReader.setChapterIndex(mEpubReader.chapterIndex);
			manager.setOpfId(opfId);
			onStartPageLoad(opfId, mBookItem.getId());
			onLoadWebviewWithNBHNavigation(spantagId);
			break;
		// loadBookPage() consumes the flag and percentage set just above and hands them to the web
		// view as a one-time bookmark jump.
		case BOOK_MARK:
			String percentage = dataMap.get("selectionPercentage");
			mEpubReader.percentage = percentage;
			mEpubReader.isbookmark = true;
			Logger.debug(getClass(), "The OPF Id is" + opfId);

			if(mEpubReader.mSpineItem==null )return;
			mEpubReader.chapterIndex = mEpubReader.mSpineItem.getIndex();
			mEpubReader.setChapterIndex(mEpubReader.chapterIndex);
			manager.setOpfId(opfId);
			loadBookPage();
			break;
		}

	}

	/*************************************************************/

	@Override
	public void onNavigateTOC(BaseItem baseItem) {

		// Needs a current spine item and only logs otherwise. The chapter index comes from the
		// chapter being left, the page resets to 0 and any pending bookmark jump is dropped; the
		// loader then replaces the spine item with the target chapter.
		if (mEpubReader.mSpineItem != null) {

			mEpubReader.setChapterIndex(mEpubReader.mSpineItem.getIndex());
			manager.setCurrentpage(0);
			mEpubReader.isbookmark = false;
			Log.e("onNavigateTOC", "mEpubReader.mSpineItem is "
					+ mEpubReader.mSpineItem.getIndex());
			loadChapterToWebviewFromBaseItem(baseItem);

		} else {

			Log.e("onNavigateTOC", "mEpubReader.mSpineItem is null");
		}



	}

	/*************************************************************/

	@Override
	public void onNavigateTOC(TOCItem selectedItem) {


		if (mEpubReader.mSpineItem != null) {

			mEpubReader.setChapterIndex(mEpubReader.mSpineItem.getIndex());
			manager.setCurrentpage(0);
			mEpubReader.isbookmark = false;
			Log.e("onNavigateTOC", "mEpubReader.mSpineItem is "
					+ mEpubReader.mSpineItem.getIndex());
			loadChapterToWebviewFromTOC(selectedItem);

		} else {

			Log.e("onNavigateTOC", "mEpubReader.mSpineItem is null");
		}



	}

	/*************************************************************/

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// The bookmark item is found by position, 3 in enhanced menus and 2 in the others, so it
		// depends on the item order in those menu resources. A null label means no bookmark helper
		// yet, and the method returns without calling super.
		final MenuItem menuItem;
		if (manager.isEnhancedBook()) {
			menuItem = menu.getItem(3);
		} else {
			menuItem = menu.getItem(2);
		}
		String pageLabel = getBookMarkPercent();
		if (pageLabel == null) {
			return;
		}
		int atIndex=0;
		atIndex = pageLabel.indexOf("@");
		pageLabel.substring(0, atIndex);
		// The part after the first '@' becomes the page label, for example "12.5@7" gives "Page
		// 7", which is then matched against stored bookmarks.
		String pagecount = pageLabel.substring(atIndex + 1);

		if (pagecount == null) {
			pagecount = "Page 0";
		} else {
			pagecount = "Page " + pagecount;
		}

		// A bookmarked page gets the selected icon and the on-page bookmark marker; otherwise the
		// icon follows the theme, an unknown theme leaves it unchanged, and the marker is hidden.
		if (mEpubBookmarkUtil.isPageBookmarked(pagecount)) {
			bookmarkIcon.setVisibility(View.VISIBLE);
			menuItem.setIcon(R.drawable.reader_bookmark_selected);
		} else {
			int themeType = readerPreferences.getInt("reader_theme", 0);
			switch (themeType) {
			case ReaderConstants.READER_THEME_WHITE:
				menuItem.setIcon(R.drawable.reader_bookmark);
				break;
			case ReaderConstants.READER_THEME_SEPIA:
				menuItem.setIcon(R.drawable.sepia_reader_bookmark);
				break;
			case ReaderConstants.READER_THEME_BLACK:
				menuItem.setIcon(R.drawable.reader_bookmark);
				break;
			}
			bookmarkIcon.setVisibility(View.INVISIBLE);
		}

		super.onPrepareOptionsMenu(menu);
	}

	/*************************************************************/

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onStart() {

		// A default locale laid out right to left (1 is the RTL direction value) is switched to
		// "ar", and because setLanguage replaces the default locale the second check then matches
		// too. For example, a Hebrew default becomes "ar" and the window is forced right to left;
		// every other locale is forced left to right.
		super.onStart();
		Log.d("1234", "startmethod call");
		int layoutDirection=TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
		if (layoutDirection==1) {
			setLanguage(getContext(),"ar");
		}

		if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
			forceRTLIfSupported();
			setLanguage(getContext(),"ar");
		} else {
			forceLTRIfSupported();
		}

	}

	/*************************************************************/

	@Override
	public void onStartPageLoad(String opfId, String bookId) {

		// Delegates to the bookmark helper so it knows which chapter and book the next finished
		// load belongs to.
		mEpubBookmarkUtil.onStartPageLoad(opfId, bookId);
	}

	/*************************************************************/

	@Override
	public void onStop() {

		// Saves the last-read position and sync record before reporting the last viewed date, and
		// does both before super.onStop.
		updateLastReadPercentage();
		client.updateBookLastViewedDate(mBookItem);
		super.onStop();
	}

	/*************************************************************/

	public boolean onSwipeDown(View v) {

		// When the top overlay is armed, this swipe confirms it and animates to the previous
		// chapter, or shows a toast at the first chapter. Otherwise it reports (scrollY + height)
		// * 100 / floor(contentHeight * scale): content 2000 at scale 1.5 gives 3000, and scrollY
		// 1200 with height 800 gives 66.7. At the top it arms the previous-chapter overlay;
		// elsewhere it flings upward. The gesture is always consumed.
		boolean isFlipForSwipeUp = (before_swipe_up_top.getVisibility() == View.VISIBLE);

		if (isFlipForSwipeUp) {
			if (mEpubReader.mSpineItem.getIndex() - 1 >= 0) {
				before_swipe_up_bottom.setVisibility(View.GONE);
				before_swipe_up_top.setVisibility(View.GONE);
				webViewAnimationDown();
			}

			else {
				Toast toast = Toast.makeText(mEpubReader,
						getString(R.string.no_more_chapter),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

				toast.show();
			}
		} else {

			float totalScroll = mWebview.getContentHeight() * mWebview
					.getScale();
			float contentHeight = (float) Math.floor(totalScroll);

			float currentPage = (mWebview.getScrollY() + (float) mWebview
					.getHeight())
					* 100 / contentHeight;
			this.createContentScrollAnalyticsEvent(currentPage);

			if (mWebview.getScrollY() <= 0.5) {
				previousChapter();
			} else {
				before_swipe_up_bottom.setVisibility(View.GONE);
				before_swipe_up_top.setVisibility(View.GONE);

				mEpubReader.dissmissSystemUIForSwipe();
				mWebview.flingScroll(0, -mEpubReader.flingVelocity);
				ActivityCompat.invalidateOptionsMenu(mEpubReader);
			}
		}

		return true;
	}

	/*************************************************************/

	public boolean onSwipeLeft(View v) {

		// When the top overlay is armed and a previous chapter exists, it hides the overlays and
		// runs the left page animation, which scrolls within the loaded chapter. Otherwise it
		// reports a percent computed from scrollX and the view height, arms the next-chapter
		// overlay when scrollX is 0 or less, and else only hides overlays and refreshes the menu.
		boolean isFlipForSwipeUp = (before_swipe_up_top.getVisibility() == View.VISIBLE);

		if (isFlipForSwipeUp) {
			if (mEpubReader.mSpineItem.getIndex() - 1 >= 0) {
				before_swipe_up_bottom.setVisibility(View.GONE);
				before_swipe_up_top.setVisibility(View.GONE);
				webViewAnimationLeft();
			}

			else {
				Toast toast = Toast.makeText(mEpubReader,
						getString(R.string.no_more_chapter),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

				toast.show();
			}
		} else {

			float totalScroll = mWebview.getContentHeight() * mWebview
					.getScale();
			float contentHeight = (float) Math.floor(totalScroll);

			float currentPage = (mWebview.getScrollX() + (float) mWebview
					.getHeight())
					* 100 / contentHeight;
			this.createContentScrollAnalyticsEvent(currentPage);

			if (mWebview.getScrollX() <= 0) {
				nextChapter();
			} else {
				before_swipe_up_bottom.setVisibility(View.GONE);
				before_swipe_up_top.setVisibility(View.GONE);

				mEpubReader.dissmissSystemUIForSwipe();
				ActivityCompat.invalidateOptionsMenu(mEpubReader);
			}
		}

		return true;
	}

	/*************************************************************/

	public boolean onSwipeRight(View v) {

		// When the bottom overlay is armed and a next chapter exists, both overlays are hidden and
		// the right page animation runs; at the last chapter a toast is shown. Otherwise it
		// reports the scroll percent and arms the previous-chapter overlay once scrollX plus the
		// view height reaches the scaled content height.
		boolean isFlipForSwipeUp = (before_swipe_up_bottom.getVisibility() == View.VISIBLE);

		if (isFlipForSwipeUp) {
			if (mEpubReader.mSpineItem.getIndex() + 1 <= manager
					.getSpineListSize() - 1) {

				if (before_swipe_up_bottom.getVisibility() == View.VISIBLE) {
					before_swipe_up_bottom.setVisibility(View.GONE);

				}
				if (before_swipe_up_top.getVisibility() == View.VISIBLE) {
					before_swipe_up_top.setVisibility(View.GONE);

				}

				webViewAnimationRight();
			}

			else {
				Toast toast = Toast.makeText(mEpubReader,
						getString(R.string.no_more_chapter),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

				toast.show();
			}
		} else {

			float totalScroll = mWebview.getContentHeight() * mWebview
					.getScale();
			float contentHeight = (float) Math.floor(totalScroll);

			float currentPage = (mWebview.getScrollX() + (float) mWebview
					.getHeight())
					* 100 / contentHeight;
			this.createContentScrollAnalyticsEvent(currentPage);

			if (mWebview.getScrollX() + mWebview.getHeight() >= contentHeight) {
				previousChapter();
			} else {
				before_swipe_up_bottom.setVisibility(View.GONE);
				before_swipe_up_top.setVisibility(View.GONE);

				mEpubReader.dissmissSystemUIForSwipe();
				ActivityCompat.invalidateOptionsMenu(mEpubReader);
			}
		}

		return true;
	}

	/*************************************************************/

	public boolean onSwipeUp(View v) {


		// When the bottom overlay is armed this swipe confirms it: the overlays are hidden and the
		// upward animation loads the next chapter, or a toast is shown at the last one. Otherwise
		// the scroll percent decides, for example content 3000 px, scrollY 2200 and height 800
		// give 100, which is at least 99.5 and arms the next-chapter overlay; lower values fling
		// down by the activity's fling velocity.
		boolean isFlipForSwipeUp = (before_swipe_up_bottom.getVisibility() == View.VISIBLE);

		if (isFlipForSwipeUp) {
			if (mEpubReader.mSpineItem.getIndex() + 1 <= manager
					.getSpineListSize() - 1) {

				if (before_swipe_up_bottom.getVisibility() == View.VISIBLE) {
					before_swipe_up_bottom.setVisibility(View.GONE);

				}
				if (before_swipe_up_top.getVisibility() == View.VISIBLE) {
					before_swipe_up_top.setVisibility(View.GONE);

				}

				webViewAnimationUp();
			}

			else {
				Toast toast = Toast.makeText(mEpubReader,
						getString(R.string.no_more_chapter),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

				toast.show();
			}
		} else {
			float totalScroll = mWebview.getContentHeight() * mWebview
					.getScale();
			float contentHeight = (float) Math.floor(totalScroll);
			float currentPage = (mWebview.getScrollY() + (float) mWebview
					.getHeight())
					* 100 / contentHeight;
			this.createContentScrollAnalyticsEvent(currentPage);
			Log.e("EPUPReader", "Percent Complete:" + currentPage);
			if (currentPage >= 99.5) {
				nextChapter();
			} else {

				before_swipe_up_bottom.setVisibility(View.GONE);
				before_swipe_up_top.setVisibility(View.GONE);

				mEpubReader.dissmissSystemUIForSwipe();
				mWebview.flingScroll(0, mEpubReader.flingVelocity);
				ActivityCompat.invalidateOptionsMenu(mEpubReader);
			}
		}

		return true;
	}

	/*************************************************************/

	public void previousPage() {

		// Above page 0 it steps back and reports (old page + 1) * 100 / count, so going from page
		// 3 to 2 of 5 reports 80. API levels above 13 except 16 animate; others run scrollTo
		// directly and refresh the menu. On page 0 it goes to the previous chapter if the chapter
		// index allows it, otherwise shows a toast; a negative page does nothing.
		int curpagenumber = manager.getCurrentpage();
		if (curpagenumber > 0) {

			manager.setCurrentpage(curpagenumber - 1);
			System.out.println("Mode name is " + Build.VERSION.SDK_INT);
			this.createContentScrollAnalyticsEvent((curpagenumber + 1) * 100
					/ manager.getChapterPageCount());
			mEpubReader.dissmissSystemUIForSwipe();
			if ((Build.VERSION.SDK_INT > 13) && (Build.VERSION.SDK_INT != 16)) {
				webViewAnimationLeft();
			} else {
				loadJavaScript("scrollTo(" + manager.getCurrentpage() + ","
						+ mWebview.getWidth() + ")", mWebview);

				ActivityCompat.invalidateOptionsMenu(mEpubReader);

			}
		} else if (curpagenumber == 0) {
			if (manager.getChapterindex() - 1 >= 0) {
				goPreviousChapter();
			} else {
				Toast toast = Toast.makeText(mEpubReader,
						getString(R.string.no_more_chapter),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

				toast.show();
			}
		}

	}

	/*************************************************************/

	/**
	 * call only to remove a bookmark position from navigation
	 * 
	 * @param selectionItem
	 *            the selection item to remove
	 */

	@Override
	public void removeBookmark(EpubSelectionItem selectionItem) {

		// Refreshing the options menu makes onPrepareOptionsMenu recompute the bookmark icon for
		// the current page.
		mEpubBookmarkUtil.removeBookmark(selectionItem);
		ActivityCompat.invalidateOptionsMenu(mEpubReader);

	}

	/*************************************************************/

	/**
	 * call only to remove a highlight or note selection item from Navigation
	 * page only.
	 * 
	 * @param pageLabel
	 *            the key to search highlight and note interms of page
	 *            location
	 * @param selectionItem
	 *            the selection item to remove
	 */

	@Override
	public void removeBookmark(String pageLabel, EpubSelectionItem selectionItem) {

		mEpubBookmarkUtil.removeBookmark(pageLabel, selectionItem);
		// Same menu refresh as the single-argument overload, after the bookmark helper removes the
		// entry found by page label.
		ActivityCompat.invalidateOptionsMenu(mEpubReader);
	}

	/*************************************************************/

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void setLanguage(Context context, String localeName) {
		// Changes the process-wide default locale, so later Locale.getDefault() calls (as in
		// onStart) see the new language, and updates the context's resources in place with the new
		// locale and layout direction.
		Locale locale = new Locale(localeName);
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration config = new Configuration(resources.getConfiguration());
		config.locale = locale;
		config.setLayoutDirection(locale);
		resources.updateConfiguration(config,
				context.getResources().getDisplayMetrics());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(locale);
			context = context.createConfigurationContext(config);
		}
	}

	/**
	 * Slides the web view down and loads the previous chapter.
	 */
	public void webViewAnimationDown() {
		// Two 400 ms phases: the view slides down by its measured height and is hidden, then
		// slides back in from above. The previous chapter is loaded when the second phase starts,
		// while the view is still invisible, and the view becomes visible again when that phase
		// ends, followed by a menu refresh.
		ObjectAnimator translateUP = ObjectAnimator.ofFloat(mWebview,
				"translationY", new float[] { 0, mWebview.getMeasuredHeight() });
		translateUP.setDuration(400);
		translateUP.setInterpolator(mAccerAccelerateDecelerateInterpolator);
		final ObjectAnimator translateBackDown = ObjectAnimator.ofFloat(mWebview,
				"translationY", new float[] { -mWebview.getMeasuredHeight(), 0 });
		translateBackDown.setDuration(400);
		translateBackDown.setInterpolator(mAccerAccelerateDecelerateInterpolator);
		translateUP.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				translateBackDown.start();
				mWebview.setVisibility(View.INVISIBLE);

				super.onAnimationEnd(animation);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}
		});
		translateBackDown.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mWebview.setVisibility(View.VISIBLE);
				super.onAnimationEnd(animation);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				goPreviousChapter();
				ispagedown = true;
				mEpubReader.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						ActivityCompat.invalidateOptionsMenu(mEpubReader);

					}
				});

				super.onAnimationStart(animation);
			}
		});

		translateUP.start();
	}

	public void webViewAnimationLeft() {
		// A 25 ms slide to the right followed by a 25 ms slide back in from the left. When the
		// second slide starts, scrollTo runs in the page with the current page index and the
		// measured width as its arguments, through the static web view transport, so init must
		// have set that transport.
		ObjectAnimator translateLeft = ObjectAnimator.ofFloat(mWebview,
				"translationX", new float[] { 0, mWebview.getMeasuredWidth() });
		translateLeft.setDuration(25);

		final ObjectAnimator translateBackLeft = ObjectAnimator.ofFloat(mWebview,
				"translationX", new float[] { -mWebview.getMeasuredWidth(), 0 });
		translateBackLeft.setDuration(25);

		translateLeft.setInterpolator(mAccelerateDecelerateInterpolator);
		translateBackLeft.setInterpolator(mAccelerateDecelerateInterpolator);
		translateLeft.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				translateBackLeft.start();

				super.onAnimationEnd(animation);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}
		});
		translateBackLeft.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {

				super.onAnimationEnd(animation);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				mEpubReader.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						EPUBReaderFragment.mWebViewTransport
								.getWebView()
								.loadUrl(
										"javascript:scrollTo("
												+ manager
														.getCurrentpage()
												+ ","
												+ mWebview
														.getMeasuredWidth()
												+ ")");
						ActivityCompat.invalidateOptionsMenu(mEpubReader);
					}
				});

				super.onAnimationStart(animation);
			}
		});

		translateLeft.start();
	}

	/**
	 * Animates the web view horizontally and scrolls to the current page.
	 */
	public void webViewAnimationRight() {

		// The local copy shadows the field for the animators. Each phase lasts 100 ms: the view
		// slides left by its width, then back in from the right. The second phase starts the same
		// scrollTo script as the left animation, so the page already advanced in the manager comes
		// into view.
		WebView mWebview = this.mWebview;

		ObjectAnimator translateRight = ObjectAnimator.ofFloat(mWebview,
				"translationX", new float[] {  0, -mWebview.getMeasuredWidth()});
		translateRight.setDuration(100);

		final ObjectAnimator translateBackRight = ObjectAnimator.ofFloat(mWebview,
				"translationX", new float[] { mWebview.getMeasuredWidth(), 0});
		translateBackRight.setDuration(100);

		translateRight.setInterpolator(mAccelerateDecelerateInterpolator);
		translateBackRight.setInterpolator(mAccelerateDecelerateInterpolator);
		translateRight.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				translateBackRight.start();

				super.onAnimationEnd(animation);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}
		});
		translateBackRight.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {

				super.onAnimationEnd(animation);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				mEpubReader.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						EPUBReaderFragment.mWebViewTransport
								.getWebView()
								.loadUrl(
										"javascript:scrollTo("
												+ manager
														.getCurrentpage()
												+ ","
												+ mWebview
														.getMeasuredWidth()
												+ ")");
						ActivityCompat.invalidateOptionsMenu(mEpubReader);
					}
				});

				super.onAnimationStart(animation);
			}
		});

		translateRight.start();
	}

	public void webViewAnimationUp() {

		// A 400 ms slide up by the measured height, then a 700 ms slide back in from below. At the
		// end of the first phase the view is hidden and goNextChapter loads the next chapter, so
		// the new page arrives while the view is off screen; it becomes visible and the menu
		// refreshes when the second phase ends.
		WebView mWebview = this.mWebview;
		ObjectAnimator translateUP = ObjectAnimator.ofFloat(mWebview,
				"translationY", new float[] {  0, -mWebview.getMeasuredHeight()});

		translateUP.setDuration(400);
		translateUP.setInterpolator(mAccerAccelerateDecelerateInterpolator);
		final ObjectAnimator translateBackUp = ObjectAnimator.ofFloat(mWebview,
				"translationY", new float[] { mWebview.getMeasuredHeight(), 0});
		translateBackUp.setDuration(700);
		translateBackUp.setInterpolator(mAccerAccelerateDecelerateInterpolator);

		translateUP.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mWebview.setVisibility(View.INVISIBLE);
				goNextChapter();
				translateBackUp.start();
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}
		});
		translateBackUp.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mWebview.setVisibility(View.VISIBLE);
				mEpubReader.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						ActivityCompat.invalidateOptionsMenu(mEpubReader);
					}
				});
				super.onAnimationEnd(animation);
			}

			@Override
			public void onAnimationStart(Animator animation) {

				super.onAnimationStart(animation);
			}
		});

		translateUP.start();
	}

}
