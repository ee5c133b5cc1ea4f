/*
 * Feeds a ListView with one row per bookmark of a single book, read through BookmarksDAO, and lets
 * the user remove bookmarks from that list. Each getCount and getView call opens a new DAO and
 * cursor over the book's bookmarks and closes both before returning. Tapping a row's icon toggles
 * that row's delete button, and visibleHolder records which row has its button shown so the state
 * can be restored after rows are recycled. Tapping the delete button reads the row's page text
 * from the on-screen view, deletes the bookmark matching that text and the book id, and refreshes
 * the list.
 */
package com.zendanor.bowker.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.bowker.android.db_client.BookmarksHelper;
import com.zendanor.ebindia.android.journal.R;

import java.util.ArrayList;
import java.util.List;

public class BookmarksPDFAdapter extends BaseAdapter {
	private final Context context;
	private boolean mShowDelete = false;
	/**
	 * Replaced by a new DAO on each openDatabase call; closeDatabase closes whichever one was
	 * opened last.
	 */
	private  BookmarksDAO datasource;
	private static boolean deleteHighlight;
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Holder of the row most recently bound by getView, kept as a field and shared across calls.
	 */
	private ViewHolder holder;
	/**
	 * Used by the click handlers and getBookmarkText to map views to positions; only the ListView
	 * constructors and setList assign it.
	 */
	private ListView list;
	/**
	 * Row whose delete button is shown, or null; getView compares its position with each bound
	 * position to show the button again on a recycled row.
	 */
	private ViewHolder visibleHolder;
	private ViewHolder currentHolder;
    private Cursor bookmarkCursor; 
    /**
     * Flipped by every icon tap on any row; it decides whether the tapped row's delete button is
     * shown or hidden.
     */
    private boolean showStarted;
	/**
	 * Cached child views of one row plus the adapter position it was last bound to; the row, its
	 * delete button and its icon all carry it as their tag.
	 */
	private static class ViewHolder {
        TextView text;
        Button deleteButton;
        ImageView iconView;
        int position;
    }
    private String Bookid;
	/**
	 * The ListView constructors leave Bookid unset, and the book_id constructors leave list unset
	 * until setList is called; binding and deleting rows use both.
	 */
	public BookmarksPDFAdapter(Context context,ListView mlist) {
        this.context = context;
        this.list=mlist;
    }
	public BookmarksPDFAdapter(Context context,String book_id) {
        this.context = context;
        this.Bookid=book_id;
    }
	public BookmarksPDFAdapter(Context context,boolean showDelete,ListView mlist) {
        this.context = context;
        this.mShowDelete=showDelete;
        this.list=mlist;
    }
	public BookmarksPDFAdapter(Context context,boolean showDelete,String book_id) {
        this.context = context;
        this.mShowDelete=showDelete;
        this.Bookid=book_id;
    }
	/**
	 * Closes the cursor before the DAO's helper, and expects openDatabase to have run so that both
	 * exist.
	 */
	public void closeDatabase() {
        if(Logger.isDebugLevel())Log.i("BookmarksPDFAdapter", "oncloseDatabase() is called");
		closeCursor();
        datasource.close();
    }
	
	/**
	 * Opens a new cursor over the book's bookmarks and closes it again, so each call runs a
	 * database query.
	 */
	@Override
    public int getCount() {
		openDatabase();
        int rCount=0;
        rCount =bookmarkCursor.getCount();
        closeDatabase();
        return rCount;
    }

    /**
     * Returns null for every position; getView reads each row straight from the cursor.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * The position itself serves as the row id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Opens the database at the start so bookmarkCursor holds this book's rows for the
     * moveToPosition call below.
     */
    @Override
    public View getView(int position, View view,ViewGroup parent) {
        openDatabase();
    	if (view == null) {
    		Logger.debug(BookmarksPDFAdapter.class, "TEST Log");
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.bookmark_item_list_layout, parent,false);
            holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.bookmark_text);
            holder.position = position;
            holder.deleteButton = (Button)view.findViewById(R.id.btnDelete);
            holder.iconView=(ImageView) view.findViewById(R.id.iconShow);
            
