/*
 * Shows a checkable list of the distinct style urls found in the course points from ArStore, and
 * returns the ones left checked when the user presses OK. The list is built once, from the first
 * update that holds any style url. Each row starts checked when no filter was passed or when its
 * url is in the passed selection. Rows show the url without a leading '#', but mStyleUrls keeps
 * the full urls by row position, and those are what is returned.
 */
package com.pelvivio.endurance.spectatorapp.features.ar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.features.RxBinder;
import com.pelvivio.endurance.spectatorapp.features.provider.ArStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks which landmark groups (the style urls of the course's points) the AR view shows. Returns
 * resultCode 2 with the checked style urls under ArActivity.INTENT_DATA_VISIBILITY.
 */
public class ArVisibilityActivity extends AppCompatActivity implements RxBinder.Receiver<List<Poi>> {

    public static final int RESULT_CODE_CHOICE = 2;

    /**
     * Full style urls in row order; row i of the list stands for mStyleUrls.get(i).
     */
    private final List<String> mStyleUrls = new ArrayList<>();
    private ArrayList<String> mSelected;
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;

    /**
     * selected: the groups shown now, or null when no filter was chosen yet (all shown).
     */
    public static void startWithResults(Activity activity, int requestCode, ArrayList<String> selected) {
        Intent intent = new Intent(activity, ArVisibilityActivity.class);
        intent.putStringArrayListExtra(ArActivity.INTENT_DATA_VISIBILITY, selected);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelected = getIntent().getStringArrayListExtra(ArActivity.INTENT_DATA_VISIBILITY);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        mListView.setAdapter(mAdapter);
        // Height 0 with weight 1 lets the list take the room left above the OK button.
        root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> returnChoice());
        root.addView(done);
        setContentView(root);
        setTitle(R.string.ar_visibility_title);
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
        // Once the list is filled, later updates are ignored so the user's checks are not reset;
        // an update without style urls leaves it empty, and the next update is tried.
        if (!mStyleUrls.isEmpty()) {
            return;
        }
        for (Poi poi : pois) {
            String styleUrl = poi.getStyleUrl();
            if (styleUrl != null && !mStyleUrls.contains(styleUrl)) {
                mStyleUrls.add(styleUrl);
                // Example: '#water' is shown as 'water' but stays '#water' in mStyleUrls and in
                // the result.
                mAdapter.add(styleUrl.startsWith("#") ? styleUrl.substring(1) : styleUrl);
            }
        }
        for (int i = 0; i < mStyleUrls.size(); i++) {
            // Checks are set only after all rows are added; a null selection checks every row.
            mListView.setItemChecked(i, mSelected == null || mSelected.contains(mStyleUrls.get(i)));
        }
    }

    private void returnChoice() {
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < mStyleUrls.size(); i++) {
            if (mListView.isItemChecked(i)) {
                checked.add(mStyleUrls.get(i));
            }
        }
        Intent data = new Intent();
        // Sent as a String array, although the selection came in as an ArrayList; if no data has
        // arrived yet, the array is empty.
        data.putExtra(ArActivity.INTENT_DATA_VISIBILITY, checked.toArray(new String[0]));
        setResult(RESULT_CODE_CHOICE, data);
        finish();
    }
}
