package com.zendanor.ebindia.android.journal.apiManager;

import android.content.Context;

import com.zendanor.client.android.bsa.dao.StorageFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for the bookstore server, whose address is the stored setting server.url
 * (saved by BookstoreClient.init from deviceconfig.properties). Built once per server address.
 */
public class IPCAPIClient {

    private static Retrofit retrofit;

    public static synchronized Retrofit getClient(Context context) {
        String baseUrl = StorageFactory.getInstance(context).getStorage()
                .getSettings("server.url").get("server.url");
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
