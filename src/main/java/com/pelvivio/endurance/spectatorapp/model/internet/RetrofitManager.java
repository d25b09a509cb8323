/*
 * Builds Retrofit instances that parse JSON with Gson and return RxJava Observables whose HTTP
 * calls run on the io scheduler. Each createRetrofit call builds a fresh OkHttpClient with
 * 60-second timeouts, a logging interceptor at Level.NONE and NetworkErrorInterceptor. Below API
 * level 21 the client also gets a Tls12SocketFactory wrapped around a default TLS context, paired
 * with the platform trust manager.
 */
package com.pelvivio.endurance.spectatorapp.model.internet;

import android.os.Build;
import android.util.Log;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

public class RetrofitManager {

    private static final String TAG = RetrofitManager.class.getSimpleName();

    private static final int CONNECT_TIMEOUT = 60;
    private static final int WRITE_TIMEOUT = 60;

    private static OkHttpClient createClient() {
        // The read timeout reuses CONNECT_TIMEOUT; interceptors run in the order they are added,
        // logging first.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .addInterceptor(new NetworkErrorInterceptor());

        if (Build.VERSION.SDK_INT < 21) {
            SSLContext sslContext = null;
            X509TrustManager trustManager = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
                // Null arguments select the default key managers, trust managers and random
                // source.
                sslContext.init(null, null, null);
                trustManager = getDefaultTrustManager();
            } catch (KeyManagementException e) {
                Log.d(TAG, "ssl init error", e);
            } catch (NoSuchAlgorithmException e) {
                Log.d(TAG, "ssl instance error", e);
            } catch (KeyStoreException e) {
                Log.d(TAG, "trust manager init error", e);
            }

            // If any step failed, the client keeps OkHttp's default socket factory; both values
            // are needed because sslSocketFactory takes the factory together with its trust
            // manager.
            if (sslContext != null && trustManager != null) {
                httpClientBuilder.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory())
                        , trustManager);
            }
        }

        return httpClientBuilder.build();
    }

    // Platform default trust manager, used together with the TLS 1.2 socket factory
    private static X509TrustManager getDefaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system default trust store.
        trustManagerFactory.init((KeyStore) null);
        for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        // A null result makes createClient skip the custom socket factory.
        return null;
    }

    public static Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(createClient())
                .build();
    }
}
