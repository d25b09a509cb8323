package arch.map.kml;

import arch.map.kml.data.Geometry;
import arch.map.kml.data.LineString;
import arch.map.kml.info.LatLngInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Adds a start and a finish point placemark for every line (LineString, also inside a
 * MultiGeometry) of two or more points, in the container that holds the line, together with
 * their styles. Recursion goes only into the child containers of a container that has no
 * placemarks of its own. Subclasses give the styles and the properties of the points.
 */
public abstract class KmlAutoRegistry {

    protected abstract StyleBuilder createStartPointStyle();

    protected abstract StyleBuilder createEndPointStyle();

    protected abstract HashMap<String, String> getStartPointProperties();

    protected abstract HashMap<String, String> getEndPointProperties();

    public void add(Iterable<KmlContainer> containers) {
        if (containers == null) {
            return;
        }
        for (KmlContainer container : containers) {
            // A container with placemarks of its own is not searched further, so lines in its
            // sub-containers get no points.
            if (container.hasPlacemarks()) {
                HashMap<KmlPlacemark, Object> placemarks = container.getPlacemarksHashMap();
                // A copy of the keys, because the points are put into this same container.
                for (KmlPlacemark placemark : placemarks.keySet().toArray(new KmlPlacemark[0])) {
                    if (!placemark.hasGeometry()) {
                        continue;
                    }
                    Geometry geometry = placemark.getGeometry();
                    if ("LineString".equals(geometry.getGeometryType())) {
                        addPointsOfLine(container, (LineString) geometry);
                    } else if ("MultiGeometry".equals(geometry.getGeometryType())) {
                        // Only direct children are checked, so a MultiGeometry nested inside
                        // another is not walked.
                        for (Geometry child : ((KmlMultiGeometry) geometry).getGeometryObject()) {
                            if ("LineString".equals(child.getGeometryType())) {
                                addPointsOfLine(container, (LineString) child);
                            }
                        }
                    }
                }
            } else if (container.hasContainers()) {
                add(container.getContainers());
            }
        }
    }

    private void addPointsOfLine(KmlContainer container, LineString line) {
        List<LatLngInfo> points = line.getGeometryObject();
        // A line with fewer than two points gets no markers.
        if (points.size() < 2) {
            return;
        }
        // The builders are fetched for every line. Styles with the same id land under the same
        // key, so only the last one is kept.
        StyleBuilder start = createStartPointStyle();
        StyleBuilder end = createEndPointStyle();
        // Styles go into the same container as the points, so their styleUrl resolves there.
        container.getStyles().put(start.getStyleUrl(), start.build());
        container.getStyles().put(end.getStyleUrl(), end.build());

        // The null map object marks the placemark as not drawn yet.
        container.setPlacemark(new KmlPlacemark(new KmlPoint(points.get(0)), start.getStyleUrl(),
                null, getStartPointProperties()), null);
        container.setPlacemark(new KmlPlacemark(new KmlPoint(points.get(points.size() - 1)),
                end.getStyleUrl(), null, getEndPointProperties()), null);
    }

    /**
     * A point style: icon scale, icon url and style id; the icon is centred on the point.
     */
    public static class StyleBuilder {

        private final double mIconScale;
        private final String mIconUrl;
        private final String mStyleId;

        public StyleBuilder(double iconScale, String iconUrl, String styleId) {
            mIconScale = iconScale;
            mIconUrl = iconUrl;
            mStyleId = styleId;
        }

        /**
         * The key of the style, and the styleUrl of the points: "#" and the style id.
         */
        public String getStyleUrl() {
            return "#" + mStyleId;
        }

        public KmlStyle build() {
            KmlStyle style = new KmlStyle();
            style.setIconScale(mIconScale);
            style.setIconUrl(mIconUrl);
            // A hot spot at half of each side, in fractions, puts the centre of the icon on the
            // point.
            style.setHotSpot(0.5f, 0.5f, "fraction", "fraction");
            style.setStyleId(mStyleId);
            return style;
        }
    }
}
