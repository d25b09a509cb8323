/*
 * Base record for a KML placemark: an id, style URL, name, description and three marker flags,
 * plus a type string naming the concrete class. Each shorter constructor chains to the next,
 * filling missing text with empty strings and the flags with false, so the full constructor sets
 * every field. Subclasses call setType after this constructor has run, which overwrites the base
 * type with their own name.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.model;

/**
 * KML Placemark DataModel
 */
public class KmlPlacemark {

    /**
     * Private and written only through setType; it holds a class simple name such as KmlPlacemark,
     * which subclasses replace.
     */
    private String type;

    protected String id;

    protected String styleUrl;

    protected String name;

    protected String description;

    /**
     * This flag and the two below come from placemark attributes in PlacemarkParser and default to
     * false.
     */
    protected boolean startPoint;

    protected boolean endPoint;

    protected boolean distanceMarker;

    /**
     * Chains through each shorter constructor, ending with empty strings and false flags.
     */
    public KmlPlacemark() {
        this("");
    }

    public KmlPlacemark(String id) {
        this(id, "");
    }

    public KmlPlacemark(String id, String styleUrl) {
        this(id, styleUrl, "");
    }

    public KmlPlacemark(String id, String styleUrl, String name) {
        this(id, styleUrl, name, "");
    }

    public KmlPlacemark(String id, String styleUrl, String name, String description) {
        this(id, styleUrl, name, description, false, false, false);
    }

    public KmlPlacemark(String id,
                        String styleUrl,
                        String name,
                        String description,
                        boolean isStartPoint,
                        boolean isEndPoint,
                        boolean isDistanceMarker) {
        this.id = id;
        this.styleUrl = styleUrl;
        this.name = name;
        this.description = description;
        this.startPoint = isStartPoint;
        this.endPoint = isEndPoint;
        this.distanceMarker = isDistanceMarker;
        // Set last, so a subclass constructor that runs this first can then overwrite the type
        // with its own.
        setType(KmlPlacemark.class.getSimpleName());
    }

    public String getType() {
        return type;
    }

    /**
     * Final, so subclasses can set the type but cannot redefine how it is stored.
     */
    protected final void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public void setStyleUrl(String styleUrl) {
        this.styleUrl = styleUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEndPoint() {
        return endPoint;
    }

    public void setEndPoint(boolean endPoint) {
        this.endPoint = endPoint;
    }

    public boolean isStartPoint() {
        return startPoint;
    }

    public void setStartPoint(boolean startPoint) {
        this.startPoint = startPoint;
    }

    public boolean isDistanceMarker() {
        return distanceMarker;
    }

    public void setDistanceMarker(boolean distanceMarker) {
        this.distanceMarker = distanceMarker;
    }

    @Override
    public String toString() {
        return "KmlPlacemark{" +
                "id=" + id +
                "\', styleUrl=\'" + styleUrl + '\'' +
                ", name=\'" + name + '\'' +
                ", description=\'" + description + '\'' +
                '}';
    }
}
