/*
 * Wraps one image source: an icon, a path or a resource id, with only one set per constructor.
 * getBitmap tries them in that priority and getSticker wraps the result in an ImageSticker with
 * thumbnail padding. A bitmap that cannot be decoded yields a null sticker.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.joanzapata.iconify.Icon;

import shadow.activenetwork.sticker.ImageSticker;
import shadow.activenetwork.sticker.Sticker;

public class DataStickerImage extends DataSticker {
    private String path;
    private int res;
    private Icon icon;

    DataStickerImage(String path) {
        this.path = path;
        // res 0 and a null icon mark this instance as path-based.
        this.res = 0;
        this.icon = null;
    }

    DataStickerImage(int res) {
        this.res = res;
        this.path = null;
        this.icon = null;
    }

    DataStickerImage(Icon icon) {
        this.icon = icon;
        this.res = 0;
        this.path = null;
    }

    protected Bitmap getBitmap(Context context, int width, int height) {
        if (this.icon != null) {
            // Icons are drawn white into a square whose side is the smaller of the two sizes.
            return IconUtils.buildIconImage(context, this.icon, Color.WHITE, Math.min(width, height));
        }
        // An empty or null path falls back to the resource id.
        return TextUtils.isEmpty(this.path)
                ? BitmapFactory.decodeResource(context.getResources(), this.res)
                : BitmapFactory.decodeFile(this.path);
    }

    @Override
    public Sticker getSticker(Context context, int w, int h) {
        int bitmapPadding = context.getResources().getDimensionPixelSize(R.dimen.sticker_img_thumbnail_padding);
        Bitmap bitmap = getBitmap(context, w, h);
        // Callers must handle null when decoding fails.
        return (bitmap == null) ? null : new ImageSticker(bitmap, w, h, bitmapPadding);
    }

}
