/*
 * Sets up every reader activity in a fixed order. onCreate first gathers the shared services and
 * the EPUBManager singleton. It then takes the shelf item from ReaderActivity's static state and
 * the key and IV strings from the intent, and only then calls the subclass's createView.
 * Subclasses supply view creation, brightness, page counting, progress and the gesture reactions.
 * Of the three double-tap callbacks, only onDoubleTap does anything: it forwards to ondoubletap.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zendanor.android.commons.AWSEvents;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.Constants;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

/**
 * Base of the EPUB readers: takes the book, its keys and the services from what ReaderActivity
 * hands on, then lets the reader build its view; gestures come back through the abstract calls.
 */
public abstract class ReaderBase extends FragmentActivity implements GestureDetector.OnDoubleTapListener {

	public AWSEvents awsEvents;
	public ShelfItem shelfItem;
	public EPUBManager manager;
	public ServiceClient serviceClient;
	public String key_string;
	public String iv_string;
	public GoogleVersionPreferences googleVersionPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serviceClient = BookstoreClient.getInstance(this);
		manager = EPUBManager.getInstance();
		googleVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
		awsEvents = AWSEvents.getInstance(this);
		// The shelf item is read from ReaderActivity's static field, not from this intent, so it
		// is whatever ReaderActivity last stored in this process, or null if it stored nothing.
		shelfItem = ReaderActivity.getShelfItem();
		Bundle extras = getIntent().getExtras();
		// With no extras at all, key_string and iv_string are still null when createView runs.
		if (extras != null) {
			key_string = extras.getString(Constants.BOOK_KEY_STRING);
			iv_string = extras.getString(Constants.BOOK_IV_STRING);
		}
		// Called last so that the subclass finds every field above already set while it builds its
		// view.
		createView(savedInstanceState);
	}

	public abstract void createView(Bundle bundle);

	public abstract void setBrightness(int brightnessLevel);

	public abstract void startBookPageCount();

	public abstract String lastProgressPercent();

	public abstract String getBookMarkPercent();

	public abstract void handleOnClick(View v);

	public abstract void onLongclick(MotionEvent event);

	public abstract void ondoubletap();

	public abstract boolean onSwipeLeft(View view);

	public abstract boolean onSwipeRight(View view);

	public abstract boolean onSwipeUp(View view);

	public abstract boolean onSwipeDown(View view);

	public abstract boolean onScrolling(int distanceX, int distanceY);

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		ondoubletap();
		// Returning true tells the gesture detector the double tap was consumed.
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		// Returning false leaves the double-tap event sequence unhandled here; only the confirmed
		// double tap above is acted on.
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Single taps are left to other handlers.
		return false;
	}
}
