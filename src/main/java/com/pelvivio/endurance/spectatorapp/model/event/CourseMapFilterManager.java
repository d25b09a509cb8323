/*
 * Declares an empty class; it has no fields or methods of its own.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

public class CourseMapFilterManager {
}
