package com.zendanor.epub.nav.vo.advancetoc;

/**
 * The head of the advance NCX; the callers only hold it.
 */
public class AdvHead {
}
