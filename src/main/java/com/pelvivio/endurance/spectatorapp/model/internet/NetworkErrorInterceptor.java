/*
 * OkHttp interceptor that passes each request on unchanged and reacts only to I/O failures. On an
 * IOException it logs the error and posts an OfflineEvent on RxBus if DeviceManager reports no
 * network, then rethrows. HTTP error responses come back as normal responses and are not touched.
 */
package com.pelvivio.endurance.spectatorapp.model.internet;

import android.util.Log;

import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.utils.events.OfflineEvent;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class NetworkErrorInterceptor implements Interceptor{

    private static final String TAG = NetworkErrorInterceptor.class.getSimpleName();
    private static final String NETWORK_ERROR = "network error: ";

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            Response response = chain.proceed(chain.request());
            return response;
        } catch (IOException io) {
            Log.d(TAG, NETWORK_ERROR, io);
            if (!DeviceManager.isNetworkAvailable()) {
                RxBus.send(new OfflineEvent(new RestError(io, NETWORK_ERROR)));
            }
            // Rethrowing keeps the call failing for Retrofit and its subscriber; the offline event
            // is only an extra signal.
            throw io;
        }
    }
}
