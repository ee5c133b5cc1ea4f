/*
 * Request body carrying book, device and user identifiers, which Gson writes under the keys bid,
 * deviceId and uid.
 */
package com.zendanor.ebindia.android.videobook.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IPCVideoBookPostData {
    @SerializedName("bid")
    @Expose
    public String bid;
    @SerializedName("deviceId")
    @Expose
    public String deviceId;
    @SerializedName("uid")
    @Expose
    public String uid;

    /**
     * Arguments come in the order device id, user id, book id, which differs from the field order
     * above. Swapping them puts each value under another key.
     */
    public IPCVideoBookPostData(String deviceId, String uid, String bid) {
        this.deviceId = deviceId;
        this.uid = uid;
        this.bid = bid;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
