/*
 * Holds one parsed media-overlay document: its id, version, epub prefix and the list of par
 * elements, each pairing text with an audio clip.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Smil implements Serializable {

	private String epubPrefix;
	private String id;
	private List<SmilPar> pars;
	private String version;
	
	public String getEpubPrefix() {
		return epubPrefix;
	}
	
	public String getId() {
		return id;
	}
	/**
	 * Created on first call. If setPars is passed null, the next read replaces it with a new empty
	 * list.
	 */
	public List<SmilPar> getPars() {
		if(pars == null){
			pars = new ArrayList<SmilPar>();
		}
		return pars;
	}
	
	public String getVersion() {
		return version;
	}
	public void setEpubPrefix(String epubPrefix) {
		this.epubPrefix = epubPrefix;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPars(List<SmilPar> pars) {
		this.pars = pars;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
