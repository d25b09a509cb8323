/*
 * Wraps one string as a text sticker. getSticker styles a TextLayer with the event-name colour and
 * size from resources and builds a TextSticker. The sticker uses the given canvas size and a
 * square source size taken from the sticker_data_size dimension. A fresh layer is created on each
 * call.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import android.content.Context;
import android.content.res.Resources;

import com.pelvivio.endurance.spectatorapp.R;

import shadow.activenetwork.font.Font;
import shadow.activenetwork.font.FontProvider;
import shadow.activenetwork.sticker.Sticker;

public class DataStickerText extends DataSticker {

    final FontProvider fontProvider;
    final String text;

    public DataStickerText(String text, FontProvider provider) {
        this.text = text;
        this.fontProvider = provider;
    }

    @Override
    public Sticker getSticker(Context context, int w, int h) {
        int bitmapSize = getBitmapSize(context);
        // Despite its name, the helper builds a TextLayer holding the stored text.
        TextLayer layer = createDateLayer(context.getResources());
        // Width and height both get bitmapSize, so the source area is square.
        return new TextSticker(layer, fontProvider, w, h, bitmapSize, bitmapSize);
    }

    private TextLayer createDateLayer(Resources resources) {
        TextLayer layer = new TextLayer();
        layer.setText(text);
        Font textFont = new Font();
        textFont.setColor(resources.getColor(R.color.sticker_event_name));
        textFont.setSize(resources.getDimensionPixelSize(R.dimen.sticker_event_name_size));
        layer.setTextFont(textFont);
        return layer;
    }

    private int getBitmapSize(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.sticker_data_size);
    }
}
