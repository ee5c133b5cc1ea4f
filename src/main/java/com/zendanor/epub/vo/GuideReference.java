/*
 * Describes one guide entry of the package document: a display title, an href to the referenced
 * resource and a type string. The type is meant to be one of the TYPE_ constants, but setType
 * stores any string, so readers should compare with equals and allow for values not listed here.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;

public class GuideReference implements Serializable {

	/**
	 * Each constant is the literal type value as written in a guide reference, so a type read from
	 * a file matches only when it has the same exact case and spelling.
	 */
	public static final String TYPE_ACKNOWLEDGEMENTS = "acknowledgements";
	public static final String TYPE_BIBLIOGRAPHY = "bibliography";
	public static final String TYPE_COLOPHON = "colophon";
	public static final String TYPE_COPYRIGHT_PAGE = "copyright-page";
	public static final String TYPE_COVER = "cover";
	public static final String TYPE_DEDICATION = "dedication";
	public static final String TYPE_EPIGRAPH = "epigraph";
	public static final String TYPE_FOREWORD = "foreword";
	public static final String TYPE_GLOSSARY = "glossary";
	public static final String TYPE_INDEX = "index";
	public static final String TYPE_LOI = "loi";
	public static final String TYPE_LOTT = "lot";
	public static final String TYPE_NOTES = "notes";
	public static final String TYPE_PREFACE = "preface";
	public static final String TYPE_TEXT = "text";
	public static final String TYPE_TITLE_PAGE = "title-page";
	public static final String TYPE_TOC = "toc";

	/**
	 * The text string of the guide reference.
	 */
	private String title;
	
	/**
	 * A URI identifying the resource being referenced.
	 */
	private String href;
	
	/**
	 * The guide type, one of the TYPE_ constants.
	 */
	private String type;
	
	public String getHref() {
		return href;
	}
	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}
	public void setHref(String href) {
		this.href = href;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(String type) {
		this.type = type;
	}

}