            // Tagging the row, the button and the icon with the same holder lets each click
            // listener recover the row's holder from whichever view was clicked.
            view.setTag(holder);
            holder.deleteButton.setTag(holder);
            holder.iconView.setTag(holder);
            
        } else {
            // recycle old view when convertView != null
              holder = (ViewHolder)view.getTag();
              // A recycled row hides its delete button until the visibleHolder check below shows
              // it again for the same position.
              holder.deleteButton.setVisibility(View.INVISIBLE);
              // The view of the row whose delete button is open now shows another row, so
              // visibleHolder keeps that row's position apart from this holder, which is rebound.
              if (holder == visibleHolder && holder.position != position) {
                  visibleHolder = new ViewHolder();
                  visibleHolder.position = holder.position;
                  visibleHolder.deleteButton = holder.deleteButton;
              }
            }
        	viewList.add(view);
        	// openCursor leaves the cursor on its first row, so isAfterLast is true only when the
        	// book has no bookmarks; the row is then returned without text or listeners.
        	if(!bookmarkCursor.isAfterLast())
        	{
        	bookmarkCursor.moveToPosition(position);
	        if (mShowDelete) {
	            holder.iconView.setVisibility(View.VISIBLE);
	        }
	        else
	        	holder.iconView.setVisibility(View.INVISIBLE);
	           	// The row shows the stored page_no value; getBookmarkText later reads this same
	           	// text back to find the bookmark to delete.
	           	holder.text.setText(bookmarkCursor.getString(bookmarkCursor.getColumnIndex(BookmarksHelper.COLUMN_PAGE)));
	            holder.position = position;
       
 		// When this position matches the recorded one, the delete button is shown again and this
 		// holder becomes the recorded one, so later recycling checks compare against the view that
 		// now shows it.
 		if(visibleHolder != null) {
 			if (position == visibleHolder.position) {
 				holder.deleteButton.setVisibility(View.VISIBLE);
 	    		visibleHolder = holder;
 			} 
 		}
 		
		// A new listener is set on every bind; it finds its row through the clicked view's tag,
		// not through the position passed to getView.
		holder.iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int row = getPositionOfView(v);
 				if(Logger.isDebugLevel())Log.i("BookmarkPDFAdapter", "Button clicked, row " + list);
 				row = list.getPositionForView((View) v.getParent());
    			if(Logger.isDebugLevel())Log.i("BookmarkPDFAdapter", "Button clicked, row "+ row);
    			// Hides the button of the previously recorded row before the tapped row's button
    			// is toggled.
    			if (visibleHolder != null) {
    				visibleHolder.deleteButton.setVisibility(View.INVISIBLE);
    	    		
    				if(Logger.isDebugLevel())Log.d("PDFAdapter", "Position of visibleHolder" + visibleHolder.position);
    			}
    			currentHolder = (ViewHolder)v.getTag();
    		  	// With showStarted false the tapped row's button is shown, and with it true the
    		  	// button is hidden, whatever row was tapped before. E.g. tapping row 2 shows its
    		  	// button; tapping row 5 next hides row 2's button and leaves row 5's hidden.
    		  	if(!showStarted){
    		  		currentHolder.deleteButton.setVisibility(View.VISIBLE);
    		  		showStarted = true;
    		  	} else {
   		  			currentHolder.deleteButton.setVisibility(View.INVISIBLE);
   		  			showStarted = false;
    		  		
    		  	}
    			// The tapped row becomes the recorded one whether its button was just shown or
    			// hidden.
    			visibleHolder = currentHolder;
 			}
		});
		
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Logger.isDebugLevel())Log.i("BookmarkPDFAdapter", "Delete Button clicked, row " + getPositionOfView(v));
				// holder.position is the adapter position last bound to this row, which
				// deleteBookmarkAt uses to find the row's on-screen view.
				ViewHolder holder = (ViewHolder)v.getTag();
				int row = holder.position;
				deleteBookmarkAt(row);
				holder.deleteButton.setVisibility(View.INVISIBLE);
				
				// Clearing visibleHolder keeps getView from showing a delete button again after
				// the list refreshes.
				visibleHolder = null;
				System.err.println("Tag BookmarksPDFAdapter before deleteHighlight = "+deleteHighlight);
				// The flag is static, so it is shared by every instance of this adapter.
				deleteHighlight=true;
				System.err.println("Tag BookmarksPDFAdapter after deleteHighlight = "+deleteHighlight);
				notifyDataSetChanged();
				
			}
		});
        	}
        // Closes the cursor and DAO opened at the top, so each bind leaves nothing open.
        closeDatabase();
        return view;
    }
    /**
     * Typed as Object because ViewHolder is private; setVisibleHolder accepts the same object back
     * and casts it.
     */
    public Object getVisibleHolder(){
		return visibleHolder ;
    	
    }
    void closeCursor() {
        if(Logger.isDebugLevel())Log.i("BookmarksPDFAdapter", "oncloseCursor() is called");
		// Expects openCursor to have run, since bookmarkCursor is only assigned there.
		bookmarkCursor.close();
    }
    
    void deleteBookmarkAt(int position) {

        // The text comes from the visible row, so position must belong to a row now on screen;
        // keepOffset true keeps the whole text, which is the stored page_no value.
        String bookmarkText = getBookmarkText(position, true); 

        // Opens its own DAO because this runs from a click, outside getView's open and close pair.
        openDatabase();
        // deleteBookmark looks up the row id from the page text and book id, then deletes by that
        // id.
        datasource.deleteBookmark(bookmarkText,Bookid);
        
        Toast.makeText(context, context.getResources().getString(com.zendanor.elsapac.android.ebookstore.R.string.bookmark_has_been_deleted), Toast.LENGTH_SHORT).show();
        notifyDataSetChanged();

        closeDatabase();
    }
    /**
     * Reads the text of the on-screen row for an adapter position; e.g. position 12 with first
     * visible position 10 reads child 2. With keepOffset false the first five characters are
     * dropped.
     */
    String getBookmarkText(int position, boolean keepOffset) {
        // child views are indexed from the first visible row, not from the adapter start
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        TextView text = (TextView)item.findViewById(R.id.bookmark_text);
        String bookmarkText = (String) text.getText();
        if (!keepOffset) {
            bookmarkText = bookmarkText.substring(5);
        }
        return bookmarkText;
    }
    
   
    
    /**
     * Resolves the adapter position of the view that contains v.
     */
    int getPositionOfView(View v) {
    	return list.getPositionForView((View) v.getParent());
    }
    
    void openCursor() {
        if(Logger.isDebugLevel())Log.i("BookmarksPDFAdapter", "onopenCursor() is called");
		// Needs datasource to be open; openDatabase opens it before calling here.
		bookmarkCursor = datasource.getAllBookmarksCursor(Bookid);
        // Moving to the first row lets getView's isAfterLast check report a book with no
        // bookmarks.
        bookmarkCursor.moveToFirst();
    }
    
    public void openDatabase() {
        if(Logger.isDebugLevel())Log.i("BookmarksPDFAdapter", "onopenDatabase() is called");
        // A new DAO on every call; a closeDatabase call must follow each one to close it.
        datasource = new BookmarksDAO(context);
        datasource.open();
        openCursor();
    }
    
    /**
     * Applies the next time rows are bound, since getView reads it per row.
     */
    public void setImgDelete(boolean showHide) {
    	mShowDelete = showHide;
    }
    public void setList(ListView mlist) {
    	list = mlist;
    }
    
    /**
     * Must be null or an object obtained from getVisibleHolder; anything else fails the cast.
     */
    public void setVisibleHolder(Object holder) {	
        visibleHolder = (ViewHolder)holder;
    }
}
