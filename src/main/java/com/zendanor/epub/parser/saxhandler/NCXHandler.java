/*
 * Builds an Ncx table-of-contents object from an NCX document through SAX callbacks. startElement
 * records attributes, clears the text buffer and, at the top level, picks the current section;
 * endElement passes the buffered text to that section's parser and resets the section when it
 * closes. Inside navMap, open navPoint and navLabel objects sit on a stack and are attached to
 * their parent when they close. The root ncx element must come first, because the section parsers
 * write into the Ncx it creates.
 */
package com.zendanor.epub.parser.saxhandler;

import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.epub.nav.vo.Content;
import com.zendanor.epub.nav.vo.DocAuthor;
import com.zendanor.epub.nav.vo.DocTitle;
import com.zendanor.epub.nav.vo.Head;
import com.zendanor.epub.nav.vo.Meta;
import com.zendanor.epub.nav.vo.NavLabel;
import com.zendanor.epub.nav.vo.NavMap;
import com.zendanor.epub.nav.vo.NavPoint;
import com.zendanor.epub.nav.vo.Ncx;
import com.zendanor.epub.nav.vo.Text;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is a SAX Handler for the TOC content{@link Ncx}
 * 
 *
 */
public class NCXHandler extends DefaultHandler {

	private Ncx ncx;

	/**
	 * Section codes for rootChildIndex; pageList and navList are tracked, but endElement has no
	 * case for them, so their contents are skipped.
	 */
	private static final int TAG_HEAD = 1;
	private static final int TAG_DOC_TITLE = 2;
	private static final int TAG_DOC_AUTHOR = 3;
	private static final int TAG_NAVMAP = 4;
	private static final int TAG_PAGELIST = 5;
	private static final int TAG_NAVLIST = 6;

	/**
	 * Starts at 0 and is set to -1 when a section or the root closes; either value lets
	 * startElement choose a new section.
	 */
	private int rootChildIndex;
	private NavMap navMap;
	private String value;
	private Stack<Object> complexTags = new Stack<Object>();
	private StringBuilder textBuffer = new StringBuilder();
	/**
	 * Holds the attributes of elements started since the last end tag; endElement clears it, so an
	 * empty element such as meta or content still sees its own attributes at its end.
	 */
	private Hashtable<String, String> attributeTable = new Hashtable<String, String>();

	private List<String> simpleTags = new ArrayList<String>();

	public NCXHandler() {
		simpleTags.add("meta");
		simpleTags.add("text");
		simpleTags.add("content");
	}

	/**
	 * Each text element inside docAuthor adds one more DocAuthor, so several authors are kept in
	 * order.
	 */
	private void parseDocAuthor(String qName, String value) {
		if (StringUtil.equals(qName, "text")) {

			Text text = new Text();
			text.setvalue(value);
			DocAuthor docAuthor = new DocAuthor();

			docAuthor.setText(text);

			ncx.getDocAuthor().add(docAuthor);
		}
	}

	/**
	 * Replaces the title at each text element, so the last one inside docTitle wins.
	 */
	private void parseDocTitle(String qName, String value) {
		if (StringUtil.equals(qName, "text")) {

			Text text = new Text();
			text.setvalue(value);
			DocTitle docTitle = new DocTitle();

			docTitle.setText(text);
			ncx.setDocTitle(docTitle);
		}
	}

	/**
	 * Reads the meta element's attributes, not its text; the Head is created at the first meta.
	 */
	private void parseHead(String value) {
		Meta meta = new Meta();

		meta.setContent(attributeTable.get("content"));
		meta.setName(attributeTable.get("name"));
		meta.setScheme(attributeTable.get("scheme"));

		if (ncx.getHead() == null) {
			ncx.setHead(new Head());
		}
		ncx.getHead().getSmilCustomTestOrMeta().add(meta);

	}

	private void parseNavMap(String qName, String value) {
		if (StringUtil.equals(qName, "navMap")) {

			ncx.setNavMap(navMap);

		} else if (StringUtil.equals(qName, "navPoint")) {

			// A closing navPoint is on top of the stack; if another navPoint is still open it
			// becomes that one's child, otherwise a top-level entry of the navMap.
			NavPoint np = (NavPoint) complexTags.pop();
			if (complexTags.size() > 0) {
				((NavPoint) complexTags.peek()).getNavPoint().add(np);
			} else {
				navMap.getNavPoint().add(np);
			}
		} else if (StringUtil.equals(qName, "navLabel")) {

			NavLabel navLabel = (NavLabel) complexTags.peek();

			complexTags.pop();
			((NavPoint) complexTags.peek()).getNavLabel().add(navLabel);

		} else if (StringUtil.equals(qName, "content")) {

			NavPoint np = (NavPoint) complexTags.peek();

			Content content = new Content();
			// Content is an empty element, so its id and src come from the table filled at its
			// start.
			content.setId(attributeTable.get("id"));
			content.setSrc(attributeTable.get("src"));
			np.setContent(content);

		} else if (StringUtil.equals(qName, "text")) {
			// This is the label's text; it is set on the NavLabel on top of the stack.
			NavLabel navLabel = (NavLabel) complexTags.peek();
			Text text = new Text();
			text.setvalue(value);
			navLabel.setText(text);
		}
	}

