/*
 * Pairs the race list screen with its presenter: the screen asks the presenter to load lists,
 * prepare GPS, start a race or submit results, and the presenter answers through callbacks
 * carrying lists, GPS status and submission outcomes.
 */
package tile.virtualrun.view.home;

import arch.tracking.core.data.Workout;

import java.util.List;

import tile.virtualrun.pojo.Race;

public interface RaceListContract {
    interface View extends arch.mvp.View {
        void onRacesLoaded(List<Race> results);
        void onRaceResultsLoaded(List<Race> results);
        void onAllRaceResultsLoaded();
        void onStartRace(Workout workout, String participantId);
        void onGpsSignalStatus(int status);
        void onAllResultsSubmittedCallback(boolean success);
        void onAllResultsSubmittedError(String errorMessage);
    }

    interface Presenter {
        void preStartWorkout();
        void cancelWorkout();
        void loadRaceList();
        void loadAllRaceResultsList();
        void startRace(Race race);
        void submitAllResults();
    }
}
