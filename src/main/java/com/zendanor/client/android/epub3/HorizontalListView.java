/*
 * Lays adapter items out left to right as a horizontally scrolling strip, with its own scroll
 * offset rather than the View scroll position. Drags and flings change scrollX and request a
 * layout; onLayout then rebuilds the children from the adapter at that offset, moving views that
 * scrolled off into a reuse queue. While a fling runs, each layout reads the Scroller and posts
 * the next layout. A confirmed tap is mapped back to an adapter position through firstPosition and
 * passed to performItemClick.
 */
package com.zendanor.client.android.epub3;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list laid out from left to right, as the fixed-layout reader's strip of page thumbnails. It
 * scrolls with a drag or a fling and reports a tap on an item to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Offset of the strip's content in pixels, kept between 0 and maxScrollX.
     */
    private int scrollX;
    /**
     * Unbounded until a layout has measured every item; onLayout then sets it to total width minus
     * view width.
     */
    private int maxScrollX = Integer.MAX_VALUE;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Views taken off in one layout and handed to adapter.getView as convertView; emptied at the
     * end of each layout.
     */
    private final LinkedList<View> recycled = new LinkedList<View>();
    /**
     * Adapter position of the leftmost laid-out child, or -1 when none is visible.
     */
    private int firstPosition;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // A new or invalidated data set starts again at the left edge and forgets the old
            // bound.
            scrollX = 0;
            maxScrollX = Integer.MAX_VALUE;
            removeAllViewsInLayout();
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any running fling so the strip holds still under the finger.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so a finger moving left gives a
                // positive value and moves the content left.
                scrollTo(scrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated so a leftward fling raises scrollX; the Scroller clamps
                // its end to 0..maxScrollX.
                scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // Children are added in position order with no gaps, so child i shows
                        // position firstPosition + i.
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Called directly so that setting an adapter also clears the children and scroll offset.
        dataObserver.onInvalidated();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void scrollTo(int x) {
        scrollX = Math.max(0, Math.min(x, maxScrollX));
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the gesture detector before normal dispatch, so scrolling still
        // works when a child consumes the touch.
        boolean handled = gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the view receiving the rest of a gesture after ACTION_DOWN.
        return true;
    }

    /** Lays out the items that show at the current scroll position, reusing views that left. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // Advances a running fling and takes its current position as the new offset.
        if (scroller.computeScrollOffset()) {
            scrollX = Math.max(0, Math.min(scroller.getCurrX(), maxScrollX));
        }
        for (int i = 0; i < getChildCount(); i++) {
            recycled.add(getChildAt(i));
        }
        removeAllViewsInLayout();

        int width = right - left;
        int height = bottom - top;
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int x = 0;
        firstPosition = -1;
        int count = adapter.getCount();
        // Every item is measured from position 0 to find each one's left edge. Example: width 300,
        // scrollX 250, items 100 wide: position 2 starts at -50 and becomes firstPosition,
        // position 5 at 250 is the last shown, position 6 at 350 is skipped.
        for (int position = 0; position < count; position++) {
            View child = adapter.getView(position, recycled.poll(), this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            child.measure(widthSpec, heightSpec);
            int childWidth = child.getMeasuredWidth();
            int childLeft = x - scrollX;
            x += childWidth;
            if (childLeft + childWidth <= 0 || childLeft >= width) {
                recycled.add(child);
                continue;
            }
            if (firstPosition < 0) {
                firstPosition = position;
            }
            addViewInLayout(child, -1, params, true);
            child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
        }
        recycled.clear();
        // Example: ten items of 100 in a 300 wide view give a bound of 700.
        maxScrollX = Math.max(0, x - width);
        if (!scroller.isFinished()) {
            // A fling still running needs another layout on the next frame to keep moving.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }
}
