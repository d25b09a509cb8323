/*
 * Connects the course map view to the shared KmlDownloadQueue. Loading all configured courses, or
 * retrying one course, first hands the courses to the queue and then registers this presenter as a
 * tracking listener. Each results callback is cached and pushed to the view, but only while a view
 * is bound. onDestroy clears the view and unregisters from the queue.
 */
package com.pelvivio.endurance.spectatorapp.presenter.map;

import com.pelvivio.endurance.spectatorapp.contract.map.CourseMapContracts;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.task.KmlDownloadQueue;

/**
 * Presenter class for maps
 * <p>
 * Course map presenter
 */

public class CourseMapPresenter implements CourseMapContracts.Presenter, KmlDownloadQueue.KmlTrackingListener {
    private CourseMapContracts.View mView;
    /**
     * Last results received from the queue, kept so notifyStatus has something to render.
     */
    private KmlDownloadQueue.DownloadResults mResults;

    public void bindView(CourseMapContracts.View view) {
        this.mView = view;
    }

    public void onDestroy() {
        mView = null;
        KmlDownloadQueue.getDefault().removeTrackingListener(this);
    }

    @Override
    public void loadKmlLayers() {
        KmlDownloadQueue.getDefault().setCourses(ConfigurationManager.loadKmlCourses());
        KmlDownloadQueue.getDefault().addTrackingListener(this);
    }

    @Override
    public void retryDownloadKml(ConfigEntity.CourseEntity course) {
        KmlDownloadQueue.getDefault().addCourse(course);
        KmlDownloadQueue.getDefault().addTrackingListener(this);
    }

    private void notifyStatus() {
        // The view is null before bindView or after onDestroy; results that arrive then are only
        // cached.
        if (mView != null) {
            mView.renderKmlDownloadStatus(mResults);
        }
    }

    @Override
    public void onKmlDownloadResults(KmlDownloadQueue.DownloadResults downloadResults) {
        this.mResults = downloadResults;
        notifyStatus();
    }
}
