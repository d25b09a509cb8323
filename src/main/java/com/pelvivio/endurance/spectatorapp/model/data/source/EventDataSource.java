package com.pelvivio.endurance.spectatorapp.model.data.source;

import com.pelvivio.endurance.spectatorapp.model.data.Event;

import java.util.List;

import rx.Observable;

/**
 * Base of the event sources. A source only has to give the list: one event is found in it by id,
 * and the writes do nothing unless the source keeps events.
 */
public abstract class EventDataSource implements DataSource<Event> {

    @Override
    public abstract Observable<List<Event>> getList();

    @Override
    public Observable<Event> get(String eventId) {
        // Only the first list is searched. Null entries are skipped, ids compare as decimal
        // strings, and among duplicates the first wins. With no match it completes without a
        // value.
        return getList().first().flatMapIterable(events -> events)
                .filter(event -> event != null && String.valueOf(event.getEventId()).equals(eventId))
                .take(1);
    }

    @Override
    public void saveOrUpdate(Event event) {}

    @Override
    public void saveAll(List<Event> eventList) {}

    @Override
    public void delete(Event event) {}

    @Override
    public void deleteAll() {}
}
