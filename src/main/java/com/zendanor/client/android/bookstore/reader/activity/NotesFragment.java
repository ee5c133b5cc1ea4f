/*
 * Shows the book's notes in a list fragment whose adapter is also held in a static field. That
 * lets the host activity's static refreshNoteList and searchNotes calls reach the list currently
 * on screen. Tapping a note passes its location fields to the selection listener's onNavigate and
 * logs an analytics click with the note text, and each tap then finishes the host activity.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zendanor.android.commons.AWSEvents;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.NotesAdapter;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;

public class NotesFragment extends Fragment {
	/**
	 * Static copy of the most recently created adapter, the target of the static refresh and
	 * search calls.
	 */
	private static NotesAdapter notesAdapter;
	/**
	 * The adapter this instance created; onDestroyView compares it with the static field.
	 */
	private NotesAdapter mCreatedAdapter;
	private static EpubSelectionListener mEpubSelectionListener;
	private static TabHeaderFooterView mHeaderFooterView;
    public AppnameReaderAnalytics awsreaderanalytics;
    public static AWSEvents awsEvents;


    public static TabHeaderFooterView getHeaderFooterView() {
		return mHeaderFooterView;
	}
	
	
	/**
	 * Does nothing while no view exists, since notesAdapter is set in onCreateView and cleared in
	 * onDestroyView.
	 */
	public static void refreshNoteList() {
		if (notesAdapter != null) {
			notesAdapter.refreshNoteList();
		}
	}

	public static void searchNotes(String query) {
		// A null query is ignored, as is any call made while no adapter exists.
		if (query != null && notesAdapter != null) {
			notesAdapter.searchNotes(query);
		}
	}

	public static void setEpubSelectionListener(EpubSelectionListener listener) {
		mEpubSelectionListener = listener;
	}
	
	/**
	 * Expects an arguments bundle holding a bookid entry, which the adapter uses to load that
	 * book's notes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LayoutInflater newLayoutInflater = inflater;
		View v = newLayoutInflater.inflate(R.layout.tab_notelist, container,
				false);
		mHeaderFooterView = new TabHeaderFooterView(v);

		awsEvents = AWSEvents.getInstance(getActivity());

		awsreaderanalytics = new AppnameReaderAnalytics(awsEvents,getActivity());
		ListView notesListview = (ListView) v.findViewById(R.id.notes_list);
		Bundle bundle = getArguments();
		String bookId = bundle.getString("bookid");
		notesAdapter = new NotesAdapter(getActivity(), bookId,awsreaderanalytics);
		mCreatedAdapter = notesAdapter;
		notesListview.setAdapter(notesAdapter);
		notesListview.setClickable(true);
		notesAdapter.initializeHeaderFooterView();
		notesListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
				Adapter adapter = parent.getAdapter();
				EpubSelectionItem selectionItem = (EpubSelectionItem) adapter
						.getItem(position);
				// Metadata for onNavigate: opfId, the page tag under classId, the stored selection
				// range under selectionText, and the note selection type as a decimal string.
				HashMap<String, String> snippetMetadata = new HashMap<String, String>();
				snippetMetadata.put("opfId", selectionItem.getOpfId());
				snippetMetadata.put("classId", selectionItem.getPageTag());
				snippetMetadata.put("selectionText",
						selectionItem.getSelectionRange());
				snippetMetadata.put("selectionType", Integer.toString(EpubSelectionItem.SELECTION_TYPE_NOTE));
				// Navigation and the analytics click happen only when a listener is registered;
				// the host activity finishes either way.
				if (mEpubSelectionListener != null) {
					mEpubSelectionListener.onNavigate(snippetMetadata);
					EPUBManager epubManager = EPUBManager.getInstance();
                    String notes = selectionItem.getSelectionNotes();
                    HashMap<String, String > items = new HashMap<String, String>();
                    items.put("notes",notes);
                    // The analytics screen name is enhancedReader for enhanced books and Reader
                    // otherwise.
                    if (epubManager.isEnhancedBook()) {
                        awsreaderanalytics.clickEvents("enhancedReader","noteListItemClick",clickedView,items);
                    }else {
                        awsreaderanalytics.clickEvents("Reader","noteListItemClick",clickedView,items);

                    }
				}
				NotesFragment.this.getActivity().finish();
			}
		});
		
		return v;
	}

	@Override
	public void onDestroyView() {
		// If another NotesFragment has since created a newer adapter, the static field is left
		// pointing at that one instead of being cleared.
		if (notesAdapter == mCreatedAdapter) {
			notesAdapter = null;
		}
		mCreatedAdapter = null;
		super.onDestroyView();
	}
}
