/*
 * Displays an EPUB3 book as an ordered list of spreads, each holding one or two spine idrefs, with
 * the page content decrypted and loaded into web views and a page-curl view drawing JPEG
 * screenshots of the pages. createView reads the rendition metadata and calls initView, which
 * builds spreadDataArrayList, hrefMap and smilMap from the spine, then sets up the TOC, bookmarks
 * and settings and starts the first load through calculateWidthHeightAndScale. loadPage(index)
 * shows one spread: it resets audio, timers and the bookmark icon, then loads the left and right
 * or single web view. Once a page has loaded, its SMIL pars drive a shared MediaPlayer and a
 * WordHighlightTimer that highlights words through JavaScript and at the end of the page turns it
 * or starts an auto-flip timer. A background task captures screenshots one page at a time,
 * coordinated with a UI-thread handler through the shared moveNext flag.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.TouchScreen;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bookstore.webservice.download.DiskCacheManager;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.epub3.Controller;
import com.zendanor.client.android.epub3.CurlPage;
import com.zendanor.client.android.epub3.CurlView;
import com.zendanor.client.android.epub3.CustomEpub3WebView;
import com.zendanor.client.android.epub3.DBControllerFactory;
import com.zendanor.client.android.epub3.Epub3TOCAdapter;
import com.zendanor.client.android.epub3.Epub3TOCItem;
import com.zendanor.client.android.epub3.HorizontalListView;
import com.zendanor.epub.nav.vo.Nav;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.Meta;
import com.zendanor.epub.vo.RootFile;
import com.zendanor.epub.vo.Smil;
import com.zendanor.epub.vo.SmilPar;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is the click listener for the export button (see onClick) and also handles toolbar
 * and settings taps through onViewClick; its own onTouch returns false, so it never consumes a
 * touch it is registered for.
 */
public class EPUB3Reader extends ReaderBase implements View.OnClickListener, View.OnTouchListener{

    private static final String APPEND_EXPORT_BOOKMARKS_STRING = "/mysettings/epubbookmarks";

    // Rendition property values
    private static final String AUTO = "auto";
    /**
     * Each string is a rendition metadata value and each _INT is its code in the static map below;
     * initView switches on the literal codes 3 to 7, so any change to these numbers must be
     * matched in those case labels.
     */
    private static final int AUTO_INT = 5;
    private static final String BOTH = "both";
    private static final int BOTH_INT = 7;
    private static final String LANDSCAPE = "landscape";
    private static final int LANDSCAPE_INT = 3;
    private static final String NONE = "none";
    private static final int NONE_INT = 6;
    private static final String PORTRAIT = "portrait";
    private static final int PORTRAIT_INT = 4;
    private static final String PRE_PAGINATED = "pre-paginated";
    private static final int PRE_PAGINATED_INT = 2;
    private static final String REFLOWABLE = "reflowable";
    private static final int REFLOWABLE_INT = 1;

    /**
     * Divider views in the settings popup; removeControls hides them and setAudioAndSwitchControls
     * shows them, together with the volume row and the auto-flip switch.
     */
    private View mFirstView,mSecView;

    private Controller mController;

    /**
     * Reset to false by onConfigurationChanged and otherwise read and written only through the
     * public isDimesnionsCalculated and setDimesnionsCalculated accessors.
     */
    private boolean mDimesnionsCalculated;
    /**
     * True while the left frames show the grey two-page background; loadLeftWebView sets it the
     * first time a two-page spread loads, and loadSingleWebView blanks the left view and turns the
     * frames white again only when it is true.
     */
    private boolean mLeftFrameImageSet;

    /**
     * Page size in pixels, set by setWebviewWidthAndHeight; both stay 0 until that call, and
     * PageProvider.loadBitmap falls back to decoding the raw JPEG while either one is 0.
     */
    private int mWebViewWidth;
    private int mWebViewHeight;
    private MediaPlayer mediaPlayer;
    private EPub epub;
    private String htmlPath;
    private String bookId;
    /**
     * Set by pause, stop and the end of single-word playback; while true, prepared audio does not
     * start and neither page-load listener starts the auto-flip timer.
     */
    private boolean paused;
    /**
     * Starts false, so audio prepared after a page load only starts once the user has pressed play
     * at least once; prepareAsyncMediaPlayer needs it true and paused false.
     */
    private boolean playAudio;
    /**
     * Set by showPlayButton once the current page has nothing left to play; startPlayingAudio then
     * turns the page instead of resuming the player.
     */
    private boolean pageReadCompleted;
    /**
     * Directory holding the full-size screenshots, one file per idref named idref + ".jpg"; the
     * curl view textures and fillScreenshotImageMap both read from here.
     */
    private String tempDirPath;
    /**
     * On two-page spreads this is false while the right page's SMIL still has to run after the
     * left page's, so WordHighlightTimer.onFinish switches to the right page exactly once and then
     * sets it true; single-page spreads set it true at load.
     */
    private boolean smilExecutionCompleted;
    /**
     * Maps idref to the saved JPEG path; an idref already present is skipped by the screenshot
     * task, so pages captured in an earlier session are not captured again.
     */
    private HashMap<String, String> screenshotImageMap;
    /**
     * Holds an entry only for spine items whose manifest item carries a Smil; its size decides in
     * initView whether the play control and MediaPlayer exist at all.
     */
    private HashMap<String, Smil> smilMap;

    // Epub3 Path
    private static String baseUrl;

    /**
     * Key is the spread index as a decimal string, value is the selection id returned by manager;
     * loadPage, the bookmark button and the bookmark list all look entries up by
     * String.valueOf(pageIndex).
     */
    private HashMap<String, Integer> bookmarkMap;
    /**
     * Maps each idref to the title shown for it in the TOC; bookmark list items reuse these
     * titles, so prepareToc must have run before bookmarks are built.
     */
    private HashMap<String, String> pageNumberMap;

    /**
     * One cursor into the current page's pars shared by executeSmil, findSmilElementAndPlay,
     * checkSmilAndPlayAudio and the highlight timer; checkSmilAndPlayAudio steps back after
     * peeking, so the timer's next call to next() returns the same par whose audio is being
     * prepared.
     */
    private ListIterator<SmilPar> smilParIterator;
    private WordHighlightTimer timer;
    /**
     * Clip end in milliseconds of the highlighted word; onTick moves to the next par once the
     * player position reaches it, and because reset sets it to 0 the first tick after a reset
     * advances at once.
     */
    private long previousWordClipEnd;
    private long tempClipEnd;
    /**
     * Element id of the word currently highlighted; its CSS class is removed before the next word
     * is highlighted.
     */
    private String previousWordId;
    /**
     * Audio file of the current clip; when the next par names a different file the player has to
     * be reset and prepared again instead of just continuing.
     */
    private String previousMediaSrc;

    /**
     * Opened per book in initView under EPUB3_PREFERENCES + bookId, so auto flip, volume,
     * brightness and last page are remembered separately for each book.
     */
    private SharedPreferences epub3Preferences;
    private SharedPreferences.Editor preferencesEditor;

    private Account account;
    public AWSEvents awsEvents;
    /**
     * Decides whether the bookmark button adds or removes a bookmark; loadPage clears it and sets
     * it again when bookmarkMap holds the new spread.
     */
    private boolean bookmarked;
    private Display display;
    /**
     * Smil of the current spread's left page, or null on single-page spreads, where rightSmil
     * holds the only page's Smil.
     */
    private Smil leftSmil;
    private Smil rightSmil;
    private String mBookTitle;
    private Button mExportButton;
    private GestureDetector mGestureDetector;
    /**
     * Raw rendition values copied from the metadata in createView; each stays null when the book
     * does not declare it, and initView then keeps the defaults.
     */
    private String mRenditionLayout;
    private String mRenditionOrientation;
    private String mRenditionSpread;
    private Security mSecurity;
    private MyGestureDetector mSimpleGestureDetector;
    private boolean mTocVisibility;
    CustomEpub3WebView mWebViewRight;
    private boolean progressBarDisabled;
    GoogleVersionPreferences touchPreferences;
    AppnameReaderAnalytics readerAnalytics;
    private TouchScreen touchScreen;
    private View viewMode;
    /**
     * Volume on a 0 to 99 scale; the seek bar's 100 is lowered to 99 because the logarithmic
     * mapping divides by log(100 - volume).
     */
    int volumeLevel;
    /**
     * The web view whose words are being highlighted; executeSmil, startAudioForSelectedWord and
     * single-word playback switch it between the left and right views.
     */
    private CustomEpub3WebView webView;

    private final String MEDIA_DURATION = "media:duration";
    /**
     * Set in createView when any metadata property is media:duration; it decides whether audio and
     * auto-flip controls are shown and allows the auto-flip timer after a page without audio.
     */
    private boolean isBookHavingSmil = false;
    private final String EPUB3_READER_TAG = "EPUB3 Reader";
    private final String RENDITION_LAYOUT = "rendition:layout";
    private final String RENDITION_ORIENTATION = "rendition:orientation";
    private final String RENDITION_SPREAD = "rendition:spread";
    private final String FILE_PREFIX = "file://";

    private int orientation;
    LinearLayout bookLayout;
    // Loading dialog
    private RelativeLayout progressLayout;
    /**
     * The page index used everywhere (curl view, TOC position, bookmarks, preferences) is an index
     * into this list; each entry holds one idref or a left and right idref.
     */
    public ArrayList<String[]> spreadDataArrayList;
    /**
     * Built once in initView from the manifest so page loads look up hrefs without scanning the
     * manifest again.
     */
    private HashMap<String,String> hrefMap;
    /**
     * Defaults to two-page mode; initView may switch it off from the rendition spread value, and
     * it also picks the layout in loadPage, setWebviewWidthAndHeight, the curl view mode and the
     * page textures.
     */
    private boolean spread = true;
    /**
     * Filled by the static block below; initView uses it to turn rendition strings into the codes
     * its switch statements test.
     */
    private static HashMap<String,Integer> map = new HashMap<String,Integer>();

    static {
        map.put(REFLOWABLE, REFLOWABLE_INT);
        map.put(PRE_PAGINATED, PRE_PAGINATED_INT);
        map.put(LANDSCAPE, LANDSCAPE_INT);
        map.put(PORTRAIT, PORTRAIT_INT);
        map.put(AUTO, AUTO_INT);
        map.put(NONE, NONE_INT);
        map.put(BOTH, BOTH_INT);
    }

    private Point size;

    private CurlView mCurlView;

    /**
     * Index of the spread on screen; navigation methods update it before calling loadPage, and
     * onStop saves it as the last read page.
     */
    private int pageIndex = 0;
    // Epub3 Reader Top Layout
    private RelativeLayout mTocLayout;
    private Epub3TOCAdapter bookmarksAdapter;
    private Epub3TOCAdapter tocAdapter;
    private PopupWindow settingsWindow,bookmarsWindow;
    private ImageView bookmarkListImageView,settingsImageView,bookmarkImageView;
    private ListView bookmarksListView;
    private HorizontalListView mTocListView;
    private TextView bookTitleTextView;
    Epub3MainLayout mainLayout;
    // Controls Layout
    private LinearLayout mLayout;
    private Switch pageAutoFlipSwitch;
    private SeekBar volumeSeekBar;
    private ImageView volumeMute,volumeFull;
    private ImageView brightnessLow,brightnessMedium,brightnessHigh;

    private ImageView playImageView,pauseImageView,stopImage;

    private RelativeLayout btnLeftRight,pagePlayRelativeLayout;
    private FrameLayout left,right;

    // Flag to enable and disable Page Auto Flip
    private boolean pageAutoFlip;

    /**
     * A new Timer is created for every countdown and the previous one cancelled first, so at most
     * one auto flip is pending from this field.
     */
    private Timer pageAutoFlipTimer;

    CustomEpub3WebView mWebViewLeft;
    private CaptureScreenshotsAsyncTask captureScreenshotsAsyncTask;
    /**
     * Handshake between the screenshot task and the UI thread: the task clears it before posting a
     * capture and waits until captureAndSaveImage sets it again, so the screenshot web view loads
     * one page at a time.
     */
    private boolean moveNext=true;

    /**
     * Set in onDestroy; page loads that finish afterwards are not captured and the background task
     * stops posting new captures.
     */
    private boolean stopScreenShots=false;
    private final String COMPLETE_PATH = "complete_path";
    private final String MAP_KEY = "map_key";
    private final String JPEG_EXT =".jpg";
    /**
     * Appended to baseUrl, so screenshots sit in a temp folder next to the book's content files.
     */
    private String TEMP_DIR = "/temp/";

    private DiskCacheManager diskCacheManager;
    private final String EPUB3_PREFERENCES = "Epub3Preferences";
    private final String PREFS_PAGE_AUTO_FLIP = "PageAutoFlip";
    private final String PREFS_VOLUME = "Volume";
    private final String PREFS_BRIGHTNESS = "Brightness";
    /**
     * Levels 1 to 3 map to window brightness 0.5, 0.75 and 1.0 in setBrightness.
     */
    private final int BRIGHTNESS_LOW = 1;
    private final int BRIGHTNESS_MEDIUM = 2;
    private final int BRIGHTNESS_HIGH = 3;
    /**
     * Written only in onStop and read in initView to reopen the book at that spread; loadPage
     * separately writes the index under the key "Currentpage".
     */
    private final String PREFS_LAST_READ_PAGE = "LastReadPage";

    private int brightnessLevel;
    /**
     * Passed to setInitialScale for every web view load; it stays 1 until setWebviewWidthAndHeight
     * stores the measured scale.
     */
    private int initScale = 1;

    /**
     * Loads the current spread's first page into the hidden screenshot web view, and only when
     * that load finishes shows the spread with loadPage and starts a new screenshot task. It is
     * called at the end of initView and again after a configuration change, and needs
     * spreadDataArrayList to hold pageIndex, or get throws. The listener set here is replaced as
     * soon as captureScreenshotsHandler reuses the same view for captures.
     */
    private void calculateWidthHeightAndScale() {
        String[] idRefs = spreadDataArrayList.get(pageIndex);
        // Load left page
        String completePath = htmlPath + getHref(idRefs[0]);

        // This local variable shadows the field of the same name, so the field keeps pointing at
        // the visible left page view.
        CustomEpub3WebView mWebViewLeft = (CustomEpub3WebView) findViewById(R.id.web_view_screenshot);
        mWebViewLeft.setOnPageLoadListener(new CustomEpub3WebView.OnPageLoadListener() {

            @Override
            public void onPageLoadStart() {
            }

            @Override
            public void onPageLoadFinish(CustomEpub3WebView customEpub3WebView) {

                loadPage(pageIndex);
                captureScreenshotsAsyncTask = new CaptureScreenshotsAsyncTask();
                captureScreenshotsAsyncTask.execute();
            }
        });
        setWebView(mWebViewLeft, completePath);
    }

