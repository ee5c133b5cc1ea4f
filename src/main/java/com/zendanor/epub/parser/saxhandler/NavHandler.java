package com.zendanor.epub.parser.saxhandler;

import com.zendanor.android.commons.StringUtil;
import com.zendanor.epub.nav.vo.Nav;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NavHandler extends DefaultHandler {

	private Nav nav;
	private final String NAV = "nav";
	private final String EPUB_TYPE = "epub:type";
	private final String PAGE_LIST = "page-list";
	private final String ANCHOR_TAG = "a";
	private final String HREF = "href";
	private Hashtable<String, String> attributeTable = new Hashtable<String, String>();
	private HashMap<String, String> pageListMap;
	/** Stores the text between start and end tags */
	private String text;
	private boolean readNav;

	@Override
	public void characters(final char[] ch, final int start, final int length)
			throws SAXException {
		// Appended to by every callback and cleared at anchor start tags, so an anchor's label is
		// all its text, including that of elements inside it.
		text = (text == null ? "" : text) + new String(ch, start, length);
		super.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {

		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (readNav && StringUtil.equals(NAV, qName)) {
			nav = new Nav();
			nav.setPageListMap(pageListMap);
			readNav = false;
		} else if (readNav && StringUtil.equals(ANCHOR_TAG, qName)) {
			// pageList map creation
			// Adding href as a key to page map
			// Key "data/xhtml/TheHiddenForces.xhtml#page_10" is converted to
			// "data/xhtml/TheHiddenForces.xhtml"
			String key = attributeTable.get(HREF);
			if (key.contains("#")) {
				key = key.split("#")[0];
			}
			// A later anchor into the same file replaces the earlier label, so each file keeps its
			// last page label.
			pageListMap.put(key, text);
		}

		super.endElement(uri, localName, qName);
	}

	/**
	 * Returns an empty stream, so external DTDs and entities are never fetched.
	 */
	@Override
	public InputSource resolveEntity(final String publicId,
			final String systemId) {
		return new InputSource(new StringReader(""));
	}

	/**
	 * Null until a page-list nav has closed.
	 */
	public Nav getNav() {
		return nav;
	}

	@Override
	public void startDocument() throws SAXException {

		super.startDocument();
	}

	@Override
	public void startElement(final String namespaceURI, final String localName,
			final String qName, final Attributes attributes)
			throws SAXException {

		// Cleared only at each nav, so a nav never reads an earlier element's epub:type, and an
		// anchor without href uses the last href seen.
		if (StringUtil.equals(NAV, qName)) {
			attributeTable.clear();
		}
		if (StringUtil.equals(ANCHOR_TAG, qName)) {
			text = "";
		}
		int attribCount = attributes.getLength();
		for (int i = 0; i < attribCount; i++) {
			attributeTable.put(attributes.getQName(i), attributes.getValue(i));
		}

		// pageList map creation
		// Checking if the nav tag being read is for page-list.
		if (StringUtil.equals(NAV, qName)
				&& PAGE_LIST.equals(attributeTable.get(EPUB_TYPE))) {
			pageListMap = new HashMap<String, String>();
			readNav = true;
		}

		super.startElement(namespaceURI, localName, qName, attributes);
	}

}
