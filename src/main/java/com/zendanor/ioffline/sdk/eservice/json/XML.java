package com.zendanor.ioffline.sdk.eservice.json;

import java.util.Iterator;

/**
 * Writes JSON as XML elements: each key becomes an element holding its value, an array repeats
 * its key's element for each item, and text is escaped.
 */
public class XML {

	public static String toString(Object value) {
		StringBuilder xml = new StringBuilder();
		if (value instanceof JSONObject) {
			value = ((JSONObject) value).json;
		}
		if (value instanceof org.json.JSONObject) {
			org.json.JSONObject object = (org.json.JSONObject) value;
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				element(xml, key, object.opt(key));
			}
		} else if (value != null && value != org.json.JSONObject.NULL) {
			xml.append(escape(value.toString()));
		}
		return xml.toString();
	}

	private static void element(StringBuilder xml, String key, Object value) {
		if (value instanceof org.json.JSONArray) {
			org.json.JSONArray array = (org.json.JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				element(xml, key, array.opt(i));
			}
			return;
		}
		xml.append('<').append(key).append('>').append(toString(value)).append("</").append(key).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
