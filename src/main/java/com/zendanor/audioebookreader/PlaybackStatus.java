package com.zendanor.audioebookreader;

/**
 * The state the media notification shows: its play/pause action follows it.
 */
public enum PlaybackStatus {
    PLAYING,
    PAUSED
}
