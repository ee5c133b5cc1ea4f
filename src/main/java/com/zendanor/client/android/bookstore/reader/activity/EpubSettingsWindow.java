/*
 * Builds the reader's settings popup for brightness, font family, text alignment, font size,
 * colour theme and page layout with navigation, and restores each one from stored settings when
 * the popup is built. The constructor creates the brightness listener first, which also fills the
 * brightness table, then finds and wires the views in setView, then restores the font spinner,
 * layout icons and brightness, since each of those steps needs views found earlier. Most user
 * changes are saved per book id in the shared preference wrapper. The reader then gets each change
 * through injected JavaScript in its web view, a new default font size in the web settings, or a
 * reader re-init that runs at once or through a delayed handler message.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendanor.android.commons.FontHelper;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.soldebex.ReaderConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EpubSettingsWindow extends PopupWindow implements
		View.OnClickListener {

	/**
	 * Filled with a font name and passed to setCSSRule('*', ...) in the page, so for example
	 * "Lato" becomes "font-family: Lato!important" on every element.
	 */
	private static String FONT = "font-family: %s!important";
	/**
	 * Filled with the chosen alignment label as it stands, for example "Justify" gives
	 * "text-align: Justify!important".
	 */
	private static String TEXTALIGN = "text-align: %s!important";

	private static final int RELOAD_CHAPTER = 1;
	/**
	 * Maps seek bar steps to window brightness fractions. It is filled only for keys 0 to 20 by
	 * setBrightnessProgress, and getWindowBrightness unboxes the entry, so a progress value must
	 * stay inside that range.
	 */
	public HashMap<Integer, Float> mProgressHashMap;
	private ImageView vertical;
	private ImageView horizontal;
	private ImageView single;
	/**
	 * Starts at -1, then takes the FONT_SIZE_1 resource in the constructor, then the saved size in
	 * setFontSizeView. The plus and minus buttons change it in steps of 2 between 14 and 28.
	 */
	public int mFontSize = -1;
	private ImageView doublepage;
	/**
	 * Seek bar step used while auto brightness is on. Through the table, 10 gives a window
	 * brightness of 0.55.
	 */
	private static final int BRIGHTNESS_MID_VALUE = 10;
	/**
	 * Used to re-init the reader after a short delay, so that a newer reload request replaces one
	 * still pending.
	 */
	private ReloadPageHandler mReloadHandler;
	private EPUBReader reader;
	
	
	
	private TextView mTextDoublePageNote;
	private LinearLayout lin;

	private CatalogItem mBookItem;

	/**
	 * Holds 0 until a value is read or chosen, otherwise SINGLE (3) or DOUBLEPAGE (4). navigation
	 * holds VERTICAL (1) or HORIZONTAL (2).
	 */
	private int layout = 0;
	private int navigation;

	private SeekBar mBrightnessSeekBar;
	private GoogleVersionPreferences mSharedPrefernces;
	private SeekBarChangeListener mBrightnessListener ;

	private Spinner mFontSpinner;

	private ArrayList<String> mListFonts;

	List<String> fontNames;
	List<String> alignNames;

	// Selection counters; the first callback of each spinner comes from its initial setup and is ignored
	int fontSelectCount = 0;
	int alignSelectCount = 0;

	private final static int VERTICAL = 1;
	private final static int HORIZONTAL = 2;

	private final static int SINGLE = 3;
	private final static int DOUBLEPAGE = 4;

	/**
	 * Alpha for a selected option and for a dimmed one. Some paths below dim with a literal 0.5
	 * instead.
	 */
	private final static float DISPLAY_HALF = 0.6f;
	private final static float DISPLAY_FULL = 1.0f;

	private Spinner mTextAlignSpinner;

	private Button mFontSizeAdd;

	private Button mFontSizeMinus;

	private TextView mFontSizePercentage;

	private ImageView mThemeSepia;

	private ImageView mThemeWhite;

	private ImageView mThemeBlackImage;

	private CheckBox mAutoBrightnessCheckBox;

	/**
	 * reader must be set before anything else, because the font helper, the preferences and every
	 * view lookup depend on it.
	 */
	public EpubSettingsWindow(EPUBReader reader, View settingPanel) {
		super(settingPanel);
		this.reader = reader;
		mBookItem = reader.manager.getShelfItem();
		FontHelper.applyFont(reader, settingPanel, "fonts/opensans_regular.ttf");
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		update();

		// The listener is created before setView attaches it to the seek bar. Its constructor
		// fills mProgressHashMap, which getWindowBrightness reads.
		mReloadHandler = new ReloadPageHandler();
		this.reader = reader;
		mSharedPrefernces = GoogleVersionPreferences.getGoogleAppVersion(reader);
		mBrightnessListener = new SeekBarChangeListener(reader);

		// This is only a starting value. setFontSizeView inside setView replaces it with the size
		// saved for this book.
		mFontSize = reader.getResources().getInteger(R.integer.FONT_SIZE_1);
		setView(settingPanel);
		// Needs fontNames and mFontSpinner, both set up in setView. A stored font that is not in
		// the list falls back to the "default" row.
		setFontSizeType();
		setLayout();

		// Runs last because it needs the seek bar and the auto-brightness check box found in
		// setView.
		setintitialBrigtnessView();
	}

	/**
	 * Unlocks the seek bar only. The window keeps the mid brightness until the user moves the bar.
	 */
	private void disableAutoCheck() {
		mSharedPrefernces.setReaderBrightnessAutoCheck(false);
		mBrightnessSeekBar.setEnabled(true);

	}

	/**
	 * Row order matters. Row 0 is the "default" entry, which saves null. The row labels are
	 * matched by indexOf against the saved alignment, and the other labels go straight into the
	 * CSS rule.
	 */
	private List<String> getAlignArrayList() {
		alignNames = new ArrayList<String>();
		alignNames.add(0,
				reader.getResources().getString(R.string.content_description_default));
		alignNames.add(1, "Justify");
		alignNames
				.add(2, reader.getResources().getString(R.string.content_description_left));
		return alignNames;
	}

	/**
	 * Row 1 is the "default" entry, and setFontSizeType falls back to it. The other names are
	 * placed in the FONT rule exactly as they are written.
	 */
	private List<String> getFontsArrayList() {
		fontNames = new ArrayList<String>();
		fontNames.add(0, "Crimson Text");
		fontNames.add(1,
				reader.getResources().getString(R.string.content_description_default));
		fontNames.add(2, "Lato");
		fontNames.add(3, "Source Serif Pro");
		return fontNames;
	}

	/**
	 * Sets the brightness of this activity's window from the table. For example, progress 4 gives
	 * screenBrightness 0.25.
	 */
	private void getWindowBrightness(int progress) {
		WindowManager.LayoutParams parms= reader.getWindow().getAttributes();
		parms.screenBrightness = mProgressHashMap.get(progress);
		reader.getWindow().setAttributes(parms);
	}

	/**
	 * Checking the box forces the mid brightness and locks the bar. Clearing it only unlocks the
	 * bar.
	 */
	private void setAutoCheckBrightness(View view) {

		mAutoBrightnessCheckBox = (CheckBox)view.findViewById(R.id.brightness_autocheck);
		mAutoBrightnessCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					setAutoCheckBrigtness();
				}else {
					disableAutoCheck();
				}
			}
		});
	}

	/**
	 * Brightness is applied and saved before setProgress. setProgress also triggers
	 * onProgressChanged, which applies and saves the same step again a few milliseconds later.
	 */
	private void setAutoCheckBrigtness() {
		getWindowBrightness(BRIGHTNESS_MID_VALUE);
		mSharedPrefernces.setReaderBrightness(BRIGHTNESS_MID_VALUE);
		mSharedPrefernces.setReaderBrightnessAutoCheck(true);
		mBrightnessSeekBar.setProgress(BRIGHTNESS_MID_VALUE);
		mBrightnessSeekBar.setEnabled(false);

	}

	/**
	 * Reads the layout and navigation saved for this book. A value that matches no case leaves the
	 * icons as the layout defines them. The DOUBLEPAGE case shows the note with whatever text it
	 * already holds.
	 */
	private void setLayout() {
		layout = mSharedPrefernces.getEpubLayoutSetting(mBookItem
				.getId());
		navigation = mSharedPrefernces.getEpubNavigationSetting(mBookItem
				.getId());

		switch (navigation) {
		case VERTICAL:
			vertical.setAlpha(DISPLAY_FULL);
			horizontal.setAlpha(DISPLAY_HALF);
			break;
		case HORIZONTAL:
			horizontal.setAlpha(DISPLAY_FULL);
			vertical.setAlpha(DISPLAY_HALF);
			break;
		}
		switch (layout) {
		case SINGLE:
			single.setAlpha(DISPLAY_FULL);
			doublepage.setAlpha(DISPLAY_HALF);
			break;
		case DOUBLEPAGE:
			doublepage.setAlpha(DISPLAY_FULL);
			single.setAlpha(DISPLAY_HALF);
			mTextDoublePageNote.setVisibility(View.VISIBLE);
			break;
		}

	}
	
	/**
	 * Each theme icon carries its theme constant as a tag under R.id.themes_text, and onClick
	 * reads that tag back. The first highlight comes from a separate "EpubBookSettings" preference
	 * file, not from the shared preference wrapper.
	 */
	private void setThemeView(View view)
	{
		mThemeBlackImage = (ImageView)view.findViewById(R.id.theme_black);
		mThemeWhite = (ImageView)view.findViewById(R.id.theme_white);
		mThemeSepia = (ImageView)view.findViewById(R.id.theme_sepia);
		

		mThemeBlackImage.setOnClickListener(this);
		mThemeWhite.setOnClickListener(this);
		mThemeSepia.setOnClickListener(this);
		// Theme ids: 0 white, 1 sepia, 2 black
		mThemeBlackImage.setTag(R.id.themes_text,Integer.valueOf(ReaderConstants.READER_THEME_BLACK));
		mThemeWhite.setTag(R.id.themes_text,Integer.valueOf(ReaderConstants.READER_THEME_WHITE));
		mThemeSepia.setTag(R.id.themes_text,Integer.valueOf(ReaderConstants.READER_THEME_SEPIA));

		int theme = reader.getSharedPreferences("EpubBookSettings",reader.MODE_PRIVATE).getInt("reader_theme",0);
		updateThemeView(theme);
		
	}

	/**
	 * Both spinners are filled before setintialTextAlignment runs, because it needs alignNames.
	 * The font buttons and label are found before setFontSizeView, because it sets their alpha and
	 * text.
	 */
	private void setView(View view) {
		mTextDoublePageNote = (TextView)view.findViewById(R.id.double_page_note);
		mBrightnessSeekBar = (SeekBar)view.findViewById(R.id.epub_brightness_seekbar);
		mBrightnessSeekBar.setOnSeekBarChangeListener(mBrightnessListener);
		// Keeps the screen on while the seek bar is shown.
		mBrightnessSeekBar.setKeepScreenOn(true);
		// One key press moves one table step, which is 0.05 of brightness.
		mBrightnessSeekBar.setKeyProgressIncrement(1);

		mFontSpinner = (Spinner) view.findViewById(R.id.fonts_type_spinner);
		addFontItemToSpinner();

		mTextAlignSpinner = (Spinner) view.findViewById(R.id.Text_align_spinner);
		addAlignValuesToSpinner();
		
		setAutoCheckBrightness(view);
		setintialTextAlignment();

		vertical = (ImageView)view.findViewById(R.id.vertcal);
		vertical.setOnClickListener(this);

		horizontal = (ImageView)view.findViewById(R.id.horizontal);
		horizontal.setOnClickListener(this);

		single = (ImageView)view.findViewById(R.id.single);
		single.setOnClickListener(this);
		doublepage = (ImageView)view.findViewById(R.id.doublepage);
		doublepage.setOnClickListener(this);

		mFontSizeAdd = (Button)view.findViewById(R.id.font_button_plus);
		mFontSizeMinus = (Button)view.findViewById(R.id.font_button_minus);
		mFontSizeAdd.setOnClickListener(this);
		mFontSizeMinus.setOnClickListener(this);

		mFontSizePercentage = (TextView)view.findViewById(R.id.font_size_text);

		setFontSizeView();
		setThemeView(view);


	}

	/**
	 * The saved alignment string picks its row by indexOf, so "Justify" selects row 1. A missing
	 * book item or a null setting selects row 0.
	 */
	private void setintialTextAlignment() {
		if (mBookItem != null && mSharedPrefernces.getTextAlignSetting(mBookItem.getId())!=null) {
			mTextAlignSpinner.setSelection(alignNames.indexOf(mSharedPrefernces.getTextAlignSetting(mBookItem.getId())));
		}else{
			mTextAlignSpinner.setSelection(0);
		}		
	}
	
	/**
	 * setChecked runs the check listener only when the state really changes. Setting it to true
	 * from an unchecked box therefore runs setAutoCheckBrigtness a second time.
	 */
	private void setintitialBrigtnessView() {
		boolean status = false;
		if(!mSharedPrefernces.getReaderBrightnessAutoCheck()){
			mBrightnessSeekBar.setProgress(mSharedPrefernces.getReaderBrightness());
			getWindowBrightness(mSharedPrefernces.getReaderBrightness());
			status = false;
		}else{
			setAutoCheckBrigtness();
			status = true;
		}
		
		mAutoBrightnessCheckBox.setChecked(status);
	}
	
	
	/**
	 * Updates the icons and the note, and saves only the single-page combinations and double page
	 * with horizontal navigation. Any other pair, such as an unset navigation of 0, returns
	 * without saving.
	 */
	private void updateLayoutView(int layout, int navigation) {
		if (layout == SINGLE && navigation == HORIZONTAL) {
			single.setAlpha(DISPLAY_FULL);
			doublepage.setAlpha(DISPLAY_HALF);
			vertical.setAlpha(DISPLAY_HALF);
			horizontal.setAlpha(DISPLAY_FULL);
			mTextDoublePageNote.setVisibility(View.INVISIBLE);
		} else if (layout == SINGLE && navigation == VERTICAL) {
			vertical.setAlpha(DISPLAY_FULL);
			single.setAlpha(DISPLAY_FULL);
			doublepage.setAlpha(DISPLAY_HALF);
			mTextDoublePageNote.setVisibility(View.INVISIBLE);
		} else if (layout == DOUBLEPAGE && navigation == HORIZONTAL) {
			doublepage.setAlpha(DISPLAY_FULL);
			vertical.setAlpha(DISPLAY_HALF);
			single.setAlpha(DISPLAY_HALF);
			horizontal.setAlpha(DISPLAY_FULL);
			mTextDoublePageNote.setText(R.string.ONLY_LANDSCAPE_MODE);
			mTextDoublePageNote.setVisibility(View.VISIBLE);
		} else if (layout == DOUBLEPAGE && navigation == VERTICAL) {
			// Double page is not stored with vertical navigation; only the note is shown
			mTextDoublePageNote.setText(R.string.ONLY_HORIZONTAL_NAVIGATION);
			mTextDoublePageNote.setVisibility(View.VISIBLE);
			return;
		} else {
			return;
		}
		mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), layout);
		mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(),
				navigation);
	}
		/**
		 * Dims all three icons to 0.5 and then brings the matching one to full alpha. An unknown
		 * theme id leaves all three dimmed.
		 */
		private void updateThemeView(int themes)
		{
			mThemeSepia.setAlpha(0.5f);
			mThemeBlackImage.setAlpha(0.5f);
			mThemeWhite.setAlpha(0.5f);
			switch(themes)
			{
				case ReaderConstants.READER_THEME_BLACK :
				{
					mThemeBlackImage.setAlpha(1.0f);
					break;
				}
				case ReaderConstants.READER_THEME_SEPIA:
				{
					mThemeSepia.setAlpha(1.0f);
					break;
				}
				case ReaderConstants.READER_THEME_WHITE:
				{
					mThemeWhite.setAlpha(1.0f);
					break;
				}
			
			}
		}

