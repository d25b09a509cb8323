/*
 * Marker options for a participant. The icon is an avatar built from the abbreviated name, or a
 * separate me avatar when DeviceManager matches the participant's email, and each is drawn in an
 * expired variant when the location is stale.
 */
package com.pelvivio.endurance.spectatorapp.model.map;

import android.graphics.Bitmap;
import android.location.Location;

import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;

public class ParticipantMarkerOptions extends PeopleMarkerOptions {

    private boolean mIsMe;
    private String mIconText;

    public ParticipantMarkerOptions(Participant participant) {
        super(participant.getLocation());
        mIconText = participant.getAbbrName();
        mIsMe = DeviceManager.isMyParticipantEmail(participant.getEmail());
        // Set explicitly after mIconText and mIsMe are assigned, because getIcon returns null
        // while mIconText is still unset.
        icon(getIcon());
        title(participant.getName());
    }

    @Override
    public Bitmap getIcon() {
        if (mIconText == null) {
            return null;
        }
        boolean isExpired = isExpired();
        if (mIsMe) {
            return IconUtils.buildMeAvatarImage(isExpired);
        }
        return IconUtils.buildAvatarImage(mIconText, isExpired);
    }

    @Override
    public ParticipantMarkerOptions location(Location location) {
        // verify runs only when the GPS data engine setting is on; otherwise the location is
        // stored as given.
        super.location(ConfigurationManager.isUseGpsDataEngine() ? verify(location) : location);
        return this;
    }
}
