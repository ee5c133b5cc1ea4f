package com.zendanor.epub.nav.vo.advancetoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AdvNavMap {

  /**
   * Maps a sub-chapter nav point to its media points. Keys match by adv_nav_point_id and keep
   * insertion order.
   */
  public LinkedHashMap<AdvNavPoint, List<MediaPoint>> mSubChapterMediaPoints =
      new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();

  // Maps each parent nav point to its sub chapters
  public LinkedHashMap<AdvNavPoint, List<AdvNavPoint>> mSubChapterMap =
      new LinkedHashMap<AdvNavPoint, List<AdvNavPoint>>();


  /**
   * parentList and childMap are set from outside and are independent of the two maps above. Both
   * are null until set.
   */
  private ArrayList<AdvNavPoint> parentList;

  private HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> childMap;


  /**
   * Gets the all media points for group chapter.
   *
   * @param navPoint the nav point
   * @return the all media points for group chapter
   */
  public List<MediaPoint> getAllMediaPointsForGroupChapter(AdvNavPoint navPoint) {

    // Always returns a new list, empty when the group has no sub chapters. Media follow the order
    // of the sub-chapter list.
    List<MediaPoint> mMediaPoint = new ArrayList<MediaPoint>();

    List<AdvNavPoint> mChapters = mSubChapterMap.get(navPoint);
    if (mChapters != null) {
      for (AdvNavPoint mSubNavPoint : mChapters) {
        List<MediaPoint> mSubChapterPoints = mSubChapterMediaPoints.get(mSubNavPoint);
        if (mSubChapterPoints != null) {
          mMediaPoint.addAll(mSubChapterPoints);
        }
      }
    }
    return mMediaPoint;
  }

  /**
   * Gets the child map.
   *
   * @return the childMap
   */
  public HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> getChildMap() {
    return childMap;
  }

  /**
   * Gets the parent list.
   *
   * @return the parentList
   */
  public ArrayList<AdvNavPoint> getParentList() {
    return parentList;
  }

  /**
   * Gets the parent nav points.
   *
   * @return the parent nav points
   */
  public List<AdvNavPoint> getParentNavPoints() {
    // A copy in insertion order, so editing it leaves the map unchanged.
    return new ArrayList<AdvNavPoint>(mSubChapterMap.keySet());

  }

  /**
   * Gets the sub chapter media point list.
   *
   * @param navPoint the nav point
   * @return the sub chapter media point list
   */
  public List<MediaPoint> getSubChapterMediaPointList(AdvNavPoint navPoint) {
    // Returns null, not an empty list, for an unknown nav point.
    return mSubChapterMediaPoints.get(navPoint);
  }

  /**
   * Gets the sub chapters.
   *
   * @param navPoint the nav point
   * @return the sub chapters
   */
  public List<AdvNavPoint> getSubChapters(AdvNavPoint navPoint) {
    return mSubChapterMap.get(navPoint);
  }

  /**
   * Sets the child map.
   *
   * @param childMap the childMap to set
   */
  public void setChildMap(HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> childMap) {
    this.childMap = childMap;
  }

  /**
   * Sets the parent list.
   *
   * @param parentList the parentList to set
   */
  public void setParentList(ArrayList<AdvNavPoint> parentList) {
    this.parentList = parentList;
  }
}
