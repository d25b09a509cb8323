/*
 * Base for drawers, keeping the map object of type T in mMap for subclasses.
 */
package com.pelvivio.endurance.spectatorapp.model.map;

public abstract class MapDrawer<T> {

    protected T mMap;

    public MapDrawer(T map) {
        mMap = map;
    }
}
