package com.soldebex.crypto;

/** A representation of an Object Identifier */
public class ObjectIdentifier implements AutoCloseable {
	/** Get the integer array representing this OID */
	public int[] getRawValue() {
		return GetRawValue(handle);
	}

	/** The predefined object identifiers */
	public enum Predefined {
		/**
		 * These numbers are passed to the native CreateFromPredefined, so each constant must keep
		 * its value.
		 */
		common_name(0), surname(1), country_name(2), locality_name(3), state_or_province_name(4), street_address(5), organization_name(
				6), organizational_unit_name(7),

		SHA1(8), SHA256(9), SHA384(10), SHA512(11), RIPEMD160(12),

		RSA_encryption_PKCS1(13);

		private final int value;

		Predefined(int value) { this.value = value; }

		public final int getValue() { return value; }
	}

	/** Create an OID from a predefined OID */
	public ObjectIdentifier(Predefined predefOID) { handle = CreateFromPredefined(predefOID.getValue()); }

	/** Create an OID from a DigestAlgorithm instance */
	public ObjectIdentifier(DigestAlgorithm hashAlgorithm) { handle = CreateFromDigestAlgorithm(hashAlgorithm.value); }

	/** Create an OID from an integer array */
	public ObjectIdentifier(int[] oidArr) { handle = CreateFromIntArr(oidArr); }

	/**
	 * Takes ownership of the native handle. destroy, close or finalize releases it once, whichever
	 * comes first.
	 */
	ObjectIdentifier(long handleP) { this.handle = handleP; }

	public long __GetHandle() { return handle; }

	private long handle;

	static native void Destroy(long handle);

	static native long CreateFromDigestAlgorithm(int digestAlgorithm);

	static native long CreateFromIntArr(int[] oidArr);

	static native long CreateFromPredefined(int predefOID);

	static native int[] GetRawValue(long handle);

	public void destroy() {
		// 0 marks a released handle, so further calls do nothing.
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
