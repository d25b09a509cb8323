/*
 * Reads the server's result envelope through Retrofit with a Gson converter and an RxJava call
 * adapter, so each Api method returns an Observable that the tests block on. setUp writes a file
 * with one event's details, starts an EventServer on it, and builds the client on the server's own
 * URL. One test reads a success envelope into EventDetailEntity. The other sends an unknown device
 * and turns the failed envelope into an EventError.
 */
package com.pelvivio.endurance.spectatorapp.model.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvivio.endurance.spectatorapp.model.pojo.EventDetailEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import eventserver.EventServer;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * The server's envelope read through Retrofit and Gson as RetrofitManager sets them up, with
 * IEventService's paths.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    /**
     * Declares only the two calls these tests make. Their relative paths resolve against the
     * server's base URL.
     */
    interface Api {
        @GET("event/{eventId}")
        Observable<Result<EventDetailEntity>> getEventDetails(@Path("eventId") String eventId);

        @POST("device/bind")
        Observable<Result<List<String>>> bindDevice(@Body Map<String, String> request);
    }

    private EventServer mServer;
    private Api mApi;

    @Before
    public void setUp() throws Exception {
        File data = File.createTempFile("events", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), ("{\"eventDetails\": {\"42\": {\"eventId\": 42, \"eventName\": \"City Marathon\","
                + " \"timeZoneOffset\": 3600000, \"address\": {\"city\": \"Lyon\"}}}}").getBytes(StandardCharsets.UTF_8));
        // Port 0 is passed instead of the fixed DEV port. The base URL is read back with getUrl,
        // so the client follows whatever address the server reports.
        mServer = new EventServer(data, 0);
        mApi = new Retrofit.Builder()
                .baseUrl(mServer.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void successCarriesTheData() {
        // The data comes from the "42" entry under eventDetails in the file, nested address
        // included.
        Result<EventDetailEntity> result = mApi.getEventDetails("42").toBlocking().single();

        assertTrue(result.isSuccess());
        assertEquals(42, result.getData().getEventId());
        assertEquals("City Marathon", result.getData().getEventName());
        // The offset arrives as the same number that is written in the file, with no conversion on
        // the way.
        assertEquals(3600000, result.getData().getTimeZoneOffset());
        assertEquals("Lyon", result.getData().getAddress().getCity());
    }

    @Test
    public void errorCarriesCodeAndMessage() {
        // "unknown" is a device the server does not know, so it answers with a failed envelope
        // instead of data.
        Result<List<String>> result = mApi.bindDevice(Collections.singletonMap("deviceAppUuid", "unknown"))
                .toBlocking().single();

        assertFalse(result.isSuccess());
        assertNull(result.getData());
        // EventError takes its code and its message from the failed result.
        EventError error = new EventError(result);
        assertEquals(EventServer.ERROR_INVALID_DEVICE, (int) error.getErrorCode());
        assertEquals("invalid device", error.getMessage());
    }
}
