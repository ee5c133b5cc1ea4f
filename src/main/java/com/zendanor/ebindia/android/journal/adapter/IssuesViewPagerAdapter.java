/*
 * Supplies the issue screen's pages: position 0 is back issues, 1 the current issue and 2
 * favourites. Each fragment is built by its newInstance with the journal id and the data given to
 * this adapter. The caller sets the page count, so a count below three hides the trailing pages.
 */
package com.zendanor.ebindia.android.journal.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.fragment.BackIssueFragment;
import com.zendanor.ebindia.android.journal.fragment.CurrentIssueFragment;
import com.zendanor.ebindia.android.journal.fragment.FavouritesFragment;
import com.zendanor.ebindia.android.journal.model.issue.ShelfItems;

public class IssuesViewPagerAdapter extends FragmentPagerAdapter {
    private Context mContext;
    private String journalId;

    private ShelfItem ipcCurrentIssue;
    private ShelfItems ipcBackIssues;


    int pageCount;

    public IssuesViewPagerAdapter(Context context, FragmentManager fragmentManager, int pageCount, ShelfItem ipcCurrentIssue, ShelfItems ipcBackIssues, String journalId) {
        super(fragmentManager);
        this.mContext = context;
        this.pageCount = pageCount;
        this.ipcCurrentIssue = ipcCurrentIssue;
        this.ipcBackIssues = ipcBackIssues;
        this.journalId = journalId;
    }

    @Override
    public int getCount() {
        // Taken from the constructor, not derived from the switch, so a count above three would
        // ask getItem for positions that return null.
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only the first time it needs a position's fragment
        // and keeps that fragment afterwards, so later data changes do not reach existing pages.
        switch (position) {
            case 0:
                return BackIssueFragment.newInstance(ipcBackIssues, journalId);
            case 1:
                return CurrentIssueFragment.newInstance(ipcCurrentIssue, journalId);
            case 2:
                return FavouritesFragment.newInstance(journalId);
            default:
                return null;
        }
    }
}
