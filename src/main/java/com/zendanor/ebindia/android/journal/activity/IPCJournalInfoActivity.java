/*
 * Shows the details of one journal. On create it reads the journal id and user id from the
 * launching intent and asks local storage whether a copy is saved. With a connection it requests
 * the details from the server; without one it fills the same views from the stored shelf item.
 * Both paths set the title, date and description, resize the cover through setImageHeight and load
 * the cover with Glide using the same request options. The network path is asynchronous: its
 * Retrofit callbacks either fill the views through parseJournalInfoResponse or replace the scroll
 * view with the error view.
 */
package com.zendanor.ebindia.android.journal.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.apiManager.IPCAPIClient;
import com.zendanor.ebindia.android.journal.apiManager.IPCJournalAPIInterface;
import com.zendanor.ebindia.android.journal.model.journal.IPCJournalResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IPCJournalInfoActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = IPCJournalInfoActivity.class.getSimpleName();
    /**
     * Points at the activity itself from construction, so it is ready for Glide and the toast
     * before onCreate runs.
     */
    private Context mContext = this;
    ShelfItem offlineItem;
    /**
     * Only read on the offline path; it stays false when the activity has no intent.
     */
    boolean journalSaved = false;

    private ScrollView svJournalInfo;
    private ImageView imvJournalCoverArt;
    private TextView tvJournalTitle;
    private TextView tvJournalDate;
    private TextView tvJournalDescription;
    private ImageView imvClose;

    private String mJournalId;
    private String mUserId;
    private View journalInfoError;

    IPCJournalAPIInterface apiInterface;

    private Storage storage;


    @Override
    public void onClick(View view) {
        // Only the close icon registers this listener, in initViews, so any other id falls through
        // and does nothing.
        switch (view.getId()) {
            case R.id.imv_close:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_journal_info);
        // Must run before either path fills views, because the offline branch and the network
        // callback both write to the fields it assigns.
        initViews();
        storage = StorageFactory.getInstance(this).getStorage();
        apiInterface = IPCAPIClient.getClient(mContext).create(IPCJournalAPIInterface.class);

        if (getIntent() != null) {
            mJournalId = getIntent().getStringExtra("JOURNAL_ID");
            mUserId = getIntent().getStringExtra("uid");

            // Repeats the lookup if the first one returned null, because the next call
            // dereferences storage.
            if (storage == null) {
                storage = StorageFactory.getInstance(IPCJournalInfoActivity.this).getStorage();
            }
            journalSaved = storage.isJournalBookSaved(mJournalId);
        }

        // The online path ignores journalSaved. Offline with nothing saved, the layout stays as
        // inflated and no error view is shown.
        if (isOnline()) {
            getJournalInfo();
        } else {
            // Offline: show the locally saved journal, if any
            if (journalSaved) {
                // Offline shows the short title and the medium download URL, while online shows
                // the bookname and the large image URL, so the same journal can look different on
                // the two paths.
                offlineItem = storage.getBookshelfItem(mJournalId);
                tvJournalDescription.setText(offlineItem.getDescription());
                tvJournalTitle.setText(offlineItem.getShortTitle());
                tvJournalDate.setText(offlineItem.getPublishedDate());
                setImageHeight();
                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.anim_01)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                        .dontAnimate()
                        .dontTransform();
                Glide.with(mContext)
                        .load(offlineItem.getMediumImageDownloadURL())
                        .apply(requestOptions)
                        .into(imvJournalCoverArt);
            }
        }

    }

    /**
     * Asks for five journals from offset zero, but only the first entry of the response is
     * displayed. The device id is the Settings.Secure ANDROID_ID value.
     */
    private void getJournalInfo() {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("pageCode", "journal");
        params.put("journalId", mJournalId);
        params.put("offset", "0");
        params.put("limit", "5");
        params.put("uid", mUserId);
        // Retrofit runs the call off the main thread and on Android delivers both callbacks on the
        // main thread, so they can update views directly.
        apiInterface.getJournalInfo(params).enqueue(new Callback<IPCJournalResponse>() {
            @Override
            public void onResponse(Call<IPCJournalResponse> call, Response<IPCJournalResponse> response) {
                // Retrofit gives a null body for non-2xx responses. Parsing then throws inside its
                // own try, the toast check is skipped, and the screen keeps its current views.
                IPCJournalResponse journalResponse = response.body();
                parseJournalInfoResponse(journalResponse);
                // Parsing runs before the toast, so a response carrying both data and an errorCode
                // shows the data and the message.
                if (journalResponse != null && journalResponse.errorCode != null) {
                    Toast.makeText(IPCJournalInfoActivity.this.mContext, journalResponse.errorCode, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<IPCJournalResponse> call, Throwable t) {
                // Reached for transport or conversion failures such as no connection or a timeout,
                // not for HTTP error codes.
                svJournalInfo.setVisibility(View.GONE);
                journalInfoError.setVisibility(View.VISIBLE);
            }


        });
    }


    private void initViews() {
        svJournalInfo = findViewById(R.id.sv_journal_info);
        imvJournalCoverArt = findViewById(R.id.imv_journal_cover_art);
        tvJournalTitle = findViewById(R.id.tv_journal_title);
        tvJournalDate = findViewById(R.id.tv_journal_date);
        tvJournalDescription = findViewById(R.id.tv_journal_desc);
        journalInfoError = findViewById(R.id.errorView);
        imvClose = findViewById(R.id.imv_close);
        imvClose.setOnClickListener(this);
    }

    /**
     * A network that is still connecting counts as online. Any exception from the connectivity
     * service returns false, which sends onCreate down the offline path.
     */
    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads only the first journal of getIpcJournals().getJournal(). A null response, null list or
     * empty list throws and is caught, leaving the text and image as they were.
     */
    private void parseJournalInfoResponse(IPCJournalResponse journalResponse) {
        try {
            String journalTitle, journalDate, journalDesc, journalImageUrl;
            journalTitle = journalResponse.getIpcJournals().getJournal().get(0).getBookname();
            journalDate = journalResponse.getIpcJournals().getJournal().get(0).getPublishedDate();
            journalDesc = journalResponse.getIpcJournals().getJournal().get(0).getDesc();
            journalImageUrl = journalResponse.getIpcJournals().getJournal().get(0).getLargeImageURL();
            tvJournalTitle.setText(journalTitle);
            tvJournalDate.setText(journalDate);
            tvJournalDescription.setText(journalDesc);
            setImageHeight();
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.anim_01)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .dontTransform();
            Glide.with(mContext)
                    .load(journalImageUrl)
                    .apply(requestOptions)
                    .into(imvJournalCoverArt);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the cover height to twice a fraction of the screen height: one sixth on small or normal
     * screens, one fifth on large or xlarge. For 1920 px, 1920/6 = 320 doubled is 640, or 1920/5 =
     * 384 doubled is 768. For an undefined size class it returns and keeps the layout's height.
     */
    private void setImageHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;

        int heightFraction;
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
                || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            heightFraction = height / 6;
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
                || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            heightFraction = height / 5;
        } else {
            return;
        }
        // Integer division happens first, so 1000 px on a normal screen gives 166 * 2 = 332, not
        // 333.
        height = heightFraction + heightFraction;
        imvJournalCoverArt.getLayoutParams().height = height;
        // Editing the LayoutParams object in place does not trigger a new measure pass;
        // requestLayout does.
        imvJournalCoverArt.requestLayout();
    }
}
