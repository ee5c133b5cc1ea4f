package com.zendanor.client.android.epub3;

import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.List;

/**
 * 
 *  API Interfaces to handle the Book Study App Data
 */
public interface Controller extends Storage {
	
	/**
	 * Checks if the bookmark exists
	 * @param bookId Id of Book
	 * @param index Index of the bookmark
	 * @return True if bookmark exist
	 */
	public boolean doesPdfBookmarkExist(String bookId, int index);
	
	/**
	 * Retrieve all bookmarks for the book (It has nothing to do with pages*
	 * @param bookId Id of Book
	 * @return List of all bookmarks for the book
	 */
	@Override
	public List<EpubSelectionItem> getAllEpubBookmarks(String bookId);
	
	/**
	 * Retrieve all notes and highlights for the book (It has nothing to do with pages*
	 * @param bookId Id of Book
	 * @return List of all notes and highlights for the book
	 */
	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId);

	public boolean doesEpubSelectionExist(String bookId, String chapter, String range, int page);

	/**
	 * Overload of the Storage method that also takes a chapter; the one-argument form covers the
	 * whole book.
	 */
	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId, String chapter);


	/**
	 * Unlike the chapter overload above, this also takes a page number.
	 */
	public List<EpubSelectionItem> getSelectionList(String bookId, String chapter, int page);

    /**
     * Keyed by book, chapter and range only; unlike doesEpubSelectionExist, no page is passed.
     */
    public List<EpubSelectionItem> getCurrentHighlight(String bookId, String chapter, String range);

}
