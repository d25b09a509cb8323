/*
 * Icon style record holding a scale, an icon reference and a hotspot on top of the style id from
 * KmlStyle. The no-argument form, which IconStyleParser uses, starts at scale 1.0 with an empty
 * icon and no hotspot, so any field the parser leaves untouched keeps these values.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.model.style;

import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlHotSpot;

/**
 * Kml IconStyle DataModel
 */
public class KmlIconStyle extends KmlStyle {

    private float scale;

    private String icon;

    /**
     * Null until set, since the no-argument constructor passes null.
     */
    private KmlHotSpot hotSpot;

    public KmlIconStyle() {
        this(1.0f, "", null);
    }

    public KmlIconStyle(float scale, String icon, KmlHotSpot hotSpot) {
        // Uses an empty id, which StyleParser later replaces with the Style element's id.
        this("", scale, icon, hotSpot);
    }

    public KmlIconStyle(String id, float scale, String icon, KmlHotSpot hotSpot) {
        super(id);
        this.scale = scale;
        this.icon = icon;
        this.hotSpot = hotSpot;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public KmlHotSpot getHotSpot() {
        return hotSpot;
    }

    public void setHotSpot(KmlHotSpot hotSpot) {
        this.hotSpot = hotSpot;
    }

    @Override
    public String toString() {
        return "KmlIconStyle{" +
                "id='" + id +
                ", scale=" + scale +
                ", icon='" + icon + '\'' +
                ", hotSpot='" + hotSpot + '\'' +
                '}';
    }

}
