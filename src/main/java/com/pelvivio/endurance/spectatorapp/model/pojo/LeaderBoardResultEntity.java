/*
 * Holds one row of a leaderboard: participant identity, bib, gender, current and previous place,
 * split and total times, and a pace string. Constructors fill the identity and place fields.
 * firstSeenTime and totalTime are set only through setters. Two helpers derive display text from
 * the first and last names.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

import android.text.TextUtils;

public class LeaderBoardResultEntity {

    private long id;
    private String participantId;

    private String firstName;
    private String lastName;
    private String bibNumber;

    private String gender;

    /**
     * place and previousLocationPlace are stored side by side as given; nothing here compares
     * them.
     */
    private long place;
    private long previousLocationPlace;
    private long splitTime;

    private String firstSeenTime;

    private String displayPace;

    private long totalTime;

    public LeaderBoardResultEntity() {
    }

    public LeaderBoardResultEntity(long id, String participantId, String firstName, String lastName, String bibNumber, long place, long previousLocationPlace, long splitTime) {
        this.id = id;
        this.participantId = participantId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.bibNumber = bibNumber;
        this.place = place;
        this.previousLocationPlace = previousLocationPlace;
        this.splitTime = splitTime;
    }

    /**
     * The final variableTime argument is stored as displayPace; firstSeenTime and totalTime are
     * not set by any constructor.
     */
    public LeaderBoardResultEntity(long id, String participantId, String firstName, String lastName, String bibNumber,
                                   String gender, long place, long previousLocationPlace, long splitTime, String variableTime) {
        this.id = id;
        this.participantId = participantId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.bibNumber = bibNumber;
        this.gender = gender;
        this.place = place;
        this.previousLocationPlace = previousLocationPlace;
        this.splitTime = splitTime;
        this.displayPace = variableTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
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

    /**
     * Takes the first character of each non-empty name part. For example, "Ann" and "Lee" give
     * "AL", a missing first name with "Lee" gives "L", and both empty or null give "".
     */
    public String getAbbrName(){
        String abbrName = "";
        String first = getFirstName();
        if(!TextUtils.isEmpty(first)){
            abbrName += first.substring(0,1);
        }
        String last = getLastName();
        if(!TextUtils.isEmpty(last)){
            abbrName += last.substring(0,1);
        }
        return abbrName;
    }

    /**
     * get the name string
     * first name + space + last name
     */
    public String getName(){
        return this.firstName + " " + this.lastName;
    }

    public String getBibNumber() {
        return bibNumber;
    }

    public void setBibNumber(String bibNumber) {
        this.bibNumber = bibNumber;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getPlace() {
        return place;
    }

    public void setPlace(long place) {
        this.place = place;
    }

    public long getPreviousLocationPlace() {
        return previousLocationPlace;
    }

    public void setPreviousLocationPlace(long previousLocationPlace) {
        this.previousLocationPlace = previousLocationPlace;
    }

    public long getSplitTime() {
        return splitTime;
    }

    public void setSplitTime(long splitTime) {
        this.splitTime = splitTime;
    }

    public String getFirstSeenTime() {
        return firstSeenTime;
    }

    public void setFirstSeenTime(String firstSeenTime) {
        this.firstSeenTime = firstSeenTime;
    }

    public String getDisplayPace() {
        return displayPace;
    }

    public void setDisplayPace(String displayPace) {
        this.displayPace = displayPace;
    }

    public long getTotalTime() {
        return this.totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
