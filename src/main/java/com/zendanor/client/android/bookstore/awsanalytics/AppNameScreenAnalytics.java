/*
 * Builds analytics events for screen opens, app close, clicks, menu taps and book taps, and hands
 * each one to the event client of the AWSEvents mobile analytics manager. Every event method skips
 * all work when that manager is null. Otherwise it creates an event named by the caller, tags it
 * with a screenName attribute, and adds common, display, book or caller-supplied attributes before
 * recording it. Most of them also fill a TouchScreen with the screen size, gesture type and
 * orientation, and attach a touch listener that writes later touch coordinates into it. The
 * activity given to the constructor supplies the display, configuration and view lookups, and the
 * service client supplies the signed-up flag. Session pause and resume are passed straight through
 * to AWSEvents.
 */
package com.zendanor.client.android.bookstore.awsanalytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.TouchScreen;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.util.HashMap;
import java.util.Set;

public class AppNameScreenAnalytics {
    private static final String TAG = "ContentValues";
    /**
     * Supplies the window manager, configuration and findViewById lookups for the touch-based
     * events, and is the context handed to AWSEvents.getInstance and addDisplayAttributes.
     */
    private Activity activity;
    /**
     * Obtained once in the constructor; its isSignedUp result is the flag several click methods
     * pass to addCommonAttribute.
     */
    private ServiceClient client;
    /**
     * First set by the constructor. ClickEvents, ClickEventWithAttr, navigationDrawerClickEvent
     * and both menuItemClickEvent methods overwrite it with AWSEvents.getInstance(activity). The
     * catalog and bookshelf methods use a local of the same name and leave it unchanged. appClosed
     * and isNull read it as it stands.
     */
    private AWSEvents awsEvents;

    /**
     * To initiate the Event Constructor with the params
     *
     * @param awsEvents
     * @param activity
     */
    public AppNameScreenAnalytics(AWSEvents awsEvents, Activity activity) {
        this.awsEvents = awsEvents;
        this.activity = activity;
        // The client is looked up once here, so every later signed-up check in this object goes
        // through this one instance.
        this.client = BookstoreClient.getInstance(activity);
    }

