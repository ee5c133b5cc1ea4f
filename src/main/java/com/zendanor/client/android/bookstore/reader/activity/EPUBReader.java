/*
 * Runs the reflowable reader screen: createView restores the saved chapter and place, puts an
 * EPUBReaderFragment into the webview_layout container and, for a book whose manifest names an
 * advance NCX, prepares the enhanced index in the background and swaps it in when it is ready.
 * Menu items, gestures and the notebook and bookmark callbacks mostly forward to mWebViewFragment,
 * so that fragment must be in place before any of them runs. chapterIndex, mSpineItem, percentage
 * and isbookmark hold the current place and are shared with the fragment, the dialogs and the
 * enhanced screens through public fields and accessors. The reader mode kept in manager decides
 * how gestures and swipes are handled.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.advance.ContentViewerFragment;
import com.zendanor.client.android.bookstore.reader.activity.advance.EnhancedQuizTab;
import com.zendanor.client.android.bookstore.reader.activity.advance.EnhancedReaderFragment;
import com.zendanor.client.android.bookstore.reader.activity.advance.OnPrepareBookContentListener;
import com.zendanor.client.android.bookstore.reader.activity.advance.PrepareEnhancedContentTask;
import com.zendanor.client.android.bookstore.reader.commons.view.web.BookmarkLoadListener;
import com.zendanor.client.android.bookstore.reader.commons.view.web.WebViewActionMode;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.BaseItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The reflowable EPUB reader. It hosts EPUBReaderFragment, which shows the chapter, and takes the
 * results of the notebook, the dialogs and the page scripts: navigation, bookmarks, page counts
 * and read-aloud.
 */
