/*
 * Lists the bookmarks of the book named by the "bookid" intent extra through a
 * BookmarksPDFAdapter. The edit button switches between normal mode and an edit mode that shows
 * delete icons, and that mode survives a configuration change via MyBackup. In normal mode a row
 * tap turns the row's label into a page number and sets the static bookmarkFlag. A BookmarksDAO
 * lives from onStart to onPause; the adapter's database is closed in onPause and onStop.
 */
package com.zendanor.bowker.android;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.bowker.android.adapter.BookmarksPDFAdapter;
import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.bowker.android.db_client.BookmarksHelper;
import com.zendanor.bowker.android.reader.common.Utility;
import com.zendanor.ebindia.android.journal.R;

public class BookmarkActivity extends Activity {
	BookmarksPDFAdapter bookmarksAdapter;

	private BookmarksDAO datasource;

	private Cursor bookmarkCursor;

	private BookmarksHelper bookmarkHelper;

	private Button btnEdit, btnAdd;

	private boolean mShowIcon = false;

	/**
	 * Static, so it is shared by all instances and outlives this activity; only ever set to true
	 * here.
	 */
	public static boolean bookmarkFlag = false;

	/**
	 * 0 means edit mode is on; -1 means it is off.
	 */
	private int mEditButtonClicked = -1;

	public ListView mList;

	private String bookid;

	private TextView bookmark_textview_head;

	/**
	 * In edit mode the button offers to finish ("done" on the delete background); otherwise it
	 * offers "delete" with the normal selector.
	 */
	private void changeButtonText(int mEditButtonClicked) {
		if (mEditButtonClicked == 0) {
			btnEdit.setText(R.string.btn_txt_done);

			btnEdit.setBackgroundResource(R.drawable.delete_button_bg);
		} else {
			btnEdit.setText(R.string.btn_txt_delete);

			btnEdit.setBackgroundResource(com.zendanor.elsapac.android.ebookstore.R.drawable.store_button_selector_bookmark);
		}
	}

	/**
	 * Clears the adapter's visible holder along with the new icon flag before
	 * notifyDataSetChanged, so every row redraws in the new mode.
	 */
	private void refreshList(boolean mShowIcon, ListView list) {
		bookmarksAdapter.setImgDelete(mShowIcon);
		bookmarksAdapter.setVisibleHolder(null);
		bookmarksAdapter.setList(list);
		bookmarksAdapter.notifyDataSetChanged();
	}

	int toChildIndex(int position, ListView list) {
		// Converts an adapter position to an index among the currently created child views: first
		// visible 10, no headers, position 12 gives child 2. Returns -1 when the row is off
		// screen.
		int childIndex = position - (list.getFirstVisiblePosition() - list.getHeaderViewsCount());
		if (childIndex >= 0 && childIndex < list.getChildCount()) {
			return childIndex;
		}
		Log.w("BookmarkActivity",
				"Unable to get view for desired position, because " + "it's not being displayed on screen.");
		return -1;
	}

	/**
	 * childIndex must name a visible child. With keepOffset false the first five characters of the
	 * label are dropped, leaving the page part that the click handler parses.
	 */
	String getBookmarkText(int childIndex, boolean keepOffset) {
		View view = mList.getChildAt(childIndex);
		TextView headlineTextView = (TextView) view.findViewById(R.id.bookmark_text);
		String bookmarkName = (String) headlineTextView.getText();
		if (!keepOffset) {
			bookmarkName = bookmarkName.substring(5);
		}
		return bookmarkName;
	}

	void markBookmarkFlag(int position) {

		bookmarkFlag = true;

	}

	public void onClick(View v) {
		if (v.getId() == R.id.edit_bookmarks) {
			if (mEditButtonClicked != 0) {
				mEditButtonClicked = 0;
				mShowIcon = true;
			} else {
				mEditButtonClicked = -1;
				mShowIcon = false;
			}
			changeButtonText(mEditButtonClicked);
			refreshList(mShowIcon, mList);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bookmarks);
		btnEdit = (Button) findViewById(R.id.edit_bookmarks);
		bookmark_textview_head = (TextView) findViewById(R.id.bookmark_textview_head);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/roboto_bold.ttf");
		bookmark_textview_head.setTypeface(font);
		mList = (ListView) findViewById(android.R.id.list);
		bookid = getIntent().getExtras().getString("bookid");

		// Non-null only when recreated after a configuration change; then the saved mode and
		// holder are restored and the button text set to match. On a fresh start the button keeps
		// its layout text.
		MyBackup data = (MyBackup) getLastNonConfigurationInstance();

		if (data != null) {

			mShowIcon = data.getShowIcon();

			bookmarksAdapter = new BookmarksPDFAdapter(this, mShowIcon, bookid);

			bookmarksAdapter.setVisibleHolder(data.getBackupHolder());

			bookmarksAdapter.setList(mList);

			mEditButtonClicked = data.editButtonClicked;

			changeButtonText(mEditButtonClicked);

		} else {

			bookmarksAdapter = new BookmarksPDFAdapter(this, bookid);
		}

		mList.setAdapter(bookmarksAdapter);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Taps are handled only outside edit mode.
				if (mEditButtonClicked != 0) {

					int childIndexToBookmarkClicked = toChildIndex(position, mList);

					String pageText = getBookmarkText(childIndexToBookmarkClicked, false);
					// Cover rows carry no number, so both cover labels map to page 0 before
					// parsing; any other non-numeric label throws NumberFormatException.
					if (pageText.equalsIgnoreCase("Cover ")) {
						pageText = "0";
					} else if (pageText.equalsIgnoreCase("Page Cover ")) {
						pageText = "0";
					}
					markBookmarkFlag(Integer.parseInt(pageText.toString()));
					if (Logger.isDebugLevel()) {
						Log.i("BookmarkActivity", "List Has been clicked");
					}

				}

			}
		});
		Utility.setBrightness(this, getIntent());
	}

	@Override
	protected void onDestroy() {
		ActivityCompat.invalidateOptionsMenu(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (Logger.isDebugLevel()) {
			Log.i("BookmarkActivity", "onPause is called");
		}
		// datasource is created in onStart, which runs before onPause, so it is set here.
		datasource.close();

		bookmarksAdapter.closeDatabase();

		super.onPause();
	}

	@Override
	protected void onResume() {
		if (Logger.isDebugLevel()) {
			Log.i("BookmarkActivity", "onResume is called");
		}
		super.onResume();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		super.onRetainNonConfigurationInstance();

		MyBackup myBackup = new MyBackup();

		// Saves the current mode and adapter holder so onCreate can restore them after the
		// activity is recreated.
		myBackup.saveState(mShowIcon, bookmarksAdapter.getVisibleHolder(), mList, mEditButtonClicked);

		return myBackup;

	}

	@Override
	protected void onStart() {
		datasource = new BookmarksDAO(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (Logger.isDebugLevel()) {
			Log.i("BookmarkActivity", "onStop is called");
		}
		bookmarksAdapter.closeDatabase();
		super.onStop();
	}

	class MyBackup {
		Boolean showIcon = false;
		Object backupHolder;
		ListView list;
		int editButtonClicked = -1;

		MyBackup saveState(boolean showIcon, Object backupHolder, ListView list, int editButtonClicked) {
			this.showIcon = showIcon;
			this.backupHolder = backupHolder;
			this.list = list;
			this.editButtonClicked = editButtonClicked;
			return this;
		}

		public Boolean getShowIcon() {
			return showIcon;
		}

		public Object getBackupHolder() {
			return backupHolder;
		}
	}

}
