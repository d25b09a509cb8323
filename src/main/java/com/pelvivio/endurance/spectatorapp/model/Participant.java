/*
 * Wraps a ParticipantEntity and derives what a spectator view shows from it: tracking status and
 * labels, an initials avatar, finish state, an estimated finish time and a current map position.
 * When tracking is enabled, the position is the entity's stored GPS fix. Otherwise, while timing
 * is active, the position is estimated from split times: the distance already covered in the
 * current stage, plus speed times the time since the last timed split, is walked along that
 * stage's slice of the course polyline. Stages and sections come from the splits, or from the
 * course configuration when there are none. Sections are built once, in the constructor, so later
 * update or setSplits calls leave them as they were; mCourse changes only through setCourse.
 */
package com.pelvivio.endurance.spectatorapp.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.event.TrackManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.LocationEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity.SplitsEntity;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.utils.SphericalUtils;
import com.facebook.internal.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import rx.Observable;

public class Participant {

    public static final String ID = "ParticipantId";

    public static final String NAME = "ParticipantName";

    public static final String RESULT = "ParticipantResult";

    public static final String STATUS_FINISHED = "StatusFinished";

    public static final String ACTION_GPS_ON = "GPS on";

    public static final String ACTION_GPS_OFF = "GPS off";

    public static final String ACTION_TRACKING = "Tracking";

    public static final String ACTION_TRACK_BY_GPS = "Track by GPS";

    /**
     * The four values getTrackingStatus can return; isTrackingEnabled treats only ACTION_GPS_ON
     * and ACTION_TRACKING as live GPS.
     */
    public static final List<String> TRACKING_ACTIONS = Arrays.asList(ACTION_GPS_ON, ACTION_GPS_OFF, ACTION_TRACKING, ACTION_TRACK_BY_GPS);

    /**
     * Seconds after its timestamp that a location stops counting as fresh, used by
     * isExpired(long).
     */
    public static final int EXPIRED_TIME = 60;

    /**
     * Filled by getAvatar with the initials, so initials "AB" give "{abbrIcon-AB}".
     */
    private static final String AVATAR_TEMPLATE = "{abbrIcon-%s}";

    /**
     * Metres per unit, chosen by getMetersOfUnit from a split's unit text.
     */
    private static final double KM = 1000;
    private static final double MI = 1609.344;

    private static final String UNIT_KM = "km";
    private static final String UNIT_MI = "mi";

    /**
     * Replaced wholesale by setParticipantEntity and update; every delegating getter and setter
     * acts on whichever entity is current.
     */
    private ParticipantEntity mParticipantEntity = new ParticipantEntity();

    /**
     * Only stored and returned through setAction and getAction.
     */
    private String mAction;

    /**
     * Course polyline for all stages in order, where a null entry separates one stage's points
     * from the next, as calculateCourse expects. It is never an empty list, since initCourse
     * ignores null or empty input.
     */
    private List<Location> mCourse;

    private static final String TAG = "Participant";

    /**
     * Stage and transition sections from getSections, assigned only in the constructors and read
     * by the section lookups.
     */
    private List<ParticipantEntity.SplitsEntity.StageEntity> mSections;

    /**
     * Sections are built from this entity's splits at once, so the entity has to be non-null here.
     */
    public Participant(ParticipantEntity participantEntity) {
        mParticipantEntity = participantEntity;
        mSections = getSections();
    }

    public Participant(ParticipantEntity participantEntity, List<Location> course) {
        mParticipantEntity = participantEntity;
        mSections = getSections();
        initCourse(course);
    }

    /**
     * The field initializer supplies a fresh entity, which getSections reads before the course is
     * set.
     */
    public Participant(List<Location> course) {
        mSections = getSections();
        initCourse(course);
    }

    public Participant() {
        this(new ParticipantEntity());
    }

    /**
     * A null or empty list keeps the previous course rather than clearing it.
     */
    private void initCourse(List<Location> course) {
        if (course != null && !course.isEmpty()) {
            mCourse = course;
        }
    }

    /**
     * Spherical destination-point calculation: first the initial great-circle bearing from start
     * to end, then the point reached by travelling distanceMeters along that bearing on a sphere
     * of radius 6378137 m. Only latitude and longitude are set on the result, under an empty
     * provider.
     */
    private Location moveTowards(Location start, Location end, double distanceMeters) {
        double radius = 6378137;
        double bearing = Math.atan2(
                Math.sin(Math.toRadians(end.getLongitude() - start.getLongitude()))
                        * Math.cos(Math.toRadians(end.getLatitude())),
                Math.cos(Math.toRadians(start.getLatitude())) * Math.sin(Math.toRadians(end.getLatitude()))
                        - Math.sin(Math.toRadians(start.getLatitude())) * Math.cos(Math.toRadians(end.getLatitude())) * Math
                        .cos(Math.toRadians(end.getLongitude() - start.getLongitude()))
        );
        // Arc length divided by radius gives the angle in radians, e.g. 1000 m / 6378137 m ≈
        // 0.000157.
        double angularDistance = distanceMeters / radius;
        double lat2 = Math.asin(
                Math.sin(Math.toRadians(start.getLatitude())) * Math.cos(angularDistance)
                        + Math.cos(Math.toRadians(start.getLatitude())) * Math.sin(angularDistance) * Math
                        .cos(bearing)
        );
        double lon2 = Math.toRadians(start.getLongitude()) + Math.atan2(
                Math.sin(bearing) * Math.sin(angularDistance) * Math.cos(Math.toRadians(start.getLatitude())),
                Math.cos(angularDistance) - Math.sin(Math.toRadians(start.getLatitude())) * Math.sin(lat2)
        );
        Location result = new Location("");
        result.setLatitude(Math.toDegrees(lat2));
        result.setLongitude(Math.toDegrees(lon2));
        return result;
    }

