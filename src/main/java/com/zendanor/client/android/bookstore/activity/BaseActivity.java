/*
 * Base activity for the store screens. It listens for refresh, download, connectivity and
 * URL-failure broadcasts, sends touch gestures and screen events to AWS Mobile Analytics, and
 * builds the managed full-screen dialogs for account, registration, search, sort and category
 * choice. Catalog state is held in static fields, chiefly the paging adapter and the current sort
 * code, so every subclass instance drives the same adapter: first setOffSet and setCurrentPage,
 * then sortBy or filterByCategory. Sign-in goes through partialLogin, which compares the typed
 * user with the one kept in the previousaccount preferences. It then logs in over the network,
 * switches accounts through userLogout, or restores the kept session after checking a salted
 * PBKDF2 hash. Subclasses supply the view and state hooks: createView runs in onCreate and again
 * on configuration changes, and the receivers are registered in onCreate and onResume and dropped
 * in onPause.
 */
package com.zendanor.client.android.bookstore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.audioebookreader.R;
import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.adapters.BaseAdapter;
import com.zendanor.client.android.bookstore.adapters.CategoryAdapter;
import com.zendanor.client.android.bookstore.adapters.SortingAdapter;
import com.zendanor.client.android.bookstore.adapters.TotalListener;
import com.zendanor.client.android.bookstore.asynctask.DownloadConfig;
import com.zendanor.client.android.bookstore.asynctask.Login;
import com.zendanor.client.android.bookstore.asynctask.NewAccount;
import com.zendanor.client.android.bookstore.asynctask.logout;
import com.zendanor.client.android.bookstore.zendanorSSO.SSOLoginActivity;
import com.zendanor.client.android.bookstore.openID.AuthConfig;
import com.zendanor.client.android.bookstore.openID.AuthStateManager;
import com.zendanor.client.android.bookstore.openID.OpenIDAuthActivity;
import com.zendanor.client.android.bookstore.openID.SharedPreferencesRepository;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bookstore.receiver.DownloadReceiver;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.CodeVerifierUtil;

/**
 * The class implements the gesture listener so that the detector built in onCreate reports to this
 * activity. It also implements TotalListener, which the category list's adapter receives through
 * setmListener when the category dialog is wired.
 */
@SuppressWarnings({"rawtypes"})
public abstract class BaseActivity extends AppCompatActivity implements GestureDetector.OnGestureListener, TotalListener {
    public static HashMap<String, List> map = new HashMap<>();
    // Set to true each time the account dialog's listeners are wired in updateListener.
    public static boolean Back_key;
    // Static, so it keeps pointing at the submit button of the account dialog wired most recently,
    // whichever instance wired it.
    public static Button submit;
    // Set in onConfigurationChanged: true when the display is wider than tall, false when taller
    // than wide, and left as it was for a square display.
    public static boolean config_change;
    // Holds the label text of the last choice in the sort dialog; it is written after the adapter
    // has been sorted.
    public static String sortOrder = "";
    public static String sortScreen = "";
    // Name of the category clicked last in the category dialog, including the built-in entries.
    public static String categorySelected = "";
    public static String bookshelfBool = "false";
    // Filled only for categories that are none of the built-in ids (all, yettodownload,
    // downloaded, article, eBook, journal, videoBook).
    public static String selected_category_name = "";
    public static Boolean isSignedOut = false;
    // Starts at 5, the same code that position 0 of the sort list sends. It is passed as the third
    // argument of every later filterByCategory or sortBy call, so a category change keeps the
    // chosen order.
    public static int currentSortOrder = 5;
    // One adapter is shared by all subclass instances and by the static updateFilterData. Whatever
    // setAdapter stored last is what every refresh, sort and filter in this class acts on.
    protected static BaseAdapter adapter;
    public static ExpandableListView categoryList;
    public static boolean mAccountDialogIsVisible;
    public AWSEvents awsEvents;
    TextView registerErrorLabel, newUserLabel;
    public TextView navigationStatus;
    public FullScreenDialog dialog, currentDialog;
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor prefsEditor;
    public String categoryName = "Todos";
    public Login login;
    protected ServiceClient client;
    // This is the activity itself. Calls through it that need resources or system services work
    // only once the activity is attached, that is from onCreate on.
    protected Context context = this;
    protected boolean sortChanged;
    // The label of the current filter. For categories outside the built-in ids it holds the
    // category id, which is then passed to filterByCategory and showSubCategory.
    protected String sortLabel = "All";
    // Parent id whose children the category dialog lists in onPrepareDialog. It is "0" except
    // during showSubCategory, which sets it only for the length of its showDialog call.
    public String pid = "0";
    protected boolean dialogPending = false;
    DownloadReceiver downloadReceiver;
    IntentFilter connectivityFilter;
    boolean showBack;
    // Passed to createView when the configuration changes, in place of the bundle that onCreate
    // gets.
    protected Bundle savedState;
    // Built at the end of onCreate; dispatchTouchEvent feeds it every touch event.
    private GestureDetector detector;
    private ImageView bookshelfArrowLeft, bookshelfArrowRight;
    private RefreshReceiver refreshReceiver;
    private UrlNotFoundReceiver urlNotReceiver;
    private ConnectionChange connectionChange;
    private IntentFilter downloadFilter;
    private DownloadConfigListener downloadConfig;

    // Rewrites only the width and height of the dialog's window, to wrap content, and keeps the
    // rest of the attributes copied from the window. The window must already exist, so callers
    // pass a dialog that has been shown.
    public static void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    public static void setAccountDialogIsVisible(boolean accountDialogIsVisible) {
        mAccountDialogIsVisible = accountDialogIsVisible;
    }

    // Called from onResume before super.onResume, after the download-resume scan.
    protected abstract void restoreState();

    /**
     * Filters the catalog with the given values and refreshes the page
     *
     * @param map - filter values
     */
    public static void updateFilterData(HashMap map) {
        // Paging is reset before filtering so that a new filter always starts at the first page.
        // Example: while page 3 is showing, a new filter gives offset 0 and page 1, and only then
        // does refreshPage reload. The static adapter must have been set through setAdapter first.
        adapter.setOffSet(0);
        adapter.setCurrentPage(1);
        adapter.filterByCategory(map, null, currentSortOrder);
        adapter.refreshPage();
    }

    // Called from onDestroy before super.onDestroy.
    protected abstract void releaseViews();

    /**
     * This method is responsible to create the View
     *
     * @param savedInstanceState saved instance state
     */
    protected abstract void createView(Bundle savedInstanceState);

    // Called after nearly every sort, filter or refresh here so the navigator text matches the
    // adapter's state.
    protected abstract void updateNavigationStatus();

    // Receives every click from onViewClick whose view id is not one of the store buttons that
    // onViewClick handles itself.
    protected abstract void handleClickEvents(View v);

    // Called by partialLogin and partialLogout just before they start the bookshelf activity.
    public abstract void pause();

