package com.soldebex.pdf;

/**
 * Owns a native timestamping result handle; release it with close or destroy.
 */
public class TimestampingResult implements AutoCloseable {
	private long handle;

	/**Constructor
	 * @param handle the native handle
	 *
	 */
	public TimestampingResult(long handle) {
		this.handle = handle;
	}
	static native void Destroy(long doc);
	static native byte[] GetData(long doc);
	static native long GetResponseVerificationResult(long doc);
	static native boolean GetStatus(long doc);
	static native String GetString(long doc);
	static native boolean HasResponseVerificationResult(long doc);

	public long __GetHandle() {
		return handle;
	}
	@Override
	public void close() {
		destroy();
	}
	public void destroy() {
		// Zeroing after Destroy lets close and finalize both run without freeing the handle twice.
		if (handle != 0) {
			Destroy(handle);
			handle = 0;
		}
	}
	@Override
	protected void finalize() {
		destroy();
	}
	/**
	 * @return the data
	 *
	 */
	public byte[] getData() {
		return GetData(handle);
	}
	/**
	 * Returns the verification result of the RFC3161 Timestamp Response.
	 *
	 * @return the verification result of the RFC3161 Timestamp Response.
	 */
	public EmbeddedTimestampVerificationResult getResponseVerificationResult() {
		// Each call wraps the returned handle in a new object. hasResponseVerificationResult tells
		// whether a result is present.
		return new EmbeddedTimestampVerificationResult(GetResponseVerificationResult(handle));
	}
	/**
	 * @return the status
	 *              true - timestamping succeeds
	 *              false - timestamping fails
	 */
	public boolean getStatus() {
		return GetStatus(handle);
	}
	/**
	 * @return the string
	 */
	public String getString() {
		return GetString(handle);
	}
	/**
	 * @return true if we have a verification result on the RFC3161 Timestamp
	 *         Response.
	 */
	public boolean hasResponseVerificationResult() {
		return HasResponseVerificationResult(handle);
	}
}
