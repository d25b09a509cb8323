/*
 * A KML layer that keeps only the start and end points from the file. It takes the base point
 * stream and filters it, so no other point reaches the marker drawer. Everything else works as in
 * KmlLayer.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml;

import android.content.Context;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlPlacemark;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlPoint;
import com.google.android.gms.maps.GoogleMap;

import java.io.InputStream;

import rx.Observable;
import rx.functions.Func1;

public class PeopleKmlLayer extends KmlLayer {
    private static final String START_POINT = "start";
    private static final String END_POINT = "finish";

    public PeopleKmlLayer(int kmlResId, GoogleMap map) {
        this(EventApp.getApplication(), kmlResId, map);
    }

    public PeopleKmlLayer(Context context, int kmlResId, GoogleMap map) {
        this(context.getResources().openRawResource(kmlResId), map);
    }

    public PeopleKmlLayer(InputStream stream, GoogleMap map) {
        super(stream, map);
    }

    @Override
    protected Observable<KmlPoint> buildPointSource(Observable<KmlPlacemark> pointSource) {
        // Null entries are rejected first, so isStartPoint and isEndPoint only run on real points.
        // A point that passes either check is kept.
        return super.buildPointSource(pointSource)
                .filter(new Func1<KmlPoint, Boolean>() {
                    @Override
                    public Boolean call(KmlPoint kmlPoint) {
                        if (kmlPoint == null) {
                            return false;
                        }
                        return kmlPoint.isStartPoint() || kmlPoint.isEndPoint();
                    }
                });
    }
}