    // Records nothing when the analytics manager is null. The screenName attribute is added only
    // for a non-null value. Only the catalogSelectClick event also carries display attributes and
    // a gesture attribute, whose value is the literal text "null".
    public void createMenuItemStatsEvents(String eventName, String value) {
        Log.d("CHECK", eventName + "<->" + value);
        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent event_menu_item =
                    awsEvents.getMobileAnalyticsManager().getEventClient()
                            .createEvent(eventName);
            if (value != null) {
                event_menu_item.addAttribute("screenName", value);
            }
            awsEvents.addCommonAttribute(event_menu_item);
            if (eventName.equals("catalogSelectClick")) {
                awsEvents.addDisplayAttributes(event_menu_item, context);
                String gestureType = "null";
                awsEvents.addGestureAttributes(event_menu_item, gestureType);
            }
            awsEvents.getMobileAnalyticsManager().getEventClient()
                    .recordEvent(event_menu_item);
            Log.d("CHECK", eventName + "<->" + value);

        }
    }

    // The value doubles as a selector. The exact text catagoryClick records an event of that name
    // with no extra attribute; any other value is taken as a category name and recorded under
    // catagoryItemClick.
    public void createStatsCategoryEvent(String value) {
        if (awsEvents.getMobileAnalyticsManager() != null) {
            if (value.equals("catagoryClick")) {
                AnalyticsEvent event_category_click = awsEvents
                        .getMobileAnalyticsManager().getEventClient()
                        .createEvent("catagoryClick");
                awsEvents.addCommonAttribute(event_category_click);
                awsEvents.getMobileAnalyticsManager().getEventClient()
                        .recordEvent(event_category_click);

            } else {
                AnalyticsEvent event_category_item_click = awsEvents
                        .getMobileAnalyticsManager().getEventClient()
                        .createEvent("catagoryItemClick")
                        .withAttribute("catagoryName", value);
                awsEvents.addCommonAttribute(event_category_item_click);
                awsEvents.getMobileAnalyticsManager().getEventClient()
                        .recordEvent(event_category_item_click);
                Log.d("AWS", "catagoryItemClick :" + value);
            }
        }
    }

    // A non-null resultCount marks a finished search and records the count and keyword. A null
    // resultCount records display and gesture attributes instead, and no keyword.
    public void createSearchStatsEvent(String eventName, String resultCount, String searchKeyword) {

        Log.d("CHECK", eventName + "<->" + resultCount + "<->" + searchKeyword);
        Log.d("AWS", "catalogSearchResult 2");
        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent event_search =
                    awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventName);
            if (resultCount != null) {
                event_search.addAttribute("noOfResults", resultCount);
                event_search.addAttribute("searchKeyword", searchKeyword);
            } else {
                awsEvents.addDisplayAttributes(event_search, context);
                String gestureType = "null";
                awsEvents.addGestureAttributes(event_search, gestureType);
            }
            awsEvents.addCommonAttribute(event_search);
            awsEvents.getMobileAnalyticsManager().getEventClient()
                    .recordEvent(event_search);
        }
    }

    // The event name is the sort argument itself and the order goes into the sortOrder attribute;
    // nothing is recorded when the analytics manager is null.
    public void createStatsSortEvent(String sort, String orderType) {
        Log.d("CHECK", sort + "<->" + orderType);
        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent event_Sort =
                    awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(sort)
                            .withAttribute("sortOrder", orderType);
            awsEvents.addCommonAttribute(event_Sort);
            awsEvents.getMobileAnalyticsManager().getEventClient()
                    .recordEvent(event_Sort);
        }
    }

    // userLogout calls this from doInBackground, so an implementation runs on a worker thread and
    // must not touch views.
    public abstract void deleteDownloaded();

    // Opens the bookmarks store, deletes every PDF bookmark and closes it again; if the delete
    // throws, the close is not reached.
    @SuppressLint("NewApi")
    public void deleteAllBookmarkDatabase() {
        BookmarksDAO bookmarksDAO = new BookmarksDAO(context);
        bookmarksDAO.open();
        bookmarksDAO.deleteAllPdfBookmarks();
        bookmarksDAO.close();

    }

    // Views still get every event through super, but the value returned is the gesture detector's,
    // not the view hierarchy's. Because onDown returns true, every down event is reported as
    // handled.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        return detector.onTouchEvent(event);

    }

    // Does the same reset as choosing the all entry in the category dialog: label back to the all
    // string, first page, filter code 0 with the current sort order, then the navigation is
    // refreshed.
    public void defaultSort() {

        sortLabel = context.getResources().getString(R.string.all);
        adapter.setOffSet(0);
        adapter.setCurrentPage(1);
        adapter.filterByCategory(0, null, currentSortOrder);
        navigationStatus.setText(R.string.all);
        updateNavigationStatus();
        setNavigation();
    }

    // A network that is still connecting counts as online. No active network, or any exception
    // from the connectivity service, gives false.
    public boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return (netInfo != null && netInfo.isConnectedOrConnecting());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean ismAccountDialogIsVisible() {
        return mAccountDialogIsVisible;
    }

    // Stores into the static field, so the adapter given here replaces the one every other
    // instance and the static helpers use.
    public void setAdapter(BaseAdapter adapter) {
        BaseActivity.adapter = adapter;
    }

    public void setRightArrow(ImageView rightArrow) {
        bookshelfArrowRight = rightArrow;
    }

    public void setLeftArrow(ImageView leftArrow) {
        bookshelfArrowLeft = leftArrow;
    }

    // Empty here; the sort dialog calls it after each choice, for subclasses that scroll their
    // list back to the start.
    public void moveToTop() {

    }

    // Empty here; called after each sort, filter and refresh so that subclasses can update their
    // paging controls.
    public void setNavigation() {
    }

    // Needs a non-blank username and password, and the password must equal the confirmation. Both
    // arrive already trimmed, so "abc " and "abc" pass as equal. On success it dismisses the
    // dialog held in the dialog field, which is the one onCreateDialog built last.
    void createNewAccount(String username, String password, String confirm_password) {
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "Create New account Button Clicked");
        }

        if (StringUtil.isNotBlank(username)
                && StringUtil.isNotBlank(password)
                && password.equals(confirm_password)) {
            if (!isOnline()) {
                showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
            } else {
                new NewAccount(context, client, username, password, this)
                        .execute();
                registerErrorLabel.setVisibility(View.GONE);
                dialog.dismiss();
            }
        } else {
            registerErrorLabel.setText(R.string.error_wrong_info);
            registerErrorLabel.setVisibility(View.VISIBLE);
        }
    }

    // Opens SSOLoginActivity with CLEAR_TOP and finishes this activity; a failure to start it is
    // printed and this activity stays open.
    public void loadZendanorSSOLogin(Context context) {
        try {
            Intent openIdIntent = new Intent(context, SSOLoginActivity.class);
            openIdIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(openIdIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds an AppAuth authorization request with PKCE and hands it to the shared
    // AuthorizationService. The result is delivered through a PendingIntent that opens
    // OpenIDAuthActivity.
    public void loadOpenIDAuth() {
        AuthStateManager mStateManager = AuthStateManager.getInstance(this);
        AuthorizationService mAuthService = mStateManager.getAuthService();
        AuthConfig mAuthConfig = AuthConfig.getInstance(this);
        try {
            // If the configuration cannot be read, the exception is only printed, and the request
            // below is built from whatever AuthConfig still holds.
            mAuthConfig.readConfiguration();
        } catch (AuthConfig.InvalidConfigurationException e) {
            e.printStackTrace();
        }
        String redirecturi = mAuthConfig.getRedirectUri().toString();
        AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(
                mStateManager.getAuthConfig(), // the authorization service configuration
                mAuthConfig.getClientId(), // the client ID
                mAuthConfig.getResponseType(), // the response_type value
                Uri.parse(redirecturi));

        authRequestBuilder.setScope(mAuthConfig.getScope());
        // The verifier is stored before the request is sent so it stays available after this
        // activity is gone. AppAuth derives the code challenge in the request from the same value.
        String codeVerifier = CodeVerifierUtil.generateRandomCodeVerifier();
        SharedPreferencesRepository openIdPrefs = new SharedPreferencesRepository(this);
        openIdPrefs.saveCodeVerifier(codeVerifier);
        authRequestBuilder.setCodeVerifier(codeVerifier);
        AuthorizationRequest authRequest = authRequestBuilder.build();

        Intent openIdIntent = new Intent(this, OpenIDAuthActivity.class);

        // The request's hash code serves as the PendingIntent request code. FLAG_MUTABLE allows
        // the authorization response to be added to the intent when it fires.
        mAuthService.performAuthorizationRequest(authRequest,
                PendingIntent.getActivity(this, authRequest.hashCode(),
                        openIdIntent, PendingIntent.FLAG_MUTABLE));
    }

    // Only logs, then defers to the default handling.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "onActivityResult method -");
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    // Rebuilds the whole view and reloads the page for the new size. It returns early while no
    // adapter has been set, because the refresh below goes through the static adapter.
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter == null) {
            return;
        }
        try {
            // A failure while rebuilding is printed, and the size check below still runs.
            createView(savedState);
            updateNavigationStatus();
            setNavigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        WindowManager w = getWindowManager();
        Display d = w.getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int width = d.getWidth();
        @SuppressWarnings("deprecation")
        int height = d.getHeight();
        // Example: a 1920 by 1080 display gives config_change true and 1080 by 1920 gives false;
        // either way the page is reloaded. Equal sides skip the reload and leave the flag
        // unchanged.
        if (width != height) {
            config_change = width >= height ? true : false;
            adapter.refreshPage();
            updateNavigationStatus();
            setNavigation();
        }
    }

    // Receivers registered at run time need an export flag on API 34.
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Every registerReceiver call in this class goes through this override, including those in
        // onCreate and onResume. On SDK 33 and above they register as not exported; below it the
        // two-argument form is used.
        return Build.VERSION.SDK_INT >= 33 ? super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED)
                : super.registerReceiver(receiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first, because the gesture callbacks and the stats methods call it without a
        // null check.
        awsEvents = AWSEvents.getInstance(this);
        java.util.logging.Logger logger = java.util.logging.Logger
                .getLogger("com.amazonaws");
        // Raises the java.util.logging level of the com.amazonaws loggers to ALL, so the analytics
        // library logs everything.
        logger.setLevel(Level.ALL);
        if (!isOnline()) {
            showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
        }
        // Fetched before createView, so subclass view code and the dialog listeners can rely on
        // the client.
        client = BookstoreClient.getInstance(context);
        IUIManager.instance.setTitleVisible(this, true);
        // registering broadcast receiver
        refreshReceiver = new RefreshReceiver();
        connectionChange = new ConnectionChange();

        // A single receiver handles both the book and the image download actions; onResume sends
        // the book action itself to resume downloads.
        downloadReceiver = new DownloadReceiver();
        downloadFilter = new IntentFilter();
        downloadFilter
                .addAction("com.zendanor.ebindia.android.bookstore.downloadbook");
        downloadFilter
                .addAction("com.zendanor.ebindia.android.bookstore.downloadimage");
        downloadConfig = new DownloadConfigListener();
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Five receivers are registered here. onPause unregisters the same five and onResume
        // registers them again.
        registerReceiver(downloadConfig, new IntentFilter(
                "com.zendanor.ebindia.android.bookstore.downloadimageshelf"));
        registerReceiver(connectionChange, connectivityFilter);
        registerReceiver(refreshReceiver, new IntentFilter(
                "com.zendanor.ebindia.android.bookstore.refresh.ui"));
        urlNotReceiver = new UrlNotFoundReceiver();
        registerReceiver(urlNotReceiver, new IntentFilter("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound"));
        registerReceiver(downloadReceiver, downloadFilter);

        // createView runs before preferences, prefsEditor and detector are assigned, so subclass
        // code in createView cannot use them. The navigator text is looked up after it because
        // createView builds the layout that holds it.
        createView(savedInstanceState);
        preferences = getSharedPreferences("account",
                Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();
        prefsEditor.apply();
        setConnectionAlert();
        detector = new GestureDetector(this, this);
        navigationStatus = (TextView) findViewById(R.id.store_navigator_text1);
    }

    // The platform calls this once per dialog id on the first showDialog; later calls go only
    // through onPrepareDialog. Each new dialog gets the current sort code and is stored in dialog.
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    protected Dialog onCreateDialog(int id) {
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "onCreateDialog method -");
        }
        FullScreenDialog newDialog;
        newDialog = new FullScreenDialog(this, id, currentSortOrder);
        dialog = newDialog;

        // Only the account screen is kept in currentDialog. Every dialog then gets a link to it,
        // which is null until an account dialog has been created.
        if (id == FullScreenDialog.SCREEN_ACCOUNT) {
            currentDialog = newDialog;
        }
        dialog.dialog = currentDialog;
        dialog.showBack = showBack;
        updateListenersorting(newDialog);
        updateListener(newDialog);
        return newDialog;
    }

    // Subclass views are released before the platform tears the activity down.
    @Override
    protected void onDestroy() {
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "onDestroy method -");
        }
        releaseViews();
        super.onDestroy();
    }

    // Stores where the finger went down and marks the gesture as a tap. Later callbacks overwrite
    // the type: a drag, for example, first sets tap here and then scroll in onScroll.
    @Override
    public boolean onDown(MotionEvent e) {
        awsEvents.setTouchX(String.valueOf(e.getX()));
        awsEvents.setTouchY(String.valueOf(e.getY()));
        awsEvents.setgestureType(context.getResources().getString(R.string.tap));
        return true;
    }

    // Only the gesture type is recorded; returning false leaves the fling unconsumed by the
    // detector.
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        awsEvents.setgestureType(context.getResources().getString(R.string.swipe));
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        awsEvents.setgestureType(context.getResources().getString(R.string.long_press));
    }

    // Unregisters each receiver that onCreate and onResume register. The download receiver is
    // guarded by a null check; the other four are assumed to exist.
    @Override
    protected void onPause() {
        super.onPause();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        unregisterReceiver(downloadConfig);
        unregisterReceiver(connectionChange);
        unregisterReceiver(refreshReceiver);
        unregisterReceiver(urlNotReceiver);
    }

    // Runs on every showDialog, after onCreateDialog the first time. The listeners are wired again
    // so they point at this dialog's views, and the category list is reloaded for pid, which
    // showSubCategory sets only for the length of its own showDialog call.
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        FullScreenDialog fullScreenDialog = (FullScreenDialog) dialog;
        updateListenersorting(fullScreenDialog);
        updateListener(fullScreenDialog);

        if (dialog != null) {
            // Load list with appropriate items
            fullScreenDialog.category.refreshPage(pid);
            fullScreenDialog.dialog = currentDialog;
            fullScreenDialog.showBack = showBack;
        }
    }

    // Resets the category check mark to row 0, asks for downloads with status 3 or 5 to be
    // resumed, restores subclass state, and then registers the receivers again.
    @Override
    protected void onResume() {
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "onResume method -");
        }

        CategoryAdapter.checkedRow = 0;
        Intent intnt;
        CatalogItem shelfItem;
        // A broadcast is sent only when there is no download basket. Example: a backup with two
        // items of status 3 and none of another status sends two downloadbook broadcasts; with a
        // basket present it sends none.
        if (client.getBackup() != null) {
            for (ShelfItem item : client.getBackup()) {
                shelfItem = item;
                if ((shelfItem.getDownloadStatus() == 3 || shelfItem
                        .getDownloadStatus() == 5)
                        && client.getDownloadBasket() == null) {
                    intnt = new Intent(
                            "com.zendanor.ebindia.android.bookstore.downloadbook");
                    intnt.putExtra("book.id", shelfItem);
                    // Setting the package keeps the broadcast inside this app; the download
                    // receiver's filter includes this action.
                    intnt.setPackage(context.getPackageName());
                    context.sendBroadcast(intnt);
                }
            }
        }
        // Runs before super.onResume, so subclass state is restored before the resume completes.
        restoreState();
        super.onResume();
        registerReceiver(refreshReceiver, new IntentFilter(
                "com.zendanor.ebindia.android.bookstore.refresh.ui"));
        registerReceiver(urlNotReceiver, new IntentFilter("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound"));
        registerReceiver(connectionChange, connectivityFilter);
        registerReceiver(downloadConfig, new IntentFilter(
                "com.zendanor.ebindia.android.bookstore.downloadimageshelf"));
        registerReceiver(downloadReceiver, downloadFilter);


    }

    // Marks the gesture as a scroll; returning false leaves the event to the views.
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        awsEvents.setgestureType(context.getResources().getString(R.string.scroll));
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    // Marks the gesture as a tap; returning false leaves the event to the views.
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        awsEvents.setgestureType(context.getResources().getString(R.string.tap));
        return false;
    }

    // The store_all, store_btn_sortby_all and store_sort button ids only log, and only at debug
    // level. The account button and its border open the account dialog; every other id goes to the
    // subclass.
    @SuppressLint("NewApi")
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.store_all_button:
            case R.id.store_btn_sortby_all:
                if (!Logger.isDebugLevel())
                    return;
                Logger.debug(getClass(), " Sort all =" + view.getId());
                break;
            case R.id.store_sort_button:
                if (!Logger.isDebugLevel())
                    return;
                Logger.debug(getClass(), "A_Z Sort Button clicked ="
                        + view.getId());
                break;
            case R.id.store_account_button:
            case R.id.store_account_border:
                if (Logger.isDebugLevel()) {
                    Logger.debug(getClass(), "Show Bookinfo dialog =" + view.getId());
                }
                // A managed dialog: the first call goes through onCreateDialog, and every call
                // through onPrepareDialog, which wires the login listeners.
                showDialog(FullScreenDialog.SCREEN_ACCOUNT);

                break;
            default:
                if (Logger.isDebugLevel()) {
                    Logger.debug(getClass(), "handleClickEvents ");
                }

                handleClickEvents(view);
                break;
        }
    }

    // Acts only on the dialog whose id is 7, the one holding the category list. It points the
    // list's adapter at this activity and sets a click handler that picks a filter or sort code
    // from the clicked category's id.
    @SuppressLint("NewApi")
    private void updateListenersorting(FullScreenDialog fullScreenDialog) {

        if (fullScreenDialog.getDialogId() == 7) {
            categoryList = (ExpandableListView) fullScreenDialog.findViewById(R.id.store_category_list);
            // The adapter is set again and invalidated so the list is drawn afresh with the
            // listener just attached.
            CategoryAdapter adapter1 = (CategoryAdapter) categoryList.getExpandableListAdapter();
            adapter1.setmListener(this);
            categoryList.setAdapter(adapter1);
            adapter1.notifyDataSetInvalidated();
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                        long arg3) {
                    if (Logger.isDebugLevel()) {
                        Logger.debug(
                                BaseActivity.class, "Sort By Category ");
                    }
                    sortChanged = true;
                    navigationStatus = (TextView) findViewById(R.id.store_navigator_text1);
                    String category = null;
                    // Each built-in id resets paging and calls sortBy or filterByCategory with its
                    // own code, always carrying currentSortOrder. The codes are: all 0 (filter),
                    // yettodownload 1, downloaded 2, article 14, eBook 11, journal 12, videoBook
                    // 13.
                    Category category2 = (Category) arg0.getAdapter().getItem(
                            position);
                    if (category2 != null) {
                        // This default stays only if the branches below leave it. Every non-null
                        // category either replaces it or keeps it, and the check at the end then
                        // dismisses the dialog.
                        category = "videoBook";
                        categorySelected = category2.getName();
                        Log.d("CHECK", "categorySelected:" + categorySelected);
                        if (category2.getId().equalsIgnoreCase("all")) {
                            CategoryAdapter.checkedRow = 0;
                            Log.d("CHECK", "ALL:");
                            sortLabel = context.getResources().getString(
                                    R.string.all);
                            category = context.getResources().getString(
                                    R.string.all);
                            adapter.setOffSet(0);
                            adapter.setCurrentPage(1);
                            adapter.filterByCategory(0, null, currentSortOrder);
                            updateNavigationStatus();
                            setNavigation();
                        } else if (category2.getId().equalsIgnoreCase(
                                "yettodownload")) {
                            Log.d("CHECK", "yettodownload");
                            category = "yettodownload";
                            CategoryAdapter.checkedRow = 4;
                            adapter.setOffSet(0);
                            adapter.setCurrentPage(1);

                            adapter.sortBy(1, null, currentSortOrder);
                            updateNavigationStatus();
                            setNavigation();
                        } else if (category2.getId().equalsIgnoreCase(
                                "downloaded")) {
                            category = "downloaded";
                            Log.d("CHECK", "downloaded");
                            CategoryAdapter.checkedRow = 5;
                            sortLabel = context.getResources().getString(
                                    R.string.transferido);
                            adapter.setOffSet(0);
                            adapter.setCurrentPage(1);

                            adapter.sortBy(2, null, currentSortOrder);
                            updateNavigationStatus();
                            setNavigation();
                        } else if (category2.getId().equalsIgnoreCase("article")) {
                            category = "article";
                            CategoryAdapter.checkedRow = 1;
                            adapter.setOffSet(0);
                            adapter.setCurrentPage(1);

                            adapter.sortBy(14, null, currentSortOrder);
                            updateNavigationStatus();
                            setNavigation();
                        } else if (category2.getId().equalsIgnoreCase("eBook")) {
                            category = "eBook";
                            CategoryAdapter.checkedRow = 2;
                            adapter.setOffSet(0);
                            adapter.setCurrentPage(1);

                            adapter.sortBy(11, null, currentSortOrder);
                            updateNavigationStatus();
                            setNavigation();
                        } else if (category2.getId().equalsIgnoreCase("journal")) {
                            category = "journal";
                            CategoryAdapter.checkedRow = 3;

                            adapter.setOffSet(0);
                            adapter.setCurrentPage(1);
                            adapter.sortBy(12, null, currentSortOrder);
                            updateNavigationStatus();
                            setNavigation();
                        } else if (!category2.getId().equalsIgnoreCase("videoBook")) {
                            Log.d("CHECK", "else");
                            sortLabel = category2.getId();
                            selected_category_name = category2.getName();

                            if (selected_category_name.equalsIgnoreCase("Associate")) {
                                CategoryAdapter.checkedRow = 3;
                            } else if (selected_category_name.equalsIgnoreCase("Capstone")) {
                                CategoryAdapter.checkedRow = 4;
                            } else if (selected_category_name.equalsIgnoreCase("Professional")) {
                                CategoryAdapter.checkedRow = 5;
                            }
                            // A parent id of "0" marks a top-level category: the dialog is closed
                            // and paging reset here. Any other parent opens the subcategory list
                            // for this id through showSubCategory.
                            category = category2.getParentCategoryId();
                            if (category.equals("0")) {
                                dismissDialog(FullScreenDialog.SCREEN_CATEGORY);
                                adapter.setCurrentPage(1);
                                adapter.setOffSet(0);
                                updateNavigationStatus();
                                setNavigation();
                            } else {
                                showSubCategory(sortLabel);
                                CategoryAdapter.saubcategoriesVisible = true;
                            }
                            // Runs for both top-level and nested categories, after the dialog has
                            // been closed or the subcategories shown.
                            adapter.filterByCategory(4, sortLabel, currentSortOrder);
                        } else {
                            category = "videoBook";
                            CategoryAdapter.checkedRow = 4;
                            adapter.setOffSet(0);
                            adapter.setCurrentPage(1);
                            adapter.sortBy(13, null, currentSortOrder);
                            updateNavigationStatus();
                            setNavigation();
                        }
                    }

                    // Builds the navigation label. Example: a category named Fiction gives the all
                    // string followed by " >> Fiction". A name equal to the all string, or to
                    // "all" ignoring case, keeps that name alone.
                    categoryName = !category2.getName().equals(
                            getResources().getString(R.string.all))
                            ? getResources().getString(R.string.all) + " >> "
                            + category2.getName()
                            : getResources().getString(R.string.all);
                    if (category2.getName().equalsIgnoreCase("all")) {
                        categoryName = category2.getName();
                    }
                    // For a top-level store category the variable holds "0" and the dialog was
                    // already closed above. Every other path, including a nested category whose
                    // parent id is kept here, closes the category dialog and clears the
                    // subcategory flag.
                    if (!category.equals("0")) {
                        CategoryAdapter.saubcategoriesVisible = false;
                        dismissDialog(FullScreenDialog.SCREEN_CATEGORY);

                    }
                }

            });
        }
    }

    // Wires the views of whichever managed dialog is passed in: the account screen, registration,
    // search or sort. Dialogs with any other id are left untouched.
    @SuppressLint("NewApi")
    private void updateListener(final FullScreenDialog fullScreenDialog) {

        int id = fullScreenDialog.getDialogId();
        if (id == FullScreenDialog.SCREEN_ACCOUNT) {
            Back_key = true;

            newUserLabel = (TextView) fullScreenDialog.findViewById(R.id.store_login_newuser_label);
            final TextView label = (TextView) fullScreenDialog
                    .findViewById(R.id.store_login_label);
            submit = (Button) fullScreenDialog.findViewById(R.id.store_login_submit);
            final EditText usernameField = (EditText) fullScreenDialog
                    .findViewById(R.id.store_login_username);
            final EditText passwordField = (EditText) fullScreenDialog
                    .findViewById(R.id.store_login_password);
            final TextView errorLabel = (TextView) fullScreenDialog
                    .findViewById(R.id.store_login_error_label);
            RelativeLayout rl = (RelativeLayout) fullScreenDialog
                    .findViewById(R.id.rel_logout);
            // The form is reset on each wiring: empty fields, password masking, error hidden,
            // logout row hidden until the signed-in case shows it.
            rl.setVisibility(View.GONE);
            usernameField.setTypeface(Typeface.DEFAULT);
            usernameField.setText("");
            passwordField.setTypeface(Typeface.DEFAULT);
            passwordField.setText("");
            passwordField
                    .setTransformationMethod(new PasswordTransformationMethod());
            errorLabel.setVisibility(View.INVISIBLE);
            label.setText(R.string.store_login_text);
            // Signed up with loginlevel "1" shows the signed-in view: the stored user name,
            // disabled fields and a sign-out button. Any other state shows the sign-in form. The
            // setting must hold loginlevel whenever the client reports signed up, since equals is
            // called on it directly.
            if (client.isSignedUp()
                    && client.getSetting().get("loginlevel")
                    .equals("1")) {
                label.setText("");
                newUserLabel.setText("");
                usernameField.setVisibility(View.INVISIBLE);
                passwordField.setVisibility(View.INVISIBLE);
                try {
                    TextView tv = (TextView) fullScreenDialog
                            .findViewById(R.id.store_login_label1);
                    String username = preferences.getString("UserName", "");
                    rl.setVisibility(View.VISIBLE);

                    tv.setText(username);
                    usernameField.setEnabled(false);
                    passwordField.setEnabled(false);
                    submit.setText(R.string.btn_signout);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                label.setText(R.string.info_login_error);
                newUserLabel.setText(R.string.txt_new_user);
                usernameField.setVisibility(View.VISIBLE);
                passwordField.setVisibility(View.VISIBLE);
                usernameField.setEnabled(true);
                passwordField.setEnabled(true);
                submit.setText(R.string.btn_signin);

            }
            passwordField
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            // Done or Go on the keyboard's password field acts as sign-in. Other
                            // actions return false so the platform handles them.
                            if (actionId == EditorInfo.IME_ACTION_DONE
                                    || actionId == EditorInfo.IME_ACTION_GO) {
                                InputMethodManager imm = (InputMethodManager) v
                                        .getContext().getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                // When already signed up the action is consumed and nothing else
                                // happens.
                                if (client.isSignedUp()) {
                                    return true;
                                }
                                newUserLabel.setText(R.string.txt_new_user);
                                label.setText(R.string.store_login_text);
                                usernameField.setVisibility(View.VISIBLE);
                                passwordField.setVisibility(View.VISIBLE);
                                String username = usernameField.getText().toString().trim();
                                String password = passwordField.getText().toString().trim();
                                boolean showAlert = false;
                                // Blank user or password shows the error label and hides the
                                // prompt. The typed text stays in the fields because they are
                                // cleared only when both are present.
                                if (!StringUtil.isNotBlank(username) || !StringUtil.isNotBlank(password)) {
                                    showAlert = true;
                                    errorLabel.setVisibility(View.VISIBLE);
                                    label.setVisibility(View.INVISIBLE);
                                }
                                if (!showAlert) {
                                    usernameField.setText(null);
                                    passwordField.setText(null);
                                    if (!isOnline()) {
                                        showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
                                    } else {
                                        // The Login task stored here is not executed in this
                                        // handler. partialLogin decides whether a network login,
                                        // an account switch or a local restore runs.
                                        login = new Login(context, client, username, password, BaseActivity.this);
                                        partialLogin(username, password);
                                        label.setText(R.string.store_login_text);
                                        errorLabel.setVisibility(View.INVISIBLE);
                                        // The dialog closes only on the online path; offline, the
                                        // alert shows and the dialog stays open.
                                        dismissDialog(FullScreenDialog.SCREEN_ACCOUNT);

                                    }
                                }
                                return true;
                            }

                            return false;
                        }
                    });
            // One listener serves the submit button and the new-account label, told apart by view
            // id. Paths that return early keep the account dialog open; paths that reach the end
            // close it.
            View.OnClickListener accountListener = new View.OnClickListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onClick(View v) {
                            Log.i("", "view" + v.getId());
                            if (v.getId() == R.id.store_login_submit) {
                                if (Logger.isDebugLevel()) {
                                    Logger.debug(getClass(),
                                            "Login Button Clicked" + client.isSignedUp());
                                }
                                // Not signed up: validate, clear the fields, check the network,
                                // then sign in through partialLogin. The user name is also passed
                                // to FlurryImpl.
                                if (!client.isSignedUp()) {
                                    InputMethodManager imm = (InputMethodManager) v
                                            .getContext().getSystemService(
                                                    Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                                            0);

                                    newUserLabel.setText(R.string.txt_new_user);
                                    label.setText(R.string.store_login_text);
                                    usernameField.setVisibility(View.VISIBLE);
                                    passwordField.setVisibility(View.VISIBLE);
                                    String username = usernameField.getText().toString().trim();
                                    String password = passwordField.getText().toString().trim();
                                    if (!StringUtil.isNotBlank(username) || !StringUtil.isNotBlank(password)) {
                                        errorLabel.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    usernameField.setText(null);
                                    passwordField.setText(null);
                                    if (!isOnline()) {
                                        showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
                                        return;
                                    }
                                    login = new Login(context, client, username, password, BaseActivity.this);
                                    partialLogin(username, password);
                                    label.setText(R.string.store_login_text);
                                    FlurryImpl.setUser(username);
                                } else if (client.isSignedUp()
                                        && client
                                        .getSetting()
                                        .get("loginlevel")
                                        .equals("2")) {
                                    // Signed up with loginlevel "2" follows the same sign-in path
                                    // as a user who is not signed up.
                                    InputMethodManager imm = (InputMethodManager) v
                                            .getContext().getSystemService(
                                                    Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(
                                            v.getWindowToken(), 0);

                                    newUserLabel.setText(R.string.txt_new_user);
                                    label.setText(R.string.store_login_text);
                                    usernameField.setVisibility(View.VISIBLE);
                                    passwordField.setVisibility(View.VISIBLE);
                                    String username = usernameField.getText().toString().trim();
                                    String password = passwordField.getText().toString().trim();
                                    if (!StringUtil.isNotBlank(username) || !StringUtil.isNotBlank(password)) {
                                        errorLabel.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    usernameField.setText(null);
                                    passwordField.setText(null);
                                    if (!isOnline()) {
                                        showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
                                        return;
                                    }
                                    login = new Login(context, client, username, password, BaseActivity.this);
                                    partialLogin(username, password);
                                    label.setText(R.string.store_login_text);
                                    FlurryImpl.setUser(username);
                                } else {
                                    // Any other signed-up state offers a sign-out confirmation,
                                    // and it requires a connection first.
                                    if (!isOnline()) {
                                        showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
                                        return;
                                    }
                                    try {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                                context);

                                        alert.setMessage(R.string.deauth);
                                        alert.setPositiveButton(
                                                R.string.yes,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        try {
                                                            // Logout runs on the thread pool executor rather
                                                            // than the serial one, so it does not wait behind
                                                            // other AsyncTasks.
                                                            new logout(context, client, BaseActivity.this)
                                                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        dismissDialog(FullScreenDialog.SCREEN_ACCOUNT);
                                                        Intent i = new Intent(Intent.ACTION_MAIN);
                                                        i.addCategory(Intent.CATEGORY_HOME);
                                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        BookshelfRecyclerGridAdapter.keyword = null;
                                                        Intent stopIntent = new Intent(context,
                                                                BookshelfRecyclerActivity.class);
                                                        stopIntent
                                                                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                                    }
                                                }

                                        );
                                        alert.setNegativeButton(
                                                R.string.no,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // Canceled.
                                                        dialog.dismiss();
                                                        // Declining closes the account dialog and opens the
                                                        // bookshelf screen.
                                                        dismissDialog(FullScreenDialog.SCREEN_ACCOUNT);
                                                        Intent intent = new Intent(BaseActivity.this, BookshelfRecyclerActivity.class);
                                                        startActivity(intent);
                                                    }
                                                }
                                        );
                                        alert.create().show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Returns so the final dismissDialog is skipped, because both
                                    // confirmation buttons close the account dialog themselves.
                                    return;
                                }


                            } else if (v.getId() == R.id.store_login_newaccount) {
                                if (Logger.isDebugLevel()) {
                                    Logger.debug(getClass(),
                                            "New Account  Clicked");
                                }
                                // The registration screen is shown first; the dismissDialog at the
                                // end then removes the account dialog from under it.
                                showDialog(FullScreenDialog.SCREEN_NEW_ACCOUNT);

                            } else {
                                // Clicks from any other view leave the dialog open.
                                return;
                            }
                            dismissDialog(FullScreenDialog.SCREEN_ACCOUNT);
                        }
                    };
            submit.setOnClickListener(accountListener);
            fullScreenDialog.findViewById(R.id.store_login_newaccount).setOnClickListener(accountListener);
        } else if (id == FullScreenDialog.SCREEN_NEW_ACCOUNT) {

            // Registration form: Enter moves focus from username to password to confirmation, and
            // Enter or Done on the confirmation submits.
            final Button register = (Button) fullScreenDialog
                    .findViewById(R.id.fullscreen_register_submit);
            final EditText usernameField = (EditText) fullScreenDialog
                    .findViewById(R.id.fullscreen_register_username);
            usernameField.setTextColor(Color.BLACK);
            final EditText passwordField = (EditText) fullScreenDialog
                    .findViewById(R.id.fullscreen_register_password);
            passwordField.setTextColor(Color.BLACK);
            registerErrorLabel = (TextView) fullScreenDialog.findViewById(R.id.fullscreen_register_error_label);
            final EditText confirmPasswordField = (EditText) fullScreenDialog.findViewById(R.id.fullscreen_confirm_password);
            confirmPasswordField.setTextColor(Color.BLACK);
            registerErrorLabel.setVisibility(View.INVISIBLE);

            usernameField.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If the event is a key-down event on the "enter" button
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        usernameField.clearFocus();
                        passwordField.requestFocus();
                        return true;
                    }
                    return false;
                }
            });

            passwordField.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If the event is a key-down event on the "enter" button
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        passwordField.clearFocus();
                        confirmPasswordField.requestFocus();
                        return true;
                    }

                    return false;
                }
            });
            confirmPasswordField.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If the event is a key-down event on the "enter" button

                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        // Perform action on key press
                        confirmPasswordField.clearFocus();
                        String username = usernameField.getText().toString().trim();
                        String password = passwordField.getText().toString().trim();
                        String confirmPassword = confirmPasswordField.getText().toString().trim();
                        // Goes through createNewAccount, which compares the trimmed passwords. The
                        // editor action and click paths below compare the untrimmed text, so "abc
                        // " against "abc" passes here but fails there.
                        createNewAccount(username, password, confirmPassword);
                        return true;
                    }

                    return false;
                }
            });
            confirmPasswordField
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            boolean handled = false;
                            if (actionId == EditorInfo.IME_ACTION_DONE
                                    || actionId == EditorInfo.IME_ACTION_GO) {
                                InputMethodManager imm = (InputMethodManager) v
                                        .getContext().getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                if (Logger.isDebugLevel()) {
                                    Logger.debug(getClass(),
                                            "Create New account Button Clicked");
                                }

                                String username = usernameField.getText().toString().trim();
                                String password = passwordField.getText().toString().trim();

                                // Requires a non-blank trimmed username and password, and the raw
                                // password must equal the raw confirmation. If so and online, the
                                // NewAccount task runs and this dialog closes; otherwise the error
                                // label shows.
                                if (StringUtil.isNotBlank(username) && StringUtil.isNotBlank(password)
                                        && passwordField.getText().toString()
                                        .equals(confirmPasswordField.getText().toString())) {
                                    if (!isOnline()) {
                                        showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
                                    } else {
                                        new NewAccount(context, client, username, password, BaseActivity.this)
                                                .execute();
                                        registerErrorLabel.setVisibility(View.GONE);
                                        fullScreenDialog.dismiss();
                                    }
                                } else {
                                    registerErrorLabel.setText(R.string.error_wrong_info);
                                    registerErrorLabel.setVisibility(View.VISIBLE);
                                }
                                handled = true;
                            }
                            return handled;
                        }
                    });

            // Set on the fields as well as the button, but it acts only for the register button's
            // id, so a click on a text field does nothing here.
            View.OnClickListener registerListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.fullscreen_register_submit) {
                        if (Logger.isDebugLevel()) {
                            Logger.debug(getClass(),
                                    "Create New account Button Clicked");
                        }

                        String username = usernameField.getText().toString().trim();
                        String password = passwordField.getText().toString().trim();
                        if (StringUtil.isNotBlank(username) && StringUtil.isNotBlank(password)
                                && passwordField.getText().toString()
                                .equals(confirmPasswordField.getText().toString())) {
                            if (!isOnline()) {
                                showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
                            } else {
                                new NewAccount(context, client, username, password, BaseActivity.this)
                                        .execute();
                                registerErrorLabel.setVisibility(View.GONE);
                                fullScreenDialog.dismiss();
                            }
                        } else {
                            registerErrorLabel.setText(R.string.error_wrong_info);
                            registerErrorLabel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
            register.setOnClickListener(registerListener);
            usernameField.setOnClickListener(registerListener);
            passwordField.setOnClickListener(registerListener);
            confirmPasswordField.setOnClickListener(registerListener);
        } else if (id == FullScreenDialog.SEARCH) {
            Log.i("", "search has been clicked");

            // Search is code 3 with the trimmed text, passed without the current sort order.
            final EditText searchText = (EditText) fullScreenDialog.findViewById(R.id.search_text);
            Button search = (Button) fullScreenDialog.findViewById(R.id.icon_search_last_page);
            search.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String s = searchText.getText().toString().trim().trim();
                    // Each single quote is doubled before the text reaches the adapter, so O'Brien
                    // becomes O''Brien.
                    s = s.replace("'", "''");
                    adapter.sortBy(3, s);
                    updateNavigationStatus();
                    setNavigation();
                }

            });
        } else if (id == FullScreenDialog.SCREEN_SORT) {
            // Each sort row resets paging, sorts, stores the code in currentSortOrder and updates
            // the check mark and label. Positions map to codes: 0 to 5, 1 to 6, 2 to 41, 3 to 40.
            ListView lv = (ListView) fullScreenDialog.findViewById(R.id.store_sort_list);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                        long arg3) {
                    if (Logger.isDebugLevel()) {
                        Logger.debug(
                                BaseActivity.class, "Sort By Title/Author " + position);
                    }

                    View view = arg1;
                    String lbl = " "
                            + getResources().getString(R.string.all);

                    updateNavigationStatus();
                    sortChanged = true;
                    ImageView checkMarkImage = (ImageView) view.findViewById(R.id.checkmark);

                    // Example: picking position 2 sorts with code 41 and stores 41. A later eBook
                    // choice in the category dialog then calls sortBy(11, null, 41).
                    if (position == 2) {
                        checkMarkImage.setVisibility(View.VISIBLE);
                        SortingAdapter.checkedRow = 2;
                        lv.invalidateViews();
                        adapter.setCurrentPage(1);
                        adapter.setOffSet(0);
                        adapter.sortBy(41, null);
                        updateNavigationStatus();
                        setNavigation();
                        currentSortOrder = 41;
                        sortOrder = context.getResources().getString(R.string.sort_by_pub_date_dsc);
                    } else if (position == 3) {
                        checkMarkImage.setVisibility(View.VISIBLE);
                        SortingAdapter.checkedRow = 3;
                        lv.invalidateViews();
                        adapter.setCurrentPage(1);
                        adapter.setOffSet(0);
                        adapter.sortBy(40, null);
                        updateNavigationStatus();
                        setNavigation();
                        currentSortOrder = 40;
                        sortOrder = context.getResources().getString(R.string.sort_by_pub_date_asc);
                    } else if (position == 0) {
                        checkMarkImage.setVisibility(View.VISIBLE);
                        SortingAdapter.checkedRow = 0;
                        lv.invalidateViews();
                        adapter.setCurrentPage(1);
                        adapter.setOffSet(0);
                        adapter.sortBy(5, null);
                        updateNavigationStatus();
                        setNavigation();
                        currentSortOrder = 5;
                        sortOrder = context.getResources().getString(R.string.sort_by_title_asc);
                    } else if (position == 1) {
                        checkMarkImage.setVisibility(View.VISIBLE);
                        SortingAdapter.checkedRow = 1;
                        lv.invalidateViews();
                        adapter.setCurrentPage(1);
                        adapter.setOffSet(0);
                        adapter.sortBy(6, null);
                        updateNavigationStatus();
                        setNavigation();
                        currentSortOrder = 6;
                        sortOrder = context.getResources().getString(R.string.sort_by_pub_date_dsc);
                    }

                    // Any other position changes nothing but still closes the dialog and calls
                    // moveToTop.
                    dismissDialog(FullScreenDialog.SCREEN_SORT);
                    moveToTop();
                }
            });
        }
    }

    // Called once at the end of onCreate, after the preferences are in place.
    public abstract void setConnectionAlert();

    // Finishes this activity and brings the bookshelf screen forward, reusing an existing instance
    // if there is one.
    public void closeActivity() {
        Intent intent = new Intent();
        intent.setClass(context, BookshelfRecyclerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        finish();
        context.startActivity(intent);
    }

    // Not cancelable, so only OK closes it. The shown dialog is then resized to wrap its content.
    public void showAlert(String message, String title) {
        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false);
        doKeepDialog(alert.show());
    }

    // OK removes the item from both selection collections and reloads the page. The removal sits
    // in its own try, so the reload runs even if it fails. Back still cancels the dialog without
    // running this code.
    private void urlNotFoundAlert(final String itemId, final String message) {
        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(BaseActivity.this);
        alert.setTitle(R.string.alert_title);
        alert.setMessage(message);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    BookshelfRecyclerGridAdapter.alselectedbooks.remove(itemId);
                    BookshelfRecyclerGridAdapter.mapselectedbook.remove(itemId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                adapter.refreshPage();

            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        doKeepDialog(alertDialog);
    }

    // Uses commit rather than apply, so the timestamp is written before this method returns.
    public void saveLastClosedDeviceTime() {
        prefsEditor.putLong("CloseDeviceTimeStamp", System.currentTimeMillis());
        prefsEditor.commit();
    }

    // showDialog calls onPrepareDialog before it returns, so the category list is loaded with this
    // id. Putting pid back to "0" afterwards means later reopenings list top-level categories.
    public void showSubCategory(String str) {
        Log.i("", "showSubCategory" + str);
        pid = str;
        showDialog(FullScreenDialog.SCREEN_CATEGORY);

        pid = "0";
    }

    // Removes the books from the download queue first. Then each selected book's stored download
    // status is set back to 1, and both selection collections are emptied. A storage failure
    // midway leaves the collections as they were.
    public void removeDownloadedBooks() {
        BookDownloadService1.removeBooksFromDownload();
        try {
            Storage storage = StorageFactory.getInstance(context).getStorage();
            for (String key : BookshelfRecyclerGridAdapter.alselectedbooks) {
                storage.updateDownloadStatus(key, 1, 0, "");
            }

            BookshelfRecyclerGridAdapter.alselectedbooks.clear();
            BookshelfRecyclerGridAdapter.mapselectedbook.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public abstract void updateUserNameAfterLogOut();

    /**
     * The form in which the account preferences keep a password: a random salt and the PBKDF2 hash
     * of the password with it, never the password itself.
     */
    public static String storedPassword(String password) {
        // A fresh 16-byte salt per call means two stored forms of the same password differ.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // Example: the 16-byte salt becomes 24 Base64 characters and the 32-byte hash 44, so the
        // stored value is 69 characters. The Base64 alphabet has no colon, so the first colon
        // always splits salt from hash.
        return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + passwordHash(password, salt);
    }

    // Splits at the first colon, decodes the salt, hashes the candidate password with it and
    // compares the Base64 texts. A value with no colon, or one starting with a colon, never
    // matches.
    static boolean passwordMatches(String stored, String password) {
        int colon = stored.indexOf(':');
        return colon > 0 && stored.substring(colon + 1)
                .equals(passwordHash(password, Base64.decode(stored.substring(0, colon), Base64.NO_WRAP)));
    }

    private static String passwordHash(String password, byte[] salt) {
        try {
            // PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit output, which gives 32 bytes.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Only reachable if the platform lacks the algorithm; it is raised unchecked so
            // callers need no handling.
            throw new IllegalStateException(e);
        }
    }

    // Chooses the sign-in path from the previousaccount preferences, which partialLogout and
    // userLogout fill. With no previous user, a network login runs. A different previous user
    // triggers an account switch. The same user is restored locally when the stored hash matches,
    // or when no hash was kept.
    public void partialLogin(final String username, final String password) {
        SharedPreferences previousaccount = context.getSharedPreferences(
                "previousaccount", Context.MODE_PRIVATE);
        String previoususername = previousaccount.getString("UserName", "");
        String AuthSetting = previousaccount.getString("AuthSettings", "");
        String previouspassword = previousaccount.getString("Password", "");
        if (previoususername.equals("")) {
            login = new Login(context, client, username, password, this);
            login.execute();
        } else if (!previoususername.equals(username)) {
            // Switching accounts: the previous auth settings are restored so the logout runs as
            // that user. The selection is emptied, then userLogout logs out and signs in the new
            // user, and this activity finishes.
            client.add_auth_settings(AuthSetting);
            try {
                BookshelfRecyclerGridAdapter.alselectedbooks.clear();
                BookshelfRecyclerGridAdapter.mapselectedbook.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            invalidateOptionsMenu();
            new userLogout(username, password).execute();
            finish();
            return;
        } else if (!previouspassword.equals("")) {
            // Same user with a stored hash: a match restores the session locally, with no network
            // login, and opens the bookshelf; a mismatch only shows an alert and stores nothing.
            if (passwordMatches(previouspassword, password)) {
                SharedPreferences accountpref = context.getSharedPreferences("account",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor accountEditor = accountpref.edit();
                accountEditor.putString("UserName", username);
                // A new salt is drawn here, so the stored string changes with every sign-in even
                // when the password does not.
                accountEditor.putString("Password", storedPassword(password));
                accountEditor.apply();

                client.add_auth_settings(AuthSetting);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setClass(context, BookshelfRecyclerActivity.class);
                invalidateOptionsMenu();
                pause();
                try {
                    // Code 0 with sort order 0 resets the shared adapter before the bookshelf
                    // opens; a failure there is printed and the bookshelf still opens.
                    adapter.sortBy(0, null, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                context.startActivity(intent);
                return;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.alert_title);
                builder.setMessage(R.string.alert_message_pwd)
                        .setCancelable(false)
                        .setPositiveButton(R.string.txt_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
                return;
            }
        } else {
            // Same user and no stored password: the session is restored and the typed password is
            // stored without any check.
            SharedPreferences accountpref = context.getSharedPreferences("account",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor accountEditor = accountpref.edit();
            accountEditor.putString("UserName", username);
            accountEditor.putString("Password", storedPassword(password));
            accountEditor.apply();

            client.add_auth_settings(AuthSetting);
            Intent intent = new Intent();
            intent.setClass(context, BookshelfRecyclerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            pause();
            context.startActivity(intent);
        }
        // Reached only from the first-login and no-stored-password paths; the other paths return
        // earlier.
        invalidateOptionsMenu();
    }

    // Local sign-out. It moves the stored user name, password hash and auth settings into
    // previousaccount, empties the account entries and drops the client's auth settings, so that
    // partialLogin can later restore the session for the same user.
    public void partialLogout() {
        final Map<String, String> setting = client.getSetting();
        SharedPreferences accountpref = context.getSharedPreferences("account",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor account = accountpref.edit();
        String usernamebeforeLogOut = accountpref.getString("UserName", "");
        String passwordbeforeLogOut = accountpref.getString("Password", "");
        account.putString("UserName", "");
        account.putString("Password", "");
        account.apply();
        SharedPreferences previousaccountbeforelogout = context
                .getSharedPreferences("previousaccount", Context.MODE_PRIVATE);
        SharedPreferences.Editor accountsbeforelogout = previousaccountbeforelogout.edit();
        accountsbeforelogout.putString("UserName", usernamebeforeLogOut);
        accountsbeforelogout.putString("Password", passwordbeforeLogOut);
        accountsbeforelogout.putString("AuthSettings",
                setting.get("AuthSettings"));
        accountsbeforelogout.apply();
        client.remove_auth_settings();
        Intent intent = new Intent(context, BookshelfRecyclerActivity.class);
        // The shared adapter is reset with code 0 and sort order 0 before the bookshelf opens.
        adapter.sortBy(0, null, 0);
        pause();
        context.startActivity(intent);

    }

    // While online, it cancels every selected book's download and stops the download service. A
    // book with status 2 keeps its status; any other status is set to 7 first. Offline, it shows
    // the network alert.
    class ConnectionChange extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (isOnline()) {
                // The phone keeps the last connectivity change and hands it over again at each
                // registration (each onResume); only a change seen while registered counts.
                if (isInitialStickyBroadcast()) {
                    return;
                }
                try {
                    Storage storage = StorageFactory.getInstance(context)
                            .getStorage();

                    if (BookshelfRecyclerGridAdapter.alselectedbooks != null
                            && BookshelfRecyclerGridAdapter.alselectedbooks.size() > 0) {

                        // The size is read once; each entry is looked up in storage, and a missing
                        // item throws into the outer catch and ends the loop.
                        int len = BookshelfRecyclerGridAdapter.alselectedbooks.size();
                        for (int i = 0; i < len; i++) {
                            String selectedid = BookshelfRecyclerGridAdapter.alselectedbooks
                                    .get(i);
                            CatalogItem ci = storage
                                    .getBookshelfItem(selectedid);

                            if (ci.getDownloadStatus() == 2) {
                                Log.e("book", "book is already downloaded");
                            } else {
                                Log.e("book", "book is in downloading/ waiting");
                                storage.updateDownloadStatus(selectedid,
                                        7, 0, null);
                            }
                            try {
                                // Each book's cancel and service stop sits in its own try, so one
                                // failure does not stop the loop.
                                BookDownloadService1.cancledownloading(selectedid);
                                Intent i1 = new Intent(context,
                                        BookDownloadService1.class);
                                context.stopService(i1);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        adapter.refreshPage();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String alertOnnetwork = getResources().getString(
                        R.string.network_not_available);
                showAlert(alertOnnetwork, getResources().getString(R.string.network));

            }
        }

    }

    // Reacts to the extras of the refresh broadcast and ignores it entirely while no adapter is
    // set. Every handled broadcast ends by updating the navigation.
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((BaseActivity.adapter) != null) {

                // The refresh value refreshupdate sorts again with code 0 and the current order,
                // then reloads.
                String refresh = intent.getStringExtra("refresh");
                if (refresh != null) {
                    if (refresh.equals("refreshupdate")) {
                        adapter.sortBy(0, null, BaseActivity.currentSortOrder);
                        adapter.refreshPage();
                    }

                }

                // The value syncIntent resets to the all category on the first page and applies
                // the default sort, looking up the navigator text if needed. Any other SyncIntent
                // value only reloads the page.
                String sync = intent.getStringExtra("SyncIntent");
                if (sync != null) {
                    if (sync.equals("syncIntent")) {
                        intent.putExtra("SyncIntent", "xyz");
                        categoryName = context.getResources().getString(
                                R.string.all);
                        adapter.setOffSet(0);
                        adapter.setCurrentPage(1);
                        adapter.sortBy(currentSortOrder, null);
                        if (navigationStatus == null) {
                            navigationStatus = (TextView) findViewById(R.id.store_navigator_text1);
                            if (navigationStatus != null) {
                                navigationStatus.setText(categoryName);
                                defaultSort();
                            }
                        } else {
                            navigationStatus.setText(categoryName);
                            defaultSort();
                        }
                    } else {
                        adapter.refreshPage();
                    }
                } else {
                    try {
                        // Without a SyncIntent extra, the broadcast can carry download progress;
                        // it is applied only when both the item and the progress are present.
                        String progress = intent.getStringExtra("progress");
                        String item = intent.getStringExtra("item");
                        if (item != null) {
                            if (progress != null) {
                                adapter.updateprogress(progress, item);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                updateNavigationStatus();
                setNavigation();
            }
        }
    }

    // Starts a DownloadConfig task for the catalog item carried under book.id. A null intent, a
    // missing extra or a null item does nothing.
    class DownloadConfigListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CatalogItem item = null;
            if (intent != null && intent.hasExtra("book.id")) {
                item = (CatalogItem) intent.getExtras().get(
                        "book.id");
            }
            if (item != null) {
                new DownloadConfig(context, BookstoreClient
                        .getInstance(context), item.getId()).execute();
            }
        }
    }
    /*
     * ####### BEGIN - DEFINITION OF ASYNCTASKS #######
     */

    class userLogout extends AsyncTask<Void, String, BookstoreException> {
        /**
         * Logs the previous account out on a worker thread, then signs in the new credentials on
         * success. The user name and password given to the constructor are used only for that
         * login.
         */
        String username, password;
        protected ProgressDialog progressDialog;

        public userLogout(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected BookstoreException doInBackground(Void... params) {
            // Only BookstoreException is caught and returned to onPostExecute; any other exception
            // escapes the task.
            try {
                removeDownloadedBooks();
                client.logout();
                // Local data is wiped and the account entries moved to previousaccount only if the
                // client really is signed out. The AuthSettings entry in previousaccount is left
                // as it was.
                if (!client.isSignedUp()) {
                    deleteDownloaded();
                    deleteAllBookmarkDatabase();
                    SharedPreferences accountpref = context
                            .getSharedPreferences("account", Context.MODE_PRIVATE);
                    SharedPreferences.Editor accountEditor = accountpref
                            .edit();
                    String previoususername = accountpref.getString("UserName",
                            "");
                    String previouspassword = accountpref.getString("Password",
                            "");
                    accountEditor.putString("UserName", "");
                    accountEditor.putString("Password", "");
                    accountEditor.apply();

                    SharedPreferences previousaccount = context
                            .getSharedPreferences("previousaccount",
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor accountsbeforelogout = previousaccount.edit();
                    accountsbeforelogout.putString("UserName",
                            previoususername);
                    accountsbeforelogout.putString("Password", previouspassword);
                    accountsbeforelogout.apply();
                }
            } catch (BookstoreException e) {
                e.printStackTrace();
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(BookstoreException result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A returned exception shows its message in an alert and skips the login; no exception
            // starts the Login task for the new account.
            if (result != null) {
                // this is where an error occurred
                showAlertMessage(result.getMessage(), context.getString(
                        R.string.error_alertbox_heading));
            } else {
                new Login(context, client, username,
                        password, BaseActivity.this).execute();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public void showAlertMessage(String errMsg, String title) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(errMsg).setCancelable(false)
                    .setPositiveButton(R.string.txt_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    // Handles download failures reported by URL. The value connection records the item and the
    // reason in the adapter without an alert. downloadnu and fileNotFoundException also show an
    // alert with the error extra. Other values only reload the page.
    class UrlNotFoundReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((BaseActivity.adapter) != null) {
                String downLoadFaildCase = null;

                if (intent.getStringExtra("DownloadUrl") != null) {
                    Log.v("DownloadBook", intent.getStringExtra("DownloadUrl") + "");
                    downLoadFaildCase = intent.getStringExtra("DownloadUrl");

                    switch (downLoadFaildCase) {
                        case "connection":
                            String itemId = intent.getStringExtra("ItemId");
                            adapter.setItemId(itemId);
                            adapter.setConnectionId(intent.getStringExtra("DownloadUrl"));
                            break;
                        case "downloadnu":
                        case "fileNotFoundException":
                            String itemId1 = null;
                            itemId1 = intent.getStringExtra("ItemId");
                            adapter.setItemId(itemId1);
                            adapter.setConnectionId(intent.getStringExtra("DownloadUrl"));
                            urlNotFoundAlert(intent.getStringExtra("ItemId"), intent.getStringExtra("error"));
                            break;
                        default:
                            break;
                    }
                }
                // The page is reloaded whenever an adapter is set, even when DownloadUrl is
                // missing or its value is unknown.
                adapter.refreshPage();
            }
        }
    }
}
