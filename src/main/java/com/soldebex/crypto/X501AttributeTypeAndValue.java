package com.soldebex.crypto;

/** A representation of a AttributeTypeAndValue embedded in a DistinguishedName in an X.509 certificate */
public class X501AttributeTypeAndValue implements AutoCloseable {
	/** Get the type of the attribute */
	public ObjectIdentifier getAttributeTypeOID() { return new ObjectIdentifier(GetAttributeTypeOID(handle)); }

	/** Get the string value of the attribute */
	public String getStringValue() { return GetStringValue(handle); }

	/**
	 * Takes ownership of the native handle. destroy, close or finalize releases it once, and 0
	 * marks it as released afterwards.
	 */
	public X501AttributeTypeAndValue(long handleP) { this.handle = handleP; }

	public long __GetHandle() { return handle; }

	private long handle;

	static native void Destroy(long handle);

	static native long GetAttributeTypeOID(long handle);

	static native String GetStringValue(long handle);

	public void destroy() {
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
