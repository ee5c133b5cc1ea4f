package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class PageTarget. 
 */
public class PageTarget implements Serializable {

	/** The id. */
	protected String id;

	/** The value. */
	protected String value;

	/** The type. */
	protected String type;

	/** The clazz. */
	protected String clazz;

	/** The play order. */
	protected String playOrder;

	/** The nav labels. */
	protected List<NavLabel> navLabels;

	/** The content. */
	protected Content content;

	/**
	 * Gets the clazz.
	 *
	 * @return the clazz
	 */
	public String getClazz() {
		return clazz;
	}

	/**
	 * Gets the content.
	 *
	 * @return the content
	 */
	public Content getContent() {
		return content;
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
	 * Gets the nav label.
	 *
	 * @return the navLabel
	 */
	public List<NavLabel> getNavLabel() {
		// There is no setter for navLabels, so labels are added through this list. Creating it on
		// the first call means callers never get null.
		if (navLabels == null) {
			navLabels = new ArrayList<>();
		}

		// The same live list is returned every time, so additions made by callers stay in this
		// object.
		return navLabels;
	}

	/**
	 * Gets the play order.
	 *
	 * @return the playOrder
	 */
	public String getPlayOrder() {
		return playOrder;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public String getValue() {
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
	 * Sets the content.
	 *
	 * @param content the content to set
	 */
	public void setContent(final Content content) {
		this.content = content;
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
	 * Sets the play order.
	 *
	 * @param playOrder the playOrder to set
	 */
	public void setPlayOrder(final String playOrder) {
		this.playOrder = playOrder;
	}

	/**
	 * Sets the type.
	 *
	 * @param type the type to set
	 */
	public void setType(final String type) {
		this.type = type;
	}

	/**
	 * Sets the value.
	 *
	 * @param value the value to set
	 */
	public void setValue(final String value) {
		this.value = value;
	}
}
