package com.soldebex.crypto;

/**
 * A wrapper around X.509 certificate. The X.509 standard defines the format
 * for public-key certificates
 */
public class X509Certificate implements AutoCloseable {
	/** Create a new X509Certificate instance from the given fileName */
	public X509Certificate(String fileName) { handle = CreateFromFile(fileName); }

	/** Create a new X509Certificate instance from the given buffer */
	public X509Certificate(byte[] buffer) { handle = CreateFromBuffer(buffer); }

	/** Get the original DER-encoded data for this certificate */
	public byte[] getData() { return GetData(handle); }

	/** Get any X509 extensions in DER format */
	public X509Extension[] getExtensions() {
		// Each extension wraps its own native handle, released independently of this certificate.
		// An empty handle array gives an empty result.
		long[] handles = GetExtensions(handle);
		X509Extension[] result = new X509Extension[handles.length];
		for (int i = 0; i < handles.length; i++) {
			result[i] = new X509Extension(handles[i]);
		}
		return result;
	}

	/** Get the certificate fingerprint, using the default hash algorithm SHA-256 */
	public String getFingerprint() { return getFingerprint(DigestAlgorithm.e_sha256); }

	/** Get the certificate fingerprint, using the given hash algorithm */
	public String getFingerprint(DigestAlgorithm hashAlgorithm) {
		// The enum's value is what reaches native code, so a null algorithm throws before the
		// call.
		return GetFingerprint(handle, hashAlgorithm.value);
	}

	/** Get the issuer of this certificate */
	public X501DistinguishedName getIssuerField() { return new X501DistinguishedName(GetIssuerField(handle)); }

	/** The end of the the certificate validity period */
	public long getNotAfterEpochTime() { return GetNotAfterEpochTime(handle); }

	/** The start of the certificate validity period */
	public long getNotBeforeEpochTime() { return GetNotBeforeEpochTime(handle); }

	/** The certificate version number */
	public int getRawX509VersionNumber() { return GetRawX509VersionNumber(handle); }

	/** The serial number */
	public byte[] getSerialNumber() { return GetSerialNumber(handle); }

	/**
	 * The entity associated with the public key stored in the subject
	 * public key field
	 */
	public X501DistinguishedName getSubjectField() { return new X501DistinguishedName(GetSubjectField(handle)); }

	/** Get a string representation of the certificate structure */
	@Override
	public String toString() { return ToString(handle); }

	/**
	 * Takes ownership of the native handle. destroy, close or finalize releases it once, whichever
	 * comes first.
	 */
	public X509Certificate(long handleP) { this.handle = handleP; }

	public long __GetHandle() { return handle; }

	/**
	 * 0 after destroy. Getters called after that pass 0 to native code.
	 */
	private long handle;

	static native void Destroy(long handle);

	static native long CreateFromBuffer(byte[] buffer);

	static native long CreateFromFile(String fileName);

	static native byte[] GetData(long handle);

	static native long[] GetExtensions(long handle);

	static native String GetFingerprint(long handle, int digestAlgorithm);

	static native long GetIssuerField(long handle);

	static native long GetNotAfterEpochTime(long handle);

	static native long GetNotBeforeEpochTime(long handle);

	static native int GetRawX509VersionNumber(long handle);

	static native byte[] GetSerialNumber(long handle);

	static native long GetSubjectField(long handle);

	static native String ToString(long handle);

	public void destroy() {
		// 0 marks a released handle, so repeated destroy or close calls do nothing.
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
