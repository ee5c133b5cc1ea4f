/*
 * Holds a table-of-contents group: its child entries, a depth level starting at zero and a flag
 * asking the list to draw a letter badge. Sub-items start as an empty list, which the adapter
 * treats as not expandable.
 */
package com.zendanor.client.android.bookstore.reader.epub.nav.data;

import java.util.ArrayList;
import java.util.List;

/**
 * group item having sub items and item level
 */
public class GroupItem extends BaseItem {

    private List<BaseItem> subItems = new ArrayList<>();

    private int mLevel = 0;

    private boolean showLetterIcon=false;

    public GroupItem( String name, String value) {
        super( name, value);
    }

    /**
     * returns level
     *
     * @return level
     */
    public int getLevel() {
        return mLevel;
    }

    public List<BaseItem> getSubItems() {
        return subItems;
    }

    public boolean isShowLetterIcon() {
        return showLetterIcon;
    }

    /**
     * set level
     *
     * @param level new level
     */
    public void setLevel(int level) {
        this.mLevel = level;
    }

    public void setShowLetterIcon(boolean showLetterIcon) {
        this.showLetterIcon = showLetterIcon;
    }

    public void setSubItems(List<BaseItem> subItems) {
        // Keeps a reference to the given list, so later changes to it show up here.
        this.subItems = subItems;
    }
}
