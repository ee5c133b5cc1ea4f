/*
 * Shared constants and callbacks for the notebook screens: string tags for its controls, highlight
 * color codes, view ids, keys for navigation data, and the navigate and delete callbacks.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.BaseItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.TOCItem;

import java.util.HashMap;

public interface EpubSelectionListener {

	String cancel_button = "cancel";
	String edit_button = "edit";
	String delete_button = "delete";
	String search_button = "search_notebook";
	String search_bar = "search";
	String sync_button = "sync";
	/**
	 * EpubSelectionThread treats color_all as no color filter and returns the whole loaded list.
	 */
	String color_all = "all_color";
	String color_underline = "underline";
	/**
	 * Colors are "#rrggbb" strings; the thread's color filter compares them with exact equals
	 * against each item's stored color, so case and format must match.
	 */
	String color_code_red = "#ff5b3b";
	String color_code_blue = "#78b4f3";
	String color_code_yellow = "#ffff55";
	String color_code_green = "#91ec88";
	String color_code_voilet = "#dfbdf9";

	int VIEW_COLOR_CODE1 = R.id.hilight_color1;
	int VIEW_COLOR_CODE2 = R.id.hilight_color2;
	int VIEW_COLOR_CODE3 = R.id.hilight_color3;
	int VIEW_COLOR_CODE4 = R.id.hilight_color4;
	int VIEW_COLOR_CODE5 = R.id.hilight_color5;
	int VIEW_COLOR_CODE6 = R.id.hilight_underline;
	int VIEW_COLOR_CODE7 = R.id.hilight_color_all;
	int VIEW_EDIT_BUTTON = R.id.editbutton;
	int VIEW_DELETE_BUTTON = R.id.deletebutton;
	int VIEW_CANCEL_BUTTON = R.id.cancelbutton;

	/**
	 * These data will be retrieved from the bundle in epubsection item click
	 * for navigating to the selection.
	 * 
	 */
	String SELECTION_TYPE = "selectionType";
	String SELECTION_ID = "classId";
	String OPF_ID = "opfId";

	String SELECTION_TEXT = "selectionText";
	String SELECTION_PERCENTAGE = "selectionPercentage";

	/**
	 * The map carries its values under the selection keys above.
	 */
	public void onNavigate(HashMap<String, String> bundle);

	public void onDelete(EpubSelectionItem object, int requestType, String opfId);

	/**
	 * Two overloads, one per table-of-contents item type.
	 */
	public void onNavigateTOC(BaseItem baseItem);

	public void onNavigateTOC(TOCItem toc);

}
