// Stand-in for the interface Realm's annotation processor generates for the model class
// arch.tracking.core.data.WorkoutRun: one realmGet$/realmSet$ pair per stored field.
package io.realm;

public interface arch_tracking_core_data_WorkoutRunRealmProxyInterface {
    Integer realmGet$mId();
    void realmSet$mId(Integer value);
    String realmGet$mUserId();
    void realmSet$mUserId(String value);
    String realmGet$mParticipantId();
    void realmSet$mParticipantId(String value);
    double realmGet$mDistanceMeters();
    void realmSet$mDistanceMeters(double value);
    long realmGet$mDuration();
    void realmSet$mDuration(long value);
    int realmGet$mBodyWeight();
    void realmSet$mBodyWeight(int value);
    int realmGet$mBodyHeight();
    void realmSet$mBodyHeight(int value);
    int realmGet$mCalories();
    void realmSet$mCalories(int value);
    double realmGet$mAvgPace();
    void realmSet$mAvgPace(double value);
    int realmGet$mRunStatus();
    void realmSet$mRunStatus(int value);
    String realmGet$mWorkoutId();
    void realmSet$mWorkoutId(String value);
    String realmGet$mWorkoutName();
    void realmSet$mWorkoutName(String value);
    String realmGet$mWorkoutDescription();
    void realmSet$mWorkoutDescription(String value);
    int realmGet$mWorkoutType();
    void realmSet$mWorkoutType(int value);
    double realmGet$mWorkoutGoal();
    void realmSet$mWorkoutGoal(double value);
    java.util.Date realmGet$mDate();
    void realmSet$mDate(java.util.Date value);
    String realmGet$mDateText();
    void realmSet$mDateText(String value);
    String realmGet$mRouteFileName();
    void realmSet$mRouteFileName(String value);
}
