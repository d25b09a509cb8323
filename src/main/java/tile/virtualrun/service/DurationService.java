/*
 * Converts a millisecond count into an ISO 8601 style duration string. It takes whole days, hours,
 * minutes and seconds off the total in that order, then joins the day part from getDurationDays
 * with the time part from getDurationTime.
 */
package tile.virtualrun.service;

public class DurationService {

	private static final int ONE_SECOND = 1000;
	private static final int ONE_MINUTE = ONE_SECOND * 60;
	private static final int ONE_HOUR = ONE_MINUTE * 60;
	private static final int ONE_DAY = ONE_HOUR * 24;

	/**
	 * Formats a duration in milliseconds as an ISO 8601 style duration, e.g. "P1DT2H3M4S".
	 */
	public static String formatDuration(long durationMillis)
	{
		// Example: 93784000 ms gives 1 day (86400000), which leaves 7384000; that gives 2 hours
		// (7200000), which leaves 184000; that gives 3 minutes (180000), which leaves 4000, or 4
		// seconds, so the result is "P1DT2H3M4S".
		int remainingDuration = (int)durationMillis;
		int numberOfDays = remainingDuration / ONE_DAY;
		remainingDuration -= numberOfDays * ONE_DAY;
		int numberOfHours = remainingDuration / ONE_HOUR;
		remainingDuration -= numberOfHours * ONE_HOUR;
		int numberOfMinutes = remainingDuration % ONE_HOUR / ONE_MINUTE;
		remainingDuration -= numberOfMinutes * ONE_MINUTE;
		int numberOfSeconds = (remainingDuration % ONE_MINUTE) / ONE_SECOND;
		return getDurationDays(numberOfDays) + getDurationTime(numberOfHours, numberOfMinutes, numberOfSeconds);
	}

	private static String getDurationDays(int numberOfDays) {
		// The "P" prefix is always present, so a zero duration formats as just "P".
		return numberOfDays > 0 ? "P" + numberOfDays + "D" : "P";
	}

	private static String getDurationTime(int numberOfHours, int numberOfMinutes, int numberOfSeconds)
	{
		// A time part is emitted only when at least one unit is nonzero, and zero units inside it
		// are omitted, so 3 minutes alone gives "T3M".
		if (numberOfHours == 0 && numberOfMinutes == 0 && numberOfSeconds == 0)
		{
			return "";
		}
		String time = "T";
		if (numberOfHours > 0) {
			time = "T" + numberOfHours + "H";
		}
		if (numberOfMinutes > 0) {
			time += numberOfMinutes + "M";
		}
		if (numberOfSeconds > 0) {
			time += numberOfSeconds + "S";
		}
		return time;
	}
}
