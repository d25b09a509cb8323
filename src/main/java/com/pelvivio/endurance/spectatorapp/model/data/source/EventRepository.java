/*
 * Combines a remote and a local event source behind the DataSource calls. Lists come from the
 * remote source and are written to the local one, lookups by id start in the local one, and every
 * write goes only to the local source. One shared instance is built lazily from the two source
 * singletons.
 */
package com.pelvivio.endurance.spectatorapp.model.data.source;

import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.data.source.local.EventLocalDataSource;
import com.pelvivio.endurance.spectatorapp.model.data.source.remote.EventRemoteDataSource;

import java.util.List;

import arch.component.logger.MobileLog;
import rx.Observable;

/**
 * The event list as the screens read it: the server's list, kept in the local cache; the cached
 * list when the server cannot be reached. getList() gives one list and completes; get(id) gives
 * the cached event, else the one in the list, else null.
 */
public class EventRepository extends EventDataSource {

    /**
     * Cleared by destroyInstance, after which the next getInstance builds a new repository from
     * the sources' current singletons.
     */
    private static EventRepository sInstance;

    private final EventDataSource mRemoteDataSource;
    private final EventDataSource mLocalDataSource;

    public static synchronized EventRepository getInstance() {
        if (sInstance == null) {
            sInstance = new EventRepository(EventRemoteDataSource.getInstance(),
                    EventLocalDataSource.getInstance());
        }
        return sInstance;
    }

    public static synchronized void destroyInstance() {
        sInstance = null;
    }

    public EventRepository(EventDataSource remoteDataSource, EventDataSource localDataSource) {
        mRemoteDataSource = remoteDataSource;
        mLocalDataSource = localDataSource;
    }

    @Override
    public Observable<List<Event>> getList() {
        // first() keeps only the server's first list so the result completes. doOnNext caches that
        // list before subscribers see it, and an exception from that save also lands in
        // onErrorResumeNext, so the fallback covers both failures.
        return mRemoteDataSource.getList()
                .first()
                .doOnNext(mLocalDataSource::saveAll)
                .onErrorResumeNext(e -> {
                    MobileLog.w(EventRepository.class, e, "event list from the server failed, using the cached list");
                    return mLocalDataSource.getList().first();
                });
    }

    @Override
    public Observable<Event> get(String eventId) {
        // Falls back only when the local source emits null. super.get then searches this class's
        // getList, so the server is asked again and the cache refreshed, and firstOrDefault(null)
        // turns no match into null.
        return mLocalDataSource.get(eventId)
                .first()
                .flatMap(event -> event != null ? Observable.just(event)
                        : super.get(eventId).firstOrDefault(null));
    }

    @Override
    public void saveOrUpdate(Event event) {
        mLocalDataSource.saveOrUpdate(event);
    }

    @Override
    public void saveAll(List<Event> eventList) {
        mLocalDataSource.saveAll(eventList);
    }

    @Override
    public void delete(Event event) {
        mLocalDataSource.delete(event);
    }

    @Override
    public void deleteAll() {
        mLocalDataSource.deleteAll();
    }
}
