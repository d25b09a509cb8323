/*
 * Fetches the event list from the server through EventService, identified by this device's app
 * UUID and a fixed application identifier, behind a lazily created singleton.
 */
package com.pelvivio.endurance.spectatorapp.model.data.source.remote;

import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.data.source.EventDataSource;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventService;

import java.util.List;

import rx.Observable;

public class EventRemoteDataSource extends EventDataSource {
    private static EventRemoteDataSource sInstance;
    public static synchronized EventRemoteDataSource getInstance() {
        if (sInstance == null) {
            sInstance = new EventRemoteDataSource();
        }
        return sInstance;
    }

    private EventRemoteDataSource() {}
    @Override
    public Observable<List<Event>> getList() {
        // Nothing is cached here; each call builds a new request observable.
        return EventService.getEventList(ConfigurationManager.loadDeviceAppUuid(), "com.pelvivio.endurance.experience");
    }
}