    /**
     * Walks the path one segment at a time, subtracting each segment's length from the remaining
     * distance, and interpolates inside the segment that contains it. Example: with segments of
     * 100 m and 200 m and a distance of 150, 50 m remain after the first segment, so the result
     * lies a quarter of the way along the second. A distance beyond the path's length returns the
     * path's last element object itself. A single-point path returns that point, and a null or
     * empty path gives null.
     */
    private Location moveAlongPath(List<Location> path, double distance) {
        if (path != null && !path.isEmpty()) {
            int i = 0;
            while (i < path.size()) {
                Location start = path.get(i);

                i = i + 1;
                if (i >= path.size()) {
                    return path.get(path.size() - 1);
                }

                Location end = path.get(i);

                double pathDistance = 0;
                // A null point on either side makes the segment length 0, so that segment consumes
                // no distance.
                if (start != null && end != null) {
                    pathDistance = SphericalUtils.computeDistanceBetween(start, end);
                }

                if (distance <= pathDistance) {
                    return SphericalUtils.interpolate(start, end, distance / pathDistance);
                } else {
                    distance = distance - pathDistance;
                }
            }
        }

        return null;
    }

    /**
     * Limits the walk to the current stage's slice of the course. Overshooting returns the exact
     * last Location object of the slice. When that object is also the last element of the whole
     * course, the participant counts as past the finish and null is returned. The check compares
     * object identity, not coordinates.
     */
    private Location moveAlongPath(double distance) {
        List<Location> course = calculateCourse(getStageIndex(), mCourse);
        Location location = moveAlongPath(course, distance);
        return isFinishLocation(location, mCourse) ? null : location;
    }

    private boolean isFinishLocation(Location location, List<Location> course) {
        return location != null && course != null && !course.isEmpty() && course.get(course.size() - 1) == location;
    }

    /**
     * Splits the null-separated course and returns the slice with the given index. Example: [a, b,
     * null, c, d, null, e] with index 1 gives [c, d], and an index past the last separator gives
     * the final slice [e]. A null or empty course is returned unchanged.
     */
    private List<Location> calculateCourse(int stageIndex, List<Location> course) {
        if (course == null || course.isEmpty()) {
            return course;
        }

        List<Location> locations = new ArrayList<>();
        int i = 0;
        for (Location l : course) {
            if (l != null) {
                locations.add(l);
            } else {
                if (stageIndex != i) {
                    locations = new ArrayList<>();
                    i++;
                } else {
                    break;
                }
            }
        }

        return locations;
    }

    /**
     * Maps the last timed split to a course slice index by counting stage changes among the splits
     * up to that split's sequence. Each change from one non-empty stage type id to another adds
     * one, so stages run, run, bike, bike, with the last timed split being the first bike split,
     * give 1. A stage type that comes back later counts as a new change. A missing value at any
     * early check yields 0, the first slice.
     */
    private int getStageIndex() {

        SplitsEntity finishedSplit = getLastFinishedSplit();
        if (finishedSplit == null) {
            return 0;
        }

        SplitsEntity.StageEntity stage = finishedSplit.getStage();
        if (stage == null) {
            return 0;
        }

        String typeId = stage.getTypeId();
        if (TextUtils.isEmpty(typeId)) {
            return 0;
        }

        List<SplitsEntity> splits = getSplits();
        if (splits == null || splits.isEmpty()) {
            return 0;
        }

        int index = 0;

        String lastStageId = "";
        int sequence = finishedSplit.getSequnce();

        for (SplitsEntity split : splits) {
            if (split == null) {
                continue;
            }

            // Splits are taken to be in ascending sequence order; the first split past the
            // finished one ends the count.
            if (split.getSequnce() > sequence) {
                return index;
            }

            stage = split.getStage();
            if (stage == null) {
                continue;
            }

            String stageId = stage.getTypeId();

            if (TextUtils.isEmpty(stageId)) {
                continue;
            }

            if (stageId.equals(lastStageId)) {
                continue;
            } else {
                if (!TextUtils.isEmpty(lastStageId)) {
                    index++;
                }
                lastStageId = stageId;
            }
        }

        return index;
    }

    /**
     * No estimated position once the participant has finished, or before any split is timed.
     */
    private Location getTimingLocation() {
        if (isFinished() || !canBeTracked()) {
            return null;
        }

        return calculateLocation();
    }

