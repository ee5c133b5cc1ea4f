/*
 * Declares a Retrofit POST to webcall/fetchvideobook that sends IPCVideoBookPostData as the
 * request body and returns an IPCVideoBookResponse.
 */
package com.zendanor.ebindia.android.videobook.apiManager;

import com.zendanor.ebindia.android.videobook.model.IPCVideoBookPostData;
import com.zendanor.ebindia.android.videobook.model.IPCVideoBookResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IPCAPIInterface {
    @POST("webcall/fetchvideobook")
    Call<IPCVideoBookResponse> fetchVideoBook(@Body IPCVideoBookPostData body);
}
