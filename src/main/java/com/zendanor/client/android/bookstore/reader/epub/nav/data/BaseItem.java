package com.zendanor.client.android.bookstore.reader.epub.nav.data;

/**
 * An entry of the table of contents: its title (name) and the href it points to (value).
 */
public class BaseItem {

    private final String name;
    private final String value;

    public BaseItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
