/*
 * Holds a participant's summary: display, first and last name, course, bib number, wave, gender
 * and a list of division names. Everything is set once through create and read through getters,
 * with no setters, and toString renders every field.
 */
package com.pelvivio.endurance.spectatorapp.viewmodel.participant;

import java.util.List;

public class MOParticipantBrief {

    private String displayName;
    private String firstName;
    private String lastName;
    private String course;
    /**
     * Kept as a String, so a bib is neither parsed nor checked as a number.
     */
    private String bibNumber;
    private String wave;
    /**
     * Stored by reference: the list passed to create is the same one getDivisions returns, so
     * later changes to it by any holder show through here.
     */
    private List<String> divisions;
    private String gender;

    private MOParticipantBrief(String displayName, String firstName, String lastName, String course, String bibNumber,
                               String wave, List<String> divisions, String gender) {
        this.displayName = displayName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.course = course;
        this.bibNumber = bibNumber;
        this.wave = wave;
        this.divisions = divisions;
        this.gender = gender;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCourse() {
        return course;
    }

    public String getBibNumber() {
        return bibNumber;
    }

    public String getWave() {
        return wave;
    }

    public List<String> getDivisions() {
        return divisions;
    }

    public String getGender() {
        return gender;
    }

    public static MOParticipantBrief create(String displayName, String firstName, String lastName, String course,
                                            String bibNumber, String wave, List<String> divisions, String gender){
        return new MOParticipantBrief(displayName, firstName, lastName, course, bibNumber, wave, divisions, gender);
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, while divisions uses the list's own toString
        // without quotes; null values print as null.
        return "MOParticipantBrief{" +
                "displayName='" + displayName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", course='" + course + '\'' +
                ", bibNumber='" + bibNumber + '\'' +
                ", wave='" + wave + '\'' +
                ", divisions=" + divisions +
                ", gender='" + gender + '\'' +
                '}';
    }
}
