/*
 * Serializable title entry shaped like DocAuthor: optional image, audio and text parts, plus id,
 * language and direction strings. Ncx holds at most one, and every part may be null, since no
 * getter supplies a default.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;

public class DocTitle  implements Serializable{
protected String id;
 protected Img img;
 protected Audio audio;
 protected Text text;
 protected String xmlLang;
 protected String dir;
public Audio getAudio() {
	return audio;
}
public String getDir() {
	return dir;
}
public String getId() {
	return id;
}
public Img getImg() {
	return img;
}
public Text getText() {
	return text;
}
public String getXmlLang() {
	return xmlLang;
}
public void setAudio(Audio audio) {
	this.audio = audio;
}
public void setDir(String dir) {
	this.dir = dir;
}
public void setId(String id) {
	this.id = id;
}
public void setImg(Img img) {
	this.img = img;
}
public void setText(Text text) {
	this.text = text;
}
public void setXmlLang(String xmlLang) {
	this.xmlLang = xmlLang;
}

}
