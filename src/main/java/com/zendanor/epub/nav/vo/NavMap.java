/*
 * Serializable root of the navigation tree: an id, plus lazily created lists of info blocks,
 * labels and top-level NavPoint entries.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavMap  implements Serializable{
protected List<NavInfo> navInfo;
protected List<NavLabel> navLabel;
protected List<NavPoint> navPoint;
protected String id;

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
 * Holds only the first level; deeper entries hang off each NavPoint's own navPoint list.
 */
public List<NavPoint> getNavPoint() {
	if (navPoint == null) {
    	navPoint = new ArrayList<NavPoint>();
    }
    return this.navPoint;
}
public void setId(String id) {
	this.id = id;
}

}
