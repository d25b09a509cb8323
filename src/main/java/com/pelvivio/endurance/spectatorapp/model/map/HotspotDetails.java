/*
 * Mutable holder for the content of one map hotspot: id, name, thumbnail text, description, an
 * optional position and start and end flags. Instances come from HotspotDetailsBuilder or from the
 * chained constructors, where omitted arguments become a null position and false flags.
 */
package com.pelvivio.endurance.spectatorapp.model.map;

import android.location.Location;

public class HotspotDetails {

    private String id;
    private String name;
    private String thumbnail;
    private String description;
    /**
     * No constructor sets this; it stays null until setUrl is called.
     */
    private String url;
    /**
     * Null when the source placemark had no Point geometry.
     */
    private Location position;
    private boolean isStartPoint;
    private boolean isEndPoint;

    /**
     * The no-argument form leaves every field null or false.
     */
    public HotspotDetails() {
    }

    public HotspotDetails(String id, String name, String thumbnail, String description) {
        // Delegates with a null position, which in turn gives both flags false.
        this(id, name, thumbnail, description, null);
    }

    public HotspotDetails(String id, String name, String thumbnail, String description, Location position) {
        this(id, name, thumbnail, description, position, false, false);
    }

    /**
     * Every shorter constructor ends here.
     */
    public HotspotDetails(String id, String name, String thumbnail, String description, Location position, boolean isStartPoint, boolean isEndPoint) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
        this.description = description;
        this.position = position;
        this.isStartPoint = isStartPoint;
        this.isEndPoint = isEndPoint;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Location getPosition() {
        return position;
    }

    public void setPosition(Location position) {
        this.position = position;
    }

    public boolean isStartPoint() {
        return isStartPoint;
    }

    public void setStartPoint(boolean startPoint) {
        isStartPoint = startPoint;
    }

    public boolean isEndPoint() {
        return isEndPoint;
    }

    public void setEndPoint(boolean endPoint) {
        isEndPoint = endPoint;
    }

    @Override
    public String toString() {
        // Prints name, thumbnail, description, url and position; id and the start and end flags
        // are left out.
        return "HotspotDetails{" +
                "name='" + name + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", description='" + description + '\'' +
                ", url='" + url + '\'' +
                ", position=" + position +
                '}';
    }
}
