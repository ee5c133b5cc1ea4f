package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the AWS Mobile Analytics SDK's event client: creates events and records them in a
 * local list (the service is retired; nothing is sent over the network).
 */
public class EventClient {

    private final List<AnalyticsEvent> recorded = Collections.synchronizedList(new ArrayList<AnalyticsEvent>());

    public AnalyticsEvent createEvent(String eventType) {
        if (eventType == null || eventType.isEmpty()) {
            throw new IllegalArgumentException("event type is empty");
        }
        return new AnalyticsEvent(eventType);
    }

    public void recordEvent(AnalyticsEvent event) {
        recorded.add(event);
        Log.d("MobileAnalytics", "recorded " + event);
    }

    /** The events recorded so far, oldest first. */
    public List<AnalyticsEvent> getRecordedEvents() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }
}
