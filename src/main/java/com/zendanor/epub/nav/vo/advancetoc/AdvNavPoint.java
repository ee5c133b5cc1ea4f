package com.zendanor.epub.nav.vo.advancetoc;

public class AdvNavPoint {

  AdvNavLabel navLabel;
  private String adv_nav_point_id;
  private String pathCoverArt;
  private String playOrder;
  private String parentNavId;

  /**
   * Defaults to 0 when never set.
   */
  private int level;
  /**
   * @return the playOrder
   */
  public String getPlayOrder() {
    return playOrder;
  }

  /**
   * @param playOrder the playOrder to set
   */
  public void setPlayOrder(String playOrder) {
    this.playOrder = playOrder;
  }

  /**
   * @return the parentNavId
   */
  public String getParentNavId() {
    return parentNavId;
  }

  /**
   * @param parentNavId the parentNavId to set
   */
  public void setParentNavId(String parentNavId) {
    this.parentNavId = parentNavId;
  }

  /**
   * Checks if is title chapter.
   *
   * @return true, if is title chapter
   */
  public boolean isTitleChapter() {
    return isTitleChapter;
  }

  /**
   * Sets the title chapter.
   *
   * @param isTitleChapter the new title chapter
   */
  public void setTitleChapter(boolean isTitleChapter) {
    this.isTitleChapter = isTitleChapter;
  }

  /**
   * Defaults to false when never set.
   */
  private boolean isTitleChapter;

  MediaMap mediaMap;
  MediaPoint mediaPoint;
  /**
   * @return the mediaPoint
   */
  public MediaPoint getMediaPoint() {
    return mediaPoint;
  }

  /**
   * hashCode and equals depend only on adv_nav_point_id. It must be set before the point is hashed
   * or compared, or a NullPointerException follows. Changing it while the point is a map key makes
   * that entry unreachable.
   */
  @Override
  public int hashCode() {
    return adv_nav_point_id.hashCode();
  }
  /**
   * @param mediaPoint the mediaPoint to set
   */
  public void setMediaPoint(MediaPoint mediaPoint) {
    this.mediaPoint = mediaPoint;
  }

  AdvContent navContent;

  /**
   * Gets the adv_nav_point_id.
   *
   * @return the adv_nav_point_id
   */
  public String getAdv_nav_point_id() {
    return adv_nav_point_id;
  }

  /**
   * Gets the level.
   *
   * @return the level
   */
  public int getLevel() {
    return level;
  }

  /**
   * Gets the media map.
   *
   * @return the mediaMap
   */
  public MediaMap getMediaMap() {
    return mediaMap;
  }

  /**
   * Gets the nav content.
   *
   * @return the navContent
   */
  public AdvContent getNavContent() {
    return navContent;
  }

  /**
   * Gets the nav label.
   *
   * @return the navLabel
   */
  public AdvNavLabel getNavLabel() {
    return navLabel;
  }

  /**
   * Gets the path cover art.
   *
   * @return the pathCoverArt
   */
  public String getPathCoverArt() {
    return pathCoverArt;
  }

  /**
   * Sets the adv_nav_point_id.
   *
   * @param adv_nav_point_id the adv_nav_point_id to set
   */
  public void setAdv_nav_point_id(String adv_nav_point_id) {
    this.adv_nav_point_id = adv_nav_point_id;
  }

  /**
   * Sets the level.
   *
   * @param level the level to set
   */
  public void setLevel(int level) {
    this.level = level;
  }

  /**
   * Sets the media map.
   *
   * @param mediaMap the mediaMap to set
   */
  public void setMediaMap(MediaMap mediaMap) {
    this.mediaMap = mediaMap;
  }

  /**
   * Sets the nav content.
   *
   * @param navContent the navContent to set
   */
  public void setNavContent(AdvContent navContent) {
    this.navContent = navContent;
  }

  /**
   * Sets the nav label.
   *
   * @param navLabel the navLabel to set
   */
  public void setNavLabel(AdvNavLabel navLabel) {
    this.navLabel = navLabel;
  }

  /**
   * Sets the path cover art.
   *
   * @param pathCoverArt the pathCoverArt to set
   */
  public void setPathCoverArt(String pathCoverArt) {
    this.pathCoverArt = pathCoverArt;
  }

  @Override
  public boolean equals(Object obj) {
    // Any object that is not an AdvNavPoint, including null, compares unequal.
    if (obj instanceof AdvNavPoint) {
      AdvNavPoint mObj = (AdvNavPoint) obj;
      return adv_nav_point_id.equals(mObj.adv_nav_point_id);
    }
    return false;
  }

  /**
   * Needs navLabel, its text and its title all non-null. The title is lowercased, so "Chapter One"
   * prints as "chapter one".
   */
  @Override
  public String toString() {
    return navLabel.getText().getTilte().toLowerCase();
  }

}
