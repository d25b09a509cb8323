/*
 * Holds one point of interest with its fixed location and works out where it sits relative to the
 * viewer. compute(Location) stores the distance and bearing from the viewer's position.
 * computeAngle(float) combines that bearing with a device orientation to pick a Direction and a
 * position inside a 60-degree window around zero. Only after both have run does isPrepared() turn
 * true, and isDestination() and isVisibility() stay false until then.
 */
package com.pelvivio.endurance.spectatorapp.features.ar;

import android.location.Location;

import com.pelvivio.endurance.spectatorapp.features.ar.projection.PoiView;
import com.pelvivio.endurance.spectatorapp.features.provider.ArStore;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlIconStyle;
import com.pelvivio.endurance.spectatorapp.utils.DistanceUtils;

public class Poi {

    private static final String TAG = "Poi";

    /**
     * The window is exclusive at both ends: orientations strictly above 330 or strictly below 30
     * count as Inside, so exactly 330 or 30 fall outside it.
     */
    private static final int DEGREES_NORTH_OFFSET_START = 360 - 30; // including current degrees north offset
    private static final int DEGREES_NORTH_OFFSET_END = 30; // including current degrees north offset
    /**
     * Width of the Inside window (30 degrees either side of zero); getInRangeRate divides by it.
     */
    private static final int DEGREES_NORTH_DIRECTION_RANGE = 60;
    public static final int DEFAULT_ALTITUDE = 100;
    public static final int VISIBILITY_POI_MAX_METERS = 1000;
    private final Location location;
    private String name;
    private String styleUrl;
    private String description;
    private String iconData;
    private double distance;
    private float angle;
    /**
     * Offset from the window's left edge: orientation 340 gives 10, orientation 0 gives 30, and 29
     * gives 59.
     */
    private float inRangeDegrees;
    private PoiView.Direction direction;
    private String id;
    private String uid;
    /**
     * Set by compute and computeAngle respectively and never cleared here; together they gate
     * isPrepared.
     */
    private boolean hasLocation;
    private boolean hasCompass;
    private boolean destination;
    private boolean visibility;

    /**
     * The passed Location is changed in place: its altitude is overwritten with DEFAULT_ALTITUDE.
     * Direction stays Unknown until computeAngle runs.
     */
    private Poi(String id, String name, String styleUrl, Location location, String iconData, String description) {
        this.id = id;
        this.direction = PoiView.Direction.Unknown;
        this.location = location;
        this.location.setAltitude(DEFAULT_ALTITUDE);
        this.iconData = iconData;
        this.name = name;
        this.description = description;
        this.styleUrl = styleUrl;
        this.destination = false;
        this.visibility = true;
    }

    public static Poi newInstance(String id, String name, String styleUrl, Location location, KmlIconStyle kmlIconStyle, String descripion) {
        // A null style yields null icon data, which both icon-drawing views treat as "draw
        // nothing".
        return new Poi(id, name, styleUrl, location, (kmlIconStyle != null) ? kmlIconStyle.getIcon() : null, descripion);
    }

    public void compute(Location currentLocation) {
        // Gives the viewer the same fixed altitude as the point, so only horizontal position
        // differs; note this also mutates the caller's Location.
        currentLocation.setAltitude(DEFAULT_ALTITUDE);

        distance = location.distanceTo(currentLocation);
        // Android's bearingTo gives degrees east of true north in the range -180 to 180, from the
        // viewer towards this point.
        angle = currentLocation.bearingTo(location);
        hasLocation = true;

    }

    public String getIconData() {
        return iconData;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /**
     * Java's % keeps the dividend's sign, so negatives are shifted up: -30 % 360 is -30, which
     * becomes 330; 725 becomes 5.
     */
    private int degrees(int orientationDelta) {
        int degrees = orientationDelta % 360;

        return degrees < 0
                ? degrees + 360
                : degrees;
    }

    public void computeAngle(float orientationDegrees) {
        // Both values are truncated to whole degrees before adding. For example, angle 20 with
        // orientation 350 gives 370, normalised to 10, which is Inside with inRangeDegrees 10 + 30
        // = 40.
        final int orientation = degrees((int) angle + (int) orientationDegrees);

        boolean isInDegreesRange = orientation > DEGREES_NORTH_OFFSET_START || orientation < DEGREES_NORTH_OFFSET_END;
        // Orientations at or below 330 take the second branch even when outside the window: 330
        // gives 360, which getInRangeRate reports as -1.
        inRangeDegrees = orientation > DEGREES_NORTH_OFFSET_START
                ? orientation - DEGREES_NORTH_OFFSET_START
                : orientation + DEGREES_NORTH_OFFSET_END;

        PoiView.Direction direction;

        if (isInDegreesRange) {
            direction = PoiView.Direction.Inside;
        } else {
            // Outside the window the orientation lies between 30 and 330; above 180 means Left
            // (200 is Left), otherwise Right (90 and exactly 180 are Right).
            boolean isLeft = orientation > 180;
            direction = isLeft
                    ? PoiView.Direction.Left
                    : PoiView.Direction.Right;
        }

        this.direction = direction;
        hasCompass = true;
    }

    public boolean isPrepared() {
        return hasLocation && hasCompass;
    }

    public double getDistance() {
        return distance;
    }

    public String getDistanceLabel() {

        // The unit preference is read from the store on every call, so a changed setting applies
        // the next time the label is built; the distance is truncated to whole meters.
        boolean distanceImperial = ArStore.store().isDistanceImperial();

        return DistanceUtils.getDistanceLabel((int) distance, distanceImperial);
    }

    public Location getLocation() {
        return location;
    }

    public float getAngle() {
        return angle;
    }

    public float getInRangeDegrees() {
        return inRangeDegrees;
    }

    public float getInRangeRate() {
        float inRange = inRangeDegrees;
        // Maps the window offset to 0..1, so offset 30 gives 0.5; any offset outside 0..60 gives
        // -1.
        if (inRange < 0 || inRange > DEGREES_NORTH_DIRECTION_RANGE) {
            return -1;
        }
        return inRange / DEGREES_NORTH_DIRECTION_RANGE;
    }

    public PoiView.Direction getDirection() {
        return direction;
    }

    public boolean isDestination() {
        // Stays false until the point is prepared, whatever setDestination last stored.
        return isPrepared() && destination;
    }

    public void setDestination(boolean destination) {
        this.destination = destination;
    }

    public String getPoiUid() {
        // Built on the first call from the id and the Location's string form, then cached, so
        // later changes to that Location do not alter it.
        if (uid == null) {
            uid = getId() + "|" + getLocation();
        }

        return uid;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public boolean isVisibility() {
        // Stays false until prepared, even though the stored flag starts as true.
        return isPrepared() && visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    @Override
    public String toString() {
        return "Poi{" +
                "id=" + id +
                ", location=" + location.getLatitude() + ", " + location.getLongitude() +
                ", name=" + name +
                ", styleUrl=" + styleUrl +
                ", distance=" + distance +
                ", visible=" + isPrepared() +
                ", angle=" + angle +
                ", inRangeDegrees=" + inRangeDegrees +
                ", direction=" + direction +
                '}';
    }

    public interface DirectionListener {
        void onDirection(PoiView.Direction direction);
    }
}
