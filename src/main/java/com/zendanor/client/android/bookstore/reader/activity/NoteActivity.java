/*
 * An activity that lists the notes of one book and hands the tapped note back to the reader. The
 * listener lives in a static field set through setEpubSelectionListener, so it has to be set
 * before the activity starts and is shared by every instance. Each onResume builds a fresh
 * NotesAdapter for the "bookid" extra. A tap turns the note into a note-type selection map, and
 * onDelete relays deletions from outside the list.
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
import com.zendanor.client.android.bookstore.reader.adapter.NotesAdapter;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;

public class NoteActivity extends Activity {
	/**
	 * Static so the reader can register itself without going through the intent; it keeps its
	 * value after this activity ends.
	 */
	private static EpubSelectionListener mEpubSelectionListener;
	public ListView mList;
	private NotesAdapter N_adapter;
	private TextView bookmark_head;
	private Button btnEdit;
	private boolean mShowIcon = false;
	private String bookid;
	private int mEditButtonClicked = -1;
	public static AWSEvents awsEvents;
	public AppnameReaderAnalytics awsreaderanalytics;

	/**
	 * @param epubSelectionListener the listener notified on navigation and deletion
	 */
	public static void setEpubSelectionListener(
			EpubSelectionListener epubSelectionListener) {
		NoteActivity.mEpubSelectionListener = epubSelectionListener;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.debug(this.getClass(), "onConfigurationChanged::");
		super.onConfigurationChanged(newConfig);
		// A configuration change closes the list instead of rebuilding it.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_notelist);

		// Initializing AWS Events instance
		awsEvents = AWSEvents.getInstance(this);

		// Initializing AWS Reader Events instance
		awsreaderanalytics = new AppnameReaderAnalytics(awsEvents, this);

		mList = (ListView) this.findViewById(R.id.notes_list);
	}


	/**
	 * The listener is used without a null check, so it must be set before this is called or a
	 * NullPointerException follows.
	 */
	public void onDelete(EpubSelectionItem item, int selectionType,
			String epubId) {
		mEpubSelectionListener.onDelete(item, selectionType, epubId);
	}

	@Override
	protected void onResume() {
		// The launching intent must carry a "bookid" extra; with no extras at all getExtras
		// returns null and this line throws.
		bookid = getIntent().getExtras().getString("bookid");
		// A new adapter on every resume means notes changed while the activity was paused show up.
		NotesAdapter adapter = new NotesAdapter(this, bookid, awsreaderanalytics);
		mList.setAdapter(adapter);
		mList.setClickable(true);
		adapter.initializeHeaderFooterView();
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				EpubSelectionItem item = ((EpubSelectionItem) parent
						.getAdapter().getItem(position));

				HashMap<String, String> selectionDetails = new HashMap<String, String>();
				selectionDetails.put("opfId", item.getOpfId());
				selectionDetails.put("classId", item.getPageTag());
				selectionDetails.put("selectionText",item.getSelectionRange());
				selectionDetails.put("selectionType",Integer.toString(EpubSelectionItem.SELECTION_TYPE_NOTE));
				// Without a listener the tap is ignored and the list stays open.
				if (mEpubSelectionListener != null) {
					mEpubSelectionListener.onNavigate(selectionDetails);
					// Passing the activity itself to finishFromChild ends up finishing this
					// activity, since the default Activity implementation calls finish.
					NoteActivity.this.finishFromChild(NoteActivity.this);
				}
			}

		});
		super.onResume();
	}

}
