/*
 * Shows a book's bookmarks in a list and, when one is tapped, passes its location to a static
 * selection listener and closes. onCreate inflates the layout, sets up analytics and reads the
 * book name from the launching intent's extras. onResume builds a fresh adapter for the book id
 * and wires the click handler each time the activity comes back to the foreground. The listener
 * field is static, so the one set through setEpubSelectionListener is shared by every instance and
 * must be set before taps can navigate.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.BookmarksAdapter;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;

public class BookmarkList extends Activity   {
	
	private boolean mShowIcon=false;
	
	private Button btnEdit;
	
	public ListView mList;
	private int mEditButtonClicked=-1;
	
	private String bookid;

	public static AWSEvents awsEvents;
	
	public AppnameReaderAnalytics awsreaderanalytics;
	
	/*
	 * EpubSelectionListener
	 */
	private static EpubSelectionListener mEpubSelectionListener;
	
	/*
	 * Set EpubSelectionListener 
	 */
	public static void setEpubSelectionListener(EpubSelectionListener epubSelectionListener) {
		mEpubSelectionListener = epubSelectionListener;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
			Logger.debug(getClass(), "onConfigurationChanged::");
			super.onConfigurationChanged(newConfig);
			// Any configuration change, such as a rotation, closes the list instead of rebuilding
			// its views for the new configuration.
			finish();
		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tab_book_marklist);
		awsEvents = AWSEvents.getInstance(this);
		awsreaderanalytics = new  AppnameReaderAnalytics(awsEvents,this);
		
		mList=(ListView)findViewById(R.id.btitle);
		Bundle b = this.getIntent().getExtras();  
		// The launching intent must carry extras with "bookid" and "bookname"; with no extras,
		// getExtras returns null.
		bookid = b.getString("bookid");
		this.setTitle(b.getString("bookname"));
	}
	
	public void onDelete(EpubSelectionItem selectionItem, int selectionType, String opfId) {
		// Forwards deletes straight to the static listener, so setEpubSelectionListener must have
		// been called before this runs.
		mEpubSelectionListener.onDelete(selectionItem, selectionType, opfId);
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}	

	protected void onPause() {
		if(Logger.isDebugLevel())
			Log.i(LOG_TAG, "onPause is called");
		super.onPause();
	}
	
	@Override
	protected void onResume() {		
	   Bundle bookDetails = this.getIntent().getExtras();
	   bookid = bookDetails.getString("bookid");
		// A new adapter is built on every resume, using the book id read again from the intent.
		BookmarksAdapter bookmarksAdapter =new BookmarksAdapter(this,bookid,awsreaderanalytics);
		mList.setAdapter(bookmarksAdapter);
		bookmarksAdapter.initializeHeaderFooterView();
		mList.setClickable(true);
		bookmarksAdapter.initializeHeaderFooterView();
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long _id) {
					EpubSelectionItem selectionItem = (EpubSelectionItem) parent.getAdapter().getItem(position);
				
					HashMap<String, String> queryMap = new HashMap<String, String>();
					queryMap.put("opfId", selectionItem.getOpfId());
					// The bookmark's location travels as its selection range under the
					// "selectionPercentage" key, and the type is fixed to the bookmark constant.
					queryMap.put("selectionPercentage", selectionItem.getSelectionRange());
					queryMap.put("selectionType", Integer.toString(EpubSelectionItem.SELECTION_TYPE_BOOKMARK));					
					
					// Navigate to the selected bookmark
					if(mEpubSelectionListener != null) {						
						// With no listener set, a tap does nothing and the list stays open.
						mEpubSelectionListener.onNavigate(queryMap);
						// close the bookmark dialog
						finishFromChild(BookmarkList.this);
					}
			}});
		super.onResume();
	}

	protected void onStart()
	{
		super.onStart();
	}
	
	protected void onStop()
	{
		if(Logger.isDebugLevel())
			Log.i(LOG_TAG, "onStop is called");
		super.onStop();
	}
	
	private static final String LOG_TAG = "BookmarkActivity";

}
