/*
 * Turns a KML placemark into HotspotDetails, returning null for a null placemark or one with an
 * empty name. The description property is flattened to one line and then searched for an image
 * source inside an es:thumbnail block and for text inside an es:details block. A position is set
 * only for Point geometry, and the start and end flags only for the exact text true.
 */
package com.pelvivio.endurance.spectatorapp.model.map;

import android.location.Location;
import android.text.TextUtils;

import arch.map.kml.KmlPlacemark;
import arch.map.kml.KmlPoint;
import arch.map.kml.info.LatLngInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotspotDetailsBuilder {

    public static HotspotDetails buildHotspotDetails(KmlPlacemark kmlPlacemark) {
        if (kmlPlacemark == null) {
            return null;
        }

        String name = kmlPlacemark.getProperty("name");

        if (TextUtils.isEmpty(name)) {
            return null;
        }

        String rawDescription = kmlPlacemark.getProperty("description");
        if (!TextUtils.isEmpty(rawDescription)) {
            // Line breaks are removed because '.' in the patterns below does not match them; CRLF
            // goes first so those pairs leave no stray CR, and the joined lines get no space
            // between them.
            rawDescription = rawDescription.replaceAll("\\r\\n", "").replaceAll("\\n", "");
        } else {
            rawDescription = "";
        }
        String thumbnail = parseDetailsThumbnail(rawDescription);
        String description = parseDetailsDescription(rawDescription);
        // With no es:details block, the whole flattened text, including any thumbnail markup,
        // becomes the description.
        if (TextUtils.isEmpty(description)) {
            // try to get details making assumption that nothing else exists but the description
            description = rawDescription;
        }
        String id = kmlPlacemark.getProperty("id");

        Location location = null;

        if (kmlPlacemark.hasGeometry() && "Point".equals(kmlPlacemark.getGeometry().getGeometryType())) {
            KmlPoint kmlPoint = (KmlPoint) kmlPlacemark.getGeometry();
            LatLngInfo latLng = kmlPoint.getGeometryObject();
            // Only latitude and longitude are copied; altitude, accuracy and time stay at the
            // Location defaults.
            location = new Location("GPS");
            location.setLatitude(latLng.getLatitude());
            location.setLongitude(latLng.getLongitude());
        }

        String startPointText = kmlPlacemark.getProperty("startPoint");
        // The comparison is case-sensitive, so True or a padded value gives false.
        boolean isStartPoint = startPointText != null && startPointText.equals("true");
        String endPointText = kmlPlacemark.getProperty("endPoint");
        boolean isEndPoint = endPointText != null && endPointText.equals("true");

        return new HotspotDetails(id, name, thumbnail, description, location, isStartPoint, isEndPoint);
    }

    private static String parseDetailsThumbnail(String text) {
        // Lazy groups take the first match: for <es:thumbnail><img src=" a.jpg "/></es:thumbnail>
        // group 1 is " a.jpg ", which is trimmed to a.jpg; when nothing matches the result is an
        // empty string.
        Pattern pattern = Pattern.compile("<es:thumbnail>.*?<img src=\"(.*?)\".*?>.*?</es:thumbnail>");
        Matcher matcher = pattern.matcher(text);

        if (matcher.find()) {
            String thumbnail = matcher.group(1);
            return thumbnail.trim();
        }
        return "";
    }

    private static String parseDetailsDescription(String text) {
        // For <es:details> Finish line </es:details> this returns Finish line; the lazy group
        // stops at the first closing tag, and text without the block gives an empty string.
        Pattern pattern = Pattern.compile("<es:details>(.*?)</es:details>");
        Matcher matcher = pattern.matcher(text);

        if (matcher.find()) {
            String description = matcher.group(1);
            return description.trim();
        }
        return "";
    }
}
