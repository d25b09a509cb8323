/*
 * Pairs a course map view that renders KML download results with a presenter that loads KML layers
 * and can retry the download for one course.
 */
package com.pelvivio.endurance.spectatorapp.contract.map;

import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.task.KmlDownloadQueue;

public interface CourseMapContracts {
    interface View {
        void renderKmlDownloadStatus(KmlDownloadQueue.DownloadResults results);
    }

    interface Presenter {
        void loadKmlLayers();
        void retryDownloadKml(ConfigEntity.CourseEntity courseEntity);
    }
}
