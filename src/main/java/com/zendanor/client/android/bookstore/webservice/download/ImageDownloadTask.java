package com.zendanor.client.android.bookstore.webservice.download;

/**
 * One cover image to fetch: the book id, the image type (1 thumbnail, 2 medium image) and the URL,
 * as sent with the "downloadimage" broadcast.
 */
public class ImageDownloadTask {

    private final String bookId;
    private final int imageType;
    private final String downloadUrl;

    public ImageDownloadTask(String bookId, int imageType, String downloadUrl) {
        this.bookId = bookId;
        this.imageType = imageType;
        this.downloadUrl = downloadUrl;
    }

    public String getBookId() {
        return bookId;
    }

    public int getImageType() {
        return imageType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