    public Location getLocation() {
        return getLocation(EventApp.getApplication());
    }

    /**
     * The stored GPS fix wins when tracking is enabled; the split-based estimate is used only when
     * it is not and timing is active, and otherwise there is no position.
     */
    public Location getLocation(Context context) {
        if (isTrackingEnabled(context)) {
            return getGpsLocation();
        } else if (isTimingActive()) {
            return getTimingLocation();
        }

        return null;
    }

    public boolean isStarted() {
        List<SplitsEntity> splits = getSplits();
        return splits != null && !splits.isEmpty();
    }

    /**
     * True only with timing active and at least one split that carries a UTC time, which is where
     * the distance estimate starts.
     */
    public boolean canBeTracked() {
        boolean timingActive = isTimingActive();
        if (!timingActive) {
            return false;
        }
        SplitsEntity splitsEntity = getLastFinishedSplit();
        return splitsEntity != null;
    }

    public boolean isDisqualified() {
        if (mParticipantEntity == null) {
            return false;
        }

        return mParticipantEntity.getDisqualified();
    }

    /**
     * Finished when a result finish time exists, or when there are at least two splits and the
     * last one has a UTC time; a lone timed split does not count as finished.
     */
    public boolean isFinished() {
        if (isPublished()) {
            return true;
        }

        boolean finshedResult = false;

        final ParticipantEntity.ResultEntity resultEntity = getResult();
        if (resultEntity != null) {
            finshedResult = !TextUtils.isEmpty(resultEntity.getFinishTime());
        }

        boolean finishedSplit = false;

        List<SplitsEntity> splits = getSplits();
        if (splits != null && splits.size() > 1) {
            SplitsEntity split = splits.get(splits.size() - 1);
            finishedSplit = !TextUtils.isEmpty(split.getUtcTime());
        }

        return finshedResult || finishedSplit;
    }

    public boolean isPublished() {
        boolean finshedResult = false;

        final ParticipantEntity.ResultEntity resultEntity = getResult();
        if (resultEntity != null) {
            finshedResult = !TextUtils.isEmpty(resultEntity.getFinishTime());
        }

        return finshedResult;
    }

    private Location calculateLocation() {
        double distance = calculateMoveDistance();
        return moveAlongPath(distance);
    }

    /**
     * Position along the current stage slice in metres: the distance summed from the stage's
     * finished splits plus the estimate since the last timed one.
     */
    private double calculateMoveDistance() {
        double finishedDistance = calculateFinishedDistance();
        double estimatedDistance = calculateEstimatedDistance();
        return finishedDistance + estimatedDistance;
    }

    /**
     * Estimates the metres covered since the last timed split from its average speed, read as
     * km/h. Example: 12 km/h is 12000 / 3600 ≈ 3.33 m/s, so 600 s after the split gives 2000 m. If
     * the next split is in the same stage, the estimate is capped at that split's distance in its
     * unit, e.g. 1.5 km caps it at 1500 m. If the next split starts another stage, the estimate is
     * 0, which holds the position at the stage end. The estimate stays uncapped only when the last
     * timed split is the final split.
     */
    private double calculateEstimatedDistance() {
        List<SplitsEntity> splits = getSplits();
        if (splits == null || splits.isEmpty()) {
            return 0;
        }

        SplitsEntity lastFinishedSplit = getLastFinishedSplit();
        if (lastFinishedSplit == null) {
            return 0;
        }

        double averageSpeed = lastFinishedSplit.getAverageSpeed() * KM;
        double speed = averageSpeed / TimeUnit.HOURS.toSeconds(1);
        if (speed == 0) {
            return 0;
        }

        DateTime finishedTime = lastFinishedSplit.getUtcDateTime(isUtcZone());
        // Elapsed milliseconds since the split time, truncated to whole seconds on the next line.
        long time = System.currentTimeMillis() - finishedTime.getMillis();
        long seconds = TimeUnit.MILLISECONDS.toSeconds(time);
        double distance = speed * seconds;

        double finishedSplitsDistance = 0;
        SplitsEntity pendingSplit = getNextPendingSplit();
        if (pendingSplit != null) {
            if (lastFinishedSplit.isInSameStage(pendingSplit)) {
                String unit = pendingSplit.getUnit();
                double meters = getMetersOfUnit(unit);
                double splitDistance = pendingSplit.getDistance() * meters;
                finishedSplitsDistance = Math.min(distance, splitDistance);
                finishedSplitsDistance = Math.max(finishedSplitsDistance, 0);
            }
        } else {
            finishedSplitsDistance = distance;
        }

        return finishedSplitsDistance;
    }

    /**
     * True when the entity carries a split time zone; getUtcDateTime receives this flag to choose
     * how split times are read.
     */
    private boolean isUtcZone() {
        return mParticipantEntity != null && !TextUtils.isEmpty(mParticipantEntity.getSplitTimeZone());
    }

