package com.zendanor.epub.nav.vo.advancetoc;

/**
 * The document title of the advance NCX.
 */
public class AdvNCXDocTitle {

  private AdvText advText;

  public void setAdvText(AdvText advText) {
    this.advText = advText;
  }
}
