/*
 * Holds the enum that says where a mark sits relative to the view.
 */
package com.pelvivio.endurance.spectatorapp.features.ar.projection;

public class PoiView {

    public enum Direction {
        Left, Right, Inside, Unknown
    }
}
