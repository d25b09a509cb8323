/*
 * Reactive adapter over a stream of plain lists that wraps every value in a Checkable before the
 * lists reach RxModelAdapter. clearSelected unchecks all current rows and redraws them.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common;

import com.pelvivio.endurance.spectatorapp.viewcontroller.model.Checkable;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class RxCheckableAdapter<T> extends RxModelAdapter<Checkable<T>> {

    public RxCheckableAdapter(Observable<List<T>> data, int layoutId) {
        super(toCheckable(data), layoutId);
    }

    private static <U> Observable<List<Checkable<U>>> toCheckable(Observable<List<U>> data) {
        // Each emission builds new wrappers, so check state set on earlier wrappers does not carry
        // over to the next list.
        return data.map(new Func1<List<U>, List<Checkable<U>>>() {
            @Override
            public List<Checkable<U>> call(List<U> list) {
                List<Checkable<U>> checkables = new ArrayList<>();
                for (U value : list) {
                    checkables.add(new Checkable<>(value));
                }
                return checkables;
            }
        });
    }

    public void clearSelected() {
        for (Checkable<T> item : mData) {
            item.setChecked(false);
        }
        notifyDataSetChanged();
    }
}
