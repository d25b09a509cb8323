/*
 * Holds event and parameter name strings for starting, completing, cancelling and restarting a run
 * and for submitting results, beside static logging entry points for those actions; the method
 * bodies shown are empty, so calling them has no effect and needs no setup.
 */
package tile.virtualrun;

public class FlurryAnalytics {
    /*event*/
    private static final String EVENT_RUN_START = "vr_run.start";
    private static final String EVENT_RUN_COMPLETE = "vr_run.complete";
    private static final String EVENT_RUN_CANCEL = "vr_run.cancel";
    private static final String EVENT_RUN_RESTART = "vr_run.restart";


    /*param*/

    private static final String EVENT_SUBMIT_RESULTS="vr_run.submit_results";
    private static final String PARAM_SUBMIT_RESULTS="vr_submit_results.behavior";

    public static void logSubmitResultsBehavior(String behavior){
    }

    public static void logCancelRun(){

    }
    public static void logRestartRun() {
    }

    public static void logCompleteRun(){

    }

    public static void logStartRun() {
    }
}
