/*
 * Retrofit contract: getJournalInfo sends a GET to the versioned bookshelf endpoint, with the
 * caller's map as query parameters.
 */
package com.zendanor.ebindia.android.journal.apiManager;

import com.zendanor.ebindia.android.journal.model.journal.IPCJournalResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface IPCJournalAPIInterface {

    @GET("/api/v5.0/bookshelf?")
    Call<IPCJournalResponse> getJournalInfo(@QueryMap Map<String, String> options);
}
