/*
 * Holds the shelf items that Gson reads from the JSON key "issues", and meets Android's Parcelable
 * contract through the static CREATOR, writeToParcel and describeContents.
 */
package com.zendanor.ebindia.android.journal.model.issue;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.util.List;

public class ShelfItems implements Parcelable
{
    @SerializedName("issues")
    @Expose
    public List<ShelfItem> issues = null;


    public ShelfItems() {
    }

    public ShelfItems(Parcel in) {
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds instances from a Parcel;
     * newArray returns an array of the requested size that holds only nulls.
     */
    public static final Creator<ShelfItems> CREATOR = new Creator<ShelfItems>() {
        @Override
        public ShelfItems createFromParcel(Parcel in) {
            return new ShelfItems(in);
        }

        @Override
        public ShelfItems[] newArray(int size) {
            return new ShelfItems[size];
        }
    };

    public List<ShelfItem> getIssues() {
        return issues;
    }

    public void setIssues(List<ShelfItem> issues) {
        this.issues = issues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