    /**
     * Turns a pace string "h:m:s" per unit into metres per second. Example: "0:05:00" with unit
     * "km" is 300 s per 1000 m, about 3.33 m/s. An empty pace, fewer than three fields or a zero
     * pace give 0, and a non-numeric field makes Integer.valueOf throw NumberFormatException.
     */
    private double getSpeedFromSplit(SplitsEntity split) {
        if (split == null) {
            return 0;
        }

        String pace = split.getPace();
        if (TextUtils.isEmpty(pace)) {
            return 0;
        }

        int hour = 0;
        int minute = 0;
        int second = 0;

        String[] items = pace.split(":");
        if (items.length >= 3) {
            hour = Integer.valueOf(items[0]);
            minute = Integer.valueOf(items[1]);
            second = Integer.valueOf(items[2]);
        } else {
            return 0;
        }

        long seconds = TimeUnit.HOURS.toSeconds(hour) + TimeUnit.MINUTES.toSeconds(minute) + second;
        if (seconds == 0) {
            return 0;
        }
        double unit = getMetersOfUnit(split.getUnit());

        return unit / (double) seconds;
    }

    /**
     * Matches a case-insensitive prefix: "Km" or "kms" give 1000, "mi" or "miles" give 1609.344,
     * and empty or any other text gives 1, meaning the value is already in metres.
     */
    private double getMetersOfUnit(String unit) {
        if (TextUtils.isEmpty(unit)) {
            return 1;
        }

        double meters = 1;

        unit = unit.toLowerCase();
        if (unit.startsWith(UNIT_KM)) {
            meters = KM;
        } else if (unit.startsWith(UNIT_MI)) {
            meters = MI;
        }

        return meters;
    }

    /**
     * Sums the distances of the splits, up to and including the last timed one, that share its
     * stage, converting all of them with the last timed split's unit. Example: two such splits of
     * 5 and 10 in "km" give 15000 m. The loop stops at the first later split, so it relies on
     * ascending sequence order.
     */
    private double calculateFinishedDistance() {
        SplitsEntity splitsEntity = getLastFinishedSplit();
        if (splitsEntity == null) {
            return 0;
        }

        double finishedSplitsDistance = 0;
        int sequnce = splitsEntity.getSequnce();

        List<SplitsEntity> splits = getSplits();
        if (splits == null || splits.isEmpty()) {
            return 0;
        }

        for (SplitsEntity split : splits) {
            if (split.getSequnce() > sequnce) {
                break;
            }

            if (splitsEntity.isInSameStage(split)) {
                String unit = splitsEntity.getUnit();
                double meters = getMetersOfUnit(unit);
                double splitDistance = split.getDistance() * meters;
                finishedSplitsDistance += splitDistance;
            }
        }

        return finishedSplitsDistance;
    }

    public ParticipantEntity getParticipantEntity() {
        return mParticipantEntity;
    }

    public void setParticipantEntity(ParticipantEntity participantEntity) {
        mParticipantEntity = participantEntity;
    }

    public String getName() {
        return mParticipantEntity.getName();
    }

    /**
     * Splits on single spaces: the first word becomes the first name and the second becomes the
     * last name. Any further words are dropped, and a one-word name leaves the last name
     * unchanged, so "A B C" sets first "A" and last "B".
     */
    public void setName(String name) {
        String[] items = name.split(" ");
        if (items.length > 0) {
            mParticipantEntity.setFirstName(items[0]);
        }

        if (items.length > 1) {
            mParticipantEntity.setLastName(items[1]);
        }
    }

    public String getDistance() {
        return mParticipantEntity.getDistance();
    }

    public String getSport() {
        return mParticipantEntity.getSport();
    }

    public List<Location> getCourse() {
        return mCourse;
    }

    public void setCourse(List<Location> course) {
        initCourse(course);
    }

    /**
     * Builds initials from the first character of the first and last names, skipping either one
     * when it is empty, so the result has zero, one or two characters.
     */
    public String getAbbrName() {
        String abbr = "";

        String firstName = getFirstName();
        if (!TextUtils.isEmpty(firstName)) {
            abbr += firstName.substring(0, 1);
        }

        String lastName = getLastName();
        if (!TextUtils.isEmpty(lastName)) {
            abbr += lastName.substring(0, 1);
        }

        return abbr;
    }

    /**
     * Returns "" rather than a template filled with empty initials.
     */
    public String getAvatar() {
        String abbrName = getAbbrName();
        if (TextUtils.isEmpty(abbrName)) {
            return "";
        }

        return String.format(AVATAR_TEMPLATE, abbrName);
    }

    public String getStatus() {
        return isFinished() ? STATUS_FINISHED : "";
    }

    /**
     * The icon is drawn as expired when no location is available or when the location is older
     * than EXPIRED_TIME seconds.
     */
    public Bitmap getAvatarIcon(Context context) {
        return IconUtils.buildAvatarImage(context, getAbbrName(), isExpired(context));
    }

    private boolean isExpired(Context context) {
        Location last = getLocation(context);
        if (last == null) {
            return true;
        } else {
            return isExpired(last.getTime());
        }
    }

