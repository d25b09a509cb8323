/*
 * Participant picker used when the GPS data engine is off: it wraps each ParticipantEntity in a
 * ParticipantItemInfo and shows it with the TPS search list-item layout. createAdapter builds an
 * RxModelAdapter from the given item stream and layout, and keeps it in mAdapter. The list of
 * selected participant ids is cleared when the activity is destroyed.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common.RxModelAdapter;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.ParticipantItemInfo;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class ParticipantTpsAddActivity extends RxParticipantAddActivity<ParticipantItemInfo> {

    private final List<String> mSelectedParticipantIds = new ArrayList<>();
    private RxModelAdapter<ParticipantItemInfo> mAdapter;

    @Override
    protected RxModelAdapter createAdapter(Observable<List<ParticipantItemInfo>> observable, int layoutId) {

        // The adapter is kept in a field as well as returned, so this activity holds its own
        // reference to the list it shows.
        mAdapter = new RxModelAdapter<>(observable, layoutId);
        return mAdapter;
    }

    @Override
    protected ParticipantItemInfo buildItemData(ParticipantEntity entity) {
        return new ParticipantItemInfo(entity);
    }


    @Override
    protected void onDestroy() {
        mSelectedParticipantIds.clear();
        super.onDestroy();
    }

    @Override
    protected int getItemLayout() {
        return R.layout.participant_search_tps_list_item;
    }
}
