package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;

/**
 * Business model POJO Object for the Shelf Item to Shelf Mapping
 * 
 */
public class ShelfToBookMapping implements Serializable {

	 /** shelf id. */
 	private Integer shelfId;
 	
	/** book id. */
 	private String bookId;
	
 	/**
 	 * This value is fixed so that serialized mappings still deserialize after recompiling.
 	 * Changing it makes earlier serialized mappings fail to load.
 	 */
 	private static final long serialVersionUID = 4024933760553308762L;
 	
	/**
	 * Default Constructor.
	 */
	public ShelfToBookMapping() {
		super();
	}

	/**
	 * Constructor with Fields.
	 */
	public ShelfToBookMapping(Integer shelfId, String bookId) {
		// Each object holds one shelf and one book. Neither argument is checked, so null values
		// are stored as given.
		super();
		this.shelfId = shelfId;
		this.bookId = bookId;
	}
	
	/**
	 * getting shelfId
	 * @return shelfId
	 */
	public Integer getShelfId() {
		return shelfId;
	}

	/**
	 * setting shelfId
	 * @param shelfId
	 */
	public void setShelfId(Integer shelfId) {
		this.shelfId = shelfId;
	}

	/**
	 * getting bookId
	 * @return bookId
	 */
	public String getBookId() {
		return bookId;
	}

	/**
	 * setting bookId
	 * @param bookId
	 */
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
 	
}
