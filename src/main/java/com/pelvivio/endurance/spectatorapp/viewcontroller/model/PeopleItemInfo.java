package com.pelvivio.endurance.spectatorapp.viewcontroller.model;

/**
 * What a person's row shows: id, avatar (an image URL or an "{abbrIcon-XX}" text), name and a
 * line of description.
 */
public class PeopleItemInfo {

    private String id;
    /**
     * Either an image URL or an "{abbrIcon-XX}" text, as the class comment says.
     */
    private String avatar;
    private String name;
    private String description;

    /**
     * Leaves every field null until the setters run.
     */
    public PeopleItemInfo() {
    }

    /**
     * The description stays null until setDescription is called.
     */
    public PeopleItemInfo(String id, String avatar, String name) {
        this.id = id;
        this.avatar = avatar;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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
}
