/*
 * Holds one metadata value, such as a title or creator entry, with its id, language and text
 * direction. The constructor sets all four fields, and any of them may be null or changed later
 * through the setters.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;

public class GenericAttributes implements Serializable {
	
	/**
	 * <code>serialVersionUID</code> field
	 */
	private static final long serialVersionUID = 1L;
	
	protected String id;
	protected String lang;
	protected String dir;
	protected String content;
	public GenericAttributes(String id, String lang, String dir, String content){
		this.id = id;
		this.lang = lang;
		this.dir = dir;
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	public String getDir() {
		return dir;
	}
	public String getId() {
		return id;
	}
	public String getLang() {
		return lang;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDir(String dir) {
		this.dir = dir;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
}
