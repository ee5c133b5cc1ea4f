/*
 * Holds one table of contents entry: id, play order, title label, href and nesting level, all set
 * only by the constructors. Equality and hashing use the id alone, so entries with equal ids count
 * as equal whatever their hrefs. The id must not be null for either of them to work.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;

public class TOCItem implements Serializable {
	private static final long serialVersionUID = 7569938916906506012L;
	private int level = 0;
	private String href;
	private String label;
	private String id;
	private String playOrder;

	/**
	 * Leaves playOrder null.
	 */
	public TOCItem(String id, String label, String href, int level) {
		this.id = id;
		this.label = label;
		this.href = href;
		this.level = level;
	}

	public TOCItem(String id, String playOrder, String label, String href, int level) {
		this.id = id;
		this.playOrder = playOrder;
		this.label = label;
		this.href = href;
		this.level = level;
	}

	public boolean equals(Object item) {
		if (item instanceof TOCItem) {
			String id = ((TOCItem) item).id;
			return this.id.equals(id);
		} else {
			return super.equals(item);
		}
	}

	public String getCompleteHref() {
		return href;
	}

	public String getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public String getPlayOrder() {
		return playOrder;
	}

	public String getTitle() {
		return label;
	}

	public int hashCode() {
		return id.hashCode();
	}

}
