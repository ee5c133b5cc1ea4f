package com.zendanor.client.android.bookstore.reader.epub.nav.data;

/**
 * data item having item name and value
 */
public class Item extends BaseItem {

    /**
     * constructor
     *
     * @param name - item's name
     * @param value - item's value
     */
    public Item( String name, String value) {
        // A leaf entry; DataProvider.isExpandable reports false for it.
        super( name,value);
    }
}
