/*
 * Represents one spine entry that points at a manifest item through idref, with its own id, linear
 * flag, properties and position index. Equality and hashing use idref only, so idref must be set
 * before an Itemref is compared or placed in a hash-based collection.
 */
package com.zendanor.epub.vo;

import com.zendanor.android.commons.log.Logger;

import java.io.Serializable;

public class Itemref implements Serializable {

	private Integer index;
    
	private String id;
	private String idref;
	private String linear;
	private String properties;

	@Override
	public boolean equals(Object o) {
		if(o instanceof Itemref){
			// A non-Itemref argument falls back to Object identity.
			return this.idref.equals(((Itemref)o).idref);
		}
		return super.equals(o);
	}
	
	public String getId() {
		return id;
	}
	public String getIdref() {
		return idref;
	}
	
	public Integer getIndex() {
		return index;
	}
	public String getLinear() {
		return linear;
	}
	public String getProperties() {
		return properties;
	}
	
	@Override
	public int hashCode(){
		return idref.hashCode();
	}
	
	
	public void setId(String id) {
		this.id = id;
	}

	public void setIdref(String idref) {
		this.idref = idref;
	}
	public void setIndex(Integer index) {
		Logger.debug(getClass(), "Inedx set is " + index);
		this.index = index;
	}
	public void setLinear(String linear) {
		this.linear = linear;
	}
	public void setProperties(String properties) {
		this.properties = properties;
	}
}
