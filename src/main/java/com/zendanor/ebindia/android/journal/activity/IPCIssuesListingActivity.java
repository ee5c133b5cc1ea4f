/*
 * Lists a journal's issues in a three-tab pager. onCreate reads the journal ID, name and user ID
 * from the intent, builds tabs and a connectivity receiver, then loads issues. Issues come from
 * SQLite storage when any are stored; otherwise an AsyncTask fetches them from the ServiceClient
 * with the window blocked. Either path makes the first issue the current one and the rest back
 * issues, then builds the pager adapter. The journal-info button opens IPCJournalInfoActivity only
 * when the journal is saved locally or the device is online, and shows a connectivity snackbar
 * otherwise.
 */
package com.zendanor.ebindia.android.journal.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.adapter.IssuesViewPagerAdapter;
import com.zendanor.ebindia.android.journal.model.issue.ShelfItems;
import com.zendanor.ebindia.android.journal.util.ConnectionCheck;

import java.util.ArrayList;
import java.util.List;

/*
    This is the issues listing activity and will contain three viewpager tabs:
        1) Back issues
        2) Current issue
        3) Favourites
 */
public class IPCIssuesListingActivity extends AppCompatActivity {

    private Context mContext = IPCIssuesListingActivity.this;
    private ImageView imgClose;
    private TextView tvJournalInfo;
    private Storage storage;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String mUserId;
    private String mJournalId;
    private String mJournalName;
    RelativeLayout contentLayout;
    /**
     * Static, so other code can reach the receiver of the latest instance; mConnectionCheck keeps
     * this instance's own receiver for unregistering.
     */
    public static ConnectionCheck connectionCheck;
    private ConnectionCheck mConnectionCheck;
    IntentFilter connectionFilter;
    ProgressBar progressBar;
    private ServiceClient client;
    private TextView tvTitle;

    public static final String TAG = "IPCIssuesListing";

    /**
     * These defaults stay in place when no issues are found, so the pager is still built with an
     * empty ShelfItem and an empty ShelfItems.
     */
    private ShelfItem currentIssue = new ShelfItem();
    private ShelfItems backIssues = new ShelfItems();

    /**
     * Public span constants by device size and orientation: phones use 2 in both orientations, and
     * the 7- and 10-inch values are 4 in portrait and 6 in landscape.
     */
    public static final int GRID_SPAN_PHONES = 2;
    public static final int GRID_SPAN_PHONES_LAND = 2;

    public static final int GRID_SPAN_7_INCH_PORTRAIT = 4;
    public static final int GRID_SPAN_7_INCH_LANDSCAPE = 6;

    public static final int GRID_SPAN_10_INCH_PORTRAIT = 4;
    public static final int GRID_SPAN_10_INCH_LANDSCAPE = 6;

