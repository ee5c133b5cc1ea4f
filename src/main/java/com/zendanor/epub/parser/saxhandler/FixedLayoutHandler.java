/*
 * Scans an XML document with SAX for an option element whose name attribute is fixed-layout and
 * stores its text, parsed as a boolean, on the EPub as a new FixedLayout. startElement raises a
 * flag on a match, and the next characters callback consumes the flag and clears it.
 */
package com.zendanor.epub.parser.saxhandler;

import android.util.Log;

import com.zendanor.android.commons.StringUtil;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.FixedLayout;

import java.io.StringReader;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FixedLayoutHandler extends DefaultHandler {
	
	private EPub ePub;
	private final String OPTION = "option";
	private final String NAME = "name";
	private final String FIXED_LAYOUT ="fixed-layout";
	private boolean attribIsFixedLayout = false;
	/**
	 * Never cleared, so it keeps every attribute seen so far, and a later element's value for the
	 * same name replaces an earlier one.
	 */
	private Hashtable<String, String> attributeTable = new Hashtable<String, String>();
	public FixedLayoutHandler(EPub ePub) {
		this.ePub = ePub;
	}
	@Override
	public InputSource resolveEntity(final String publicId,
			final String systemId){
		// Every external entity resolves to empty input, so the parser reads nothing for DTD or
		// entity references.
		return new InputSource(new StringReader(""));
	}
	@Override
	public void characters(final char[] ch, final int start, final int length) {
		if(attribIsFixedLayout){
			
			String value = new String(ch, start, length);
			FixedLayout fixedLayout = new FixedLayout();
			// Only "true", in any case, parses as true; any other text gives false.
			fixedLayout.setFixedLayout(Boolean.parseBoolean(value));
			Log.d("IPCR", "value obtained:"+Boolean.parseBoolean(value));
			ePub.setFixedLayout(fixedLayout);
			attribIsFixedLayout = false;
		}
		
	}
	@Override
	public void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes)
			throws SAXException {
		int attribCount = attributes.getLength();
		for (int i = 0; i < attribCount; i++) {
			attributeTable.put(attributes.getQName(i), attributes.getValue(i));
		}
		if(StringUtil.equals(OPTION, qName) && FIXED_LAYOUT.equalsIgnoreCase(attributeTable.get(NAME))){
			attribIsFixedLayout = true;
			
		}

		super.startElement(uri, localName, qName, attributes);
		}
	
	

}
