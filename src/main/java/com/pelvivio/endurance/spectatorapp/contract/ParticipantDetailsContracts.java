/*
 * Declares the contract for a participant details screen. The presenter loads a participant by id,
 * either with a Context and tracking status or by id alone, and can switch to another event. The
 * view receives the outcome in separate updates for the brief, fundraising, map, finisher photo,
 * division and stage results, splits, and estimated and actual finish times, plus a loading
 * toggle.
 */
package com.pelvivio.endurance.spectatorapp.contract;

import android.content.Context;

import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.pojo.JustGivingFundraisingEntity;
import com.pelvivio.endurance.spectatorapp.viewmodel.MOValue;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MODivisionResult;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOParticipantBrief;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOSplit;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOStageInfo;

import java.util.List;
import java.util.Map;

public interface ParticipantDetailsContracts {

    interface View extends arch.pelvirel.mvp.View {
        // update UI of brief view of participant (attendee)
        void updateBriefView(MOParticipantBrief attendeeBrief, boolean isEventResultsVisible,
                boolean showActualFinishedTime);

        /**
         * Receives the raw JustGiving fundraising entity rather than a view model.
         */
        void updateFundraising(JustGivingFundraisingEntity justGivingFundraisingEntity);

        /**
         * Receives the Participant model itself rather than a view model.
         */
        void updateMap(Participant participantDetails);

        void updateFinisherPhoto(String photoUrl);

        // update platform, division and stage on grid
        void updateDivisionStageResults(List<MODivisionResult> divisionResults,
                List<MOValue> loadedSegments, boolean splitIsReady,
                boolean divisionResultsIsReady);
        // update segments (splits) on grid
        void updateSplits(List<MOValue> loadedSegments,
                Map<String, MOStageInfo> stageInfoResults,
                   Map<String, List<MOSplit>> splitsPerStageLap);

        // update UI estimated event finish time on event with started timing data
        void updateEstimatedFinishTime(boolean showEstimatedContainer, boolean
                estimatedTimeNotAvailable,
                                       String sectionTitle, String time,
                                       String suffix, String finishTime,
                                       String estimatedResultLabel, String estimatedResult);

        // update UI event finish time when event finished
        void updateFinishTime(String finishTime, String gunTime, String chipTime);

        /**
         * A single flag both starts and ends the loading state.
         */
        void startLoading(boolean startLoading);
    }

    interface Presenter {
        /**
         * Takes a Context and a tracking status in addition to the id, unlike loadParticipant.
         */
        void loadParticipantDetails(Context context, String participantId, String trackingStatus);
        void loadParticipant(String participantId);
        /**
         * Unlike the load methods, this returns a result to the caller for the given event id.
         */
        boolean switchEvent(String eventId);
    }
}
