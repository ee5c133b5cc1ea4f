/*
 * Serializable name, content and scheme triple. Each field is a plain string that stays null until
 * set, and the getters supply no defaults.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;

public class Meta implements Serializable{
  protected String content;
  protected String name;
  protected String scheme;
public String getContent() {
	return content;
}
public String getName() {
	return name;
}
public String getScheme() {
	return scheme;
}
public void setContent(String content) {
	this.content = content;
}
public void setName(String name) {
	this.name = name;
}
public void setScheme(String scheme) {
	this.scheme = scheme;
}
  
}
