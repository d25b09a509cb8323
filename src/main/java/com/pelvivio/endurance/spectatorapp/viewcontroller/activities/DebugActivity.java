/*
 * Debug screen in two parts: a radio group listing every server type, where checking one saves it,
 * and a log viewer that asks the application for the items stored under a typed athlete id and
 * prints one per line. LogItem flattens a platform Location or a LocationEntity into plain values,
 * and its toString gives the printed line. LogEvent groups items under a log key for posting.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.LocationEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common.ProgressActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Debug screen: picks the event server type the app talks to (ServerConfigureManager), and shows
 * the location logs EventApp collected for an athlete id from the LogEvents sent on the RxBus.
 */
public class DebugActivity extends ProgressActivity {

    private RadioGroup mServerTypes;
    private EditText mAthleteId;
    private TextView mLogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        mServerTypes = (RadioGroup) findViewById(R.id.debug_server_types);
        mAthleteId = (EditText) findViewById(R.id.debug_athlete_id);
        mLogs = (TextView) findViewById(R.id.debug_logs);
        Button showLogs = (Button) findViewById(R.id.debug_show_logs);

        initServerTypes();
        // The typed id is trimmed before the lookup.
        showLogs.setOnClickListener(v -> showLogs(mAthleteId.getText().toString().trim()));
    }

    private void initServerTypes() {
        ServerConfigureManager manager = ServerConfigureManager.getInstance();
        ServerConfigureManager.ServerType current = manager.getServerType();
        for (ServerConfigureManager.ServerType type : ServerConfigureManager.ServerType.values()) {
            RadioButton button = new RadioButton(this);
            // Each button's id is the type's ordinal plus one, so the first type gets id 1; the
            // listener maps it back with checkedId - 1, and every id stays above zero.
            button.setId(type.ordinal() + 1);
            button.setText(type.name());
            mServerTypes.addView(button);
            // The current type is checked before the listener is attached, so this initial check
            // saves nothing.
            if (type == current) {
                button.setChecked(true);
            }
        }
        mServerTypes.setOnCheckedChangeListener((group, checkedId) ->
                manager.saveServerType(ServerConfigureManager.ServerType.values()[checkedId - 1]));
    }

    private void showLogs(String athleteId) {
        List<LogItem> items = EventApp.getApplication().getLogList(athleteId);
        // With no items, or no list at all for the id, a fixed "no logs" text is shown.
        if (items == null || items.isEmpty()) {
            mLogs.setText(R.string.debug_no_logs);
            return;
        }
        StringBuilder text = new StringBuilder();
        for (LogItem item : items) {
            // Each item prints through its toString, one per line.
            text.append(item).append('\n');
        }
        mLogs.setText(text);
    }

    /**
     * One location reading of an athlete (or of a tracking source): where, how accurate, when, and
     * why it was rejected (empty when it was used).
     */
    public static class LogItem {
        private final String mId;
        private final double mLatitude;
        private final double mLongitude;
        private final double mAccuracy;
        private final long mTime;
        private final String mReason;

        public LogItem(String id, Location location) {
            this(id, location, null);
        }

        public LogItem(String id, Location location, String reason) {
            mId = id;
            // A null location gives zero for position, accuracy and time.
            mLatitude = location == null ? 0 : location.getLatitude();
            mLongitude = location == null ? 0 : location.getLongitude();
            mAccuracy = location == null ? 0 : location.getAccuracy();
            mTime = location == null ? 0 : location.getTime();
            mReason = reason;
        }

        public LogItem(String id, LocationEntity location) {
            mId = id;
            mLatitude = location == null ? 0 : location.getLatitude();
            mLongitude = location == null ? 0 : location.getLongitude();
            mAccuracy = location == null ? 0 : location.getAccuracy();
            // A LocationEntity supplies its geo time as the time, and such an item never carries a
            // reason.
            mTime = location == null ? 0 : location.getGeoTime();
            mReason = null;
        }

        public String getId() {
            return mId;
        }

        public String getReason() {
            return mReason;
        }

        @Override
        public String toString() {
            // Time 1000, latitude 10.5, longitude 20.25, accuracy 12.4 and reason "late" give
            // "1000 10.500000,20.250000 ±12m late"; accuracy is rounded to whole metres, and an
            // empty reason adds nothing.
            return String.format(Locale.US, "%d %.6f,%.6f ±%.0fm%s", mTime, mLatitude, mLongitude, mAccuracy,
                    TextUtils.isEmpty(mReason) ? "" : " " + mReason);
        }
    }

    /**
     * A batch of log items under a log's key ("log_gps", "log_participants"), sent on the RxBus for
     * EventApp to collect.
     */
    public static class LogEvent {
        private final String mLogKey;
        private final List<LogItem> mLogList;

        public LogEvent(String logKey, LogItem item) {
            // A single item is wrapped in a mutable ArrayList.
            this(logKey, new ArrayList<>(Collections.singletonList(item)));
        }

        public LogEvent(String logKey, List<LogItem> logList) {
            mLogKey = logKey;
            // The given list itself is stored, without a copy.
            mLogList = logList;
        }

        public String getLogKey() {
            return mLogKey;
        }

        public List<LogItem> getLogList() {
            return mLogList;
        }
    }
}
