/*
 * Stores one attempt at a workout as a Realm object: distance, duration in milliseconds, pace,
 * calories, body measures, status, and a snapshot of the workout's id, name, type, goal and
 * description. The Workout link and the instant pace live only in memory. A run read back from
 * storage therefore needs setWorkout before start, hasRunFinished or onRunUpdating. Every public
 * getter and setter goes through the realmGet$ and realmSet$ accessors. The first start stamps the
 * date, and that also fixes the date text and the route file name.
 */
package arch.tracking.core.data;

import androidx.annotation.Nullable;

import arch.tracking.core.audio.AudioPlayerContext;
import arch.tracking.core.dao.RunLocationsDaoImpl;

import io.realm.RealmModel;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.annotations.Required;
import io.realm.arch_tracking_core_data_WorkoutRunRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RealmClass
public class WorkoutRun implements RealmModel, arch_tracking_core_data_WorkoutRunRealmProxyInterface {
    /**
     * Not stored, so it is null on a run read back from Realm until setWorkout is called. The
     * finish test and the progress callbacks dereference it.
     */
    @Ignore
    private Workout mWorkout;

    /**
     * Boxed, so it stays null until setId assigns it.
     */
    @PrimaryKey
    @RealmField(name = "id")
    private Integer mId;

    @Index
    @RealmField(name = "user_id")
    private String mUserId;

    @Index
    @RealmField(name = "participant_id")
    private String mParticipantId;

    @RealmField(name = "distance_meters")
    private double mDistanceMeters;

    /**
     * Elapsed time in milliseconds, which TimeWorkout compares with its goal seconds times 1000.
     */
    @RealmField(name = "elapsed_time")
    private long mDuration;

    /**
     * Per the column names, body weight is in grams and body height in centimeters.
     */
    @RealmField(name = "body_weight_metric_gram")
    private int mBodyWeight;

    @RealmField(name = "body_height_metric_cm")
    private int mBodyHeight;

    @RealmField(name = "calories")
    private int mCalories;

    @RealmField(name = "avg_pace_metric")
    private double mAvgPace;

    /**
     * Not stored; it exists only on the current in-memory object.
     */
    @Ignore
    private double mInstantPace;

    @RealmField(name = "status")
    private int mRunStatus;

    @Index
    @RealmField(name = "workout_id")
    private String mWorkoutId;

    @Index
    @RealmField(name = "workout_name")
    private String mWorkoutName;

    @RealmField(name = "workout_description")
    private String mWorkoutDescription;

    @RealmField(name = "workout_type")
    private int mWorkoutType;

    /**
     * Copied from Workout.getGoalValue, so it holds meters, seconds or -1, depending on
     * workout_type.
     */
    @RealmField(name = "workout_goal")
    private double mWorkoutGoal;

    /**
     * Marked required, so both must be non-null when stored; setDate fills them together.
     */
    @Required
    @RealmField(name = "date")
    private Date mDate;

    @Required
    @RealmField(name = "dateText")
    private String mDateText;

    /**
     * Derived from the date by generateRouteFileName, and not changed afterwards by this class.
     */
    @RealmField(name = "route_file")
    private String mRouteFileName;

    /**
     * These two thresholds are passed to the location DAO by reloadRunningInfo.
     */
    public static final float DEFAULT_ACCURACY_THRESHOLD = 35f;
    public static final float DEFAULT_SPEED_THRESHOLD = 0f;

    public static String buildWorkoutName(Workout workout) {
        // For id Event_1 and name 1 Kilometers this yields "workout_Event_1_1 Kilometers". The US
        // locale keeps the formatting the same on every device.
        return String.format(Locale.US, "workout_%s_%s", workout.getId(), workout.getName());
    }

