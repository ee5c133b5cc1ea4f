/*
 * Stand-in for the multi-level list view library (pl.openrnd.multilevellistview), which no
 * reachable registry serves: only the members the reader's navigation-document contents call.
 */
package pl.openrnd.multilevellistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list of a tree: a tap on a group opens or closes it (unless every level stays open) and is
 * reported as a group click, a tap on a leaf as an item click.
 */
public class MultiLevelListView extends ListView {

    private MultiLevelListAdapter adapter;
    private pl.openrnd.multilevellistview.OnItemClickListener onItemClickListener;
    private boolean alwaysExpanded;

    public MultiLevelListView(Context context) {
        super(context);
        init();
    }

    public MultiLevelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Node node = adapter.getNode(position);
                adapter.toggle(node);
                if (onItemClickListener == null) {
                    return;
                }
                if (node.isExpandable()) {
                    onItemClickListener.onGroupItemClicked(MultiLevelListView.this, view, node.object, node, position);
                } else {
                    onItemClickListener.onItemClicked(MultiLevelListView.this, view, node.object, node, position);
                }
            }
        });
    }

    public void setAdapter(MultiLevelListAdapter adapter) {
        this.adapter = adapter;
        adapter.setView(this);
        adapter.setAlwaysExpanded(alwaysExpanded);
        super.setAdapter(adapter.listAdapter);
    }

    public void setOnItemClickListener(pl.openrnd.multilevellistview.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setAlwaysExpanded(boolean alwaysExpanded) {
        this.alwaysExpanded = alwaysExpanded;
        if (adapter != null) {
            adapter.setAlwaysExpanded(alwaysExpanded);
        }
    }
}