    /**
     * A time of 0 is treated as fresh; any other time expires 60 s after it, so a fix taken 61 s
     * ago is expired.
     */
    private boolean isExpired(long time) {
        if (time == 0) {
            return false;
        } else {
            DateTime dateTime = new DateTime(time);
            return dateTime.plusSeconds(EXPIRED_TIME).isBeforeNow();
        }
    }

    public String getId() {
        return mParticipantEntity.getId();
    }

    public String getParticipantId() {
        return mParticipantEntity.getParticipantId();
    }

    public String getFirstName() {
        return mParticipantEntity.getFirstName();
    }

    public String getLastName() {
        return mParticipantEntity.getLastName();
    }

    public String getEmail() {
        return mParticipantEntity.getEmail();
    }

    public String getPhoneNumber() {
        return mParticipantEntity.getPhoneNumber();
    }

    public String getBibNumber() {
        return mParticipantEntity.getBibNumber();
    }

    public String getTrackingRequestStatus() {
        return mParticipantEntity.getTrackingRequestStatus();
    }

    public String getGender() {
        return mParticipantEntity.getGender();
    }

    public ParticipantEntity.ExtProfileEntity getExtProfile() {
        return mParticipantEntity.getExtProfile();
    }

    public ParticipantEntity.ResultEntity getResult() {
        return mParticipantEntity.getResult();
    }

    public List<SplitsEntity> getSplits() {
        return mParticipantEntity.getSplits();
    }

    public void setSplits(List<SplitsEntity> splitsEntities) {
        mParticipantEntity.setSplits(splitsEntities);
    }

    public String getAction() {
        return mAction;
    }

    public void setTrackingRequestStatus(String status) {
        mParticipantEntity.setTrackingRequestStatus(status);
    }

    public void setTrackingByGpsEnabled(boolean enabled) {
        mParticipantEntity.setTrackingByGpsEnabled(enabled);
    }

    public boolean isTrackingByGpsEnabled() {
        return mParticipantEntity.isTrackingByGpsEnabled();
    }

    public void setTrackingByGpsCodeValid(boolean valid) {
        mParticipantEntity.setTrackingByGpsCodeValid(valid);
    }

    /**
     * The participant whose email matches the current user reports their own GPS switch. A
     * participant whose tracking request was accepted reports Tracking or Track by GPS, depending
     * on their GPS setting. Everyone else gets Track by GPS.
     */
    public String getTrackingStatus(Context context) {
        if (ParticipantManager.isMe(getEmail())) {
            return isTrackingByGpsEnabled() ? ACTION_GPS_ON : ACTION_GPS_OFF;
        } else if (isFollowing()) {
            return isTrackingByGpsEnabled() ? ACTION_TRACKING : ACTION_TRACK_BY_GPS;
        } else {
            return ACTION_TRACK_BY_GPS;
        }
    }

    private boolean isFollowing() {
        String status = getTrackingRequestStatus();
        return TrackManager.STATUS_ACCEPTED.equals(status);
    }

    public String getTrackingLabel(Context context) {
        String action = getTrackingStatus(context);
        return getTrackingLabel(context, action);
    }

    /**
     * The action must not be null, because a switch on a null String throws NullPointerException;
     * an unknown action gives "".
     */
    public String getTrackingLabel(Context context, String action) {
        switch (action) {
            case Participant.ACTION_TRACK_BY_GPS:
                return context.getString(R.string.track_by_gps_label);
            case Participant.ACTION_TRACKING:
                return context.getString(R.string.tracking_label);
            case Participant.ACTION_GPS_ON:
                return context.getString(R.string.gps_on_label);
            case Participant.ACTION_GPS_OFF:
                return context.getString(R.string.gps_off_label);
            default:
                return "";
        }
    }

    public String getTrackingCode() {
        return mParticipantEntity.getTrackingByGpsCode();
    }

    public void setTrackingCode(String trackingByGpsCode) {
        mParticipantEntity.setTrackingByGpsCode(trackingByGpsCode);
    }

    public boolean isTrackingEnabled() {
        return isTrackingEnabled(EventApp.getApplication());
    }

    public boolean isTrackingEnabled(Context context) {
        String trackingStatus = getTrackingStatus(context);
        return isTrackingEnabled(trackingStatus);
    }

    /**
     * Has the same non-null requirement as getTrackingLabel, and only GPS on and Tracking count as
     * enabled.
     */
    public boolean isTrackingEnabled(String trackingStatus) {
        switch (trackingStatus) {
            case Participant.ACTION_GPS_ON:
            case Participant.ACTION_TRACKING:
                return true;
            default:
                return false;
        }
    }

    public void setAction(String action) {
        mAction = action;
    }

    public void update(Participant participant) {
        ParticipantEntity entity = participant.getParticipantEntity();
        update(entity);
    }

    /**
     * Replaces the entity reference wholesale; the course and the sections built at construction
     * are kept.
     */
    public void update(ParticipantEntity entity) {
        mParticipantEntity = entity;
    }

