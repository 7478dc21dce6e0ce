package com.callezo.fta.util.network;

import com.callezo.fta.util.Constants;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one RetrofitService of the app. The server is Constants.BASE_URL unless the setting
 * (JVM system property) "fta.base.url" names another one.
 */
public class RetrofitUtils {

    public static final String BASE_URL_SETTING = "fta.base.url";

    private static RetrofitService service;

    /**
     * Synchronized so concurrent first calls build only one service.
     */
    public static synchronized RetrofitService getService() {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_SETTING, Constants.BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(RetrofitService.class);
        }
        return service;
    }
}
