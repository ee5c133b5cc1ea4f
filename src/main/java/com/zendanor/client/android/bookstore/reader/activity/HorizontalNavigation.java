/*
 * Turns touch gestures on the reader into navigation: a horizontal fling turns the page through
 * the reader's web view fragment, and a confirmed single tap toggles the action bar. Vertical
 * flings and scrolls are only logged, and double taps are consumed without any action.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zendanor.android.commons.log.Logger;

public class HorizontalNavigation implements
		GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{
	private EPUBReader reader;
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	public HorizontalNavigation(EPUBReader epubReader) {
		this.reader= epubReader;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
			// Horizontal tests come first, so a diagonal fling that passes both checks counts as a
			// page turn. Example: x going from 400 to 250 at 300 px/s moves 150 > 100 to the left
			// and shows the next page, while a rightward move shows the previous page.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY	) {
				if(Logger.isInfoLevel())Logger.info(ReaderBase.class, " Swipe Left ");
				reader.mWebViewFragment.nextPage();
				return true;
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if(Logger.isInfoLevel())Logger.info(ReaderBase.class, " Swipe Right ");
				reader.mWebViewFragment.previousPage();
				return true;
			}
			else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				if(Logger.isInfoLevel())Logger.info(ReaderBase.class, " Swipe Up ");
				return true;
			} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				if(Logger.isInfoLevel())Logger.info(ReaderBase.class, " Swipe Down ");

			}


		// Flings that meet no threshold, and downward flings, still report as handled.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		int dx = (int)(e1.getX() - e2.getX());
		int dy= (int)(e1.getY()-e2.getY());
		// Only vertical movement beyond 20 px is logged; returning false leaves the scroll
		// unhandled.
		if (dy > 20 ){
			if(Logger.isInfoLevel())Logger.info(ReaderBase.class, " Scroll Up ");
		}else if (dy < -20 ){
			if(Logger.isInfoLevel())Logger.info(ReaderBase.class, " Scroll Down ");
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * Fires only when no second tap follows, so a double tap, which onDoubleTap consumes, does not
	 * toggle the action bar.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {

		reader.showOrHideActionBarWithActionMode();

		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
