/*
 * Serializable tree node for one navigation entry: id, clazz, play order, a content target, labels
 * and nested child points. Its navPoint list makes the structure recursive, so walking a whole
 * table of contents means descending into each node's children.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavPoint  implements Serializable{

    protected String id;
    protected String clazz;

    /**
     * Kept as a string, so sorting on it without parsing compares text, putting "10" before "9".
     */
    protected String playOrder;
    protected List<NavLabel> navLabel;
    protected Content content;
    protected List<NavPoint> navPoint;
	public String getClazz() {
		return clazz;
	}
	public Content getContent() {
		return content;
	}
	public String getId() {
		return id;
	}
	public List<NavLabel> getNavLabel() {
    	if (navLabel == null) {
        	navLabel = new ArrayList<NavLabel>();
        }
        return this.navLabel;
    }
	public List<NavPoint> getNavPoint() {
    	if (navPoint == null) {
        	navPoint = new ArrayList<NavPoint>();
        }
        return this.navPoint;
    }
	public String getPlayOrder() {
		return playOrder;
	}
	public void setClazz(String clazz) {
		this.clazz = clazz;
	}
	public void setContent(Content content) {
		this.content = content;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public void setPlayOrder(String playOrder) {
		this.playOrder = playOrder;
	}


}
