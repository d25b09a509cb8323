/*
 * Publishes a course-ready flag: resume re-sends the current value, which stays false until
 * setCoursesReady sets it permanently and pushes true.
 */
package com.pelvivio.endurance.spectatorapp.features.provider;

import com.pelvivio.endurance.spectatorapp.features.RxBinder;

public class CoursesProvider extends RxBinder.Provider<Boolean> {
    private boolean courseReady;

    void setCoursesReady() {
        courseReady = true;
        notifyData(true);
    }

    public void resume() {
        notifyData(courseReady);
    }
}
