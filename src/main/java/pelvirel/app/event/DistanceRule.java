package pelvirel.app.event;

/**
 * One distance of a virtual event, read with Gson from the event config's "distanceRule" list:
 * the distance name participants register under and its length in meters.
 */
public class DistanceRule {

    /**
     * Gson fills these by field name, so renaming a field breaks reading the config.
     */
    private String name;
    private double distanceMeter;

    public String getName() {
        return name;
    }

    public double getDistanceMeter() {
        return distanceMeter;
    }
}
