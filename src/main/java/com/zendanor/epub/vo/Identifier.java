package com.zendanor.epub.vo;

/**
 * A dc:identifier of the package metadata: its id attribute and its value.
 */
public class Identifier {

	private final String id;
	private final String value;

	public Identifier(String id, String value) {
		this.id = id;
		this.value = value;
	}
}