    // Simulates a right-to-left drag on the curl view to turn to the next page
    private Handler nextPageTurnHandler = new Handler() {
        public void handleMessage(Message message) {
            // Builds a synthetic drag: DOWN 20 px inside the right edge at mid-height, MOVE events
            // every 10 px leftwards, then UP. For a curl view from 0 to 1000 that is DOWN at 980,
            // 96 MOVEs at 980 down to 30, and UP at 20.
            int xStart = mCurlView.getRight() - 20;
            int yStart = mCurlView.getTop() + mCurlView.getHeight() / 2;
            int xEnd = mCurlView.getLeft() + 20;

            long downTime = SystemClock.uptimeMillis();
            // Every event carries the same downTime and an eventTime 10 s later; only the x
            // positions change along the drag.
            long eventTime = SystemClock.uptimeMillis() + 10000;

            MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, xStart, yStart, 0);
            mCurlView.dispatchTouchEvent(motionEvent);
            int step = 10;
            int tempX = xStart;
            while (tempX > xEnd) {

                MotionEvent motionEvent1 = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, tempX, yStart, 0);
                mCurlView.dispatchTouchEvent(motionEvent1);
                tempX = tempX - step;

            }
            MotionEvent motionEventLast = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, tempX, yStart, 0);
            mCurlView.dispatchTouchEvent(motionEventLast);

        }
    };

    // Simulates a left-to-right drag on the curl view to turn to the previous page
    private Handler previousPageTurnHandler = new Handler() {
        public void handleMessage(Message message) {
            // Mirror of the forward drag, from 20 px inside the left edge towards the right. For a
            // view from 0 to 1000 it sends DOWN at 20, MOVEs at 20 up to 970, and UP at 980.
            int xStart = mCurlView.getLeft() + 20;
            int yStart = mCurlView.getTop() + mCurlView.getHeight() / 2;
            int xEnd = mCurlView.getRight() - 20;
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis() + 10000;

            MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, xStart, yStart, 0);
            mCurlView.dispatchTouchEvent(motionEvent);
            int step = 10;
            int tempX = xStart;
            while (tempX < xEnd) {
                MotionEvent motionEvent1 = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, tempX, yStart, 0);
                mCurlView.dispatchTouchEvent(motionEvent1);
                tempX = tempX + step;

            }
            MotionEvent motionEventLast = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, tempX, yStart, 0);
            mCurlView.dispatchTouchEvent(motionEventLast);

        }
    };



    /**
     * Runs on the main thread because the Handler is created during activity construction; each
     * message sizes the screenshot view to the measured page, installs a listener that captures
     * the page once loaded, and loads the decrypted page named in the bundle.
     */
    private Handler captureScreenshotsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            final String mapKey = bundle.getString(MAP_KEY);
            String completePath = bundle.getString(COMPLETE_PATH);
            try {
                // Sizing the view to mWebViewWidth by mWebViewHeight makes every screenshot match
                // the page size used by the visible web views and the curl textures.
                FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(mWebViewWidth, mWebViewHeight);

                CustomEpub3WebView screenshotWebView = (CustomEpub3WebView) findViewById(R.id.web_view_screenshot);
                screenshotWebView.setLayoutParams(webViewParams);

                screenshotWebView.setOnPageLoadListener(new CustomEpub3WebView.OnPageLoadListener() {

                    @Override
                    public void onPageLoadStart() {
                        Log.d("KEY", "ON START  " + mapKey);
                    }

                    @Override
                    public void onPageLoadFinish(CustomEpub3WebView customEpub3WebView) {
                        if (!stopScreenShots) {
                            captureAndSaveImage(customEpub3WebView, mapKey);
                        }
                        Log.d("KEY", "ON FINISH  " + mapKey);
                    }
                });

                setWebView(screenshotWebView, completePath);


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Walks every idref of every spread in order and posts one capture request at a time to
     * captureScreenshotsHandler, skipping idrefs that already have a screenshot. It runs on a
     * background thread, so all view work is handed to the handler.
     */
    private class CaptureScreenshotsAsyncTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {

            // Creates the temp folder first so captureAndSaveImage can write into it; a failure is
            // only logged and the task carries on.
            checkAndCreateTempDir();

            // Recreated on each run and refilled from the JPEGs already on disk, so only pages
            // without a file get captured.
            screenshotImageMap = new HashMap<String, String>();

            diskCacheManager = DiskCacheManager.getInstance(EPUB3Reader.this);
            fillScreenshotImageMap();

            for (String[] idRefs : spreadDataArrayList) {
                for (String idRef : idRefs) {

                    String completePath = htmlPath + getHref(idRef);

                    Bundle bundle;
                    // Idrefs that already have a screenshot fall through here without any wait; a
                    // cancelled task returns at the next idref through the branch below.
                    if (!isCancelled() && screenshotImageMap.get(idRef) == null) {
                        try {
                            // Waits 2 s before each check. If the previous capture is still
                            // pending, it keeps waiting in 1 s steps until that capture ends or
                            // the task is stopped.
                            Thread.sleep(2000);

                            while (!moveNext && !stopScreenShots && !isCancelled()) {
                                Thread.sleep(1000);
                            }

                            // If the wait ended because screenshots were stopped, this idref is
                            // skipped after another second and the loop moves on.
                            if (moveNext && !stopScreenShots) {
                                bundle = new Bundle();
                                bundle.putString(COMPLETE_PATH, completePath);
                                bundle.putString(MAP_KEY, idRef);

                                Message msg = new Message();
                                msg.setData(bundle);
                                // Cleared before sending so the next iteration waits until this
                                // capture has finished.
                                moveNext = false;
                                captureScreenshotsHandler.sendMessage(msg);
                            } else {
                                Thread.sleep(1000);
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (isCancelled()) {
                        Log.d("KEY", "Async task cancelled");
                        return null;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Takes the drawing cache of the loaded screenshot view, stores a 100x100 thumbnail in the
     * disk cache under bookId + key if none is there, and writes the full bitmap as JPEG quality
     * 90 to tempDirPath + key + ".jpg". The key bookId + idref is the image path prepareToc gives
     * TOC items, so notifying tocAdapter lets thumbnails appear as pages are captured. The finally
     * block sets moveNext even after a failure or a null bitmap, so the background task moves on
     * to the next page.
     */
    private void captureAndSaveImage(CustomEpub3WebView customEpub3WebView, final String key) {

        try{
            customEpub3WebView.clearCache(true);
            customEpub3WebView.buildDrawingCache();
            customEpub3WebView.setDrawingCacheEnabled(true);

            Log.i(EPUB3_READER_TAG, "captureAndSaveImage() : view.getUrl() : "+customEpub3WebView.getUrl());

            Bitmap bitmap = customEpub3WebView.getDrawingCache(true);

            if(bitmap != null){
                // Save icon to disk cache
                if(diskCacheManager.getBitmapFromDiskCache(bookId+key)==null){
                    diskCacheManager.addBitmapToDiskCache(bookId+key,Bitmap.createScaledBitmap(bitmap, 100, 100, false),Bitmap.CompressFormat.JPEG);
                }

                String iconPath = tempDirPath + key + JPEG_EXT;
                Log.d("KEY", key+"   "+iconPath);
                FileOutputStream out = new FileOutputStream(iconPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();

                // This is done to get the next job done
                moveNext = true;

                screenshotImageMap.put(key, iconPath);

                for(String name:screenshotImageMap.keySet()){
                    Log.d("NAME  - ",name);
                }

                Log.d("NAME  - ","-----------------");

                tocAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            moveNext = true;
        }
    }

    /**
     * Returns true only for a non-null Smil whose first par has an audio src; later pars are not
     * checked, and a Smil with no pars gives false.
     */
    private boolean checkSmilNotNullAndHasAudio(final Smil leftSmil) {
        if(leftSmil == null){
            return false;
        }

        List<SmilPar> pars = leftSmil.getPars();
        if(pars != null && pars.size() >0){
            ListIterator<SmilPar> iterator = pars.listIterator();
            if(iterator.hasNext() && iterator.next().getSmilAudio().getSrc() != null){
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the reader after createView has read the rendition metadata. Order matters:
     * preferences first because later steps read them, the spread list before the TOC and
     * bookmarks that index into it, prepareToc before bookmarks because bookmark titles come from
     * pageNumberMap, and calculateWidthHeightAndScale last because it triggers the first page
     * load. Any exception after the rendition handling is logged and the remaining setup is
     * skipped.
     */
    private void initView() {
        Log.d("KEY", "Initview called");
        // Setup Preferences
        epub3Preferences = getSharedPreferences(EPUB3_PREFERENCES+bookId , MODE_PRIVATE);
        preferencesEditor = epub3Preferences.edit();


        bookTitleTextView = (TextView) findViewById(R.id.epub3_reader_book_title);
        bookTitleTextView.setText(mBookTitle);

        playImageView = (ImageView) findViewById(R.id.epub3_reader_play);
        pauseImageView = (ImageView) findViewById(R.id.epub3_reader_pause);
        stopImage = (ImageView) findViewById(R.id.epub3_reader_stop);
        bookmarkImageView = (ImageView) findViewById(R.id.epub3_reader_bookmark);
        settingsImageView = (ImageView) findViewById(R.id.epub3_reader_settings);
        bookmarkListImageView = (ImageView) findViewById(R.id.epub3_reader_bookmark_list);
        btnLeftRight = (RelativeLayout) findViewById(R.id.btn_left_right);

        mCurlView = (CurlView) findViewById(R.id.curl_view);
        // The curl view takes its page count and textures from PageProvider and its one- or
        // two-page mode from SizeChangedObserver, both inner classes reading this activity's
        // state.
        mCurlView.setPageProvider(new PageProvider());
        mCurlView.setSizeChangedObserver(new SizeChangedObserver());
        mCurlView.setEpub3Reader(this);
        mCurlView.setBackgroundColor(Color.WHITE);
        mCurlView.setAllowLastPageCurl(false);

        final View parentView = (View) mCurlView.getParent();

        int orient=-1;
        int spreadValue = -1;
        int layout = -1;
        // Rendition values must be among the seven keys of map; any other non-null value makes get
        // return null, and unboxing it throws before the try block below.
        if(mRenditionLayout!=null)layout = map.get(mRenditionLayout);
        if(mRenditionOrientation!=null)orient = map.get(mRenditionOrientation);
        // Code 3 requests sensor landscape and 4 sensor portrait; auto, any other code or an
        // absent value leaves the orientation alone.
        switch(orient){
        case 3 : setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);break;
        case 4:  setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); break;
        default :break;
        }

        if(mRenditionSpread!=null)spreadValue = map.get(mRenditionSpread);
        // Spread codes: 3 and 4 keep two-page mode only if the requested orientation already
        // matches, 5 and 7 turn it on, 6 turns it off, and an absent value keeps the default true.
        // Example: orientation "portrait" with spread "landscape" first requests sensor portrait,
        // so case 3 sets spread false.
        switch(spreadValue){
        // Spread stays on only when the requested orientation at this point is landscape or
        // sensor landscape, or portrait or sensor portrait in the next case.
        case 3 : if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
            spread = true;
        }
        else
            spread = false;
        break;
        case 4: if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
            spread = true;
        }
        else
            spread = false;
        break;
        case 5 :spread = true;  break;
        case 6 :spread = false;  break;
        case 7 :spread = true;  break;
        default :break;
        }
        try {
            baseUrl = manager.getCacheDirectory()+File.separatorChar+((RootFile) epub.getRootFiles().get(0)).getFullPath();
            baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf('/'));
            htmlPath = "file://"+baseUrl+File.separatorChar;
            tempDirPath = baseUrl + TEMP_DIR;
            List<Itemref> itemRefs = epub.getContent().getSpine().getItemrefs();

            Iterator<Itemref> itemRefIterator = itemRefs.iterator();
            spreadDataArrayList = new ArrayList<String[]>();
            hrefMap = new HashMap<String, String>();
            smilMap = new HashMap<String, Smil>();

            String leftChapter;
            Smil leftSmil;
            // The first spine item always gets a spread of its own; with spread on, the rest are
            // paired, so spine a, b, c, d gives [a], [b, c], [d], and with spread off [a], [b],
            // [c], [d].
            if(itemRefIterator.hasNext()){
                leftChapter = itemRefIterator.next().getIdref();
                spreadDataArrayList.add(new String[]{leftChapter});
                hrefMap.put(leftChapter, getHrefForMap(leftChapter));

                /**
                 * Adding leftSmil HashMap<idref, Smil>
                 */
                leftSmil = getSmilForMap(leftChapter);
                if(leftSmil != null){
                    smilMap.put(leftChapter, leftSmil);
                }
            }

            String rightChapter;
            Smil rightSmil;
            if(spread){
                while (itemRefIterator.hasNext()) {
                    leftChapter = itemRefIterator.next().getIdref();
                    // When the spine runs out after a left item, that item becomes a single-page
                    // spread at the end of the list.
                    rightChapter = itemRefIterator.hasNext() ? itemRefIterator.next().getIdref() : null;
                    if (leftChapter != null && rightChapter != null){
                        spreadDataArrayList.add(new String[]{leftChapter,rightChapter});

                        hrefMap.put(leftChapter, getHrefForMap(leftChapter));
                        hrefMap.put(rightChapter, getHrefForMap(rightChapter));

                        /**
                         * Adding leftSmil HashMap<idref, Smil>
                         */
                        leftSmil = getSmilForMap(leftChapter);
                        if(leftSmil != null){
                            smilMap.put(leftChapter, leftSmil);
                        }

                        /**
                         * Adding rightSmil to HashMap<idref, Smil>
                         */
                        rightSmil = getSmilForMap(rightChapter);
                        if(rightSmil != null){
                            smilMap.put(rightChapter, rightSmil);
                        }
                    }
                    else{
                        if (leftChapter != null){
                            spreadDataArrayList.add(new String[]{leftChapter});
                            hrefMap.put(leftChapter, getHrefForMap(leftChapter));

                            /**
                             * Adding leftSmil HashMap<idref, Smil>
                             */
                            leftSmil = getSmilForMap(leftChapter);
                            if(leftSmil != null){
                                smilMap.put(leftChapter, leftSmil);
                            }
                        }
                    }
                }
            }else{
                while (itemRefIterator.hasNext()) {
                    leftChapter = itemRefIterator.next().getIdref();

                    if (leftChapter != null){
                        spreadDataArrayList.add(new String[]{leftChapter});
                        hrefMap.put(leftChapter, getHrefForMap(leftChapter));

                        /**
                         * Adding leftSmil HashMap<idref, Smil>
                         */
                        leftSmil = getSmilForMap(leftChapter);
                        if(leftSmil != null){
                            smilMap.put(leftChapter, leftSmil);
                        }
                    }
                }
            }

            /**
             * Make Play visible on Toolbar only if the book has at-least one smil
             */
            if(smilMap.size() >0){
                playImageView.setVisibility(View.VISIBLE);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to call the completion listener; reset returns the player to idle for
                        // the next page.
                        mediaPlayer.reset();
                        return true;
                    }
                });
            }
            // Epub3 Reader Toc Layout
            mTocLayout = (RelativeLayout) findViewById(R.id.toc_layout);

            // Set Up TOC
            prepareToc();

            setBookmarksPopupWindow();

            // Reopens the book at the spread saved in onStop, 0 for a first opening; the curl view
            // is moved to the same index so its textures match.
            pageIndex = epub3Preferences.getInt(PREFS_LAST_READ_PAGE, 0);
            mCurlView.setCurrentIndex(pageIndex);

            pagePlayRelativeLayout = (RelativeLayout) findViewById(R.id.page_play_restart_layout);
            // Touching the restart overlay only hides it and consumes the touch, so it does not
            // reach the page underneath.
            pagePlayRelativeLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    pagePlayRelativeLayout.setVisibility(View.GONE);
                    return true;
                }
            });
            ImageView pagePlayRestartImageView = (ImageView) findViewById(R.id.page_play_restart_image_view);
            pagePlayRestartImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pagePlayRelativeLayout.setVisibility(View.GONE);
                    startPlayingAudio();
                }
            });
            // Page Flip
            left = (FrameLayout) findViewById(R.id.epub3_reader_left);
            right = (FrameLayout) findViewById(R.id.epub3_reader_right);
            left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    previousPage();
                    clickEvents("pageFlipChange", null, null);
                }
            });
            right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    nextPage();
                    clickEvents("pageFlipChange", null, null);
                }
            });

            setSettingsPopupWindow();

            bookLayout = (LinearLayout) findViewById(R.id.epub3_book);

            mainLayout = (Epub3MainLayout) findViewById(R.id.epub3_book_main);

            mSimpleGestureDetector = new MyGestureDetector();
            // Built with the one-argument constructor from the listener alone, so the detector
            // binds to the current thread's looper.
            mGestureDetector = new GestureDetector(mSimpleGestureDetector);
            // Expand the touch area of the main layout through its parent
            mainLayout.post(new Runnable() {

                public void run() {
                    Rect rect = new Rect();
                    mainLayout.getHitRect(rect);

                    rect.right = rect.right - 300;
                    rect.left = rect.left + 300;
                    rect.bottom = rect.bottom + 300;
                    rect.top = rect.top - 300;
                    parentView.setTouchDelegate(new TouchDelegate(rect, mainLayout));
                }
            });

            mainLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Every touch on the main layout is passed on to the curl view, which makes
                    // the page-curl follow the finger.
                    mCurlView.dispatchTouchEvent(event);

                    int action = event.getAction();
                    int maskedAction = action & MotionEvent.ACTION_MASK;

                    switch(maskedAction){
                    case MotionEvent.ACTION_DOWN:
                        // On DOWN the web views are hidden so the curl view's screenshot textures
                        // show; on UP they come back only on the last spread, and for other
                        // spreads the page-load listeners show them again when the new page
                        // finishes loading.
                        bookLayout.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (spreadDataArrayList.size() == (pageIndex + 1))
                            bookLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                    return true;
                }
            });


            calculateWidthHeightAndScale();

        } catch (Exception e) {
            e.printStackTrace();
            Log.i(EPUB3_READER_TAG, "e.get : "+e.getMessage());
        }
    }



    @Override
    public void setBrightness(int brightnessLevel) {

        Log.i(EPUB3_READER_TAG, "setBrightness() : brightnessLevel : "+brightnessLevel);

        float level;

        switch (brightnessLevel) {
        case 3:
            level = 1f;
            brightnessLow.setImageResource(R.drawable.brightness_1_inactive);
            brightnessMedium.setImageResource(R.drawable.brightness_2_inactive);
            brightnessMedium.setContentDescription("Brightness is "+brightnessLevel);
            brightnessHigh.setImageResource(R.drawable.brightness_3);
            break;
        case 2:
            level = 0.75f;
            brightnessLow.setImageResource(R.drawable.brightness_1_inactive);
            brightnessMedium.setImageResource(R.drawable.brightness_2);
            brightnessMedium.setContentDescription("Brightness is "+brightnessLevel);
            brightnessHigh.setImageResource(R.drawable.brightness_3_inactive);
            break;
        case 1:
            level = 0.5f;
            brightnessLow.setImageResource(R.drawable.brightness_1);
            brightnessMedium.setImageResource(R.drawable.brightness_2_inactive);
            brightnessMedium.setContentDescription("Brightness is "+brightnessLevel);
            brightnessHigh.setImageResource(R.drawable.brightness_3_inactive);
            break;
        default:
            level = 0;
            break;
        }

        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.screenBrightness = level;
        w.setAttributes(lp);
    }

    /**
     * Logarithmic volume curve: 1 - log(100 - v) / log(100). Examples: 0 gives 0, 50 gives about
     * 0.15, 90 gives 0.5, 99 gives 1. Callers keep v at 99 or below, since 100 would take the log
     * of 0.
     */
    private void setMediaVolume(int volume){
        if(mediaPlayer != null){
            float volumeFloat = (float) (1 - (Math.log(100-volume) / Math
                    .log(100)));

            mediaPlayer.setVolume(volumeFloat, volumeFloat);
        }
    }

    /**
     * Marks the page as read, replaces any pending countdown and schedules one run of
     * PageAutoFlipTimer after 10 s, which then animates the turn to the next spread. Each call
     * creates a new Timer, so cancelling the old one first keeps a single flip pending.
     */
    private void startPageAutoFlipTimer(){

        Log.d(EPUB3_READER_TAG, "startPageAutoFlipTimer() : Starting timer ...");
        //show Play Button
        showPlayButton();

        if(pageAutoFlipTimer != null){
            pageAutoFlipTimer.cancel();
            pageAutoFlipTimer.purge();
        }

        pageAutoFlipTimer = new Timer();
        PageAutoFlipTimer pageAutoFlipTimerTask = new PageAutoFlipTimer();
        pageAutoFlipTimer.schedule(pageAutoFlipTimerTask, 10000);
    }

    /**
     * Makes no view visible: it sets pageReadCompleted so the next play tap turns the page, and
     * hides the restart overlay and the pause button.
     */
    private void showPlayButton(){
        pageReadCompleted = true;
        pagePlayRelativeLayout.setVisibility(View.GONE);
        pauseImageView.setVisibility(View.GONE);
    }


    private void showStopButton(){
        stopImage.setVisibility(View.VISIBLE);
    }

    private void hidePlayPauseAndAutoFlipButton(){
        playImageView.setVisibility(View.GONE);
        pauseImageView.setVisibility(View.GONE);
        pageAutoFlipSwitch.setVisibility(View.GONE);
    }

    public boolean isSpread() {
        return spread;
    }

    public void setSpread(boolean spread) {
        this.spread = spread;
    }

    /**
     * Reads the map built in initView; idrefs that are not in any spread give null.
     */
    private String getHref(String idValue) {
        return hrefMap.get(idValue);
    }

    /**
     * Linear, case-insensitive scan of the manifest; the first matching item wins and null means
     * no match. It runs once per spine item while building spreads.
     */
    private String getHrefForMap(String idValue) {
        List<Item> items = epub.getContent().getManifest().getItems();
        for (Item item : items) {
            if(item.getId().equalsIgnoreCase(idValue)){
                return item.getHref();
            }
        }
        return null;
    }

    /**
     * Same scan as getHrefForMap but returning the item's Smil, which may itself be null.
     */
    private Smil getSmilForMap(String id) {
        List<Item> items = epub.getContent().getManifest().getItems();
        for (Item item : items) {
            if(item.getId().equalsIgnoreCase(id)){
                return item.getSmil();
            }
        }
        return null;
    }

    private Smil getSmil(String idValue) {
        return smilMap.get(idValue);
    }

    /**
     * Shows the spread at the given index, which must be within spreadDataArrayList. It stops
     * everything tied to the old spread first (auto-flip timer, highlight timer, player), clears
     * the bookmark icon and closes the TOC, then picks the layout and loads the web views. Audio
     * for the new page starts from the page-load listeners, not from here.
     */
    public void loadPage(final int currentGlobalPageIndex) {

        preferencesEditor.putInt("Currentpage", currentGlobalPageIndex);
        preferencesEditor.commit();

        smilExecutionCompleted = false;
        pageReadCompleted = false;

        if(pageAutoFlipTimer != null){
            pageAutoFlipTimer.cancel();
            pageAutoFlipTimer.purge();
        }
        resetHighlightValues();
        if(mediaPlayer != null){
            // Reset puts the player back to idle, which setDataSource needs before the new page's
            // audio can be set.
            mediaPlayer.reset();
        }
        //Reset bookmarked indicator
        bookmarked = false;
        bookmarkImageView.setImageResource(R.drawable.epub3_bookmark);

        mTocVisibility = false;
        mTocLayout.setVisibility(View.GONE);

        tocAdapter.setCurrentPageIndex(currentGlobalPageIndex);
        tocAdapter.notifyDataSetChanged();

        String[] idRefs = spreadDataArrayList.get(currentGlobalPageIndex);

        // Load left page
        if(spread){
            // Two-page spread: both views load and SMIL playback starts from the right view's load
            // listener. A one-page spread in spread mode, such as the cover or an odd last page,
            // takes the single-view path with its Smil as rightSmil.
            if(idRefs.length != 1){
                leftSmil = getSmil(idRefs[0]);
                rightSmil = getSmil(idRefs[1]);
                loadLeftWebView(idRefs[0]);
                loadRightWebView(idRefs[1]);
            }else{
                leftSmil = null;
                rightSmil = getSmil(idRefs[0]);
                // True on single pages so WordHighlightTimer.onFinish does not run the same page's
                // SMIL again as a right page.
                smilExecutionCompleted = true;
                loadSingleWebView(idRefs[0]);
            }
        }else{
            // In single-page mode both left frames are collapsed to 0x0, so the right frame
            // carries the whole page.
            FrameLayout frameLayoutLeft = (FrameLayout) findViewById(R.id.left_frame);
            LinearLayout.LayoutParams frameLayoutLeftParams = new LinearLayout.LayoutParams(0,0);
            frameLayoutLeft.setLayoutParams(frameLayoutLeftParams);

            FrameLayout frameLayoutLeftCurl = (FrameLayout) findViewById(R.id.left_frame_curl);
            frameLayoutLeftCurl.setLayoutParams(frameLayoutLeftParams);

            leftSmil = null;
            rightSmil = getSmil(idRefs[0]);
            smilExecutionCompleted = true;
            loadSingleWebView(idRefs[0]);
        }

        // Changing bookmark if bookmarked page
        if(bookmarkMap.containsKey(Integer.toString(currentGlobalPageIndex))){
            bookmarked = true;
            bookmarkImageView.setImageResource(R.drawable.epub3_bookmark_selected);
        }
    }

    /**
     * Loads the left page of a two-page spread; its listener only manages loading state and
     * visibility, because the choice of what to play for the spread is made by the right view's
     * listener.
     */
    private void loadLeftWebView(String idRef) {

        // The grey background is applied once per run of two-page spreads; loadSingleWebView
        // resets the flag when a single page follows.
        if(!mLeftFrameImageSet){
            FrameLayout frameLayoutLeft = (FrameLayout) findViewById(R.id.left_frame);
            frameLayoutLeft.setBackgroundColor(Color.parseColor("#dbdbdb"));
            FrameLayout frameLayoutLeftCurl = (FrameLayout) findViewById(R.id.left_frame_curl);
            frameLayoutLeftCurl.setBackgroundColor(Color.parseColor("#dbdbdb"));
            mLeftFrameImageSet = true;
        }

        mWebViewLeft = (CustomEpub3WebView) findViewById(R.id.web_view_left);

        // setOnLongClickListener makes a view long-clickable again, so setLongClickable(false) has
        // to come after it to take effect.
        mWebViewLeft.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        mWebViewLeft.setLongClickable(false);

        mWebViewLeft.setOnPageLoadListener(new CustomEpub3WebView.OnPageLoadListener() {

            @Override
            public void onPageLoadStart() {
                mCurlView.setPageLoading(true);
            }

            @Override
            public void onPageLoadFinish(CustomEpub3WebView customEpub3WebView) {
                // The loading overlay shown in createView is hidden at the first page load to
                // finish, and the flag keeps later loads from touching it.
                if(!progressBarDisabled){
                    progressBarDisabled = true;
                    progressLayout.setVisibility(View.GONE);
                }

                LinearLayout linearLayout = (LinearLayout) EPUB3Reader.this.findViewById(R.id.epub3_book);
                linearLayout.setVisibility(View.VISIBLE);

                mCurlView.setPageLoading(false);
            }
        });

        String completePath = htmlPath + getHref(idRef);
        setWebView(mWebViewLeft, completePath);
    }

    /**
     * Loads the right page and, once it has loaded, picks what runs next: the left page's SMIL if
     * it has audio (the right page follows from WordHighlightTimer.onFinish), else the right
     * page's SMIL, else an auto-flip countdown for a SMIL book with auto flip on and not paused,
     * else the read state.
     */
    private void loadRightWebView(String idRef) {

        mWebViewRight = (CustomEpub3WebView) findViewById(R.id.web_view_right);
        mWebViewRight.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        mWebViewRight.setLongClickable(false);

        mWebViewRight.setOnPageLoadListener(new CustomEpub3WebView.OnPageLoadListener() {

            @Override
            public void onPageLoadStart() {
                mCurlView.setPageLoading(true);
            }

            @Override
            public void onPageLoadFinish(final CustomEpub3WebView customEpub3WebView) {
                if(!progressBarDisabled){
                    progressBarDisabled = true;
                    progressLayout.setVisibility(View.GONE);
                }
                LinearLayout linearLayout = (LinearLayout) EPUB3Reader.this.findViewById(R.id.epub3_book);
                linearLayout.setVisibility(View.VISIBLE);

                mCurlView.setPageLoading(false);

                final boolean hasLeftSmilAudio = checkSmilNotNullAndHasAudio(leftSmil);
                final boolean hasRightSmilAudio = checkSmilNotNullAndHasAudio(rightSmil);

                if(hasLeftSmilAudio){
                    executeSmil(mWebViewLeft,leftSmil);
                }else if(hasRightSmilAudio){
                    // Set before playing the right page so the timer's end-of-page handling does
                    // not start the right page a second time.
                    smilExecutionCompleted = true;
                    executeSmil(mWebViewRight,rightSmil);
                }else if(isBookHavingSmil && pageAutoFlip && !paused){
                    startPageAutoFlipTimer();
                    return;
                }else{
                    showPlayButton();
                }
            }
        });

        String completePath = htmlPath + getHref(idRef);
        setWebView(mWebViewRight, completePath);
    }

    /**
     * Loads the only page of a single-page spread into the right view and applies the same audio
     * and auto-flip choice as the right view, without a left page.
     */
    private void loadSingleWebView(String idRef) {

        Log.d(EPUB3_READER_TAG, "loadSingleWebView() entered ...");

        // When the previous spread used the left view, it is blanked and its frames turned white
        // so the old left page does not stay visible beside a single page.
        if(mLeftFrameImageSet){
            mWebViewLeft = (CustomEpub3WebView) findViewById(R.id.web_view_left);
            mWebViewLeft.clearView();
            mWebViewLeft.clearHistory();
            mWebViewLeft.clearCache(true);
            mWebViewLeft.clearCacheAndInvalidate();
            mWebViewLeft.loadUrl("about:blank");
            mWebViewLeft.setHapticFeedbackEnabled(false);
            FrameLayout frameLayoutLeft = (FrameLayout) findViewById(R.id.left_frame);
            frameLayoutLeft.setBackgroundColor(Color.WHITE);
            FrameLayout frameLayoutLeftCurl = (FrameLayout) findViewById(R.id.left_frame_curl);
            frameLayoutLeftCurl.setBackgroundColor(Color.WHITE);
            mLeftFrameImageSet = false;
        }

        mWebViewRight = (CustomEpub3WebView) findViewById(R.id.web_view_right);
        mWebViewRight.setHapticFeedbackEnabled(false);

        mWebViewRight.setOnPageLoadListener(new CustomEpub3WebView.OnPageLoadListener() {

            @Override
            public void onPageLoadStart() {
                mCurlView.setPageLoading(true);
            }

            @Override
            public void onPageLoadFinish(CustomEpub3WebView customEpub3WebView) {
                if(!progressBarDisabled){
                    progressBarDisabled = true;
                    progressLayout.setVisibility(View.GONE);
                }
                LinearLayout linearLayout = (LinearLayout) EPUB3Reader.this.findViewById(R.id.epub3_book);
                linearLayout.setVisibility(View.VISIBLE);
                mCurlView.setPageLoading(false);
                final boolean hasRightSmilAudio = checkSmilNotNullAndHasAudio(rightSmil);

                if(hasRightSmilAudio){
                    executeSmil(mWebViewRight,rightSmil);
                }else if(isBookHavingSmil && pageAutoFlip && !paused){
                    //Start Timer
                    startPageAutoFlipTimer();
                }else{
                    showPlayButton();
                }
            }
        });

        String completePath = htmlPath + getHref(idRef);
        setWebView(mWebViewRight, completePath);
    }



    /**
     * Prepares the view (no zoom, JavaScript on for the highlight and removeClass functions called
     * through loadJavascript, file and content access on) and loads the decrypted page. The page's
     * own file URL is the base URL, so its relative links and resources resolve inside the book
     * folder. Which decryption call is used depends on the loginlevel setting.
     */
    private void setWebView(final CustomEpub3WebView webView,
            String completePath) {
        webView.new WebViewTransport().setWebView(webView);


        WebSettings webSetting = webView.getSettings();
        // Disable built-in zoom
        webSetting.setSupportZoom(false);
        //Enable javascript
        webSetting.setJavaScriptEnabled(true);

        webSetting.setAllowContentAccess(true);
        webSetting.setAllowFileAccess(true);
        webView.setEpub3Reader(this);
        webView.setInitialScale(initScale);

        // History and cache are cleared on every load, so each page load starts fresh in the
        // reused view.
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearCacheAndInvalidate();

        // The listener call re-enables long clicks, so the final setLongClickable(false) is the
        // setting that holds.
        webView.setLongClickable(true);
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        webView.setLongClickable(false);

        // The pending_download_url preferences are keyed by shelf item id + "_" + format; when an
        // entry exists, its parts at positions 1 and 2 after splitting on "@" become key_string
        // and iv_string, so the value must have at least three parts. Without an entry both keep
        // their previous values.
        String bookContentId = ReaderActivity.getShelfItem().getId()+"_"+ReaderActivity.getShelfItem().getFormat();
        Log.i("BOOK_ID", bookContentId);
        SharedPreferences pageDownloadPref = getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        if (pageDownloadPref.contains(bookContentId)) {
            String urlIV = pageDownloadPref.getString(bookContentId, "");
            key_string = urlIV.split("@")[1];
            iv_string = urlIV.split("@")[2];
        }
        // Login levels "2" and "3" decrypt with key_string and iv_string; every other level,
        // including a missing setting, uses the key derived through mSecurity from the book's
        // stored identifier.
        String loginLevel = serviceClient.getSetting().get("loginlevel");
        if (loginLevel != null
            && (loginLevel.equals("2") || loginLevel
                .equals("3"))) {
            String result = DecryptionTool.decryptEpubBookPageWithKeyAndSharedIV(completePath, EPUB3Reader.this,
                    key_string, iv_string);
            Log.d("CONTENT", "Page loaded: " + completePath);
            // The decrypted markup is loaded as application/xhtml+xml in utf-8 with an empty
            // history URL.
            webView.loadDataWithBaseURL(completePath,
                   result,
                    "application/xhtml+xml", "utf-8", "");
        } else {

            String result = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(completePath, EPUB3Reader.this,
                    mSecurity.decryptUserId(
                    googleVersionPreferences
                            .getUniqueBookIdentifier(ReaderActivity.bookId)));
            webView.loadDataWithBaseURL(completePath,
               result,
                "application/xhtml+xml", "utf-8", "");

        }

    }

    /**
     * Uses evaluateJavascript from API 19 with no result callback, and a javascript: URL on older
     * releases; both run the script in the page loaded in that view.
     */
    @SuppressLint("NewApi")
    public void loadJavascript(CustomEpub3WebView webView, String jsString) {

        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(jsString, null);
        } else {
            webView.loadUrl("javascript:" + jsString);
        }
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                builder.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                builder.append(String.format("\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Navigates to the spread holding the linked file, matched on the name after the last '/',
     * e.g. .../OEBPS/ch3.xhtml matches by ch3.xhtml. A URL without '/' or with no matching page
     * leaves the current spread, while the analytics event is recorded in every case.
     */
    public void loadLinkedPage(final String url) {

        Log.i(EPUB3_READER_TAG, "loadLinkedPage() : url : "+url);

        if(url.contains("/")){
            int linkedIndex = getPageIndexForHtml(url.substring(url.lastIndexOf("/")+1));
            if (linkedIndex != -1) {
                pageIndex = linkedIndex;
                loadPage(pageIndex);
                mCurlView.setCurrentIndex(pageIndex);
            }
        }

        clickEvents("internalLinkClick", "linkURL", url);

    }

    /**
     * Returns the spread holding an idref whose href ends in htmlName, or -1 when none match.
     */
    private int getPageIndexForHtml(String htmlName) {
        // The index starts at -1 and is raised before each spread is checked, so the first spread
        // is 0; both sides compare only the file name after the last '/'.
        int index = -1;
        Iterator iterator = spreadDataArrayList.iterator();
        while (iterator.hasNext()) {
            index++;
            String[] idRefs = (String[])iterator.next();
            for (String id : idRefs) {
                String str = getHref(id);
                if(str.contains("/")){
                    str = str.substring(str.lastIndexOf("/")+1);
                }
                if(htmlName.equals(str)){
                    return index;
                }
            }
        }
        return -1;

    }

    /**
     * Compares case-insensitively with a spread's first idref, and with its second only in spread
     * mode; setBookmarksPopupWindow uses it to place saved bookmarks, which store the first idref
     * of their spread.
     */
    private int getPageIndexForOpfId(String opfId) {
        int index = -1;
        for (String[] idRefs : spreadDataArrayList) {
            index++;
            if ((idRefs.length > 0 && opfId.equalsIgnoreCase(idRefs[0]))
                    || (spread && idRefs.length > 1 && opfId.equalsIgnoreCase(idRefs[1]))) {
                Log.d(EPUB3_READER_TAG, "Epub3 index is " + index);
                return index;
            }
        }
        return -1;
    }

    /**
     * Plays audio from a tapped word, given the word's element id and the URL of its page. The
     * page counts as left only on a two-page spread whose left href ends in the same file name;
     * every other case uses rightSmil. While playing continuously it switches webView and
     * smilExecutionCompleted so playback continues from that word; while paused only the single
     * word is played.
     */
    public void startAudioForSelectedWord(final String wordId, final String url) {
        Log.i(EPUB3_READER_TAG, "startAudioForSelectedWord() : wordId : "+wordId+" - url : "+url);

        String htmlName = url.substring(url.lastIndexOf("/")+1);
        String[] idRefs = spreadDataArrayList.get(pageIndex);

        // The old id and view are captured before webView may change below, so the runnable
        // removes the highlight from the page that showed it; it is posted with runOnUiThread
        // because WebView calls must run on the UI thread.
        final String previousWordIdFinal = previousWordId;
        final CustomEpub3WebView currentWebViewFinal = webView;

        Log.i(EPUB3_READER_TAG, "startAudioForSelectedWord() : webView : "+webView);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(previousWordIdFinal != null){
                    loadJavascript(currentWebViewFinal, "removeClass('"+ escapeJsString(previousWordIdFinal) +"')");
                }
            }
        });

        String href = getHref(idRefs[0]);
        if(href != null && href.contains("/")){
            href = href.substring(href.lastIndexOf("/")+1);
        }

        Log.i(EPUB3_READER_TAG, "idRefs.length : "+idRefs.length);

        if(idRefs.length > 1 && htmlName.equalsIgnoreCase(href)){
            if(checkSmilNotNullAndHasAudio(leftSmil)){
                if(!paused){
                    smilExecutionCompleted = false;
                    webView = mWebViewLeft;
                }
                findSmilElementAndPlay(wordId, leftSmil.getPars(), true);
            }
        }else{
            if(checkSmilNotNullAndHasAudio(rightSmil)){
                if(!paused){
                    smilExecutionCompleted = true;
                    Log.i(EPUB3_READER_TAG, "Marking smilExecutionCompleted to true");
                    webView = mWebViewRight;
                }
                findSmilElementAndPlay(wordId, rightSmil.getPars(), false);
            }
        }
    }

    /**
     * A par's text is "file#id" and the part after '#' is compared, e.g. ch1.xhtml#w12 gives w12.
     * When paused only that par is played. Otherwise the shared iterator is stepped back onto the
     * matching par and its audio prepared at clipBegin; since the reset set previousWordClipEnd to
     * 0, the first timer tick then takes and highlights this par. With no match nothing happens.
     */
    private void findSmilElementAndPlay(final String wordId, final List<SmilPar> pars,
            final boolean isLeftWebView) {
        if(paused){
            ListIterator<SmilPar> iterator = pars.listIterator();
            while (iterator.hasNext()) {
                final SmilPar par = iterator.next();
                String id = par.getText();
                id = id.substring(id.indexOf('#')+1);
                if(wordId.equalsIgnoreCase(id)){
                    playAudioOnlyForSelectedWord(par, wordId, isLeftWebView);
                    break;
                }
            }
        }else{
            smilParIterator = pars.listIterator();
            String id;
            while (smilParIterator.hasNext()) {
                final SmilPar par = smilParIterator.next();
                id = par.getText();
                id = id.substring(id.indexOf('#')+1);
                if(wordId.equalsIgnoreCase(id)){
                    smilParIterator.previous();
                    resetHighlightValues();
                    checkSmilAndPlayAudio();
                    break;
                }
            }
        }
    }



    /**
     * Plays one word on a separate local MediaPlayer, leaving the shared mediaPlayer alone. When
     * prepared it highlights the word in the chosen view, seeks to clipBegin and starts; on
     * completion it leaves the reader paused with play shown and releases the local player. The
     * timer lasts clipEnd - clipBegin ms, e.g. a clip from 4200 to 4900 gives 700 ms with 10 ms
     * ticks.
     */
    private void playAudioOnlyForSelectedWord(SmilPar par,final String id, final boolean isLeftWebView) {
        String src = par.getSmilAudio().getSrc();
        final long clipBegin = par.getSmilAudio().getClipBegin();
        final long clipEnd = par.getSmilAudio().getClipEnd();

        final MediaPlayer localMedia = new MediaPlayer();
        try {
            localMedia.setDataSource(src);
            localMedia.prepareAsync();
            localMedia.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer player) {
                    if(isLeftWebView){
                        webView = mWebViewLeft;
                    }else{
                        webView = mWebViewRight;
                    }
                    loadJavascript(webView, "highlight('"+ escapeJsString(id) +"')");
                    player.seekTo((int) clipBegin);
                    player.start();
                    pauseImageView.setVisibility(View.VISIBLE);
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer player) {
                            paused = true;
                            playAudio = true;
                            playImageView.setVisibility(View.VISIBLE);
                            pauseImageView.setVisibility(View.GONE);
                            player.reset();
                            player.release();
                        }
                    });
                    timer = new WordHighlightTimer(clipEnd - clipBegin , 10);
                    timer.start();
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * If a next spread exists, hides the web views so only the curl view shows and posts the
     * synthetic drag after 500 ms; removeMessages drops any turn still pending, so several calls
     * within 500 ms give one turn. pageIndex is not changed here, and on the last spread only a
     * toast appears.
     */
    public void animateNextPageTurn() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (spreadDataArrayList.size() > (pageIndex + 1)) {
                    LinearLayout linearLayout = (LinearLayout) EPUB3Reader.this.findViewById(R.id.epub3_book);
                    linearLayout.setVisibility(View.INVISIBLE);
                    nextPageTurnHandler.removeMessages(0);
                    nextPageTurnHandler.sendEmptyMessageDelayed(0, 500);
                    clickEvents("pageFlipChange", null, null);


                } else {
                    Toast.makeText(EPUB3Reader.this, getResources().getString(R.string.no_more_chapter), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Mirror of animateNextPageTurn for the previous spread; on the first spread it does nothing
     * and shows no toast.
     */
    public void animatePreviousPageTurn() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (pageIndex > 0) {
                    LinearLayout linearLayout = (LinearLayout) EPUB3Reader.this.findViewById(R.id.epub3_book);
                    linearLayout.setVisibility(View.INVISIBLE);
                    previousPageTurnHandler.removeMessages(0);
                    previousPageTurnHandler.sendEmptyMessageDelayed(0, 500);
                    clickEvents("pageFlipChange", null, null);

                }
            }
        });

    }

    /**
     * Switches straight to the next spread without the curl animation, raising pageIndex before
     * loading; at the end a toast is shown instead.
     */
    public void nextPage() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (spreadDataArrayList.size() > (pageIndex + 1)) {
                    loadPage(++pageIndex);
                } else {
                    Toast.makeText(EPUB3Reader.this, getResources().getString(R.string.no_more_chapter), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void previousPage() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (pageIndex > 0) {
                    loadPage(--pageIndex);
                }
            }
        });
    }

    /**
     * Points highlighting at the given view, restarts the shared iterator at the first par and
     * prepares that par's audio; the highlight timer then takes over once the player starts.
     */
    private void executeSmil(CustomEpub3WebView webView, Smil smil) {
        this.webView = webView;
        smilParIterator = smil.getPars().listIterator();
        checkSmilAndPlayAudio();
    }

    public void loadUrlOnBrowser(String urlString) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        startActivity(intent);
    }

    /**
     * Hooks required by ReaderBase; this reader keeps no page count or progress percentage, so
     * they do nothing or return null.
     */
    @Override
    public void startBookPageCount() {
    }

    @Override
    public String lastProgressPercent() {
        return null;
    }

    @Override
    public String getBookMarkPercent() {
        return null;
    }

    @Override
    public void handleOnClick(View v) {
    }

    public boolean isDimesnionsCalculated() {
        return mDimesnionsCalculated;
    }

    public void setDimesnionsCalculated(boolean dimensionsCalculated) {
        mDimesnionsCalculated = dimensionsCalculated;
    }

    /**
     * Teardown order: the stop flag first so in-flight loads are not captured, cancel(true) to
     * interrupt the task's sleeps, the highlight timer before releasing the player because onTick
     * reads mediaPlayer, and the auto-flip timer so no page turn fires after destruction.
     */
    @Override
    public void onDestroy() {
        Log.d(EPUB3_READER_TAG, "onDestroy from epub3reader");

        stopScreenShots = true;

        if (captureScreenshotsAsyncTask != null)
            captureScreenshotsAsyncTask.cancel(true);

        if(timer != null){
            timer.cancel();
        }

        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }

        if(pageAutoFlipTimer != null){
            pageAutoFlipTimer.cancel();
            pageAutoFlipTimer.purge();
        }


        super.onDestroy();
    }

    /**
     * Stores the page size and scale used later by screenshots, curl textures and setWebView, then
     * lays out the frames on the UI thread. Each frame is the page width plus the side margin and
     * the page height plus top and bottom margins; e.g. page 500x700 with margins 20, 30 and 40
     * gives frames 520x770. In spread mode the curl view is 1000x700 at x 20, and in single mode
     * it is 500x700; both are placed at y 30.
     */
    public void setWebviewWidthAndHeight(int webViewWidth, int webViewHeight,int initScale) {
        mWebViewWidth =  webViewWidth;
        mWebViewHeight = webViewHeight;
        this.initScale = initScale;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                int left_padding = (int) getResources().getDimension(R.dimen.epub3_frame_side_margin);
                int top_padding = (int) getResources().getDimension(R.dimen.epub3_frame_top_margin);
                int bottom_padding = (int) getResources().getDimension(R.dimen.epub3_frame_bottom_margin);

                FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(mWebViewWidth, mWebViewHeight );
                LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams((mWebViewWidth + left_padding), (mWebViewHeight + top_padding + bottom_padding));

                if(mWebViewRight == null){
                    mWebViewRight = (CustomEpub3WebView)findViewById(R.id.web_view_right);
                }
                if(isSpread()){
                    FrameLayout frameLayoutLeft = (FrameLayout) findViewById(R.id.left_frame);
                    frameLayoutLeft.setLayoutParams(frameParams);
                    FrameLayout frameLayoutLeftCurl = (FrameLayout) findViewById(R.id.left_frame_curl);
                    frameLayoutLeftCurl.setLayoutParams(frameParams);

                    FrameLayout frameLayoutRight = (FrameLayout) findViewById(R.id.right_frame);
                    frameLayoutRight.setLayoutParams(frameParams);
                    frameLayoutRight.setBackgroundColor(Color.parseColor("#dbdbdb"));
                    FrameLayout frameLayoutRightCurl = (FrameLayout) findViewById(R.id.right_frame_curl);
                    frameLayoutRightCurl.setLayoutParams(frameParams);
                    frameLayoutRightCurl.setBackgroundColor(Color.parseColor("#dbdbdb"));

                    // On a two-page spread that is the last one, the left frames get the left_half
                    // background and are marked as set.
                    if(pageIndex > 0 && pageIndex == spreadDataArrayList.size()-1){
                        if(spreadDataArrayList.get(pageIndex).length >1){
                            mLeftFrameImageSet = true;
                            frameLayoutLeft.setBackgroundResource(R.drawable.left_half);
                            frameLayoutLeftCurl.setBackgroundResource(R.drawable.left_half);
                        }
                    }

                    if(mWebViewLeft == null){
                        mWebViewLeft = (CustomEpub3WebView)findViewById(R.id.web_view_left);
                    }
                    mWebViewLeft.setLayoutParams(webViewParams);
                    mWebViewLeft.setX(left_padding);
                    mWebViewLeft.setY(top_padding);
                    mWebViewLeft.setPadding(0, 0, 0, 0);

                    mWebViewRight.setLayoutParams(webViewParams);
                    mWebViewRight.setY(top_padding);
                    mWebViewRight.setPadding(0, 0, 0, 0);

                    RelativeLayout.LayoutParams curlViewParams = new RelativeLayout.LayoutParams(mWebViewWidth*2, mWebViewHeight );
                    mCurlView.setLayoutParams(curlViewParams);
                    mCurlView.setX(left_padding);
                }else{
                    FrameLayout frameLayoutRight = (FrameLayout) findViewById(R.id.right_frame);
                    frameLayoutRight.setLayoutParams(frameParams);
                    frameLayoutRight.setBackgroundResource(R.drawable.right_half);
                    FrameLayout frameLayoutRightCurl = (FrameLayout) findViewById(R.id.right_frame_curl);
                    frameLayoutRightCurl.setLayoutParams(frameParams);
                    frameLayoutRightCurl.setBackgroundResource(R.drawable.right_half);

                    mWebViewRight.setLayoutParams(webViewParams);
                    mWebViewRight.setY(top_padding);
                    mWebViewRight.setPadding(0, 0, 0, 0);

                    RelativeLayout.LayoutParams curlViewParams = new RelativeLayout.LayoutParams(mWebViewWidth, mWebViewHeight );
                    mCurlView.setLayoutParams(curlViewParams);
                }
                mCurlView.setY(top_padding);
            }
        });
    }

    /**
     * Reset comes first because setDataSource is only allowed on an idle player; synchronized
     * keeps the reset, set and prepare steps of two callers from interleaving. Any exception is
     * logged and leaves the player reset with nothing prepared.
     */
    private synchronized void setDataSourceAndPrepareMediaPlayer(String src, long clipBegin){
        try{
            mediaPlayer.reset();
            mediaPlayer.setDataSource(src);
            prepareAsyncMediaPlayer(clipBegin);
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When prepared, seeks to the clip start and applies the volume with the same curve as
     * setMediaVolume, but starts only if playAudio is set and not paused. The highlight timer then
     * runs for the rest of the file plus 100 ms, e.g. duration 60000 and clipBegin 12000 give
     * 48100 ms. The empty completion listener replaces any earlier one, so end-of-page handling
     * comes from the timer.
     */
    private void prepareAsyncMediaPlayer(final long clipBegin){
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer player) {
                mediaPlayer.seekTo((int) clipBegin);
                float volumeFloat = (float) (1 - (Math.log(100-volumeLevel) / Math
                        .log(100)));
                mediaPlayer.setVolume(volumeFloat, volumeFloat);
                if(playAudio && !paused){
                    mediaPlayer.start();
                    playImageView.setVisibility(View.GONE);
                    pauseImageView.setVisibility(View.VISIBLE);
                    timer = new WordHighlightTimer(mediaPlayer.getDuration()-(int) clipBegin+100, 10);
                    timer.start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer player) {
            }
        });
    }

    /**
     * A failure to create the folder is only logged; later writes into it then fail inside
     * captureAndSaveImage's catch.
     */
    private void checkAndCreateTempDir(){
        File file = new File(tempDirPath);
        if(!file.exists()){
            if(file.mkdirs()){
                Log.i(EPUB3_READER_TAG, "checkAndCreateTempDir() : Path created successfully : "+tempDirPath);
            }else{
                Log.i(EPUB3_READER_TAG, "checkAndCreateTempDir() : Failed to create path : "+tempDirPath);
            }
        }
    }

    /**
     * For each JPEG in the temp folder the key is the name before ".jpg", e.g. chap1.jpg gives
     * chap1. A missing thumbnail is added to the disk cache from a 100x100 sampled decode, and the
     * file counts as captured only if its key is an idref of the current spreads.
     */
    private void fillScreenshotImageMap() {

        File file = new File(tempDirPath);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File temp : files) {
                String key = temp.getName();
                key = key.substring(0, key.indexOf(JPEG_EXT));

                if (diskCacheManager.getBitmapFromDiskCache(bookId + key) == null) {
                    Log.i(EPUB3_READER_TAG, "Adding file to diskcache : " + tempDirPath + temp.getName());
                    diskCacheManager.addBitmapToDiskCache(bookId + key, DiskCacheManager.decodeSampledBitmapFromFile(tempDirPath + temp.getName(), 100, 100), Bitmap.CompressFormat.JPEG);
                }
                if (hrefMap.get(key) != null) {
                    screenshotImageMap.put(key, tempDirPath + temp.getName());
                }
            }
        }
    }


    /**
     * Converts density-independent pixels with the display metrics, e.g. 150 dp at density 2.0
     * gives 300 px; the result is truncated to an int.
     */
    private int convertDpToPixel(final int dp){
        int corrPixels  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        Log.i(EPUB3_READER_TAG, "convertDpToPixel() : dp "+dp+" - corresponding px : "+corrPixels);
        return corrPixels;
    }

    /**
     * Records a TOC click. The path is shortened: "//" becomes "/", everything before the
     * analytics base folder is cut, and a "#..." fragment goes into its own attribute. Example
     * with base folder books: /data//books/x/ch1.xhtml#s2 gives tocUrl books/x/ch1.xhtml and
     * tocUrlFragment #s2.
     */
    public void createTocItemClickEvent(String eventname, String htmlName, TouchScreen screen) {


        htmlName = htmlName.replace("//", "/");
        htmlName = htmlName.substring(htmlName.indexOf(awsEvents.getBaseFolder()));
        String tocUrlFragment = null;
        if (htmlName.contains("#")) {
            tocUrlFragment = "#" + htmlName.split("#")[1];
            htmlName = htmlName.split("#")[0];
        }
        AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
                .getEventClient().createEvent(eventname);
        event.addAttribute("tocUrl", htmlName);
        if (tocUrlFragment != null)
            event.addAttribute("tocUrlFragment", tocUrlFragment.toString());

        event.addAttribute("screenName", "epub3Reader");
        awsEvents.addFileFormat(event, 9);

        // Add common attributes
        boolean isValidStuserid = awsEvents.addCommonAttribute(event, true);

        awsEvents.addTouchScreenEvents(event, screen);

        awsEvents.awsRecordEvents(event, isValidStuserid);
    }


    /**
     * Peeks at the next par with next then previous, so the iterator does not move, and prepares
     * that par's audio at its clip start; with no pars left it does nothing.
     */
    private void checkSmilAndPlayAudio() {
        if(smilParIterator.hasNext()){
            SmilPar par = smilParIterator.next();
            String src = par.getSmilAudio().getSrc();
            smilParIterator.previous();
            long clipBegin = par.getSmilAudio().getClipBegin();
            setDataSourceAndPrepareMediaPlayer(src, clipBegin);
        }
    }


    /**
     * Builds one TOC item per spread with image paths bookId + idref, the same keys
     * captureAndSaveImage uses for thumbnails. Titles come from the nav page list keyed by href,
     * with "" when missing; without a nav document a running number is used across left and right
     * pages, so spreads [a], [b, c], [d] get 0, 1, 2 and 3. Every title is also stored in
     * pageNumberMap for bookmark items.
     */
    private void prepareToc(){

        Log.i(EPUB3_READER_TAG, "prepareToc() called... ");

        ArrayList<Epub3TOCItem> epub3TocItems = new ArrayList<Epub3TOCItem>();

        pageNumberMap = new HashMap<String, String>();

        String leftChapter;
        String rightChapter;
        Epub3TOCItem epub3TocItem;
        String title = "";

        HashMap<String, String> tocTitleMap = null;
        Nav navObject = epub.getNav();
        boolean hasNavDoc = false;
        if(navObject != null){
            hasNavDoc = true;
            tocTitleMap = navObject.getPageListMap();
        }

        int pageNumberIncrement = 0;

        for (String[] idRefs : spreadDataArrayList) {

            epub3TocItem = new Epub3TOCItem();

            leftChapter = idRefs[0];

            epub3TocItem.setLeftImagePath(bookId + leftChapter);

            if (hasNavDoc) {
                Log.i(EPUB3_READER_TAG, "prepareToc() : getHref(leftIdref) : "+getHref(leftChapter));
                title = tocTitleMap.get(getHref(leftChapter));
                if(title == null){
                    title = "";
                }
                Log.i(EPUB3_READER_TAG, "prepareToc() : Left Title : "+title);
            } else {
                Log.i(EPUB3_READER_TAG, "prepareToc() : Left Title running : "+pageNumberIncrement);
                title = String.valueOf(pageNumberIncrement);
                pageNumberIncrement = pageNumberIncrement +1;
            }
            epub3TocItem.setLeftTitle(title);

            pageNumberMap.put(leftChapter, title);

            if (idRefs.length > 1) {

                rightChapter = idRefs[1];

                epub3TocItem.setRightImagePath(bookId + rightChapter);

                if (hasNavDoc) {
                    Log.i(EPUB3_READER_TAG, "prepareToc() : getHref(rightIdref) : "+getHref(rightChapter));
                    title = tocTitleMap.get(getHref(rightChapter));
                    if(title == null){
                        title = "";
                    }
                    Log.i(EPUB3_READER_TAG, "prepareToc() : Right Title : "+title);
                    epub3TocItem.setRightTitle(title);
                } else {
                    Log.i(EPUB3_READER_TAG, "prepareToc() : Right Title running : "+pageNumberIncrement);
                    title = String.valueOf(pageNumberIncrement);
                    pageNumberIncrement = pageNumberIncrement +1;
                }
                epub3TocItem.setRightTitle(title);

                pageNumberMap.put(rightChapter, title);

            }

            epub3TocItems.add(epub3TocItem);
        }

        tocAdapter = new Epub3TOCAdapter(EPUB3Reader.this,R.layout.epub3_toc, epub3TocItems, true);
        mTocListView = (HorizontalListView) findViewById(R.id.toc_list);
        mTocListView.setAdapter(tocAdapter);

        // A thumbnail tap closes the TOC, loads that spread and moves the curl view to it, then
        // records a thumbnailClick event with the screen size, orientation and the URL of the
        // spread's first page.
        mTocListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Log.i(EPUB3_READER_TAG, "onItemClick : " +position);

                mTocVisibility = false;
                mTocLayout.setVisibility(View.GONE);

                pageIndex = position;
                loadPage(pageIndex);
                mCurlView.setCurrentIndex(pageIndex);

                btnLeftRight.setVisibility(View.VISIBLE);

                touchScreen = new TouchScreen();
                touchScreen.setScreenName("epub3Reader");
                display = getWindowManager().getDefaultDisplay();
                size = new Point();
                display.getSize(size);
                int width_val = size.x;
                int height_val = size.y;
                touchScreen.setScreenWidth("" + width_val);
                touchScreen.setScreenHeight("" + height_val);
                touchScreen.setGestureType("Touch");

                orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    touchScreen.setDisplayOrientation("landscape");
                } else {
                    touchScreen.setDisplayOrientation("portrait");
                }
                // Attaches a listener to the tapped item that stores the coordinates of its later
                // touches under the thumbnailClick keys.
                view.setOnTouchListener(new MyTouchListener(view, 1));

                // Passing the file position in the listview to get the relative
                // url
                createTocItemClickEvent("thumbnailClick",
                        htmlPath + getHref(spreadDataArrayList.get(position)[0]), touchScreen);

            }
        });

    }

    /**
     * Inflates the settings popup, wires its controls and restores the stored settings. Being
     * focusable with a background drawable lets the popup close on an outside touch. The volume,
     * brightness and switch views found here are also used by onViewClick, setBrightness,
     * removeControls and setAudioAndSwitchControls.
     */
    private void setSettingsPopupWindow() {
        Log.d(EPUB3_READER_TAG, "setSettingsPopupWindow() : entered...");

        // inflated with the activity, whose onViewClick the panel's controls call
        LayoutInflater inflater = getLayoutInflater();
        View settingsLayout = inflater.inflate(R.layout.epub3_settings, null);

        settingsWindow = new PopupWindow(settingsLayout,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        settingsWindow.setFocusable(true);
        settingsWindow.setBackgroundDrawable(new BitmapDrawable());

        mLayout = (LinearLayout) settingsLayout.findViewById(R.id.vol_controls);
        mFirstView = (View) settingsLayout.findViewById(R.id.first_view);
        mSecView = (View) settingsLayout.findViewById(R.id.second_view);

        pageAutoFlipSwitch = (Switch) settingsLayout.findViewById(R.id.settings_page_flip);

        volumeMute = (ImageView) settingsLayout.findViewById(R.id.settings_volume_mute);
        volumeSeekBar = (SeekBar) settingsLayout.findViewById(R.id.settings_volume_seekbar);
        volumeFull = (ImageView) settingsLayout.findViewById(R.id.settings_volume_full);

        brightnessLow = (ImageView) settingsLayout.findViewById(R.id.settings_brigtness_low);
        brightnessMedium = (ImageView) settingsLayout.findViewById(R.id.settings_brigtness_medium);
        brightnessHigh = (ImageView) settingsLayout.findViewById(R.id.settings_brigtness_high);

        // Each change of the switch is saved at once, so the choice survives for this book.
        pageAutoFlipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Log.i(EPUB3_READER_TAG, "onCheckedChanged() : isChecked : "+isChecked);

                pageAutoFlip = isChecked;

                // Save Page flip preference
                preferencesEditor.putBoolean(PREFS_PAGE_AUTO_FLIP, pageAutoFlip);
                preferencesEditor.commit();
            }
        });

        // Volume applies live while dragging but is saved only when the drag ends; programmatic
        // setProgress calls also reach onProgressChanged, since fromUser is not checked.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(volumeLevel == 0){
                    volumeMute.setImageResource(R.drawable.epub3_sound_minimum);
                }else{
                    if(volumeLevel == 99){
                        volumeFull.setImageResource(R.drawable.epub3_sound_maximum);
                    }
                }
                //Update Prefs for Volume
                preferencesEditor.putInt(PREFS_VOLUME, volumeLevel);
                preferencesEditor.commit();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                volumeFull.setImageResource(R.drawable.epub3_sound);
                volumeMute.setImageResource(R.drawable.epub3_sound_mute);

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                volumeLevel = progress;

                if(volumeLevel==100){
                    volumeLevel=99;
                }
                setMediaVolume(volumeLevel);
            }
        });

        // A missing preference counts as on; setChecked(true) also fires the change listener,
        // which writes the preference.
        if(epub3Preferences.getBoolean(PREFS_PAGE_AUTO_FLIP, true)){
            pageAutoFlip = true;
            pageAutoFlipSwitch.setChecked(true);
        }

        // Without a stored volume, the system music stream volume is scaled to 0..100, e.g. 7 of
        // 15 gives 46; 15 of 15 gives 100, which onProgressChanged lowers to 99.
        volumeLevel = epub3Preferences.getInt(PREFS_VOLUME, -1);
        if (volumeLevel > -1) {

        } else {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            Log.i(EPUB3_READER_TAG, "volume : "+vol);

            int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            Log.i(EPUB3_READER_TAG, "maxVolume : "+maxVol);

            volumeLevel = (vol*100)/maxVol;
        }
        volumeSeekBar.setProgress(volumeLevel);

        // No stored level, or one of 0 or below, starts at high brightness.
        brightnessLevel = epub3Preferences.getInt(PREFS_BRIGHTNESS, 0);
        if(brightnessLevel > 0){
        }else{
            brightnessLevel = BRIGHTNESS_HIGH;
        }

        setBrightness(brightnessLevel);

    }

    /**
     * Closes both popups because their anchors are being laid out again, then reloads the current
     * spread through calculateWidthHeightAndScale, which also starts another screenshot task. The
     * page-turn button bar fills the screen centred vertically in landscape, and in portrait is
     * 100 px high at the bottom with a 150 px margin; other orientations return before the bar is
     * changed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(EPUB3_READER_TAG, "onConfigurationChanged from EPUB3Reader");

        settingsWindow.dismiss();
        bookmarsWindow.dismiss();

        setDimesnionsCalculated(false);
        calculateWidthHeightAndScale();
        mCurlView.setCurrentIndex(pageIndex);
        super.onConfigurationChanged(newConfig);
        RelativeLayout.LayoutParams params = null;
        switch (newConfig.orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
            params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            break;
        case Configuration.ORIENTATION_PORTRAIT:
            params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, 100);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = 150;
            break;
        default:
            return;
        }
        btnLeftRight.setLayoutParams(params);
        btnLeftRight.requestLayout();
        btnLeftRight.setVisibility(View.VISIBLE);
    }


    /**
     * Supplies the curl view with one page per spread and with textures read from the screenshot
     * JPEGs, so the curl animation shows captured pages instead of live web views.
     */
    private class PageProvider implements CurlView.PageProvider {


        @Override
        public int getPageCount() {
            return spreadDataArrayList.size();
        }

        /**
         * With a screenshot and a known page size, the image is drawn into a white bitmap slightly
         * smaller than the page: 30x37 px smaller in spread mode, 60x43 px in single mode, e.g.
         * 500x700 gives 470x663 in spread mode. Otherwise the JPEG is decoded as is, which gives
         * null when the file does not exist yet.
         */
        private Bitmap loadBitmap(String idRef) {
            Bitmap b;


            Drawable d = Drawable.createFromPath((tempDirPath +idRef+JPEG_EXT) );
            if ( d != null && mWebViewWidth != 0 && mWebViewHeight != 0 ) {

                int width = 0,height = 0;

                if(spread){
                    width = mWebViewWidth - 30;
                    height = mWebViewHeight - 37;

                }else{
                    width = mWebViewWidth - 60;
                    height = mWebViewHeight - 43;
                }
                b = Bitmap.createBitmap(width , height, Bitmap.Config.ARGB_8888);
                b.eraseColor(Color.WHITE);
                Canvas c = new Canvas(b);

                Rect r = new Rect(0, 0, width, height);
                Paint paint = new Paint();
                paint.setColor(0xffc0c0c0);

                c.drawRect(r, paint);
                d.setBounds(r);
                d.draw(c);


            } else {
                b = BitmapFactory.decodeFile(tempDirPath + idRef + JPEG_EXT);

            }

            return b;
        }

        /**
         * Index 0 shows the cover in front. Any other spread shows its only page, or its right
         * page, in front. When the following spread has two pages, its left page becomes the back.
         * Spreads [a], [b, c], [d, e] give index 0 a over b, index 1 c over d, and index 2 e
         * alone. Indexes beyond the list are ignored.
         */
        @Override
        public void updatePage(CurlPage page, int width, int height, int index) {

            // Check to ensure that index does not point beyond spreadDataArrayList list
            if(index < spreadDataArrayList.size()){

                String[] idRefs = spreadDataArrayList.get(index);

                // Side 1 is the front of the page, side 2 the back
                if(index == 0){
                    page.setTexture(loadBitmap(idRefs[0]), CurlPage.SIDE_FRONT);

                    if(index < spreadDataArrayList.size() -1){
                        String[] rightHalfIdrefs = spreadDataArrayList.get(index+1);
                        if(rightHalfIdrefs.length > 1){
                            page.setTexture(loadBitmap(rightHalfIdrefs[0]), CurlPage.SIDE_BACK);
                        }
                    }
                }else{
                    if(idRefs.length < 2){
                        page.setTexture(loadBitmap(idRefs[0]), CurlPage.SIDE_FRONT);

                    }else{
                        page.setTexture(loadBitmap(idRefs[1]), CurlPage.SIDE_FRONT);

                        if(index < spreadDataArrayList.size() -1){
                            String[] rightHalfIdrefs = spreadDataArrayList.get(index+1);
                            if(rightHalfIdrefs.length > 1){
                                page.setTexture(loadBitmap(rightHalfIdrefs[0]), CurlPage.SIDE_BACK);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * CurlView size changed observer.
     */
    private class SizeChangedObserver implements CurlView.SizeChangedObserver {
        @Override
        public void onSizeChanged(int w, int h) {
            Log.i(EPUB3_READER_TAG, "onSizeChanged() : spread : "+spread);

            // Two pages side by side for spreads, one page otherwise
            if (isSpread()){
                mCurlView.setViewMode(CurlView.SHOW_TWO_PAGES);
            }else{
                mCurlView.setViewMode(CurlView.SHOW_ONE_PAGE);
            }


        }
    }

    /**
     * Runs on the Timer's own thread, so the page turn is posted to the UI thread;
     * animateNextPageTurn posts again, which is harmless.
     */
    private class PageAutoFlipTimer extends TimerTask {

        @Override
        public void run() {
            Log.d(EPUB3_READER_TAG, "PageAutoFlipTimer : run()");
            try {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        animateNextPageTurn();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A double tap animates a turn, backwards only while isNextPage is true. onDoubleTapEvent
     * fires for each event of the second tap, so one double tap can call the animation several
     * times, and removeMessages in the animate methods merges these into one turn.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        public boolean isNextPage = false;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onFling(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            if (!isNextPage) {
                animateNextPageTurn();
            } else {
                animatePreviousPageTurn();
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);

        }

    }

    /**
     * Stores a touch's coordinates under per-action keys (1 for TOC thumbnails, 2 for bookmark
     * list items, 3 for bookmark delete) and copies them into the current touchScreen for
     * analytics. It returns false, so the view's normal click handling still runs.
     */
    private class MyTouchListener implements View.OnTouchListener {
        private View view;
        private int actionPerformedPos = 1;

        MyTouchListener(View view, int i) {
            this.view = view;
            actionPerformedPos = i;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (actionPerformedPos) {
            case 1:
                touchPreferences.setTouchX("thumbnailClick_X", "" + event.getX());
                touchPreferences.setTouchY("thumbnailClick_Y", "" + event.getY());
                touchScreen.setTouchX(touchPreferences.getTouchX("thumbnailClick_X"));
                touchScreen.setTouchY(touchPreferences.getTouchY("thumbnailClick_Y"));
                break;
            case 2:
                touchPreferences.setTouchX("bookmarkListItemClick_X", "" + event.getX());
                touchPreferences.setTouchY("bookmarkListItemClick_Y", "" + event.getY());
                touchScreen.setTouchX(touchPreferences.getTouchX("bookmarkListItemClick_X"));
                touchScreen.setTouchY(touchPreferences.getTouchY("bookmarkListItemClick_Y"));
                break;
            case 3:
                touchPreferences.setTouchX("bookmarkDelete_X", "" + event.getX());
                touchPreferences.setTouchY("bookmarkDelete_Y", "" + event.getY());
                touchScreen.setTouchX(touchPreferences.getTouchX("bookmarkDelete_X"));
                touchScreen.setTouchY(touchPreferences.getTouchY("bookmarkDelete_Y"));
                break;

            default:
                break;
            }

            return false;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.epub3export) {
            String url = null;
            if(shelfItem.getBookType().intValue()==12){
                url = account.getPortalUrl() + APPEND_EXPORT_BOOKMARKS_STRING;
            }
            else if (shelfItem.getBookType().intValue()==11 || shelfItem.getBookType().intValue()==16) {
                url = "http://" + shelfItem.getServerUrl() + APPEND_EXPORT_BOOKMARKS_STRING;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Gesture callbacks of the base contract; this reader turns pages through the curl view, tap
     * zones and its own gesture detector, so these only return fixed values.
     */
    @Override
    public void onLongclick(MotionEvent b) {
    }

    @Override
    public void ondoubletap() {
    }

    @Override
    public boolean onSwipeLeft(View view) {
        return true;
    }

    @Override
    public boolean onSwipeRight(View view) {
        return true;
    }

    @Override
    public boolean onSwipeUp(View view) {
        return true;
    }

    @Override
    public boolean onSwipeDown(View view) {
        return true;
    }

    @Override
    public boolean onScrolling(int x, int y) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Handles toolbar and settings taps by view id, after hiding the restart overlay. Each tap
     * first builds a TouchScreen record with the screen size, orientation and stored touch
     * coordinates, which the analytics calls in the branches attach to their events.
     */
    public void onViewClick(View view) {
        pagePlayRelativeLayout.setVisibility(RelativeLayout.GONE);
        int viewId = view.getId();

        touchScreen = new TouchScreen();
        touchScreen.setScreenName("epub3Reader");
        display = getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);
        int width_val = size.x;
        int height_val = size.y;
        touchScreen.setScreenWidth("" + width_val);
        touchScreen.setScreenHeight("" + height_val);
        touchScreen.setGestureType("Touch");
        orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            touchScreen.setDisplayOrientation("landscape");
        } else {
            touchScreen.setDisplayOrientation("portrait");
        }

        // Toggles the TOC strip and records the tap with the coordinates stored for the TOC
        // button.
        if (viewId == R.id.epub3_reader_toc) {
            Log.d(EPUB3_READER_TAG, "TOC");
            showToc();
            touchScreen.setTouchX(touchPreferences.getTouchX("tocListClick_X"));
            touchScreen.setTouchY(touchPreferences.getTouchY("tocListClick_Y"));
            createStatsSettingsEvents("tocListClick", null, null, touchScreen);
        } else if (viewId == R.id.epub3_back_button || viewId == R.id.epub3_app_icon) {
            readerAnalytics.bookclose("epub3Reader");
            finish();
        } else if (viewId == R.id.epub3_reader_play) {
            Log.d(EPUB3_READER_TAG, "Play");
            startPlayingAudio();
            touchScreen.setTouchX(touchPreferences.getTouchX("readerPlayClick_X"));
            touchScreen.setTouchY(touchPreferences.getTouchY("readerPlayClick_Y"));
            clickEvents("readerPlayClick", null, null, touchScreen);
        } else if (viewId == R.id.epub3_reader_pause) {
            Log.d(EPUB3_READER_TAG, "Pause");
            pauseMediaPlayer();
        } else if (viewId == R.id.epub3_reader_stop) {
            Log.d(EPUB3_READER_TAG, "Stop");
            smilExecutionCompleted = true;
            paused = true;
            loadCoverPage();
            pagePlayRelativeLayout.setVisibility(RelativeLayout.VISIBLE);
            playImageView.setVisibility(View.VISIBLE);
            pauseImageView.setVisibility(View.GONE);
            touchScreen.setTouchX(touchPreferences.getTouchX("readerRestartClick_X"));
            touchScreen.setTouchY(touchPreferences.getTouchY("readerRestartClick_Y"));
            clickEvents("readerRestartClick", null, null, touchScreen);
        } else if (viewId == R.id.epub3_reader_bookmark) {
            Log.d(EPUB3_READER_TAG, "Bookmark");
            // Saves the bookmark with the spread's first idref as opf id, range "0", server id 0
            // and status 1, keeps the returned selection id in bookmarkMap and adds a list item
            // built the same way as in setBookmarksDataToAdapter.
            if (!bookmarked) {
                //Toggle the flag and change the icon to selected
                bookmarked = true;
                bookmarkImageView.setImageResource(R.drawable.epub3_bookmark_selected);
                EpubSelectionItem _item = new EpubSelectionItem();
                _item.setBookId(bookId);
                _item.setOpfId(spreadDataArrayList.get(pageIndex)[0]);
                _item.setSelectionRange("0");
                _item.setServerId(0);
                _item.setStatus(1);
                _item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
                int result = manager.addEpubSelection(_item);
                bookmarkMap.put(String.valueOf(pageIndex), result);

                String[] idRefs = spreadDataArrayList.get(pageIndex);
                //Right and Left

                Epub3TOCItem marksItem = new Epub3TOCItem();

                marksItem.setId(pageIndex);

                String chapter = idRefs[0];

                marksItem.setLeftImagePath(bookId + chapter);
                marksItem.setLeftTitle(pageNumberMap.get(chapter));

                if (idRefs.length > 1) {

                    chapter = idRefs[1];

                    marksItem.setRightImagePath(bookId + chapter);
                    marksItem.setRightTitle(pageNumberMap.get(chapter));

                }
                bookmarksAdapter.add(marksItem);
                bookmarksAdapter.notifyDataSetChanged();
                Toast.makeText(EPUB3Reader.this, getResources().getString(R.string.bookmark_is_added), Toast.LENGTH_SHORT).show();

                // Add it to Stats
                createStatsBookmarkEvent("bookmarkAdd", htmlPath + getHref(spreadDataArrayList.get(pageIndex)[0]), viewMode);
            } else {

                Toast.makeText(EPUB3Reader.this, getResources().getString(R.string.bookmark_is_removed), Toast.LENGTH_SHORT).show();

                // Removal goes through updateBookmarkedItem with the stored selection id, then
                // drops the map entry and the first list item whose id is the current spread.
                bookmarked = false;
                bookmarkImageView.setImageResource(R.drawable.epub3_bookmark);
                //Remove bookmark from db
                updateBookmarkedItem(bookmarkMap.get(String.valueOf(pageIndex)));
                bookmarkMap.remove(String.valueOf(pageIndex));

                //Remove bookmark from bookMarkList
                int bookmarkSize = bookmarksAdapter.getCount();
                for (int index = 0; index < bookmarkSize; index++) {
                    Epub3TOCItem item = bookmarksAdapter.getItem(index);
                    if (pageIndex == item.getId()) {
                        bookmarksAdapter.remove(item);
                        bookmarksAdapter.notifyDataSetChanged();
                        break;
                    }
                }

                // Add it Stats
                createStatsBookmarkEvent("bookmarkDelete", null, viewMode);
            }

        } else if (viewId == R.id.epub3_reader_bookmark_list) {
            Log.d(EPUB3_READER_TAG, "Bookmark List");

            // Show list of bookmarks added and on list item click
            // Navigate to the selected page.
            if (bookmarksAdapter.getCount() < 1) {

                Toast toast = Toast.makeText(getBaseContext(), "No Bookmarks Added", Toast.LENGTH_LONG);
                toast.show();
            } else {

                bookmarsWindow.showAsDropDown(bookmarkListImageView);

            }
            clickEvents("bookmarkListClick", null, null);
        } else if (viewId == R.id.settings_volume_mute) {
            Log.d(EPUB3_READER_TAG, "Volume Mute");
            volumeLevel = 0;
            volumeMute.setImageResource(R.drawable.epub3_sound_minimum);
            volumeSeekBar.setProgress(volumeLevel);
            volumeFull.setImageResource(R.drawable.epub3_sound);
            setMediaVolume(volumeLevel);
            //Update Prefs for Volume
            preferencesEditor.putInt(PREFS_VOLUME, volumeLevel);
            preferencesEditor.commit();

        } else if (viewId == R.id.settings_volume_full) {
            Log.d(EPUB3_READER_TAG, "Volume Full");
            volumeLevel = 99;
            volumeFull.setImageResource(R.drawable.epub3_sound_maximum);
            volumeSeekBar.setProgress(volumeLevel);
            volumeMute.setImageResource(R.drawable.epub3_sound_mute);
            setMediaVolume(volumeLevel);
            //Update Prefs for Volume
            preferencesEditor.putInt(PREFS_VOLUME, volumeLevel);
            preferencesEditor.commit();

        } else if (viewId == R.id.settings_brigtness_low) {
            Log.d(EPUB3_READER_TAG, "Brightness Low");
            brightnessLevel = BRIGHTNESS_LOW;

            setBrightness(brightnessLevel);

            //Update Prefs about Brightness
            preferencesEditor.putInt(PREFS_BRIGHTNESS, brightnessLevel);
            preferencesEditor.commit();
            viewMode = findViewById(R.id.settings_brigtness_low);

            touchScreen.setTouchX(touchPreferences.getTouchX("brightnessChange_X"));
            touchScreen.setTouchY(touchPreferences.getTouchY("brightnessChange_Y"));
            createStatsSettingsEvents("brightnessChange", "brightness", "low", touchScreen);

        } else if (viewId == R.id.settings_brigtness_medium) {
            Log.d(EPUB3_READER_TAG, "Brightness Medium");
            brightnessLevel = BRIGHTNESS_MEDIUM;

            setBrightness(brightnessLevel);
            //Update Prefs about Brightness
            preferencesEditor.putInt(PREFS_BRIGHTNESS, brightnessLevel);
            preferencesEditor.commit();


            viewMode = findViewById(R.id.settings_brigtness_medium);
            touchScreen.setTouchX(touchPreferences.getTouchX("brightnessChange_X"));
            touchScreen.setTouchY(touchPreferences.getTouchY("brightnessChange_Y"));
            createStatsSettingsEvents("brightnessChange", "brightness", "medium", touchScreen);
        } else if (viewId == R.id.settings_brigtness_high) {
            Log.d(EPUB3_READER_TAG, "Brightness High");
            brightnessLevel = BRIGHTNESS_HIGH;
            setBrightness(brightnessLevel);
            //Update Prefs about Brightness
            preferencesEditor.putInt(PREFS_BRIGHTNESS, brightnessLevel);
            preferencesEditor.commit();

            viewMode = findViewById(R.id.settings_brigtness_high);
            touchScreen.setTouchX(touchPreferences.getTouchX("brightnessChange_X"));
            touchScreen.setTouchY(touchPreferences.getTouchY("brightnessChange_Y"));
            createStatsSettingsEvents("brightnessChange", "brightness", "high", touchScreen);
        } else if (viewId == R.id.epub3_reader_settings) {
            Log.d(EPUB3_READER_TAG, "Settings");

            // Show Epub3 Settings
            settingsWindow.showAsDropDown(settingsImageView, 0, 5);

            viewMode = findViewById(R.id.epub3_reader_settings);
            touchScreen.setTouchX(touchPreferences.getTouchX("settingsClick_X"));
            touchScreen.setTouchY(touchPreferences.getTouchY("settingsClick_Y"));
            createStatsSettingsEvents("settingsClick", null, null, touchScreen);
        } else {
            Log.d(EPUB3_READER_TAG, "view.getId() : " + view.getId());
        }

    }

    /**
     * Records the book close before finishing, the same as the back button in the toolbar.
     */
    @Override
    public void onBackPressed() {
        readerAnalytics.bookclose("epub3Reader");
        finish();
        super.onBackPressed();
    }

    /**
     * Builds the bookmark popup and loads this book's saved bookmarks into bookmarkMap, placing
     * each by its opf id in the current spread layout. Bookmarks whose opf id does not start a
     * spread, or end one in spread mode, are left out, and two bookmarks on one spread keep the
     * later selection id.
     */
    private void setBookmarksPopupWindow() {
        // Epub3 Reader Top Bookmarks Layout
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        final View bookMarkLayout = inflater.inflate(R.layout.epub3_bookmarks, null);

        bookmarsWindow = new PopupWindow(bookMarkLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bookmarsWindow.setFocusable(true);
        bookmarsWindow.setBackgroundDrawable(new BitmapDrawable());

        bookmarksListView = (ListView) bookMarkLayout.findViewById(R.id.bookmark_list_view);
        initializeExportFeatureUI(bookMarkLayout);

        // Map page index to saved bookmark selection id
        bookmarkMap = new HashMap<String, Integer>();
        List<EpubSelectionItem> items = manager.getAllEpubBookmarks(bookId);
        Iterator<EpubSelectionItem> iterator = items.iterator();

        int page = -1;
        while (iterator.hasNext()) {
            EpubSelectionItem item = iterator.next();
            Log.d(EPUB3_READER_TAG, "Epub3 opf id is " + item.getOpfId());
            Integer index = item.getOpfId() != null ? getPageIndexForOpfId(item.getOpfId()) : -1;
            if (item.getOpfId() != null && index!=-1) {
                page = index;
                bookmarkMap.put(String.valueOf(page), item.getSelectionId());
            }
        }
        //Get list of bookMarks and set to bookmarksAdapter
        setBookmarksDataToAdapter();
    }

    /**
     * The export button is hidden for book type 14 and for book ids starting with "drop@".
     */
    private void initializeExportFeatureUI(View view) {
        mExportButton=(Button) view.findViewById(R.id.epub3export);
        mExportButton.setOnClickListener(this);

        if (shelfItem.getBookType().intValue()==14 || bookId.startsWith("drop@")) {
            mExportButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds list items from bookmarkMap, so their order follows the HashMap's key order, not the
     * page order. An entry that fails, for example a page index past the end of the spreads, is
     * logged and skipped.
     */
    private void setBookmarksDataToAdapter() {
        ArrayList<Epub3TOCItem> marksList = new ArrayList<Epub3TOCItem>();

        Iterator iterator = bookmarkMap.keySet().iterator();

        Log.i(EPUB3_READER_TAG, "setBookmarksDataToAdapter() : bookmarkSet.size() : "+bookmarkMap.keySet().size());

        while (iterator.hasNext()) {
            try {
                String pageNumberStr = (String) iterator.next();
                int pageNumber = Integer.parseInt(pageNumberStr);
                Log.i(EPUB3_READER_TAG, "setBookmarksPopupWindow() : bookmarkId : "+pageNumber);

                String[] idRefs = spreadDataArrayList.get(pageNumber);
                //Right and Left

                Epub3TOCItem marksItem = new Epub3TOCItem();

                marksItem.setId(pageNumber);

                String chapter = idRefs[0];

                marksItem.setLeftImagePath(bookId + chapter);
                marksItem.setLeftTitle(pageNumberMap.get(chapter));

                if (idRefs.length > 1) {

                    chapter = idRefs[1];

                    marksItem.setRightImagePath(bookId + chapter);
                    marksItem.setRightTitle(pageNumberMap.get(chapter));

                }

                marksList.add(marksItem);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        bookmarksAdapter = new Epub3TOCAdapter(EPUB3Reader.this, R.layout.epub3_bookmarks_list, marksList, false);
        bookmarksListView.setAdapter(bookmarksAdapter);

        // Selecting a bookmark closes the popup and loads the spread whose index is stored as the
        // item's id.
        bookmarksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.i(EPUB3_READER_TAG, "onItemClick() : position : "+position+" - id : "+id);
                bookmarsWindow.dismiss();

                Epub3TOCItem epub3TOCItem = (Epub3TOCItem) adapterView.getItemAtPosition(position);
                Log.i(EPUB3_READER_TAG, "onItemClick() : position : "+position+" - item : "+epub3TOCItem.getId());

                pageIndex = epub3TOCItem.getId();
                loadPage(pageIndex);
                mCurlView.setCurrentIndex(pageIndex);
            }
        });

        // A long press narrows the thumbnail to 150 dp and shows a delete button for 7 s, after
        // which the button hides and the thumbnail returns to 220 dp. Deleting clears the bookmark
        // icon if it is the current spread, updates the database and map, removes the list item
        // and records a bookmarkDelete event.
        bookmarksListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view,int position, long id) {

                final Epub3TOCItem epub3TOCItem = (Epub3TOCItem) adapterView.getItemAtPosition(position);

                final ImageView imageView = (ImageView) view.findViewById(R.id.toc_image);
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(convertDpToPixel(150), RelativeLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(imageParams);

                final Button btn = (Button) view.findViewById(R.id.toc_delete);
                btn.setVisibility(View.VISIBLE);
                btn.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        btn.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(convertDpToPixel(220),RelativeLayout.LayoutParams.WRAP_CONTENT);
                        imageView.setLayoutParams(imageParams);
                    }
                }, 7000);

                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (pageIndex == epub3TOCItem.getId()) {
                            bookmarked = false;
                            bookmarkImageView.setImageResource(R.drawable.epub3_bookmark);
                            bookmarkImageView.setContentDescription(getResources().getString(R.string.content_description_add_bk));
                        }
                        String pageIndexStr = String.valueOf(epub3TOCItem.getId());
                        updateBookmarkedItem(bookmarkMap.get(pageIndexStr));
                        bookmarkMap.remove(pageIndexStr);
                        bookmarksAdapter.remove(epub3TOCItem);
                        bookmarksAdapter.notifyDataSetChanged();
                        btn.setVisibility(View.GONE);
                        String url = htmlPath + getHref(spreadDataArrayList.get(epub3TOCItem.getId())[0]);
                        createStatsBookmarkEvent("bookmarkDelete", url, view);
                    }
                });


                return true;
            }
        });

    }

    /**
     * A bookmark already known to the server (server id above 0) is kept with status 0 through
     * updateEpubSelection; any other one is deleted from the local store.
     */
    private void updateBookmarkedItem(Integer selectionId) {
        EpubSelectionItem epubSelectionItem = manager.getEpubSelectionItem(selectionId);

        if(epubSelectionItem!=null && epubSelectionItem.getServerId() > 0){
            Log.d(EPUB3_READER_TAG, "update bookmark to status to zero");
            epubSelectionItem.setStatus(0);
            manager.updateEpubSelection(epubSelectionItem);
        }else{
            Log.d(EPUB3_READER_TAG, "delete bookmark");
            manager.deleteEpubSlectionItem(epubSelectionItem.getSelectionId());
        }
    }

    /**
     * Called from createView for books without media:duration metadata; the views come from the
     * toolbar and the settings popup, so initView must have built both.
     */
    private void removeControls() {
        pageAutoFlipSwitch.setVisibility(View.GONE);
        mFirstView.setVisibility(View.GONE);
        mLayout.setVisibility(View.GONE);
        mSecView.setVisibility(View.GONE);
        playImageView.setVisibility(View.GONE);
        stopImage.setVisibility(View.GONE);
    }

    private void setAudioAndSwitchControls() {
        pageAutoFlipSwitch.setVisibility(View.VISIBLE);
        mFirstView.setVisibility(View.VISIBLE);
        mLayout.setVisibility(View.VISIBLE);
        mSecView.setVisibility(View.VISIBLE);
        playImageView.setVisibility(View.VISIBLE);
        stopImage.setVisibility(View.VISIBLE);
    }


    /**
     * Cancelling the timer stops further highlight steps; the cleared clip end of 0 makes the next
     * timer tick advance at once.
     */
    private void resetHighlightValues(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }

        previousWordClipEnd = 0;
        previousWordId = null;
        previousMediaSrc = null;
    }

    /**
     * Only a playing player is paused; the position is kept, so startPlayingAudio can resume and
     * restart the highlight timer from there.
     */
    private void pauseMediaPlayer() {
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            paused = true;
            playImageView.setVisibility(View.VISIBLE);
            pauseImageView.setVisibility(View.GONE);
            mediaPlayer.pause();
            if(timer != null){
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Resumes the current page: with a player and the page not yet read it starts playback and a
     * timer for the rest of the file plus 100 ms, e.g. duration 30000 at position 12000 gives
     * 18100 ms. Otherwise, with no player or a finished page, it turns to the next spread.
     */
    private void startPlayingAudio() {

        playAudio = true;
        paused = false;

        if(mediaPlayer != null && !pageReadCompleted){
            playImageView.setVisibility(View.GONE);
            pauseImageView.setVisibility(View.VISIBLE);
            mediaPlayer.start();
            timer = new WordHighlightTimer(mediaPlayer.getDuration()-mediaPlayer.getCurrentPosition()+100, 10);
            timer.start();
        } else {
            animateNextPageTurn();
        }
    }

    private void loadCoverPage() {
        pageIndex = 0;
        loadPage(pageIndex);
        mCurlView.setCurrentIndex(pageIndex);
    }

    /**
     * A countdown with 10 ms ticks that moves the word highlight along the SMIL pars as the shared
     * player advances, and handles the end of a page's audio in onFinish.
     */
    private class WordHighlightTimer extends CountDownTimer{

        public WordHighlightTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if(previousWordId != null){
                loadJavascript(webView, "removeClass('" +escapeJsString(previousWordId) + "')");
            }
            if(!spread && smilParIterator.hasNext()){
                final SmilPar par = smilParIterator.next();
                if(previousWordId != null){
                    loadJavascript(webView, "removeClass('" +escapeJsString(previousWordId) + "')");
                }
                String src = par.getSmilAudio().getSrc();
                if(previousMediaSrc == null){
                    previousMediaSrc = src;
                }

                long clipBegin = par.getSmilAudio().getClipBegin();
                long clipEnd = par.getSmilAudio().getClipEnd();

                resetHighlightValues();

                String id = par.getText();
                id = id.substring(id.indexOf('#')+1);

                //Add style class name to highlight text
                loadJavascript(webView, "highlight('"+ escapeJsString(id) +"')");

                previousWordId = id;

                previousMediaSrc = src;

                previousWordClipEnd = clipEnd;
                tempClipEnd = previousWordClipEnd;
                setDataSourceAndPrepareMediaPlayer(src,clipBegin);

            }else{
                boolean hasRightSmilAudio = checkSmilNotNullAndHasAudio(rightSmil);
                // This is where a two-page spread moves from the left page's audio to the right
                // page's; setting the flag makes it happen once.
                if(!smilExecutionCompleted && hasRightSmilAudio){
                    smilExecutionCompleted = true;
                    resetHighlightValues();
                    executeSmil(mWebViewRight,rightSmil);
                }else if((pageAutoFlip && rightSmil != null) | (pageAutoFlip && rightSmil == null)){
                    animateNextPageTurn();
                }else if(pageAutoFlip){
                    showPlayButton();
                    startPageAutoFlipTimer();
                }else{
                    showPlayButton();
                    return;
                }
            }

        }

        @Override
        public synchronized void onTick(final long millisUntilFinished) {
            try{
                if(mediaPlayer.getCurrentPosition() >= previousWordClipEnd){
                    if(smilParIterator.hasNext()){
                        SmilPar par = smilParIterator.next();
                        if(previousWordId != null){
                            loadJavascript(webView, "removeClass('" +escapeJsString(previousWordId) + "')");
                        }

                        String src = par.getSmilAudio().getSrc();
                        if(previousMediaSrc == null){
                            previousMediaSrc = src;
                        }

                        long clipBegin = par.getSmilAudio().getClipBegin();
                        long clipEnd = par.getSmilAudio().getClipEnd();

                        if(src.equalsIgnoreCase(previousMediaSrc)){
                            previousMediaSrc = src;

                            String id = par.getText();
                            id = id.substring(id.indexOf('#')+1);

                            //Add style class name to highlight text
                            loadJavascript(webView, "highlight('"+ escapeJsString(id) +"')");

                            previousWordClipEnd = clipEnd;
                            tempClipEnd = previousWordClipEnd;
                            previousWordId = id;

                        }else{
                            resetHighlightValues();
                            String id = par.getText();
                            id = id.substring(id.indexOf('#')+1);


                            //Add style class name to highlight text
                            loadJavascript(webView, "highlight('"+ escapeJsString(id) +"')");

                            previousWordId = id;

                            previousMediaSrc = src;

                            previousWordClipEnd = clipEnd;
                            tempClipEnd = previousWordClipEnd;

                            setDataSourceAndPrepareMediaPlayer(src, clipBegin);
                        }
                    }else{
                        cancel();
                        mediaPlayer.reset();
                        onFinish();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
                cancel();
            }
        }
    }




    /**
     * Resumes the analytics session only when an analytics manager exists.
     */
    @Override
    protected void onResume() {
        Log.d(EPUB3_READER_TAG, "onResume from epub3reader");
        super.onResume();
        if (awsEvents.getMobileAnalyticsManager() != null) {
            awsEvents.resumeMobileAnalyticsSession();
        }
    }

    @Override
    protected void onRestart() {
        Log.d(EPUB3_READER_TAG, "onRestart() from epub3reader");
        super.onRestart();

    }

    /**
     * Saves the spread as the last read page before anything else, pauses audio and syncs offline
     * services for this shelf item.
     */
    @Override
    public void onStop() {
        Log.d(EPUB3_READER_TAG, "onStop() from epub3reader");
        preferencesEditor.putInt(PREFS_LAST_READ_PAGE, pageIndex);
        preferencesEditor.commit();
        pauseMediaPlayer();
        BookstoreClient.getInstance(EPUB3Reader.this).syncOfflineServices(
                shelfItem);
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (awsEvents.getMobileAnalyticsManager() != null) {
            awsEvents.pauseMobileAnalyticsSession();
        }
    }

    /**
     * Records a bookmark add or delete with the current spread index as pageNumber. The content
     * URL is shortened as in createTocItemClickEvent, with a fragment stored separately, and stays
     * empty when htmlName is null. A touch listener is attached to the given view so later touches
     * update touchScreen's coordinates.
     */
    public void createStatsBookmarkEvent(String action, String htmlName, View v) {

        Log.d("CHECK", action+"__pageNumber" + pageIndex);
        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
                    .getEventClient().createEvent(action).withAttribute("screenName", "epub3Reader");
            event.withAttribute("pageNumber", String.valueOf(pageIndex));

            String contentUrl="";
            if (htmlName != null) {
                htmlName = htmlName.replace("//", "/");
                htmlName = htmlName.substring(htmlName.indexOf(awsEvents.getBaseFolder()));

                Log.d("contentUrl", "OriginalcontentUrl:" + htmlName);

                String contentUrlFragment = null;

                if (htmlName.contains("#")) {
                    contentUrlFragment = "#" + htmlName.split("#")[1];
                    htmlName = htmlName.split("#")[0];
                }

                if (contentUrlFragment != null) {
                    event.addAttribute("contentUrlFragment", contentUrlFragment.toString());
                    Log.d("contentUrl", "contentUrl:" + htmlName + "contentUrlFragment:" + contentUrlFragment);

                }
                contentUrl=htmlName;
            }
            awsEvents.addFileFormat(event, 9);
            event.addAttribute("contentUrl", contentUrl);

            // Add common attributes
            boolean isValidStuserid = awsEvents.addCommonAttribute(event, true);
            touchScreen = new TouchScreen();
            touchScreen.setScreenName("epub3Reader");
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width_val = size.x;
            int height_val = size.y;
            touchScreen.setScreenWidth("" + width_val);
            touchScreen.setScreenHeight("" + height_val);
            touchScreen.setGestureType("Touch");

            if (v != null) {
                v.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        touchScreen.setTouchX("" + event.getX());
                        touchScreen.setTouchY("" + event.getY());
                        return false;
                    }

                });
            }

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                touchScreen.setDisplayOrientation("landscape");

            } else {
                touchScreen.setDisplayOrientation("portrait");

            }

            awsEvents.addTouchScreenEvents(event, touchScreen);
            awsEvents.awsRecordEvents(event, isValidStuserid);
        }
    }

    /**
     * Records the event when analytics is available and either key and value are both null or
     * value is non-empty. Example: ("settingsClick", null, null) and ("brightnessChange",
     * "brightness", "low") are recorded, while a value of "" is not.
     */
    public void createStatsSettingsEvents(String action, String key,
            String value, TouchScreen touchScreen) {
        if ((awsEvents.getMobileAnalyticsManager() != null && key == null && value == null)
            || (awsEvents.getMobileAnalyticsManager() != null && !value
                .equals(""))) {
            AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
                    .getEventClient().createEvent(action);
            if (key != null)
                event.addAttribute(key, value);

            event.withAttribute("screenName", "epub3Reader");
            awsEvents.addFileFormat(event, 9);
            // Add common attributes
            boolean isValidStuserid = awsEvents
            .addCommonAttribute(event, true);

            awsEvents.addTouchScreenEvents(event, touchScreen);
            awsEvents.awsRecordEvents(event, isValidStuserid);
        }

    }

    /**
     * Records a plain tap event with the screen name and, when key is given, one attribute; unlike
     * the next overload it attaches no touch data.
     */
    public void clickEvents(String action, String key, String value) {

        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
                    .getEventClient().createEvent(action).withAttribute("screenName", "epub3Reader");

            if (key != null)
                event.addAttribute(key, value);

            // Add common attributes
            boolean isValidStuserid = awsEvents
            .addCommonAttribute(event, true);

            awsEvents.awsRecordEvents(event, isValidStuserid);
        }
    }

    /**
     * Same as the overload above, with the given TouchScreen's size, orientation and coordinates
     * attached.
     */
    public void clickEvents(String action, String key, String value,
            TouchScreen screen) {

        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
                    .getEventClient().createEvent(action).withAttribute("screenName", "epub3Reader");

            if (key != null)
                event.addAttribute(key, value);

            // Add common attributes
            boolean isValidStuserid = awsEvents.addCommonAttribute(event, true);

            awsEvents.addTouchScreenEvents(event, screen);
            awsEvents.awsRecordEvents(event, isValidStuserid);
        }
    }

    /**
     * Toggles the TOC strip. Hiding slides it from 0 to 150 px down and the animation listener
     * sets it GONE at the end. Showing sets it INVISIBLE, and the start listener makes it visible
     * as it slides up from 150 to 0. The page-turn buttons are hidden while the strip is open.
     */
    public void showToc() {
        Log.i("EPUB3 Reader", "showToc() : mTocVisibility : "+mTocVisibility);

        runOnUiThread(mTocVisibility ? new Runnable() {

            @Override
            public void run() {
                mTocVisibility = false;
                mTocLayout.startAnimation(getVerticalSlideAnimation(0, 150, 500, 0));

                btnLeftRight.setVisibility(View.VISIBLE);
            }
        } : new Runnable() {

            @Override
            public void run() {
                mTocVisibility = true;
                mTocLayout.setVisibility(View.INVISIBLE);
                mTocLayout.startAnimation(getVerticalSlideAnimation(150, 0, 500, 0));

                btnLeftRight.setVisibility(View.GONE);
            }
        });
    }

    public void showWebViewLayout() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LinearLayout linearLayout = (LinearLayout) EPUB3Reader.this.findViewById(R.id.epub3_book);
                linearLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a vertical slide in absolute pixels with no horizontal movement; the listener reads
     * mTocVisibility at start and end, so showToc must set the flag before starting the animation.
     */
    private Animation getVerticalSlideAnimation(int fromY, int toY,
            int duration, int offset) {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY);
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setStartOffset(offset);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (mTocVisibility) {
                    mTocLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!mTocVisibility) {
                    mTocLayout.setVisibility(View.GONE);
                }
            }
        });
        return anim;
    }

    /**
     * Entry point used by the base reader. The progress overlay shown here stays up until the
     * first page finishes loading. Rendition layout, orientation and spread are read from the
     * metadata before initView, which depends on them, and the audio controls are shown or hidden
     * afterwards because initView creates the settings views they use. The open event's timeSpent
     * is now minus the stored bookOpenTime, which is 0 when none is stored.
     */
    @Override
    public void createView(Bundle bundle) {
        setContentView(R.layout.epub3_reader);
        touchPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
        this.awsEvents = AWSEvents.getInstance(this);

        // Add appname analytics events
        readerAnalytics = new AppnameReaderAnalytics(awsEvents, EPUB3Reader.this);

        progressLayout = (RelativeLayout) findViewById(R.id.epub3_progress_layout);
        progressLayout.setVisibility(View.VISIBLE);

        mSecurity = SecurityProvider
        .getSecurityModule(this, 0);

        //Bookstore service
        serviceClient.updateBookReadCount(shelfItem);

        mController = DBControllerFactory.getDBController(0, this);
        manager.setActivity(EPUB3Reader.this);
        manager.setBookintialized(true);

        bookId = shelfItem.getId();

        mBookTitle = getIntent().getExtras().getString("book_title");

        epub = manager.getEPub();

        /**
         * Epub3 Rendition Properties
         */
        List<Meta> metas = epub.getContent().getMetadata().getMetas();
        Iterator<Meta> iterator;
        if (metas != null) {
            iterator = metas.iterator();
            // Property names are compared case-insensitively; a later meta with the same property
            // overwrites the earlier value.
            while (iterator.hasNext()) {
                Meta meta = iterator.next();
                if (RENDITION_LAYOUT.equalsIgnoreCase(meta.getProperty())) {
                    mRenditionLayout = meta.getValue();
                } else if (RENDITION_ORIENTATION.equalsIgnoreCase(meta.getProperty())) {
                    mRenditionOrientation = meta.getValue();
                } else if (RENDITION_SPREAD.equalsIgnoreCase(meta.getProperty())) {
                    mRenditionSpread = meta.getValue();
                } else if(MEDIA_DURATION.equalsIgnoreCase(meta.getProperty())){
                    isBookHavingSmil = true;
                }
            }
        }

        initView();

        if(isBookHavingSmil){
            setAudioAndSwitchControls();
        }else{
            removeControls();
        }

        //Set Book Open status=true
        awsEvents.setBookOpen(true);
        awsEvents.setBookId(shelfItem.getId());
        long currentBookOpenTime = System.currentTimeMillis();
        long previousBookOpenTime = getSharedPreferences("analytics",MODE_PRIVATE).getLong("bookOpenTime",0);
        long timeSpent =  currentBookOpenTime-previousBookOpenTime;
        readerAnalytics.bookopen("epub3Reader",shelfItem,timeSpent);
    }


}
