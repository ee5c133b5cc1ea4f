/*
 * Shows the store catalog in a RecyclerView that switches between a grid, whose column count
 * depends on screen size and orientation, and a one-column list, and appends more rows as the user
 * nears the end of the list. Search text from the toolbar SearchView, search intents, the
 * navigation drawer, the sort and category dialogs and the layout toggle all reach the same
 * CatalogRecylerviewAdapter through setOffSet, sortBy and refreshPage, then the layout is rebuilt
 * by addRecyclerGridAdapter. Paging works through shared fields: the scroll listener calls
 * onLoadMore, which sets loading and posts fakeCallback; that runnable bumps page, asks the
 * adapter for more items and clears loading. The lifecycle methods keep the filter flags, the
 * saved query, the bookshelf broadcast receiver and the download listener in step with the
 * activity being shown or hidden.
 */
package com.zendanor.client.android.bookstore.catalog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.activity.AndroidVersion;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.activity.SplashScreen;
import com.zendanor.client.android.bookstore.activity.SyncNotificationActivity;
import com.zendanor.client.android.bookstore.asynctask.BackgroundSync;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.catalog.adapter.CatalogRecylerviewAdapter;
import com.zendanor.client.android.bookstore.pagination.Paginate;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.view.CopySQLiteContent;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.elsapac.android.ebookstore.R;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.lang.reflect.Field;
import java.util.List;
import java.util.logging.Level;

/**
 * Catalog screen listing the store's books in a paginated grid or list.
 */
