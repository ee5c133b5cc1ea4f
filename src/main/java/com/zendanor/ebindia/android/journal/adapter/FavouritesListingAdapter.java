/*
 * Lists a journal's favourite articles in a RecyclerView and lets the user open, download or stop
 * downloading each one. fetchData loads the list from the service client and shows or hides the
 * fragment's empty message; every refresh path calls it before notifyDataSetChanged.
 * onBindViewHolder draws each row from the article's subscription flag and download status. The
 * subscription icon's BookshelfListener starts a download (status waiting, ArticleDownloadService
 * started, annotations synced), opens a downloaded PDF or EPUB, or offers to stop it.
 * updateProgress pushes percentages into rows through mapSelectedView, and the static
 * alSelectedBooks and mapSelectedBook track in-flight downloads for every instance of this
 * adapter.
 */
package com.zendanor.ebindia.android.journal.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.activity.IPCArticleListingActivity;
import com.zendanor.ebindia.android.journal.activity.IPCArticleMetaInfoActivity;
import com.zendanor.ebindia.android.journal.fragment.FavouritesFragment;
import com.zendanor.ebindia.android.journal.util.ConnectionCheck;
import com.zendanor.ebindia.android.journal.util.Constants;
import com.zendanor.ebindia.android.journal.webservice.download.ArticleDownloadService;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.soldebex.SoldeBexActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a Adapter class. used to show the Favorites listing articles
 *
 */
public class FavouritesListingAdapter extends RecyclerView.Adapter<FavouritesListingAdapter.ArticleListingViewHolder> {

    /**
     * Static, so shared by every adapter instance: ids of articles this screen treats as queued or
     * downloading. Binding adds an id when the database shows it downloading or waiting. Finishing
     * or cancelling a download removes it.
     */
    public static ArrayList<String> alSelectedBooks = new ArrayList<String>();
    /**
     * Static map from article id to the ShelfItem snapshot of an in-flight download.
     * updateProgress writes status and percentage into these snapshots. articleSubscribedUI reads
     * status from the snapshot rather than from the freshly fetched item, so a row shows the
     * latest progress pushed to the adapter.
     */
    public static HashMap<String, ShelfItem> mapSelectedBook = new HashMap<String, ShelfItem>();
    /**
     * Holds per-article strings under the key "<id>_<format>". Only the five-argument constructor
     * assigns it, so opening a downloaded article needs an adapter built that way.
     */
    protected SharedPreferences pendingDownloadPrefs;
    /**
     * Last result of the READ_EXTERNAL_STORAGE permission check. It is refreshed before a PDF is
     * opened and before a download is started.
     */
    private int storage;
    /**
     * Starts false. When true, the download path and the open paths in both click handlers return
     * without doing anything.
     */
    private boolean deleteMode;
    /**
     * Filled from pendingDownloadPrefs just before a downloaded article is opened, and set to null
     * when no entry exists. It is used as the PDF password for login levels other than "1" and is
     * passed to the EPUB reader.
     */
    private String key_string;
    private String iv_string;
    /**
     * Maps an article id to the holder currently drawing that article's progress. Holders are
     * recycled, so binding a downloading or waiting row writes the entry again. updateProgress
     * finds its target row here.
     */
    public HashMap<String, ArticleListingViewHolder> mapSelectedView = new HashMap<String, ArticleListingViewHolder>();
    /**
     * Starts null. RefreshListHandler passes it to updateProgress and urlNotFound.
     */
    private String currentDownloadingID = null;
    /**
     * The holder that updateProgress last drew into. It stays null until the first update that
     * runs while mapSelectedView is non-empty.
     */
    private ArticleListingViewHolder recyclerViewItemHolder;
    /**
     * Current favourites, replaced on each fetchData. getItemCount and onBindViewHolder both treat
     * null as an empty list.
     */
    public List<ShelfItem> items;
    private Context context;
    private ServiceClient client;
    private String mJournalId;
    private Activity activity;
    private FavouritesFragment favouritesFragment;
    /**
     * Created only by the five-argument constructor.
     */
    private RefreshListHandler mRefreshListHandler;
    /**
     * The three message codes RefreshListHandler switches on: 0 redraws the list, 1 redraws
     * progress and 2 handles a missing download URL.
     */
    private static final int ACTION_REFRESH_VIEW = 0;
    private static final int ACTION_REFRESH_ANIMATION = 1;
    private static final int ACTION_REFRESH_NO_URL = 2;
    /* Google app version preferences */
    private GoogleVersionPreferences mGooglePreferences;
    /**
     * Static last-known download percentage, shared across instances. Binding, updateProgress,
     * refreshUI and the cancel dialogs all write it.
     */
    private static long sProgNum;

