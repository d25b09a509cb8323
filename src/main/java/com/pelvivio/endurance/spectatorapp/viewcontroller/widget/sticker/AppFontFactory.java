/*
 * Builds a new FontProvider from app resources on each call; DataStickerRepository caches the
 * result.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import android.content.res.Resources;

import shadow.activenetwork.font.FontProvider;

public class AppFontFactory {
    public static FontProvider create(Resources resources) {
        FontProvider fontProvider = new FontProvider(resources);
        return fontProvider;
    }
}
