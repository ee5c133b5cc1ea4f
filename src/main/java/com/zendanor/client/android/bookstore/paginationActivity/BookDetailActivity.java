/*
 * Shows the details of one bookshelf item passed in the launch intent and drives a single floating
 * button that downloads the item, shows its progress or opens it. onCreate fills in the title,
 * cover, sorted extra info, description and the fields that depend on login level, then reads the
 * item's stored download status to choose the button icon. A click reads the status from storage
 * again and either launches a reader, player or issue list, or queues a download. The broadcast
 * receiver updates the same button as status broadcasts arrive; it is registered in onCreate and
 * onResume and unregistered in onPause, onStop and onDestroy. The button, the waiting animation,
 * storage and the key and iv strings are fields shared by these paths.
 */
package com.zendanor.client.android.bookstore.paginationActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.transition.Slide;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zendanor.audioebookreader.AudioReaderActivity;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.Utility;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.downloadManager.DownloadService;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.activity.IPCIssuesListingActivity;
import com.zendanor.ebindia.android.videobook.dbmanager.DBHelper;
import com.zendanor.ebindia.android.videobook.activity.IPCVideoPlayerActivity;
import com.zendanor.elsapac.android.ebookstore.R;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.soldebex.SoldeBexActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class to display the metadata of a selected book
 */
public class BookDetailActivity extends AppCompatActivity {

    /**
     * The single action button. Its icon and content description follow the item's download state
     * and are set from onCreate, the click handler and the broadcast receiver.
     */
    FloatingActionButton fab;
    /**
     * Created once in onCreate and reused by every register and unregister call, so the lifecycle
     * methods always act on the same instance.
     */
    BookDownloadBroadcastReceiver downloadReceiver;// handle broadcast from
    // single book download
    ServiceClient client;
    /**
     * The "pending_download_url" preferences file, keyed by id plus "_" plus format. On a read
     * click a value is split on "@", and its second and third parts become key_string and
     * iv_string.
     */
    protected SharedPreferences pendingDownloadPrefs;
    Snackbar snackbar;
    /**
     * Supplies the uid passed to the video player and issue list, and the cp uid passed to the
     * audio reader for login levels 2 and 3.
     */
    GoogleVersionPreferences googleVersionPrefs;
    Toolbar toolbar;
    // To display the animation for book download queue
    AnimationDrawable waitingAnimation;
    /**
     * Item deserialised from the launch extra. It is used for display and, through its id prefix,
     * to filter download broadcasts; download state is read from storage instead.
     */
    ShelfItem shelfItem;
    public AWSEvents awsEvents; //AW Analytics
    /**
     * The same object as this, used where an anonymous or inner class needs the activity as a
     * Context.
     */
    Context mContext=this;
    AppNameScreenAnalytics analytics;
    Storage storage;
    /**
     * Static flag that is set true in onCreate and onResume and false in onStop and onDestroy, and
     * can be read without an instance. onPause leaves it unchanged.
     */
    public static boolean Book_detail_activity_state = false;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Key and iv taken from the pending-download entry on the latest read click. They keep their
     * earlier values when the entry is absent, and they are passed on to the PDF and EPUB readers.
     */
    String key_string;
    String iv_string;
    private static final String EXTRA_Description = "extraDescription";
    private static final String EXTRA_CAT_ITEM = "extracatalog";
    private static final String EXTRA_SHELF_ITEM = "extrashelf";

    /**
     * Shows a downloaded book's open button: play for an audio book, read for the others. The
     * store's book screen shows its button the same way.
     */
    public static void showOpenIcon(ImageView button, boolean audioBook) {
        // The choice rests only on the flag, so every non-audio book, whether EPUB or PDF, gets
        // the same read icon.
        if (audioBook) {
            button.setImageResource(R.drawable.audio_icon_detail_view);
            button.setContentDescription(button.getResources().getString(R.string.status_play));
        } else {
            button.setImageResource(R.drawable.details_read_icon);
            button.setContentDescription(button.getResources().getString(R.string.fab_read));
        }
    }

