/*
 * Lists the user's favourite participants for GPS tracking and keeps that list in step with the
 * server. Each start syncs the favourites and, on the participant's first login, records the
 * list's on-screen position in a preference before opening a wizard screen that fades in like a
 * dialog. The wizard's result can ask for the first item's track switch to be clicked. The list is
 * built by mapping each loaded participant entity to an item; deletions send the selected ids to
 * the participant manager.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ParticipantFavorGpsFragment extends RxParticipantFavorFragment<ParticipantGpsItemInfo> {
    public static final String KEY_SWITCH = "key_switch";
    /**
     * Request code passed to startActivityForResult when the participant wizard is opened.
     */
    private static final int REQUEST_WIZARD = 101;

    @Override
    public void onStart() {
        super.onStart();
        // The sync runs on every start, and addProgress ties the call to the progress shown by the
        // base fragment.
        syncFavoriteParticipants();

        checkParticipantWizard();
    }

    private void syncFavoriteParticipants() {
        addProgress(ParticipantManager.syncFavoriteParticipants())
                .subscribe(new LogSubscriber("Sync favor participants"));
    }

    @Override
    protected void deleteSelectedItem(@NonNull Collection<ParticipantGpsItemInfo> deletingItems) {
        List<String> ids = new ArrayList<>();
        // Only ids go to the manager, so deleting three items sends a list of three id strings.
        for (ParticipantGpsItemInfo item : deletingItems) ids.add(item.getId());
        deleteParticipants(ids);
    }

    private void deleteParticipants(List<String> participantIds) {
        addProgress(ParticipantManager.deleteFavoriteParticipants(participantIds))
                .subscribe(new LogSubscriber("Delete favor participants"));
    }

    @Override
    protected Observable<List<ParticipantGpsItemInfo>> createDataSource() {
        // The load is bound to the DESTROY event, so results stop arriving once the fragment is
        // destroyed rather than when it is only stopped.
        return buildItemInfo(ParticipantManager.loadParticipants().compose(this.<List<ParticipantEntity>>bindUntilEvent(FragmentEvent.DESTROY)));
    }

    private Observable<List<ParticipantGpsItemInfo>> buildItemInfo(@NonNull Observable<List<ParticipantEntity>> observable) {
        return observable.map(new Func1<List<ParticipantEntity>, List<ParticipantGpsItemInfo>>() {
            @Override
            public List<ParticipantGpsItemInfo> call(List<ParticipantEntity> participants) {
                List<ParticipantGpsItemInfo> result = new ArrayList<>();
                // A null or empty load maps to an empty list rather than null, so the adapter
                // always gets a list.
                if (participants == null || participants.isEmpty()) {
                    return result;
                }
                for (ParticipantEntity participant : participants) {
                    result.add(new ParticipantGpsItemInfo(participant));
                }
                return result;
            }
        });
    }

    private void checkParticipantWizard() {
        // Returns at once unless this is the participant's first login, so the wizard opens at
        // most until firstLoginParticipant below marks it done.
        if (!UserManager.isFirstLoginParticipant()) {
            return;
        }
        // Every layout pass of the list recomputes its window position and writes it to the
        // preference; bindToLifecycle ends this stream at the lifecycle event matching the one it
        // started in, here onStop.
        RxView.layoutChanges(mRecyclerView)
                .compose(this.<Void>bindToLifecycle())
                .map(new Func1<Void, Pair<Integer, Integer>>() {
                    @Override
                    public Pair<Integer, Integer> call(Void aVoid) {
                        int[] location = calculateLocation(mRecyclerView);
                        return new Pair<>(location[0], location[1]);
                    }
                })
                .subscribe(RxPreferenceUtils.getObject("wizard_holder_info_participant", new TypeToken<Pair<Integer, Integer>>() {
                }.getType()).asAction());

        startActivityForResult(new Intent(getContext(), ParticipantWizardActivity.class), REQUEST_WIZARD);
        // fade the wizard in and out like a dialog
        Activity activity = getActivity();
        if (activity != null) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // The first-login flag is cleared right after the wizard is launched, so a later start
        // does not open it again.
        UserManager.firstLoginParticipant();
    }

    private int[] calculateLocation(@NonNull View dataHolder) {
        int[] offset = new int[2];
        dataHolder.getLocationInWindow(offset);
        // Turns a window position into one below the status bar: a list at y 300 with a 72 pixel
        // status bar is stored as y 228.
        offset[1] -= ResourceUtils.getStatusBarHeight();
        return offset;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.participant_favor_gps_list_item;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result data there is no switch request, so nothing is done.
        if (data == null) {
            return;
        }
        boolean switchItem = data.getBooleanExtra(KEY_SWITCH, false);
        // The first item is only switched when the wizard finished with RESULT_OK and set the
        // switch extra to true.
        if (resultCode == Activity.RESULT_OK && switchItem) {
            switchFirstItem();
        }
    }

    private void switchFirstItem() {
        if (mRecyclerView == null) {
            return;
        }
        // findViewById returns the first view with this id in the list, which is how the first
        // item's switch is chosen.
        View view = mRecyclerView.findViewById(R.id.people_track_switch);
        if (view != null) {
            // performClick runs the switch's own click handling as if the user had tapped it.
            view.performClick();
        }
    }
}
