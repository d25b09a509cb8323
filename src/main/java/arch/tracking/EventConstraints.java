/*
 * Shared event-name strings used when logging tracking events.
 */
package arch.tracking;

public interface EventConstraints {
    String EVENT_RUN_MANAGER = "RunManager";
    String EVENT_WORKOUT = "Workout";
    String EVENT_ERROR = "Error";
}
