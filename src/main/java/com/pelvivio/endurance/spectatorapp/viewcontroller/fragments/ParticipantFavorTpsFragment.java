/*
 * Lists favourite participants and shows them on a track map limited to the event's default
 * course. Each batch of track markers makes the fragment look up the participants behind those
 * marker ids in local storage and cache them by id. Once the map is ready, a filter set on the
 * track layer uses that cache to show only participants whose distance and sport both match the
 * default course. On start the favourites are synced with the server, and deleting list items
 * sends their ids to the participant manager.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.map.common.BaseTrackLayer;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.utils.LogSubscriber;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.ParticipantTpsItemInfo;
import com.trello.rxlifecycle.android.FragmentEvent;

import event.module.map.GeolocationMarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ParticipantFavorTpsFragment extends RxParticipantFavorFragment<ParticipantTpsItemInfo> {
    /**
     * Cache of stored participants keyed by participant id, filled from track data and read by the
     * map filter; entries are added or replaced but never removed here.
     */
    private Map<String, Participant> mParticipantMap = new ArrayMap<>();

    @Override
    protected void onMapInitComplete() {
        // The default course is loaded once, when the map is ready, and the filter keeps that
        // course for good.
        showParticipantsByCourse(ConfigurationManager.loadDefaultCourse());
    }

    private void showParticipantsByCourse(final ConfigEntity.CourseEntity defaultCourse) {
        // Without a track layer or a default course no filter is set, and the layer keeps whatever
        // visibility it had.
        if (mTrackLayer == null || defaultCourse == null) return;
        mTrackLayer.setFilter(new BaseTrackLayer.Filter() {
            @Override
            public boolean isVisible(String participantId) {
                Participant participant = mParticipantMap.get(participantId);
                // A marker whose participant is not yet cached stays hidden until a later track
                // batch fills the cache.
                if (participant == null) return false;

                String distance = participant.getDistance();
                String sport = participant.getSport();
                // Both fields must be non-empty and equal to the course's: a participant with
                // distance 42K and sport run shows on a 42K run course but not on a 21K run
                // course.
                return !TextUtils.isEmpty(distance)
                        && !TextUtils.isEmpty(sport)
                        && distance.equals(defaultCourse.getDistance())
                        && sport.equals(defaultCourse.getSport());
            }
        });
    }

    @Override
    protected Observable<Map<String, GeolocationMarkerOptions>> trackDataSource() {
        // The cache is filled in doOnNext, so it is updated before each marker map goes on to the
        // track layer and its filter.
        return super.trackDataSource().doOnNext(new Action1<Map<String, GeolocationMarkerOptions>>() {
            @Override
            public void call(Map<String, GeolocationMarkerOptions> trackEntityMap) {
                // An empty or null marker batch leaves the cache as it is.
                if (trackEntityMap == null || trackEntityMap.isEmpty()) return;
                Set<String> ids = trackEntityMap.keySet();
                // The ids of the markers in this batch are looked up from storage in a single
                // call.
                List<Participant> participants = ParticipantManager.loadParticipantsFromStorageByIds(ids.toArray(new String[ids.size()]));
                if (participants == null || participants.isEmpty()) return;
                for (Participant participant : participants) {
                    mParticipantMap.put(participant.getParticipantId(), participant);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        syncFavoriteParticipants();
    }

    private void syncFavoriteParticipants() {
        addProgress(ParticipantManager.syncFavoriteParticipants())
                .subscribe(new LogSubscriber("Sync favor participants"));
    }

    @Override
    protected void deleteSelectedItem(@NonNull Collection<ParticipantTpsItemInfo> deletingItems) {
        List<String> ids = new ArrayList<>();
        // Only ids are passed on, so deleting two items sends a list of two id strings.
        for (ParticipantTpsItemInfo item : deletingItems) ids.add(item.getId());
        deleteParticipants(ids);
    }

    private void deleteParticipants(List<String> participantIds) {
        addProgress(ParticipantManager.deleteFavoriteParticipants(participantIds))
                .subscribe(new LogSubscriber("Delete favor participants"));
    }

    @Override
    protected Observable<List<ParticipantTpsItemInfo>> createDataSource() {
        // Bound to DESTROY, so the load keeps running while the fragment is stopped and ends only
        // when it is destroyed.
        return buildItemInfo(ParticipantManager.loadParticipants().compose(this.<List<ParticipantEntity>>bindUntilEvent(FragmentEvent.DESTROY)));
    }

    private Observable<List<ParticipantTpsItemInfo>> buildItemInfo(@NonNull Observable<List<ParticipantEntity>> observable) {
        return observable.map(new Func1<List<ParticipantEntity>, List<ParticipantTpsItemInfo>>() {
            @Override
            public List<ParticipantTpsItemInfo> call(List<ParticipantEntity> participants) {
                List<ParticipantTpsItemInfo> result = new ArrayList<>();
                // A null or empty load maps to an empty list, never to null.
                if (participants == null || participants.isEmpty()) {
                    return result;
                }
                for (ParticipantEntity participant : participants) {
                    result.add(new ParticipantTpsItemInfo(participant));
                }
                return result;
            }
        });
    }

    @Override
    protected int getItemLayout() {
        return R.layout.participant_favor_tps_list_item;
    }
}
