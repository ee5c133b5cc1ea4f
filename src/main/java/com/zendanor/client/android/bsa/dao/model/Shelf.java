package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;

/**
 * Business model POJO Object for the Shelf
 * 
 */
public class Shelf implements Serializable {

	/** shelf id. */
 	private Integer shelfId;
	/** shelf name. */
 	private String shelfName;
	/** shelf description. */
 	private String description;
	/** count of books in shelves.(not a part of table) */
	private Integer booksCount;
		
	/**
	 * This value is fixed so that serialized shelves still deserialize after recompiling. Changing
	 * it makes earlier serialized shelves fail to load.
	 */
	private static final long serialVersionUID = -6403845354194798918L;

	/**
	 * Default constructor.
	 */
	public Shelf() {
		super();
	}

	/**
	 * Constructor with fields.
	 * @param shelfId
	 * @param shelfName
	 * @param description
	 * @param booksCount
	 */
	public Shelf(Integer shelfId, String shelfName, String description,
			Integer booksCount) {
		// booksCount is carried with the other fields but, as the field comment notes, is not a
		// table column.
		super();
		this.shelfId = shelfId;
		this.shelfName = shelfName;
		this.description = description;
		this.booksCount = booksCount;
	}
	

	/**
	 * getting ShelfId
	 * @return ShelfId
	 */
	public Integer getShelfId()
	{
		return shelfId;
	}

	/**
	 * setting ShelfId
	 * @param shelfId
	 */
	public void setShelfId(Integer shelfId)
	{
		this.shelfId=shelfId;
	}

	/**
	 * getting ShelfName
	 * @return ShelfName
	 */
	public String getShelfName()
	{
		return shelfName;
	}

	/**
	 * setting ShelfName
	 * @param shelfName
	 */
	public void setShelfName(String shelfName)
	{
		this.shelfName=shelfName;
	}

	/**
	 * getting shelf description
	 * @return description
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * setting description
	 * @param description
	 */
	public void setDescription(String description)
	{
		this.description=description;
	}
	
	/**
	 * getting booksCount in a shelf
	 * @return booksCount
	 */
	public Integer getBooksCount()
	{
		// This is a boxed value and is null when never set, so unboxing it to int throws
		// NullPointerException.
		return booksCount;
	}

	/**
	 * setting booksCount in a shelf
	 * @param booksCount
	 */
	public void setBooksCount(Integer booksCount)
	{
		this.booksCount=booksCount;
	}
}
