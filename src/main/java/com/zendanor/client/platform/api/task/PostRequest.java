/*
 * Sends a JSON object as the body of an HTTP POST on a worker thread and blocks the calling thread
 * until the reply arrives, then returns the body or throws PlatformException. execute starts the
 * worker, which runs executePostRequest with a wrapping listener that stores each progress code in
 * status and forwards it to the caller's listener under lock. The worker sets done under lock and
 * notifies. The caller waits until done, then treats status 8 as success and anything else as a
 * failure carrying the stored exception.
 */
package com.zendanor.client.platform.api.task;

import android.util.Log;

import com.zendanor.android.commons.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

public class PostRequest {
	private static final String TAG = "PostRequest";
	private static final String CONTENTTYPE_JSON = "application/json";

	private String host;
	private JSONObject requestData;

	private int status;
	private Exception exception;
	private TaskListener listener;
	private ByteArrayOutputStream result;
	private Object lock;
	private boolean done;

	public PostRequest(String host, JSONObject requestData, TaskListener listener) {
		this.host = host;
		this.requestData = requestData;
		this.listener = listener;
		this.lock = new Object();
	}

	public ByteArrayOutputStream execute() throws PlatformException {

		Thread th = new Thread(new Runnable() {
			public void run() {
				try {

					if (Logger.isDebugLevel()) {
						Log.i(TAG, "PostRequest------ Host :" + host);
						// At debug level the whole JSON body is logged.
						Log.i(TAG, "PostRequest------ Data :" + requestData.toString());

					}
					result = executePostRequest(host, requestData,
							new TaskListener() {
								@Override
								public void taskStatus(int status, Object param) {
									PostRequest.this.status = status;
									if (listener != null) {
										synchronized (lock) {
											listener.taskStatus(
													PostRequest.this.status,
													param);
										}
									}

								}
							});

					// Set only when executePostRequest returned normally, and that needs a 200
					// reply.
					status = 8;

				} catch (Exception e) {
					e.printStackTrace();
					exception = e;
					// Any failure, a non-200 reply included, leaves status at 6 so that execute
					// throws.
					status = 6;
				}

				// Setting done inside lock also publishes result, status and exception to the
				// caller, which reads them after re-acquiring lock.
				synchronized (lock) {
					done = true;
					lock.notify();
				}
			}
		});
		th.setName("N/w Thread");
		th.start();

        Log.i(TAG, "PostRequest------ Waiting for execution ..");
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
				// Before throwing, the caller restores its own interrupt flag and interrupts the
				// worker.
				throw new PlatformException(e);
			}
		}

		if (Logger.isDebugLevel()) {
			Log.i(TAG, "PostRequest------ Request takes "
					+ (System.currentTimeMillis() - current) / 1000
					+ " sec");
		}

		if (status != 8) {
			throw new PlatformException(exception);
		}

		return result;

	}

	public ByteArrayOutputStream executePostRequest(String host, JSONObject requestData, TaskListener listener) {

		HttpURLConnection conn = null;
		DataOutputStream outStream = null;

		try {
			if (listener != null) {
				listener.taskStatus(1, null);
			}

			URL url = new URL(host);
			conn = (HttpURLConnection) url.openConnection();
			// Allow Inputs & Outputs
			conn.setDoInput(true);
			// Output has to be enabled before connect, or getOutputStream is not allowed.
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Enable POST method
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", CONTENTTYPE_JSON);

			conn.connect();

			if (listener != null) {
				listener.taskStatus(2, null);
			}

			outStream = new DataOutputStream(conn.getOutputStream());

			// getBytes encodes with the platform default charset.
			outStream.write(requestData.toString().getBytes());

			outStream.flush();
			outStream.close();
			// Nulling the stream stops finally from closing it a second time.
			outStream = null;

			// The body is fully written before the response code is read, because reading the code
			// completes the request.
			int res = conn.getResponseCode();

			if (Logger.isInfoLevel()) {
				Log.i(TAG, "PostRequest------ Response Code : " + res);
			}

			if (listener != null) {
				listener.taskStatus(3, ""
						+ res);
			}

			// Every code but 200, 500 included, fails here, whereas GetRequest returns a 500 body.
			if (res!=200) {
				throw new HttpResponseException(res, "'Response Code:" + res
						+ " " + "Server error ");
			}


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
				Log.i(TAG, "PostRequest------ Response data :" + bo.toString());
			}
			conn.disconnect();
			return bo;

		}
		catch (Exception e) {
			// Rethrows the original exception unchanged, and finally still closes the stream and
			// disconnects.
			throw PostRequest.<RuntimeException>sneakyThrow(e);
		}
		finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception ignored) {
				}
			}
			// This also runs on success, after the disconnect above.
			if (conn != null) {
				conn.disconnect();
			}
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
