package com.zendanor.android.commons.task;

/**
 * The one monitor that the download and entitlement threads hold while they write a bookshelf row.
 */
public class ThreadLock {

	private static final Object LOCK = new Object();

	public static Object getLock() {
		return LOCK;
	}
}
