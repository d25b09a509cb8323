/*
 * Holds one participant's result for submission: average speed, duration in seconds and
 * participant id. The constructor sets them once and the class offers only getters.
 */
package tile.virtualrun.service;

public class RaceResults {

	private double speed;
	private long durationSeconds;
	private String participantId;

	public RaceResults(double speed, long duration, String participantId) {
		this.speed = speed;
		this.durationSeconds = duration;
		this.participantId = participantId;
	}

	public double getSpeed() {
		return speed;
	}

	public long getDurationSeconds() {
		return durationSeconds;
	}

	public String getParticipantId() {
		return participantId;
	}
}
