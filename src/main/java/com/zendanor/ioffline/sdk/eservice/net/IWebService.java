package com.zendanor.ioffline.sdk.eservice.net;

import com.zendanor.ioffline.sdk.eservice.json.JSONObject;

import java.util.Map;

/**
 * A call to the institution (IPC) services: register, verify, upgrade, entitlement. The
 * constants of the iOfflineConstants bundle and the two request objects are shared by all of
 * them; each call fills the objects in place.
 */
public interface IWebService {

	Map<String, String> ipc_Constants = ReadProperties.newInstance().getResource();

	JSONObject sub_GroupRequest = new JSONObject();

	JSONObject req_Param = new JSONObject();

	/** Sends the request; returns the result text that the call reports. */
	String doWebService();

	/** The parsed response of the last doWebService, or null. */
	JSONObject readServerResponse();
}
