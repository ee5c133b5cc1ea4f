package com.amazonaws.mobileconnectors.amazonmobileanalytics;

/**
 * Stand-in for the AWS Mobile Analytics SDK's start-up failure (unchecked, as its callers catch
 * it where nothing declares it).
 */
public class InitializationException extends RuntimeException {

    public InitializationException(String message) {
        super(message);
    }
}
