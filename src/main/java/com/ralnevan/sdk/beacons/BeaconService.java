/*
 * Runs the beacon engine as a started Android service. It monitors one global region for the
 * configured UUID, fetches rules from the web service for each newly seen major, then monitors and
 * ranges one region per rule. Monitor callbacks start or stop ranging, and range callbacks turn
 * each beacon's distance into enter, dwell and exit transitions against the rule's radius and
 * dwell time. Each transition goes to the server through BeaconClient and to in-process listeners
 * as a local broadcast. beaconRules and localRegions are shared state, written by GetRulesTask on
 * a background thread and read by the beacon callbacks.
 */
package com.ralnevan.sdk.beacons;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.ibeacon.IBeacon;
import com.ralnevan.sdk.ibeacon.IBeaconConsumer;
import com.ralnevan.sdk.ibeacon.IBeaconManager;
import com.ralnevan.sdk.ibeacon.MonitorNotifier;
import com.ralnevan.sdk.ibeacon.RangeNotifier;
import com.ralnevan.sdk.ibeacon.Region;
import com.ralnevan.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

public class BeaconService extends Service implements IBeaconConsumer, RangeNotifier, MonitorNotifier {

	protected static final String TAG = BeaconService.class.getName();

    /**
     * Read from SdkData in onStartCommand and used as the proximity UUID of every region this
     * service builds.
     */
    private String uuid;
    private com.ralnevan.sdk.ibeacon.IBeaconManager iBeaconManager;
    private LocalRegions localRegions = null;
    private BeaconClient beaconClient = null;
    /**
     * Rules are stored by major and minor as fetched; localRegions is looked up with the same
     * major, minor and region id to get each rule's LocalRegion.
     */
    private BeaconRules beaconRules = null;