    /**
     * Adds the estimated remaining seconds to the last timed split's time and converts the result
     * to the device's default zone. Example: 3000 m left in the stage at 9 km/h (2.5 m/s) gives
     * 1200 s, so 20 minutes after the split. Returns null when there is no timed split, when the
     * estimate is 0 seconds (no speed or nothing left in the stage), or when any step throws,
     * which is logged.
     */
    public DateTime getEstimatedFinishTime() {
        SplitsEntity lastFinishedSplit = getLastFinishedSplit();
        if (lastFinishedSplit == null) {
            return null;
        }

        int seconds;

        try {
            seconds = getPendingSeconds(lastFinishedSplit);
            if (seconds == 0) {
                return null;
            }

            return lastFinishedSplit.getUtcDateTime(isUtcZone()).plusSeconds(seconds).toDateTime(DateTimeZone.getDefault());
        } catch (Exception ex) {
            Log.d(TAG, "Error estimated finish time: ", ex);
        }

        return null;
    }

    /**
     * Multiplies the pace in seconds by the remaining distance, which is summed from raw split
     * distances without unit conversion. Example: pace "0:05:00" and 3 remaining units give 900. A
     * pace with fewer than three fields counts as 0 seconds.
     */
    private int getPendingTime(SplitsEntity lastFinishedSplit) {
        if (lastFinishedSplit == null) {
            return 0;
        }

        String pace = lastFinishedSplit.getPace();
        if (TextUtils.isEmpty(pace)) {
            return 0;
        }

        int hour = 0;
        int minute = 0;
        int second = 0;

        String[] items = pace.split(":");
        if (items.length >= 3) {
            hour = Integer.valueOf(items[0]);
            minute = Integer.valueOf(items[1]);
            second = Integer.valueOf(items[2]);
        }

        long seconds = TimeUnit.HOURS.toSeconds(hour) + TimeUnit.MINUTES.toSeconds(minute) + second;

        double pendingDistance = getPendingDistance();

        return (int) (seconds * pendingDistance);
    }

    /**
     * Divides the remaining metres in the current stage by the last split's average speed in m/s
     * and truncates to whole seconds.
     */
    private int getPendingSeconds(SplitsEntity lastFinishedSplit) {
        if (lastFinishedSplit == null) {
            return 0;
        }

        double meters = getPendingMeters();
        double averageSpeed = lastFinishedSplit.getAverageSpeed() * KM;
        double speed = averageSpeed / TimeUnit.HOURS.toSeconds(1);
        if (speed == 0) {
            return 0;
        }
        double seconds = meters / speed;

        return (int) seconds;
    }

    /**
     * Sums the raw distance values of every split after the last timed one, across all stages and
     * without unit conversion.
     */
    private double getPendingDistance() {
        SplitsEntity splitsEntity = getLastFinishedSplit();
        if (splitsEntity == null) {
            return 0;
        }

        double finishedSplitsDistance = 0;
        int sequnce = splitsEntity.getSequnce();

        List<SplitsEntity> splits = getSplits();
        if (splits == null || splits.isEmpty()) {
            return 0;
        }

        for (SplitsEntity split : splits) {
            if (split.getSequnce() > sequnce) {
                finishedSplitsDistance += split.getDistance();
            }
        }

        return finishedSplitsDistance;
    }

    /**
     * Remaining metres in the current stage: the splits after the last timed one that share its
     * stage, each converted with its own unit.
     */
    private double getPendingMeters() {
        SplitsEntity lastFinishedSplit = getLastFinishedSplit();
        if (lastFinishedSplit == null) {
            return 0;
        }

        double finishedSplitsDistance = 0;
        int sequnce = lastFinishedSplit.getSequnce();

        List<SplitsEntity> splits = getSplits();
        if (splits == null || splits.isEmpty()) {
            return 0;
        }

        for (SplitsEntity split : splits) {
            if (split.getSequnce() > sequnce) {
                if (lastFinishedSplit.isInSameStage(split)) {
                    String unit = split.getUnit();
                    double meters = getMetersOfUnit(unit);
                    double splitDistance = split.getDistance() * meters;
                    finishedSplitsDistance += splitDistance;
                }
            }
        }

        return finishedSplitsDistance;
    }

    /**
     * Scans from the end for the last split with a UTC time, so untimed splits before it are
     * ignored; null when no split is timed.
     */
    private SplitsEntity getLastFinishedSplit() {
        SplitsEntity splitsEntity = null;

        List<SplitsEntity> splits = getSplits();
        if (splits == null || splits.isEmpty()) {
            return null;
        }

        for (int i = splits.size() - 1; i >= 0; i--) {
            SplitsEntity entity = splits.get(i);
            if (!TextUtils.isEmpty(entity.getUtcTime())) {
                return entity;
            }
        }

        return splitsEntity;
    }

