/*
 * Keeps a user id, a cache of participant entries and the list of races derived from them. Each
 * race pairs a participant with the DistanceRule whose name matches the participant's distance. A
 * race is made either at once by addRace or later by updateRaces when a config arrives. A race for
 * the same category, distance name and participant id, compared ignoring case, is never added
 * twice. The built-in "Runner.Tester" id counts as having no user.
 */
package pelvirel.app.event;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSession {

    private String userId;
    /**
     * Null until the first race is added; clearParticipants sets it back to null.
     */
    private List<Race> mRaces;
    private List<Participant> mParticipants;

    private static final String DEFAULT_USER_ID = "Runner.Tester";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Appends without checking for duplicates. Caching the same participant twice gives two
     * entries, but updateRaces still yields one race for them because of racesContainsDistance.
     */
    void cacheParticipant(String participantId, String participantEmail, String participantName,
                          String sport, String distance, String categoryName) {
        if (mParticipants == null) {
            mParticipants = new ArrayList<>();
        }
        mParticipants.add(new Participant(participantId, participantEmail, participantName, sport, distance, categoryName));
    }

    boolean hasParticipants() {
        return mParticipants != null && !mParticipants.isEmpty();
    }

    void clearParticipants() {
        Log.v("EventConfig", "clearParticipants");
        mParticipants = null;
        mRaces = null;
    }

    /**
     * Returns early when there is no config or no cached participant, so mRaces is then left
     * untouched.
     */
    void updateRaces(VirtualEventConfig eventConfig) {
        if (eventConfig == null) {
            return;
        }
        if (mParticipants == null || mParticipants.isEmpty()) {
            return;
        }
        if (mRaces == null) {
            mRaces = new ArrayList<>();
        }
        List<DistanceRule> distanceRules = eventConfig.getDistanceRules();
        // If two rules share a name, the later one in the list wins here, whereas addRace takes
        // the first match.
        Map<String, DistanceRule> distanceRuleMap = new HashMap<>();
        for (DistanceRule rule : distanceRules) {
            distanceRuleMap.put(rule.getName(), rule);
        }
        // Example: participants with distances "10K" and "5K" against rules "10K" and "21K" add
        // only the 10K race; the 5K participant is skipped without notice. The map lookup is
        // case-sensitive even though the duplicate check ignores case.
        for (Participant participant: mParticipants) {
            DistanceRule rule = distanceRuleMap.get(participant.distance);
            // Races already present keep the DistanceRule object they were created with, even when
            // a newer config carries a different rule under the same name.
            if (rule != null && !racesContainsDistance(participant.categoryName, participant.distance, participant.participantId)) {
                Log.v("EventConfig","UserSession.updateRaces add race: " + participant.sport + " - " + participant.categoryName + " - " + rule.getDistanceMeter());
                mRaces.add(new Race(participant.participantId, participant.participantEmail, participant.participantName,
                        participant.sport, participant.categoryName, rule));
            }
        }
    }

    /**
     * Adds nothing when the config is null, when an equal race already exists, or when no rule
     * name equals distance exactly.
     */
    public void addRace(String participantId, String participantEmail, String participantName,
                        String sport, String distance,
                        String categoryName, VirtualEventConfig eventConfig) {
        if (eventConfig == null) {
            return;
        }
        if (racesContainsDistance(categoryName, distance, participantId)) {
            return;
        }
        List<DistanceRule> distanceRules = eventConfig.getDistanceRules();
        DistanceRule rule = null;
        for (DistanceRule distanceRule : distanceRules) {
            if (distanceRule.getName().equals(distance)) {
                rule = distanceRule;
                break;
            }
        }
        if (rule == null) {
            return;
        }
        if (mRaces == null) {
            mRaces = new ArrayList<>();
        }
        mRaces.add(new Race(participantId, participantEmail, participantName, sport, categoryName, rule));
        Log.v("EventConfig","UserSession.addRace " + sport + " - " + categoryName + " - " + rule.getDistanceMeter());
    }


    public List<Race> getRaces() {
        return mRaces;
    }

    /**
     * categoryName must be non-null, because equalsIgnoreCase is called on it. An empty or null
     * race list means no match.
     */
    private boolean racesContainsDistance(String categoryName, String distanceName, String participantId) {
        if (mRaces == null || mRaces.isEmpty()) {
            return false;
        }
        for (Race race : mRaces) {
            if (categoryName.equalsIgnoreCase(race.getCategoryName()) &&
                    race.getDistanceRule().getName().equalsIgnoreCase(distanceName) &&
                    race.getParticipantId().equalsIgnoreCase(participantId)) {
                return true;
            }
        }
        return false;
    }


    public static UserSession createRunnerUser() {
        UserSession userSession = new UserSession();
        userSession.setUserId(DEFAULT_USER_ID);
        return userSession;
    }

    public static UserSession createUser(String userId) {
        UserSession userSession = new UserSession();
        userSession.setUserId(userId);
        return userSession;
    }

    /**
     * False for a null or empty id and for the default tester id, so sessions from
     * createRunnerUser report no user.
     */
    public boolean hasUser() {
        return !TextUtils.isEmpty(userId) && !userId.equals(DEFAULT_USER_ID);
    }

    /**
     * A participant paired with its resolved DistanceRule. Fields are set only in the constructor
     * and have no setters.
     */
    public static class Race {

        private String participantId;
        private String participantEmail;
        private String participantName;
        private String sport;
        private String categoryName;
        private DistanceRule distanceRule;

        Race(String participantId, String participantEmail, String participantName, String sport,
             String categoryName, DistanceRule distanceRule) {
            this.participantId = participantId;
            this.participantEmail = participantEmail;
            this.participantName = participantName;
            this.sport = sport;
            this.categoryName = categoryName;
            this.distanceRule = distanceRule;
        }

        public String getSport() {
            return sport;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public DistanceRule getDistanceRule() {
            return distanceRule;
        }

        public String getParticipantId() {
            return participantId;
        }

        public String getParticipantEmail() {
            return participantEmail;
        }

        public String getParticipantName() {
            return participantName;
        }
    }

    /**
     * Race and Participant define no toString, so the lists print default object identities.
     */
    @Override
    public String toString() {
        return "UserSession{" +
                "userId='" + userId + '\'' +
                ", mRaces=" + mRaces +
                ", mParticipants=" + mParticipants +
                '}';
    }

    /**
     * Keeps the raw distance name rather than a resolved rule, so updateRaces can match it against
     * a config that arrives later.
     */
    private static class Participant {
        private String participantId;
        private String participantEmail;
        private String participantName;
        private String sport;
        private String distance;
        private String categoryName;

        public Participant(String participantId, String participantEmail,
                           String participantName, String sport,
                           String distance, String categoryName) {
            this.participantId = participantId;
            this.participantEmail = participantEmail;
            this.participantName = participantName;
            this.sport = sport;
            this.distance = distance;
            this.categoryName = categoryName;
        }
    }
}
