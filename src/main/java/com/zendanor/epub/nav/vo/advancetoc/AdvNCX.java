package com.zendanor.epub.nav.vo.advancetoc;

/**
 * Root of an advanced table of contents. It holds the head, the root attributes, the doc title,
 * the nav map and the media list, and every field is null until its setter is called.
 */
public class AdvNCX {

  /**
   * The protected fields can also be read and written directly from this package, bypassing the
   * setters.
   */
  protected AdvHead advTocHead;

  protected String version;

  protected String xmlns;

  protected String xmlLang;

  protected String dir;

  /**
   * The m-prefixed fields keep the prefix in their accessors, as in getmAdvDocTitle and
   * setmAdvanceNavMap. Bean-style lookups must use those exact names.
   */
  private AdvNCXDocTitle mAdvDocTitle;
  private AdvNavMap mAdvanceNavMap;
  private MediaList   mMediaList;

  /**
   * Gets the adv toc head.
   *
   * @return the advTocHead
   */
  public AdvHead getAdvTocHead() {
    return advTocHead;
  }

  /**
   * Gets the dir.
   *
   * @return the dir
   */
  public String getDir() {
    return dir;
  }

  /**
   * Gets the version.
   *
   * @return the version
   */
  public String getVersion() {
    return version;
  }

  /**
   * Gets the xml lang.
   *
   * @return the xmlLang
   */
  public String getXmlLang() {
    return xmlLang;
  }

  /**
   * Gets the xmlns.
   *
   * @return the xmlns
   */
  public String getXmlns() {
    return xmlns;
  }

  /**
   * Gets the m adv doc title.
   *
   * @return the mAdvDocTitle
   */
  public AdvNCXDocTitle getmAdvDocTitle() {
    return mAdvDocTitle;
  }

  /**
   * Gets the m advance nav map.
   *
   * @return the mAdvanceNavMap
   */
  public AdvNavMap getmAdvanceNavMap() {
    return mAdvanceNavMap;
  }

  /**
   * Gets the m media list.
   *
   * @return the mMediaList
   */
  public MediaList getmMediaList() {
    return mMediaList;
  }

  /**
   * Sets the adv toc head.
   *
   * @param advTocHead the advTocHead to set
   */
  public void setAdvTocHead(AdvHead advTocHead) {
    this.advTocHead = advTocHead;
  }

  /**
   * Sets the dir.
   *
   * @param dir the dir to set
   */
  public void setDir(String dir) {
    this.dir = dir;
  }

  /**
   * Sets the version.
   *
   * @param version the version to set
   */
  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * Sets the xml lang.
   *
   * @param xmlLang the xmlLang to set
   */
  public void setXmlLang(String xmlLang) {
    this.xmlLang = xmlLang;
  }

  /**
   * Sets the xmlns.
   *
   * @param xmlns the xmlns to set
   */
  public void setXmlns(String xmlns) {
    this.xmlns = xmlns;
  }

  /**
   * Sets the m adv doc title.
   *
   * @param mAdvDocTitle the mAdvDocTitle to set
   */
  public void setmAdvDocTitle(AdvNCXDocTitle mAdvDocTitle) {
    this.mAdvDocTitle = mAdvDocTitle;
  }

  /**
   * Sets the m advance nav map.
   *
   * @param mAdvanceNavMap the mAdvanceNavMap to set
   */
  public void setmAdvanceNavMap(AdvNavMap mAdvanceNavMap) {
    this.mAdvanceNavMap = mAdvanceNavMap;
  }

  /**
   * Sets the m media list.
   *
   * @param mMediaList the mMediaList to set
   */
  public void setmMediaList(MediaList mMediaList) {
    this.mMediaList = mMediaList;
  }
}
