/*
 * Feeds bookmark rows to a list view from a list of EpubSelectionItem that an EpubSelectionThread
 * loads in the background. The handler built in the constructor is handed to that thread, and
 * refreshBookmarkList or refreshBookmarksSearchList then swap in one of the thread's lists and
 * redraw. Each row shows a title and a creation date, with a checkbox that toggles the item's
 * selected flag. As the footer's click listener, the adapter flips the edit-mode flag kept on the
 * shared TabHeaderFooterView, and its delete button starts a removal request for the list.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.BookmarksFragment;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionHandler;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionThread;
import com.zendanor.client.android.bookstore.reader.activity.NotebookActivity;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.TOCItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BookmarksAdapter extends BaseAdapter implements
		View.OnClickListener {
	private final Context context;
	private String bookId;
	public List<EpubSelectionItem> bookmark_list;
	private EpubSelectionThread mEpubSlectionThread;
	private EpubSelectionHandler mEpubSelectionHandler;
	
	private AlphaAnimation appear;
	public EPub book;
	private ListView list;
	private ViewHolder holder;
	TabHeaderFooterView headerFooterView;
	/**
	 * Only the three-argument constructor assigns this, and getView dereferences it for every row.
	 */
	public EPUBManager manager; // Need it for getting toc title from opf id
	public AppnameReaderAnalytics awsreaderanalytics;
	
	public BookmarksAdapter(Context context,String book_id,AppnameReaderAnalytics awsreaderanalytics){
		
		this.context = context;
		mEpubSelectionHandler = new EpubSelectionHandler(this, context);
		this.bookId =book_id;
		this.awsreaderanalytics = awsreaderanalytics;
		// Taken from a static on the fragment, so the fragment's header/footer view must exist
		// before this constructor runs; getView and enableDisableEditButton dereference it.
		this.headerFooterView =  BookmarksFragment.getHeaderFooterView();
		
		// manager has no initializer, so it is still null here and the singleton and its current
		// EPub are always fetched.
		if (manager == null) {
			manager = EPUBManager.getInstance();
			this.book = manager.getEPub();
		}
		// Loading only starts here; bookmark_list stays null until a refresh method runs, so the
		// list shows no rows until then.
		SetBookmarkList();
	}
	
	
	public BookmarksAdapter(final Context context, ListView list) {
		this.context = context;
		this.list = list;
		
	}
	
	public void setList(ListView list){
		this.list = list;
	}

	/**
	 * Setting Values while Bookmark initialization
	 * calling thread
	 */
	private void SetBookmarkList() {
		// request type 5: load the bookmark list
		mEpubSlectionThread = new EpubSelectionThread(context,
				mEpubSelectionHandler, 
				5,
				bookId);
		// Both refresh methods read their list from this same thread object, so it must stay
		// assigned to the last request sent.
		mEpubSlectionThread.start();
		
	}

	
	/**
	 * Sends the click under the "Reader" category, and first under "enhancedReader" too for
	 * enhanced books, with an empty attribute map; any exception is swallowed so analytics can
	 * never break button handling.
	 */
	private void awsButtonEvents(String event,View view) {
		
		HashMap<String, String> attributes = new HashMap<String, String>();
		try {
			if (manager.isEnhancedBook()) {
				 awsreaderanalytics.clickEvents("enhancedReader", event, view, attributes);
			}
			awsreaderanalytics.clickEvents("Reader", event, view, attributes);
			
		} catch (Exception e) {
		}
		
	}

	/***
	 * converting Timestamp to Date format
	 */
	private String changeTimeStampToDate(String creationDate) {
		// Reads the string as epoch milliseconds, formatted as month-day-year in the default time
		// zone. A null or non-numeric value falls back to today's date instead of failing.
		String formattedDate = null;
		Long timeStamp;
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		try {
			timeStamp = Long.parseLong(creationDate);
		} catch(Exception e) {
			timeStamp = null;
			e.printStackTrace();
		}
		
		if( timeStamp != null ) {
			formattedDate = sdf.format(new Date(timeStamp));
		} else {
			formattedDate = sdf.format(new Date());
		}
		
		return formattedDate;
	}

	/**
	 * Enabling/disabling of edit button
	 */
	private void enableDisableEditButton() {
		// The edit button is usable only once a loaded list has at least one bookmark.
		if ((bookmark_list != null) && (bookmark_list.size() > 0))
			headerFooterView.mEditbutton.setEnabled(true);
		else
			headerFooterView.mEditbutton.setEnabled(false);
	}


	@Override
	public int getCount() {
		// Returns zero while nothing is loaded, so the list view never calls getView against a
		// null list.
		if (bookmark_list != null) {
			return bookmark_list.size();
		}else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		
		// Throws if the list is not loaded or the position is out of range; the log only records
		// whether the entry is null.
		EpubSelectionItem item = bookmark_list.get(position);
		Logger.debug(getClass(), "The item is " + (item==null));
		return item;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids do not follow an item across reloads.
		return position;
	}

	/***
	 * Bookmark row set up
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final int mPosition = position;
		
		// 1. Create inflater 
        if (convertView == null) {      	
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // Passing the parent with attachToRoot false applies the row's layout params without
            // adding it to the parent.
            convertView = inflater.inflate(R.layout.tab_bookmarkrow, parent, false);
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/roboto_medium.ttf");
            // Fades the row text from 30% to full opacity over 1300 ms and keeps the final state;
            // it is created only for newly inflated rows.
            appear = new AlphaAnimation(0.3f, 1.0f);
            appear.setDuration(1300);
            appear.setFillAfter(true);
        	// Lookup view for data population
            this.holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.B_title);
            holder.title.setAnimation(appear);
            holder.title.setTypeface(typeFace);
            holder.creationDate = (TextView) convertView.findViewById(R.id.B_creationdate);
            holder.creationDate.setAnimation(appear);
            holder.position = mPosition;
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.B_delete);
            convertView.setTag(holder);
            // The holder is attached to both the row and its checkbox.
            holder.checkBox.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
			     
        // Populate the text
        
        headerFooterView.BookmarkCheck(true);
        // INVISIBLE rather than GONE keeps the checkbox's space, so text does not shift when edit
        // mode toggles.
        if (headerFooterView.isEditMode)
        	holder.checkBox.setVisibility(View.VISIBLE);
        else
        	holder.checkBox.setVisibility(View.INVISIBLE);
        // Held final so the click listener below captures it; the listener is replaced on every
        // bind, so a recycled checkbox always toggles the item now shown.
        final EpubSelectionItem bookmark = bookmark_list.get(position);
        
        // The drawable follows the item's selected flag, not the checkbox's own checked state,
        // which is why a click redraws the list.
        if (bookmark.getSelected())
        	holder.checkBox.setButtonDrawable(R.drawable.bookselect);
        else 
        	holder.checkBox.setButtonDrawable(R.drawable.bookdeselect);
        
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bookmark.setSelected(! bookmark.getSelected());
				notifyDataSetChanged();
			}
		});
        
        /*
         * The title is taken from the TOC item found by the opf id;
         * if no TOC item is found, the display title of the selection is used.
         */
        
        TOCItem tocItem = null;
        String opfId = bookmark.getOpfId();
        // If no TOC entry matches the opf id, the item's own display title is shown instead.
        tocItem = manager.getTocItemFromOpfid(opfId);
        if ( tocItem == null) {
        	holder.title.setText(bookmark.getSelectionDisplayTitle());
        	
        }else {
        	holder.title.setText(tocItem.getTitle());
        }
        holder.creationDate.setText(changeTimeStampToDate(bookmark.getSelectionCreationDate()));
		
        return convertView;   
	}

	
	
	/**
	 * setVisibleHolder casts its argument, so passing anything but a ViewHolder throws
	 * ClassCastException.
	 */
	public Object getVisibleHolder() {
		return visibleHolder;
	}

	public void setVisibleHolder(Object visibleHolder) {
		this.visibleHolder = (ViewHolder)visibleHolder;
	}

	ViewHolder visibleHolder;

	private static class ViewHolder {
		@SuppressWarnings("unused")
		public int position;
		public TextView title, creationDate;
		 public CheckBox checkBox;
	}

	/**
	 * Initializing all the Header/Footer view listener which inflated at the
	 * Fragment time
	 */
	public void initializeHeaderFooterView() {
		
		// Registers this adapter as the footer's listener; onClick tells the buttons apart by view
		// id.
		BookmarksFragment.getHeaderFooterView().setListenerToFooterView(this);
		
		
	}
	
	
	@Override
	public void onClick(View view) {
		
		// Edit and cancel share one toggle: a press in edit mode leaves it, otherwise it enters
		// it.
		if(view.getId()== R.id.editbutton || view.getId()== R.id.cancelbutton){
			if (headerFooterView.isEditMode) {
				headerFooterView.mEditbutton.setVisibility(View.VISIBLE);
				headerFooterView.mDeleteButton.setVisibility(View.INVISIBLE);
				headerFooterView.mCancel.setVisibility(View.INVISIBLE);
				awsButtonEvents("bookmarkCancelClick", view);
				headerFooterView.isEditMode = false;
				// Clearing every selection on cancel stops items marked earlier from being counted
				// or removed on a later delete.
				for(int i=0;i<bookmark_list.size(); i++)
					bookmark_list.get(i).setSelected(false);
				notifyDataSetChanged();
				
			} else {
				headerFooterView.mEditbutton.setVisibility(View.INVISIBLE);
				headerFooterView.mDeleteButton.setVisibility(View.VISIBLE);
				headerFooterView.mCancel.setVisibility(View.VISIBLE);
				headerFooterView.isEditMode = true;
				notifyDataSetChanged();
				awsButtonEvents("bookmarkEditClick",view);
			}
			
		}else if(view.getId()== R.id.deletebutton){
			
			
			// request type 13: remove the selected bookmarks
			mEpubSlectionThread = new EpubSelectionThread(context,
	    			mEpubSelectionHandler,13,
					bookId);
			// Receives the whole list, the same list whose selected items are counted below for
			// the statistics event.
			mEpubSlectionThread.removeEpubSelection(bookmark_list,3);
			int count = 0;
			for(int i=0; i<bookmark_list.size(); i++) {
				if (bookmark_list.get(i).getSelected()) {
					count++;
				}
			}
			NotebookActivity.createAnnotationDeleteStatEvent("bookmarkDelete",count);
		}

	}

	
	/*** 
	 * 
	 * Updating the Bookmark List values from the selection thread
	 */
	public void refreshBookmarkList(){
		
		// Logs the size of the old list, before it is replaced.
		Logger.debug(this.getClass(),"refreshBookmarkList::"
						+ ((bookmark_list != null) ? bookmark_list.size() : "is null"));
		// Replaces the list and recomputes the edit button before the redraw.
		bookmark_list = mEpubSlectionThread.getEpubSlectionList();
		BookmarksAdapter.this.enableDisableEditButton();
		notifyDataSetChanged();
		
	}

	/**
	 * 
	 * Updating the search Bookmark List values from the selection thread
	 */
	public void refreshBookmarksSearchList() {
		
		// Same as refreshBookmarkList but takes the thread's search-result list.
		bookmark_list = mEpubSlectionThread.getEpubSlectionSearchList();
		BookmarksAdapter.this.enableDisableEditButton();
		notifyDataSetChanged();
		
	}
}
