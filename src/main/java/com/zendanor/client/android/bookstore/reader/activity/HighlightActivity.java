/*
 * Shows a book's highlights in a list and, when one is tapped, passes its location to a listener
 * shared by all instances and then closes. onCreate inflates the layout, sets up analytics and
 * finds the list. onResume then reads the "bookid" extra and attaches a newly built
 * HighlightAdapter with the click handler. The static listener must be set through
 * setEpubSelectionListener before any tap or delete can reach the reader.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.HighlightAdapter;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;
import java.util.List;

public class HighlightActivity extends Activity {

	public ListView mList;
	private TextView bookmark_head;
	public List<EpubSelectionItem> hselection_list;
	public HighlightAdapter h_adapter;
	/**
	 * Static, so one registration through setEpubSelectionListener serves every instance of this
	 * activity.
	 */
	private static EpubSelectionListener mEpubSelectionListener;
	private String bookid;
	private boolean mShowIcon = false;
	private int mEditButtonClicked = -1;
	public TabHeaderFooterView buttons;
	private Button btnEdit;
	public boolean edit = false;
	public static AWSEvents awsEvents;
	public AppnameReaderAnalytics awsreaderanalytics;

	public static void setEpubSelectionListener(
			EpubSelectionListener epubSelectionListener) {
		mEpubSelectionListener = epubSelectionListener;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
	 * )
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.debug(getClass(), "onConfigurationChanged::");
		super.onConfigurationChanged(newConfig);
		// A configuration change closes the screen instead of rebuilding the list for the new
		// layout.
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_hilitelist);
		awsEvents = AWSEvents.getInstance(this);
		awsreaderanalytics = new AppnameReaderAnalytics(awsEvents,this);
		mList = (ListView) findViewById(R.id.hlist);
		
	}

	public void onDelete(EpubSelectionItem selectionItem, int selectionType,
			String opfId) {

		// Requires the static listener to be registered already; the arguments are passed through
		// unchanged.
		mEpubSelectionListener.onDelete(selectionItem, selectionType, opfId);
	}

	@Override
	protected void onResume() {

		// Runs on every resume, so the book id is reread from the intent and a new adapter
		// replaces the previous one. The intent must carry extras with a "bookid" string.
		Bundle extras = getIntent().getExtras();
		bookid = extras.getString("bookid");
		HighlightAdapter h_adapter = new HighlightAdapter(this, bookid, awsreaderanalytics);
		h_adapter.initializeHeaderFooterView();
		mList.setAdapter(h_adapter);
		mList.setClickable(true);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, final long id) {
				// Builds the map the listener uses to navigate: the file id, the page tag as
				// classId, the stored range, and the highlight type constant as a string.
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
				// Without a listener the tap does nothing and the activity stays open.
				if (mEpubSelectionListener != null) {
					mEpubSelectionListener.onNavigate(metaData);
					finishFromChild(HighlightActivity.this);

				}

			}
		});

		super.onResume();
	}

}
