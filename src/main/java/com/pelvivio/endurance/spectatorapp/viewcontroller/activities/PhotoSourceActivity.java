package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.camerakit.CameraKitView;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.features.analysis.AnalysisReport;
import com.pelvivio.endurance.spectatorapp.view.participant.ParticipantDetailsActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.PhotoSourceCameraFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.PhotoSourceTabWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import arch.component.logger.MobileLog;
import shadow.activenetwork.tab.TabPage;
import shadow.activenetwork.tab.TabWidget;

/**
 * Take or choose a photo: a Gallery tab with the device's images and a Camera tab over the
 * CameraKitView. The chosen or taken photo goes on to the sticker editor.
 */
public class PhotoSourceActivity extends AppCompatActivity implements TabWidget.TabWidgetDelegate {

    /**
     * Kept as a string in the extras; eventIdOf turns it into a number. Passed on unchanged to the
     * sticker editor.
     */
    public static final String EXTRA_EVENT_ID = "current.event.id";
    public static final String EXTRA_REQUEST_CODE = "request.code";
    /**
     * The gallery is tab 0; any position other than 1 hides the camera.
     */
    private static final int TAB_CAMERA = 1;

    private PhotoSourceTabWidget mTabWidget;
    private CameraKitView mCameraKitView;
    private long mEventId;

    private final PhotoSourceCameraFragment.CameraFeatures mCameraFeatures =
            new PhotoSourceCameraFragment.CameraFeatures() {
                @Override
                public void onTakePhoto() {
                    // The capture calls back with the JPEG bytes, which are saved before the
                    // editor opens.
                    mCameraKitView.captureImage((view, jpeg) -> onPhotoTaken(jpeg));
                }

                @Override
                public void onClose() {
                    finish();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_source);
        // A missing or empty event id gives 0.
        mEventId = eventIdOf(getIntent());
        mCameraKitView = findViewById(R.id.photo_source_camera);
        mTabWidget = findViewById(R.id.photo_source_tabs);
        mCameraFeatures.setCameraKitView(mCameraKitView);
    }

    @Override
    public void onTabChanged(int position) {
        // The tab widget enters its first tab (the gallery) while the layout is still inflating:
        // the camera stays as laid out, hidden.
        if (mCameraKitView == null) {
            return;
        }
        boolean camera = position == TAB_CAMERA;
        // The camera preview shows only while the Camera tab is selected.
        mCameraKitView.setVisibility(camera ? View.VISIBLE : View.GONE);
        if (camera && mTabWidget != null) {
            // The features go to the camera page each time its tab is entered, so its buttons act
            // on this activity's camera view.
            TabPage page = mTabWidget.getTabPage(position);
            if (page instanceof PhotoSourceCameraFragment) {
                ((PhotoSourceCameraFragment) page).setCameraFeatures(mCameraFeatures);
            }
        }
    }

    private void onPhotoTaken(byte[] jpeg) {
        // A new file per photo: the capture time in milliseconds keeps names apart.
        File dir = new File(getCacheDir(), "photos");
        File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jpeg);
            }
        } catch (IOException e) {
            // On a failed write the photo is dropped: no report and no editor.
            MobileLog.e("Cannot save the photo", e);
            return;
        }
        // Reported only once the photo is on disk.
        AnalysisReport.sharedInstance().reportTakePhotoEvent(mEventId, AnalysisReport.PhotoSource.Camera);
        actionEditPhoto(file.getPath());
    }

    /**
     * The event id as HomeFragment puts it: the string the configuration keeps; 0 without one.
     */
    static long eventIdOf(Intent intent) {
        String eventId = intent.getStringExtra(EXTRA_EVENT_ID);
        return TextUtils.isEmpty(eventId) ? 0L : Long.parseLong(eventId);
    }

    /**
     * Opens the photo at the path in the sticker editor, with the event and, when the caller gave
     * them, the participant's id and results for the run-data stickers.
     */
    public void actionEditPhoto(String path) {
        Intent intent = new Intent(this, StickerEditorActivity.class);
        intent.putExtra(StickerEditorActivity.EXTRA_PHOTO_PATH, path);
        // The event id is forwarded as the caller's string, not as mEventId. An extra the caller
        // left out is forwarded as null.
        intent.putExtra(EXTRA_EVENT_ID, getIntent().getStringExtra(EXTRA_EVENT_ID));
        intent.putExtra(StickerEditorActivity.EXTRA_PARTICIPANT_RESULTS,
                getIntent().getSerializableExtra(StickerEditorActivity.EXTRA_PARTICIPANT_RESULTS));
        intent.putExtra(ParticipantDetailsActivity.EXTRA_PARTICIPANT_ID,
                getIntent().getStringExtra(ParticipantDetailsActivity.EXTRA_PARTICIPANT_ID));
        startActivity(intent);
    }
}
