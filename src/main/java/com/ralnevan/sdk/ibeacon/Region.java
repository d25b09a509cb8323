/*
 * Decides whether an iBeacon belongs to a set given by an optional proximity UUID, major and
 * minor, where each null filter matches anything. Equality and hashing use the unique id alone, so
 * two regions with the same id but different filters are equal, and IBeaconManager's region maps
 * replace the earlier entry's state when a region with an existing id is started again.
 */
package com.ralnevan.sdk.ibeacon;

import java.io.Serializable;

/**
 * A set of iBeacons to monitor or range: those matching the proximity UUID, major and minor that
 * are given (null matches any). Regions are told apart by their unique id.
 */
public class Region implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String uniqueId;
    private final String proximityUuid;
    private final Integer major;
    private final Integer minor;

    public Region(String uniqueId, String proximityUuid, Integer major, Integer minor) {
        // The id is required because equals and hashCode dereference it.
        if (uniqueId == null) {
            throw new NullPointerException("uniqueId may not be null");
        }
        this.uniqueId = uniqueId;
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
    }

    public boolean matchesIBeacon(IBeacon iBeacon) {
        // The UUID check ignores case, so a region given in upper case still matches the
        // lower-cased UUID that IBeacon stores; a beacon with a null UUID fails any region that
        // sets one.
        if (proximityUuid != null && !proximityUuid.equalsIgnoreCase(iBeacon.getProximityUuid())) {
            return false;
        }
        if (major != null && major.intValue() != iBeacon.getMajor()) {
            return false;
        }
        return minor == null || minor.intValue() == iBeacon.getMinor();
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Region && uniqueId.equals(((Region) o).uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        return "Region[" + uniqueId + " " + proximityUuid + " " + major + "/" + minor + "]";
    }
}
