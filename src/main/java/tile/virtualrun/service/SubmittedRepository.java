/*
 * Sends race results through the submit service obtained from VirtualRunTile. It then records a
 * per-race submitted flag in the default SharedPreferences under a key built from workout or race
 * fields, the user id and the participant id. Each setSubmitted overload first drops the previous
 * service reference through cancel and fetches a fresh one. The loadSubmitted overloads read the
 * flags back, and a missing flag counts as not submitted.
 */
package tile.virtualrun.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import pelvirel.app.event.EventConfig;

import arch.component.logger.MobileLog;
import arch.tracking.core.data.Workout;
import arch.tracking.core.data.WorkoutRun;

import java.util.ArrayList;
import java.util.List;

import tile.virtualrun.FlurryAnalytics;
import tile.virtualrun.R;
import tile.virtualrun.VirtualRunConfig;
import tile.virtualrun.VirtualRunTile;
import tile.virtualrun.pojo.Race;

public class SubmittedRepository {

	private static final Class<SubmittedRepository> TAG = SubmittedRepository.class;

	private static final int VERSION = 2;

	/**
	 * Holds the service used by the latest setSubmitted call; cancel only clears this reference
	 * and calls nothing on the service.
	 */
	private ISubmitService mSubmitService;

	public void cancel() {
		if (mSubmitService != null)
		{
			mSubmitService = null;
		}
	}

	/**
	 * If no service is available this returns without ever invoking the callback, while an empty
	 * list reports a localized error instead.
	 */
	public void setSubmitted(final Context context, final List<Race> races, final String userId, final ISubmitService.Callback callback) {
		FlurryAnalytics.logSubmitResultsBehavior("start submit results...");
		cancel();
		mSubmitService = VirtualRunTile.getSubmitService();
		if (mSubmitService == null)
		{
			return;
		}
		if (races.isEmpty())
		{
			String error = context.getString(R.string.vr_run_results_submit_error_null_race);
			FlurryAnalytics.logSubmitResultsBehavior(error);
			callback.onCallbackError(error);
			return;
		}
		long eventId = EventConfig.getDefaultConfig().getEventId();
		List<RaceResults> raceResultsList = new ArrayList<RaceResults>();
		// Races without a run or already flagged as submitted are left out, so the list sent may
		// be empty even when races is not.
		for (Race race : races) {
			WorkoutRun run = race.getRun();
			if (run == null || race.isSubmitted())
			{
				continue;
			}
			raceResultsList.add(parseRaceResults(race, run));
		}
		mSubmitService.submitResults(eventId, raceResultsList, new ISubmitService.Callback() {
			@Override
			public void onCallback(boolean success) {
				// Every race with a run is marked, but a false result leaves races already
				// submitted (not sent) with their saved flag.
				for (Race race : races) {
					if (race.getRun() == null || (!success && race.isSubmitted()))
					{
						continue;
					}
					// The key comes from race fields, so it matches what loadSubmitted(Context,
					// Race, String) reads, not the workout-based overload.
					String key = getSubmittedKey(race, userId);
					MobileLog.d(TAG, "set submitted callback with: " + key + " success? " + success);
					save(context, key, success);
					// The in-memory race is updated with the same flag that was written to
					// preferences, so both agree after the callback.
					race.setSubmitted(success);
				}
				FlurryAnalytics.logSubmitResultsBehavior("success: " + success);
				callback.onCallback(success);
			}

			@Override
			public void onCallbackError(String error) {
				FlurryAnalytics.logSubmitResultsBehavior("error: " + error);
				callback.onCallbackError(error);
			}
		});
	}

	public void updateLocalResultsToVersion1() {
		List<Race> races = VirtualRunConfig.getDefault().loadRaceList();
		long eventID = EventConfig.getDefaultConfig().getEventId();
		for (Race race : races) {
		}
	}

	/**
	 * Writes false under the workout-based key, which loadSubmitted(Context, Workout, String,
	 * String) reads back.
	 */
	public void setUnSubmitted(Context context, WorkoutRun run) {
		String key = getSubmittedKey(run.getWorkout(), run.getUserId(), run.getParticipantId());
		save(context, key, false);
	}

