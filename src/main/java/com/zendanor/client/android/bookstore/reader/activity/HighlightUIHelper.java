/*
 * Builds a popup of five color swatches plus underline, remove and add-note buttons, and applies
 * the choice to the highlight named by the reader web view's highlight_class. The constructor
 * requires the context to be an EPUBReader and builds the popup once; showHighlightPopView then
 * preselects a color and shows it. A swatch tap first records the choice on the web view through
 * setSelectedHighlightColor. It then runs Hilite.updateHighlight in the page through loadUrl and
 * calls the web view's own updateHighlight with the same class. All color state lives on
 * reader.mWebViewFragment.mWebview rather than in this class.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zendanor.android.commons.FontHelper;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

public class HighlightUIHelper {
    private Context context;
    private View popupView;
    private ImageView color1;
    private ImageView color2;
    private ImageView color3;
    private ImageView color4;
    private ImageView color5;
    private ImageView hilight_underline;
    private ImageView hilight_nocolor;
    private ImageView hilight_addnote;
    private PopupWindow highlightWindow;
    /**
     * The same object as context, cast to EPUBReader; construction throws a ClassCastException if
     * the context is of any other type.
     */
    private EPUBReader reader;
    private String highlightId;
    private EpubSelectionItem item;

    /**
     * The last JavaScript URL built by a handler; each tap overwrites it before loading it.
     */
    private String highlight = "";


    public HighlightUIHelper(Context context) {
        this.context = context;
        this.reader = (EPUBReader) context;
        createHighlightPopupView();
    }

    private void createHighlightPopupView() {
			LayoutInflater layoutInflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent; the PopupWindow built at the end of this method takes it as
			// its content.
			popupView = layoutInflater.inflate(R.layout.highlight_colors, null);
			color1 = (ImageView) popupView.findViewById(R.id.hilight_color1);
			color2 = (ImageView) popupView.findViewById(R.id.hilight_color2);
			color3 = (ImageView) popupView.findViewById(R.id.hilight_color3);
			color4 = (ImageView) popupView.findViewById(R.id.hilight_color4);
			color5 = (ImageView) popupView.findViewById(R.id.hilight_color5);
			hilight_underline = (ImageView) popupView.findViewById(R.id.hilight_underline);
			hilight_nocolor = (ImageView) popupView.findViewById(R.id.hilight_nocolor);
			hilight_addnote = (ImageView) popupView.findViewById(R.id.hilight_addnote);
			
			popupView.setFocusable(true);

			color1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Must run before the updateHighlight call below, because it sets highlight_color
				// to color_code1 and that call reads it. The swatch backgrounds are redrawn in the
				// same step.
				setSelectedHighlightColor(1);

				// The page script receives the highlight's class and the literal color code. For a
				// class dt12, for example, the URL calls Hilite.updateHighlight('dt12', ...) with
				// color_code1 as the second argument.
				highlight = "javascript:Hilite.updateHighlight('"
				+ reader.mWebViewFragment.mWebview.highlight_class
				+ "','"
				+ reader.mWebViewFragment.mWebview.color_code1
				+ "');";
				reader.mWebViewFragment.mWebview.loadUrl(highlight);
				reader.mWebViewFragment.mWebview.updateHighlight(
				reader.mWebViewFragment.mWebview.highlight_class,
				reader.mWebViewFragment.mWebview.highlight_color);
			}

			});

			color2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same sequence as the first swatch, using color_code2: record the choice, run the
				// script, then update the web view.
				setSelectedHighlightColor(2);
				highlight = "javascript:Hilite.updateHighlight('"
				+ reader.mWebViewFragment.mWebview.highlight_class
				+ "','"
				+ reader.mWebViewFragment.mWebview.color_code2
				+ "');";
				reader.mWebViewFragment.mWebview.loadUrl(highlight);
				reader.mWebViewFragment.mWebview.updateHighlight(
				reader.mWebViewFragment.mWebview.highlight_class,
				reader.mWebViewFragment.mWebview.highlight_color);
			}

			});

			color3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelectedHighlightColor(3);
				highlight = "javascript:Hilite.updateHighlight('"
				+ reader.mWebViewFragment.mWebview.highlight_class
				+ "','"
				+ reader.mWebViewFragment.mWebview.color_code3
				+ "');";
				reader.mWebViewFragment.mWebview.loadUrl(highlight);
				reader.mWebViewFragment.mWebview.updateHighlight(
				reader.mWebViewFragment.mWebview.highlight_class,
				reader.mWebViewFragment.mWebview.highlight_color);
			}

			});

			color4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setSelectedHighlightColor(4);
				highlight = "javascript:Hilite.updateHighlight('"
				+ reader.mWebViewFragment.mWebview.highlight_class
				+ "','"
				+ reader.mWebViewFragment.mWebview.color_code4
				+ "');";
				reader.mWebViewFragment.mWebview.loadUrl(highlight);
				reader.mWebViewFragment.mWebview.updateHighlight(
				reader.mWebViewFragment.mWebview.highlight_class,
				reader.mWebViewFragment.mWebview.highlight_color);
			}

			});
			color5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setSelectedHighlightColor(5);
				highlight = "javascript:Hilite.updateHighlight('"
				+ reader.mWebViewFragment.mWebview.highlight_class
				+ "','"
				+ reader.mWebViewFragment.mWebview.color_code5
				+ "');";
				reader.mWebViewFragment.mWebview.loadUrl(highlight);
				reader.mWebViewFragment.mWebview.updateHighlight(
				reader.mWebViewFragment.mWebview.highlight_class,
				reader.mWebViewFragment.mWebview.highlight_color);
			}

			});

			hilight_underline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Index 6 marks underline. The script and the web view call both receive the
				// literal "underline" rather than a color code, while highlight_color is set to
				// color_underline.
				setSelectedHighlightColor(6);
				highlight = "javascript:Hilite.updateHighlight('"
				+ reader.mWebViewFragment.mWebview.highlight_class
				+ "','underline');";
				reader.mWebViewFragment.mWebview.loadUrl(highlight);
				reader.mWebViewFragment.mWebview.updateHighlight(
				reader.mWebViewFragment.mWebview.highlight_class,
				"underline");
			}

			});

			hilight_nocolor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Removes the mark in the page. The web view's own removeHighlight runs only when
				// a class is set, and the popup closes in either case.
				highlight = "javascript:Hilite.removeHighlight('"
				+ reader.mWebViewFragment.mWebview.highlight_class + "');";
				reader.mWebViewFragment.mWebview.loadUrl(highlight);
				if (reader.mWebViewFragment.mWebview.highlight_class != null) {
				reader.mWebViewFragment.mWebview
				.removeHighlight(reader.mWebViewFragment.mWebview.highlight_class);
				}
				highlightWindow.dismiss();
			}

			});

			hilight_addnote.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes the popup before the note view opens for the same highlight class.
					closeHighlightPopupWindow();
					reader.mHighlightAndNotesHelper.noteDisplay(reader.mWebViewFragment.mWebview.highlight_class,true);
				}

				});

			// Sized to its content; it is created once here and reused by every
			// showHighlightPopView call.
			highlightWindow = new PopupWindow(popupView,
			RelativeLayout.LayoutParams.WRAP_CONTENT,
    		RelativeLayout.LayoutParams.WRAP_CONTENT);

			// Outside touches are reported to the interceptor below as ACTION_OUTSIDE, and the
			// interceptor uses them to close the popup.
			highlightWindow.setOutsideTouchable(true);
			highlightWindow.setTouchable(true);
			highlightWindow.update();
			
			FontHelper.applyFont(reader, popupView, "fonts/opensans_regular.ttf"); 
        
			highlightWindow.setBackgroundDrawable(new BitmapDrawable());

			highlightWindow.setAnimationStyle(R.style.note_popup_animation);

			// Consumes only outside touches, closing the popup. Returning false for all other
			// touches lets taps on the buttons reach their click listeners.
			highlightWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						closeHighlightPopupWindow();
				        
						return true;
					}
					return false;
				}
			});
		
	}
		
		/**
		 * Maps a stored color string to a swatch index by comparing it with the web view's codes
		 * in order. A string equal to color_code4 gives 4, and a string matching none falls back
		 * to 1. colorCode must not be null, since equals is called on it.
		 */
		private int getColorCodeIndex(String colorCode) {
			int index = 1;
		  if(colorCode.equals(reader.mWebViewFragment.mWebview.color_code1)){
			index = 1;
		  } else if(colorCode.equals(reader.mWebViewFragment.mWebview.color_code2)){
			  index = 2;
		  } else if(colorCode.equals(reader.mWebViewFragment.mWebview.color_code3)){
			  index = 3;
		  } else if(colorCode.equals(reader.mWebViewFragment.mWebview.color_code4)){
			  index = 4;
		  } else if(colorCode.equals(reader.mWebViewFragment.mWebview.color_code5)){
			  index = 5;
		  } else if(colorCode.equals(reader.mWebViewFragment.mWebview.color_underline)){
			  index = 6;
		  }

		  return index;
	  }

	  /**
	   * Strips every "dt" from the class id and parses the rest, so "dt42" gives 42. Leftover
	   * non-digits, as in "dtx7", yield null. A null classId is not caught here.
	   */
	  public static Integer getHighlightNoteId(String classId){
		  Integer num = null;
		  try {
			  num = Integer.parseInt(classId.replace("dt", ""));
				  return num;
			} catch(NumberFormatException e) {
				//could not be parsed as an integer
				return num;
			}
	  }
	/**
	 * Set the selected highlight color
	 * 
	 * @param hightligterColor
	 */
	private void setSelectedHighlightColor(int hightligterColor) {

		// Indexes 1 to 5 select a swatch and 6 selects underline. Each case stores the index and
		// its color on the web view, gives the chosen button its selected drawable and gives the
		// other five their plain drawables. Any other value changes nothing.
		switch (hightligterColor) {
		case 1:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 1;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code1;
			color1.setBackgroundResource(R.drawable.highlights_color1_selected);
			color2.setBackgroundResource(R.drawable.highlights_color2);
			color3.setBackgroundResource(R.drawable.highlights_color3);
			color4.setBackgroundResource(R.drawable.highlights_color4);
			color5.setBackgroundResource(R.drawable.highlights_color5);
			hilight_underline.setBackgroundResource(R.drawable.underline);
			break;

		case 2:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 2;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code2;
			color1.setBackgroundResource(R.drawable.highlights_color1);
			color2.setBackgroundResource(R.drawable.highlights_color2_selected);
			color3.setBackgroundResource(R.drawable.highlights_color3);
			color4.setBackgroundResource(R.drawable.highlights_color4);
			color5.setBackgroundResource(R.drawable.highlights_color5);
			hilight_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 3:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 3;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code3;
			color1.setBackgroundResource(R.drawable.highlights_color1);
			color2.setBackgroundResource(R.drawable.highlights_color2);
			color3.setBackgroundResource(R.drawable.highlights_color3_selected);
			color4.setBackgroundResource(R.drawable.highlights_color4);
			color5.setBackgroundResource(R.drawable.highlights_color5);
			hilight_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 4:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 4;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code4;
			color1.setBackgroundResource(R.drawable.highlights_color1);
			color2.setBackgroundResource(R.drawable.highlights_color2);
			color3.setBackgroundResource(R.drawable.highlights_color3);
			color4.setBackgroundResource(R.drawable.highlights_color4_selected);
			color5.setBackgroundResource(R.drawable.highlights_color5);
			hilight_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 5:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 5;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code5;
			color1.setBackgroundResource(R.drawable.highlights_color1);
			color2.setBackgroundResource(R.drawable.highlights_color2);
			color3.setBackgroundResource(R.drawable.highlights_color3);
			color4.setBackgroundResource(R.drawable.highlights_color4);
			color5.setBackgroundResource(R.drawable.highlights_color5_selected);
			hilight_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 6:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 6;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_underline;
			color1.setBackgroundResource(R.drawable.highlights_color1);
			color2.setBackgroundResource(R.drawable.highlights_color2);
			color3.setBackgroundResource(R.drawable.highlights_color3);
			color4.setBackgroundResource(R.drawable.highlights_color4);
			color5.setBackgroundResource(R.drawable.highlights_color5);
			hilight_underline
					.setBackgroundResource(R.drawable.underline_selected);
			break;

		default:
			break;
		}

	}

	public void closeHighlightPopupWindow() {
		// Dismisses only a popup that exists and is showing, so repeated calls do nothing.
		if (highlightWindow != null && highlightWindow.isShowing()) {
			highlightWindow.dismiss();
		}
    }


    public void showHighlightPopView(String highlightId) {
        int selectedColorCode;

        if(highlightId==null) {
            // no highlight given: keep the last selected color
            selectedColorCode = reader.mWebViewFragment.mWebview.selected_highlight_color;
        } else {
            // A given id becomes the web view's highlight_class, which every button acts on, and
            // its saved color picks the swatch to preselect. The id is parsed with
            // getHighlightNoteId before the lookup in reader.manager.
            this.highlightId = highlightId;
            reader.mWebViewFragment.mWebview.highlight_class = highlightId;
        	Integer id = getHighlightNoteId(highlightId);
        	item = reader.manager.getEpubSelectionItem(id);
			selectedColorCode =	getColorCodeIndex(item.getSelectionColor());
        }

        // Applies the index before showing, so the selected swatch is drawn and highlight_color
        // matches it. The popup is anchored to the top with a vertical offset of 100 pixels.
        setSelectedHighlightColor(selectedColorCode);
        highlightWindow.showAtLocation(popupView, Gravity.TOP, 0, 100);
      }
}
