/*
 * Hosts the notebook screen as a ViewPager of list fragments kept in step with action-bar tabs.
 * The pages are an optional table of contents, then highlights, notes and bookmarks. onCreate
 * builds the fragments with one shared argument bundle carrying the book id, picks the tab title
 * array by whether the book is enhanced, and adds one tab per page. A search action in the menu
 * filters the notes or highlights list, and onPrepareOptionsMenu shows or hides it for the current
 * page. The static analytics helpers read the static awsEvents field, so onCreate must have run
 * before any of them is called.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bookstore.reader.epub.nav.EpubNavTOCFragment;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.BaseItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * File in an advanced view with all the sections like TOC, Bookmark,Notes and
 * Highlight view. The view contains the buttons of all the sections in the
 * action bar.
 * 
 * 
 */
public class NotebookActivity extends FragmentActivity implements
		ActionBar.TabListener {

	/**
	 * Page indices for a book with a table of contents; for enhanced books, which have no TOC
	 * page, onPrepareOptionsMenu adds one to the pager index so these constants still match.
	 */
	private static final int CONTENT_INT = 0;

	private static final int HIGHLIGHTS_INT = 1;

	private static final int NOTES_INT = 2;

	private static final int BOOKMARKS_INT = 3;

	private AppSectionsPagerAdapter mAppSectionsPagerAdapter;

	private ViewPager mViewPager;

	private GoogleVersionPreferences mSharedPreferences;
	WindowManager.LayoutParams windowAttributes;

	/**
	 * Static, so the chapter index from the latest launch intent is shared by every instance; the
	 * TOC fragment receives it through the arguments bundle.
	 */
	private static int chapter_index;

	public EPUBManager epubManager;

	private int currentPosition;

	private MenuItem searchMenuItem;

	private SearchView search;

	private String[] normalEpubTitles;

	private String[] advanceEpubTitles;

	private ArrayList<Fragment> fragmentList;

	/**
	 * Static and overwritten by each onCreate from the bookid extra.
	 */
	private static String bookId;

	/**
	 * Shared by all instances; onDelete forwards to it, so setEpubSelectionListener must have been
	 * called before a delete arrives.
	 */
	private static EpubSelectionListener mEpubSelectionListener;

	/**
	 * Assigned in onCreate and read by the static event helpers below, which need onCreate to have
	 * run first.
	 */
	public static AWSEvents awsEvents;
	public AppnameReaderAnalytics awsreaderanalytics;



	/**
	 * Records one analytics event named eventName with the common attributes. The single attribute
	 * is added only when atributeName is non-null, and its value may still be null. Nothing is
	 * recorded while the analytics manager is null.
	 */
	public static void NoteBookActivityEvents(String eventName, String atributeName, String attributeValue) {
		if (NotebookActivity.awsEvents.getMobileAnalyticsManager() != null) {

			Log.d("CHECK","---"+NotebookActivity.awsEvents.getMobileAnalyticsManager());
			final AnalyticsEvent event = NotebookActivity.awsEvents.getMobileAnalyticsManager()
					.getEventClient().createEvent(eventName);

			if (atributeName!=null){
                event.addAttribute(atributeName, attributeValue);


			}
            awsEvents.addCommonAttribute(event, true);
			NotebookActivity.awsEvents.getMobileAnalyticsManager().getEventClient()
					.recordEvent(event);

			Log.d("CHECK",eventName+","+atributeName+","+attributeValue);
			Log.d("CHECK","777 = " +event.toString());

		}

    }

	/**
	 * Treats timeStamp as epoch milliseconds and formats it as month-day-year in the default time
	 * zone. Unparseable input such as null or "12abc" throws inside parseLong, is caught, and
	 * today's date is returned instead.
	 */
	public static String changeTimeStampToDate(String timeStamp) {
		String date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		// Boxed so that null can mark a failed parse.
		Long createdDate = null;
		try {
			createdDate = Long.parseLong(timeStamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (createdDate != null) {
			date = sdf.format(new Date(createdDate));
		} else {
			date = sdf.format(new Date());
		}
		return date;
	}

	/**
	 * Records an event carrying deletecount as the deleteCount metric, plus the common attributes;
	 * skipped while the analytics manager is null.
	 */
	public static void createAnnotationDeleteStatEvent(String eventName, double deletecount) {
		if (NotebookActivity.awsEvents.getMobileAnalyticsManager() != null) {


			final AnalyticsEvent event = NotebookActivity.awsEvents.getMobileAnalyticsManager()
					.getEventClient().createEvent(eventName);
			event.addMetric("deleteCount",deletecount);
			awsEvents.addCommonAttribute(event, true);
			NotebookActivity.awsEvents.getMobileAnalyticsManager().getEventClient()
					.recordEvent(event);
			Log.d("CHECK",eventName+"  count:"+deletecount);

		}
	}

	/**
	 * Splits the item's value at '#'. For "ch2.xhtml#sec3" it records tocUrl "ch2.xhtml" and
	 * tocUrlFragment "#sec3". A value with no '#' is recorded whole, with no fragment attribute.
	 */
	public static void createNAVItemClickEvent(String tocName, BaseItem tocItem) {
		String tocUrl = tocItem.getValue();
		Log.d("tocUrl","OriginalcontentUrl:"+tocUrl);
		String tocUrlFragment =null;
		String contentUrl = tocUrl;
		if (tocUrl.contains("#")){
			 // The -1 limit keeps trailing empty strings, so "ch2.xhtml#" still has an index 1 and
			 // yields the fragment "#". For "a#b#c" the fragment is "#b" and the text after the
			 // second '#' is dropped.
			 tocUrlFragment = "#"+tocUrl.split("#", -1)[1];
			 contentUrl = tocUrl.split("#", -1)[0];

		}

		if (NotebookActivity.awsEvents.getMobileAnalyticsManager() != null) {


			final AnalyticsEvent event = NotebookActivity.awsEvents.getMobileAnalyticsManager()
					.getEventClient().createEvent("tocItemClick");

			event.addAttribute("tocUrl", contentUrl);
			String log;
			if (tocUrlFragment!=null) {
				event.addAttribute("tocUrlFragment", tocUrlFragment);
				log = "tocUrl:"+contentUrl+" tocUrlFragment:"+tocUrlFragment;
			}else {
				log = "tocUrl:"+contentUrl;
			}
			Log.d("tocUrl",log);
			event.addAttribute("tocName", tocName);
			awsEvents.addCommonAttribute(event, true);
			NotebookActivity.awsEvents.getMobileAnalyticsManager().getEventClient()
					.recordEvent(event);

		}
	}
	/**
	 * Same split and event as createNAVItemClickEvent, but for TOC entries from the EPub model,
	 * reading the address from getCompleteHref.
	 */
	public static void createTocItemClickEvent(String tocName, TOCItem tocItem) {
		String tocUrl = tocItem.getCompleteHref();
		Log.d("tocUrl","OriginalcontentUrl:"+tocUrl);
		String tocUrlFragment =null;
		String contentUrl = tocUrl;
		if (tocUrl.contains("#")){
			tocUrlFragment = "#"+tocUrl.split("#", -1)[1];
			contentUrl = tocUrl.split("#", -1)[0];

		}

		if (NotebookActivity.awsEvents.getMobileAnalyticsManager() != null) {


			final AnalyticsEvent event = NotebookActivity.awsEvents.getMobileAnalyticsManager()
					.getEventClient().createEvent("tocItemClick");

			event.addAttribute("tocUrl", contentUrl);
			String log;
			if (tocUrlFragment!=null) {
				event.addAttribute("tocUrlFragment", tocUrlFragment);
				log = "tocUrl:"+contentUrl+" tocUrlFragment:"+tocUrlFragment;
			}else {
				log = "tocUrl:"+contentUrl;
			}
			Log.d("tocUrl",log);
			event.addAttribute("tocName", tocName);
			awsEvents.addCommonAttribute(event, true);
			NotebookActivity.awsEvents.getMobileAnalyticsManager().getEventClient()
					.recordEvent(event);
			Log.d("CHECK","tocItemClick path-->"+tocItem.getCompleteHref()+"   tocName-->"+tocName);

		}
	}

	/**
	 * Stores the listener here and also in the static field of each notebook fragment class, so
	 * one registration covers every page whichever TOC fragment type is in use.
	 */
	public static void setEpubSelectionListener(EpubSelectionListener listener) {
		mEpubSelectionListener = listener;
		TOCFragment.setEpubSelectionListener(listener);
		NotesFragment.setEpubSelectionListener(listener);
		HighlightsFragment.setEpubSelectionListener(listener);
		BookmarksFragment.setEpubSelectionListener(listener);
		EpubNavTOCFragment.setEpubSelectionListener(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notebook_layout);
		normalEpubTitles = getResources().getStringArray(
				R.array.normal_Epub_Titles);
		advanceEpubTitles = getResources().getStringArray(
				R.array.advance_Epub_Titles);
		awsEvents = AWSEvents.getInstance(NotebookActivity.this);
		awsreaderanalytics = new AppnameReaderAnalytics(awsEvents, this);
		mSharedPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(this);
		epubManager = EPUBManager.getInstance();
		windowAttributes = getWindow().getAttributes();
		// Applies the brightness stored in preferences to this window before any content is shown.
		windowAttributes.screenBrightness = mSharedPreferences
				.getReaderBrightness();
		getWindow().setAttributes(windowAttributes);
		
		Intent i = getIntent();
		NotebookActivity.bookId = i.getStringExtra("bookid");
		chapter_index = i.getIntExtra("chapter_index", 0);
		// One bundle is shared by every fragment. When the TOC branch runs, chapter_index is put
		// into it before the other fragments receive the same bundle, so they see that key too.
		Bundle args = new Bundle();
		args.putString("bookid", bookId);
		fragmentList = new ArrayList<Fragment>();
		// Enhanced books, or a missing EPub, get no TOC page, which shifts the remaining pages
		// down by one position.
		if (!epubManager.isEnhancedBook()) {
			EPub ePub = epubManager.getEPub();
			if (ePub != null) {
				Fragment toc = null;
				// A model table of contents selects TOCFragment; without one, EpubNavTOCFragment
				// is used instead.
				if (ePub.getTableOfContents() != null) {
					toc = new TOCFragment();
				} else {
					toc = new EpubNavTOCFragment();
				}
				args.putInt("chapter_index", chapter_index);
				toc.setArguments(args);
				fragmentList.add(toc);
			}
		}

		HighlightsFragment highlights = new HighlightsFragment();
		highlights.setArguments(args);
		fragmentList.add(highlights);
		NotesFragment notes = new NotesFragment();
		notes.setArguments(args);
		fragmentList.add(notes);
		BookmarksFragment bookmarks = new BookmarksFragment();
		bookmarks.setArguments(args);
		fragmentList.add(bookmarks);

		// The chosen title array must have at least as many entries as fragmentList, because
		// getPageTitle indexes it by page position.
		if (!epubManager.isEnhancedBook()) {
			mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(
					getSupportFragmentManager(), normalEpubTitles, fragmentList);
		} else {
			mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(
					getSupportFragmentManager(), advanceEpubTitles, fragmentList);
		}

		Intent intent = getIntent();
		chapter_index = intent.getIntExtra("chapter_index", 0);

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mViewPager = (ViewPager) findViewById(R.id.notebook_pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		
		// Swiping to a page selects the matching tab and rebuilds the menu, so the search item's
		// visibility follows the page.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				invalidateOptionsMenu();
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// One tab per adapter page, added in page order, so a tab's position equals its pager
		// position.
		for (int i1 = 0; i1 < mAppSectionsPagerAdapter.getCount(); i1++) {
			actionBar.addTab(actionBar.newTab()
					.setText(mAppSectionsPagerAdapter.getPageTitle(i1))
					.setTabListener(this));
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
        getMenuInflater().inflate(R.menu.notebook_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.notebook_search);
		// Collapsing the search view asks the notes or highlights list to refresh, depending on
		// the current page; other pages ignore it.
		menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Returning true lets the action view expand.
				return true;
			}
			
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// In enhanced books currentPosition has already been shifted by one in
				// onPrepareOptionsMenu, so these constants match there too.
				switch (currentPosition) {
				case NOTES_INT:
					NotesFragment.refreshNoteList();
					break;
				case HIGHLIGHTS_INT:
					HighlightsFragment.refreshHighlightList();
					break;
				default:
					break;
				}
				 
				return true;
			}
		});
        
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager =
               (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    	final SearchView searchView = 
    			(SearchView) menuItem.getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        // Do not iconify the widget; expand it by default
        searchView.setIconifiedByDefault(false);
        // Each change of the query text filters the current list through the fragment's static
        // search method. NotesFragment ignores the call while it has no view.
        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				

				// Returning false leaves submit to the SearchView's default handling.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				switch (currentPosition) {
				case NOTES_INT:
					NotesFragment.searchNotes(newText);
					break;
				case HIGHLIGHTS_INT:
					HighlightsFragment.searchHighlights(newText);
					break;
				default:
					break;
				}
					
				return false;
			}
		});
        
		return true;

	}
	
	
	
	/**
	 * Moves the pager to the tab and rebuilds the menu. It then logs a click event whose name is
	 * found by comparing the tab text, case-insensitively, with the TOC, highlights, notes and
	 * bookmarks labels; text matching none of them keeps tocListClick.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		currentPosition = tab.getPosition();
		invalidateOptionsMenu();
		
		
		mViewPager.setCurrentItem(tab.getPosition());
		String tabName = "tocListClick";

		Log.d("CHECK","="+tab.getText().toString());

		if (tab.getText().toString().equalsIgnoreCase(getResources().getString(R.string.text_toc))){
			Log.d("CHECK","="+tab.getText().toString()+" -- "+getResources().getString(R.string.pdf_title_bookmaers));
			tabName = "tocListClick";

		}else if (tab.getText().toString().equalsIgnoreCase(getResources().getString(R.string.pdf_title_highlights))){
			Log.d("CHECK","="+tab.getText().toString()+" -- "+getResources().getString(R.string.pdf_title_bookmaers));
			tabName = "highlightListClick";

		}else if (tab.getText().toString().equalsIgnoreCase(getResources().getString(R.string.pdf_title_notes))){
			Log.d("CHECK","="+tab.getText().toString()+" -- "+getResources().getString(R.string.pdf_title_bookmaers));
			tabName = "noteListClick";

		}else if (tab.getText().toString().equalsIgnoreCase(getResources().getString(R.string.pdf_title_bookmaers))){
			Log.d("CHECK","="+tab.getText().toString()+" -- "+getResources().getString(R.string.pdf_title_bookmaers));
			tabName = "bookmarkListClick";

		}
		// The screen name is Reader for normal books and enhancedReader for enhanced ones; the
		// event name is the same either way.
		String screenName="Reader";
			if (!epubManager.isEnhancedBook()) {
				awsreaderanalytics.clickEvents(screenName,tabName);
			}else {
                screenName="enhancedReader";
                awsreaderanalytics.clickEvents(screenName,tabName);

			}


		
		
	}

	   @Override
     public void onTabUnselected(ActionBar.Tab tab,
            FragmentTransaction fragmentTransaction) {
    	   
       }

     @Override
    public void onTabReselected(ActionBar.Tab tab,
            FragmentTransaction fragmentTransaction) {

     }

   /**
    * Serves fragments the activity built up front instead of creating them on demand. getItem
    * returns the same instance for a position every time, and titles uses the same position index.
    */
   public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		private String[] titles;

		private ArrayList<Fragment> fragmentList;

		public AppSectionsPagerAdapter(FragmentManager fm, String[] titles,
				ArrayList<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
			this.titles = titles;
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}
    
    
    /**
     * Forwards a delete request to the listener registered through setEpubSelectionListener.
     */
    public void onDelete(EpubSelectionItem selectionItem, int selectionType, String opfId) {
        mEpubSelectionListener.onDelete(selectionItem, selectionType, opfId);
    }

	/**
	 * Pauses the analytics session while the screen is in the background; onResume resumes it.
	 */
	@Override
	protected void onPause() {
		awsEvents.pauseMobileAnalyticsSession();
		super.onPause();
	}

	/**
	 * Runs after each invalidateOptionsMenu call. It shows search on the highlights and notes
	 * pages, and hides and collapses it on the TOC and bookmarks pages.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		searchMenuItem = menu.findItem(R.id.notebook_search);
		if (!epubManager.isEnhancedBook()) {
			switch (currentPosition) {
			case HIGHLIGHTS_INT:
				searchMenuItem.setVisible(true);
				break;
			case NOTES_INT:
				searchMenuItem.setVisible(true);
				break;
			case CONTENT_INT:
				searchMenuItem.setVisible(false);
				searchMenuItem.collapseActionView();
				break;
			case BOOKMARKS_INT:
				searchMenuItem.setVisible(false);
				searchMenuItem.collapseActionView();
				break;
			default:
				break;
			}
		}else {
			// Enhanced books lack the TOC page, so pager index 0 is highlights, and adding one
			// maps it onto the constants; for example, pager 1 becomes NOTES_INT. This overwrites
			// the raw position set by the page and tab listeners, and the search callbacks then
			// read the shifted value.
			currentPosition = mViewPager.getCurrentItem() + 1;
			switch (currentPosition) {
			case HIGHLIGHTS_INT:
				searchMenuItem.setVisible(true);
				break;
			case NOTES_INT:
				searchMenuItem.setVisible(true);
				break;
			case BOOKMARKS_INT:
				searchMenuItem.setVisible(false);
				searchMenuItem.collapseActionView();
			default:
				break;
			}
		}

		
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onResume() {
		super.onResume();
		awsEvents.resumeMobileAnalyticsSession();

	}
}
