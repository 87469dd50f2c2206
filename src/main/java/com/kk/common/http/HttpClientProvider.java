package com.kk.common.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient of the app API side: Retrofit, plain URL fetches and the pay gateways
 * share its connection pool and thread pool.
 */
public class HttpClientProvider {
    private static volatile HttpClientProvider instance;
    private final OkHttpClient client;

    private HttpClientProvider() {
        client = new OkHttpClient.Builder()
                .connectTimeout(RetrofitManager.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(RetrofitManager.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(RetrofitManager.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    public static HttpClientProvider getInstance() {
        if (instance == null) {
            synchronized (HttpClientProvider.class) {
                if (instance == null) {
                    instance = new HttpClientProvider();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
