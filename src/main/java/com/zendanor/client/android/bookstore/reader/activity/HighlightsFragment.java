/*
 * Lists a book's highlights in a fragment and lets other code refresh or search that list through
 * static methods that need no fragment reference. onCreateView reads the "bookid" argument, builds
 * the adapter and the header/footer view, and stores them in statics. onDestroyView drops the
 * static adapter only when it still belongs to this instance. A tapped row sends navigation data
 * to the static listener, logs an analytics event when that listener exists, and always finishes
 * the host activity.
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
import com.zendanor.client.android.bookstore.reader.adapter.HighlightAdapter;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;

public class HighlightsFragment extends Fragment {

	/**
	 * These statics are set in onCreateView. The adapter is cleared in onDestroyView, so
	 * refreshHighlightList only acts while a view exists.
	 */
	private static HighlightAdapter highlightAdapter;
	/**
	 * This instance's own adapter, kept so onDestroyView can tell whether the static one still
	 * belongs to it.
	 */
	private HighlightAdapter mCreatedAdapter;
	private static EpubSelectionListener mEpubSelectionListener;
    private static TabHeaderFooterView mHeaderFooterView; 
    public static AWSEvents awsEvents;
    public AppnameReaderAnalytics awsreaderanalytics;

    public HighlightsFragment() {
       
    }

    /**
     * Returns the view built by the latest onCreateView. It is null before the first one and is
     * not cleared when a view is destroyed.
     */
    public static TabHeaderFooterView getHeaderFooterView()
    {
        return mHeaderFooterView;
    }
	 
    public static void refreshHighlightList()
    {
        if (highlightAdapter != null)
        {
            highlightAdapter.refreshHighlightList();
        }
    }
    
    /**
     * A null key, or no live adapter, makes this a no-op.
     */
    public static void searchHighlights(final String searchKey)
    {
        if (searchKey != null && highlightAdapter != null)
        {
            highlightAdapter.searchHighlights(searchKey);
        }
    }
    
    public static void setEpubSelectionListener(EpubSelectionListener selectionListener) {
        mEpubSelectionListener = selectionListener;
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_hilitelist, container, false);
        awsEvents = AWSEvents.getInstance(getActivity());
        awsreaderanalytics = new AppnameReaderAnalytics(awsEvents,getActivity());
        mHeaderFooterView = new TabHeaderFooterView(rootView);
        ListView hlist = (ListView) rootView.findViewById(R.id.hlist);
       
        
        // Arguments must be set and must hold a "bookid" string, since getArguments is
        // dereferenced directly.
        String bokid = getArguments().getString("bookid");
        highlightAdapter = new HighlightAdapter(getActivity(),bokid,awsreaderanalytics);
        mCreatedAdapter = highlightAdapter;
        highlightAdapter.initializeHeaderFooterView();
        hlist.setAdapter(highlightAdapter);
        
        hlist.setClickable(true);
        hlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, final long id) {
    			// The metadata matches HighlightActivity's: the file id, the page tag as classId,
    			// the stored range and the highlight type.
    			EpubSelectionItem item = (EpubSelectionItem) parent
    					.getAdapter().getItem(position);
    			HashMap<String, String> metaData = new HashMap<String, String>();
    			metaData.put("opfId",
    					item.getOpfId());
    			metaData.put("classId",
    					item.getPageTag());
    			metaData.put("selectionText",
    					item.getSelectionRange());
    			metaData.put("selectionType",
    					Integer.toString(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT));
    			Log.e("Highlights fragment ","mEpubSelectionListener : "+String.valueOf(mEpubSelectionListener));
    			if (mEpubSelectionListener != null) {
    				mEpubSelectionListener.onNavigate(metaData);
    				Log.e("Highlights fragment ","inside if loop mEpubSelectionListener : "+String.valueOf(mEpubSelectionListener));
    				EPUBManager manager = EPUBManager.getInstance();
					HashMap<String, String> awsHighlightMetaData = new HashMap<String, String>();
					awsHighlightMetaData.put(
							"highlights",
							item.getSelectionDisplayText());
					// The event name records whether the open book is an enhanced one; both events
					// carry the highlight's display text.
					if (manager
							.isEnhancedBook()) {
						awsreaderanalytics
								.clickEvents(
										"enhancedReader",
										"highlightListItemClick",
										view,
										awsHighlightMetaData);
					} else {
						awsreaderanalytics
								.clickEvents(
										"Reader",
										"highlightListItemClick",
										view,
										awsHighlightMetaData);
					}
    			}
    			// Runs whether or not a listener was set, so any tap closes the host activity.
    			getActivity().finish();
    		}
    	});
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Identity check: if fragment A made adapter a and a later fragment B replaced the static
        // with b, A's teardown leaves b in place.
        if (highlightAdapter == mCreatedAdapter) {
            highlightAdapter = null;
        }
        mCreatedAdapter = null;
        super.onDestroyView();
    }

}
