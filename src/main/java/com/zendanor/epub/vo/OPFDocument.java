/*
 * Models the root package document of a book: its attributes (id, version, unique identifier,
 * prefix, language, direction) and its metadata, manifest, spine and guide sections. Manifest,
 * metadata and spine start null and must be supplied through setters. The guide list is created on
 * first read and filled in place. EPub reaches the manifest and spine through this object without
 * null checks.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OPFDocument implements Serializable {
	
	private String dir;
	
	private String id;
	
	private String lang;
	
	private Manifest manifest;
	
	private Metadata metadata;
	
	private String prefix;
	
	private List<GuideReference> guide;

	private String uniqueIdentifier;
	
	private String version;
	
	private Spine spine;
	
	public String getDir() {
		return dir;
	}

	/**
	 * There is no guide setter, so references are added to the list returned here.
	 */
	public List<GuideReference> getGuide() {
		if(guide == null){
			guide = new ArrayList<GuideReference>();
		}
		return guide;
	}

	public String getId() {
		return id;
	}
	
	public String getLang() {
		return lang;
	}

	public Manifest getManifest() {
		return manifest;
	}
	
	public Metadata getMetadata() {
		return metadata;
	}

	public String getPrefix() {
		return prefix;
	}
	
	public Spine getSpine() {
		return spine;
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public String getVersion() {
		return version;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setLang(String lang) {
		this.lang = lang;
	}
	
	public void setManifest(Manifest manifest) {
		this.manifest = manifest;
	}
		
	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}
		
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	public void setSpine(Spine spine) {
		this.spine = spine;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Covers only metadata, manifest and spine, each through its own toString or "null". A fresh
	 * object gives "Metadata=null,Manifest=null,Spine=null".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Metadata=");
		builder.append(metadata);
		builder.append(",Manifest=");
		builder.append(manifest);
		builder.append(",Spine=");
		builder.append(spine);
		return builder.toString();
	}
}
