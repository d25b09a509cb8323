package com.ralnevan.sdk.ibeacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Monitors and ranges iBeacon regions for the consumers bound to it, in scan cycles of 1.1
 * seconds on the main thread while any consumer is bound. A monitored region is entered when a
 * matching beacon is seen and left when none has been seen for 10 seconds; a ranged region gets
 * the beacons seen in each cycle with their distances. The beacons seen are the iBeacon
 * advertisements the Bluetooth LE scan reported during the cycle, plus those of the beacon
 * simulator set with {@link #setBeaconSimulator}.
 */
public class IBeaconManager {

    private static final String TAG = "IBeaconManager";

    /** Verbose logging of the ranging internals. */
    public static boolean debug = false;

    public static final long DEFAULT_SCAN_PERIOD = 1100;
    public static final long DEFAULT_EXIT_PERIOD = 10000;

    /** Apple's Bluetooth company id; an iBeacon advertisement is its manufacturer data 0x02 0x15 ... */
    private static final int APPLE_COMPANY_ID = 0x004C;
    /**
     * The scan filter in startLeScan compares only these two leading bytes.
     */
    private static final byte[] IBEACON_PREFIX = {0x02, 0x15};

    /**
     * One manager per process, holding the application context.
     */
    private static IBeaconManager client;
    /**
     * Static, so one simulator serves every manager; it is read on each scan cycle.
     */
    private static BeaconSimulator beaconSimulator;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<IBeaconConsumer> consumers = new LinkedHashSet<IBeaconConsumer>();
    private final Map<Region, MonitorState> monitoredRegions = new LinkedHashMap<Region, MonitorState>();
    private final Map<Region, RangeState> rangedRegions = new LinkedHashMap<Region, RangeState>();
    private MonitorNotifier monitorNotifier;
    private RangeNotifier rangeNotifier;
    private boolean scanning;
    private BluetoothLeScanner leScanner;
    /** The beacons the Bluetooth LE scan reported since the last scan cycle, one per report. */
    private final List<IBeacon> scanned = new ArrayList<IBeacon>();

    /**
     * Sightings are buffered under the scanned lock, and the same beacon can appear many times.
     * The scan cycle takes them all at once.
     */
    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            IBeacon iBeacon = record == null ? null
                    : fromManufacturerData(record.getManufacturerSpecificData(APPLE_COMPANY_ID), result.getRssi());
            if (iBeacon != null) {
                synchronized (scanned) {
                    scanned.add(iBeacon);
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.w(TAG, "Bluetooth LE scan failed: " + errorCode);
        }
    };

    private final Runnable scanCycle = new Runnable() {
        @Override
        public void run() {
            scanCycle();
        }
    };

    protected IBeaconManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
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
        // Posted rather than called directly. The isBound check skips the call when the consumer
        // was unbound in between.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isBound(consumer)) {
                    consumer.onIBeaconServiceConnect();
                }
            }
        });
        // Has no effect when scanning already runs, so a second consumer shares the same cycles.
        startScanning();
    }

    /** Unbinds the consumer; with the last one gone scanning stops and all regions are dropped. */
    public void unBind(IBeaconConsumer consumer) {
        boolean none;
        synchronized (consumers) {
            consumers.remove(consumer);
            none = consumers.isEmpty();
        }
        // scanning is cleared before the posted cycle is removed, so a cycle that is already
        // running does not post another.
        if (none) {
            scanning = false;
            handler.removeCallbacks(scanCycle);
            stopLeScan();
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

    /**
     * A new state starts outside, so restarting monitoring of a region the device is in reports an
     * entry again.
     */
    public synchronized void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.put(region, new MonitorState());
    }

    public synchronized void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.remove(region);
    }

    /**
     * Replaces any earlier state for a region with the same unique id, dropping what was gathered
     * for it.
     */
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
            startLeScan();
            handler.postDelayed(scanCycle, DEFAULT_SCAN_PERIOD);
        }
    }

    /** Starts the Bluetooth LE scan for iBeacon advertisements; none without an adapter that is on. */
    private void startLeScan() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        leScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // Without a scanner the cycles still run, reporting only simulator beacons.
        if (leScanner == null) {
            Log.w(TAG, "No Bluetooth LE scanner: Bluetooth is off or missing");
            return;
        }
        // The mask compares only the first two bytes of the manufacturer data with IBEACON_PREFIX.
        ScanFilter filter = new ScanFilter.Builder()
                .setManufacturerData(APPLE_COMPANY_ID, IBEACON_PREFIX, new byte[]{(byte) 0xff, (byte) 0xff}).build();
        try {
            leScanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), leScanCallback);
        } catch (SecurityException e) {
            Log.w(TAG, "No Bluetooth scan permission", e);
            leScanner = null;
        }
    }

    private void stopLeScan() {
        if (leScanner != null) {
            try {
                leScanner.stopScan(leScanCallback);
            } catch (IllegalStateException e) {
                Log.w(TAG, "Could not stop the Bluetooth LE scan", e);
            }
            leScanner = null;
        }
        // Cleared so that sightings from before a stop are not reported after the next bind.
        synchronized (scanned) {
            scanned.clear();
        }
    }

    /**
     * The iBeacon of Apple manufacturer data 0x02 0x15, 16-byte proximity UUID, 2-byte major,
     * 2-byte minor and 1-byte signed transmit power; null for other data.
     */
    private static IBeacon fromManufacturerData(byte[] data, int rssi) {
        // 23 bytes: 2 prefix, 16 UUID, 2 major, 2 minor and 1 transmit power.
        if (data == null || data.length < 23 || data[0] != IBEACON_PREFIX[0] || data[1] != IBEACON_PREFIX[1]) {
            return null;
        }
        StringBuilder uuid = new StringBuilder();
        for (int i = 2; i < 18; i++) {
            // Hyphens before bytes 6, 8, 10 and 12 give the 8-4-4-4-12 hex layout.
            if (i == 6 || i == 8 || i == 10 || i == 12) {
                uuid.append('-');
            }
            uuid.append(String.format("%02x", data[i] & 0xff));
        }
        // Big-endian and unsigned: bytes 0x01 0x02 give 258.
        int major = (data[18] & 0xff) << 8 | (data[19] & 0xff);
        int minor = (data[20] & 0xff) << 8 | (data[21] & 0xff);
        // data[22] is signed, so 0xC5 gives -59.
        return new IBeacon(uuid.toString(), major, minor, data[22], rssi);
    }

    /** One scan cycle: match the beacons seen to the regions, then tell the notifiers. */
    void scanCycle() {
        // A cycle already posted when the last consumer unbinds stops here.
        if (!scanning) {
            return;
        }
        List<IBeacon> seen = new ArrayList<IBeacon>();
        // Taken and cleared in one step, so no sighting is counted twice or lost between cycles.
        synchronized (scanned) {
            seen.addAll(scanned);
            scanned.clear();
        }
        if (beaconSimulator != null && beaconSimulator.getBeacons() != null) {
            seen.addAll(beaconSimulator.getBeacons());
        }
        long now = SystemClock.elapsedRealtime();
        List<Object[]> stateChanges = new ArrayList<Object[]>();
        Map<Region, RangeState> ranged;
        // Matching runs under the manager lock, and the notifiers run after it. This lets them
        // start or stop regions without disturbing the iteration.
        synchronized (this) {
            for (IBeacon iBeacon : seen) {
                for (Map.Entry<Region, MonitorState> entry : monitoredRegions.entrySet()) {
                    // markSeen is true only for the first match of a region that was outside, so
                    // each change yields one entry however many beacons match.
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
            // Runs after all sightings, so a region seen in this cycle has lastSeen equal to now
            // and cannot expire here.
            for (Map.Entry<Region, MonitorState> entry : monitoredRegions.entrySet()) {
                if (entry.getValue().markOutsideIfExpired(now)) {
                    stateChanges.add(new Object[]{MonitorNotifier.OUTSIDE, entry.getKey()});
                }
            }
            // Copied so that results go to the regions ranged at this point, even if a notifier
            // changes them.
            ranged = new LinkedHashMap<Region, RangeState>(rangedRegions);
        }
        if (debug) {
            Log.d(TAG, "scan cycle: " + seen.size() + " beacons, " + stateChanges.size() + " state changes");
        }
        // Read once so the whole cycle uses one notifier.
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
            // Called for every ranged region each cycle, whether or not a beacon matched.
            entry.getValue().getCallback().call(entry.getValue().finalizeIBeacons(), entry.getKey());
        }
        // Rescheduled on the main looper only while a consumer is bound.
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
            // Checked once per cycle and only when strictly over 10000 ms. The exit is therefore
            // reported up to about 11.1 s after the last sighting.
            if (inside && now - lastSeen > DEFAULT_EXIT_PERIOD) {
                inside = false;
                return true;
            }
            return false;
        }
    }
}
