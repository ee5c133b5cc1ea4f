/*
 * Holds one article record decoded by Gson from a JSON response, and passes it between Android
 * components as a Parcelable. Gson fills the public fields by their @SerializedName keys.
 * writeToParcel flattens some of them in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in exactly that order. A field added to the parcel must go at
 * the same position in both methods, or every value after it is read into the wrong field.
 */
package com.zendanor.ebindia.android.journal.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Fields are public and also wrapped by getters and setters. A key missing from the JSON leaves
 * its field null, including the two lists, whose null initial value Gson replaces only when the
 * key is present.
 */
public class IPCArticle implements Parcelable {

    @SerializedName("categories")
    @Expose
    public List<String> categories = null;

    @SerializedName("bid")
    @Expose
    public String bid;

    @SerializedName("productCode")
    @Expose
    public String productCode;

    @SerializedName("free")
    @Expose
    public String free;

    @SerializedName("bookname")
    @Expose
    public String bookname;

    @SerializedName("productForm")
    @Expose
    public String productForm;

    @SerializedName("productType")
    @Expose
    public String productType;

    @SerializedName("productParentId")
    @Expose
    public String productParentId;

    /**
     * Boxed so an absent key stays null, which is why the parcel code writes a presence byte
     * before it.
     */
    @SerializedName("subscribed")
    @Expose
    public Integer subscribed;

    @SerializedName("startDate")
    @Expose
    public String startDate;

    @SerializedName("expiryDate")
    @Expose
    public String expiryDate;

    @SerializedName("published_date")
    @Expose
    public String publishedDate;

    @SerializedName("productURL")
    @Expose
    public String productURL;

    @SerializedName("desc")
    @Expose
    public String desc;

    @SerializedName("thumbImageURL")
    @Expose
    public String thumbImageURL;

    @SerializedName("mediumImageURL")
    @Expose
    public String mediumImageURL;

    @SerializedName("largeImageURL")
    @Expose
    public String largeImageURL;


    /**
     * Nullable for the same reason as subscribed, and it is parcelled the same way, as a flag byte
     * followed by an int.
     */
    @SerializedName("bookFormat")
    @Expose
    public Integer bookFormat;

    /**
     * Not written by writeToParcel, so an article rebuilt from a Parcel has this list null.
     */
    @SerializedName("additionalInfo")
    @Expose
    public List<IPCArticleAdditionalInfo> additionalInfo = null;

    /**
     * The JSON key contains a hyphen, which a Java field name cannot, so the mapping rests on this
     * annotation. Like additionalInfo, this field is not parcelled and is null after unparcelling.
     */
    @SerializedName("extra-meta")
    @Expose
    public IPCArticleExtraMeta extraMeta;

    /**
     * Reads values in the order writeToParcel wrote them. Parcel reads are positional, so
     * reordering any line here without the matching write shifts every later field.
     */
    protected IPCArticle(Parcel in) {
        bid = in.readString();
        productCode = in.readString();
        free = in.readString();
        bookname = in.readString();
        productForm = in.readString();
        productType = in.readString();
        productParentId = in.readString();
        // A flag byte of 0 means the writer had null and no int follows. Any other value means the
        // next int is the value, so reading an int after a 0 would consume the next string's data.
        if (in.readByte() == 0) {
            subscribed = null;
        } else {
            subscribed = in.readInt();
        }
        startDate = in.readString();
        expiryDate = in.readString();
        publishedDate = in.readString();
        productURL = in.readString();
        desc = in.readString();
        thumbImageURL = in.readString();
        mediumImageURL = in.readString();
        largeImageURL = in.readString();
        // Read here, after largeImageURL, because that is where writeToParcel puts it, not where
        // the field is declared. A list written as null comes back null.
        categories = in.createStringArrayList();
        if (in.readByte() == 0) {
            bookFormat = null;
        } else {
            bookFormat = in.readInt();
        }
    }

    /**
     * Android looks up this public static final field by the name CREATOR when it rebuilds the
     * object, so the name and modifiers must stay as they are.
     */
    public static final Creator<IPCArticle> CREATOR = new Creator<IPCArticle>() {
        @Override
        public IPCArticle createFromParcel(Parcel in) {
            return new IPCArticle(in);
        }

        @Override
        public IPCArticle[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null. The framework fills
            // them.
            return new IPCArticle[size];
        }
    };

    public List<IPCArticleAdditionalInfo> getAdditionalInfo() {
        return additionalInfo;
    }

    public String getBid() {
        return bid;
    }

    public Integer getBookFormat() {
        return bookFormat;
    }

    public String getBookname() {
        return bookname;
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getDesc() {
        return desc;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public IPCArticleExtraMeta getExtraMeta() {
        return extraMeta;
    }

    public String getFree() {
        return free;
    }

    public String getLargeImageURL() {
        return largeImageURL;
    }

    public String getMediumImageURL() {
        return mediumImageURL;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductForm() {
        return productForm;
    }

    public String getProductParentId() {
        return productParentId;
    }

    public String getProductType() {
        return productType;
    }

    public String getProductURL() {
        return productURL;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public Integer getSubscribed() {
        return subscribed;
    }

    public String getThumbImageURL() {
        return thumbImageURL;
    }

    public void setAdditionalInfo(List<IPCArticleAdditionalInfo> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setBookFormat(Integer bookFormat) {
        this.bookFormat = bookFormat;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setExtraMeta(IPCArticleExtraMeta extraMeta) {
        this.extraMeta = extraMeta;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public void setLargeImageURL(String largeImageURL) {
        this.largeImageURL = largeImageURL;
    }

    public void setMediumImageURL(String mediumImageURL) {
        this.mediumImageURL = mediumImageURL;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductForm(String productForm) {
        this.productForm = productForm;
    }

    public void setProductParentId(String productParentId) {
        this.productParentId = productParentId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setSubscribed(Integer subscribed) {
        this.subscribed = subscribed;
    }

    public void setThumbImageURL(String thumbImageURL) {
        this.thumbImageURL = thumbImageURL;
    }

    @Override
    public int describeContents() {
        // 0 because none of the parcelled values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This sequence is the parcel layout: seven strings, subscribed, eight strings,
        // categories, then bookFormat.
        parcel.writeString(bid);
        parcel.writeString(productCode);
        parcel.writeString(free);
        parcel.writeString(bookname);
        parcel.writeString(productForm);
        parcel.writeString(productType);
        parcel.writeString(productParentId);
        // Example: with subscribed null, only byte 0 is written. With subscribed 5, byte 1 and
        // then int 5 are written, and the constructor restores null or 5 to match.
        if (subscribed == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(subscribed);
        }
        parcel.writeString(startDate);
        parcel.writeString(expiryDate);
        parcel.writeString(publishedDate);
        parcel.writeString(productURL);
        parcel.writeString(desc);
        parcel.writeString(thumbImageURL);
        parcel.writeString(mediumImageURL);
        parcel.writeString(largeImageURL);
        // Written after the image URLs to match the constructor's read position.
        parcel.writeStringList(categories);
        if (bookFormat == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(bookFormat);
        }
    }
}