    /**
     * The split just after the last timed one; null when the last timed split is the final split
     * or when no split is timed.
     */
    private SplitsEntity getNextPendingSplit() {
        List<SplitsEntity> splits = getSplits();
        if (splits == null || splits.isEmpty()) {
            return null;
        }

        for (int i = splits.size() - 1; i >= 0; i--) {
            SplitsEntity entity = splits.get(i);
            String utcTime = entity.getUtcTime();
            if (!TextUtils.isEmpty(utcTime)) {
                int pos = i + 1;
                if (pos < splits.size()) {
                    return splits.get(pos);
                } else {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * UTC time of the earliest timed split, scanning from the front.
     */
    private String getFirstSplitUtcTime() {
        List<SplitsEntity> splits = getSplits();
        if (splits == null || splits.isEmpty()) {
            return null;
        }

        for (SplitsEntity split : splits) {
            String utcTime = split.getUtcTime();
            if (!TextUtils.isEmpty(utcTime)) {
                return utcTime;
            }
        }

        return null;
    }

    /**
     * Prefers the published result's finish time and falls back to the total time of the last
     * split.
     */
    public String getFinishTime() {
        String finishTime = "";

        ParticipantEntity.ResultEntity result = getResult();
        if (result != null) {
            finishTime = result.getFinishTime();
        }

        if (TextUtils.isEmpty(finishTime)) {
            List<SplitsEntity> splits = getSplits();
            if (splits != null && !splits.isEmpty()) {
                SplitsEntity split = splits.get(splits.size() - 1);
                finishTime = split.getTotalTime();
            }
        }

        return finishTime;
    }

    /**
     * Copies only the five tracking fields from the given entity, leaving splits, result and
     * location as they are.
     */
    public void updateTrackingInfo(ParticipantEntity entity) {
        mParticipantEntity.setTrackingByGpsCode(entity.getTrackingByGpsCode());
        mParticipantEntity.setTrackingByGpsCodeValid(entity.isTrackingByGpsCodeValid());
        mParticipantEntity.setTrackingByGpsEnabled(entity.isTrackingByGpsEnabled());
        mParticipantEntity.setTrackingRequestStatus(entity.getTrackingRequestStatus());
        mParticipantEntity.setGpsEnabled(entity.isGpsEnabled());
    }

    public void updateLocation(ParticipantEntity participantEntity) {
        mParticipantEntity.setLocation(participantEntity.getLocation());
    }

    /**
     * Turns an Android Location into a LocationEntity with coordinates, accuracy and fix time;
     * null clears the stored location.
     */
    public void setLocation(Location location) {
        if (location == null) {
            setLocationEntity(null);
            return;
        }

        LocationEntity locationEntity = new LocationEntity();
        locationEntity.setLatitude(location.getLatitude());
        locationEntity.setLongitude(location.getLongitude());
        locationEntity.setAccuracy(location.getAccuracy());
        locationEntity.setGeoTime(location.getTime());

        setLocationEntity(locationEntity);
    }

    public void setLocationEntity(LocationEntity locationEntity) {
        mParticipantEntity.setLocation(locationEntity);
    }

    public LocationEntity getLocationEntity() {
        return mParticipantEntity.getLocation();
    }

    public boolean isTimingActive() {
        return mParticipantEntity.isTimingActive();
    }

    /**
     * Rebuilds an Android Location from the stored fix under provider "GPS". Accuracy is set to 0
     * once the fix is older than EXPIRED_TIME seconds; the real value is kept for a fresh fix or
     * for a fix time of 0.
     */
    private Location getGpsLocation() {
        LocationEntity entity = mParticipantEntity.getLocation();
        if (entity == null) {
            return null;
        }

        Location location = new Location("GPS");
        location.setLatitude(entity.getLatitude());
        location.setLongitude(entity.getLongitude());

        final long geoTime = entity.getGeoTime();
        location.setTime(geoTime);

        float accuracy = 0;
        if (!isExpired(geoTime)) {
            accuracy = (float) entity.getAccuracy();
        }

        location.setAccuracy(accuracy);

        return location;
    }

    /**
     * Groups splits by stage type id, keeping each stage's splits in list order, and leaves out
     * splits that have no stage or no stage type id. Returns an empty map when there are no
     * splits.
     */
    public Map<String, List<SplitsEntity>> getStageSplits() {
        Map<String, List<SplitsEntity>> stageSplitsMap = new ArrayMap<>();

        List<SplitsEntity> splits = getSplits();
        if (splits == null || splits.isEmpty()) {
            return stageSplitsMap;
        }

        for (SplitsEntity split : splits) {
            if (split == null) {
                continue;
            }

            SplitsEntity.StageEntity stage = split.getStage();
            if (stage == null) {
                continue;
            }

            String stageId = stage.getTypeId();
            if (TextUtils.isEmpty(stageId)) {
                continue;
            }

            List<SplitsEntity> splitList = null;

            if (stageSplitsMap.containsKey(stageId)) {
                splitList = stageSplitsMap.get(stageId);
            }

            if (splitList == null) {
                splitList = new ArrayList<>();
            }

            splitList.add(split);
            stageSplitsMap.put(stageId, splitList);
        }

        return stageSplitsMap;
    }

    public String getSection() {
        int index = getSectionIndex();

        return getSection(index);
    }

    /**
     * The section after the current one; because getSection clamps to the last entry, the last
     * section is returned again at the end.
     */
    public String getNextSection() {
        int index = getSectionIndex();
        if (index == -1) {
            return "";
        } else {
            return getSection(index + 1);
        }
    }

    /**
     * Index -1 or no sections gives "", and an index past the end is clamped to the last section.
     */
    private String getSection(int index) {
        if (index == -1) {
            return "";
        }

        List<SplitsEntity.StageEntity> sections = mSections;
        if (sections == null) {
            return "";
        }

        if (sections.isEmpty()) {
            return "";
        }

        return sections.get(Math.min(index, mSections.size() - 1)).getNameX();
    }

    /**
     * Finds the current section from the position of the last timed split's stage in mSections,
     * moved one forward when that split ends its stage, so the following transition or stage is
     * reported. Example: with sections [S1, T1, S2] and the last timed split ending stage S1, the
     * result is 1, the T1 entry. The value -1 means no section matched.
     */
    private int getSectionIndex() {
        SplitsEntity finishedSplit = getLastFinishedSplit();
        if (finishedSplit == null) {
            // 0 section is next section
            return 0;
        }

        ParticipantEntity.SplitsEntity.StageEntity stage = finishedSplit.getStage();
        if (stage == null) {
            return -1;
        }

        int index = getSectionIndex(stage.getTypeId());
        if (index == -1) {
            return index;
        }

        boolean onStageEnd = isOnStageEnd();
        return onStageEnd ? index + 1 : index;
    }

    /**
     * True when the next pending split belongs to a different stage than the last timed split,
     * which marks a finished stage.
     */
    public boolean isOnStageEnd() {
        SplitsEntity finishedSplit = getLastFinishedSplit();
        if (finishedSplit == null) {
            return false;
        }

        SplitsEntity nextSplit = getNextPendingSplit();
        return !finishedSplit.isInSameStage(nextSplit);
    }

    /**
     * Matches the stage type id without regard to case; an empty id or no match gives -1.
     */
    private int getSectionIndex(String stageTypeId) {
        if (TextUtils.isEmpty(stageTypeId)) {
            return -1;
        }

        for (int i = 0; i < mSections.size(); i++) {
            if (stageTypeId.equalsIgnoreCase(mSections.get(i).getTypeId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * With no splits, the stages come from the configured course for this participant's distance
     * and sport, or an empty list if no course is configured. Otherwise each distinct stage type
     * id is taken from its first split and the stages are ordered by sequence;
     * toBlocking().first() makes this synchronous.
     */
    public List<SplitsEntity.StageEntity> getStages() {
        List<SplitsEntity> splits = getSplits();
        if (splits == null || splits.isEmpty()) {
            ConfigEntity.CourseEntity course = ConfigurationManager.loadCourse(getDistance(), getSport());
            if (course == null) {
                return new ArrayList<>();
            } else {
                return Utility.map(course.getStages(), stage ->
                        new ParticipantEntity.SplitsEntity.StageEntity(stage.getName(), stage.getSportType())
                );
            }
        }

        return Observable.from(splits)
                .filter(split -> split != null)
                .map(SplitsEntity::getStage)
                .filter(stage -> stage != null)
                .distinct(SplitsEntity.StageEntity::getTypeId)
                .sorted((stage1, stage2) -> stage1.getSequence() - stage2.getSequence())
                .toList()
                .toBlocking()
                .first();
    }

    /**
     * Empty stages give an empty list; otherwise concatMap emits each stage in order, behind its
     * transition entry where one applies, and the result is collected synchronously.
     */
    private List<SplitsEntity.StageEntity> getSections() {
        List<SplitsEntity.StageEntity> stages = getStages();
        if (stages == null || stages.isEmpty()) {
            return new ArrayList<>();
        }

        // Each stage after the first is preceded by a transition section
        return Observable.from(stages).concatMap(stage -> {
            Observable<SplitsEntity.StageEntity> result = Observable.just(stage);

            // Sequence 1 gives 0 and so no transition entry, while sequence 3 gives "T2"; stages
            // with sequences 1, 2, 3 therefore become [stage 1, T1, stage 2, T2, stage 3].
            int sequence = stage.getSequence() - 1;
            if (sequence != 0) {
                result = result.startWith(new SplitsEntity.StageEntity("T" + sequence));
            }

            return result;
        }).toList().toBlocking().first();
    }

    /**
     * Display names in section order, transition entries included.
     */
    public List<String> getSectionNames() {
        return Utility.map(mSections, SplitsEntity.StageEntity::getNameX);
    }

    /**
     * True when the configured course for this distance and sport has a non-empty KML path that
     * getKmlUri turns into a Uri.
     */
    public boolean hasCourseKml() {
        ConfigEntity.CourseEntity course = ConfigurationManager.loadCourse(getDistance(), getSport());
        return (course != null && getKmlUri(course.getKml()) != null);
    }

    /**
     * An empty path gives null, and a parse exception is logged and also gives null.
     */
    private static Uri getKmlUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        Uri uri = null;

        try {
            uri = Uri.parse(path);
        } catch (Exception ex) {
            Log.e(TAG, "ErrorUrl: " + path);
        }

        return uri;
    }
}