    public static final int GRID_SPACE = 8;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_issues_listing);
        // initViews runs first because tvTitle, set just below, is looked up there.
        initViews();
        storage = StorageFactory.getInstance(IPCIssuesListingActivity.this).getStorage();
        if (getIntent() != null) {
            mJournalId = getIntent().getStringExtra("JOURNAL_ID");
            mJournalName = getIntent().getStringExtra("JOURNAL_NAME");
            tvTitle.setText(mJournalName);
            mUserId = getIntent().getStringExtra("uid");
        }
        // client must be set before loadIssues, whose background task calls it.
        client = BookstoreClient.getInstance(this);
        setUpToolbarOptions();
        loadIssues();
    }

    private void initViews() {
        imgClose = (ImageView) findViewById(R.id.imv_close);
        tvJournalInfo = (TextView) findViewById(R.id.tvJournalInfo);
        tvTitle =(TextView)findViewById(R.id.collapsing_bar_title);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.txt_back)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.txt_current)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.txt_favourite)));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Tab and page 1, the current issue, are selected before any adapter exists.
        // setUpViewpager selects page 1 again once the adapter is attached.
        tabLayout.setScrollPosition(1, 0f, true);
        viewPager.setCurrentItem(1);

        progressBar = (ProgressBar)findViewById(R.id.vprogressBar);
        contentLayout = (RelativeLayout)findViewById(R.id.content);
        mConnectionCheck = new ConnectionCheck(contentLayout, null,1);
        connectionCheck = mConnectionCheck;
        connectionFilter= new IntentFilter();
        connectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here in onCreate and unregistered in onDestroy.
        registerReceiver(mConnectionCheck, connectionFilter);

    }

    /*
      This method loads the journal's issues from local storage, fetching them from the server
      when none are stored, and calls setUpViewPager method to set up the view pager
   */
    private void loadIssues() {
        SqliteStorageImpl sqliteStorage = new SqliteStorageImpl(this.mContext);
        List<ShelfItem> listIssues=sqliteStorage.getIssuesBasedOnJournalId(mJournalId,mContext);
        // A null list and an empty list both fall through to a server fetch.
        if(listIssues != null)
        {
            if(listIssues.size() <= 0)
            {
                Log.e("ISSUES", "EMPTY");

                getIssues issues =new getIssues();
                // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind
                // other AsyncTasks on the default serial executor.
                issues.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                // Example: three stored issues give currentIssue the first one and backIssues the
                // second and third. With a single issue, backIssues keeps its empty default.
                // Unlike the server path, stored items keep their own product type.
                currentIssue = listIssues.get(0);
                if (listIssues.size() > 1) {
                    List<ShelfItem> shelfItems = new ArrayList<ShelfItem>();
                    for (int i = 1; i < listIssues.size(); i++) {
                        shelfItems.add(listIssues.get(i));
                    }

                    backIssues.setIssues(shelfItems);
                }
                else {
                    Log.d(TAG,"No issues for this journal");
                }

                // Here the pager is built at once; in the fetch path, onPostExecute builds it when
                // the task finishes.
                setUpViewpager();

            }

        }
        else
        {
            Log.e("ISSUES", "EMPTY");

            getIssues issues =new getIssues();
            issues.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /*
       This is the method to setUp the click listeners for the toolbar options
    */
    private void setUpToolbarOptions() {
        tvJournalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if (storage != null) {
                    // The first branch reads the static ConnectionCheck.isOnline field; the second
                    // reloads storage and calls connectionCheck.isOnline().
                    if ((storage.isJournalBookSaved(mJournalId)) || ConnectionCheck.isOnline) {
                        intent = new Intent(mContext, IPCJournalInfoActivity.class);
                    } else {
                        // A tap while the snackbar is already showing does nothing, so snackbars
                        // do not pile up.
                        if (ConnectionCheck.snackbar != null && ConnectionCheck.snackbar.isShown())
                            return;
                        ConnectionCheck.customSnackbar(contentLayout, null, 1);
                        return;
                    }
                } else {
                    storage = StorageFactory.getInstance(IPCIssuesListingActivity.this).getStorage();
                    if ((storage.isJournalBookSaved(mJournalId)) || connectionCheck.isOnline()) {
                        intent = new Intent(mContext, IPCJournalInfoActivity.class);
                    } else {
                        if (ConnectionCheck.snackbar != null && ConnectionCheck.snackbar.isShown())
                            return;
                        ConnectionCheck.customSnackbar(contentLayout, null, 1);
                        return;
                    }

                }
                // Both extras are passed as read from the launching intent, even when null.
                intent.putExtra("JOURNAL_ID", mJournalId);
                intent.putExtra("uid", mUserId);
                startActivity(intent);
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /*
        This is the method to set up the view pager with adapter and link it to the tabs
     */
    private void setUpViewpager() {
        // The adapter gets the tab count (three tabs are added in initViews) together with the
        // current issue, the back issues and the journal ID.
        IssuesViewPagerAdapter adapter = new IssuesViewPagerAdapter(mContext, getSupportFragmentManager(),
                tabLayout.getTabCount(), currentIssue, backIssues,mJournalId);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1);
        // The page listener moves the tab indicator on swipes, and the tab listener below moves
        // the pager on taps, which keeps the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // mConnectionCheck is created and registered together in initViews, so a non-null value
        // means it is registered.
        if(mConnectionCheck != null)
            unregisterReceiver(mConnectionCheck);
        super.onDestroy();
    }

    /**
     * Fetches all issues of the journal from the server off the UI thread, then splits them as
     * loadIssues does and also tags their product types.
     */
    private class getIssues extends AsyncTask<Void, Void, List<ShelfItem>>
    {
        /**
         * Starts as an empty list, so a request that throws returns an empty list rather than
         * null.
         */
        List<ShelfItem> issues = new ArrayList<>();
        @Override
        protected List<ShelfItem> doInBackground(Void... voids) {

            try
            {
                issues = client.getAllIssueDetails(null,mJournalId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return issues;
        }

        @Override
        protected void onPostExecute(List<ShelfItem> result) {
            super.onPostExecute(result);

            try {

                List<ShelfItem> shelfItems = new ArrayList<ShelfItem>();
                // Null or empty results still build the pager, using the default current and back
                // issues.
                if (result == null || result.isEmpty()) {
                    Log.d(TAG,"No issues for this journal");

                } else {
                    // The first item is labelled CURRENT ISSUE and each later one BACK ISSUE
                    // before being stored.
                    result.get(0).setProductType("CURRENT ISSUE");
                    currentIssue = result.get(0);
                    if (result.size() > 1) {
                        for (int i = 1; i < result.size(); i++) {
                            result.get(i).setProductType("BACK ISSUE");
                            shelfItems.add(result.get(i));
                        }

                        backIssues.setIssues(shelfItems);
                    }
                }


                setUpViewpager();
                progressBar.setVisibility(View.GONE);
                // Restores the touch input blocked in onPreExecute.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Blocks touches on the whole window while the fetch runs, so the half-built screen
            // cannot be used; onPostExecute clears the flag.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            super.onPreExecute();
        }
    }

}
