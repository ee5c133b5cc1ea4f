package com.soldebex.pdf;

/**
 * Defines a range of text in a PDF document.
 *
 */
public class TextRange implements AutoCloseable {
	private long handle;

	/**
	 * Default constructor. Makes an empty TextRange.
	 */
	public TextRange() {
		// Allocates a new native range that this object owns and frees in destroy.
		handle = TextRangeCreate();
	}

	/**
	 * Constructs a TextRange from a client native handle.
	 * 
	 * @param impl A long value representing a native handle.
	 * @param unused - for internal use only.
	 */
	TextRange(long impl, Object unused) {
		// The second argument is ignored. The handle is kept as is and freed by destroy like one
		// this class created.
		handle = impl;
	}

	static native void Delete(long handle);

	static native int GetPageNumber(long handle);

	static native double[] GetQuads(long handle);

	static native String GetText(long handle);

	static native String GetTextAfter(long handle, int indexOfString);

	static native String GetTextBefore(long handle, int indexOfString);

	static native long TextRangeCreate();

	/**
	 * Closes this resource, relinquishing any underlying resources.
	 * 
	 */
	@Override
	public void close() {
		destroy();
	}
	/**
	 * Deletes this resource.
	 * 
	 */
	public void destroy() {
		// Zeroing the handle after Delete keeps close, destroy and finalize from freeing it twice.
		if (handle != 0) {
			Delete(handle);
			handle = 0;
		}
	}
	/**
	 * finalize method for TextRange
	 * 
	 */
	@Override
	protected void finalize() {
		destroy();
	}

	/**
	 * The page number.
	 * 
	 * @return the page number.
	 */
	public int getPageNumber() {
		return GetPageNumber(handle);
	}

	/**
	 * 
	 * @return the quad coordinates covering the text range.
	 */
	public double[] getQuads() {
		return GetQuads(handle);
	}

	/**
	 * Returns the text of the text range.
	 * 
	 * @return the text of the text range.
	 */
	public String getText() {
		return GetText(handle);
	}

	/**
	 * @param numOfBytes the amount of text to return
	 * @return the text after the text range.
	 */
	public String getTextAfter(int numOfBytes) {
		// numOfBytes is passed unchanged as the native index argument.
		return GetTextAfter(handle, numOfBytes);
	}

	/**
	 * @param numOfBytes the amount of text to return
	 * @return the text before the text range.
	 */
	public String getTextBefore(int numOfBytes) {
		return GetTextBefore(handle, numOfBytes);
	}
}
