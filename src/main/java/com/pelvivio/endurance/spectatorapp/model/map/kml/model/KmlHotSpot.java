package com.pelvivio.endurance.spectatorapp.model.map.kml.model;

/**
 * Kml hotSpot: the point of an icon that sits on the placemark's position, as x and y with their
 * units ("fraction", "pixels" or "insetPixels"). Defaults to the icon's centre bottom.
 */
public class KmlHotSpot {

    /**
     * The defaults 0.5 and 1 in "fraction" units put the hot spot at the icon's centre bottom. For
     * a 32×32 icon that is x 16 px, y at the bottom edge.
     */
    private float x = 0.5f;
    private float y = 1f;
    /**
     * Units are kept as KML spells them.
     */
    private String xUnits = "fraction";
    private String yUnits = "fraction";

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public String getxUnits() {
        return xUnits;
    }

    public void setxUnits(String xUnits) {
        this.xUnits = xUnits;
    }

    public String getyUnits() {
        return yUnits;
    }

    public void setyUnits(String yUnits) {
        this.yUnits = yUnits;
    }

    @Override
    public String toString() {
        return "KmlHotSpot{x=" + x + ", y=" + y + ", xUnits='" + xUnits + "', yUnits='" + yUnits + "'}";
    }
}
