/*
 * Serializable holder for an audio clip reference: its id, clazz, source, and clip begin and end.
 * The clip bounds stay raw strings that nothing here parses or checks, so callers must convert
 * them to times themselves.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;

public class Audio implements Serializable{
	 
	 protected String id;
	 protected String clazz;
	 protected String src;
	 protected String clipBegin;
	 protected String clipEnd;
	public String getClazz() {
		return clazz;
	}
	public String getClipBegin() {
		return clipBegin;
	}
	public String getClipEnd() {
		return clipEnd;
	}
	public String getId() {
		return id;
	}
	public String getSrc() {
		return src;
	}
	public void setClazz(String clazz) {
		this.clazz = clazz;
	}
	public void setClipBegin(String clipBegin) {
		this.clipBegin = clipBegin;
	}
	public void setClipEnd(String clipEnd) {
		this.clipEnd = clipEnd;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setSrc(String src) {
		this.src = src;
	}

	
}
