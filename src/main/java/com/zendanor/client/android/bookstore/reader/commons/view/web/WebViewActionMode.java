/*
 * An ActionMode callback for text selection in the reader's web view. Creating the mode inflates a
 * menu: the color item makes a highlight and shows the highlight popup, and the second item opens
 * the note display. The mode's tag is set to true on create and false on destroy, and isEnable
 * follows it. This lets finishActionMode end only a mode that is still active. Focus handling on
 * destroy depends on the API level.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;

@TargetApi(11)
public class WebViewActionMode implements ActionMode.Callback {



	private ActionMode mWebviewActionMode;
	public boolean isEnable=false;
	private EPUBReader reader;

	public WebViewActionMode(EPUBReader reader) {
		this.reader = reader;
		reader.getWindowManager().getDefaultDisplay();
	}
	
	@SuppressLint("NewApi")
	public void finishActionMode(){
			if(mWebviewActionMode!=null ){
		// The tag is always a Boolean set by this callback, so the cast is sound for modes created
		// here.
		if((Boolean)mWebviewActionMode.getTag()){
			mWebviewActionMode.finish();
		}
			}
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		try {
			if(item.getItemId() == R.id.color_icon) {
				reader.mWebViewFragment.mWebview.makeHilight();


				reader.mHighlightUIHelper.showHighlightPopView(null);

			}  else if(item.getItemId() == R.id.action2) {
				reader.mHighlightAndNotesHelper.noteDisplay(null, false);

			} 
			// Below API 19, and only on non-Amazon devices, the mode ends after a click. Otherwise
			// the selection bar stays open. Exceptions are printed and false is returned in every
			// case.
			if(!hasKitkat() && !Build.MANUFACTURER.equals("Amazon")) {
					mode.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		isEnable=true;
			mode.setTag(true);
		mode.setTitle(reader.getResources().getString(R.string.text_selection));
	    mWebviewActionMode = mode;
		reader.getMenuInflater().inflate(R.menu.webview_action_menu, menu);
		return true;
	}
	
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean hasKitkat(){
	    return Build.VERSION.SDK_INT >= 19;
	}
	
	public static boolean hasMarshmellow(){
	    return Build.VERSION.SDK_INT >= 23;
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Below API 23 focus is cleared from the web view, while from API 23 the view is only made
		// focusable.
		if (!hasMarshmellow()) { reader.mWebViewFragment.mWebview.clearFocus(); } else { 
				reader.mWebViewFragment.mWebview.setFocusable(true); }
		isEnable = false;
		mode.setTag(false);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return true;
	}




}
