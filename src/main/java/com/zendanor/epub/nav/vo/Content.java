/*
 * Serializable pair of an id and a source string, held by NavPoint and NavTarget as their content
 * target.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;

public class Content  implements Serializable{
protected String id;

protected String src;

public String getId() {
	return id;
}

public String getSrc() {
	return src;
}

public void setId(String id) {
	this.id = id;
}

public void setSrc(String src) {
	this.src = src;
}




}
