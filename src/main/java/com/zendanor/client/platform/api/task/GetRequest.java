/*
 * Runs one HTTP GET on a worker thread named "N/w Thread" while the calling thread blocks, then
 * returns the response body or throws PlatformException. execute starts the worker, which calls
 * executeGetRequest with a wrapping listener that stores each progress code in status before
 * passing it to the caller's listener under lock. The worker sets done and notifies through lock,
 * and the caller waits until done is true. Status 8 after the wait means success, and any other
 * status rethrows the stored exception.
 */
package com.zendanor.client.platform.api.task;

import android.util.Log;

import com.zendanor.android.commons.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpResponseException;

public class GetRequest {
	private static final String TAG = PostRequest.class.getSimpleName();
	private static final String CONTENTTYPE_JSON = "application/json";

	private String host;
	private String requestKey;

	private int status;
	private Exception exception;
	private TaskListener listener;
	private ByteArrayOutputStream result;
	/**
	 * Guards done and the hand-off between worker and caller, and the caller's listener is also
	 * invoked while holding it.
	 */
	private Object lock;
	private boolean done;

	public GetRequest(String host, String requestKey, TaskListener listener) {
		this.host = host;
		this.requestKey = requestKey;
		this.listener = listener;
		this.lock = new Object();
	}

	public ByteArrayOutputStream execute() throws PlatformException {

		Thread th = new Thread(new Runnable() {
			public void run() {
				try {

					if (Logger.isDebugLevel()) {
						Log.i(TAG, "GetRequest------ Host :" + host);
						// The request key itself is never logged: a non-empty key shows as "****"
						// and an empty one as an empty string.
						Log.i(TAG, "GettRequest------ Data :" + (requestKey.toString().isEmpty() ? "" : "****"));

					}
					result = executeGetRequest(host, requestKey,
							new TaskListener() {
								@Override
								public void taskStatus(int status, Object param) {
									// Recording the code before forwarding keeps getStatus equal
									// to the last code the listener was given.
									GetRequest.this.status = status;
									if (listener != null) {
										synchronized (lock) {
											listener.taskStatus(
													GetRequest.this.status,
													param);
										}
									}

								}
							});

					// Reached only when executeGetRequest returned, which happens for a 500 reply
					// as well as for 200.
					status = 8;
				} catch (Exception e) {
					// executeGetRequest rethrows IOException without declaring it
					if (e instanceof IOException) {
						Log.e("IOException","IOException no internet");
						e.printStackTrace();
						exception = e;
						status = 6;
					} else {
						e.printStackTrace();
						exception = e;
						status = 6;
					}
				}

				// Setting done inside lock also makes the earlier writes to status, result and
				// exception visible to the caller once it re-acquires lock.
				synchronized (lock) {
					done = true;
					lock.notify();
				}
			}
		});
		th.setName("N/w Thread");
		th.start();

        Log.i(TAG, "GetRequest------ Waiting for execution ..");
		long current = System.currentTimeMillis();

		synchronized (lock) {
			try {
				// a worker that finished before this point has already notified
				while (!done) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				th.interrupt();
				throw new PlatformException(e);
			}
		}

		if (Logger.isDebugLevel()) {
			// Integer division truncates, so 1999 ms logs as 1 sec.
			Log.i(TAG, "PostRequest------ Request takes "
					+ (System.currentTimeMillis() - current) / 1000
					+ " sec");
		}

		// A status of 6 from the worker lands here, with the stored exception as cause.
		if (status != 8) {
			throw new PlatformException(exception);
		}

		return result;

	}

	public ByteArrayOutputStream executeGetRequest(String host, String requestKey, TaskListener listener) {

		HttpURLConnection conn = null;

		try {
			if (listener != null) {
				listener.taskStatus(1, null);
			}

			URL url = new URL(host);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", CONTENTTYPE_JSON);
			conn.setRequestProperty("x-ipc-key", requestKey );

			conn.connect();

			if (listener != null) {
				listener.taskStatus(2, null);
			}

			int res = conn.getResponseCode();

			if (Logger.isInfoLevel()) {
				Log.i(TAG, "GetRequest------ Response Code : " + res);
			}

			if (listener != null) {
				listener.taskStatus(3, ""
						+ res);
			}

			// Only 200 and 500 return a body, so a 500 error body reaches the caller of execute as
			// a normal result.
			if(res == 200){

				if (listener != null) {
					listener.taskStatus(4, null);
				}
				InputStream is = conn.getInputStream();

				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				int i;
				// read byte by byte until end of stream
				while ((i = is.read()) != -1) {
					bo.write(i);
				}
				bo.close();
				if (Logger.isDebugLevel()) {
					Log.i(TAG, "Get Request------ Response data :" + bo.toString());
				}
				conn.disconnect();
				return bo;
			}else if(res ==500){

				// the body of an error reply is on the error stream
				InputStream is = conn.getErrorStream();
				if (is == null) {
					is = conn.getInputStream();
				}
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				int i;
				// read byte by byte until end of stream
				while ((i = is.read()) != -1) {
					bo.write(i);
				}
				bo.close();
				if (Logger.isDebugLevel()) {
					Log.i(TAG, "Get Request------ Response data :" + bo.toString());
				}
				conn.disconnect();
				return bo;
			}
			else{
				// Any other code becomes HttpResponseException, which the catch below rethrows
				// after disconnecting.
				throw new HttpResponseException(res, "'Response Code:" + res
						+ " " + "Server error ");
			}

		}
		catch (Exception e) {
			if (conn != null) {
				conn.disconnect();
			}
			// Written as a throw so the compiler treats the branch as ending, while the call
			// itself throws e unchanged and undeclared.
			throw GetRequest.<RuntimeException>sneakyThrow(e);
		}

	}



	public Exception getException() {
		return exception;
	}

	public Object getLock() {
		return lock;
	}

	public ByteArrayOutputStream getResult() {
		return result;
	}

	public int getStatus() {
		return status;
	}

	// rethrows a checked exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
