/*
 * Drives a map screen whose map object of type T arrives asynchronously and whose KML overlay
 * layers are added only once both the map and the subclass's data are ready. The presenter is
 * created in onCreate, then bound and asked to load KML layers in onViewCreated. It reports
 * download outcomes through renderKmlDownloadStatus, which stores them and hands them to the
 * subclass, and the subclass answers with the kml* helpers to switch the overlay and the map
 * container. setMap and kmlRefreshMap both lead into onMapDataReady, which renders only when
 * isMapAndDataReady holds.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.common;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.contract.map.CourseMapContracts;
import com.pelvivio.endurance.spectatorapp.model.map.kml.common.BaseKmlLayer;
import com.pelvivio.endurance.spectatorapp.model.map.kml.common.RxKmlLayer;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.presenter.map.CourseMapPresenter;
import com.pelvivio.endurance.spectatorapp.task.KmlDownloadQueue;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common.ProgressFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.CourseMapMessageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

/**
 * kml layers
 */
public abstract class BasePeopleMapFragment<T> extends ProgressFragment implements CourseMapContracts.View {
    private static final String TAG = "BasePeopleMapFragment";

    /**
     * Null until the map Observable emits and setMap stores it, so isMapAndDataReady is false
     * before that.
     */
    private T mMap;
    /**
     * Replaced on each renderKmlLayer call; clearKmlLayers clears each layer and sets this to
     * null.
     */
    private List<RxKmlLayer> mKmlLayers;
    /**
     * Null until the presenter's first report; while null, both getKmlStatus overloads return null
     * and hasCourseKml returns false.
     */
    private KmlDownloadQueue.DownloadResults mDownloadResults;

    private CourseMapPresenter mCourseMapPresenter;
    /**
     * Set only while null, so later renders keep the first layer ever added until clearKmlLayers
     * resets it.
     */
    private RxKmlLayer mDefaultKmlLayer;
    // Loading indicator, download message indicator and retry button for failed kml downloads

    private CourseMapMessageView mOverlayOfMap;

    private Subscription mMapSubscription;

    /**
     * Created here rather than with the view, so the same presenter serves each view the fragment
     * creates until onDestroy releases it.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCourseMapPresenter = new CourseMapPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout id comes from the subclass, and initUI runs here, so the map subscription
        // starts before onViewCreated binds the presenter.
        View view = inflater.inflate(getContentView(), container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOverlayOfMap = view.findViewById(R.id.overlay_of_map);
        // Bound before loadKmlLayers so that statuses reported during loading reach this view;
        // onDestroyView binds null once the view is gone.
        mCourseMapPresenter.bindView(this);
        mCourseMapPresenter.loadKmlLayers();
    }

    @Override
    public void onDestroyView() {
        mCourseMapPresenter.bindView(null);
        if (mMapSubscription != null) {
            mMapSubscription.unsubscribe();
            mMapSubscription = null;
        }
        super.onDestroyView();
    }

    protected abstract int getContentView();

    protected void initUI(final View view) {
        initMapView();
    }

    private void initMapView() {
        final Fragment mapFragment =
                getChildFragmentManager()
                        .findFragmentById(R.id.map_view);

        // Without a child fragment under map_view no map is ever set, so isMapAndDataReady stays
        // false and no layers render.
        if (mapFragment == null) {
            return;
        }
        // The subscription is kept and unsubscribed in onDestroyView, so no emission arrives after
        // the view is destroyed.
        mMapSubscription = createMap(mapFragment)
                .subscribe(new Observer<T>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "load map completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "load map error: ", e);
                    }

                    @Override
                    public void onNext(T map) {
                        // Posting to the map fragment's view queue makes setMap run on the UI
                        // thread whatever thread emitted the map.
                        mapFragment
                                .getView()
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setMap(map);
                                    }
                                });
                    }
                });
    }

    protected abstract Observable<T> createMap(Fragment mapFragment);

    protected boolean isMapAndDataReady() {
        return mMap != null &&
                isMapDataReady();
    }

    /**
     * Returning false means the base class never renders; subclasses override this once their data
     * is loaded.
     */
    protected boolean isMapDataReady() {
        return false;
    }

    private void setMap(T map) {
        mMap = map;
        onMapDataReady(mMap);
    }

    protected void onMapDataReady(T map) {
        // Example: the map arrives while data is not ready, so nothing happens; a later
        // kmlRefreshMap repeats this check with the stored map and then renders.
        if (isMapAndDataReady()) {
            moveToBounds(map);
            renderKmlLayer(map);
        }
    }

    @Override
    public void renderKmlDownloadStatus(KmlDownloadQueue.DownloadResults results) {
        mDownloadResults = results;
        onKmlDownloadStatus(results);
    }

    protected abstract void onKmlDownloadStatus(KmlDownloadQueue.DownloadResults results);

