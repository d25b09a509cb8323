/*
 * Holds the event state for the whole process: the current event id, the virtual-event
 * configuration of distance rules and dates, and the user session with its participants and races.
 * Incoming configs are throttled and, once participants are cached, pushed into the session so
 * their races are added. Participants added later are turned into races against whatever config is
 * current. Switching to a different event id drops the cached participants, races and config.
 * getDefaultConfig hands out one shared instance.
 */
package pelvirel.app.event;

import android.os.SystemClock;
import android.util.Log;

import java.util.Date;
import java.util.List;

public class EventConfig {

    private static final String TAG = "EventConfig";
    /**
     * Milliseconds, compared against SystemClock.elapsedRealtime.
     */
    private static final long INTERVAL_UPDATE_EVENT_CONFIG = 2000;

    private long mEventId;
    private String mEventName;
    private VirtualEventConfig mVirtualEventConfig;
    private UserSession mUserSession;
    /**
     * Stamped only when a config is first created (mVirtualEventConfig was null), and reset to 0
     * on an event change.
     */
    private long mEventConfigTimestamp;

    public void setEventId(long eventId) {
        Log.v(TAG, "setEventId " + eventId + " from " + mEventId);
        // Only a switch from an already set positive id to a different one resets state; the first
        // assignment from 0, or setting the same id again, keeps everything.
        if (mEventId > 0 && eventId != mEventId) {
            if (mUserSession != null) {
                mUserSession.clearParticipants();
            }
            mVirtualEventConfig = null;
            mEventConfigTimestamp = 0;
        }
        mEventId = eventId;
    }

    public long getEventId() {
        return mEventId;
    }

    public VirtualEventConfig getVirtualEventConfig() {
        return mVirtualEventConfig;
    }

    public void setVirtualEventConfig(List<DistanceRule> distanceRules, Date startDate, Date endDate) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Ignore updates arriving within the throttle interval
        if (elapsedRealtime - mEventConfigTimestamp < INTERVAL_UPDATE_EVENT_CONFIG) {
            return;
        }
        if (mVirtualEventConfig == null) {
            mEventConfigTimestamp = SystemClock.elapsedRealtime();
            Log.v(TAG, this + " setVirtualEventConfig");
            mVirtualEventConfig = new VirtualEventConfig(distanceRules, startDate, endDate);
        } else {
            mVirtualEventConfig = new VirtualEventConfig(distanceRules, startDate, endDate);
        }

        Log.v(TAG, "UserSession: " + mUserSession);
        // Races are derived only when participants are already cached; updateRaces adds only races
        // that are not present yet.
        if (mUserSession != null && mUserSession.hasParticipants()) {
            Log.v(TAG, "call updateRaces");
            mUserSession.updateRaces(mVirtualEventConfig);
        }
    }

    /**
     * Does nothing without a session, since unlike getUserSession it does not create one. The race
     * is only added when a config exists and one of its rule names equals distance.
     */
    public void addParticipant(String participantId, String participantEmail, String participantName,
                               String sport, String distance,
                               String categoryName) {
        if (mUserSession == null) {
            return;
        }
        mUserSession.cacheParticipant(participantId, participantEmail, participantName, sport, distance, categoryName);
        mUserSession.addRace(participantId, participantEmail, participantName, sport, distance, categoryName, mVirtualEventConfig);
    }

    /**
     * Returns null when there is no session or only the default tester id, even if races were
     * built.
     */
    public List<UserSession.Race> getUserRaces() {
        Log.v(TAG, this + " getUserRaces " + mUserSession);
        if (mUserSession != null && mUserSession.hasUser()) {
            return mUserSession.getRaces();
        }
        return null;
    }

    public boolean hasVirtualRunEnabled() {
        return isVirtualEvent() && getUserRaces() != null && !getUserRaces().isEmpty();
    }

    public boolean isVirtualEvent() {
        return mVirtualEventConfig != null && mVirtualEventConfig.getStartDate() != null && mVirtualEventConfig.getEndDate() != null
                && mVirtualEventConfig.getDistanceRules() != null && !mVirtualEventConfig.getDistanceRules().isEmpty();
    }

    /**
     * Lazily installs the default runner session, which hasUser still reports as having no user.
     */
    public UserSession getUserSession() {
        if (mUserSession == null) {
            Log.v(TAG, "setUserSession Tester");
            mUserSession = UserSession.createRunnerUser();
        }
        return mUserSession;
    }

    public void setUserSession(UserSession userSession) {
        Log.v(TAG, "setUserSession " + userSession);
        mUserSession = userSession;
    }

    public boolean hasUser() {
        return mUserSession != null && mUserSession.hasUser();
    }

    public boolean hasParticipantInfo() {
        return mUserSession != null && mUserSession.hasParticipants();
    }

    /**
     * Holder idiom: SINGLETON is built when the interface is first initialised, which happens on
     * the first getDefaultConfig call.
     */
    private interface LazyLoader {
        EventConfig SINGLETON = new EventConfig();
    }

    public static EventConfig getDefaultConfig() {
        return LazyLoader.SINGLETON;
    }
}
