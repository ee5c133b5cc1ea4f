/*
 * Shows the book's table of contents as a permanently expanded multi-level list and turns a tap on
 * an entry into navigation. onCreateView builds a ListAdapter over the shared
 * EPUBManager.baseItemlist and installs the click listener, which sends group taps and leaf taps
 * alike to showItemDescription. That method ignores entries with no href. Otherwise, if a listener
 * was registered through the static setter, it reports the entry, stores the tapped position for
 * highlighting, raises a NotebookActivity event and finishes the hosting activity.
 */
package com.zendanor.client.android.bookstore.reader.epub.nav;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionListener;
import com.zendanor.client.android.bookstore.reader.activity.NotebookActivity;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.BaseItem;
import com.zendanor.epub.vo.Itemref;

import pl.openrnd.multilevellistview.ItemInfo;
import pl.openrnd.multilevellistview.MultiLevelListView;
import pl.openrnd.multilevellistview.OnItemClickListener;

public class EpubNavTOCFragment extends Fragment {


    /**
     * Assigned in onCreateView; the click handler writes the selected position through it.
     */
    ListAdapter listAdapter;
    /**
     * Static, so every instance shares it, and it must be set with setEpubSelectionListener before
     * a tap; while it is null a tap does nothing beyond logging.
     */
    private static EpubSelectionListener mEpubSelectionListener;

    /**
     * multi level list view instance variable
     */
    private MultiLevelListView mListView;

    private EPUBManager epubManager;

    /**
     * multi level list view on item click listener
     */
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClicked(MultiLevelListView parent, View view,
                                  Object item, ItemInfo itemInfo, int position) {
            Log.e("TOC fragment", "toc text.... child item clicked" + ((BaseItem) item).getName()+"....position...."+position);
            // Group taps and leaf taps take this same path, so a group with its own href navigates
            // just as a leaf does.
            showItemDescription(item, itemInfo,position);
        }

        @Override
        public void onGroupItemClicked(MultiLevelListView parent, View view,
                                       Object item, ItemInfo itemInfo, int position) {
            Log.e("TOC fragment", "toc text.... group item clicked" + ((BaseItem) item).getName()+"....position...."+position);
                showItemDescription(item, itemInfo,position);
        }

        private String id;

        /**
         * navigates to the clicked item and closes the activity
         *
         * @param item        clicked item
         * @param itemInfo    item info
         * @param selectedPOS clicked position
         */
        private void showItemDescription(Object item, ItemInfo itemInfo,int selectedPOS) {
            BaseItem baseItem = (BaseItem) item;
            String href = baseItem.getValue();
            // An entry without an href has no target, so tapping it neither navigates nor closes
            // the screen.
            if (href == null || href.isEmpty()) {
                return;
            }

            Itemref iref = new Itemref();
            iref.setIdref(href);
            if (mEpubSelectionListener != null) {
                mEpubSelectionListener.onNavigateTOC(baseItem);
                // Recorded before the activity finishes, so the static position is already set
                // when the list is built again and this row is highlighted.
                listAdapter.setSelectedNavPos(selectedPOS);
                Log.e("selected","selected position is itemInfo="+selectedPOS);
                Log.e("selected","selected position href="+href);
                Log.e("selected","selected position name="+baseItem.getName());
                NotebookActivity.createNAVItemClickEvent(baseItem.getName(),baseItem);
                // Ends the hosting activity once the selection has been passed on.
                getActivity().finish();
            }
        }
    };



    /**
     * returns item info's description
     *
     * @param itemInfo selected item info
     * @return item info's description
     */
    private String getItemInfoDsc(ItemInfo itemInfo) {
        StringBuilder sb = new StringBuilder();

        // ItemInfo level and index are zero-based and are shown one-based; level 0, index 2 of 5
        // gives "level[1], idx in level[3/5]".
        sb.append(String.format("level[%d], idx in level[%d/%d]",
                itemInfo.getLevel()+1, itemInfo.getIdxInLevel()+1, itemInfo.getLevelSize()));

        // Only expandable entries get the state suffix, for example ", expanded[true]".
        if (itemInfo.isExpandable()) {
            sb.append(String.format(", expanded[%b]",
                    itemInfo.isExpanded()));
        }

        return sb.toString();
    }

    public static void setEpubSelectionListener(EpubSelectionListener epubSelectionListener) {
        mEpubSelectionListener = epubSelectionListener;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nav_toc_fragment_layout, container, false);
        mListView = (MultiLevelListView) view.findViewById(R.id.listView);

        epubManager = EPUBManager.getInstance();
        // Built from getActivity(), which the adapter uses to inflate rows, so this must run while
        // the fragment is attached.
        listAdapter=new ListAdapter(getActivity());

        mListView.setAdapter(listAdapter);

        mListView.setOnItemClickListener(mOnItemClickListener);

        // set initial data
        listAdapter.setDataItems(EPUBManager.baseItemlist);

        // Keeps every level open, so the whole contents tree is visible without expanding groups.
        mListView.setAlwaysExpanded(true);
        return view;
    }
}
