package com.zendanor.epub.nav.vo;

import java.util.HashMap;

/**
 * The page list of an EPUB 3 navigation document: each content file (href without fragment)
 * with its page label.
 */
public class Nav {

	private HashMap<String, String> pageListMap;

	public HashMap<String, String> getPageListMap() {
		return pageListMap;
	}

	public void setPageListMap(HashMap<String, String> pageListMap) {
		this.pageListMap = pageListMap;
	}
}
