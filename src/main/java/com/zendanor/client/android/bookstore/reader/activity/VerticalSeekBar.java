/*
 * Turns a standard SeekBar a quarter turn. Measuring and size changes hand the superclass swapped
 * width and height, and drawing rotates the canvas 90 degrees. Touches are turned into progress
 * from their Y position here instead of by the superclass. The listener is kept locally so that
 * touches can report start and stop of tracking.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged top to bottom: the first chapter is at the top.
 */
public class VerticalSeekBar extends SeekBar {

	/** The progress last set by the go-to dialog. */
	public int lastProgress = 0;

	/**
	 * Kept because onTouchEvent calls onStartTrackingTouch and onStopTrackingTouch itself.
	 */
	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Swapped so the superclass lays out its track along this view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The superclass measured with swapped specs, so its measured height becomes this view's
		// width and its width this view's height.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// The 90-degree rotation points the horizontal track downward, and shifting by -getWidth()
		// brings it back inside the view, leaving progress 0 at the top.
		c.rotate(90);
		c.translate(0, -getWidth());
		super.onDraw(c);
	}

	/**
	 * Sets the progress and redraws the thumb at its place.
	 */
	public synchronized void setProgressAndThumb(int progress) {
		setProgress(progress);
		// Repeating the swapped size change makes the superclass place the thumb for the new
		// progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			// Progress is the touch's share of the height times max: max 100, height 400, y 100
			// gives 25. Math.max keeps a zero height from dividing by zero.
			setProgressAndThumb((int) (getMax() * event.getY() / Math.max(1, getHeight())));
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressAndThumb((int) (getMax() * event.getY() / Math.max(1, getHeight())));
			break;
		case MotionEvent.ACTION_UP:
			setProgressAndThumb((int) (getMax() * event.getY() / Math.max(1, getHeight())));
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		// Cancel keeps the last progress and does not call onStopTrackingTouch.
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}
}
