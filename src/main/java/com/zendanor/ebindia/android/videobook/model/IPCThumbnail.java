/*
 * Gson model of a video thumbnail that holds the JSON key src in a public field, with a getter and
 * setter.
 */
package com.zendanor.ebindia.android.videobook.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A video's thumbnail image.
 */
public class IPCThumbnail {

    @SerializedName("src")
    @Expose
    public String src;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

}
