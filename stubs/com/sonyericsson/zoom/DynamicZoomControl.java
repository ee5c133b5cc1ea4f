/*
 * Stand-in for the zoom classes of Sony Ericsson's pinch-zoom tutorial (com.sonyericsson.zoom),
 * which no registry serves: only the members the image shelf calls, doing the zoom and pan.
 */
package com.sonyericsson.zoom;

import android.content.Context;

/**
 * Changes a ZoomState by zoom and pan steps, keeping the zoom between 1/2 and 16 and the pan
 * inside the image.
 */
public class DynamicZoomControl {

    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 16f;

    private final ZoomState mState = new ZoomState();
    private float mAspectQuotient = 1f;
    private Context mContext;

    public ZoomState getZoomState() {
        return mState;
    }

    public void setmContext(Context context) {
        mContext = context;
    }

    public void setAspectQuotient(float aspectQuotient) {
        mAspectQuotient = aspectQuotient;
        limitPan();
        mState.notifyObservers();
    }

    /** Zooms by factor about the view point (x, y), given as 0..1 of the view. */
    public void zoom(float factor, float x, float y) {
        float prevZoomX = mState.getZoomX(mAspectQuotient);
        float prevZoomY = mState.getZoomY(mAspectQuotient);
        mState.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mState.getZoom() * factor)));
        float newZoomX = mState.getZoomX(mAspectQuotient);
        float newZoomY = mState.getZoomY(mAspectQuotient);
        // keeps the image point under (x, y) where it is
        mState.setPanX(mState.getPanX() + (x - 0.5f) * (1f / prevZoomX - 1f / newZoomX));
        mState.setPanY(mState.getPanY() + (y - 0.5f) * (1f / prevZoomY - 1f / newZoomY));
        limitPan();
        mState.notifyObservers();
    }

    /** Pans by (dx, dy), given as parts of the view's width and height. */
    public void pan(float dx, float dy) {
        mState.setPanX(mState.getPanX() + dx / mState.getZoomX(mAspectQuotient));
        mState.setPanY(mState.getPanY() + dy / mState.getZoomY(mAspectQuotient));
        limitPan();
        mState.notifyObservers();
    }

    private void limitPan() {
        float zoomX = mState.getZoomX(mAspectQuotient);
        float zoomY = mState.getZoomY(mAspectQuotient);
        if (zoomX <= 0 || zoomY <= 0) {
            return;
        }
        mState.setPanX(limit(mState.getPanX(), zoomX));
        mState.setPanY(limit(mState.getPanY(), zoomY));
    }

    /** An image smaller than the view stays centred; a larger one keeps its edges outside. */
    private static float limit(float pan, float zoom) {
        float half = 0.5f / zoom;
        if (half >= 0.5f) {
            return 0.5f;
        }
        return Math.max(half, Math.min(1f - half, pan));
    }
}
