/*
 * Registers the device with the entitlement server and saves the identifier it sends back.
 * doWebService finds the registration URL in the "urlpersist" preferences and seeds it from the
 * entitlement endpoint on first use. It opens an HTTP connection through ServerActivites, posts
 * the app and device-type JSON, and keeps the parsed reply for readServerResponse. When the
 * reply's errorCode is empty, its "uuid" is stored under "UUID" in the "uuid" preferences, where
 * Upgrade and Verification read it back.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.net.ServerActivites;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Map;

public class Register implements IWebService {
	private IpcPreEntitlement m_Ipef;
	private Context m_context;
	/**
	 * Assigned by createURLPersistence on every call, then used for the request, the response and
	 * closing the connection.
	 */
	private ServerActivites ServerAct = null;
	private URLConnection m_Opened_URL = null;
	private HttpURLConnection m_http_Opened;
	private JSONObject m_Receive_Response = null;
	private PersistentStorage m_urlpersist;
	private SharedPreferences m_PrefName;
	public static final String m_URL_PERSISTENCE = "urlpersist";
	public static final String m_UUID_PERSISTENCE = "uuid";
	private GoogleVersionPreferences mAppVersion;

	public Register(Context context, IpcPreEntitlement ipef) {
		m_context = context;
		m_Ipef = ipef;
		m_urlpersist = PersistentStorage.newInstance(m_context);
	}

	private JSONObject createRequest() throws JSONException {
		JSONObject param = null;
		// Both objects are built fresh for each call, so no keys carry over from other requests.
		JSONObject appDetails = new JSONObject();
		Map<String, String> constants = IWebService.ipc_Constants;
		appDetails.put("appId", constants.get("appId"));
		// Tablets and phones send different device-type ids, picked from the shared constants by
		// PersistentStorage.isTablet.
		appDetails.put(
				"deviceTypeId",
				(m_urlpersist.isTablet()) ? constants.get("androidTabletId")
						: constants.get("androidPhoneId"));

		param = new JSONObject();
		param.put("apiKey", constants.get("apiKey"));
		param.put("appDetails", appDetails);
		return param;
	}

	public String doWebService() {
		return registrationWebService();
	}

	public JSONObject readServerResponse() {
		return m_Receive_Response;
	}

	private ServerActivites createURLPersistence() {
		boolean isUrlRegisterAvailable = false;
		isUrlRegisterAvailable = m_urlpersist.isAvailable(
				m_URL_PERSISTENCE,
				"url_register");
		// On first use nothing is stored yet, so updateURLPreferences seeds the preference from
		// the entitlement endpoint and builds ServerAct itself.
		if (!isUrlRegisterAvailable) {
			updateURLPreferences();
		} else {
			ServerAct = new ServerActivites(m_urlpersist.getPersistValue(
					m_urlpersist.createPreference(m_URL_PERSISTENCE),
					"url_register"));
		}
		return ServerAct;
	}

	private void createUUIDPersistence() {
		try {

			m_PrefName = m_urlpersist.createPreference(m_UUID_PERSISTENCE);
			// Runs only after an empty errorCode; if the reply has no uuid key, the exception is
			// caught and only printed.
			m_urlpersist.insertSinglePersist(m_PrefName.edit(),
					"UUID",
					m_Receive_Response.getString("uuid"));

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	private String registrationWebService() {

		// Stays empty if an exception is caught before errorCode is read, so callers also get an
		// empty string then.
		String errorCode = "";

		try {

			m_Opened_URL = createURLPersistence().open_URLConnection();

			m_http_Opened = ServerAct.open_HttpURLConnection(m_Opened_URL);

			ServerAct.set_Request(m_http_Opened, createRequest());

			m_Receive_Response = ServerAct.get_Response(m_http_Opened);
			errorCode = m_Receive_Response.getString("errorCode");
			if (errorCode.equals("")) {
				createUUIDPersistence();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Closes the connection whether or not the exchange succeeded.
			ServerAct.closeConnection(m_http_Opened);
		}
		return errorCode;
	}

	private void updateURLPreferences() {

		m_PrefName = m_urlpersist.createPreference(m_URL_PERSISTENCE);
		m_urlpersist.insertURLPersist(m_Ipef.getEntitlementEndPoint(),
				m_PrefName.edit());
		ServerAct = new ServerActivites(m_urlpersist.getPersistValue(
				m_PrefName, "url_register"));
	}
}
