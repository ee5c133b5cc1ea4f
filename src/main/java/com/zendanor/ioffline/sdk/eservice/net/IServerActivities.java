/*
 * Defines one JSON-over-HTTP exchange: open a URL connection, turn it into a configured
 * HttpURLConnection, write a JSON request, read a JSON response, then close it. ServerActivites
 * expects these calls in that order.
 */
package com.zendanor.ioffline.sdk.eservice.net;

import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public interface IServerActivities {

    URLConnection open_URLConnection() throws IOException;

    HttpURLConnection open_HttpURLConnection(URLConnection urlConnection)
            throws IOException;

    void closeConnection(HttpURLConnection httpURLConnection);

    void set_Request(HttpURLConnection httpURLConnection, JSONObject jsonObject)
            throws IOException;

    JSONObject get_Response(HttpURLConnection httpURLConnection)
            throws JSONException, IOException;

}
