/*
 * Describes sticker content without creating any drawing objects, and picks the concrete subclass
 * through static factory methods. The real Sticker is built later by getSticker, once a Context
 * and the canvas size are known. Image variants wrap a resource id, a path or an Iconify icon.
 * Text variants share a FontProvider.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import android.content.Context;

import com.joanzapata.iconify.Icon;

import shadow.activenetwork.font.FontProvider;
import shadow.activenetwork.sticker.Sticker;

/**
 * 将各种元素据转化为sticker
 */
public abstract class DataSticker {

    public static DataSticker imageRes(int res) {
        return new DataStickerImage(res);
    }

    /**
     * The string reaches DataStickerImage's path constructor, which decodes it with
     * BitmapFactory.decodeFile as a local file.
     */
    public static DataSticker imageHttp(String url) {
        return new DataStickerImage(url);
    }

    public static DataSticker imageIcon(Icon icon) {
        return new DataStickerImage(icon);
    }

    public static DataSticker titleValue(
            FontProvider fontProvider,
            int iconRes, String title, String value) {
        return new DataStickerTitleValue(fontProvider, iconRes, title, value);
    }

    public static DataSticker titleValue(
            FontProvider fontProvider,
            Icon icon, String title, String value) {
        return new DataStickerTitleValue(fontProvider, icon, title, value);
    }

    public static DataSticker titleValueUnit(
            FontProvider fontProvider,
            int iconRes, String title, String value, String unit) {
        return new DataStickerTitleValueUnit(fontProvider, iconRes, title, value, unit);
    }

    public static DataSticker titleValueUnit(
            FontProvider fontProvider,
            Icon icon, String title, String value, String unit) {
        return new DataStickerTitleValueUnit(fontProvider, icon, title, value, unit);
    }

    public static DataSticker date(
            FontProvider fontProvider,
            String year, String month, String day) {
        return new DataStickerDate(fontProvider, year, month, day);
    }

    /**
     * w and h are the canvas size; image variants return null when no bitmap can be decoded.
     */
    public abstract Sticker getSticker(Context context, int w, int h);
}
