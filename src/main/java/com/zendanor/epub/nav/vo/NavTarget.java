/*
 * Serializable navigation target shaped like a NavPoint but without children: id, clazz, a value
 * string, play order, a content target and lazily created labels. NavList collects these targets.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavTarget implements Serializable
{
    protected String id;
    protected String clazz;
    protected String value;
    /**
     * Stored as text, not a number, so parse it before comparing; as strings, "10" sorts before
     * "9".
     */
    protected String playOrder;
    protected List<NavLabel> navLabel;
    protected Content content;
	public String getClazz() {
		return clazz;
	}
	public Content getContent() {
		return content;
	}
	public String getId() {
		return id;
	}
	/**
	 * Creates the list on the first call and returns the same live list later, so labels are added
	 * by mutating it.
	 */
	public List<NavLabel> getNavLabel() {
    	if (navLabel == null) {
        	navLabel = new ArrayList<NavLabel>();
        }
        return this.navLabel;
    }
	public String getPlayOrder() {
		return playOrder;
	}
	public String getValue() {
		return value;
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
	public void setValue(String value) {
		this.value = value;
	}
    
}
