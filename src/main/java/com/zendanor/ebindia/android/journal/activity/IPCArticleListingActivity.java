/*
 * Shows the articles of one journal issue in a grid and lets the user download them. onCreate
 * reads the journal id, issue id and issue title from the launching intent, builds the toolbar and
 * views, then loadArticles shows the articles stored locally or first fetches them through the
 * bookstore client on a background task. Download-all marks each eligible article as waiting and
 * starts ArticleDownloadService once per article. Progress, missing-URL and lost-connection events
 * come back as local broadcasts, registered between onStart and onStop, and are passed on to
 * articleListingAdapter. articleListingAdapter is created in setRecyclerViewAdapter and is shared
 * by the receivers, dialogs and click handlers.
 */
package com.zendanor.ebindia.android.journal.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.adapter.ArticleListingAdapter;
import com.zendanor.ebindia.android.journal.util.ConnectionCheck;
import com.zendanor.ebindia.android.journal.webservice.download.ArticleDownloadService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IPCArticleListingActivity extends AppCompatActivity {
    public static final String TAG = "ArticleListingActivity";
    private AppBarLayout appBarLayout;
    /**
     * Static anchor view for the ConnectionCheck snackbars. Each initViews call overwrites it, so
     * it refers to the most recently created instance of this screen.
     */
    public static CoordinatorLayout coordinatorLayout;
    public static ConnectionCheck connectionCheck;
    private RecyclerView recyclerView;
    private RelativeLayout rvContainer;
    private RelativeLayout errorMsgContainer;
    private TextView errorMsg;
    private Toolbar toolbar;
    private TextView browseJournal;
    private TextView downloadAll;
    /**
     * The wait dialog built by dispatchProgress. Only getArticles.onPostExecute dismisses it.
     */
    private AlertDialog dialog;
    private ServiceClient client;
    private String mJournalId;
    private String mIssueId;
    private Context mContext;
    private String mUserId;
    private ArticleListingAdapter articleListingAdapter;
    private RefreshArticleReceiver refreshReceiver;
    private UrlnotFoundReceiver urlnotReceiver;
    private Connectionchange connectionchange;
    private AlertDialog connectionlostalert;
    private ConnectionCheck ownConnectionCheck;
    IntentFilter connectivityFilter;
    private SharedPreferences mRatingPreferences;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView articlesTitle;
    private TextView issueTitle;
    private String issue_title;
    /**
     * Column counts chosen by setRecyclerViewAdapter from the screen size bucket and orientation.
     * Small and normal screens get one column. Large and xlarge screens get 2 columns in portrait
     * and 3 in landscape.
     */
    public static final int GRID_SPAN_PHONES = 1;
    public static final int GRID_SPAN_PHONES_LAND =1;

    public static final int GRID_SPAN_7_INCH_PORTRAIT = 2;
    public static final int GRID_SPAN_7_INCH_LANDSCAPE =3;
    public static final int GRID_SPAN_10_INCH_PORTRAIT = 2;
    public static final int GRID_SPAN_10_INCH_LANDSCAPE =3;
    public static final int GRID_SPACE = 8;
    ImageView syncImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is locked before the layout is inflated, so builds with this flag always
        // reach setRecyclerViewAdapter in portrait.
        if (getResources().getBoolean(R.bool.portrait_only_journal)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_ipc_article_listing);
        refreshReceiver = new RefreshArticleReceiver();
        urlnotReceiver = new UrlnotFoundReceiver();
        connectionchange = new Connectionchange();
        // The activity itself, used as the context for dialogs, storage and service intents inside
        // the inner classes.
        mContext = this;

        //getting journal id, issue id and issue title from previous activity
        mJournalId = getIntent().getStringExtra("JOURNAL_ID");
        // The extra keys differ in case ("JOURNAL_ID", "issueId", "IssueName"), and callers must
        // use them exactly. A missing extra leaves the field null, and that null then goes to
        // storage and the client.
        mIssueId = getIntent().getStringExtra("issueId");
        issue_title = getIntent().getStringExtra("IssueName");

        // The user id is read once here and cached for the life of the screen.
        client = BookstoreClient.getInstance(this);
        mUserId = client.getUserId();

        mRatingPreferences = getSharedPreferences("ratingPref", Context.MODE_PRIVATE);

        // Order matters. initToolbar needs issue_title, which was read above. setUpToolbarOptions
        // and loadArticles use views that initViews looks up, and setRecyclerViewAdapter needs
        // recyclerView.
        initToolbar();
        initViews();
        setUpToolbarOptions();
        loadArticles();


    }

    /**
     * On a tap while online, the articles of the issue are fetched again. While offline, a
     * snackbar appears, but only if none is already showing, so repeated taps don't stack
     * snackbars.
     */
    private void articleSync() {
        syncImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConnectionCheck.isOnline) {
                    new SyncArticles().execute();
                } else {
                    if (ConnectionCheck.snackbar == null || !ConnectionCheck.snackbar.isShown()) {
                        ConnectionCheck.customSnackbar(null, coordinatorLayout, 2);
                    }
                }
            }
        });
    }

    /**
     * Builds a wait dialog that can't be cancelled and stores it in dialog so getArticles can
     * dismiss it later. Neither the back key nor a touch outside closes it.
     */
    private void dispatchProgress() {
        System.out.println("Test_syn--> Testing_dispatch dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setMessage(getResources().getString(R.string.txt_wait));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Copies the dialog window's current attributes and overrides only the width and height with
     * WRAP_CONTENT, so the dialog sizes to its content. Callers here run it after show().
     */
    private static void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Runs the same fetch as getArticles, but shows a ProgressDialog and refreshes the existing
     * adapter instead of creating a new one. Errors while refreshing are caught and printed, so a
     * sync that ends before any adapter exists leaves the list unchanged.
     */
    class SyncArticles extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Failures are printed and swallowed, so onPostExecute runs whether or not the
                // fetch worked.
                client.getAllArticleDetails(null, mIssueId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                articleListingAdapter.refreshPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground. The progress dialog stays
            // up until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(mContext, null, getResources().getString(R.string.bookshelfSync_notification));
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Attaches the download-all handler. Offline, it shows only the snackbar, with the same check
     * against stacking as the sync icon.
     */
    private void downloadAll() {
        downloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the articles queued in this pass. Its size decides between showing the
                // "nothing to download" alert and refreshing the list.
                ArrayList<ShelfItem> al = new ArrayList<>();
                if (ConnectionCheck.isOnline) {
                    // Walks every position the adapter reports, not just the visible rows.
                    for (int i = 0; i < articleListingAdapter.getItemCount(); i++) {
                        ArticleListingAdapter.ArticleListingViewHolder holder = (ArticleListingAdapter.ArticleListingViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                        try {
                            CatalogItem catalogItem = articleListingAdapter.getItem(i);
                            final SqliteStorageImpl storage = new SqliteStorageImpl(IPCArticleListingActivity.this.mContext);
                            final ShelfItem shelfItem = storage.getArticleItem(catalogItem.getId());
                            // Skips articles that are already downloaded, downloading or waiting,
                            // so a second tap queues nothing twice. Example: with statuses
                            // downloaded, not downloaded and waiting, only the second article is
                            // queued, al ends with one entry and the page refreshes.
                            if (shelfItem.getDownloadStatus() != CatalogItem.STATUS_DOWNLOADED && shelfItem.getDownloadStatus() != CatalogItem.STATUS_DOWNLOADING && shelfItem.getDownloadStatus() != CatalogItem.STATUS_WAITING) {
                                al.add(shelfItem);
                                // The status becomes WAITING both in the item and in storage
                                // before the service starts, so later passes see the article as
                                // busy.
                                shelfItem.setDownloadStatus(CatalogItem.STATUS_WAITING);
                                storage.updateDownloadStatus(shelfItem.getId(), CatalogItem.STATUS_WAITING, 0, null);
                                // The click handler already runs on the UI thread, so
                                // runOnUiThread runs this at once. One service start goes out per
                                // article, carrying its id and the journal id.
                                IPCArticleListingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent in = new Intent(IPCArticleListingActivity.this.mContext, ArticleDownloadService.class);
                                        in.putExtra("bookId", shelfItem.getId());
                                        in.putExtra("journalID", mJournalId);
                                        startService(in);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // An empty adapter, or one whose articles are all busy or done, leads to the
                    // alert.
                    if (al.size() <= 0) {
                        noArticleForDownload();
                    } else {
                        articleListingAdapter.refreshPage();
                    }
                } else {
                    if (ConnectionCheck.snackbar == null || !ConnectionCheck.snackbar.isShown()) {
                        ConnectionCheck.customSnackbar(null, coordinatorLayout, 2);
                    }
                }
            }
        });
    }

    /**
     * Hides the default action bar title and shows the issue title in both the collapsing title
     * and the issue title views, with a custom back arrow as the home button.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setHomeAsUpIndicator(R.drawable.journal_back);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        articlesTitle = findViewById(R.id.collapsing_title);
        issueTitle = findViewById(R.id.issue_title);
        articlesTitle.setText(issue_title);
        issueTitle.setText(issue_title);
        setCollapsingToolbarLayout();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        rvContainer = findViewById(R.id.rv_container);
        errorMsgContainer = findViewById(R.id.error_msg_container);
        errorMsg = findViewById(R.id.error_msg);
        browseJournal = findViewById(R.id.browseJournal);
        downloadAll = findViewById(R.id.downloadAll);
        syncImage = findViewById(R.id.imv_sync);
        // Overwrites the static anchor and connection receiver used by other code.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.content);
        connectionCheck = new ConnectionCheck(null, coordinatorLayout, 2);
        ownConnectionCheck = connectionCheck;
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered against this activity for connectivity-change broadcasts. onDestroy
        // unregisters the same instance through ownConnectionCheck.
        registerReceiver(connectionCheck, connectivityFilter);
        downloadAll();
        articleSync();
    }

    /**
     * The browse-journal button simply closes this screen, just as the home arrow does in
     * onOptionsItemSelected.
     */
    private void setUpToolbarOptions() {
        browseJournal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * If the issue has stored articles, they are shown at once. If the stored list is null or
     * empty, they are fetched first and the grid is built when the fetch ends.
     */
    private void loadArticles() {

        SqliteStorageImpl sqliteStorage = new SqliteStorageImpl(mContext);
        List<ShelfItem> journalArticles = sqliteStorage.getArticlesBasedOnIssueId(mIssueId,mContext);
        if (journalArticles != null) {
            if (journalArticles.size() <= 0) {
                getArticles getArticles = new getArticles();
                // THREAD_POOL_EXECUTOR lets this fetch run in parallel with other AsyncTasks
                // instead of queuing behind them on the default serial executor.
                getArticles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else
                setRecyclerViewAdapter();
        } else {
            getArticles getArticles = new getArticles();
            getArticles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Handles the first load. It shows the wait dialog, fetches the issue's articles in the
     * background, then builds the grid even when the fetch failed.
     */
    private class getArticles extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dispatchProgress();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                client.getAllArticleDetails(null, mIssueId);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter is built before the wait dialog is dismissed. Errors while dismissing
            // are caught, so they can't stop the grid from appearing.
            setRecyclerViewAdapter();
            try {
                dialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }

    @Override
    protected void onDestroy() {
        // connectionCheck is static and is replaced each time initViews runs, so this screen
        // unregisters the receiver it registered itself. This must happen before super.onDestroy.
        if (null != ownConnectionCheck) {
            unregisterReceiver(ownConnectionCheck);
        }
        super.onDestroy();
        Log.e(TAG, "on Destory method");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause method");
    }

    /**
     * Refreshes the list when the screen comes back, to pick up download changes missed while
     * stopped. The null check covers a restart before the first fetch has finished.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (articleListingAdapter != null) {
            articleListingAdapter.refreshPage();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume method");
    }

    /**
     * These local receivers are paired with the unregister calls in onStop, so broadcasts sent
     * while the screen is stopped are not delivered. onRestart's refresh makes up for them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart method");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("article_downloading"));
        LocalBroadcastManager.getInstance(this).registerReceiver(urlnotReceiver, new IntentFilter("article_urlnot_found"));
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionchange, new IntentFilter("article_no_connection"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop method");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(urlnotReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionchange);
    }

    /**
     * Puts articleListingAdapter in a vertical grid of spanCount columns and does nothing if
     * recyclerView is null. Each call adds one more scroll listener, whose callbacks only call
     * super.
     */
    public void prepareGridAdapter(final RecyclerView recyclerView, final int spanCount) {
        if (recyclerView != null) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
            recyclerView.setAdapter(articleListingAdapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                }
            });
        }
    }

    /**
     * Converts dp to whole pixels using the display density, rounding to the nearest pixel.
     * Example: at density 2.0, 8 dp becomes 16 px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Each call creates a new adapter, which replaces the previous one in the field and in the
     * view. The screen size bucket is taken by masking screenLayout. Example: a large screen in
     * landscape gets 3 columns. A bucket other than these four sets no layout manager or adapter.
     */
    public void setRecyclerViewAdapter() {
        articleListingAdapter = new ArticleListingAdapter(mContext, client, mIssueId, this, mJournalId, this);
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_SMALL) {
            int currentOrientation = getResources().getConfiguration().orientation;
            prepareGridAdapter(recyclerView, GRID_SPAN_PHONES);
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            int currentOrientation = getResources().getConfiguration().orientation;
            prepareGridAdapter(recyclerView, GRID_SPAN_PHONES);
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Landscape shares its branch with default, so any orientation other than portrait,
            // including undefined, gets the landscape span.
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                default:
                    prepareGridAdapter(recyclerView, GRID_SPAN_7_INCH_LANDSCAPE);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    prepareGridAdapter(recyclerView, GRID_SPAN_7_INCH_PORTRAIT);
                    break;
            }
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                default:
                    prepareGridAdapter(recyclerView, GRID_SPAN_10_INCH_LANDSCAPE);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    prepareGridAdapter(recyclerView, GRID_SPAN_10_INCH_PORTRAIT);
                    break;
            }
        }
    }

    /**
     * Marks the article as having no download URL in the adapter. If the "canceltask" extra is
     * absent, the event came from the server and an alert is shown; if present, the event is only
     * logged.
     */
    class UrlnotFoundReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("article_urlnot_found")) {
                String bookid = intent.getStringExtra("ItemId");
                articleListingAdapter.urlnotfound(bookid);
                String canceltask = intent.getStringExtra("canceltask");
                if (canceltask != null) {
                    Log.e("Receiver", "UrlnotFoundReceiver cancel the task " + "canceltask=" + canceltask);
                } else {
                    Log.e("Receiver", "UrlnotFoundReceiver from server");
                    urlnotfoundalert(bookid);
                }
            }
        }
    }

    private AlertDialog urlnotfountalert;

    /**
     * Tells the user that no article needed downloading. The dialog is only closed through its OK
     * button.
     */
    private void noArticleForDownload() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.no_article_for_download);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        Dialog alert = builder.create();
        if (!alert.isShowing()) {
            alert.show();
            alert.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Each call builds a new dialog and keeps it in urlnotfountalert, replacing the earlier
     * reference. Pressing OK passes the item to the adapter's urlnotfound once more.
     */
    private void urlnotfoundalert(final String itemId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.alert_no_url);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                articleListingAdapter.urlnotfound(itemId);
            }
        });
        urlnotfountalert = builder.create();
        if (!urlnotfountalert.isShowing()) {
            urlnotfountalert.show();
            urlnotfountalert.setCanceledOnTouchOutside(false);
            doKeepDialog(urlnotfountalert);
        }
    }

    /**
     * A "refresh" extra equal to "refreshUI" wins over the action and redraws the whole list.
     * Otherwise, an "article_downloading" broadcast updates one row, using the progress string and
     * the book id.
     */
    class RefreshArticleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("refresh") != null && intent.getStringExtra("refresh").equals("refreshUI")) {
                articleListingAdapter.refreshPage();
            } else if (intent.getAction().equals("article_downloading")) {
                try {
                    String presentage = intent.getStringExtra("progress");
                    String bookid = intent.getStringExtra("bookId");
                    articleListingAdapter.updateProgress(presentage, bookid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs when a download reports lost connectivity. It shows the snackbar, then resets each
     * selected article back to SUBSCRIBED unless it is already downloaded. It cancels each
     * selected article's download and stops the service, then clears the adapter's shared
     * selection list and map and refreshes. Example: with A downloaded and B waiting, only B is
     * reset, but downloads for both are cancelled.
     */
    class Connectionchange extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectionCheck.snackbar == null || !ConnectionCheck.snackbar.isShown()) {
                ConnectionCheck.customSnackbar(null, coordinatorLayout, 2);
            }
            try {
                Storage storage = StorageFactory.getInstance(context).getStorage();
                if (ArticleListingAdapter.alselectedbooks != null && ArticleListingAdapter.alselectedbooks.size() > 0) {
                    // The size is read once before the loop, and the list is cleared only after
                    // it, so every selected id is visited.
                    int size = ArticleListingAdapter.alselectedbooks.size();
                    for (int i = 0; i < size; i++) {
                        String bookId = ArticleListingAdapter.alselectedbooks.get(i);
                        ShelfItem shelfItem = storage.getBookshelfItem(bookId);
                        if (shelfItem.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED) {
                            Log.e("book", "book is already downloaded");
                        } else {
                            Log.e("book", "book is in downloading/ waiting");
                            storage.updateDownloadStatus(bookId, CatalogItem.STATUS_SUBSCRIBED, 0, null);
                        }
                        try {
                            ArticleDownloadService.cancelDownloading(bookId);
                            Intent stopintent = new Intent(context, ArticleDownloadService.class);
                            // Stopping a service that is not running has no effect, so calling
                            // this once per article is harmless.
                            context.stopService(stopintent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ArticleListingAdapter.alselectedbooks.clear();
                    ArticleListingAdapter.mapselectedbook.clear();
                    articleListingAdapter.refreshPage();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow closes the screen. The item is still passed to super.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog is created once, on the first call. Later calls show that same dialog again, so
     * their title and content are ignored. OK dismisses it and refreshes the list, with refresh
     * errors caught.
     */
    public void showAlert(final String title, final String content) {
        if (connectionlostalert == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(title);
            builder.setMessage(content);
            builder.setIcon(R.drawable.ic_dialog_alert);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        articleListingAdapter.refreshPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            connectionlostalert = builder.create();
            Log.e("ArticleListing", "show Alert for network error");
            // A dialog just returned by the builder is not yet showing, so a first call shows it
            // here and returns.
            if (!connectionlostalert.isShowing()) {
                connectionlostalert.show();
                connectionlostalert.setCanceledOnTouchOutside(false);
                doKeepDialog(connectionlostalert);
                return;
            }
            Log.e("ArticleListing", "show Alert for network error is showing " + connectionlostalert.isShowing());
        } else {
            try {
                connectionlostalert.show();
                connectionlostalert.setCanceledOnTouchOutside(false);
                doKeepDialog(connectionlostalert);
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.e("ArticleListing", "show Alert for network error is showing " + connectionlostalert.isShowing());


        }
    }

    /**
     * On the first run, clears the "firstrun" flag and stores "nextRatingTime" as today's date
     * plus 30 days, formatted day/month/four-digit year. Calendar.add rolls the month and year
     * over as needed.
     */
    public void checkRatingTimeStamp() {
        if (mRatingPreferences.getBoolean("firstrun", true)) {
            SharedPreferences.Editor editor = mRatingPreferences.edit();
            editor.putBoolean("firstrun", false);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_MONTH, 30);
            Date dateTime = calendar.getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String finalDate = simpleDateFormat.format(dateTime);
            editor.putString("nextRatingTime", finalDate);
            editor.apply();
        } else {
            mRatingPreferences.getString("nextRatingTime", "");
        }
    }

    /**
     * Swaps the article list for the error container and hides download-all. Nothing in this
     * screen switches them back.
     */
    public void updateUI() {
        rvContainer.setVisibility(View.GONE);
        errorMsgContainer.setVisibility(View.VISIBLE);
        downloadAll.setVisibility(View.GONE);
    }
    /**
     * Starts the app bar fully expanded so the large issue title shows. initToolbar calls it.
     */
    private void setCollapsingToolbarLayout()
    {
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBarLayout.setExpanded(true);
    }

}
