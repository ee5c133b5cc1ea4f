/*
 * A chapter-jump panel for the EPUB reader: a vertical seek bar in a dialog docked to the left
 * edge, where each bar position is an index into the book's spine. Construction builds the window
 * and sets the bar's range and thumb from the reader's current chapter, and each reattach moves
 * the thumb back there. Releasing the bar sets that chapter on the reader, replaces its spine
 * item, reloads the page through its web view fragment and builds analytics attributes. Cancelling
 * dismisses the dialog and removes it from the reader.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.epub.vo.Itemref;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GoToDialog extends PageDialog {
	private Button next;
	private Button prev;
	private int totalpage;
	private int actionBarHeight;
	private ViewGroup.MarginLayoutParams params;
	private ServiceClient client;
	private ImageView nextPage;
	private ImageView previousPage;
	private TextView seekbarStatus;
	public VerticalSeekBar seekBar;
	private TextView pgNo;
	private VerticalTextView chapterName;
	private VerticalTextView pageNumber;
	private int totalchapter;
	private EPUBManager manager;
	public AWSEvents awsEvents = AWSEvents.getInstance(getContext());
	EPUBReader reader;
	

	public GoToDialog(EPUBReader reader) {
		super(reader, R.style.epub_reader_goto_dialog);
		actionBarHeight=0;
		this.reader = reader;
		setView();
	}

	private void setView() {
		this.client=BookstoreClient.getInstance(reader);
		
		// EPUBManager is a shared instance that supplies the chapter count, spine list and TOC
		// data used below.
		if (manager == null) {
			manager = EPUBManager.getInstance();
		}
		TypedValue tv = new TypedValue();
		// actionBarHeight stays 0 when the theme has no actionBarSize, and the dialog then takes
		// the full display height.
		if (reader.getTheme().resolveAttribute(android.R.attr.actionBarSize,
				tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					reader.getResources().getDisplayMetrics());

		}
		setContentView(R.layout.epub_goto_dialog);
		
		Window window = getWindow();
		WindowManager.LayoutParams wLayoutParams = window.getAttributes();
		
		// Gravity to left
		wLayoutParams.gravity = Gravity.LEFT;
		int height = reader.getWindowManager().getDefaultDisplay()
				.getHeight();
		// This leaves one action-bar height at the top and bottom: a 1920 px display with a 168 px
		// bar gives 1920 - 336 = 1584 px.
		height = height - 2 * actionBarHeight;
		
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, height);
		window.setAttributes(wLayoutParams);
		// Because the dialog is not touch-modal, touches outside the panel reach the reader behind
		// it, and with no dimming the page stays fully visible.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setOnCancelListener(this);
		setCanceledOnTouchOutside(true);
		
		seekBar = (VerticalSeekBar) findViewById(R.id.epub_goto_seekbar);

		Locale locale = Locale.getDefault();
		// Only the language code is compared, so any Arabic locale, for example ar-EG, mirrors the
		// panel.
		if (locale.getLanguage().equalsIgnoreCase("ar")) {
			forceRTLIfSupported();
		} else {
			forceLTRIfSupported();
		}

		seekBar.setOnSeekBarChangeListener(this);
		seekbarSetup();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported()
    {
        // Layout direction exists only from API 17; on older devices the call is skipped and the
        // default direction stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void forceLTRIfSupported()
	{
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	    {
	        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
	    }
	}
	
	@Override
	public void onAttachedToWindow() {
		totalchapter=manager.getChaptersCount();
		int index = reader.getChapterIndex();
		// The thumb is re-synced on each attach, since the reader may have changed chapter while
		// the dialog was away.
		seekBar.setProgressAndThumb(index);
		super.onAttachedToWindow();
		
	}

	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
	}

	@Override
	public void onShow(DialogInterface dialog) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {

	}
	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		// The jump happens only when the finger lifts, not on each progress change, so dragging
		// loads no pages.
		int value=seekbar.getProgress();
		Log.d("Seekbar", "GOTODialog Update value - "+value);
		goToChapter(value);		
	}

	
	void goToChapter(int index) {
		// The reader's index and spine item are updated before loadBookPage is called. The
		// analytics step reads reader.mSpineItem, so it must follow the assignment.
		reader.setChapterIndex(index);
		Log.d("Seekbar", "GOTODialog UpdateChanges Chapter Index- "+index);
		
		seekBar.setProgressAndThumb(index);
		// lastProgress is kept equal to the new index, as seekbarSetup does.
		seekBar.lastProgress=index;
		reader.setSeekbarChanged(true);
		Log.d("Seekbar", "GOTODialog Before Spine Item - ");
		reader.mSpineItem = manager.getSpineItemFromIndex(index);
		
		Log.d("Seekbar", "GOTODialog After Spine Item - "+reader.mSpineItem);
		Log.d("Seekbar", "GOTODialog After Spine Item IDREF - "+reader.mSpineItem.getIdref());
		Log.d("Seekbar", "GOTODialog After Spine Item ID - "+reader.mSpineItem.getId());
		Log.d("Seekbar", "GOTODialog After Spine Item INDEX - "+reader.mSpineItem.getIndex());
		Log.d("Seekbar", "GOTODialog After Spine Item - LINEAR "+reader.mSpineItem.getLinear());
		Log.d("Seekbar", "GOTODialog After Spine Item PROPERTIES - "+reader.mSpineItem.getProperties());
		reader.mWebViewFragment.loadBookPage();
		
		createContentViewAnalyticsEvent();
	}
	
	public void createContentViewAnalyticsEvent(){
		
		// Percent complete is the spine index times 100, divided by the chapter count with integer
		// division: index 3 of 12 chapters gives 300 / 12 = 25.
		int currentChapterIndex = reader.mSpineItem.getIndex();
		int maxChapterIndex = manager.getChaptersCount();		
		
		// Nothing is built unless analytics is available and the current TOC item has an href.
		if(awsEvents.getMobileAnalyticsManager()!=null && manager.getTocItem()!=null && manager.getTocItem().getCompleteHref()!=null){
			String analyticsContentIndentifier = manager.getTocItem().getCompleteHref();
			
			Log.d("contentUrl", "OriginalcontentUrl:"+analyticsContentIndentifier);
			
			String contentUrlFragment = null;
			// The href is split at '#': "text/ch2.xhtml#sec3" gives tocUrl "text/ch2.xhtml" and
			// tocUrlFragment "#sec3". With several '#', only the text between the first and second
			// becomes the fragment.
			if(analyticsContentIndentifier.contains("#")){
				contentUrlFragment = "#"+(analyticsContentIndentifier.split("#", -1))[1];
				analyticsContentIndentifier = (analyticsContentIndentifier.split("#", -1))[0];
			}
			
			Map<String,String> extraAttributes = new HashMap<String,String>();
			extraAttributes.put("contentPercentCompleted", String.valueOf((currentChapterIndex*100)/maxChapterIndex));
			extraAttributes.put("tocUrl", analyticsContentIndentifier);
			
			if(contentUrlFragment!=null){
				extraAttributes.put("tocUrlFragment", contentUrlFragment);
				Log.d("contentUrl", "contentUrl:"+analyticsContentIndentifier+"contentUrlFragment:"+contentUrlFragment);
			}else{
				Log.d("contentUrl", "contentUrl:"+analyticsContentIndentifier);
			}
			
			
		}
		
	}

	@Override
	public void updateBackground(int value) {

	}

	@Override
	public void updateSeekBar() {

	}

	@Override
	public void initSeekBar() {

	}

	public void seekbarSetup(){
		totalchapter=manager.getChaptersCount();
		Log.d("Seekbar", "GOTODialog total chapter - "+totalchapter);
		int index = reader.getChapterIndex();
		Log.d("Seekbar", "GOTODialog index - "+index);
		// Progress runs from 0 to spine size - 1, so each bar position is one spine index; a
		// 10-item spine gives a range of 0 to 9.
		seekBar.setMax(manager.getSpineList().size() - 1);
		seekBar.setFocusable(true);
		seekBar.setProgressAndThumb(index);
		seekBar.lastProgress=index;
		
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// This runs on a back press or an outside touch, both of which setView turns into a
		// cancel.
		if(Logger.isDebugLevel()){
			Logger.debug(getClass(),"Inside GoToDialog onCancel");
		}
		this.dismiss();
		reader.removeDialog(EPUBReader.GOTO_DIALOG);
		
	}
	
	@Override
	public void onPageCountStart(int webviewHeight) {
		
	}

	@Override
	public void onPageCountUpdate(int page, Itemref itemref) {
		
	}

	@Override
	public void onPageCountFinished(int totalpages) {
		
	}

	@Override
	public void onPageChanged(int newPage) {
		
	}
	
}
