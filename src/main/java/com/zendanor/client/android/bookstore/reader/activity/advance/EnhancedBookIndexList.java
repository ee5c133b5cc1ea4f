/*
 * Shows a book's navigation points as a two-level expandable list of parent chapters and their
 * children, and sends each tapped entry to the hosting EPUBReader to load its media. The data
 * comes from the reader's AdvNavMap when the view is created. The last tapped group and child are
 * saved in the "EpubBookSettings" shared preferences so the list can reopen there. Typing in the
 * search field runs a background SearchTask that rebuilds a filtered parent list and child map,
 * then swaps the chapter list for a second list that shows the results. onCreateView must load the
 * data, preferences and views before the listeners or loadLastPosition can use them.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.WebViewLoadListener;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.vo.TOCItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Book index list
 * 
 */
@SuppressLint("InflateParams")
public class EnhancedBookIndexList extends Fragment implements WebViewLoadListener {

	/**
	 * Single shared fragment handed out by createInstance and cleared in onDestroy.
	 */
	private static EnhancedBookIndexList instance;
	/**
	 * Preference keys for the positions last tapped in the search results and in the full chapter
	 * list.
	 */
	public static final String SEARCH_GROUP_POSITION = "search_grp_position";
	public static final String SEARCH_CHILD_POSITION = "search_child_position";
	public static final String GROUP_POSITION = "grp_position";
	public static final String CHILD_POSITION = "child_position";
	public static final String LAST_OPENED_BOOK_ID = "last_book_id";

	private AdvNavMap bookAdvNavMap;
	private EPUBManager mEpubManager;
	private EPUBReader mEpubReader;

	private PinnedHeaderExpListView mChapterListView;
	private PinnedHeaderExpListView lvSearchResult;

	ArrayList<AdvNavPoint> navPoints;
	private HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> childChapterList;
	private EnhanceBookIndexListAdapter adapter;
	private EnhanceBookSearchListAdapter listAdapter;

	public static boolean[][] positionSelector;

	private EditText et_search;
	private View mView;
	private TextView tv_no_content;

	private SearchTask mSearchTask;
	private ArrayList<AdvNavPoint> searchParentList;
	private LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>> searchChildList;
	private String currentBookId ;
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefEditor ;

	/**
	 * Builds the fragment and its "index" argument only on the first call; later calls return the
	 * same instance and ignore the index they are given.
	 */
	public static EnhancedBookIndexList createInstance(int index) {
		if (instance == null) {
			instance = new EnhancedBookIndexList();
			Bundle parameters = new Bundle();
			parameters.putInt("index", index);
			instance.setArguments(parameters);
		}
		return instance;
	}

	private void initView(View v) {
		mChapterListView = (PinnedHeaderExpListView) v.findViewById(R.id.enhancedbook_list);
		lvSearchResult = (PinnedHeaderExpListView) v.findViewById(R.id.lv_search_result);

		tv_no_content = (TextView) v.findViewById(R.id.tv_no_content);
		et_search = (EditText) v.findViewById(R.id.et_search);
	}

