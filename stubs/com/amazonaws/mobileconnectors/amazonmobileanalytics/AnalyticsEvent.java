package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the AWS Mobile Analytics SDK's event (the service is retired and no build is
 * served): an event type with text attributes and numeric metrics, kept in memory.
 */
public class AnalyticsEvent {

    private final String eventType;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final Map<String, Double> metrics = new LinkedHashMap<>();

    AnalyticsEvent(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }

    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public AnalyticsEvent withAttribute(String name, String value) {
        addAttribute(name, value);
        return this;
    }

    public void addMetric(String name, double value) {
        metrics.put(name, value);
    }

    public AnalyticsEvent withMetric(String name, double value) {
        addMetric(name, value);
        return this;
    }

    @Override
    public String toString() {
        return eventType + " " + attributes + " " + metrics;
    }
}
