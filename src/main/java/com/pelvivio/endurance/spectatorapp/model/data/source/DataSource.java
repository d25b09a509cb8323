package com.pelvivio.endurance.spectatorapp.model.data.source;

import java.util.List;

import rx.Observable;

/**
 * A store of entities of one kind, looked up by a string id.
 */
public interface DataSource<T> {

    Observable<List<T>> getList();

    /**
     * Each source decides what it emits for an id it does not hold.
     */
    Observable<T> get(String id);

    void saveOrUpdate(T entity);

    void saveAll(List<T> entityList);

    void delete(T entity);

    void deleteAll();
}
