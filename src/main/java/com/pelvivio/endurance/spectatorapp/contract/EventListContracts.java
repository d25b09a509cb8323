/*
 * Pairs a view that receives either a loaded event list or an error callback with a presenter
 * whose only action is load().
 */
package com.pelvivio.endurance.spectatorapp.contract;

import com.pelvivio.endurance.spectatorapp.model.data.Event;

import java.util.List;

public interface EventListContracts {
    interface View extends arch.pelvirel.mvp.View {
        void onEventList(List<Event> eventList);
        void onEventListError();
    }

    interface Presenter {
        void load();
    }
}
