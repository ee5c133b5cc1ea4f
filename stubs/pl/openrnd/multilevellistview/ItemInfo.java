/*
 * Stand-in for the multi-level list view library (pl.openrnd.multilevellistview), which no
 * reachable registry serves: only the members the reader's navigation-document contents call.
 */
package pl.openrnd.multilevellistview;

/**
 * Where a row stands in the tree: its level (0 at the top), its index among its siblings and
 * whether it has children and shows them.
 */
public interface ItemInfo {

    int getLevel();

    int getIdxInLevel();

    int getLevelSize();

    boolean isExpandable();

    boolean isExpanded();
}
