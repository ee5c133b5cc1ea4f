/*
 * Holds the keys of an offline PDF highlight record as 23 String fields, each carrying Gson
 * @Expose and @SerializedName annotations, and exposes them through matching getters and setters.
 * Every field is static and starts out equal to its own serialized name. A getter therefore
 * returns that key string until a setter replaces it. Because the setters write those static
 * fields, a value set through one instance is what every instance and every getter sees
 * afterwards.
 */
package com.zendanor.client.android.bookstore;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OfflinePDFHighlight {
	/**
	 * Before any setter runs, getOfflineHighlightId returns "offline_highlight_id", the same text
	 * as its JSON key; every field below follows that pattern.
	 */
	@Expose
	@SerializedName("offline_highlight_id")
    public static String offlineHighlightId="offline_highlight_id";
	
	@Expose
	@SerializedName("offlineId")
    public static String offlineId="offlineId";
	
	@Expose
	@SerializedName("serverId")
    public static String serverId="serverId";
	
	/**
	 * startCood and endCood are plain Strings, so no format is parsed or checked on the way in or
	 * out.
	 */
	@Expose
	@SerializedName("startCood")
    public static String startCood="startCood";
	
	@Expose
	@SerializedName("endCood")
    public static String endCood="endCood";
	
	@Expose
	@SerializedName("highlightColor")
    public static String highlightColor="highlightColor";
	
	@Expose
	@SerializedName("createdDate")
    public static String createdDate="createdDate";
	
	/**
	 * height and width are Strings too; a caller needing numbers must parse them, and a
	 * non-numeric value is stored as given.
	 */
	@Expose
	@SerializedName("height")
    public static String height="height";
	
	
	@Expose
	@SerializedName("width")
    public static String width="width";
	
	@Expose
	@SerializedName("highlightText")
    public static String highlightText="highlightText";
	
	/**
	 * The word count is its own String and is not derived from highlightText, so setting one never
	 * updates the other.
	 */
	@Expose
	@SerializedName("highlightWordCount")
    public static String highlightWordCount="highlightWordCount";
	
	
	
	@Expose
	@SerializedName("modifiedDate")
    public static String modifiedDate="modifiedDate";
	
	@Expose
	@SerializedName("pageNumber")
    public static String pageNumber="pageNumber";
	
	@Expose
	@SerializedName("type")
    public static String type="type";
	
	
	@Expose
	@SerializedName("userId")
    public static String userId="userId";
	
	@Expose
	@SerializedName("damsId")
    public static String damsId="damsId";
	
	@Expose
	@SerializedName("tag")
    public static String tag="tag";
	
	@Expose
	@SerializedName("source")
    public static String source="source";
	
	@Expose
	@SerializedName("origin")
    public static String origin="origin";
	
	@Expose
	@SerializedName("version")
    public  static String version="version";
	
	/**
	 * Like offlineHighlightId, these Java names differ from their keys note_Title and note_Text,
	 * so renaming the field leaves the serialized name as the annotation states.
	 */
	@Expose
	@SerializedName("note_Title")
    public static String noteTitle="note_Title";
	
	@Expose
	@SerializedName("note_Text")
    public static String noteText="note_Text";
	
	@Expose
	@SerializedName("xfdfData")
    public static String xfdfData="xfdfData";
	

	/**
	 * Assigning through this still targets the static field, so after setCreatedDate("x") on one
	 * object getCreatedDate returns "x" on every object; each setter below behaves the same way.
	 */
	public String getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	public String getDamsId() {
		return damsId;
	}
	public void setDamsId(String damsId) {
		this.damsId = damsId;
	}
	public String getEndCood() {
		return endCood;
	}
	public void setEndCood(String endCood) {
		this.endCood = endCood;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getHighlightColor() {
		return highlightColor;
	}
	public void setHighlightColor(String highlightColor) {
		this.highlightColor = highlightColor;
	}
	public String getHighlightText() {
		return highlightText;
	}
	public void setHighlightText(String highlightText) {
		this.highlightText = highlightText;
	}
	public String getHighlightWordCount() {
		return highlightWordCount;
	}
	public void setHighlightWordCount(String highlightWordCount) {
		this.highlightWordCount = highlightWordCount;
	}
	public String getModifiedDate() {
		return modifiedDate;
	}
	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	public String getNoteText() {
		return noteText;
	}
	public void setNoteText(String noteText) {
		this.noteText = noteText;
	}
	public String getNoteTitle() {
		return noteTitle;
	}
	public void setNoteTitle(String noteTitle) {
		this.noteTitle = noteTitle;
	}
	/**
	 * No getter or setter checks for null: setOfflineHighlightId(null) makes every later
	 * getOfflineHighlightId call return null.
	 */
	public String getOfflineHighlightId() {
		return offlineHighlightId;
	}
	public void setOfflineHighlightId(String offlineHighlightId) {
		this.offlineHighlightId = offlineHighlightId;
	}
	public String getOfflineId() {
		return offlineId;
	}
	public void setOfflineId(String offlineId) {
		this.offlineId = offlineId;
	}
	public String getOrigin() {
		return origin;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	public String getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}
	public String getServerId() {
		return serverId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getStartCood() {
		return startCood;
	}
	public void setStartCood(String startCood) {
		this.startCood = startCood;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getXfdfData() {
		return xfdfData;
	}
	/**
	 * xfdfData is kept as an opaque String with no validation of its content.
	 */
	public void setXfdfData(String xfdfData) {
		this.xfdfData = xfdfData;
	}

}
