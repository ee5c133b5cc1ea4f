/*
 * Shows the details of one catalog book (its cover, title, extra metadata and description) and
 * drives a floating button that either starts the book's download or opens the downloaded file.
 * The book arrives as a serializable extra written by open_bookDetails and read back in onCreate.
 * The button's icon and click behaviour follow the download status stored in Storage for that book
 * id, not the status on the intent's copy. An inner receiver listens for broadcasts with the
 * action "book_detail_activity_download" and, when one carries status "2" for this book, swaps the
 * button to its open icon. The receiver is registered in onCreate and onResume and unregistered in
 * onPause, onStop and onDestroy, and the static state flag follows a similar lifecycle.
 */
package com.zendanor.client.android.bookstore.catalog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.transition.Slide;
import android.util.DisplayMetrics;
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
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.Utility;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.catalog.adapter.CatalogRecylerviewAdapter;
import com.zendanor.client.android.bookstore.paginationActivity.BookDetailActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.elsapac.android.ebookstore.R;
import com.soldebex.pdf.config.ToolManagerBuilder;
import com.soldebex.pdf.config.ViewerConfig;
import com.soldebex.pdf.dialog.ViewModePickerDialogFragment;
import com.soldebex.pdf.tools.ToolManager;
import com.zendanor.soldebex.SoldeBexActivity;

import java.io.File;
import java.util.Map;

public class CatalogBookinfoActivity extends AppCompatActivity {
    /**
     * Extra key under which open_bookDetails stores the CatalogItem and onCreate reads it back, so
     * both sides must keep using this one constant.
     */
    private static final String EXTRA_CAT_ITEM = "extracatalog";
    Toolbar toolbar;
    private static final String EXTRA_SHELF_ITEM = "extrashelf";
    private static final String EXTRA_Description = "extraDescription";
    public AWSEvents awsEvents;
    /**
     * Filled on an open click from the second and third "@"-separated parts of the book's
     * pending-download preference entry. They are only assigned when such an entry exists, so
     * otherwise they keep whatever an earlier click left.
     */
    String iv_string, key_string;
    FloatingActionButton fab;
    Storage storage;
    /**
     * Preferences file "pending_download_url", opened in onCreate, whose entries are keyed by book
     * id and read as "@"-separated strings.
     */
    protected SharedPreferences pendingDownloadPrefs;
    Snackbar snackbar;
    AppNameScreenAnalytics analytics;
    CatalogItem catalogItem;
    /**
     * Created once in onCreate and reused for every register and unregister call across the
     * lifecycle callbacks.
     */
    BookdDownloadBroadcastReceviver downloadReceiver;
    private Context mContext = this;
    private CoordinatorLayout coordinatorLayout;
    private ServiceClient client;
    /**
     * Static flag set true in onCreate and onResume and false in onStop and onDestroy. It
     * therefore stays true through onPause and only drops once the activity is stopped.
     */
    public static boolean catalog_detail_activity_state;

    ImageView coverImage;
    /**
     * Built once in onCreate and shown looping on the button while the stored status is 3 or 5.
     */
    AnimationDrawable waitingAnimation;

