/*
 * A ListView that only carries paging and row-size settings: columns per page, items per page, and
 * minimum and maximum row height. The XML constructors read them from the RowLayout styleable, and
 * other code uses the getters and setters; the list itself does not use them.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.zendanor.elsapac.android.ebookstore.R;

public class MultiPageListView extends ListView {

    
    /**
     * Default of 1 column, kept when the view is created from code.
     */
    private int pageColumnCount =1;
    
    
    private int pageItemCount;
    
    /**
     * No constructor reads this value, so it is 0 until setMinRowHeight is called.
     */
    private int minRowHeight;
    
    public int getMaxRowHeight() {
        return maxRowHeight;
    }



    public int getMinRowHeight() {
        return minRowHeight;
    }



    public int getPageColumnCount() {
        return pageColumnCount;
    }



    public int getPageItemCount() {
        return pageItemCount;
    }



    public void setMaxRowHeight(int maxRowHeight) {
        this.maxRowHeight = maxRowHeight;
    }



    public void setMinRowHeight(int minRowHeight) {
        this.minRowHeight = minRowHeight;
    }



    public void setPageColumnCount(int pageColumnCount) {
        this.pageColumnCount = pageColumnCount;
    }



    public void setPageItemCount(int pageItemCount) {
        this.pageItemCount = pageItemCount;
    }


    private int maxRowHeight;
  
    public MultiPageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Styleable indexes are 0 for columns, 1 for max row height and 2 for items per page. When
        // an attribute is absent the values are 1, -1 and 1.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RowLayout, 0, 0);

        pageColumnCount = a.getInt(0, 1);
        pageItemCount = a.getInt(2, 1);
        maxRowHeight = a.getInt(1, -1);
        a.recycle();
    }



    /**
     * With no attributes, the fields keep their initial values: 1 column and 0 for the rest.
     */
    public MultiPageListView(Context context) {
        super(context);
    }

    public MultiPageListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RowLayout, 0, 0);

        pageColumnCount = a.getInt(0, 1);
        pageItemCount = a.getInt(2, 1);
        maxRowHeight = a.getInt(1, -1);
        a.recycle();
    }

    
}
