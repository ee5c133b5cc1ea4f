/*
 * Builds and records analytics events for reader screens through an AWSEvents helper: each public
 * method creates a named event with a screenName attribute, adds the common attributes and any
 * caller-supplied ones, and hands it to the mobile analytics event client. bookopen and bookclose
 * also set the book-open flag on AWSEvents. The touch variants attach a TouchScreen record holding
 * screen size, gesture type and orientation, and register a touch listener that writes coordinates
 * into that same record. The awsEvents field starts as the constructor argument, but most methods
 * replace it with AWSEvents.getInstance(activity), so later bookopen, bookclose and two-argument
 * clickEvents calls use whichever instance was stored last.
 */
package com.zendanor.client.android.bookstore.reader.awsanalytics;

import static android.content.ContentValues.TAG;

import android.app.Activity;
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
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.util.HashMap;

public class AppnameReaderAnalytics
{
    AWSEvents awsEvents;
    /**
     * Supplies the display size, orientation and menu item views, and is the context passed to
     * AWSEvents.getInstance.
     */
    Activity activity;

    public AppnameReaderAnalytics(AWSEvents awsEvents, Activity activity)
    {
        this.awsEvents = awsEvents;
        this.activity = activity;
    }

    /**
     * Records bookClose only when both awsEvents and its analytics manager exist; the book-open
     * flag is cleared inside that same branch, so it stays set when no manager is available.
     */
    public void bookclose(String screenName)
    {
        if(awsEvents!=null)
        {
            if (awsEvents.getMobileAnalyticsManager() != null)
            {
                AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent("bookClose")
                        .withAttribute("screenName", screenName);
                awsEvents.addCommonAttribute(event, true);
                awsEvents.setBookOpen(false);
                awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);

            }
        }
    }
    public void bookopen(String screenName, ShelfItem item, double bookopenTime)
    {
        // The book-open flag and book id are stored before the analytics manager is checked, so
        // they are set even when no bookOpen event is recorded.
        awsEvents.setBookOpen(true);
        awsEvents.setBookId(item.getId());
        Log.e("Reader","Reader analytics screen name "+screenName);
        if (awsEvents != null)
        {
            if (awsEvents.getMobileAnalyticsManager() != null)
            {


                try {
                    // The open time is attached as a numeric metric, while screenName goes in as a
                    // text attribute.
                    AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent("bookOpen").
                            withAttribute("screenName", screenName).withMetric("bookOpenTime", bookopenTime);

                    awsEvents.addFileFormat(event, item.getFormat());
                    // The gesture attribute receives the literal text "null", not a null
                    // reference.
                    awsEvents.addGestureAttributes(event, "null");
                    awsEvents.addDisplayAttributes(event, activity);

                    awsEvents.addCommonAttribute(event, true);
                    awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
                    Log.d("AWS","bookOpen");
                } catch (InitializationException e) {
                    Log.e(this.getClass().getName(), "Failed to initialize Amazon Mobile Analytics", e);
                }

            }
        }
    }
    /**
     * Records a plain event carrying only screenName and the common attributes, using the
     * awsEvents instance already held rather than fetching a fresh one.
     */
    public void clickEvents(String screenName,String eventName)
    {

        if(awsEvents.getMobileAnalyticsManager() != null)
        {
            Log.d("CHECK","---"+awsEvents.getMobileAnalyticsManager());
            final AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventName)
                    .withAttribute("screenName", screenName);
            awsEvents.addCommonAttribute(event, true);
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);

        }
    }


    /**
     * Records eventName with screenName, the common attributes, each custom attribute and a
     * TouchScreen record; when a view is given, it receives a touch listener that fills that
     * record's coordinates.
     */
    public void clickEvents(String screenName, String eventName, View view, HashMap<String, String> customAttributes)
    {
        awsEvents = AWSEvents.getInstance(activity);
        final TouchScreen touchScreen=new TouchScreen();
        Log.i(TAG, "Events------ ScreenName " + screenName);
        Log.i(TAG, "Events------ eventname " + eventName);
        if (awsEvents.getMobileAnalyticsManager() != null)
        {
            final AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventName)
                    .withAttribute("screenName", screenName);
            awsEvents.addCommonAttribute(event, true);
            // A null map adds no custom attributes; otherwise each key and its value become one
            // attribute on the event.
            if (customAttributes != null) {
                for (String key : customAttributes.keySet()) {
                    String value = customAttributes.get(key);
                    event.addAttribute(key, value);
                }
            }


            touchScreen.setScreenName(screenName);
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            // getSize fills the point with the display size in pixels; a 1080 by 1920 display
            // becomes width "1080" and height "1920" as strings.
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            touchScreen.setScreenWidth(""+width);
            touchScreen.setScreenHeight(""+height);
            touchScreen.setGestureType("Touch");

            if (view != null)
            {
                // setOnTouchListener replaces any listener the view already had, and returning
                // false leaves the touch unconsumed so the view's own click and touch handling
                // still runs. Coordinates are written into touchScreen only when later touches
                // arrive, measured relative to the view's own bounds.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        touchScreen.setTouchX(""+motionEvent.getX());
                        touchScreen.setTouchY(""+motionEvent.getY());
                        Log.i(TAG, "Events------ setOnTouchListener :3549 " + motionEvent.getX() + " " + motionEvent.getY());
                        return false;
                    }
                });
            }

            // Only ORIENTATION_LANDSCAPE maps to "landscape"; every other value, including
            // undefined, is reported as "portrait".
            touchScreen.setDisplayOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE?"landscape":"portrait");
            awsEvents.addTouchScreenEvents(event,touchScreen);
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);

        }
    }
    /**
     * Same flow as the touch-tracking clickEvents, except that the view is looked up in the
     * activity by the menu item's id.
     */
    public void epubBookmarkClickEvent(String screenName,String eventName,MenuItem menuItem,HashMap<String, String> customAttributes)
    {
        awsEvents = AWSEvents.getInstance(activity);
        // findViewById returns null when no view with the menu item's id is in the activity's
        // layout, and then no touch listener is attached.
        View menuItemView = activity.findViewById(menuItem.getItemId());
        final TouchScreen touchScreen=new TouchScreen();

        Log.i(TAG, "Events------ ScreenName " + screenName);
        Log.i(TAG, "Events------ eventname " + eventName);
        if(awsEvents.getMobileAnalyticsManager() != null)
        {
            final AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventName)
                    .withAttribute("screenName", screenName);
            // Here the custom attributes are added before the common ones.
            if (customAttributes != null) {
                for (String key : customAttributes.keySet()) {
                    String value = customAttributes.get(key);
                    event.addAttribute(key, value);
                }
            }
            awsEvents.addCommonAttribute(event, true);

            touchScreen.setScreenName(screenName);
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            touchScreen.setScreenWidth(""+width);
            touchScreen.setScreenHeight(""+height);
            touchScreen.setGestureType("Touch");

            if (menuItemView != null)
            {
                menuItemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        touchScreen.setTouchX(""+motionEvent.getX());
                        touchScreen.setTouchY(""+motionEvent.getY());
                        Log.i(TAG, "Events------ setOnTouchListener :3549 " + motionEvent.getX() + " " + motionEvent.getY());
                        return false;
                    }
                });
            }

            touchScreen.setDisplayOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE?"landscape":"portrait");
            awsEvents.addTouchScreenEvents(event,touchScreen);
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
        }

    }
    /**
     * Like epubBookmarkClickEvent without custom attributes: the event carries screenName, the
     * common attributes and the TouchScreen record only.
     */
    public void menuItemClickEvent(String screenName,String eventName,MenuItem menuItem)
    {
        awsEvents = AWSEvents.getInstance(activity);
        View menuItemView = activity.findViewById(menuItem.getItemId());
        final TouchScreen touchScreen=new TouchScreen();

        Log.i(TAG, "Events------ ScreenName " + screenName);
        Log.i(TAG, "Events------ eventname " + eventName);
        if(awsEvents.getMobileAnalyticsManager() != null)
        {
            final AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventName)
                    .withAttribute("screenName", screenName);
            awsEvents.addCommonAttribute(event, true);

            touchScreen.setScreenName(screenName);
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            touchScreen.setScreenWidth(""+width);
            touchScreen.setScreenHeight(""+height);
            touchScreen.setGestureType("Touch");

            if (menuItemView != null)
            {
                menuItemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        touchScreen.setTouchX(""+motionEvent.getX());
                        touchScreen.setTouchY(""+motionEvent.getY());
                        Log.i(TAG, "Events------ setOnTouchListener :3549 " + motionEvent.getX() + " " + motionEvent.getY());
                        return false;
                    }
                });
            }

            touchScreen.setDisplayOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE?"landscape":"portrait");
            awsEvents.addTouchScreenEvents(event,touchScreen);
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
        }

    }
    /**
     * Same as menuItemClickEvent plus custom attributes, which are added after the common ones.
     */
    public void menuItemClickEventWithAttr(String screenName, String eventName, MenuItem menuItem, HashMap<String, String> customAttributes)
    {

        awsEvents = AWSEvents.getInstance(activity);
        View menuItemView = activity.findViewById(menuItem.getItemId());
        final TouchScreen touchScreen=new TouchScreen();

        Log.i(TAG, "Events------ ScreenName " + screenName);
        Log.i(TAG, "Events------ eventname " + eventName);
        if(awsEvents.getMobileAnalyticsManager() != null)
        {
            final AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventName)
                    .withAttribute("screenName", screenName);
            awsEvents.addCommonAttribute(event, true);
            if (customAttributes != null) {
                for (String key : customAttributes.keySet()) {
                    String value = customAttributes.get(key);
                    event.addAttribute(key, value);
                }
            }

            touchScreen.setScreenName(screenName);
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            touchScreen.setScreenWidth(""+width);
            touchScreen.setScreenHeight(""+height);
            touchScreen.setGestureType("Touch");

            if (menuItemView != null)
            {
                menuItemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        touchScreen.setTouchX(""+motionEvent.getX());
                        touchScreen.setTouchY(""+motionEvent.getY());
                        Log.i(TAG, "Events------ setOnTouchListener :3549 " + motionEvent.getX() + " " + motionEvent.getY());
                        return false;
                    }
                });
            }

            touchScreen.setDisplayOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE?"landscape":"portrait");
            awsEvents.addTouchScreenEvents(event,touchScreen);
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
        }


    }
    /**
     * Records an event with no touch data, carrying screenName, then the custom attributes, then
     * the common attributes, using a freshly fetched AWSEvents instance.
     */
    public void normalEvents(String screenName,String eventName,HashMap<String, String> customAttributes)
    {
        awsEvents = AWSEvents.getInstance(activity);
        if(awsEvents.getMobileAnalyticsManager() != null)
        {
            Log.d("CHECK","---"+awsEvents.getMobileAnalyticsManager());
            final AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventName)
                    .withAttribute("screenName", screenName);
            if (customAttributes != null) {
                for (String key : customAttributes.keySet()) {
                    String value = customAttributes.get(key);
                    event.addAttribute(key, value);
                }
            }
            awsEvents.addCommonAttribute(event, true);
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);

        }
    }

}