	private void initViewAction() {
		mChapterListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// commit writes the positions synchronously, so loadLastPosition reads them back
				// at once.
				prefEditor.putInt(GROUP_POSITION, groupPosition);
				prefEditor.putInt(CHILD_POSITION, 0);
				prefEditor.commit();
				
				mEpubReader.setGroupClicked(true);
				mEpubReader.setSwitchedFromEnhanced(true);
				System.out.println("Mira...........Entered.EnhancedBookIndexList.initViewAction().new OnGroupClickListener() {...}.onGroupClick()");
				// The group's own nav point and its title go to the reader. Returning false keeps
				// the list's default expand or collapse behaviour.
				mEpubReader.refreshMediaContent(navPoints.get(groupPosition),navPoints.get(groupPosition).getNavLabel().getText().getTilte());

				return false;
			}
		});
		mChapterListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				long pos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
				int flatPos = parent.getFlatListPosition(pos);
				
				prefEditor.putInt(GROUP_POSITION, groupPosition) ;
				prefEditor.putInt(CHILD_POSITION, childPosition) ;
				prefEditor.commit();
				
				mEpubReader.setGroupClicked(false);
				mEpubReader.setSwitchedFromEnhanced(true);
				String chapterName = "";
				// The tapped child is found by using its parent nav point as the key into the
				// child map, so both collections must share the same parent objects.
				AdvNavPoint selectedPoint = childChapterList.get(navPoints.get(groupPosition)).get(childPosition);
				chapterName = selectedPoint.getNavLabel().getText().getTilte();
				System.out.println("Mira...........Entered.EnhancedBookIndexList.initViewAction().new OnChildClickListener() {...}.onChildClick()" + selectedPoint.getNavContent().getSrc());
				mEpubReader.refreshMediaContent(selectedPoint, chapterName);
				// Redraws the rows so the adapter can show the new selection.
				adapter.notifyDataSetChanged();
				return false;
			}
		});
		lvSearchResult.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				prefEditor.putInt(SEARCH_GROUP_POSITION, groupPosition) ;
				prefEditor.putInt(SEARCH_CHILD_POSITION, 0) ;
				prefEditor.commit();
				
				mEpubReader.setSearchGroupClicked(true);
				mEpubReader.setSwitchedFromEnhanced(true);
				// Only refreshes when the last search found something, because searchParentList is
				// empty otherwise.
				if (searchChildList != null && searchChildList.size() > 0) {
					mEpubReader.refreshMediaContent(searchParentList.get(groupPosition),searchParentList.get(groupPosition).getNavLabel().getText().getTilte());
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged() ;
					}
				}
				dismissKeyboard() ;

				return false;
			}
		});
		lvSearchResult.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				long pos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
				int flatPos = parent.getFlatListPosition(pos);

				prefEditor.putInt(SEARCH_GROUP_POSITION, groupPosition) ;
				prefEditor.putInt(SEARCH_CHILD_POSITION, childPosition) ;
				prefEditor.commit();
				
				mEpubReader.setSearchGroupClicked(false);
				mEpubReader.setSwitchedFromEnhanced(true);
				String chapterName = "";
				// Looks up the child through the search map, whose lists hold only the children
				// that matched, so childPosition indexes that filtered list.
				AdvNavPoint selectedPoint = searchChildList.get(searchParentList.get(groupPosition)).get(childPosition);
				chapterName = selectedPoint.getNavLabel().getText().getTilte();
				System.out.println("Mira...........Entered.EnhancedBookIndexList.setOnChildClickListener().new OnChildClickListener() {...}.onChildClick()" + selectedPoint.getNavContent().getSrc());
				mEpubReader.refreshMediaContent(selectedPoint, chapterName);
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged() ;
				}
				dismissKeyboard() ;
				return false;
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A non-empty query swaps in the results list and starts a new search. An empty
				// query brings back the chapter list, clears the saved search positions and
				// reloads the last chapter position.
				String query = s.toString();
				Log.d("Debug", query);
				if (query != null && query.length() != 0) {

					lvSearchResult.setVisibility(View.VISIBLE);
					mChapterListView.setVisibility(View.GONE);

					// An AsyncTask can execute only once, so each query gets a new task. One that
					// is still pending or running is cancelled first, so an older query stops
					// adding results.
					if (mSearchTask.getStatus() == AsyncTask.Status.RUNNING || mSearchTask.getStatus() == AsyncTask.Status.PENDING) {
						mSearchTask.cancel(true);
					}

					mSearchTask = new SearchTask();
					mSearchTask.execute(new String[] { query });

				} else {

					lvSearchResult.setVisibility(View.GONE);
					mChapterListView.setVisibility(View.VISIBLE);
					
					prefEditor.remove(SEARCH_GROUP_POSITION) ;
					prefEditor.remove(SEARCH_CHILD_POSITION) ;
					prefEditor.commit() ;
					
					loadLastPosition() ;
				}
			}
		});
	}

	/**
	 * Restores the saved group only when the stored book id equals the current one. For example,
	 * with a stored id of "b1", a current id of "b1" and group 3 saved, it selects group 3; any
	 * other id resets both positions to 0. navPoints must contain the resulting group index, or
	 * get throws.
	 */
	private void loadLastPosition() {
				
		String lastOpenedBookId = preferences.getString(LAST_OPENED_BOOK_ID, "") ;
		
		boolean isNotEmpty = lastOpenedBookId!= null && lastOpenedBookId.length() > 0 ;
		// An empty stored id counts as a different book, so positions are reset
		boolean isIdEqual = isNotEmpty ? lastOpenedBookId.equals(currentBookId) : false ;
				
		if (!isIdEqual) {
			prefEditor.putInt(GROUP_POSITION, 0) ;
			prefEditor.putInt(CHILD_POSITION, 0) ;
			prefEditor.commit() ;
		}
		int lastGroupPosition = preferences.getInt(GROUP_POSITION, 0) ;
		int lastChildPosition = preferences.getInt(CHILD_POSITION, 0) ;
		
		mChapterListView.setSelectedGroup(lastGroupPosition) ;
		mEpubReader.setGroupClicked(true);
		// Only the group's nav point is sent to the reader, with setGroupClicked(true) set first.
		mEpubReader.refreshMediaContent(navPoints.get(lastGroupPosition),navPoints.get(lastGroupPosition).getNavLabel().getText().getTilte());
		
	}

	/**
	 * Dismiss soft keyboard from the screen
	 */
	public void dismissKeyboard() {
		// Hides the keyboard attached to the search field's window, using the reader activity's
		// input method service.
		InputMethodManager inputManager = (InputMethodManager) mEpubReader.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static field only when it still points to this fragment, so a newer instance
		// is kept.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The reader activity must already hold the current book and its AdvNavMap. navPoints is
		// copied into a new list, but the child map is kept as returned.
		mEpubManager = EPUBManager.getInstance();
		mEpubReader = (EPUBReader) getActivity();
		currentBookId = mEpubManager.getCurrentBookItem().getId();
		this.bookAdvNavMap = mEpubReader.getBookContent();
		navPoints = new ArrayList<AdvNavPoint>(this.bookAdvNavMap.getParentList());
		childChapterList = this.bookAdvNavMap.getChildMap();
		// This first task is never executed. It stays PENDING until the first query cancels and
		// replaces it.
		mSearchTask = new SearchTask();
		searchParentList = new ArrayList<AdvNavPoint>();
		searchChildList = new LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>>();
		mView = inflater.inflate(R.layout.enhancedbook_list, null);
		// Mode 0 is Context.MODE_PRIVATE.
		preferences = getActivity().getSharedPreferences("EpubBookSettings", 0) ;
		prefEditor = preferences.edit() ;

		initView(mView);
		initViewAction();

		// Listeners are attached before the adapter, and loadLastPosition runs after it so the
		// saved group can be selected.
		adapter = new EnhanceBookIndexListAdapter(mEpubReader, childChapterList, this);

		mChapterListView.setAdapter(adapter);
		loadLastPosition();

		for (int i = 0; i < navPoints.size(); i++) {

			// Logs each parent's cover art path.
			Log.d("CoverArt", "Art - " + navPoints.get(i).getPathCoverArt());
		}

		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * AsyncTask for searching for the book content depending on the query.
	 */
	private class SearchTask extends AsyncTask<String, Void, Void> {

		/**
		 * Empties the result collections on the UI thread before each search. It uses the same
		 * lock that doInBackground takes to add entries.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The lists are cleared on the UI thread before the background search refills
				// them, under the lock that a cancelled search still running takes to add.
				synchronized (searchChildList) {
					searchParentList.clear();
					searchChildList.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Matches the query against child titles only, ignoring case. A parent is kept when at
		 * least one child contains the query, and it maps to just those children. For example,
		 * "ch" against children "Chapter 1" and "Intro" gives that parent ["Chapter 1"]. Parents
		 * with no children never appear.
		 */
		@Override
		protected Void doInBackground(String... params) {
			String query = params[0];

			if (childChapterList != null && childChapterList.size() > 0) {
				for (int i = 0; i < navPoints.size(); i++) {

					AdvNavPoint currentParent = navPoints.get(i);

					ArrayList<AdvNavPoint> childList = childChapterList.get(currentParent);
					boolean isResultFound = false;
					if (childList != null && childList.size() > 0) {

						ArrayList<AdvNavPoint> grandChildList = new ArrayList<AdvNavPoint>();

						for (int j = 0; j < childList.size(); j++) {

							if (childList.get(j).getNavLabel().getText().getTilte().toLowerCase().contains(query.toLowerCase())) {
								grandChildList.add(childList.get(j));
								isResultFound = true;

							}
						}
						if (isResultFound) {
							// The LinkedHashMap keeps matching parents in the order of the parent
							// list. A search cancelled for a newer query adds nothing more.
							synchronized (searchChildList) {
								// Checking inside the lock makes a cancelled search stop before it
								// writes anything more.
								if (isCancelled()) {
									return null;
								}
								searchChildList.put(currentParent, grandChildList);
								searchParentList.add(currentParent);
							}
						}

					}
				}
			}
			// The adapter is built even when nothing matched, so onPostExecute can show the
			// no-content message for an empty map.
			listAdapter = new EnhanceBookSearchListAdapter((EPUBReader) getActivity(), searchChildList, EnhancedBookIndexList.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Shows the results list when the map has entries and the no-content text when it has
			// none, then attaches the new adapter.
			if (listAdapter != null) {

				if (searchChildList != null && searchChildList.size() > 0) {
					tv_no_content.setVisibility(View.GONE);
					lvSearchResult.setVisibility(View.VISIBLE);
				} else {
					tv_no_content.setVisibility(View.VISIBLE);
					lvSearchResult.setVisibility(View.GONE);
				}
				
				lvSearchResult.setAdapter(listAdapter);

			}

		}
	}

	/**
	 * The WebViewLoadListener callbacks below do nothing in this fragment.
	 */
	@Override
	public void onLoadWebviewForTOCItem(TOCItem item) {

	}

	@Override
	public void onLoadWebviewWithAnchorLink(String url) {

	}

	@Override
	public void onLoadWebviewWithNBHNavigation(String url) {

	}

	@Override
	public void onLoadWebViewForSpineNavigation() {

	}

	@Override
	public void onLoadWebViewSetting() {

	}
}
