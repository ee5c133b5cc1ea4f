package com.zendanor.client.platform.api.task;

/**
 * Receives the progress codes of a PostRequest or GetRequest, with whatever the step hands on.
 */
public interface TaskListener {

	void taskStatus(int status, Object param);
}
