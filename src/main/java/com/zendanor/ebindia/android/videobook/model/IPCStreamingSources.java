/*
 * Gson model of a video's streaming source: the JSON keys src and type map to the two public
 * fields, which the getters and setters also read and write, and @Expose marks both for Gson.
 */
package com.zendanor.ebindia.android.videobook.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Where a video streams from: the playlist URL and its type.
 */
public class IPCStreamingSources {

    @SerializedName("src")
    @Expose
    public String src;
    @SerializedName("type")
    @Expose
    public String type;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
