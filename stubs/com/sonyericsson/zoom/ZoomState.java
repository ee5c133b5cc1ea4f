/*
 * Stand-in for the zoom classes of Sony Ericsson's pinch-zoom tutorial (com.sonyericsson.zoom),
 * which no registry serves: only the members the image shelf calls, doing the zoom and pan.
 */
package com.sonyericsson.zoom;

import java.util.Observable;

/**
 * What part of an image is shown: the pan is the image point at the view's centre (0..1 on each
 * axis) and the zoom 1 fits the image to the view.
 */
public class ZoomState extends Observable {

    private float mPanX;
    private float mPanY;
    private float mZoom;

    public float getPanX() {
        return mPanX;
    }

    public float getPanY() {
        return mPanY;
    }

    public float getZoom() {
        return mZoom;
    }

    public void setPanX(float panX) {
        if (panX != mPanX) {
            mPanX = panX;
            setChanged();
        }
    }

    public void setPanY(float panY) {
        if (panY != mPanY) {
            mPanY = panY;
            setChanged();
        }
    }

    public void setZoom(float zoom) {
        if (zoom != mZoom) {
            mZoom = zoom;
            setChanged();
        }
    }

    /** Zoom across, for an image whose aspect is aspectQuotient times the view's. */
    public float getZoomX(float aspectQuotient) {
        return Math.min(mZoom, mZoom * aspectQuotient);
    }

    public float getZoomY(float aspectQuotient) {
        return Math.min(mZoom, mZoom / aspectQuotient);
    }
}
