package com.ralnevan.sdk.ibeacon;

import java.io.Serializable;
import java.util.Locale;

/**
 * One iBeacon as seen: proximity UUID, major, minor, its calibrated transmit power (RSSI at one
 * metre) and the received signal strength, from which the distance (accuracy, in metres) is
 * estimated. Two IBeacons are equal when UUID, major and minor are.
 */
public class IBeacon implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The usual calibrated power of a beacon at one metre, used when none is known. */
    public static final int DEFAULT_TX_POWER = -59;

    protected String proximityUuid;
    protected int major;
    protected int minor;
    protected int txPower;
    /** 0 when unknown. */
    protected int rssi;
    protected Double accuracy;

    public IBeacon(String proximityUuid, int major, int minor, int txPower, int rssi) {
        // Lowercased so that equals and hashCode treat UUIDs of either case alike.
        this.proximityUuid = proximityUuid == null ? null : proximityUuid.toLowerCase(Locale.US);
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
    }

    /** A beacon known by its identifiers only: its distance is unknown. */
    public IBeacon(String proximityUuid, int major, int minor) {
        // A signal strength of 0 makes calculateAccuracy return -1.
        this(proximityUuid, major, minor, DEFAULT_TX_POWER, 0);
    }

    protected IBeacon(IBeacon other) {
        this(other.proximityUuid, other.major, other.minor, other.txPower, other.rssi);
        // Keeps the cached distance instead of recomputing it.
        this.accuracy = other.accuracy;
    }

    /**
     * Estimated distance in metres from the signal strength; -1 when the signal strength is
     * unknown.
     */
    public static double calculateAccuracy(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0;
        }
        // Both values are negative, so the ratio is positive. With txPower -59, rssi -59 gives
        // ratio 1 and about 1.01 m, rssi -50 about 0.19 m, and rssi -70 about 3.47 m.
        double ratio = rssi / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }

    public double getAccuracy() {
        // Computed once and cached, so a later change to rssi needs accuracy set with it, as
        // RangedIBeacon does.
        if (accuracy == null) {
            accuracy = calculateAccuracy(txPower, rssi);
        }
        return accuracy;
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IBeacon)) {
            return false;
        }
        IBeacon other = (IBeacon) o;
        return major == other.major && minor == other.minor
                && (proximityUuid == null ? other.proximityUuid == null : proximityUuid.equals(other.proximityUuid));
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal beacons hash alike.
        return ((proximityUuid == null ? 0 : proximityUuid.hashCode()) * 31 + major) * 31 + minor;
    }

    @Override
    public String toString() {
        return "IBeacon[" + proximityUuid + " " + major + "/" + minor + " rssi=" + rssi + " accuracy=" + getAccuracy() + "]";
    }
}
