package arch.map.kml;

import android.graphics.Color;

import arch.map.kml.info.MarkerOptionsInfo;
import arch.map.kml.info.PolygonOptionsInfo;
import arch.map.kml.info.PolylineOptionsInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

/**
 * A KML Style: IconStyle, LineStyle, PolyStyle and BalloonStyle. The getters of the marker,
 * polyline and polygon options give fresh copies, so each placemark is drawn with its own.
 * isStyleSet tells which values the KML set ("iconUrl", "heading", "hotSpot", "markerColor",
 * "outlineColor", "width", "fillColor", "fill", "outline").
 */
public class KmlStyle {

    /**
     * One shared generator for all random colour modes.
     */
    private static final Random RANDOM = new Random();

    /**
     * Keys recorded by the setters; a key stays once added.
     */
    private final HashSet<String> mStylesSet = new HashSet<>();
    private final HashMap<String, String> mBalloonOptions = new HashMap<>();

    private String mStyleId;

    private String mIconUrl;
    private double mIconScale = 1.0;
    private float mHeading;
    /**
     * The defaults 0.5 and 1.0 anchor the icon at its bottom centre.
     */
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1.0f;
    private int mMarkerColor;
    private boolean mIconRandomColorMode;

    /**
     * Opaque black line and opaque white fill until the KML sets others.
     */
    private int mLineColor = 0xff000000;
    private float mWidth = 1.0f;
    private boolean mLineRandomColorMode;

    private int mFillColor = 0xffffffff;
    private boolean mFill = true;
    private boolean mOutline = true;
    private boolean mPolyRandomColorMode;

    public String getStyleId() {
        return mStyleId;
    }

    public void setStyleId(String styleId) {
        mStyleId = styleId;
    }

    public boolean isStyleSet(String style) {
        return mStylesSet.contains(style);
    }

    // region IconStyle

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
        mStylesSet.add("iconUrl");
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * Records "iconScale", which getMarkerOptions does not read.
     */
    public void setIconScale(double scale) {
        mIconScale = scale;
        mStylesSet.add("iconScale");
    }

    public double getIconScale() {
        return mIconScale;
    }

    public void setHeading(float heading) {
        mHeading = heading;
        mStylesSet.add("heading");
    }

    /**
     * Only "fraction" units can be placed without the icon's size; KML counts y from the bottom
     * of the icon, the marker anchor from the top.
     */
    public void setHotSpot(float x, float y, String xUnits, String yUnits) {
        // Units other than "fraction" leave that anchor at its previous value, yet "hotSpot" is
        // still recorded below.
        if ("fraction".equals(xUnits)) {
            mAnchorU = x;
        }
        if ("fraction".equals(yUnits)) {
            // The y axis is flipped: a hotSpot y of 0.25 gives anchor V 0.75.
            mAnchorV = 1.0f - y;
        }
        mStylesSet.add("hotSpot");
    }

    public void setMarkerColor(int color) {
        mMarkerColor = color;
        mStylesSet.add("markerColor");
    }

    public void setIconColorMode(String colorMode) {
        // Any value but "random" turns the mode off, and so does null.
        mIconRandomColorMode = "random".equals(colorMode);
    }

    public boolean isIconRandomColorMode() {
        return mIconRandomColorMode;
    }

    /**
     * A new object on each call, so changing it leaves the style as it is.
     */
    public MarkerOptionsInfo getMarkerOptions() {
        MarkerOptionsInfo info = new MarkerOptionsInfo()
                .anchor(mAnchorU, mAnchorV)
                .rotation(mHeading)
                .iconUrl(mIconUrl);
        // The colour is set only when the KML gave one, otherwise it stays at MarkerOptionsInfo's
        // 0.
        if (isStyleSet("markerColor")) {
            info.color(mMarkerColor);
        }
        return info;
    }

    // endregion

    // region LineStyle

    public void setOutlineColor(int color) {
        mLineColor = color;
        mStylesSet.add("outlineColor");
    }

    public void setWidth(float width) {
        mWidth = width;
        mStylesSet.add("width");
    }

    public void setLineColorMode(String colorMode) {
        mLineRandomColorMode = "random".equals(colorMode);
    }

    public boolean isLineRandomColorMode() {
        return mLineRandomColorMode;
    }

    public PolylineOptionsInfo getPolylineOptions() {
        // A new object on each call, built from the current line colour and width.
        return new PolylineOptionsInfo().color(mLineColor).width(mWidth);
    }

    // endregion

    // region PolyStyle

    public void setFillColor(int color) {
        mFillColor = color;
        mStylesSet.add("fillColor");
    }

    public void setFill(boolean fill) {
        mFill = fill;
        mStylesSet.add("fill");
    }

    public boolean hasFill() {
        return mFill;
    }

    public void setOutline(boolean outline) {
        mOutline = outline;
        mStylesSet.add("outline");
    }

    public boolean hasOutline() {
        return mOutline;
    }

    public void setPolyColorMode(String colorMode) {
        mPolyRandomColorMode = "random".equals(colorMode);
    }

    public boolean isPolyRandomColorMode() {
        return mPolyRandomColorMode;
    }

    /**
     * Without fill the polygon is transparent, without outline it has no stroke.
     */
    public PolygonOptionsInfo getPolygonOptions() {
        // The stroke always takes the line colour; only its width drops to 0 when outline is off.
        // Color.TRANSPARENT is 0.
        return new PolygonOptionsInfo()
                .fillColor(mFill ? mFillColor : Color.TRANSPARENT)
                .strokeColor(mLineColor)
                .strokeWidth(mOutline ? mWidth : 0f);
    }

    // endregion

    // region BalloonStyle

    public void setBalloonOption(String key, String value) {
        mBalloonOptions.put(key, value);
    }

    public boolean hasBalloonStyle() {
        return !mBalloonOptions.isEmpty();
    }

    public HashMap<String, Object> getBalloonOptions() {
        // A copy, so callers cannot change this style's balloon options.
        return new HashMap<>(mBalloonOptions);
    }

    // endregion

    /**
     * KML random colour mode: each colour channel is scaled by a random amount between 0 and
     * its value; alpha stays.
     */
    public static int computeRandomColor(int color) {
        // Each channel comes out between 0 and its value. Example: red 200, green 0, blue 100
        // gives red in 0..200, green 0, blue in 0..100.
        int red = randomChannel(Color.red(color));
        int green = randomChannel(Color.green(color));
        int blue = randomChannel(Color.blue(color));
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    private static int randomChannel(int value) {
        // nextInt's bound is exclusive, so value + 1 lets the full value come out.
        return value > 0 ? RANDOM.nextInt(value + 1) : 0;
    }

    @Override
    public String toString() {
        return "KmlStyle{id=" + mStyleId + ", set=" + mStylesSet + ", iconUrl=" + mIconUrl + "}";
    }
}
