/*
 * Lists the three phases that AbsRaceTimeView reports, as int constants 0, 2 and 3. Source
 * retention means the IntDef check exists only at compile time.
 */
package tile.virtualrun.view;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({RaceTimeState.NOT_STARTED, RaceTimeState.STARTED, RaceTimeState.FINISHED})
@Retention(RetentionPolicy.SOURCE)
public @interface RaceTimeState {
	int NOT_STARTED = 0;
	int STARTED = 2;
	int FINISHED = 3;
}
