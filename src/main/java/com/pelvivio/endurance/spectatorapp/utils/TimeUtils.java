/*
 * Converts "hh:mm:ss" strings to second counts and back, and sums a list of them. totalPace parses
 * each entry with paceToSeconds, which reads every field through toInt, then formats the sum with
 * secondsToPace.
 */
package com.pelvivio.endurance.spectatorapp.utils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    public static long paceToSeconds(String pace){
        if(StringUtils.isEmpty(pace)){
            return 0;
        }
        String[] paces = pace.split(":");
        // Fewer than three fields, such as "05:30", yields 0 rather than being read as minutes and
        // seconds.
        if(paces.length < 3){
            return 0;
        }
        int hours = toInt(paces[0]);
        int minutes = toInt(paces[1]);
        int seconds = toInt(paces[2]);
        return TimeUnit.HOURS.toSeconds(hours) +
                TimeUnit.MINUTES.toSeconds(minutes) + seconds;

    }

    public static int toInt(String num){
        int result = 0;
        // A field that fails these checks counts as 0 instead of throwing.
        if(!StringUtils.isEmpty(num) && StringUtils.isDigitsOnly(num)){
            result = Integer.valueOf(num);
        }
        return result;
    }

    public static String secondsToPace(long seconds){
        // Hours wrap at 100 to fit two digits: 363600 seconds gives 101 hours, so the hour field
        // holds 1.
        long hours = TimeUnit.SECONDS.toHours(seconds) % 100;
        long minutes = TimeUnit.SECONDS.toMinutes(seconds) % 60;
        long second = seconds % 60;
        return String.format("%s:%s:%s", StringUtils.zeroPadding(hours,2),
                StringUtils.zeroPadding(minutes, 2),
                StringUtils.zeroPadding(second, 2));
    }

    public static String totalPace(List<String> times){
        // Null or empty input returns null, not a zero time.
        if(times == null || times.isEmpty()){
            return null;
        }
        long totalSeconds = 0;
        for(String time : times){
            totalSeconds += paceToSeconds(time);
        }
        return secondsToPace(totalSeconds);
    }
}
