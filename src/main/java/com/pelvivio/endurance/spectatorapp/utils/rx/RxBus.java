/*
 * A single process-wide event bus. Objects given to post or send go into one shared publish
 * subject. receive returns that stream filtered and cast to a requested type. Subscribers only see
 * events posted after they subscribe.
 */
package com.pelvivio.endurance.spectatorapp.utils.rx;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {
    private static volatile RxBus defaultInstance;

    private final Subject<Object, Object> bus;

    private RxBus() {
        // Wrapping the publish subject in a serialized subject lets post be called from several
        // threads without overlapping onNext calls.
        bus = new SerializedSubject<>(PublishSubject.create());
    }

    /**
     * Double-checked lazy creation: the volatile field makes the instance built inside the lock
     * visible to threads that later skip the lock.
     */
    public static RxBus getDefault() {
        RxBus rxBus = defaultInstance;
        if (defaultInstance == null) {
            synchronized (RxBus.class) {
                rxBus = defaultInstance;
                if (defaultInstance == null) {
                    defaultInstance = rxBus = new RxBus();
                }
            }
        }
        return rxBus;
    }

    public void post(Object obj) {
        bus.onNext(obj);
    }

    public static void send(Object obj) {
        getDefault().post(obj);
    }

    public static <T> Action1<T> send() {
        return new Action1<T>() {
            @Override
            public void call(T t) {
                send(t);
            }
        };
    }

    /**
     * Events of other types are dropped by the filter, while subclasses pass because isInstance is
     * used; receive(Object.class) sees every event.
     */
    public <T> Observable<T> toObserverable(final Class<T> eventType) {
        return bus.filter(new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object o) {
                return eventType.isInstance(o);
            }
        }).cast(eventType);
    }

    public static <T> Observable<T> receive(Class<T> clazz) {
        return getDefault().toObserverable(clazz);
    }

}
