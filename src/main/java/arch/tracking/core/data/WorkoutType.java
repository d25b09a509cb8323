/*
 * Lists the three workout kinds as int type codes 1 to 3, which are stored with each run and
 * decoded by createWorkout.
 */
package arch.tracking.core.data;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({WorkoutType.FREE_RUN, WorkoutType.DISTANCE, WorkoutType.TIME})
public @interface WorkoutType {
    int FREE_RUN = 1;
    int DISTANCE = 2;
    int TIME = 3;
}
