/*
 * Holds one meta element of the package metadata: the property it declares, the id it refines, a
 * schema string, a content attribute and a separate value. All fields are plain values with
 * getters and setters and no checks.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;

public class Meta implements Serializable {

	private String content;
	private String property;
	private String refines;
	private String schema; 
	
	  private String value;
	
	public String getContent() {
		return content;
	}
	public String getProperty() {
		return property;
	}
	public String getRefines() {
		return refines;
	}
	public String getSchema() {
		return schema;
	}
	public String getValue() {
		return value;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public void setRefines(String refines) {
		this.refines = refines;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
}
