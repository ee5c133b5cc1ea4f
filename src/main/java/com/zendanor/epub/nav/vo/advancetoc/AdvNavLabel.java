package com.zendanor.epub.nav.vo.advancetoc;

/**
 * The label of a nav point: its text.
 */
public class AdvNavLabel {

  private AdvText text;

  public AdvText getText() {
    return text;
  }

  public void setText(AdvText text) {
    this.text = text;
  }
}
