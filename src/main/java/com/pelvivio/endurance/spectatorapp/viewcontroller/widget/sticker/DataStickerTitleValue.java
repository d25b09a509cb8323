/*
 * Builds a sticker showing an icon, a value and a title. One constructor takes a drawable resource
 * id and the other takes an Icon, and only one of the two is used. getSticker styles a
 * RunDataLayer with title and value fonts from resources, picks the bitmap, reads a pixel size
 * from a dimension resource, and hands all of it to IconValueTitleSticker. getBitmapSize and
 * getBitmap are protected so subclasses can build their own sticker type on the same bitmap and
 * size.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.joanzapata.iconify.Icon;

import shadow.activenetwork.font.Font;
import shadow.activenetwork.font.FontProvider;
import shadow.activenetwork.sticker.Sticker;

public class DataStickerTitleValue extends DataSticker {
  final String title;
  final String value;
  final int iconRes;
  final Icon icon;
  final FontProvider fontProvider;

  DataStickerTitleValue(FontProvider fontProvider, int icon, String title, String value) {
    this.fontProvider = fontProvider;
    this.iconRes = icon;
    // Leaving icon null makes getBitmap decode iconRes instead.
    this.icon = null;
    this.title = title;
    this.value = value;
  }

  DataStickerTitleValue(FontProvider fontProvider, Icon icon, String title, String value) {
    this.fontProvider = fontProvider;
    // iconRes stays 0 but is never read here, because getBitmap decodes the resource only when
    // icon is null.
    this.iconRes = 0;
    this.icon = icon;
    this.title = title;
    this.value = value;
  }

  @Override
  public Sticker getSticker(Context context, int width, int height) {
    RunDataLayer runDataLayer = createRunDataLayer(context.getResources());
    int bitmapSize = getBitmapSize(context);
    Bitmap bitmap = getBitmap(context, width, height);
    // The same pixel size goes in as target width and height, so the icon's target box is square.
    return new IconValueTitleSticker(runDataLayer, fontProvider, bitmap, width, height, bitmapSize,
        bitmapSize);
  }

  protected int getBitmapSize(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.sticker_data_size);
  }

  protected Bitmap getBitmap(Context context, int width, int height) {
    // An Icon is rendered white at the canvas's shorter side, so a 200x150 canvas gives 150 px;
    // otherwise the resource id is decoded at its own size.
    return icon != null ?
        IconUtils.buildIconImage(context, icon, Color.WHITE, Math.min(width, height)) :
        BitmapFactory.decodeResource(context.getResources(), iconRes);
  }

  /**
   * Title and value each get a fresh Font, with colour and pixel size read from resources on every
   * call.
   */
  private RunDataLayer createRunDataLayer(Resources res) {
    RunDataLayer layer = new RunDataLayer();
    Font titleFont = new Font();
    titleFont.setColor(res.getColor(R.color.sticker_text_title));
    titleFont.setSize(res.getDimensionPixelSize(R.dimen.sticker_title_size));
    layer.setTitleFont(titleFont);

    layer.setTitle(title);

    Font valueFont = new Font();
    valueFont.setColor(res.getColor(R.color.sticker_text_value));
    valueFont.setSize(res.getDimensionPixelSize(R.dimen.sticker_value_size));
    layer.setValueFont(valueFont);

    layer.setValue(value);
    return layer;
  }
}
