package com.zendanor.ioffline.sdk.eservice.json;

/**
 * JSON text or a value of the institution services could not be read or written.
 */
public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}
}
