package com.pelvivio.endurance.spectatorapp.model.notification;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import arch.component.logger.MobileLog;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.TrackManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.TrackRequestEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common.ModelAdapter;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The track requests other people sent to this participant, one ParticipantTrackNotificationItemView
 * row each, where the user accepts or declines them. Opened from the home menu and from the
 * track-request notification (TrackManager.buildTrackingRequestIntent). The optional extra
 * "key_event_iD" names the event; the rows read it too. The list follows the stored requests and
 * is synced from the server on start.
 */
public class NotificationListActivity extends RxAppCompatActivity {

    private static final String TAG = NotificationListActivity.class.getSimpleName();

    /**
     * This must be the same string as the extra EventNotificationManager puts on its intents.
     */
    public static final String KEY_EVENT_ID = "key_event_iD";

    private ModelAdapter<TrackRequestEntity> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ModelAdapter<>(R.layout.item_participant_track_notification);
        recyclerView.setAdapter(mAdapter);

        // The event is fixed once at creation.
        String eventId = getEventId();
        // bindToLifecycle ends the subscription in onDestroy. observeOn moves delivery to the main
        // thread because onBind touches the views.
        TrackManager.loadTrackRequests(eventId)
                .compose(this.<java.util.List<TrackRequestEntity>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mAdapter::onBind, e -> MobileLog.e(TAG, "load track requests error", e));
        // The list is already following the store, so requests that arrive from this sync show up
        // as they are saved.
        TrackManager.syncTrackRequests(eventId);
    }

    private String getEventId() {
        String eventId = getIntent().getStringExtra(KEY_EVENT_ID);
        // Only a missing extra falls back to the current event; an empty string is kept as is.
        return eventId != null ? eventId : ConfigurationManager.loadEventId();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen rather than starting a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
