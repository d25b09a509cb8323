package com.pelvivio.endurance.spectatorapp.model.map.kml.model.style;

/**
 * Kml LineStyle DataModel: the line's colour as an ARGB int and its width in pixels. KML's
 * defaults are an opaque white line one unit wide.
 */
public class KmlLineStyle extends KmlStyle {

    private int color = 0xFFFFFFFF;

    private float width = 1f;

    public KmlLineStyle() {
        // A line style starts with an empty id until setId is called.
        super("");
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // toHexString drops leading zeros; for example, 0x0000FF00 prints as "ff00".
        return "KmlLineStyle{id='" + id + "', color=" + Integer.toHexString(color) + ", width=" + width + '}';
    }
}
