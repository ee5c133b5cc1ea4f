/*
 * Shows a bottom-anchored, non-modal dialog whose seek bar lets the reader jump to a position in
 * the EPUB. It works in two modes, switched by isPagecountFinished. While pages are still being
 * counted, progress is a spine index and the label shows a percentage. Once counting finishes, the
 * bar's range is the book's total page count, and pageCalculation maps progress to a chapter and a
 * page offset. Drag events only update the labels. On release, onStopTrackingTouch passes the
 * chosen chapter and offset to findChapterAndPage, which loads the page in the reader's web view
 * fragment and records a contentView analytics event. Page-count callbacks from the inherited
 * handler drive the mode changes.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.FontHelper;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HorizontalGoToDialog extends PageDialog {

    private static final String TAG = "HorizontalGoToDialog";

    private TextView pageNumber;

    private TextView chapterName;

    private RelativeLayout backGroundLayout;

    private View seperatorView;

    private Button next;

    private Button prev;

    private TextView seekbarStatus;


    /**
     * Max and progress are spine indices in chapter mode (max is spine size minus one) and
     * absolute book pages in page mode (max is the total page count).
     */
    public SeekBar seekBar;

    EPUBReader reader;

    private ServiceClient client;

    private EPUBManager manager;

    private List<Itemref> spineList;


    private int totalpage;

    private int totalchapter;
    private ImageView nextPage;

    private ImageView previousPage;
    private TextView pgNo;




    /**
     * False means chapter mode and true means page mode. Only the page-count start and finish
     * callbacks change it, and the three seek-bar listener methods and updateSeekBar read it to
     * decide how to interpret progress.
     */
    private boolean isPagecountFinished = false;

    /**
     * Both values are left by the last page-mode progress change: pageOffset is the page within
     * the chapter and chapterIndex is the chapter's position in the page-count map.
     * onStopTrackingTouch reads both, so they must match the final drag position.
     */
    int pageOffset =0;
    int chapterIndex =0;


    /**
     * constructor to be called for showing the {@link HorizontalGoToDialog}. The dialog
     * gets inflated, it's layout is initialized.
     *
     * @param reader current {@link EPUBReader} instance
     */
    public HorizontalGoToDialog(EPUBReader reader) {
        super(reader, R.style.reader_goto_dialog);
        this.reader = reader;
        // This must follow the assignment of reader, because setView reads its resources and
        // passes it to the client lookup and the font helper.
        setView();
    }

    /*
     * Returns the number of book pages before the chapter that contains the
     * given page and stores that chapter's index in chapterIndex.
     */
    private int pageCalculation(int progress) {
        // A LinkedHashMap iterates in insertion order. The number of entries passed becomes
        // chapterIndex, which callers then use as an index into spineList.
        LinkedHashMap<String, Integer> bookPageCountHashMap = mPageCountHadler.getBookPageCountHashMap();
        Set<Map.Entry<String, Integer>> entrySet = bookPageCountHashMap.entrySet();
        Log.d(TAG, "Entry set size is " + bookPageCountHashMap.size());
        int count = 0;
        int sum = 0;
        int previousChapterPage = 0;
        for (Map.Entry<String, Integer> entry : entrySet) {
            Integer pages = entry.getValue();
            count++;
            sum += pages;
            // Example with chapters of 10, 8 and 12 pages and progress 15: 15 > 10, so
            // previousChapterPage becomes 10; then 15 <= 18, so chapterIndex is 1 and 10 is
            // returned. A progress exactly on a boundary, such as 10, stays in the earlier
            // chapter.
            if (progress <= sum) {
                chapterIndex = count-1;
                break;
            }
            previousChapterPage = sum;
        }
        // If progress exceeds the sum of all entries, the loop ends without a match, chapterIndex
        // keeps its previous value and the full total is returned.
        return previousChapterPage;
    }


    /*
     * initializing all the view elements.
     */
    private void setView() {

        System.out.println("Did it reach setview");
        // The layout must be set before updateViews looks up its children.
        setContentView(R.layout.epub_horizontal_goto);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawable(reader.getResources().getDrawable(R.drawable.actionbar_bg));
        // Because the window is not touch-modal and not dimmed, touches outside it go to the
        // reader window behind and the page stays fully visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setOnCancelListener(this);
        setCanceledOnTouchOutside(true);
        client = BookstoreClient.getInstance(reader);
        // The manager has to be resolved before spineList is read. spineList in turn has to be set
        // before updateSeekBar, which in chapter mode falls through to initSeekBar and sizes the
        // bar from it.
        if (manager == null) {
            manager = EPUBManager.getInstance();
        }
        spineList = manager.getSpineList();
        updateViews();
        updateSeekBar();



    }


    // Update intiial seekBar Progress
    private void updateInitProgress(SeekBar seekBar) {
        // rectify index value to disply title
        Itemref spineItem = spineList.get(seekBar.getProgress());
        TOCItem tocItemFromSpineItem = reader.manager
                .getTocItemFromSpineItem(spineItem);
        // A missing TOC entry or title clears the label rather than leaving the previous chapter's
        // name.
        if (tocItemFromSpineItem != null
                && tocItemFromSpineItem.getTitle() != null) {
            chapterName.setText(tocItemFromSpineItem.getTitle());
        } else {
            chapterName.setText("");
        }



            // This is the share of the spine covered: progress 3 with max 9 gives 33.3, shown as
            // 33%. With a single spine item, max is 0, 0/0 is NaN in float, and the int cast turns
            // that into 0%.
            float percentage = (((float) this.seekBar.getProgress() / (float) seekBar
                    .getMax()) * 100);



            pageNumber.setText((int) percentage + "%");

            pageNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                onPageNumberClick(v);
            }
        });

    }



    private void updateProgressOfPages(SeekBar seekBar) {

        // The value is the page count before the chapter under the thumb. pageCalculation also
        // sets chapterIndex as a side effect, and the spineList lookup below depends on that.
        int currentChapterIndex = pageCalculation(seekBar.getProgress());
        // This is the page within the chapter: progress 15 with 10 earlier pages gives an offset
        // of 5, and the label shows 10 + 5 = 15 of the total.
        pageOffset = Math.abs(seekBar.getProgress() - currentChapterIndex);
        // Top text
        pageNumber.setText((currentChapterIndex+pageOffset)
                + " of " + mPageCountHadler.getTotalPageCount());

        pageNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPageNumberClick(v);
            }
        });
        // chapterIndex was just set by pageCalculation, so the title follows the chapter under the
        // thumb.
        Itemref spineItem = spineList.get(chapterIndex);

        // Center text
        TOCItem tocItemFromSpineItem = reader.manager
                .getTocItemFromSpineItem(spineItem);
        if (tocItemFromSpineItem != null) {
            chapterName.setText(tocItemFromSpineItem.getTitle());
        } else {
            chapterName.setText("");
        }

    }

    /**
     * Runs from setView and again from onShow, so the views are looked up and the listener
     * reattached each time the dialog is shown. updateBackground and updateSeekBar rely on these
     * fields being set.
     */
    private void updateViews() {
        pageNumber = (TextView) findViewById(R.id.pageNumber);
        chapterName = (TextView) findViewById(R.id.chapterName);
        backGroundLayout = (RelativeLayout) findViewById(R.id.goto_bottom_layout);
        seperatorView = findViewById(R.id.seperator);

        FontHelper.applyFont(reader, getWindow().getDecorView(),
                "fonts/opensans_regular.ttf");

        seekBar = (SeekBar) findViewById(R.id.goto_seekbar);
        // The dialog itself receives the seek-bar callbacks defined below.
        seekBar.setOnSeekBarChangeListener(this);

    }







    //createcontentviewAnalytics
    public void createContentViewAnalyticsEvent(){
        Log.d("AWS", "contentView  url ");
        // This holds the current spine index, not a percentage. The attribute below turns it into
        // an integer percentage, for example index 3 of 8 chapters gives 3*100/8 = 37.
        int current_percentage =reader.mSpineItem.getIndex();
        int total_item =manager.getChaptersCount();
        if(manager.getTocItem()!=null)
        {String contentUrl = manager.getTocItem().getCompleteHref();
            Log.d("contentUrl","OriginalcontentUrl:"+contentUrl);
            String contentUrlFragment=null;
            // The href is split on '#': "ch1.xhtml#sec2" gives the URL "ch1.xhtml" and the
            // fragment "#sec2". The -1 limit keeps trailing empty parts, so an href ending in '#'
            // gives the fragment "#".
            if(contentUrl.contains("#"))
            {
                contentUrlFragment="#"+contentUrl.split("#", -1)[1];
                contentUrl=contentUrl.split("#", -1)[0];
            }
            AWSEvents awsEvents=AWSEvents.getInstance(reader);
            // No event is recorded when the analytics singleton or its manager is unavailable.
            if(awsEvents!=null&&awsEvents.getMobileAnalyticsManager()!=null)
            {
                AnalyticsEvent event= awsEvents.getMobileAnalyticsManager().getEventClient().createEvent("contentView")
                        .withAttribute("screenName","Reader")
                        .withAttribute("contentPercentCompleted",String.valueOf(current_percentage*100/total_item))
                        .withAttribute("contentSectionName",manager.getTocItem().getTitle());
                event.addAttribute("contentUrl",contentUrl);
                String logMsg="contentUrl:"+contentUrl;
                if(contentUrlFragment!=null)
                {
                    event.addAttribute("contentUrlFragment",contentUrlFragment);
                    logMsg+="contentUrlFragment:"+contentUrlFragment;
                }
                Log.d("contentUrl",logMsg);

                ((ReaderBase)reader).awsEvents.addCommonAttribute(event, true);
                // The event receives the shared attributes from the reader's own awsEvents before
                // it is recorded.
                awsEvents.getMobileAnalyticsManager().getEventClient()
                        .recordEvent(event);
                Log.d("AWS", "contentView   url:"+manager.getTocItem().getCompleteHref()+"    name:"+ manager.getTocItem().getTitle());
            }

        }

    }




    public void findChapterAndPage(int chapter, int pageOffset) {

        Log.d(TAG, "findChapterAndPage:: "+ chapter + " :: " + pageOffset);
        // The analytics event reads reader.mSpineItem for its percentage, so this assignment has
        // to come before createContentViewAnalyticsEvent.
        reader.mSpineItem = manager.getSpineItemFromIndex(chapter);
        reader.mWebViewFragment.loadBookPage(pageOffset);
        createContentViewAnalyticsEvent();

    }

    /**
     * Returns the absolute page of the reading position: the pages of all map entries before the
     * current spine item's idref, plus the manager's page within the chapter. With counts of 10
     * and 8 and the reader on page 3 of the second chapter, it returns 13. A current page of -1
     * returns 0, and an idref missing from the map adds every entry.
     */
    public int getBookCurrentPage(){
        LinkedHashMap<String, Integer> bookPageCountHashMap = mPageCountHadler.getBookPageCountHashMap();
        int currentpage = reader.manager.getCurrentpage();
        Integer prevPageCountLength = 0;
        for(Map.Entry<String, Integer> entry : bookPageCountHashMap.entrySet()){
            String idref = entry.getKey();
            if(idref.equals(reader.mSpineItem.getIdref())){
                break;
            }
            prevPageCountLength += entry.getValue();
        }
        if(currentpage!= -1){
            return prevPageCountLength + currentpage;
        }else {
            return 0;
        }

    }

    // Initial Chapterwise SeekBar
    @Override
    public void initSeekBar() {
        int count = spineList.size();
        if (seekBar != null) {
            // In chapter mode, max is the spine size minus one, so each progress value is a spine
            // index; 12 items give 0 to 11. The secondary progress is filled to the end.
            count = count - 1;
            seekBar.setMax(count);

            seekBar.setSecondaryProgress(count);

            // With no current spine item, the progress and title are left untouched.
            if (reader.mSpineItem != null) {
                seekBar.setProgress(reader.mSpineItem.getIndex());

                Itemref spineItem = reader.mSpineItem;
                TOCItem tocItemFromSpineItem = reader.manager
                        .getTocItemFromSpineItem(spineItem);
                if (tocItemFromSpineItem != null
                        && tocItemFromSpineItem.getTitle() != null) {
                    chapterName.setText(tocItemFromSpineItem.getTitle());

                    seekBar.getProgress();



                    pageNumber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPageNumberClick(v);
                        }
                    });

                }
            }
            Log.e("Seekbar", "Horizontal seekbar called");

        }
    }

    public void onPageNumberClick(View v) {


        Toast.makeText(this.getContext(), "Hello Javatpoint", Toast.LENGTH_SHORT).show();
    }



    @Override
    public void onCancel(DialogInterface dialog) {
        if (Logger.isDebugLevel()) {
            Logger.debug(this.getClass(), "Inside GoToDialog onCancel");
        }
        dismiss();
    }

    @Override
    public void onPageChanged(int pageIndex) {
    }

    @Override
    public void onPageCountFinished(int pagecount) {
        // The secondary progress is set on the calling thread. updateSeekBar, which switches max,
        // progress and labels to page mode, is posted to the UI thread.
        isPagecountFinished = true;
        seekBar.setSecondaryProgress(spineList.size());
        reader.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateSeekBar();
            }
        });

    }

    @Override
    public void onPageCountStart(int chapterCount) {
        // While counting runs, the dialog falls back to chapter mode and updateSeekBar rebuilds
        // the bar with spine indices.
        isPagecountFinished = false;
        updateSeekBar();
    }

    @Override
    public void onPageCountUpdate(int pageCount, Itemref spineItem) {
        // During counting, the secondary progress marks the spine index of the last counted item.
        seekBar.setSecondaryProgress(spineItem.getIndex());

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {


        // In page mode, the label update is wrapped in PageCalculate and handed to runOnUiThread,
        // which calls its run method as a plain Runnable. No new thread is started.
        if (isPagecountFinished) {

            PageCalculate page = new PageCalculate(seekBar);
            reader.runOnUiThread(page);

        }else {
            // In chapter mode, progress is a spine index, so only the title and percentage change.
            updateInitProgress(seekBar);
        }





    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Views are refreshed before the theme is applied, because updateBackground uses
        // backGroundLayout and seperatorView.
        updateViews();
        updateBackground(manager.getTheme(reader));
        updateSeekBar();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // In page mode, the title is cleared when the drag starts; updateProgressOfPages fills it
        // in again on the next progress change.
        if (isPagecountFinished) {
            if (chapterName != null) {
                chapterName.setText("");
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        int ChapterId = 0;
        int PageOffset = 0;
        // Page mode uses the chapterIndex and pageOffset left by the last progress change. Chapter
        // mode jumps to the start of the spine item at the progress value, with offset 0.
        if (isPagecountFinished) {
            ChapterId = chapterIndex;
            PageOffset = pageOffset;


        }else
        {
            ChapterId =seekBar.getProgress();
        }
        findChapterAndPage(ChapterId,PageOffset);

    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        super.setOnShowListener(listener);
    }

    // 0 = white, 1 = sepia, 2 = black theme
    @Override
    public void updateBackground(int backgroundColor) {
        switch (backgroundColor) {
            case 0:
                backGroundLayout.setBackground(reader.getResources().getDrawable(R.drawable.epubhorizontaldialogwhite_bg));
                seperatorView.setBackgroundColor(reader.getResources()
                        .getColor(android.R.color.darker_gray));
                break;
            case 2:
                backGroundLayout.setBackground(reader.getResources().getDrawable(R.drawable.epubhorizontaldialogblack_bg));
                seperatorView.setBackgroundColor(reader.getResources()
                        .getColor(android.R.color.white));
                break;
            case 1:
                backGroundLayout.setBackground(reader.getResources().getDrawable(R.drawable.epubhorizontaldialogsepia_bg));
                seperatorView.setBackgroundColor(reader.getResources()
                        .getColor(R.color.epubhorizontalpagedialog_seperator));
                break;
            // Codes other than 0, 1 and 2 leave the background and separator unchanged.
            default:
                break;
        }

    }

    @Override
    public void updateSeekBar() {
        if (isPagecountFinished) {
            int totalPageCount = mPageCountHadler.getTotalPageCount();
            // Page mode needs a known total. With 0 pages, the bar is left as it is rather than
            // given a max of 0.
            if(totalPageCount == 0){
                return;
            }
            int bookCurrentPage = getBookCurrentPage();
            // Max is set before progress because SeekBar clamps progress to the current max. In
            // the reverse order, a page number beyond the old chapter-mode max would be cut down.
            seekBar.setMax(totalPageCount);
            seekBar.setProgress(bookCurrentPage);
            seekBar.setSecondaryProgress(spineList.size() - 1);
            // Top text
            pageNumber.setText(bookCurrentPage
                    + " of " + totalPageCount);

            pageNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPageNumberClick(v);
                }
            });

            TOCItem tocItemFromSpineItem = reader.manager
                    .getTocItemFromSpineItem(reader.mSpineItem);

            if(tocItemFromSpineItem!=null)
                chapterName.setText(tocItemFromSpineItem.getTitle());
        }else {
            // Until counting finishes, the bar stays in chapter mode.
            initSeekBar();
        }
    }

    /**
     * Although it extends Thread, it is only passed to runOnUiThread, so run executes on the UI
     * thread.
     */
    class PageCalculate extends Thread {

        private SeekBar seekBar;

        public PageCalculate(SeekBar seekBar) {
            this.seekBar =seekBar;
        }

        @Override
        public void run() {
                    updateProgressOfPages(seekBar);

        }
    }



}