    protected KmlDownloadQueue.DownloadResults getKmlStatus() {
        return mDownloadResults;
    }

    /**
     * Tries frame_layout_map_container first and then favorite_map_holder, so either layout works;
     * does nothing when the view is gone or neither id is found.
     */
    private void showMapView(boolean show) {
        if (getView() != null) {
            View mapViewContainer = getView().findViewById(R.id.frame_layout_map_container);

            if (mapViewContainer == null) {
                mapViewContainer = getView().findViewById(R.id.favorite_map_holder);
            }
            if (mapViewContainer != null) {
                mapViewContainer.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    protected abstract void moveToBounds(T map);

    private void retryDownloadKml(final ConfigEntity.CourseEntity course) {
        mCourseMapPresenter.retryDownloadKml(course);
    }

    protected void startKmlDownloading() {
        mOverlayOfMap.startLoading();
    }

    /**
     * Unlike the not-available and error cases, which keep the overlay up with a message, a
     * finished download hides the overlay entirely.
     */
    protected void kmlDownloaded() {
        showMapView(true);
        mOverlayOfMap.setVisibility(View.GONE);
    }

    protected void kmlNoDownloads() {
        showMapView(false);
        mOverlayOfMap.setVisibility(View.GONE);
    }

    protected void kmlRefreshMap() {
        onMapDataReady(mMap);
    }

    protected void kmlDownloadNotAvailable() {
        showMapView(true);
        mOverlayOfMap.setMessage(R.string.course_kml_not_available);
    }

    protected void kmlDownloadError(final ConfigEntity.CourseEntity course) {
        showMapView(true);
        // The listener captures this course, so a tap asks the presenter to retry that same
        // course.
        mOverlayOfMap.setMessage(R.string.course_kml_download_error, view -> retryDownloadKml(course));
    }

    protected void renderKmlLayer(T map) {
        mKmlLayers = createKmlLayers(map);

        // Each created layer is added to the map, and only the first one is recorded as the
        // default.
        for (RxKmlLayer layer : mKmlLayers) {
            if (mDefaultKmlLayer == null) {
                mDefaultKmlLayer = layer;
            }
            layer.addLayerToMap();
        }
    }

    /**
     * Null streams and null results from createKmlLayer are skipped; a null map, or no streams
     * from getDefaultKml, gives an empty list.
     */
    protected List<RxKmlLayer> createKmlLayers(T map) {
        List<RxKmlLayer> layers = new ArrayList<>();

        if (map == null) {
            return layers;
        }
        List<InputStream> kmlList = getDefaultKml();

        if (kmlList == null || kmlList.isEmpty()) {
            return layers;
        }

        for (InputStream kml : kmlList) {
            if (kml == null) {
                continue;
            }
            RxKmlLayer layer = createKmlLayer(kml, map);

            if (layer == null) {
                continue;
            }
            layers.add(layer);
        }

        // Example: three streams, one null and one whose layer comes back null, leave one layer,
        // which is forced visible if it is a BaseKmlLayer; with two or more layers visibility is
        // left to each layer.
        if (layers.size() == 1) {
            final RxKmlLayer layer = layers.get(0);
            if (layer != null && layer instanceof BaseKmlLayer) {
                ((BaseKmlLayer) layer).setVisible(true);
            }
        }
        return layers;
    }

    /**
     * With this default, no KML layers are created unless a subclass supplies streams.
     */
    protected List<InputStream> getDefaultKml() {
        return new ArrayList<>();
    }

    protected abstract RxKmlLayer createKmlLayer(InputStream kml, T map);

    @Override
    public void onDestroy() {
        // Layers are released at fragment end, after onDestroyView has already unbound the
        // presenter and dropped the map subscription.
        clearKmlLayers();
        mCourseMapPresenter.onDestroy();
        super.onDestroy();
    }

    protected void clearKmlLayers() {
        if (mDefaultKmlLayer != null) {
            mDefaultKmlLayer = null;
        }

        if (mKmlLayers == null) {
            return;
        }
        // Null entries are skipped; emptying and nulling the list makes a second call return
        // early.
        for (RxKmlLayer kmlLayer : mKmlLayers) {
            if (kmlLayer == null) {
                continue;
            }
            kmlLayer.clear();
        }
        mKmlLayers.clear();
        mKmlLayers = null;
    }

    protected KmlDownloadQueue.Status getKmlStatus(ConfigEntity.CourseEntity course) {
        if (getKmlStatus() == null || course == null) {
            return null;
        }
        return getKmlStatus().getStatus(course);
    }

    protected boolean hasCourseKml(ConfigEntity.CourseEntity course) {
        if (mDownloadResults == null || course == null) {
            return false;
        }
        KmlDownloadQueue.Status status = mDownloadResults.getStatus(course);

        // True only for a Success status; a null or any other status gives false.
        return (status != null) && KmlDownloadQueue.Status.Success == status;
    }
}
