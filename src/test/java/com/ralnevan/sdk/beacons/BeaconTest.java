/*
 * Robolectric tests of iBeacon region entry and exit against beacon rules from the rig's server.
 * setUp installs a simulator returning whatever list seen holds, so a test changes the beacons in
 * range by setting it. The second test instead feeds a parsed advertisement to the Bluetooth LE
 * scan callbacks the SDK registered. scanFor advances the main looper in 1.1-second slices with a
 * rig step between. The tests repeat it up to 200 times until the server logs the expected event,
 * and tearDown stops scanning, clears the static simulator and stops the server.
 */
package com.ralnevan.sdk.beacons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import com.ralnevan.sdk.SdkRig;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.ibeacon.IBeacon;
import com.ralnevan.sdk.ibeacon.IBeaconManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    private static final String UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

    private SdkRig rig;
    /**
     * Starts empty, so no beacon is in range until a test sets one.
     */
    private final AtomicReference<List<IBeacon>> seen = new AtomicReference<>(Collections.<IBeacon>emptyList());

    @Before
    public void setUp() throws Exception {
        rig = new SdkRig(RuntimeEnvironment.getApplication());
        // The simulator is static on IBeaconManager; tearDown sets it back to null so it does not
        // reach other tests.
        IBeaconManager.setBeaconSimulator(seen::get);
    }

    @After
    public void tearDown() {
        RalnevanSDK.stopIBeacon(rig.app);
        rig.step();
        IBeaconManager.setBeaconSimulator(null);
        rig.stop();
    }

    /** Lets the scan cycles run for the given time, with the SDK's background work in between. */
    private void scanFor(long millis) throws Exception {
        // For example scanFor(1100) runs one slice and scanFor(3000) runs three, at t = 0, 1100
        // and 2200.
        for (long t = 0; t < millis; t += 1100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            rig.step();
            // The real sleep gives the SDK's background threads time between slices.
            Thread.sleep(20);
        }
    }

    /** Registers the device, gives the server a rule for beacon 7/12 ("gate-3") and starts the beacon scan. */
    private String startWithGateRule() throws Exception {
        String xid = rig.register();
        // The rule is added after registration and before the scan starts.
        rig.server.addBeaconRule("gate-3", 7, 12, 5.0, 3600);
        RalnevanSDK.startIBeacon(rig.app, UUID);
        // One step runs the services the start call queued.
        rig.step();
        return xid;
    }

    @Test
    public void beaconRegionsOfTheServerAreEnteredAndLeft() throws Exception {
        final String xid = startWithGateRule();

        // one metre away (signal at the calibrated power)
        seen.set(Collections.singletonList(new IBeacon(UUID, 7, 12, -59, -59)));
        for (int i = 0; i < 200 && rig.server.events().isEmpty(); i++) {
            scanFor(1100);
        }
        assertEquals("beacon enter gate-3 " + xid, rig.server.events().get(0));

        // now far off: once the close readings have aged out the region radius is left
        seen.set(Collections.singletonList(new IBeacon(UUID, 7, 12, -59, -90)));
        for (int i = 0; i < 200 && rig.server.events().size() < 2; i++) {
            scanFor(1100);
        }
        // The second event must be the exit kind for the same region and xid.
        assertEquals("beacon exitWithoutDwell gate-3 " + xid, rig.server.events().get(1));
    }

    @Test
    public void beaconReportedByTheBluetoothScanIsEntered() throws Exception {
        final String xid = startWithGateRule();

        // the advertisement of an iBeacon one metre away: Apple's manufacturer data 0x02 0x15,
        // proximity UUID, major 7, minor 12, tx power -59; received at -59
        java.util.UUID uuid = java.util.UUID.fromString(UUID);
        // Six leading bytes, two longs for the 16-byte UUID, two shorts and one byte fill exactly
        // the 27 bytes allocated.
        byte[] record = ByteBuffer.allocate(27).put(new byte[]{0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) 7).putShort((short) 12).put((byte) -59).array();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(record), -59, 0);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        for (int i = 0; i < 200 && rig.server.events().isEmpty(); i++) {
            // The result goes to every callback registered with the shadow scanner, again each
            // round, so every scan cycle sees the beacon.
            for (ScanCallback callback : scanner.getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
            scanFor(1100);
        }
        assertEquals("beacon enter gate-3 " + xid, rig.server.events().get(0));
    }
}
