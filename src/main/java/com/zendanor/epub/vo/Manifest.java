/*
 * Holds the manifest's items and a separate book-contents list, and finds special files by
 * scanning the items in order and returning the href of the first match. The lookups never create
 * the item list and return null when it is null, empty or has no match. getItems and
 * getBookcontentsItems create their lists on first use, so callers fill them in place.
 */
package com.zendanor.epub.vo;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Manifest implements Serializable {

	/**
	 * <code>serialVersionUID</code> field
	 */
	private static final long serialVersionUID = -8603755998745625078L;
	
	private String id;

	private List<Item> items;
	
	private List<Item> bookcontents;
	
	public String getAdvanceTocFileName(){
		if((items != null) && !items.isEmpty()){
			for(Item item : items){
				// The id must match "advancetoc" exactly, including case.
				if("advancetoc".equals(item.getId())){
					return item.getHref();
				}
			}
		}
		return null;
	}

	public String getAdvanceTocNCXFileName(){
		if((items != null) && !items.isEmpty()){
			for(Item item : items){
				// Media type is compared ignoring case; a null media type simply fails the
				// comparison.
				if("application/x-ipcncx+xml".equalsIgnoreCase(item.getMediaType())){
					return item.getHref();
				}
			}
		}
		return null;
	}
	
	/**
	 * Advance TOC --> Gets list of all the items which are a part of book
	 */
	public List<Item> getBookcontentsItems() {
		if(bookcontents == null){
			bookcontents = new ArrayList<Item>();
		}
		return bookcontents;
	}
	
	public String getId() {
		return id;
	}
	public List<Item> getItems() {
		if(items == null){
			items = new ArrayList<Item>();
		}
		return items;
	}
	
	public String getNAVFilename(){
		if((items != null) && !items.isEmpty()){
			for(Item item : items){
				// The nav document is found by the exact id "toc", not by its properties.
				if("toc".equals(item.getId())){
					return item.getHref();
				}
			}
		}
		return null;
	}
	
	public String getNCXFilename(){
		if((items != null) && !items.isEmpty()){
			for(Item item : items){
				// The NCX item is found by its media-type
				if(item.getMediaType() != null){
					// Logs every non-null media type it passes, up to and including the match.
					Log.d("MEDIA_TYPE", item.getMediaType());
					if(item.getMediaType().equalsIgnoreCase("application/x-dtbncx+xml")){
						return item.getHref();
					}
				}
			}
		}
		return null;
	}
	
	public void setId(String id) {
		this.id = id;
	}
}
