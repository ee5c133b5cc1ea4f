/*
 * Serializable label for navigation entries, holding one Text, an optional image, language and
 * direction, plus a separate mixed text-or-audio list.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavLabel  implements Serializable{
protected Text text;
protected Img img;
protected String xmlLang;
protected String dir;
protected List<Object> textOrAudio;

public String getDir() {
	return dir;
}
public Img getImg() {
	return img;
}
/**
 * Returns the Text's getvalue string rather than the Text itself, or null when none was set, so
 * setText and getText take and give different types.
 */
public String getText() {
	if(text!=null){
		return text.getvalue();
	}
	return null;
}
/**
 * Created empty on the first call; callers add items to the returned live list.
 */
public List<Object> getTextOrAudio() {
	if (textOrAudio == null) {
    	textOrAudio = new ArrayList<Object>();
    }
    return this.textOrAudio;
}
public String getXmlLang() {
	return xmlLang;
}
public void setDir(String dir) {
	this.dir = dir;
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
