/*
 * Holds one video entry as Gson maps it from JSON, plus fields the app fills in locally. The six
 * annotated fields take their values from the JSON keys named in @SerializedName. The streaming
 * sources and thumbnail are kept as nested objects. Bookmark state, progress, the playing flag and
 * the numeric id carry no annotation, and their names match video table columns in Constants.
 * Every field is public and also has a getter and setter, so either path reads the same value.
 */
package com.zendanor.ebindia.android.videobook.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IPCVideo {

    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("duration")
    @Expose
    public String duration;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("poster")
    @Expose
    public String poster;
    @SerializedName("streamingSources")
    @Expose
    public IPCStreamingSources streamingSources;
    @SerializedName("thumbnail")
    @Expose
    public IPCThumbnail thumbnail;

    public String isBookmark;
    public String progress;
    public String isItemPlaying;

    public String getIsBookmark() {
        return isBookmark;
    }

    public String getIsItemPlaying() {
        return isItemPlaying;
    }

    public void setIsItemPlaying(String isItemPlaying) {
        this.isItemPlaying = isItemPlaying;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setIsBookmark(String isBookmark) {
        this.isBookmark = isBookmark;
    }

    public int videoId;

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public IPCStreamingSources getStreamingSources() {
        return streamingSources;
    }

    public void setStreamingSources(IPCStreamingSources streamingSources) {
        this.streamingSources = streamingSources;
    }

    public IPCThumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(IPCThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

}
