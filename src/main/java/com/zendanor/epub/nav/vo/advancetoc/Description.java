package com.zendanor.epub.nav.vo.advancetoc;

/**
 * The description text of a media point.
 */
public class Description {

  private String desc;

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }
}
