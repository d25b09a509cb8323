package pelvirel.app.event;

import java.util.Date;

/**
 * The event's basic settings delivered with its versioned config (Gson); the start and end dates
 * bound the virtual event.
 */
public class EventBasicConfig {

    /**
     * Gson fills these by field name; either stays null when the config lacks it.
     */
    private Date eventStartDate;
    private Date eventEndDate;

    public Date getEventStartDate() {
        return eventStartDate;
    }

    public Date getEventEndDate() {
        return eventEndDate;
    }
}
