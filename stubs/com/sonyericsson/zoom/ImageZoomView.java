/*
 * Stand-in for the zoom classes of Sony Ericsson's pinch-zoom tutorial (com.sonyericsson.zoom),
 * which no registry serves: only the members the image shelf calls, doing the zoom and pan.
 */
package com.sonyericsson.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws the part of a bitmap that its ZoomState selects, redrawn whenever the state changes.
 */
public class ImageZoomView extends View implements Observer {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mRectSrc = new Rect();
    private final Rect mRectDst = new Rect();
    private Bitmap mBitmap;
    private ZoomState mState;
    private float mAspectQuotient = 1f;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        calculateAspectQuotient();
        invalidate();
    }

    public void setZoomState(ZoomState state) {
        if (mState != null) {
            mState.deleteObserver(this);
        }
        mState = state;
        mState.addObserver(this);
        invalidate();
    }

    /** The image's aspect ratio over the view's; 1 until both are known. */
    public float getAspectQuotient() {
        return mAspectQuotient;
    }

    private void calculateAspectQuotient() {
        if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
            mAspectQuotient = ((float) mBitmap.getWidth() / mBitmap.getHeight())
                    / ((float) getWidth() / getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateAspectQuotient();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mState == null || mState.getZoom() <= 0) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int bitmapWidth = mBitmap.getWidth();
        int bitmapHeight = mBitmap.getHeight();
        float zoomX = mState.getZoomX(mAspectQuotient) * viewWidth / bitmapWidth;
        float zoomY = mState.getZoomY(mAspectQuotient) * viewHeight / bitmapHeight;

        mRectSrc.left = (int) (mState.getPanX() * bitmapWidth - viewWidth / (zoomX * 2));
        mRectSrc.top = (int) (mState.getPanY() * bitmapHeight - viewHeight / (zoomY * 2));
        mRectSrc.right = (int) (mRectSrc.left + viewWidth / zoomX);
        mRectSrc.bottom = (int) (mRectSrc.top + viewHeight / zoomY);
        mRectDst.set(0, 0, viewWidth, viewHeight);

        // the parts of the source outside the bitmap leave a margin in the view
        if (mRectSrc.left < 0) {
            mRectDst.left += -mRectSrc.left * zoomX;
            mRectSrc.left = 0;
        }
        if (mRectSrc.right > bitmapWidth) {
            mRectDst.right -= (mRectSrc.right - bitmapWidth) * zoomX;
            mRectSrc.right = bitmapWidth;
        }
        if (mRectSrc.top < 0) {
            mRectDst.top += -mRectSrc.top * zoomY;
            mRectSrc.top = 0;
        }
        if (mRectSrc.bottom > bitmapHeight) {
            mRectDst.bottom -= (mRectSrc.bottom - bitmapHeight) * zoomY;
            mRectSrc.bottom = bitmapHeight;
        }
        canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
    }

    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }
}
