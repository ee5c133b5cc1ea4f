/*
 * Represents one manifest entry with its id, href, media type, properties, fallback and
 * media-overlay id, plus an optional parsed Smil overlay. Identity rests on id alone: two items
 * with the same id are equal and hash alike even when their hrefs differ.
 */
package com.zendanor.epub.vo;

import com.zendanor.android.commons.log.Logger;

import java.io.Serializable;

public class Item implements  Serializable{	

	private String fallback;

	private String href;
	
	private String id;
	private String mediaOverlay;
	private String mediaType;
	private String properties;
	
	private Smil smil;
	
	/**
	 * Compares ids only, and two null ids count as equal. A non-Item argument falls back to Object
	 * identity.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof Item){
			Item item = (Item) o;
			return this.id == null ? item.id == null : this.id.equals(item.id);
		}
		return super.equals(o);
	}
	
	public String getFallback() {
		return fallback;
	}
	
	
	public String getHref() {
		return href;
	}
	
	public String getId() {
		return id;
	}
	public String getMediaOverlay() {
		return mediaOverlay;
	}
	public String getMediaType() {
		return mediaType;
	}
	public String getProperties() {
		return properties;
	}
	public Smil getSmil() {
		return smil;
	}
	
	@Override
	public int hashCode() {
		// Matches equals by hashing the id, or giving 0 when id is null.
		return id == null ? 0 : id.hashCode();
	}
	
	/**
	 * Resolves a spine entry by returning this item's href when its id equals the itemref's idref,
	 * and null otherwise. The id must be non-null here.
	 */
	public String ifIdRefValidReturnHrefElseNull(Itemref itemref){
		if(id.equals(itemref.getIdref())){
			Logger.debug(getClass(), "Href returned is" + href);
			return href;
		}
		return null;
	}
	
	public void setFallback(String fallback) {
		this.fallback = fallback;
	}
	public void setHref(String href) {
		this.href = href;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	public void setMediaOverlay(String mediaOverlay) {
		this.mediaOverlay = mediaOverlay;
	}
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	public void setProperties(String properties) {
		this.properties = properties;
	}

	public void setSmil(Smil smil) {
		this.smil = smil;
	}
}
