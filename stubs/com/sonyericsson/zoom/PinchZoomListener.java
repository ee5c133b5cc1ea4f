/*
 * Stand-in for the zoom classes of Sony Ericsson's pinch-zoom tutorial (com.sonyericsson.zoom),
 * which no registry serves: only the members the image shelf calls, doing the zoom and pan.
 */
package com.sonyericsson.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * One finger pans the image, two fingers pinch it larger or smaller.
 */
public class PinchZoomListener implements View.OnTouchListener {

    private DynamicZoomControl mZoomControl;
    private float mX;
    private float mY;
    private float mDistance;

    public PinchZoomListener(Context context) {
    }

    public void setZoomControl(DynamicZoomControl control) {
        mZoomControl = control;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mZoomControl == null || v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mX = event.getX();
            mY = event.getY();
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            mDistance = distance(event);
            break;
        case MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() > 1) {
                float distance = distance(event);
                if (mDistance > 0 && distance > 0) {
                    float midX = (event.getX(0) + event.getX(1)) / 2 / v.getWidth();
                    float midY = (event.getY(0) + event.getY(1)) / 2 / v.getHeight();
                    mZoomControl.zoom(distance / mDistance, midX, midY);
                }
                mDistance = distance;
            } else {
                mZoomControl.pan((mX - event.getX()) / v.getWidth(), (mY - event.getY()) / v.getHeight());
            }
            mX = event.getX();
            mY = event.getY();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // the finger left behind goes on panning from where it is
            int stays = event.getActionIndex() == 0 ? 1 : 0;
            mX = event.getX(stays);
            mY = event.getY(stays);
            mDistance = 0;
            break;
        default:
            break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
