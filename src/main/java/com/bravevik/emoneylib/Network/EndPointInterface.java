/*
 * The one api call: POST an SDKDetailsRequest as JSON to SDKDetails under the client's base url,
 * parsed into SDKDetailsResponse.
 */
package com.bravevik.emoneylib.Network;

import com.bravevik.emoneylib.Object.SDKDetailsRequest;
import com.bravevik.emoneylib.Object.SDKDetailsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface EndPointInterface {

    @POST("SDKDetails")
    Call<SDKDetailsResponse> SDKDetails(@Body SDKDetailsRequest sdkDetailsRequest);
}
