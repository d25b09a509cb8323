package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.CourseMapManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventService;
import com.pelvivio.endurance.spectatorapp.model.pojo.PhotoEntity;
import com.pelvivio.endurance.spectatorapp.view.participant.ParticipantDetailsActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.PhotoGalleryTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import arch.widget.pagination.PaginationRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import shadow.activenetwork.sticker.StickersLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor with the participant's results: the route drawn on the details screen goes on the photo
 * as a run-data sticker, and the result is shared or uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerEditorTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    /**
     * Writes a 120x90 PNG filled with one colour into the app's cache dir and returns the file. A
     * second call with the same name overwrites the first file. PNG is lossless, so the quality of
     * 100 has no effect.
     */
    private static File png(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(EventApp.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Dispatches one touch with its down time and event time both set to now, and returns whether
     * the view consumed it. The event comes from the MotionEvent pool and goes back there after
     * dispatch, so it must not be used after recycle().
     */
    private static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    /**
     * Participant 507's details (event 3's marathon, whose course KML the event downloads) with its
     * route drawn; then the photo button, a photo chosen on the photo source screen, and the editor.
     * The editor's tabs are kept out of the window's layouts: the sticker tab's text sticker grows
     * its font until the text fills it, which Robolectric's text measuring never lets happen. Their
     * pages are built by measuring the pager once, before any sticker has loaded.
     */
    private static StickerEditorActivity editorFromTheDetails() throws Exception {
        // Event 3's config must be in place before its course lines can load. The details screen
        // can only draw the route once the 42K Run lines exist.
        ConfigurationManager.downloadConfigById(3).toBlocking().last();
        EventServerRule.waitFor(() -> !CourseMapManager.loadCourseMapLines("42K", "Run").isEmpty());
        Intent intent = new Intent(EventApp.getApplication(), ParticipantDetailsActivity.class)
                .putExtra(ParticipantDetailsActivity.EXTRA_PARTICIPANT_ID, "507");
        ParticipantDetailsActivity details = Robolectric.buildActivity(ParticipantDetailsActivity.class, intent)
                .setup().get();
        View route = details.findViewById(R.id.participant_details_route);
        // The route view becomes visible only after the details have drawn the route, so the photo
        // button is pressed after that.
        EventServerRule.waitFor(() -> route.getVisibility() == View.VISIBLE);
        details.findViewById(R.id.participant_details_photo).performClick();
        PhotoSourceActivity source = Robolectric.buildActivity(PhotoSourceActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        source.actionEditPhoto(png("photo.png", Color.RED).getPath());
        ActivityController<StickerEditorActivity> editor = Robolectric.buildActivity(StickerEditorActivity.class,
                shadowOf(source).getNextStartedActivity()).create();
        // The tabs are hidden after create() but before start/resume/visible. Done in this order,
        // the first layout pass already leaves them out.
        editor.get().findViewById(R.id.sticker_editor_tabs).setVisibility(View.GONE);
        editor.start().postCreate(null).resume().visible();
        // Exactly 480x480, so the pager has a size and builds its pages even though it lies
        // outside the window's layout.
        editor.get().findViewById(R.id.tab_pager).measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        return editor.get();
    }

    @Test
    public void theRouteDrawnOnTheDetailsGoesOnThePhotoAndTheComposedImageIsShared() throws Exception {
        StickerEditorActivity editor = editorFromTheDetails();

        // with results the first tab holds the run data: here the route map
        assertEquals(editor.getString(R.string.tab_add_run_data),
                ((TextView) editor.findViewById(R.id.btn_run_data)).getText().toString());
        RecyclerView cells = editor.findViewById(R.id.rv_data);
        EventServerRule.waitFor(() -> cells.getAdapter().getItemCount() == 1);
        assertEquals(1, cells.getAdapter().getItemCount());

        StickersLayout stickers = editor.findViewById(R.id.sticker_editor_stickers);
        float x = stickers.getWidth() / 2f;
        float y = stickers.getHeight() / 2f;
        // With no sticker added yet, a touch in the middle is not consumed. This shows that the
        // later consumed touch comes from the added sticker.
        assertFalse(touch(stickers, MotionEvent.ACTION_DOWN, x, y));
        // The UP ends the gesture, so the next DOWN starts a new one.
        touch(stickers, MotionEvent.ACTION_UP, x, y);
        // With the tabs GONE the list is never laid out, so it is measured and laid out by hand.
        // Without this, the holder at position 0 would not exist.
        cells.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 480, 480);
        cells.findViewHolderForAdapterPosition(0).itemView.performClick();
        // the sticker sits in the middle of the photo, under the finger
        assertTrue(touch(stickers, MotionEvent.ACTION_DOWN, x, y));
        touch(stickers, MotionEvent.ACTION_UP, x, y);

        // The shared contents accumulate in one static list, so the count is taken first and the
        // new item is read at that index.
        int shared = ShareDialog.getSharedContents().size();
        editor.findViewById(R.id.sticker_editor_share).performClick();
        assertEquals(shared + 1, ShareDialog.getSharedContents().size());
        Bitmap image = ((SharePhotoContent) ShareDialog.getSharedContents().get(shared)).getPhotos().get(0).getBitmap();
        // The composed image takes the sticker layout's size, not the photo's 120x90.
        assertEquals(stickers.getWidth(), image.getWidth());
        assertEquals(stickers.getHeight(), image.getHeight());
    }

    @Test
    public void theEditedPhotoIsUploadedToItsEventsGalleryAfterARetry() throws Throwable {
        // Robolectric's MimeTypeMap knows no extensions at first, so "jpg" is mapped before the
        // editor is built.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        StickerEditorActivity editor = editorFromTheDetails();

        // with the server away the dialog shows the error and a retry
        mServer.after();
        editor.findViewById(R.id.sticker_editor_upload).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View retry = dialog.findViewById(R.id.file_upload_retry);
        EventServerRule.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(editor.getString(R.string.file_upload_error),
                ((TextView) dialog.findViewById(R.id.file_upload_message)).getText().toString());
        assertTrue(dialog.isShowing());

        // The server is back before the retry, so the second attempt can succeed.
        mServer.before();
        retry.performClick();
        EventServerRule.waitFor(() -> !dialog.isShowing());
        // Up to 50 photos of the current event. The uploaded one is expected last.
        List<PhotoEntity> gallery = EventService.getPhotos(ConfigurationManager.loadEventId(), 50, null).toBlocking().first();
        assertEquals(editor.getString(R.string.sticker_editor_upload_description),
                gallery.get(gallery.size() - 1).getDescription());
        String upload = mServer.getServer().getRequests("POST", "event/photo").get(0);
        // (?s) lets "." cross line breaks. The pattern wants the participantId part's header line,
        // any further header lines, the blank line, then the value 507 on its own line.
        assertTrue(upload.matches("(?s).*name=\"participantId\"\r\n.*?\r\n\r\n507\r\n.*"));

        // the event's gallery shows the uploaded photo after the others, and a tap opens it in the details
        HomeActivity home = PhotoGalleryTest.openGallery();
        PaginationRecyclerView grid = PhotoGalleryTest.find(home.getWindow().getDecorView(), PaginationRecyclerView.class);
        // The grid must hold every photo the server listed, so paging has reached the uploaded
        // one.
        EventServerRule.waitFor(() -> grid.getAdapter().getItemCount() == gallery.size());
        // A holder exists only for a bound position, so the grid scrolls to the last one and waits
        // for it.
        grid.scrollToPosition(gallery.size() - 1);
        EventServerRule.waitFor(() -> grid.findViewHolderForAdapterPosition(gallery.size() - 1) != null);
        grid.findViewHolderForAdapterPosition(gallery.size() - 1).itemView.performClick();
        // the shown page comes first in the pager: its image is the uploaded one, served by the server
        ImageView image = Robolectric.buildActivity(IntagramDetailsActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get()
                .findViewById(R.id.instagram_details_item_thumbnail);
        // The looper is idled inside the condition, so each poll also moves the looper's clock on.
        EventServerRule.waitFor(() -> {
            // Picasso hands images over after a delay on the looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
        assertNotNull(image.getDrawable());
    }
}
