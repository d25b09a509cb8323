/*
 * An image sticker whose scale limits are fixed constants rather than derived from its size.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import android.graphics.Bitmap;

import shadow.activenetwork.sticker.ImageSticker;

public class MapRouterSticker extends ImageSticker {
    @Override
    protected void setScales(float size, float maxSize) {
        _holyScale = Limit.INIT_SCALE_RATE;
        _layer.setMinScale(Limit.MIN_SCALE_RATE);
        _layer.setMaxScale(Limit.MAX_SCALE_RATE);
        _layer.setInitScale(_holyScale);
    }

    MapRouterSticker(Bitmap bitmap, int width, int height, int edgeSize) {
        super(bitmap, width, height, edgeSize);
    }

    private interface Limit {
        float INIT_SCALE_RATE = 0.6f;
        float MAX_SCALE_RATE = 1.5f;
        float MIN_SCALE_RATE = 0.3f;
    }

}
