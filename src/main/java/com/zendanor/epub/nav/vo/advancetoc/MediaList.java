package com.zendanor.epub.nav.vo.advancetoc;

/**
 * The media list of the advance NCX; the callers only hold it.
 */
public class MediaList {
}
