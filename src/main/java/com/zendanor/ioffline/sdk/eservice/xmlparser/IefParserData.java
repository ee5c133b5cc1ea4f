/*
 * Parses one XML response string into a flat map of element values and serves each item field from
 * that map. Most getters decrypt or decode the value through DecryptionTool, and the decrypting
 * ones also pass the raw transactiontime value. The constructor parses and reads the map at once,
 * so for most getters a missing element reaches DecryptionTool as null. Library status comes from
 * the decrypted itemType and itemStatus fields.
 */
package com.zendanor.ioffline.sdk.eservice.xmlparser;

import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;

import java.util.Map;

public class IefParserData {

	private XMLParser m_iefParserData = null;

	private Map<String, String> m_iefNodeValues;

	public IefParserData(final String ietRes) {

		// XMLParser.newInstance returns one shared parser, so the parse and the node read must run
		// back to back with no other parse between them. A failed parse leaves an empty map.
		m_iefParserData = XMLParser.newInstance();
		m_iefParserData.ParseXmlString(ietRes);
		m_iefNodeValues = m_iefParserData.ParseXmlNodes();

	}

	public String getBiv() {
		return DecryptionTool.DecryptWithOutPaddingIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("biv"));
	}

	public String getBk() {
		return DecryptionTool.DecryptWithOutPaddingIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("bk"));
	}

	public String getEt() {

		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("et"));
	}

	public String getEv() {

		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("ev"));
	}

	public String getExpires() {

		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("expires"));
	}

	public String getItemContentPack() {
		// The value is decrypted first with DecryptIefNodeValues and, only when that yields null,
		// with the no-padding variant. A result is kept only if it contains both "http" and
		// ".ief", so decrypted text without ".ief" returns null.
		String downloadURL = DecryptionTool.DecryptIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("itemContentPack"));
		if (downloadURL == null) {
			downloadURL = DecryptionTool.DecryptWithOutPaddingIefNodeValues(getTransactiontime(),
					m_iefNodeValues.get("itemContentPack"));
		}
		if (downloadURL != null && downloadURL.contains("http") && downloadURL.contains(".ief")) {
			return downloadURL;
		}
		return null;
	}

	public String getItemCoverArtURL() {

		return DecryptionTool.DecodeIefNodeValues(
				m_iefNodeValues.get("itemCoverArtURL"));
	}

	public String getItemDescription() {

		return DecryptionTool.DecodeIefNodeValues(
				m_iefNodeValues.get("itemDescription"));

	}

	public String getItemIdentifier() {
		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("itemIdentifier"));
	}

	/**
	 * Reverses the &quot; entity that the decoded name may still carry.
	 */
	public String getItemName() {
		String itemName = DecryptionTool.DecodeIefNodeValues(
				m_iefNodeValues.get("itemName"));

		if (itemName.toLowerCase().contains("&quot;")) {
			itemName = itemName.replace("&quot;", "\"");

		}

		return itemName;
	}

	public String getItemSystemID() {
		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("itemSystemID"));
	}

	/**
	 * Returned as stored, without decryption, because the decrypting getters pass this value to
	 * DecryptionTool.
	 */
	public String getTransactiontime() {

		return m_iefNodeValues.get("transactiontime");
	}

	/**
	 * For Library books
	 */

	// <itemType>
	// <itemStatus>

	public Boolean isLibraryBook() {

		Boolean ret = false;
		// Only a missing element gives false here. The parser stores an element with empty text as
		// the string "null", so that value still goes to decryption. The match with LIBRARY is
		// exact and case-sensitive.
		if (m_iefNodeValues.get("itemType") != null) {
			final String itemType = DecryptionTool.DecryptIefNodeValues(getTransactiontime(),
					m_iefNodeValues.get("itemType"));
			ret = itemType.equals("LIBRARY");
		}
		return ret;
	}

	public Boolean isLibraryBookOpened() {
		Boolean isOpen = false;
		if (isLibraryBook()) {
			// Integer.parseInt throws NumberFormatException if the decrypted status is not a plain
			// integer. Only a value of 2 counts as opened.
			final int itemStatus = Integer.parseInt(DecryptionTool.DecryptIefNodeValues(
					getTransactiontime(), m_iefNodeValues.get("itemStatus")));
			if (itemStatus == 2) {
				isOpen = true;
			}
		}
		return isOpen;
	}

}