	/**
	 * Unlike the list overload, a missing service means nothing happens and no callback runs. The
	 * flag is stored under the workout-based key rather than the race-based one.
	 */
	public void setSubmitted(final Context context, final WorkoutRun run, final Race race, final ISubmitService.Callback callback) {
		FlurryAnalytics.logSubmitResultsBehavior("start submit results...");
		cancel();
		mSubmitService = VirtualRunTile.getSubmitService();
		if (mSubmitService != null) {
			final Workout workout = run.getWorkout();
			final String userId = run.getUserId();
			long eventId = EventConfig.getDefaultConfig().getEventId();
			RaceResults raceResults = parseRaceResults(race, run);
			List<RaceResults> raceResultsList = new ArrayList<RaceResults>();
			raceResultsList.add(raceResults);
			mSubmitService.submitResults(eventId, raceResultsList, new ISubmitService.Callback() {
				@Override
				public void onCallback(boolean success) {
					String key = getSubmittedKey(workout, userId, race.getParticipantId());
					MobileLog.d(TAG, "set submitted callback with: " + key + " success? " + success);
					save(context, key, success);
					FlurryAnalytics.logSubmitResultsBehavior("success: " + success);
					callback.onCallback(success);
				}

				@Override
				public void onCallbackError(String error) {
					FlurryAnalytics.logSubmitResultsBehavior("error: " + error);
					callback.onCallbackError(error);
				}
			});
		}
	}

	/**
	 * Speed is in km/h: for example, 10000 m over 3000000 ms is 10 km / 0.8333 h = 12 km/h, and
	 * the duration is 3000 s. A zero duration yields Infinity, or NaN when the distance is also
	 * zero, since this is double division.
	 */
	private static RaceResults parseRaceResults(Race race, WorkoutRun run) {
		String participantId = race.getParticipantId();
		long durationMillis = run.getDuration();
		double distanceMeters = run.getDistanceMeters();
		double avgSpeed = distanceMeters / 1000d / (durationMillis / 3600000d);
		return new RaceResults(avgSpeed, durationMillis / 1000, participantId);
	}

	public static boolean loadSubmitted(Context context, Workout workout, String runUserId, String participantId) {
		return getBoolean(context, getSubmittedKey(workout, runUserId, participantId));
	}

	public static boolean loadSubmitted(Context context, Race race, String runUserId) {
		return getBoolean(context, getSubmittedKey(race, runUserId));
	}

	private static String getSubmittedKey(Workout workout, String runUserId, String participantId) {
		String workoutId = workout.getId();
		String workoutName = workout.getName();
		int workoutType = workout.getType();
		double workoutGoalValue = workout.getGoalValue();
		return getSubmittedKey(workoutId, workoutName, workoutType, workoutGoalValue, runUserId, participantId);
	}
	/**
	 * The race variant fills the workout slots with the event id, the category, a fixed type of 2
	 * and the race distance as the goal value.
	 */
	private static String getSubmittedKey(Race race, String runUserId) {
		String raceEventId = String.valueOf(race.getEventId());
		String raceCategory = race.getCategory();
		int raceType = 2;
		double workoutGoalValue = race.getDistance();
		return getSubmittedKey(raceEventId, raceCategory, raceType, workoutGoalValue, runUserId, race.getParticipantId());
	}

	/**
	 * Example: "w1", "5K", 1, 5000.0, "u9" and "p3" give "w1-5K-1-5000.0-u9_p3". A null or empty
	 * participant id drops the "_" suffix. The double is written in Java's default form, so a goal
	 * of 5000 appears as "5000.0".
	 */
	private static String getSubmittedKey(String workoutId, String workoutName, int workoutType, double workoutGoalValue, String runUserId, String participantId) {
		String key = workoutId + "-" + workoutName + "-" + workoutType +"-"+ workoutGoalValue + "-" + runUserId;
		if (!TextUtils.isEmpty(participantId))
		{
			key += "_" + participantId;
		}
		return key;
	}

	/**
	 * apply commits asynchronously to disk, but the in-memory preferences see the new value
	 * immediately for later reads.
	 */
	private static void save(Context context, String key, boolean value) {
		createSharedPreferences(context)
				.edit()
				.putBoolean(key, value)
				.apply();
	}

	private static boolean getBoolean(Context context, String key) {
		// A key never written reads as false, meaning not submitted.
		return createSharedPreferences(context).getBoolean(key, false);
	}

	private static SharedPreferences createSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
