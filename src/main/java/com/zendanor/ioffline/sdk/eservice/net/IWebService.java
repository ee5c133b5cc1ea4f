package com.zendanor.ioffline.sdk.eservice.net;

import com.zendanor.ioffline.sdk.eservice.json.JSONObject;

import java.util.Map;

/**
 * A call to the institution (IPC) services: register, verify, upgrade, entitlement. The
 * constants of the iOfflineConstants bundle are shared by all of them; each call builds its own
 * request objects.
 */
public interface IWebService {

	Map<String, String> ipc_Constants = ReadProperties.newInstance().getResource();

	/** Sends the request; returns the result text that the call reports. */
	String doWebService();

	/** The parsed response of the last doWebService, or null. */
	JSONObject readServerResponse();
}
