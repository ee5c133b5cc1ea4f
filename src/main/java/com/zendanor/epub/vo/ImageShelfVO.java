package com.zendanor.epub.vo;

import java.io.Serializable;

/**
 * Value object describing an image of a book chapter.
 */
public class ImageShelfVO implements Serializable {
	
	/**
	 * <code>serialVersionUID</code> field
	 */
	private static final long serialVersionUID = 4198553584825592375L;
	
	/**
	 * Fields are package-private, so classes in this package can read and write them without the
	 * accessors.
	 */
	String bookId;
	String chapterId;
	String imageId;
    String title;
    String description;
    String path;
    String imageUri;
    /**
     * Kept as a plain string; no date format is enforced.
     */
    String downloadedDate;
    /**
     * Both ints stay 0 until set. The codes they hold are not defined in this class.
     */
    int mediaType;
    int downloadStatus;
    
    /**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * @return the bookId
	 */
	public String getBookId() {
		return bookId;
	}

	/**
	 * @return the chapterId
	 */
	public String getChapterId() {
		return chapterId;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the downloadStatus
	 */
	public int getDownloadStatus() {
		return downloadStatus;
	}

	/**
	 * @return the downloadedDate
	 */
	public String getDownloadedDate() {
		return downloadedDate;
	}

	/**
	 * @return the imageId
	 */
	public String getImageId() {
		return imageId;
	}

	/**
	 * @return the imageUri
	 */
	public String getImageUri() {
		return imageUri;
	}

	/**
	 * @return the mediaType
	 */
	public int getMediaType() {
		return mediaType;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param bookId the bookId to set
	 */
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	/**
	 * @param chapterId the chapterId to set
	 */
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param downloadStatus the downloadStatus to set
	 */
	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	/**
	 * @param downloadedDate the downloadedDate to set
	 */
	public void setDownloadedDate(String downloadedDate) {
		this.downloadedDate = downloadedDate;
	}

	/**
	 * @param imageId the imageId to set
	 */
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	/**
	 * @param imageUri the imageUri to set
	 */
	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}

	/**
	 * @param mediaType the mediaType to set
	 */
	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
    
    
}
