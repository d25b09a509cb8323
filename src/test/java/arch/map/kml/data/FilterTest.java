/*
 * Collects every placemark of the parsed CourseKml fixture in a fixed depth-first order. Each
 * Filter is applied through KmlPlacemark.apply, and the ids of the placemarks that pass are
 * listed. The tests cover OR and AND filters, exact and prefix matching, missing properties, a
 * null filter, and a filter that has gone through a Bundle and a Parcel. Because the results are
 * compared as ordered lists, the traversal order in collect is part of every expectation.
 */
package arch.map.kml.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import arch.map.kml.CourseKml;
import arch.map.kml.KmlContainer;
import arch.map.kml.KmlParser;
import arch.map.kml.KmlPlacemark;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private final List<KmlPlacemark> mPlacemarks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        KmlParser parser = CourseKml.parse(CourseKml.write(mTmp.getRoot(), "doc.kml"));
        collect(parser.getContainers());
    }

    /**
     * A container's own placemarks come before those of its subfolders, which gives the order
     * route-line, finish-area, water-1, medic-1, start, finish. The ground overlay is not a
     * placemark, so there are six entries.
     */
    private void collect(Iterable<KmlContainer> containers) {
        for (KmlContainer container : containers) {
            for (KmlPlacemark placemark : container.getPlacemarks()) {
                mPlacemarks.add(placemark);
            }
            collect(container.getContainers());
        }
    }

    /**
     * The filter, null included, is passed straight to apply, and the id property of each
     * placemark that matches is kept.
     */
    private List<String> matching(Filter filter) {
        List<String> ids = new ArrayList<>();
        for (KmlPlacemark placemark : mPlacemarks) {
            if (placemark.apply(filter)) {
                ids.add(placemark.getProperty("id"));
            }
        }
        return ids;
    }

    @Test
    public void courseLayerFilterKeepsShapesAndStartFinishPoints() {
        // The filter AbsPeopleMapFragment gives a course layer.
        Filter filter = Filter.createOrFilter()
                .add("geometry", "LineString")
                .add("geometry", "MultiGeometry")
                .add("geometry", "Polygon")
                .add("startPoint", "true", 0)
                .add("endPoint", "true", 0);
        // LineString matches route-line and Polygon matches finish-area. start and finish match
        // through their startPoint and endPoint attributes. No placemark is a MultiGeometry.
        assertEquals(List.of("route-line", "finish-area", "start", "finish"), matching(filter));
    }

    @Test
    public void andFilterWithStylePrefixAndIdFindsLandmarks() {
        // The landmark menu (styleUrl prefix, mode 2) and "go to point" (exact id) filters.
        assertEquals(List.of("water-1", "start"), matching(Filter.createAndFilter()
                .add("geometry", "Point").add("styleUrl", "#icon-water", Filter.MODE_PREFIX)));
        assertEquals(List.of(), matching(Filter.createAndFilter()
                .add("geometry", "Point").add("styleUrl", "#icon-wat")));
        assertEquals(List.of("medic-1"), matching(Filter.createAndFilter()
                .add("geometry", "Point").add("id", "medic-1")));
        // A missing property never matches, and a null filter matches everything.
        assertEquals(List.of(), matching(Filter.createOrFilter().add("km", "")));
        assertEquals(6, matching(null).size());
    }

    @Test
    public void filterSurvivesTheFragmentArguments() {
        // The literal 2 works as the prefix mode here: medic-1's #icon-medic matches "#icon-", and
        // route-line is excluded because it is no Point.
        Filter filter = Filter.createAndFilter().add("geometry", "Point").add("styleUrl", "#icon-", 2);
        Bundle bundle = new Bundle();
        bundle.putParcelable("filter", filter);
        Parcel parcel = Parcel.obtain();
        // The parcel must be rewound to position 0 before reading; otherwise reading starts at the
        // end of what was written.
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The Filter class loader is passed so the Bundle can recreate the parcelable on read.
        Bundle read = parcel.readBundle(Filter.class.getClassLoader());
        Filter copy = read.getParcelable("filter");
        parcel.recycle();

        // The copy must match exactly the same ids as the original, in the same order.
        assertEquals(matching(filter), matching(copy));
        assertTrue(matching(copy).contains("medic-1"));
        assertFalse(matching(copy).contains("route-line"));
    }
}
