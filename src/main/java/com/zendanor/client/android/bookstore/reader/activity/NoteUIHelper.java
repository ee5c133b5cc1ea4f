/*
 * A popup for creating, recoloring, editing or deleting a note or highlight drawn in the reader's
 * web view. The constructor inflates the popup once, and showNotePopView reopens it either for a
 * new selection (null id) or for an existing one identified by a "dt"-prefixed class id, loading
 * its stored text and color. The color buttons write the chosen index and color code into fields
 * on the reader's web view, which later drawing reads. Save then either asks the web view to
 * create a new note or highlight, or updates the stored item and runs Hilite JavaScript to redraw
 * it. showNotePopView sets selectionid, item and isOpenedByHighlight, which onClick reads, so it
 * must run before Save.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zendanor.android.commons.FontHelper;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

public class NoteUIHelper implements View.OnClickListener {
	/**
	 * Holds the trimmed text read from the edit box on Save.
	 */
	private String mNotes = "";

	/**
	 * A null selectionid means the popup was opened for a new selection. highlight keeps the last
	 * javascript: URL built by delete.
	 */
	private String selectionid,highlight;
	private Context context;
	private View popupView;
	/**
	 * Loaded in showNotePopView only for an existing id; a new selection leaves the previous item
	 * here, but Save ignores it because selectionid is null.
	 */
	private EpubSelectionItem item;
	
	private ImageView note_color1, note_color2, note_color3, note_color4,
	note_color5, note_underline, note_delete;
	private EditText note_txt;
	private Button btnSave;
	private PopupWindow noteWindow;
	private EPUBReader reader;
	/**
	 * True when the popup was opened on an existing highlight rather than a note; it picks which
	 * redraw Save runs and is false after any update of an existing item.
	 */
	private boolean isOpenedByHighlight = false;
	


	/**
	 * The context must be the EPUBReader. The popup and its listeners are built once here and
	 * reused for every opening.
	 */
	public NoteUIHelper(Context context) {
		super();
		this.context = context;
		reader = (EPUBReader)context;
		createNotePopupView();
	}

	@SuppressLint("InflateParams")
	private void createNotePopupView() {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.note_popup, null);

		note_color1 = (ImageView) popupView.findViewById(R.id.note_color1);
		note_color2 = (ImageView) popupView.findViewById(R.id.note_color2);
		note_color3 = (ImageView) popupView.findViewById(R.id.note_color3);
		note_color4 = (ImageView) popupView.findViewById(R.id.note_color4);
		note_color5 = (ImageView) popupView.findViewById(R.id.note_color5);
		note_underline = (ImageView) popupView
				.findViewById(R.id.note_underline);

		note_delete = (ImageView) popupView.findViewById(R.id.note_nocolor);
		btnSave = (Button) popupView.findViewById(R.id.save);

		note_txt = (EditText) popupView.findViewById(R.id.note_txt);

		note_color1.setOnClickListener(this);
		note_color2.setOnClickListener(this);
		note_color3.setOnClickListener(this);
		note_color4.setOnClickListener(this);
		note_color5.setOnClickListener(this);
		note_underline.setOnClickListener(this);
		note_delete.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		// The last argument makes the window focusable so the edit box can take keyboard input.
		noteWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
		noteWindow.setBackgroundDrawable(transparent);
		noteWindow.setOutsideTouchable(true);
		noteWindow.setTouchable(true);
		noteWindow.update();

		FontHelper.applyFont(reader, popupView, "fonts/opensans_regular.ttf");

		// This replaces the transparent ColorDrawable set above as the window background.
		noteWindow.setBackgroundDrawable(new BitmapDrawable());
		noteWindow.setAnimationStyle(R.style.note_popup_animation);

		// Because the window is outside-touchable, a touch outside it arrives as ACTION_OUTSIDE
		// and closes the popup; the event is consumed, and other events pass through.
		noteWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					closeNotePopupWindow();
					return true;
				}
				return false;
			}
		});

		// Whenever the edit box gains focus the soft keyboard is forced open.
		note_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager mgr = (InputMethodManager) reader
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});

	}
	
	/**
	 * Maps a color code to an index from 1 to 6 by comparing it with the web view's six color
	 * fields; an unmatched code gives 1, and color_underline gives 6. colorCode must not be null
	 * because equals is called on it.
	 */
	private int getColorCodeIndex(String colorCode) {
		int index = 1;
		if (colorCode.equals(reader.mWebViewFragment.mWebview.color_code1))
			index = 1;
		else if (colorCode.equals(reader.mWebViewFragment.mWebview.color_code2))
			index = 2;
		else if (colorCode.equals(reader.mWebViewFragment.mWebview.color_code3))
			index = 3;
		else if (colorCode.equals(reader.mWebViewFragment.mWebview.color_code4))
			index = 4;
		else if (colorCode.equals(reader.mWebViewFragment.mWebview.color_code5))
			index = 5;
		else if (colorCode.equals(reader.mWebViewFragment.mWebview.color_underline))
			index = 6;
		return index;

	}

	/**
	 * Removes every "dt" and parses the rest, so "dt12" gives 12 and a non-numeric remainder gives
	 * null; null input throws.
	 */
	public static Integer getHighlightNoteId(String cssClassSelected) {
		Integer highlightId = null;
		try {
			highlightId = Integer.parseInt(cssClassSelected.replace("dt", ""));
		} catch (NumberFormatException e) {
			// not a numeric id; null is returned
		}
		return highlightId;
	}

	
	/**
	 * Stores the index and its color code on the web view and marks that one button as selected,
	 * resetting the other five. A value outside 1 to 6 changes nothing.
	 */
	private void setSelectedNoteColor(int noteColor){
		switch (noteColor) {
			case 1:
				reader.mWebViewFragment.mWebview.selected_highlight_color = 1;
				reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code1;
				note_color1.setBackgroundResource(R.drawable.highlights_color1_selected);
				note_color2.setBackgroundResource(R.drawable.highlights_color2);
				note_color3.setBackgroundResource(R.drawable.highlights_color3);
				note_color4.setBackgroundResource(R.drawable.highlights_color4);
				note_color5.setBackgroundResource(R.drawable.highlights_color5);
				note_underline.setBackgroundResource(R.drawable.underline);
				break;
			case 2:
				reader.mWebViewFragment.mWebview.selected_highlight_color = 2;
				reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code2;
				note_color1.setBackgroundResource(R.drawable.highlights_color1);
				note_color2.setBackgroundResource(R.drawable.highlights_color2_selected);
				note_color3.setBackgroundResource(R.drawable.highlights_color3);
				note_color4.setBackgroundResource(R.drawable.highlights_color4);
				note_color5.setBackgroundResource(R.drawable.highlights_color5);
				note_underline.setBackgroundResource(R.drawable.underline);
				break;
			case 3:
				reader.mWebViewFragment.mWebview.selected_highlight_color = 3;
				reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code3;
				note_color1.setBackgroundResource(R.drawable.highlights_color1);
				note_color2.setBackgroundResource(R.drawable.highlights_color2);
				note_color3.setBackgroundResource(R.drawable.highlights_color3_selected);
				note_color4.setBackgroundResource(R.drawable.highlights_color4);
				note_color5.setBackgroundResource(R.drawable.highlights_color5);
				note_underline.setBackgroundResource(R.drawable.underline);
				break;
			case 4:
				reader.mWebViewFragment.mWebview.selected_highlight_color = 4;
				reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code4;
				note_color1.setBackgroundResource(R.drawable.highlights_color1);
				note_color2.setBackgroundResource(R.drawable.highlights_color2);
				note_color3.setBackgroundResource(R.drawable.highlights_color3);
				note_color4.setBackgroundResource(R.drawable.highlights_color4_selected);
				note_color5.setBackgroundResource(R.drawable.highlights_color5);
				note_underline.setBackgroundResource(R.drawable.underline);
				break;

			case 5:
				reader.mWebViewFragment.mWebview.selected_highlight_color = 5;
				reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code5;
				note_color1.setBackgroundResource(R.drawable.highlights_color1);
				note_color2.setBackgroundResource(R.drawable.highlights_color2);
				note_color3.setBackgroundResource(R.drawable.highlights_color3);
				note_color4.setBackgroundResource(R.drawable.highlights_color4);
				note_color5.setBackgroundResource(R.drawable.highlights_color5_selected);
				note_underline.setBackgroundResource(R.drawable.underline);
				break;
			case 6:
				reader.mWebViewFragment.mWebview.selected_highlight_color = 6;
				reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_underline;
				note_color1.setBackgroundResource(R.drawable.highlights_color1);
				note_color2.setBackgroundResource(R.drawable.highlights_color2);
				note_color3.setBackgroundResource(R.drawable.highlights_color3);
				note_color4.setBackgroundResource(R.drawable.highlights_color4);
				note_color5.setBackgroundResource(R.drawable.highlights_color5);
				note_underline.setBackgroundResource(R.drawable.underline_selected);
				break;
			default:
				break;
			}
	}

	

	/**
	 * Does nothing if the window is not showing.
	 */
	public void closeNotePopupWindow() {
		if (noteWindow != null && noteWindow.isShowing()) {
			noteWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// The color buttons only change the current choice; nothing is stored until Save.
		if (v.getId() == R.id.note_color1) {
			setSelectedNoteColor(1);
		} else if (v.getId() == R.id.note_color2) {
			setSelectedNoteColor(2);
		} else if (v.getId() == R.id.note_color3) {
			setSelectedNoteColor(3);
		} else if (v.getId() == R.id.note_color4) {
			setSelectedNoteColor(4);
		} else if (v.getId() == R.id.note_color5) {
			setSelectedNoteColor(5);
		} else if (v.getId() == R.id.note_underline) {
			setSelectedNoteColor(6);
		} else if (v.getId() == R.id.note_nocolor) {
			// Delete runs Hilite.removeNote on the page and removes the highlight through the web
			// view, both targeting the class set in showNotePopView.
			Logger.debug(this.getClass(), "Note delete id is" + reader.mWebViewFragment.mWebview.highlight_class);
			highlight = "javascript:Hilite.removeNote('"+reader.mWebViewFragment.mWebview.highlight_class+"');";
			reader.mWebViewFragment.mWebview.loadUrl(highlight);
			reader.mWebViewFragment.mWebview.removeHighlight(reader.mWebViewFragment.mWebview.highlight_class);
			noteWindow.dismiss();
		} else if (v.getId() == R.id.save) {
			// The text is trimmed, so a note of only spaces counts as empty.
			mNotes = note_txt.getText().toString().trim();

			// For a new selection, non-empty text creates a note and empty text creates a plain
			// highlight.
			if (selectionid == null ) {
				if(mNotes.length() > 0 && !mNotes.equals("")){
					Logger.debug(this.getClass(), "Inside note creation for first time ");
					reader.mWebViewFragment.mWebview.makeNote(mNotes);
				}else{
					Logger.debug(this.getClass(), "creating highlight for first time ");
					reader.mWebViewFragment.mWebview.makeHilight();
				}
			} else {
				if (item != null) {
					item.setSelectionNotes(mNotes);
					// Re-applying the current color normalizes an unknown code. For example, a
					// highlight_color matching none of the six codes gives index 1, which sets
					// highlight_color to color_code1, and that value is what the item stores.
					setSelectedNoteColor(getColorCodeIndex(reader.mWebViewFragment.mWebview.highlight_color));
					item.setSelectionColor(reader.mWebViewFragment.mWebview.highlight_color);
					// Only items that already have a server id get their updated flag cleared.
					if (item.getServerId() > 0) {
						item.setUpdated(false);
					}
					// Four cases by origin and text. A highlight given text becomes a note,
					// redrawn from its range. A highlight left empty stays a highlight and is
					// recolored. A note emptied becomes a highlight, redrawn from its range. A
					// note with text is updated in place.
					if(isOpenedByHighlight && mNotes.length() > 0){
						item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
						reader.manager.updateEpubSelection(item);
						JavaScriptInterface.loadJavascript(
								"Hilite.removeHighlight('"+ reader.mWebViewFragment.mWebview.highlight_class + "');",reader.mWebViewFragment.mWebview);
								
						JavaScriptInterface.loadJavascript(
								"Hilite.applyNoteFromXpath('"+ item.getSelectionRange()+ "','"
										+ reader.mWebViewFragment.mWebview.highlight_class + "','"
										+ item.getSelectionColor()+ "');", reader.mWebViewFragment.mWebview);
					}else if(isOpenedByHighlight && mNotes.length() == 0){
						item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
						reader.manager.updateEpubSelection(item);
						JavaScriptInterface.loadJavascript("Hilite.updateHighlight('"+ reader.mWebViewFragment.mWebview.highlight_class + "','"
								+ item.getSelectionColor()+ "');", reader.mWebViewFragment.mWebview);
					}else if(!isOpenedByHighlight && mNotes.length() == 0){
						item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
						reader.manager.updateEpubSelection(item);
						JavaScriptInterface.loadJavascript("Hilite.removeNote('"+ reader.mWebViewFragment.mWebview.highlight_class + "');",reader.mWebViewFragment.mWebview);
						JavaScriptInterface.loadJavascript(
								"Hilite.applyHighlightFromXpath('"+ item.getSelectionRange()+ "','"
										+ reader.mWebViewFragment.mWebview.highlight_class + "','"
										+ item.getSelectionColor()+ "');", reader.mWebViewFragment.mWebview);
					}else{
						item.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
						reader.manager.updateEpubSelection(item);
						JavaScriptInterface.loadJavascript("Hilite.updateNote('"
								+ item.getPageTag() + "','"+reader.mWebViewFragment.mWebview.highlight_color+"');", reader.mWebViewFragment.mWebview);
						// Returns early without reaching the reset; the flag is already false in
						// this branch.
						noteWindow.dismiss();
						return;
					}
					
					
					isOpenedByHighlight = false;
				}
			}
			noteWindow.dismiss();
		}
	}

	


	/**
	 * noteId is null for a new selection or a "dt"-prefixed class id for an existing one;
	 * isHighlight tells Save whether that existing selection is a highlight.
	 */
	public void showNotePopView(String noteId,boolean isHighlight) {
		this.selectionid = noteId;
		isOpenedByHighlight = isHighlight;
		// The text is cleared first so a new selection opens empty; an existing note's text is
		// filled in further down.
		note_txt.setText("");
		note_txt.requestFocus();

		noteWindow.showAtLocation(popupView, Gravity.TOP, 0, 30);
		// Before KitKat the action bar is always hidden. From KitKat on, only a new selection
		// closes an open go-to dialog and hides the system UI.
		if(!SDKBuildUtil.hasKitkat()){
			reader.hideActionBarWithActionMode();
		}else{
			if(noteId == null){
			if(reader.gotoDialog != null && reader.gotoDialog.isShowing())
				reader.dismissDialog(EPUBReader.GOTO_DIALOG);
			reader.hideSystemUI();
			}
		}

		if (noteId != null) {
			String noteIdStr = noteId.replace("dt", "");
			Integer noteIdInt = null;
			// highlight_class is set before parsing so that delete and Save target this selection
			// even when the lookup finds nothing. For example, "dt7" parses to 7 and item 7 is
			// looked up, while a non-numeric id is looked up as null.
			reader.mWebViewFragment.mWebview.highlight_class = noteId;
			try {
				noteIdInt = Integer.parseInt(noteIdStr);
			} catch (NumberFormatException e) {
				// not a numeric id; lookup is done with null
			}
			item = reader.manager.getEpubSelectionItem(noteIdInt);

			// With no stored item the popup shows empty text and color 1.
			if (item == null) {
				setSelectedNoteColor(1);
				return;
			}
			note_txt.setText(item.getSelectionNotes());

			String colorCode = item.getSelectionColor();
			// A null stored color falls back to 1 because getColorCodeIndex cannot take null.
			if (colorCode == null) {
				setSelectedNoteColor(1);
				return;
			}
			int colorCodeIndex = getColorCodeIndex(colorCode);
			setSelectedNoteColor(colorCodeIndex);
		} else {
			// A new selection keeps the color index last chosen on the web view.
			int colorCodeIndex = reader.mWebViewFragment.mWebview.selected_highlight_color;
			setSelectedNoteColor(colorCodeIndex);
		}
	}
}
