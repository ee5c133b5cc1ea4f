package com.zendanor.epub.vo;

/**
 * The fixed-layout option of the book's display options.
 */
public class FixedLayout {

	private boolean fixedLayout;

	public void setFixedLayout(boolean fixedLayout) {
		this.fixedLayout = fixedLayout;
	}
}
