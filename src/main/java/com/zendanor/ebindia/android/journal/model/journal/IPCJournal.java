/*
 * Describes one journal entry as Gson reads it from a JSON object, with one field per key and
 * public fields plus getters and setters over the same values. The nested "extra-meta" object is
 * bound to IPCJournalExtraMeta, and each entry arrives as an element of the list in IPCJournals.
 * Dates, URLs and flags are kept as the raw JSON strings, with no parsing or checks here.
 */
package com.zendanor.ebindia.android.journal.model.journal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IPCJournal
{
    /**
     * SerializedName fixes the JSON key, so a field can be renamed in Java without changing the
     * wire format; Expose only matters when the Gson instance is built to exclude fields that lack
     * it.
     */
    @SerializedName("bid")
    @Expose
    public String bid;
    @SerializedName("bookFormat")
    @Expose
    public String bookFormat;
    @SerializedName("bookname")
    @Expose
    public String bookname;
    /**
     * Defaults to null and stays null when the key is absent, so a missing list and an empty one
     * differ.
     */
    @SerializedName("categories")
    @Expose
    public List<String> categories = null;
    @SerializedName("desc")
    @Expose
    public String desc;
    @SerializedName("expiryDate")
    @Expose
    public String expiryDate;
    /**
     * The key contains a hyphen, which is not legal in a Java name, so this annotation is the only
     * link between the key and the field.
     */
    @SerializedName("extra-meta")
    @Expose
    public IPCJournalExtraMeta extraMeta;
    /**
     * Held as a string, so any check on it compares text rather than reading a boolean.
     */
    @SerializedName("free")
    @Expose
    public String free;
    @SerializedName("largeImageURL")
    @Expose
    public String largeImageURL;
    @SerializedName("mediumImageURL")
    @Expose
    public String mediumImageURL;
    @SerializedName("productCode")
    @Expose
    public String productCode;
    /**
     * Declared as Object, so Gson fills it with whatever shape the JSON has: a String, a Double
     * for any number, a Boolean, a List or a LinkedTreeMap for an object.
     */
    @SerializedName("productForm")
    @Expose
    public Object productForm;
    @SerializedName("productParentId")
    @Expose
    public String productParentId;
    @SerializedName("productType")
    @Expose
    public String productType;
    @SerializedName("productURL")
    @Expose
    public String productURL;
    @SerializedName("published_date")
    @Expose
    public String publishedDate;
    @SerializedName("startDate")
    @Expose
    public String startDate;
    @SerializedName("thumbImageURL")
    @Expose
    public String thumbImageURL;
    /**
     * Elements are Object for the same reason as productForm, so each one may be a map, list,
     * string, number or boolean.
     */
    @SerializedName("additionalInfo")
    @Expose
    public List<Object> additionalInfo = null;

    /**
     * Getters hand back the stored reference itself, so changing a returned list changes this
     * object.
     */
    public List<Object> getAdditionalInfo() {
        return additionalInfo;
    }

    public String getBid() {
        return bid;
    }

    public String getBookFormat() {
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

    public IPCJournalExtraMeta getExtraMeta() {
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

    public Object getProductForm() {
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

    public String getThumbImageURL() {
        return thumbImageURL;
    }

    /**
     * Setters replace the field with no copy or check, so a null passed in is what the getter
     * later returns.
     */
    public void setAdditionalInfo(List<Object> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setBookFormat(String bookFormat) {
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

    public void setExtraMeta(IPCJournalExtraMeta extraMeta) {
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

    public void setProductForm(Object productForm) {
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

    public void setThumbImageURL(String thumbImageURL) {
        this.thumbImageURL = thumbImageURL;
    }
}