    /**
     * Reloads and redraws the list first, then drops the id from all three tracking collections.
     * Each removal has its own try block, so an exception in one still lets the others run. On the
     * list, remove(Object) drops only the first occurrence of the id.
     */
    public void urlNotFound(String id) {
        refreshPage();
        try {
            alSelectedBooks.remove(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mapSelectedView.remove(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mapSelectedBook.remove(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves activity, fragment, handler and preferences null. Because favouritesFragment is null,
     * fetchData here never toggles an empty message.
     */
    public FavouritesListingAdapter(Context ctx, ServiceClient bookstoreClient, String journalId) {
        this.context = ctx;
        this.client = bookstoreClient;
        mJournalId = journalId;
        fetchData();
    }

    /**
     * Assigns every collaborator before calling fetchData. fetchData reads favouritesFragment to
     * choose between showErrorMsg and hideErrorMsg, so that field must be set first.
     */
    public FavouritesListingAdapter(Context ctx, ServiceClient bookstoreClient, String journalId, Activity activity, FavouritesFragment favouritesFragment) {
        this.context = ctx;
        this.client = bookstoreClient;
        mJournalId = journalId;
        this.activity = activity;
        this.favouritesFragment = favouritesFragment;
        mRefreshListHandler = new RefreshListHandler();
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        // A private preferences file read later by the open paths to recover key and iv strings
        // for downloaded articles.
        pendingDownloadPrefs = ctx.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        fetchData();
    }


    /**
     * Declares the showErrorMsg/hideErrorMsg pair. fetchData calls methods with these names
     * directly on the FavouritesFragment it holds.
     */
    public interface FavouritesHandler {
        void showErrorMsg();

        void hideErrorMsg();
    }

    @Override
    public ArticleListingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row view itself.
        View articleListing = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article, parent, false);
        return new ArticleListingViewHolder(articleListing);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return (null != items ? items.size() : 0);

    }

    /**
     * Holders are created once and recycled. The click listeners set in the holder constructor
     * therefore find the current article through the view tags set here, not through a field
     * captured at creation.
     */
    @Override
    public void onBindViewHolder(ArticleListingViewHolder holder, int position) {
        if (null != items) {
            ShelfItem item = items.get(position);
            // Every clickable part of the row carries the article id as its tag. The listeners
            // read it back with getTag().toString().
            holder.articleCardView.setTag(item.getId());

            holder.header.setTag(item.getId());
            holder.articleDetails.setTag(item.getId());
            holder.subscription.setTag(item.getId());
            holder.favouriteCheckBox.setTag(item.getId());
            holder.footer.setTag(item.getId());
            // Prefers the short title and falls back to the name. If both are null the TextView is
            // not touched, so it keeps whatever text it had before.
            String title = item.getShortTitle();
            if (null == title) {
                title = item.getName();
            }
            if (null != title) {
                holder.title.setText(Html.fromHtml(title));
            }

            String description = item.getDescription();
            // The description is shown only when it is non-null, is not the literal "NULL" in any
            // case, and has at least 3 characters. For example, "ab" or "null" clears the field.
            if (null != description && !description.equalsIgnoreCase("NULL") && description.length() >= 3) {
                holder.description.setText(Html.fromHtml(description));
            } else {
                holder.description.setText("");
            }

            String pubdate = item.getPublishedDate();
            // A null date leaves the previous text in place, unlike description and author, which
            // are cleared.
            if (null != pubdate) {
                holder.pubDate.setText(Html.fromHtml(pubdate));
            }

            String authorName = item.getAuthors();
            // The literal "NULL" in any case is treated as missing and clears the field.
            if (null != authorName && !authorName.equalsIgnoreCase("NULL")) {
                holder.author.setText(Html.fromHtml(authorName));
            } else {
                holder.author.setText("");
            }

            try {
                // Only the exact string "1" checks the box. Any other value or null unchecks it,
                // and an exception from the getter is logged and skipped.
                String favstatus = item.getFavouriteStatus();
                if (null != favstatus) {
                    if (favstatus.equals("1")) {
                        holder.favouriteCheckBox.setChecked(true);
                    } else {
                        holder.favouriteCheckBox.setChecked(false);
                    }
                } else {
                    holder.favouriteCheckBox.setChecked(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the exact string "1" counts as subscribed. Every other value draws the locked
            // row.
            if (item.getSubscribed().equals("1"))
                articleSubscribedUI(item, holder);
            else
                articleNotSubscribedUI(item, holder);
        }

    }

    /**
     * Hides the progress area, clears the header background and shows the lock icon. The
     * listener's click then routes to the notSubscribed dialog.
     */
    private void articleNotSubscribedUI(ShelfItem item, ArticleListingViewHolder
            holder) {

        holder.rl_progress.setVisibility(View.GONE);

        holder.header.setBackground(null);
        holder.footer.setBackgroundColor(ContextCompat.getColor(context, R.color.journal_green));

        holder.subscription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.journal_lock));
        holder.subscription.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD, item, holder));
    }

    // Download status values: 2 downloaded, 3 downloading, 5 waiting
    private void articleSubscribedUI(final ShelfItem show_item, ArticleListingViewHolder holder) {

        // A final alias of the parameter.
        final ShelfItem item = show_item;

        // Status as fetched from storage by the last fetchData.
        int status = item.getDownloadStatus();


        Log.e("adapter", "STATUS_DOWNLOADED " + status);
        // Downloaded: the id is dropped from all tracking collections, so later progress updates
        // no longer reach this holder.
        if (status == CatalogItem.STATUS_DOWNLOADED) {
            Log.e("adapter", "STATUS_DOWNLOADED 1 " + status);

            if (alSelectedBooks.contains(item.getId())) {
                alSelectedBooks.remove(item.getId());
            }
            mapSelectedBook.remove(item.getId());
            mapSelectedView.remove(item.getId());

            holder.rl_progress.setVisibility(View.GONE);
            holder.subscription.setVisibility(View.VISIBLE);
            holder.header.setBackground(ContextCompat.getDrawable(context, R.drawable.article_subscribed));
            holder.footer.setBackgroundColor(ContextCompat.getColor(context, R.color.journal_green));
            holder.subscription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.journal_unlock_listing));


        } else {
            // The database shows a download in progress that this adapter is not tracking yet.
            // Registering the id, holder and item lets updateProgress draw into this row.
            if (status == CatalogItem.STATUS_DOWNLOADING || status == CatalogItem.STATUS_WAITING) {
                if (alSelectedBooks.contains(item.getId())) {
                    Log.e("BSRGA", " book in list and id is=" + item.getId());
                } else {
                    Log.e("BSRGA", "no books in list, but books are in downloding state " + item.getId());
                    alSelectedBooks.add(item.getId());
                    mapSelectedView.put(item.getId(), holder);
                    mapSelectedBook.put(item.getId(), item);
                }
            }
            // For a tracked id the status comes from the mapSelectedBook snapshot, which
            // updateProgress keeps current, not from the database item.
            if (alSelectedBooks.contains(item.getId())) {
                ShelfItem newItem = mapSelectedBook.get(item.getId());
                Log.e("adapter", "alselectedbooks 1 " + status);
                if (newItem.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADING) {
                    Log.e("adapter", "STATUS_DOWNLOADING 1 " + status);
                    holder.rl_progress.setVisibility(View.VISIBLE);
                    try {
                        // Copies the snapshot's percentage into the static sProgNum. For example,
                        // 42 sets the bar to 42 and the label to "42%" below.
                        sProgNum = newItem.getDownloadPercentage();
                        holder.list_progressbar.setVisibility(View.VISIBLE);
                        Log.e("Progress", "article status book is downloading and sProgNum " + sProgNum);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.list_progressbar.setProgress((int) sProgNum);
                    holder.tv_show_percentage.setVisibility(View.VISIBLE);
                    // Downloading uses green text on the circular background. The waiting branch
                    // below uses gray text with no background.
                    holder.tv_show_percentage.setTextColor(context.getResources().getColor(R.color.journal_green));
                    holder.rlProgressBackground.setVisibility(View.VISIBLE);
                    holder.rlProgressBackground.setBackground(context.getDrawable(R.drawable.circular_view));

                    holder.tv_show_percentage.setText(sProgNum + "%");
                    holder.subscription.setVisibility(View.GONE);
                    holder.header.setBackground(ContextCompat.getDrawable(context, R.drawable.article_subscribed));
                    holder.footer.setBackgroundColor(ContextCompat.getColor(context, R.color.journal_green));
                    holder.subscription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.journal_unlock));


                    // Written again on every bind, because a recycled row may now be drawn by a
                    // different holder.
                    mapSelectedView.put(item.getId(), holder);
                } else if (newItem.getDownloadStatus() == CatalogItem.STATUS_WAITING) {

                    holder.rl_progress.setVisibility(View.VISIBLE);
                    // Waiting shows an empty bar with the "waiting" label in place of a
                    // percentage.
                    holder.list_progressbar.setProgress(0);
                    holder.tv_show_percentage.setVisibility(View.VISIBLE);
                    holder.tv_show_percentage.setTextColor(context.getResources().getColor(R.color.light_gray));
                    holder.rlProgressBackground.setBackground(null);

                    holder.tv_show_percentage.setText(R.string.waiting);
                    holder.subscription.setVisibility(View.GONE);
                    holder.header.setBackground(ContextCompat.getDrawable(context, R.drawable.article_subscribed));
                    holder.footer.setBackgroundColor(ContextCompat.getColor(context, R.color.journal_green));
                    holder.subscription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.journal_unlock));


                    mapSelectedView.put(item.getId(), holder);
                } else if (newItem.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED) {
                    holder.rl_progress.setVisibility(View.GONE);
                    holder.subscription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.journal_unlock_listing));
                    mapSelectedBook.remove(item.getId());
                    mapSelectedView.remove(item.getId());
                    alSelectedBooks.remove(item.getId());

                } else {
                    holder.rl_progress.setVisibility(View.GONE);
                    holder.subscription.setVisibility(View.VISIBLE);
                    holder.header.setBackground(ContextCompat.getDrawable(context, R.drawable.article_subscribed));
                    holder.footer.setBackgroundColor(ContextCompat.getColor(context, R.color.journal_green));
                    holder.subscription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.journal_download));
                }
            } else {
                holder.rl_progress.setVisibility(View.GONE);
                holder.subscription.setVisibility(View.VISIBLE);
                holder.header.setBackground(ContextCompat.getDrawable(context, R.drawable.article_subscribed));
                holder.footer.setBackgroundColor(ContextCompat.getColor(context, R.color.journal_green));
                holder.subscription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.journal_download));

            }
        }
        // Attached in every subscribed case, with the item and holder of this bind.
        holder.subscription.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD, item, holder));

    }

    /**
     * Only when a fragment was supplied: an empty result calls showErrorMsg and a non-empty one
     * calls hideErrorMsg. items.size() is read directly, so getFavoriteArticle has to return a
     * list here.
     */
    private void fetchData() {
        items = new ArrayList<ShelfItem>();
        items = client.getFavoriteArticle(mJournalId);
        if (favouritesFragment != null) {
            if (items.size() == 0) {
                favouritesFragment.showErrorMsg();
            } else {
                favouritesFragment.hideErrorMsg();
            }
        }
    }


    /**
     * Views are looked up once per holder. The listeners attached here read the article id from
     * the view tags at click time and reload the article from SQLite, so they act on current data
     * rather than on the item from bind.
     */
    public class ArticleListingViewHolder extends RecyclerView.ViewHolder {

        public CardView articleCardView;
        public TextView title;
        public TextView description;
        public TextView pubDate;
        public TextView author;
        public ImageView subscription;
        public View footer;
        public View header;
        public View articleDetails;
        CheckBox favouriteCheckBox;
        public View rl_progress;
        public TextView tv_show_percentage;
        public ProgressBar list_progressbar;
        public View rlProgressBackground;
        ImageView bookmark;


        public ArticleListingViewHolder(View articleListingView) {
            super(articleListingView);
            articleCardView = (CardView) articleListingView.findViewById(R.id.articleCardView);
            subscription = (ImageView) articleListingView.findViewById(R.id.subscription);
            title = (TextView) articleListingView.findViewById(R.id.articleTitle);
            description = (TextView) articleListingView.findViewById(R.id.articleDesc);
            author = (TextView) articleListingView.findViewById(R.id.articleAuthor);
            pubDate = (TextView) articleListingView.findViewById(R.id.articleDate);
            header = articleListingView.findViewById(R.id.header);
            footer = articleListingView.findViewById(R.id.footer);
            articleDetails = articleListingView.findViewById(R.id.articleDetails);

            rl_progress = articleListingView.findViewById(R.id.rl_progress);
            // Package-private, like bookmark. updateProgress reaches both fields through
            // recyclerViewItemHolder.
            favouriteCheckBox = articleListingView.findViewById(R.id.chk_fav);
            tv_show_percentage = articleListingView.findViewById(R.id.tv_show_percentage);
            list_progressbar = articleListingView.findViewById(R.id.list_progressbar);
            rlProgressBackground = articleListingView.findViewById(R.id.progress_background);
            bookmark = articleListingView.findViewById(R.id.bookmark);

            // When the listener runs, isChecked already reflects the new state. It writes "1" or
            // "0" with the current time in milliseconds as a string, then reloads the list and
            // redraws every row.
            favouriteCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean favstatus = favouriteCheckBox.isChecked();
                    String articleId = favouriteCheckBox.getTag().toString();
                    SqliteStorageImpl sqliteStorage = new SqliteStorageImpl(context);
                    if (favstatus) {
                        sqliteStorage.insert_update_favouirtes(articleId, mJournalId, "1", System.currentTimeMillis() + "");
                    } else {
                        sqliteStorage.insert_update_favouirtes(articleId, mJournalId, "0", System.currentTimeMillis() + "");
                    }
                    fetchData();
                    notifyDataSetChanged();


                }
            });

            // Reloads the article from SQLite. The cancel dialog is offered only while the article
            // is downloading or waiting; other states ignore the tap.
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String article_id = footer.getTag().toString();
                    ShelfItem item = new SqliteStorageImpl(context).getArticleItem(article_id);

                    if (item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADING
                            || item.getDownloadStatus() == CatalogItem.STATUS_WAITING) {
                        cancelWaitingBooks(item);
                    }
                }
            });

            // Routing for a tap on the details area. A subscribed and downloaded article is
            // opened. A subscribed article that is downloading, waiting or not downloaded opens
            // the abstract screen when it has extra meta entries and otherwise shows
            // SubscribedNoData. An unsubscribed article does the same but falls back to
            // notSubscribed.
            articleDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String articleID = articleDetails.getTag().toString();
                    SqliteStorageImpl sqliteStorage = new SqliteStorageImpl(context);
                    ShelfItem item = sqliteStorage.getArticleItem(articleID);
                    Map<String, String> extraMeta = item.getExtraMetaInfos();
                    if (item.getSubscribed().equals("1")) {
                        if (item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED) {

                            // The stored value is split on '@': field 1 is the key and field 2 the
                            // iv. For example "x@K@V" gives key_string "K" and iv_string "V". With
                            // no entry the two fields are cleared to null.
                            if (pendingDownloadPrefs.contains(item.getId() + "_" + item.getFormat())) {
                                String enc_key = pendingDownloadPrefs.getString(item.getId() + "_" + item.getFormat(), "");
                                key_string = enc_key.split("@")[1];
                                iv_string = enc_key.split("@")[2];
                            } else {
                                key_string = null;
                                iv_string = null;
                            }


                            // The shelf storage provides the record that holds the downloaded file
                            // location.
                            Storage shelfStorage = StorageFactory.getInstance(context).getStorage();
                            if (item.isPDF()) {
                                if (!deleteMode) {
                                    System.out.println("itemid...shelf" + item.getId() + "storage = " + storage);
                                    // The permission result is stored only; opening goes on
                                    // whatever its value.
                                    storage = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                                    System.out.println("Inside On Post Execute  PDF Block");
                                    // Reloads from shelf storage, which supplies the downloaded
                                    // file path passed to the viewer.
                                    ShelfItem item_new = shelfStorage.getBookshelfItem(item.getId());
                                    Uri.fromFile(new File(item_new.getDownloadedFileLocation()));
                                    Intent in = null;
                                    try {
                                        // Login level decides the PDF password. For example, "2"
                                        // uses key_string from the preferences. "1", or a missing
                                        // setting, decrypts the item's enc key with DecryptionTool
                                        // instead.
                                        String loginLevel = (String) client.getSetting().get("loginlevel");
                                        if (loginLevel != null && !loginLevel.equals("1")) {
                                            String pdfPassword = key_string;
                                            in = new Intent(context, SoldeBexActivity.class);
                                            in.putExtra("filePath", item_new.getDownloadedFileLocation());
                                            in.putExtra("password", pdfPassword);
                                            in.putExtra("bookId", item_new.getId());
                                            context.startActivity(in);
                                        } else {
                                            // Have to decrypt by retail user key.
                                            String ivbk_string = item_new.getEncKey();
                                            // With no enc key, the retail branch only logs and
                                            // nothing opens.
                                            if (null != ivbk_string) {
                                                String pdfPassword = DecryptionTool.decryptRetailUserString(ivbk_string);
                                                in = new Intent(context, SoldeBexActivity.class);
                                                in.putExtra("filePath", item_new.getDownloadedFileLocation());
                                                in.putExtra("password", pdfPassword);
                                                in.putExtra("bookId", item_new.getId());
                                                context.startActivity(in);
                                            } else {
                                                Log.d("RetailUser", "BK string is empty");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (item.isEPUB()) {
                                if (!deleteMode) {

                                    // The EPUB reader starts with SINGLE_TOP. The item is passed
                                    // under two keys, along with the key and iv strings (either
                                    // may be null) and the item's enc key.
                                    Toast.makeText(context, context.getResources().getString(R.string.opening_book), Toast.LENGTH_LONG).show();
                                    final Intent intent = new Intent();
                                    intent.setClass(context,
                                            ReaderActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("com.zendanor.ebindia.android.bookstore.reader.shelf", item);
                                    intent.putExtra(
                                            "app.bookid",
                                            item.getId());
                                    intent.putExtra(
                                            "app.mybookshelfitem",
                                            item);
                                    intent.putExtra("iv_string", iv_string);
                                    intent.putExtra("key_string", key_string);
                                    intent.putExtra("BK_string", item.getEncKey());
                                    context.startActivity(intent);


                                }
                            } else {
                                // Articles that are neither PDF nor EPUB only get a toast.
                                Toast.makeText(context, context.getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
                            }

                        } else if (item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADING
                                || item.getDownloadStatus() == CatalogItem.STATUS_WAITING) {
                            // While downloading or waiting, a tap shows the abstract screen if
                            // meta info exists, the same as an article that has not been
                            // downloaded.
                            if (extraMeta != null) {
                                Log.e("ArticleMeta", " Article meta info is not null and size is " + extraMeta.size());
                                if (extraMeta.size() > 0) {
                                    Intent i = new Intent(context, IPCArticleMetaInfoActivity.class);
                                    i.putExtra("articleid", articleID);
                                    i.putExtra("journalID", mJournalId);
                                    i.putExtra("metatype", Constants.ARTICLE_META_INFO_ABSTRACT);
                                    i.putExtra("metavalue", "abstract");
                                    context.startActivity(i);
                                } else {
                                    SubscribedNoData();
                                }
                            } else {
                                Log.e("ArticleMeta", " Article meta info is null");
                                SubscribedNoData();
                            }
                        } else {
                            if (extraMeta != null) {
                                Log.e("ArticleMeta", " Article meta info is not null and size is " + extraMeta.size());
                                if (extraMeta.size() > 0) {
                                    Intent i = new Intent(context, IPCArticleMetaInfoActivity.class);
                                    i.putExtra("articleid", articleID);
                                    i.putExtra("journalID", mJournalId);
                                    i.putExtra("metatype", Constants.ARTICLE_META_INFO_ABSTRACT);
                                    i.putExtra("metavalue", "abstract");
                                    context.startActivity(i);
                                } else {
                                    SubscribedNoData();
                                }
                            } else {
                                Log.e("ArticleMeta", " Article meta info is null");
                                SubscribedNoData();
                            }
                        }
                    } else {

                        // An unsubscribed article can still show its abstract when extra meta info
                        // exists.
                        if (extraMeta != null) {
                            Log.e("ArticleMeta", " Article meta info is not null and size is " + extraMeta.size());
                            if (extraMeta.size() > 0) {
                                Intent i = new Intent(context, IPCArticleMetaInfoActivity.class);
                                i.putExtra("articleid", articleID);
                                i.putExtra("journalID", mJournalId);
                                i.putExtra("metatype", Constants.ARTICLE_META_INFO_ABSTRACT);
                                i.putExtra("metavalue", "abstract");
                                context.startActivity(i);
                            } else {
                                notSubscribed();
                            }
                        } else {
                            Log.e("ArticleMeta", " Article meta info is null");
                            notSubscribed();
                        }
                    }

                }
            });
        }
    }


    /**
     * Stores the percentage, then reloads and rebinds every row. Binding a downloading row
     * overwrites sProgNum with the snapshot's percentage, so the row shows the snapshot value.
     */
    public void refreshUI(long prog) {
        sProgNum = prog;
        fetchData();
        notifyDataSetChanged();
    }

    /**
     * Created with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that built the adapter, and messages run on that thread.
     */
    public class RefreshListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ACTION_REFRESH_VIEW:
                    notifyDataSetChanged();
                    break;
                case ACTION_REFRESH_ANIMATION:
                    // Passes the static percentage as text; updateProgress parses it back.
                    updateProgress(sProgNum + "", currentDownloadingID);
                    break;
                case ACTION_REFRESH_NO_URL:
                    urlNotFound(currentDownloadingID);
                    break;
            }

            super.handleMessage(msg);

        }

    }

    /**
     * Draws a progress update into the tracked row for id. Exceptions in this first block,
     * including a null holder before any update, are logged and the method continues. The parse
     * here fills sProgNum.
     */
    public void updateProgress(String progress, String id) {
        Log.e("updateprogress", " updateprogress value=" + progress);
        try {
            recyclerViewItemHolder.bookmark.setVisibility(View.VISIBLE);
            recyclerViewItemHolder.favouriteCheckBox.setVisibility(View.VISIBLE);
            sProgNum = Long.parseLong(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Does nothing unless some download is tracked. The target holder is looked up by article
        // id.
        if (mapSelectedView.size() > 0) {
            recyclerViewItemHolder = mapSelectedView.get(id);
            recyclerViewItemHolder.rl_progress.setVisibility(View.VISIBLE);
            recyclerViewItemHolder.list_progressbar.setVisibility(View.VISIBLE);
            // Integer.parseInt needs a whole-number string. For example, "57" sets the bar to 57
            // and the label to "57%".
            recyclerViewItemHolder.list_progressbar.setProgress(Integer.parseInt(progress));
            recyclerViewItemHolder.tv_show_percentage.setVisibility(View.VISIBLE);
            recyclerViewItemHolder.tv_show_percentage.setText(progress + "%");
            recyclerViewItemHolder.tv_show_percentage.setTextColor(context.getResources().getColor(R.color.journal_green));
            recyclerViewItemHolder.rlProgressBackground.setVisibility(View.VISIBLE);
            recyclerViewItemHolder.rlProgressBackground.setBackground(context.getDrawable(R.drawable.circular_view));

            ShelfItem items = null;
            // Only the exact string "100" completes the row: progress is hidden, the unlock icon
            // is shown and the holder mapping is dropped. The id stays in alSelectedBooks and
            // mapSelectedBook with status downloaded until the next bind removes it.
            if (progress.equals("100")) {
                recyclerViewItemHolder.list_progressbar.setVisibility(View.GONE);
                recyclerViewItemHolder.list_progressbar.setProgress(0);
                recyclerViewItemHolder.tv_show_percentage.setVisibility(View.GONE);
                recyclerViewItemHolder.rlProgressBackground.setVisibility(View.GONE);

                recyclerViewItemHolder.subscription.setVisibility(View.VISIBLE);
                recyclerViewItemHolder.subscription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.journal_unlock_listing));
                mapSelectedView.remove(id);

                items = mapSelectedBook.get(id);
                items.setDownloadStatus(CatalogItem.STATUS_DOWNLOADED);
            } else {
                // Any other value marks the snapshot as downloading.
                items = mapSelectedBook.get(id);
                items.setDownloadStatus(CatalogItem.STATUS_DOWNLOADING);
            }

            // The percentage is stored in the snapshot, so the next bind redraws the same value.
            items.setDownloadPercentage(Integer.parseInt(progress));

            mapSelectedBook.put(id, items);


        }
    }

    /**
     * Reloads from the client and redraws every row. The cancel dialogs and urlNotFound use it.
     */
    public void refreshPage() {
        fetchData();
        notifyDataSetChanged();
    }

    /**
     * A framework AlertDialog that cannot be cancelled; OK only dismisses it. doKeepDialog runs
     * after show on the window that is already displayed.
     */
    public void showAlert(String message, String title) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(
                context).setIcon(R.drawable.ic_dialog_alert).setTitle(title)
                .setMessage(message).setPositiveButton(R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).show();

        doKeepDialog(alertDialog);
    }

    /**
     * Copies the dialog window's current attributes and changes only width and height to
     * WRAP_CONTENT before writing them back.
     */
    private static void doKeepDialog(Dialog dialog) {
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
    }


    /**
     * One listener per bind, holding that bind's item and row holder. checkDownload replaces item
     * with the stored record.
     */
    class BookshelfListener implements View.OnClickListener {

        /**
         * The action value is stored, but onClick chooses only by the clicked view's id.
         */
        private static final int ACTION_DOWNLOAD = 1;
        public static final int ACTION_DELETE = 0;
        private ShelfItem item;
        private int action;
        ArticleListingViewHolder holder;


        public BookshelfListener(int action, ShelfItem item, ArticleListingViewHolder holder) {
            super();
            this.item = item;
            this.action = action;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Only the subscription icon reacts. A subscribed item goes to checkDownload and any
            // other item shows the notSubscribed dialog.
            switch (v.getId()) {
                case R.id.subscription:
                    if (item.getSubscribed().equals("1")) {
                        checkDownload(v);
                    } else {
                        notSubscribed();
                    }

                    break;


                default:
                    break;
            }

        }

        // Starts, opens or stops the article depending on its stored download status
        private void checkDownload(final View v) {

            final Storage mBookShelfStorage = StorageFactory.getInstance(context)
                    .getStorage();
            storage = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            System.out.println("Inside On Post Execute  PDF Block");
            // Reloads from shelf storage, so the branch below follows the current download status
            // rather than the status at bind time.
            item = mBookShelfStorage.getBookshelfItem(item.getId());

            // Subscribed, unknown or URL-not-found means nothing is on the device yet, so this
            // branch starts a download.
            if (item.getDownloadStatus() == CatalogItem.STATUS_SUBSCRIBED || item.getDownloadStatus() == CatalogItem.STATUS_UNKNOWN
                    || item.getDownloadStatus() == CatalogItem.STATUS_URL_NOT_FOUND) {
                if (deleteMode) {
                    return;
                }
                // Offline: shows the connection snackbar on the listing activity's coordinator
                // layout unless one is already shown, then stops.
                if (!ConnectionCheck.isOnline) {
                    Snackbar snackbar = ConnectionCheck.snackbar;
                    if (snackbar == null || !snackbar.isShown()) {
                        ConnectionCheck.customSnackbar(null, IPCArticleListingActivity.coordinatorLayout, 2);
                    }
                    return;
                }

                Intent dl_intent = new Intent(
                        "com.zendanor.ebindia.android.bookstore.downloadbook");
                dl_intent.putExtra("book.id", item);
                // The service receives the item before it is started below.
                ArticleDownloadService.updateBookItem(item);

                // Marks the row as waiting in memory, in the row's views and in storage with 0
                // percent before the service starts. A rebind during the gap then still draws the
                // waiting state.
                alSelectedBooks.add(item.getId());
                this.holder.rl_progress.setVisibility(View.VISIBLE);
                this.holder.list_progressbar.setVisibility(View.VISIBLE);
                this.holder.list_progressbar.setProgress(0);
                this.holder.tv_show_percentage.setVisibility(View.VISIBLE);
                this.holder.tv_show_percentage.setTextColor(context.getResources().getColor(R.color.light_gray));
                this.holder.rlProgressBackground.setBackground(null);
                this.holder.tv_show_percentage.setText(R.string.waiting);
                this.holder.subscription.setVisibility(View.GONE);
                mapSelectedView.put(item.getId(), this.holder);

                item.setDownloadStatus(CatalogItem.STATUS_WAITING);
                mBookShelfStorage.updateDownloadStatus(item.getId(), CatalogItem.STATUS_WAITING, 0, null);
                mapSelectedBook.put(item.getId(), item);

                // Starts ArticleDownloadService on the UI thread, passing the journal id and
                // article id.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, ArticleDownloadService.class);
                        intent.putExtra("journalID", mJournalId);
                        intent.putExtra("bookId", item.getId());
                        activity.startService(intent);
                    }
                });

                try {
                    // Bookmark, note and highlight sync runs on the shared thread pool, so it does
                    // not wait behind other AsyncTasks. A failure to schedule it is logged.
                    new SyncBookDetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED) {
                // Recovers the key and iv strings the same way as the details click handler, or
                // sets both to null.
                if (pendingDownloadPrefs.contains(item.getId() + "_" + item.getFormat())) {
                    String enc_key = pendingDownloadPrefs.getString(item.getId() + "_" + item.getFormat(), "");
                    key_string = enc_key.split("@")[1];
                    iv_string = enc_key.split("@")[2];
                } else {
                    key_string = null;
                    iv_string = null;
                }

                // PDF opening follows the same login-level rule as the details click handler: any
                // level other than "1" uses key_string, and otherwise the enc key is decrypted.
                if (item.isPDF()) {
                    if (deleteMode) {
                        return;
                    }
                    System.out.println("itemid...shelf" + item.getId() + "storage = " + storage);
                    storage = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                    System.out.println("Inside On Post Execute  PDF Block");
                    item = mBookShelfStorage.getBookshelfItem(item.getId());
                    Uri.fromFile(new File(item.getDownloadedFileLocation()));
                    try {
                        String loginLevel = (String) client.getSetting().get("loginlevel");
                        if (loginLevel != null && !loginLevel.equals("1")) {
                            String pdfPassword = key_string;
                            Intent in = new Intent(context, SoldeBexActivity.class);
                            in.putExtra("filePath", item.getDownloadedFileLocation());
                            in.putExtra("password", pdfPassword);
                            in.putExtra("bookId", item.getId());
                            context.startActivity(in);
                        } else {
                            // Have to decrypt by retail user key.
                            String ivbk_string = item.getEncKey();
                            if (null != ivbk_string) {
                                String pdfPassword = DecryptionTool.decryptRetailUserString(ivbk_string);
                                Intent in = new Intent(context, SoldeBexActivity.class);
                                in.putExtra("filePath", item.getDownloadedFileLocation());
                                in.putExtra("password", pdfPassword);
                                in.putExtra("bookId", item.getId());
                                context.startActivity(in);
                            } else {
                                Log.d("RetailUser", "BK string is empty");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.isEPUB()) {
                    if (!deleteMode) {
                        Toast.makeText(context, context.getResources().getString(R.string.opening_book), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        intent.setClass(context, ReaderActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("com.zendanor.ebindia.android.bookstore.reader.shelf", item);
                        intent.putExtra("app.bookid", item.getId());
                        intent.putExtra("app.mybookshelfitem", item);
                        intent.putExtra("iv_string", iv_string);
                        intent.putExtra("key_string", key_string);
                        intent.putExtra("BK_string", item.getEncKey());
                        context.startActivity(intent);
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
                }
            } else if (item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADING && !deleteMode) {
                Log.e("status", "Status is Downloading");
                if (ConnectionCheck.isOnline) {
                    String message = context.getString(R.string.stop_download_confirmation_msg_prefix)
                            + " '" + Html.fromHtml(item.getName()) + "' "
                            + context.getString(R.string.stop_download_confirmation_msg_suffix);
                    showStop(message, context.getResources().getString(R.string.alert), item);
                } else {
                    Snackbar snackbar = ConnectionCheck.snackbar;
                    if (snackbar == null || !snackbar.isShown()) {
                        ConnectionCheck.customSnackbar(null, IPCArticleListingActivity.coordinatorLayout, 2);
                    }
                }
            } else if (item.getDownloadStatus() == CatalogItem.STATUS_WAITING && !deleteMode) {
                Log.e("status", "Status is waiting");
                if (ArticleDownloadService.concurrentHashMap_asynctask != null) {
                    Log.e("contains the key", "key is contains "
                            + ArticleDownloadService.concurrentHashMap_asynctask.containsKey(item.getId()));
                    if (ArticleDownloadService.concurrentHashMap_asynctask.containsKey(item.getId())) {
                        String message = context.getString(R.string.stop_download_confirmation_msg_prefix)
                                + " '" + Html.fromHtml(item.getName()) + "' "
                                + context.getString(R.string.stop_download_confirmation_msg_suffix);
                        cancelWaitingBooks(item);
                    }
                }
            }
        }

        /**
         * OK only closes the dialog, and the dialog cannot be cancelled by tapping outside it.
         */
        public void showAlertMessage(String message, String title) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setTitle(title);
            alertBuilder.setMessage(message).setCancelable(false)
                    .setPositiveButton(R.string.txt_ok,
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                }
                            });
            AlertDialog alert = alertBuilder.create();
            alert.show();
        }

        /**
         * OK broadcasts the download action with this listener's item under "book.id"; Cancel only
         * dismisses.
         */
        public void showAlertMessage(String message, String title, final View v) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setTitle(title);
            alertBuilder.setMessage(message).setCancelable(false)
                    .setPositiveButton(R.string.txt_ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent = new Intent(
                                            "com.zendanor.ebindia.android.bookstore.downloadbook");
                                    intent.putExtra("book.id", item);
                                    context.sendBroadcast(intent);
                                    dialog.dismiss();
                                }

                            });

            alertBuilder.setNegativeButton(R.string.cancel,
                    new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
            AlertDialog alert = alertBuilder.create();
            alert.show();
        }

    }

    /**
     * On OK the service is asked to cancel. If it reports success, storage goes back to subscribed
     * at 0 percent, the id leaves the tracking collections and the row's progress views are
     * hidden. refreshPage runs after OK whether or not the cancel succeeded.
     */
    private void showStop(String message, String title, final ShelfItem item) {


        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.txt_ok, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ArticleDownloadService.cancelDownloading(item.getId())) {

                            try {
                                StorageFactory.getInstance(context).getStorage()
                                        .updateDownloadStatus(item.getId(), CatalogItem.STATUS_SUBSCRIBED, 0, null);


                                alSelectedBooks.remove(item.getId());
                                mapSelectedBook.remove(item.getId());

                                ArticleListingViewHolder holder = mapSelectedView.remove(item.getId());
                                if (holder != null) {
                                    holder.rl_progress.setVisibility(View.GONE);
                                    holder.list_progressbar.setVisibility(View.GONE);
                                    holder.tv_show_percentage.setVisibility(View.GONE);
                                    holder.subscription.setVisibility(View.VISIBLE);
                                    sProgNum = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }

                        refreshPage();
                    }
                });
        alertBuilder.setNegativeButton(R.string.cancel,
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Same confirm-and-cancel flow as showStop, with a title from resources. It also removes the
     * id from ArticleListingAdapter's static list, in a try block so a failure there only logs.
     */
    private void cancelWaitingBooks(final ShelfItem item) {
        final String message = this.context.getString(R.string.stop_download_confirmation_msg_prefix) + " '" + Html.fromHtml(item.getName()) + "' " + this.context.getString(R.string.stop_download_confirmation_msg_suffix);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.context);
        alertBuilder.setTitle(context.getResources().getString(R.string.alert));
        alertBuilder.setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.txt_ok, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ArticleDownloadService.cancelDownloading(item.getId())) {
                            Storage storage = StorageFactory.getInstance(context).
                                    getStorage();

                            storage.updateDownloadStatus(item.getId(), CatalogItem.STATUS_SUBSCRIBED, 0, null);
                            alSelectedBooks.remove(item.getId());
                            mapSelectedBook.remove(item.getId());

                            ArticleListingViewHolder holder = mapSelectedView.remove(item.getId());
                            holder.rl_progress.setVisibility(View.GONE);
                            holder.list_progressbar.setVisibility(View.GONE);
                            holder.tv_show_percentage.setVisibility(View.GONE);
                            holder.subscription.setVisibility(View.VISIBLE);
                            sProgNum = 0;
                            try {
                                ArticleListingAdapter.alselectedbooks.remove(item.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Runs after OK in every case, so the row is redrawn from storage even
                        // when the service did not cancel.
                        refreshPage();
                    }
                });
        alertBuilder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * A message dialog with one OK button. Unlike the stop dialogs it can be cancelled by tapping
     * outside.
     */
    private void SubscribedNoData() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(R.string.alert_title);
        alertBuilder.setMessage(R.string.subscribe_no_data)
                .setPositiveButton(this.context.getResources().getString(R.string.ok), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();

    }

    /**
     * A message dialog with one OK button, shown for unsubscribed articles that have no meta info.
     */
    private void notSubscribed() {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(R.string.alert_title);
        alertBuilder.setMessage(R.string.not_subscribe)
                .setPositiveButton(this.context.getResources().getString(R.string.ok), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();

    }

    /**
     * Returns true for a network that is connected or connecting. A null network or any exception
     * returns false.
     */
    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    class SyncBookDetails extends AsyncTask<ShelfItem, String, String> {

        @Override
        protected String doInBackground(ShelfItem... itemBook) {

            ShelfItem item;
            // Only the first argument is used; checkDownload passes exactly one item.
            item = itemBook[0];
            String LEVEL_LIBRARYUSER = "2";
            // Library users ("2") skip the sync. An absent loginlevel setting is synced like any
            // other non-library level.
            if (!(LEVEL_LIBRARYUSER.equals(client.getSetting().get("loginlevel")))) {
                // PDF sync runs in order: online bookmarks, offline bookmarks, online notes,
                // offline notes, offline highlights. An exception stops the remaining calls and is
                // logged.
                if (item.isPDF()) {

                    try {
                        BookstoreClient.getInstance(activity).syncOnlineBookMarksPDF(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineBookMarksPDF(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOnlineNotesPDF(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineNotesPDF(item, "firstTime");
                        BookstoreClient
                                .getInstance(activity).syncOfflineHighlightPDF(
                                item, "firstTime");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (item.isEPUB()) {
                    // EPUB sync runs online then offline bookmarks, then online then offline
                    // highlights, with the same stop-on-exception behaviour.
                    try {
                        BookstoreClient.getInstance(activity).syncOnlineBookMarks(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineBookMarks(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOnlineHighlights(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineHighlights(item, "firstTime");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
            // There is no result to report. onPostExecute only calls super, so the UI is not
            // refreshed when the sync finishes.
            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
