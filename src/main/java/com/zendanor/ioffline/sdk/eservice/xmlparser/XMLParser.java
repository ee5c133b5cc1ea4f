package com.zendanor.ioffline.sdk.eservice.xmlparser;

import com.zendanor.android.commons.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * One shared instance keeps doc and nodes_List between calls, so each parse replaces what every
 * holder of the instance sees.
 */
public class XMLParser {

	private static XMLParser parseXML;
	private Document doc = null;
	private Map<String, String> node_Value = new HashMap<String, String>();
	private NodeList nodes_List = null;

	private XMLParser() {
	}

	public static synchronized XMLParser newInstance() {
		if (parseXML == null) {
			parseXML = new XMLParser();
		}
		return parseXML;
	}

	// Factory that refuses external entities where the parser supports it
	private static DocumentBuilderFactory newSecureFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Features are set in order, so the first unsupported one ends the attempt and leaves the
		// later ones at their defaults.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		return factory;
	}

	/**
	 * Flattens elements into a tag-name map. An element with more than one child node is recursed
	 * into instead of stored. The value comes from the first element with that tag anywhere in the
	 * document, so repeated tags all take the first one's text. Empty text is stored as the string
	 * "null", not Java null.
	 */
	private Map<String, String> read_Nodes(final Map<String, String> data,
			final NodeList nodes, final Document doc) {

		int val = 0;

		for (val = 0; val < nodes.getLength(); val++) {
			// Sub Nodes
			final Node node_eachLevel = nodes.item(val);
			final NodeList node_Sub = node_eachLevel.getChildNodes();

			if (node_eachLevel.getNodeType() == Node.ELEMENT_NODE) {

				// Merging by normalize() leaves a text-only element with one child, which is what
				// routes it to the store branches.
				if (node_Sub.getLength() > 1) {
					read_Nodes(data, node_Sub, doc);
				} else if (doc.getElementsByTagName(node_eachLevel.getNodeName())
						.item(0).getTextContent().equals("")) {
					data.put(node_eachLevel.getNodeName(), "null");
					Logger.debug(getClass(),
							doc.getElementsByTagName(node_eachLevel.getNodeName()).item(0)
									.getTextContent());

				} else {
					data.put(node_eachLevel.getNodeName(), doc
							.getElementsByTagName(node_eachLevel.getNodeName()).item(0)
							.getTextContent());
					Logger.debug(getClass(),
							doc.getElementsByTagName(node_eachLevel.getNodeName()).item(0)
									.getTextContent());

				}
			}
		}

		return data;

	}

	/**
	 * Failures are only printed, and clear doc and nodes_List so no earlier parse is reused.
	 */
	public void ParseXmlFile(String fileLocation) {

		// To get access to the file and making it as an XML
		try {
			File xml = new File(fileLocation);

			doc = newSecureFactory().newDocumentBuilder().parse(xml);

			// this is to clear-up any redunt nodes.
			doc.getDocumentElement().normalize();

			nodes_List = doc.getDocumentElement().getChildNodes();
		}

		catch (Exception e) {

			e.printStackTrace();
			doc = null;
			nodes_List = null;

		}
	}

	/**
	 * Reads what the last parse left. If it failed or none has run, an empty map is returned.
	 */
	public Map<String, String> ParseXmlNodes() {

		if (nodes_List == null) {
			return new HashMap<String, String>();
		}

		Logger.debug(getClass(), "ParseXmlNodes:: " + nodes_List.getLength());
		return read_Nodes(new HashMap<String, String>(), nodes_List, doc);

	}

	public void ParseXmlString(String valuesOfXml) {
		try {

			Logger.debug(getClass(), "Parse XML String");

			DocumentBuilder db = newSecureFactory().newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(valuesOfXml));

			doc = db.parse(is);

			// this is to clear-up any redunt nodes.
			doc.getDocumentElement().normalize();

			nodes_List = doc.getDocumentElement().getChildNodes();

			Logger.debug(getClass(),
					"Parse XML String size of the nodes are " + nodes_List.getLength());

		} catch (Exception e) {

			e.printStackTrace();
			doc = null;
			nodes_List = null;

		}

	}

	public String ReadNodeValue(String key) {
		return node_Value.get(key);
	}

	public Map<String, String> getNodeValues() {
		return node_Value;
	}

	/**
	 * This parse the xml data to Document <br>
	 * 
	 * @param valuesOfXml
	 * @return Document
	 */

	public Document parseXmlString(String valuesOfXml) {
		try {
			DocumentBuilderFactory dbf = newSecureFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(valuesOfXml));

			doc = db.parse(is);
			doc.getDocumentElement().normalize();
			return doc;
		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (SAXException e) {

			e.printStackTrace();
		}
		return null;

	}

}
