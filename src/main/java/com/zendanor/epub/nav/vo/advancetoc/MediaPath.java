package com.zendanor.epub.nav.vo.advancetoc;

public class MediaPath {

  private String mediaSrc;

  private String mediaThumbSrc;

  private String title;

  private String mediaId;

  /**
   * The caption is public and is also reached through getCaption and setCaption. Those accessors
   * are named after "caption", not the field. Every field is null until set.
   */
  public MediaPathCaption mediaPathCaption;

  /**
   * @return the mediaPathCaption
   */
  public MediaPathCaption getCaption() {
    return mediaPathCaption;
  }

  /**
   * @return the mediaId
   */
  public String getMediaId() {
    return mediaId;
  }

  /**
   * @return the mediaSrc
   */
  public String getMediaSrc() {
    return mediaSrc;
  }

  /**
   * @return the mediaThumbSrc
   */
  public String getMediaThumbSrc() {
    return mediaThumbSrc;
  }

  /**
   * @return the title
   */
  public String getTitle() {
    return title;
  }

  /**
   * @param mediaPathCaption the mediaPathCaption to set
   */
  public void setCaption(MediaPathCaption mediaPathCaption) {
    this.mediaPathCaption = mediaPathCaption;
  }

  /**
   * @param mediaId the mediaId to set
   */
  public void setMediaId(String mediaId) {
    this.mediaId = mediaId;
  }

  /**
   * @param mediaSrc the mediaSrc to set
   */
  public void setMediaSrc(String mediaSrc) {
    this.mediaSrc = mediaSrc;
  }

  /**
   * @param mediaThumbSrc the mediaThumbSrc to set
   */
  public void setMediaThumbSrc(String mediaThumbSrc) {
    this.mediaThumbSrc = mediaThumbSrc;
  }

  /**
   * @param title the title to set
   */
  public void setTitle(String title) {
    this.title = title;
  }

}
