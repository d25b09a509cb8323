/*
 * Records which photos the server has been told were viewed, and retries the ones that failed.
 * postPhotoView and restoreFailedPhotoView pass ids to postPhotosView, which drops ids already on
 * the success list and queues one PhotoViewTask. That task calls EventService.markPhotosViewed for
 * the whole batch and stores the single outcome for each id. Results live in default
 * SharedPreferences as colon-terminated id lists, normalized by getPhotoId. For each failed id,
 * the full id it came from is kept under a "Dynamic-" key, so a restore can post the same ids
 * again.
 */
package com.pelvivio.endurance.spectatorapp.task;

import android.content.SharedPreferences;
import android.text.TextUtils;

import arch.pelvirel.hyena.HyenaError;
import arch.pelvirel.hyena.HyenaResults;
import arch.pelvirel.hyena.HyenaTask;
import arch.component.logger.MobileLog;

import com.pelvivio.endurance.spectatorapp.model.event.EventService;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoTaskManager {

    private static final String TAG = "PhotoTaskManager";

    private static final String SUCCESS_VIEW_PHOTOS = "success.event.view.photos";

    private static final String FAILED_VIEW_PHOTOS = "failed.event.view.photos";

    /**
     * Caps for the failed and success lists. When a list grows past its cap, the oldest ids are
     * dropped first.
     */
    private static final int FAILED_MAX_COUNT = 5;

    private static final int SUCCESS_MAX_COUNT = 200;

    /**
     * Only the failed list and the dynamic mapping are changed, and an id already on the success
     * list stays there. The dynamic mapping is removed even when the id was not on the failed
     * list.
     */
    public static void removeInappropriatePhoto(String photoId) {
        if (photoId == null) {
            return;
        }
        // remove the info from failed view photo.
        SharedPreferences sharedPreferences = RxPreferenceUtils.getDefaultSharedPreferences();
        String failedPhotoIdsString = sharedPreferences.getString(FAILED_VIEW_PHOTOS, null);
        if (failedPhotoIdsString != null) {
            photoId = getPhotoId(photoId);
            // Adding a leading colon makes every entry read ":id:", so only a whole id matches.
            // Example: "a:b:c:" becomes ":a:b:c:", removing b gives ":a:c:", and substring(1)
            // leaves "a:c:".
            failedPhotoIdsString = (":" + failedPhotoIdsString).replace(":" + photoId + ":", ":").substring(1);
            sharedPreferences.edit().putString(FAILED_VIEW_PHOTOS, failedPhotoIdsString).apply();
            removeDynamicPhotoId(photoId);
        }
    }

    /**
     * Each stored id is mapped back to its dynamic id. Ids with no mapping are logged and skipped,
     * and the rest are posted as one batch.
     */
    public static void restoreFailedPhotoView() {
        MobileLog.d(PhotoTaskManager.class, "restore photo view sync...");
        SharedPreferences sharedPreferences = RxPreferenceUtils.getDefaultSharedPreferences();
        String failedPhotoIdsString = sharedPreferences.getString(FAILED_VIEW_PHOTOS, null);
        if (!TextUtils.isEmpty(failedPhotoIdsString)) {
            // The list ends with a colon and split drops the trailing empty string, so each
            // element is one id.
            String[] failedPhotoIds = failedPhotoIdsString.split(":");
            List<String> photoViewInfo = new ArrayList<>();
            for (String photoId : failedPhotoIds) {
                photoId = getDynamicPhotoId(photoId);
                MobileLog.d(PhotoTaskManager.class, "restore photo view sync with photoId " + photoId);
                if (photoId != null) {
                    photoViewInfo.add(photoId);
                } else {
                    MobileLog.e("Photo", "Null dynamic photo id.");
                }
            }
            if (!photoViewInfo.isEmpty()) {
                postPhotosView(photoViewInfo);
            }
        } else {
            MobileLog.d(PhotoTaskManager.class, "no failed photo view in restore process.");
        }
    }

    /**
     * A task is queued only when at least one id is not yet on the success list.
     */
    private static void postPhotosView(List<String> photosId) {
        List<String> viewCandidate = new ArrayList<>();
        for (String photoId : photosId) {
            if (!hasPhotoViewSuccess(photoId)) {
                viewCandidate.add(photoId);
            }
        }
        if (viewCandidate.isEmpty()) {
            MobileLog.d(PhotoTaskManager.class, "Skip process of post photo view sync with photoId " + photosId);
            return;
        }
        PhotoViewTask task = new PhotoViewTask(viewCandidate);
        TaskQueue.getDefault().addTask(task);
    }

    public static void postPhotoView(String photoId) {
        List<String> photoViewInfo = new ArrayList<>();
        photoViewInfo.add(photoId);
        postPhotosView(photoViewInfo);
    }

    private static boolean hasPhotoViewSuccess(String photoId) {
        photoId = getPhotoId(photoId);
        SharedPreferences sharedPreferences = RxPreferenceUtils.getDefaultSharedPreferences();
        String successPhotoIdsString = sharedPreferences.getString(SUCCESS_VIEW_PHOTOS, null);
        MobileLog.d(PhotoTaskManager.class, "Check if " + photoId + " exists in success Photos: " + successPhotoIdsString);
        if (successPhotoIdsString == null) {
            return false;
        }
        // Uses the same colon framing as removal, so id "1" does not match an entry "11".
        return (":" + successPhotoIdsString).contains(":" + photoId + ":");
    }

    private static void savePhotoViewSuccess(String photoId) {
        photoId = getPhotoId(photoId);
        SharedPreferences sharedPreferences = RxPreferenceUtils.getDefaultSharedPreferences();
        String successPhotoIdsString = sharedPreferences.getString(SUCCESS_VIEW_PHOTOS, null);
        if (successPhotoIdsString == null || !(":" + successPhotoIdsString).contains(":" + photoId + ":")) {
            successPhotoIdsString = addPhotoViewRecordInString(successPhotoIdsString, photoId, SUCCESS_MAX_COUNT);
            sharedPreferences.edit().putString(SUCCESS_VIEW_PHOTOS, successPhotoIdsString).apply();
            MobileLog.d(PhotoTaskManager.class, "success then save photo view " + photoId);
        }
    }

    /**
     * On success the id leaves the failed list and is added to the success list. On failure it is
     * added to the failed list once, and its dynamic id is kept for a later restore. The queue runs
     * two tasks at once: one saves at a time, so neither overwrites the other's list.
     */
    private static synchronized void savePhotoViewTaskResults(String photoId, boolean success) {
        MobileLog.d(PhotoTaskManager.class, photoId + " of photo view sync, success? " + success);
        // The incoming id is kept unchanged for the dynamic mapping, while the lists store the
        // normalized id.
        String orginPhotoId = photoId;
        photoId = getPhotoId(photoId);
        SharedPreferences sharedPreferences = RxPreferenceUtils.getDefaultSharedPreferences();
        String failedPhotoIdsString = sharedPreferences.getString(FAILED_VIEW_PHOTOS, null);
        if (success) {
            if (!TextUtils.isEmpty(failedPhotoIdsString)) {
                failedPhotoIdsString = (":" + failedPhotoIdsString).replace(":" + photoId + ":", ":").substring(1);
                sharedPreferences.edit().putString(FAILED_VIEW_PHOTOS, failedPhotoIdsString).apply();
                removeDynamicPhotoId(photoId);
                MobileLog.d(PhotoTaskManager.class, "success of photo view sync, remove failed photoId " + photoId);
            }
            savePhotoViewSuccess(photoId);
        } else {
            // An id already on the failed list is not added again, and its stored dynamic id is
            // kept.
            if (failedPhotoIdsString == null || !(":" + failedPhotoIdsString).contains(":" + photoId + ":")) {
                failedPhotoIdsString = addPhotoViewRecordInString(failedPhotoIdsString, photoId, FAILED_MAX_COUNT);
                sharedPreferences.edit().putString(FAILED_VIEW_PHOTOS, failedPhotoIdsString).apply();
                saveDynamicPhotoId(photoId, orginPhotoId);
                MobileLog.d(PhotoTaskManager.class, "failed of photo view sync, add failed photoId " + photoId);
            }
        }
    }

    /**
     * Appends the value and a colon, then cuts ids from the front until at most maxRecord remain.
     * Example with maxRecord 2: "a:b:" plus "c" gives "a:b:c:", which splits into three ids, so
     * one is cut and "b:c:" is left. Duplicates are not checked here.
     */
    private static String addPhotoViewRecordInString(String origin, String value, int maxRecord) {
        if (origin == null) {
            origin = "";
        }
        origin = origin + value + ":";
        String[] str = origin.split(":");
        if (str.length > maxRecord) {
            int remove = str.length - maxRecord;
            for (int i = 0; i < remove; i++) {
                origin = origin.substring((origin.indexOf(":") + 1));
            }
        }
        return origin;
    }

    /**
     * An id with at least two underscores loses everything up to and including the first
     * underscore. For example, "x_y_z" gives "y_z", while "y_z" is returned unchanged.
     */
    private static String getPhotoId(String dynamicPhotoid) {
        if (dynamicPhotoid == null) {
            return null;
        }
        String[] components = dynamicPhotoid.split("_");
        if (components.length > 2) {
            return dynamicPhotoid.substring(dynamicPhotoid.indexOf("_") + 1);
        }
        return dynamicPhotoid;
    }

    /**
     * Returns null when no mapping was saved for the id.
     */
    private static String getDynamicPhotoId(String photoid) {
        if (photoid == null) {
            return null;
        }
        SharedPreferences sharedPreferences = RxPreferenceUtils.getDefaultSharedPreferences();
        return sharedPreferences.getString("Dynamic-" + photoid, null);
    }

    private static void saveDynamicPhotoId(String photoId, String dynamicPhotoId) {
        SharedPreferences sharedPreferences = RxPreferenceUtils.getDefaultSharedPreferences();
        sharedPreferences.edit().putString("Dynamic-" + photoId, dynamicPhotoId).apply();
    }

    private static void removeDynamicPhotoId(String photoId) {
        SharedPreferences sharedPreferences = RxPreferenceUtils.getDefaultSharedPreferences();
        sharedPreferences.edit().remove("Dynamic-" + photoId).apply();
    }

    /**
     * Has no listener. Its results are written to SharedPreferences inside execute.
     */
    static class PhotoViewTask extends HyenaTask<Boolean> {

        private List<String> dynamicPhotosId;

        public PhotoViewTask(List<String> dynamicPhotosId) {
            super(null /* listener */);
            this.dynamicPhotosId = dynamicPhotosId;
        }

        @Override
        protected HyenaResults<Boolean> execute() throws HyenaError {
            // One request covers the whole batch, so every id gets the same success flag.
            boolean  success = EventService.markPhotosViewed(dynamicPhotosId);
            for (String photoId :dynamicPhotosId ) {
                savePhotoViewTaskResults(photoId, success);
            }
            return HyenaResults.success(success);
        }
    }



    public interface PhotoViewTaskCallback {
        /**
         * Callback for View Photo synchronization status
         */
        void onPhotoViewTaskCallback(int status, boolean success);
    }

}
