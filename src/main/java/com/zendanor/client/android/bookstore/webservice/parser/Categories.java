/*
 * Serializable holder pairing a list of Category objects with a sync anchor string, both filled
 * through setters.
 */
package com.zendanor.client.android.bookstore.webservice.parser;

import com.zendanor.client.android.bsa.dao.model.Category;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Categories implements Serializable{
	 private List<Category> categories;
	 private String syncAnchor;
	private static final long serialVersionUID = 1L;
	public Categories() {
		
	}
	/**
	 * Never returns null: an unset or null list is replaced with a new empty ArrayList that is
	 * kept, so additions to it persist.
	 */
	public List<Category> getCategories() {
		if(categories == null){
			categories = new ArrayList<Category>();
		}
		return categories;
	}
	public String getSyncAnchor() {
		return syncAnchor;
	}
	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}
	
	public void setSyncAnchor(String syncAnchor) {
		this.syncAnchor = syncAnchor;
	}
	

}
