/*
 * Announces progress at each whole kilometre or mile during a workout run, choosing the unit from
 * the locale through UnitConversion. createInstance splits the goal distance into cumulative
 * segment boundaries, ending in a shorter last segment at the goal when the goal is not a whole
 * multiple of the unit. Each onRunUpdating call moves a segment index past at most one boundary
 * the run has crossed and records that segment's distance and duration. It then vibrates and
 * speaks either a progress sentence with pace and remaining distance or, at the last segment or
 * the goal, a completion sentence. All segment state lives in the instance, so one instance
 * follows one run.
 */
package tile.virtualrun.program;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import arch.component.logger.MobileLog;
import arch.tracking.core.audio.AudioPlayerContext;
import arch.tracking.core.data.WorkoutRun;
import arch.tracking.core.program.RunProgram;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;

import tile.virtualrun.R;
import tile.virtualrun.pojo.UnitConversion;

public class RunSegmentProgram implements RunProgram,Serializable{
    /**
     * Cumulative boundary in meters for each segment, e.g. 1000, 2000, 2500 for a metric 2500 m
     * goal.
     */
    private double[] mSegmentMetersArray;
    /**
     * Meters covered inside each segment: the distance at its crossing minus the distance at the
     * previous crossing.
     */
    private double[] mSegmentActualMetersArray;
    private double mTotalSegmentDistance;
    /**
     * Per-segment duration and the run duration at the last crossing, in the units onRunUpdating
     * receives; the pace formatting divides by 1000, so it treats them as milliseconds.
     */
    private long[] mSegmentDuration;
    private long mTotalSegmentDuration;

    /**
     * Index of the next boundary not yet crossed; it only moves forward.
     */
    private int mSegmentIndex;
    private double mGoalDistance;
    private UnitConversion mUnitConversion;

    public static RunSegmentProgram createInstance(double goalDistance){

        UnitConversion unitConversion=new UnitConversion();
        double onePoint=unitConversion.getOneKmOrMile();
        RunSegmentProgram program=null;
        // A goal at or below one unit gets a single segment ending at the goal, e.g. 800 m gives
        // [800] and exactly 1000 m gives [1000].
        if(goalDistance>onePoint){
            int segmentCount=(int)(goalDistance/onePoint);

            //check whether goalDistance goes beyond a whole multiple of oneKmOrMile
            boolean needAdibNewStation=isLargerDouble(goalDistance,segmentCount*onePoint);
            if(needAdibNewStation){
                segmentCount++;
            }
            StringBuilder builder=new StringBuilder();
            program=new RunSegmentProgram(goalDistance,segmentCount,unitConversion);
            // When a partial segment exists, whole boundaries fill every slot but the last, which
            // receives the goal itself.
            int calculateSegmentCount=needAdibNewStation?(segmentCount-1):segmentCount;

            for(int i=0;i<calculateSegmentCount;i++){

                double segmentDis=(i+1)*onePoint;
                program.addSegmentDistance(segmentDis,i);

                builder.append(segmentDis);
                builder.append(" meters ");
                builder.append(i);
                builder.append(" seg ");
                builder.append("\n");
            }
            if(needAdibNewStation){
                program.addSegmentDistance(goalDistance,segmentCount-1);
                builder.append(goalDistance);
                builder.append(" meters ");
                builder.append(segmentCount-1);
                builder.append(" seg ");
                builder.append("\n");

            }

            String segmentsContent=builder.toString();
            // The builder only feeds this verbose log of the boundaries.
            Log.v(TAG,"Segments: "+segmentsContent);

        }else {
            program=new RunSegmentProgram(goalDistance,1,unitConversion);
            program.addSegmentDistance(goalDistance,0);
        }

        return program;
    }

    private static boolean isLargerDouble(double d1,double d2){
        // new BigDecimal(double) keeps the exact binary value, so the comparison has no rounding;
        // it is true only when d1 is strictly greater.
        return new BigDecimal(d1).compareTo(new BigDecimal(d2))>0;
    }

    private RunSegmentProgram(double goalDistance,int segmentCount,UnitConversion conversion){
        mUnitConversion=conversion;
        mGoalDistance=goalDistance;
        mSegmentMetersArray=new double[segmentCount];
        mSegmentActualMetersArray=new double[segmentCount];
        mTotalSegmentDistance=0;

        mSegmentDuration=new long[segmentCount];
        mTotalSegmentDuration=0;

        mSegmentIndex=0;
    }

    void addSegmentDistance(double segmentDis,int segIndex){
        // Only an index past the end is caught here; a negative index throws from the array store.
        if(segIndex>=mSegmentMetersArray.length){
            throw new RuntimeException("ArrayIndexOutOfBounds");
        }
        mSegmentMetersArray[segIndex]=segmentDis;
    }
    private static final String TAG="RunSegmentProgram";
    @Override
    public void onRunStart(AudioPlayerContext context) {
    }

    @Override
    public void onRunUpdating(long duration, WorkoutRun run, AudioPlayerContext context) {
        double meters=run.getDistanceMeters();
        int segIndex=mSegmentIndex;
        // Boundaries increase, so the first one not yet reached rules out all later ones. At most
        // one segment closes per call; a jump over two boundaries closes the second on the next
        // update. Example: at index 0 with 1005 m after 300000 ms, segment 0 records 1005 m and
        // 300000, and the index becomes 1.
        for(int i=segIndex;i<mSegmentMetersArray.length;i++){
            if(meters<mSegmentMetersArray[i]){
                continue;
            }
            mSegmentActualMetersArray[i]=meters-mTotalSegmentDistance;
            mTotalSegmentDistance=run.getDistanceMeters();

            mSegmentDuration[i]=duration-mTotalSegmentDuration;
            mTotalSegmentDuration=duration;
            doAlarm(context,run,i,meters);
            mSegmentIndex=(i+1);
            break;
        }
    }

