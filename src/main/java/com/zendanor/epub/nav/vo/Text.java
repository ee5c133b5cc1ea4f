package com.zendanor.epub.nav.vo;

import java.io.Serializable;

/**
 * The Class Text. 
 */
public class Text implements Serializable {

	/** The id. */
	protected String id;

	/** The clazz. */
	protected String clazz;

	/** The value. */
	protected String value;

	/**
	 * Gets the clazz.
	 *
	 * @return the clazz
	 */
	public String getClazz() {
		return clazz;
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
	 * Gets the value.
	 *
	 * @return the value
	 */
	public String getvalue() {
		// The accessors use a lowercase v, so getvalue and setvalue must be called, or mapped by
		// reflection, exactly as spelled.
		return value;
	}

	/**
	 * Sets the clazz.
	 *
	 * @param clazz the clazz to set
	 */
	public void setClazz(final String clazz) {
		this.clazz = clazz;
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
	 * Sets the value.
	 *
	 * @param value the value to set
	 */
	public void setvalue(final String value) {
		this.value = value;
	}
}
