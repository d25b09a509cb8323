/*
 * Loads one participant's details and shows them. The tracking status is merged into the fetched
 * entities, the first entity is wrapped in a Participant, results are parsed from it, and a view
 * model is built and rendered on the main thread by the single observer created in onCreated.
 * After the details render, a fundraising lookup runs and updates the view on its own. If the
 * fetch fails, the participant is reloaded from local storage and rendered from there. switchEvent
 * can temporarily change the app's current event. restoreEvent, which also runs on destroy, puts
 * back the event id read when the presenter was constructed.
 */
package com.pelvivio.endurance.spectatorapp.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import arch.pelvirel.mvp.Presenter;

import com.pelvivio.endurance.spectatorapp.contract.ParticipantDetailsContracts;
import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.donation.JustGivingServiceManager;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.MultiEventManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.JustGivingFundraisingEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker.ParticipantResults;
import com.pelvivio.endurance.spectatorapp.viewmodel.MOValue;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MODivisionResult;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOFinishTime;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOFinishTimeEstimated;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOParticipantBrief;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOParticipantDetails;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOSplit;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOStageInfo;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ParticipantDetailsPresenter extends Presenter<ParticipantDetailsContracts.View> implements ParticipantDetailsContracts.Presenter {

    private static final String TAG = ParticipantDetailsPresenter.class.getSimpleName();

    private Participant mParticipant;
    private Context mContext;
    private JustGivingFundraisingEntity mJustGivingFundraisingEntity;
    private String mParticipantId;
    /**
     * Read once, when the presenter is constructed. restoreEvent later compares the stored event
     * id against this value.
     */
    private String mOriginalEventId = ConfigurationManager.loadEventId();
    private String mCurrentEventId = mOriginalEventId;
    private Subscription mOnParticipantDetailsSubs;
    /**
     * Created in onCreated and reused by every loadParticipantDetails call, so onCreated must run
     * before any load.
     */
    private Observer<MOParticipantDetails> mOnParticipantDetailsObserver;
    private MOParticipantDetails mParticipantDetailsMO;
    /**
     * Holds the route image path across re-parses. parseParticipantData copies the path onto each
     * newly parsed results object.
     */
    private ParticipantResults mParticipantResults;

    public String getCurrentEventId() {
        return mCurrentEventId;
    }

    public String getParticipantId() {
        return mParticipantId;
    }

    public Participant getParticipant() {
        return mParticipant;
    }

    public ParticipantResults getParticipantResults() {
        return mParticipantResults;
    }

    public void setRouteKmlBmp(String s) {
        // If no results exist yet, an empty one is created so that the path is not lost before the
        // first parse.
        if (mParticipantResults == null) {
            mParticipantResults = ParticipantResults.create();
        }
        mParticipantResults.setKmlBmpPath(s);
    }

    @Override
    protected void onViewSafe() {

    }

    /**
     * Call from UI to load participant details data by given id.
     *
     * @param participantId participant's id.
     */
    @Override
    public void loadParticipantDetails(Context c, String participantId, String trackingStatus) {
        // Kept for the later fundraising request, and cleared in onDestroy.
        mContext = c;
        // Only the latest details request may reach the shared observer, so any earlier one is
        // cancelled first.
        cancelSubscription();
        if (isViewSafe()) {
            getView().startLoading(true);
        }
        // There is no subscribeOn here, so the map steps run on the thread where the manager's
        // observable emits. Only delivery moves to the main thread.
        mOnParticipantDetailsSubs = ParticipantManager.loadParticipantDetails(c, participantId)
                .map(q -> wrapTrackStatus(q, trackingStatus))
                .map(entities -> {

                    // Only the first entity is used. A null or empty list maps to null, which
                    // onNext skips.
                    if (entities != null && !entities.isEmpty()) {
                        ParticipantEntity e = entities.get(0);
                        // A Participant already loaded from storage by loadParticipant is reused,
                        // and only its entity is replaced.
                        if (mParticipant == null) {
                            mParticipant = new Participant(e);
                        } else {
                            mParticipant.getParticipantId();
                            mParticipant.setParticipantEntity(e);
                        }

                        // Favourite participants are saved with the freshly fetched entities, so a
                        // later fallback read from storage sees current data.
                        if (ParticipantManager.isMyFavorParticipant(mParticipantId)) {
                            ParticipantManager.saveOrUpdateParticipants(entities);
                        }

                        // The results are refreshed from the same participant before the view
                        // model is built from it.
                        parseParticipantData(mParticipant);

                        return new ParticipantDetailsTransform(mParticipant).process();
                    }
                    return null;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mOnParticipantDetailsObserver);
    }

    private void loadFundraising() {
        String link = mParticipant.getParticipantEntity().getFundraiserId();
        JustGivingServiceManager.getFundraisingDetails(mContext, link)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JustGivingFundraisingEntity>() {
                    @Override
                    public void onCompleted() {
                        // The view is updated only on completion, with the last entity received in
                        // onNext. If nothing was emitted, the field keeps its previous value.
                        renderGivingFundraisingUI();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "LoadFundraisingError", e);
                    }

                    @Override
                    public void onNext(JustGivingFundraisingEntity justGivingFundraisingEntity) {
                        mJustGivingFundraisingEntity = justGivingFundraisingEntity;
                    }
                });
    }

    private List<ParticipantEntity> wrapTrackStatus(List<ParticipantEntity> participants, String trackingStatus) {
        // Runs synchronously inside the details map step, changing entities in place. Only the
        // entity whose id equals mParticipantId gets the status, and an empty status leaves every
        // entity unchanged.
        return Observable.from(participants).map(q -> {
            if (q.getParticipantId().equals(mParticipantId)) {
                if (!TextUtils.isEmpty(trackingStatus)) {
                    q.setTrackingRequestStatus(trackingStatus);
                }
            }
            return q;
        }).toList().toBlocking().first();
    }

    @Override
    public boolean switchEvent(String eventId) {
        // Returns true only when both ids are non-empty, they differ, and the new id is all
        // digits. For example, current "12" and requested "34" marks a temporary event, saves 34
        // and returns true; "34a" changes nothing and returns false.
        boolean changeEvent = false;
        if (!TextUtils.isEmpty(mCurrentEventId) && !TextUtils.isEmpty(eventId)) {
            if (!mCurrentEventId.equals(eventId)) {
                if (TextUtils.isDigitsOnly(eventId)) {
                    MultiEventManager.setInTempEvent(true);
                    MultiEventManager.saveCurrentEventId(Long.valueOf(eventId));
                    mCurrentEventId = eventId;
                    changeEvent = true;
                }
            }
        }
        return changeEvent;
    }

    @Override
    public void loadParticipant(String participantId) {
        mParticipantId = participantId;
        // Replaces mParticipant with the stored copy, which is null when no copy is stored. This
        // also sets the id that wrapTrackStatus and the favourite check use.
        mParticipant = ParticipantManager.loadParticipantFromStorageById(mParticipantId);
    }

    public void restoreEvent() {
        // The original event is restored only when its id is numeric and differs from the id
        // currently saved. The temporary-event flag is cleared at the same time.
        if (!TextUtils.isEmpty(mOriginalEventId) && TextUtils.isDigitsOnly(mOriginalEventId)) {
            if (!mOriginalEventId.equals(ConfigurationManager.loadEventId())) {
                MultiEventManager.setInTempEvent(false);
                MultiEventManager.saveCurrentEventId(Long.valueOf(mOriginalEventId));
                mCurrentEventId = mOriginalEventId;
            }
        }
    }

    @Override
    protected void onCreated() {

        // On failure, the participant is read from storage. A stored copy is rendered and its
        // fundraising is fetched; otherwise only the loading indicator is turned off.
        mOnParticipantDetailsObserver = new Observer<MOParticipantDetails>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "OnParticipantDetailsObserverError", e);
                loadParticipant(mParticipantId);
                if (mParticipant != null) {
                    mParticipantDetailsMO = new ParticipantDetailsTransform(mParticipant).process();
                    parseParticipantData(mParticipant);
                    renderUI();
                    loadFundraising();
                } else if (isViewSafe()) {
                    getView().startLoading(false);
                }
            }

            @Override
            public void onNext(MOParticipantDetails model) {
                if (model != null) {
                    mParticipantDetailsMO = model;
                    // The fundraising request starts before rendering, but its result reaches the
                    // view later, through its own observer.
                    loadFundraising();
                    renderUI();
                }
            }
        };
    }

    private void renderUI() {
        if (isViewSafe()) {
            // Needs both mParticipantDetailsMO and mParticipant to be set. onNext checks the
            // model, and the error path checks the participant, before calling this.
            boolean qualified = mParticipantDetailsMO.isQualified();
            boolean hasFinished = mParticipant.isFinished();
            boolean isPublished = mParticipant.isPublished();

            MOParticipantBrief participantBrief = mParticipantDetailsMO.getParticipantBrief();

            getView().updateBriefView(participantBrief, qualified, hasFinished);

            getView().updateFinisherPhoto(mParticipantId);

            MOFinishTime finishTimeMO = mParticipantDetailsMO.getFinishTime();
            MOFinishTimeEstimated finishTimeEstimatedMO = mParticipantDetailsMO.getFinishTimeEstimated();

            // An actual finish time takes precedence. The estimate is shown only when there is
            // none, and with neither the section is left as it is.
            if (finishTimeMO != null) {
                getView().updateFinishTime(finishTimeMO.getFinishTime(), finishTimeMO.getGunTime(), finishTimeMO.getChipTime());
            } else if (finishTimeEstimatedMO != null) {
                getView().updateEstimatedFinishTime(finishTimeEstimatedMO.isShowEstimatedContainer(),
                        finishTimeEstimatedMO.isEstimatedTimeNotAvailable(),
                        finishTimeEstimatedMO.getSectionTitle(),
                        finishTimeEstimatedMO.getTime(),
                        finishTimeEstimatedMO.getSuffix(),
                        finishTimeEstimatedMO.getFinishTime(),
                        finishTimeEstimatedMO.getEstimatedResultLabel(),
                        finishTimeEstimatedMO.getEstimatedResult());
            }

            List<MODivisionResult> divisionResultsMO = mParticipantDetailsMO.getDivisionResultsList();
            List<MOValue> stageResultsMO = mParticipantDetailsMO.getStageResultsList();

            getView().updateDivisionStageResults(divisionResultsMO, stageResultsMO, qualified, isPublished);

            Map<String, MOStageInfo> stagesMap = mParticipantDetailsMO.getStagesMap();
            Map<String, List<MOSplit>> splitsMap = mParticipantDetailsMO.getSplitsMap();
            List<MOValue> splitKeysList = mParticipantDetailsMO.getSplitKeysList();

            getView().updateSplits(splitKeysList, stagesMap, splitsMap);

            getView().updateMap(mParticipant);

            // The loading indicator is turned off last, after every section has been updated.
            getView().startLoading(false);

        }
    }

    private void renderGivingFundraisingUI() {
        if (isViewSafe()) {
            getView().updateFundraising(mJustGivingFundraisingEntity);
        }
    }

    private void cancelSubscription() {
        if (mOnParticipantDetailsSubs != null) {
            if (!mOnParticipantDetailsSubs.isUnsubscribed()) {
                mOnParticipantDetailsSubs.unsubscribe();
            }
            mOnParticipantDetailsSubs = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The event is restored before the subscription is cancelled, and the context reference is
        // dropped first.
        mContext = null;
        restoreEvent();
        cancelSubscription();
    }

    public boolean isMarathon() {
        return ParticipantResults.isMarathon(mParticipant);
    }

    private void parseParticipantData(Participant participant) {

        // Parse to get data
        ParticipantResults participantResults = ParticipantResults.parse(participant);

        if (participantResults != null) {
            if (mParticipantResults != null) {
                participantResults.setKmlBmpPath(mParticipantResults.getKmlBmpPath());
            }
        } else {
            participantResults = mParticipantResults;
        }

        mParticipantResults = participantResults;
    }
}
