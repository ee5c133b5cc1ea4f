/*
 * Holds one link element of the package metadata: its href, id, media type, rel value and the id
 * it refines. All fields are plain values with getters and setters and no checks.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;

public class Link implements Serializable {

	private String href;
	private String id;
	private String mediaType;
	private String refines;
	private String rel;
	
	public String getHref() {
		return href;
	}
	public String getId() {
		return id;
	}
	public String getMediaType() {
		return mediaType;
	}
	public String getRefines() {
		return refines;
	}
	public String getRel() {
		return rel;
	}
	public void setHref(String href) {
		this.href = href;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	public void setRefines(String refines) {
		this.refines = refines;
	}
	public void setRel(String rel) {
		this.rel = rel;
	}
}
