/*
 * Serializable descriptive block with language, direction, an optional image and a mixed list of
 * text or audio items.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavInfo implements Serializable{
	   protected String xmlLang;
	    protected String dir;
	    /**
	     * The list is typed as Object, so readers must check each element's type before casting.
	     * getTextOrAudio creates the list on first access and returns the same live list, which
	     * callers fill directly since there is no setter.
	     */
	    protected List<Object> textOrAudio;
	    protected Img img;
	    
		public String getDir() {
			return dir;
		}
		public Img getImg() {
			return img;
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
		
		public void setXmlLang(String xmlLang) {
			this.xmlLang = xmlLang;
		}
		/**
		 * Returns the live list, creating it on first access.
		 */
		public List<Object> getTextOrAudio() {
	    	if (textOrAudio == null) {
	        	textOrAudio = new ArrayList<Object>();
	        }
	        return this.textOrAudio;
	    }
		    
	   
}
