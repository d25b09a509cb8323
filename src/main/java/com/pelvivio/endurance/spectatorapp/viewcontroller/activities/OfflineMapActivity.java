/*
 * Shows a locally stored map image in a zoomable view and offers to replace it when the model
 * reports a newer one. onCreate builds the OfflineMap model from the "OfflineMapUri" intent extra,
 * builds the dialogs and loads the local file into the view. Each onStart asks the model whether a
 * new map exists and, if so, shows a confirm dialog. Confirming starts the model's update with
 * this activity as listener and shows a spinner. onUpdateComplete reloads the image, and
 * onUpdateFailed reuses the same dialog with a failure text.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.model.OfflineMap;
import com.pelvivio.endurance.spectatorapp.model.UpdateOfflineMapListener;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.SpinnerDialog;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.joanzapata.iconify.Icon;

public class OfflineMapActivity extends BackActionBarActivity implements UpdateOfflineMapListener {

    private SpinnerDialog mProgressDialog;
    private TextView mProgressText;
    private AlertDialog mAlertDialog;

    private OfflineMap mOfflineMap;
    private SubsamplingScaleImageView mOfflineMapView;
    /**
     * Set in onDestroy and checked by both update callbacks, because a download can end after the
     * activity is gone and its dialogs are dismissed.
     */
    private boolean mDestroyed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initOfflineMap must come first because loadOfflineMap and onStart read mOfflineMap;
        // initUi must precede loadOfflineMap, which needs mOfflineMapView.
        initOfflineMap();
        initUi();
        loadOfflineMap();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not only the first, so coming back to the screen checks for a newer
        // map again.
        checkNewOfflineMap();
    }

    @Override
    protected void onDestroy() {
        // The flag is raised before the dialogs close so that any callback arriving afterwards
        // returns early instead of reopening a dialog.
        mDestroyed = true;
        mProgressDialog.dismiss();
        mAlertDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_offline_map;
    }

    @Override
    public Icon getBackActionIcon() {
        return ActivityCloudIcons.ac_icon_remove;
    }

    private void initUi() {
        setColorTitle(R.string.offline_map_title);

        mProgressDialog = new SpinnerDialog(this);
        // The spinner cannot be dismissed by the user; only onUpdateComplete, onUpdateFailed or
        // onDestroy close it.
        mProgressDialog.setCancelable(false);
        mProgressText = (TextView) findViewById(R.id.spinner_progress);
        mProgressText.setTextColor(Configuration.getThemeColor(this));
        mOfflineMapView = (SubsamplingScaleImageView) findViewById(R.id.offline_map);

        // One dialog serves both the "new map" prompt and the failure notice; its title and
        // message are set just before each show. OK always starts a download, so after a failure
        // it acts as a retry, while Cancel only closes the dialog.
        mAlertDialog = new AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        mOfflineMap.updateOfflineMap(OfflineMapActivity.this);
                        // The spinner is shown without its progress text, since the listener
                        // reports only completion or failure.
                        mProgressText.setVisibility(View.GONE);
                        mProgressDialog.show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    private void initOfflineMap() {
        String offlineMapUri = getIntent().getStringExtra("OfflineMapUri");
        mOfflineMap = new OfflineMap(this, offlineMapUri);
    }

    private void checkNewOfflineMap() {
        if (mOfflineMap.hasNewMap()) {
            mAlertDialog.setTitle(R.string.offline_map_new_title);
            mAlertDialog.setMessage(getString(R.string.offline_map_new_message));
            mAlertDialog.show();
        }
    }

    private void loadOfflineMap() {
        String mapFilePath = mOfflineMap.getLocalPath();
        // The image is always read from the model's local path, so calling this again after a
        // successful update shows the replaced file.
        mOfflineMapView.setImage(ImageSource.uri(mapFilePath));
    }


    //  Offline map download events
    @Override
    public void onUpdateComplete() {
        if (mDestroyed) {
            return;
        }
        mProgressDialog.dismiss();

        loadOfflineMap();
    }

    @Override
    public void onUpdateFailed() {
        if (mDestroyed) {
            return;
        }
        mProgressDialog.dismiss();

        // Showing the shared dialog here lets the user press OK to run updateOfflineMap again.
        mAlertDialog.setTitle(R.string.offline_map_update_failed_title);
        mAlertDialog.setMessage(getString(R.string.offline_map_update_failed_message));
        mAlertDialog.show();
    }

}
