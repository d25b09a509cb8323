/*
 * Supplies the color resource IDs for the progress gradient's start and end.
 */
package tile.virtualrun.view.run;

import tile.virtualrun.R;

public class RunProgressConfig {

	public static int getColorProgressStart() {
		return R.color.vr_run_progress_start;
	}

	public static int getColorProgressEnd() {
		return R.color.vr_run_progress_end;
	}

}
