package com.zendanor.client.android.epub3;

import android.graphics.Bitmap;

/**
 * One leaf of the page curl: the picture on its front and the one on its back.
 */
public class CurlPage {

    public static final int SIDE_FRONT = 1;
    public static final int SIDE_BACK = 2;
    public static final int SIDE_BOTH = 3;

    private Bitmap front;
    private Bitmap back;

    /** Sets the picture of one side (1 front, 2 back, 3 both); null clears it. */
    public void setTexture(Bitmap texture, int side) {
        if ((side & SIDE_FRONT) != 0) {
            front = texture;
        }
        if ((side & SIDE_BACK) != 0) {
            back = texture;
        }
    }

    public Bitmap getTexture(int side) {
        return side == SIDE_BACK ? back : front;
    }

    public void reset() {
        front = null;
        back = null;
    }
}
