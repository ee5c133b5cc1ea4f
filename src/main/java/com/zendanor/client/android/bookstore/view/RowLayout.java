/*
 * A LinearLayout that stores a column count and a page size. The XML constructor fills them from
 * the RowLayout styleable, at indexes 0 and 2, defaulting to 1 each.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zendanor.elsapac.android.ebookstore.R;

public class RowLayout extends LinearLayout {

    private int columnCount =1;
    private int pagesize;
    
    public int getColumnCount() {
        return columnCount;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        // Only a column change requests a redraw; setPagesize stores its value silently.
        invalidate();
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public RowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RowLayout, 0, 0);

        columnCount = a.getInt(0, 1);
        pagesize = a.getInt(2, 1);
        a.recycle();
    }

    /**
     * Created from code, the view has 1 column and a page size of 0.
     */
    public RowLayout(Context context) {
        super(context);
    }
    
}
