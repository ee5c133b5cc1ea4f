/*
 * Debug settings screen that reads stored key/value rows from the Settings content provider and
 * shows the server URL, server API version and log level in editable text preferences. onCreate
 * inflates the preference XML, wires the three fields to this listener and starts InitTask. The
 * task shows a progress dialog, loads every row into settingsMap off the UI thread, then fills the
 * fields and closes the dialog in onPostExecute.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bsa.provider.Settings;
import com.zendanor.elsapac.android.ebookstore.R;

import java.util.HashMap;

public class DebugPanel extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	EditTextPreference serverUrlPreference;
	EditTextPreference serverApiVersionPreference;
	EditTextPreference logLevelPreference;
	HashMap<String, String> settingsMap = new HashMap<String, String>();
	private Context mContext = DebugPanel.this;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.debugpanel);

		findPreference("version");
		serverUrlPreference = (EditTextPreference) findPreference("serverurl");
		serverUrlPreference.setOnPreferenceChangeListener(this);

		serverApiVersionPreference = (EditTextPreference) findPreference("serverapiversion");
		serverApiVersionPreference.setOnPreferenceChangeListener(this);

		logLevelPreference = (EditTextPreference) findPreference("loglevel");
		logLevelPreference.setOnPreferenceChangeListener(this);
		new InitTask().execute();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false rejects every edit, so none of the three fields stores a newly typed
		// value.
		return false;
	}

	class InitTask extends AsyncTask<Void, Integer, Exception> {

		ProgressDialog progressDialog;

		@Override
		protected Exception doInBackground(Void... params) {
			BookstoreClient.getInstance(DebugPanel.this);
			Cursor cursor = getContentResolver().query(
					Settings.CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				// Each row's "key" and "value" columns go into settingsMap; a repeated key keeps
				// its last value.
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String key = cursor.getString(cursor
								.getColumnIndex("key"));
						String value = cursor.getString(cursor
								.getColumnIndex("value"));
						settingsMap.put(key, value);
					}
				}
				cursor.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground, so the fields are filled only once the
			// map is loaded. A key missing from the map leaves its field with null text.
			progressDialog.dismiss();
			String serverUrl = settingsMap.get("server.url");
			serverUrlPreference.setText(serverUrl);

			String serverApiVersion = settingsMap.get("server.api.version");
			serverApiVersionPreference.setText(serverApiVersion);

			String logLevel = settingsMap.get("app.log.level");
			// With no stored log level the field shows "0".
			if (logLevel == null) {
				logLevel = "0";
			}
			logLevelPreference.setText(logLevel);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(DebugPanel.this, null, mContext.getResources().getString(R.string.reading));
		}

	}
}
