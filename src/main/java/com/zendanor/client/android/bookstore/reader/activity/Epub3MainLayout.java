package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The layer of the fixed-layout reader that takes the touches for the page curl.
 */
public class Epub3MainLayout extends RelativeLayout {

    public Epub3MainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
