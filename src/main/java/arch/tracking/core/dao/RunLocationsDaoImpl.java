package arch.tracking.core.dao;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import arch.tracking.TrackingCore;
import arch.tracking.core.data.WorkoutRun;
import arch.tracking.core.program.DistanceProgram;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implementation of {@link RunLocationsDao} with file storage.
 */
public class RunLocationsDaoImpl extends RunLocationsDao {

	private static final String TAG = "RunLocationsDaoImpl";
	/**
	 * Matches the write order in addLocation and the read order in reload; both must change
	 * together.
	 */
	private static final int RECORD_SIZE = 40;	// 3 Double(24 Byte), 1 Long(8 Byte), 3 Short(6 Byte), 2 Byte


	private RunLocationsCache mRunLocationCache;


	public RunLocationsDaoImpl(WorkoutRun workoutRun) {
		super(workoutRun);
		mRunLocationCache = new RunLocationsCache();
	}

	/**
	 * Adds a location record to a workout run.
	 *
	 * @param location        {@link Location}
	 * @param sportStatus     The sport status at this location
	 */
	@Override
	public void addLocation(Location location, int sportStatus) {
		// Flush cache if the size of it cannot hold the new location record.
		if (!mRunLocationCache.hasEnoughSpace(RECORD_SIZE)) {
			flushRouteCache();
		}

		mRunLocationCache.add(LocationDataUtils.doubleToByte(location.getLatitude())); 	// 1. lat - double[8] - pos:0-7
		mRunLocationCache.add(LocationDataUtils.doubleToByte(location.getLongitude())); 	// 2. lon - double[8] - pos: 8-15
		mRunLocationCache.add(LocationDataUtils.doubleToByte(location.getAltitude())); 		// 3. alt - double[8] - pos: 16-23
		mRunLocationCache.add(LocationDataUtils.longToByte(location.getTime())); 			// 4. time - long[8] - pos: 24-31
		// Float to short after capping: 1.23 m becomes 12; values above 3276.7 are stored as
		// Short.MAX_VALUE.
		mRunLocationCache.add(LocationDataUtils.shortToByte((short) Math.min(Short.MAX_VALUE,
				location.getAccuracy() * 10)));                                             // 5. accuracy - short[2] - pos: 32-33
		mRunLocationCache.add(LocationDataUtils.shortToByte((short) Math.min(Short.MAX_VALUE,
				location.getBearing() * 10)));                                              // 6. bearing - short[2] - pos: 34-35
		short speed_100x = (short) -10; // -1.0x10
		if (location.hasSpeed()) {
			// Scaled by 10 and capped, so 3.25 m/s is stored as 32; the -10 default reads back as
			// -1.0.
			speed_100x = (short) Math.min(Short.MAX_VALUE, location.getSpeed() * 10);
		}
		mRunLocationCache.add(LocationDataUtils.shortToByte(speed_100x)); 					// 7. speed_100x - short[2] - pos: 36-37
		// The satellites count is read from the location extras and is 0 when they are missing.
		int satellites = location.getExtras() != null ? location.getExtras().getInt("satellites", 0) : 0;
		mRunLocationCache.add(LocationDataUtils.intToOneByte(satellites)); 					// 8. satellites - one byte - pos: 38
		mRunLocationCache.add(LocationDataUtils.intToOneByte(sportStatus));                 // 9. sportStatus - one byte - pos: 39
	}

	@Override
	public void flushAndClose() {
		flushRouteCache();
	}

	@Override
	public void reload(float n_MinLocationAccuracy, float n_MinSpeed) {
		Context ctx = TrackingCore.getContext();

		String filePath = mWorkoutRun.getRouteFileName();
		File routeFile = ctx.getFileStreamPath(filePath);
		if (routeFile == null || !routeFile.exists()) {
			return;
		}

		int i,
				size = 0,
				locStat;
		float accuracy,
				speed;
		double n_Lat,
				n_Lon,
				n_Alt,
				n_Dis = 0;
		Location loc,
				lastLoc = null;

		// A partial trailing record is ignored by the integer division.
		size = (int) (routeFile.length() / RECORD_SIZE);
		// A single record cannot yield a distance, so the stored distance is left unchanged.
		if (size < 2) {
			return;
		}

		FileInputStream inputStream = null;
		DataInputStream in = null;
		try {
			inputStream = ctx.openFileInput(filePath);
			in = new DataInputStream(inputStream);
			for (i = 0; i < size; i++) {
				loc = new Location("gps");
				n_Lat = in.readDouble();
				n_Lon = in.readDouble();
				n_Alt = in.readDouble();
				in.skipBytes(8);    // time
				// Reads accuracy back to metres by undoing the x10 scale.
				accuracy = (float) in.readShort() / 10;
				// Skips the 2-byte bearing field.
				in.skipBytes(2);
				speed = (float) in.readShort() / 10;
				// Skips the satellites byte.
				in.skipBytes(1);
				locStat = in.readByte();

				// Records failing the accuracy or speed filter are skipped but do not break the
				// segment.
				if (accuracy <= n_MinLocationAccuracy && speed >= n_MinSpeed) {
					// Status 3 only resets the segment; that location itself is not counted.
					if (3 == locStat) {    //status 3 starts a new route segment
						lastLoc = null;
						continue;
					}
					loc.setLatitude(n_Lat);
					loc.setLongitude(n_Lon);
					loc.setAltitude(n_Alt);
					// Distance is summed from the previous kept location; the first point of a
					// segment has lastLoc null.
					n_Dis += DistanceProgram.computeDistance(lastLoc, loc);
					lastLoc = loc;
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "IOException", e);
		} finally {
			safeClose(in);
			safeClose(inputStream);
		}

		// Any distance summed before an IOException is still saved.
		mWorkoutRun.setDistanceMeters(n_Dis);

	}

	private void flushRouteCache() {
		if (mRunLocationCache == null || mRunLocationCache.size() == 0) {
			return;
		}

		routeFileAppend(mWorkoutRun.getRouteFileName(), mRunLocationCache);
		// Also clears the cache when the append failed, so those bytes are dropped.
		mRunLocationCache.clear();
	}

	/**
	 * Append a location bytes data to file.
	 *
	 * @param strFName    File Name
	 * @param locCache    Location Cache
	 */
	private void routeFileAppend(String strFName, RunLocationsCache locCache) {
		Context ctx = TrackingCore.getContext();

		FileOutputStream outputStream = null;
		DataOutputStream out = null;
		try {
			// MODE_APPEND adds records after those already in the route file.
			outputStream = ctx.openFileOutput(strFName, Context.MODE_APPEND);
			out = new DataOutputStream(outputStream);
			out.write(locCache.toByteArray());	// Get bytes data of cache
			locCache.clear();					// Clear cache
			out.flush();						// Flush stream, clear buffered
		} catch (IOException e) {
			Log.e(TAG, "IOException", e);
		} finally {
			safeClose(out);
			safeClose(outputStream);
		}
	}

	private void safeClose(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.e(TAG, "IOException", e);
			}
		}
	}
}
