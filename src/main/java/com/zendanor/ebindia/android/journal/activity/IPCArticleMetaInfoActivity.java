/*
 * Shows an article's abstract screen. onCreate reads the article ID, meta type and journal ID from
 * the launching intent, loads the article from SQLite storage and puts an
 * ArticleMetaInfoAbstractFragment into the fl_article frame. The extras must be read before
 * initview, which depends on articleId and metaType. A ConnectionCheck receiver is registered for
 * connectivity broadcasts in onCreate, published through the static connectionCheck field, and
 * unregistered in onDestroy. openArticle picks a viewer by format: PDFs go to SoldeBexActivity
 * with a password chosen by the server's login level, and EPUBs go to ReaderActivity with key
 * material from the pending-download preferences.
 */
package com.zendanor.ebindia.android.journal.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.fragment.ArticleMetaInfoAbstractFragment;
import com.zendanor.ebindia.android.journal.util.ConnectionCheck;
import com.zendanor.ebindia.android.journal.util.Constants;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.soldebex.SoldeBexActivity;

import java.io.File;
import java.util.Map;

public class IPCArticleMetaInfoActivity extends AppCompatActivity {

    private Context mContext;
    Toolbar toolbar;
    CoordinatorLayout coordinatorLayout;
    IntentFilter intentFilter;
    /**
     * Static, so other code can reach the receiver of the most recently created instance; each
     * onCreate overwrites it.
     */
    public static ConnectionCheck connectionCheck;
    /**
     * Per-instance reference kept for unregistering, so onDestroy removes the receiver this
     * instance registered even after another instance has replaced the static field.
     */
    private ConnectionCheck registeredCheck;
    ImageView readerImage;
    ImageView tocImage;
    String articleId;
    int metaType;
    String journalId = "";
    SqliteStorageImpl sqliteStorage;
    /**
     * key_string and iv_string are filled only by openArticle from the pending-download
     * preferences, and stay null when no entry exists for the item.
     */
    private String key_string;
    private String iv_string;
    /**
     * The preferences file "pending_download_url" is keyed by "<id>_<format>" of a shelf item.
     */
    protected SharedPreferences pendingDownloadPrefs;

