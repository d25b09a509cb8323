/*
 * Lists GPS signal states as int constants 0 to 5. Source retention means the annotation serves
 * only to let tools check int arguments.
 */
package arch.tracking.core.data;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({GpsSignalStatus.Disabled, GpsSignalStatus.Enabled, GpsSignalStatus.Searching, GpsSignalStatus.Stopped, GpsSignalStatus.Good, GpsSignalStatus.Bad})
public @interface GpsSignalStatus {
    int Disabled = 0;
    int Enabled = 1;
    int Searching = 2;
    int Stopped = 3;
    int Good = 4;
    int Bad = 5;
}
