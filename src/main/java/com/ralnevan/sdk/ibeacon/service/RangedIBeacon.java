package com.ralnevan.sdk.ibeacon.service;

import android.os.SystemClock;

import com.ralnevan.sdk.ibeacon.IBeacon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An iBeacon being ranged: keeps the signal strengths of the last 20 seconds and, on commit,
 * takes their mean without the top and bottom tenth as the beacon's signal strength, from which
 * the distance follows.
 */
public class RangedIBeacon extends IBeacon {

    private static final long serialVersionUID = 1L;

    /**
     * Static and mutable, so a change applies to every ranged beacon the next time its expired
     * samples are dropped.
     */
    public static long sampleExpirationMilliseconds = 20000;

    private boolean tracked = true;
    private final ArrayList<Measurement> measurements = new ArrayList<Measurement>();

    public RangedIBeacon(IBeacon iBeacon) {
        super(iBeacon);
        // The first sighting becomes the first sample.
        addRangeMeasurement(iBeacon.getRssi());
    }

    /** A signal strength of 0 means unknown and is not kept, but the beacon still counts as seen. */
    public void addRangeMeasurement(Integer rssi) {
        // Marks the beacon as seen even when the sample is not kept.
        tracked = true;
        if (rssi != null && rssi != 0) {
            synchronized (measurements) {
                measurements.add(new Measurement(rssi, SystemClock.elapsedRealtime()));
            }
        }
    }

    public boolean isTracked() {
        return tracked;
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    /** True when no measurement of the last 20 seconds is left. */
    public boolean noMeasurementsAvailable() {
        synchronized (measurements) {
            dropExpired();
            return measurements.isEmpty();
        }
    }

    /** Sets the signal strength and distance from the measurements of the last 20 seconds. */
    public void commitMeasurements() {
        synchronized (measurements) {
            dropExpired();
            if (measurements.isEmpty()) {
                return;
            }
            List<Integer> values = new ArrayList<Integer>();
            for (Measurement m : measurements) {
                values.add(m.rssi);
            }
            Collections.sort(values);
            // Drops a tenth at each end. With 25 samples, 2 are trimmed from each side and the
            // middle 21 are averaged; under 10 samples nothing is trimmed. count is at least 1
            // here.
            int trim = values.size() / 10;
            double sum = 0;
            int count = 0;
            for (int i = trim; i < values.size() - trim; i++) {
                sum += values.get(i);
                count++;
            }
            double mean = sum / count;
            // rssi is rounded, but the distance comes from the unrounded mean.
            rssi = (int) Math.round(mean);
            accuracy = calculateAccuracy(txPower, mean);
        }
    }

    private void dropExpired() {
        long oldest = SystemClock.elapsedRealtime() - sampleExpirationMilliseconds;
        // Walks backwards so that removals do not shift the indexes still to visit.
        for (int i = measurements.size() - 1; i >= 0; i--) {
            if (measurements.get(i).timestamp < oldest) {
                measurements.remove(i);
            }
        }
    }

    private static class Measurement implements Serializable {
        private static final long serialVersionUID = 1L;
        final int rssi;
        final long timestamp;

        Measurement(int rssi, long timestamp) {
            this.rssi = rssi;
            this.timestamp = timestamp;
        }
    }
}
