/*
 * Serializable root of a parsed navigation document. It holds the head, one title, a list of
 * authors, the navigation map, an optional page list and further navigation lists, plus language,
 * direction, version and namespace strings. The author and navigation lists are created lazily and
 * returned live. Head, title, map and page list are plain references that stay null until set. The
 * version and namespace getters never return null, because they fall back to fixed defaults.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Ncx implements Serializable{
	   protected Head head;
	    protected DocTitle docTitle;
	    protected List<DocAuthor> docAuthor;
	    protected NavMap navMap;
	    protected PageList pageList;
	    protected List<NavList> navList;
	    protected String xmlLang;
	    protected String dir;
	    protected String version;
	    protected String xmlns;
	    public String getDir() {
			return dir;
		}
		public List<DocAuthor> getDocAuthor() {
	    	if (docAuthor == null) {
	        	docAuthor = new ArrayList<DocAuthor>();
	        }
	        return this.docAuthor;
	    }
		public DocTitle getDocTitle() {
			return docTitle;
		}
		public Head getHead() {
			return head;
		}
		public List<NavList> getNavList() {
	    	if (navList == null) {
	        	navList = new ArrayList<NavList>();
	        }
	        return this.navList;
	    }
		public NavMap getNavMap() {
			return navMap;
		}
		public PageList getPageList() {
			return pageList;
		}
		public String getVersion() {
			// A null version, including one set back to null, reads as "2005-1". The field itself
			// keeps null, so only the getter reports the default.
			if(version==null){
				return "2005-1";
			}
			return version;
		}
		public String getXmlLang() {
			return xmlLang;
		}
		public String getXmlns() {
			// Same fallback for the namespace: when it is unset, the getter returns a constant
			// namespace string while the field stays null.
			if(xmlns==null){
				return "http://www.daisy.org/z3986/2005/ncx/";
			}
			return xmlns;
		}
		public void setDir(String dir) {
			this.dir = dir;
		}
		public void setDocTitle(DocTitle docTitle) {
			this.docTitle = docTitle;
		}
		public void setHead(Head head) {
			this.head = head;
		}
		public void setNavMap(NavMap navMap) {
			this.navMap = navMap;
		}
		public void setPageList(PageList pageList) {
			this.pageList = pageList;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		public void setXmlLang(String xmlLang) {
			this.xmlLang = xmlLang;
		}
		public void setXmlns(String xmlns) {
			this.xmlns = xmlns;
		}
	   
	    
}
