/*
 * Fills a list with EPUBManager.items through TOCAdapter and highlights the entry the manager
 * reports as current. A tap passes the entry to the static listener, records the tap through
 * NotebookActivity and then finishes the host activity. The listener must be set before a tap, or
 * the tap only closes the activity.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.TOCAdapter;
import com.zendanor.epub.vo.TOCItem;

/**
 * The notebook's contents page for books with an NCX table of contents; a tap opens the chapter
 * in the reader and closes the notebook.
 */
public class TOCFragment extends Fragment {

	/**
	 * Static, like the other notebook sections: NotebookActivity sets one listener for all.
	 */
	private static EpubSelectionListener mEpubSelectionListener;

	public static void setEpubSelectionListener(EpubSelectionListener listener) {
		mEpubSelectionListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.toc, container, false);
		// The shared toc layout carries a search header that this page does not use.
		rootView.findViewById(R.id.search_header).setVisibility(View.GONE);
		ListView tocList = (ListView) rootView.findViewById(R.id.toc_list);
		final TOCAdapter adapter = new TOCAdapter(getActivity(), EPUBManager.items);
		EPUBManager manager = EPUBManager.getInstance();
		TOCItem current = manager.getTocItem();
		// indexOf compares with equals and gives -1 when the current item is not in the list; that
		// -1 is passed to the adapter as it is.
		if (current != null && EPUBManager.items != null) {
			adapter.setSelectedPos(EPUBManager.items.indexOf(current));
		}
		tocList.setAdapter(adapter);
		tocList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TOCItem tocItem = (TOCItem) adapter.getItem(position);
				// The adapter's selection moves to the tapped row even when no listener is set.
				adapter.setSelectedPos(position);
				// Without a listener there is no navigation and no tap event, yet the activity is
				// still finished below.
				if (mEpubSelectionListener != null) {
					mEpubSelectionListener.onNavigateTOC(tocItem);
					NotebookActivity.createTocItemClickEvent(tocItem.getTitle(), tocItem);
				}
				// Runs for every tap, whether or not a listener handled it.
				getActivity().finish();
			}
		});
		return rootView;
	}
}
