/*
 * Aggregates one parsed book: the OPF package document, the root-file list, several navigation
 * structures (a plain TOC built from the NCX, a nav document, an NCX navigator, and an extended
 * NCX with its nav map) and fixed-layout settings. Callers fill it through the setters and then
 * read from it. Several readers reach into the OPF document or the nav map without null checks, so
 * setContent and setmAdvNavMap must be called before those readers are used. The title and
 * root-path lookups instead return null or "/" when their data is absent.
 */
package com.zendanor.epub.vo;

import com.zendanor.epub.nav.vo.Nav;
import com.zendanor.epub.nav.vo.Ncx;
import com.zendanor.epub.nav.vo.advancetoc.AdvNCX;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EPub implements Serializable {

	/**
	 * <code>serialVersionUID</code> field
	 */
	private static final long serialVersionUID = 1L;
	
	private OPFDocument oPFDocument;
	
	/**
	 * Stays null until getTableOfContents first runs with a navigator set; after that it is
	 * cached.
	 */
	private TOC toc;
	private Nav nav;
	private Ncx navigator;
	private AdvNCX mAdvNCX;
	private AdvNavMap mNavMap;
	
	private List<RootFile> rootFiles;
	private FixedLayout fixedLayout;	

	/**
	 * Appends each title's content followed by a newline, so titles "A" and "B" give "A\nB\n".
	 * Returns null when the OPF document, its metadata or the title list is missing or empty.
	 */
	public String getAllTitles(){
		if(oPFDocument != null){
			if(oPFDocument.getMetadata() != null){
				if((oPFDocument.getMetadata().getTitles() != null) && !oPFDocument.getMetadata().getTitles().isEmpty()){
					StringBuilder builder = new StringBuilder();
					for(GenericAttributes attributes : oPFDocument.getMetadata().getTitles()){
						builder.append(attributes.getContent());
						builder.append("\n");
					}
					return builder.toString();
				}
			}
		}
		return null;
	}
	
	/**
	 * Needs content with a manifest already set. Returns the manifest's own book-contents list, so
	 * changes to it show up in the manifest.
	 */
	public List<Item> getAllBookContent(){
		return oPFDocument.getManifest().getBookcontentsItems();
	}
	/**
	 * From Advance ToC
	 */
	public List<Item> getBookListContent(){
		// Returns the same list as getAllBookContent.
		return oPFDocument.getManifest().getBookcontentsItems();
	}
	
	/**
	 * Only the first root file is used, and its folder path can itself be null or empty. With no
	 * root files the result is "/".
	 */
	public String getBookPath() {
		if((rootFiles != null) && !rootFiles.isEmpty()){
			return rootFiles.get(0).getRootFolderPath();
		}
		return "/";
	}
	/**
	 * Advance toc method.
	 * @param mainNavPoint
	 * @return list of mediapoint.
	 */
	public List<MediaPoint> getChildMediaPointList(AdvNavPoint mainNavPoint){
		// Delegates to the nav map, so setmAdvNavMap must have been called first.
		return mNavMap.getSubChapterMediaPointList(mainNavPoint);
	}	
	public OPFDocument getContent() {
		return oPFDocument;
	}
	
	/**
	 * 
	 * @return List of main Chapters
	 */
	public List<AdvNavPoint> getEnhancedTocMainChapters(){
		return mNavMap.getParentNavPoints();
	}
	
	/**
	 * 
	 * @return Main chapters mapped to their sub-chapters
	 */
	public LinkedHashMap<AdvNavPoint, List<AdvNavPoint>> getEnhancedTocSubChaptres(){
		// Returns the nav map's own map field, not a copy, so edits through it change the nav map.
		return mNavMap.mSubChapterMap;
	}
	
	public String getFirstTitle(){
		if(oPFDocument != null){
			if(oPFDocument.getMetadata() != null){
				if((oPFDocument.getMetadata().getTitles() != null) && !oPFDocument.getMetadata().getTitles().isEmpty()){
					return oPFDocument.getMetadata().getTitles().get(0).getContent();
				}
			}
		}
		return null;
	}
	
	public FixedLayout getFixedLayout() {
		return fixedLayout;
	}
	
	/**
	 * From Advance ToC
	 * @param mainNavPoint
	 * @return Media points of the group chapter
	 */
	public List<MediaPoint> getGroupMediaPointList(AdvNavPoint mainNavPoint){
		return mNavMap.getAllMediaPointsForGroupChapter(mainNavPoint);
	}

	public Nav getNav() {
		return nav;
	}
	public Ncx getNavigator() {
		return navigator;
	}
	
	public List<RootFile> getRootFiles() {
		// There is no setter for root files, so callers add them through the list created here.
		if(rootFiles == null){
			rootFiles = new ArrayList<RootFile>();
		}
		return rootFiles;
	}
	
	public Spine getSpine(){
		return oPFDocument.getSpine();
	}
	
	public TOC getTableOfContents() {
		// Built once from the navigator's nav points and then cached, so a later setNavigator does
		// not rebuild it. With no navigator the result stays null.
		if((toc == null) && (navigator != null)){
			toc = new TOC(navigator.getNavMap().getNavPoint());
		}
		return toc;
	}
	/**
	 * @return the mAdvNAvMap
	 */
	public AdvNavMap getmAdvNAvMap() {
		return mNavMap;
	}
	
	/**
	 * @return the mAdvNCX
	 */
	public AdvNCX getmAdvNCX() {
		return mAdvNCX;
	}
		
	public void setContent(OPFDocument content) {
		this.oPFDocument = content;
	}

	
	public void setFixedLayout(FixedLayout fixedLayout) {
		this.fixedLayout = fixedLayout;
	}
	
	public void setNav(Nav nav) {
		this.nav = nav;
	}
	
	public void setNavigator(Ncx navigator) {
		this.navigator = navigator;
	}



	/**
	 * @param mAdvNCX the mAdvNCX to set
	 */
	public void setmAdvNCX(AdvNCX mAdvNCX) {
		this.mAdvNCX = mAdvNCX;
	}
	/**
	 * @param mAdvNAvMap the mAdvNAvMap to set
	 */
	public void setmAdvNavMap(AdvNavMap mAdvNAvMap) {
		this.mNavMap = mAdvNAvMap;
	}

}
