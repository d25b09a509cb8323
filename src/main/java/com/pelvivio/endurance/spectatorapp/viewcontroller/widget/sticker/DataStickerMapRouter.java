/*
 * Same loading as a path-based image sticker, but the decoded bitmap is wrapped in a
 * MapRouterSticker.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelvivio.endurance.spectatorapp.R;

import shadow.activenetwork.sticker.Sticker;

public class DataStickerMapRouter extends DataStickerImage {

    /**
     * Only the path source is available, so getBitmap always decodes a file.
     */
    DataStickerMapRouter(String path) {
        super(path);
    }

    @Override
    public Sticker getSticker(Context context, int w, int h) {
        int bitmapPadding = context.getResources().getDimensionPixelSize(R.dimen.sticker_img_thumbnail_padding);
        Bitmap bitmap = getBitmap(context, w, h);
        return (bitmap == null) ? null : new MapRouterSticker(bitmap, w, h, bitmapPadding);
    }
}