public class EPUBReader extends ReaderBase implements EpubSelectionListener,
		BookmarkLoadListener, View.OnTouchListener, OnPrepareBookContentListener {

	/** Id of the managed go-to dialog. */
	static final int GOTO_DIALOG = 3;

	/**
	 * Static, so it is shared by every reader instance and outlives this activity.
	 */
	public static boolean notesEditMode = false;

	public EPUBReaderFragment mWebViewFragment;
	public Itemref mSpineItem;
	public TtsHandler ttsHandler;
	public HighlightAndNotesUIHelper mHighlightAndNotesHelper;
	public HighlightUIHelper mHighlightUIHelper;
	public PageDialog mPageDialog;
	public PageCountHandler pageCountHandler;
	public Dialog gotoDialog;
	/**
	 * Index of the spine item on screen; createView reads it from the saved last-read value before
	 * the fragment is created from it.
	 */
	public int chapterIndex;
	/**
	 * Set to the screen height in pixels in createView.
	 */
	public int flingVelocity;
	/**
	 * isbookmark and percentage describe the saved place inside the chapter; they are set from the
	 * saved last-read value or taken from the fragment in setLastConfiguration.
	 */
	public boolean isbookmark;
	public String percentage;
	public AdvNavPoint selectedNavPoint;

	private GestureDetector mGestureDetector;
	private EpubSettingsWindow mSettingsWindow;
	private boolean seekbarChanged;
	private boolean switchedFromEnhanced;
	private String enhancedAnchorLink;
	/**
	 * Index of chapters and media of an enhanced book; it stays null until
	 * PrepareEnhancedContentTask reports back, and until then the index menu item is passed to the
	 * superclass.
	 */
	private AdvNavMap bookContent;
	private ArrayList<MediaPoint> bookMediaList;
	private MediaPoint selectedMediaPoint;
	private boolean groupClicked;
	private boolean searchGroupClicked;
	private boolean quizScreenShowing;
	private boolean quizOpenFromReaderMode;

	@Override
	public void createView(Bundle bundle) {
		setContentView(R.layout.epub_reader);
		flingVelocity = getResources().getDisplayMetrics().heightPixels;
		// Marked as running here and marked as not running again in onDestroy.
		manager.setReaderIsRunning(true);
		ttsHandler = new TtsHandler(this);
		mHighlightUIHelper = new HighlightUIHelper(this);
		mHighlightAndNotesHelper = new HighlightAndNotesUIHelper(this);
		pageCountHandler = new PageCountHandler(this);
		NotebookActivity.setEpubSelectionListener(this);
		// Must run before the fragment is created, since createInstance reads chapterIndex, and
		// before the prompt below, which compares against mSpineItem and percentage.
		openLastReadPage();
		mWebViewFragment = EPUBReaderFragment.createInstance(chapterIndex);
		mWebViewFragment.myactioncallback = new WebViewActionMode(this);
		// commitNow attaches the fragment at once instead of queuing the transaction, so it is in
		// place before the prompt is shown.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.webview_layout, mWebViewFragment).commitNow();
		showLastSyncedPagePrompt();
		// a book with an advance NCX is an enhanced book: it opens on its index of chapters and media
		if (manager.getEPub().getContent().getManifest().getAdvanceTocNCXFileName() != null) {
			manager.setEnhancedBook(true);
			// The task hands its result to onPrepareBookContent.
			new PrepareEnhancedContentTask(this).execute();
		}
	}

	/* The enhanced book's screens, shown in place of the page. */

	@Override
	public void onPrepareBookContent(AdvNavMap bookContent) {
		setBookContent(bookContent);
		// The task can finish after the reader has started closing; no fragment is swapped in
		// then.
		if (!isFinishing()) {
			showEnhancedReader();
		}
	}

	private void showEnhancedReader() {
		// commitAllowingStateLoss lets the swap go ahead even if the activity state has already
		// been saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.webview_layout, EnhancedReaderFragment.createInstance(chapterIndex)).commitAllowingStateLoss();
	}

	/** Shows the media of the chapter chosen in the index. */
	public void refreshMediaContent(AdvNavPoint navPoint, String title) {
		selectedNavPoint = navPoint;
		EnhancedReaderFragment.createInstance(chapterIndex).refreshMediaList(navPoint, title);
	}

	/** Back from the enhanced screens to the page, at mSpineItem. */
	public void replaceWebviewFragment() {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so any content viewer or
		// quiz screen on the back stack is removed before the page returns.
		getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Brings chapterIndex back in line with the spine item the page is on; an item without an
		// index leaves it as it was.
		if (mSpineItem != null && mSpineItem.getIndex() != null) {
			chapterIndex = mSpineItem.getIndex();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.webview_layout, mWebViewFragment).commit();
	}

	public void replaceContentViewerFragment() {
		// Added to the back stack so that removeContentViewerFragment, or the back key, returns to
		// the screen below.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.webview_layout, new ContentViewerFragment()).addToBackStack(null).commit();
	}

	public void removeContentViewerFragment() {
		getSupportFragmentManager().popBackStack();
	}

	public void replaceQuizFragment() {
		// Also put on the back stack; removeQuizFromStack pops it.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.webview_layout, new EnhancedQuizTab()).addToBackStack(null).commit();
	}

	public void removeQuizFromStack() {
		getSupportFragmentManager().popBackStack();
	}

	/**
	 * Starts at the chapter and position saved for this book when it was last closed, or at the
	 * first chapter.
	 */
	private void openLastReadPage() {
		// The saved value is kept under the book id in the EpubBookSettings preferences and holds
		// parts separated by '@': the first is the chapter index and, when there are more than
		// three parts, the fourth is the place in the chapter.
		String lastRead = getSharedPreferences("EpubBookSettings", MODE_PRIVATE).getString(shelfItem.getId(), null);
		chapterIndex = 0;
		if (lastRead != null) {
			String[] parts = lastRead.split("@");
			try {
				chapterIndex = Integer.parseInt(parts[0]);
			} catch (NumberFormatException e) {
				chapterIndex = 0;
			}
			if (parts.length > 3) {
				isbookmark = true;
				percentage = parts[3];
			}
		}
		mSpineItem = manager.getSpineItemFromIndex(chapterIndex);
		// With no spine item for the saved index, the book opens at its first chapter and the
		// saved place is not treated as a bookmark.
		if (mSpineItem == null) {
			chapterIndex = 0;
			isbookmark = false;
			mSpineItem = manager.getSpineItemFromIndex(0);
		}
	}

	/**
	 * Offers the last-read place synced from another device when it differs from the place this
	 * device saved.
	 */
	private void showLastSyncedPagePrompt() {
		EpubSelectionItem synced = manager.getLastSyncPage(shelfItem.getId());
		// There is nothing to offer without a synced item that has both a place and a chapter id.
		if (synced == null || synced.getSelectionRange() == null || synced.getOpfId() == null) {
			return;
		}
		String localOpfId = mSpineItem != null ? mSpineItem.getIdref() : null;
		// Either a different chapter or a different place shows the prompt; when no place was
		// saved on this device, percentage is null, the equals test fails and the prompt is shown.
		if (!synced.getOpfId().equals(localOpfId) || !synced.getSelectionRange().equals(percentage)) {
			LastReadPageNavigateDialog.newInstance(this, 0).show(getFragmentManager(), "last_read");
		}
	}

	/**
	 * Builds the reader view again, for a changed layout or setting, keeping the place saved by
	 * setLastConfiguration.
	 */
	public void init() {
		// createInstance can hand back a fragment that is already added; detaching and attaching
		// it again rebuilds its view, otherwise it is put into the container.
		mWebViewFragment = EPUBReaderFragment.createInstance(chapterIndex);
		if (mWebViewFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().detach(mWebViewFragment).commitNow();
			getSupportFragmentManager().beginTransaction().attach(mWebViewFragment).commitNow();
		} else {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.webview_layout, mWebViewFragment).commitNow();
		}
	}

	/**
	 * Keeps the chapter and the place on it, so the next init() opens there again.
	 */
	public void setLastConfiguration() {
		// The spine item and the changed flag go to static fields of EPUBManager, so they outlive
		// this activity instance.
		EPUBManager.setCurrentSpine(mSpineItem);
		EPUBManager.setConfigurationChanged(true);
		if (mWebViewFragment != null && mWebViewFragment.mEpubBookmarkUtil != null) {
			// Only taken when the fragment and its bookmark helper exist; otherwise percentage and
			// isbookmark keep their old values.
			percentage = mWebViewFragment.lastProgressPercent();
			isbookmark = percentage != null;
		}
	}

	/**
	 * Mode 1 scrolls vertically; a horizontal navigation gives mode 2, or 3 (two columns) for
	 * double pages in landscape.
	 */
	public void updateReaderModeByOrientation() {
		// For example navigation 2 with layout 4 gives mode 3 in landscape, while in portrait the
		// screen is asked to turn to landscape and mode 2 is set for now; any navigation other
		// than 2 gives mode 1 whatever the layout.
		int navigation = googleVersionPreferences.getEpubNavigationSetting(shelfItem.getId());
		int layout = googleVersionPreferences.getEpubLayoutSetting(shelfItem.getId());
		int mode = 1;
		if (navigation == 2) {
			mode = 2;
			if (layout == 4) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					mode = 3;
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		}
		// Mode and navigation are always given the same value.
		manager.setReaderMode(mode);
		manager.setReaderNavigation(mode);
	}

	public void initGestureDetector() {
		if (manager.getReaderMode() == 1) {
			// In scroll mode a fling is read along its stronger axis: dx -200 with dy 50 is a left
			// swipe, and dy -300 with dx 40 is an upward one.
			mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// Either event can be null for a fling, and then it is not handled.
					if (e1 == null || e2 == null) {
						return false;
					}
					float dx = e2.getX() - e1.getX();
					float dy = e2.getY() - e1.getY();
					if (Math.abs(dy) > Math.abs(dx)) {
						return dy < 0 ? onSwipeUp(mWebViewFragment.mWebview) : onSwipeDown(mWebViewFragment.mWebview);
					}
					return dx < 0 ? onSwipeLeft(mWebViewFragment.mWebview) : onSwipeRight(mWebViewFragment.mWebview);
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					showOrHideActionBarWithActionMode();
					return true;
				}
			});
		} else {
			// The paged modes hand all gestures to HorizontalNavigation.
			mGestureDetector = new GestureDetector(this, new HorizontalNavigation(this));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// There is no detector until initGestureDetector runs, so touches go on to the view.
		if (mGestureDetector == null) {
			return false;
		}
		boolean handled = mGestureDetector.onTouchEvent(event);
		// In scroll mode false is returned even for a handled gesture, so the web view still gets
		// the touch and scrolls.
		return manager.getReaderMode() != 1 && handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.reader_mainmenu_toc) {
			// The notebook gets the book id and the current chapter index as extras.
			Intent notebook = new Intent(this, NotebookActivity.class);
			notebook.putExtra("bookid", shelfItem.getId());
			notebook.putExtra("chapter_index", chapterIndex);
			startActivityWithAnimation(notebook);
		} else if (id == R.id.reader_mainmenu_bookmark) {
			toggleBookmark();
		} else if (id == R.id.reader_mainmenu_search) {
			new SearchDialog(this).show();
		} else if (id == R.id.reader_mainmenu_goto) {
			showDialog(GOTO_DIALOG);
		} else if (id == R.id.reader_mainmenu_settings) {
			showSettings();
		} else if (id == R.id.reader_mainmenu_index && getBookContent() != null) {
			showEnhancedReader();
		} else if (id == R.id.reader_mainmenu_imageshelf) {
			startActivityWithAnimation(new Intent(this, com.zendanor.client.imageshelf.MainActivity.class)
					.putExtra("bookid", shelfItem.getId()));
		} else if (id == R.id.reader_mainmenu_readaloud) {
			ttsHandler.toggle(mWebViewFragment.mWebview);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void showSettings() {
		// The settings window is inflated once and then shown again on each later call.
		if (mSettingsWindow == null) {
			View panel = LayoutInflater.from(this).inflate(R.layout.fonts, null);
			mSettingsWindow = new EpubSettingsWindow(this, panel);
			mSettingsWindow.setOutsideTouchable(true);
			mSettingsWindow.setFocusable(true);
		}
		mSettingsWindow.showAtLocation((View) findViewById(R.id.webview_layout), Gravity.TOP | Gravity.RIGHT, 0, 0);
	}

	/**
	 * Adds a bookmark for the page on screen, or removes the one it has. The page is named
	 * "Page n" and the place kept as a fraction of the chapter.
	 */
	public void toggleBookmark() {
		// The label has the form range@page; for example "0.35@12" is checked as "Page 12" and, if
		// that page has no bookmark yet, saved with the range "0.35".
		String pageLabel = getBookMarkPercent();
		// Without a label or a spine item nothing is changed.
		if (pageLabel == null || mSpineItem == null) {
			return;
		}
		int at = pageLabel.indexOf("@");
		String page = "Page " + pageLabel.substring(at + 1);
		// The page name is the key: a page that already has a bookmark loses it.
		if (mWebViewFragment.mEpubBookmarkUtil.isPageBookmarked(page)) {
			removeBookmark(page, null);
		} else {
			EpubSelectionItem bookmark = new EpubSelectionItem();
			bookmark.setSelectionType(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
			bookmark.setBookId(shelfItem.getId());
			bookmark.setOpfId(mSpineItem.getIdref());
			bookmark.setSelectionRange(pageLabel.substring(0, at));
			bookmark.setSelectionDisplayText(page);
			TOCItem tocItem = manager.getTocItem();
			// The title is the current TOC entry's, or the spine id when there is no TOC entry.
			bookmark.setSelectionDisplayTitle(tocItem != null ? tocItem.getTitle() : mSpineItem.getIdref());
			// The creation date is stored as epoch milliseconds in text form.
			bookmark.setSelectionCreationDate("" + new Date().getTime());
			bookmark.setServerId(0);
			bookmark.setStatus(1);
			// The id returned by the manager is stored in the item before the fragment adds it to
			// the page.
			bookmark.setSelectionId(manager.addEpubSelection(bookmark));
			addNewBookmark(page, bookmark);
		}
		// The options menu is prepared again after either change.
		ActivityCompat.invalidateOptionsMenu(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The go-to dialog is shown only when mPageDialog has been set beforehand; it is also kept
		// in gotoDialog.
		if (id == GOTO_DIALOG && mPageDialog != null) {
			gotoDialog = mPageDialog;
			return mPageDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
		// Floating action modes keep the given callback; other types, and the overload below, use
		// the fragment's WebViewActionMode callback instead.
		if (type == ActionMode.TYPE_FLOATING || mWebViewFragment == null || mWebViewFragment.myactioncallback == null) {
			return super.onWindowStartingActionMode(callback, type);
		}
		return super.onWindowStartingActionMode(mWebViewFragment.myactioncallback, type);
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		if (mWebViewFragment == null || mWebViewFragment.myactioncallback == null) {
			return super.onWindowStartingActionMode(callback);
		}
		return super.onWindowStartingActionMode(mWebViewFragment.myactioncallback);
	}

	@Override
	protected void onStop() {
		// Read-aloud stops whenever the reader leaves the screen.
		ttsHandler.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Read-aloud is shut down, the page count stopped and the reader marked as not running
		// before the superclass tears the activity down.
		ttsHandler.shutdown();
		if (pageCountHandler != null) {
			pageCountHandler.stopBookPageCount();
		}
		manager.setReaderIsRunning(false);
		super.onDestroy();
		// The fragment is kept in a static field; the next book starts with a new one.
		if (EPUBReaderFragment.mFragment == mWebViewFragment) {
			EPUBReaderFragment.mFragment = null;
		}
	}

	/* Reader state used by the fragment, the dialogs and the enhanced screens. */

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public boolean isSeekbarChanged() {
		return seekbarChanged;
	}

	public void setSeekbarChanged(boolean seekbarChanged) {
		this.seekbarChanged = seekbarChanged;
	}

	public boolean isSwitchedFromEnhanced() {
		return switchedFromEnhanced;
	}

	public void setSwitchedFromEnhanced(boolean switchedFromEnhanced) {
		this.switchedFromEnhanced = switchedFromEnhanced;
	}

	public String getEnhancedReaderAnchorLink() {
		return enhancedAnchorLink;
	}

	public void setEnhancedAnchorLink(String anchorLink) {
		this.enhancedAnchorLink = anchorLink;
	}

	public AdvNavMap getBookContent() {
		return bookContent;
	}

	public void setBookContent(AdvNavMap bookContent) {
		this.bookContent = bookContent;
	}

	public ArrayList<MediaPoint> getBookMediaList() {
		return bookMediaList;
	}

	public void setBookMediaList(ArrayList<MediaPoint> bookMediaList) {
		this.bookMediaList = bookMediaList;
	}

	public MediaPoint getSelectedMediaPoint() {
		return selectedMediaPoint;
	}

	public void setSelectedMediaPoint(MediaPoint selectedMediaPoint) {
		this.selectedMediaPoint = selectedMediaPoint;
	}

	public boolean isGroupClicked() {
		return groupClicked;
	}

	public void setGroupClicked(boolean groupClicked) {
		this.groupClicked = groupClicked;
	}

	public boolean isSearchGroupClicked() {
		return searchGroupClicked;
	}

	public void setSearchGroupClicked(boolean searchGroupClicked) {
		this.searchGroupClicked = searchGroupClicked;
	}

	public void setQuizScreenShowing(boolean quizScreenShowing) {
		this.quizScreenShowing = quizScreenShowing;
	}

	public boolean isQuizOpenFromReaderMode() {
		return quizOpenFromReaderMode;
	}

	public void setQuizOpenFromReaderMode(boolean quizOpenFromReaderMode) {
		this.quizOpenFromReaderMode = quizOpenFromReaderMode;
	}

	/**
	 * The quiz page of the selected media, relative to the book's folder.
	 */
	public String getQuizpath() {
		// Null when no media point is selected.
		return selectedMediaPoint != null ? selectedMediaPoint.getHref() : null;
	}

	public void dismissKeyboard() {
		View focus = getCurrentFocus();
		// Without a focused view there is no window token to hide the keyboard from.
		if (focus != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/* Action bar and system bars. */

	public void Showorhide() {
		showOrHideActionBarWithActionMode();
	}

	public void hideActionBarWithActionMode() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null && actionBar.isShowing()) {
			actionBar.hide();
		}
		if (mWebViewFragment != null && mWebViewFragment.myactioncallback != null) {
			mWebViewFragment.myactioncallback.finishActionMode();
		}
	}

	public void showOrHideActionBarWithActionMode() {
		ActionBar actionBar = getActionBar();
		if (actionBar == null) {
			return;
		}
		// A showing bar means the screen is in its normal state, so both bars are hidden and the
		// immersive flags set; otherwise both come back.
		if (actionBar.isShowing()) {
			hideActionBarWithActionMode();
			hideSystemUI();
		} else {
			actionBar.show();
			showSystemUI();
		}
	}

	public void hideSystemUI() {
		// IMMERSIVE keeps the bars hidden until the user swipes from the edge, and LAYOUT_STABLE
		// keeps the content from resizing as they come and go.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
	}

	public void showSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	/**
	 * A page turn hides the bars that a tap showed.
	 */
	public void dissmissSystemUIForSwipe() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null && actionBar.isShowing()) {
			hideActionBarWithActionMode();
			hideSystemUI();
		}
	}

	/**
	 * Shows the action bar again when the system bars come back.
	 */
	public void setSystemUiVisibilityListener() {
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				ActionBar actionBar = getActionBar();
				// The FULLSCREEN bit is clear once the system bars reappear, for example after an
				// edge swipe, and then the action bar is shown with them.
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && actionBar != null && !actionBar.isShowing()) {
					actionBar.show();
				}
			}
		});
	}

	/** The reflowable reader has no enhanced background screen. */
	public void showBackgroundEnhanceScreen() {
	}

	public void hideBackgroundEnhanceScreen() {
	}

	/**
	 * A book opened from the store's "continue reading" is open now; it is not opened again.
	 */
	public void clearReaderAutoPageSettings() {
		googleVersionPreferences.setReaderAutoPageOpen(null);
		googleVersionPreferences.setReaderAutoPageChapter(null);
		googleVersionPreferences.setReaderAutoPagePercent(null);
	}

	public void showConfirmDialog(String title, String message, Context context) {
		// The dialog cannot be cancelled, so the only way out is OK, which closes the reader.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	public void startActivityWithAnimation(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
	}

	/* ReaderBase. */

	@Override
	public void setBrightness(int brightnessLevel) {
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// Levels map to brightness in steps of 0.05: level 0 gives 0.05, level 9 gives 0.5 and
		// level 19 gives full brightness 1.0.
		attributes.screenBrightness = (brightnessLevel + 1) * 0.05f;
		getWindow().setAttributes(attributes);
	}

	@Override
	public void startBookPageCount() {
		pageCountHandler.startBookPageCount();
	}

	@Override
	public String lastProgressPercent() {
		return mWebViewFragment.lastProgressPercent();
	}

	@Override
	public String getBookMarkPercent() {
		return mWebViewFragment.getBookMarkPercent();
	}

	@Override
	public void handleOnClick(View v) {
		showOrHideActionBarWithActionMode();
	}

	@Override
	public void onLongclick(MotionEvent event) {
	}

	@Override
	public void ondoubletap() {
	}

	@Override
	public boolean onSwipeLeft(View view) {
		// In scroll mode the fragment handles the swipe; in the paged modes it turns the page.
		return manager.getReaderMode() == 1 ? mWebViewFragment.onSwipeLeft(view) : next();
	}

	@Override
	public boolean onSwipeRight(View view) {
		return manager.getReaderMode() == 1 ? mWebViewFragment.onSwipeRight(view) : previous();
	}

	@Override
	public boolean onSwipeUp(View view) {
		return mWebViewFragment.onSwipeUp(view);
	}

	@Override
	public boolean onSwipeDown(View view) {
		return mWebViewFragment.onSwipeDown(view);
	}

	/**
	 * Turning a page always counts as handled.
	 */
	private boolean next() {
		mWebViewFragment.nextPage();
		return true;
	}

	private boolean previous() {
		mWebViewFragment.previousPage();
		return true;
	}

	@Override
	public boolean onScrolling(int distanceX, int distanceY) {
		// Scrolling is never consumed here.
		return false;
	}

	/* EpubSelectionListener: results of the notebook and the last-read prompt. */

	@Override
	public void onNavigate(HashMap<String, String> bundle) {
		mWebViewFragment.onNavigate(bundle);
	}

	@Override
	public void onDelete(EpubSelectionItem object, int requestType, String opfId) {
		mWebViewFragment.onDelete(object, requestType, opfId);
	}

	@Override
	public void onNavigateTOC(BaseItem baseItem) {
		mWebViewFragment.onNavigateTOC(baseItem);
	}

	@Override
	public void onNavigateTOC(TOCItem toc) {
		mWebViewFragment.onNavigateTOC(toc);
	}

	/* BookmarkLoadListener: page loads of the web view. */

	@Override
	public void addNewBookmark(String bookmarkTitle, EpubSelectionItem selectionItem) {
		mWebViewFragment.addNewBookmark(bookmarkTitle, selectionItem);
	}

	/**
	 * The page is laid out: its bookmarks are placed and its highlights and notes applied again.
	 */
	@Override
	public void onLoadPageFinished(String opfId, String htmlPath, float progress, float webviewHeight) {
		mWebViewFragment.onLoadPageFinished(opfId, htmlPath, progress, webviewHeight);
		// Highlights are applied after the fragment has placed the page's bookmarks.
		mWebViewFragment.mWebview.webViewClient.callHighlightTask();
	}

	@Override
	public void onStartPageLoad(String opfId, String bookId) {
		mWebViewFragment.onStartPageLoad(opfId, bookId);
	}

	@Override
	public void removeBookmark(EpubSelectionItem selectionItem) {
		mWebViewFragment.removeBookmark(selectionItem);
	}

	@Override
	public void removeBookmark(String pageLabel, EpubSelectionItem selectionItem) {
		mWebViewFragment.removeBookmark(pageLabel, selectionItem);
	}
}
