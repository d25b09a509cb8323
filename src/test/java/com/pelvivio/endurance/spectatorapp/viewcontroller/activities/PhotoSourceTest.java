/*
 * Drives the photo flow under Robolectric, starting from the home's menu. The home starts the
 * photo source screen, and the test builds that screen from the same intent so its extras carry
 * over. A media store provider registered in the test gives the gallery two fixed image paths, and
 * the read permission is granted before the screen is set up. The gallery half taps the first grid
 * item and checks the editor intent. The camera half switches tabs, toggles the flash and presses
 * the shutter, then checks that the saved file has bytes.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.camerakit.CameraKitView;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import shadow.activenetwork.grid.SquareGridLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home's photo item opens the photo source: a photo chosen in the gallery or taken goes to the editor. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSourceTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    /** The device's media store with two camera images. */
    public static class DeviceImages extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers every query the same way, whatever the URI, projection, selection or order, with
         * a single DATA column. Row order matters: the first row is the one the test taps and
         * expects to reach the editor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/Camera/finish.jpg"});
            cursor.addRow(new Object[]{"/sdcard/DCIM/Camera/start.jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows,
         * because the test only needs queries.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPhotoChosenInTheGalleryOrTakenWithTheCameraOpensInTheEditor() throws Exception {
        // toBlocking().last() blocks until the configuration download completes, so event 1 is
        // current before the home is built; the editor intent later carries "1" as the event id.
        ConfigurationManager.downloadConfigById(1).toBlocking().last();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.item_menu_take_photo);
        // The menu click starts an activity instead of showing one, so the intent is read from the
        // shadow and checked for its target and its "request.code" extra.
        Intent source = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoSourceActivity.class.getName(), source.getComponent().getClassName());
        assertEquals(101, source.getIntExtra("request.code", 0));

        // Registers the provider under the media store's authority, so media queries the screen
        // makes reach DeviceImages.
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
        // Granted before the screen is built, so the permission is already held while setup runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotoSourceActivity photoSource = Robolectric.buildActivity(PhotoSourceActivity.class, source).setup().get();
        EventServerRule.waitFor(() -> true);

        // the Gallery tab lists the device's images; a tap sends one to the editor
        SquareGridLayout gallery = photoSource.findViewById(R.id.gallery);
        assertEquals(2, gallery.getAdapter().getItemCount());
        // Gives the grid an exact 480 by 800 size and lays it out so it creates item views;
        // without this there is no gallery_item view for the next lookup to click.
        gallery.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 480, 800);
        // findViewById returns the first matching view in the tree, the first row, which carries
        // the finish.jpg path.
        photoSource.findViewById(R.id.gallery_item).performClick();
        Intent editor = shadowOf(photoSource).getNextStartedActivity();
        assertEquals(StickerEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/Camera/finish.jpg", editor.getStringExtra(StickerEditorActivity.EXTRA_PHOTO_PATH));
        assertEquals("1", editor.getStringExtra(PhotoSourceActivity.EXTRA_EVENT_ID));

        // the Camera tab shows the camera; its shutter saves the picture and sends it to the editor
        photoSource.findViewById(R.id.btn_camera).performClick();
        EventServerRule.waitFor(() -> true);
        assertEquals(View.VISIBLE, photoSource.findViewById(R.id.photo_source_camera).getVisibility());
        // the flash starts on (CameraKit's flash 1) and its button turns it off (0)
        CameraKitView camera = photoSource.findViewById(R.id.photo_source_camera);
        assertEquals(1, camera.getFlash());
        photoSource.findViewById(R.id.iv_action_flash).performClick();
        assertEquals(0, camera.getFlash());
        photoSource.findViewById(R.id.take_photo_btn).performClick();
        // The shutter starts the editor again; its path extra names the file the camera wrote, and
        // a non-zero length shows picture bytes were saved.
        editor = shadowOf(photoSource).getNextStartedActivity();
        File photo = new File(editor.getStringExtra(StickerEditorActivity.EXTRA_PHOTO_PATH));
        assertTrue(photo.length() > 0);
    }
}
