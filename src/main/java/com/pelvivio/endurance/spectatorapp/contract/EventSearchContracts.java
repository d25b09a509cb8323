/*
 * Pairs a search view with three display states (no results, results for a query with their
 * events, and an initial state) with a presenter that takes a query string.
 */
package com.pelvivio.endurance.spectatorapp.contract;

import com.pelvivio.endurance.spectatorapp.model.data.Event;

import java.util.List;

public interface EventSearchContracts {
    interface View extends arch.pelvirel.mvp.View {
        void showNoResults();
        void showEventResults(String query, List<Event> eventList);
        void showInitResults();
    }

    interface Presenter {
        void searchEvents(String query);
    }
}
