package com.zendanor.client.platform.api.task;

/**
 * A request to the platform failed; wraps the exception the worker stored.
 */
public class PlatformException extends Exception {

	public PlatformException(Exception cause) {
		super(cause);
	}
}
