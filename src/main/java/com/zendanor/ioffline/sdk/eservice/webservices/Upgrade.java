/*
 * Asks the entitlement server about an upgraded app and returns either the server's timestamp or
 * its error code. doWebService looks up the upgrade URL in the "urlpersist" preferences and seeds
 * it from the entitlement endpoint when it is absent. It then posts the API key, the current and
 * old app ids and the UUID saved by Register through a one-off Apache HTTP client. The parsed
 * reply stays available through readServerResponse.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Upgrade implements IWebService {

	public final String m_URL_PERSISTENCE = "urlpersist";
	public final String m_UUID_PERSISTENCE = "uuid";
	private Context mContext;
	private PersistentStorage m_urlpersist;
	private IpcPreEntitlement mIpef = null;
	private JSONObject m_Receive_Response = null;
	private JSONObject mReceivedJsonResponse = null;
	private SharedPreferences mUrlUpgradePreferences;
	private GoogleVersionPreferences mGoogleVersionPreferences;

	public Upgrade(Context context, IpcPreEntitlement ipef) {
		mContext = context;
		mIpef = ipef;
		m_urlpersist = PersistentStorage.newInstance(mContext);
		mGoogleVersionPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(mContext);
	}

	@Override
	public String doWebService() {

		return UpgradeWebService(getUpgradeUrl());
	}

	private String UpgradeWebService(String upgradeUrl) {
		String latest_timestamp = "";
		// A new client is made per call, and its connection manager is shut down in finally
		// whatever the outcome.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		BufferedReader br = null;
		try {

			HttpPost postRequest = new HttpPost(upgradeUrl);
			StringEntity input = new StringEntity(createRequest().toString());
			input.setContentType("application/json");
			postRequest.setEntity(input);

			HttpResponse response = httpClient.execute(postRequest);

			br = new BufferedReader(new InputStreamReader(
					(response.getEntity().getContent())));

			String output;
			// Each line is parsed as its own JSON object and overwrites the previous one, so a
			// multi-line reply keeps only its last line.
			while ((output = br.readLine()) != null) {

				m_Receive_Response = new JSONObject(output);

			}

			latest_timestamp = m_Receive_Response.getString("errorCode");
			// Only "ES_1006" is returned as it stands; an empty or any other code is replaced by
			// the timestamp. Example: errorCode "" with timestamp 12345 gives "12345", and
			// errorCode "ES_1006" gives "ES_1006".
			if (!latest_timestamp.equals("ES_1006") || latest_timestamp.equals("")) {
				latest_timestamp = Long.toString(m_Receive_Response
						.getLong("timestamp"));
			}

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
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			httpClient.getConnectionManager().shutdown();
		}
		// Empty if the exchange failed before errorCode was read; still the error code if reading
		// the timestamp threw.
		return latest_timestamp;
	}

	@Override
	public JSONObject readServerResponse() {
		return m_Receive_Response;
	}

	private JSONObject createRequest() throws JSONException {
		JSONObject param = null;
		JSONObject appDetails = new JSONObject();
		Map<String, String> constants = IWebService.ipc_Constants;
		appDetails.put("appId", constants.get("appId"));
		// The previous app id comes from GoogleVersionPreferences and is sent next to the current
		// one.
		appDetails.put("appIdOld", mGoogleVersionPreferences.getOldAppId());
		appDetails.put("uuid", getUUID());
		param = new JSONObject();
		param.put("apiKey", constants.get("apiKey"));
		param.put("appDetails", appDetails);
		return param;
	}

	private String getUUID() {
		SharedPreferences prefs = m_urlpersist.createPreference(m_UUID_PERSISTENCE);
		return m_urlpersist.getPersistValue(prefs, "UUID");
	}

	/**
	 * Returns the stored upgrade URL, or on first use writes the entitlement endpoint into
	 * "urlpersist" and reads "url_upgrade" back from it.
	 */
	private String getUpgradeUrl() {
		String urlUpgrade = null;
		urlUpgrade = m_urlpersist.getPersistValue(
				m_urlpersist.createPreference(m_URL_PERSISTENCE),
				"url_upgrade");
		if (urlUpgrade != null) {
			return urlUpgrade;
		} else {
			mUrlUpgradePreferences = m_urlpersist
					.createPreference(m_URL_PERSISTENCE);
			m_urlpersist.insertURLPersist(mIpef.getEntitlementEndPoint(),
					mUrlUpgradePreferences.edit());
			return m_urlpersist.getPersistValue(mUrlUpgradePreferences,
					"url_upgrade");
		}

	}

}
