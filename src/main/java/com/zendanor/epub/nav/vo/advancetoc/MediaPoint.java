package com.zendanor.epub.nav.vo.advancetoc;

import java.util.ArrayList;
import java.util.List;

public class MediaPoint {

  private String id;
  /**
   * The type is the routing code AdvNCXDocument matches against IMG, VID, AUD and TAB. mediaType
   * is kept separately.
   */
  private String type;
  private String mediaType;
  private List<MediaPath> mediaPathList;
  private Description description;
  private String order;
  private String href;
  private String mediaSize;
  private String title;
  private String parentNavId;
  /**
   * Never changed here, so actualImageSrc and getThumbnailSrc always read the first media path.
   */
  private int initialIndex = 0;

  /**
   * Actual image src.
   *
   * @return the string
   */
  public String actualImageSrc() {
    // The list is created only by setMediaPath, which adds in the same step. When filled that way,
    // a non-null list holds at least one entry.
    if (mediaPathList != null) {
      return mediaPathList.get(initialIndex).getMediaSrc();
    } else
      return null;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof MediaPoint) {
      MediaPoint mMediaPoint = (MediaPoint) obj;
      return description != null ? description.equals(mMediaPoint.description) : this == obj;
    }
    return super.equals(obj);
  }

  /**
   * Gets the description.
   *
   * @return the description
   */
  public Description getDescription() {
    return description;
  }

  /**
   * Gets the href.
   *
   * @return the href
   */
  public String getHref() {
    return href;
  }

  /**
   * Gets the id.
   *
   * @return the id
   */
  public String getId() {
    return id;
  }

  /**
   * Gets the media decription.
   *
   * @return the media decription
   */
  public String getMediaDecription() {
    // Null-safe: returns null when no description was set.
    if (description != null) {
      return description.getDesc();
    }
    return null;
  }

  /**
   * @return the mediaPathList
   */
  public List<MediaPath> getMediaPathList() {
    return mediaPathList;
  }

  /**
   * @return the mediaSize
   */
  public String getMediaSize() {
    return mediaSize;
  }

  /**
   * Gets the media type.
   *
   * @return the media type
   */
  public String getMediaType() {
    return mediaType;
  }

  /**
   * Gets the order.
   *
   * @return the order
   */
  public String getOrder() {
    return order;
  }

  /**
   * @return the parentNavId
   */
  public String getParentNavId() {
    return parentNavId;
  }

  /**
   * Gets the thumbnail src.
   *
   * @return the thumbnail src
   */
  public String getThumbnailSrc() {

    if (mediaPathList != null) {
      return mediaPathList.get(initialIndex).getMediaThumbSrc();
    } else {
      return null;
    }

  }

  /**
   * @return the title
   */
  public String getTitle() {
    return title;
  }

  /**
   * @return the type
   */
  public String getType() {
    return type;
  }

  /**
   * Description must be set before the point is hashed, for example as a map key, or a
   * NullPointerException follows.
   */
  @Override
  public int hashCode() {
    return description.hashCode();
  }

  /**
   * Sets the description.
   *
   * @param description the description to set
   */
  public void setDescription(Description description) {
    this.description = description;
  }

  /**
   * Sets the href.
   *
   * @param href the href to set
   */
  public void setHref(String href) {
    this.href = href;
  }

  /**
   * Sets the id.
   *
   * @param id the id to set
   */
  public void setId(String id) {
    this.id = id;
  }

  /**
   * Adds a media path to the media path list.
   *
   * @param mediaPath the media path to add
   */
  public void setMediaPath(MediaPath mediaPath) {
    // Each call appends, so calling it twice with one path gives two entries. It never replaces
    // the list.
    if (mediaPathList == null) {
      mediaPathList = new ArrayList<MediaPath>();
    }
    mediaPathList.add(mediaPath);
  }

  /**
   * @param mediaSize the mediaSize to set
   */
  public void setMediaSize(String mediaSize) {
    this.mediaSize = mediaSize;
  }

  /**
   * Sets the media type.
   *
   * @param mediaType the mediaType to set
   */
  public void setMediaType(String mediaType) {
    this.mediaType = mediaType;
  }

  /**
   * Sets the order.
   *
   * @param order the order to set
   */
  public void setOrder(String order) {
    this.order = order;
  }

  /**
   * @param parentNavId the parentNavId to set
   */
  public void setParentNavId(String parentNavId) {
    this.parentNavId = parentNavId;
  }

  /**
   * @param title the title to set
   */
  public void setTitle(String title) {
    this.title = title;
  }
  /**
   * @param type the type to set
   */
  public void setType(String type) {
    this.type = type;
  }

  @Override
  public String toString() {
   // There is no separator between the parts: id "m1" and href "a.html" give "id:m1href:a.html".
   return "id:"+id +"href:"+href;
  }




}
