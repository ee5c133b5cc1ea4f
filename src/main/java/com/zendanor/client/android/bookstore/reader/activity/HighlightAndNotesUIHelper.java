/*
 * Drives the reader's highlight color picker and note editor as two popup windows over the book's
 * web view. colorPopupMenu shows the picker for a new selection or for an existing highlight id,
 * and onClick turns swatch taps into JavaScript Hilite calls plus matching calls on the web view.
 * noteDisplay shows the editor and fills it from the stored EpubSelectionItem; its Save handler
 * either creates a note or highlight, or rewrites the stored item and its mark on the page. Both
 * windows share state held on the web view (highlight_class, highlight_color,
 * selected_highlight_color) and the static EPUBReader.notesEditMode flag. A touch outside either
 * window dismisses it and nulls its field, and the next colorPopupMenu or noteDisplay call then
 * rebuilds both windows and their views.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.FontHelper;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

public class HighlightAndNotesUIHelper implements View.OnClickListener {
	/**
	 * highlightId keeps the id last passed to colorPopupMenu with a non-null value; mNotes keeps
	 * the trimmed text from the last Save, which is also what the noteEdit analytics event
	 * carries.
	 */
	private String highlightId, mNotes;
	public boolean isEnable = false;
	private int device_width, device_height;
	/**
	 * Activity that supplies the layout inflater, the web view fragment, the selection store
	 * (manager) and the dialog and system UI calls used below.
	 */
	EPUBReader reader;
	/**
	 * Each helper owns its own pair of windows, and closeHighlightPopWindow acts on that pair.
	 */
	private NotePopupWindow settingsWindow;
	/**
	 * Note editor window built from note_popup; an outside touch sets it to null, and noteDisplay
	 * treats that null as the signal to rebuild.
	 */
	private NotePopupWindow popupWindow;
	/**
	 * Root views of the note layout and the color picker layout; every ImageView and EditText
	 * field below is looked up inside one of these, so they must be rebound whenever
	 * createPopUpView inflates new ones.
	 */
	private View popupView, Settings;
	private EpubSelectionItem item;
	/**
	 * Picker swatches (color1 to hilight_addnote) are bound by colorPopupMenu and note swatches
	 * (note_*) by openNoteWindow; each setSelected method needs its own set bound before it runs.
	 */
	private ImageView color1, color2, color3, color4, color5, hilight_underline,
			hilight_nocolor, hilight_addnote, note_color1, note_color2,
			note_color3, note_color4, note_color5, note_underline,
			note_delete;;
	private EditText note_txt;
	/**
	 * True when the editor was reached from the picker, either by its add-note button or through
	 * closeSettingWindowandOpenNoteWindow; Save combines it with the note length to decide how the
	 * stored item and its page mark change.
	 */
	private boolean isOpenedByHighlight = false;
	private Spinner spinner;
	private InputMethodManager inputMethodManager;
    public AWSEvents awsEvents;
	/**
	 * Builds both windows up front so popupView and Settings exist before any show method runs.
	 */
	public HighlightAndNotesUIHelper(final EPUBReader reader)
	{
		this.reader = reader;
		createPopUpView();
        awsEvents= AWSEvents.getInstance(this.reader);
	}

	/**
	 * Inflates both layouts and wraps each in a focusable, outside-touchable NotePopupWindow with
	 * a transparent background. A second call replaces both windows and both root views, so view
	 * fields bound earlier keep pointing at the old layouts until rebound.
	 */
	private void createPopUpView() {
		popupView = LayoutInflater.from(reader).inflate(R.layout.note_popup,
				null, false);
		popupWindow = new NotePopupWindow(popupView, reader);
		popupWindow
				.setBackgroundDrawable(new ColorDrawable(
						android.graphics.Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.update();
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE is delivered because the window is outside-touchable; returning
				// true consumes it, and nulling the field makes the next noteDisplay rebuild the
				// windows.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					popupWindow = null;
					return true;
				}
				return false;
			}
		});
		
		Settings = LayoutInflater.from(reader).inflate(R.layout.highlight_colors, null);
		settingsWindow = new NotePopupWindow(Settings, reader);
		settingsWindow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		settingsWindow.setFocusable(true);
		settingsWindow.setOutsideTouchable(true);
		settingsWindow.setTouchable(true);
		settingsWindow.update();
		settingsWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		settingsWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					settingsWindow.dismiss();
					settingsWindow = null;
					// Leaving the picker by an outside touch also ends note edit mode, so a later
					// Save records no noteEdit event.
					EPUBReader.notesEditMode=false;
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Maps a stored color string to swatch index 1 to 6 by comparing it, in order, against the web
	 * view's five color codes and its underline value; the first match wins and an unmatched
	 * string falls back to 1. A string equal to color_code4 gives 4. colorCode must be non-null,
	 * since equals is called on it.
	 */
	private int getColorCodeIndex(String colorCode)
	{
		if(colorCode.equals(reader.mWebViewFragment.mWebview.color_code1))
			return 1;
		else if(colorCode.equals(reader.mWebViewFragment.mWebview.color_code2))
			return 2;
		else if(colorCode.equals(reader.mWebViewFragment.mWebview.color_code3))
			return 3;
		else if(colorCode.equals(reader.mWebViewFragment.mWebview.color_code4))
			return 4;
		else if(colorCode.equals(reader.mWebViewFragment.mWebview.color_code5))
			return 5;
		else if(colorCode.equals(reader.mWebViewFragment.mWebview.color_underline))
			return 6;
		return 1;
	}

	/**
	 * Returns an int with the highlight note ID found in the ePub string. 
	 * @param highlightIdText - HighlightNoteID found in the ePub string 
	 * @return - HighlightNoteID as an integer
	 */
	public static Integer getHighlightNoteId(String highlightIdText) {
		Integer highlightNoteId = null;
		// replace strips every occurrence of the prefix, not just a leading one: dt42 gives 42 and
		// dt4dt2 also gives 42. A null argument throws before parsing.
		String s = highlightIdText.replace("dt", "");

		try {
			highlightNoteId = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// An id whose remainder doesn't parse, such as dtx, yields null instead of an
			// exception, and colorPopupMenu passes that null straight on to the selection store.
			highlightNoteId = null;
		}

		return highlightNoteId;
	}
	
	/**
	 * Shows the keyboard while the note text has focus and hides it once focus leaves. The
	 * listener reads the popupWindow field at the moment focus changes, not the window that
	 * existed when it was attached.
	 */
	private void setFocusChangeListener(EditText editText) {
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

				} else {
					popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
				
			}
		});
	}

	/**
	 * Stores the swatch index in selected_highlight_color and its color string in highlight_color
	 * on the web view, then gives only the matching picker swatch its selected drawable. An index
	 * outside 1 to 6 changes nothing.
	 */
	private void setSelectedHighlightColor(int color)
	{
		switch(color)
		{
		case 1:reader.mWebViewFragment.mWebview.selected_highlight_color=1; reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code1;
				color1.setBackgroundResource(R.drawable.highlights_color1_selected);
				color2.setBackgroundResource(R.drawable.highlights_color2);
				color3.setBackgroundResource(R.drawable.highlights_color3);
				color4.setBackgroundResource(R.drawable.highlights_color4);
				color5.setBackgroundResource(R.drawable.highlights_color5);
				hilight_underline.setBackgroundResource(R.drawable.underline);
				break;
		case 2:reader.mWebViewFragment.mWebview.selected_highlight_color=2; reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code2;
				color1.setBackgroundResource(R.drawable.highlights_color1);
				color2.setBackgroundResource(R.drawable.highlights_color2_selected);
				color3.setBackgroundResource(R.drawable.highlights_color3);
				color4.setBackgroundResource(R.drawable.highlights_color4);
				color5.setBackgroundResource(R.drawable.highlights_color5);
				hilight_underline.setBackgroundResource(R.drawable.underline);
				break;
		case 3:reader.mWebViewFragment.mWebview.selected_highlight_color=3; reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code3;
				color1.setBackgroundResource(R.drawable.highlights_color1);
				color2.setBackgroundResource(R.drawable.highlights_color2);
				color3.setBackgroundResource(R.drawable.highlights_color3_selected);
				color4.setBackgroundResource(R.drawable.highlights_color4);
				color5.setBackgroundResource(R.drawable.highlights_color5);
				hilight_underline.setBackgroundResource(R.drawable.underline);
				break;
		case 4:reader.mWebViewFragment.mWebview.selected_highlight_color=4; reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code4;
				color1.setBackgroundResource(R.drawable.highlights_color1);
				color2.setBackgroundResource(R.drawable.highlights_color2);
				color3.setBackgroundResource(R.drawable.highlights_color3);
				color4.setBackgroundResource(R.drawable.highlights_color4_selected);
				color5.setBackgroundResource(R.drawable.highlights_color5);
				hilight_underline.setBackgroundResource(R.drawable.underline);
				break;
		case 5:reader.mWebViewFragment.mWebview.selected_highlight_color=5; reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code5;
				color1.setBackgroundResource(R.drawable.highlights_color1);
				color2.setBackgroundResource(R.drawable.highlights_color2);
				color3.setBackgroundResource(R.drawable.highlights_color3);
				color4.setBackgroundResource(R.drawable.highlights_color4);
				color5.setBackgroundResource(R.drawable.highlights_color5_selected);
				hilight_underline.setBackgroundResource(R.drawable.underline);
				break;
		case 6:reader.mWebViewFragment.mWebview.selected_highlight_color=6; reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_underline;
				color1.setBackgroundResource(R.drawable.highlights_color1);
				color2.setBackgroundResource(R.drawable.highlights_color2);
				color3.setBackgroundResource(R.drawable.highlights_color3);
				color4.setBackgroundResource(R.drawable.highlights_color4);
				color5.setBackgroundResource(R.drawable.highlights_color5);
				hilight_underline.setBackgroundResource(R.drawable.underline_selected);
				break;
		}
	}
	
	
	/**
	 * Mirrors setSelectedHighlightColor for the editor's swatches. Because it writes the same web
	 * view fields, the color picked here is what Save stores, and it also becomes the starting
	 * swatch for the next new selection in either window.
	 */
	private void setSelectedNoteColor(int color)
	{
		switch(color)
		{
		case 1:reader.mWebViewFragment.mWebview.selected_highlight_color=1; reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code1;
				note_color1.setBackgroundResource(R.drawable.highlights_color1_selected);
				note_color2.setBackgroundResource(R.drawable.highlights_color2);
				note_color3.setBackgroundResource(R.drawable.highlights_color3);
				note_color4.setBackgroundResource(R.drawable.highlights_color4);
				note_color5.setBackgroundResource(R.drawable.highlights_color5);
				note_underline.setBackgroundResource(R.drawable.underline);
				break;
		case 2:reader.mWebViewFragment.mWebview.selected_highlight_color=2; reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code2;
				note_color1.setBackgroundResource(R.drawable.highlights_color1);
				note_color2.setBackgroundResource(R.drawable.highlights_color2_selected);
				note_color3.setBackgroundResource(R.drawable.highlights_color3);
				note_color4.setBackgroundResource(R.drawable.highlights_color4);
				note_color5.setBackgroundResource(R.drawable.highlights_color5);
				note_underline.setBackgroundResource(R.drawable.underline);
				break;
		case 3:reader.mWebViewFragment.mWebview.selected_highlight_color=3; reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code3;
				note_color1.setBackgroundResource(R.drawable.highlights_color1);
				note_color2.setBackgroundResource(R.drawable.highlights_color2);
				note_color3.setBackgroundResource(R.drawable.highlights_color3_selected);
				note_color4.setBackgroundResource(R.drawable.highlights_color4);
				note_color5.setBackgroundResource(R.drawable.highlights_color5);
				note_underline.setBackgroundResource(R.drawable.underline);
				break;
		case 4:reader.mWebViewFragment.mWebview.selected_highlight_color=4; reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code4;
				note_color1.setBackgroundResource(R.drawable.highlights_color1);
				note_color2.setBackgroundResource(R.drawable.highlights_color2);
				note_color3.setBackgroundResource(R.drawable.highlights_color3);
				note_color4.setBackgroundResource(R.drawable.highlights_color4_selected);
				note_color5.setBackgroundResource(R.drawable.highlights_color5);
				note_underline.setBackgroundResource(R.drawable.underline);
				break;
		case 5:reader.mWebViewFragment.mWebview.selected_highlight_color=5; reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code5;
				note_color1.setBackgroundResource(R.drawable.highlights_color1);
				note_color2.setBackgroundResource(R.drawable.highlights_color2);
				note_color3.setBackgroundResource(R.drawable.highlights_color3);
				note_color4.setBackgroundResource(R.drawable.highlights_color4);
				note_color5.setBackgroundResource(R.drawable.highlights_color5_selected);
				note_underline.setBackgroundResource(R.drawable.underline);
				break;
		case 6:reader.mWebViewFragment.mWebview.selected_highlight_color=6; reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_underline;
				note_color1.setBackgroundResource(R.drawable.highlights_color1);
				note_color2.setBackgroundResource(R.drawable.highlights_color2);
				note_color3.setBackgroundResource(R.drawable.highlights_color3);
				note_color4.setBackgroundResource(R.drawable.highlights_color4);
				note_color5.setBackgroundResource(R.drawable.highlights_color5);
				note_underline.setBackgroundResource(R.drawable.underline_selected);
				break;
		}
	}
	
    /**
     * Dismisses whichever window is showing but keeps both objects, so they can be shown again
     * without being rebuilt.
     */
    public void closeHighlightPopWindow(){
    	if (settingsWindow != null && settingsWindow.isShowing()) {
			settingsWindow.dismiss();
		}
    	if (popupWindow != null && popupWindow.isShowing()) {
    		popupWindow.dismiss();
    	}
    }
    /**
     * Swaps the picker for the note editor on the given selection in from-highlight mode, so a
     * Save with text turns the highlight into a note.
     */
    public void closeSettingWindowandOpenNoteWindow(String mselectionId){
    	if (settingsWindow != null && settingsWindow.isShowing()) {
			settingsWindow.dismiss();
		}
    	noteDisplay(mselectionId,true);
    }
	/**
	 * Shows the color picker. With a null id it preselects the web view's current swatch for a new
	 * selection. Otherwise it makes that id the current highlight_class and preselects the stored
	 * item's color, or swatch 1 when there is no item or no stored color.
	 */
	public void colorPopupMenu(String highlightid)
	{
		// A null field means an outside touch closed the picker. Closing the note window first
		// keeps it from being left on screen when both windows are replaced.
		if (settingsWindow == null) {
			closeHighlightPopWindow();
			createPopUpView();
		}
		// Rebound on every call, because createPopUpView may have inflated a new Settings layout
		// since the last one.
		color1=(ImageView)Settings.findViewById(R.id.hilight_color1);
		color1.setOnClickListener(this);
		color2=(ImageView)Settings.findViewById(R.id.hilight_color2);
		color2.setOnClickListener(this);
		color3=(ImageView)Settings.findViewById(R.id.hilight_color3);
		color3.setOnClickListener(this);
		color4=(ImageView)Settings.findViewById(R.id.hilight_color4);
		color4.setOnClickListener(this);
		color5=(ImageView)Settings.findViewById(R.id.hilight_color5);
		color5.setOnClickListener(this);
		hilight_underline=(ImageView)Settings.findViewById(R.id.hilight_underline);
		hilight_underline.setOnClickListener(this);
		hilight_nocolor=(ImageView)Settings.findViewById(R.id.hilight_nocolor);
		hilight_nocolor.setOnClickListener(this);
		hilight_addnote=(ImageView)Settings.findViewById(R.id.hilight_addnote);
		hilight_addnote.setOnClickListener(this);

		settingsWindow.setFocusable(true);
		// Replaces the transparent background that was set when the window was created.
		settingsWindow.setBackgroundDrawable(new BitmapDrawable());
		
		if(highlightid==null)
		{
			setSelectedHighlightColor(reader.mWebViewFragment.mWebview.selected_highlight_color);
			// Shown at the top of the screen, with an x offset of a quarter of device_width and
			// 100 pixels down.
			settingsWindow.showAtLocation(Settings, Gravity.TOP,
					device_width / 2 / 2, 100);
		}else
		{
			highlightId=highlightid;
			reader.mWebViewFragment.mWebview.highlight_class = highlightid;
			// The id goes through getHighlightNoteId, so a non-numeric id queries the store with
			// null.
			item=reader.manager.getEpubSelectionItem(getHighlightNoteId(highlightid));
			if (item != null && item.getSelectionColor() != null)
				setSelectedHighlightColor(getColorCodeIndex(item.getSelectionColor()));
			else
				setSelectedHighlightColor(1);
			settingsWindow.showAtLocation(Settings, Gravity.TOP,
					device_width / 2 / 2, 100);
		}
		
	}
	/**
	 * Records an analytics event named eventName. It carries key set to notes, the Reader screen
	 * name, the current table-of-contents title and href, and gesture, display and common
	 * attributes added through the reader cast to ReaderBase, so the reader must be one. Does
	 * nothing when the analytics manager is null.
	 */
	public void createAnalyticsHighlightNoteEvents(String eventName,String key,String notes) {

		if (this.awsEvents.getMobileAnalyticsManager() != null) {
			String contentUrl = EPUBManager.getInstance().getTocItem().getCompleteHref();
            Log.d("contentUrl","OriginalcontentUrl:"+contentUrl);
			String fragmentUrl = null;
			// Splits the href at the hash: ch1.xhtml#p3 is sent as contentUrl ch1.xhtml with
			// contentUrlFragment #p3. An href without a hash is sent whole and gets no fragment
			// attribute.
			if (contentUrl.contains("#")) {
				fragmentUrl = "#"
						+ contentUrl.split("#", -1)[1];
				contentUrl = contentUrl.split("#", -1)[0];

			}

			AnalyticsEvent navigationEvent = this.awsEvents.getMobileAnalyticsManager()
					.getEventClient().createEvent(eventName)
					.withAttribute("screenName", "Reader")
					.withAttribute("contentSectionName",
							EPUBManager.getInstance().getTocItem().getTitle())
					.withAttribute(key, notes);
			navigationEvent.addAttribute("contentUrl", contentUrl);
			String logUrl= "contentUrl:"+contentUrl;
			if (fragmentUrl != null) {
				navigationEvent.addAttribute("contentUrlFragment", fragmentUrl);
				 logUrl = logUrl+"contentUrlFragment:"+fragmentUrl;

			}
            Log.d("contentUrl",logUrl);

			((ReaderBase) this.reader).awsEvents.addGestureAttributes(navigationEvent, "null");
			((ReaderBase) this.reader).awsEvents.addDisplayAttributes(navigationEvent,
					this.reader);
			((ReaderBase) this.reader).awsEvents.addCommonAttribute(navigationEvent, true);

			this.awsEvents.getMobileAnalyticsManager().getEventClient()
					.recordEvent(navigationEvent);
			Log.d("CHECK", eventName + "<<<<>>>>" + key +":"+ notes+"   url:"+EPUBManager.getInstance().getTocItem().getCompleteHref()+" secName:"+EPUBManager.getInstance().getTocItem().getTitle());
		}
	}


	/**
	 * Displays the notes popup for a selection.
	 * 
	 * @param selectionId:
	 *            id of the highlight that has notes, or null for a new selection
	 * @param notes_opened_by_highlights:
	 *            whether the popup was opened from the highlight menu
	 */
	public void noteDisplay(final String selectionId,boolean notes_opened_by_highlights) {
		Logger.debug(getClass(), "selection id is " + selectionId);
		// Kept in a field because the Save listener reads it later; onClick's add-note path also
		// sets it to true.
		isOpenedByHighlight = notes_opened_by_highlights;
		// A null field means an outside touch closed the editor, so both windows are rebuilt
		// before anything is shown.
		if (popupWindow == null) {
			closeHighlightPopWindow();
			createPopUpView();
		}
		// Must run before the steps below. openNoteWindow binds note_txt and the note swatches,
		// clears the text and shows the window, and those fields are used right after.
		popupWindow.openNoteWindow(selectionId);
		
		if (selectionId != null) {
			// Same parsing as getHighlightNoteId: dt7 looks up item 7, and an id that doesn't
			// parse looks up null.
			String selectionID = selectionId.replace("dt", "");
			// Makes this selection the target of every later Hilite call and of Save.
			reader.mWebViewFragment.mWebview.highlight_class = selectionId;
			Integer local_selectionID = null;
			try {
                local_selectionID=Integer.parseInt(selectionID);
			} catch (NumberFormatException exception) {

			}
			// For displaying existing notes
			item = reader.manager
					.getEpubSelectionItem(local_selectionID);
			// The item found here stays in the field for Save. When none is found, only swatch 1
			// is selected, and Save later changes nothing in the store.
			if(item!=null)
			{
				note_txt.setText(item.getSelectionNotes());
				String color = item.getSelectionColor();
				if(color!=null)
				{
					int colorIndex = getColorCodeIndex(color);
					setSelectedNoteColor(colorIndex);
				}
				else
					setSelectedNoteColor(1);
			}
			else
				setSelectedNoteColor(1);
		}
		else
		{
			// For a new selection, the editor starts from the swatch last used anywhere in the
			// reader.
			int colorIndex = reader.mWebViewFragment.mWebview.selected_highlight_color;
			setSelectedNoteColor(colorIndex);
		}
		ImageView saveButton = (ImageView) popupView.findViewById(R.id.save);
		// Each call replaces the previous listener, and the new one captures this call's
		// selectionId.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// Trimmed, so text made only of spaces counts as empty.
				mNotes = note_txt.getText().toString().trim();
				// With no id, the web view builds the mark from the current selection: a note when
				// text was typed, otherwise a plain highlight.
				if (selectionId == null) {
					// For fresh highlights
					if (mNotes.length() > 0 && !mNotes.equals("")) {
						reader.mWebViewFragment.mWebview.makeNote(mNotes);
					} else {
						reader.mWebViewFragment.mWebview.makeHilight();
					}
				} else {
					if (item != null) {
						// For update notes and highlights.
						item.setSelectionNotes(mNotes);								
						// Check if highlight color pressed.
						setSelectedNoteColor(getColorCodeIndex(reader.mWebViewFragment.mWebview.highlight_color));
						item.setSelectionColor(reader.mWebViewFragment.mWebview.highlight_color);
						// Only items with a positive server id are marked not updated; items with
						// no server id keep their flag as it is.
						if(item.getServerId() > 0)
							item.setUpdated(false);
						// From a highlight, with text typed: the item becomes a note, and its page
						// highlight is removed and redrawn as a note from the stored range and
						// color.
						if(isOpenedByHighlight && mNotes.length()>0)
						{
							Log.d("NOTES_EDIT onClick 5","NOTES_EDIT onClick");
							item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
							reader.manager.updateEpubSelection(item);
							JavaScriptInterface.loadJavascript("Hilite.removeHighlight('"+
									reader.mWebViewFragment.mWebview.highlight_class + "');", reader.mWebViewFragment.mWebview);
							JavaScriptInterface.loadJavascript("Hilite.applyNoteFromXpath('"
									+ item.getSelectionRange() + "','"
									+ reader.mWebViewFragment.mWebview.highlight_class + "','"
									+ item.getSelectionColor() + "');", reader.mWebViewFragment.mWebview);
						}
						else if(isOpenedByHighlight && mNotes.length()==0)
						{
							// From a highlight, with no text: the item stays a highlight and only
							// its color changes on the page.
							item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
							reader.manager.updateEpubSelection(item);
							JavaScriptInterface.loadJavascript("Hilite.updateHighlight('"
									+ reader.mWebViewFragment.mWebview.highlight_class + "','"
									+ item.getSelectionColor() + "');", reader.mWebViewFragment.mWebview);
						}
						else if(!isOpenedByHighlight && mNotes.length()==0)
						{
							// From a note, with the text cleared: the item becomes a highlight,
							// its note mark is removed and a highlight is drawn over the same
							// range.
							item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
							reader.manager.updateEpubSelection(item);
							JavaScriptInterface.loadJavascript("Hilite.removeNote('"
									+ reader.mWebViewFragment.mWebview.highlight_class + "');", reader.mWebViewFragment.mWebview);
							JavaScriptInterface.loadJavascript("Hilite.applyHighlightFromXpath('"
									+ item.getSelectionRange() + "','"
									+ reader.mWebViewFragment.mWebview.highlight_class + "','"
									+ item.getSelectionColor() + "');", reader.mWebViewFragment.mWebview);
						}
						else
						{
							// From a note, with text: the item stays a note, and the page note
							// found by its page tag takes the current color.
							item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
							reader.manager.updateEpubSelection(item);
							JavaScriptInterface.loadJavascript("Hilite.updateNote('"
									+ item.getPageTag() + "','"
									+ reader.mWebViewFragment.mWebview.highlight_color + "');", reader.mWebViewFragment.mWebview);
						}
						// Cleared after an update so the flag doesn't carry over into a later
						// Save.
						isOpenedByHighlight = false;
					}
				}
				popupWindow.dismiss();
				// Only a Save made while note edit mode is on records a noteEdit event with the
				// text, after which the mode ends.
				if(EPUBReader.notesEditMode)
				{
					Log.d("AWS", "edit ode on");
					createAnalyticsHighlightNoteEvents("noteEdit", "notes",mNotes);
					EPUBReader.notesEditMode=false;
				}

			}
		});
	}


		
	/**
	 * Handles taps from both windows, since both layouts register this helper as their listener.
	 * Picker swatches recolor the current highlight_class at once; note swatches only change the
	 * selection that Save later stores.
	 */
	@Override
	public void onClick(View view) {
		
		if (view.getId() == R.id.hilight_color1) {
			// setSelectedHighlightColor runs first because the native updateHighlight call below
			// reads the highlight_color it has just set; the JavaScript call gets the color code
			// directly.
			setSelectedHighlightColor(1);
			String url = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','"
					+ reader.mWebViewFragment.mWebview.color_code1 + "');";

			reader.mWebViewFragment.mWebview.loadUrl(url);
			reader.mWebViewFragment.mWebview.updateHighlight(reader.mWebViewFragment.mWebview.highlight_class, reader.mWebViewFragment.mWebview.highlight_color);
		} else if (view.getId() == R.id.hilight_color2) {
			setSelectedHighlightColor(2);
			String url = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','"
					+ reader.mWebViewFragment.mWebview.color_code2 + "');";

			reader.mWebViewFragment.mWebview.loadUrl(url);
			reader.mWebViewFragment.mWebview.updateHighlight(reader.mWebViewFragment.mWebview.highlight_class, reader.mWebViewFragment.mWebview.highlight_color);
		} else if (view.getId() == R.id.hilight_color3) {
			setSelectedHighlightColor(3);
			String url = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','"
					+ reader.mWebViewFragment.mWebview.color_code3 + "');";

			reader.mWebViewFragment.mWebview.loadUrl(url);
			reader.mWebViewFragment.mWebview.updateHighlight(reader.mWebViewFragment.mWebview.highlight_class, reader.mWebViewFragment.mWebview.highlight_color);			
		} else if (view.getId() == R.id.hilight_color4) {
			setSelectedHighlightColor(4);
			String url = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','"
					+ reader.mWebViewFragment.mWebview.color_code4 + "');";

			reader.mWebViewFragment.mWebview.loadUrl(url);
			reader.mWebViewFragment.mWebview.updateHighlight(reader.mWebViewFragment.mWebview.highlight_class, reader.mWebViewFragment.mWebview.highlight_color);			
		} else if (view.getId() == R.id.hilight_color5) {
			setSelectedHighlightColor(5);
			String url = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','"
					+ reader.mWebViewFragment.mWebview.color_code5 + "');";

			reader.mWebViewFragment.mWebview.loadUrl(url);
			reader.mWebViewFragment.mWebview.updateHighlight(reader.mWebViewFragment.mWebview.highlight_class, reader.mWebViewFragment.mWebview.highlight_color);			
		} else if (view.getId() == R.id.hilight_underline) {
			// Underline passes the literal underline value both to the page and to the web view's
			// updateHighlight, not the color_underline field.
			setSelectedHighlightColor(6);
			String url = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','underline');";

			reader.mWebViewFragment.mWebview.loadUrl(url);
			reader.mWebViewFragment.mWebview.updateHighlight(reader.mWebViewFragment.mWebview.highlight_class, "underline");			
		} else if (view.getId() == R.id.hilight_nocolor) {
			// Removes the mark from the page, then from the web view's own record when a class is
			// set, and closes the picker.
			String url = "javascript:Hilite.removeHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "');";

			reader.mWebViewFragment.mWebview.loadUrl(url);
			if(reader.mWebViewFragment.mWebview.highlight_class!=null)
				reader.mWebViewFragment.mWebview.removeHighlight(reader.mWebViewFragment.mWebview.highlight_class);
			settingsWindow.dismiss();
		} else if (view.getId() == R.id.hilight_addnote) {
			// Closes the picker and opens the note editor on the same highlight in from-highlight
			// mode.
			settingsWindow.dismiss();
			isOpenedByHighlight = true;
			noteDisplay(reader.mWebViewFragment.mWebview.highlight_class,true);
		}  else if (view.getId() == R.id.note_color1) {
			// Note swatches only change the selection; nothing on the page changes until Save.
			setSelectedNoteColor(1);
		} else if (view.getId() == R.id.note_color2) {
			setSelectedNoteColor(2);
		} else if (view.getId() == R.id.note_color3) {
			setSelectedNoteColor(3);
		} else if (view.getId() == R.id.note_color4) {
			setSelectedNoteColor(4);
		} else if (view.getId() == R.id.note_color5) {
			setSelectedNoteColor(5);
		} else if (view.getId() == R.id.note_underline) {
			setSelectedNoteColor(6);
		} else if (view.getId() == R.id.note_nocolor) {
			
			// Removes the current note from the page and through the web view's removeHighlight,
			// closes the editor and ends note edit mode, so no noteEdit event is recorded.
			Logger.debug(getClass(), "Note delete id is"+reader.mWebViewFragment.mWebview.highlight_class);
			String url = "javascript:Hilite.removeNote('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "');";

			reader.mWebViewFragment.mWebview.loadUrl(url);
			reader.mWebViewFragment.mWebview.removeHighlight(reader.mWebViewFragment.mWebview.highlight_class);
			popupWindow.dismiss();
			EPUBReader.notesEditMode=false;
		} 
	}
	/**
	 * PopupWindow sized to wrap its content, with the app font applied to its layout and the note
	 * popup animation; both of the helper's windows are of this type.
	 */
	class NotePopupWindow extends PopupWindow implements
			PopupWindow.OnDismissListener {


        /**
         * The same activity as the outer reader; the reader calls in openNoteWindow resolve to
         * this field.
         */
        private EPUBReader reader;
		public String selectionID;

		public NotePopupWindow(View layout, final EPUBReader reader) {
			super(layout);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			update();
			FontHelper.applyFont(reader, layout, "fonts/opensans_regular.ttf");
			setAnimationStyle(R.style.note_popup_animation);
			this.reader=reader;
		}

		/**
		 * Binds the editor's swatches and text field from the current popupView, clears and
		 * focuses the text, and shows the outer popupWindow at the top with x at a quarter of
		 * device_width, 30 pixels down. For a new selection (a null id) it also closes the page
		 * dialog.
		 */
		private void openNoteWindow(String mSelectionId) {

			note_color1=(ImageView)popupView.findViewById(R.id.note_color1);
			note_color1.setOnClickListener(HighlightAndNotesUIHelper.this);
			note_color2=(ImageView)popupView.findViewById(R.id.note_color2);
			note_color2.setOnClickListener(HighlightAndNotesUIHelper.this);
			note_color3=(ImageView)popupView.findViewById(R.id.note_color3);
			note_color3.setOnClickListener(HighlightAndNotesUIHelper.this);
			note_color4=(ImageView)popupView.findViewById(R.id.note_color4);
			note_color4.setOnClickListener(HighlightAndNotesUIHelper.this);
			note_color5=(ImageView)popupView.findViewById(R.id.note_color5);
			note_color5.setOnClickListener(HighlightAndNotesUIHelper.this);
			note_underline=(ImageView)popupView.findViewById(R.id.note_underline);
			note_underline.setOnClickListener(HighlightAndNotesUIHelper.this);
			note_delete=(ImageView)popupView.findViewById(R.id.note_nocolor);
			note_delete.setOnClickListener(HighlightAndNotesUIHelper.this);

			note_txt = (EditText) popupView.findViewById(R.id.note_txt);
			setFocusChangeListener(note_txt);
			note_txt.setText("");
			note_txt.setFocusable(true);
			note_txt.requestFocus();
			popupWindow.showAtLocation(popupView, Gravity.TOP,
					(device_width / 2) / 2, 30);
			// Set after showing, replacing the always-visible mode set at creation so the window
			// resizes for the keyboard; the focus listener switches modes again later.
			int  softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
			popupWindow.setSoftInputMode(softInputMode);
			// Before KitKat the action bar is hidden for any selection. From KitKat on, only a new
			// selection closes the go-to dialog and hides the system UI.
			if(!SDKBuildUtil.hasKitkat()) {
				reader.hideActionBarWithActionMode();
			} else {
				if(mSelectionId==null) {
					//Hide jumpToPage pop-up window
					if(reader.gotoDialog!=null  && reader.gotoDialog.isShowing())
					{
						reader.dismissDialog(EPUBReader.GOTO_DIALOG);
					}
					reader.hideSystemUI();
				}
			}
			if(mSelectionId==null) {
				if(reader.mPageDialog!=null && reader.mPageDialog.isShowing()){
					reader.mPageDialog.dismiss();
				}
			}

		}
		@Override
		public void onDismiss() {

		}
	}


}
