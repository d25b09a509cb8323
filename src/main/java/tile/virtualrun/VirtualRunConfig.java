/*
 * A lazily created singleton that turns the shared EventConfig into virtual-run values: the event
 * start and end dates and a list of races built from the user's session races. The holder
 * interface's constant is created the first time getDefault reads it, by the language's class
 * initialization rules. Every getter reads EventConfig.getDefaultConfig() at call time, so no
 * values are cached here.
 */
package tile.virtualrun;

import pelvirel.app.event.EventConfig;
import pelvirel.app.event.UserSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VirtualRunConfig {

    private VirtualRunConfig(){

    }

    public static VirtualRunConfig getDefault(){
        return LazyLoader.SINGLETON;
    }
    private interface LazyLoader{
        VirtualRunConfig SINGLETON=new VirtualRunConfig();
    }

    public Date getEventStartDate() {
        if(EventConfig.getDefaultConfig().getVirtualEventConfig()!=null&&EventConfig.getDefaultConfig().getVirtualEventConfig().getStartDate()!=null){
            return EventConfig.getDefaultConfig().getVirtualEventConfig().getStartDate();
        }else {
            // Falls back to the current time when the virtual event config or its date is null, so
            // callers never get null.
            return new Date();
        }
    }

    public Date getEventEndDate(){
        if(EventConfig.getDefaultConfig().getVirtualEventConfig()!=null&&EventConfig.getDefaultConfig().getVirtualEventConfig().getEndDate()!=null){
            return EventConfig.getDefaultConfig().getVirtualEventConfig().getEndDate();
        }else {
            return new Date();
        }
    }
    public List<tile.virtualrun.pojo.Race> loadRaceList() {
        List<UserSession.Race> tmps=EventConfig.getDefaultConfig().getUserRaces();
        if(tmps==null||tmps.isEmpty()){
            // Returns null rather than an empty list when the session has no races, so callers
            // must null-check.
            return null;
        }

        // Every built race gets this same event id, read once before the loop.
        long eventId=EventConfig.getDefaultConfig().getEventId();
        List<tile.virtualrun.pojo.Race> races= new ArrayList();
        for(UserSession.Race tmp:tmps){
            tile.virtualrun.pojo.Race race=new tile.virtualrun.pojo.Race();
            race.setParticipantId(tmp.getParticipantId());
            race.setParticipantEmail(tmp.getParticipantEmail());
            race.setParticipantName(tmp.getParticipantName());
            // Distance is copied in meters from the race's distance rule.
            race.setDistance(tmp.getDistanceRule().getDistanceMeter());
            race.setCategory(tmp.getCategoryName());
            race.setEventId(eventId);
            races.add(race);
        }
        return races;
    }


}
