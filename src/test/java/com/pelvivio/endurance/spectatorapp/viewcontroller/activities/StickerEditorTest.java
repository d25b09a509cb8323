package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker.ParticipantResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import shadow.activenetwork.sticker.StickersLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The editor with the participant's results: a run-data sticker goes on the photo, and the result is shared. */
@RunWith(RobolectricTestRunner.class)
public class StickerEditorTest {

    private static File png(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(EventApp.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    @Test
    public void aRunDataStickerGoesOnThePhotoAndTheComposedImageIsShared() throws Exception {
        ParticipantResults results = ParticipantResults.create();
        results.setKmlBmpPath(png("route.png", Color.BLUE).getPath());
        Intent intent = new Intent(EventApp.getApplication(), StickerEditorActivity.class)
                .putExtra(StickerEditorActivity.EXTRA_PHOTO_PATH, png("photo.png", Color.RED).getPath())
                .putExtra(PhotoSourceActivity.EXTRA_EVENT_ID, "1")
                .putExtra(StickerEditorActivity.EXTRA_PARTICIPANT_RESULTS, results);
        StickerEditorActivity editor = Robolectric.buildActivity(StickerEditorActivity.class, intent).setup().get();

        // with results the first tab holds the run data: here the route map
        assertEquals(editor.getString(R.string.tab_add_run_data),
                ((TextView) editor.findViewById(R.id.btn_run_data)).getText().toString());
        RecyclerView cells = editor.findViewById(R.id.rv_data);
        EventServerRule.waitFor(() -> cells.getAdapter().getItemCount() == 1);
        assertEquals(1, cells.getAdapter().getItemCount());

        StickersLayout stickers = editor.findViewById(R.id.sticker_editor_stickers);
        float x = stickers.getWidth() / 2f;
        float y = stickers.getHeight() / 2f;
        assertFalse(touch(stickers, MotionEvent.ACTION_DOWN, x, y));
        touch(stickers, MotionEvent.ACTION_UP, x, y);
        cells.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 480, 480);
        cells.findViewHolderForAdapterPosition(0).itemView.performClick();
        // the sticker sits in the middle of the photo, under the finger
        assertTrue(touch(stickers, MotionEvent.ACTION_DOWN, x, y));
        touch(stickers, MotionEvent.ACTION_UP, x, y);

        int shared = ShareDialog.getSharedContents().size();
        editor.findViewById(R.id.sticker_editor_share).performClick();
        assertEquals(shared + 1, ShareDialog.getSharedContents().size());
        Bitmap image = ((SharePhotoContent) ShareDialog.getSharedContents().get(shared)).getPhotos().get(0).getBitmap();
        assertEquals(stickers.getWidth(), image.getWidth());
        assertEquals(stickers.getHeight(), image.getHeight());
    }
}
