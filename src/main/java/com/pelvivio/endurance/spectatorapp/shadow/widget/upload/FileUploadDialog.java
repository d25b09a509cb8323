package com.pelvivio.endurance.spectatorapp.shadow.widget.upload;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.R;

/**
 * The upload view as a dialog: a progress while the upload runs, a note when it is done, and the
 * error with a retry button when it fails. Its Parent hears of the outcome and decides when to
 * dismiss it; retry asks the Parent to upload again.
 */
public class FileUploadDialog extends Dialog implements FileUploaderContract.View {

    private final View mProgress;
    private final TextView mMessage;
    private final View mRetry;
    private FileUploaderContract.Parent mParent;

    public FileUploadDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_file_upload);
        mProgress = findViewById(R.id.file_upload_progress);
        mMessage = findViewById(R.id.file_upload_message);
        mRetry = findViewById(R.id.file_upload_retry);
        // mParent is read at click time, so supports must run before a click. A click before that
        // throws NullPointerException.
        mRetry.setOnClickListener(v -> mParent.onActionRetry());
    }

    @Override
    public void supports(FileUploaderContract.Parent parent) {
        mParent = parent;
    }

    @Override
    public void start() {
        mProgress.setVisibility(View.VISIBLE);
        mMessage.setText(R.string.file_upload_start);
        // start resets the retry state, so a retry that calls start again hides the button and
        // shows the progress.
        mRetry.setVisibility(View.GONE);
        show();
    }

    @Override
    public void complete() {
        mProgress.setVisibility(View.GONE);
        mMessage.setText(R.string.file_upload_complete);
        // The dialog stays showing with the done note; closing it is left to the parent.
        mParent.onUploadComplete(true);
    }

    @Override
    public void showErrorMessage(String errMsg) {
        mProgress.setVisibility(View.GONE);
        // The presenter gives no message of its own, so an empty one shows the dialog's text.
        mMessage.setText(TextUtils.isEmpty(errMsg) ? getContext().getString(R.string.file_upload_error) : errMsg);
        mRetry.setVisibility(View.VISIBLE);
        // The parent hears of the failure only after the error and the retry button are in place.
        // The dialog stays up unless the parent dismisses it.
        mParent.onUploadComplete(false);
    }
}
