/*
 * Lists the course points by name as ArStore delivers them, sorted by distance from the location
 * passed in when there is one, and returns the tapped point's uid. mPois and the adapter's rows
 * are filled together in the same order, so a row's position indexes the point it shows. The store
 * is registered and resumed in onResume and stopped in onPause, so updates arrive only while this
 * screen is in front.
 */
package com.pelvivio.endurance.spectatorapp.features.ar;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.features.RxBinder;
import com.pelvivio.endurance.spectatorapp.features.provider.ArStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks the point to go to, nearest first when the current location is known. Returns resultCode
 * 2 with the point's uid under ArActivity.INTENT_DATA_GO_TO.
 */
public class ArGotoActivity extends AppCompatActivity implements RxBinder.Receiver<List<Poi>> {

    public static final int RESULT_CODE_CHOICE = 2;
    private static final String INTENT_DATA_LOCATION = "Location";

    private final List<Poi> mPois = new ArrayList<>();
    /**
     * Null when the caller passed no location; points then stay in the store's order and no
     * distance is shown.
     */
    private Location mLocation;
    private ArrayAdapter<String> mAdapter;

    public static void startWithResults(Activity activity, int requestCode, Location location) {
        Intent intent = new Intent(activity, ArGotoActivity.class);
        intent.putExtra(INTENT_DATA_LOCATION, location);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocation = getIntent().getParcelableExtra(INTENT_DATA_LOCATION);
        ListView listView = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            // This works because mPois is rebuilt in row order on each update.
            data.putExtra(ArActivity.INTENT_DATA_GO_TO, mPois.get(position).getPoiUid());
            setResult(RESULT_CODE_CHOICE, data);
            finish();
        });
        setContentView(listView);
        setTitle(R.string.ar_goto_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArStore.store().register(this);
        ArStore.store().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ArStore.store().stop(this);
    }

    @Override
    public void onProviderData(List<Poi> pois) {
        mPois.clear();
        mPois.addAll(pois);
        if (mLocation != null) {
            // Nearest first: distanceTo gives metres, so a point 120 m away sorts before one 450 m
            // away.
            Collections.sort(mPois, (a, b) -> Float.compare(mLocation.distanceTo(a.getLocation()),
                    mLocation.distanceTo(b.getLocation())));
        }
        mAdapter.clear();
        for (Poi poi : mPois) {
            mAdapter.add(mLocation != null ? poi.getName() + " (" + poi.getDistanceLabel() + ")" : poi.getName());
        }
    }
}
