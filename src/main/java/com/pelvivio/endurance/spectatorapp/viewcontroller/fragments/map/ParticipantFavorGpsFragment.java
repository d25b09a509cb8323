/*
 * Shows the list of favourite GPS-tracked participants on top of AbsParticipantFavorFragment. On
 * each start it syncs favourites with ParticipantManager. On the first participant login only, it
 * launches a wizard activity and keeps writing the list's on-screen position to a preference,
 * presumably so the wizard can place its hint. Rows are ParticipantEntity values wrapped as
 * ParticipantGpsItemInfo, and deleting sends the selected ids. When the wizard returns OK with
 * KEY_SWITCH true, the first tracking switch in the list is clicked.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.view.View;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.event.UserManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.utils.LogSubscriber;
import com.pelvivio.endurance.spectatorapp.utils.ResourceUtils;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.ParticipantWizardActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.ParticipantGpsItemInfo;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.android.FragmentEvent;

import event.module.map.GeolocationMarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class ParticipantFavorGpsFragment extends AbsParticipantFavorFragment<ParticipantGpsItemInfo> {
    /**
     * Result extra that onActivityResult reads to decide whether to turn on the first item's
     * switch.
     */
    public static final String KEY_SWITCH = "key_switch";
    private static final int REQUEST_WIZARD = 101;

    @Override
    public void onStart() {
        super.onStart();
        // The sync is started before the wizard check, on every start of the fragment.
        syncFavoriteParticipants();
        checkParticipantWizard();
    }

    private void syncFavoriteParticipants() {
        addProgress(ParticipantManager.syncFavoriteParticipants()).subscribe(new LogSubscriber("Sync favor participants"));
    }

    @Override
    protected void deleteSelectedItem(Collection<ParticipantGpsItemInfo> selectedItems) {
        // Ids are collected in the selection's iteration order. An empty selection still results
        // in a delete call with an empty list.
        List<String> deleteIds = new ArrayList<>();
        for (ParticipantGpsItemInfo item : selectedItems) {
            deleteIds.add(item.getId());
        }
        deleteParticipants(deleteIds);
    }

    private void deleteParticipants(List<String> ids) {
        addProgress(ParticipantManager.deleteFavoriteParticipants(ids)).subscribe(new LogSubscriber("Delete favor participants"));
    }

    @Override
    protected Observable<List<ParticipantGpsItemInfo>> createDataSource() {
        Observable<List<ParticipantEntity>> source = ParticipantManager.loadParticipants()
                .compose(this.<List<ParticipantEntity>>bindUntilEvent(FragmentEvent.DESTROY));
        return buildItemInfo(source);
    }

    private Observable<List<ParticipantGpsItemInfo>> buildItemInfo(Observable<List<ParticipantEntity>> source) {
        return source.map(new Func1<List<ParticipantEntity>, List<ParticipantGpsItemInfo>>() {
            @Override
            public List<ParticipantGpsItemInfo> call(List<ParticipantEntity> entities) {
                List<ParticipantGpsItemInfo> infos = new ArrayList<>();
                // A null or empty result maps to an empty list, so the list always receives a
                // non-null value.
                if (entities != null && !entities.isEmpty()) {
                    for (ParticipantEntity entity : entities) {
                        infos.add(new ParticipantGpsItemInfo(entity));
                    }
                }
                return infos;
            }
        });
    }

    @Override
    protected Observable<Map<String, GeolocationMarkerOptions>> trackDataSource() {
        return baseTrackDataSource();
    }

    @Override
    protected int getItemLayout() {
        return R.layout.participant_favor_gps_list_item;
    }

    private void checkParticipantWizard() {
        // The wizard runs once, because firstLoginParticipant at the end clears the condition
        // checked here.
        if (!UserManager.isFirstLoginParticipant()) {
            return;
        }
        // Every layout change of the list recomputes its window position and writes it to the
        // wizard preference. Subscribing before the activity launches lets the position be stored
        // once layout happens, and bindToLifecycle ends it with the fragment's lifecycle.
        Observable<Pair<Integer, Integer>> locationSrc = RxView.layoutChanges(mRecyclerView)
                .compose(this.<Void>bindToLifecycle())
                .map(new Func1<Void, Pair<Integer, Integer>>() {
                    @Override
                    public Pair<Integer, Integer> call(Void aVoid) {
                        int[] location = calculateLocation(mRecyclerView);
                        return new Pair<Integer, Integer>(location[0], location[1]);
                    }
                });
        locationSrc.subscribe(RxPreferenceUtils.getObject(
                ParticipantWizardActivity.WIZARD_HOLDER_INFO_PARTICIPANT,
                new TypeToken<Pair<Integer, Integer>>() {
                }.getType()
        ).asAction());
        Intent intent = new Intent(getContext(), ParticipantWizardActivity.class);
        startActivityForResult(intent, REQUEST_WIZARD);
        Activity activity = getActivity();
        if (activity != null) {
            // The activity can be null if the fragment is detached, so the transition override is
            // guarded.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        UserManager.firstLoginParticipant();
    }

    /**
     * Only the y coordinate is adjusted to be relative to below the status bar; for example, a
     * window y of 300 with a 72 px status bar gives 228.
     */
    private int[] calculateLocation(final View holder) {
        int[] location = new int[2];
        holder.getLocationInWindow(location);
        location[1] -= ResourceUtils.getStatusBarHeight();
        return location;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result data there is no switch flag to read, so nothing happens.
        if (data == null) {
            return;
        }
        boolean switchState = data.getBooleanExtra(KEY_SWITCH, false);
        // Both RESULT_OK and a true extra are required; a missing extra defaults to false.
        if (resultCode == Activity.RESULT_OK && switchState) {
            switchFirstItem();
        }
    }

    private void switchFirstItem() {
        if (mRecyclerView == null) {
            return;
        }
        // findViewById returns the first matching switch in the list's view tree, and performClick
        // runs that switch's own click handling as if the user tapped it.
        View view = mRecyclerView.findViewById(R.id.people_track_switch);
        if (view != null) {
            view.performClick();
        }
    }
}
