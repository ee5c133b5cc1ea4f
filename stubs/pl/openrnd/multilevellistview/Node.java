/*
 * Stand-in for the multi-level list view library (pl.openrnd.multilevellistview), which no
 * reachable registry serves: only the members the reader's navigation-document contents call.
 */
package pl.openrnd.multilevellistview;

import java.util.ArrayList;
import java.util.List;

/**
 * One object of the tree with its place in it.
 */
public class Node implements ItemInfo {

    final Object object;
    final int level;
    final int idxInLevel;
    final int levelSize;
    final List<Node> children = new ArrayList<Node>();
    boolean expandable;
    boolean expanded;

    Node(Object object, int level, int idxInLevel, int levelSize) {
        this.object = object;
        this.level = level;
        this.idxInLevel = idxInLevel;
        this.levelSize = levelSize;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getIdxInLevel() {
        return idxInLevel;
    }

    @Override
    public int getLevelSize() {
        return levelSize;
    }

    @Override
    public boolean isExpandable() {
        return expandable;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }
}
