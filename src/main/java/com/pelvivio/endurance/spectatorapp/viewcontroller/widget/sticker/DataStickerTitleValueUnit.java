/*
 * Extends the title/value sticker with a unit string drawn in its own font. Each constructor
 * passes fontProvider, icon, title and value to the parent and keeps the unit. getSticker builds a
 * RunDataUnitLayer with title, value and unit fonts, then reuses the parent's getBitmapSize and
 * getBitmap to create an IconValueUnitTitleSticker. The title and value font setup repeats the
 * parent's private createRunDataLayer, so a change to those colours or sizes has to be made in
 * both classes.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.pelvivio.endurance.spectatorapp.R;
import com.joanzapata.iconify.Icon;

import shadow.activenetwork.font.Font;
import shadow.activenetwork.font.FontProvider;
import shadow.activenetwork.sticker.Sticker;

public class DataStickerTitleValueUnit extends DataStickerTitleValue {
  private final String unit;

  DataStickerTitleValueUnit(FontProvider fontProvider, int icon, String title, String value,
                            String unit) {
    super(fontProvider, icon, title, value);
    this.unit = unit;
  }

  DataStickerTitleValueUnit(FontProvider fontProvider, Icon icon, String title, String value,
                            String unit) {
    super(fontProvider, icon, title, value);
    this.unit = unit;
  }

  @Override
  public Sticker getSticker(Context context, int width, int height) {
    RunDataUnitLayer runDataLayer = createRunDataUnitLayer(context.getResources());
    int bitmapSize = getBitmapSize(context);
    Bitmap bitmap = getBitmap(context, width, height);
    return new IconValueUnitTitleSticker(runDataLayer, fontProvider, bitmap, width, height,
        bitmapSize, bitmapSize);
  }

  private RunDataUnitLayer createRunDataUnitLayer(Resources res) {
    RunDataUnitLayer layer = new RunDataUnitLayer();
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

    Font unitFont = new Font();
    // The unit reads its own colour and size resources, separate from the value's, so it can be
    // styled apart from the number.
    unitFont.setColor(res.getColor(R.color.sticker_text_unit));
    unitFont.setSize(res.getDimensionPixelSize(R.dimen.sticker_unit_size));
    layer.setUnitFont(unitFont);

    layer.setUnit(unit);
    return layer;
  }
}
