/*
 * Shows highlights, notes and bookmarks as three tabs of a TabHost in a centred, wrap-content
 * dialog window that fades in. Each tab's content is a separate activity launched with the bookid
 * extra copied from this activity's intent. A configuration change finishes the activity rather
 * than rebuilding it. The static setEpubSelectionListener passes one listener on to all three tab
 * activity classes.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;

/**
 * 
 * File in a tab based view with three tabs (Highlights, Notes and
 * Bookmarks)
 * 
 */
public class NotebookTabActivity extends TabActivity {

	/**
	 * Each name serves as both the tab tag and its indicator label.
	 */
	private static final String H_LIST = "Highlights";

	private static final String N_LIST = "Notes";

	private static final String B_LIST = "Bookmarks";

	/**
	 * Written directly into each tab view's layout params, so these are pixels and 45 is not
	 * scaled for screen density.
	 */
	private static int H_height = 45;

	private static int N_height = 45;

	private static int B_height = 45;

	/**
	 * Static so that other classes can reach it through getHeaderFooterView; each onCreate
	 * replaces it.
	 */
	private static TabHeaderFooterView mHeaderFooterView;
	private AlphaAnimation appear;

	public static TabHeaderFooterView getHeaderFooterView() {
		return mHeaderFooterView;
	}

	public static void setEpubSelectionListener(EpubSelectionListener listener) {
		NoteActivity.setEpubSelectionListener(listener);
		HighlightActivity.setEpubSelectionListener(listener);
		BookmarkList.setEpubSelectionListener(listener);
	}

	/**
	 * Finishes instead of laying out again, so rotating the device closes this dialog.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.debug(getClass(), "onConfigurationChanged::");
		super.onConfigurationChanged(newConfig);
		this.finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Fades the layout from 30% to full opacity over 1500 ms and holds the final state.
		appear = new AlphaAnimation(0.3f, 1.0f);
		appear.setDuration(1500);
		appear.setFillAfter(true);
		// Set before super.onCreate so the theme applies when the window and its views are
		// created.
		setTheme(R.style.NoteBookDialog);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);
		View coordinateLayout = (View) findViewById(R.id.tab_main_layout);
		coordinateLayout.setAnimation(appear);
		mHeaderFooterView = new TabHeaderFooterView(coordinateLayout);
		// A transparent background and wrap-content size let the centred window show as a dialog
		// over the screen beneath it.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		getWindow().setGravity(Gravity.CENTER);
		TabHost tabHost = getTabHost();

		// Tab for Highlights
		Intent highlightIntent = new Intent()
				.setClass(this, HighlightActivity.class);
		highlightIntent.putExtra("bookid", getIntent()
				.getStringExtra("bookid"));

		TabSpec highlightSpec = tabHost.newTabSpec(H_LIST);
		highlightSpec.setIndicator(H_LIST);
		highlightSpec.setContent(highlightIntent);
		tabHost.getTabWidget().setStripEnabled(true);
		tabHost.addTab(highlightSpec);
		// Child 0 is this tab because tab views are indexed in the order they are added; the same
		// holds for 1 and 2 below.
		tabHost.getTabWidget().getChildAt(0)
				.setBackgroundColor(getResources().getColor(R.color.Notebook_background));
		

		// Tab for Notes
		Intent notesIntent = new Intent().setClass(this, NoteActivity.class);
		notesIntent.putExtra("bookid", getIntent().getStringExtra("bookid"));
		TabSpec notesSpec = tabHost.newTabSpec(N_LIST);
		notesSpec.setIndicator(N_LIST);
		notesSpec.setContent(notesIntent);
		tabHost.getTabWidget().setStripEnabled(true);
		tabHost.addTab(notesSpec);
		tabHost.getTabWidget().getChildAt(1)
				.setBackgroundColor(getResources().getColor(R.color.Notebook_background));
		

		// Bookmark list Intent
		Intent bookmarkIntent = new Intent().setClass(NotebookTabActivity.this,
				BookmarkList.class);
		bookmarkIntent.putExtra("bookid", getIntent()
				.getStringExtra("bookid"));
		TabSpec bookmarkSpec = tabHost.newTabSpec(B_LIST);
		bookmarkSpec.setIndicator(B_LIST);
		bookmarkSpec.setContent(bookmarkIntent);
		tabHost.getTabWidget().setStripEnabled(true);
		tabHost.addTab(bookmarkSpec);
		tabHost.getTabWidget().getChildAt(2)
				.setBackgroundColor(getResources().getColor(R.color.Notebook_background));

		tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = H_height;
		tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = N_height;
		tabHost.getTabWidget().getChildAt(2).getLayoutParams().height = B_height;

	}

}
