package com.zendanor.epub.nav.vo.advancetoc;

/**
 * The content a nav point opens: the src of its chapter file.
 */
public class AdvContent {

  private String src;

  public String getSrc() {
    return src;
  }

  public void setSrc(String src) {
    this.src = src;
  }
}
