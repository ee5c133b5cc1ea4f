/*
 * Shows the signed-in user's books in a RecyclerView and loads more pages as the user scrolls near
 * the end. BookshelfRecyclerGridAdapter holds the items and paging state. This activity owns the
 * layout manager, the scroll listener and the delayed loadMoreCallback. It calls adapter.sortBy(3,
 * text) for searches and sortBy(0, null, currentSortOrder) to go back to the whole shelf, from the
 * drawer, the home button, the search view and search intents. updateUI and UpdateInfoUI switch
 * between the list and the empty message and set the toolbar. restoreState checks the device clock
 * against stored server and close times; if it looks altered, an alert rebuilds the adapter in
 * that state.
 */
package com.zendanor.client.android.bookstore.paginationActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.activity.SplashScreen;
import com.zendanor.client.android.bookstore.activity.SyncNotificationActivity;
import com.zendanor.client.android.bookstore.asynctask.BackgroundSync;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bookstore.downloadManager.DownloadService;
import com.zendanor.client.android.bookstore.pagination.Paginate;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.elsapac.android.ebookstore.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The bookshelf: the signed-in user's books in a paged grid or list, with the same toolbar,
 * drawer, search, sort, category, sync and layout menus as the catalog screen.
 */
public class BookshelfRecyclerActivity extends BaseActivity implements Paginate.Callbacks {

    /**
     * Column counts chosen in addRecyclerGridAdapter; list mode always uses one column.
     */
    private static final int GRID_SPAN_PHONES = 2;
    private static final int GRID_SPAN_PHONES_LAND = 3;
    private static final int GRID_SPAN_TABLET = 4;
    /**
     * Number of items of slack the scroll listener allows before asking for another page.
     */
    public int threshold = 4;
    /**
     * Delay in milliseconds between onLoadMore and the run of loadMoreCallback.
     */
    public long networkDelay = 1000;
    /**
     * True from onLoadMore until loadMoreCallback runs, and reset in addRecyclerGridAdapter; while
     * it is set the scroll listener asks for no more pages.
     */
    private boolean loading = false;
    private Handler handler;
    private RecyclerView recyclerView;
    private BookshelfRecyclerGridAdapter adapter;
    private SharedPreferences mybookshelf_view_type;
    private SharedPreferences mRatingPreferences;
    /**
     * Set by the clock check, passed to any new adapter, and stops onStop from saving the close
     * time.
     */
    private boolean isDeviceSettingChanged = false;
    private boolean launchedFromSplash;
    private AlertDialog deviceSettingChangedAlterDialog;
    private Menu menu;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView userNameView;
    private ProgressBar progressBar;
    private RelativeLayout emptyBooksLayout;
    private TextView emptyInfoText;
    /**
     * True while the toolbar shows a filter or search title; the home button then resets the shelf
     * instead of opening the drawer.
     */
    private boolean check_back_button;
    private AppNameScreenAnalytics analytics;

    /**
     * Runs networkDelay after onLoadMore: appends the next page and lets the scroll listener ask
     * again.
     */
    private final Runnable loadMoreCallback = new Runnable() {
        @Override
        public void run() {
            adapter.addItems();
            loading = false;
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalog_recyclerview);
        // Devices whose resources set portrait_only are locked to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        awsEvents = AWSEvents.getInstance(this);
        analytics = new AppNameScreenAnalytics(awsEvents, this);
        sortScreen = "bookshelfSort";
        SplashScreen.mPresentActivity = "BookshelfRecyclerActivity";
        handler = new Handler();
        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progressBar1);
        emptyBooksLayout = findViewById(R.id.rel_empty_books);
        emptyInfoText = findViewById(R.id.tv_empty_info);
        mRatingPreferences = getSharedPreferences("ratingPref", Context.MODE_PRIVATE);
        mybookshelf_view_type = getSharedPreferences("mybookshelf_view", 0);
        // The default is grid when nothing is stored. The static flag is shared with the adapter
        // and must be set before addRecyclerGridAdapter picks the column count.
        BookshelfRecyclerGridAdapter.gridlayoutmode = mybookshelf_view_type.getString("view_type", "grid").equals("grid");