public class CatalogRecylerviewActivity extends BaseActivity implements Paginate.Callbacks{
    /**
     * Span count of the grid most recently built by prepareGridAdapter; it is static, so it keeps
     * the last value across instances of this activity.
     */
    public static int grid_static_gridspan = 0;
    private static final int GRID_SPACE = 1;
    /**
     * Grid columns by screen class and orientation: small and normal screens get 2 in portrait and
     * 3 in landscape, large screens 3 and 4, extra-large screens 4 and 5.
     */
    private static final int GRID_SPAN_PHONES = 2;
    private static final int GRID_SPAN_PHONES_LAND = 3;
    private static final int GRID_SPAN_7_INCH_PORTRAIT = 3;
    private static final int GRID_SPAN_7_INCH_Landscape = 4;
    private static final int GRID_SPAN_10_INCH_PORTRAIT = 4;
    private static final int GRID_SPAN_10_INCH_Landscape = 5;
    /**
     * False after initToolbar(), where the home button opens the drawer; true after
     * initToolbar(String), where the home button resets the listing to the full catalog.
     */
    public static boolean check_back_button = false;
    /**
     * Picks which options menu resource onCreateOptionsMenu inflates; that method sets it back to
     * true, so the alternate menu applies to one inflation only.
     */
    public static boolean checkMenu = true;
    /**
     * Set false in onStart and true again in onStop, so it reads false only while this screen is
     * started.
     */
    public static boolean catalog_insitutitonal = true;
    /**
     * Number of extra pages appended since the last layout rebuild; fakeCallback raises it, and
     * addRecyclerGridAdapter and prepareGridAdapter set it back to 0.
     */
    private int page = 0;
    public String currentQuery;
    public List<ShelfItem> items;
    /**
     * How many rows from the end of the list a scroll must reach before another page is requested.
     */
    public int threshold = 4;
    public int totalPages = 50;
    public int itemsPerPage = 10;
    /**
     * Delay in milliseconds between onLoadMore and the run of fakeCallback.
     */
    public long networkDelay = 1000;
    private Handler handler;
    /**
     * True from onLoadMore until fakeCallback finishes, so the scroll listener cannot start a
     * second load in between; read through the synchronized isLoading.
     */
    private boolean loading = false;
    private RecyclerView recyclerView;
    private Activity activity;
    private CatalogRecylerviewAdapter adapter;
    private Paginate paginate;
    ImageView bannerImage;
    MenuItem syncMenuItem;
    private SharedPreferences mybookshelf_view_type;
    MenuItem sortMenuItem;
    private Menu menu;
    private boolean displayText = false;
    private View mLayout;
    private boolean isDeviceSettingChanged = false;
    private SharedPreferences mDownloadUrlPreferences;
    private AlertDialog deviceSettingChangedAlterDialog;
    private GoogleVersionPreferences mVersionPreferences;
    WindowManager.LayoutParams windowLayoutParams;
    /**
     * Set in onStop; the next restoreState sees it, re-sorts the whole catalog with
     * currentSortOrder and clears it, instead of only refreshing the current page.
     */
    public boolean check_adapter_fliter = false;
    TextView userNameView;
    boolean drawerItemClicked;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ProgressBar progressBar;
    SearchView searchView;
    /**
     * True while a search filter is active; it stops onResume from starting a background sync and
     * makes onSaveInstanceState save the query.
     */
    boolean filterApplied;
    RelativeLayout emptyBooksLayout;
    TextView emptyInfoText;
    AppNameScreenAnalytics analytics;
    /**
     * Registered in onCreate and restoreState, unregistered in onPause, so one instance is reused
     * across pause and resume.
     */
    private LoadBookshelfReceiver loadBookshelfReceiver;
    /**
     * Kept so prepareGridAdapter can detach the old listener before adding a new one.
     */
    private RecyclerView.OnScrollListener loadMoreScrollListener;
    /**
     * Finishes a load started by onLoadMore: it counts the page, lets the adapter append its
     * items, then clears the loading flag and hides the spinner, in that order so the spinner
     * stays up until the new items are asked for.
     */
    private Runnable fakeCallback = new Runnable() {
        @Override
        public void run() {
            page++;
            adapter.additems();
            loading = false;
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Converts density-independent pixels to pixels with the current display metrics, rounded to
     * the nearest integer; for example 8 dp on a density of 2.0 gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private void drawerlistner() {
        // Reads the user name each time the drawer opens, so the header shows whatever is stored
        // in preferences at that moment and not only what was there at creation.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                userNameView = drawerView.findViewById(R.id.tv_username);
                String userName = preferences.getString("UserName","");
                // An empty stored name blanks the header line; otherwise it reads the Signed_in_as
                // string, a space and the name in bold, with Html.fromHtml rendering the bold tag.
                if(userName.equals("")){
                    userNameView.setText("");
                }else{
                    String userNameText = getResources().getString(R.string.Signed_in_as) + " ";
                    userNameText = userNameText + "<b>"+userName+"</b>";
                    userNameView.setText(Html.fromHtml(userNameText));
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }
    /**
     * Applies a search query: marks a filter as active, starts from offset 0, sorts with mode 3
     * and the query, rebuilds the layout, then refreshes the visible page.
     */
    private void reloadActivity(String query) {
        filterApplied = true;
        adapter.setOffSet(0);
        adapter.sortBy(3, query);
        addRecyclerGridAdapter();
        adapter.refreshPage();
    }

    /**
     * Expands the app bar fully, so the collapsing header with the banner is visible whenever a
     * toolbar is set up.
     */
    private void setCollapsingToolbarLayout() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBarLayout.setExpanded(true);
    }
    /**
     * Builds the navigation drawer: inflates the header with the signed-in name, shows the catalog
     * entry and hides the privacy policy and terms of use entries, attaches the open listener and
     * routes item taps.
     */
    private void setupDrawerLayout() {
        drawerLayout = findViewById(com.zendanor.ebindia.android.journal.R.id.drawer_layout);

        navigationView = findViewById(R.id.navigation_view);
        View headerView = navigationView.inflateHeaderView(R.layout.drawer_header);
        userNameView = headerView.findViewById(R.id.tv_username);
        String userName = preferences.getString("UserName","");
        if(userName.equals("")){
            userNameView.setText("");
        }else{
            String userNameText = getResources().getString(R.string.Signed_in_as) + " ";
            userNameText = userNameText + "<b>"+userName+"</b>";
            userNameView.setText(Html.fromHtml(userNameText));
        }
        // Only these three entries change visibility here; the rest keep what the menu resource
        // declares.
        Menu menu = navigationView.getMenu();
        menu.findItem(R.id.drawer_catalog).setVisible(true);
        menu.findItem(R.id.drawer_privacyPolicy).setVisible(false);
        menu.findItem(R.id.drawer_termsOfUse).setVisible(false);
        drawerlistner();
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // The catalog entry is checked again before each tap is handled, so the
                        // highlight stays on it for entries that open dialogs or other screens.
                        navigationView.setCheckedItem(R.id.drawer_catalog);
                        switch (menuItem.getItemId()) {
                            case R.id.drawer_aboutUs:
                                menuItem.setChecked(false);
                                drawerItemClicked = false;
                                showDialog(FullScreenDialog.SCREEN_ABOUT_US);
                                drawerLayout.closeDrawers();
                                analytics.navigationDrawerClickEvent("Catalog","aboutUsClick", menuItem);
                                break;
                            case R.id.recent_download_icon_new_shelf:
                                // Signed-up users go straight to the bookshelf; other users go
                                // there only when the local bookshelf query returns at least one
                                // item, and otherwise get the account dialog.
                                if (client.isSignedUp()) {
                                    Intent bookshelfIntent = new Intent(CatalogRecylerviewActivity.this, BookshelfRecyclerActivity.class);
                                    startActivity(bookshelfIntent);
                                    analytics.navigationDrawerClickEvent("Catalog","bookshelfOpen", menuItem);

                                } else {
                                    // Asks for bookshelf items from offset 0 up to the client's
                                    // issue count; a null result and an empty list are handled the
                                    // same way.
                                    items = client.getBookShelfItems(0, client.getIssueCount(), 20, 20, null, null);
                                    if (items != null) {
                                        if(items.size() > 0) {
                                            // Intent to open purchased Books
                                            Intent bookshelfIntent = new Intent(CatalogRecylerviewActivity.this, BookshelfRecyclerActivity.class);
                                            startActivity(bookshelfIntent);
                                            analytics.navigationDrawerClickEvent("Catalog","bookshelfOpen", menuItem);

                                        }else {
                                            // Records this screen as the current one before the
                                            // account dialog opens, as the account entry below
                                            // also does.
                                            SplashScreen.mPresentActivity = "CatalogRecylerviewActivity";
                                            showDialog(FullScreenDialog.SCREEN_ACCOUNT);
                                        }
                                    }else {
                                        SplashScreen.mPresentActivity = "CatalogRecylerviewActivity";
                                        showDialog(FullScreenDialog.SCREEN_ACCOUNT);
                                    }
                                    drawerLayout.closeDrawers();
                                }
                                // Also closes the drawer on the signed-up path, which the branch
                                // above does not do itself.
                                drawerLayout.closeDrawers();
                                break;

                            // Opens the account dialog for every user; the sign-up check only adds
                            // a debug log line.
                            case R.id.drawer_account:
                                menuItem.setChecked(false);
                                drawerItemClicked = false;
                                SplashScreen.mPresentActivity = "CatalogRecylerviewActivity";
                                drawerLayout.closeDrawers();
                                if (!client.isSignedUp()) {
                                    Log.d("CLIENT_TYPE", "Native Login");
                                }
                                showDialog(FullScreenDialog.SCREEN_ACCOUNT);//Setting up Login
                                analytics.navigationDrawerClickEvent("Catalog","accountClick", menuItem);
                                break;
                            // Goes back to the unfiltered catalog: offset 0, sort mode 0 with no
                            // query and the current sort order.
                            case R.id.drawer_catalog:
                                menuItem.setChecked(true);
                                adapter.setOffSet(0);
                                adapter.sortBy(0, null, currentSortOrder);
                                drawerLayout.closeDrawers();
                                analytics.navigationDrawerClickEvent("Catalog","catalogSelectClick", menuItem);
                                break;
                            case R.id.drawer_faq:
                                menuItem.setChecked(false);
                                drawerItemClicked = false;
                                showDialog(FullScreenDialog.SCREEN_FAQ);
                                drawerLayout.closeDrawers();
                                analytics.navigationDrawerClickEvent("Catalog","faqClick", menuItem);

                                break;
                            case R.id.drawer_privacyPolicy:
                                menuItem.setChecked(false);
                                drawerItemClicked = false;
                                FullScreenDialog privacyPolicyDialog = new FullScreenDialog(context, FullScreenDialog.PRIVACY_POLICY);
                                privacyPolicyDialog.show();
                                analytics.navigationDrawerClickEvent("Catalog","privacyPolicy", menuItem);
                                drawerLayout.closeDrawers();
                                break;
                            case R.id.drawer_termsOfUse:
                                menuItem.setChecked(false);
                                drawerItemClicked = false;
                                FullScreenDialog termsOfUseDialog = new FullScreenDialog(context, FullScreenDialog.TERMS_OF_USE);
                                termsOfUseDialog.show();
                                analytics.navigationDrawerClickEvent("Catalog","termsOfUse", menuItem);
                                drawerLayout.closeDrawers();
                                break;
                        }
                        return true;
                    }
                });
        navigationView.setCheckedItem(R.id.drawer_catalog);
    }

    /**
     * The layout toggle item names the mode the user would switch to: in grid mode it reads list
     * mode, in list mode it reads grid mode. It needs menu to have been set by
     * onCreateOptionsMenu.
     */
    private void updatemenuitem() {
        MenuItem item = menu.findItem(R.id.layoutmode_change);
        if (adapter.gridlayoutmode) {
            item.setTitle(context.getResources().getString(R.string.list_mode));
        } else if (!(adapter.gridlayoutmode)) {
            item.setTitle(context.getResources().getString(R.string.grid_mode));
        }
    }

    public void UpdateInfoUI(final boolean displayInfo, String message) {
    }
    /**
     * Rebuilds the listing for the current layout mode and screen. The adapter is created on the
     * first call and updated on later calls, pagination state is reset, and a column count is
     * chosen from the screen size class and orientation and handed to prepareGridAdapter.
     */
    public void addRecyclerGridAdapter() {

        // Drops a page load still waiting on the handler, so it cannot append items after the
        // listing has been reset.
        handler.removeCallbacks(fakeCallback); // remove fakeCallback from handler

        // The first call creates and registers the adapter with this activity, the client, the
        // device-setting flag and the analytics helper; later calls keep the same adapter and pass
        // it the same three numbers through update.
        if (adapter == null) {
            adapter = new CatalogRecylerviewAdapter(activity, this, client, 4, 200, 12,
                    isDeviceSettingChanged, analytics);
            Log.e("setAdapter", "CatalogRecylerActivitysetAdapter adapter object =" + adapter);
            setAdapter(adapter);
        } else {
            adapter.update(4, 200, 12);
        }
        // Cleaning variable/data we created for pagination
        loading = false;
        // Page counting starts over, since the rebuilt listing begins again at its first page.
        page = 0;

        // Any orientation other than portrait, including an undefined one, is treated as landscape
        // below; for example a large screen held sideways gets 4 columns. A screen whose size
        // class matches none of the four checks gets no new layout manager at all.
        if (adapter.gridlayoutmode) {
            // The size class comes from masking the screen-layout bits of the current
            // configuration, so the same device can land in a different branch only if its
            // configuration reports a different size.
            if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                // On a small screen device
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    prepareGridAdapter(recyclerView, GRID_SPAN_PHONES_LAND);
                    Log.e("gridmode", "CatalogRecylerviewActivity gridmode 7inc landscape");
                } else {
                    prepareGridAdapter(recyclerView, GRID_SPAN_PHONES);
                    Log.e("gridmode", "CatalogRecylerviewActivity gridmode 7inc portrait");
                }
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                // On a normal screen device
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    prepareGridAdapter(recyclerView, GRID_SPAN_PHONES_LAND);
                    Log.e("gridmode", "CatalogRecylerviewActivity gridmode 7inc landscape");

                } else {
                    prepareGridAdapter(recyclerView, GRID_SPAN_PHONES);
                    Log.e("gridmode", "CatalogRecylerviewActivity gridmode 7inc portrait");
                }
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                // On a large screen device (7-inch tablet)
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    prepareGridAdapter(recyclerView, GRID_SPAN_7_INCH_Landscape);
                    Log.e("gridmode", "CatalogRecylerviewActivity gridmode 7inc landscape");
                } else {
                    prepareGridAdapter(recyclerView, GRID_SPAN_7_INCH_PORTRAIT);
                    Log.e("gridmode", "CatalogRecylerviewActivity gridmode 7inc portrait");
                }
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                // Extra-large screens, where the spans are 5 in landscape and 4 in portrait.
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    prepareGridAdapter(recyclerView, GRID_SPAN_10_INCH_Landscape);
                    Log.e("gridmode", "CatalogRecylerviewActivity gridmode 10inc landscape");
                } else {
                    prepareGridAdapter(recyclerView, GRID_SPAN_10_INCH_PORTRAIT);
                    Log.e("gridmode", "CatalogRecylerviewActivity gridmode 10inc portrait");
                }
            }
        } else {
            // List mode uses one column on every size class; the orientation branches for large
            // and extra-large screens differ only in the log text.
            if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                // On a small screen device
                prepareGridAdapter(recyclerView, 1);
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                // On a normal screen device
                prepareGridAdapter(recyclerView, 1);
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                // On a large screen device (7-inch tablet)
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    prepareGridAdapter(recyclerView, 1);
                    Log.e("listmode", "CatalogRecylerviewActivity listmode 7inc landscape");
                } else {
                    prepareGridAdapter(recyclerView, 1);
                    Log.e("listmode", "CatalogRecylerviewActivity listmode 7inc portrait");
                }

            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    prepareGridAdapter(recyclerView, 1);
                    Log.e("listmode", "CatalogRecylerviewActivity listmode 10inc landscape");
                } else {
                    prepareGridAdapter(recyclerView, 1);
                    Log.e("listmode", "CatalogRecylerviewActivity listmode 10inc portrait");
                }
            }

        }

    }

    @Override
    protected void createView(Bundle savedInstanceState) {
    }

    /**
     * Passes the request to the adapter, which removes the downloaded item.
     */
    @Override
    public void deleteDownloaded() {
        adapter.deleteDownloadedItem();
    }

    /**
     * Toggles a group of the category list: an expanded group is collapsed, a collapsed one is
     * expanded.
     */
    @Override
    public void expandGroupEvent(int indexPosition, boolean isExpanded) {
        if (isExpanded) {
            categoryList.collapseGroup(indexPosition);
        } else {
            categoryList.expandGroup(indexPosition);
        }
    }

    /**
     * Routes taps on the paging controls: three view ids move the adapter to its next page and
     * three to its previous page, the category button opens the download category dialog, and the
     * bookshelf button ids are only logged.
     */
    @Override
    protected void handleClickEvents(View view) {
        switch (view.getId()) {

            case R.id.store_page_rightnavigator:
                if (Logger.isDebugLevel()) {

                    Logger.debug(getClass(), " Scroll to next page  =" + view.getId());

                }
                adapter.moveNext();

                break;
            case R.id.rightarrow:
                if (Logger.isDebugLevel()) {

                    Logger.debug(getClass(), " Scroll to next page  =" + view.getId());

                }
                adapter.moveNext();
                break;
            case R.id.store_navigator_text2:
                if (Logger.isDebugLevel()) {

                    Logger.debug(getClass(), " Scroll to next page  =" + view.getId());

                }
                adapter.moveNext();
                break;
            case R.id.store_page_leftnavigator:
                if (Logger.isDebugLevel()) {

                    Logger.debug(getClass(), " Scroll to previous page  =" + view.getId());

                }
                adapter.movePrevious();
                break;
            case R.id.leftarrow:
                if (Logger.isDebugLevel()) {

                    Logger.debug(getClass(), " Scroll to previous page  =" + view.getId());

                }
                adapter.movePrevious();
                break;
            case R.id.store_navigator_text1:
                if (Logger.isDebugLevel()) {

                    Logger.debug(getClass(), " Scroll to previous page  =" + view.getId());

                }
                adapter.movePrevious();
                break;
            case R.id.bookshelf_button_border:
                if (Logger.isDebugLevel()) {

                    Logger.debug(getClass(), "Start the bookshelf activity =" + view.getId());

                }
                break;
            case R.id.bookshelf_button_imageview:
                if (Logger.isDebugLevel()) {

                    Logger.debug(getClass(), "Start the bookshelf activity =" + view.getId());

                }
                break;
            case R.id.store_category_button:
                if (Logger.isDebugLevel()) {

                    Logger.debug(getClass(), "Category Button clicked =" + view.getId());

                }
                showDialog(FullScreenDialog.DOWNLOAD_CATEGORY);
                break;
            default:
                if (Logger.isDebugLevel()) {

                    Logger.debug(getClass(), "onClick id=" + view.getId());

                }
                break;
        }
    }

    /**
     * Part of Paginate.Callbacks. It works out how many 20-item pages the adapter's total would
     * fill and logs that against the pages loaded so far, then returns false whatever the counts,
     * so the scroll listener's gate depends on isLoading and the adapter count.
     */
    @Override
    public boolean hasLoadedAllItems() {
        Log.e("has loadedall items", "CatalogRecylerviewActivity has loadedall items get count " +
                adapter.getTotalItemsCount());
        // Integer division drops a partial page; for example a total of 45 gives 2.
        int actualPages = (adapter.getTotalItemsCount() / 20);
        int visiblePages = page;
        Log.e("pages", "CatalogRecylerviewActivity else current pages=" + visiblePages + " actual pages is "
                + actualPages);
        return false;
    }

    /**
     * Sets up the toolbar for the main catalog: an empty title and the hamburger icon as home
     * button, which makes the home tap open the drawer.
     */
    public void initToolbar() {
        check_back_button = false;
        Toolbar toolbar = (Toolbar) findViewById(com.zendanor.client.android.commons.R.id.toolbar);
        ActionBar actionBar;
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(" ");
            actionBar.setHomeAsUpIndicator(R.drawable.hamburger_icon);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setCollapsingToolbarLayout();
    }

    /**
     * Sets up the toolbar with a title, and makes the home tap reset the listing to the full
     * catalog instead of opening the drawer.
     */
    public void initToolbar(String title) {
        check_back_button = true;
        ActionBar actionBar;
        Toolbar toolbar = (Toolbar) findViewById(com.zendanor.client.android.commons.R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // displayText is true only when onResume ran on a portrait-only device and no query
            // was pending, and it is cleared again in onStop; the title is then wrapped in a small
            // tag.
            if (displayText) {
                actionBar.setTitle(Html.fromHtml("<small>" + title + "</small>"));
            } else {
                actionBar.setTitle(title);
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeActionContentDescription("Show Navigation Drawer");
        setCollapsingToolbarLayout();
    }

    /**
     * Synchronized like onLoadMore, so the scroll listener reads the flag under the same lock the
     * load sets it with.
     */
    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    /**
     * Tears down the screen: reports RESULT_OK, detaches the adapter from download progress
     * callbacks when one exists, then finishes.
     */
    @Override
    protected void releaseViews() {
        setResult(RESULT_OK);
        if (adapter != null)
            BookDownloadService1.unregisterListener(adapter);
        finish();
    }

    /**
     * Brings the screen back: reattaches the adapter to download callbacks, re-registers the
     * bookshelf receiver that onPause removed, clears the bookshelf-changed flag, reapplies the
     * reader brightness and refreshes the listing.
     */
    @Override
    protected void restoreState() {
        Log.e("resume", "CatalogRecylerviewActivity resume method");
        // The adapter is re-registered because releaseViews removes it from BookDownloadService1.
        if(adapter != null) {
        BookDownloadService1.registerListener(adapter);
        setAdapter(adapter);
        }

        /**
         * Register the bookshelf refresh receiver again
         */
        registerReceiver(loadBookshelfReceiver, new IntentFilter("com.zendanor.ebindia.android.bookstore.refresh.bookshelf"));
        // The bookshelf-changed flag in the account preferences is reset to false, and commit
        // writes it synchronously before the method continues.
        SharedPreferences sPrefs = context.getSharedPreferences("account",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPrefs.edit();
        boolean bookshelfChanged = sPrefs.getBoolean(bookshelfBool, false);
        if (bookshelfChanged) {
            editor.putBoolean(bookshelfBool, false);
            editor.commit();
        }
        /*
        to set the brightness level
         */
        windowLayoutParams.screenBrightness = mVersionPreferences.getReaderBrightness();
        // Brightness from the reader preferences is written to the window attributes here, so this
        // screen uses the same level as the reader.
        getWindow().setAttributes(windowLayoutParams);
        // After onStop the whole catalog is re-sorted from the start; on other calls only the
        // current page is refreshed.
        if (check_adapter_fliter) {
            Log.e("check_adapter_fliter", "CatalogRecylerviewActivity if block check_adapter_fliter " + check_adapter_fliter);
            adapter.sortBy(0, null, currentSortOrder);
            check_adapter_fliter = false;
            UpdateInfoUI(false, "");
        } else {
            Log.e("check_adapter_fliter", "CatalogRecylerviewActivity else block check_adapter_fliter " + check_adapter_fliter);
            adapter.refreshPage();

        }
    }

    /**
     * Back sends the user to the launcher with a HOME intent in a new task, so this activity is
     * left in place rather than finished.
     */
    @Override
    public void onBackPressed() {
            setResult(RESULT_OK);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
    }

    /**
     * Swaps the banner for the new orientation, then rebuilds the listing because the column count
     * depends on orientation.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait change the banner; other orientation values keep the current
        // image but still rebuild the grid.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // landscape
            try{
            if (bannerImage != null) {
                bannerImage.setImageResource(R.drawable.banner_landscape);
                Log.e("Landscape", "CatalogRecylerviewActivity Lanscape image changed");
            }
            } catch (Exception e){
                e.printStackTrace();
                Log.e("Landscape", "CatalogRecylerviewActivity Lanscape image changed exception");
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // portrait
            try{
            if (bannerImage != null) {
                bannerImage.setImageResource(R.drawable.banner_portrait);
                Log.e("portrait", "CatalogRecylerviewActivity portrait image changed");
            }
            } catch (Exception e){
                e.printStackTrace();
                Log.e("portrait", "CatalogRecylerviewActivity portrait image changed exception");
            }
        }
        addRecyclerGridAdapter();
    }

    /**
     * Sets up the screen in a fixed order: layout first so views can be found, then analytics,
     * views, handler, preferences and receiver, and only then the drawer and the listing, since
     * addRecyclerGridAdapter uses the handler, the recycler view and the analytics helper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalog_recyclerview);
        // Devices whose resources set portrait_only are locked to portrait.
        boolean portrait_only = getResources().getBoolean(R.bool.portrait_only);
        if (portrait_only) {
            int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            setRequestedOrientation(currentOrientation);
        }
        // A query saved by onSaveInstanceState is restored here and applied later by onResume
        // through reloadActivity.
        if (savedInstanceState != null) {
            currentQuery = savedInstanceState.getString("searchText");
        }
        Log.e("oncreate ", "oncreate method starts"+ currentQuery);


        // Intialize Analytics
        awsEvents = AWSEvents.getInstance(this);
        // Created before the adapter, which receives this analytics helper in its constructor.
        analytics = new AppNameScreenAnalytics(awsEvents, this);

        activity = this;
        sortScreen = "catalogSort";
        SplashScreen.mPresentActivity = "CatalogRecylerviewActivity";
        // Sets the java.util.logging level for the com.amazonaws logger to ALL.
        java.util.logging.Logger.getLogger("com.amazonaws").setLevel(Level.ALL);
        recyclerView = findViewById(com.zendanor.audioebookreader.R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        bannerImage = findViewById(R.id.store_header_banner);
        // Tints the spinner's indeterminate drawable; SRC_IN keeps the drawable's shape and
        // replaces its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#074467"),
                PorterDuff.Mode.SRC_IN);
        // A Handler created with no looper argument here is bound to this thread's looper, so
        // fakeCallback later runs on the same thread that posted it.
        handler = new Handler();
        mDownloadUrlPreferences = getSharedPreferences("pending_download_url", 0);
        mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
        windowLayoutParams = getWindow().getAttributes();
        emptyBooksLayout = findViewById(R.id.rel_empty_books);
        emptyInfoText = findViewById(R.id.tv_empty_info);
        mybookshelf_view_type = getSharedPreferences("mybookshelf_view", 0);
        // The saved view type picks grid or list; a missing value counts as grid, and any stored
        // value other than grid gives list mode.
        adapter.gridlayoutmode = mybookshelf_view_type.getString("view_type", "grid").equals("grid");

        mVersionPreferences.setIsListViewEnabled(false);
        // Registered here for the first start; onPause unregisters it and restoreState registers
        // it again.
        loadBookshelfReceiver = new LoadBookshelfReceiver();
        registerReceiver(loadBookshelfReceiver, new IntentFilter("com.zendanor.ebindia.android.bookstore.refresh.bookshelf"));
        setupDrawerLayout();
        addRecyclerGridAdapter();
    }

    /**
     * Builds the options menu: picks the menu resource, shows sync and sort, replaces everything
     * with an empty menu when the catalog has no items, and when a sync item is present sets up
     * the search view and the layout toggle title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (checkMenu) {
            inflater.inflate(R.menu.shelfmenu_cp, menu);
        } else {
            inflater.inflate(R.menu.shelfmenu_cp_second, menu);
        }
        syncMenuItem = menu.findItem(R.id.shelf_sync);
        sortMenuItem = menu.findItem(R.id.sort_icon_new_shelf);

        // Both items must exist before either is shown, since the second menu resource may lack
        // one of them.
        if (syncMenuItem != null && sortMenuItem != null) {

            syncMenuItem.setVisible(true);
            sortMenuItem.setVisible(true);
        }
        // Reads at most 20 catalog entries only to learn whether the catalog is empty; an empty
        // list swaps in empty_menu, while null keeps the menu and is logged.
        List<CatalogItem> items = client.getCatalogs(0,20,0,null,null);
        if (items != null) {
            if (items.size() <= 0) {
                menu.clear();
                inflater.inflate(R.menu.empty_menu, menu);
            }
        } else {
            Log.e("items", "CatalogRecylerviewActivity from db geting null value");
        }
        // Everything below is inside one try block, so a failure while setting up search still
        // lets the menu be returned.
        try {
            this.menu = menu;
            // The empty menu has no sync item, so this check also skips search setup when the
            // catalog is empty.
            if (menu.findItem(R.id.shelf_sync) != null) {
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                // The SearchView action view is used only when AndroidVersion reports 11 or
                // higher; below that, the search menu item calls onSearchRequested instead.
                if (AndroidVersion.getVersion() >= 11) {
                    MenuItem searchItem = menu.findItem(R.id.search_icon_new_shelf);
                    searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
                    if(currentQuery!= null && currentQuery.isEmpty()) {
                        searchItem.expandActionView();
                        searchView.setQuery(currentQuery, false);
                        searchView.clearFocus();
                    }
                    final View searchPlate = searchView.findViewById(androidx.preference.R.id.search_plate);
                    // Links the search view to this activity's searchable configuration, so a
                    // submitted query can be delivered as a search intent.
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                    searchView.setIconifiedByDefault(true);
                    searchView.setSubmitButtonEnabled(true);
                    String hint = getResources().getString(com.zendanor.ebindia.android.journal.R.string.search);
                    String htmlText = "<font color = #FFFFFF>"+hint+"</font>";
                    searchView.setQueryHint(Html.fromHtml(htmlText));
                    // Customize searchview text and cursor properties
                    EditText searchEdit = searchView.findViewById(
                            androidx.preference.R.id.search_src_text);
                    // Replaces the edit text's cursor drawable by writing TextView's private
                    // mCursorDrawableRes field through reflection; if the field is missing or
                    // inaccessible the exception is printed and the default cursor stays.
                    try {
                        Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                        mCursorDrawableRes.setAccessible(true);
                        mCursorDrawableRes.set(searchEdit, R.drawable.cursor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Lifts the width cap so the expanded search view can take the whole toolbar
                    // width.
                    searchView.setMaxWidth(Integer.MAX_VALUE);
                    LinearLayout.LayoutParams searchploateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    //Setting the margin properties here

                    LinearLayout searchEditFrame = searchView.findViewById(
                            androidx.preference.R.id.search_edit_frame);
                    // after setting the searchView width to match parent added this margin to the linearlayout of search
                    LinearLayout.LayoutParams searchEditFrameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Gives the search plate 5 px above and below and full width.
                    searchploateParams.setMargins(0, 5, 0, 5);
                    searchPlate.setLayoutParams(searchploateParams);

                    searchEditFrameParams.setMargins(4, 0, 0, 0);
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            MenuItem searchItem = menu.findItem(R.id.search_icon_new_shelf);
                            if (syncMenuItem != null && sortMenuItem != null) {
                                syncMenuItem.setVisible(true);
                                sortMenuItem.setVisible(true);
                            }
                            filterApplied = true;
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // Any non-empty text filters the listing at once and is kept as
                            // currentQuery; clearing the text to empty leaves the listing as it
                            // was.
                            if (newText.length() >= 1) {
                                currentQuery = newText;
                                adapter.setOffSet(0);
                                adapter.sortBy(3, newText);
                                reloadActivity(newText);
                            }
                            UpdateInfoUI(false, "");

                            return false;
                        }
                    });
                    MenuItemCompat.setOnActionExpandListener(searchItem,
                            new MenuItemCompat.OnActionExpandListener() {
                                @Override
                                public boolean onMenuItemActionCollapse(MenuItem item) {
                                    if (syncMenuItem != null && sortMenuItem != null) {
                                        syncMenuItem.setVisible(true);
                                        sortMenuItem.setVisible(true);
                                    }
                                    // Collapsing the search view shows sync and sort again and
                                    // returns to the full catalog in the current sort order.
                                    adapter.sortBy(0, null, currentSortOrder);
                                    return true; // Return true to collapse action view
                                }

                                @Override
                                public boolean onMenuItemActionExpand(MenuItem item) {
                                    UpdateInfoUI(false, "");
                                    // While search is expanded, sync and sort are hidden so the
                                    // search field has the toolbar to itself.
                                    if (syncMenuItem != null && sortMenuItem != null) {
                                        syncMenuItem.setVisible(false);
                                        sortMenuItem.setVisible(false);
                                    }

                                    Log.e("search", "search icon clicked in onocreate");
                                    return true; // Return true to expand action view
                                }
                            });
                }
                updatemenuitem();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restored here so that the next inflation uses the default menu unless checkMenu is
        // cleared again first.
        checkMenu = true;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Closing the screen sends an app-close analytics event; a failure there is only printed, so
     * destruction is never interrupted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("OnDestory", "CatalogRecylerviewActivity Ondestory in CatalogRecylerActivity");
        try {
            analytics.appClosed("Catalog", "appClose");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The hardware menu key skips the superclass handling and returns false; every other key goes
     * to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            Log.e("onKeyDown", "CatalogRecylerviewActivity pressed hardware menu button");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts a page load from the scroll listener: marks loading, shows the spinner and schedules
     * fakeCallback after networkDelay, 1000 ms by default. The loading flag is what stops a second
     * call until that runnable has run.
     */
    @Override
    public synchronized void onLoadMore() {
        Log.d("Paginate", "onLoadMore");
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        Log.e("adapter length=", "CatalogRecylerviewActivity "+adapter.getItemCount());
        handler.postDelayed(fakeCallback, networkDelay);
    }

    /**
     * Handles search intents that reach this running activity: the query resets the adapter to
     * page 1 and offset 0 and is then sorted with mode 3. Intents with other actions are only
     * logged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (Logger.isDebugLevel()) {
            Logger.debug(this.getClass(), "onNewIntent method -" + intent.getAction());
        }
        super.onNewIntent(intent);
        String result;
        if (Intent.ACTION_SEARCH.equalsIgnoreCase(intent.getAction())) {
            // Each apostrophe is doubled before the text goes to sortBy; for example it's becomes
            // it''s.
            result = intent.getStringExtra(SearchManager.QUERY).replace("'", "''");
            adapter.setCurrentPage(1);
            adapter.setOffSet(0);
            adapter.sortBy(3, result);
        }
    }

    /**
     * Dispatches toolbar actions: home, category, search, sort, sync and the grid/list toggle;
     * each handled case returns true and others go to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Opens the navigation drawer, or goes back to the full catalog
                if (!check_back_button) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }else {
                    // When a title toolbar is shown, home leaves the filtered view and lists the
                    // full catalog again.
                    item.setChecked(true);
                    adapter.setOffSet(0);
                    adapter.sortBy(0, null, currentSortOrder);
                    drawerLayout.closeDrawers();
                }
                return true;
            case R.id.category_icon_new_shelf:
                showDialog(FullScreenDialog.SCREEN_CATEGORY);
                analytics.menuItemClickEvent("Catalog","catagoryClick", item);
                return true;
            case R.id.search_icon_new_shelf:
                if (Logger.isDebugLevel()) {

                    Logger.debug(getClass(), "Search Button clicked =");

                }
                Log.e("search", "search icon clicked in onoptionmenu");
                // On versions below 11 there is no action view, so the system search dialog is
                // opened; both paths log the same analytics event.
                if (AndroidVersion.getVersion() < 11)
                    onSearchRequested();
                analytics.menuItemClickEvent("Catalog","catalogSearchClick", item);
                return true;
            case R.id.sort_icon_new_shelf:
                showDialog(FullScreenDialog.SCREEN_SORT);
                analytics.menuItemClickEvent("Catalog","catalogSort", item);
                return true;
            case R.id.shelf_sync:
                // Sync opens the sync screen only when online and otherwise shows the network
                // alert; the analytics event is sent either way.
                if (!isOnline()) {
                    String text = getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available);
                    String heading = getResources().getString(com.zendanor.audioebookreader.R.string.network);
                    showAlert(text, heading);
                } else {
                    Intent syncIntent = new Intent(CatalogRecylerviewActivity.this, SyncNotificationActivity.class);
                    startActivity(syncIntent);
                }
                analytics.menuItemClickEvent("Catalog","fullSyncClick", item);
                return true;
            case R.id.layoutmode_change:
                // Toggle between grid and list layout and remember the choice
                SharedPreferences.Editor mybookshelf_view_editor;
                // The toggle flips the adapter's mode, rebuilds the layout with the new column
                // count, retitles the item for the next switch and saves the choice, which
                // onCreate reads on the next launch.
                if (adapter.gridlayoutmode) {
                    adapter.updatelayoutmode(false);
                    addRecyclerGridAdapter();
                    item.setTitle(context.getResources().getString(R.string.grid_mode));
                    mybookshelf_view_editor = mybookshelf_view_type.edit();
                    mybookshelf_view_editor.putString("view_type", "list");
                    // apply writes the preference in the background, so the toggle does not wait
                    // on storage.
                    mybookshelf_view_editor.apply();
                } else {
                    adapter.updatelayoutmode(true);
                    addRecyclerGridAdapter();
                    item.setTitle(context.getResources().getString(R.string.list_mode));
                    mybookshelf_view_editor = mybookshelf_view_type.edit();
                    mybookshelf_view_editor.putString("view_type", "grid");
                    mybookshelf_view_editor.apply();
                }
                analytics.menuItemClickEvent("Catalog","catalogViewChange", item);
                // The visible page is refreshed after the mode change so rows are bound with the
                // new item layout.
                adapter.refreshPage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * On pause the database file name is passed to CopySQLiteContent, the bookshelf receiver is
     * removed and the analytics session is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("pause", "CatalogRecylerviewActivity pause method");

        new CopySQLiteContent(this.context).readDatabaseContent(this.getClass().getSimpleName(), "elsapac.sqlite", false);

        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // caught here and logged only when error logging is on.
        try {
            unregisterReceiver(loadBookshelfReceiver);
        } catch (Exception e) {
            if (Logger.isErrorLevel()) {
                Log.e("StoreHome", "CatalogRecylerviewActivity unregistering of loadBookshelfReceiver got exception");
            }
        }
        if(awsEvents != null)
        awsEvents.pauseMobileAnalyticsSession();
    }

    /**
     * For request code 77, a first grant result of PERMISSION_GRANTED shows a short snackbar
     * anchored to the empty-books layout; denials and other codes show nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 77) {
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(emptyBooksLayout, "Permission granted, now you can download eBooks.",
                        Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("Restrat", "CatalogRecylerviewActivity Restart method");
    }

    /**
     * A query kept from saved state is applied once and cleared; otherwise a signed-up user with
     * no active filter gets a background sync. The toolbar is always reset to drawer mode
     * afterwards.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (currentQuery != null) {
            reloadActivity(currentQuery);
            currentQuery = null;
        } else {
            boolean portrait_only = getResources().getBoolean(R.bool.portrait_only);
            if (portrait_only) {
                displayText = true;
            }
            // The sync is skipped while a filter is active, so it does not replace search results.
            if (client.isSignedUp() && !filterApplied) {
                BackgroundSync bgSync = new BackgroundSync(this, BookstoreClient
                        .getInstance(this), null, this, 1);
                bgSync.execute();
            }
        }
        if(awsEvents != null)
        awsEvents.resumeMobileAnalyticsSession();
        initToolbar();
    }

    /**
     * Only an active filter saves the search view's current text, under searchText, which onCreate
     * reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if(filterApplied) {
            currentQuery = searchView.getQuery().toString();
            savedInstanceState.putString("searchText", currentQuery);
        }
    }

    /**
     * Marks the screen as started before the superclass runs.
     */
    @Override
    protected void onStart() {
        catalog_insitutitonal = false;
        super.onStart();
        Log.e("onstart", "CatalogRecylerviewActivity onstart in catalog recyler activity");
    }

    /**
     * Marks the screen as stopped, records the close time unless the device settings changed, and
     * sets flags so the next restoreState re-sorts the catalog and the next title toolbar uses
     * full-size text.
     */
    @Override
    protected void onStop() {
        super.onStop();
        catalog_insitutitonal = true;
        if (!isDeviceSettingChanged) {
            saveLastClosedDeviceTime();
        }
        Log.e("onStop", "CatalogRecylerviewActivity On stop in catalo recyler activity");
        check_adapter_fliter = true;
        displayText = false;
    }

    @Override
    public void onTotalChanged(int newTotal) {
    }

    /**
     * Shows the login error message in the empty-state view, hiding the list, then rebuilds the
     * listing; an exception from UpdateInfoUI is ignored.
     */
    @Override
    public void pause() {
        Log.e("pause", "CatalogRecylerviewActivity super onpause method");
        // Passing -1 as the count makes updateUI choose the empty state.
        updateUI(-1, getResources().getString(R.string.info_login_error));
        addRecyclerGridAdapter();
        try {
            UpdateInfoUI(false, "");
        } catch (Exception e) {

        }
    }

    /**
     * Attaches a vertical GridLayoutManager with the given span and the adapter, records the span
     * in grid_static_gridspan, hides the spinner, resets the page count and installs a fresh
     * load-more listener. A null recycler view leaves everything as it is.
     */
    public void prepareGridAdapter(RecyclerView recyclerView, int gridCount) {
        if (recyclerView != null) {
            GridLayoutManager layoutManager = new GridLayoutManager(this, gridCount,
                    GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            grid_static_gridspan = gridCount;
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
            recyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            page = 0;
            // Loads the next page once the end of the list comes near
            if (loadMoreScrollListener != null) {
                // The previous listener is removed first, so each rebuild leaves exactly one
                // listener attached and a scroll cannot trigger duplicate loads.
                recyclerView.removeOnScrollListener(loadMoreScrollListener);
            }
            loadMoreScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    // Counts come from the attached children and the layout manager, and
                    // firstVisibleItem stays 0 when a staggered grid has no children.
                    int visibleItemCount = view.getChildCount();
                    int totalItemCount = view.getLayoutManager().getItemCount();
                    int firstVisibleItem = 0;
                    // GridLayoutManager is a LinearLayoutManager, so the grids built here take
                    // this first branch; a layout manager that is neither kind throws
                    // IllegalStateException.
                    if (view.getLayoutManager() instanceof LinearLayoutManager)
                        firstVisibleItem = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
                    else if (view.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        if (view.getLayoutManager().getChildCount() > 0) {
                            firstVisibleItem = ((StaggeredGridLayoutManager) view
                                    .getLayoutManager()).findFirstVisibleItemPositions(null)[0];
                        }
                    } else
                        throw new IllegalStateException("LayoutManager needs to subclass "
                                + "LinearLayoutManager or StaggeredGridLayoutManager");
                    // Loads when the rows still below the visible ones are within threshold of the
                    // first visible position, or when the list reports no items; for example total
                    // 20, visible 6 and threshold 4 gives 14 <= first + 4, which holds once the
                    // first visible row is 10 or later.
                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + threshold) || totalItemCount == 0) {
                        if (!isLoading() && !hasLoadedAllItems()) {
                            Log.e("count of recyler", "CatalogRecylerviewActivity count of the recylerview is "+
                            totalItemCount);
                            // A load is started only when the adapter already holds items.
                            if (adapter.getItemCount() != 0) {
                                onLoadMore();
                            }
                        }
                    }
                }
            };
            recyclerView.addOnScrollListener(loadMoreScrollListener);
        }

    }


    /**
     * Shows the network alert only when both the bookshelf and the catalog are empty and the
     * device is offline.
     */
    @Override
    public void setConnectionAlert() {
        int bookshelfCount = client.getBookShelfItemsCount();

        if (bookshelfCount == 0 && client.getCatalogsCount() == 0) {
            if (!isOnline()) {
                String text = getResources().getString(com.zendanor.audioebookreader.R.string.network_not_available);
                String heading = getResources().getString(com.zendanor.audioebookreader.R.string.network);
                showAlert(text, heading);
            }
        }
    }


    /**
     * Clears the filter flag once the adapter reports items. With no items and an active filter,
     * it clears the flag, moves to offset 0 and calls itself once more; that second call sees the
     * flag false and stops, so the recursion is at most one level deep.
     */
    @Override
    protected void updateNavigationStatus() {
        if (adapter.getTotalItemsCount() != 0) {
            filterApplied = false;
        } else {
            if (filterApplied) {
                filterApplied = false;
                adapter.setOffSet(0);
                updateNavigationStatus();
            }
        }
    }

    /**
     * A count of -1 or 0 hides the list and shows the empty layout with the given message; any
     * other count, including negatives below -1, shows the list.
     */
    public void updateUI(int itemCount, String debugMessage) {
        if (itemCount == -1 || itemCount == 0) {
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
     * Blanks the drawer header name after log out; the check covers the case where no header view
     * has been set yet.
     */
    @Override
    public void updateUserNameAfterLogOut() {
        if(userNameView != null)
        userNameView.setText("");
    }

    /**
     * Handles the bookshelf refresh broadcast by setting the bookshelf-changed flag through
     * prefsEditor; commit writes it synchronously.
     */
    class LoadBookshelfReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            prefsEditor.putBoolean(bookshelfBool, true);
            prefsEditor.commit();
        }
    }

    /**
     * Item decoration that spaces grid cells so the gaps come out equal across a row, either with
     * spacing on the outer edges too or only between cells.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column is the adapter position modulo the span; for example position 7 in a
            // 3-column grid is column 1.
            int column = position % spanCount; // item column

            // With edges, the left and right insets of neighbouring cells add up to spacing; for
            // spacing 12 and 3 columns, Java's left-to-right integer division gives left/right of
            // 12/4, 8/8 and 4/12 for columns 0, 1 and 2. Only the first row gets a top inset, and
            // every cell gets a bottom inset.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get nothing; for spacing 12 and 3 columns, columns
                // 0, 1 and 2 get left/right of 0/8, 4/4 and 8/0, and every row after the first
                // gets a top inset.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


}
