package arch.maps.utils.kml;

import androidx.fragment.app.FragmentActivity;

import arch.component.logger.MobileLog;
import arch.map.kml.KmlContainer;
import arch.map.kml.KmlFile;
import arch.map.kml.KmlGroundOverlay;
import arch.map.kml.KmlLineString;
import arch.map.kml.KmlMultiGeometry;
import arch.map.kml.KmlPlacemark;
import arch.map.kml.KmlPoint;
import arch.map.kml.KmlPolygon;
import arch.map.kml.KmlStyle;
import arch.map.kml.data.DataPolygon;
import arch.map.kml.data.Feature;
import arch.map.kml.data.Filter;
import arch.map.kml.data.Geometry;
import arch.map.kml.data.LineString;
import arch.map.kml.info.GroundOverlayOptionsInfo;
import arch.map.kml.info.LatLngInfo;
import arch.map.kml.info.MarkerOptionsInfo;
import arch.map.kml.info.PolygonOptionsInfo;
import arch.map.kml.info.PolylineOptionsInfo;
import arch.maps.utils.BiMultiMap;
import arch.maps.utils.Renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This renders a parsed KmlFile onto a map. Subclasses supply the map-specific creation, removal,
 * visibility, icon and camera calls.
 */
public abstract class KmlRenderer<MP, MK, PL, PG, GO> extends
        Renderer<MP, MK, PL, PG, GO, KmlFile> {

    private final static String TAG = "KmlRenderer";
    /**
     * For Placemark with no geometry, the value in the HashMap will be set to
     * this object.
     */
    private static final Object FEATURE_NOT_ON_MAP = null;

    private HashMap<KmlGroundOverlay, GO> mGroundOverlays;

    private HashMap<String, KmlStyle> mStyles;

    private HashMap<String, KmlStyle> mStylesRenderer;

    private HashMap<String, String> mStyleMaps;

    private final BiMultiMap<Feature> mFeatures = new BiMultiMap<>();

    private BiMultiMap<Feature> mContainerFeatures;

    private ArrayList<KmlContainer> mContainers;

    // The key KmlPath Information
    protected String mKmlPath;

    // False if no shapes are added to the map
    private boolean mLayerVisible;

    private Filter mFilter;

    private Filter mInvisibleFilter;

    public KmlRenderer(MP mapObject, FragmentActivity context) {
        super(mapObject, context);
        mStylesRenderer = new HashMap<>();
        mContainerFeatures = new BiMultiMap<>();
        mLayerVisible = false;
    }

    public KmlRenderer(MP mapObject, HashMap<? extends Feature, Object> features) {
        super(mapObject, features);
        mStylesRenderer = new HashMap<>();
        mContainerFeatures = new BiMultiMap<>();
    }

    void setFilter(Filter filter) {
        mFilter = filter;
    }
    
    void setInvisibleFilter(Filter filter){
        mInvisibleFilter = filter;
    }

    /**
     * Stores the KML Data in this renderer so it can be
     * displayed on the {@link MapObject}
     * 
     * @param kmlFile, KmlFile object that contains placemarks, styles, etc.
     */
    @Override
    public void storeLayerData(KmlFile kmlFile) {
        mKmlPath = kmlFile.getKmlPath();
        storeKmlData(kmlFile.getParserStyles(), kmlFile.getParserStyleMaps(),
                kmlFile.getParserPlacemarks(), kmlFile.getContainer(),
                kmlFile.getParserGroundOverlayMap());
    }

    /**
     * Adds all the elements that have been parsed to the {@link MapObject}
     */
    @Override
    public void addLayerToMap() {
        // This step runs before every add step below. addFeature only creates map objects while
        // isLayerOnMap() is true; otherwise it just records the feature.
        setLayerVisibility(true);
        // Styles must be in mStylesRenderer before the style maps are applied, because
        // assignStyleMap only resolves targets that are already present.
        putStyles(); // Store KML file styles in this KmlRenderer class.
        assignStyleMap(getStyleMaps(), getStylesRenderer()); // Helps assign the
                                                             // style id's
                                                             // appropriately
        addGroundOverlays(mGroundOverlays, mContainers);
        // Containers are added before the top-level placemarks. The invisible filter at the end
        // only walks mContainerFeatures, which is filled here.
        addContainerGroupToMap(mContainers, true, mFilter);
        addPlacemarksToMap(getAllFeatures(), mFilter);
        mLayerVisible = true;
        // This runs last so that it hides map objects that already exist. It walks the features
        // drawn from containers and the top-level placemarks drawn through addFeature.
        if(mInvisibleFilter != null ){
            setFeaturesInvisible(mInvisibleFilter);
        }
    }

    /**
     * Store the parsed data from kmlFile into this renderer so it can displayed
     * on the {@link MapObject}
     * 
     * @param styles, stores the styleUrl's and their corresponding styles.
     * @param styleMaps, helps assign the correct styles to the KmlFile.
     * @param placemarkHashMap, stores the Key as the placemark object and value
     *            starts off as null until the placemark is put on the map.
     * @param container, it's the KmlFile wrapped in a container
     * @param groundOverlays, parser data info used by GroundOverlayRenderer
     */
    private void storeKmlData(HashMap<String, KmlStyle> styles,
            HashMap<String, String> styleMaps,
            HashMap<KmlPlacemark, Object> placemarkHashMap,
            ArrayList<KmlContainer> container,
            HashMap<KmlGroundOverlay, Object> groundOverlays) {
        mStyles = styles;
        mStyleMaps = styleMaps;
        // Parsed placemarks start with null values until they are put on the map.
        mFeatures.putAll(placemarkHashMap);
        mContainers = container;
        mGroundOverlays = (HashMap<KmlGroundOverlay, GO>) groundOverlays;
    }

    /**
     * Removes all the elements from the {@link MapObject}
     */
    @Override
    public void removeLayerFromMap() {
        // This removes the map objects of top-level placemarks, but mFeatures keeps its entries so
        // the layer can be added again.
        removePlacemarks(getAllFeatures());
        removeGroundOverlays((HashMap) mGroundOverlays);
        if (hasNestedContainers()) {
            removeContainers(getNestedContainers());
        }
        setLayerVisibility(false);
        // Clearing the styles here is safe because addLayerToMap copies them back from mStyles.
        clearStylesRenderer(); // Clear Styles
    }

    @Override
    public void setLayerVisible(boolean visibility) {
        mLayerVisible = visibility;
        if (isLayerOnMap()) { // Layer is on the map.
            // This toggles the drawn placemarks of containers and of the top level; ground
            // overlays keep their current visibility. mLayerVisible is updated even when the layer
            // is off the map.
            if (mContainerFeatures.size() > 0) { // Placemarks are defined
                for (Feature placemark : mContainerFeatures.keySet()) {
                    setMapObjectVisible(mContainerFeatures.get(placemark),
                            visibility);
                }
            }
        }
    }

    /**
     * Sets the visibility of the map objects of all container features that
     * match the filter.
     * 
     * @param filter
     * @param visibility
     */
    public void setVisibleFeatures(Filter filter, boolean visibility){
        for (Feature placemark : mContainerFeatures.keySet()) {
            if (placemark.apply(filter)) {
                setMapObjectVisible(mContainerFeatures.get(placemark),
                        visibility);
            }
        }
    }
    
    /**
     * This is the same as setVisibleFeatures(filter, false), used at the end of addLayerToMap.
     */
    private void setFeaturesInvisible(Filter filter) {
        for (Feature placemark : mContainerFeatures.keySet()) {
            if (placemark.apply(filter)) {
                setMapObjectVisible(mContainerFeatures.get(placemark),
                        false);
            }
        }
    }

    protected abstract void setMapObjectVisible(Object object,boolean visibility);
    
    /**
     * Returns whether the layer is visible.
     * 
     * @return boolean, true false based on the layers properties
     */
    @Override
    public boolean isLayerVisible() {
        return mLayerVisible;
    }

    /**
     * Save the styles from the KML file onto the KmlRenderer object
     */
    private void putStyles() {
        if (mStyles != null) {
            mStylesRenderer.putAll(mStyles);
        }
    }

    /**
     * Returns the style map created while parsing the KML file
     * 
     * @return HashMap of String's, style map
     */
    private HashMap<String, String> getStyleMaps() {

        return mStyleMaps;
    }

    /**
     * Returns the KML styles parsed from the file
     * 
     * @return HashMap, styles
     */
    private HashMap<String, KmlStyle> getStylesRenderer() {

        return mStylesRenderer;
    }

    /**
     * Clears the stored styles
     */
    public void clearStylesRenderer() {
        mStylesRenderer.clear();
    }

    protected HashMap<? extends Feature, Object> getAllFeatures() {
        return mFeatures;
    }

    /**
     * Returns if the KML URL contains nested {@link KmlContainer}
     * 
     * @return true if there are nested containers, false false if there are no
     *         nested containers
     */
    public boolean hasNestedContainers() {
        // A null or empty container list counts as having no nested containers.
        return (mContainers != null && mContainers.size() > 0);
    }

    /**
     * Returns nested containers if they exist in the KML.
     * 
     * @return all of the nested {@link KmlContainer}, iterator.
     */
    public Iterable<KmlContainer> getNestedContainers() {
        return mContainers;
    }

    /**
     * Renders one style to another
     * 
     * @param styleMap
     * @param styles
     */
    public void assignStyleMap(HashMap<String, String> styleMap,
            HashMap<String, KmlStyle> styles) {
        // Each styleMap entry maps a key to another style id. If the target id is in styles, the
        // key is made to point at the same KmlStyle object. For example, the entry "m" -> "s"
        // makes styles.get("m") return the style stored under "s". Entries whose target is absent
        // are left untouched, and a null styleMap does nothing.
        String value;
        if (styleMap == null) {
            return;
        } else {
            for (String key : styleMap.keySet()) {
                value = styleMap.get(key);
                if (styles.containsKey(value)) {
                    styles.put(key, styles.get(value));
                }
            }
        }
    }

    /**
     * Adds all styles passed into mStylesRenderer
     * 
     * @param values, new styles from containers.
     */
    public void putStyles(HashMap<String, KmlStyle> values) {
        mStylesRenderer.putAll(values);
    }

    protected void addGroundOverlays(HashMap<KmlGroundOverlay, GO> groundOverlays,
            Iterable<KmlContainer> containers) {
        // This recurses into nested containers. A null list ends the recursion.
        addGroundOverlays(groundOverlays);
        addGroundOverlaysInContainers(containers, true);
    }

    private void addGroundOverlaysInContainers(Iterable<KmlContainer> containers, boolean visibility) {
        if (containers == null) {
            return;
        }
        for (KmlContainer container : containers) {
            boolean isVisible = getContainerVisibility(container, visibility);
            addGroundOverlays((HashMap<KmlGroundOverlay, GO>) container.getGroundOverlayHashMap(),
                    isVisible);
            addGroundOverlaysInContainers(container.getContainers(), isVisible);
        }
    }

    /**
     * Adds the {@link KmlGroundOverlay}, Ground Overlays whose images are
     * cached to {@link MapObject}; the others are queued for download.
     * 
     * @param groundOverlayMap, Ground Overlay to add to the map.
     */
    private void addGroundOverlays(HashMap<KmlGroundOverlay, GO> groundOverlayMap) {
        addGroundOverlays(groundOverlayMap, true);
    }

    private void addGroundOverlays(HashMap<KmlGroundOverlay, GO> groundOverlayMap,
            boolean visibility) {
        if (groundOverlayMap == null) {
            return;
        }
        String imgUrl;
        for (KmlGroundOverlay overlay : groundOverlayMap.keySet()) {
            imgUrl = overlay.getImageUrl();
            // Overlays without an image URL or a LatLngBox are skipped, because neither the image
            // nor its placement can be resolved.
            if (imgUrl == null || overlay.getLatLngBox() == null) {
                continue;
            }
            MobileLog.d(KmlRenderer.class, "addGroundOverlays "+imgUrl);
            // An overlay whose image is already cached is drawn now. Otherwise the URL is queued
            // under mKmlPath, and onHrefDownloaded with id 1 draws it when the download finishes.
            Object cache = getImagesCache().get(imgUrl);
            if (cache == null) {// image is not download yet
                getImagesCache().putGroundOverlayUrl(mKmlPath, imgUrl);
            } else {
                addGroundOverlayToMap(imgUrl, groundOverlayMap, visibility);
            }
        }
    }
    
    /**
     * Renders all KmlContainer objects.
     * styles, styleMap's, and groundOverlays.
     * 
     * 
     * @param container, the containers to add to the {@link MapObject}
     * @param visibility, true for visible, false for invisible
     *            [Placemarks, GroundOverlay, Polylines, Polygons]
     */
    private void addContainerGroupToMap(Iterable<KmlContainer> containers, boolean visibility, Filter filter) {
        if (containers == null) {
            return;
        }
        boolean isVisible;
        for (KmlContainer container : containers) {
            // A container is visible only if its parent is visible and its own visibility property
            // allows it. A child of a hidden container stays hidden whatever its own value is.
            isVisible = getContainerVisibility(container, visibility);
            // The container's styles and style map are merged into mStylesRenderer before its
            // placemarks are rendered. The merge accumulates, so nested containers also see the
            // styles of the containers added before them.
            if (container.getStyles() != null) {
                putStyles(container.getStyles());
            }
            if (container.getStyleMap() != null) {
                assignStyleMap(container.getStyleMap(), getStylesRenderer());
            }

            addContainerObjectToMap(container, isVisible, filter);
            if (container.hasContainers()) {
                addContainerGroupToMap(container.getContainers(), isVisible,filter);
            }
        }
    }
    
    /**
     * Returns the visibility of the container, based on the visibility of its
     * parent and its own visibility property.
     * 
     * @param container, the {@link KmlContainer}
     * @param visibility, the parent visibility
     */
    static boolean getContainerVisibility(KmlContainer container, boolean visibility) {
        boolean isVisible =true;
        if(container!=null && container.hasProperty("visibility")){
            // A visibility value of "0" hides the container and any other integer shows it. A
            // value that is not an integer makes Integer.parseInt throw NumberFormatException.
            isVisible = Integer.parseInt(container.getProperty("visibility")) != 0;
        }        

        return (visibility && isVisible);
    }

    private void addContainerObjectToMap(KmlContainer container,
            boolean visibility, Filter filter) {
        if (container == null) {
            return;
        }
        boolean isVisible;
        Feature placemark;
        Object shape;
        for (Feature feature : container.getPlacemarks()) {
            isVisible = getPlacemarkVisibility(feature);
            isVisible = (visibility && isVisible); // False if either is false
            // Placemarks without geometry are skipped entirely, so they never enter
            // mContainerFeatures.
            if (feature.getGeometry() == null) {
                continue;
            }
            if(feature.apply(filter)){
                placemark = feature;
                shape = addKmlPlacemarkToMap(
                        (KmlPlacemark) placemark,
                        feature.getGeometry(),
                        getPlacemarkStyle(placemark.getId()),
                        ((KmlPlacemark) feature).getInlineStyle(), isVisible);
                
                // The container keeps its own placemark-to-shape mapping. The icon updates and
                // removeContainers read it later.
                container.setPlacemark(((KmlPlacemark) placemark),shape);
                
                // mContainerFeatures is a two-way map, which lets getPlacemark find the feature
                // from a map object.
                putContainerFeature(shape, feature);
            }
        }
    }
    
    /**
     * Puts map object into Mapobject Hash and feature into Mapobject HashMap
     * 
     * @param shape
     * @param feature
     */
    protected void putContainerFeature(Object shape, Feature feature) {
        mContainerFeatures.put(feature, shape);
    }

    static protected boolean getPlacemarkVisibility(Feature feature) {
        boolean isVisible = true;
        // placemark should be visible if the visibility property is not set
        if (feature.hasProperty("visibility")) {
            // This uses the same rule as container visibility: missing means visible, "0" means
            // hidden, and a value that is not an integer throws NumberFormatException.
            isVisible = Integer.parseInt(feature.getProperty("visibility")) != 0;
        }
        return isVisible;
    }

    protected KmlStyle getPlacemarkStyle(String id) {
        // The style stored under the null key acts as the default. It is returned when the
        // placemark id has no style of its own.
        KmlStyle placemarkStyle = mStylesRenderer.get(null);
        if (mStylesRenderer.get(id) != null) {
            placemarkStyle = mStylesRenderer.get(id);
        }
        return placemarkStyle;
    }

    /**
     * Renders the geometry of a {@link KmlPlacemark} to the map, using the
     * placemark style and its inline style.
     * 
     * @param placemark, KmlPlacemark to render on the map.
     * @param geometry, geometry that is in the KmlPlacemark
     * @param style, parsed styles specified in the KML file
     * @param inlineStyle, inline style of the placemark, may be null
     * @param visibility, boolean to flag if the {@link MapObject} is visible on
     *            the map.
     * @return map object(s) created for the geometry.
     */
    protected Object addKmlPlacemarkToMap(KmlPlacemark placemark,
            Geometry geometry, KmlStyle style, KmlStyle inlineStyle,
            boolean visibility) {
        String kmlGeometry;
        Object mapObject;
        kmlGeometry = geometry.getGeometryType();

        // If drawOrder is missing or is not a valid float, hasDrawOrder is false and the 0.0
        // default is passed along only as a placeholder.
        boolean hasDrawOrder = placemark.hasProperty("drawOrder");
        float drawOrder = 0.0f;
        if (hasDrawOrder) {
            try {
                drawOrder = Float.parseFloat(placemark.getProperty("drawOrder"));
            } catch (NumberFormatException e) {
                hasDrawOrder = false;
            }
        }
        switch (kmlGeometry) {
            case "Point": {
                MarkerOptionsInfo markerOptions = style.getMarkerOptions();

                if (inlineStyle != null) {
                    setInlinePointStyle(markerOptions, inlineStyle, style.getIconUrl());
                } else {
                    if (style.getIconUrl() != null) {
                        addMarkerIcons(style.getIconUrl(), markerOptions);
                    }
                }

                // The position is set after the style so it is never taken from the shared style
                // options.
                markerOptions.latLng(((KmlPoint) geometry).getGeometryObject());

                // Adds markers to map
                MK marker = addMarkerToMap(markerOptions, visibility, hasDrawOrder, drawOrder);

                setMarkerInfoWindow(style, marker, placemark);

                mapObject = marker;
            }
                break;

            case "Polygon": {
                PolygonOptionsInfo polygonInfo = style.getPolygonOptions();

                if (inlineStyle != null) {
                    setInlinePolygonStyle(polygonInfo, inlineStyle);
                } else if (style.isPolyRandomColorMode()) {
                    // The random colour is derived from the style's base fill colour.
                    polygonInfo.fillColor(KmlStyle.computeRandomColor(polygonInfo.getFillColor()));
                }
                DataPolygon polygon = (DataPolygon) geometry;

                polygonInfo.addOuterCoordinates(polygon.getOuterBoundaryCoordinates());
                polygonInfo.setInnerCoordinate(
                        polygon.getInnerBoundaryCoordinates());

                mapObject = addPolygonToMap(polygonInfo, visibility, hasDrawOrder, drawOrder);

            }
                break;
            case "LineString": {
                    PolylineOptionsInfo polylineInfo = style.getPolylineOptions();
    
                    if (inlineStyle != null) {
                        setInlineLineStringStyle(polylineInfo, inlineStyle);
                    } else if (style.isLineRandomColorMode()) {
                        polylineInfo.color(KmlStyle.computeRandomColor(polylineInfo.getColor()));
                    }
    
                    LineString lineString = (LineString) geometry;
                    polylineInfo.latLngList(lineString.getGeometryObject());
    
                    mapObject = addPolylineToMap(polylineInfo, visibility, hasDrawOrder, drawOrder);
    
                }
                break;
            // The result is a list with one entry per child geometry. A nested MultiGeometry
            // yields a nested list. Callers such as removeFromMap and setMapObjectVisible receive
            // that list as the map object.
            case "MultiGeometry":
                mapObject = addMultiGeometryToMap(placemark,
                        (KmlMultiGeometry) geometry,
                                style, inlineStyle, visibility);
                break;
            default:
                // Any geometry type not listed here produces no map object, and null is recorded
                // for it.
                mapObject = null;
        }
        return mapObject;
    }

    /*
     * Sets the info window based on the state of the KML
     */
    private void setMarkerInfoWindow(KmlStyle kmlStyle, MK marker, KmlPlacemark kmlPlacemark) {
        String title = null;
        String description = null;

        boolean hasName = kmlPlacemark.hasProperty("name");
        boolean hasDescription = kmlPlacemark.hasProperty("description");
        boolean hasBalloonStyle = kmlStyle.hasBalloonStyle();
        boolean hasBalloonOptionsText = kmlStyle.getBalloonOptions().containsKey("text");

        // The info window is chosen in this priority order. First, balloon text with $[...]
        // placeholders filled. Second, balloon style with only the name. Third, name with
        // description. Fourth, description only. Fifth, name only. With none of these,
        // setMarkerInfo is never called.
        if (hasBalloonStyle && hasBalloonOptionsText) {
            // Get text balloon style tag
            description = (String) kmlStyle.getBalloonOptions().get("text");
            title = kmlPlacemark.getProperty("name");
            description = getFormattedText(description, kmlPlacemark);
            setMarkerInfo(kmlPlacemark, marker, title, description);
            
        } else if (hasBalloonStyle && hasName) {
            title = kmlPlacemark.getProperty("name");
            setMarkerInfo(kmlPlacemark, marker, title, description);
            
        } else if (hasName && hasDescription) {
            title = kmlPlacemark.getProperty("name");
            description = kmlPlacemark.getProperty("description");
            setMarkerInfo(kmlPlacemark, marker, title, description);

        } else if (hasDescription) {
            description = kmlPlacemark.getProperty("description");
            setMarkerInfo(kmlPlacemark, marker, title, description);

        } else if (hasName) {
            title = kmlPlacemark.getProperty("name");
            setMarkerInfo(kmlPlacemark, marker, title, description);
        }

    }

    private String getFormattedText(String kmlString, KmlPlacemark kmlPlacemark) {
        if (kmlString != null) {
            // The pattern finds placeholders of the form $[word], and the anchor matcher pulls out
            // the word inside. For example, "Hi $[name]" with a name property of "Bob" becomes "Hi
            // Bob". A placeholder whose property is missing gets no replacement, so appendTail or
            // the next appendReplacement keeps its text as written.
            Matcher anchor = Pattern.compile("\\w+").matcher("");
    
            Matcher wildCards = Pattern.compile("\\$\\[\\w+]").matcher(
                    kmlString);
    
            StringBuffer result = new StringBuffer();
    
            while (wildCards.find()) {
                // Without reseting this will only go through once.
                anchor.reset(wildCards.group());
                if (anchor.find()) {
                    String substitute = anchor.group();
    
                    substitute = kmlPlacemark != null ? kmlPlacemark.getProperty(substitute) : null;
    
                    if (substitute != null) {
                        // quoteReplacement makes any $ or \ in the property value appear literally
                        // instead of being read as a group reference.
                        wildCards.appendReplacement(result, Matcher.quoteReplacement(substitute));
                    }
                }
            }
            wildCards.appendTail(result);
            return result.toString();
        } else {
            return null;
        }
    }

    protected abstract void setMarkerInfo(KmlPlacemark placemark, MK marker, String title, String description);
    
    /**
     * Adds all the {@link KmlPlacemark} to the {@link MapObject}.
     * 
     * @param placemarkHashMap, HashMap of the placemarks
     */
    private void addPlacemarksToMap(HashMap<? extends Feature, Object> placemarkHashMap, Filter filter) {
        if (placemarkHashMap == null) {
            return;
        }
        for (Feature placemark : placemarkHashMap.keySet()) {            
            if (placemark.apply(filter)) {                
                addFeature(placemark);
            }
        }        
    }
    
    /**
     * Adds a single {@link KmlPlacemark} to {@link MapObject}. If it already
     * exists on the map it will be removed. It will be put onto the map.
     * 
     * @param feature, the {@link Feature} to be added
     */
    public void addFeature(Feature feature) {
        if (feature == null) {
            return;
        }
        // A value of null (FEATURE_NOT_ON_MAP) is stored when the layer is not on the map yet, or
        // when the feature has no geometry. addLayerToMap later passes every stored feature back
        // through here to create its map object.
        Object newMapObject = FEATURE_NOT_ON_MAP;
        if (isLayerOnMap()) {
            // contains and not null then remove it from map
            if (mFeatures.containsKey(feature)) {
                // The old map object is removed before the new one is made, so calling this again
                // for a feature replaces it instead of duplicating it.
                removeFromMap(mFeatures.get(feature));
            }            
            
            // No geometry yet, no map object.
            if (feature.hasGeometry()) {
                if (feature instanceof KmlPlacemark) {
                    // Only the placemark's own visibility property is used here. Container
                    // visibility is not part of this path.
                    boolean isVisible = getPlacemarkVisibility(feature); 
                    newMapObject = addKmlPlacemarkToMap((KmlPlacemark) feature,
                            feature.getGeometry(),
                            getPlacemarkStyle(feature.getId()),
                            ((KmlPlacemark) feature).getInlineStyle(),
                            isVisible);
                    // Also kept with the container features, so visibility, filters and
                    // getPlacemark reach placemarks outside any Document or Folder too.
                    putContainerFeature(newMapObject, feature);
                } else {
                    // Only KmlPlacemark features with a geometry can be rendered. Any other
                    // feature type with a geometry throws.
                    throw new IllegalArgumentException(
                            "Unsupport feature of "+feature+" for add.");
                }
            }
        } else {
            // layer is not added to the map yet, put and leave alone.
            // the map object will be added later
        }
        mFeatures.put(feature, newMapObject);
    }

    /**
     * Set the {@link MapObject} options based on the KmlStyle. Sets the icon
     * for marker. Can set the marker icon based on the styles or KmlPlacemark
     * specified.
     * 
     * @param style, Wrapper of KmlStyle information.
     * @param iconUrl, Wrapper of KmlStyle information.
     */
    private void setInlinePointStyle(MarkerOptionsInfo info, KmlStyle style, String iconUrl) {
        if (style != null
                && info != null) {
            MarkerOptionsInfo inlineStyle = style.getMarkerOptions();            

            // Inline fields override the shared style's marker options only when they are
            // explicitly set.
            if (style.isStyleSet("heading")) {
                info.rotation(inlineStyle.getRotation());            
            }
            if (style.isStyleSet("hotSpot")) {
                info.anchor(inlineStyle.getAnchorU(), inlineStyle.getAnchorV());
            }
            if (style.isStyleSet("markerColor")) {
                info.color(inlineStyle.getColor());
            }
            // An icon URL on the inline style wins. Otherwise the shared style's URL, passed in as
            // iconUrl, is used.
            if (style.isStyleSet("iconUrl")) {
                addMarkerIcons(style.getIconUrl(), info);
            } else if (iconUrl != null) {
                addMarkerIcons(iconUrl, info);
            }
        }
    }

    /**
     * The icon URL is set on the options right away. The image itself is only queued for download
     * when it is not cached, and onHrefDownloaded with id 0 applies it to the marker later.
     */
    private void addMarkerIcons(String iconUrl, MarkerOptionsInfo info) {
        // Sets the marker icon url and queues the image for download if not cached
        info.iconUrl(iconUrl);

        Object cache = getImagesCache().get(iconUrl);
        if (cache == null) {// image is not download yet
            getImagesCache().putMarkerUrl(mKmlPath, iconUrl);
        }
    }

    /**
     * Set the {@link MapObject} options based on the {@link KmlStyle}. Can set
     * the polyline options based on the styles or KmlPlacemark specified.
     * 
     * @param info, Wrapper of options information.
     * @param style, Kml inline style.
     */
    private void setInlineLineStringStyle(PolylineOptionsInfo info, KmlStyle style) {
        if (style == null) {
            return;
        }     
        PolylineOptionsInfo inlineStyle = style.getPolylineOptions();
        // inLineStyle Overrides everything else in the styles.
        if (style.isStyleSet("outlineColor")) {
            info.color(inlineStyle.getColor());            
        }
        if (style.isStyleSet("width")) {
            info.width(inlineStyle.getWidth());            
        }

        // Random colour mode runs after the explicit outlineColor, so it overrides that colour.
        if (style.isLineRandomColorMode()) {
            info.color(KmlStyle.computeRandomColor(inlineStyle.getColor()));            
        }
    }

    /**
     * Renders the {@link KmlPolygon} to the map by setting
     * {@link MapObject} options to that of the kml.
     * 
     * @param info, Wrapper of options information.
     * @param style, Kml inline style.
     */
    private void setInlinePolygonStyle(PolygonOptionsInfo info, KmlStyle style) {
        if (info == null
                || style == null) {
            return;
        }
        PolygonOptionsInfo inlineStyle = style.getPolygonOptions();
        
        // A fill colour is applied only when fill is enabled, and stroke settings only when
        // outline is enabled. The random fill applied afterwards overrides the explicit fillColor.
        if (style.hasFill()) {
            if (style.isStyleSet("fillColor")) {
                info.fillColor(inlineStyle.getFillColor());
            }
        }
        if (style.hasOutline()) {
            if (style.isStyleSet("outlineColor")) {
                info.strokeColor(inlineStyle.getStrokeColor());
            }
            if (style.isStyleSet("width")) {
                info.strokeWidth(inlineStyle.getStrokeWidth());
            }
        }

        if (style.isPolyRandomColorMode()) {
            info.fillColor(KmlStyle.computeRandomColor(inlineStyle.getFillColor()));
        }
    }

    /**
     * Adds each geometry of a multi-geometry that is part of one
     * {@link KmlPlacemark} to the {@link MapObject}.
     * 
     * @param placemark, containing the geometries.
     * @param multiGeometry, multiple geometries specified under one tag.
     * @param kmlStyle.
     * @param visibility, boolean if this object is visible on the map.
     */
    private ArrayList<Object> addMultiGeometryToMap(KmlPlacemark placemark,
            KmlMultiGeometry multiGeometry, KmlStyle kmlStyle, KmlStyle inlineStyle, boolean visibility) {
        ArrayList<Object> shapes = new ArrayList<Object>();
        if (multiGeometry != null) {
            for (Geometry geometry : multiGeometry.getGeometryObject()) {
                shapes.add(addKmlPlacemarkToMap(placemark, geometry, kmlStyle, inlineStyle, visibility));
            }
        }
        return shapes;
    }

    /**
     * Renders the {@link KmlPlacemark} style icon url for markers as new
     * HrefString is downloaded.
     * 
     * @param iconUrl, HrefString of the image that was downloaded.
     * @param container, the container can be a container or if it's the
     *            document KmlFile, in either case the marker styles might need
     *            to be updated.
     */
    private void addContainerGroupIconsToMarkers(String iconUrl, Iterable<KmlContainer> containers) {
        if (containers == null) {
            return;
        }

        for (KmlContainer container : containers) {
            addIconToMarkers(iconUrl, container.getPlacemarksHashMap());

            if (container.hasContainers()) {
                // Render icons to nested containers
                addContainerGroupIconsToMarkers(iconUrl, container.getContainers());
            }
        }
    }

    private void addIconToMarkers(String iconUrl, HashMap<KmlPlacemark, Object> placemarks) {
        if (placemarks == null) {
            return;
        }
        for (Feature kmlPlacemark : placemarks.keySet()) {
            KmlStyle kmlStyle = getStylesRenderer().get(kmlPlacemark.getId());

            KmlStyle inlineStyle = ((KmlPlacemark) kmlPlacemark).getInlineStyle();

            if (kmlPlacemark.getGeometry() == null) {
                continue;
            }
            String kmlGeometry = kmlPlacemark.getGeometry().getGeometryType();
            // Only Point placemarks hold markers. An inline icon URL is preferred over the shared
            // style's. Markers whose URL differs from the downloaded one are left alone.
            if ("Point".equals(kmlGeometry)) {
                boolean hasInlineIconUrl = (inlineStyle != null &&
                        iconUrl.equals(inlineStyle.getIconUrl()));
                boolean hasStyleIconUrl = (kmlStyle != null &&
                        iconUrl.equals(kmlStyle.getIconUrl()));
                Object marker = placemarks.get(kmlPlacemark);
                if (hasInlineIconUrl) {
                    // has an inLineStyle specified on the placemark
                    addIconToMarker((MK)marker, inlineStyle.getIconUrl(), inlineStyle.getIconScale());
                    
                } else if (hasStyleIconUrl) {
                    addIconToMarker((MK)marker, kmlStyle.getIconUrl(), kmlStyle.getIconScale());
                }
            }
        }
    }
    
    protected abstract void addIconToMarker(MK marker, String iconUrl, double iconScale);

    /**
     * Adds the ground overlays whose image url matches the downloaded
     * HrefString to the map.
     * 
     * @param hrefString, HrefString of the Ground Overlay that was downloaded.
     */
    private void addGroundOverlayToMap(String hrefString, HashMap<KmlGroundOverlay, GO> overlays,
            boolean visibility) {
        if (overlays == null) {
            return;
        }

        for (KmlGroundOverlay kmlOverlay : overlays.keySet()) {
            if (hrefString.equals(kmlOverlay.getImageUrl())) {
                GroundOverlayOptionsInfo info = kmlOverlay.getGroundOverlayOptions();
                info.imgUrl(hrefString);
                // This can only force an overlay hidden. When visibility is true, the options keep
                // their own visible setting.
                if (!visibility) {
                    info.visible(false);
                }

                GO groundOverlay = attachGroundOverlayToMap(info);
                // The created overlay replaces the value in the map, so removeGroundOverlays can
                // remove it later.
                overlays.put(kmlOverlay, groundOverlay);
            }
        }
    }
    
    protected abstract GO attachGroundOverlayToMap(GroundOverlayOptionsInfo options);

    private void addGroundOverlayInContainerGroups(
            String hrefString, Iterable<KmlContainer> containers, boolean visibility) {
        if (containers == null) {
            return;
        }
        for (KmlContainer container : containers) {
            boolean isVisible = getContainerVisibility(container, visibility);

            addGroundOverlayToMap(hrefString, (HashMap<KmlGroundOverlay, GO>)container.getGroundOverlayHashMap(), isVisible);

            if (container.hasContainers()) {
                addGroundOverlayInContainerGroups(
                        hrefString, container.getContainers(), isVisible);
            }
        }
    }

    private void removePlacemarks(HashMap<? extends Feature, Object> placemarks) {
        if (placemarks == null) {
            return;
        }
        removeFeatures((HashMap)placemarks);
    }

    protected void removeFeatures(HashMap<Feature, Object> placemarks) {
        if (placemarks == null) {
            return;
        }
        for (Object shape : placemarks.values()) {
            removeFromMap(shape);
        }
    }

    public boolean hasFeatures() {
        return mFeatures.size() > 0;
    }

    protected abstract void removeFromMap(Object shape);

    private void removeGroundOverlays(HashMap<KmlGroundOverlay, Object> groundOverlayMap) {
        if (groundOverlayMap == null) {
            return;
        }
        for (Object mapObject : groundOverlayMap.values()) {
            removeFromMap(mapObject);
        }
    }

    private void removeContainers(Iterable<KmlContainer> containers) {
        if (containers == null) {
            return;
        }
        for (KmlContainer container : containers) {
            removePlacemarks(container.getPlacemarksHashMap());
            removeGroundOverlays(container.getGroundOverlayHashMap());
            removeContainers(container.getContainers());
        }
        
    }

    /**
     * Remove the {@link MapObject} from the map.
     * 
     * @param feature, the {@link Feature} to be removed.
     */
    protected void removeFeature(Feature feature) {
        if (mFeatures.containsKey(feature)) {
            // The feature is dropped from mFeatures and its map object removed. mContainerFeatures
            // is not touched.
            removeFromMap(mFeatures.remove(feature));
        }
    }

    protected void setVisibleByFilter(Filter filter, boolean visibility) {
        if (mContainerFeatures.size() > 0) {
            for (Feature feature : mContainerFeatures.keySet()) {
                if (feature.apply(filter)) {
                    setMapObjectVisible(mContainerFeatures.get(feature), visibility);
                }
            }
        }
    }
    
    @Override
    public void moveCamera() {
        moveToKml();
    }

    public abstract void moveToKml();

    protected void moveToPlacemarkByFilter(Filter filter) {
        if (mContainerFeatures.size() > 0) {
            for (Feature feature : mContainerFeatures.keySet()) {
                if (feature.apply(filter)) {                
                    // This moves to the first matching feature met during iteration that has a map
                    // object, then stops.
                    if (mContainerFeatures.get(feature) != null) {
                        moveToMapObject(mContainerFeatures.get(feature));
                        break;
                    }                
                }
            }                        
        }
    }
    
    protected abstract void moveToMapObject(Object mapObject);

    /**
     * Adds the Polyline from PolylineInfo parsed by KmlFile to the map.
     * 
     * @param info
     */
    protected abstract PL addPolylineToMap(PolylineOptionsInfo info, boolean visibility,
            boolean hasDrawOrder, float drawOrder);

    protected abstract PG addPolygonToMap(PolygonOptionsInfo info, boolean visibility,          
            boolean hasDrawOrder, float drawOrder);
    
    protected abstract MK addMarkerToMap(MarkerOptionsInfo info, boolean visibility,            
             boolean hasDrawOrder, float drawOrder);
        
    protected ArrayList<LatLngInfo> getKmlBounds() {
        ArrayList<LatLngInfo> boundary = new ArrayList<>();
        // Bounds come from the top-level placemarks in mFeatures and from container placemarks.
        for (Feature feature : mFeatures.keySet()) {
            getPlacemarkBounds((KmlPlacemark) feature, boundary);
        }
        if (mContainers == null) { // Kml does not have containers
            return boundary;
        }
        for (KmlContainer container : mContainers) {
            getContainerBounds(container, boundary);
        }
        return boundary;
    }

    private void getContainerBounds(KmlContainer container, ArrayList<LatLngInfo> boundary) {
        if (container == null) {
            return;
        }

        for (KmlPlacemark placemark : container.getPlacemarks()) {
            getPlacemarkBounds(placemark, boundary);
        }

        for (KmlContainer childContainer : container.getContainers()) {
            getContainerBounds(childContainer, boundary);
        }
    }

    private void getPlacemarkBounds(KmlPlacemark placemark, ArrayList<LatLngInfo> boundary) {
        getGeometryBounds(placemark.getGeometry(), boundary);
    }

    private void getGeometryBounds(Geometry geometry, ArrayList<LatLngInfo> boundary) {
        if (geometry instanceof KmlMultiGeometry) {
            // Each part counts by its own type: lines, points and polygons may share one
            // MultiGeometry.
            for (Geometry part : ((KmlMultiGeometry) geometry).getGeometryObject()) {
                getGeometryBounds(part, boundary);
            }
        } else if (geometry instanceof KmlLineString) {
            for (LatLngInfo latLngInfo : ((KmlLineString) geometry).getGeometryObject()) {
                boundary.add(latLngInfo);
            }
        } else if (geometry instanceof KmlPoint) {
            boundary.add(((KmlPoint) geometry).getGeometryObject());
        } else if (geometry instanceof KmlPolygon) {
            // Polygons contribute only their outer boundary, since any holes lie inside it.
            for (LatLngInfo latLngInfo : ((KmlPolygon) geometry).getOuterBoundaryCoordinates()) {
                boundary.add(latLngInfo);
            }
        }
    }
    
    public KmlPlacemark getPlacemark(Object mapObject) {
        // The map object is looked up in reverse. A feature is returned only when it is a Point
        // placemark, and null is returned otherwise.
        Feature feature = mContainerFeatures.getKey(mapObject);
        if (feature != null 
                && feature.hasGeometry() 
                && "Point".equals(feature.getGeometry().getGeometryType())) {
            return (KmlPlacemark) feature;
        }
        return null;
    }
    
    @Override
    public void onHrefDownloaded(String hrefString, int id) {
        // Downloads are ignored while the layer is not on the map. Id 0 is a marker icon and id 1
        // is a ground overlay image. Each is applied to both the top-level data and the nested
        // containers.
        if (isLayerOnMap()) {
            // 0: marker icon, 1: ground overlay image
            if (id == 0) {
                                
                //Placemarks
                addIconToMarkers(hrefString, (HashMap)getAllFeatures());
                
                // Render files to containers
                addContainerGroupIconsToMarkers(hrefString, mContainers);
            } else if (1==id) {
                //Placemarks
                addGroundOverlayToMap(hrefString, mGroundOverlays, true);
                // Render files to containers
                addGroundOverlayInContainerGroups(hrefString, mContainers, true);
            }
        }
    }
}
