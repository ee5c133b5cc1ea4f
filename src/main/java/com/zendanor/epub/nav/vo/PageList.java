/*
 * Serializable page list with id and clazz strings and three lazily created lists: info blocks,
 * labels and page targets. Ncx holds one of these, possibly null.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageList implements Serializable{
    protected List<NavInfo> navInfo;
    protected List<NavLabel> navLabel;
    protected List<PageTarget> pageTarget;
    protected String id;
    protected String clazz;
	public String getClazz() {
		return clazz;
	}
	
	public String getId() {
		return id;
	}
	
	public List<NavInfo> getNavInfo() {
    	if (navInfo == null) {
        	navInfo = new ArrayList<NavInfo>();
        }
        return this.navInfo;
    }
	
	public List<NavLabel> getNavLabel() {
    	if (navLabel == null) {
        	navLabel = new ArrayList<NavLabel>();
        }
        return this.navLabel;
    }

	/**
	 * The first call installs an empty list and returns it. Later calls return that same live
	 * list, so page targets are added by mutating it, as there is no setter.
	 */
	public List<PageTarget> getPageTarget() {
    	if (pageTarget == null) {
        	pageTarget = new ArrayList<PageTarget>();
        }
        return this.pageTarget;
    }

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}
	public void setId(String id) {
		this.id = id;
	}
    
}
