/*
 * Shows the articles of one issue in a RecyclerView and drives how each one is opened, downloaded
 * and cancelled. fetchData loads the rows from the service client, and onBindViewHolder styles
 * each row by its subscription flag and download status. The holder's listeners and
 * BookshelfListener read the article id from view tags, reload the item from storage, and then
 * open the file, show meta-info, start a download or offer to cancel one. Download progress is
 * tracked in three static collections (alselectedbooks, mapselectedbook, mapselectedview) that
 * binding, the listeners, the cancel dialogs and RefreshListHandler all read and update.
 */
package com.zendanor.ebindia.android.journal.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.zendanor.android.commons.log.Logger;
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

public class ArticleListingAdapter extends RecyclerView.Adapter<ArticleListingAdapter.ArticleListingViewHolder> {

    /**
     * Message codes for RefreshListHandler: 0 redraws every row, 1 pushes sProgNum into the row of
     * currentDownloadingID, and 2 reloads the list and stops tracking currentDownloadingID.
     */
    private static final int ACTION_REFRESH_VIEW = 0;

    private static final int ACTION_REFRESH_ANIMATION = 1;

    private static final int ACTION_REFRESH_NO_URL = 2;

    /**
     * Built only by the six-argument constructor, so it stays null with the two-argument one. A
     * Handler made with no looper argument runs its messages on the thread that created the
     * adapter.
     */
    public RefreshListHandler mRefreshListHandler;
    /**
     * Static, so one value is shared by every adapter instance and every row. It holds the last
     * percentage written by updateProgress, refreshUI or a bind of a downloading row, and the
     * cancel dialogs reset it to 0.
     */
    public static long sProgNum;
    /**
     * The id that the animation and no-URL handler messages act on. It starts as null.
     */
    private String currentDownloadingID = null;
    /**
     * The issue id passed to client.getArticlesBasedOnIssueId. It stays null with the two-argument
     * constructor.
     */
    private String parentId;
    private ServiceClient client;
    /**
     * The rows from the last fetchData, replaced as a whole on every reload. getItemCount treats
     * null as zero rows.
     */
    public List<ShelfItem> items;
    private Context context;
    /**
     * The key and IV parsed from pendingDownloadPrefs on the most recent open of a downloaded
     * item. They are shared by all rows and overwritten on each open, then read by the EPUB intent
     * and by openPDFDocument, so the parse must come first.
     */
    private String iv_string;
    private String key_string;
    private GoogleVersionPreferences mGooglePreferences;
    /**
     * The holder that updateProgress last painted.
     */
    private ArticleListingViewHolder recyclerviewitemholder;
    /**
     * When true, opening a downloaded item and the downloading and waiting actions on the icon are
     * all skipped, and a click on a row that has not been downloaded yet does nothing.
     */
    private boolean deleteMode;
    Activity activity;
    /**
     * Holds the result of the last READ_EXTERNAL_STORAGE check. The open paths only store it and
     * log it, and they go on whatever its value.
     */
    int permissionStatus;
    /**
     * Opened only by the six-argument constructor, and both open paths read it. Opening a
     * downloaded item therefore expects that constructor.
     */
    protected SharedPreferences pendingDownloadPrefs;

    /**
     * Ids of rows whose download has been started or is in progress. All three static collections
     * survive a new adapter instance and are kept in step: an id goes into all three when a
     * download starts or a waiting or downloading row is first bound. It leaves them on
     * completion, on cancel, or when the URL is not found.
     */
    public static ArrayList<String> alselectedbooks = new ArrayList<String>();

    /**
     * The latest ShelfItem per tracked id. updateProgress writes status and percentage into this
     * copy, and articleSubscribedUI trusts it over the freshly fetched item.
     */
    public static HashMap<String, ShelfItem> mapselectedbook = new HashMap<String, ShelfItem>();

    /**
     * The holder last bound to each tracked id. updateProgress paints into it directly with no
     * rebind. RecyclerView reuses holders, so the entry is put again each time a downloading or
     * waiting row is bound.
     */
    public static HashMap<String, ArticleListingViewHolder> mapselectedview = new HashMap<String, ArticleListingViewHolder>();

    /**
     * The journal id that goes with favourite records, the meta-info screen and the download
     * service request.
     */
    private String mJournalId;

    /**
     * Asked to run checkRatingTimeStamp before each open of a downloaded file.
     */
    private IPCArticleListingActivity mIpcArticleListingActivity;

    /**
     * Leaves parentId, activity, the handler and the preferences null, so the fetch runs with a
     * null issue id and the open and download paths that use those fields need the other
     * constructor.
     */
    public ArticleListingAdapter(Context context, ServiceClient webserviceclient) {
        super();
        this.context = context;
        this.client = webserviceclient;
        fetchData();
    }

    /**
     * The handler and preferences are set up before fetchData runs. If the fetched list is empty,
     * fetchData casts context to IPCArticleListingActivity, so context must be that activity then.
     */
    public ArticleListingAdapter(Context context, ServiceClient webserviceclient, String parentId, Activity activity, String mJournalId, IPCArticleListingActivity ipcArticleListingActivity) {
        super();
        this.context = context;
        this.client = webserviceclient;
        this.parentId = parentId;
        this.activity = activity;
        this.mJournalId = mJournalId;
        this.mIpcArticleListingActivity = ipcArticleListingActivity;
        mRefreshListHandler = new RefreshListHandler();
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        pendingDownloadPrefs = context.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        fetchData();
    }

