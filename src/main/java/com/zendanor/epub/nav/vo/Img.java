/*
 * Serializable image reference with id, clazz and source strings, held as the optional image of
 * DocAuthor, DocTitle, NavInfo and NavLabel.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;

public class Img implements Serializable{
    protected String id;
    protected String clazz;
    protected String src;
    public String getClazz() {
		return clazz;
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
	public void setId(String id) {
		this.id = id;
	}
	public void setSrc(String src) {
		this.src = src;
	}
}
