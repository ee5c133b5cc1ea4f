package com.zendanor.ebindia.android.videobook.apiManager;

import android.content.Context;

import retrofit2.Retrofit;

/**
 * The video book's Retrofit client: the same bookstore server client as the journal's.
 */
public class IPCAPIClient {

    public static Retrofit getClient(Context context) {
        return com.zendanor.ebindia.android.journal.apiManager.IPCAPIClient.getClient(context);
    }
}
