/*
 * Holds year, month and day strings until a Sticker is needed. On each getSticker call it builds a
 * fresh DateLayer, taking the date and time background colours and per-part text colours and pixel
 * sizes from resources. The layer is wrapped in a DatetimeSticker that shares the stored
 * FontProvider and uses the given canvas size. The strings are passed through as given; formatting
 * happens in the caller.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import android.content.Context;
import android.content.res.Resources;

import com.pelvivio.endurance.spectatorapp.R;

import shadow.activenetwork.font.Font;
import shadow.activenetwork.font.FontProvider;
import shadow.activenetwork.sticker.Sticker;

public class DataStickerDate extends DataSticker {

    final FontProvider fontProvider;
    final String year;
    final String month;
    final String day;

    /**
     * Parameters arrive as year, month, day; the assignment order below has no effect.
     */
    DataStickerDate(FontProvider fontProvider, String year, String month, String day) {
        this.fontProvider = fontProvider;
        this.year = year;
        this.day = day;
        this.month = month;
    }

    @Override
    public Sticker getSticker(Context context, int w, int h) {
        DateLayer layer = createDateLayer(context.getResources());
        // w and h are the canvas dimensions, not the sticker size.
        return new DatetimeSticker(layer, fontProvider, w, h);
    }

    private DateLayer createDateLayer(Resources resources) {
        DateLayer layer = new DateLayer();
        layer.setDateBgColor(resources.getColor(R.color.sticker_date_date_bg));
        layer.setTimeBgColor(resources.getColor(R.color.sticker_date_time_bg));
        // year
        Font yearFont = new Font();
        yearFont.setColor(resources.getColor(R.color.sticker_date_text_year));
        // getDimensionPixelSize converts the dimension to whole pixels.
        yearFont.setSize(resources.getDimensionPixelSize(R.dimen.sticker_date_year_size));
        layer.setYearFont(yearFont);
        // year
        layer.setYear(year);
        // month
        Font monthFont = new Font();
        monthFont.setColor(resources.getColor(R.color.sticker_date_text_month));
        monthFont.setSize(resources.getDimensionPixelSize(R.dimen.sticker_date_month_size));
        layer.setMonthFont(monthFont);
        // month
        layer.setMonth(month);
        // day
        Font dayFont = new Font();
        dayFont.setColor(resources.getColor(R.color.sticker_date_text_day));
        dayFont.setSize(resources.getDimensionPixelSize(R.dimen.sticker_date_day_size));
        layer.setDayFont(dayFont);
        layer.setDay(day);
        return layer;
    }

}
