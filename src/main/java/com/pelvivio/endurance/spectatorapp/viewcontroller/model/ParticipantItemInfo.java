/*
 * List item for a race participant: id, avatar text, name, bib number as the description, tracking
 * request status, and email. The entity constructor reads most display values through a
 * Participant wrapper. Whether the participant is a favourite is looked up live through
 * ParticipantManager rather than stored.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.model;

import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;

public class ParticipantItemInfo extends PeopleItemInfo {

    private String status;

    private String email;

    public ParticipantItemInfo() {
    }

    public ParticipantItemInfo(String id, String imgName, String name) {
        super(id, imgName, name);
    }

    public ParticipantItemInfo(ParticipantEntity entity) {
        // A null entity sets all six text fields to empty strings instead of leaving them null.
        if (entity == null) {
            setId("");
            setAvatar("");
            setName("");
            setDescription("");
            setStatus("");
            setEmail("");
        } else {
            // The wrapper supplies the display values, while the email is read straight from the
            // entity.
            final Participant participant = new Participant(entity);

            setId(participant.getParticipantId());
            setAvatar(participant.getAbbrName());
            setName(participant.getName());
            setDescription(participant.getBibNumber());
            setStatus(participant.getTrackingRequestStatus());
            setEmail(entity.getEmail());
        }
    }

    public String getStatus() {
        return status;
    }

    public String getEmail() {
        return email;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Queries ParticipantManager with the current id on every call, so the result follows changes
     * to the favourites list.
     */
    public boolean isAdded() {
        return ParticipantManager.isMyFavorParticipant(getId());
    }

    @Override
    public String toString() {
        return "ParticipantItemInfo{" +
                "id='" + getId() + '\'' +
                ", avatar='" + getAvatar() + '\'' +
                ", name='" + getName() + '\'' +
                ", description='" + getDescription() + '\'' +
                ", status='" + getStatus() + '\'' +
                '}';
    }
}