    /**
     * The listeners are attached once, when the holder is created. Each one reads the article id
     * from a view tag that onBindViewHolder resets on every bind, so a reused holder always acts
     * on the article it currently shows.
     */
    public class ArticleListingViewHolder extends RecyclerView.ViewHolder {
        public CardView articleCardView;
        public ImageView subscription;
        public TextView title;
        public TextView description;
        public TextView author;
        public TextView pubDate;
        public View header;
        public View footer;
        public View articleDetails;
        public View rl_progress;
        CheckBox favouriteCheck;
        public TextView tv_show_percentage;
        public ProgressBar list_progressbar;
        public View rlProgressBackground;

        public ArticleListingViewHolder(View v) {
            super(v);
            articleCardView = (CardView) v.findViewById(R.id.articleCardView);
            subscription = (ImageView) v.findViewById(R.id.subscription);
            title = (TextView) v.findViewById(R.id.articleTitle);
            description = (TextView) v.findViewById(R.id.articleDesc);
            author = (TextView) v.findViewById(R.id.articleAuthor);
            pubDate = (TextView) v.findViewById(R.id.articleDate);
            header = v.findViewById(R.id.header);
            footer = v.findViewById(R.id.footer);
            articleDetails = v.findViewById(R.id.articleDetails);
            rl_progress = v.findViewById(R.id.rl_progress);
            favouriteCheck = (CheckBox) v.findViewById(R.id.chk_fav);
            tv_show_percentage = (TextView) v.findViewById(R.id.tv_show_percentage);
            list_progressbar = (ProgressBar) v.findViewById(R.id.list_progressbar);
            rlProgressBackground = v.findViewById(R.id.progress_background);

            // Writes a favourite row for this article and journal: status "1" when checked, "0"
            // when unchecked, with the current time in milliseconds as a string. The items list is
            // not touched, so a later bind shows whatever getFavouriteStatus returns from the next
            // fetch.
            favouriteCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A CheckBox toggles its state before it calls the click listener, so this
                    // reads the new state.
                    boolean isFav = favouriteCheck.isChecked();
                    String articleId = favouriteCheck.getTag().toString();

                    SqliteStorageImpl sqliteStorageImpl = new SqliteStorageImpl(context);

                    if (isFav) {

                        String journalId = mJournalId;
                        String time = "" + System.currentTimeMillis();
                        String status = "1";
                        sqliteStorageImpl.insert_update_favouirtes(articleId, journalId, status, time);

                    } else {

                        String journalId = mJournalId;
                        String time = "" + System.currentTimeMillis();
                        String status = "0";
                        sqliteStorageImpl.insert_update_favouirtes(articleId, journalId, status, time);

                    }

                }
            });

            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The item is reloaded from SQLite so the current download status decides the
                    // action, not the status at bind time. Only downloading or waiting items get
                    // the cancel dialog; any other status is ignored.
                    String articleId = footer.getTag().toString();

                    ShelfItem shelfItem = new SqliteStorageImpl(context).getArticleItem(articleId);


                    if (shelfItem.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADING || shelfItem.getDownloadStatus() == CatalogItem.STATUS_WAITING) {
                        cancelwaitingbooks(shelfItem);
                    }

                }
            });

            articleDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Subscribed ("1") and downloaded opens the file and returns. Every other case
                    // opens the meta-info screen if extra meta is non-empty, or shows
                    // SubscribedNoData (subscribed) or notSubscribed (not subscribed). For
                    // example, a subscribed waiting item with one meta entry opens the abstract
                    // screen.
                    Intent articleMetaDataIntent;
                    String articleid = articleDetails.getTag().toString();

                    ShelfItem item = new SqliteStorageImpl(context).getArticleItem(articleid);

                    Map<String, String> extraMeta = item.getExtraMetaInfos();

                    String subscribed = item.getSubscribed();



                    if (subscribed.equals("1")) {

                        if (item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED) {

                            // Entries are keyed "<id>_<format>" and hold '@'-separated parts. Part
                            // 1 is the key and part 2 the IV, so a stored value needs at least
                            // three parts. With no entry, key_string and iv_string are cleared to
                            // null.
                            if (pendingDownloadPrefs.contains(item.getId() + "_" + item.getFormat())) {
                                // For example, a stored value "x@K@V" gives key K and IV V; part 0
                                // is not used.
                                String keyAllValues = pendingDownloadPrefs.getString(item.getId() + "_" + item.getFormat(), "");
                                key_string = keyAllValues.split("@")[1];
                                iv_string = keyAllValues.split("@")[2];
                            } else {
                                key_string = null;
                                iv_string = null;
                            }

                            // Used below to reload the item so the file path comes from the stored
                            // shelf record.
                            Storage storage = StorageFactory.getInstance(context).getStorage();

                            if (item.isPDF()) {

                                if (!deleteMode) {
                                    mIpcArticleListingActivity.checkRatingTimeStamp();

                                    String storagepermission = "android.permission.READ_EXTERNAL_STORAGE";
                                    System.out.println("itemid...shelf" + item.getId() + "storage = " + permissionStatus);
                                    // The permission result is only kept in permissionStatus; the
                                    // PDF is opened whatever the result.
                                    permissionStatus = ContextCompat.checkSelfPermission(activity, storagepermission);


                                    System.out.println("Inside On Post Execute  PDF Block");
                                    // Replaces the clicked item with the stored copy, whose
                                    // downloaded file location is then opened.
                                    item = storage.getBookshelfItem(item.getId());
                                    File file = new File(item.getDownloadedFileLocation());
                                    Uri path = Uri.fromFile(file);
                                    // openPDFDocument chooses the password by login level.
                                    openPDFDocument(path, item);
                                }

                            } else if (item.isEPUB()) {

                                if (!deleteMode) {
                                    mIpcArticleListingActivity.checkRatingTimeStamp();

                                    Toast.makeText(context, context.getResources().getString(R.string.opening_book), Toast.LENGTH_LONG).show();

                                    // The reader gets the item under two extras, plus its id, the
                                    // parsed key and IV (null when there is no preferences entry)
                                    // and the item's encryption key.
                                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running
                                    // ReaderActivity forward instead of stacking a new one.
                                    Intent intent = new Intent();
                                    intent.setClass(context, ReaderActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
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
                            // Returning here skips the meta-info launch at the end of the
                            // listener.
                            return;
                        } else if (item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADING || item.getDownloadStatus() == CatalogItem.STATUS_WAITING) {
                            // The same meta-info check as the other branches: null or empty meta
                            // shows the subscribed-but-no-data alert and stops.
                            if (extraMeta == null) {
                                Log.e("ArticleMeta", " Article meta info is null");
                                SubscribedNoData();
                                return;
                            } else {
                                Log.e("ArticleMeta", " Article meta info is not null and size is " + extraMeta.size());
                                if (extraMeta.size() > 0) {
                                    articleMetaDataIntent = new Intent(context, IPCArticleMetaInfoActivity.class);
                                } else {
                                    SubscribedNoData();
                                    return;
                                }
                            }
                            // Both ways through the check above end with the same meta-info
                            // intent.
                            articleMetaDataIntent = new Intent(context, IPCArticleMetaInfoActivity.class);
                        } else {


                            if (extraMeta == null) {
                                Log.e("ArticleMeta", " Article meta info is null");
                                SubscribedNoData();
                                return;
                            } else {
                                Log.e("ArticleMeta", " Article meta info is not null and size is " + extraMeta.size());
                                if (extraMeta.size() > 0) {
                                    articleMetaDataIntent = new Intent(context, IPCArticleMetaInfoActivity.class);
                                } else {
                                    SubscribedNoData();
                                    return;
                                }
                            }
                            articleMetaDataIntent = new Intent(context, IPCArticleMetaInfoActivity.class);
                        }
                    } else {

                        // Not subscribed: non-empty meta still opens the abstract screen;
                        // otherwise the not-subscribed alert is shown.
                        if (extraMeta == null) {
                            Log.e("ArticleMeta", " Article meta info is null");
                            notSubscribed();
                            return;
                        } else {
                            Log.e("ArticleMeta", " Article meta info is not null and size is " + extraMeta.size());
                            if (extraMeta.size() > 0) {
                                articleMetaDataIntent = new Intent(context, IPCArticleMetaInfoActivity.class);
                            } else {
                                notSubscribed();
                                return;
                            }
                        }
                        articleMetaDataIntent = new Intent(context, IPCArticleMetaInfoActivity.class);
                    }
                    // The meta-info screen is always opened on the abstract entry, for this
                    // article and journal.
                    articleMetaDataIntent.putExtra("articleid", articleid);
                    articleMetaDataIntent.putExtra("metatype", Constants.ARTICLE_META_INFO_ABSTRACT);
                    articleMetaDataIntent.putExtra("metavalue", "abstract");
                    articleMetaDataIntent.putExtra("journalID", mJournalId);
                    context.startActivity(articleMetaDataIntent);
                }
            });
        }
    }

    /**
     * Alert for a subscribed article that is not downloaded and has no meta-info. The OK button
     * only dismisses it.
     */
    private void SubscribedNoData() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.alert_title);
        alert.setMessage(R.string.subscribe_no_data);
        // Set positive button
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * adapterPosition must lie in [0, getItemCount()) of the last fetch, or List.get throws.
     */
    public ShelfItem getItem(int adapterPosition) {
        return items.get(adapterPosition);
    }

    /**
     * Alert for an article without a subscription, shown from both the details click and the icon
     * click.
     */
    private void notSubscribed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.alert_title);
        alert.setMessage(R.string.not_subscribe);
        // Set positive button
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }


    /**
     * A new listener is made on each bind and holds that bind's item and holder. onClick acts only
     * on clicks whose view id is the subscription icon.
     */
    class BookshelfListener implements View.OnClickListener {

        public static final int ACTION_DOWNLOAD = 1;

        public static final int ACTION_DELETE = 0;

        private int action;

        private ShelfItem item;

        ArticleListingViewHolder holder;

        public BookshelfListener(int actionType, ShelfItem item, ArticleListingViewHolder holder) {
            this.item = item;
            this.action = actionType;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.subscription) {

                Log.e("image ", "image clicked");

                item.getDownloadStatus();
                String subscribed = item.getSubscribed();

                // Only the exact string "1" counts as subscribed here; anything else gets the
                // not-subscribed alert.
                if (subscribed.equals("1")) {

                    Log.e("image ", "image clicked");

                    checkdownload(v);
                    return;

                } else {

                    notSubscribed();
                    return;

                }


            }


        }

        /**
         * Reloads the item from storage and branches on its status. Subscribed, unknown or
         * URL-not-found starts a download. Downloaded opens the file. Downloading asks to stop
         * when online. Waiting offers cancel only if the download service holds a task for the id.
         */
        private void checkdownload(View v) {


            Storage storage = StorageFactory.getInstance(context).getStorage();
            String storagepermission = "android.permission.READ_EXTERNAL_STORAGE";
            permissionStatus = ContextCompat.checkSelfPermission(activity, storagepermission);
            System.out.println("Inside On Post Execute  PDF Block");
            // Overwrites the listener's item, so later clicks on the same listener also start from
            // the stored copy.
            item = storage.getBookshelfItem(item.getId());
            // These three statuses mean nothing is downloaded or queued, so they fall through to
            // the download start below.
            if ((item.getDownloadStatus() != CatalogItem.STATUS_SUBSCRIBED) && (item.getDownloadStatus() != CatalogItem.STATUS_UNKNOWN) && (item.getDownloadStatus() != CatalogItem.STATUS_URL_NOT_FOUND)) {

                if (item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED) {

                    // Same "<id>_<format>" entry as in the details click: part 1 is the key, part
                    // 2 the IV. Without an entry both are cleared to null.
                    if (pendingDownloadPrefs.contains(item.getId() + "_" + item.getFormat())) {

                        String keyAllValues = pendingDownloadPrefs.getString(item.getId() + "_" + item.getFormat(), "");

                        key_string = keyAllValues.split("@")[1];
                        iv_string = keyAllValues.split("@")[2];
                    } else {
                        key_string = null;
                        iv_string = null;
                    }
                    if (item.isPDF()) {

                        if (!deleteMode) {
                            mIpcArticleListingActivity.checkRatingTimeStamp();
                            System.out.println("itemid...shelf" + item.getId() + "storage = " + permissionStatus);
                            String storagepermission1 = "android.permission.READ_EXTERNAL_STORAGE";
                            permissionStatus = ContextCompat.checkSelfPermission(activity, storagepermission1);
                            System.out.println("Inside On Post Execute  PDF Block");
                            // Reloads again so the file path comes from the latest stored record.
                            item = storage.getBookshelfItem(item.getId());
                            File file = new File(item.getDownloadedFileLocation());
                            Uri path = Uri.fromFile(file);
                            openPDFDocument(path, item);
                        }
                    } else if (item.isEPUB()) {
                        if (!deleteMode) {
                            mIpcArticleListingActivity.checkRatingTimeStamp();
                            Toast.makeText(context, context.getResources().getString(R.string.opening_book), Toast.LENGTH_LONG).show();

                            Intent intent = new Intent();
                            intent.setClass(context, ReaderActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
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
                } else if (item.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADING) {
                    if (!deleteMode) {


                        Log.e("status", "Status is Downloading");

                        // ConnectionCheck.isOnline is a static flag. When offline, a type 2
                        // snackbar is shown, unless one is already showing, so they do not stack.
                        if (ConnectionCheck.isOnline) {

                            String message = context.getString(R.string.stop_download_confirmation_msg_prefix)
                                    + " '" + Html.fromHtml(item.getName()) + "' "
                                    + context.getString(R.string.stop_download_confirmation_msg_suffix);

                            showStop(message, context.getResources().getString(R.string.alert), item);

                        } else {

                            if (ConnectionCheck.snackbar != null && ConnectionCheck.snackbar.isShown()) {

                                return;

                            } else {

                                ConnectionCheck.customSnackbar(null, IPCArticleListingActivity.coordinatorLayout, 2);
                            }
                        }

                    }

                } else if (item.getDownloadStatus() == CatalogItem.STATUS_WAITING) {
                    if (!deleteMode) {

                        Log.e("status", "Status is waiting");

                        // A waiting id gets the cancel dialog only when the service's task map
                        // holds it. Otherwise the click does nothing, and a null map returns at
                        // once.
                        if (ArticleDownloadService.concurrentHashMap_asynctask != null) {

                            Log.e("contains the key", "key is contains " + ArticleDownloadService.concurrentHashMap_asynctask.containsKey(item.getId()));

                            if (ArticleDownloadService.concurrentHashMap_asynctask.containsKey(item.getId())) {

                                String message = context.getString(R.string.stop_download_confirmation_msg_prefix)
                                        + " '" + Html.fromHtml(item.getName()) + "' "
                                        + context.getString(R.string.stop_download_confirmation_msg_suffix);

                                cancelwaitingbooks(item);

                            }


                        } else {
                            return;
                        }


                    }
                }

            } else {

                // In delete mode, a click on an item that is not downloaded does nothing.
                if (deleteMode) {

                    return;

                } else {
                    Logger.debug(getClass(), " Sending Bookself Item  file downlaod Intent =" + v.getId());

                    if (ConnectionCheck.isOnline) {

                        final Intent downloadIntent = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
                        downloadIntent.putExtra("book.id", item);
                        ArticleDownloadService.updateBookItem(item);

                        // The id is tracked in all three collections, and the row shows "waiting"
                        // at 0%, before the service is started. That way updateProgress finds this
                        // holder and item when progress arrives.
                        alselectedbooks.add(item.getId());
                        holder.rl_progress.setVisibility(View.VISIBLE);
                        holder.list_progressbar.setVisibility(View.VISIBLE);
                        holder.list_progressbar.setProgress(0);
                        holder.tv_show_percentage.setVisibility(View.VISIBLE);
                        holder.tv_show_percentage.setTextColor(context.getResources().getColor(R.color.light_gray));
                        holder.rlProgressBackground.setBackground(null);
                        holder.tv_show_percentage.setText(R.string.waiting);
                        holder.subscription.setVisibility(View.GONE);
                        mapselectedview.put(item.getId(), holder);
                        item.setDownloadStatus(CatalogItem.STATUS_WAITING);
                        // Storing "waiting" at 0% means a later fetch and bind still show the row
                        // as waiting, even after this holder is reused.
                        storage.updateDownloadStatus(item.getId(), CatalogItem.STATUS_WAITING, 0, null);
                        mapselectedbook.put(item.getId(), item);

                        // onClick already runs on the main thread, and runOnUiThread runs the
                        // Runnable at once when called there. The service gets the journal id and
                        // the article id.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(activity, ArticleDownloadService.class);
                                intent.putExtra("journalID", mJournalId);
                                intent.putExtra("bookId", item.getId());
                                activity.startService(intent);
                            }
                        });


                        // Syncs annotations on the thread pool alongside the download. An
                        // exception from starting the task is only printed.
                        try {
                            new syncbookdetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
                        }catch (Exception exp){
                            exp.printStackTrace();
                        }

                    } else {
                        if (ConnectionCheck.snackbar != null && ConnectionCheck.snackbar.isShown()) {

                            return;

                        } else {

                            ConnectionCheck.customSnackbar(null, IPCArticleListingActivity.coordinatorLayout, 2);
                        }

                    }
                }
            }
        }

        /**
         * The dialog cannot be cancelled by back or an outside tap; OK only closes it.
         */
        public void showAlertMessage(final String message, final String title) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message).setCancelable(false).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * OK sends a broadcast carrying this listener's item and closes the dialog; Cancel just
         * closes it.
         */
        public void showAlertMessage(final String message, final String title, View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message).setCancelable(false).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    final Intent downloadIntent = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
                    downloadIntent.putExtra("book.id", item);
                    context.sendBroadcast(downloadIntent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Fetches the issue's articles from the client into items, replacing the empty list made just
     * before. A null or empty result asks the activity to updateUI, for example to show an empty
     * state.
     */
    private void fetchData() {
        items = new ArrayList<ShelfItem>();
        items = client.getArticlesBasedOnIssueId(parentId, context);
        if (items == null || items.size() == 0) {
            ((IPCArticleListingActivity) context).updateUI();
        }
    }

    /**
     * Styles a subscribed row and keeps the tracking collections in step. For example, an item
     * stored as waiting but not yet tracked is added to all three collections. Its map copy then
     * reads waiting, so the row shows the "waiting" label at 0%.
     */
    private void articleSubscribedUI(ShelfItem item, ArticleListingViewHolder holder) {

        int downloadStatus = item.getDownloadStatus();
        Log.e("adapter", "STATUS_DOWNLOADED " + downloadStatus);
        if (downloadStatus == CatalogItem.STATUS_DOWNLOADED) {
            Log.e("adapter", "STATUS_DOWNLOADED 1 " + downloadStatus);
            // A downloaded item is dropped from all three collections, so later progress messages
            // for it find no holder.
            if (alselectedbooks.contains(item.getId())) {
                alselectedbooks.remove(item.getId());
            }
            mapselectedbook.remove(item.getId());
            mapselectedview.remove(item.getId());

            holder.rl_progress.setVisibility(View.GONE);
            holder.subscription.setVisibility(View.VISIBLE);

            holder.header.setBackground(ContextCompat.getDrawable(context, R.drawable.article_subscribed));
            holder.footer.setBackgroundColor(ContextCompat.getColor(context, R.color.journal_green));
            holder.subscription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.journal_unlock_listing));

        } else {
            // A row that storage says is downloading or waiting but that is not tracked is tracked
            // now, so progress updates can reach this holder.
            if (downloadStatus == CatalogItem.STATUS_DOWNLOADING || downloadStatus == CatalogItem.STATUS_WAITING) {
                if (alselectedbooks.contains(item.getId())) {

                    Log.e("BSRGA", " book in list and id is=" + item.getId());

                } else {

                    Log.e("BSRGA", "no books in list, but books are in downloding state " + item.getId());

                    alselectedbooks.add(item.getId());
                    mapselectedview.put(item.getId(), holder);
                    mapselectedbook.put(item.getId(), item);

                }
            }

            // The status of the tracked copy wins over the fetched item, because updateProgress
            // updates that copy between fetches. For example, storage says waiting but the copy
            // says downloading at 40, so the row shows "40%".
            if (alselectedbooks.contains(item.getId())) {

                ShelfItem temp = mapselectedbook.get(item.getId());

                Log.e("adapter", "alselectedbooks 1 " + downloadStatus);

                if (temp.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADING) {

                    Log.e("adapter", "STATUS_DOWNLOADING 1 " + downloadStatus);

                    holder.rl_progress.setVisibility(View.VISIBLE);

                    // If reading the percentage throws, sProgNum keeps its previous value and that
                    // value is shown.
                    try {

                        sProgNum = temp.getDownloadPercentage();
                        holder.list_progressbar.setVisibility(View.VISIBLE);
                        Log.e("Progress", "article status book is downloading and sProgNum " + sProgNum);

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                    // The long percentage is cast to int for the progress bar; percentages fit in
                    // 0–100.
                    holder.list_progressbar.setProgress((int) sProgNum);

                    holder.tv_show_percentage.setVisibility(View.VISIBLE);
                    holder.tv_show_percentage.setTextColor(context.getResources().getColor(R.color.journal_green));
                    holder.rlProgressBackground.setVisibility(View.VISIBLE);
                    holder.rlProgressBackground.setBackground(context.getDrawable(R.drawable.circular_view));
                    holder.tv_show_percentage.setText(sProgNum + "%");
                    holder.subscription.setVisibility(View.GONE);

                    holder.header.setBackground(ContextCompat.getDrawable(context, R.drawable.article_subscribed));
                    holder.footer.setBackgroundColor(ContextCompat.getColor(context, R.color.journal_green));
                    holder.subscription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.journal_unlock));
                    // Re-put so progress goes to the holder that now shows this row.
                    mapselectedview.put(item.getId(), holder);

                } else if (temp.getDownloadStatus() == CatalogItem.STATUS_WAITING) {

                    Log.e("adapter", "STATUS_WAITING 1 " + downloadStatus);
                    holder.rl_progress.setVisibility(View.VISIBLE);
                    holder.list_progressbar.setProgress(0);
                    holder.tv_show_percentage.setVisibility(View.VISIBLE);
                    holder.tv_show_percentage.setTextColor(context.getResources().getColor(R.color.light_gray));
                    holder.rlProgressBackground.setBackground(null);
                    holder.tv_show_percentage.setText(R.string.waiting);
                    holder.subscription.setVisibility(View.GONE);

                    holder.header.setBackground(ContextCompat.getDrawable(context, R.drawable.article_subscribed));
                    holder.footer.setBackgroundColor(ContextCompat.getColor(context, R.color.journal_green));
                    holder.subscription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.journal_unlock));
                    mapselectedview.put(item.getId(), holder);

                } else if (temp.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED) {

                    // The tracked copy has finished: the progress view is hidden and the id leaves
                    // all three collections.
                    holder.rl_progress.setVisibility(View.GONE);
                    holder.subscription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.journal_unlock_listing));
                    Log.e("adapter", "STATUS_DOWNLOADED 12 " + downloadStatus);
                    mapselectedbook.remove(item.getId());
                    mapselectedview.remove(item.getId());
                    alselectedbooks.remove(item.getId());

                } else {

                    // Any other tracked status shows the download icon and no progress.
                    Log.e("adapter", "STATUS_UNKNOW " + downloadStatus);
                    holder.rl_progress.setVisibility(View.GONE);
                    holder.subscription.setVisibility(View.VISIBLE);
                    holder.header.setBackground(ContextCompat.getDrawable(context, R.drawable.article_subscribed));
                    holder.footer.setBackgroundColor(ContextCompat.getColor(context, R.color.journal_green));
                    holder.subscription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.journal_download));
                }

            } else {
                // An untracked row that is not downloaded shows the download icon.
                Log.e("adapter", "STATUS_UNKNOW 1 " + downloadStatus);
                holder.rl_progress.setVisibility(View.GONE);
                holder.subscription.setVisibility(View.VISIBLE);

                holder.header.setBackground(ContextCompat.getDrawable(context, R.drawable.article_subscribed));
                holder.footer.setBackgroundColor(ContextCompat.getColor(context, R.color.journal_green));
                holder.subscription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.journal_download));

            }
        }

        // A new listener on each bind ties the icon to this bind's item and holder.
        holder.subscription.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD, item, holder));
    }

    /**
     * Locked styling: no progress, no header background, a grey footer and the lock icon. The icon
     * click leads to the not-subscribed alert, since getSubscribed is not "1".
     */
    private void articleNotSubscribedUI(ShelfItem item, ArticleListingViewHolder holder) {
        holder.rl_progress.setVisibility(View.GONE);
        holder.header.setBackground(null);
        holder.footer.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray));
        holder.subscription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.journal_lock));
        holder.subscription.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD, item, holder));
    }

    @Override
    public void onBindViewHolder(ArticleListingViewHolder holder, int position) {
        // The id tags are set first; every click listener reads them.
        ShelfItem item = items.get(position);
        holder.articleCardView.setTag(item.getId());
        holder.header.setTag(item.getId());
        holder.articleDetails.setTag(item.getId());
        holder.subscription.setTag(item.getId());

        String legend = item.getShortTitle();

        holder.footer.setTag(item.getId());

        holder.favouriteCheck.setTag(item.getId());

        // The short title is preferred over the name. If both are null, the title view keeps its
        // previous text.
        if (legend == null) {

            legend = item.getName();
            if (legend != null) {
                holder.title.setText(Html.fromHtml(legend));
            }

        } else {

            holder.title.setText(Html.fromHtml(legend));
        }

        String description = item.getDescription();

        // A description must be non-null, not the word "NULL" in any case, and at least 3
        // characters long. For example, "ab" clears the field.
        if (description != null && (!description.equalsIgnoreCase("NULL")) && description.length() >= 3) {
            holder.description.setText(Html.fromHtml(description));
        } else {
            holder.description.setText("");
        }

        String pubDate = item.getPublishedDate();

        // A null date leaves the view's previous text in place.
        if (pubDate != null) {
            holder.pubDate.setText(Html.fromHtml(pubDate));
        }

        String author = item.getAuthor();

        // Null or a literal "NULL" (any case) clears the author field.
        if (author != null && (!author.equalsIgnoreCase("NULL"))) {
            holder.author.setText(Html.fromHtml(author));
        } else {
            holder.author.setText("");
        }

        try {

            // Only "1" checks the box; null or any other value unchecks it.
            String isFavoutirte = item.getFavouriteStatus();

            if (isFavoutirte != null) {

                if (isFavoutirte.equals("1")) {
                    holder.favouriteCheck.setChecked(true);

                } else {

                    holder.favouriteCheck.setChecked(false);
                }

            } else {

                holder.favouriteCheck.setChecked(false);
            }


        } catch (Exception e) {

            e.printStackTrace();

        }

        try {

            // A null subscription flag is styled as subscribed, while an explicit non-"1" value
            // gets the locked style. Any exception is printed and the row may stay partly styled.
            String subscribedOrNot = item.getSubscribed();

            if (subscribedOrNot != null) {

                if (subscribedOrNot.equals("1")) {

                    articleSubscribedUI(item, holder);

                } else {
                    articleNotSubscribedUI(item, holder);

                }
            } else {

                articleSubscribedUI(item, holder);
            }
        } catch (Exception e) {

            e.printStackTrace();

        }


    }

    @Override
    public ArticleListingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View textgridmenuItem =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_article, parent, false);
        return new ArticleListingViewHolder(textgridmenuItem);
    }

    @Override
    public int getItemCount() {
        // A null list from the client counts as zero rows.
        return (items != null ? items.size() : 0);
    }


    /**
     * Reloads from the client and redraws every row. The static tracking collections are kept, so
     * downloads in progress keep their progress on rebind.
     */
    public void refreshPage() {

        fetchData();
        notifyDataSetChanged();
    }


    public void refreshUI(long progress) {
        // sProgNum is static, so this sets the shared value seen by every adapter, not just this
        // one.
        this.sProgNum = progress;
        fetchData();
        notifyDataSetChanged();
    }


    public class RefreshListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_REFRESH_VIEW:
                    notifyDataSetChanged();
                    break;
                case ACTION_REFRESH_ANIMATION:

                    // sProgNum is turned into text because updateProgress parses it back to a
                    // number.
                    updateProgress(sProgNum + "", currentDownloadingID);

                    break;
                case ACTION_REFRESH_NO_URL:

                    urlnotfound(currentDownloadingID);

                    break;

                default:
                    break;
            }
            // Handler's own handleMessage does nothing, so this call has no effect on the cases
            // above.
            super.handleMessage(msg);
        }
    }

    /**
     * Builds a non-cancellable platform alert whose OK only dismisses it, shows it, and then sizes
     * it to its content.
     */
    public void showAlert(final String message, final String title) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context).setIcon(R.drawable.ic_dialog_alert).setTitle(title).setMessage(message).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int whichButton) {
                dialog.dismiss();
            }
        });
        final Dialog dialog = alert.setCancelable(false).show();
        doKeepDialog(dialog);
    }

    /**
     * Copies the shown dialog's window attributes and sets width and height to WRAP_CONTENT, so
     * the dialog takes only the space its content needs. It needs a dialog that has a window, so
     * it is called after show().
     */
    private static void doKeepDialog(final Dialog dialog) {
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * OK asks the download service to cancel. On success the item is stored back as subscribed at
     * 0%, dropped from all three collections, and its holder, if one is tracked, hides the
     * progress and shows the icon again. refreshPage runs whether or not the cancel succeeded.
     */
    public void showStop(final String message, final String title, final ShelfItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                boolean cancel = ArticleDownloadService.cancelDownloading(item.getId());

                if (cancel) {
                    try {
                        Storage storage = StorageFactory.getInstance(context).getStorage();

                        storage.updateDownloadStatus(item.getId(), CatalogItem.STATUS_SUBSCRIBED, 0, null);
                        alselectedbooks.remove(item.getId());
                        mapselectedbook.remove(item.getId());
                        ArticleListingViewHolder temp = mapselectedview.remove(item.getId());

                        if (temp != null) {

                            temp.rl_progress.setVisibility(View.GONE);
                            temp.list_progressbar.setVisibility(View.GONE);
                            temp.tv_show_percentage.setVisibility(View.GONE);
                            temp.rlProgressBackground.setVisibility(View.GONE);
                            temp.subscription.setVisibility(View.VISIBLE);

                            // The shared percentage is reset so the next bound downloading row
                            // does not start from the cancelled value.
                            sProgNum = 0;
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    Log.e("downloading", "no books to downloads");

                }

                refreshPage();
            }
        });
        builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final Dialog dialog = builder.create();
        dialog.show();
        doKeepDialog(dialog);
    }

    /**
     * Like showStop, but used for the footer click and for waiting items. Any exception inside the
     * OK handler is caught and printed, and refreshPage still runs afterwards.
     */
    public void cancelwaitingbooks(final ShelfItem item) {

        final String message = context.getString(R.string.stop_download_confirmation_msg_prefix)
                + " '" + Html.fromHtml(item.getName()) + "' "
                + context.getString(R.string.stop_download_confirmation_msg_suffix);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alert));
        builder.setMessage(message).setCancelable(false).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The collections and stored status change only when the service reports that the
                // cancel worked.
                boolean cancel = ArticleDownloadService.cancelDownloading(item.getId());

                try {
                    if (cancel) {

                        Storage storage = StorageFactory.getInstance(context).getStorage();

                        storage.updateDownloadStatus(item.getId(), CatalogItem.STATUS_SUBSCRIBED, 0, null);
                        alselectedbooks.remove(item.getId());
                        mapselectedbook.remove(item.getId());
                        ArticleListingViewHolder temp = mapselectedview.remove(item.getId());
                        temp.rl_progress.setVisibility(View.GONE);
                        temp.list_progressbar.setVisibility(View.GONE);
                        temp.tv_show_percentage.setVisibility(View.GONE);
                        temp.rlProgressBackground.setVisibility(View.GONE);
                        temp.subscription.setVisibility(View.VISIBLE);

                        sProgNum = 0;

                    } else {

                        Log.e("canceldownloading", "no boosk to download");

                    }


                } catch (Exception e) {

                    e.printStackTrace();

                }

                refreshPage();
            }
        });
        builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final Dialog dialog = builder.create();
        dialog.show();
        doKeepDialog(dialog);
    }

    /**
     * value is a whole percentage as text. For example, "45" sets the bar to 45 and the label to
     * "45%", and marks the tracked copy as downloading at 45. "100" hides the progress, shows the
     * unlock icon, drops only the holder and marks the copy downloaded; the next bind then removes
     * the id from the other two collections.
     */
    public void updateProgress(String value, String id) {
        Log.e("updateprogress", " updateprogress value=" + value);
        try {
            // A value that does not parse leaves sProgNum unchanged and is printed; the
            // Integer.parseInt calls below would then throw.
            sProgNum = Long.parseLong(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The map must hold at least one entry; the holder is then looked up by id.
        if (mapselectedview.size() > 0) {

            recyclerviewitemholder = mapselectedview.get(id);
            recyclerviewitemholder.rl_progress.setVisibility(View.VISIBLE);
            recyclerviewitemholder.list_progressbar.setVisibility(View.VISIBLE);
            recyclerviewitemholder.list_progressbar.setProgress(Integer.parseInt(value));
            recyclerviewitemholder.tv_show_percentage.setVisibility(View.VISIBLE);
            recyclerviewitemholder.tv_show_percentage.setText(value + "%");
            recyclerviewitemholder.tv_show_percentage.setTextColor(context.getResources().getColor(R.color.journal_green));
            recyclerviewitemholder.rlProgressBackground.setVisibility(View.VISIBLE);
            recyclerviewitemholder.rlProgressBackground.setBackground(context.getDrawable(R.drawable.circular_view));

            // Done is matched by the exact text "100".
            if (value.equals("100")) {

                recyclerviewitemholder.list_progressbar.setVisibility(View.GONE);
                recyclerviewitemholder.list_progressbar.setProgress(0);
                recyclerviewitemholder.tv_show_percentage.setVisibility(View.GONE);
                recyclerviewitemholder.rlProgressBackground.setVisibility(View.GONE);
                recyclerviewitemholder.subscription.setVisibility(View.VISIBLE);
                recyclerviewitemholder.subscription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.journal_unlock_listing));
                mapselectedview.remove(id);
                ShelfItem temp = mapselectedbook.get(id);
                temp.setDownloadStatus(CatalogItem.STATUS_DOWNLOADED);
                temp.setDownloadPercentage(Integer.parseInt(value));
                mapselectedbook.put(id, temp);

            } else {

                ShelfItem temp = mapselectedbook.get(id);
                temp.setDownloadStatus(CatalogItem.STATUS_DOWNLOADING);
                temp.setDownloadPercentage(Integer.parseInt(value));
                mapselectedbook.put(id, temp);

            }
        }
    }


    /**
     * Reloads the list first, then stops tracking the id in all three collections. Removing an
     * absent id is a no-op, and each removal has its own try so one failure does not skip the
     * rest.
     */
    public void urlnotfound(String id) {
        refreshPage();
        try {
            alselectedbooks.remove(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mapselectedview.remove(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mapselectedbook.remove(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Login level null or "1" decrypts the item's encryption key with DecryptionTool and passes it
     * as the password; an item with no encryption key returns without opening anything. Any other
     * level passes key_string from the preferences, which may be null. Exceptions are printed and
     * nothing is opened.
     */
    private void openPDFDocument(Uri path, ShelfItem mybookshelfitem) {

        try {
            Intent pdfintent;
            String loginLevel = (String) client.getSetting().get("loginlevel");
            if (loginLevel == null || loginLevel.equals("1"))
            {
                //Check to get Bk String
                String bkString = mybookshelfitem.getEncKey();
                if (bkString == null) {
                    Log.d("RetailUser", "BK string is empty");
                    return;
                }
                //To get the key as plane text
                String key = DecryptionTool.decryptRetailUserString(bkString);
                pdfintent = new Intent(context, SoldeBexActivity.class);
                pdfintent.putExtra("filePath", mybookshelfitem.getDownloadedFileLocation());
                pdfintent.putExtra("password", key);
                pdfintent.putExtra("bookId", mybookshelfitem.getId());
                context.startActivity(pdfintent);
            }
            else {
                String decKeystring = key_string;
                pdfintent = new Intent(context, SoldeBexActivity.class);
                pdfintent.putExtra("filePath", mybookshelfitem.getDownloadedFileLocation());
                pdfintent.putExtra("password", decKeystring);
                pdfintent.putExtra("bookId", mybookshelfitem.getId());
                context.startActivity(pdfintent);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Syncs the item's bookmarks, notes and highlights in the background after a download starts.
     * It returns null and does nothing in onPostExecute, so the results are never used on the main
     * thread.
     */
    class syncbookdetails extends AsyncTask<ShelfItem, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ShelfItem... shelfItems) {

            ShelfItem item = shelfItems[0];

            // The setting is read by key from the client's settings map and cast to String.
            String loginlevel = (String) client.getSetting().get("loginlevel");

            // Sync is skipped only for login level "2". A missing setting is treated as any other
            // level, so sync runs.
            if (!"2".equals(loginlevel)) {

                // The PDF calls run one after another; an exception stops the rest of this block,
                // and it is only printed.
                if (item.isPDF()) {
                    try {


                        BookstoreClient.getInstance(activity).syncOnlineBookMarksPDF(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineBookMarksPDF(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOnlineNotesPDF(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineNotesPDF(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineHighlightPDF(item, "firstTime");

                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }


                } else if (item.isEPUB()) {
                    try {


                        // EPUB items sync bookmarks and highlights, with no notes; again an
                        // exception stops the calls that follow.
                        BookstoreClient.getInstance(activity).syncOnlineBookMarks(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineBookMarks(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOnlineHighlights(item, "firstTime");
                        BookstoreClient.getInstance(activity).syncOfflineHighlights(item, "firstTime");


                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }


                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