/**
 * The adapter is set before the listener. The first selection callback is then counted by
 * alignSelectCount and skipped.
 */
public void addAlignValuesToSpinner() {

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				mTextAlignSpinner.getContext(),
				android.R.layout.simple_spinner_item, getAlignArrayList());
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mTextAlignSpinner.setAdapter(spinnerArrayAdapter);
		mTextAlignSpinner.setOnItemSelectedListener(new TextAlignSelectedListener());
	}

	/**
	 * Same wiring as the alignment spinner. Its first callback is absorbed by fontSelectCount.
	 */
	public void addFontItemToSpinner() {

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				mFontSpinner.getContext(), android.R.layout.simple_spinner_item,
				getFontsArrayList());
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFontSpinner.setAdapter(spinnerArrayAdapter);
		mFontSpinner.setOnItemSelectedListener(new CustomFontSelectedListener());
	}

	/**
	 * Layout and navigation icons all go to setNavigation. The font buttons change the size within
	 * bounds. Theme icons restyle the page directly.
	 */
	@Override
	public void onClick(View v) {
		HashMap<String, String> data;
		int id = v.getId();
		if (id == R.id.vertcal) {
			setNavigation(v.getId(),v);
		} else if (id == R.id.horizontal) {
			setNavigation(v.getId(),v);
		} else if (id == R.id.single) {
			setNavigation(v.getId(),v);
		} else if (id == R.id.doublepage) {
			setNavigation(v.getId(),v);
		} else if (id == R.id.font_button_plus) {
			int textIncrement = mFontSize;

			// At 28 the plus button does nothing, and at 14 the minus button does nothing. For
			// example, 26 goes to 28 and then stops.
			if (textIncrement >= 28) {
				return;
			} else {
				Logger.debug(getClass(), "Font size is ++ " + mFontSize);
				mFontSize = mFontSize + 2;
				setFontSizeSetting();
				data = new HashMap<String, String>();
				data.put("fontSize", String.valueOf(mFontSize));
			}
		} else if (id == R.id.font_button_minus) {
			int textDecrement = mFontSize;
			if (textDecrement <= 14) {
				return;
			} else {
				mFontSize = mFontSize - 2;
				Logger.debug(getClass(), "Font size is -- " + mFontSize);
				setFontSizeSetting();
				data = new HashMap<String, String>();
				data.put("fontSize", String.valueOf(mFontSize));
			}
		} else if (id == R.id.theme_sepia || id == R.id.theme_black || id == R.id.theme_white) {
			
			// The theme the manager reports is removed first, then the tagged theme is added, then
			// display() runs. The Integer tag becomes its number in the script string.
			reader.mWebViewFragment.mWebview.loadUrl("javascript:removeTheme('" + reader.manager.getTheme(reader) + "')");
			reader.mWebViewFragment.mWebview.loadUrl("javascript:addTheme('" + v.getTag(R.id.themes_text)+"')");
			updateThemeView((Integer)v.getTag(R.id.themes_text));
			reader.mWebViewFragment.mWebview.loadUrl("javascript:display('" + v.getTag(R.id.themes_text) + "')");
			String themeName = "";
			if (v.getId() == R.id.theme_black) {
				themeName= "black";
			} else if (v.getId() == R.id.theme_white) {
				themeName= "white";
			} else if (v.getId() == R.id.theme_sepia) {
				themeName= "sephia";
			}
			
			HashMap<String,String> dtaMap = new HashMap<String,String>();
			dtaMap.put("themeName", themeName);
		}
	}

	public void setAlphaForButton() {
		mFontSizeAdd.setAlpha(DISPLAY_FULL);
		mFontSizeMinus.setAlpha(DISPLAY_FULL);

	}

	/**
	 * Each step adds roughly 0.05 of brightness, and step 0 gives 0.05, so the bar never sets the
	 * window brightness to zero.
	 */
	public void setBrightnessProgress() {
		mProgressHashMap.put(0,0.05f);
		mProgressHashMap.put(1,0.10f);
		mProgressHashMap.put(2,0.150f);
		mProgressHashMap.put(3,0.20f);
		mProgressHashMap.put(4,0.250f);
		mProgressHashMap.put(5,0.30f);
		mProgressHashMap.put(6,0.350f);
		mProgressHashMap.put(7,0.40f);
		mProgressHashMap.put(8,0.450f);
		mProgressHashMap.put(9,0.50f);
		mProgressHashMap.put(10,0.550f);
		mProgressHashMap.put(11,0.60f);
		mProgressHashMap.put(12,0.650f);
		mProgressHashMap.put(13,0.70f);
		mProgressHashMap.put(14,0.750f);
		mProgressHashMap.put(15,0.80f);
		mProgressHashMap.put(16,0.850f);
		mProgressHashMap.put(17,0.90f);
		mProgressHashMap.put(18,0.950f);
		mProgressHashMap.put(19,0.95f);
		mProgressHashMap.put(20,1.0f);


	}

	/**
	 * Saving must come before setFontSizeView, because that method reads mFontSize back from
	 * preferences. In modes 2 and 3 the page also runs getScrollwidth() after the size change. Any
	 * other mode does nothing, not even save.
	 */
	public void setFontSizeSetting() {
		// Reader modes: 1 vertical single page, 2 horizontal single page, 3 double page
		if (reader.manager.getReaderMode() == 2
				|| reader.manager.getReaderMode() == 3 ) {
			mSharedPrefernces.setEpubFontSizeSetting(mBookItem.getId(),mFontSize);
			setFontSizeView();
			reader.mWebViewFragment.webSettings.setDefaultFontSize(mFontSize);

			JavaScriptInterface.loadJavascript("getScrollwidth()",reader.mWebViewFragment.mWebview);
		} else if (reader.manager.getReaderMode() == 1) {
			mSharedPrefernces.setEpubFontSizeSetting(mBookItem.getId(),mFontSize);
			setFontSizeView();
			reader.mWebViewFragment.webSettings.setDefaultFontSize(mFontSize);
		}
	}

	/**
	 * Handles only message 0, and only on the thread whose looper it was built on. It records the
	 * reader configuration and then re-inits the reader.
	 */
	private class ReloadPageHandler extends Handler {

		/**
		 * Replaces any pending reload with a message sent after {@code delay}
		 */
		void sendReloadDelayed(int what, long delay) {
			removeMessages(0);
			sendEmptyMessageDelayed(what, delay);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				reader.setLastConfiguration();
				reader.init();
					
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Restores the font family spinner, not the size. The saved name is matched by indexOf, and a
	 * null or unknown name selects the "default" row, which is index 1.
	 */
	public void setFontSizeType() {
		String fontType = mSharedPrefernces.getEpubFontTypeSetting(mBookItem.getId());
		int value = fontNames.indexOf(fontType);
		if (value < 0) {
			value = fontNames.indexOf(reader.getResources().getString(R.string.content_description_default));
		}
		mFontSpinner.setSelection(value, true);

	}

	/**
	 * Reloads the saved size and shows it as a percentage of the FONT_SIZE resources, for example
	 * FONT_SIZE_2 shows "100 %". The smallest size dims minus to 0.3 and the largest dims plus. A
	 * size that matches no resource leaves the label as it was.
	 */
	public void setFontSizeView() {
		mFontSize = mSharedPrefernces.getEpubFontSizeSetting(mBookItem.getId());
		if (mFontSize == (reader.getResources().getInteger(R.integer.FONT_SIZE_1))) {
			mFontSizePercentage.setText("75 %");
			mFontSizeMinus.setAlpha(0.3f);
		} else if (mFontSize == (reader.getResources().getInteger(R.integer.FONT_SIZE_2))) {
			mFontSizePercentage.setText("100 %");
			setAlphaForButton();
		} else if (mFontSize == (reader.getResources().getInteger(R.integer.FONT_SIZE_3))) {
			mFontSizePercentage.setText("125 %");
			setAlphaForButton();
		} else if (mFontSize == (reader.getResources().getInteger(R.integer.FONT_SIZE_4))) {
			mFontSizePercentage.setText("150 %");
			setAlphaForButton();
		} else if (mFontSize == (reader.getResources().getInteger(R.integer.FONT_SIZE_5))) {
			mFontSizePercentage.setText("175 %");
			setAlphaForButton();
		} else if (mFontSize == (reader.getResources().getInteger(R.integer.FONT_SIZE_6))) {
			mFontSizePercentage.setText("200 %");
			setAlphaForButton();
		} else if (mFontSize == (reader.getResources().getInteger(R.integer.FONT_SIZE_7))) {
			mFontSizePercentage.setText("225 %");
			setAlphaForButton();
		} else if (mFontSize == (reader.getResources().getInteger(R.integer.FONT_SIZE_8))) {
			mFontSizePercentage.setText("250 %");
			mFontSizeAdd.setAlpha(0.3f);
		}
	}

	/**
	 * Applies a layout and navigation pair. It sets the reader mode (vertical 1, horizontal single
	 * 2, double page 3) and the orientation, drops the go-to dialog and re-inits the reader.
	 * Double page forces landscape, and the other modes leave orientation unspecified.
	 */
	public void loadViewOnPageMode(int layout, int navigation) {
		

		if (navigation == VERTICAL) {
			this.navigation = VERTICAL;
			vertical.setAlpha(DISPLAY_FULL);
			single.setAlpha(DISPLAY_FULL);
			mTextDoublePageNote.setVisibility(View.INVISIBLE);
			horizontal.setAlpha(0.5f);
			doublepage.setAlpha(0.5f);

			mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), SINGLE);
			mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(),navigation);

			reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			reader.setLastConfiguration();
			reader.manager.setReaderMode(1);
			reader.manager.setReaderNavigation(1);
			reader.removeDialog(EPUBReader.GOTO_DIALOG);
			reader.init();
		} else if (navigation == HORIZONTAL) {
			this.navigation = HORIZONTAL;
			// No layout has been chosen yet, so horizontal navigation falls back to single page.
			if (layout == 0) {
				layout = SINGLE;
			}
			horizontal.setAlpha(DISPLAY_FULL);
			vertical.setAlpha(0.5f);

			if (layout == SINGLE && this.navigation == HORIZONTAL) {
				single.setAlpha(DISPLAY_FULL);
				doublepage.setAlpha(DISPLAY_HALF);
				vertical.setAlpha(DISPLAY_HALF);
				horizontal.setAlpha(DISPLAY_FULL);
				mTextDoublePageNote.setVisibility(View.INVISIBLE);
				reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				reader.setLastConfiguration();
				reader.manager.setReaderMode(2);
				reader.manager.setReaderNavigation(2);
				reader.removeDialog(EPUBReader.GOTO_DIALOG);
				reader.init();
			} else if (layout == DOUBLEPAGE && this.navigation == HORIZONTAL) {
				doublepage.setAlpha(DISPLAY_FULL);
				vertical.setAlpha(DISPLAY_HALF);
				single.setAlpha(DISPLAY_HALF);
				horizontal.setAlpha(DISPLAY_FULL);
				mTextDoublePageNote.setText(R.string.ONLY_LANDSCAPE_MODE);
				mTextDoublePageNote.setVisibility(View.VISIBLE);
				reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				reader.setLastConfiguration();
				reader.manager.setReaderMode(3);
				reader.manager.setReaderNavigation(3);
				reader.removeDialog(EPUBReader.GOTO_DIALOG);
				reader.init();
			}
			// Both values are saved after the reader re-init has been called.
			mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), layout);
			mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(),navigation);
		}
	}
	 /**
	  * Its constructor fills the brightness table that the whole popup uses.
	  */
	 class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener 
     {
	 
		int brightnessValue;	

		public SeekBarChangeListener(EPUBReader reader)
	 
		{

			mProgressHashMap = new HashMap<Integer, Float>();
			setBrightnessProgress();
		}

		private void setBrigtnessView(int progress){
		mSharedPrefernces.setReaderBrightness(progress);
		brightnessValue = progress;
		}
		

         /**
          * fromUser is ignored, so changes made in code are also applied and saved. Each change
          * posts a new 5 ms message that sets the window brightness and stores the step.
          */
         public void onProgressChanged(SeekBar seekBar,final int progress, boolean fromUser)
         {
                   Handler h =new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							getWindowBrightness(progress);
							setBrigtnessView(progress);
						}
                   };
                   h.sendEmptyMessageDelayed(0,5);
         }

         /**
          * Applies the current step as soon as dragging starts.
          */
         public void onStartTrackingTouch(SeekBar seekBar)
         {
        	 getWindowBrightness(seekBar.getProgress());
         }

         /**
          * Nothing is saved here. brightnessValue holds the last step that a posted message
          * applied.
          */
         public void onStopTrackingTouch(SeekBar seekBar)
     	 {
          	Log.d("CHECK", "STOPPED");
         	HashMap<String,String> data = new HashMap<String,String>();
			data.put("brightness", String.valueOf(brightnessValue));
         }
   }
	
	/**
	 * The vertical and horizontal icons run their own copy of the loadViewOnPageMode branches,
	 * using the current layout field. The single and double icons update the icons and then hand
	 * off to loadViewOnPageMode.
	 */
	public void setNavigation(int id,View v) {
		
		if(id == R.id.vertcal)
		{
			navigation = VERTICAL;
			vertical.setAlpha(DISPLAY_FULL);
			single.setAlpha(DISPLAY_FULL);
			mTextDoublePageNote.setVisibility(View.INVISIBLE);
			horizontal.setAlpha(0.5f);
			doublepage.setAlpha(0.5f);

			mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), SINGLE);
			mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(),navigation);
			reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			reader.setLastConfiguration();
			reader.manager.setReaderMode(1);
			reader.manager.setReaderNavigation(1);
			reader.removeDialog(EPUBReader.GOTO_DIALOG);
			reader.init();

		}else if(id == R.id.horizontal)
		{
			navigation = HORIZONTAL;
			// When no layout is saved, horizontal navigation uses single page. A saved layout of 4
			// goes on to mode 3 in landscape.
			if (layout == 0) {
				layout = SINGLE;
			}
			horizontal.setAlpha(DISPLAY_FULL);
			vertical.setAlpha(0.5f);

			if (layout == SINGLE && navigation == HORIZONTAL) {
				single.setAlpha(DISPLAY_FULL);
				doublepage.setAlpha(DISPLAY_HALF);
				vertical.setAlpha(DISPLAY_HALF);
				horizontal.setAlpha(DISPLAY_FULL);
				mTextDoublePageNote.setVisibility(View.INVISIBLE);
				reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				reader.setLastConfiguration();
				reader.manager.setReaderMode(2);
				reader.manager.setReaderNavigation(2);
				reader.removeDialog(EPUBReader.GOTO_DIALOG);
				reader.init();				
			} else if (layout == DOUBLEPAGE && navigation == HORIZONTAL) {
				doublepage.setAlpha(DISPLAY_FULL);
				vertical.setAlpha(DISPLAY_HALF);
				single.setAlpha(DISPLAY_HALF);
				horizontal.setAlpha(DISPLAY_FULL);
				mTextDoublePageNote.setText(R.string.ONLY_LANDSCAPE_MODE);
				mTextDoublePageNote.setVisibility(View.VISIBLE);
				reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				reader.setLastConfiguration();
				reader.manager.setReaderMode(3);
				reader.manager.setReaderNavigation(3);
				reader.removeDialog(EPUBReader.GOTO_DIALOG);
				reader.init();
				
			}
			mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), layout);
			mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(),navigation);

		}else if(id == R.id.single)
		{
			layout = SINGLE;
			updateLayoutView(SINGLE, navigation);
			loadViewOnPageMode(layout, navigation);
		}
		else if(id == R.id.doublepage)
		{
			layout = DOUBLEPAGE;
			updateLayoutView(DOUBLEPAGE, navigation);
			// Double page with vertical navigation only shows the note. The mode stays as it is
			// and the reader is not reloaded.
			if(navigation != VERTICAL){
				loadViewOnPageMode(layout, navigation);
			}
		}
		
	}


	/**
	 * "Default" saves null and reloads the reader 50 ms later in every mode. Any other font saves
	 * its name and injects a CSS rule. Modes 2 and 3 also request the scroll width, and mode 1
	 * reloads as well.
	 */
	public class CustomFontSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			if (fontSelectCount != 0){
				String fontType = fontNames.get(pos);
				// Compares against the literal "Default", not against the resource string used for
				// the list row.
				if(fontType.equals("Default")){
					mSharedPrefernces.setEpubFontStyleSetting(mBookItem.getId(),null);
				}else{
					mSharedPrefernces.setEpubFontStyleSetting(mBookItem.getId(),fontType);

				}
					if (reader.manager.getReaderMode() == 2 || reader.manager.getReaderMode() == 3) {
					
                       if(fontType.equals("Default"))
                       {
                    	  mReloadHandler.sendReloadDelayed(0,50);
                    	  HashMap<String,String> data = new HashMap<String,String>();
                    	  data.put("fontType","Default");
                       }else{
					   JavaScriptInterface.loadJavascript(
							"setCSSRule('*','" + String.format(FONT,fontType) + "')",
							reader.mWebViewFragment.mWebview);
					  JavaScriptInterface.loadJavascript("getScrollwidth()",reader.mWebViewFragment.mWebview);
					   
                       }
					
				} else if (reader.manager.getReaderMode() == 1) {
					if(fontType.equals("Default"))
                    {
						mReloadHandler.sendReloadDelayed(0, 50);
						HashMap<String,String> data = new HashMap<String,String>();
	                    data.put("fontType","Default");                       
                    }else{
					JavaScriptInterface.loadJavascript(
							"setCSSRule('*','" + String.format(FONT,fontType) + "')",
							reader.mWebViewFragment.mWebview);
					mReloadHandler.sendReloadDelayed(0, 50);
					HashMap<String,String> data = new HashMap<String,String>();
                    data.put("fontType",fontType);
                    }
					
				}
			
			}
			fontSelectCount++;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	/**
	 * "Default" saves null and reloads the reader after 100 ms. Any other label is saved and
	 * applied only by injecting the CSS rule, which happens the same way in every mode.
	 */
	public class TextAlignSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			if (alignSelectCount != 0){
				String textAlignType = alignNames.get(pos);
				if(textAlignType.equals("Default")){
					mSharedPrefernces.setTextAlignSetting(mBookItem.getId(),null);
					mReloadHandler.sendReloadDelayed(0, 100);
					HashMap<String,String> data = new HashMap<String,String>();
            	    data.put("align","Default");
				}else{
					mSharedPrefernces.setTextAlignSetting(mBookItem.getId(),textAlignType);
					
					if (reader.manager.getReaderMode() == 2 || reader.manager.getReaderMode() == 3 ) {
					
						JavaScriptInterface.loadJavascript("setCSSRule('*','"+ String.format(TEXTALIGN,textAlignType)+"')", reader.mWebViewFragment.mWebview);
					   HashMap<String,String> data = new HashMap<String,String>();
                	   data.put("align",textAlignType);
				
					} else {
						JavaScriptInterface.loadJavascript("setCSSRule('*','"+ String.format(TEXTALIGN,textAlignType)+"')", reader.mWebViewFragment.mWebview);
						HashMap<String,String> data = new HashMap<String,String>();
                	    data.put("align",textAlignType);
				
					}
				}
			
			}
			alignSelectCount++;
	     			
			
			
		
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		}
	
}
