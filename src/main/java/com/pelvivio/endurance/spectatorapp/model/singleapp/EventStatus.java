/*
 * The three states an event row can show in its status badge.
 */
package com.pelvivio.endurance.spectatorapp.model.singleapp;

public enum EventStatus {
    Live,
    Upcoming,
    Finished;
}
