/*
 * Shows favourite participants for this variant, with the same sync-on-start, list building and
 * delete flow as the GPS list. It also limits the map's tracks to participants whose distance and
 * sport match the default course. trackDataSource caches a Participant for each track id it emits,
 * and the filter installed by setParticipantsFilter looks each track up in that cache. A track
 * whose participant is not cached yet is hidden.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.utils.LogSubscriber;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.ParticipantTpsItemInfo;
import com.trello.rxlifecycle.android.FragmentEvent;

import event.module.base.map.TrackRenderer;
import event.module.map.GeolocationMarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ParticipantFavorTpsFragment extends AbsParticipantFavorFragment<ParticipantTpsItemInfo> {
    /**
     * Keyed by participant id, which is also the track id used by the filter. Entries are added or
     * replaced but never removed.
     */
    private Map<String, Participant> mParticipantMap = new ArrayMap<>();

    @Override
    protected Observable<Map<String, GeolocationMarkerOptions>> trackDataSource() {
        // The side effect runs on each emitted marker map before the map is passed downstream,
        // filling the cache for the ids it contains.
        return baseTrackDataSource().doOnNext(new Action1<Map<String, GeolocationMarkerOptions>>() {
            @Override
            public void call(Map<String, GeolocationMarkerOptions> options) {
                if (options != null && !options.isEmpty()) {
                    Set<String> ids = options.keySet();
                    // Participants are loaded from local storage by the marker map's keys. Ids
                    // with no stored participant add no entry and so stay hidden.
                    List<Participant> participants = ParticipantManager.loadParticipantsFromStorageByIds(ids.toArray(new String[ids.size()]));
                    if (participants != null && !participants.isEmpty()) {
                        for (Participant participant : participants) {
                            mParticipantMap.put(participant.getParticipantId(), participant);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void setParticipantsFilter() {
        // No filter is installed when there is no tracker layer or no default course.
        if (mTrackerLayer == null) {
            return;
        }
        // The course is read once and captured by the filter, so a later change of the default
        // course is not seen until this method runs again.
        final ConfigEntity.CourseEntity course = ConfigurationManager.loadDefaultCourse();
        if (course == null) {
            return;
        }
        mTrackerLayer.setTrackFilter(new TrackRenderer.TrackFilter() {
            @Override
            public boolean isVisible(String trackId) {
                Participant participant = mParticipantMap.get(trackId);
                // An id not yet in the cache is treated as not visible.
                if (participant == null) {
                    return false;
                }
                String distance = participant.getDistance();
                String sport = participant.getSport();
                // Both fields must be non-empty and equal the course values exactly, case
                // included; a participant with "42K"/"run" on a "42K"/"run" course is shown, but
                // "42k" is not.
                boolean visible = !TextUtils.isEmpty(distance) && !TextUtils.isEmpty(sport)
                        && distance.equals(course.getDistance()) && sport.equals(course.getSport());
                return visible;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Favourites are synced on every start of the fragment.
        syncFavoriteParticipants();
    }

    private void syncFavoriteParticipants() {
        addProgress(ParticipantManager.syncFavoriteParticipants()).subscribe(new LogSubscriber("Sync favor participants"));
    }

    @Override
    protected void deleteSelectedItem(Collection<ParticipantTpsItemInfo> selectedItems) {
        // Ids are collected in the selection's iteration order and sent in one delete call.
        List<String> deleteIds = new ArrayList<>();
        for (ParticipantTpsItemInfo item : selectedItems) {
            deleteIds.add(item.getId());
        }
        deleteParticipants(deleteIds);
    }

    private void deleteParticipants(List<String> ids) {
        addProgress(ParticipantManager.deleteFavoriteParticipants(ids)).subscribe(new LogSubscriber("Delete favor participants"));
    }

    @Override
    protected Observable<List<ParticipantTpsItemInfo>> createDataSource() {
        // The list stream stays bound until the fragment is destroyed, not just stopped.
        Observable<List<ParticipantEntity>> source = ParticipantManager.loadParticipants()
                .compose(this.<List<ParticipantEntity>>bindUntilEvent(FragmentEvent.DESTROY));
        return buildItemInfo(source);
    }

    private Observable<List<ParticipantTpsItemInfo>> buildItemInfo(Observable<List<ParticipantEntity>> source) {
        return source.map(new Func1<List<ParticipantEntity>, List<ParticipantTpsItemInfo>>() {
            @Override
            public List<ParticipantTpsItemInfo> call(List<ParticipantEntity> entities) {
                List<ParticipantTpsItemInfo> infos = new ArrayList<>();
                // A null or empty result maps to an empty list, so the list always receives a
                // non-null value.
                if (entities != null && !entities.isEmpty()) {
                    for (ParticipantEntity entity : entities) {
                        infos.add(new ParticipantTpsItemInfo(entity));
                    }
                }
                return infos;
            }
        });
    }

    @Override
    protected int getItemLayout() {
        return R.layout.participant_favor_tps_list_item;
    }
}