    /**
     * Shows a modal alert with the subscribe_no_data message and a single OK button that only
     * dismisses it.
     */
    private void SubscribedNoData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.subscribe_no_data);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_meta_info);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
        FrameLayout flArticle = (FrameLayout)findViewById(R.id.fl_article);
        pendingDownloadPrefs = this.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        // This must run before initview below, which reads the articleId and metaType set here.
        getIntentExtras();
        // mContext is assigned before the storage is built because SqliteStorageImpl takes it as
        // its context.
        mContext = IPCArticleMetaInfoActivity.this;
        sqliteStorage = new SqliteStorageImpl(mContext);
        initToolbar();
        initview(metaType);
        registeredCheck = new ConnectionCheck(null, coordinatorLayout, 2);
        connectionCheck = registeredCheck;

        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Listens for CONNECTIVITY_ACTION broadcasts so the check is told when network state
        // changes while this screen is alive.
        registerReceiver(registeredCheck, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps that from skipping super.onDestroy.
        try{
            if(registeredCheck != null)
                unregisterReceiver(registeredCheck);
        }
        catch (Exception e){

        }
       super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, and returning true still marks the empty menu for display.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is consumed here. The back arrow does not reach this method because
        // initToolbar gives the toolbar its own navigation listener.
        return true;
    }

    private void getIntentExtras()
    {
        Intent intent = getIntent();
        articleId = intent.getStringExtra("articleid");
        // Defaults to the abstract type when the extra is absent, and that is the only type
        // initview renders.
        metaType = intent.getIntExtra("metatype",Constants.ARTICLE_META_INFO_ABSTRACT);
        intent.getStringExtra("metavalue");
        // getStringExtra returns null when the key is missing, which replaces the "" default.
        journalId = intent.getStringExtra("journalID");
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The title is hidden and the up indicator is drawn with journal_back; the listener
            // below turns a tap on it into onBackPressed.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.journal_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tocImage = (ImageView) toolbar.findViewById(R.id.imv_article_reader_toc);
        readerImage = (ImageView) toolbar.findViewById(R.id.imv_article_reader);
        // The reader icon is hidden from the start and only the TOC icon stays visible.
        readerImage.setVisibility(View.GONE);

        tocImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CatalogItem selectedissue = null;
                selectedissue = StorageFactory.getInstance(IPCArticleMetaInfoActivity.this).getStorage().getBookshelfItem(articleId);
                String currentIssue = "";
                if (selectedissue.getIssueType() != null)
                    currentIssue = selectedissue.getIssueType().equals("AOP") ? "AOP" : "";
            }

        });

        readerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Only ARTICLE_META_INFO_ABSTRACT builds a fragment; any other metaType leaves the fl_article
     * frame empty.
     */
    private void initview(int metaType)
    {
        //Article Item
        if(metaType == Constants.ARTICLE_META_INFO_ABSTRACT) {
            ShelfItem articleItem = sqliteStorage.getArticleItem(articleId);
            Map<String,String> metaInfo = articleItem.getExtraMetaInfos();
            // The meta map is only logged. A null map is reported but does not stop the fragment
            // from being created with the item.
            if(metaInfo == null)
                Log.e("ArticleMeta", " Article meta info is null");
            else
                Log.e("ArticleMeta", " Article meta info is not null and size is " + metaInfo.size());

            ServiceClient client = BookstoreClient.getInstance(mContext);
            ArticleMetaInfoAbstractFragment fragment = ArticleMetaInfoAbstractFragment.createInstance(articleItem, journalId, mContext, client);
            FragmentManager fm = getSupportFragmentManager();
            // replace removes whatever fragment already sits in fl_article, so a recreated
            // activity ends up with one abstract fragment instead of stacked copies.
            fm.beginTransaction().replace(R.id.fl_article, fragment).commit();

        }
    }

    private void openArticle(ShelfItem bookshelfItem)
    {
        // Entries are "@"-separated text, with the key in the second part and the IV in the third.
        // For example, "x@k@v" gives key_string "k" and iv_string "v". The value needs at least
        // three parts for these indexes.
        if(pendingDownloadPrefs.contains(bookshelfItem.getId()+"_"+bookshelfItem.getFormat())){
            String list=pendingDownloadPrefs.getString(bookshelfItem.getId()+"_"+bookshelfItem.getFormat(),"");
            this.key_string =list.split("@")[1];
            this.iv_string=list.split("@")[2];

        }

        Storage storage = StorageFactory.getInstance(this).getStorage();
        bookshelfItem.setBookType(8);

        if (bookshelfItem.isPDF()){
            System.out.println("Inside On Post Execute  PDF Block");
            // The PDF record is re-read from storage by ID, so the file location and encrypted key
            // come from the stored row, not from the passed object.
            ShelfItem journalBook = storage.getBookshelfItem(bookshelfItem.getId());
            journalBook.setBookType(8);
            File file = new File(journalBook.getDownloadedFileLocation());
            Uri path = Uri.fromFile(file);
            try {

                ServiceClient bookstore = BookstoreClient.getInstance(mContext);
                Map map = bookstore.getSetting();
                String pdfViewLevel = (String) map.get("loginlevel");
                // A login level other than "1" uses key_string from the preferences as the PDF
                // password, which is null if no entry was found. A missing level or "1" decrypts
                // the stored item's own encrypted key instead.
                if((pdfViewLevel != null) && (!(pdfViewLevel.equals("1")))) {
                    String password = key_string;
                    Intent intent = new Intent(this.mContext, SoldeBexActivity.class);
                    intent.putExtra("filePath", journalBook.getDownloadedFileLocation());
                    intent.putExtra("password", password);
                    intent.putExtra("bookId", journalBook.getId());
                    this.mContext.startActivity(intent);

                }
                else
                {
                    String encryptedKey=journalBook.getEncKey();
                    // Without an encrypted key no password can be derived, so the method returns
                    // without opening anything.
                    if(encryptedKey== null){
                        Log.d("RetailUser", "BK string is empty");
                        return;
                    }
                    String decryptedKey=DecryptionTool.decryptRetailUserString(encryptedKey);
                    Intent intent = new Intent(this.mContext, SoldeBexActivity.class);
                    intent.putExtra("filePath", journalBook.getDownloadedFileLocation());
                    intent.putExtra("password", decryptedKey);
                    intent.putExtra("bookId", journalBook.getId());
                    this.mContext.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (bookshelfItem.isEPUB()) {
            String opeingArticle = getResources().getString(com.zendanor.client.android.bookstore.reader.R.string.opening_book);
            Toast.makeText(IPCArticleMetaInfoActivity.this, opeingArticle, Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.setClass(IPCArticleMetaInfoActivity.this, ReaderActivity.class);
            // CLEAR_TOP removes activities above an existing ReaderActivity in this task instead
            // of stacking a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.zendanor.ebindia.android.bookstore.reader.shelf", bookshelfItem);
            intent.putExtra("app.bookid", bookshelfItem.getId());
            intent.putExtra("app.mybookshelfitem", bookshelfItem);
            intent.putExtra("iv_string", iv_string);
            intent.putExtra("key_string", key_string);
            // The encrypted key comes straight from the passed item, while key and IV come from
            // the preferences lookup at the start of the method.
            intent.putExtra("BK_string", bookshelfItem.getEncKey());
            startActivity(intent);
            // This screen is closed after launching the reader, so going back from the reader
            // skips it.
            finish();
        }
        else {
            // Formats that are neither PDF nor EPUB only get a short "not supported" toast.
            Toast.makeText(IPCArticleMetaInfoActivity.this, getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

}
