/*
 * Names the categories table, its three columns and its content URI, built from
 * EbookBaseColumns.AUTHORITY; BaseColumns adds the _ID and _COUNT names.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;
import android.provider.BaseColumns;

// CATEGORIES
public class Categories implements BaseColumns {
    public static final String TABLE_NAME = "categories";
    public static final String _NAME = "catogery_name";
    public static final String _PARENTID = "parent_id";
    public static final String _LEVEL = "catogery_level";
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + EbookBaseColumns.AUTHORITY + "/" + TABLE_NAME);

}
