/*
 * Holds one audio clip reference of a media-overlay par: its source, id, and begin and end
 * positions kept as longs. The setters store any values, with no check that the end follows the
 * begin.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;

public class SmilAudio implements Serializable {

	private long clipBegin;
	private long clipEnd;
	private String id;
	private String src;
	
	public long getClipBegin() {
		return clipBegin;
	}
	public long getClipEnd() {
		return clipEnd;
	}
	public String getId() {
		return id;
	}
	public String getSrc() {
		return src;
	}
	public void setClipBegin(long clipBegin) {
		this.clipBegin = clipBegin;
	}
	public void setClipEnd(long clipEnd) {
		this.clipEnd = clipEnd;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setSrc(String src) {
		this.src = src;
	}
}
