/*
 * Tests FileUploadPresenter against the rule's server. The test view appends one word per callback
 * to mSteps, so the order of start, complete and error is compared as a string. A real JPEG is
 * written, uploaded to event 1 and checked in the gallery. The same upload is then made with the
 * server down, and the test expects start followed by an error.
 */
package com.pelvivio.endurance.spectatorapp.shadow.widget.upload;

import android.graphics.Bitmap;
import android.webkit.MimeTypeMap;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.model.event.EventService;
import com.pelvivio.endurance.spectatorapp.model.pojo.PhotoEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Upload: the photo goes to the event as a multipart POST, and the view hears of start, end or failure. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadPresenterTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    private final List<String> mSteps = new ArrayList<>();

    /**
     * supports() is left empty; the test never uses a parent.
     */
    private final FileUploaderContract.View mView = new FileUploaderContract.View() {
        @Override
        public void supports(FileUploaderContract.Parent parent) {
        }

        @Override
        public void start() {
            mSteps.add("start");
        }

        @Override
        public void complete() {
            mSteps.add("complete");
        }

        @Override
        public void showErrorMessage(String errMsg) {
            mSteps.add("error");
        }
    };

    @Test
    public void theUploadedPhotoJoinsItsEventsGalleryAndAFailureReachesTheView() throws Throwable {
        // The shadowed MimeTypeMap is given the jpg mapping so the photo's type resolves to
        // image/jpeg.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        File photo = new File(EventApp.getApplication().getCacheDir(), "finish.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40x30 JPEG at quality 90 gives the upload valid image bytes.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        FileUploadPresenter presenter = new FileUploadPresenter();
        presenter.bindView(mView);

        // Arguments are event "1", participant "501" and the description; the callbacks arrive
        // asynchronously, so the test waits for two.
        presenter.uploadFile(photo, "1", "501", "At the finish");
        EventServerRule.waitFor(() -> mSteps.size() == 2);
        assertEquals("[start, complete]", mSteps.toString());
        List<PhotoEntity> gallery = EventService.getPhotos("1", 50, null).toBlocking().first();
        // The gallery must now hold 27 photos, with the new one last at index 26 carrying its
        // description.
        assertEquals(27, gallery.size());
        assertEquals("At the finish", gallery.get(26).getDescription());

        // Calling the rule's after() takes the server down so the second upload fails; before()
        // brings it back for the rest of the run.
        mServer.after();
        mSteps.clear();
        presenter.uploadFile(photo, "1", "501", "Again");
        EventServerRule.waitFor(() -> mSteps.size() == 2);
        assertEquals("[start, error]", mSteps.toString());
        mServer.before();
    }
}
