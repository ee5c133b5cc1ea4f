/*
 * A LinearLayout holding a column count and a page size, read from the same RowLayout styleable
 * indexes as RowLayout. It is not otherwise laid out differently.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zendanor.elsapac.android.ebookstore.R;

public class ShelfView extends LinearLayout {

    private int columnCount = 1;
    private int pagesize;

    public int getColumnCount() {
        return columnCount;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        // Requests a redraw after a column change, while setPagesize does not.
        invalidate();
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public ShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RowLayout, 0, 0);

        columnCount = a.getInt(0, 1);
        pagesize = a.getInt(2, 1);
        a.recycle();
    }

    /**
     * Without attributes, the column count stays 1 and the page size stays 0.
     */
    public ShelfView(Context context) {
        super(context);
    }

}
