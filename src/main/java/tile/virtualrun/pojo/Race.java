package tile.virtualrun.pojo;

import arch.tracking.core.data.WorkoutRun;

/**
 * One race of the signed-in user as shown on a race card: the participant, the category and its
 * distance in meters, and the stored run with its submitted flag once the race was run.
 * The running race is kept as JSON (VirtualEventStorage), so the run is transient: a WorkoutRun
 * holds an abstract Workout that cannot be read back.
 */
public class Race {

    private String participantId;
    private String participantEmail;
    private String participantName;
    private String category;
    private double distance;
    private long eventId;
    /**
     * Gson skips transient fields, so a race read back from JSON has a null run until setRun is
     * called.
     */
    private transient WorkoutRun run;
    private boolean submitted;
    private int runs;
    private long duration;

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public String getParticipantEmail() {
        return participantEmail;
    }

    public void setParticipantEmail(String participantEmail) {
        this.participantEmail = participantEmail;
    }

    public String getParticipantName() {
        return participantName;
    }

    public void setParticipantName(String participantName) {
        this.participantName = participantName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public WorkoutRun getRun() {
        return run;
    }

    public void setRun(WorkoutRun run) {
        this.run = run;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public int getRuns() {
        return runs;
    }

    public void setRuns(int runs) {
        this.runs = runs;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The same race: event, participant, category and distance; results and names are left out.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means a subclass never equals a plain Race.
        if (o == null || getClass() != o.getClass()) return false;
        Race race = (Race) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, matching
        // doubleToLongBits in hashCode. Because results are ignored, an updated race matches its
        // stored copy.
        return eventId == race.eventId
                && Double.compare(race.distance, distance) == 0
                && (participantId == null ? race.participantId == null : participantId.equals(race.participantId))
                && (category == null ? race.category == null : category.equals(race.category));
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. The 64-bit values are folded into 32 bits by xoring
        // their halves.
        long temp = Double.doubleToLongBits(distance);
        int result = (int) (eventId ^ (eventId >>> 32));
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (participantId != null ? participantId.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Shows only the run's id, and leaves out the participant's name and email.
        return "Race{participantId='" + participantId + "', category='" + category + "', distance=" + distance
                + ", eventId=" + eventId + ", submitted=" + submitted + ", run=" + (run == null ? null : run.getId()) + '}';
    }
}
