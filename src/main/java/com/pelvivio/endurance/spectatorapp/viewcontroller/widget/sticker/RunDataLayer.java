/*
 * Layer data for a run-data sticker: a value string and a title string, each with its own font.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import shadow.activenetwork.font.Font;
import shadow.activenetwork.sticker.Layer;

public class RunDataLayer extends Layer {

    private String value;
    private String title;

    private Font valueFont;
    private Font titleFont;

    @Override
    protected void reset() {
        super.reset();
        value = "";
        valueFont = new Font();
        title = "";
        titleFont = new Font();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Font getValueFont() {
        return valueFont;
    }

    public void setValueFont(Font valueFont) {
        this.valueFont = valueFont;
    }

    public Font getTitleFont() {
        return titleFont;
    }

    public void setTitleFont(Font titleFont) {
        this.titleFont = titleFont;
    }
}
