/*
 * Top-level shape of a journal list reply: Gson maps the "data" object to IPCJournals, which holds
 * the IPCJournal list, and reads the status, error and count fields beside it. Numbers are boxed
 * Integers, so a key missing from the JSON leaves null rather than 0, and unboxing such a value
 * throws NullPointerException.
 */
package com.zendanor.ebindia.android.journal.model.journal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IPCJournalResponse
{
    @SerializedName("data")
    @Expose
    public IPCJournals ipcJournals;
    @SerializedName("error")
    @Expose
    public Integer error;
    @SerializedName("errorCode")
    @Expose
    public String errorCode;
    @SerializedName("status")
    @Expose
    public Integer status;
    @SerializedName("success")
    @Expose
    public Integer success;
    /**
     * Held as an Integer, so a JSON number above 2147483647 makes Gson throw JsonSyntaxException
     * for the whole response.
     */
    @SerializedName("timeStamp")
    @Expose
    public Integer timeStamp;
    @SerializedName("totalRecords")
    @Expose
    public Integer totalRecords;

    public Integer getError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public IPCJournals getIpcJournals() {
        return ipcJournals;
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

    public Integer getTotalRecords() {
        return totalRecords;
    }

    public void setError(Integer error) {
        this.error = error;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setIpcJournals(IPCJournals ipcJournals) {
        this.ipcJournals = ipcJournals;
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

    public void setTotalRecords(Integer totalRecords) {
        this.totalRecords = totalRecords;
    }
}
