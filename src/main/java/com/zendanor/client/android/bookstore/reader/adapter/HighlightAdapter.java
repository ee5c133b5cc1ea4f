/*
 * Feeds the highlight list of a reader screen: rows come from hselection_list, which the refresh
 * methods replace with lists read from the current EpubSelectionThread. The main constructor
 * starts a background load and gives each thread it creates an EpubSelectionHandler built on this
 * adapter. The header/footer view supplies the edit, cancel and delete buttons, and their clicks
 * arrive at onClick along with those of the color filter buttons. Edit mode lives in
 * headerFooterView.isEditMode and row selection in each EpubSelectionItem, so getView reads both
 * on every bind, and button and color clicks are also reported through awsreaderanalytics.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionHandler;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionListener;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionThread;
import com.zendanor.client.android.bookstore.reader.activity.HighlightActivity;
import com.zendanor.client.android.bookstore.reader.activity.HighlightsFragment;
import com.zendanor.client.android.bookstore.reader.activity.NotebookActivity;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.EPub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts both as the row source for the list and as the click listener for the footer buttons; its
 * text watcher callbacks are empty.
 */
public class HighlightAdapter extends BaseAdapter implements View.OnClickListener,
		TextWatcher {
	private final Context hcontext;
	private ListView list;
	/**
	 * Holder of the row last bound in getView; every call overwrites it, so it only means
	 * something inside that call.
	 */
	private ViewHolder holder;
	public EPUBManager manager;
	String epubId;
	public EPub book;
	public AppnameReaderAnalytics awsreaderanalytics;
	private EpubSelectionHandler mEpubSelectionHandler;
	/**
	 * Thread object of the most recent load, filter, delete or search; each refresh method reads
	 * its result list from whichever one this holds.
	 */
	private EpubSelectionThread mEpubSlectionThread;
	/**
	 * Rows shown by the list; null until a refresh method assigns it.
	 */
	public List<EpubSelectionItem> hselection_list;
	public List<EpubSelectionItem> checkedlist;
	TabHeaderFooterView headerFooterView;
	public HighlightActivity H_activity;
	private ServiceClient mEpubDBController;
	private AlphaAnimation appear;
	/**
	 * Holder whose row keeps its checkbox visible outside edit mode; it is set from outside
	 * through setVisibleHolder and matched by position in getView.
	 */
	ViewHolder visibleHolder;

	/**
	 * Sets only the context and list; getView, onClick and the refresh methods use
	 * headerFooterView, manager and the handler, which stay null here, so those need the other
	 * constructor.
	 */
	public HighlightAdapter(Context c, ListView list) {
		hcontext = c;
		this.list = list;

	}

	/**
	 * Reads the shared header/footer view and the EPUB from EPUBManager, then builds the handler
	 * before setHighlightList, because the load thread is given that handler.
	 */
	public HighlightAdapter(Context context, String opfId,
			AppnameReaderAnalytics awsreaderanalyticss) {
		this.hcontext = context;
		this.epubId = opfId;
		this.awsreaderanalytics = awsreaderanalyticss;
		headerFooterView = HighlightsFragment.getHeaderFooterView();
		if (manager == null) {
			manager = EPUBManager.getInstance();
			book = manager.getEPub();
		}
		mEpubSelectionHandler = new EpubSelectionHandler(this, context);
		setHighlightList();
	}

	/**
	 * Sends the click under "Reader", and first under "enhancedReader" as well when the book is
	 * enhanced; any exception, including one from a null manager or analytics object, is dropped
	 * so reporting cannot break the click.
	 */
	private void awsButtonEvents(String label, View v) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			if (manager.isEnhancedBook())
				awsreaderanalytics.clickEvents(
						"enhancedReader", label, v,data);
			awsreaderanalytics.clickEvents("Reader",
					label, v,data);
		} catch (Exception e) {
		}
	}

	/**
	 * Same double reporting as awsButtonEvents, but always with the event name
	 * "highlightColorSelect" and the color label placed in the data map under "typeOfColor".
	 */
	private void awsColorevents(String label, View v) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("typeOfColor", label);
		try {
			if (manager.isEnhancedBook())
				awsreaderanalytics.clickEvents(
						"enhancedReader",
						"highlightColorSelect", v, data);
			awsreaderanalytics.clickEvents("Reader",
					"highlightColorSelect", v, data);
		} catch (Exception e) {
		}
	}

	/**
	 * Parses the string as epoch milliseconds and formats it as month-day-year in the default time
	 * zone; a null or non-numeric value such as "abc" fails to parse, so the current date is shown
	 * instead.
	 */
	private String changeTimeStampToDate(String timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		Long epochTime = null;
		try {
			epochTime = Long.parseLong(timestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (epochTime != null) {
			return sdf.format(new Date(epochTime));
		} else {
			return sdf.format(new Date());
		}
	}

	/**
	 * Enables the edit button only when at least one row exists; a null or empty list disables it.
	 */
	private void enableDisableEditButton() {
		if (hselection_list != null && hselection_list.size() > 0) {
			headerFooterView.mEditbutton.setEnabled(true);
		} else {
			headerFooterView.mEditbutton.setEnabled(false);
		}
	}

	/**
	 * Maps a stored color string, ignoring case, to the case number getView switches on: for
	 * example "#78B4F3" gives 2 and the blue drawable. A null color counts as 1, the violet one,
	 * while any unknown string gives 0, which no case matches, so the row image keeps its previous
	 * background.
	 */
	private int findColor(String string) {
		if (string == null) {
			return 1;
		}
		if (string.equalsIgnoreCase("#dfbdf9")) {
			return 1;
		} else if (string.equalsIgnoreCase("#78b4f3")) {
			return 2;
		} else if (string.equalsIgnoreCase("#91ec88")) {
			return 3;
		} else if (string.equalsIgnoreCase("#ffff55")) {
			return 4;
		} else if (string.equalsIgnoreCase("#ff5b3b")) {
			return 5;
		} else if (string.equalsIgnoreCase("underline")) {
			return 6;
		}
		return 0; // invalid color
	}

	/**
	 * Load the stored highlights of this book on a background thread
	 */
	private void setHighlightList() {
		// Passes 0 as the thread's mode; the loaded list reaches the adapter only when
		// refreshHighlightList reads it from this thread object.
		mEpubSlectionThread = new EpubSelectionThread(hcontext,
				mEpubSelectionHandler, 0, epubId);
		mEpubSlectionThread.start();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		if (hselection_list == null) {
			return 0;
		}
		if (hselection_list.size() > 0) {
			return hselection_list.size();
		} else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only while no list has arrived; a position outside the list throws as
		// List.get does.
		if (hselection_list != null) {
			return hselection_list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) hcontext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.tab_hiliterow, parent, false);
			// The font and the fade-in animation are created once per inflated row, not per bind;
			// the animation goes into the shared appear field, replacing the previous row's.
			Typeface font = Typeface.createFromAsset(hcontext.getAssets(),
					"fonts/roboto_medium.ttf");
			appear = new AlphaAnimation(0.3f, 1.0f);
			appear.setDuration(1300);
			appear.setFillAfter(true);
			this.holder = new ViewHolder();
			this.holder.titleView = (TextView) convertView
					.findViewById(R.id.H_title);
			this.holder.titleView.setAnimation(appear);
			this.holder.titleView.setTypeface(font);
			this.holder.creationDateView = (TextView) convertView
					.findViewById(R.id.H_creationdate);
			this.holder.creationDateView.setAnimation(appear);
			this.holder.creationDateView.setTypeface(font);
			this.holder.colorImage = (ImageView) convertView
					.findViewById(R.id.hlist_image);
			this.holder.colorImage.setAnimation(appear);
			this.holder.chapterView = (TextView) convertView
					.findViewById(R.id.H_chapter);
			this.holder.chapterView.setAnimation(appear);
			this.holder.position = position;
			this.holder.deleteCheckBox = (CheckBox) convertView
					.findViewById(R.id.H_delete);
			convertView.setTag(this.holder);
			// The checkbox carries the same holder as its tag, so code holding only the checkbox
			// can reach its row.
			this.holder.deleteCheckBox.setTag(this.holder);
		} else {
			this.holder = (ViewHolder) convertView.getTag();
		}
		headerFooterView.BookmarkCheck(false);
		// Checkbox visibility follows edit mode on every bind, because a recycled row may still
		// carry the state of another position.
		if (headerFooterView.isEditMode) {

			this.holder.deleteCheckBox.setVisibility(View.VISIBLE);
		} else {
			this.holder.deleteCheckBox.setVisibility(View.INVISIBLE);
		}

		final EpubSelectionItem selectionItem = hselection_list
				.get(position);
		// The drawable shows the item's selected flag; the item, not the view, holds the
		// selection, so it survives recycling.
		if(selectionItem.getSelected()){
			
			holder.deleteCheckBox.setButtonDrawable(R.drawable.bookselect);
			
		}
		else
		{
		
		holder.deleteCheckBox.setButtonDrawable(R.drawable.bookdeselect);
		
		}
		// A new listener is set on each bind so a recycled checkbox toggles the item now at this
		// position; notifyDataSetChanged then rebinds rows so the drawable swaps.
		holder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if(selectionItem.getSelected())
					selectionItem.setSelected(false);
				else 
					selectionItem.setSelected(true);

				notifyDataSetChanged();

			}
		});
		// Only selection type 1 sets the color image; rows of other types keep whatever background
		// the reused view had.
		if (selectionItem.getSelectionType() == 1) {
			int findColor = findColor(selectionItem.getSelectionColor());
			switch (findColor) {
			case 1:
				holder.colorImage
						.setBackgroundResource(R.drawable.tab_highlight_violet);
				break;
			case 2:
				holder.colorImage
						.setBackgroundResource(R.drawable.tab_highlight_blue);
				break;
			case 3:
				holder.colorImage
						.setBackgroundResource(R.drawable.tab_highlight_green);
				break;
			case 4:
				holder.colorImage
						.setBackgroundResource(R.drawable.tab_highlight_yellow);
				break;
			case 5:
				holder.colorImage
						.setBackgroundResource(R.drawable.tab_highlight_red);
				break;
			case 6:
				holder.colorImage.setBackgroundResource(R.drawable.underline);
				break;
			}
		}
		selectionItem.getOpfId();
		holder.titleView.setText(selectionItem.getSelectionDisplayText());
		holder.creationDateView.setText(changeTimeStampToDate(selectionItem
				.getSelectionCreationDate()));
		holder.chapterView.setText(selectionItem.getSelectionDisplayTitle());
		// Refreshed because a recycled holder still carries the position it was first created for.
		holder.position = position;
		// Keeps the checkbox of the remembered row visible even outside edit mode, and moves
		// visibleHolder to the holder now showing that position so the match follows the row
		// across recycling.
		if (visibleHolder != null)
				if (position == visibleHolder.position) {
				this.holder.deleteCheckBox.setVisibility(View.VISIBLE);
				visibleHolder = holder;
			}

		return convertView;
	}

	/**
	 * The three text watcher callbacks do nothing.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Registers this adapter as the footer's listener so its buttons reach onClick.
	 */
	public void initializeHeaderFooterView() {
		HighlightsFragment.getHeaderFooterView().setListenerToFooterView(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.hilight_color1 == id) {
			mEpubSlectionThread = new EpubSelectionThread(hcontext,
					mEpubSelectionHandler, 2,
					epubId);
			mEpubSlectionThread
					.filterEpubSlectionItems((String) v
							.getTag(EpubSelectionListener.VIEW_COLOR_CODE1));

		} else if (R.id.hilight_color2 == id) {
			mEpubSlectionThread = new EpubSelectionThread(hcontext,
					mEpubSelectionHandler, 2,
					epubId);
			mEpubSlectionThread
					.filterEpubSlectionItems((String) v
							.getTag(EpubSelectionListener.VIEW_COLOR_CODE2));

		} else if (R.id.hilight_color3 == id) {
			mEpubSlectionThread = new EpubSelectionThread(hcontext,
					mEpubSelectionHandler, 2,
					epubId);
			mEpubSlectionThread
					.filterEpubSlectionItems((String) v
							.getTag(EpubSelectionListener.VIEW_COLOR_CODE3));

		} else if (R.id.hilight_color4 == id) {
			mEpubSlectionThread = new EpubSelectionThread(hcontext,
					mEpubSelectionHandler, 2,
					epubId);
			mEpubSlectionThread
					.filterEpubSlectionItems((String) v
							.getTag(EpubSelectionListener.VIEW_COLOR_CODE4));

		} else if (R.id.hilight_color5 == id) {
			mEpubSlectionThread = new EpubSelectionThread(hcontext,
					mEpubSelectionHandler, 2,
					epubId);
			mEpubSlectionThread
					.filterEpubSlectionItems((String) v
							.getTag(EpubSelectionListener.VIEW_COLOR_CODE5));

		} else if (R.id.hilight_underline == id) {
			mEpubSlectionThread = new EpubSelectionThread(hcontext,
					mEpubSelectionHandler, 2,
					epubId);
			mEpubSlectionThread
					.filterEpubSlectionItems((String) v
							.getTag(EpubSelectionListener.VIEW_COLOR_CODE6));

		} else if (R.id.hilight_color_all == id) {
			mEpubSlectionThread = new EpubSelectionThread(hcontext,
					mEpubSelectionHandler, 2,
					epubId);
			mEpubSlectionThread
					.filterEpubSlectionItems((String) v
							.getTag(EpubSelectionListener.VIEW_COLOR_CODE7));

		} else if ((R.id.editbutton == id) || (R.id.cancelbutton == id)) {
			boolean wasEditMode = headerFooterView.isEditMode;
			Button button = headerFooterView.mEditbutton;
			if (!wasEditMode) {
				button.setVisibility(View.INVISIBLE);
				headerFooterView.mDeleteButton.setVisibility(View.VISIBLE);
				headerFooterView.mCancel.setVisibility(View.VISIBLE);
				headerFooterView.isEditMode = true;
				notifyDataSetChanged();
				awsButtonEvents("highlightEditClick", v);
				return;
			} else {
				button.setVisibility(View.VISIBLE);
				headerFooterView.mDeleteButton.setVisibility(View.INVISIBLE);
				headerFooterView.mCancel.setVisibility(View.INVISIBLE);
				headerFooterView.isEditMode = false;
				awsButtonEvents("highlightCancelClick", v);
				for (int i = 0; i < hselection_list.size(); i++) {
						hselection_list.get(i).setSelected(false);

				}
			}
			notifyDataSetChanged();
		} else if (R.id.deletebutton == id) {
			// Hands the whole list to the thread with 1 as the second argument, then counts the
			// selected items and reports that count with the "highlightDelete" event.
			mEpubSlectionThread = new EpubSelectionThread(hcontext,
					mEpubSelectionHandler,
					3, epubId);
			mEpubSlectionThread.removeEpubSelection(
					hselection_list,
					1);
			// Counted after the remove call, over the list as it stands then.
			int count = 0;
			for (int i = 0; i < hselection_list.size(); i++) {
				if (hselection_list.get(i).getSelected()) {
					count++;
				}
			}
			NotebookActivity.createAnnotationDeleteStatEvent(
					"highlightDelete", count);
			notifyDataSetChanged();
		}

	}

	/**
	 * Takes the loaded list from the current thread object, logs its size or that it is null, and
	 * updates the edit button before redrawing; the two methods below do the same for the color
	 * filter and search results.
	 */
	public void refreshHighlightList() {
		hselection_list = mEpubSlectionThread.getEpubSlectionList();
		Logger.debug(this.getClass(),
				"refreshHighlightList::"
						+ ((hselection_list != null) ? hselection_list.size()
								+ "" : "is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	public void refreshHighlightColorList() {
		hselection_list = mEpubSlectionThread.getEpubSlectionColorList();
		Logger.debug(this.getClass(),
				"refreshHighlightList::"
						+ ((hselection_list != null) ? hselection_list.size()
								+ "" : "is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	public void refreshHighlightSearchList() {
		hselection_list = mEpubSlectionThread.getEpubSlectionSearchList();
		Logger.debug(this.getClass(),
				"refreshHighlightList::"
						+ ((hselection_list != null) ? hselection_list.size()
								+ "" : "is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	/**
	 * A null key starts no search and only redraws the current list; otherwise a new thread object
	 * with mode 9 searches with 1 as its first argument, and refreshHighlightSearchList picks up
	 * its list.
	 */
	public void searchHighlights(String searchKey) {
		if (searchKey != null) {
			mEpubSlectionThread = new EpubSelectionThread(hcontext,
					mEpubSelectionHandler, 9,
					epubId);
			mEpubSlectionThread.searchEpubSlectionItem(
					1, searchKey);
		}
		notifyDataSetChanged();

	}

	/**
	 * Cached row views plus the position the row was last bound to, which the visibleHolder check
	 * compares.
	 */
	private static class ViewHolder {
		TextView titleView;
		TextView creationDateView;
		TextView chapterView;
		ImageView colorImage;
		CheckBox deleteCheckBox;
		int position;
	}
	/**
	 * Exposed as Object, so setVisibleHolder casts back and throws for anything that is neither a
	 * ViewHolder nor null.
	 */
	public Object getVisibleHolder() {
		return visibleHolder;
	}

	public void setVisibleHolder(Object mSelected) {
		this.visibleHolder = (ViewHolder) mSelected;
	}
}
