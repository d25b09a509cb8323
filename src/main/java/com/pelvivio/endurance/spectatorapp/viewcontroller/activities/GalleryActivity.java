package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Host of GalleryAdapter: a chosen image goes to the sticker editor, the camera cell to the photo
 * source screen's camera.
 */
public class GalleryActivity extends AppCompatActivity {

    public void editPhoto(String path) {
        Intent intent = new Intent(this, StickerEditorActivity.class);
        intent.putExtra(StickerEditorActivity.EXTRA_PHOTO_PATH, path);
        intent.putExtra(PhotoSourceActivity.EXTRA_EVENT_ID,
                getIntent().getStringExtra(PhotoSourceActivity.EXTRA_EVENT_ID));
        startActivity(intent);
    }

    public void takePhoto() {
        Intent intent = new Intent(this, PhotoSourceActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
    }
}
