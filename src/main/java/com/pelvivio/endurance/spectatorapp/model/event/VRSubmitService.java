package com.pelvivio.endurance.spectatorapp.model.event;

import java.util.ArrayList;
import java.util.List;

import arch.component.logger.MobileLog;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import tile.virtualrun.service.ISubmitService;
import tile.virtualrun.service.RaceResults;

/**
 * Sends the virtual run tile's finished runs to the event server (POST event/{id}/results, this
 * device's uuid as the query). The server's answer reaches the callback on the main thread: a
 * success as onCallback(true), a refusal with its message as onCallbackError(message) (without a
 * message as onCallback(false)), and a failed call as onCallbackError.
 */
public class VRSubmitService implements ISubmitService {

    @Override
    public void submitResults(long eventID, List<RaceResults> resultses, final Callback callback) {
        // An empty list still sends a request with no runs.
        List<RunResults> runResults = new ArrayList<>();
        for (RaceResults raceResults : resultses) {
            runResults.add(new RunResults(raceResults));
        }
        EventService.submitRunResults(eventID, ConfigurationManager.loadDeviceAppUuid(), runResults)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(errorMessage -> {
                    // The server's outcome is coded in this string: empty means success, null
                    // means refused without a message, and any other text is the refusal. The
                    // literal goes first so that null does not throw.
                    if ("".equals(errorMessage)) {
                        callback.onCallback(true);
                    } else if (errorMessage == null) {
                        callback.onCallback(false);
                    } else {
                        MobileLog.w(VRSubmitService.class, "results refused: " + errorMessage);
                        callback.onCallbackError(errorMessage);
                    }
                }, e -> {
                    MobileLog.e(VRSubmitService.class, e, "results submit failed");
                    // getMessage() may be null, so onCallbackError can receive null.
                    callback.onCallbackError(e.getMessage());
                });
    }

    /**
     * One run's results as the server takes them.
     */
    public static class RunResults {
        private final String participantId;
        private final double speed;
        private final long durationSeconds;

        /**
         * The values are copied once here; later changes to the RaceResults are not sent.
         */
        public RunResults(RaceResults raceResults) {
            participantId = raceResults.getParticipantId();
            speed = raceResults.getSpeed();
            durationSeconds = raceResults.getDurationSeconds();
        }

        public String getParticipantId() {
            return participantId;
        }

        public double getSpeed() {
            return speed;
        }

        public long getDurationSeconds() {
            return durationSeconds;
        }
    }
}
