/*
 * Builds a participant list item that adds a finished flag and a course name to the base item
 * data. The entity constructor derives both values from the entity. The id/avatar/name
 * constructors leave the flag false and the course name empty, and setCourseName can fill the name
 * in later.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.model;

import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;

public class ParticipantTpsItemInfo extends ParticipantItemInfo {

  private boolean isFinished;
  private String courseName;

  public ParticipantTpsItemInfo(ParticipantEntity participant) {
    super(participant);

    // Set before the null check, so a null entity still leaves an empty course name rather than
    // null.
    this.courseName = "";
    if (participant != null) {
      Participant realParticipant = new Participant(participant);
      // A disqualified participant is never marked finished here, even when the wrapped
      // Participant reports it as finished.
      isFinished = !realParticipant.isDisqualified() && realParticipant.isFinished();
      courseName = ConfigurationManager.loadCourseName(participant.getDistance(), participant.getSport());
    }
  }

  public ParticipantTpsItemInfo(String id, String avatar, String name) {
    super(id, avatar, name);

    this.courseName = "";
  }

  public ParticipantTpsItemInfo() {
    this("", "", "");
  }

  public boolean isFinished() {
    return isFinished;
  }

  public String getCourseName() {
    return courseName;
  }

  public void setCourseName(String courseName) {
    this.courseName = courseName;
  }

  @Override
  public String toString() {
    // Prints the base fields and the finished flag; courseName is not part of the output.
    return "ParticipantGpsItemInfo{" +
            "id='" + getId() + '\'' +
            ", avatar='" + getAvatar() + '\'' +
            ", name='" + getName() + '\'' +
            ", description='" + getDescription() + '\'' +
            ", status='" + getStatus() + '\'' +
            ", isFinished='" + isFinished() + '\'' +
            '}';
  }
}