    /**
     * Both vibrate calls take this value as milliseconds.
     */
    private static final long VIBRATE_TIME_SECONDS=500;
    private void doAlarm(AudioPlayerContext context, WorkoutRun run, int segIndex, double metersNow){


        Context androidContext=context.getContext();
        if(androidContext==null){
            return;
        }

        final Vibrator vibrator = (Vibrator) androidContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // API 26 and up uses VibrationEffect; older versions use the plain duration overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_TIME_SECONDS, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(VIBRATE_TIME_SECONDS);
            }
        }
        // With three boundaries, closing index 2 or reaching the goal distance picks the
        // completion sentence.
        boolean reachEnd=segIndex>=mSegmentMetersArray.length-1||metersNow>=mGoalDistance;
        if(!reachEnd){
            long duration=mSegmentDuration[segIndex];
            double meters=mSegmentActualMetersArray[segIndex];
            double stillNeedMeters=mGoalDistance - metersNow;
            if(stillNeedMeters<=0){
                stillNeedMeters=0;
            }
            UnitConversion conversion=mUnitConversion;
            // One whole unit, distance so far, and remaining distance with the plural suffix
            // turned off. Pace comes from this segment alone: 300000 ms over 1005 m metric gives
            // 1000*300/1005 ≈ 298.5 s, spoken as 4 min 58 s.
            String oneDistance=conversion.getMileOrKmDistance(androidContext,conversion.getOneKmOrMile(),"tts_distance_int");
            String completeDistance=conversion.getMileOrKmDistance(androidContext,metersNow,"tts_distance");
            String nextDistance=conversion.getMileOrKmDistance(androidContext,stillNeedMeters,"tts_distance_fractional",true);
            String pace=conversion.getMileOrKmPace(androidContext,duration,meters,"tts_pace");
            String sentence=androidContext.getString(R.string.vr_tts_run_segment,completeDistance,oneDistance,pace,nextDistance);
            MobileLog.logEvent(RunSegmentProgram.class,"InRunAlarm",sentence);
            context.play(sentence);
        }else {
            // Completion pace uses the whole run's duration and distance, while the spoken
            // duration is the run duration at the last crossing.
            String pace=mUnitConversion.getMileOrKmPace(androidContext,run.getDuration(),run.getDistanceMeters(),"tts_pace");
            String duration=UnitConversion.getDurationMinutesSeconds(androidContext,mTotalSegmentDuration,R.string.vr_tts_duration);
            String sentence=androidContext.getString(R.string.vr_tts_run_complete,duration,pace);
            MobileLog.logEvent(RunSegmentProgram.class,"InRunAlarm",sentence);
            context.play(sentence);
        }

    }

    //test sentences

    private static void testAlarmSentences(Context context,UnitConversion conversion
            ,double duration, double goalDistance,double meters){
        // Builds the same two kinds of sentence with fixed durations (1000 for the completion
        // duration, 2000 for the progress pace) and only logs them.
        boolean reachEnd=meters>=goalDistance;
        if(reachEnd){
            String pace=conversion.getMileOrKmPace(context,duration,meters,"tts_pace");
            String duration_unit=UnitConversion.getDurationMinutesSeconds(context,1000,R.string.vr_tts_duration);
            String sentence=context.getString(R.string.vr_tts_run_complete,duration_unit,pace);
            Log.v(TAG,sentence);
        }else {
            double stillNeedMeters=goalDistance - meters;
            if(stillNeedMeters<=0){
                stillNeedMeters=0;
            }

            double oneMile = conversion.getOneKmOrMile();
           String  oneDistance=conversion.getMileOrKmDistance(context,oneMile ,"tts_distance_int");
            String completeDistance=conversion.getMileOrKmDistance(context,meters,"tts_distance");
            String nextDistance=conversion.getMileOrKmDistance(context,stillNeedMeters,"tts_distance_fractional",true);
            String pace=conversion.getMileOrKmPace(context,2000,meters,"tts_pace");
            String sentence=context.getString(R.string.vr_tts_run_segment,completeDistance,oneDistance,pace,nextDistance);
            Log.v(TAG,sentence);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RunSegmentProgram that = (RunSegmentProgram) o;

        // Equality uses goal, boundaries, per-segment durations and total duration; the actual
        // segment meters, index and unit are left out, and hashCode uses the same four fields so
        // the two stay consistent.
        if (Double.compare(that.mGoalDistance, mGoalDistance) != 0) return false;
        if (mTotalSegmentDuration != that.mTotalSegmentDuration) return false;
        if (!Arrays.equals(mSegmentMetersArray, that.mSegmentMetersArray))
            return false;
        return Arrays.equals(mSegmentDuration, that.mSegmentDuration);

    }

    @Override
    public int hashCode() {
        long temp;
        int result;
        temp = Double.doubleToLongBits(mGoalDistance);
        result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + Arrays.hashCode(mSegmentMetersArray);
        result = 31 * result +  Arrays.hashCode(mSegmentDuration);
        result = 31 * result + (int) (mTotalSegmentDuration ^ (mTotalSegmentDuration >>> 32));
        return result;
    }
}
