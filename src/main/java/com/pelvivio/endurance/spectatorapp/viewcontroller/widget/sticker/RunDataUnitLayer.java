/*
 * Adds a unit string and its font to the value-and-title layer data.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import shadow.activenetwork.font.Font;

public class RunDataUnitLayer extends RunDataLayer {
    private String unit;
    private Font unitFont;

    @Override
    protected void reset() {
        super.reset();
        unit = "";
        unitFont = new Font();
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Font getUnitFont() {
        return unitFont;
    }

    public void setUnitFont(Font unitFont) {
        this.unitFont = unitFont;
    }
}
