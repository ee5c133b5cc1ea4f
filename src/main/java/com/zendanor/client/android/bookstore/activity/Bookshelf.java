/*
 * Bookshelf screen that pages through the user's items in a MultiPageListView through a
 * BookshelfAdapter, which holds the current page, offset and sort or search state. Arrow and
 * navigator clicks move the adapter one page, then updateNavigationStatus rewrites the "first -
 * last of total" line and setNavigation updates the arrows. The action bar adds category, sort,
 * search and sync. When a server timestamp is stored, each onResume compares the device clock with
 * it and with the last close time. A gap of more than 12 hours sets isDeviceSettingChanged and
 * shows an alert whose OK rebuilds the adapter with that flag. onStop records the close time only
 * while the flag is clear.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.adapters.BookshelfAdapter;
import com.zendanor.client.android.bookstore.reader.activity.PermissionsUtil;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bookstore.view.MultiPageListView;
import com.zendanor.elsapac.android.ebookstore.R;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

public class Bookshelf extends BaseActivity {
	

	private ImageView bookshelfArrowleft,bookshelfArrowright;
	private MultiPageListView listView;
	private BookshelfAdapter baseAdapter;
	private FrameLayout storeBorderLayout;
	private FrameLayout bookshelfBorderLayout;
	private ImageView storeButtonImage;
	private ImageView bookshelfButtonImage;
	private TextView navigationStatus;
	private TextView navigationStatus2;
	private RelativeLayout bookshelfLayout;
	private RelativeLayout storeLayout;
	private View mLayout;
	private ImageView bookshelfArrowImage;
	private ImageView bookshelf_banner;
	private Activity activity;
	public PermissionsUtil permission;
	private SharedPreferences mDownloadUrlPreferences;
	private GoogleVersionPreferences mVersionPreferences;
	private AlertDialog deviceSettingChangedAlterDialog;
	/**
	 * True after the clock check fails; passed to new adapters, and it stops onStop from saving a
	 * close time. It goes back to false when the clock check passes.
	 */
	private boolean isDeviceSettingChanged = false;
	// The isDeviceSettingChanged value the current adapter was built with
	private boolean adapterDeviceSettingChanged = false;
	/**
	 * Swipe limits in pixels, scaled from density-independent values at the end of
	 * createView(Bundle).
	 */
	private int REL_SWIPE_MIN_DISTANCE;
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_THRESHOLD_VELOCITY;
	WindowManager.LayoutParams layoutParams;
	// Set when a search query is submitted from the action bar
	boolean searchSubmitted;

	/**
	 * Creates the starting point of bookshelf.
	 */
	public void createView() {
		// Called from createView(Bundle) just before setNavigation; puts the current category back
		// in the header and starts with the left arrow disabled and dimmed to alpha 50 on
		// ImageView's 0-255 scale.
		navigationStatus.setText(categoryName);
		dialogPending = false;		
		bookshelfArrowleft.setEnabled(false);
		bookshelfArrowleft.setAlpha(50);
	}

	@Override
	protected void createView(final Bundle savedInstanceState) {
		
		setContentView(R.layout.mybookshelf);
        mDownloadUrlPreferences = getSharedPreferences("pending_download_url",
				MODE_PRIVATE);
		mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
		activity = this;
		permission = new PermissionsUtil(this,this);
		// Kept so restoreState can change the screen brightness on this same attributes object and
		// reapply it to the window.
		layoutParams =  this.getWindow().getAttributes();
		//Prepare for navigation status text 
		navigationStatus = (TextView) findViewById(R.id.store_navigator_text1);
		navigationStatus.setText(categoryName);
		navigationStatus2 = (TextView) findViewById(R.id.store_navigator_text2);
		
		bookshelfLayout = (RelativeLayout)findViewById(R.id.bookshelf_button_layout);
		bookshelfBorderLayout = (FrameLayout)findViewById(R.id.bookshelf_button_border);
		bookshelf_banner = (ImageView)findViewById(R.id.store_header_banner);
		// The same getonbookshelf flag also picks between the two menu resources in
		// onCreateOptionsMenu.
		if(!mVersionPreferences.getonbookshelf()){
			bookshelf_banner.setVisibility(View.GONE);
		}
		bookshelfArrowImage = (ImageView)findViewById(R.id.bookshelf_button_arrowimage);
		bookshelfButtonImage = (ImageView)findViewById(R.id.bookshelf_button_imageview);
		//left arrow
		bookshelfArrowleft = (ImageView) findViewById(R.id.store_page_leftnavigator);
		setLeftArrow(bookshelfArrowleft);
		//right arrow
		bookshelfArrowright = (ImageView) findViewById(R.id.store_page_rightnavigator);	
		setRightArrow(bookshelfArrowright);
		
		storeLayout = (RelativeLayout)findViewById(R.id.store_button_layout);
		storeBorderLayout = (FrameLayout)findViewById(R.id.store_button_border);
		storeButtonImage = (ImageView)findViewById(R.id.store_button_imageview);


		listView = (MultiPageListView) findViewById(R.id.mybookhelf_listview);

		// An adapter that already exists keeps its page and search state and only takes the new
		// page geometry. A new one records the flag it was built with, so refreshView can tell
		// when a rebuild is needed.
		if (baseAdapter == null) {
			baseAdapter = new BookshelfAdapter(activity, this, client, listView.getPageItemCount(),
					listView.getPageColumnCount(), listView.getMaxRowHeight(),isDeviceSettingChanged);
			adapterDeviceSettingChanged = isDeviceSettingChanged;
			setAdapter(baseAdapter);
		} else {
			baseAdapter.update(listView.getPageItemCount(), listView.getPageColumnCount(),
					listView.getMaxRowHeight());
		}
		listView.setAdapter(baseAdapter);
		listView.setSmoothScrollbarEnabled(true);
		listView.setAnimationCacheEnabled(false);
		listView.setBackgroundColor(Color.WHITE);
		updateNavigationStatus();	
		
		createView();
		setNavigation();
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	    int dpi = displayMetrics.densityDpi;
	
	    // Converts dp to pixels as dp * dpi / 160, rounded by adding 0.5 before truncating. At 320
	    // dpi, 120 dp gives 240.5, so 240 px; 250 and 200 dp give 500 and 400.
	    REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dpi / 160.0f + 0.5);
	    REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dpi / 160.0f + 0.5);
	    REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dpi / 160.0f + 0.5);
	}
	
	@Override
	public void deleteDownloaded(){
		baseAdapter.deleteDownloadedItem();
	}

    @Override
	public void expandGroupEvent(int groupPosition, boolean isExpanded) {
			// Toggles the category group: an expanded one collapses and a collapsed one expands.
			if (isExpanded) {
				categoryList.collapseGroup(groupPosition);
			} else {
				categoryList.expandGroup(groupPosition);
			}
	}

	@Override
	public void handleClickEvents(View arg0) {
		
		switch (arg0.getId()) {
		// Bookshelf Button
		case R.id.bookshelf_button_imageview:
		case R.id.bookshelf_button_border:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Start the bookshelf activity ="+arg0.getId()); //$NON-NLS-1$
			}
			// Store Button images and layout
			storeButtonImage.setImageResource(R.drawable.button_store_normal);
			storeBorderLayout.setBackgroundResource(com.zendanor.ebindia.android.journal.R.drawable.button_bg);
			storeLayout.setSelected(false);
			// Bookshelf Button images and layout
			bookshelfArrowImage.setVisibility(View.VISIBLE);
			bookshelfButtonImage.setImageResource(R.drawable.button_bookshelf_highlighted);
			bookshelfBorderLayout.setBackgroundResource(R.drawable.button_bg_white);
			bookshelfLayout.setSelected(true);	
			break;
		// Store Button
		case R.id.store_button_imageview:
		case R.id.store_button_border:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Show Bookinfo dialog =" + arg0.getId()); //$NON-NLS-1$
			}
			// Store Button images and layout
			storeButtonImage.setImageResource(R.drawable.button_store_normal);
			storeBorderLayout.setBackgroundResource(com.zendanor.ebindia.android.journal.R.drawable.button_bg);
			storeLayout.setSelected(true);
			// Bookshelf Button images and layout
			bookshelfArrowImage.setVisibility(View.VISIBLE);
			bookshelfBorderLayout.setBackgroundResource(com.zendanor.ebindia.android.journal.R.drawable.button_bg_highlighted);
			bookshelfButtonImage.setImageResource(R.drawable.button_bookshelf_highlighted);
			bookshelfLayout.setSelected(true);
			Intent intent = new Intent(this,StoreHome.class);
			startActivity(intent);
			pause();
			
			break;
		// Leftarrow button
		case R.id.leftarrow:
		case R.id.store_navigator_text1:
		case R.id.store_page_leftnavigator:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), " Scroll to previous page  ="+arg0.getId()); //$NON-NLS-1$
			}
			// The adapter moves first, so the status and the arrow state read the new page.
			baseAdapter.movePrevious();
			updateNavigationStatus();		
			setNavigation();
			
			break;
		// Rightarrow button
		case R.id.rightarrow:
		case R.id.store_navigator_text2:
		case R.id.store_page_rightnavigator:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), " Scroll to next page  ="+arg0.getId()); //$NON-NLS-1$
			}
			
			baseAdapter.moveNext();
			
			updateNavigationStatus();
			setNavigation();
			break;
		case R.id.store_category_button:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Category Button clicked ="+arg0.getId()); //$NON-NLS-1$
			}
			showDialog(FullScreenDialog.DOWNLOAD_CATEGORY);
			break;

		default:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "onClick id="+arg0.getId()); //$NON-NLS-1$
			}
		}
	}

	@Override
	protected void releaseViews() {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "destroyView method -");
		}
		
		// Reports RESULT_OK to the caller as the views are released; onBackPressed does the same.
		setResult(RESULT_OK);
	}

	@Override
	protected void restoreState() {
		SharedPreferences settings = context
				.getSharedPreferences("account", Activity.MODE_PRIVATE); //$NON-NLS-1$	
		Editor editor = settings.edit();
		// First-run flag: it is cleared and applied before the account dialog is shown, so the
		// dialog appears only on the first restore after the flag was set.
		boolean isFTEXECUTION = settings.getBoolean(bookshelfBool, false);
		if(isFTEXECUTION){
			editor.putBoolean(bookshelfBool, false);
			editor.apply();
			SplashScreen.mPresentActivity = "BookshelfRecyclerActivity";
			showDialog(FullScreenDialog.SCREEN_ACCOUNT);
		}

		// The brightness saved for the reader is applied to this window as well, through the
		// attributes captured in createView(Bundle).
		layoutParams.screenBrightness=mVersionPreferences.getReaderBrightness();
		this.getWindow().setAttributes(layoutParams);
		adapter.refreshPage();
        // Starts the analytics session that onStop ends.
        FlurryImpl.startFlurry(this);
	}

	@Override
	public void moveToTop() {
		listView.setSelectionAfterHeaderView();

	}

    @Override
    public void onBackPressed() {

    	setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Inflate the menu; this adds items to the action bar if it is present.
		if(!mVersionPreferences.getonbookshelf()){
			inflater.inflate(R.menu.shelfmenu_cp, menu);
		}
		else{
			inflater.inflate(R.menu.shelfmenu, menu);
		}
		SearchManager searchManager =  (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// The action-bar SearchView is wired only on API 11 and up. Older versions reach search
		// through onSearchRequested in onOptionsItemSelected instead.
		if(AndroidVersion.getVersion()>=11){
			SearchView searchView=null;
			searchView = (SearchView)menu.findItem(R.id.search_icon_new_shelf).getActionView();
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
			searchView.setSubmitButtonEnabled(true);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				
				@Override
				public boolean onQueryTextSubmit(String arg0) {
					// Returning false leaves the SearchView's own submit handling in place, which
					// sends the query as a search intent built from the searchable info.
					// searchSubmitted lets updateNavigationStatus fall back to all items when that
					// search finds nothing.
					menu.findItem(R.id.search_icon_new_shelf).collapseActionView();
					System.out.println("onKeyeS***");
					searchSubmitted = true;
					return false;
				}
				
				@Override
				public boolean onQueryTextChange(String arg0) {
					return false;
				}
			});
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.category_icon_new_shelf:
			showDialog(FullScreenDialog.SCREEN_CATEGORY);
			updateNavigationStatus();
			return true;
		case R.id.sort_icon_new_shelf:
			showDialog(FullScreenDialog.SCREEN_SORT);
			return true;
		case R.id.search_icon_new_shelf:
			if(Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Search Button clicked ="); //$NON-NLS-1$
			}	
			if(AndroidVersion.getVersion() < 11){
				onSearchRequested();
			}				
			return true;
		case R.id.shelf_sync:
			// Sync needs a connection: when offline, the network alert is shown instead of opening
			// SyncNotificationActivity.
			if(!isOnline()) {	
				showAlert(
						getResources().getString(
								com.zendanor.audioebookreader.R.string.network_not_available),
						getResources().getString(com.zendanor.audioebookreader.R.string.network));
			} else {
				Intent intent = new Intent(this, com.zendanor.client.android.bookstore.activity.SyncNotificationActivity.class);
				startActivity(intent);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
    }


	
	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// Runs the clock check on every resume. When a server timestamp is stored and the check
		// passes, this also reloads or rebuilds the list.
		verifyDeviceSettingChanged();
	}
	
	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if(Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onNewIntent method -" + intent.getAction());
		}
		super.onNewIntent(intent);
		// For search results the header shows the "all" string, then ">>" and the raw query. If
		// the header was never looked up, it is found now and shows only the query.
		if(Intent.ACTION_SEARCH.equalsIgnoreCase(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			if(navigationStatus != null) {
				navigationStatus.setText(getResources().getString(com.zendanor.ebindia.android.journal.R.string.all) + ">>" + query);
			} else {
				navigationStatus = (TextView) findViewById(R.id.store_navigator_text1);
				navigationStatus.setText(query);
			}

			// Single quotes are doubled, so O'Brien becomes O''Brien, the form SQL uses inside a
			// quoted literal; the header above keeps the unescaped text.
			query = query.replace("'", "''");
			// The search restarts from page 1 at offset 0 before the adapter re-queries.
			baseAdapter.setCurrentPage(1);
			baseAdapter.setOffSet(0);
			// sort by search query
			baseAdapter.sortBy(3,query);
			updateNavigationStatus();
			setNavigation();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
        FlurryImpl.endFlurry(this);
        // No close time is saved while the clock is flagged, so the stored reference stays one
        // recorded while the flag was clear.
        if(!isDeviceSettingChanged){
        	saveLastClosedDeviceTime();
        }
	}


	@Override
	public void onTotalChanged(int total) {
	}


	@Override
	public void onViewClick(View view) {
		super.onViewClick(view);
      
	}

	@Override
	public void pause() {
		// Finishes the activity; the store button calls this right after starting StoreHome.
		finish();
	}
	
	@Override
	public void setConnectionAlert() {
		// Warns only when nothing is stored locally (no shelf items and no catalogs) and the
		// device is offline.
		if(client.getBookShelfItemsCount() == 0 && client.getCatalogsCount() == 0 && !isOnline()) {
			showAlert(getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available),getResources().getString(com.zendanor.audioebookreader.R.string.network));
		}
	}

	/**
	 * Display alert message
	 * 
	 * @param msg
	 *            to show
	 */
	@Override
	public void showAlert(String msg,String title) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setIcon(com.zendanor.audioebookreader.R.drawable.ic_dialog_alert)
				.setTitle(title).setMessage(msg).setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {			
												@Override
												public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
												}
											}).setCancelable(false);
		
		BaseActivity.doKeepDialog(alertDialog.show());		
	}
	public void showAlertMessage(String msg,String title) {
		  AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(msg).setCancelable(false).setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,	new DialogInterface.OnClickListener() {																						
					@Override
					public void onClick(DialogInterface dialog,	int which) {
					    // OK deletes every item the adapter has marked, then clears the marks.
					    // Cancel only clears them, so marks never carry into the next prompt.
					    client.deleteBook(baseAdapter.getMarkedDeleteItems());
						baseAdapter.getMarkedDeleteItems().clear();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.txt_cancle,new DialogInterface.OnClickListener() {														
										@Override
										public void onClick(DialogInterface dialog,	int which) {
											dialog.dismiss();
											baseAdapter.getMarkedDeleteItems().clear();
										}
							 	 	});
				AlertDialog alert = builder.create();
				alert.show();
			}

	@Override
	public void updateNavigationStatus() {
		int firstPosition = baseAdapter.getFirstPosition();
		int lastPosition = baseAdapter.getLastPosition();
		int totalItems = baseAdapter.getTotalItemsCount();
		
		// With first 1, last 12 and total 40 this builds "1 - 12 <of> 40 ", using the "of" string
		// resource.
		String status = firstPosition + " - " + lastPosition + " " + getResources().getString(R.string.of) + " "
					            + totalItems + " ";
		if (baseAdapter.getTotalItemsCount() != 0 ) {
			navigationStatus2.setText(status);
			// Results exist, so any pending search fallback is cancelled.
			searchSubmitted = false;
		}
		else {
			navigationStatus2.setText(R.string.txt_showing);
			if(searchSubmitted) {
				// no search results: fall back to all items
				searchSubmitted = false;				
				categoryName = " "+getResources().getString(com.zendanor.ebindia.android.journal.R.string.all);				
				// Resets the inherited adapter to offset 0 and sort mode 0 with no query under the
				// current sort order, then refreshes the status and arrows for the new totals.
				adapter.setOffSet(0);
				adapter.sortBy(0, null, currentSortOrder);
				navigationStatus.setText(categoryName);
				updateNavigationStatus();
				setNavigation();
				Toast.makeText(getApplicationContext(), R.string.search_results_not_found, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void updateUserNameAfterLogOut() {
		
	}

	public void verifyDeviceSettingChanged() {
		long deviceCloserTimeStamp = preferences
				.getLong("CloseDeviceTimeStamp", 0);
		String tokenTime = preferences.getString("ServerTimeStamp", "");

		long currentDevicetime = System.currentTimeMillis();
		long tokenTimeInmilliSecond, lastSyncInmilliSecond;
		// With no server timestamp stored nothing is checked, and the flag and the list are left
		// as they are.
		if (tokenTime != null && tokenTime.length() > 0) {

			// ServerTimeStamp is stored in seconds and converted to milliseconds.
			tokenTimeInmilliSecond = Long.parseLong(tokenTime) * 1000;

			// The accepted window is 12 hours (43,200,000 ms) on each side of the server time.
			// With server time T, a device time of T + 13 h fails.
			long tokenStartTime = tokenTimeInmilliSecond - (12 * 60 * 60 * 1000);
			long tokenEndTime = tokenTimeInmilliSecond + (12 * 60 * 60 * 1000);

			if ((currentDevicetime < tokenStartTime) || (currentDevicetime > tokenEndTime)) {
				showDeviceSettingChangedAlert();
			} else {

				// No close time has been saved yet, so only the server check applies: the flag is
				// cleared and the list refreshed.
				if (deviceCloserTimeStamp == 0) {
					isDeviceSettingChanged = false;
					refreshView();
					return;
				}
				lastSyncInmilliSecond = deviceCloserTimeStamp ;

				long lastSyncStartTime = lastSyncInmilliSecond
						- (12 * 60 * 60 * 1000);

				// A second window runs 12 hours on each side of the last close time. Closing at C
				// and resuming at C + 13 h shows the alert even when the server check passed.
				if ((lastSyncInmilliSecond + (12 * 60 * 60 * 1000)) < currentDevicetime 
						|| (currentDevicetime < lastSyncStartTime)) {
					showDeviceSettingChangedAlert();
				} else {
					isDeviceSettingChanged = false;
					refreshView();
				}

			}

		}

	}
	
	public void showDeviceSettingChangedAlert() {
		
		// Set before the dialog, so onStop skips saving a close time even while the alert is still
		// up.
		isDeviceSettingChanged = true;
		
		// Only one alert is kept: an earlier one still showing is dismissed before a new one is
		// built.
		if(deviceSettingChangedAlterDialog != null && deviceSettingChangedAlterDialog.isShowing()) {
			deviceSettingChangedAlterDialog.dismiss();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(context.getResources().getString(R.string.device_time_altered));
		
		builder.setMessage(context.getResources().getString(R.string.device_time_altered_msg))
		.setCancelable(false)
		.setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
				new DialogInterface.OnClickListener() {

					public void onClick(
							DialogInterface dialog, int which) {
					
						dialog.dismiss();
						// If the adapter was built with the flag clear, refreshView now sees a
						// different flag and builds a new adapter with it set.
						refreshView();
					
					}
				});
		deviceSettingChangedAlterDialog = builder.create();
		deviceSettingChangedAlterDialog.show();
		
	}
	
	
	private void refreshView() {
		
		// When the isDeviceSettingChanged value differs from the one the current adapter was
		// built with, builds a new adapter so the value passed to the constructor takes effect.
		// Otherwise the current page is reloaded, keeping the page and search state.
		if (baseAdapter != null && adapterDeviceSettingChanged == isDeviceSettingChanged) {
			baseAdapter.refreshPage();
			updateNavigationStatus();
			setNavigation();
			return;
		}
		baseAdapter = new BookshelfAdapter(activity, this, client, listView.getPageItemCount(),
				listView.getPageColumnCount(), listView.getMaxRowHeight(),isDeviceSettingChanged);
		adapterDeviceSettingChanged = isDeviceSettingChanged;
		setAdapter(baseAdapter);
		listView.setAdapter(baseAdapter);
		// A new adapter starts without the search label, so the header returns to the category
		// name.
		navigationStatus.setText(categoryName);
		updateNavigationStatus();
		setNavigation();
    
	}

}
