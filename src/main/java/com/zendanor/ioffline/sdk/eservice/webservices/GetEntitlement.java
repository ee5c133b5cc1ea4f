/*
 * Calls the entitlement web service. It builds a JSON request from the pre-entitlement and the
 * stored UUID, posts it to the URL saved under url_getentitlementfile, and keeps the parsed reply
 * for readServerResponse. doWebService must run before readServerResponse gives a result, and its
 * own return value is only the reply's message.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.util.Log;

import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.net.ServerActivites;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetEntitlement implements IWebService {

	private Context m_context = null;
	private IpcPreEntitlement m_ipef = null;

	public static final String m_URL_PERSISTENCE = "urlpersist";
	public static final String m_UUID_PERSISTENCE = "uuid";
	private PersistentStorage m_urlpersist;
	private ServerActivites ServerAct = null;
	private URLConnection m_Opened_URL = null;
	private HttpURLConnection m_http_Opened;
	private JSONObject request, userDetails;
	private JSONObject m_Receive_Response = null;

	public GetEntitlement(final Context context, final IpcPreEntitlement m_ipef) {

		m_context = context;
		this.m_ipef = m_ipef;
		m_urlpersist = PersistentStorage.newInstance(m_context);
	}

	/**
	 * Reads the body line by line and keeps the JSON object parsed from the last line. Returns its
	 * "message", or an empty string when sending, reading or parsing fails; the client's
	 * connection manager is shut down in every case.
	 */
	private String EntitlementWebService(final String entitlementURL) {
		String message = "";
		final DefaultHttpClient httpclient = new DefaultHttpClient();
		try {

			final HttpPost httpPost = new HttpPost(entitlementURL);

			final StringEntity se = new StringEntity(createRequest().toString());
			Log.d("ENTITLEMENT", se.toString());
			se.setContentType("application/json");
			httpPost.setEntity(se);
			final HttpResponse response = httpclient.execute(httpPost);
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent()));

			String inputLine;
			while ((inputLine = reader.readLine()) != null) {
				m_Receive_Response = new JSONObject(inputLine);
			}

			message = m_Receive_Response.getString("message");
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return message;
	}

	/**
	 * Request shape is apiKey, nonceKey, UUID and userDetails, which holds userId, institutionId,
	 * bookId, FileFormat and siteCode. Both objects are rebuilt on each call, so the fields hold
	 * only the latest request.
	 */
	private JSONObject createRequest() throws JSONException {

		userDetails = new JSONObject();
		userDetails.put("userId", m_ipef.getInfo1());
		Log.v("useridvalue", m_ipef.getInfo1());

		userDetails.put("institutionId", m_ipef.getInfo2());

		userDetails.put("bookId",
				m_ipef.getItemSystemID());
		userDetails.put("FileFormat",
				m_ipef.getItemFormat());
		userDetails.put("siteCode",
				m_ipef.getItemSiteID());

		request = new JSONObject();
		request.put(
				"apiKey",
				ipc_Constants.get("apiKey"));

		request.put("nonceKey",
				m_ipef.getNonce());
		request.put("UUID",
				getUUID());
		request.put("userDetails",
				userDetails);
		Log.v("userdetails", userDetails.toString());
		return request;
	}

	/**
	 * Reads the URL from the urlpersist preferences, so it must have been stored there before
	 * doWebService runs.
	 */
	private String getEntitlementURL() {

		return m_urlpersist.getPersistValue(
				m_urlpersist.createPreference(GetEntitlement.m_URL_PERSISTENCE),
				"url_getentitlementfile");
	}

	private String getUUID() {

		return m_urlpersist.getPersistValue(
				m_urlpersist.createPreference(GetEntitlement.m_UUID_PERSISTENCE),
				"UUID");
	}

	@Override
	public String doWebService() {
		return EntitlementWebService(getEntitlementURL());
	}

	@Override
	public JSONObject readServerResponse() {

		return m_Receive_Response;
	}
}
