/*
 * Reads an EPUB container document with SAX and, for each rootfile element, appends a RootFile
 * built from its full-path and media-type attributes to the given EPub's root file list. It also
 * stores the first path segment of each rootfile in a static field, so all instances share that
 * value and the last rootfile parsed sets it.
 */
package com.zendanor.epub.parser.saxhandler;

import android.util.Log;

import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.RootFile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is SAX Handler for container.xml
 * 
 *
 */
public class ContainerHandler extends DefaultHandler {

	private EPub ePub = null;
	private Attributes attributes;
	/**
	 * Static and overwritten at every rootfile, so it holds the value from the most recent parse
	 * by any handler.
	 */
	public static String OEBPS_OR_OPS_FOLDER;
	/**
	 * This is the constructor which takes {@link EPub} Object as parameter
	 * 
	 * @param ePub
	 *            - ePub
	 */
	public ContainerHandler(final EPub ePub) {
		this.ePub = ePub;
	}

	@Override
	public void characters(final char[] ch, final int start, final int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		
		super.endDocument();
	}

	@Override
	public void endElement(final String uri, final String localName,
			final String qName) throws SAXException {
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
		
		super.startDocument();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes)
			throws SAXException {

		if ("rootfile".equals(qName)) {
			String fullPath = attributes.getValue("full-path");
			String mediaType = attributes.getValue("media-type");
			// For example "OEBPS/content.opf" splits to {"OEBPS", "content.opf"}, giving "OEBPS";
			// a path with no slash yields the whole file name.
			String[] pathSegments = fullPath.split("/");
			if(pathSegments.length>0){
			ContainerHandler.OEBPS_OR_OPS_FOLDER = pathSegments[0];
			Log.i("TAG", "startElement-------------73: " + ContainerHandler.OEBPS_OR_OPS_FOLDER);
			
			}
			RootFile rootFile = new RootFile(fullPath, mediaType);
			ePub.getRootFiles().add(rootFile);
		}
		
		super.startElement(uri, localName, qName, attributes);
	}



}
