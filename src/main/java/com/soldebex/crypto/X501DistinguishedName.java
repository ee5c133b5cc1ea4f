package com.soldebex.crypto;

/** Public key infrastructure X.501 Distinguished Name */
public class X501DistinguishedName implements AutoCloseable {
	/** Get all of the AttributeTypeAndValue instances in this DistinguishedName */
	public X501AttributeTypeAndValue[] getAllAttributesAndValues() {
		// Each element wraps its own native handle and has to be released separately from this
		// name. A zero-length handle array gives an empty result.
		long[] handles = GetAllAttributesAndValues(handle);
		X501AttributeTypeAndValue[] result = new X501AttributeTypeAndValue[handles.length];
		for (int i = 0; i < handles.length; i++) {
			result[i] = new X501AttributeTypeAndValue(handles[i]);
		}
		return result;
	}

	/** Get the string values for the given attribute type */
	public String[] getStringValuesForAttribute(ObjectIdentifier oid) { return GetStringValuesForAttribute(handle, oid.__GetHandle()); }

	/** Check whether this DistinguishedName has the given attribute */
	public boolean hasAttribute(ObjectIdentifier oid) { return HasAttribute(handle, oid.__GetHandle()); }

	/**
	 * Takes ownership of the native handle. destroy, close or finalize releases it once.
	 */
	public X501DistinguishedName(long handleP) { this.handle = handleP; }

	public long __GetHandle() { return handle; }

	private long handle;

	static native void Destroy(long handle);

	static native long[] GetAllAttributesAndValues(long handle);

	static native String[] GetStringValuesForAttribute(long handle, long oid);

	static native boolean HasAttribute(long handle, long oid);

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