    private void didDwellBeaconRegionRadius(BeaconRule rule, Region region) {

        // web service request
        String regionId = rule.getBeaconRegionId();
        // Each transition handler does the same two things: it queues a server event, then
        // broadcasts the rule and region to local receivers.
        beaconClient.registerDwellEventForRegion(regionId);

        // notify local listeners
        Intent intent = new Intent("xSentBeaconDwell");
        // The rule can travel as an intent extra because BeaconRule is Serializable.
        intent.putExtra("beaconRule", rule);
        intent.putExtra("region", region);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

	private void didEnterBeaconRegion(Region region) {

        // Sets up local state for the pair before ranging begins for it.
        localRegions.createMinor(region.getMajor(), region.getMinor());

        try {
			// ranging on and notifications on
			iBeaconManager.startRangingBeaconsInRegion(region);
		} catch (RemoteException e) {
			Logger.e(TAG, "Could not start ranging for beacons", e);
		}

        // notify local listeners
        if (!region.getUniqueId().equals("GlobalUUID")) {
            // Only rule regions reach listeners; the global discovery region is ranged but never
            // announced.
            Intent intent = new Intent("xEnterBeaconRegion");
            intent.putExtra("region", region);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
	}

    private void didEnterBeaconRegionRadius(BeaconRule rule, Region region) {

        // web service request
        String regionId = rule.getBeaconRegionId();
        beaconClient.registerEnterEventForRegion(regionId);

        // notify local listeners
        Intent intent = new Intent("xEnteredBeaconRegionRadius");
        intent.putExtra("beaconRule", rule);
        intent.putExtra("region", region);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

	private void didExitBeaconRegion(Region region) {

        //  disable ranging
        try {
            // Ranging stops for any region reported as outside, including the global one.
            iBeaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            Logger.e(TAG, "Could not stop ranging for beacons", e);
        }

        if (!region.getUniqueId().equals("GlobalUUID")) {

            //  cleanup of monitored local regions
            Integer major = region.getMajor();
            Integer minor = region.getMinor();
            // An empty map back is taken to mean no minors are left for this major. In that case
            // every region with this major stops being monitored, each of its rules is announced
            // as stopped, and both stores forget the major.
            HashMap<Integer, HashMap> minorRegions = localRegions.removeMinor(major, minor);
            if (minorRegions != null && minorRegions.size() == 0) {
                Collection<Region> monitoredRegions = iBeaconManager.getMonitoredRegions();
                for (Region lRegion : monitoredRegions) {
                    // Matches on major alone, so every rule region that shares it stops, not only
                    // the one that exited.
                    if(major.equals(lRegion.getMajor())) {
                        try {
                            iBeaconManager.stopMonitoringBeaconsInRegion(lRegion);
                        } catch (RemoteException e) {
                            Logger.e(TAG, "Could not stop monitoring beacons in region", e);
                        }
                    }
                }
                HashMap<Integer, ArrayList> hashMap = beaconRules.findMajor(major);
                Collection<ArrayList> values = hashMap.values();
                Iterator<ArrayList> iterator = values.iterator();
                while (iterator.hasNext()) {
                    ArrayList<BeaconRule> minorRules = iterator.next();
                    Iterator<BeaconRule> subIterator = minorRules.iterator();
                    while (subIterator.hasNext()) {
                        BeaconRule beaconRule = subIterator.next();

                        // notify local listeners
                        Intent intent = new Intent("xStopMonitoringBeaconRegion");
                        intent.putExtra("beaconRule", beaconRule);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                }
                // Clearing the major makes hasMajor true again, so a later sighting on the global
                // region fetches its rules anew.
                beaconRules.removeMajor(major);
                localRegions.removeMajor(major);
            }

            // notify local listeners
            Intent intent = new Intent("xExitBeaconRegion");
            intent.putExtra("region", region);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
	}

    private void didExitBeaconRegionRadius(BeaconRule rule, Region region) {

        String regionId = rule.getBeaconRegionId();
        Integer major = rule.getMajor();
        Integer minor = rule.getMinor();
        // The dwelled flag is read here before the caller resets it, and it picks between the
        // exit-with-dwell and exit-without-dwell events.
        LocalRegion localRegion = localRegions.findLocalRegion(
                major,
                minor,
                regionId);
        Intent intent = null;
        if(localRegion.isDwelled()) {
                beaconClient.registerExitWithDwellEventForRegion(regionId);
                intent = new Intent("xExitWithDwellBeaconRegionRadius");
        }
        else {
            beaconClient.registerExitWithoutDwellEventForRegion(regionId);
            intent = new Intent("xExitWithoutDwellBeaconRegionRadius");
        }

        // notify local listeners
        intent.putExtra("beaconRule", rule);
        intent.putExtra("region", region);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /****************** Interface *****************/

	@Override
	public void didDetermineStateForRegion(int state, Region region) {

		// Only INSIDE and OUTSIDE act; any other value is ignored.
		if(state == MonitorNotifier.INSIDE)  {
			// Is inside the region, start ranging
			didEnterBeaconRegion(region);
		} else if(state == MonitorNotifier.OUTSIDE)  {
			// Is outside the region, stop ranging
			didExitBeaconRegion(region);
		}
	}

	/**
	 * Entry and exit are driven only by didDetermineStateForRegion, so these callbacks stay empty.
	 */
	@Override
	public void didEnterRegion(Region region) {
        // handled in didDetermineStateForRegion
	}

	@Override
	public void didExitRegion(Region region) {
        // handled in didDetermineStateForRegion
	}

	/**
	 * Region has the UniqueID filed defined which has 2 states
	 * 1) GlobalUUID :
	 *    Has values: regionProximityUuid
	 *    Optional values: major, minor
	 * 2) Other :
	 * 	  Has values: regionUniqueId, regionProximityUuid, major, minor
	 *
	 */

	@Override
	public void didRangeBeaconsInRegion(Collection<IBeacon> rangedBeacons, Region region) {

        Logger.d(TAG, "Range");

        // A null collection is treated as no beacons seen.
        if(rangedBeacons == null) {
            rangedBeacons = new ArrayList<IBeacon>();
        }

        // The global region only discovers majors; rule checks happen in the per-rule branch
        // below.
        if(region.getUniqueId().equals("GlobalUUID")) {
            // Service beacon notification

            Iterator<IBeacon> iterator = rangedBeacons.iterator();
            while(iterator.hasNext()) {
                IBeacon iBeacon = iterator.next();
                Integer major = iBeacon.getMajor();
                // hasMajor is true when no rules are stored, so a fetch task starts for each
                // ranged beacon whose major has no stored rules yet.
                if(beaconRules.hasMajor(major)) {
                    GetRulesTask getRulesTask = new GetRulesTask();
                    getRulesTask.setContext(this);
                    getRulesTask.setMajor(major);
                    getRulesTask.execute();
                }
            }

            return;
        }
        else {
            // Dynamic beacon notification

            if(rangedBeacons.size() == 0) {
                // With nothing ranged, a beacon is built from the region's own UUID, major and
                // minor, so the rule loop below still has a beacon to read.
                rangedBeacons.add(new IBeacon(region.getProximityUuid(), region.getMajor(), region.getMinor()));
            }

            Integer major = region.getMajor();
            Integer minor = region.getMinor();
            ArrayList<BeaconRule> minorRules = beaconRules.findMinor(major, minor);
            // Rules for this pair may not be stored yet, or may have been removed along with their
            // major.
            if(minorRules == null) {
                return;
            }

            Iterator<BeaconRule> iterator = minorRules.iterator();
            while(iterator.hasNext()) {
                BeaconRule beaconRule = iterator.next();

                // find closest proximity of beacon
                IBeacon close = null;
                Iterator<IBeacon> iBeaconIterator = rangedBeacons.iterator();
                while(iBeaconIterator.hasNext()) {
                    IBeacon iBeacon = iBeaconIterator.next();
                    // The lowest accuracy value wins as the nearest estimate; for readings 2.5,
                    // 0.8 and 4.0, the 0.8 beacon is chosen.
                    if(close == null || iBeacon.getAccuracy() < close.getAccuracy()) {
                        close = iBeacon;
                    }
                }

                // rule update
                String regionId = beaconRule.getBeaconRegionId();
                LocalRegion localRegion = localRegions.findLocalRegion(
                        major,
                        minor,
                        regionId);
                // A missing LocalRegion ends the whole callback, so rules after it in the list
                // wait for the next ranging pass.
                if(localRegion == null) {
                    return;
                }

                // Current distance is used if known - else stored value is used
                Double currentDistance;
                // A non-positive accuracy is treated as unknown. The last stored distance is
                // reused, and if none is stored, 100,000 m is used, which keeps the rule outside
                // any smaller radius.
                if(close.getAccuracy() > 0.f) {
                    currentDistance = close.getAccuracy();
                } else {
                    if(localRegion.getDistance() != null) {
                        Logger.d(TAG, "Distance unknown, using last distance");
                        currentDistance = localRegion.getDistance();
                    } else {
                        Logger.d(TAG, "Distance never known, using 100,000m");
                        currentDistance = 100000.d;
                    }
                }
                // The distance is stored on every pass so a later unknown reading can fall back to
                // it.
                localRegion.setDistance(currentDistance);

                // notify local listeners
                Intent intent = new Intent("xRangeBeaconRegion");
                intent.putExtra("beacon", close);
                intent.putExtra("region", region);
                // A range broadcast goes out for every rule on every pass, before the transition
                // checks.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                // radius criterion matched
                if(beaconRule.getRadius() > currentDistance) {

                    // enter
                    if(!localRegion.isEntered()) {
                        Logger.d(TAG, "Entered region radius, current distance is " + currentDistance +
                                " radius is " + beaconRule.getRadius());
                        // Setting entered first makes the enter event fire once per stay inside
                        // the radius.
                        localRegion.setEntered(true);
                        didEnterBeaconRegionRadius(beaconRule, region);
                    }

                    // dwell
                    if(!localRegion.isDwelled()) {
                        // The dwell clock starts on the first pass inside the radius and keeps
                        // running until an exit clears it.
                        if(localRegion.getDwellStart() == null) {
                            localRegion.setDwellStart();
                        }
                        Long currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000L;
                        Long elapsed = currentTime - localRegion.getDwellStart();
                        // The comparison is strictly greater: with dwellStart 1000, a dwell of 30
                        // and a current time of 1031, the elapsed 31 triggers the dwell event,
                        // while at 1030 it still waits. The rule's dwell is compared against
                        // elapsed whole seconds.
                        if(elapsed > beaconRule.getDwell()) {
                            Logger.d(TAG, "Dwelled in region radius, current distance is " + currentDistance +
                                    " radius is " + beaconRule.getRadius());
                            localRegion.setDwelled(true);
                            didDwellBeaconRegionRadius(beaconRule, region);
                        }
                    }
                }

                // exit
                else {
                    if(localRegion.isEntered()) {
                        // An exit only follows an earlier enter. The flags are reset after the
                        // call because didExitBeaconRegionRadius reads dwelled to choose its
                        // event.
                        didExitBeaconRegionRadius(beaconRule, region);

                        // Clearing all three makes the next entry report enter again and time the
                        // dwell from scratch.
                        localRegion.setDwellStart(null);
                        localRegion.setDwelled(false);
                        localRegion.setEntered(false);
                    }

                }
            }
        }
	}

    /********************** Android ***************************/

	@Override
	public IBinder onBind(Intent intent) {
	 // The service is started only, never bound, so no binder is offered.
	 return null;
	}

    @Override
    public void onCreate() {
        Logger.d(TAG, "Created");
        // Monitoring and notifiers wait for onIBeaconServiceConnect, which the manager calls once
        // it is bound.
        iBeaconManager = IBeaconManager.getInstanceForApplication(this);
        iBeaconManager.bind(this);
        localRegions = new LocalRegions();
        // The service is passed twice: once as the owning BeaconService and once as the Context
        // for SDK data and endpoints.
        beaconClient = new BeaconClient(this, this);
        beaconRules = new BeaconRules();
    }

	@Override
	public void onDestroy() {
        Logger.d(TAG, "Destroy");
		// Stops ranging and monitoring for each monitored region before unbinding, logging any
		// region that fails and moving on.
		Collection<Region> monitoredRegions = iBeaconManager.getMonitoredRegions();
		for(Region region : monitoredRegions) {
			try {
				iBeaconManager.stopRangingBeaconsInRegion(region);
			} catch (RemoteException e) {
				Logger.e(TAG, "Could not stop ranging for beacons in region", e);
			}
			try {
				iBeaconManager.stopMonitoringBeaconsInRegion(region);
			} catch (RemoteException e) {
				Logger.e(TAG, "Could not stop monitoring for beacons in region", e);
			}
		}
		iBeaconManager.unBind(this);
		super.onDestroy();
	}

    // called by the IBeaconManager when it is ready to be used
    @Override
	public void onIBeaconServiceConnect() {

        // Notifiers are set here so callbacks from the monitoring started below reach this
        // service.
        iBeaconManager.setRangeNotifier(this);
        iBeaconManager.setMonitorNotifier(this);

        // Global discovery mode
        try {

            // Clean current monitored region
            Collection<Region> monitoredRegions = iBeaconManager.getMonitoredRegions();
            // Clears any regions already monitored so only the global region is active; a
            // RemoteException here skips the global setup entirely.
            for(Region region : monitoredRegions) {
                iBeaconManager.stopMonitoringBeaconsInRegion(region);
            }

            // Start listener to API beacons
            Region region = new Region(
                "GlobalUUID",
                uuid,
                null,
                null);

            // A null major and minor match every beacon with this UUID; entering this region
            // starts ranging, which drives the rule fetches.
            iBeaconManager.startMonitoringBeaconsInRegion(region);
            
            // notify local listeners
            Intent intent = new Intent("xStartMonitoringBeaconRegion");
            intent.putExtra("region", region);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        } catch (RemoteException e) {
            Logger.e(TAG, "Could not start monitoring for beacons", e);
        }
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.d(TAG, "onStartCommand");

        // Read on each start command; the regions built in onIBeaconServiceConnect and
        // GetRulesTask use this value.
        uuid = SdkData.getIBeaconUUID(this);
		if (uuid.equals("UUID")) {
			Logger.e(TAG, "No UUID Found");
			// Stopping here does not change the START_STICKY return below.
			stopService(new Intent(this, BeaconService.class));
		}

        // START_STICKY asks Android to recreate the service after it is killed for memory.
        return Service.START_STICKY;
    }

    /**
     * Fetches and installs the rules for one major off the main thread; setMajor and setContext
     * must be called before execute.
     */
    private class GetRulesTask extends AsyncTask<Void, Void, Void> {

        Integer major = null;
        Context context = null;

        public void setMajor(Integer major) {
            this.major = major;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... unused) {

            if(major == null) {
                Logger.e(TAG, "Major null for GetRulesTask");
                return null;
            }

            if(context == null) {
                Logger.e(TAG, "Context null for GetRulesTask");
                return null;
            }

            // get rules by major
            ArrayList<BeaconRule> nearbyRegions = beaconClient.beaconsNearbyMajor(major, 19);
            // Returning without creating holders leaves hasMajor true, so the next global ranging
            // pass retries.
            if(nearbyRegions == null) {
                // try later
                Logger.d(TAG, "Could not get nearby beacons, will retry");
                return null;
            }

            // prepare data holders
            beaconRules.createMajor(major);
            localRegions.createMajor(major);

            // store each rule and monitor a Region for it
            Iterator<BeaconRule> iterator = nearbyRegions.iterator();
            while(iterator.hasNext()){
                BeaconRule beaconRule = iterator.next();
                Integer minor = beaconRule.getMinor();

                // prepare data holders
                beaconRules.createMinor(major, minor);

                // data holders
                beaconRules.addMinor(major, minor, beaconRule);

                // region monitoring
                Region region = new Region(
                        beaconRule.getBeaconRegionId(),
                        uuid,
                        beaconRule.getMajor(),
                        beaconRule.getMinor());
                try {
                    // Each rule gets its own monitored region, named by its region id; an INSIDE
                    // state for that region later starts ranging.
                    iBeaconManager.startMonitoringBeaconsInRegion(region);
                } catch (RemoteException e) {
                    Logger.e(TAG, "Could not start monitoring beacons in region", e);
                }

                // notify local listeners
                Intent intent = new Intent("xStartMonitoringBeaconRegion");

                // to stop monitoring if needed
                intent.putExtra("region", region);

                // to get the rule
                intent.putExtra("beaconRule", beaconRule);

                // Sent with the stored context, which is this service.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            return null;
        }
    }
}
