package com.zendanor.epub.nav.vo;

import java.io.Serializable;

/**
 * The Class SmilCustomTest. 
 */
public class SmilCustomTest implements Serializable {

	/** The id. */
	protected String id;

	/** The override. */
	protected String override;

	/** The default state. */
	protected String defaultState;

	/** The book struct. */
	protected String bookStruct;

	/**
	 * Gets the book struct.
	 *
	 * @return the bookStruct
	 */
	public String getBookStruct() {
		return bookStruct;
	}

	/**
	 * Gets the default state.
	 *
	 * @return the defaultState
	 */
	public String getDefaultState() {
		// An unset default state reads as "false", so callers never see null. Passing null to the
		// setter restores this default.
		return defaultState == null ? "false" : defaultState;
	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Gets the override.
	 *
	 * @return the override
	 */
	public String getOverride() {
		// Likewise an unset or null override reads as "hidden".
		return override == null ? "hidden" : override;
	}

	/**
	 * Sets the book struct.
	 *
	 * @param bookStruct the bookStruct to set
	 */
	public void setBookStruct(final String bookStruct) {
		this.bookStruct = bookStruct;
	}

	/**
	 * Sets the default state.
	 *
	 * @param defaultState the defaultState to set
	 */
	public void setDefaultState(final String defaultState) {
		this.defaultState = defaultState;
	}

	/**
	 * Sets the id.
	 *
	 * @param id the id to set
	 */
	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * Sets the override.
	 *
	 * @param override the override to set
	 */
	public void setOverride(final String override) {
		this.override = override;
	}
}
