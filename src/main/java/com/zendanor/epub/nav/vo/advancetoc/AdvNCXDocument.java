package com.zendanor.epub.nav.vo.advancetoc;

import com.zendanor.android.commons.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The Class AdvNCXDocument. 
 */
public class AdvNCXDocument {

  /** The Constant QUIZ_TYPE. */
  public static final String QUIZ_TYPE = "GEN";
  
  /** The Constant AUDIO_TYPE. */
  public static final String AUDIO_TYPE = "AUD";
  
  /** The Constant VIDEO_TYPE. */
  public static final String VIDEO_TYPE = "VID";
  
  /** The Constant TABLE_TYPE. */
  public static final String TABLE_TYPE = "TAB";
  
  /** The Constant IMAGE_TYPE. */
  public static final String IMAGE_TYPE = "IMG";
  
  /** The Constant SLIDES_TYPE. */
  public static final String SLIDES_TYPE = "SLID";
  
  /** The Constant GEN_TYPE. */
  public static final String GEN_TYPE = "GEN";

  /** The image media point list. */
  private LinkedHashMap<AdvNavPoint, List<MediaPoint>> imageMediaPointList;

  /** The video media point list. */
  private LinkedHashMap<AdvNavPoint, List<MediaPoint>> videoMediaPointList;

  /** The audio media point list. */
  private LinkedHashMap<AdvNavPoint, List<MediaPoint>> audMediaPointList;

  /** The table media point list. */
  private LinkedHashMap<AdvNavPoint, List<MediaPoint>> tableMediaPointList;

  /**
   * Adds the to audio map.
   *
   * @param navPoint the nav point
   * @param mediaPoint the media point
   */
  private void addToAudioMap(AdvNavPoint navPoint, MediaPoint mediaPoint) {
    // Each map is created on the first point of its type, so it stays null while no such point was
    // added.
    if (audMediaPointList == null) {
      audMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
    }

    // Keys match by AdvNavPoint equality, which compares only adv_nav_point_id, so two nav point
    // objects with one id share a list.
    List<MediaPoint> mMediaPoint = audMediaPointList.get(navPoint);
    if (mMediaPoint == null) {
      mMediaPoint = new ArrayList<MediaPoint>();
    }
    mMediaPoint.add(mediaPoint);
    // For a key already present this stores the same list again. A LinkedHashMap keeps the key's
    // first-insertion position, so chapter order reflects first appearance.
    audMediaPointList.put(navPoint, mMediaPoint);
  }

  /**
   * Adds the to image map.
   *
   * @param navPoint the nav point
   * @param mediaPoint the media point
   */
  private void addToImageMap(AdvNavPoint navPoint, MediaPoint mediaPoint) {
    if (this.imageMediaPointList == null) {
      imageMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
    }

    List<MediaPoint> mMediaPoint = imageMediaPointList.get(navPoint);
    if (mMediaPoint == null) {
      mMediaPoint = new ArrayList<MediaPoint>();
    }
    mMediaPoint.add(mediaPoint);
    imageMediaPointList.put(navPoint, mMediaPoint);
  }

  /**
   * Adds the to table map.
   *
   * @param navPoint the nav point
   * @param mediaPoint the media point
   */
  private void addToTableMap(AdvNavPoint navPoint, MediaPoint mediaPoint) {
    if (tableMediaPointList == null) {
      tableMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
    }

    List<MediaPoint> mMediaPoint = tableMediaPointList.get(navPoint);
    if (mMediaPoint == null) {
      mMediaPoint = new ArrayList<MediaPoint>();
    }
    mMediaPoint.add(mediaPoint);
    tableMediaPointList.put(navPoint, mMediaPoint);
  }

  /**
   * Adds the to video map.
   *
   * @param navPoint the nav point
   * @param mediaPoint the media point
   */
  private void addToVideoMap(AdvNavPoint navPoint, MediaPoint mediaPoint) {
    if (videoMediaPointList == null) {
      videoMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
    }

    List<MediaPoint> mMediaPoint = videoMediaPointList.get(navPoint);
    if (mMediaPoint == null) {
      mMediaPoint = new ArrayList<MediaPoint>();
    }
    mMediaPoint.add(mediaPoint);
    videoMediaPointList.put(navPoint, mMediaPoint);
  }

  /**
   * Sets the media point list.
   *
   * @param navPoint the nav point
   * @param mediaPoint the media point
   */
  public void setMediaPointList(AdvNavPoint navPoint, MediaPoint mediaPoint) {

    // mediaPoint and its type must be non-null: getType() is dereferenced at once. The type match
    // is exact and case-sensitive.
    Logger.debug(this.getClass(), "Adding navpoint id is " + mediaPoint.getType());
    // Only IMG, VID, AUD and TAB are stored. Any other type, including SLID and GEN, falls through
    // every branch and is dropped without notice.
    if (mediaPoint.getType().equals(IMAGE_TYPE)) {
      addToImageMap(navPoint, mediaPoint);
    } else if (mediaPoint.getType().equals(VIDEO_TYPE)) {
      addToVideoMap(navPoint, mediaPoint);
    } else if (mediaPoint.getType().equals(AUDIO_TYPE)) {
      addToAudioMap(navPoint, mediaPoint);
    } else if (mediaPoint.getType().equals(TABLE_TYPE)) {
      addToTableMap(navPoint, mediaPoint);
    }
  }

}
