package com.ralnevan.sdk.ibeacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.ralnevan.sdk.ibeacon.service.Callback;
import com.ralnevan.sdk.ibeacon.service.RangeState;
import com.ralnevan.sdk.ibeacon.simulator.BeaconSimulator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Monitors and ranges iBeacon regions for the consumers bound to it, in scan cycles of 1.1
 * seconds on the main thread while any consumer is bound. A monitored region is entered when a
 * matching beacon is seen and left when none has been seen for 10 seconds; a ranged region gets
 * the beacons seen in each cycle with their distances. The beacons seen come from the beacon
 * simulator set with {@link #setBeaconSimulator}, standing for the Bluetooth radio.
 */
public class IBeaconManager {

    private static final String TAG = "IBeaconManager";

    /** Verbose logging of the ranging internals. */
    public static boolean debug = false;

    public static final long DEFAULT_SCAN_PERIOD = 1100;
    public static final long DEFAULT_EXIT_PERIOD = 10000;

    private static IBeaconManager client;
    private static BeaconSimulator beaconSimulator;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<IBeaconConsumer> consumers = new LinkedHashSet<IBeaconConsumer>();
    private final Map<Region, MonitorState> monitoredRegions = new LinkedHashMap<Region, MonitorState>();
    private final Map<Region, RangeState> rangedRegions = new LinkedHashMap<Region, RangeState>();
    private MonitorNotifier monitorNotifier;
    private RangeNotifier rangeNotifier;
    private boolean scanning;

    private final Runnable scanCycle = new Runnable() {
        @Override
        public void run() {
            scanCycle();
        }
    };

    protected IBeaconManager(Context context) {
        this.context = context;
    }

    public static synchronized IBeaconManager getInstanceForApplication(Context context) {
        if (client == null) {
            client = new IBeaconManager(context.getApplicationContext());
        }
        return client;
    }

    public static void setBeaconSimulator(BeaconSimulator simulator) {
        beaconSimulator = simulator;
    }

    /** Binds the consumer; its onIBeaconServiceConnect follows on the main thread. */
    public void bind(final IBeaconConsumer consumer) {
        synchronized (consumers) {
            consumers.add(consumer);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isBound(consumer)) {
                    consumer.onIBeaconServiceConnect();
                }
            }
        });
        startScanning();
    }

    /** Unbinds the consumer; with the last one gone scanning stops and all regions are dropped. */
    public void unBind(IBeaconConsumer consumer) {
        boolean none;
        synchronized (consumers) {
            consumers.remove(consumer);
            none = consumers.isEmpty();
        }
        if (none) {
            scanning = false;
            handler.removeCallbacks(scanCycle);
            synchronized (this) {
                monitoredRegions.clear();
                rangedRegions.clear();
            }
        }
    }

    public boolean isBound(IBeaconConsumer consumer) {
        synchronized (consumers) {
            return consumers.contains(consumer);
        }
    }

    public void setMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifier = notifier;
    }

    public void setRangeNotifier(RangeNotifier notifier) {
        rangeNotifier = notifier;
    }

    public RangeNotifier getRangeNotifier() {
        return rangeNotifier;
    }

    public synchronized void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.put(region, new MonitorState());
    }

    public synchronized void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.remove(region);
    }

    public synchronized void startRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.put(region, new RangeState(new Callback(this)));
    }

    public synchronized void stopRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.remove(region);
    }

    /** A copy: callers may stop monitoring while they walk through it. */
    public synchronized Collection<Region> getMonitoredRegions() {
        return new ArrayList<Region>(monitoredRegions.keySet());
    }

    private void startScanning() {
        if (!scanning) {
            scanning = true;
            handler.postDelayed(scanCycle, DEFAULT_SCAN_PERIOD);
        }
    }

    /** One scan cycle: match the beacons seen to the regions, then tell the notifiers. */
    void scanCycle() {
        if (!scanning) {
            return;
        }
        List<IBeacon> seen = new ArrayList<IBeacon>();
        if (beaconSimulator != null && beaconSimulator.getBeacons() != null) {
            seen.addAll(beaconSimulator.getBeacons());
        }
        long now = SystemClock.elapsedRealtime();
        List<Object[]> stateChanges = new ArrayList<Object[]>();
        Map<Region, RangeState> ranged;
        synchronized (this) {
            for (IBeacon iBeacon : seen) {
                for (Map.Entry<Region, MonitorState> entry : monitoredRegions.entrySet()) {
                    if (entry.getKey().matchesIBeacon(iBeacon) && entry.getValue().markSeen(now)) {
                        stateChanges.add(new Object[]{MonitorNotifier.INSIDE, entry.getKey()});
                    }
                }
                for (Map.Entry<Region, RangeState> entry : rangedRegions.entrySet()) {
                    if (entry.getKey().matchesIBeacon(iBeacon)) {
                        entry.getValue().addIBeacon(iBeacon);
                    }
                }
            }
            for (Map.Entry<Region, MonitorState> entry : monitoredRegions.entrySet()) {
                if (entry.getValue().markOutsideIfExpired(now)) {
                    stateChanges.add(new Object[]{MonitorNotifier.OUTSIDE, entry.getKey()});
                }
            }
            ranged = new LinkedHashMap<Region, RangeState>(rangedRegions);
        }
        if (debug) {
            Log.d(TAG, "scan cycle: " + seen.size() + " beacons, " + stateChanges.size() + " state changes");
        }
        MonitorNotifier monitor = monitorNotifier;
        for (Object[] change : stateChanges) {
            int state = (Integer) change[0];
            Region region = (Region) change[1];
            if (monitor != null) {
                if (state == MonitorNotifier.INSIDE) {
                    monitor.didEnterRegion(region);
                } else {
                    monitor.didExitRegion(region);
                }
                monitor.didDetermineStateForRegion(state, region);
            }
        }
        for (Map.Entry<Region, RangeState> entry : ranged.entrySet()) {
            entry.getValue().getCallback().call(entry.getValue().finalizeIBeacons(), entry.getKey());
        }
        if (scanning) {
            handler.postDelayed(scanCycle, DEFAULT_SCAN_PERIOD);
        }
    }

    /** Inside or outside a monitored region, and when a matching beacon was last seen. */
    private static class MonitorState {
        private boolean inside;
        private long lastSeen;

        /** True when this sighting turns the state to inside. */
        boolean markSeen(long now) {
            lastSeen = now;
            if (!inside) {
                inside = true;
                return true;
            }
            return false;
        }

        /** True when the region is left now, nothing matching seen for the exit period. */
        boolean markOutsideIfExpired(long now) {
            if (inside && now - lastSeen > DEFAULT_EXIT_PERIOD) {
                inside = false;
                return true;
            }
            return false;
        }
    }
}
