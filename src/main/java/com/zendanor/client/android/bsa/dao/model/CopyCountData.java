/*
 * Serializable holder for a piece of copied text and its length, with the length kept as a string
 * rather than a number.
 */
package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;

public class CopyCountData implements Serializable {
	
	private String copyText;
	private String copyTextLength;
	
	public String getCopyText() {
		return copyText;
	}
	public String getCopyTextLength() {
		return copyTextLength;
	}
	public void setCopyText(String copyText) {
		this.copyText = copyText;
	}
	public void setCopyTextLength(String copyTextLength) {
		this.copyTextLength = copyTextLength;
	}
	
}
