/*
 * Gson target for a video book reply: the list of videos under data, an error code and message,
 * and numeric metadata. The numeric fields use Integer, so a key missing from the JSON stays null
 * instead of becoming zero.
 */
package com.zendanor.ebindia.android.videobook.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IPCVideoBookResponse {

    /**
     * Starts as null and stays null when the reply has no data key, so callers must check it
     * before iterating. An empty JSON array gives an empty list instead.
     */
    @SerializedName("data")
    @Expose
    public List<IPCVideo> data = null;
    @SerializedName("errorCode")
    @Expose
    public String errorCode;
    @SerializedName("errorMessage")
    @Expose
    public String errorMessage;
    @SerializedName("s")
    @Expose
    public Integer s;
    @SerializedName("timeStamp")
    @Expose
    public Integer timeStamp;
    @SerializedName("totalRecords")
    @Expose
    public Integer totalRecords;

    public List<IPCVideo> getData() {
        return data;
    }

    public void setData(List<IPCVideo> data) {
        this.data = data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Integer getS() {
        return s;
    }

    public void setS(Integer s) {
        this.s = s;
    }

    public Integer getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Integer timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Integer getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(Integer totalRecords) {
        this.totalRecords = totalRecords;
    }

}
