/*
 * Expandable list of back issues grouped by published-date string. Each group header shows the
 * date with an arrow that reflects expansion, and each group has exactly one child, a RecyclerView
 * grid. Binding that child calls setRecyclerViewAdapter, which builds a new
 * BackIssueChildListingAdapter for the group's date and picks a column count from screen size and
 * orientation. prepareGridAdapter then attaches a grid layout manager and that adapter. The
 * childItemsAdapter field carries the new adapter from the first step to the second, so they must
 * run in that order.
 */
package com.zendanor.ebindia.android.journal.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.ebindia.android.journal.R;

import java.util.ArrayList;

public class BackIssueListingAdapter extends BaseExpandableListAdapter {


    private Context context;
    /**
     * One entry per group, indexed by group position. The list is held by reference, so later
     * changes by the caller change the group count.
     */
    ArrayList<String> publishedDates;
    private ServiceClient client;
    private BackIssueChildListingAdapter childItemsAdapter;
    private String journalId;

    public BackIssueListingAdapter(Context context, ServiceClient client, String journalId, ArrayList<String> publishedDates) {
        this.context = context;
        this.client = client;
        this.journalId = journalId;
        this.publishedDates = publishedDates;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Children are not exposed as data; the only child is the grid view built in getChildView.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Reuses convertView when one is given, so a recycled child can still show the previous
        // group's grid until the new adapter is set below.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.back_issue_list_child, null);
        }
        RecyclerView expandableChildListView = (RecyclerView) convertView.findViewById(R.id.expChildRecyclerView);
        String publishedDate = publishedDates.get(groupPosition);
        Log.e("date", "date in adapter published date is =" + publishedDate);
        // Keeps the inner grid out of nested scrolling, so scrolling is left to the outer
        // expandable list.
        expandableChildListView.setNestedScrollingEnabled(false);

        // Runs on every bind, so each expand or rebind builds a new child adapter and runs its
        // storage query again.
        setRecyclerViewAdapter(expandableChildListView,publishedDate);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per group: the whole grid of issues for that date.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return publishedDates.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return publishedDates.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.back_issue_list_parent, null);
        }
        TextView yearTitle = (TextView) convertView.findViewById(R.id.list_parent_title);
        yearTitle.setText(listTitle);
        ImageView imvListParent = convertView.findViewById(R.id.list_parent_icon);
        int drawableId = R.drawable.journal_down_arrow;
        if (isExpanded) drawableId = R.drawable.journal_up_arrow;
        imvListParent.setImageResource(drawableId);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so the list cannot follow a group across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Uses the childItemsAdapter field rather than a parameter, so it must follow the assignment
     * in setRecyclerViewAdapter. A null recyclerView does nothing.
     */
    public void prepareGridAdapter(RecyclerView recyclerView, int spanCount) {
        if (recyclerView != null) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
            recyclerView.setAdapter(childItemsAdapter);
            // Clears earlier listeners so a reused view does not gain one more on each bind. The
            // listener added here only calls super.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
    }

    /**
     * Converts dp to pixels with the display metrics and rounds. At density 2.0, 8 dp becomes 16
     * px; at 1.5, 3 dp is 4.5, which rounds to 5.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public void setRecyclerViewAdapter(RecyclerView recyclerView,String year) {
        int columnCnt;
        // Assigned before the size check. On an early return the field holds the new adapter, but
        // the view is never given it.
        childItemsAdapter = new BackIssueChildListingAdapter(context, client, journalId,year);

        // Small or normal screens get 2 columns; large or xlarge get 4 in portrait and 6 in any
        // other orientation. An undefined size class returns without configuring the grid.
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL
                || screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            columnCnt = 2;
        } else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE
                || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            switch (context.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    columnCnt = 4;
                    break;
                default:
                    columnCnt = 6;
                    break;
            }
        } else {
            return;
        }
        prepareGridAdapter(recyclerView, columnCnt);
    }


}
