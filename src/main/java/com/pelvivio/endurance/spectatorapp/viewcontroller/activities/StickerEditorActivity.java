package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.features.analysis.AnalysisReport;
import com.pelvivio.endurance.spectatorapp.shadow.widget.upload.FileUploadDialog;
import com.pelvivio.endurance.spectatorapp.shadow.widget.upload.FileUploadPresenter;
import com.pelvivio.endurance.spectatorapp.shadow.widget.upload.FileUploaderContract;
import com.pelvivio.endurance.spectatorapp.utils.FaceBookHelper;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.view.participant.ParticipantDetailsActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker.AppActionIconsConfig;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker.DataSticker;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker.DataStickerRepository;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker.ParticipantResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import arch.component.logger.MobileLog;
import shadow.activenetwork.channel.DataChannel;
import shadow.activenetwork.image.HdImageView;
import shadow.activenetwork.sticker.Sticker;
import shadow.activenetwork.sticker.StickersLayout;

/**
 * Sticker editor: the photo under a StickersLayout, and the sticker tabs whose cells send their
 * DataSticker here. Share composes photo and stickers into one image; upload sends that image to
 * the event's photos, with the participant the editor was opened for.
 */
public class StickerEditorActivity extends AppCompatActivity implements DataChannel<DataSticker>,
        FileUploaderContract.Parent {

    public static final String EXTRA_PHOTO_PATH = "photo.path";
    /** Optional ParticipantResults: with them the tabs offer the run-data stickers. */
    public static final String EXTRA_PARTICIPANT_RESULTS = "participant.results";

    private HdImageView mPhotoView;
    private StickersLayout mStickersLayout;
    private AppActionIconsConfig mActionIconsConfig;
    private long mEventId;
    private FileUploadPresenter mUploadPresenter;
    private FileUploadDialog mUploadDialog;
    private File mUploadFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StickerTabWidget reads them when the layout builds it.
        DataStickerRepository.setParticipantResults(
                (ParticipantResults) getIntent().getSerializableExtra(EXTRA_PARTICIPANT_RESULTS));
        setContentView(R.layout.activity_sticker_editor);
        // Numeric id for the analytics reports. The upload sends the intent's string instead.
        mEventId = PhotoSourceActivity.eventIdOf(getIntent());
        mPhotoView = findViewById(R.id.sticker_editor_photo);
        mStickersLayout = findViewById(R.id.sticker_editor_stickers);
        mActionIconsConfig = new AppActionIconsConfig(this);
        mStickersLayout.setActionConfigs(mActionIconsConfig);
        findViewById(R.id.sticker_editor_share).setOnClickListener(v -> actionShare());
        // The dialog calls back onActionRetry and the upload callbacks on this activity.
        mUploadDialog = new FileUploadDialog(this);
        mUploadDialog.supports(this);
        mUploadPresenter = new FileUploadPresenter();
        // The presenter reports progress and errors through the dialog.
        mUploadPresenter.bindView(mUploadDialog);
        findViewById(R.id.sticker_editor_upload).setOnClickListener(v -> actionUpload());

        String path = getIntent().getStringExtra(EXTRA_PHOTO_PATH);
        // Without a path the photo view stays empty.
        if (path != null) {
            mPhotoView.loadImage(path);
        }
    }

    @Override
    public void onDataReceived(DataSticker data) {
        if (data == null) {
            return;
        }
        // The sticker is sized against the layout's current size. A null sticker is ignored.
        Sticker sticker = data.getSticker(this, mStickersLayout.getWidth(), mStickersLayout.getHeight());
        if (sticker == null) {
            return;
        }
        // The layout hit-tests only the icons a sticker carries.
        sticker.addActionIcon(mActionIconsConfig.getActionIcon(AppActionIconsConfig.ID_ACTION_REMOVE));
        sticker.addActionIcon(mActionIconsConfig.getActionIcon(AppActionIconsConfig.ID_ACTION_ROTATE));
        mStickersLayout.addStickerAndPosition(sticker);
    }

    /**
     * The photo as shown, with the stickers drawn over it and no selection frame.
     */
    Bitmap composeImage() {
        // Unselecting first keeps the selection frame and icons out of the image.
        mStickersLayout.unselectSticker();
        // The bitmap has the stickers layout's size. The photo view is drawn into it from the same
        // origin.
        Bitmap bitmap = Bitmap.createBitmap(mStickersLayout.getWidth(), mStickersLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mPhotoView.draw(canvas);
        mStickersLayout.drawAllStickers(canvas);
        return bitmap;
    }

    private void actionShare() {
        Bitmap image = composeImage();
        // Facebook sharing when it can take an image; otherwise the system chooser with a JPEG
        // file.
        if (FaceBookHelper.canShareImage()) {
            FaceBookHelper.shareImage(image, this);
            AnalysisReport.sharedInstance().reportShareEvent(mEventId, AnalysisReport.SNN.Facebook);
            return;
        }
        File file = saveImage(image, "share_");
        if (file == null) {
            return;
        }
        // A content URI from the app's FileProvider, since other apps cannot open a path in the
        // cache.
        Uri uri = FileProvider.getUriForFile(this, StorageUtils.getFileProviderAuthorities(this), file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the chosen app open the URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.sticker_editor_share)));
        AnalysisReport.sharedInstance().reportShareEvent(mEventId, AnalysisReport.SNN.Active);
    }

    /**
     * The composed image as a JPEG in the cache's photos folder; null when it cannot be written.
     */
    private File saveImage(Bitmap image, String prefix) {
        // The prefix and the time in milliseconds give each save its own file.
        File file = new File(new File(getCacheDir(), "photos"), prefix + System.currentTimeMillis() + ".jpg");
        try {
            File dir = file.getParentFile();
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 90.
                image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            MobileLog.e("Cannot save the composed photo", e);
            return null;
        }
        return file;
    }

    private void actionUpload() {
        // Kept in a field so a retry sends the same file again instead of composing it anew.
        mUploadFile = saveImage(composeImage(), "upload_");
        if (mUploadFile != null) {
            // The first upload goes through the same path as a retry.
            onActionRetry();
        }
    }

    /**
     * Uploads the saved image (again, after a failure) with the event and participant the editor
     * was opened with.
     */
    @Override
    public void onActionRetry() {
        // Both ids are the intent's strings, null when the caller gave none.
        mUploadPresenter.uploadFile(mUploadFile,
                getIntent().getStringExtra(PhotoSourceActivity.EXTRA_EVENT_ID),
                getIntent().getStringExtra(ParticipantDetailsActivity.EXTRA_PARTICIPANT_ID),
                getString(R.string.sticker_editor_upload_description));
    }

    /**
     * A failed upload keeps the dialog, with its error and retry.
     */
    @Override
    public void onUploadComplete(boolean isSuccess) {
        if (isSuccess) {
            // On failure the dialog stays open for its error and retry.
            mUploadDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels an upload still running, so nothing reaches the dialog after the screen is gone.
        mUploadPresenter.bindView(null);
        // The dialog is dismissed here whether or not an upload finished.
        mUploadDialog.dismiss();
        mStickersLayout.release();
        mActionIconsConfig.release();
        DataStickerRepository.destroy();
        super.onDestroy();
    }
}
