/*
 * Participant list item extended with whether GPS tracking is on and the name of the participant's
 * course. When built from a participant entity, it looks up the course name in configuration by
 * distance and sport. The other constructors set only the values they are passed.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.model;

import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;

public class ParticipantGpsItemInfo extends ParticipantItemInfo {

    private boolean isTrackEnabled;

    private String courseName;

    public ParticipantGpsItemInfo() {
        // Uses empty strings rather than null for the id, avatar and name.
        this("", "", "");
    }

    public ParticipantGpsItemInfo(String id, String imgName, String name) {
        super(id, imgName, name);
    }

    public ParticipantGpsItemInfo(String id, String imgName, String name, String status) {
        super(id, imgName, name);
        setStatus(status);
    }

    public ParticipantGpsItemInfo(String id, String imgName, String name, boolean isTrackEnabled) {
        super(id, imgName, name);

        setTrackEnabled(isTrackEnabled);
    }

    public ParticipantGpsItemInfo(ParticipantEntity participantEntity) {
        super(participantEntity);

        // The superclass has already filled empty strings for a null entity; here tracking stays
        // false and the course name stays null.
        if (null != participantEntity) {
            this.isTrackEnabled = participantEntity.isTrackingByGpsEnabled();

            // The lookup takes distance first and then sport.
            this.courseName = ConfigurationManager.loadCourseName(participantEntity.getDistance(), participantEntity.getSport());
        }
    }

    public boolean isTrackEnabled() {
        return isTrackEnabled;
    }

    public void setTrackEnabled(boolean trackEnabled) {
        isTrackEnabled = trackEnabled;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    @Override
    public String toString() {
        // Adds the tracking flag to the fields the parent prints; the course name is not included.
        return "ParticipantGpsItemInfo{" +
                "id='" + getId() + '\'' +
                ", avatar='" + getAvatar() + '\'' +
                ", name='" + getName() + '\'' +
                ", description='" + getDescription() + '\'' +
                ", status='" + getStatus() + '\'' +
                ", isTrackEnabled='" + isTrackEnabled() + '\'' +
                '}';
    }
}
