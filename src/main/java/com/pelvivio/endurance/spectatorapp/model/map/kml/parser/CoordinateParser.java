package com.pelvivio.endurance.spectatorapp.model.map.kml.parser;

import android.location.Location;

import com.pelvivio.endurance.spectatorapp.model.map.SimpleLocation;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common.SimpleTagParser;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * CoordinateParser is a sub Parser.
 * Parse <coordinates></coordinates> Tag's value.
 */
public class CoordinateParser extends SimpleTagParser<List<Location>> {

    /**
     * KML writes each tuple as longitude first, then latitude, for example "lon,lat,alt". Any
     * third value is ignored.
     */
    private static final int LONGITUDE_INDEX = 0;
    private static final int LATITUDE_INDEX = 1;

    @Override
    public List<Location> convert(XmlPullParser parser) throws Exception {
        return convertToLatLngArray(parser.nextText());
    }
    /**
     * Convert latitude and longitude array by string
     *
     * @param text latitude and longitude text
     * @return list of locations
     */
    private static List<Location> convertToLatLngArray(String text) {
        List<Location> locationList = new ArrayList<Location>();
        // Tuples are split on any run of whitespace. Trimming first stops a leading gap from
        // making an empty first item.
        String[] latLngTexts = text.trim().split("(\\s+)");
        // Text that is empty after trimming still gives one empty item, which makes parseDouble
        // throw.
        for (String itemText : latLngTexts) {
            locationList.add(convertToLatLng(itemText));
        }
        return locationList;
    }

    /**
     * Convert latitude and longitude by string
     *
     * @param text latitude and longitude text
     * @return location
     */
    private static Location convertToLatLng(String text) {
        // For "-122.08,37.42,0" the result is latitude 37.42 and longitude -122.08.
        String[] latLng = text.split(",");
        Double latitude = Double.parseDouble(latLng[LATITUDE_INDEX]);
        Double longitude = Double.parseDouble(latLng[LONGITUDE_INDEX]);
        return new SimpleLocation(latitude, longitude);
    }



    @Override
    public String getTagName() {
        return "coordinates";
    }
}
