/*
 * Serializable navigation list with id and clazz strings and three child lists: info blocks,
 * labels and targets. Each list getter builds an empty ArrayList on its first call and returns
 * that same live list afterwards, so callers add entries by mutating it. There are no list
 * setters, and a list never asked for stays null.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavList implements Serializable{
	 protected List<NavInfo> navInfo;
	 protected List<NavLabel> navLabel;
	 protected List<NavTarget> navTarget;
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
	public List<NavTarget> getNavTarget() {
    	if (navTarget == null) {
        	navTarget = new ArrayList<NavTarget>();
        }
        return this.navTarget;
    }
	public void setClazz(String clazz) {
		this.clazz = clazz;
	}
	public void setId(String id) {
		this.id = id;
	}
	
}
