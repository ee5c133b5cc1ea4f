/*
 * Names the settings table and its columns; BaseColumns supplies _ID and _COUNT.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Settings implements BaseColumns {
    public static final String TABLE_NAME = "settings";
    public static final String _USER_ID = "user_id";
    public static final String _KEY = "key";
    public static final String _VALUE = "value";
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + EbookBaseColumns.AUTHORITY + "/" + TABLE_NAME);

    /**
     * Appends the user id raw, e.g. "u1" gives .../settings/u1.
     */
    public static Uri getUri(String userId) {
        return Uri.parse(CONTENT_URI + "/" + userId);
    }

}
