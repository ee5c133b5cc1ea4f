/*
 * Wraps an org.json object so that callers of the institution services only see their own
 * JSONException. Each method delegates to the wrapped field and rethrows org.json's exception with
 * its message. Nested objects are unwrapped on put and wrapped again on get, so callers hold this
 * type at every level.
 */
package com.zendanor.ioffline.sdk.eservice.json;

/**
 * The JSON object of the institution (IPC) services. The parsing and text form are Android's
 * org.json; nested objects read with get come back as this type.
 */
public class JSONObject {

	/**
	 * Package-private so that XML in this package can walk the underlying object directly.
	 */
	final org.json.JSONObject json;

	public JSONObject() {
		json = new org.json.JSONObject();
	}

	public JSONObject(String text) throws JSONException {
		try {
			json = new org.json.JSONObject(text);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public JSONObject put(String key, Object value) throws JSONException {
		try {
			json.put(key, value instanceof JSONObject ? ((JSONObject) value).json : value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	public Object get(String key) throws JSONException {
		try {
			Object value = json.get(key);
			// Only objects are wrapped; arrays and all other values come back as org.json returns
			// them.
			return value instanceof org.json.JSONObject ? new JSONObject((org.json.JSONObject) value) : value;
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public String getString(String key) throws JSONException {
		try {
			return json.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public long getLong(String key) throws JSONException {
		try {
			return json.getLong(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
