/*
 * Sends JSON POST requests to one server URL that is fixed when the object is built. A caller
 * opens a URLConnection, then passes it to open_HttpURLConnection, which sets POST, the JSON
 * content type and keep-alive, and connects. The caller then writes the body with set_Request,
 * reads the reply with get_Response, and finishes with closeConnection. The only state kept is the
 * URL, so each exchange uses its own connection objects.
 */
package com.zendanor.ioffline.sdk.eservice.net;

import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ServerActivites implements IServerActivities {

    private String m_serverURL = "";
    private static final String ALIVE_STATUS = "keep-Alive";
    private static final String CONTENTTYPE_JSON = "application/json";

    public ServerActivites(String serverUrl) {
        m_serverURL = serverUrl;
    }

    public void closeConnection(HttpURLConnection httpURLConnection) {
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
    }

    public JSONObject get_Response(HttpURLConnection httpURLConnection)
            throws JSONException, IOException {
        // For HTTP error statuses such as 4xx or 5xx this throws IOException, so an error body
        // never reaches the JSON parser.
        InputStream in = httpURLConnection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        // Reads one byte at a time from an unbuffered stream. write keeps only the low 8 bits, so
        // the bytes are copied unchanged.
        while ((c = in.read()) != -1) {
            out.write((char) c);
        }
        out.close();
        // Decodes the bytes with the platform default charset.
        return new JSONObject(out.toString());
    }

    public HttpURLConnection open_HttpURLConnection(URLConnection urlConnection)
            throws IOException {
        // Throws ClassCastException if the URL scheme is not http or https.
        HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("Connection", ALIVE_STATUS);
        httpURLConnection.setRequestProperty("Content-Type", CONTENTTYPE_JSON);
        // Headers must be set before this call, because request properties cannot change once
        // connected.
        httpURLConnection.connect();
        return httpURLConnection;

    }

    public URLConnection open_URLConnection() throws IOException {
        // A malformed m_serverURL, including the empty default, throws MalformedURLException,
        // which is an IOException.
        URL url = new URL(m_serverURL);
        return url.openConnection();
    }

    public void set_Request(HttpURLConnection httpURLConnection,
            JSONObject jsonObject) throws IOException {
        DataOutputStream request = new DataOutputStream(
                httpURLConnection.getOutputStream());
        // Encodes with the platform default charset, which may not match the declared JSON content
        // type.
        request.write(jsonObject.toString().getBytes());
        request.flush();
        request.close();
    }
}
