package arch.map.kml;

import arch.map.kml.data.Feature;
import arch.map.kml.data.Geometry;

import java.util.HashMap;

/**
 * A KML Placemark. Its id (Feature.getId) is its styleUrl, which is how the renderer finds its
 * style; the Placemark's own id attribute is the property "id".
 */
public class KmlPlacemark extends Feature {

    private final KmlStyle mInlineStyle;

    /**
     * The styleUrl is passed to Feature as the id, so getStyleId and the filter key "styleUrl"
     * both read it.
     */
    public KmlPlacemark(Geometry geometry, String styleUrl, KmlStyle inlineStyle,
                        HashMap<String, String> properties) {
        super(geometry, styleUrl, properties);
        mInlineStyle = inlineStyle;
    }

    public String getStyleId() {
        return getId();
    }

    public KmlStyle getInlineStyle() {
        return mInlineStyle;
    }
}
