package tile.virtualrun.pojo;

import arch.tracking.core.data.WorkoutRun;

/**
 * One race of the signed-in user as the tile shows it: the participant and category from the
 * event config, and the stored run with its results once there is one.
 */
public class Race {
    private String participantId;
    private String participantEmail;
    private String participantName;
    private String category;
    private double distance;
    private long eventId;
    /**
     * Not stored with the race (StorageManager keeps it as JSON): the run's workout is abstract and
     * could not be read back. The run is looked up from the tracking store instead.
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

    /**
     * Meters.
     */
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

    /**
     * Milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The same race: event, category, distance and participant, whatever its results.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Race race = (Race) o;
        return eventId == race.eventId
                && Double.compare(race.distance, distance) == 0
                && (category != null ? category.equals(race.category) : race.category == null)
                && (participantId != null ? participantId.equals(race.participantId) : race.participantId == null);
    }

    @Override
    public int hashCode() {
        int result = (int) (eventId ^ (eventId >>> 32));
        long temp = Double.doubleToLongBits(distance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (participantId != null ? participantId.hashCode() : 0);
        return result;
    }
}
