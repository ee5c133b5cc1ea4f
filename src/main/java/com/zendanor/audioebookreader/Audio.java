/*
 * Plain serializable holder for one track's data. Each field is private and goes through its
 * accessor with no checks, so null text, zero and negative numbers are kept as given. No
 * serialVersionUID is declared, so Java serialization derives one from the class, and changing the
 * members changes the form that earlier serialized copies must match.
 */
package com.zendanor.audioebookreader;

import java.io.Serializable;

/**
 * One track of an audio book, as the player lists it: its order, title, file, duration, play
 * progress and bookmark. StorageUtil keeps the list in preferences as JSON.
 */
public class Audio implements Serializable {

    private int id;
    private int orderNumber;
    private String title;
    private String author;
    /**
     * Only the path is kept; nothing here checks that the file exists.
     */
    private String filePath;
    /**
     * duration is text while progress is a float and currentDuration a long, so code that compares
     * the track's length with the play position must convert duration itself.
     */
    private String duration;
    private float progress;
    private long currentDuration;
    private boolean bookmark;
    private String bookmarkDateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getCurrentDuration() {
        return currentDuration;
    }

    public void setCurrentDuration(long currentDuration) {
        this.currentDuration = currentDuration;
    }

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }

    public String getBookmarkDateTime() {
        return bookmarkDateTime;
    }

    public void setBookmarkDateTime(String bookmarkDateTime) {
        this.bookmarkDateTime = bookmarkDateTime;
    }
}
