package com.zendanor.epub.nav.vo.advancetoc;

/**
 * The text of a label or document title in the advance table of contents (setTilte and getTilte
 * as the callers spell them).
 */
public class AdvText {

  private String tilte;

  public String getTilte() {
    return tilte;
  }

  public void setTilte(String tilte) {
    this.tilte = tilte;
  }
}