    /**
     * Builds a nine-frame animation at 250 ms per frame, so one cycle lasts 9 × 250 = 2250 ms.
     * Callers make it repeat with setOneShot(false) before starting it.
     */
    private AnimationDrawable animation() {
        AnimationDrawable frameAnimation = new AnimationDrawable();
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.waitinganimation_01), 250);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.waitinganimation_02), 250);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.waitinganimation_03), 250);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.waitinganimation_04), 250);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.waitinganimation_05), 250);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.waitinganimation_06), 250);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.waitinganimation_07), 250);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.waitinganimation_08), 250);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.waitinganimation_09), 250);
        return frameAnimation;
    }

    /**
     * Resizes the dialog window to wrap its content.
     *
     * @param dialog
     */
    private static void doKeepDialog(Dialog dialog) {
        // Copies the window's current attributes first, so only width and height are replaced and
        // every other window setting is kept.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    private void initActivityTransitions() {

        // Window transitions exist only from API 21. This runs in onCreate before setContentView,
        // and below API 21 nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            // Leaves the status bar background out of the slide so it stays in place while the
            // content moves.
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(slide);
            getWindow().setReturnTransition(slide);
        }
    }

    /**
     * Entry point for other screens. The item must be a CatalogItem because onCreate casts the
     * extra back to that type.
     */
    public static void open_bookDetails(final Activity activity, final CatalogItem item) {
        Intent intent = new Intent(activity,
                CatalogBookinfoActivity.class);
        intent.putExtra(EXTRA_CAT_ITEM, item);
        activity.startActivity(intent);
    }

    /**
     * Sets the cover height to two thirds of the screen height, with the third rounded down first.
     * A 1920-pixel display gives 1920 / 3 = 640 and a height of 1280; a 1000-pixel display gives
     * 333 and 666. Every size and orientation branch does the same computation and differs only in
     * its log tags. When no branch matches, the height from the layout is kept.
     */
    private void setImeageheight() {
        int width = 0;
        if ((CatalogBookinfoActivity.this.getResources()
                .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_SMALL) == Configuration.SCREENLAYOUT_SIZE_SMALL
                || (CatalogBookinfoActivity.this.getResources()
                .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.e("gridmode", "gridmode smartphone portrait");
                DisplayMetrics metrics = new DisplayMetrics();
                // Metrics are read fresh in each branch, so the height reflects the display size
                // in the current orientation.
                this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int height1 = metrics.heightPixels;
                width = metrics.widthPixels;
                Log.e("display", "screen size width=" + width + " height=" + height1);

                int newheight = height1 / 3;
                Log.e("display", "imageview height height=" + newheight);
                coverImage.getLayoutParams().height = newheight + newheight;
                coverImage.requestLayout();
            } else {

                DisplayMetrics metrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int height1 = metrics.heightPixels;
                width = metrics.widthPixels;
                Log.e("display", "screen size width=" + width + " height=" + height1);

                int newheight = height1 / 3;
                Log.e("display", "imageview height height=" + newheight);
                coverImage.getLayoutParams().height = newheight + newheight;
                coverImage.requestLayout();
                Log.e("gridmode", "gridmode smartphone landscape");
            }
        } else if ((CatalogBookinfoActivity.this.getResources()
                .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.e("gridmode", "gridmode 7inc portrait");
                DisplayMetrics metrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int height1 = metrics.heightPixels;
                width = metrics.widthPixels;
                Log.e("display", "screen size width=" + width + " height=" + height1);

                int newheight = height1 / 3;
                Log.e("display", "imageview height height=" + newheight);
                coverImage.getLayoutParams().height = newheight + newheight;
                coverImage.requestLayout();
            } else {

                DisplayMetrics metrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int height1 = metrics.heightPixels;
                width = metrics.widthPixels;
                Log.e("display", "screen size width=" + width + " height=" + height1);

                int newheight = height1 / 3;
                Log.e("display", "imageview height height=" + newheight);
                coverImage.getLayoutParams().height = newheight + newheight;
                coverImage.requestLayout();
                Log.e("gridmode", "gridmode 7inc landscape");
            }
        } else if ((CatalogBookinfoActivity.this.getResources()
                .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.e("gridmode", "gridmode 10inc portrait");
                DisplayMetrics metrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int height1 = metrics.heightPixels;
                width = metrics.widthPixels;
                Log.e("display", "screen size width=" + width + " height=" + height1);

                int newheight = height1 / 3;
                Log.e("display", "imageview height height=" + newheight);
                coverImage.getLayoutParams().height = newheight + newheight;
                coverImage.requestLayout();
            } else {

                DisplayMetrics metrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int height1 = metrics.heightPixels;
                width = metrics.widthPixels;
                Log.e("display", "screen size width=" + width + " height=" + height1);

                int newheight = height1 / 3;
                Log.e("display", "imageview height height=" + newheight);
                coverImage.getLayoutParams().height = newheight + newheight;
                coverImage.requestLayout();
                Log.e("gridmode", "gridmode 10inc landscape");
            }
        }
    }

    /**
     * Any NullPointerException thrown while a touch event is dispatched through the view hierarchy
     * is swallowed. The event is then reported as not consumed by returning false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Installs the layout's toolbar as the support action bar, with the up arrow shown and the
     * bar's own title text hidden; the book title appears in the book_title view instead.
     */
    public void initToolBar(String title) {
        toolbar = (Toolbar) findViewById(com.zendanor.client.android.commons.R.id.toolbar);

        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Returns true only when the connectivity service reports an active network that is connected
     * or connecting. A missing network or any exception while querying gives false.
     */
    boolean isOnline() {

        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) this
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters in onCreate: transitions are set before setContentView, views are looked
        // up after it, and setImeageheight runs only once coverImage has been assigned.
        initActivityTransitions();
        setContentView(R.layout.catalog_bookinfo);

        // A boolean resource decides whether the screen is locked to portrait, so resource
        // qualifiers can choose per device configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            CatalogBookinfoActivity.this
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        awsEvents = AWSEvents.getInstance(this);
        analytics = new AppNameScreenAnalytics(awsEvents, this);
        client = BookstoreClient.getInstance(CatalogBookinfoActivity.this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
        catalog_detail_activity_state = true;
        downloadReceiver = new BookdDownloadBroadcastReceviver();
        // Registered here as well as in onResume. The unregister calls in onPause, onStop and
        // onDestroy are each wrapped because unregistering a receiver that is no longer registered
        // throws IllegalArgumentException.
        registerReceiver(downloadReceiver,
                new IntentFilter(
                        "book_detail_activity_download"));

        // The intent's copy supplies the texts and image URL; the download status used for the
        // button is re-read from Storage further down.
        catalogItem = (CatalogItem) getIntent().getSerializableExtra(EXTRA_CAT_ITEM);
        CatalogItem item = catalogItem;
        analytics.catalogBookClickEvent("CatalogBookInfo", "bookInfoOpen", null, item);
        TextView description = (TextView) findViewById(R.id.book_description);
        TextView description_title = (TextView) findViewById(R.id.book_description_title);
        coverImage = (ImageView) findViewById(R.id.imageCoverart);
        TextView title = (TextView) findViewById(R.id.book_title);
        TextView authorName = (TextView) findViewById(R.id.book_author);
        fab = (FloatingActionButton) findViewById(com.zendanor.audioebookreader.R.id.fab);

        // Users who are not signed up get the button removed from the layout. A status of 0 on the
        // intent's copy then overrides either choice with INVISIBLE, which hides the button but
        // keeps its space.
        if (!client.isSignedUp()) {
            fab.setVisibility(View.GONE);
        }
        else {
            fab.setVisibility(View.VISIBLE);
        }

        if(item.getDownloadStatus()==0){
            fab.setVisibility(View.INVISIBLE);
        }

        int status = catalogItem.getDownloadStatus();

        // Glide shows the animated placeholder while loading and the fallback drawable if the URL
        // fails. DiskCacheStrategy.ALL keeps both the source and the decoded result in the disk
        // cache.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.coverart_load_anim)
                .error(com.zendanor.audioebookreader.R.drawable.book_no_download_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontAnimate()
                .dontTransform();


        Glide.with(this).load(catalogItem.getMediumImageDownloadURL()).apply(options).into(coverImage);
        // Must follow the assignment of coverImage because it writes straight into the image's
        // layout params.
        setImeageheight();
        String contentTitle = catalogItem.getShortTitle();
        // With a null short title the window title becomes an empty string, a space and the
        // bookinfo string.
        setTitle((contentTitle != null ? Html.fromHtml(contentTitle) : "") + " " + getResources().getString(R.string.bookinfo));
        // The visible title falls back to the item's name when there is no short title, and is
        // left unset when both are null.
        if (contentTitle != null) {
            title.setText(Html.fromHtml(contentTitle));
        } else {
            String name = catalogItem.getName();
            if (name != null)
                title.setText(Html.fromHtml(name));

        }
        initToolBar(contentTitle);
        String text = "";
        String key;
        String value;

        // Builds an HTML block from the extra-info map in its iteration order. An author entry,
        // matched after trimming and ignoring case, shows only its bold value. An exact,
        // case-sensitive "Edited by" key has the edited-by prefix stripped from its value. Every
        // other entry becomes "<b>key:  </b> value<br>".
        Map<String, String> keyAndValue = catalogItem.getExtraInfos();
        for (String s : keyAndValue.keySet()) {
            key = s;
            value = keyAndValue.get(s);
            // "::" is replaced before ":", so "a::b" becomes "a b" with one space rather than two.
            value = value.replace("::", " ").replace(":", " ");
            if (key.trim().equalsIgnoreCase("By (author)"))
                text = text + "<b>" + value + "  </b>  <br>";
            else if (key.contentEquals("Edited by"))
                text = text + "<b>" + key + ":  </b> " + value.replace("Edited by ", "").replace("edited by ", "").replace("Edited By ", "") + " <br>";
            else
                text = text + "<b>" + key + ":  </b> " + value + "<br>";
        }
        // Appends the tail. A non-empty published date adds a formatted date line, preceded by the
        // audio type line when format is 2. Without a date, format 2 adds only the type line, and
        // any other format converts the text unchanged. The date line has no trailing <br> because
        // it is always the last line.
        String publisheddate = catalogItem.getPublishedDate();
        int format = catalogItem.getFormat();
        Spanned htmltext = null;
        if (publisheddate != null && !publisheddate.isEmpty() ) {
            if(format==2) {
                 text = text + "<b>eBook Type: </b>Audio eBook<br>";
            text = text + "<b>Published Date: </b>" + Utility.changeDateFormat(publisheddate);}
            else
                text = text + "<b>Published Date: </b>" + Utility.changeDateFormat(publisheddate);
            htmltext = Html.fromHtml(text);
        } else if(format==2)
        {
            text = text + "<b>eBook Type: </b>Audio eBook";
            htmltext = Html.fromHtml(text);
        }
        else {
            htmltext = Html.fromHtml(text);
        }

        authorName.setText(htmltext);
        authorName.setVisibility(View.VISIBLE);

        String book_desc = catalogItem.getDescription();

        // Blank text and the literal string "null" (in any case) count as no description. Either
        // way the heading stays visible, and here it switches to the no-description message.
        if (book_desc != null && !book_desc.equalsIgnoreCase("null") && !book_desc.trim().equals("")) {
            // Each "&bull;" gets a line break in front of it, so every bullet starts on its own
            // line.
            description.setText(Html.fromHtml(book_desc.replace("&bull;", "<br>&bull;")));
            description_title.setVisibility(View.VISIBLE);
            description_title.setText(R.string.book_info_desc);
        } else {
            description_title.setVisibility(View.VISIBLE);
            description_title.setText(R.string.book_info_no_description);
        }



        // Mode 0 is Context.MODE_PRIVATE.
        pendingDownloadPrefs = getSharedPreferences("pending_download_url", 0);

        storage = StorageFactory.getInstance(this).getStorage();
        // The button follows the stored record rather than the intent's copy, so progress made
        // since the list was built shows here.
        final CatalogItem catalogBook = storage.getCatalogBook(item.getId());
        waitingAnimation= animation();
        // Status 2 switches the button to the open icon, which differs for audio books. Any other
        // status sets the download icon, which the next block replaces with the looping animation
        // for statuses 3 and 5.
        if (catalogBook.getDownloadStatus() == 2) {
            BookDetailActivity.showOpenIcon(fab, catalogBook.isAudioBook());
        } else {
            fab.setImageResource(R.drawable.bookdetail_download_icon);
            fab.setContentDescription(getResources().getString(R.string.fab_download));
        }

        if (catalogBook.getDownloadStatus() != 7) {
            // Statuses 3 and 5 share the same animation and differ only in the content description
            // read by accessibility services.
            if (catalogBook.getDownloadStatus() == 3) {
                Log.e("animantion", "before animation setup");
                fab.setContentDescription(getResources().getString(R.string.fab_downloading));
                fab.setImageDrawable(waitingAnimation);
                waitingAnimation.setOneShot(false);
                waitingAnimation.start();
            }
            else if (catalogBook.getDownloadStatus() == 5) {
                fab.setContentDescription(getResources().getString(R.string.fab_waiting));
                fab.setImageDrawable(waitingAnimation);
                waitingAnimation.setOneShot(false);
                waitingAnimation.start();
            }
        }


        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Re-read on every click because the status may have changed since onCreate, for
                // example through the status 5 this listener writes when it starts a download.
                CatalogItem ci = storage.getCatalogBook(catalogBook.getId());
                Log.e("Book_detaqil_activity",
                        "book download status =" + ci.getDownloadPercentage());
                Log.e("Book_detaqil_activity",
                        "book download status =" + ci.getDownloadStatus());
                if (ci.getDownloadStatus() == 2) {
                    analytics.catalogBookClickEvent("CatalogBookInfo", "readBookClick", fab, catalogBook);
                    // The entry is split on "@" and parts 1 and 2 are kept. For "a@b@c",
                    // key_string becomes "b" and iv_string becomes "c". The value needs at least
                    // three parts, otherwise the indexing throws.
                    if (pendingDownloadPrefs.contains(ci.getId())) {
                        String priv = pendingDownloadPrefs.getString(
                                ci.getId(), "");
                        key_string = priv.split("@")[1];
                        iv_string = priv.split("@")[2];
                    }
                    // PDF books open through SoldeBexActivity.openDownloaded with the stored file
                    // path and key_string. Any exception from building the configuration or
                    // opening the file is printed and swallowed, so the click then shows nothing.
                    if (ci.isPDF()) {
                        Bundle args = new Bundle();

                        args.putString("bookid", catalogBook.getId());
                        Uri uri = Uri.fromFile(new File(catalogBook.getDownloadedFileLocation()));

                        try {

                            // Disables the creation, editing, form, signature, measurement and
                            // redaction tool modes, and hides undo and redo.
                            ToolManagerBuilder tm = ToolManagerBuilder.from();
                            tm.disableToolModes(new ToolManager.ToolMode[]{ToolManager.ToolMode.AREA_MEASURE_CREATE, ToolManager.ToolMode.ARROW_CREATE, ToolManager.ToolMode.CALLOUT_CREATE, ToolManager.ToolMode.CLOUD_CREATE, ToolManager.ToolMode.DIGITAL_SIGNATURE, ToolManager.ToolMode.FILE_ATTACHMENT_CREATE, ToolManager.ToolMode.FORM_FILL, ToolManager.ToolMode.FORM_CHECKBOX_CREATE, ToolManager.ToolMode.FORM_SIGNATURE_CREATE, ToolManager.ToolMode.FORM_TEXT_FIELD_CREATE, ToolManager.ToolMode.FORM_RADIO_GROUP_CREATE, ToolManager.ToolMode.FORM_COMBO_BOX_CREATE, ToolManager.ToolMode.FORM_LIST_BOX_CREATE, ToolManager.ToolMode.FREE_HIGHLIGHTER, ToolManager.ToolMode.INK_CREATE, ToolManager.ToolMode.INK_ERASER, ToolManager.ToolMode.LINE_CREATE, ToolManager.ToolMode.LINK_ACTION, ToolManager.ToolMode.OVAL_CREATE, ToolManager.ToolMode.PAN, ToolManager.ToolMode.POLYGON_CREATE, ToolManager.ToolMode.POLYLINE_CREATE, ToolManager.ToolMode.PERIMETER_MEASURE_CREATE, ToolManager.ToolMode.RECT_LINK, ToolManager.ToolMode.RECT_CREATE, ToolManager.ToolMode.RECT_REDACTION, ToolManager.ToolMode.RICH_MEDIA, ToolManager.ToolMode.RULER_CREATE, ToolManager.ToolMode.RUBBER_STAMPER, ToolManager.ToolMode.SIGNATURE, ToolManager.ToolMode.SOUND_CREATE, ToolManager.ToolMode.STAMPER, ToolManager.ToolMode.TEXT_CREATE, ToolManager.ToolMode.TEXT_LINK_CREATE, ToolManager.ToolMode.ANNOT_EDIT_RECT_GROUP, ToolManager.ToolMode.TEXT_REDACTION})
                                    .setShowUndoRedo(false);
                            // Turns off sharing, printing, page editing, saving copies, cropping,
                            // reflow and the annotation toolbars, and hides the reflow,
                            // facing-cover, rotation and user-crop view modes.
                            ViewerConfig config = new ViewerConfig.Builder()
                                    .multiTabEnabled(false)
                                    .showShareOption(false)
                                    .showPrintOption(false)
                                    .showEditPagesOption(false)
                                    .thumbnailViewEditingEnabled(false)
                                    .showSaveCopyOption(false)
                                    .showCropOption(false)
                                    .useSupportActionBar(false)
                                    .annotationsListEditingEnabled(false)
                                    .showOpenFileOption(true)
                                    .showOpenUrlOption(true)
                                    .toolManagerBuilder(tm)
                                    .showFormToolbarOption(false)
                                    .showViewLayersToolbarOption(false)
                                    .showCloseTabOption(false)
                                    .showEditMenuOption(false)
                                    .showReflowOption(false)
                                    .showAnnotationToolbarOption(false)
                                    .toolbarTitle("")
                                    .tabletLayoutEnabled(false)
                                    .pageNumberIndicatorPosition(2)
                                    .userBookmarksListEditingMode(6)
                                    .hideViewModeItems(new ViewModePickerDialogFragment.ViewModePickerItems[]{ViewModePickerDialogFragment.ViewModePickerItems.ITEM_ID_REFLOW, ViewModePickerDialogFragment.ViewModePickerItems.ITEM_ID_FACING_COVER, ViewModePickerDialogFragment.ViewModePickerItems.ITEM_ID_ROTATION, ViewModePickerDialogFragment.ViewModePickerItems.ITEM_ID_USERCROP})
                                    .build();
                            SoldeBexActivity.openDownloaded(CatalogBookinfoActivity.this, client, catalogBook.getId(),
                                    catalogBook.getDownloadedFileLocation(), key_string);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (ci.isEPUB()) {

                        // EPUB books open in ReaderActivity. FLAG_ACTIVITY_REORDER_TO_FRONT brings
                        // an existing ReaderActivity in the task to the front instead of starting
                        // another. The book id goes under two extra keys, next to the stored item.
                        Intent shelfIntent = new Intent();
                        shelfIntent.setClass(CatalogBookinfoActivity.this,
                                ReaderActivity.class);
                        shelfIntent.setFlags(
                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        shelfIntent
                                .putExtra(
                                        "com.zendanor.ebindia.android.bookstore.reader.catalog",
                                        catalogBook.getId());
                        shelfIntent.putExtra("app.bookid", catalogBook.getId());
                        shelfIntent.putExtra("app.mybookshelfitem", catalogBook);
                        startActivity(shelfIntent);
                    } else {
                        // Any stored book with status 2 that is neither PDF nor EPUB only gets
                        // this toast.
                        Toast.makeText(CatalogBookinfoActivity.this, CatalogBookinfoActivity.this.getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
                    }

                } else if (ci.getDownloadStatus() == 3 || ci.getDownloadStatus() == 5) {
                    // Statuses 3 and 5 both count as an active download, so repeated clicks do not
                    // queue the book again.
                    Toast.makeText(CatalogBookinfoActivity.this, R.string.book_downloading, Toast.LENGTH_SHORT).show();
                } else {
                    // With no connection only an alert is shown. The download click is still sent
                    // to analytics below in both cases.
                    if (isOnline() == false) {
                        showAlert(getResources()
                                        .getString(
                                                com.zendanor.audioebookreader.R.string.network_not_available),
                                getResources().getString(com.zendanor.audioebookreader.R.string.network));
                    } else {
                        // Click listeners already run on the UI thread, so runOnUiThread executes
                        // this Runnable at once rather than posting it.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // Status 5 is written to storage and to the in-memory copy before
                                // the service starts, so the next click lands in the waiting
                                // branch above. The id is also added to the adapter's static
                                // selection list and map.
                                storage.updateDownloadStatus(catalogBook.getId(), 5, 0, null);

                                catalogBook.setDownloadStatus(5);
                                CatalogRecylerviewAdapter.alselectedbooks.add(catalogBook.getId());
                                CatalogRecylerviewAdapter.mapselectedbook.put(catalogBook.getId(),catalogBook);

                                // The service receives only the book id under "bookId" and has to
                                // look up everything else itself.
                                Intent downloadService = new Intent(CatalogBookinfoActivity.this, BookDownloadService1.class);
                                downloadService.putExtra("bookId", catalogBook.getId());
                                CatalogBookinfoActivity.this.startService(downloadService);
                            }
                        });

                    }
                    // Logged with the intent's copy, whereas the read event above uses the stored
                    // record.
                    analytics.catalogBookClickEvent("CatalogBookInfo", "bookDownloadClick", fab, catalogItem);
                }
            }
        });


    }

    /**
     * Reacts while registered to broadcasts with the "book_detail_activity_download" action. Only
     * a status extra of "2" whose bookid matches this screen's book changes the UI. A missing
     * status extra makes equals throw a NullPointerException, which the catch absorbs like any
     * other failure.
     */
    class BookdDownloadBroadcastReceviver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String status = intent.getStringExtra("status");
                if (status.equals("2") && catalogItem.getId().equals(intent.getStringExtra("bookid"))) {
                    // Uses isAudioBook from the intent's copy to choose the open icon, then
                    // confirms completion with a short snackbar on the coordinator layout.
                    BookDetailActivity.showOpenIcon(fab, catalogItem.isAudioBook());
                    snackbar = Snackbar.make(coordinatorLayout, R.string.book_downloaded, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    String bookId = intent.getStringExtra("bookid");
                    // The stored record is re-read here only for logging its percentage and
                    // status.
                    CatalogItem ci = storage.getCatalogBook(bookId);

                    Log.e("Book_detaqil_activity",
                            "book download status =" + ci.getDownloadPercentage());
                    Log.e("Book_detaqil_activity",
                            "book download status =" + ci.getDownloadStatus());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the static flag in case the activity is destroyed without onStop having cleared
        // it.
        catalog_detail_activity_state = false;
        try {
            // Usually onPause and onStop have already unregistered the receiver, and the catch
            // absorbs the exception from this repeated call.
            unregisterReceiver(downloadReceiver);
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Stops broadcast delivery while the screen is not in the foreground; onResume
            // registers the receiver again.
            unregisterReceiver(downloadReceiver);
        } catch (Exception ex) {

        }
        // Pauses the analytics session here and resumes it in onResume. The null check covers an
        // awsEvents that onCreate never assigned.
        if (awsEvents != null) {
            awsEvents.pauseMobileAnalyticsSession();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the flag again because onStop cleared it when the activity was hidden. Registering
        // again restores the receiver that onPause removed.
        catalog_detail_activity_state = true;
        try {
            registerReceiver(downloadReceiver,
                    new IntentFilter(
                            "book_detail_activity_download"));
        } catch (Exception ex) {

        }
        if (awsEvents != null) {
            awsEvents.resumeMobileAnalyticsSession();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cleared on stop so the flag reads false while the activity is hidden, even though
        // onDestroy may never follow.
        catalog_detail_activity_state = false;
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception ex) {

        }
    }

    /**
     * Shows an alert that cannot be cancelled and closes only through its OK button. The message
     * comes first and the title second in the parameter order.
     */
    public void showAlert(String ControlTextMsg, String ControlTextTitle) {
        AlertDialog localBuilder = new AlertDialog.Builder(
                CatalogBookinfoActivity.this)
                .setIcon(com.zendanor.audioebookreader.R.drawable.ic_dialog_alert)
                .setTitle(ControlTextTitle)
                .setMessage(ControlTextMsg)
                .setPositiveButton(com.zendanor.audioebookreader.R.string.txt_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog
                                        .dismiss();
                            }
                        }).setCancelable(false)
                .show();

        // Runs after show() so the wrap-content size applies to the window that is already on
        // screen.
        doKeepDialog(localBuilder);
    }
}
