/*
 * Carries the nested metadata object that an article's JSON holds under its extra-meta key. Gson
 * fills the plain string fields by their @SerializedName keys, and callers read them through the
 * getters. Every field is a String, so numeric-looking entries such as page_number or magazine_no
 * arrive as text, and any arithmetic needs an explicit parse. The class is not Parcelable and is
 * not carried when an IPCArticle is parcelled.
 */
package com.zendanor.ebindia.android.journal.model.articles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * There is no declared constructor, so Gson uses the implicit no-argument one. Keys absent from
 * the JSON leave their fields null, and keys with no matching field are ignored.
 */
public class IPCArticleExtraMeta {
    @SerializedName("editorial")
    @Expose
    public String editorial;
    /**
     * Uses the same published_date key that IPCArticle maps at its top level. The two are separate
     * fields, and nothing here keeps them in step.
     */
    @SerializedName("published_date")
    @Expose
    public String publishedDate;
    @SerializedName("magazine_no")
    @Expose
    public String magazineNo;
    @SerializedName("type_of_article")
    @Expose
    public String typeOfArticle;
    /**
     * Stored exactly as received. Nothing in this class checks or builds the value.
     */
    @SerializedName("s3_xod_path")
    @Expose
    public String s3XodPath;
    @SerializedName("keywords")
    @Expose
    public String keywords;
    @SerializedName("language")
    @Expose
    public String language;
    /**
     * As a String field, this accepts either a JSON number or a quoted value: 12 arrives as "12".
     * Parse it before ordering, because as text "10" sorts before "9".
     */
    @SerializedName("page_number")
    @Expose
    public String pageNumber;
    @SerializedName("country")
    @Expose
    public String country;
    @SerializedName("periodicity")
    @Expose
    public String periodicity;
    @SerializedName("journal_number")
    @Expose
    public String journalNumber;
    @SerializedName("jr_description")
    @Expose
    public String jrDescription;
    /**
     * Held as text, so whatever characters arrive, separators included, are kept as they are.
     */
    @SerializedName("issnOnline")
    @Expose
    public String issnOnline;
    @SerializedName("issnPrint")
    @Expose
    public String issnPrint;
    @SerializedName("jr_published_date")
    @Expose
    public String jrPublishedDate;
    @SerializedName("highlight_product")
    @Expose
    public String highlightProduct;
    @SerializedName("format")
    @Expose
    public String format;
    @SerializedName("content_index")
    @Expose
    public String contentIndex;
    @SerializedName("sub_title")
    @Expose
    public String subTitle;
    @SerializedName("jr_abstract")
    @Expose
    public String jrAbstract;
    @SerializedName("journalDoi")
    @Expose
    public String journalDoi;
    /**
     * A single String, not a list. If the JSON sends an array or object for this key, or for any
     * other field here, Gson fails the whole parse with a JsonSyntaxException instead of filling
     * the field.
     */
    @SerializedName("jr_figure_images")
    @Expose
    public String jrFigureImages;

    /**
     * Each getter returns the stored reference unchanged, and null for any key the JSON lacked.
     */
    public String getContentIndex() {
        return contentIndex;
    }

    public String getCountry() {
        return country;
    }

    public String getEditorial() {
        return editorial;
    }

    public String getFormat() {
        return format;
    }

    public String getHighlightProduct() {
        return highlightProduct;
    }

    public String getIssnOnline() {
        return issnOnline;
    }

    public String getIssnPrint() {
        return issnPrint;
    }

    public String getJournalDoi() {
        return journalDoi;
    }

    public String getJournalNumber() {
        return journalNumber;
    }

    public String getJrAbstract() {
        return jrAbstract;
    }

    public String getJrDescription() {
        return jrDescription;
    }

    public String getJrFigureImages() {
        return jrFigureImages;
    }

    public String getJrPublishedDate() {
        return jrPublishedDate;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getLanguage() {
        return language;
    }

    public String getMagazineNo() {
        return magazineNo;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public String getPeriodicity() {
        return periodicity;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public String getS3XodPath() {
        return s3XodPath;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTypeOfArticle() {
        return typeOfArticle;
    }

    /**
     * Each setter stores its argument without checks, so null or empty strings are accepted and
     * replace what Gson loaded.
     */
    public void setContentIndex(String contentIndex) {
        this.contentIndex = contentIndex;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEditorial(String editorial) {
        this.editorial = editorial;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setHighlightProduct(String highlightProduct) {
        this.highlightProduct = highlightProduct;
    }

    public void setIssnOnline(String issnOnline) {
        this.issnOnline = issnOnline;
    }

    public void setIssnPrint(String issnPrint) {
        this.issnPrint = issnPrint;
    }

    public void setJournalDoi(String journalDoi) {
        this.journalDoi = journalDoi;
    }

    public void setJournalNumber(String journalNumber) {
        this.journalNumber = journalNumber;
    }

    public void setJrAbstract(String jrAbstract) {
        this.jrAbstract = jrAbstract;
    }

    public void setJrDescription(String jrDescription) {
        this.jrDescription = jrDescription;
    }

    public void setJrFigureImages(String jrFigureImages) {
        this.jrFigureImages = jrFigureImages;
    }

    public void setJrPublishedDate(String jrPublishedDate) {
        this.jrPublishedDate = jrPublishedDate;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMagazineNo(String magazineNo) {
        this.magazineNo = magazineNo;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPeriodicity(String periodicity) {
        this.periodicity = periodicity;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public void setS3XodPath(String s3XodPath) {
        this.s3XodPath = s3XodPath;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTypeOfArticle(String typeOfArticle) {
        this.typeOfArticle = typeOfArticle;
    }
}
