/*
 * Holds the metadata nested under the "extra-meta" key of a journal entry, with each value kept as
 * the string Gson reads. The class is package-private and has no accessors, so code outside this
 * package reaches it only through IPCJournal.getExtraMeta and cannot name the type.
 */
package com.zendanor.ebindia.android.journal.model.journal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class IPCJournalExtraMeta
{
    @SerializedName("country")
    @Expose
    public String country;
    @SerializedName("editorial")
    @Expose
    public String editorial;
    @SerializedName("format")
    @Expose
    public String format;
    @SerializedName("issnOnline")
    @Expose
    public String issnOnline;
    @SerializedName("issnPrint")
    @Expose
    public String issnPrint;
    @SerializedName("language")
    @Expose
    public String language;
    @SerializedName("magazine_no")
    @Expose
    public String magazineNo;
    @SerializedName("periodicity")
    @Expose
    public String periodicity;
    /**
     * published_date and jr_published_date are separate keys, and the parent entry has its own
     * published_date, so the three values can differ.
     */
    @SerializedName("published_date")
    @Expose
    public String publishedDate;
    @SerializedName("highlight_product")
    @Expose
    public String highlightProduct;
    @SerializedName("jr_figure_images")
    @Expose
    public String jrFigureImages;
    @SerializedName("content_index")
    @Expose
    public String contentIndex;
    @SerializedName("jr_description")
    @Expose
    public String jrDescription;
    @SerializedName("jr_published_date")
    @Expose
    public String jrPublishedDate;
    @SerializedName("journal_number")
    @Expose
    public String journalNumber;
    @SerializedName("page_number")
    @Expose
    public String pageNumber;
    @SerializedName("type_of_article")
    @Expose
    public String typeOfArticle;
    @SerializedName("sub_title")
    @Expose
    public String subTitle;
    @SerializedName("keywords")
    @Expose
    public String keywords;
    @SerializedName("jr_abstract")
    @Expose
    public String jrAbstract;
    /**
     * Unlike most keys here this one is camel-case; it must match the JSON exactly or the field
     * stays null.
     */
    @SerializedName("journalDoi")
    @Expose
    public String journalDoi;

}
