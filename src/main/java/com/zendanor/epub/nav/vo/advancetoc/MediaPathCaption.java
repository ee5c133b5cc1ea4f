package com.zendanor.epub.nav.vo.advancetoc;

/**
 * The caption of a media path.
 */
public class MediaPathCaption {

  private String mCaption;

  public void setmCaption(String mCaption) {
    this.mCaption = mCaption;
  }
}