    /**
     * Builds the waiting animation from nine frames of 250 ms each, so one full cycle lasts 9 ×
     * 250 = 2250 ms. Callers make it repeat with setOneShot(false) before start. One instance is
     * kept in waitingAnimation and used on the button for both the downloading and the queued
     * state.
     */
    private AnimationDrawable animation() {
        final AnimationDrawable waitingAnimation = new AnimationDrawable();
        Drawable drawable1, drawable2, drawable3, drawable4, drawable5, drawable6, drawable7, drawable8, drawable9;

        drawable1 = this.getResources().getDrawable(R.drawable.waitinganimation_01);
        drawable2 = this.getResources().getDrawable(R.drawable.waitinganimation_02);
        drawable3 = this.getResources().getDrawable(R.drawable.waitinganimation_03);
        drawable4 = this.getResources().getDrawable(R.drawable.waitinganimation_04);
        drawable5 = this.getResources().getDrawable(R.drawable.waitinganimation_05);
        drawable6 = this.getResources().getDrawable(R.drawable.waitinganimation_06);
        drawable7 = this.getResources().getDrawable(R.drawable.waitinganimation_07);
        drawable8 = this.getResources().getDrawable(R.drawable.waitinganimation_08);
        drawable9 = this.getResources().getDrawable(R.drawable.waitinganimation_09);

        waitingAnimation.addFrame(drawable1, 250);
        waitingAnimation.addFrame(drawable2, 250);
        waitingAnimation.addFrame(drawable3, 250);
        waitingAnimation.addFrame(drawable4, 250);
        waitingAnimation.addFrame(drawable5, 250);
        waitingAnimation.addFrame(drawable6, 250);
        waitingAnimation.addFrame(drawable7, 250);
        waitingAnimation.addFrame(drawable8, 250);
        waitingAnimation.addFrame(drawable9, 250);

        return waitingAnimation;
    }

    /**
     * Copies all current window attributes, then sets only width and height to wrap the content,
     * so every other attribute is kept. showAlert calls this after show.
     */
    private static void doKeepDialog(final Dialog dialog) {
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Initialisation transitions, animations between launching activities
     */
    private void initActivityTransitions() {
        // Window transitions exist from Lollipop on; older systems open the activity with the
        // default animation. The status bar background is excluded so it stays still while the
        // content slides. This runs before setContentView in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide transition = new Slide();
            transition.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(transition);
            getWindow().setReturnTransition(transition);
        }
    }

