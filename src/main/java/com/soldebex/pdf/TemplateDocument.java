package com.soldebex.pdf;

/**
 * Wraps a native template handle. Release it with close or destroy; finalize also calls destroy
 * when the object is collected.
 */
public class TemplateDocument implements AutoCloseable {
	/**
	 * The conversion was successful.
	 */
	public static final int e_success = 0;
	/**
	 * The conversion was incomplete.
	 */
	public static final int e_incomplete = 1;
	/**
	 * The conversion failed.
	 */
	public static final int e_failure = 2;

	/**
	 * Native handle. It is 0 after destroy, which makes further destroy calls do nothing.
	 */
	private long handle;

	/**
	 * The constructor of template document
	 * 
	 * @param handle The native handle of document
	 *
	 */
	public TemplateDocument(long handle) {
		this.handle = handle;
	}

	static native void CancelConversion(long doc);

	/**
	 * Wraps impl as is, the same as the public constructor.
	 */
	public static TemplateDocument __Create(long impl) {
		return new TemplateDocument(impl);
	}

	static native void Destroy(long impl);

	static native long FillTemplateJson(long doc, String jsonString);

	static native int GetConversionStatus(long doc);

	static native String GetErrorString(long doc);

	static native int GetNumWarnings(long doc);

	static native String GetTemplateKeysJson(long doc);

	static native String GetWarningString(long doc, int index);

	static native boolean IsCancelled(long doc);

	/**
	 * Get the native handle of TemplateDocument
	 * 	
	 * @return a long value
	 */
	public long __GetHandle() {
		return this.handle;
	}

	/**
	 * Cancels the template conversion for this TemplateDocument
	 * 
	 */
	public void cancelConversion() {
		CancelConversion(handle);
	}

	/**
	 * Close the TemplateDocument
	 * 
	 */
	@Override
	public void close() {
		destroy();
	}
	/**
	 * destructor of TemplateDocument
	 * 
	 */
	public void destroy() {
		// The check and the reset to 0 keep close, destroy and finalize from freeing the same
		// handle twice.
		if (handle != 0) {
			Destroy(handle);
			handle = 0;
		}
	}

	/**
	 * Fill the document with JSON string.
	 * 
	 * @param jsonString - A JSON object with the values to fill into the template.
	 * @return a new PDFDoc object filled with the json parameter.
	 */
	public PDFDoc fillTemplateJson(String jsonString) {
		// Each call wraps the handle from the native fill in a new PDFDoc. This template stays
		// open and can be filled again.
		return PDFDoc.__Create(FillTemplateJson(handle, jsonString));
	}

	/**
	 * finalize method for TemplateDocument
	 * 
	 */
	@Override
	protected void finalize() {
		destroy();
	}

	/**
	 * Gets the conversion status of the TemplateDocument after it has been
	 * converted.
	 * 
	 * @return The status of the converted document (e_success, e_failure,
	 *         e_incomplete).
	 */
	public int getConversionStatus() {
		// Compare the result with e_success, e_incomplete and e_failure.
		return GetConversionStatus(handle);
	}

	/**
	 * Gets error string if the document failed to be converted
	 * 
	 * @return a string contains the error information
	 *
	 */
	public String getErrorString() {
		return GetErrorString(handle);
	}

	/**
	 * Gets the number of warning messages that were generated during the file
	 * conversion.
	 * 
	 * @return the number of warning messages that were generated during the file
	 *         conversion.
	 */
	public int getNumWarnings() {
		return GetNumWarnings(handle);
	}

	/**
	 * Gets a JSON string containing the keys in the template.
	 * 
	 * @return A JSON string containing the keys in the template.
	 */
	public String getTemplateKeysJson() {
		return GetTemplateKeysJson(handle);
	}

	/**
	 * @param errorNum The Warning Number
	 * @return The message associated to the warning number
	 */
	public String getWarningString(int errorNum) {
		// errorNum is passed unchanged as the warning index; getNumWarnings gives the count.
		return GetWarningString(handle, errorNum);
	}

	/**
	 * Check whether conversion of TemplateDocument is cancelled
	 * 
	 * @return true if the conversion is cancelled
	 */
	public boolean isCancelled() {
		return IsCancelled(handle);
	}
}
