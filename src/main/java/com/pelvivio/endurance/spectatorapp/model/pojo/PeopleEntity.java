package com.pelvivio.endurance.spectatorapp.model.pojo;

/**
 * The fields a participant and a friend share. The location comes in a different shape for each
 * (a LocationEntity for a participant, a [longitude, latitude, accuracy] list for a friend), so
 * its type is the parameter L.
 */
public class PeopleEntity<L> {

    private String id;
    private String name;
    private String firstName;
    private String lastName;
    private String email;
    private String gender;
    private String phoneNumber;
    /**
     * Typed L so each subtype fixes the shape. Reading it as the other shape fails with a
     * ClassCastException at the caller.
     */
    private L location;

    public String getId() {
        return id;
    }

    /**
     * name is kept apart from firstName and lastName; nothing here joins them or keeps them in
     * step.
     */
    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public L getLocation() {
        return location;
    }

    public void setLocation(L location) {
        this.location = location;
    }
}
