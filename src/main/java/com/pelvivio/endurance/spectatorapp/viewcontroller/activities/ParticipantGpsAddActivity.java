/*
 * Participant picker for the GPS data engine: each ParticipantEntity is wrapped in a
 * ParticipantItemInfo and shown with the GPS search list-item layout, and everything else comes
 * from RxParticipantAddActivity.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.ParticipantItemInfo;

public class ParticipantGpsAddActivity extends RxParticipantAddActivity<ParticipantItemInfo> {
    @Override
    protected ParticipantItemInfo buildItemData(ParticipantEntity entity) {
        return new ParticipantItemInfo(entity);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.participant_search_gps_list_item;
    }
}
