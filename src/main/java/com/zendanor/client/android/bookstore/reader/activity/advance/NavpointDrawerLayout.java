package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The enhanced reader's drawer that holds the chapter index beside the media of a chapter.
 */
public class NavpointDrawerLayout extends DrawerLayout {

	public NavpointDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
