/*
 * Shows a journal's current issue as a one-item grid, or a "no current issues" message when no
 * issue was passed in. newInstance stores the issue and the journal id in the fragment arguments,
 * onCreate reads them back, and onCreateView decides which of the two views is visible. When an
 * issue exists, setRecyclerViewAdapter builds an IssueListingAdapter, picks a column count from
 * the screen size class and orientation, and hands both to prepareGridAdapter, which attaches a
 * vertical grid layout and the adapter to the list.
 */
package com.zendanor.ebindia.android.journal.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.adapter.IssueListingAdapter;

import java.util.ArrayList;
import java.util.List;

public class CurrentIssueFragment extends Fragment {
    /**
     * Bundle key for the serialized issue; newInstance and onCreate both go through this constant,
     * so writer and reader stay matched.
     */
    private static final String IPC_CURRENT_ISSUES = "ipcBackIssues";
    RecyclerView issueList;
    /**
     * Set in onAttach and read by onCreateView and the adapter setup, which the fragment lifecycle
     * runs only after attachment.
     */
    private Context mContext;
    TextView noIssuesText;
    /**
     * Stays null when no issue argument was given, and null selects the empty-message branch in
     * onCreateView.
     */
    private ShelfItem currentIssue = null;
    private String mJournalId;

    /**
     * Passing the values through arguments rather than fields lets the framework hand them back
     * when it recreates the fragment, because onCreate reads them again from the Bundle.
     */
    public static CurrentIssueFragment newInstance(ShelfItem currentIssue, String mJournalId) {
        CurrentIssueFragment fragment = new CurrentIssueFragment();
        Bundle args = new Bundle();
        args.putSerializable(IPC_CURRENT_ISSUES, currentIssue);
        args.putString("journalId", mJournalId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both fields keep their defaults, so currentIssue stays null and the
        // view shows the no-issues text.
        if (getArguments() != null) {
            currentIssue = (ShelfItem) getArguments().getSerializable(IPC_CURRENT_ISSUES);
            mJournalId = getArguments().getString("journalId");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_current_issue, container,
                false);
        noIssuesText = (TextView) view.findViewById(R.id.current_issue);
        issueList = (RecyclerView) view.findViewById(R.id.current_issue_list);
        // The single issue is wrapped in a list of one because the adapter takes a list.
        if (currentIssue != null) {
            noIssuesText.setVisibility(View.GONE);
            issueList.setVisibility(View.VISIBLE);
            List<ShelfItem> currentIssues = new ArrayList<>();
            currentIssues.add(currentIssue);
            setRecyclerViewAdapter(issueList, currentIssues);
        } else {
            noIssuesText.setVisibility(View.VISIBLE);
            issueList.setVisibility(View.GONE);
            // The message text is set here instead of relying on the layout's own text.
            String currentIssuesNotExist = mContext.getResources().getString(R.string.no_current_issues);
            noIssuesText.setText(currentIssuesNotExist);
        }
        return view;
    }

    /**
     * A null list is skipped silently; otherwise the grid runs vertically, is not reversed, and
     * has gridColumn columns. The scroll listener only forwards to the base class.
     */
    public void prepareGridAdapter(RecyclerView recyclerView, int gridColumn, IssueListingAdapter _adapter) {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, gridColumn, GridLayoutManager.VERTICAL, false));
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
            recyclerView.setAdapter(_adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                    super.onScrollStateChanged(recyclerView, scrollState);
                }

                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
    }

    public void setRecyclerViewAdapter(RecyclerView recyclerView, List<ShelfItem> _issueList) {
        // The adapter gets the journal id read in onCreate alongside the list.
        IssueListingAdapter adapter = new IssueListingAdapter(mContext, _issueList, mJournalId);

        // screenLayout packs several flags, so masking with SCREENLAYOUT_SIZE_MASK isolates the
        // size class; small and normal screens get 2 columns in either orientation.
        if (((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) ||
                (((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL))) {
            int currentOrientation = mContext.getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                //Grid Column 2
                prepareGridAdapter(recyclerView, 2, adapter);
            } else {
                //Grid Column 2
                prepareGridAdapter(recyclerView, 2, adapter);
            }

        } else if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Large screens get 4 columns in portrait and 6 in landscape.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //Grid Column 4
                prepareGridAdapter(recyclerView, 4, adapter);
            } else {
                //Grid Column 6
                prepareGridAdapter(recyclerView, 6, adapter);
            }

        } else if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // Extra-large screens use the same 4 and 6 columns as large ones. Any other size
            // class, such as undefined, matches no branch, so no layout manager or adapter is set.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //Grid Column 4
                prepareGridAdapter(recyclerView, 4, adapter);
            } else {
                //Grid Column 6
                prepareGridAdapter(recyclerView, 6, adapter);
            }

        }
    }
}
