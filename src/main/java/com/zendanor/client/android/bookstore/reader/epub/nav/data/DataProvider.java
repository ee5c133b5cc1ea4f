package com.zendanor.client.android.bookstore.reader.epub.nav.data;

import java.util.ArrayList;
import java.util.List;

/**
 * provides data items
 */
public class DataProvider {

    /**
     * maximum level used
     */
    private static final int MAX_LEVELS = 6;
    /**
     * item per level count
     */
    private static final int ITEMS_PER_LEVEL = 4;

    /**
     * returns initial items
     *
     * @return initial items
     */
    public static List<BaseItem> getInitialItems() {
        List<BaseItem> initItems = new ArrayList<>();
        // Builds five roots, "Group 0" to "Group 4", each holding a sub item and a nested group
        // with one more sub item, three levels deep.
        for (int i = 0; i < 5; i++) {
                initItems.add(createRootItem(i));
        }
        return initItems;
    }

    public static BaseItem createRootItem(int i) {
        List<BaseItem> mSubItems = new ArrayList<>();
        GroupItem groupItem = new GroupItem("Group " + i, "value");
        // Only top-level groups get the letter icon; nested ones from createGroupItem do not.
        groupItem.setShowLetterIcon(true);
        mSubItems.add(createSubItem(i));
        mSubItems.add(createGroupItem(i));
        groupItem.setSubItems(mSubItems);
        return groupItem;
    }

    public static BaseItem createGroupItem(int i) {
        List<BaseItem> mSubItems = new ArrayList<>();
        GroupItem groupItem = new GroupItem("Group " + i, "value");
        mSubItems.add(createSubItem(i));
        groupItem.setSubItems(mSubItems);
        return groupItem;
    }
    public static BaseItem createSubItem(int i) {
        return new Item("sub Item --" + i, "value");
    }

    /**
     * returns sub items of provided data item.
     * if max level was reached it returns null, otherwise an empty {@link ArrayList}
     *
     * @param item selected item
     * @return sub items of provided data item
     */
    public static List<BaseItem> getSubItems(BaseItem item) {


        // Any non-group, such as an Item, is rejected with an exception rather than an empty list.
        if ((!(item instanceof GroupItem))) {
            throw new IllegalArgumentException("GroupItem required");
        }

        GroupItem groupItem = (GroupItem) item;
        if (groupItem.getLevel() >= MAX_LEVELS) {
            return null;
        }

        List<BaseItem> subItems = new ArrayList<>(ITEMS_PER_LEVEL);

        int level = groupItem.getLevel() + 1;

        int itemCount = 0;
        int groupCount = 0;
        for (int i = 0; i < ITEMS_PER_LEVEL; i++) {

            BaseItem sItem;

            // Even slots become groups unless the next level is the last; e.g. level 2 gives Group
            // 1, Item 1, Group 2, Item 2.
            if (i % 2 == 0 && level != MAX_LEVELS) {
                sItem = new GroupItem("Group " + ++groupCount, "value");
                ((GroupItem) sItem).setLevel(level);
            } else {
                sItem = new Item("Item " + ++itemCount, "value");
            }

            subItems.add(sItem);
        }

        return new ArrayList<>(0);
    }

    public static List<BaseItem> createSubItems(int i) {
        List<BaseItem> mSubItems = new ArrayList<>();
        // The second child is always built with 1, so its name is "Group 1" whatever i is.
        for(int j=0;j<2;j++){
            if (j == 0) {
                mSubItems.add(new Item("sub Item "+i+"--" + j, "value"));
            }
            if(j==1){
                mSubItems.add(createGroupItem(j));
            }
        }
        return mSubItems;
    }
    /**
     * returns true if provided item is expandable
     *
     * @param item selected item
     * @return true if provided item is expandable
     */
    public static boolean isExpandable(BaseItem item) {
        // True for any GroupItem, even one with no children, unlike ListAdapter.isExpandable.
        return item instanceof GroupItem;
    }
}