    /**
     * A NullPointerException thrown anywhere during touch dispatch is swallowed and the event is
     * reported as not consumed (false), so that touch does not crash the screen.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (NullPointerException e) {
            return false;
        }
    }

    // Receivers registered at run time need an export flag on API 34.
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Every registerReceiver call in this class, including those in onCreate and onResume,
        // goes through here. The download receiver therefore gets RECEIVER_NOT_EXPORTED on API 33
        // and up, and the plain two-argument call below that.
        return Build.VERSION.SDK_INT >= 33 ? super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED)
                : super.registerReceiver(receiver, filter);
    }

    /**
     * The toolbar id comes from the commons resources, so the layout must include that toolbar.
     * The up arrow is shown and the toolbar title is hidden, while the book title appears in the
     * page's own text view.
     */
    public void initToolBar() {
        toolbar=(Toolbar)findViewById(com.zendanor.client.android.commons.R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab=getSupportActionBar();
        if(ab!=null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which gives false. A network
     * that is still connecting already counts as online. Any exception also gives false.
     */
    boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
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

    /**
     * Reads the shelf item from EXTRA_SHELF_ITEM and uses it at once for analytics and the cover,
     * so the launching code must always supply that extra.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        initActivityTransitions();
        setContentView(R.layout.bookitem_detailview1);

        //make activity in Portrait only
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        awsEvents = AWSEvents.getInstance(BookDetailActivity.this);
        analytics = new AppNameScreenAnalytics(awsEvents, this);

        initToolBar();
        client = BookstoreClient.getInstance(BookDetailActivity.this);
        coordinatorLayout=findViewById(R.id.coordinatorlayout);
        // Marks the screen live; onResume sets the flag again after onStop has cleared it.
        Book_detail_activity_state = true;
        googleVersionPrefs = GoogleVersionPreferences.getGoogleAppVersion(BookDetailActivity.this);
        downloadReceiver = new BookDownloadBroadcastReceiver();
        final IntentFilter intentFilterdwnld = new IntentFilter("book_detail_activity_download");
        // Uses the same action string as onResume, so broadcasts for this action reach the
        // receiver from creation on.
        registerReceiver(downloadReceiver, intentFilterdwnld);
        shelfItem= (ShelfItem) getIntent().getSerializableExtra(EXTRA_SHELF_ITEM);
        final TextView bookdescription = findViewById(R.id.book_description);

//        Analytics for Book Selection
        analytics.bookshelfBookClickEvent("BookshelfBookInfo","bookInfoOpen",null,shelfItem);
        //Bookcover imageview
        final ImageView coverart = findViewById(R.id.imageCoverart);

        //Setup RequestOptions for caching with Glide Library
        final RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.coverart_load_anim)
                .error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontAnimate()
                .dontTransform();

        // Glide shows the loading placeholder at once and swaps in the error drawable if the
        // medium image URL fails to load. DiskCacheStrategy.ALL keeps the fetched image on disk.
        Glide.with(BookDetailActivity.this).load(shelfItem.getMediumImageDownloadURL())
                .apply(options)
                .into(coverart);
        //Book Title
        final TextView bookTitle = findViewById(R.id.book_title);
        final TextView bookAuthor = findViewById(R.id.book_author);
        final TextView filesize = findViewById(R.id.book_filesize);
        final TextView expirydate = findViewById(R.id.book_expirydate);
        final TextView typeTxt = findViewById(R.id.book_type);

        String bookTitle1 = shelfItem.getShortTitle();

        // The assignment inside the condition falls back to the item's name only when the short
        // title is null. If both are null, the title view and the window title keep their
        // defaults. Html.fromHtml renders any entities or tags in the title.
        if (bookTitle1 != null || (bookTitle1 = shelfItem.getName()) != null) {
            bookTitle.setText(Html.fromHtml(bookTitle1));
            setTitle(Html.fromHtml(bookTitle1));
        }

        //Book Authors and extra info
        final Map<String, String> bookAuthors = shelfItem.getExtraInfos();
        // Keys are sorted alphabetically so the info lines appear in a stable order, whatever the
        // map's own iteration order is.
        Set<String> keys=bookAuthors.keySet();
        List<String> sortedKeys=new ArrayList<String>(keys);
        Collections.sort(sortedKeys);
        String allAuthorString = "";
        for (String infoky : sortedKeys) {
            String infoV=bookAuthors.get(infoky);
            // Double colons are replaced before single ones, so "A::B" becomes "A B" with one
            // space rather than two.
            infoV=infoV.replace("::", " ").replace(":", " ");
            String infoLine = "";
            // The author line shows only the value, in bold, with no key label. The key is trimmed
            // and compared without regard to case.
            if (infoky.trim().equalsIgnoreCase("By (author)")) {
                infoLine = "<b>" + infoV + "  </b>" + "  <br>";
            } else {
                // Only an exact "Edited by" key strips the three spellings of the "Edited by "
                // prefix from the value, so the label is not printed twice. For example, "Edited
                // by X" turns into the bold label "Edited by:" followed by "X".
                if(infoky.contentEquals("Edited by")){
                    infoV = infoV.replace("Edited by ", "");
                    infoV = infoV.replace("edited by ", "");
                    infoV = infoV.replace("Edited By ", "");
                    infoLine = "<b>" + infoky + ":  </b> " + infoV + " " + "<br>";
                }else {
                    infoLine = "<b>" + infoky + ":  </b> " + infoV + "<br>";
                }
            }
            // Lines are joined in sorted-key order, and each ends in <br>, so fromHtml puts each
            // one on its own line.
            allAuthorString = allAuthorString + infoLine;
        }

        // A second client lookup, through the application context, supplies the login level here;
        // the button section reads the same setting through the client field.
        ServiceClient service = BookstoreClient.getInstance(getApplicationContext());
        final String loginLevel = service.getSetting().get("loginlevel");
        if (loginLevel != null) {
            // When loginlevel is absent these fields stay hidden; only levels "2" and "3" show
            // author, size and expiry.
            if (loginLevel.equals("2") || loginLevel.equals("3")) {
                final String auth = shelfItem.getAuthor();
                final String fileSize = shelfItem.getFileSize();
                final String expiryDate = shelfItem.getSubscriptionEndDate();
                if ((auth != null) && (auth.length() > 0)) {
                    bookAuthor.setText("" + auth);
                    bookAuthor.setVisibility(View.VISIBLE);
                }
                // A size of "0" is treated as unknown and stays hidden.
                if ((fileSize != null) && !(fileSize.equals("0"))) {
                    String size=getResources().getString(R.string.file_size)+ ": " + fileSize;
                    filesize.setText(size);
                    filesize.setVisibility(View.VISIBLE);
                }
                // An expiry date needs at least two characters to be shown, so empty or
                // one-character values stay hidden.
                if ((expiryDate != null) && (expiryDate.length() > 1)) {
                    String expiryDateText=mContext.getResources().getString(R.string.expiry_date)+ ": " + expiryDate;
                    expirydate.setText(expiryDateText);
                    expirydate.setVisibility(View.VISIBLE);
                }
            }
        }

        // Every info line is longer than three characters because of its <b> tags, so this holds
        // exactly when at least one extra-info entry exists. The result replaces any plain author
        // text set above, because both write to bookAuthor.
        if (allAuthorString.length() > 3) {
            String pubDate=shelfItem.getPublishedDate();
            StringBuilder builder = new StringBuilder();
            if(pubDate!=null) {
                // The published date is reformatted by Utility.changeDateFormat and appended after
                // the info lines. Without a date, only the info lines are shown.
                String publishedDate = Utility.changeDateFormat(pubDate);
                builder.append(allAuthorString);
                String pubDateString = "<b>" + "Published Date: " + "</b>" + publishedDate;
                builder.append(pubDateString);
            }
            else
                builder.append(allAuthorString);
            bookAuthor.setText(Html.fromHtml(builder.toString()));
            bookAuthor.setVisibility(View.VISIBLE);
        }

        //Type of book (2 = audio)
        if (shelfItem.getFormat() == 2) {
            // Only format 2 gets a type line; other formats leave the type view at its layout
            // default.
            String string = "<b>" + "eBook Type: " +"</b>"+ "Audio eBook";
            typeTxt.setText(Html.fromHtml(string));
            typeTxt.setVisibility(View.VISIBLE);
        }

        //Description of book
        @SuppressWarnings("deprecation")
        final String bookDescription = shelfItem.getDescription();
        if (bookDescription != null) {
            String desc= "<b>" + getResources().getString(com.zendanor.ebindia.android.journal.R.string.image_description) + " : " + "</b>"
                    + bookDescription;
            // A <br> is put before each &bull; entity so fromHtml starts every bullet on a new
            // line. With no description, the view keeps its layout text.
            desc=desc.replace("&bull;", "<br>&bull;");
            bookdescription.setText(Html.fromHtml(desc));
        }

        pendingDownloadPrefs = getSharedPreferences("pending_download_url",
                Context.MODE_PRIVATE);
        fab = (FloatingActionButton) findViewById(com.zendanor.audioebookreader.R.id.fab);
        // The loginlevel setting may be absent. A null value is treated as not level "2".
        String loginLvl = client.getSetting().get("loginlevel");
        storage = StorageFactory.getInstance(this).getStorage();
        String bookId = shelfItem.getId();
        // For login level "2" the storage key is the id plus "_" plus the format, so id "1234"
        // with format 2 becomes "1234_2". An id that already contains "_" is used as it is, and so
        // is any id under other levels.
        if("2".equals(loginLvl) && !bookId.contains("_") ) {
            bookId =  bookId + "_" + shelfItem.getFormat();
        }
        // The stored row, not the intent extra, decides the button state, because the row holds
        // the current download status. The click handler captures this row.
        final ShelfItem storedItem = storage.getBookshelfItem(bookId);
        // Built once here and shared by the downloading and queued states, the click handler and
        // the receiver.
        waitingAnimation = animation();

        // Status 2 means downloaded, 3 downloading and 5 queued; every other value is treated as
        // not downloaded.
        switch (storedItem.getDownloadStatus()) {
            case 2:
                // if book is downloaded
                showOpenIcon(fab, storedItem.isAudioBook());
                break;
            case 3:
                // if book is being downloaded
                fab.setContentDescription(getResources().getString(R.string.fab_downloading));
                fab.setImageDrawable(waitingAnimation);
                waitingAnimation.setOneShot(false);
                waitingAnimation.start();
                break;
            case 5:
                // if book is in waiting queue
                fab.setContentDescription(getResources().getString(R.string.fab_waiting));
                fab.setImageDrawable(waitingAnimation);
                waitingAnimation.setOneShot(false);
                waitingAnimation.start();
                break;
            default:
                // For items not downloaded, video books get a play icon and format 19 a journal
                // icon, because the click handler opens those without a bookshelf download.
                // Everything else shows the download icon.
                if(storedItem.isVideoBook()) {
                    fab.setImageResource(R.drawable.video_icon_detail_view);
                    fab.setContentDescription(getResources().getString(R.string.statusvideo_play));
                }else if(shelfItem.getFormat() == 19) {
                    fab.setImageResource(R.drawable.journal_icon_detail_view);
                    fab.setContentDescription(getResources().getString(R.string.status_read));
                }
                else{
                    fab.setImageResource(R.drawable.bookdetail_download_icon);
                    fab.setContentDescription(getResources().getString(R.string.fab_download));
                }
                break;

        }
        // The handler reads the row again on each click using storedItem's id, so it sees status
        // changes made since onCreate.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                ShelfItem bookshelfItem = storage.getBookshelfItem(storedItem.getId());
                Log.e("Book_detaqil_activity", "book download status ="
                        + bookshelfItem.getDownloadPercentage());
                Log.e("Book_detaqil_activity", "book download status ="
                        + bookshelfItem.getDownloadStatus());
                // A downloaded item opens in the activity that matches its file type. The PDF and
                // EPUB branches start their activity themselves and return; the audio branch falls
                // through to the startActivity at the end.
                if (bookshelfItem.getDownloadStatus() == 2) {
                    //Analytics for Book Read
                    analytics.bookshelfBookClickEvent("BookshelfBookInfo","readBookClick",fab,bookshelfItem);
                    // Pending-download entries are keyed by id, "_" and format, for example
                    // "1234_2". The second and third "@"-separated parts of the value are the key
                    // and iv strings.
                    String BookId = bookshelfItem.getId()+ "_" + bookshelfItem.getFormat();
                    Log.e("BOOK_ID", BookId);
                    if (pendingDownloadPrefs.contains(BookId)){
                        String url = pendingDownloadPrefs.getString(BookId, "");
                        key_string = url.split("@")[1];
                        iv_string = url.split("@")[2];

                    }
                    // if book is downloaded, go to read the book!
                    if (bookshelfItem.isPDF()) {

                        Uri.fromFile(new File(bookshelfItem.getDownloadedFileLocation()));

                        // PDFs open in SoldeBexActivity with the file path, a password and the
                        // book id. The try catches and logs any failure in key lookup, decryption
                        // or launch.
                        try {
                            String loginLevel = client.getSetting().get("loginlevel");
                            String Bk_key = "";
                            // Any login level other than "1" uses the key from the
                            // pending-download entry, which may still hold a value from an earlier
                            // click. A null level or "1" uses the item's stored encrypted key,
                            // decrypted first, and returns without opening when no key is stored.
                            if (loginLevel != null && !loginLevel.equals("1")) {
                                Bk_key = key_string;

                                Intent intentTts = new Intent(mContext,SoldeBexActivity.class);
                                intentTts.putExtra("filePath", bookshelfItem.getDownloadedFileLocation());
                                intentTts.putExtra("password", Bk_key);
                                intentTts.putExtra("bookId",storedItem.getId());
                                mContext.startActivity(intentTts);

                            } else {
                                Bk_key = storedItem.getEncKey();
                                if(Bk_key==null){
                                    Log.d("RetailUser","BK string is empty");
                                    return;
                                }
                                Bk_key = DecryptionTool.decryptRetailUserString(Bk_key);
                                Intent intentTts = new Intent(mContext,SoldeBexActivity.class);
                                intentTts.putExtra("filePath", bookshelfItem.getDownloadedFileLocation());
                                intentTts.putExtra("password", Bk_key);
                                intentTts.putExtra("bookId",storedItem.getId());
                                mContext.startActivity(intentTts);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;

                    } else if ((bookshelfItem.isEPUB())) {
                        Toast.makeText(
                                BookDetailActivity.this,
                                getResources().getString(
                                        com.zendanor.ebindia.android.videobook.R.string.opening_book), Toast.LENGTH_LONG)
                                .show();
                        // EPUBs open in ReaderActivity, brought to the front if it is already
                        // running. It receives the item under two keys, along with the key, iv and
                        // encrypted key strings.
                        intent = new Intent();
                        intent.setClass(BookDetailActivity.this, ReaderActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra(
                                "com.zendanor.ebindia.android.bookstore.reader.shelf",
                                bookshelfItem);
                        intent.putExtra("app.bookid", bookshelfItem.getId());
                        intent.putExtra("app.mybookshelfitem", bookshelfItem);
                        intent.putExtra("iv_string",iv_string);
                        intent.putExtra("key_string",key_string);
                        intent.putExtra("BK_string",bookshelfItem.getEncKey());

                        startActivity(intent);
                        return;
                    } else if (bookshelfItem.isAudioBook()) {
                        intent = new Intent(BookDetailActivity.this, AudioReaderActivity.class);
                        intent.putExtra("elsapac.sqlite", "elsapac.sqlite");
                        // The audio reader takes the id as an int, so the stored id must be a
                        // plain decimal number for Integer.parseInt.
                        intent.putExtra("bookId", Integer.parseInt(storedItem.getId()));
                        String loginLevel = client.getSetting().get("loginlevel");
                        // Levels "2" and "3" identify the user by the cp uid from the version
                        // preferences; other levels use the AuthSettings setting.
                        if ((loginLevel != null) && (loginLevel.equals("2") || loginLevel.equals("3"))) {
                            intent.putExtra("userId", googleVersionPrefs.getcpUid());
                        } else {
                            intent.putExtra("userId", client.getSetting().get("AuthSettings"));
                        }
                        intent.putExtra("bookTitle", storedItem.getName());
                        // A stored local medium image URI is preferred over the cover's download
                        // URL.
                        if (storedItem.getMediumImageURI() != null) {
                            intent.putExtra("imageURL", storedItem.getMediumImageURI());
                        } else {
                            intent.putExtra("imageURL", storedItem.getMediumImageDownloadURL());
                        }
                    }else {
                        // Downloaded files of any other type are not opened; only a short toast is
                        // shown.
                        Toast.makeText(BookDetailActivity.this, getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // A download that is already running or queued is not started again; the
                    // button is only reset to the waiting animation.
                    if (bookshelfItem.getDownloadStatus() == 3
                            || bookshelfItem.getDownloadStatus() == 5) {
                        Toast.makeText(BookDetailActivity.this,
                                R.string.book_downloading, Toast.LENGTH_SHORT)
                                .show();
                        fab.setContentDescription(getResources().getString(R.string.fab_downloading));
                        fab.setImageDrawable(waitingAnimation);
                        waitingAnimation
                                .setOneShot(false);
                        waitingAnimation.start();
                        return;
                    }
                    DBHelper helper = DBHelper.getHelper(BookDetailActivity.this);
                    // Format 3 plays without a bookshelf download. It is allowed when the video is
                    // saved in the video database or the device is online. Playback state starts
                    // at zero, and NO_HISTORY keeps the player off the back stack.
                    if(storedItem.getFormat() == 3) {

                        if (helper.isVideoSaved(storedItem.getId()) || isOnline()) {
                            Log.d("VideoBook", "Hurray! it's a video book, lets start playing it" + storedItem.getFormat());
                            intent = new Intent(BookDetailActivity.this, IPCVideoPlayerActivity.class);
                            intent.putExtra("id", storedItem.getId());
                            intent.putExtra("name", storedItem.getName());
                            intent.putExtra("uid",googleVersionPrefs.getuId());
                            intent.putExtra("playerPosition",0l);
                            intent.putExtra("trackDuration",0l);
                            intent.putExtra("trackPosition",0);
                            intent.putExtra("lastPlayState",false);
                            intent.putExtra("currentVideoUrl","");
                            intent.putExtra("isTrackHighlighted",true);
                            intent.putExtra("searchedString","");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        } else {
                            showAlert(
                                    getResources()
                                            .getString(
                                                    com.zendanor.audioebookreader.R.string.network_not_available),
                                    getResources()
                                            .getString(
                                                    com.zendanor.audioebookreader.R.string.network));
                            return;
                        }
                    }else if(storedItem.getFormat() == 19) {
                        // A journal already stored opens its issue list offline; otherwise the
                        // issue list needs a network.
                        if(storage.isJournalBookSavedToBookshelfToJournal(storedItem.getId())) {
                            intent = new Intent(BookDetailActivity.this, IPCIssuesListingActivity.class);
                            intent.putExtra("JOURNAL_ID", storedItem.getId());
                            intent.putExtra("JOURNAL_NAME", storedItem.getName());
                            intent.putExtra("uid",googleVersionPrefs.getuId());
                        }else {
                            if (!isOnline()) {
                                showAlert(
                                        getResources()
                                                .getString(
                                                        com.zendanor.audioebookreader.R.string.network_not_available),
                                        getResources()
                                                .getString(
                                                        com.zendanor.audioebookreader.R.string.network));
                                return;
                            }
                            intent = new Intent(BookDetailActivity.this, IPCIssuesListingActivity.class);
                            intent.putExtra("JOURNAL_ID", storedItem.getId());
                            intent.putExtra("JOURNAL_NAME", storedItem.getName());
                            intent.putExtra("uid",googleVersionPrefs.getuId());
                        }
                        } else if (!isOnline()) {
                        // Every other format needs a network before a download can start.
                        showAlert(
                                getResources()
                                        .getString(
                                                com.zendanor.audioebookreader.R.string.network_not_available),
                                getResources()
                                        .getString(
                                                com.zendanor.audioebookreader.R.string.network));
                        return;
                    } else if(storedItem.getFormat() != 19) {
                        // if book is not downloaded yet, initiate the download
                        analytics.bookshelfBookClickEvent("BookshelfBookInfo", "bookDownloadClick", fab, bookshelfItem);
                        // Format 19 has its own branch above, so every other format that gets here
                        // while online starts a download. The item is first passed to
                        // BookDownloadService1.updateBookItem.
                        BookDownloadService1.updateBookItem(bookshelfItem);
                        // The click handler already runs on the UI thread, so runOnUiThread runs
                        // this Runnable at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                fab.setContentDescription(getResources().getString(R.string.fab_downloading));
                                fab.setImageDrawable(waitingAnimation);
                                waitingAnimation.setOneShot(false);
                                waitingAnimation.start();

                                // The row is marked queued (5) at 0 percent before the download is
                                // requested, and the in-memory copy is set to match. A later click
                                // then sees the queued state and does not start a second download.
                                storage.updateDownloadStatus(
                                        storedItem.getId(),
                                        5,
                                        0, null);
                                storedItem.setDownloadStatus(5);
                                // The id and the item are also added to the bookshelf grid
                                // adapter's static selection list and map, which that adapter
                                // shares.
                                BookshelfRecyclerGridAdapter.alselectedbooks.add(storedItem.getId());
                                BookshelfRecyclerGridAdapter.mapselectedbook.put(storedItem.getId(), storedItem);
                                Log.d("DTAG", "downloadBook from BookDetailActivity");
                                DownloadService.getInstance().downloadBook(storedItem, mContext, true);
                            }
                        });
                        return;
                    }else {
                        intent = new Intent(BookDetailActivity.this, IPCIssuesListingActivity.class);
                        intent.putExtra("JOURNAL_ID", storedItem.getId());
                        intent.putExtra("JOURNAL_NAME", storedItem.getName());
                        intent.putExtra("uid",googleVersionPrefs.getuId());
                    }
                }
                // Reached only by the audio, video and journal branches, and each of them sets
                // intent first.
                startActivity(intent);
            }

        });

    }

    /**
     * Handles "book_detail_activity_download" broadcasts that carry "status" and "bookid" strings,
     * and redraws the button with the same status codes as onCreate.
     */
    class BookDownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status or bookid extra makes the calls below throw; the catch logs the
            // exception and the button stays as it was.
            try {
                String status = intent.getStringExtra("status");
                String bookID = intent.getStringExtra("bookid");
                // Another book's download leaves this screen alone; ids may carry "_" and the format.
                if (!bookID.split("_")[0].equals(shelfItem.getId().split("_")[0])) {
                    return;
                }
                // The row is looked up with the broadcast id exactly as sent, and its type and
                // format choose the icons below.
                ShelfItem bookshelfItem = storage.getBookshelfItem(bookID);
                Log.e("Book_detaqil_activity", "book download status ="
                        + status);
                // A switch on a String compares with equals; the codes match onCreate: "3"
                // downloading, "2" done and "5" queued.
                switch (status) {
                    case "3":
                        fab.setContentDescription(getResources().getString(R.string.fab_downloading));
                        fab.setImageDrawable(waitingAnimation);
                        waitingAnimation.setOneShot(false);
                        waitingAnimation.start();
                        break;
                    case "2":
                        /* handle success */
                        showOpenIcon(fab, bookshelfItem.isAudioBook());
                         snackbar = Snackbar.make(coordinatorLayout,R.string.book_downloaded,Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        Log.e("Book_detaqil_activity", "book download status ="
                                + bookshelfItem.getDownloadPercentage());
                        break;
                    case "5":
                        fab.setContentDescription(getResources().getString(R.string.fab_waiting));
                        fab.setImageDrawable(waitingAnimation);
                        waitingAnimation.setOneShot(false);
                        waitingAnimation.start();
                        break;
                    // Any other status restores the not-downloaded icon. Here the stored row's
                    // format is used, where onCreate used the intent item's format.
                    default:
                        if(bookshelfItem.isVideoBook()) {
                            fab.setImageResource(R.drawable.video_icon_detail_view);
                            fab.setContentDescription(getResources().getString(R.string.statusvideo_play));
                        }else if(bookshelfItem.getFormat() == 19){
                            fab.setImageResource(R.drawable.journal_icon_detail_view);
                            fab.setContentDescription(getResources().getString(R.string.status_read));
                        }
                        else{
                            fab.setImageResource(R.drawable.bookdetail_download_icon);
                            fab.setContentDescription(getResources().getString(R.string.fab_download));
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * onStop has normally unregistered the receiver already, so this unregister usually throws
     * IllegalArgumentException, which is caught and logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Book_detail_activity_state = false;
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering here stops broadcasts from updating the button while the screen is in the
     * background, and the analytics session is paused. The live flag stays true until onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //AWEvents
        if (awsEvents != null) {
            awsEvents.pauseMobileAnalyticsSession();
        }
    }

    /**
     * Registers the receiver again after onPause and resumes analytics. On first launch, onCreate
     * has already registered the receiver before this runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Book_detail_activity_state = true;
        try {
            registerReceiver(downloadReceiver, new IntentFilter(
                    "book_detail_activity_download"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //AWEvents
        if (awsEvents != null) {
            awsEvents.resumeMobileAnalyticsSession();
        }
    }


    /**
     * Runs after onPause, so this unregister finds the receiver already removed and the exception
     * is caught. The live flag is cleared here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Book_detail_activity_state = false;
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameters are the message first, then the title. The dialog cannot be cancelled with back
     * or a tap outside; only OK dismisses it.
     */
    public void showAlert(String message, String title) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                BookDetailActivity.this)
                .setIcon(com.zendanor.audioebookreader.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false);
        AlertDialog alert = alertDialog.show();
        // Called after show, so the width and height reset applies to the dialog as it is
        // displayed.
        doKeepDialog(alert);
    }

}
