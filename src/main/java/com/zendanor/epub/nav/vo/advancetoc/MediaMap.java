package com.zendanor.epub.nav.vo.advancetoc;

import java.util.List;

/**
 * The media points (images, videos, audio, tables) of a nav point.
 */
public class MediaMap {

  public List<MediaPoint> mMediaPointList;
}
