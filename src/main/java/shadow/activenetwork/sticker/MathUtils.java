package shadow.activenetwork.sticker;

import android.graphics.PointF;

public class MathUtils {

    /**
     * The point is inside when it lies on the same side of all three edges, whichever way the
     * vertices wind. A zero cross product (the point on an edge line) counts with the positive
     * side.
     */
    public static boolean pointInTriangle(PointF pt, PointF v1, PointF v2, PointF v3) {
        boolean b1 = crossProduct(pt, v1, v2) < 0.0f;
        boolean b2 = crossProduct(pt, v2, v3) < 0.0f;
        boolean b3 = crossProduct(pt, v3, v1) < 0.0f;
        return b1 == b2 && b2 == b3;
    }


    private static float crossProduct(PointF pt, PointF v1, PointF v2) {
        return crossProduct(pt.x, pt.y, v1.x, v1.y, v2.x, v2.y);
    }

    /**
     * The 2D cross product of (p - v2) and (v1 - v2); its sign tells which side of the line
     * through v1 and v2 the point lies on.
     */
    private static float crossProduct(float px, float py, float v1x, float v1y, float v2x, float v2y) {
        return (px - v2x) * (v1y - v2y) - (v1x - v2x) * (py - v2y);
    }
}
