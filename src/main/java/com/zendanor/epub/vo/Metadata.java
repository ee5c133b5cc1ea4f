/*
 * Collects the package metadata: lists of repeatable entries such as titles, creators,
 * identifiers, links and meta elements; single strings such as cover id, date, source and type; an
 * extras map; and an additional-info map. Each list getter and getExtras creates its collection on
 * the first call and returns that same instance afterwards. There are no list setters, so callers
 * add entries by changing the returned collections. The additional-info map stays null until
 * setAdditionalInfo is first called.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Metadata implements Serializable {

	/**
	 * Returns null until setAdditionalInfo has run at least once.
	 */
	public Map<String, String> getAdditionalInfo() {
		return additionalInfo;
	}
	
	private List<GenericAttributes> contributors;
	private String coverId;
	private List<GenericAttributes> coverages;
	private List<GenericAttributes> creators;
	private String date;
	private List<GenericAttributes> descriptions;
	private List<Identifier> identifiers;
	private List<GenericAttributes> language;
	private List<Link> links;
	private List<Meta> metas;
	private List<GenericAttributes> publishers;
	private List<GenericAttributes> relations;
	private List<GenericAttributes> rights;
	private String source;
	private List<GenericAttributes> subjects;
	
	private List<GenericAttributes> titles;
	
	private String type;
	
	/**
	 * Free-form values, created by getExtras on first use.
	 */
	private Map<String, Object> extras;
	
	/**
	 * Keeps the first value stored for each key; see setAdditionalInfo.
	 */
	private HashMap<String, String> additionalInfo;
	
	public List<GenericAttributes> getContributors() {
		if(contributors == null){
			contributors = new ArrayList<GenericAttributes>();
		}
		return contributors;
	}
	public String getCoverId() {
		return coverId;
	}
	public List<GenericAttributes> getCoverages() {
		if(coverages == null){
			coverages = new ArrayList<GenericAttributes>();
		}
		return coverages;
	}
	public List<GenericAttributes> getCreators() {
		if(creators == null){
			creators = new ArrayList<GenericAttributes>();
		}
		return creators;
	}
	public String getDate() {
		return date;
	}
	public List<GenericAttributes> getDescriptions() {
		if(descriptions == null){
			descriptions = new ArrayList<GenericAttributes>();
		}
		return descriptions;
	}
	public Map<String, Object> getExtras() {
		if(extras == null){
			extras = new HashMap<String, Object>();
		}
		return extras;
	}
	public List<Identifier> getIdentifiers() {
		if(identifiers == null){
			identifiers = new ArrayList<Identifier>();
		}
		return identifiers;
	}
	public List<GenericAttributes> getLanguage() {
		if(language == null){
			language = new ArrayList<GenericAttributes>();
		}
		return language;
	}
	public List<Link> getLinks() {
		if(links == null){
			links = new ArrayList<Link>();
		}
		return links;
	}
	public List<Meta> getMetas() {
		if(metas == null){
			metas = new ArrayList<Meta>();
		}
		return metas;
	}
	public List<GenericAttributes> getPublishers() {
		if(publishers == null){
			publishers = new ArrayList<GenericAttributes>();
		}
		return publishers;
	}
	public List<GenericAttributes> getRelations() {
		if(relations == null){
			relations = new ArrayList<GenericAttributes>();
		}
		return relations;
	}
	public List<GenericAttributes> getRights() {
		if(rights == null){
			rights = new ArrayList<GenericAttributes>();
		}
		return rights;
	}
	public String getSource() {
		return source;
	}
	public List<GenericAttributes> getSubjects() {
		if(subjects == null){
			subjects = new ArrayList<GenericAttributes>();
		}
		return subjects;
	}
	/**
	 * EPub's title readers use this list in order and treat index 0 as the first title.
	 */
	public List<GenericAttributes> getTitles() {
		if(titles == null){
			titles = new ArrayList<GenericAttributes>();
		}
		return titles;
	}
	public String getType() {
		return type;
	}
	/**
	 * The first write wins. Setting "k" to "a" and then to "b" keeps "a". A null value stored
	 * first for a key also blocks later values, because containsKey is then true.
	 */
	public void setAdditionalInfo(String key, String value) {
		if(additionalInfo == null){
			additionalInfo = new HashMap<String, String>();
		}
		if(!this.additionalInfo.containsKey(key)){
			this.additionalInfo.put(key, value);
		}
	}
	public void setCoverId(String coverId) {
		this.coverId = coverId;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setType(String type) {
		this.type = type;
	}
}