    /**
     * To trigger the AWS Click Events with the params
     *
     * @param ScreenName
     * @param eventname
     * @param view
     */
    public void ClickEvents(final String ScreenName, String eventname, View view) {
        // Replaces the field with the instance getInstance returns, so the checks below use that
        // rather than the one given to the constructor.
        awsEvents = AWSEvents.getInstance(activity);
        // A fresh TouchScreen for each call; the anonymous touch listener below captures it, which
        // is why it is final.
        final TouchScreen touchScreen = new TouchScreen();
        Log.i(TAG, "Events------ ScreenName " + ScreenName);
        Log.i(TAG, "Events------ eventname " + eventname);
        // With no analytics manager the method stops after the two log lines: no event is created
        // and no listener is attached.
        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent event = awsEvents
                    .getMobileAnalyticsManager()
                    .getEventClient()
                    .createEvent(eventname)
                    .withAttribute("screenName", ScreenName);
            // The Boolean is the service client's signed-up state: TRUE when isSignedUp returns
            // true, FALSE otherwise.
            awsEvents.addCommonAttribute(event, client.isSignedUp() ? Boolean.TRUE : Boolean.FALSE);
            touchScreen.setScreenName(ScreenName);
            // Display.getSize writes the display size in pixels into the Point; a 1080 by 1920
            // result is stored as the strings "1080" and "1920".
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            touchScreen.setScreenWidth(width + "");
            touchScreen.setScreenHeight(height + "");
            touchScreen.setGestureType("Touch");
            // A listener is attached only when a view is given, and it replaces any touch listener
            // the view already had. Each later touch writes its view-relative X and Y, as strings,
            // into this call's TouchScreen. Returning false leaves the touch unconsumed, so the
            // view's own click handling still runs.
            if(null != view) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchScreen.setTouchX(event.getX() + "");
                        touchScreen.setTouchY(event.getY() + "");
                        Log.i(TAG, "Events------ setOnTouchListener :3549 " + event.getX() + " " + event.getY());
                        return false;
                    }
                });
            }
            // Only ORIENTATION_LANDSCAPE maps to "landscape"; portrait, square or undefined
            // orientations are all reported as "portrait".
            touchScreen.setDisplayOrientation((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape"
                    : "portrait"));
            // The TouchScreen is attached only after its screen name, size, gesture type and
            // orientation are set.
            awsEvents.addTouchScreenEvents(event, touchScreen);
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
        }
    }

    /**
     * To trigger the AWS Click Events with the params
     *
     * @param ScreenName
     * @param eventname
     */
    public void ClickEventWithAttr(final String ScreenName, String eventname, HashMap<String, String> attrMap) {
        awsEvents = AWSEvents.getInstance(activity);
        final TouchScreen touchScreen = new TouchScreen();
        Log.i(TAG, "Events------ ScreenName " + ScreenName);
        Log.i(TAG, "Events------ eventname " + eventname);
        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent event = awsEvents
                    .getMobileAnalyticsManager()
                    .getEventClient()
                    .createEvent(eventname)
                    .withAttribute("screenName", ScreenName);
            awsEvents.addCommonAttribute(event, client.isSignedUp() ? Boolean.TRUE : Boolean.FALSE);

            // A null map adds nothing. Otherwise each key becomes a string attribute, except
            // totalSearchResults.
            if (attrMap != null) {
                Set<String> keys = attrMap.keySet();
                for (String key : keys) {
                    // totalSearchResults is recorded as a numeric metric instead of an attribute,
                    // so "42" becomes 42.0. If the value is not a number, or is null, parseDouble
                    // throws. The exception is caught, its stack trace is printed, that key is
                    // left out of the event, and the loop goes on with the remaining keys.
                    if (key.equals("totalSearchResults")) {
                        try {
                            double resultCount = Double.parseDouble(attrMap.get(key));
                            event.withMetric(key, resultCount);
                            Log.i(TAG,"Events------ withMetric "+resultCount);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        event.addAttribute(key, attrMap.get(key));
                    }
                }
            }
            awsEvents.addDisplayAttributes(event, activity);
            // The gesture argument is the four-letter string "null", not a null reference.
            awsEvents.addGestureAttributes(event, "null");
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
        }
    }

    /**
     * Returns true when the awsEvents field holds an instance and false when it is null.
     */
    public boolean isNull() {
        return (awsEvents == null) ? false : true;
    }

    /**
     * Setting the Resume Mobile Analytics Session
     *
     * @param context
     */
    public void resumeMobileAnalyticsSession(Context context) {
        // Works on the instance returned for the given context and neither reads nor changes the
        // awsEvents field.
        AWSEvents.getInstance(context).resumeMobileAnalyticsSession();
    }

    /**
     * Setting the PauseMobileAnalyticsSession
     *
     * @param context
     */
    public void pauseMobileAnalyticsSession(Context context) {
        // Like resume, goes through getInstance for the given context rather than the awsEvents
        // field.
        AWSEvents.getInstance(context).pauseMobileAnalyticsSession();
    }

    /**
     * To trigger the AWS App close Events
     *
     * @param ScreenName
     * @param eventname
     */
    public void appClosed(String ScreenName, String eventname) {
        // Reads the awsEvents field as last stored, without calling getInstance first, so it
        // relies on the constructor or an earlier refreshing method having set it.
        if (awsEvents.getMobileAnalyticsManager() != null) {
            try {
                AnalyticsEvent event = awsEvents
                        .getMobileAnalyticsManager()
                        .getEventClient()
                        .createEvent(eventname)
                        .withAttribute("screenName", ScreenName);
                // Uses the one-argument addCommonAttribute, so no signed-up flag is passed, unlike
                // the click methods. No TouchScreen or gesture data is added.
                awsEvents.addCommonAttribute(event);
                awsEvents.addDisplayAttributes(event, activity);
                awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
                Log.d("AWS", "eventname=" + eventname + " screenname = " + ScreenName);
            } catch (
                    InitializationException ex
                    ) {
                // An InitializationException from any call in the try is logged under the
                // activity's class name, and the method returns normally instead of throwing.
                Log.e(activity.getClass().getName(),
                        "Failed to initialize Amazon Mobile Analytics", ex);
            }
        }
    }

    /**
     * To trigger the AWS App Start/ Screen open Events
     *
     * @param ScreenName
     * @param eventname
     */
    public void appOpen(String ScreenName, String eventname, AWSEvents mobileEvents, Context context) {
        // Works only from its parameters, not from this object's fields, so callers can pass any
        // AWSEvents and Context. A null mobileEvents or a null manager skips the event silently.
        if (null != mobileEvents) {
            if (mobileEvents.getMobileAnalyticsManager() != null) {
                try {
                    AnalyticsEvent event = mobileEvents
                            .getMobileAnalyticsManager()
                            .getEventClient()
                            .createEvent(eventname)
                            .withAttribute("screenName", ScreenName);
                    mobileEvents.addCommonAttribute(event);
                    mobileEvents.addDisplayAttributes(event, context);
                    // As in ClickEventWithAttr, the gesture argument is the literal string "null".
                    mobileEvents.addGestureAttributes(event, "null");
                    mobileEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
                    Log.d("AWS", "eventname=" + eventname + " screenname = " + ScreenName);
                } catch (
                        InitializationException ex
                        ) {
                    // The log tag is the class name of the context passed in, not of this object's
                    // activity.
                    Log.e(context.getClass().getName(),
                            "Failed to initialize Amazon Mobile Analytics", ex);
                }
            }
        }
    }

    /**
     * To trigger the AWS Click Events for Navigation Drawer
     *
     * @param ScreenName
     * @param eventname
     * @param item
     */
    public void navigationDrawerClickEvent(final String ScreenName, String eventname, MenuItem item) {
        awsEvents = AWSEvents.getInstance(activity);
        // Looks in the activity's view hierarchy for a view whose id equals the menu item's id. If
        // none matches, findViewById returns null, no touch listener is attached, and the event is
        // still recorded.
        final View view = activity.findViewById(item.getItemId());
        Log.i(TAG, "Events------ ScreenName " + ScreenName);
        Log.i(TAG, "Events------ eventname " + eventname);
        final TouchScreen touchScreen = new TouchScreen();
        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent event = awsEvents
                    .getMobileAnalyticsManager()
                    .getEventClient()
                    .createEvent(eventname)
                    .withAttribute("screenName", ScreenName);
            // Same signed-up flag as ClickEvents; the rest of this method builds the TouchScreen
            // exactly as ClickEvents does.
            awsEvents.addCommonAttribute(event, client.isSignedUp() ? Boolean.TRUE : Boolean.FALSE);
            touchScreen.setScreenName(ScreenName);
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            touchScreen.setScreenWidth(width + "");
            touchScreen.setScreenHeight(height + "");
            touchScreen.setGestureType("Touch");
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchScreen.setTouchX(event.getX() + "");
                        touchScreen.setTouchY(event.getY() + "");
                        Log.i(TAG, "Events------ setOnTouchListener :3549 " + event.getX() + " " + event.getY());
                        return false;
                    }
                });
            }
            touchScreen.setDisplayOrientation((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape"
                    : "portrait"));
            awsEvents.addTouchScreenEvents(event, touchScreen);
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
        }
    }

    /**
     * To trigger the AWS Click Events for Navigation Menu Item
     *
     * @param ScreenName
     * @param eventname
     * @param item
     */
    public void menuItemClickEvent(final String ScreenName, String eventname, MenuItem item) {
        awsEvents = AWSEvents.getInstance(activity);
        // Builds the same event as navigationDrawerClickEvent, step for step, including the
        // menu-item-id view lookup.
        final View view = activity.findViewById(item.getItemId());
        final TouchScreen touchScreen = new TouchScreen();
        Log.i(TAG, "Events------ ScreenName " + ScreenName);
        Log.i(TAG, "Events------ eventname " + eventname);
        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent event = awsEvents
                    .getMobileAnalyticsManager()
                    .getEventClient()
                    .createEvent(eventname)
                    .withAttribute("screenName", ScreenName);
            awsEvents.addCommonAttribute(event, client.isSignedUp() ? Boolean.TRUE : Boolean.FALSE);
            touchScreen.setScreenName(ScreenName);
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            touchScreen.setScreenWidth(width + "");
            touchScreen.setScreenHeight(height + "");
            touchScreen.setGestureType("Touch");
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchScreen.setTouchX(event.getX() + "");
                        touchScreen.setTouchY(event.getY() + "");
                        Log.i(TAG, "Events------ setOnTouchListener :3549 " + event.getX() + " " + event.getY());
                        return false;
                    }
                });
            }
            touchScreen.setDisplayOrientation((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape"
                    : "portrait"));
            awsEvents.addTouchScreenEvents(event, touchScreen);
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
        }
    }

    /**
     * To trigger the AWS Click Events for Navigation Menu Item
     *
     * @param ScreenName
     * @param eventname
     * @param item
     */
    public void menuItemClickEventWithAttr(final String ScreenName, String eventname, MenuItem item, HashMap<String, String> attrMap) {
        awsEvents = AWSEvents.getInstance(activity);
        final View view = activity.findViewById(item.getItemId());
        final TouchScreen touchScreen = new TouchScreen();
        Log.i(TAG, "Events------ ScreenName " + ScreenName);
        Log.i(TAG, "Events------ eventname " + eventname);
        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent event = awsEvents
                    .getMobileAnalyticsManager()
                    .getEventClient()
                    .createEvent(eventname)
                    .withAttribute("screenName", ScreenName);
            // Always passes FALSE to addCommonAttribute, whatever the client's signed-up state is,
            // unlike menuItemClickEvent.
            awsEvents.addCommonAttribute(event, Boolean.FALSE);

            // Every entry of a non-null map becomes a string attribute. Here totalSearchResults
            // gets no metric handling.
            if (attrMap != null) {
                Set<String> keys = attrMap.keySet();
                for (String key : keys) {
                    event.addAttribute(key, attrMap.get(key));
                }
            }
            touchScreen.setScreenName(ScreenName);
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            touchScreen.setScreenWidth(width + "");
            touchScreen.setScreenHeight(height + "");
            touchScreen.setGestureType("Touch");
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchScreen.setTouchX(event.getX() + "");
                        touchScreen.setTouchY(event.getY() + "");
                        Log.i(TAG, "Events------ setOnTouchListener :3549 " + event.getX() + " " + event.getY());
                        return false;
                    }
                });
            }
            touchScreen.setDisplayOrientation((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape"
                    : "portrait"));
            awsEvents.addTouchScreenEvents(event, touchScreen);
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
        }
    }


    /**
     * Catalog book title click events.
     *
     * @param ScreenName
     * @param eventname
     * @param view
     */
    public void catalogBookClickEvent(final String ScreenName, String eventname, View view, CatalogItem item) {
        // A local AWSEvents shadows the field, so the field keeps its previous value after this
        // call.
        AWSEvents awsEvents = AWSEvents.getInstance(activity);
        final TouchScreen touchScreen = new TouchScreen();
        Log.i(TAG, "Events------ ScreenName " + ScreenName);
        Log.i(TAG, "Events------ eventname " + eventname);
        if (awsEvents.getMobileAnalyticsManager() != null) {
            // The item's id is stored on the AWSEvents instance before the event is created, and
            // addBookId also attaches it to this event. The item must be non-null, because its
            // getters are called without a check.
            awsEvents.setBookId(item.getId());
            AnalyticsEvent event = awsEvents
                    .getMobileAnalyticsManager()
                    .getEventClient()
                    .createEvent(eventname)
                    .withAttribute("screenName", ScreenName);
            awsEvents.addBookId(event, item.getId());
            awsEvents.addDisplayAttributes(event, activity);
            // The file format attribute comes from the catalog item's own format value.
            awsEvents.addFileFormat(event, item.getFormat());
            touchScreen.setScreenName(ScreenName);
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            touchScreen.setScreenWidth(width + "");
            touchScreen.setScreenHeight(height + "");
            touchScreen.setGestureType("Touch");

            // The signed-up flag is added after the book, display and format attributes but before
            // the TouchScreen, which is attached last.
            awsEvents.addCommonAttribute(event, client.isSignedUp() ? Boolean.TRUE : Boolean.FALSE);


            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchScreen.setTouchX(event.getX() + "");
                        touchScreen.setTouchY(event.getY() + "");
                        Log.i(TAG, "Events------ setOnTouchListener :3549 " + event.getX() + " " + event.getY());
                        return false;
                    }
                });
            }
            touchScreen.setDisplayOrientation((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape"
                    : "portrait"));
            awsEvents.addTouchScreenEvents(event, touchScreen);
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
        }
    }

    /**
     * catalogBook click Events for MenuClick
     *
     * @param ScreenName
     * @param eventname
     * @param item
     */
    public void catalogBookMenuClickEvent(final String ScreenName, String eventname, MenuItem item, CatalogItem catalogItem, HashMap<String, String> attrMap) {
        AWSEvents awsEvents = AWSEvents.getInstance(activity);
        final TouchScreen touchScreen = new TouchScreen();
        // The menu item is resolved to a view by its id, as in the menu methods above; a missing
        // view only skips the listener.
        final View view = activity.findViewById(item.getItemId());
        Log.i(TAG, "Events------ ScreenName " + ScreenName);
        Log.i(TAG, "Events------ eventname " + eventname);
        if (awsEvents.getMobileAnalyticsManager() != null) {
            awsEvents.setBookId(catalogItem.getId());
            AnalyticsEvent event = awsEvents
                    .getMobileAnalyticsManager()
                    .getEventClient()
                    .createEvent(eventname)
                    .withAttribute("screenName", ScreenName);
            awsEvents.addBookId(event, catalogItem.getId());
            // This is the only book method that also calls addGestureAttributes, passing the
            // string "null" alongside the TouchScreen gesture.
            awsEvents.addGestureAttributes(event, "null");
            awsEvents.addDisplayAttributes(event, activity);
            awsEvents.addFileFormat(event, catalogItem.getFormat());
            // Caller attributes are added after the book id, display and format attributes, and
            // every value is kept as a string.
            if (attrMap != null) {
                Set<String> keys = attrMap.keySet();
                for (String key : keys) {
                    event.addAttribute(key, attrMap.get(key));
                }
            }
            touchScreen.setScreenName(ScreenName);
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            touchScreen.setScreenWidth(width + "");
            touchScreen.setScreenHeight(height + "");
            // The TouchScreen gesture is "LongPress" here, where the plain click methods use
            // "Touch".
            touchScreen.setGestureType("LongPress");
            awsEvents.addCommonAttribute(event, client.isSignedUp() ? Boolean.TRUE : Boolean.FALSE);
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchScreen.setTouchX(event.getX() + "");
                        touchScreen.setTouchY(event.getY() + "");
                        Log.i(TAG, "Events------ setOnTouchListener :3549 " + event.getX() + " " + event.getY());
                        return false;
                    }
                });
            }
            touchScreen.setDisplayOrientation((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape"
                    : "portrait"));
            awsEvents.addTouchScreenEvents(event, touchScreen);
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
        }
    }

    /**
     * bookshelfBook click Events for MenuClick
     *
     * @param ScreenName
     * @param eventname
     * @param item
     */
    public void bookshelfBookMenuClickEvent(final String ScreenName, String eventname, MenuItem item, ShelfItem shelfItem, HashMap<String, String> attrMap) {
        AWSEvents awsEvents = AWSEvents.getInstance(activity);
        final TouchScreen touchScreen = new TouchScreen();
        final View view = activity.findViewById(item.getItemId());
        Log.i(TAG, "Events------ ScreenName " + ScreenName);
        Log.i(TAG, "Events------ eventname " + eventname);
        if (awsEvents.getMobileAnalyticsManager() != null) {
            // The shelf item's id goes onto the AWSEvents instance and onto the event, as in the
            // catalog methods. shelfItem must be non-null.
            awsEvents.setBookId(shelfItem.getId());
            AnalyticsEvent event = awsEvents
                    .getMobileAnalyticsManager()
                    .getEventClient()
                    .createEvent(eventname)
                    .withAttribute("screenName", ScreenName);
            awsEvents.addBookId(event, shelfItem.getId());
            awsEvents.addDisplayAttributes(event, activity);
            awsEvents.addFileFormat(event, shelfItem.getFormat());
            if (attrMap != null) {
                Set<String> keys = attrMap.keySet();
                for (String key : keys) {
                    event.addAttribute(key, attrMap.get(key));
                }
            }
            touchScreen.setScreenName(ScreenName);
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            touchScreen.setScreenWidth(width + "");
            touchScreen.setScreenHeight(height + "");
            // Also reported as "LongPress", matching catalogBookMenuClickEvent.
            touchScreen.setGestureType("LongPress");
            // Always passes TRUE to addCommonAttribute, whatever the client's signed-up state is.
            awsEvents.addCommonAttribute(event, Boolean.TRUE);
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchScreen.setTouchX(event.getX() + "");
                        touchScreen.setTouchY(event.getY() + "");
                        Log.i(TAG, "Events------ setOnTouchListener :3549 " + event.getX() + " " + event.getY());
                        return false;
                    }
                });
            }
            touchScreen.setDisplayOrientation((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape"
                    : "portrait"));
            awsEvents.addTouchScreenEvents(event, touchScreen);
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
        }
    }

    /**
     * To trigger the AWS Click Events with the params
     *
     * @param ScreenName
     * @param eventname
     */
    public void bookshelfBookClickEvent(final String ScreenName, String eventname, View view, ShelfItem shelfItem) {
        AWSEvents awsEvents = AWSEvents.getInstance(activity);
        final TouchScreen touchScreen = new TouchScreen();
        Log.i(TAG, "Events------ ScreenName " + ScreenName);
        Log.i(TAG, "Events------ eventname " + eventname);
        if (awsEvents.getMobileAnalyticsManager() != null) {
            // The shelf item's id is stored on the AWSEvents instance before the event exists,
            // then attached to the event by addBookId.
            awsEvents.setBookId(shelfItem.getId());
            AnalyticsEvent event = awsEvents
                    .getMobileAnalyticsManager()
                    .getEventClient()
                    .createEvent(eventname)
                    .withAttribute("screenName", ScreenName);
            awsEvents.addBookId(event, shelfItem.getId());
            awsEvents.addDisplayAttributes(event, activity);
            awsEvents.addFileFormat(event, shelfItem.getFormat());
            touchScreen.setScreenName(ScreenName);
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            touchScreen.setScreenWidth(width + "");
            touchScreen.setScreenHeight(height + "");
            touchScreen.setGestureType("Touch");
            // The flag depends on the shelf item's book type, not on the client. Type 13 or 16
            // gives FALSE and any other type gives TRUE, so type 13 yields FALSE and type 2 yields
            // TRUE.
            awsEvents.addCommonAttribute(event, (shelfItem.getBookType() == 13 || shelfItem.getBookType() == 16) ? Boolean.FALSE : Boolean.TRUE);
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchScreen.setTouchX(event.getX() + "");
                        touchScreen.setTouchY(event.getY() + "");
                        Log.i(TAG, "Events------ setOnTouchListener :3549 " + event.getX() + " " + event.getY());
                        return false;
                    }
                });
            }
            // Orientation is read from the activity's current configuration when the event is
            // built, not when a later touch arrives.
            touchScreen.setDisplayOrientation((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape"
                    : "portrait"));
            // The TouchScreen is attached before recordEvent. The listener above changes only this
            // call's TouchScreen object when later touches arrive.
            awsEvents.addTouchScreenEvents(event, touchScreen);
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);

        }
    }

}
