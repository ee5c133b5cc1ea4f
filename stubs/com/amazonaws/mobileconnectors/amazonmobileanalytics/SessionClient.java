package com.amazonaws.mobileconnectors.amazonmobileanalytics;

/**
 * Stand-in for the AWS Mobile Analytics SDK's session client: a session runs between
 * resumeSession and pauseSession, and each change is recorded as an event.
 */
public class SessionClient {

    private final EventClient eventClient;
    private boolean paused = true;

    SessionClient(EventClient eventClient) {
        this.eventClient = eventClient;
    }

    public synchronized void pauseSession() {
        if (!paused) {
            paused = true;
            eventClient.recordEvent(eventClient.createEvent("_session.pause"));
        }
    }

    public synchronized void resumeSession() {
        if (paused) {
            paused = false;
            eventClient.recordEvent(eventClient.createEvent("_session.resume"));
        }
    }
}
