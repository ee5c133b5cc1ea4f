package com.soldebex.crypto;

/** X.509 Extension */
public class X509Extension implements AutoCloseable {
	/** Whether extension is critical */
	public boolean isCritical() { return IsCritical(handle); }

	/** Get the extension object identifier */
	public ObjectIdentifier getObjectIdentifier() { return new ObjectIdentifier(GetObjectIdentifier(handle)); }

	/** Get the full extension data in DER format */
	public int[] getData() { return GetData(handle); }

	/** Get a string representation of the extension object. */
	@Override
	public String toString() { return ToString(handle); }

	/**
	 * Takes ownership of the native handle. destroy, close or finalize releases it once, whichever
	 * comes first.
	 */
	public X509Extension(long handleP) { this.handle = handleP; }

	public long __GetHandle() { return handle; }

	private long handle;

	static native void Destroy(long handle);

	static native int[] GetData(long handle);

	static native long GetObjectIdentifier(long handle);

	static native boolean IsCritical(long handle);

	static native String ToString(long handle);

	public void destroy() {
		// 0 marks a released handle, so later calls do nothing.
		if (0 != this.handle) {
			Destroy(this.handle);
			this.handle = 0;
		}
	}

	@Override
	protected void finalize() { destroy(); }

	@Override
	public void close() { destroy(); }
}
