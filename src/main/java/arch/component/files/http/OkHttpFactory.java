package arch.component.files.http;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttp client the file downloads use.
 */
public class OkHttpFactory {

    public static OkHttpClient createOkHttpClient() {
        // Each call builds a new client with OkHttp's default settings.
        return new OkHttpClient.Builder().build();
    }
}
