package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for ExoPlayer's older SimpleExoPlayerView, which 2.14.2 no longer has: the view that
 * the video layouts inflate, which is 2.14.2's PlayerView under the old name.
 */
public class SimpleExoPlayerView extends PlayerView {

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
