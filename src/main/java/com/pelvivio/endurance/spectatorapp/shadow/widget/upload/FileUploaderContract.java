package com.pelvivio.endurance.spectatorapp.shadow.widget.upload;

import java.io.File;

public class FileUploaderContract {

    /**
     * Implemented by the container that hosts the upload view, which decides when to dismiss it.
     */
    public interface Parent {
        /**
         * Notify parent upload progress:
         * upload complete, done or fail, let parent decide to dismiss view
         * @param isSuccess, if update is success, can dismiss the dialog
         */
        void onUploadComplete(boolean isSuccess);

        /**
         * Make parent to call presenter upload method
         */
        void onActionRetry();
    }

    /**
     * Upload view driven by the presenter; start, complete and showErrorMessage come on the main
     * thread.
     */
    public interface View {
        /**
         * Make view aware of its parent to update status,
         * for example: upload success or failed
         * @param parent, the parent view that contains this dialog
         */
        void supports(Parent parent);

        /**
         * update view when upload starts
         */
        void start();

        /**
         * update view when upload complete
         */
        void complete();

        /**
         * show error message to user when upload fails
         * @param errMsg, error message
         */
        void showErrorMessage(String errMsg);
    }

    /**
     * Calling bindView again cancels any upload that is still running.
     */
    public interface Presenter {
        /**
         * Bind view for presenter
         * @param view, view to bind
         */
        void bindView(View view);

        /**
         * start upload file
         * @param file file
         * @param eventId event id
         * @param participantId participant id
         * @param description description to file
         */
        void uploadFile(File file, String eventId,
                        String participantId, String description);

    }
}
