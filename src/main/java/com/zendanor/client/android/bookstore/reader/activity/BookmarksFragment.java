/*
 * Fragment form of the bookmark list. onCreateView builds the list from the "bookid" argument, and
 * a tap passes the bookmark's location to a static selection listener, logs an analytics click and
 * finishes the host activity. onCreateView also stores a TabHeaderFooterView for its view in a
 * static field, which getHeaderFooterView exposes and onResume updates. The fragment lifecycle
 * runs onCreateView before onResume, so the field is set by then. Both static fields are shared by
 * all instances, and the last one created or set wins.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zendanor.android.commons.AWSEvents;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.BookmarksAdapter;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;

public class BookmarksFragment extends Fragment
{
	public static AWSEvents awsEvents;
	
	private static EpubSelectionListener mEpubSelectionListener;
	/**
	 * This field is replaced on each onCreateView and holds the view of the most recently created
	 * fragment.
	 */
	private static TabHeaderFooterView mHeaderFooterView;

	
	public static TabHeaderFooterView getHeaderFooterView() {
		return mHeaderFooterView;
	}
	
	public AppnameReaderAnalytics awsreaderanalytics;
	 public static void setEpubSelectionListener( EpubSelectionListener epubSelectionListener)
	 {
	     mEpubSelectionListener = epubSelectionListener;
	 }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.tab_book_marklist, container,false);
		awsEvents = AWSEvents.getInstance(getActivity());
		awsreaderanalytics = new  AppnameReaderAnalytics(awsEvents,getActivity());

		mHeaderFooterView = new TabHeaderFooterView(view);
		
		ListView lv = (ListView) view.findViewById(R.id.btitle);
		Bundle args = getArguments();
		// Arguments with a "bookid" string must be set before the fragment creates its view.
		String bookid = args.getString("bookid");
		BookmarksAdapter bookmarkAdapter = new BookmarksAdapter(getActivity(),bookid,awsreaderanalytics);
		lv.setAdapter(bookmarkAdapter);
		bookmarkAdapter.initializeHeaderFooterView();
		lv.setClickable(true);
		bookmarkAdapter.initializeHeaderFooterView();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,
								long _id){
				EpubSelectionItem selectionItem = (EpubSelectionItem) parent.getAdapter().getItem(position);
				
				HashMap<String, String> queryMap = new HashMap<String, String>();
				queryMap.put("opfId", selectionItem.getOpfId());
				queryMap.put("selectionPercentage", selectionItem.getSelectionRange());
				queryMap.put("selectionType", Integer.toString(EpubSelectionItem.SELECTION_TYPE_BOOKMARK));
				// Also sends the selection id as classId, which the activity version of the list
				// does not include.
				queryMap.put("classId", Integer.toString(selectionItem.getSelectionId().intValue()));

				// Navigate to the selected bookmark
				if(mEpubSelectionListener != null) {
					mEpubSelectionListener.onNavigate(queryMap);
					// Only the analytics category differs: "enhancedReader" for enhanced books and
					// "Reader" otherwise. Both record the creation date as formatted by
					// NotebookActivity.
					if (EPUBManager.getInstance().isEnhancedBook()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("createdDate", NotebookActivity.changeTimeStampToDate(selectionItem.getSelectionCreationDate()));
					awsreaderanalytics.clickEvents("enhancedReader", "bookmarkListItemClick", view, map);
   	 			} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("createdDate", NotebookActivity.changeTimeStampToDate(selectionItem.getSelectionCreationDate()));
					awsreaderanalytics.clickEvents("Reader", "bookmarkListItemClick", view, map);
   	 			}
				Log.d("CHECK", selectionItem.getSelectionDisplayText() + "<>"
					+ selectionItem.getSelectionDisplayTitle());
				}
				// The host activity closes on every tap, even when no listener was set.
				getActivity().finish();
			}
        	
        });
        return view;
	}

	@Override
	public void onResume() {
		mHeaderFooterView.BookmarkCheck(true);
		super.onResume();
	}
	
}
