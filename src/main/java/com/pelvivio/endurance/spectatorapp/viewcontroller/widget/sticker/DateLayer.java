/*
 * Holds the parts of a date (year, day, month, time) as strings, a Font for each, and two
 * background colours, all for a sticker to read when it draws. reset() first calls Layer's reset,
 * then restores empty strings, new default fonts and colour 0. The setters then fill in the
 * values. DatetimeSticker reads the year, month and day strings and fonts, plus both colours.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import shadow.activenetwork.font.Font;
import shadow.activenetwork.sticker.Layer;

public class DateLayer extends Layer {

    private String year;
    private String day;
    private String month;
    private String time;

    private Font yearFont;
    private Font dayFont;
    private Font monthFont;
    private Font timeFont;

    private int dateBgColor;
    private int timeBgColor;

    /**
     * Package-private, so only code in this package creates it. Until reset() or the setters run,
     * fields hold Java defaults: null strings, null fonts and 0.
     */
    DateLayer() {
    }

    @Override
    protected void reset() {
        // The base Layer state is cleared before this class's own fields are restored.
        super.reset();
        // Empty strings rather than null, so a sticker calling length() or getTextBounds on them
        // after a reset still gets a zero-length result.
        year = "";
        yearFont = new Font();
        day = "";
        dayFont = new Font();
        month = "";
        monthFont = new Font();
        time = "";
        timeFont = new Font();
        // Colour 0 is fully transparent in Android ARGB, so neither background shows until a
        // colour is set.
        dateBgColor = 0;
        timeBgColor = 0;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Font getYearFont() {
        return yearFont;
    }

    public void setYearFont(Font yearFont) {
        this.yearFont = yearFont;
    }

    public Font getDayFont() {
        return dayFont;
    }

    public void setDayFont(Font dayFont) {
        this.dayFont = dayFont;
    }

    public Font getMonthFont() {
        return monthFont;
    }

    public void setMonthFont(Font monthFont) {
        this.monthFont = monthFont;
    }

    public Font getTimeFont() {
        return timeFont;
    }

    public void setTimeFont(Font timeFont) {
        this.timeFont = timeFont;
    }

    public int getDateBgColor() {
        return dateBgColor;
    }

    public void setDateBgColor(int dateBgColor) {
        this.dateBgColor = dateBgColor;
    }

    public int getTimeBgColor() {
        return timeBgColor;
    }

    public void setTimeBgColor(int timeBgColor) {
        this.timeBgColor = timeBgColor;
    }
}
