/*
 * Stand-in for the multi-level list view library (pl.openrnd.multilevellistview), which no
 * reachable registry serves: only the members the reader's navigation-document contents call.
 */
package pl.openrnd.multilevellistview;

import android.view.View;

/**
 * Taps on rows: a row without children is an item, a row with children a group.
 */
public interface OnItemClickListener {

    void onItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo, int position);

    void onGroupItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo, int position);
}
