package com.zendanor.client.android.epub3;

/**
 * TOC Item for EPUB3 to iterate between the spreads in the book/content.
 */
public class Epub3TOCItem {

	private int id;
	private String leftImagePath;
	private String leftTitle;
	private String rightImagePath;
	private String rightTitle;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the leftImagePath
	 */
	public String getLeftImagePath() {
		return leftImagePath;
	}

	/**
	 * @return the leftTitle
	 */
	public String getLeftTitle() {
		return leftTitle;
	}

	/**
	 * @return the rightImagePath
	 */
	public String getRightImagePath() {
		return rightImagePath;
	}

	/**
	 * @return the rightTitle
	 */
	public String getRightTitle() {
		return rightTitle;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param leftImagePath
	 *            the leftImagePath to set
	 */
	public void setLeftImagePath(String leftImagePath) {
		this.leftImagePath = leftImagePath;
	}

	/**
	 * @param leftTitle
	 *            the leftTitle to set
	 */
	public void setLeftTitle(String leftTitle) {
		this.leftTitle = leftTitle;
	}

	/**
	 * @param rightImagePath
	 *            the rightImagePath to set
	 */
	public void setRightImagePath(String rightImagePath) {
		this.rightImagePath = rightImagePath;
	}

	/**
	 * @param rightTitle
	 *            the rightTitle to set
	 */
	public void setRightTitle(String rightTitle) {
		this.rightTitle = rightTitle;
	}

}
