/*
 * Lists a journal's back issues grouped by year in an expandable list, or shows a no-back-issues
 * message when storage returns none. Year groups are built from strings read from SQLite for the
 * journal id in the fragment arguments, and BackIssueListingAdapter receives the client, the
 * journal id and the years. Expanding a group collapses the group expanded before it.
 */
package com.zendanor.ebindia.android.journal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.adapter.BackIssueListingAdapter;
import com.zendanor.ebindia.android.journal.model.issue.ShelfItems;

import java.util.ArrayList;

public class BackIssueFragment extends Fragment {

    private static final String IPC_BACK_ISSUES = "ipcBackIssues";
    private ShelfItems backIssues = null;
    private Context mContext;
    private String journalId;
    TextView emptyView;
    private ServiceClient client;
    ExpandableListView backIssueList;
    private BackIssueListingAdapter expandableListAdapter;
    /**
     * Position of the last expanded group; it is -1 until the first expansion.
     */
    private int previousGroup = -1;


    /**
     * Converts density-independent pixels to whole pixels, so at density 2.0, 8dp gives 16px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    private void getGroupData() {
        ArrayList<String> volumeIds = new SqliteStorageImpl(mContext).getBackIssueYear(journalId);
        if (volumeIds.size() > 0) {
            ArrayList<String> groupData = new ArrayList<>();
            for (int itemIndex = 0; itemIndex < volumeIds.size(); itemIndex++) {
                try {
                    String data = volumeIds.get(itemIndex);
                    // Takes the first four-character part after splitting on "-" as the year, so
                    // "2021-03-15" and "15-03-2021" both give "2021"; an entry with no such part
                    // adds nothing, and years keep their first-seen order with no duplicates.
                    String[] dateParts = data.split("-");
                    for (int partIndex = 0; partIndex < dateParts.length; partIndex++) {
                        if (dateParts[partIndex].length() == 4) {
                            if (groupData.contains(dateParts[partIndex])) {
                                Log.e("Date", "Date is already exist in array list");
                            } else {
                                groupData.add(dateParts[partIndex]);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            setExpandableListAdapter(groupData);
            backIssueList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getResources().getString(R.string.no_back_issues));
            backIssueList.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the journal id under "_id" and the issues under the parcel key; onCreate reads both
     * back.
     */
    public static BackIssueFragment newInstance(ShelfItems backIssues, String journalId) {
        BackIssueFragment fragment = new BackIssueFragment();
        Bundle args = new Bundle();
        args.putParcelable(IPC_BACK_ISSUES, backIssues);
        args.putString("_id", journalId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept here because onCreate uses it to get the bookstore client, and onAttach runs before
        // onCreate.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            backIssues = getArguments().getParcelable(IPC_BACK_ISSUES);
            journalId = getArguments().getString("_id");
        }
        client = BookstoreClient.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_issue, container, false);
        emptyView = view.findViewById(R.id.back_issue);
        backIssueList = view.findViewById(R.id.back_issue_list);
        getGroupData();
        return view;
    }

    public void setExpandableListAdapter(ArrayList<String> years) {
        expandableListAdapter = new BackIssueListingAdapter(mContext, client, journalId, years);
        backIssueList.setAdapter(expandableListAdapter);
        backIssueList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                // Collapsing the previously expanded group on each expansion keeps only the new
                // group open, and then the new group is selected in the list.
                if (groupPosition != previousGroup)
                    backIssueList.collapseGroup(previousGroup);

                previousGroup = groupPosition;
                backIssueList.setSelectedGroup(groupPosition);
            }
        });
    }
}
