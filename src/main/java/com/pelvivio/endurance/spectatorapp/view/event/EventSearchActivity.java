/*
 * Lets the user search events and returns the chosen one to the caller. Queries typed in
 * SearchEditText go to EventSearchPresenter.searchEvents, and replies arrive through
 * showInitResults, showNoResults or showEventResults; clearing the query returns to the initial
 * state. Picking a result sets RESULT_OK with the event under EXTRA_OUT_EVENT and finishes, and
 * EventListActivity reads it under its search request code.
 */
package com.pelvivio.endurance.spectatorapp.view.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import arch.pelvirel.mvp.ActivityMvp;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.contract.EventSearchContracts;
import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.presenter.EventSearchPresenter;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.SearchEditText;

import java.util.List;

public class EventSearchActivity extends AppCompatActivity implements EventSearchContracts.View {

    private static final String TAG = EventSearchActivity.class.getSimpleName();
    private EventSearchPresenter mEventSearchPresenter;
    private EventSearchRecyclerView mRecyclerViewEventSearch;

    /**
     * Key of the selected Event in the result intent; EventListActivity reads it back.
     */
    public static final String EXTRA_OUT_EVENT = "event_selected";

    private ImageView mButtonClose;
    private SearchEditText mEtEventSearch;
    private View mResultsNoEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is created before super.onCreate and bound to this view in onResume.
        mEventSearchPresenter = ActivityMvp.of(this).create(EventSearchPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_search);

        initViewElements();
    }

    private void initViewElements() {
        mButtonClose = findViewById(R.id.action_bar_close);

        mEtEventSearch = findViewById(R.id.et_event_search);

        mRecyclerViewEventSearch = findViewById(R.id.results_event_search);
        // Taps on search results end in onEventSelected.
        mRecyclerViewEventSearch.setEventItemListener(this::onEventSelected);
        mResultsNoEvents = findViewById(R.id.results_no_events);

        // SET EVENT SEARCH CLOSE BUTTON ICON
        Drawable closeIcon = IconUtils.buildMenuIcon(this, ActivityCloudIcons.ac_icon_cross,
                ContextCompat.getColor(this, R.color.black));
        mButtonClose.setImageDrawable(closeIcon);

        // Closing finishes without setting a result, so the caller receives RESULT_CANCELED and
        // ignores it.
        mButtonClose.setOnClickListener(arg -> finish());

        mEtEventSearch.setSearchListener(new SearchEditText.SearchListener() {
            @Override
            public void onSearch(String query) {
                mEventSearchPresenter.searchEvents(query);
            }

            @Override
            public void onClearQuery() {
                // Clearing the query hides both the result list and the no-results view instead of
                // searching for an empty string.
                showInitResults();
            }
        });

        // The screen starts with neither the list nor the message shown, and with the search field
        // focused.
        showInitResults();

        focusSearchEditText();
    }

    private void onEventSelected(Event event) {
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_OUT_EVENT, event);
        // Only this path sets RESULT_OK; the caller's onActivityResult then routes the event the
        // same way as a list tap.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Starts this screen for a result under the caller's request code; onEventSelected fills in
     * that result.
     */
    public static void start(Activity parent, int requestCode) {
        Intent intent = new Intent(parent, EventSearchActivity.class);
        parent.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The view is attached to the presenter on each resume.
        mEventSearchPresenter.bindView(this);
    }

    @Override
    public void showInitResults() {
        mResultsNoEvents.setVisibility(View.GONE);
        mRecyclerViewEventSearch.setVisibility(View.GONE);
    }

    @Override
    public void showNoResults() {
        mResultsNoEvents.setVisibility(View.VISIBLE);
        mRecyclerViewEventSearch.setVisibility(View.GONE);
    }

    @Override
    public void showEventResults(String query, List<Event> result) {
        mResultsNoEvents.setVisibility(View.GONE);
        mRecyclerViewEventSearch.setVisibility(View.VISIBLE);

        // The query is passed along with the results so each row can style the parts of the name
        // that match it.
        mRecyclerViewEventSearch.setEvents(result, query);
    }

    private void focusSearchEditText() {
        mEtEventSearch.requestFocus();
    }


}
