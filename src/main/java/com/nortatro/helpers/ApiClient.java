/*
 * Lazily builds one shared Retrofit instance with a default OkHttp client, the base URL from
 * ApiConfig and a Gson converter.
 */
package com.nortatro.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nortatro.topwallpapers.utils.ApiConfig;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static Retrofit retrofit = null;

    /**
     * The first call builds and caches the instance, and every later call returns that same
     * object. The context argument plays no part in building it.
     */
    public static Retrofit getRetrofit(final Context context) {
        if (retrofit == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            OkHttpClient client = builder.build();

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

            retrofitBuilder.baseUrl(ApiConfig.baseUrl);
            retrofitBuilder.client(client);
            // Answers go to the main thread, which Retrofit only does by itself on Android's own VM.
            retrofitBuilder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            retrofit = retrofitBuilder.build();

        }
        return retrofit;
    }
}
