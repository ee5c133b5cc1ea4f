/*
 * Stand-in for the multi-level list view library (pl.openrnd.multilevellistview), which no
 * reachable registry serves: only the members the reader's navigation-document contents call.
 */
package pl.openrnd.multilevellistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies a tree of objects to a MultiLevelListView; the rows shown are the top objects and the
 * children of every expanded row, in order.
 */
public abstract class MultiLevelListAdapter {

    private final List<Node> roots = new ArrayList<Node>();
    private final List<Node> rows = new ArrayList<Node>();
    private MultiLevelListView view;
    private boolean alwaysExpanded;

    final BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position).object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Node node = rows.get(position);
            return getViewForObject(node.object, convertView, node, node, position);
        }
    };

    public abstract boolean isExpandable(Object object);

    public abstract List<?> getSubObjects(Object object);

    public abstract View getViewForObject(Object object, View convertView, ItemInfo itemInfo, Node node, int position);

    public void setDataItems(List<?> dataItems) {
        roots.clear();
        if (dataItems != null) {
            build(dataItems, 0, roots);
        }
        refresh();
    }

    private void build(List<?> objects, int level, List<Node> into) {
        for (int i = 0; i < objects.size(); i++) {
            Node node = new Node(objects.get(i), level, i, objects.size());
            node.expandable = isExpandable(node.object);
            node.expanded = alwaysExpanded;
            if (node.expandable) {
                build(getSubObjects(node.object), level + 1, node.children);
            }
            into.add(node);
        }
    }

    void setView(MultiLevelListView view) {
        this.view = view;
    }

    void setAlwaysExpanded(boolean alwaysExpanded) {
        this.alwaysExpanded = alwaysExpanded;
        expandAll(roots, alwaysExpanded);
        refresh();
    }

    private static void expandAll(List<Node> nodes, boolean expanded) {
        for (Node node : nodes) {
            node.expanded = expanded;
            expandAll(node.children, expanded);
        }
    }

    Node getNode(int position) {
        return rows.get(position);
    }

    void toggle(Node node) {
        if (!alwaysExpanded && node.expandable) {
            node.expanded = !node.expanded;
            refresh();
        }
    }

    private void refresh() {
        rows.clear();
        addRows(roots);
        listAdapter.notifyDataSetChanged();
    }

    private void addRows(List<Node> nodes) {
        for (Node node : nodes) {
            rows.add(node);
            if (node.expanded) {
                addRows(node.children);
            }
        }
    }
}
