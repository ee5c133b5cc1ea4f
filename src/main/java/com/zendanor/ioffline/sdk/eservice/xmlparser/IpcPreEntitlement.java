/*
 * Reads an XML file from disk into a flat map of element values and exposes each field. Most
 * fields pass through DecryptionTool.DecryptIpefNodeValues, while the endpoints and the cover art
 * URL come back as stored. The shared XMLParser builds the map once in the constructor, so each
 * getter is a map lookup plus at most one decryption.
 */
package com.zendanor.ioffline.sdk.eservice.xmlparser;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;

import java.util.Map;

public class IpcPreEntitlement {

	private XMLParser parseXML = null;
	private Map<String, String> m_ipefNodeValues;

	public IpcPreEntitlement(final String downloadPath) {
		parseXML = XMLParser.newInstance();
		parseXML.ParseXmlFile(downloadPath);
		m_ipefNodeValues = parseXML.ParseXmlNodes();

	}

	public String getEntitlementEndPoint() {

		return m_ipefNodeValues.get("entitlementEndPoint");

	}

	public String getInfo1() {
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("info1"));
	}

	public String getInfo2() {
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("info2"));
	}

	public String getInfo3() {
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("info3"));
	}

	public String getInfo4() {
		// Unlike info1 to info3, a missing element returns null without calling the decryptor. An
		// empty element still arrives as the string "null" and is decrypted.
		final String node = m_ipefNodeValues.get("info4");
		if (node != null) {
			return DecryptionTool.DecryptIpefNodeValues(node);
		}
		return null;
	}

	public String getInfo5() {
		final String node = m_ipefNodeValues.get("info5");
		if (node != null) {
			return DecryptionTool.DecryptIpefNodeValues(node);
		}
		return null;
	}

	public String getInfo6() {
		final String node = m_ipefNodeValues.get("info6");
		String node_value = null;

		if (node != null) {
			node_value = DecryptionTool.DecryptIpefNodeValues(node);

			// The decrypted value is written to the debug log.
			Logger.debug(getClass(), "book is CP or CPUSER" + node_value);
			return node_value;

		}
		return null;
	}

	public String getItemCoverArtURL() {
		return m_ipefNodeValues.get("itemCoverArtURL");
	}

	public String getItemFormat() {
		return DecryptionTool
				.DecryptIpefNodeValues(m_ipefNodeValues.get("itemFormat"));
	}

	public String getItemSiteID() {
		return DecryptionTool
				.DecryptIpefNodeValues(m_ipefNodeValues.get("itemSiteID"));
	}

	public String getItemSystemID() {
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("itemSystemID"));
	}

	public String getNonce() {
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("nonce"));
	}

	public String getPortalEndPoint() {

		// Reads the element named portalSecEndPoint, not portalEndPoint.
		return m_ipefNodeValues.get("portalSecEndPoint");

	}
}