    /**
     * No-argument constructor for Realm. When the instance is a Realm proxy, it first injects the
     * object context.
     */
    public WorkoutRun() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public WorkoutRun(Workout workout) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The workout must be non-null. Its fields are copied right away, so the stored run keeps
        // them even though the Workout link itself is not stored.
        setWorkout(workout);
    }

    public void setWorkout(Workout workout) {
        mWorkout = workout;
        setWorkoutName(workout.getName());
        setWorkoutId(workout.getId());
        setWorkoutType(workout.getType());
        setWorkoutGoal(workout.getGoalValue());
        setWorkoutDescription(workout.getDescription());
    }

    public Workout getWorkout() {
        return mWorkout;
    }

    public double getDistanceMeters() {
        return realmGet$mDistanceMeters();
    }

    public void setDistanceMeters(double distance) {
        realmSet$mDistanceMeters(distance);
    }

    public long getDuration() {
        return realmGet$mDuration();
    }

    public void setDuration(long ms) {
        realmSet$mDuration(ms);
    }

    @RunStatus
    public int getRunStatus() {
        return realmGet$mRunStatus();
    }

    public Date getDate() {
        return realmGet$mDate();
    }

    public void setDate(Date date) {
        // Only the first date takes effect. Later calls leave the date, date text and route file
        // name untouched.
        if (null == realmGet$mDate()) {
            realmSet$mDate(date);
            // The text form follows the device locale and includes the time zone. The route file
            // name uses a fixed US format instead.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.getDefault());
            realmSet$mDateText(sdf.format(date));
            generateRouteFileName();
        }
    }

    public Integer getId() {
        return realmGet$mId();
    }

    public void setId(int id) {
        realmSet$mId(id);
    }

    public String getDateText() {
        return realmGet$mDateText();
    }

    public void start(AudioPlayerContext context) {
        // Stamps the date only on the first start, so starting again keeps the original date and
        // route file.
        if (null == realmGet$mDate()) {
            setDate(new Date());
        }

        // Sets RUNNING and then forwards the start to the workout's run program, if there is one.
        setRunStatus(RunStatus.RUNNING);
        mWorkout.onRunStart(context);
    }

    /**
     * pause, resume and stop only set the status, without checking the current one, and they leave
     * duration and distance alone.
     */
    public void pause() {
        setRunStatus(RunStatus.PAUSED);
    }

    public void resume() {
        setRunStatus(RunStatus.RUNNING);
    }

    public void stop() {
        setRunStatus(RunStatus.STOPPED);
    }

    public void setRunStatus(@RunStatus int status) {
        realmSet$mRunStatus(status);
    }

    public boolean hasRunFinished() {
        // Delegates to the workout type: a distance goal, a time goal, or never for a free run.
        return mWorkout.hasRunFinished(this);
    }

    public void onRunUpdating(long elapsedMillis, AudioPlayerContext context) {
        // Passes elapsedMillis and this run on to the workout's run program.
        mWorkout.onRunUpdating(elapsedMillis, this, context);
    }

    @Nullable
    public String getRouteFileName() {
        return realmGet$mRouteFileName();
    }

    public double getInstantPace() {
        return mInstantPace;
    }

    public void setInstantPace(double instantPace) {
        mInstantPace = instantPace;
    }

    public double getAvgPace() {
        return realmGet$mAvgPace();
    }

    public void setAvgPace(double avgPace) {
        realmSet$mAvgPace(avgPace);
    }

    public int getCalories() {
        return realmGet$mCalories();
    }

    public void setCalories(int calories) {
        realmSet$mCalories(calories);
    }

    public int getBodyWeight() {
        return realmGet$mBodyWeight();
    }

    public void setBodyWeight(int bodyWeight) {
        realmSet$mBodyWeight(bodyWeight);
    }

    public int getBodyHeight() {
        return realmGet$mBodyHeight();
    }

    public void setBodyHeight(int bodyHeight) {
        realmSet$mBodyHeight(bodyHeight);
    }

    @Nullable
    public String getWorkoutId() {
        return realmGet$mWorkoutId();
    }

    public void setWorkoutId(@Nullable String workoutId) {
        realmSet$mWorkoutId(workoutId);
    }

    @Nullable
    public String getWorkoutName() {
        return realmGet$mWorkoutName();
    }

    public void setWorkoutName(@Nullable String workoutName) {
        realmSet$mWorkoutName(workoutName);
    }

    @Nullable
    public String getWorkoutDescription() {
        return realmGet$mWorkoutDescription();
    }

    public void setWorkoutDescription(@Nullable String workoutDescription) {
        realmSet$mWorkoutDescription(workoutDescription);
    }

    public int getWorkoutType() {
        return realmGet$mWorkoutType();
    }

    public void setWorkoutType(int workoutType) {
        realmSet$mWorkoutType(workoutType);
    }

    public double getWorkoutGoal() {
        return realmGet$mWorkoutGoal();
    }

    public void setWorkoutGoal(double workoutGoal) {
        realmSet$mWorkoutGoal(workoutGoal);
    }

    public String getUserId() {
        return realmGet$mUserId();
    }

    public void setUserId(String userId) {
        realmSet$mUserId(userId);
    }

    public String getParticipantId() {
        return realmGet$mParticipantId();
    }

    public void setParticipantId(String participantId) {
        realmSet$mParticipantId(participantId);
    }

    private void generateRouteFileName() {
        // Runs once: it is skipped when a name already exists or no date is set.
        if (null == realmGet$mRouteFileName() && null != realmGet$mDate()) {
            // 24-hour clock so that morning and afternoon runs get distinct files
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            // Names have one-second resolution; a start at 14:05:09 gives a name ending in
            // 140509.dat.
            String timestamp = sdf.format(getDate());
            realmSet$mRouteFileName(String.format(Locale.US, "route_%s.dat", timestamp));
        }
    }

    public void reloadRunningInfo() {
        // Builds a location DAO for this run and reloads it with an accuracy threshold of 35 and a
        // speed threshold of 0.
        new RunLocationsDaoImpl(this).reload(DEFAULT_ACCURACY_THRESHOLD, DEFAULT_SPEED_THRESHOLD);
    }

    /**
     * The public getters and setters reach the fields only through these realmGet$ and realmSet$
     * methods. On a plain object, the methods read and write the fields directly.
     */
    @Override
    public double realmGet$mAvgPace() {
        return mAvgPace;
    }

    @Override
    public int realmGet$mBodyHeight() {
        return mBodyHeight;
    }

    @Override
    public int realmGet$mBodyWeight() {
        return mBodyWeight;
    }

    @Override
    public int realmGet$mCalories() {
        return mCalories;
    }

    @Override
    public Date realmGet$mDate() {
        return mDate;
    }

    @Override
    public String realmGet$mDateText() {
        return mDateText;
    }

    @Override
    public double realmGet$mDistanceMeters() {
        return mDistanceMeters;
    }

    @Override
    public long realmGet$mDuration() {
        return mDuration;
    }

    @Override
    public Integer realmGet$mId() {
        return mId;
    }

    @Override
    public String realmGet$mParticipantId() {
        return mParticipantId;
    }

    @Override
    public String realmGet$mRouteFileName() {
        return mRouteFileName;
    }

    @Override
    public int realmGet$mRunStatus() {
        return mRunStatus;
    }

    @Override
    public String realmGet$mUserId() {
        return mUserId;
    }

    @Override
    public String realmGet$mWorkoutDescription() {
        return mWorkoutDescription;
    }

    @Override
    public double realmGet$mWorkoutGoal() {
        return mWorkoutGoal;
    }

    @Override
    public String realmGet$mWorkoutId() {
        return mWorkoutId;
    }

    @Override
    public String realmGet$mWorkoutName() {
        return mWorkoutName;
    }

    @Override
    public int realmGet$mWorkoutType() {
        return mWorkoutType;
    }

    @Override
    public void realmSet$mAvgPace(double avgPace) {
        mAvgPace = avgPace;
    }

    @Override
    public void realmSet$mBodyHeight(int bodyHeight) {
        mBodyHeight = bodyHeight;
    }

    @Override
    public void realmSet$mBodyWeight(int bodyWeight) {
        mBodyWeight = bodyWeight;
    }

    @Override
    public void realmSet$mCalories(int calories) {
        mCalories = calories;
    }

    @Override
    public void realmSet$mDate(Date date) {
        mDate = date;
    }

    @Override
    public void realmSet$mDateText(String dateText) {
        mDateText = dateText;
    }

    @Override
    public void realmSet$mDistanceMeters(double distanceMeters) {
        mDistanceMeters = distanceMeters;
    }

    @Override
    public void realmSet$mDuration(long duration) {
        mDuration = duration;
    }

    @Override
    public void realmSet$mId(Integer id) {
        mId = id;
    }

    @Override
    public void realmSet$mParticipantId(String participantId) {
        mParticipantId = participantId;
    }

    @Override
    public void realmSet$mRouteFileName(String routeFileName) {
        mRouteFileName = routeFileName;
    }

    @Override
    public void realmSet$mRunStatus(int runStatus) {
        mRunStatus = runStatus;
    }

    @Override
    public void realmSet$mUserId(String userId) {
        mUserId = userId;
    }

    @Override
    public void realmSet$mWorkoutDescription(String workoutDescription) {
        mWorkoutDescription = workoutDescription;
    }

    @Override
    public void realmSet$mWorkoutGoal(double workoutGoal) {
        mWorkoutGoal = workoutGoal;
    }

    @Override
    public void realmSet$mWorkoutId(String workoutId) {
        mWorkoutId = workoutId;
    }

    @Override
    public void realmSet$mWorkoutName(String workoutName) {
        mWorkoutName = workoutName;
    }

    @Override
    public void realmSet$mWorkoutType(int workoutType) {
        mWorkoutType = workoutType;
    }
}