	@Override
	public void characters(char[] ch, final int start, final int length)
			throws SAXException {
		textBuffer = textBuffer.append(new String(ch, start, length));
		super.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {

		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Holds only text since the last start tag, so for <text>Chapter 1</text> the value is
		// "Chapter 1".
		value = textBuffer.toString();

		switch (rootChildIndex) {

		case TAG_HEAD:
			if (StringUtil.equals(qName, "meta")) {
				parseHead(value);
			}
			break;
		case TAG_DOC_AUTHOR:
			parseDocAuthor(qName, value);
			break;
		case TAG_DOC_TITLE:
			parseDocTitle(qName, value);
			break;
		case TAG_NAVMAP:
			parseNavMap(qName, value);
			break;
		}

		if (StringUtil.equals("ncx", qName) || StringUtil.equals("head", qName)
				|| StringUtil.equals("docTitle", qName)
				|| StringUtil.equals("docAuthor", qName)
				|| StringUtil.equals("navMap", qName)
				|| StringUtil.equals("pageList", qName)
				|| StringUtil.equals("navList", qName)) {
			// Closing a section or the root returns to the top level, so the next section start is
			// recognised.
			rootChildIndex = -1;
		}

		attributeTable.clear();

		super.endElement(uri, localName, qName);
	}

	/**
	 * This method will return Ncx object after the SAX Handler completes
	 * parsing
	 * 
	 * @return {@link Ncx} - the Parsed TOC
	 */
	public Ncx getNcx() {
		return ncx;
	}

	@Override
	public void startDocument() throws SAXException {

		super.startDocument();
	}

	/**
	 * Matching below uses the qualified name.
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attributes) throws SAXException {

		value = null;

		// Delete the textBuffer
		textBuffer.delete(0, textBuffer.length());

		int length = attributes.getLength();

		for (int i = 0; i < length; i++) {
			if (Logger.isDebugLevel()) {
				Logger.debug(this.getClass(), "Attributes :-"
						+ attributes.getQName(i) + " "
						+ attributes.getValue(i));
			}
			attributeTable.put(attributes.getQName(i), attributes.getValue(i));
		}

		// At the top level only the root and section elements matter; inside a section only navMap
		// needs work at start time, and the other sections are handled in endElement.
		if (rootChildIndex <= 0) {

			if (StringUtil.equals("ncx", qName)) {

				ncx = new Ncx();

				ncx.setVersion(attributes.getValue("version"));

			} else if (StringUtil.equals("head", qName)) {
				rootChildIndex = TAG_HEAD;
			} else if (StringUtil.equals("docTitle", qName)) {
				rootChildIndex = TAG_DOC_TITLE;
			} else if (StringUtil.equals("docAuthor", qName)) {
				rootChildIndex = TAG_DOC_AUTHOR;
			} else if (StringUtil.equals("navMap", qName)) {
				rootChildIndex = TAG_NAVMAP;
				navMap = new NavMap();
			} else if (StringUtil.equals("pageList", qName)) {
				rootChildIndex = TAG_PAGELIST;
			} else if (StringUtil.equals("navList", qName)) {
				rootChildIndex = TAG_NAVLIST;
			}

		} else {
			switch (rootChildIndex) {
			case TAG_NAVMAP:
				Object o = null;
				if (StringUtil.equals(qName, "navPoint")) {

					o = new NavPoint();
					((NavPoint) o).setId(attributes.getValue("id"));
					((NavPoint) o).setPlayOrder(attributes.getValue("playOrder"));

					complexTags.push(o);

				} else if (StringUtil.equals(qName, "navLabel")) {

					o = new NavLabel();
					((NavLabel) o).setDir(attributes.getValue("dir"));
					complexTags.push(o);

				} else if (StringUtil.equals(qName, "content")) {

					// Content is read from the attributes in endElement

				}
				break;
			}
		}

		super.startElement(namespaceURI, localName, qName, attributes);
	}
}
