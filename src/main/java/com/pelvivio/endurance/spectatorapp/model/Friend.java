/*
 * Wraps a friend record and derives its display state: a status enum, localized status text, an
 * action icon, the follow-up friend-finder method, notification text and an Android Location. The
 * record's location list stores longitude, latitude and accuracy in that order, and getPosition,
 * getAccuracy and setLocation all rely on it. The status comes from the record's status string
 * only while location sharing is enabled; otherwise it is Disabled. The icon and method mappings
 * follow from that status.
 */
package com.pelvivio.endurance.spectatorapp.model;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.friendfinder.FriendFinderMethod;
import com.pelvivio.endurance.spectatorapp.model.friendfinder.FriendFinderStatus;
import com.pelvivio.endurance.spectatorapp.model.map.SimpleLocation;
import com.pelvivio.endurance.spectatorapp.model.pojo.FriendEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.LocationEntity;
import com.pelvivio.endurance.spectatorapp.utils.ResourceUtils;
import com.pelvivio.endurance.spectatorapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Friend {
    public static final String ID = "FriendId";
    public static final String METHOD = "FriendMethod";

    private static final String TEXT_ICON_ADD = "{ac-icon-add}";
    private static final String TEXT_ICON_MINUS = "{ac-icon-minus}";
    private static final String STATUS_RESOURCE_PREFIX = "friend_status_";

    private FriendEntity mFriendEntity;

    public Friend(FriendEntity friendEntity) {
        mFriendEntity = friendEntity;
    }

    public FriendEntity getFriendEntity() {
        return mFriendEntity;
    }

    public void setFriendEntity(FriendEntity friendEntity) {
        mFriendEntity = friendEntity;
    }

    public String getId() {
        return mFriendEntity.getId();
    }

    public String getName() {
        return mFriendEntity.getName();
    }

    public String getLastName() {
        return mFriendEntity.getLastName();
    }

    public String getUserId() {
        return mFriendEntity.getUserId();
    }

    public String getPicture() {
        return mFriendEntity.getPicture();
    }

    public boolean isEnabledLocation() {
        return mFriendEntity.isEnabledLocation();
    }

    public String getLastLocDate() {
        return mFriendEntity.getLastLocDate();
    }

    public String getStatus() {
        return getStatusType().toString();
    }

    /**
     * Looks up a string resource named friend_status_ plus the lower-cased status with spaces
     * turned into underscores; for example, Connected looks for friend_status_connected. Falls
     * back to the enum name when the lookup yields nothing.
     */
    public String getStatus(Context context) {
        String raw = getStatus();
        String resName = StringUtils.spaceToUnderscore(raw.toLowerCase());

        String value = ResourceUtils.getString(context, STATUS_RESOURCE_PREFIX + resName);
        return !TextUtils.isEmpty(value) ? value : raw;
    }

    public FriendFinderStatus getStatusType() {
        return isEnabledLocation() ?
                getStatusType(mFriendEntity.getStatus()) : FriendFinderStatus.Disabled;
    }

    /**
     * Capitalizes the raw string to match the enum constant names; a string with no matching
     * constant becomes Unknown.
     */
    private FriendFinderStatus getStatusType(String status) {
        FriendFinderStatus statusType;

        try {
            statusType = FriendFinderStatus.valueOf(StringUtils.capitalize(status));
        } catch (IllegalArgumentException ex) {
            statusType = FriendFinderStatus.Unknown;
        }

        return statusType;
    }

    /**
     * Needs at least two entries. Index 1 is the latitude and index 0 the longitude, and a null in
     * either gives no position.
     */
    public Location getPosition() {
        List<Double> loc = mFriendEntity.getLocation();
        if (loc == null || loc.size() < 2) {
            return null;
        }

        Double lat = loc.get(1), lng = loc.get(0);
        return lat != null && lng != null ? new SimpleLocation(lat, lng) : null;
    }

    /**
     * Accuracy is kept only while the friend is online and is set to 0 otherwise. The fix time
     * comes from the last location date when one is stored.
     */
    public Location getLocation() {
        Location loc = getPosition();
        if (loc != null) {
            loc.setAccuracy(isOnline() ? getAccuracy() : 0);

            String lastLocDate = getLastLocDate();
            if (!TextUtils.isEmpty(lastLocDate)) {
                loc.setTime(DateTime.parse(lastLocDate).getMillis());
            }
        }

        return loc;
    }

    private float getAccuracy() {
        List<Double> loc = mFriendEntity.getLocation();
        if (loc == null || loc.size() < 3) {
            return 0;
        }

        Double accuracy = loc.get(2);
        return accuracy != null ? accuracy.floatValue() : 0;
    }

    @SuppressWarnings("unused")
    public void setLocation(Location location) {
        if (location == null) {
            return;
        }

        LocationEntity locationEntity = new LocationEntity(location);
        setLocation(locationEntity);
    }

    /**
     * A null entity clears both the location and its date. Otherwise the list is written in
     * longitude, latitude, accuracy order, and the geo time is stored as a DateTime string that
     * isOnline and getLocation parse back.
     */
    public void setLocation(LocationEntity viewModel) {
        if (viewModel == null) {
            mFriendEntity.setLocation(null);
            mFriendEntity.setLastLocDate(null);
            return;
        }

        List<Double> loc = new ArrayList<>();
        loc.add(Double.valueOf(viewModel.getLongitude()));
        loc.add(Double.valueOf(viewModel.getLatitude()));
        loc.add(Double.valueOf(viewModel.getAccuracy()));
        mFriendEntity.setLocation(loc);

        mFriendEntity.setLastLocDate(new DateTime(viewModel.getGeoTime()).toString());
    }

    public String getAvatar() {
        return getPicture();
    }

    /**
     * Available and Waiting show the add icon, and Connected and Pending show the minus icon; any
     * other status returns null.
     */
    public String getAction() {
        FriendFinderStatus status = getStatusType();

        String icon = null;
        switch (status) {
            case Available:
            case Waiting:
                icon = TEXT_ICON_ADD;
                break;
            case Connected:
            case Pending:
                icon = TEXT_ICON_MINUS;
                break;
        }

        return icon;
    }

    /**
     * Maps each status to its next action: request an Available friend, accept a Waiting one,
     * remove a Connected or Pending one. Any other status gives Unknown.
     */
    public FriendFinderMethod getRalatedMethod() {
        switch (getStatusType()) {
            case Available:
                return FriendFinderMethod.Request;
            case Waiting:
                return FriendFinderMethod.Accept;
            case Connected:
            case Pending:
                return FriendFinderMethod.Remove;
        }
        return FriendFinderMethod.Unknown;
    }

    /**
     * Unlike getStatusType(), this reads the raw status without the location-enabled check, so a
     * Waiting or Connected friend gets text even with location disabled; other statuses give an
     * empty string. The friend's name fills the string's format argument.
     */
    public String getNotificationContent(Context context) {
        FriendFinderStatus status = getStatusType(mFriendEntity.getStatus());

        int contentResId = 0;
        switch (status) {
            case Waiting:
                contentResId = R.string.notification_received;
                break;
            case Connected:
                contentResId = R.string.notification_accepted;
                break;
        }

        return contentResId != 0 ? context.getString(contentResId, getName()) : "";
    }

    /**
     * Online means the last location is at most 30 seconds old: a fix from 20 seconds ago counts
     * as online, and one from 45 seconds ago does not.
     */
    public boolean isOnline() {
        String lastLocDate = getLastLocDate();
        if (TextUtils.isEmpty(lastLocDate)) {
            return false;
        }

        return !DateTime.parse(lastLocDate).plusSeconds(30).isBeforeNow();
    }
}
