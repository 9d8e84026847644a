/*
 * Builds the Retrofit instances that the SDKDetails call goes through, one per base url (RP or
 * TP). Each instance parses JSON with Gson and posts its callbacks to the main looper.
 */
package com.bravevik.emoneylib.Network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/*
* @Purpose Retrofit clients of the sdk details api, RP and TP
* */
public class ApiClient {

    /**
     * Base urls of the api. A host app may change them before starting EMoneyLoginActivity; by
     * default they point at the stub server on this machine.
     */
    public static String BASE_URL_RP = "http://localhost:8080/rp/";
    public static String BASE_URL_TP = "http://localhost:8080/tp/";

    public static Retrofit getClientRP(){
        return getClient(BASE_URL_RP);
    }

    public static Retrofit getClientTP(){
        return getClient(BASE_URL_TP);
    }

    /**
     * A new Retrofit is built on every call, so a base url changed at runtime takes effect on the
     * next request, as the tests rely on. Retrofit rejects a base url that does not end in '/'.
     */
    private static Retrofit getClient(String baseUrl){
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // callbacks come on the main thread, as Retrofit does on a device
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
