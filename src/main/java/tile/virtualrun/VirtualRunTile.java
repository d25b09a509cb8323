/*
 * Static entry point for the virtual-run tile. init must run first: it starts TrackingCore and
 * stores the home-activity class and the submit and event-race services in static fields, which
 * the getters return (null before init). The class also reports the id of a run still held by the
 * running workout foreground service and opens either the run screen to restore a run or the race
 * home screen.
 */
package tile.virtualrun;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import arch.component.logger.MobileLog;
import arch.tracking.TrackingCore;
import arch.tracking.core.data.RunStatus;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;
import arch.tracking.service.WorkoutForegroundService;

import java.util.List;

import tile.virtualrun.service.IEventRaceService;
import tile.virtualrun.service.ISubmitService;
import tile.virtualrun.view.home.RaceHomeActivity;
import tile.virtualrun.view.run.RunActivity;

public class VirtualRunTile {

   private static final Class<VirtualRunTile> TAG=VirtualRunTile.class;
    private static Class sHomeActivityClass;
    private static ISubmitService sSubmitService;
    private static IEventRaceService sEventRaceService;

    public static void init(Application application,
                            Class trackingCoreService,
                            Class homeActivityService,
                            ISubmitService submitService,
                            IEventRaceService eventRaceService) {
        TrackingCore.init(application ,trackingCoreService);
        sHomeActivityClass=homeActivityService;
        sSubmitService=submitService;
        sEventRaceService=eventRaceService;
    }

    public static String getTileName(Context context) {
        return context.getString(R.string.vr_tile_virtual_event_name);
    }
    public static String getTileId() {
        return "VirtualRun";
    }

    public static ISubmitService  getSubmitService(){
        return sSubmitService;
    }

    public static IEventRaceService  getEventRaceService(){
        return sEventRaceService;
    }

    /**
     * Gives the foreground service's running run id only when the service has started and its
     * instance is non-null; otherwise 0. eventId and userId only appear in the log and do not
     * filter the result.
     */
    public static int getUnfinishedRunId(String eventId,String userId){
        boolean serviceStarted= WorkoutForegroundService.hasStarted();
        MobileLog.i(TAG,"check unfinished run eventId="+eventId+", userId="+userId+", service.start? "+serviceStarted);

        // 0 stands for no unfinished run.
        int id=0;


        if(serviceStarted){
            WorkoutForegroundService service=WorkoutForegroundService.getInstance();
            if(service!=null){
                id=service.getRunningRunId();
            }
        }
        MobileLog.i(TAG,"check unfinished runId = "+id);
        return id;
    }

    /**
     * Looks only at the last run loaded for this event and user and returns its id only when its
     * status is STOPPED; a null or empty list, or any other status, gives 0.
     */
    private static int getNotCompleteRunId(String eventId,String userId) {
        List<WorkoutRun> runs=WorkoutFactory.loadWorkoutRuns(eventId,userId);
        if(runs==null||runs.isEmpty()){
            return 0;
        }
        WorkoutRun run=runs.get(runs.size()-1);

        // a stopped run was not completed
        if(RunStatus.STOPPED!=run.getRunStatus()){
            return 0;
        }
        return run.getId();
    }

    public static void restoreRun(Activity activity,int runId){
        // Hands the id to RunActivity.restore, for example the id returned by getUnfinishedRunId.
        RunActivity.restore(activity,runId);
    }

    public static void backHome(Activity activity) {
        // Opens RaceHomeActivity directly; the class stored by init is not used here.
        activity.startActivity(new Intent(activity,RaceHomeActivity.class));
    }
}
