/*
 * Verifies the registered device with the entitlement server and returns a timestamp, an error
 * code or a mismatch marker. doWebService reads the verify URL from the "urlpersist" preferences.
 * When an entitlement endpoint is known, it first checks that URL against the endpoint. It then
 * posts the API key, the UUID saved by Register and an app id, which is the old one after a
 * version upgrade. The reply is kept for readServerResponse and getVerificationTimeStamp.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.util.Log;

import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Verification implements IWebService {

	public final String m_URL_PERSISTENCE = "urlpersist";
	public final String m_UUID_PERSISTENCE = "uuid";
	private Context m_context = null;
	private JSONObject m_Receive_Response = null;
	private PersistentStorage m_urlpersist;
	private IpcPreEntitlement m_ipef = null;
	private GoogleVersionPreferences mGooglePreferences;

	/**
	 * Leaves m_ipef null, so VerificationWebService skips the endpoint check for instances built
	 * this way.
	 */
	public Verification(Context context) {

		m_context = context;
		m_urlpersist = PersistentStorage.newInstance(m_context);
	}

	public Verification(Context context, IpcPreEntitlement ipef) {

		m_context = context;
		m_ipef = ipef;
		m_urlpersist = PersistentStorage.newInstance(m_context);
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(m_context);
	}

	@Override
	public String doWebService() {
		return VerificationWebService(getVerificationURL());
	}

	private String VerificationWebService(String verifyWebUrl) {
		String output = "";
		String latest_timestamp = "";
		IpcPreEntitlement ipef = m_ipef;
		// The check runs only when an endpoint is known. A stored URL that differs from the
		// endpoint plus "/api/1.0/device/verify", trimmed, returns "END_PORTEL_MISMATCH" without
		// any network call.
		if (ipef != null && ipef.getEntitlementEndPoint() != null) {
			String saved_url = m_ipef.getEntitlementEndPoint().concat(
					"/api/1.0/device/verify");
			saved_url = saved_url.trim();
			Log.e("URL SAVED", saved_url);
			Log.e("URL IPEF", verifyWebUrl);
			if (verifyWebUrl.equals(saved_url)) {
			} else {
				return "END_PORTEL_MISMATCH";
			}
		}

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpPost postRequest = new HttpPost(verifyWebUrl);
			StringEntity input = new StringEntity(createRequest().toString());
			input.setContentType("application/json");
			postRequest.setEntity(input);

			HttpResponse response = httpClient.execute(postRequest);

			BufferedReader br = new BufferedReader(new InputStreamReader(
					(response.getEntity().getContent())));

			String entire_time = "";

			// Each line overwrites the previous parsed object, so only the reply's last line is
			// kept.
			while ((output = br.readLine()) != null) {
				Log.e("output", "output=" + output);

				m_Receive_Response = new JSONObject(output);

			}

			entire_time = m_Receive_Response.getString("errorCode");
			latest_timestamp = entire_time;
			// Only "ES_1006" is returned as it stands; an empty or any other code becomes the
			// timestamp. Example: errorCode "" with timestamp 12345 gives "12345".
			if (!entire_time.equals("ES_1006")
					|| entire_time.equals(""))
				entire_time = Long.toString(m_Receive_Response
						.getLong("timestamp"));
			output = entire_time;
			latest_timestamp = output;

			httpClient.getConnectionManager().shutdown();

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Empty if the exchange failed before errorCode was read; the error code if reading the
		// timestamp threw.
		return latest_timestamp;
	}

	/**
	 * Reads the timestamp of the last stored reply as a string, so doWebService must have stored
	 * one first.
	 */
	public String getVerificationTimeStamp() throws JSONException {
		return m_Receive_Response.getString("timestamp");
	}

	@Override
	public JSONObject readServerResponse() {

		return m_Receive_Response;
	}

	private JSONObject createRequest() throws JSONException {
		JSONObject param = null;

		boolean versionUpgrade = false;

		// The old app id is sent only when the current version is below getGoogleAppVersion and
		// the old id differs from the configured one. Example: current 3, Google version 4 and a
		// differing old id send the old id; with current 4 the configured appId is sent.
		if (mGooglePreferences.getCurrentAppVersion() < mGooglePreferences
				.getGoogleAppVersion()) {
			if (!mGooglePreferences.getOldAppId().equals(
					IWebService.ipc_Constants.get("appId"))) {
				versionUpgrade = true;
			}

		}
		JSONObject appDetails = new JSONObject();

		appDetails.put("uuid", getUUID());
		if (versionUpgrade)
			appDetails.put("appId", mGooglePreferences.getOldAppId());
		else
			appDetails
					.put("appId", IWebService.ipc_Constants.get("appId"));
		param = new JSONObject();
		param.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
		param.put("appDetails", appDetails);
		return param;
	}

	private String getUUID() {
		return m_urlpersist.getPersistValue(
				m_urlpersist.createPreference(m_UUID_PERSISTENCE),
				"UUID");
	}

	/**
	 * Returns whatever "url_verify" holds; unlike the register and upgrade URLs, nothing is seeded
	 * here.
	 */
	private String getVerificationURL() {
		return m_urlpersist.getPersistValue(
				m_urlpersist.createPreference(m_URL_PERSISTENCE),
				"url_verify");
	}
}
