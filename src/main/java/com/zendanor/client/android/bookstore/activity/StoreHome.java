/*
 * Runs the store home screen, which shows a paged grid of catalog items through a CatalogsAdapter
 * bound to a MultiPageListView, with a "first - last of total" status line and left and right
 * arrows that step the adapter's page. Menu items and click handlers lead to the category, sort,
 * search and info dialogs, the bookshelf screens, sign-in, or the sync screen. createView(Bundle)
 * builds the views and the adapter. restoreState then applies the stored reader brightness and may
 * open a remembered book in the reader after a delay. A receiver registered in onResume and
 * unregistered in onPause opens the bookshelf on a refresh broadcast, and
 * verifyDeviceSettingChanged checks the device clock against saved server and close times.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.audioebookreader.R;
import com.zendanor.client.android.bookstore.adapters.BaseAdapter;
import com.zendanor.client.android.bookstore.adapters.CatalogsAdapter;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bookstore.view.MultiPageListView;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

public class StoreHome extends BaseActivity {
    private ImageView bookshelfArrowleft;
    private ImageView bookshelfArrowright;

    private ImageView accountButtonImage;
    Activity activity;

    private BaseAdapter baseAdapter;

    WindowManager.LayoutParams windowAttributes;


    /**
     * Set true only for the updateNavigationStatus call in onNewIntent, so an empty search result
     * can fall back to the full list with a toast.
     */
    boolean searchPending;
    /**
     * Holds the last search query; single quotes are doubled before it is passed to sortBy.
     */
    private String lastSearchFilter;
    public static int deviceWidth;
    public static int deviceHeight;
    public static String Token;
    public static boolean firstLaunch0;
    private TextView navigationStatus2;
    private ImageView storeLogo;
    /**
     * Set true when the clock check fails. It is passed into every new CatalogsAdapter and stops
     * onStop from saving the close time.
     */
    private boolean isDeviceSettingChanged = false;

    /**
     * Kept so that a repeat alert can dismiss the one already showing instead of stacking a
     * second.
     */
    private AlertDialog deviceSettingChangedAlterDialog;

    /**
     * Created once in createView, registered in each onResume and unregistered in each onPause.
     */
    private LoadBookshelfReceiver loadBookshelfReceiver;
    /**
     * On a refresh broadcast, stores the bookshelf flag, opens BookshelfRecyclerActivity for a
     * result (forwarding a UserName extra if the broadcast has one), then stops the login progress
     * dialog.
     */
    class LoadBookshelfReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            prefsEditor.putBoolean(bookshelfBool, true);
            // commit() writes synchronously, so the flag is stored before the bookshelf screen
            // starts.
            prefsEditor.commit();
            Intent intt = new Intent(StoreHome.this,
                    BookshelfRecyclerActivity.class);
            if (intent.hasExtra("UserName"))
                intt.putExtra("UserName",
                        intent.getExtras().getString("UserName"));
            // Request code 1 matches the check in onActivityResult, which finishes this screen
            // when the bookshelf returns RESULT_OK.
            startActivityForResult(intt, 1);
            login.stopProgressDialog();
        }
    }


    private GoogleVersionPreferences mVersionPreferences;

    /**
     * Set in createView when a stored auto-open id exists, and cleared once the delayed reader
     * launch in restoreState has run.
     */
    private boolean autoOpenEnabled;

    public static MultiPageListView pageListView;


    /**
     * Passes the shelf item's id under the catalog extra key; a null item throws on getId().
     */
    private void callReaderDirectly(ShelfItem iShelfItem) {
        Intent intent = new Intent(StoreHome.this, ReaderActivity.class);
        intent.putExtra("com.zendanor.ebindia.android.bookstore.reader.catalog", iShelfItem.getId());
        startActivity(intent);
    }

    @Override
    protected void createView(Bundle savedInstanceState) {
        if (Logger.isDebugLevel())
            Logger.debug(getClass(), "createView method -");
        setContentView(com.zendanor.elsapac.android.ebookstore.R.layout.store_home);
        activity = this;
        mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
        windowAttributes = getWindow().getAttributes();
        pageListView = (MultiPageListView) findViewById(com.zendanor.elsapac.android.ebookstore.R.id.store_home_body_grid);
        navigationStatus = (TextView) findViewById(com.zendanor.elsapac.android.ebookstore.R.id.store_navigator_text1);
        navigationStatus.setText(sortLabel);
        if (loadBookshelfReceiver == null)
            loadBookshelfReceiver = new LoadBookshelfReceiver();
        navigationStatus2 = (TextView) findViewById(com.zendanor.elsapac.android.ebookstore.R.id.store_navigator_text2);
        bookshelfArrowleft = (ImageView) findViewById(com.zendanor.elsapac.android.ebookstore.R.id.store_page_leftnavigator);
        setLeftArrow(bookshelfArrowleft);
        bookshelfArrowright = (ImageView) findViewById(com.zendanor.elsapac.android.ebookstore.R.id.store_page_rightnavigator);
        setRightArrow(bookshelfArrowright);
        accountButtonImage = (ImageView) findViewById(com.zendanor.elsapac.android.ebookstore.R.id.store_account_button);
        if (baseAdapter == null) {
            baseAdapter = new CatalogsAdapter(this, client,
                    pageListView.getPageItemCount(), pageListView.getPageColumnCount(),
                    pageListView.getMaxRowHeight(), this,isDeviceSettingChanged);
            setAdapter(baseAdapter);
        } else {
            baseAdapter.update(pageListView.getPageItemCount(), pageListView.getPageColumnCount(),
                    pageListView.getMaxRowHeight());
        }
        pageListView.setAdapter(baseAdapter);
        pageListView.setSmoothScrollbarEnabled(true);
        dialogPending = false;
        // Must follow the adapter assignment above, because the status text is read from
        // baseAdapter.
        updateNavigationStatus();
        createView();
        setNavigation();
    }

    /**
     * Resets the sort label and dialog flag, and disables and dims the left arrow. It then reloads
     * preferences. autoOpenEnabled is only ever set true here, so it stays true until the delayed
     * launch in restoreState clears it.
     */
    public void createView() {
        navigationStatus.setText(sortLabel);
        dialogPending = false;
        bookshelfArrowleft.setEnabled(false);
        bookshelfArrowleft.setAlpha(50);
        mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(StoreHome.this);
        if (mVersionPreferences.getReaderAutoPageOpen() != null) {
            autoOpenEnabled = true;
        }
    }

    @Override
    protected void releaseViews() {
    }

    @Override
    protected void restoreState() {
        // The changed layout params take effect only once they are passed back through
        // setAttributes.
        windowAttributes.screenBrightness = mVersionPreferences.getReaderBrightness();
        getWindow().setAttributes(windowAttributes);
        BaseActivity.adapter.refreshPage();
        if (autoOpenEnabled) {
            // A Handler made with no arguments posts to the calling thread's looper.
            Handler mHandler = new Handler();
            // After 5000 ms, looks up the book by its stored auto-open id and opens the reader.
            // The flag is then cleared so a later restoreState does not open it again.
            mHandler.postDelayed(new Runnable() {
                ShelfItem iShelfItem;

                @Override
                public void run() {
                    iShelfItem = client.getBookItemFromBooksTable(mVersionPreferences.getReaderAutoPageOpen());
                    callReaderDirectly(iShelfItem);
                    autoOpenEnabled = false;
                }
            }, 5000);
        }
        FlurryImpl.startFlurry(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 comes only from the broadcast receiver's bookshelf launch.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
            finish();

    }

    @Override
    public void onBackPressed() {
        BaseActivity.setAccountDialogIsVisible(false);
        Intent setIntent = new Intent(Intent.ACTION_MAIN);
        setIntent.addCategory(Intent.CATEGORY_HOME);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(setIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.zendanor.elsapac.android.ebookstore.R.menu.catalogmenu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (Logger.isDebugLevel())
            Logger.debug(getClass(), "onNewIntent method -" + intent.getAction());
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equalsIgnoreCase(intent.getAction())) {
            lastSearchFilter = intent.getStringExtra(SearchManager.QUERY);

            if (navigationStatus != null) {
                navigationStatus.setText(getResources().getString(
                        com.zendanor.ebindia.android.journal.R.string.all) + ">>" + lastSearchFilter);
            } else {
                navigationStatus = (TextView) findViewById(com.zendanor.elsapac.android.ebookstore.R.id.store_navigator_text1);
                navigationStatus.setText(lastSearchFilter);
            }
            lastSearchFilter = lastSearchFilter.replace("'", "''");
            BaseActivity.adapter.setOffSet(0);
            BaseActivity.adapter.setCurrentPage(1);
            baseAdapter.sortBy(3, lastSearchFilter);
            // True only during this call, so updateNavigationStatus can detect zero results and
            // revert to the full list. It is cleared afterwards for the case where results were
            // found.
            searchPending = true;
            updateNavigationStatus();
            searchPending = false;
            setNavigation();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {

            case com.zendanor.elsapac.android.ebookstore.R.id.category_icon_new_cat:
                showDialog(FullScreenDialog.SCREEN_CATEGORY);
                updateNavigationStatus();

                return true;

            case com.zendanor.elsapac.android.ebookstore.R.id.search_icon_new_cat:
                if (Logger.isDebugLevel()) Logger.debug(getClass(), "Search Button clicked =");
                // onSearchRequested is called only when the version is below 11; otherwise this
                // item only refreshes the status.
                if (AndroidVersion.getVersion() < 11)
                    onSearchRequested();
                updateNavigationStatus();
                return true;

            case com.zendanor.elsapac.android.ebookstore.R.id.account_icon_new_cat:
                loadOpenIDAuth();
                return true;

            case com.zendanor.elsapac.android.ebookstore.R.id.faq_cat:
                showBack = false;
                showDialog(FullScreenDialog.SCREEN_FAQ);
                return true;

            case com.zendanor.elsapac.android.ebookstore.R.id.aboutus_cat:
                showBack = false;
                showDialog(FullScreenDialog.SCREEN_ABOUT_US);
                return true;

            case com.zendanor.elsapac.android.ebookstore.R.id.sort_icon_new_cat:
                showDialog(FullScreenDialog.SCREEN_SORT);
                return true;
            case com.zendanor.elsapac.android.ebookstore.R.id.all_books_icon_new_cat:
                //We should display all the books which is available in the books table.
                sortLabel = " " + getResources().getString(com.zendanor.ebindia.android.journal.R.string.all);
                // Shows every book by resetting to offset 0 and sorting with mode 0, no filter and
                // the current sort order, then scrolling to the top.
                BaseActivity.adapter.setOffSet(0);
                BaseActivity.adapter.sortBy(0, null, currentSortOrder);
                navigationStatus.setText(sortLabel);

                updateNavigationStatus();
                setNavigation();
                moveToTop();
                return true;

            case com.zendanor.elsapac.android.ebookstore.R.id.mybookshelf_cat:
                // Routing depends on the stored IS_LOGIN string. "true" with at least one book
                // goes to BookshelfRecyclerActivity, and "false" goes to Bookshelf. Any other
                // value, including the missing default or "true" with zero books, starts sign-in
                // and stays here. For example, "true" with a count of 0 skips both branches and
                // reaches loadOpenIDAuth.
                SharedPreferences pref = getSharedPreferences("BSA_EBOOK", MODE_PRIVATE);
                String flag = pref.getString("IS_LOGIN", "");
                Intent intnt;
                //If the user is logged in and books are available in the bookshelfitems table then load the bookshelf
                if (flag.contentEquals("true") && client.getCPBooksCount() > 0) {
                    intnt = new Intent(this, BookshelfRecyclerActivity.class);
                    // Open the bookshelf
                } else if (flag.contentEquals("false")) {
                    intnt = new Intent(this, Bookshelf.class);
                } else {
                    loadOpenIDAuth();
                    return true;
                }
                startActivity(intnt);
                // Finishing after the launch keeps this screen from staying under the bookshelf.
                finish();
                return true;

            case com.zendanor.elsapac.android.ebookstore.R.id.store_home_sync:
                // When offline, shows an alert and stays; when online, opens the sync progress
                // screen.
                if (!isOnline()) {
                    showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
                    return true;
                } else {
                    startActivity(new Intent(this, SyncNotificationActivity.class));
                    return true;
                }

            default:
                return super.onOptionsItemSelected(menuItem);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregisterReceiver throws if the receiver is not registered; that exception is only
        // logged so that onPause still completes.
        try {
            unregisterReceiver(this.loadBookshelfReceiver);
        } catch (Exception e) {
            if (Logger.isErrorLevel()) Log.e("StoreHome", "unregistering of loadBookshelfReceiver got exception");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Logger.isDebugLevel())
            Log.d("Login", "onResume from Store Home:" + mAccountDialogIsVisible);

        // Registered on every resume to pair with the unregister call in onPause.
        registerReceiver(this.loadBookshelfReceiver, new IntentFilter("com.zendanor.ebindia.android.bookstore.refresh.bookshelf"));

        // If the account dialog flag is set and the client is not signed up, returns early with
        // the flag still true; otherwise it only logs.
        if (mAccountDialogIsVisible && !(client.isSignedUp())) {
            if (Logger.isDebugLevel())
                Log.d("Login", "From onResume StoreHome:::" + (mAccountDialogIsVisible && !(client.isSignedUp())));
            mAccountDialogIsVisible = true;
            return;
        } else if (!mAccountDialogIsVisible) {
            if (Logger.isDebugLevel())
                Log.d("Login", "From onResume StoreHome>>>>" + mAccountDialogIsVisible);
        }

    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }


    @Override
    protected void onStop() {
        super.onStop();
        FlurryImpl.endFlurry(this);
        // Skips saving the close time while a clock change is flagged.
        if (!isDeviceSettingChanged)
            saveLastClosedDeviceTime();
    }

    @Override
    public void pause() {

    }

    @Override
    public void onTotalChanged(int total) {

    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // The negative button has a null listener, which on an AlertDialog simply dismisses it.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(com.zendanor.elsapac.android.ebookstore.R.string.give), okListener)
                .setNegativeButton(context.getResources().getString(R.string.cancel), null)
                .create()
                .show();
    }

    /**
     * Acts only when storage permission is not granted. Phone-state permission alone never
     * triggers a prompt. Both branches request storage and phone state together with request code
     * 20 and differ only in the message shown.
     */
    public void accessPermissionone() {
        int storagePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int phoneStatePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
        System.out.println("Marshmallow1 storage = " + storagePermission + "phone = " + phoneStatePermission);
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showMessageOKCancel(context.getResources().getString(com.zendanor.elsapac.android.ebookstore.R.string.you_need_to_allow_access_to_storage), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(StoreHome.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE}, 20);
                    }
                });
            } else {
                showMessageOKCancel(context.getResources().getString(com.zendanor.elsapac.android.ebookstore.R.string.you_need_to_allow_access_to_storage_and_phone_state), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(StoreHome.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE}, 20);
                    }
                });
            }
        }

    }

    @Override
    public void expandGroupEvent(int groupPosition, boolean isExpanded) {
        // Toggles the group: an expanded group is collapsed and a collapsed one expanded.
        if (isExpanded)
            BaseActivity.categoryList.collapseGroup(groupPosition);
        else
            BaseActivity.categoryList.expandGroup(groupPosition);
    }




    @Override
    public void updateUserNameAfterLogOut() {




    }

    @Override
    public void deleteDownloaded() {

    }

    @Override
    public void setRightArrow(ImageView imageview) {
        bookshelfArrowright = imageview;
    }

    @Override
    public void setLeftArrow(ImageView imageview) {
        bookshelfArrowleft = imageview;
    }

    public BaseAdapter getAdapter() {
        return BaseActivity.adapter;
    }

    @Override
    public void updateNavigationStatus() {
        String status = baseAdapter.getFirstPosition() + " - " + baseAdapter.getLastPosition()
                + " " + getResources().getString(com.zendanor.elsapac.android.ebookstore.R.string.of_store) + " "
                + baseAdapter.getTotalItemsCount();
        if (baseAdapter.getTotalItemsCount() == 0) {
            navigationStatus2.setText(com.zendanor.elsapac.android.ebookstore.R.string.txt_showing);

            if (searchPending) {
                // Cleared before the recursive call below, so that call cannot re-enter this
                // branch even if the full list is also empty.
                searchPending = false;
                sortLabel = " " + getResources().getString(com.zendanor.ebindia.android.journal.R.string.all);
                BaseActivity.adapter.setOffSet(0);
                BaseActivity.adapter.sortBy(0, null, currentSortOrder);
                navigationStatus.setText(sortLabel);

                updateNavigationStatus();
                setNavigation();
                Toast toast = Toast.makeText(getApplicationContext(),
                        com.zendanor.elsapac.android.ebookstore.R.string.search_results_not_found, Toast.LENGTH_LONG);
                toast.show();
            }
        } else
            navigationStatus2.setText(status);
    }

    @Override
    public void setConnectionAlert() {
        // Alerts only when no catalogs are stored and the device is offline.
        if (client.getCatalogsCount() == 0 && !isOnline()) {
            showAlert("Network not Available", "Network");
        }

    }

    @Override
    public void showAlert(String string, String title) {
        // A non-cancelable alert whose OK button dismisses it; it is then handed to
        // BaseActivity.doKeepDialog.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(string)
                .setPositiveButton(R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).show();
        BaseActivity.doKeepDialog(alertDialog);
    }


    /**
     * Does nothing without a saved server timestamp, which is stored in seconds. A clock more than
     * 12 hours from the server time triggers the alert. Otherwise, a missing close time or one
     * within 12 hours of now clears the flag and rebuilds the view, and anything else alerts. For
     * example, a close time 10 hours back passes, while 13 hours back alerts. A non-numeric
     * timestamp makes Long.parseLong throw NumberFormatException.
     */
    public void verifyDeviceSettingChanged() {

        long lastSavedDeviceTime = preferences.getLong(
                "CloseDeviceTimeStamp", 0);
        String lastSavedServerTime = preferences.getString(
                "ServerTimeStamp", "");
        long currentDeviceTime = System.currentTimeMillis();

        if (lastSavedServerTime != null && lastSavedServerTime.length() > 0) {
            long serverTime = Long.parseLong(lastSavedServerTime) * 1000;
            // 12 * 3600 * 1000 = 43,200,000 ms, which fits in an int without overflow before it is
            // widened to long.
            long validBeforeServerTime = serverTime - 12 * 3600 * 1000;
            long validAfterServerTame = serverTime + 12 * 3600 * 1000;
            if (currentDeviceTime < validBeforeServerTime || currentDeviceTime > validAfterServerTame) {
                showDeviceSettingChangedAlert();
            } else if (lastSavedDeviceTime == 0 || ((lastSavedDeviceTime + 12 * 3600 * 1000) >= currentDeviceTime && currentDeviceTime >= (lastSavedDeviceTime - 12 * 3600 * 1000))) {
                isDeviceSettingChanged = false;
                refreshView();
            } else {
                showDeviceSettingChangedAlert();
            }
        }
    }


    public void showDeviceSettingChangedAlert() {
        // The flag is set first, so the refreshView run on OK builds an adapter with the flag
        // true.
        isDeviceSettingChanged = true;
        if (deviceSettingChangedAlterDialog != null && deviceSettingChangedAlterDialog.isShowing()) {
            deviceSettingChangedAlterDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(com.zendanor.elsapac.android.ebookstore.R.string.device_time_altered));
        builder.setMessage(context.getResources().getString(com.zendanor.elsapac.android.ebookstore.R.string.device_time_altered_msg))
                .setCancelable(false)
                .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        refreshView();
                    }
                });
        deviceSettingChangedAlterDialog = builder.create();
        deviceSettingChangedAlterDialog.show();
    }

    private void refreshView() {
        // Unlike createView, this always builds a new CatalogsAdapter carrying the current flag
        // and page geometry, registers it through setAdapter and binds it to the list.
        baseAdapter = new CatalogsAdapter(this, client,
                pageListView.getPageItemCount(), pageListView.getPageColumnCount(),
                pageListView.getMaxRowHeight(), this,isDeviceSettingChanged);
        setAdapter(baseAdapter);
        pageListView.setAdapter(baseAdapter);
    }

    @Override
    public void handleClickEvents(View ui) {
        switch (ui.getId()) {
            case com.zendanor.elsapac.android.ebookstore.R.id.bookshelf_button_border:
            case com.zendanor.elsapac.android.ebookstore.R.id.bookshelf_button_imageview:
                if (Logger.isDebugLevel()) Logger.debug(getClass(), "Start the bookshelf activity =" + ui.getId());
                // Signed-up users go to the bookshelf and this screen finishes; others are sent to
                // sign-in.
                if (client.isSignedUp()) {
                    Intent intt;
                    intt = new Intent(StoreHome.this,BookshelfRecyclerActivity.class);
                    startActivity(intt);
                    finish();
                } else
                    loadOpenIDAuth();
                break;
            case com.zendanor.elsapac.android.ebookstore.R.id.store_home_book_info_rightpane:
                if (Logger.isDebugLevel()) Logger.debug(getClass(), "Show Bookinfo dialog =" + ui.getId());
                showDialog(FullScreenDialog.SCREEN_BOOK_INFO);
                break;
            case com.zendanor.elsapac.android.ebookstore.R.id.store_button_border:
            case com.zendanor.elsapac.android.ebookstore.R.id.store_button_imageview:
                if (Logger.isDebugLevel()) Logger.debug(getClass(), "Show Bookinfo dialog =" + ui.getId());
                break;

            case com.zendanor.elsapac.android.ebookstore.R.id.leftarrow:
            case com.zendanor.elsapac.android.ebookstore.R.id.store_page_leftnavigator:
            // The first status text also acts as a "previous" control, just as the second status
            // text below acts as "next".
            case com.zendanor.elsapac.android.ebookstore.R.id.store_navigator_text1:
                if (Logger.isDebugLevel()) Logger.debug(getClass(), " Scroll to previous page  =" + ui.getId());
                // After each page move, the status is updated before setNavigation, the same order
                // used everywhere the page changes.
                baseAdapter.movePrevious();

                updateNavigationStatus();
                setNavigation();
                break;
            case com.zendanor.elsapac.android.ebookstore.R.id.store_navigator_text2:
            case com.zendanor.elsapac.android.ebookstore.R.id.rightarrow:
            case com.zendanor.elsapac.android.ebookstore.R.id.store_page_rightnavigator:
                if (Logger.isDebugLevel()) Logger.debug(getClass(), " Scroll to next page  =" + ui.getId());
                baseAdapter.moveNext();
                updateNavigationStatus();
                setNavigation();
                break;
            case com.zendanor.elsapac.android.ebookstore.R.id.store_category_button:
                if (Logger.isDebugLevel()) Logger.debug(getClass(), "Category Button clicked =" + ui.getId());
                System.out.println("ScreenDialog.SCREEN_CATEGORY");
                showDialog(FullScreenDialog.SCREEN_CATEGORY);
                break;
            default:
                if (Logger.isDebugLevel()) Logger.debug(getClass(), "onClick id=" + ui.getId());
        }
    }


}
