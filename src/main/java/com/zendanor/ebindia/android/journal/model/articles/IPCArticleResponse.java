/*
 * Models the outer JSON envelope of an article request, with status fields beside the payload
 * under data. Gson fills it by key, and the article list sits one level down in IPCArticles.
 */
package com.zendanor.ebindia.android.journal.model.articles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IPCArticleResponse {

    /**
     * status, timeStamp, success and error are boxed Integers, so a missing key leaves null.
     * Comparing one with an int literal unboxes it and throws NullPointerException, so check for
     * null or use equals.
     */
    @SerializedName("status")
    @Expose
    public Integer status;
    @SerializedName("errorCode")
    @Expose
    public String errorCode;
    /**
     * Held as text even though it reads as a count. Integer.parseInt on it throws on null or
     * non-digit input.
     */
    @SerializedName("totalRecords")
    @Expose
    public String totalRecords;
    /**
     * Read as an int, so a JSON value outside the int range fails the whole parse.
     */
    @SerializedName("timeStamp")
    @Expose
    public Integer timeStamp;
    @SerializedName("success")
    @Expose
    public Integer success;
    @SerializedName("data")
    @Expose
    public IPCArticles data;
    @SerializedName("error")
    @Expose
    public Integer error;

    public IPCArticles getData() {
        return data;
    }

    public Integer getError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getSuccess() {
        return success;
    }

    public Integer getTimeStamp() {
        return timeStamp;
    }

    public String getTotalRecords() {
        return totalRecords;
    }

    public void setData(IPCArticles data) {
        this.data = data;
    }

    public void setError(Integer error) {
        this.error = error;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

    public void setTimeStamp(Integer timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTotalRecords(String totalRecords) {
        this.totalRecords = totalRecords;
    }
}