        // A user name handed on by the sign-in flow is the one the drawer shows.
        Intent intent = getIntent();
        if (intent.hasExtra("UserName")) {
            prefsEditor.putString("UserName", intent.getStringExtra("UserName")).commit();
        }
        // Computed once here and read by onBackPressed.
        launchedFromSplash = intent.getIntExtra("Splash", 0) == 3333 || "ipef".equals(intent.getStringExtra("launch"));
        setupDrawerLayout();
        addRecyclerGridAdapter();
        if (intent.getBooleanExtra("app_upgrade", false)) {
            showAlert(getResources().getString(R.string.app_revoked_msg), getResources().getString(R.string.alert_title));
        }
    }

    private void setupDrawerLayout() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        View headerView = navigationView.inflateHeaderView(R.layout.drawer_header);
        userNameView = headerView.findViewById(R.id.tv_username);
        showUserName();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // The shelf item is checked again on every selection, so leaving through the
                // drawer keeps the shelf highlighted.
                navigationView.setCheckedItem(R.id.recent_download_icon_new_shelf);
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.drawer_catalog:
                        startActivity(new Intent(BookshelfRecyclerActivity.this, CatalogRecylerviewActivity.class));
                        analytics.navigationDrawerClickEvent("Bookshelf", "catalogSelectClick", menuItem);
                        break;
                    case R.id.recent_download_icon_new_shelf:
                        // The offset is reset before sortBy so the whole shelf loads from its
                        // start.
                        adapter.setOffSet(0);
                        adapter.sortBy(0, null, currentSortOrder);
                        break;
                    case R.id.drawer_account:
                        SplashScreen.mPresentActivity = "BookshelfRecyclerActivity";
                        showDialog(FullScreenDialog.SCREEN_ACCOUNT);
                        analytics.navigationDrawerClickEvent("Bookshelf", "accountClick", menuItem);
                        break;
                    case R.id.drawer_aboutUs:
                        showDialog(FullScreenDialog.SCREEN_ABOUT_US);
                        analytics.navigationDrawerClickEvent("Bookshelf", "aboutUsClick", menuItem);
                        break;
                    case R.id.drawer_faq:
                        showDialog(FullScreenDialog.SCREEN_FAQ);
                        analytics.navigationDrawerClickEvent("Bookshelf", "faqClick", menuItem);
                        break;
                    case R.id.drawer_privacyPolicy:
                        // Privacy policy and terms open straight as dialogs and log no analytics
                        // event.
                        new FullScreenDialog(context, FullScreenDialog.PRIVACY_POLICY).show();
                        break;
                    case R.id.drawer_termsOfUse:
                        new FullScreenDialog(context, FullScreenDialog.TERMS_OF_USE).show();
                        break;
                }
                return true;
            }
        });
        navigationView.setCheckedItem(R.id.recent_download_icon_new_shelf);
    }

    private void showUserName() {
        String userName = preferences.getString("UserName", "");
        // An empty stored name clears the header; otherwise the name is shown in bold after the
        // signed-in label, through Html.fromHtml.
        if (userName.equals("")) {
            userNameView.setText("");
        } else {
            userNameView.setText(Html.fromHtml(getResources().getString(R.string.Signed_in_as) + " <b>" + userName + "</b>"));
        }
    }

    /**
     * Builds the adapter once, then lays the grid out: 2 columns on a phone in portrait, 3 in
     * landscape, 4 on larger screens, 1 in list mode.
     */
    public void addRecyclerGridAdapter() {
        // Any pending page load is cancelled and loading is reset below, so a relayout never
        // leaves the scroll listener blocked.
        handler.removeCallbacks(loadMoreCallback);
        // The adapter survives rotations and mode changes; only the clock alert nulls it to force
        // a new one built with the current isDeviceSettingChanged.
        if (adapter == null) {
            adapter = new BookshelfRecyclerGridAdapter(this, this, this, client, 4, 200, 12,
                    isDeviceSettingChanged, analytics);
            setAdapter(adapter);
        }
        loading = false;
        int span = 1;
        if (BookshelfRecyclerGridAdapter.gridlayoutmode) {
            // The size bits of screenLayout decide: LARGE or XLARGE counts as a tablet whatever
            // the orientation.
            int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            // Any orientation other than portrait, undefined included, counts as landscape.
            boolean landscape = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
            if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                span = GRID_SPAN_TABLET;
            } else {
                span = landscape ? GRID_SPAN_PHONES_LAND : GRID_SPAN_PHONES;
            }
        }
        recyclerView.setLayoutManager(new GridLayoutManager(this, span, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
        // Clearing first stops repeated calls from stacking several scroll listeners, each of
        // which could call onLoadMore.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                int visibleItemCount = view.getChildCount();
                int totalItemCount = view.getLayoutManager().getItemCount();
                // The cast works for grid mode too, because GridLayoutManager extends
                // LinearLayoutManager.
                int firstVisibleItem = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
                // Example with 40 items, 8 on screen and threshold 4: since 32 <= first + 4, a
                // load starts once the first visible position reaches 28. The other checks block
                // it while a load is pending, once all items are in, or when the shelf is empty.
                if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + threshold)
                        && !isLoading() && !hasLoadedAllItems() && adapter.getItemCount() != 0) {
                    onLoadMore();
                }
            }
        });
    }

    public void initToolbar() {
        // Clearing the flag makes the home button open the drawer again.
        check_back_button = false;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(" ");
            actionBar.setHomeAsUpIndicator(R.drawable.hamburger_icon);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * With a filter or search shown, the toolbar carries its name and the home button returns to
     * the whole shelf.
     */
    public void initToolbar(String title) {
        check_back_button = true;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Shows the name of the filter the adapter applied, or the plain toolbar when none is.
     */
    public void UpdateInfoUI(boolean displayInfo, String message) {
        if (displayInfo && message != null) {
            initToolbar(message);
        } else {
            initToolbar();
        }
    }

    /**
     * -2 (no books), -1 (not signed in) and 0 (empty search or category) hide the list and show
     * the message in its place; 1 shows the list.
     */
    public void updateUI(int itemCount, String debugMessage) {
        if (itemCount <= 0) {
            recyclerView.setVisibility(View.GONE);
            emptyBooksLayout.setVisibility(View.VISIBLE);
            emptyInfoText.setVisibility(View.VISIBLE);
            emptyInfoText.setText(debugMessage);
        } else {
            emptyBooksLayout.setVisibility(View.GONE);
            emptyInfoText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On the first book opened, stores the date 30 days ahead (dd/MM/yyyy) when the app may ask
     * for a rating.
     */
    public void checkRatingTimeStamp() {
        // Only the first call writes; firstrun then stays false, so later calls leave
        // nextRatingTime unchanged.
        if (mRatingPreferences.getBoolean("firstrun", true)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Calendar.add carries over into the next month and year as needed.
            calendar.add(Calendar.DAY_OF_MONTH, 30);
            mRatingPreferences.edit().putBoolean("firstrun", false)
                    .putString("nextRatingTime", new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime()))
                    .apply();
        }
    }

    public void refresh() {
        adapter.refreshPage();
    }

    /**
     * The clock check of the bookshelf: the device time must lie within 12 hours of the last
     * server time and of the last close time, or the shelf is rebuilt with the time-altered state.
     */
    public void verifyDeviceSettingChanged() {
        // 0 means no close time is stored, and that half of the test is then skipped.
        long deviceCloserTimeStamp = preferences.getLong("CloseDeviceTimeStamp", 0);
        String tokenTime = preferences.getString("ServerTimeStamp", "");
        long now = System.currentTimeMillis();
        // 12 hours in milliseconds: 43,200,000.
        long window = 12 * 60 * 60 * 1000;
        // Without a stored server time nothing is checked and isDeviceSettingChanged keeps its old
        // value.
        if (tokenTime != null && tokenTime.length() > 0) {
            // The stored value is read as seconds, hence the factor of 1000; Long.parseLong throws
            // on text that is not a number.
            long tokenTimeInmilliSecond = Long.parseLong(tokenTime) * 1000;
            // Example: a server time of 1,000,000 s is 1,000,000,000 ms, so now must lie between
            // 956,800,000 and 1,043,200,000. If a close time is stored, now must also be within
            // 43,200,000 ms of it, or the alert shows.
            if (now < tokenTimeInmilliSecond - window || now > tokenTimeInmilliSecond + window
                    || (deviceCloserTimeStamp != 0 && (now > deviceCloserTimeStamp + window || now < deviceCloserTimeStamp - window))) {
                showDeviceSettingChangedAlert();
            } else {
                isDeviceSettingChanged = false;
            }
        }
    }

    private void showDeviceSettingChangedAlert() {
        // Set before the alert so onStop does not save the suspect time as the close time, and so
        // the rebuilt adapter gets this state.
        isDeviceSettingChanged = true;
        // An alert that is already showing is dismissed first, so repeated checks leave only one
        // dialog.
        if (deviceSettingChangedAlterDialog != null && deviceSettingChangedAlterDialog.isShowing()) {
            deviceSettingChangedAlterDialog.dismiss();
        }
        deviceSettingChangedAlterDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.device_time_altered)
                .setMessage(R.string.device_time_altered_msg)
                .setCancelable(false)
                .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The order matters: the old adapter is removed from the download
                        // services, the field is nulled so addRecyclerGridAdapter builds a new
                        // one, and that new one is registered before it loads its page.
                        releaseViews();
                        adapter = null;
                        addRecyclerGridAdapter();
                        BookDownloadService1.registerListener(adapter);
                        DownloadService.registerListener(adapter);
                        adapter.refreshPage();
                    }
                }).create();
        deviceSettingChangedAlterDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shelfmenu, menu);
        this.menu = menu;
        MenuItem searchItem = menu.findItem(R.id.search_icon_new_shelf);
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Clearing the text does nothing here; the shelf only returns to normal when
                    // the search view collapses.
                    if (newText.length() >= 1) {
                        adapter.setOffSet(0);
                        // Each single quote is doubled, the SQL escape inside a quoted string
                        // literal.
                        adapter.sortBy(3, newText.replace("'", "''"));
                    }
                    return false;
                }
            });
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    adapter.sortBy(0, null, currentSortOrder);
                    return true;
                }
            });
        }
        // The title names the mode that a tap switches to.
        menu.findItem(R.id.layoutmode_change).setTitle(BookshelfRecyclerGridAdapter.gridlayoutmode ? R.string.list_mode : R.string.grid_mode);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Without a filter title the button opens the drawer; with one it resets the
                // shelf, as the drawer's shelf item does.
                if (!check_back_button) {
                    drawerLayout.openDrawer(GravityCompat.START);
                } else {
                    adapter.setOffSet(0);
                    adapter.sortBy(0, null, currentSortOrder);
                }
                return true;
            case R.id.category_icon_new_shelf:
                showDialog(FullScreenDialog.SCREEN_CATEGORY);
                analytics.menuItemClickEvent("Bookshelf", "catagoryClick", item);
                return true;
            case R.id.sort_icon_new_shelf:
                showDialog(FullScreenDialog.SCREEN_SORT);
                analytics.menuItemClickEvent("Bookshelf", "bookshelfSort", item);
                return true;
            case R.id.shelf_sync:
                // Offline, an alert replaces the sync screen; the analytics event is logged either
                // way.
                if (!isOnline()) {
                    showAlert(getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available),
                            getResources().getString(com.zendanor.audioebookreader.R.string.network));
                } else {
                    startActivity(new Intent(this, SyncNotificationActivity.class));
                }
                analytics.menuItemClickEvent("Bookshelf", "fullSyncClick", item);
                return true;
            case R.id.layoutmode_change:
                // Flips the flag, stores it, renames the item, then lays the list out with the new
                // column count and reloads the page so items take the new layout.
                boolean grid = !BookshelfRecyclerGridAdapter.gridlayoutmode;
                BookshelfRecyclerGridAdapter.gridlayoutmode = grid;
                mybookshelf_view_type.edit().putString("view_type", grid ? "grid" : "list").apply();
                item.setTitle(grid ? R.string.list_mode : R.string.grid_mode);
                addRecyclerGridAdapter();
                adapter.refreshPage();
                analytics.menuItemClickEvent("Bookshelf", "bookshelfViewChange", item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equalsIgnoreCase(intent.getAction())) {
            // A system search starts from page 1 at offset 0; the intent must carry
            // SearchManager.QUERY, since replace is called on it directly.
            adapter.setCurrentPage(1);
            adapter.setOffSet(0);
            adapter.sortBy(3, intent.getStringExtra(SearchManager.QUERY).replace("'", "''"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes forward, a signed-up user gets a background sync.
        if (client.isSignedUp()) {
            new BackgroundSync(this, BookstoreClient.getInstance(this), null, this, 0).execute();
        }
        if (awsEvents != null) {
            awsEvents.resumeMobileAnalyticsSession();
        }
        // Resuming always restores the plain toolbar and the drawer behaviour of the home button.
        initToolbar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (awsEvents != null) {
            awsEvents.pauseMobileAnalyticsSession();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isDeviceSettingChanged) {
            saveLastClosedDeviceTime();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for configuration changes the activity declares it handles, so
        // the column count is recomputed here rather than through recreation.
        addRecyclerGridAdapter();
    }

    /**
     * Opened from the splash screen or an .ipef file, the shelf is the task's root: back goes
     * home. Otherwise it returns to the screen that opened it.
     */
    @Override
    public void onBackPressed() {
        if (launchedFromSplash) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public synchronized void onLoadMore() {
        // loading is set before the delayed post, and loadMoreCallback clears it after adding
        // items.
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        handler.postDelayed(loadMoreCallback, networkDelay);
    }

    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // Uses >= so that a total falling below the number shown still ends paging.
        return adapter.getItemCount() >= adapter.getTotalItemsCount();
    }

    @Override
    protected void restoreState() {
        // Re-registers the kept adapter with both download services and the base class, the
        // reverse of releaseViews.
        if (adapter != null) {
            BookDownloadService1.registerListener(adapter);
            DownloadService.registerListener(adapter);
            setAdapter(adapter);
        }
        // The clock check comes before the refresh; an altered clock only shows the alert, and the
        // rebuild waits for its OK.
        verifyDeviceSettingChanged();
        adapter.refreshPage();
    }

    @Override
    protected void releaseViews() {
        if (adapter != null) {
            BookDownloadService1.unregisterListener(adapter);
            DownloadService.unregisterListener(adapter);
        }
    }

    @Override
    protected void createView(Bundle savedInstanceState) {
    }

    @Override
    protected void updateNavigationStatus() {
    }

    @Override
    protected void handleClickEvents(View v) {
    }

    @Override
    public void pause() {
        // Shows the not-signed-in message in place of the list, through the -1 case of updateUI.
        updateUI(-1, getResources().getString(R.string.info_login_error));
    }

    @Override
    public void deleteDownloaded() {
        adapter.deleteDownloadedItem();
    }

    @Override
    public void expandGroupEvent(int indexPosition, boolean isExpanded) {
        // Toggles the tapped category group, collapsing it if open and expanding it if closed.
        if (isExpanded) {
            categoryList.collapseGroup(indexPosition);
        } else {
            categoryList.expandGroup(indexPosition);
        }
    }

    @Override
    public void onTotalChanged(int newTotal) {
    }

    @Override
    public void setConnectionAlert() {
        // The alert shows only when the shelf holds no items and there is no network; with books
        // stored, offline use goes on.
        if (client.getBookShelfItemsCount() == 0 && !isOnline()) {
            showAlert(getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available),
                    getResources().getString(com.zendanor.audioebookreader.R.string.network));
        }
    }

    @Override
    public void updateUserNameAfterLogOut() {
        // Called from the success path of the logout task; the view is null only before
        // setupDrawerLayout has run.
        if (userNameView != null) {
            userNameView.setText("");
        }
    }
}
