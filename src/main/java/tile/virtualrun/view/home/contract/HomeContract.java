/*
 * Declares the contract between the home screen view and its presenter: the presenter handles GPS
 * warm-up, loading the race list, starting a race and submitting results, and reports each outcome
 * back through the view callbacks.
 */
package tile.virtualrun.view.home.contract;

import arch.tracking.core.data.Workout;

import java.util.List;

import tile.virtualrun.pojo.Race;

public interface HomeContract {
    interface View extends arch.mvp.View {
        void onGpsSignalStatus(int statusCode);

        void onRacesLoaded(List<Race> raceList);

        void onRaceStarted(Workout workout, String userId, String participantId);

        void onRaceResultsSubmittedCallback(int runId, String error);
    }

    interface Presenter {
        void preStartWorkout();

        void cancelWorkout();

        void restartWorkout();

        void startRace(Race race);

        void loadRaceList();

        void submitResults(Race race);
    }
}
