/*
 * Remembers, per book id, which video track was current, in a private SharedPreferences file.
 */
package com.zendanor.ebindia.android.videobook.util;

import android.content.Context;
import android.content.SharedPreferences;

public class IPCStorageUtil {
    private final String STORAGE = "com.zendanor.elsapac.android.ebookstore.videoPlayer.STORAGE";
    private Context context;
    private SharedPreferences preferences;

    public IPCStorageUtil(Context context) {
        this.context = context;
    }


    /**
     * The key is the prefix plus the id, so id "B1" reads "currentVideoIdB1". The method returns
     * -1 when nothing was stored for that id.
     */
    public int loadCurrentVideoTrackID(String id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getInt(Constants.CURRENT_VIDEO_ID + id, -1);
    }

    public void storeCurrentVideoTrackID(int currentVideoId, String id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(Constants.CURRENT_VIDEO_ID + id, currentVideoId);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // load right after this already sees the new id.
        editor.apply();
    }

}
