/*
 * Holds reading state as plain public fields with getters and setters: a chapter index, the
 * current spine item, a boolean mode, a font size and a font name.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.epub.vo.Itemref;

public class OrientationData {
	public int chapterindex;
	public Itemref spine;
	public boolean mode;
	public int fontsize;
	public String font;
	public int getChapterindex() {
		return chapterindex;
	}
	public void setChapterindex(int chapterindex) {
		this.chapterindex = chapterindex;
	}
	/**
	 * The spine field's accessors are named getCurrentSpine and setCurrentSpine.
	 */
	public Itemref getCurrentSpine() {
		return spine;
	}
	public void setCurrentSpine(Itemref spine) {
		this.spine = spine;
	}
	public boolean getMode() {
		return mode;
	}
	public void setMode(boolean mode) {
		this.mode = mode;
	}
	public int getFontsize() {
		return fontsize;
	}
	public void setFontsize(int fontsize) {
		this.fontsize = fontsize;
	}
	public String getFont() {
		return font;
	}
	public void setFont(String font) {
		this.font = font;
	}
}
