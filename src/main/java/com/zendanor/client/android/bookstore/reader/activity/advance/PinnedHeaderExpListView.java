/*
 * Expandable list that draws a floating header for the group at the top of the list.
 * configureHeaderView reads the first visible flat position and chooses whether the header is
 * hidden, fully shown or being pushed up by the next group's header. The adapter then fills the
 * header with the group's data and an alpha. onMeasure sizes the header, onLayout places it and
 * reconfigures it, and dispatchDraw paints it over the rows, so once a header view is set the
 * adapter must be set through the EnhanceBookIndexListAdapter overload.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class PinnedHeaderExpListView extends ExpandableListView 
{
	/**
	 * Full opacity, passed to the adapter whenever the header is not fading.
	 */
	private static final int MAX_ALPHA = 255;
    /**
     * Set only by the typed setAdapter overload; setting a plain ExpandableListAdapter leaves it
     * null and configureHeaderView then throws.
     */
    private EnhanceBookIndexListAdapter mAdapter;
    private View mHeaderView;
    /**
     * Written by configureHeaderView and read by dispatchDraw to decide whether to paint the
     * header.
     */
    private boolean mHeaderViewVisible;

    /**
     * Measured in onMeasure and used for every header layout call.
     */
    private int mHeaderViewWidth;

    private int mHeaderViewHeight;

    /**
     * The adapter fills the header view for a group and applies the given alpha from 0 to 255.
     */
    public interface PinnedHeaderAdapter 
    {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;
        
        void configurePinnedHeader(View header, int position, int alpha);
    }


    public PinnedHeaderExpListView(Context context) 
    {
        super(context);
    }

    public PinnedHeaderExpListView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    public PinnedHeaderExpListView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) 
    {
        mHeaderView = view;

        // Disable vertical fading when the pinned header is present
        if (mHeaderView != null)
        {
            setFadingEdgeLength(0);
        }
        // Requests layout so onMeasure and onLayout size and place the new header.
        requestLayout();
    }

    public void setAdapter(EnhanceBookIndexListAdapter adapter) 
    {
        super.setAdapter(adapter);
        mAdapter = adapter;
    }

    /**
     * This method should be called by the subclass during
     * scrolling.
     *
     * @param firstVisibleItem    the index of the first visible item
     */
    public void configureHeaderView(int firstVisibleItem)
    {
        if (mHeaderView == null) 
        {
            return;
        }

        int state = PinnedHeaderAdapter.PINNED_HEADER_GONE;
        // Group of the first visible row, whether that row is a group header or a child.
        final int packedPositionGroup = getPackedPositionGroup(getExpandableListPosition(firstVisibleItem));
        // Replaced on each call so a tap toggles the currently pinned group; expandGroup returns
        // false when the group is already expanded, and it is collapsed instead.
        mHeaderView.setOnClickListener(new OnClickListener()
        {

			@Override
			public void onClick(View v)
			{
				if(!expandGroup(packedPositionGroup))
				{
					collapseGroup(packedPositionGroup);
				}
			}
		});
        final long nextGroupPackedPosition = getPackedPositionForGroup(packedPositionGroup + 1);
        int nextGroupFlatPosition = getFlatListPosition(nextGroupPackedPosition);
        if (mAdapter.getGroupCount() == 0 || firstVisibleItem < 0)
        {
            state = PinnedHeaderAdapter.PINNED_HEADER_GONE;
        }
        else if (nextGroupFlatPosition != -1 && firstVisibleItem == nextGroupFlatPosition - 1)
        {
            state = PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP;
        }
        else
        {
            state = PinnedHeaderAdapter.PINNED_HEADER_VISIBLE;
        }

        switch(state)
        {
        case PinnedHeaderAdapter.PINNED_HEADER_GONE: 
        	mHeaderViewVisible = false;
        	break;
        case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
        	mAdapter.configurePinnedHeader(mHeaderView, packedPositionGroup, MAX_ALPHA);
            if (mHeaderView.getTop() != 0)
            {
                mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            }
            mHeaderViewVisible = true;
        	break;
        case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
        	View firstView = getChildAt(0);
            if(firstView != null)
            {
	        	int bottom = firstView.getBottom();
	        	int itemHeight = mHeaderView.getHeight();
	        	int y;
	            int alpha;
	            if (bottom < itemHeight)
	            {
	                // Header height 40 and first-row bottom 30 give y = -10 and alpha = 255 * 30 /
	                // 40 = 191 after integer division.
	                y = (bottom - itemHeight);
	                alpha = MAX_ALPHA * (itemHeight + y) / itemHeight;
	            } 
	            else 
	            {
	                // A first row at least as tall as the header leaves the header at the top,
	                // fully opaque.
	                y = 0;
	                alpha = MAX_ALPHA;
	            }
	            mAdapter.configurePinnedHeader(mHeaderView, packedPositionGroup, alpha);
	            if (mHeaderView.getTop() != y)
	            {
	                mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
	            }
            }
            else
            {
            	// With no child views the header goes back to the top.
            	if (mHeaderView.getTop() != 0)
                {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
            }
            mHeaderViewVisible = true;
        	break;
        	
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) 
    {
        // Painted after the rows so the header covers them.
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible)
        {
        	drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) 
        {
        	// Reset to the top first, since configureHeaderView may then move it up for push-up.
        	mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) 
        {
        	measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }
}
