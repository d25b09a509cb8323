package com.pelvivio.endurance.spectatorapp.model;

import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;

/**
 * One row of the stored favourites list. JavaBeanConverter turns it into a map by its getters, so
 * the keys are the row's fields (id, avatar, name, status, action, desc) and "entity", the
 * participant record that StorageUtils reads back.
 */
public class FavoriteListItem {

    private String id;
    private String avatar;
    private String name;
    private String status;
    private String action;
    /**
     * The bib number; callers put a label in front of it.
     */
    private String desc;
    private ParticipantEntity entity;

    /**
     * Apart from setDesc, the fields are set only here, from the participant's getters at
     * construction.
     */
    public FavoriteListItem(Participant participant) {
        id = participant.getId();
        avatar = participant.getAvatar();
        name = participant.getName();
        status = participant.getStatus();
        action = participant.getAction();
        desc = participant.getBibNumber();
        entity = participant.getParticipantEntity();
    }

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getAction() {
        return action;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * This is the only setter. Callers use it to replace the bare bib number with a labelled text.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ParticipantEntity getEntity() {
        return entity;
    }
}
