/*
 * Tests how EventConfig links a signed-in user's cached participant entries to virtual-event
 * distance rules to form races. Races appear only when the event id, a user session, the rules and
 * a participant whose distance name matches a rule are all present. Participants added before the
 * rules still get races once the rules arrive. Switching the event id clears the virtual config,
 * the participants and the races.
 */
package pelvirel.app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventConfigTest {

    /**
     * Two rules in the JSON shape Gson maps onto DistanceRule: a name and a distance in meters.
     */
    private static final String RULES = "[{\"name\":\"Half Marathon\",\"distanceMeter\":21097.5},"
            + "{\"name\":\"10K\",\"distanceMeter\":10000}]";

    private List<DistanceRule> mRules;
    private Date mStart = new Date(1_700_000_000_000L);
    private Date mEnd = new Date(1_700_600_000_000L);

    @Before
    public void setUp() {
        // The anonymous TypeToken subclass keeps the generic List<DistanceRule> type for Gson to
        // deserialize into.
        mRules = new Gson().fromJson(RULES, new TypeToken<List<DistanceRule>>() {}.getType());
        // past the config throttle, as a device is long after boot
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 10_000);
    }

    @Test
    public void signedInParticipantGetsRaceOfMatchingDistanceRule() {
        EventConfig config = new EventConfig();
        config.setEventId(42);
        config.setUserSession(UserSession.createUser("user-7"));
        config.setVirtualEventConfig(mRules, mStart, mEnd);
        config.addParticipant("p1", "a@b.c", "Ann", "Running", "Half Marathon", "Women 30-39");
        // The same participant is added again with a distance name that no rule has, and the
        // result below still holds only the half-marathon race.
        config.addParticipant("p1", "a@b.c", "Ann", "Running", "Marathon", "Women 30-39");

        assertTrue(config.isVirtualEvent());
        assertTrue(config.hasVirtualRunEnabled());
        List<UserSession.Race> races = config.getUserRaces();
        assertEquals(1, races.size());
        assertEquals(21097.5, races.get(0).getDistanceRule().getDistanceMeter(), 0);
        assertEquals("Women 30-39", races.get(0).getCategoryName());
        assertEquals(mEnd, config.getVirtualEventConfig().getEndDate());
    }

    @Test
    public void participantsCachedBeforeConfigGetRacesAndEventSwitchClearsThem() {
        EventConfig config = new EventConfig();
        config.setEventId(42);
        config.setUserSession(UserSession.createUser("user-7"));
        config.addParticipant("p1", "a@b.c", "Ann", "Running", "10K", "Open");
        // Without rules, getUserRaces returns null, not an empty list.
        assertNull(config.getUserRaces());

        config.setVirtualEventConfig(mRules, mStart, mEnd);
        // Setting the rules later resolves the cached "10K" entry to its 10000 m rule.
        assertEquals(10000, config.getUserRaces().get(0).getDistanceRule().getDistanceMeter(), 0);

        // Switching to another event drops the virtual config, the participant info and the races.
        config.setEventId(43);
        assertFalse(config.isVirtualEvent());
        assertFalse(config.hasParticipantInfo());
        assertNull(config.getUserRaces());
    }

    @Test
    public void placeholderRunnerIsNoUser() {
        EventConfig config = new EventConfig();
        config.setVirtualEventConfig(mRules, mStart, mEnd);
        // No session was set, yet getUserSession is called. The session it leaves is not counted
        // by hasUser, so the participant added next yields no races.
        config.getUserSession();
        config.addParticipant("p1", "a@b.c", "Ann", "Running", "10K", "Open");

        assertFalse(config.hasUser());
        assertNull(config.getUserRaces());
        assertFalse(config.hasVirtualRunEnabled());
    }
}
