/*
 * Holds one spine's id, page progression direction, toc value and ordered item references, with
 * separate linear and non-linear lists next to the full list. The list getters create an empty
 * list on first use and return the live list, so callers fill them in place. The full list has no
 * setter and is filled only through getItemrefs.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Spine implements Serializable {

	private String id;

	private String pageProgressionDirection;

	private List<Itemref> itemrefs;
	
	private List<Itemref> linearItemRefs;
	
	private List<Itemref> nonLinearItemRefs;

	private String toc;

	public String getId() {
		return id;
	}

	public List<Itemref> getItemrefs() {
		if (itemrefs == null) {
			itemrefs = new ArrayList<>();
		}
		return itemrefs;
	}

	public List<Itemref> getLinearItemRefs() {
		if (linearItemRefs == null) {
			linearItemRefs = new ArrayList<>();
		}
		return linearItemRefs;
	}

	public List<Itemref> getNonLinearItemRefs() {
		if (nonLinearItemRefs == null) {
			nonLinearItemRefs = new ArrayList<>();
		}
		return nonLinearItemRefs;
	}

	public String getPageProgressionDirection() {
		return pageProgressionDirection;
	}

	/**
	 * Matches each Itemref's own index rather than its list position, returning the first match or
	 * null. It reads the field directly, so getItemrefs must have created the list first.
	 */
	public Itemref getSpineItemFromIndex(int index) {
		for (int index1 = 0; index1 < itemrefs.size(); index1++) {
			if (itemrefs.get(index1).getIndex().intValue() == index) {
				return itemrefs.get(index1);
			}
		}
		return null;
	}

	public String getToc() {
		return toc;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLinearItemRefs(List<Itemref> linearItemRefs) {
		this.linearItemRefs = linearItemRefs;
	}

	public void setNonLinearItemRefs(List<Itemref> nonLinearItemRefs) {
		this.nonLinearItemRefs = nonLinearItemRefs;
	}

	public void setPageProgressionDirection(String pageProgressionDirection) {
		this.pageProgressionDirection = pageProgressionDirection;
	}

	public void setToc(String toc) {
		this.toc = toc;
	}

}
