/*
 * Shows one participant's result page, filled by ParticipantDetailsPresenter through the View
 * callbacks. onCreate binds the view and asks the presenter to load the participant and its
 * details. The presenter answers with update calls for the brief, the finish or estimated time,
 * division and stage rows, splits, the route map, the finisher photo and fundraising. The screen
 * reads the participant, its id, the current event id and the participant results back from the
 * presenter when needed. When no saved route bitmap exists, updateMap draws the course on a hidden
 * map, saves it as a PNG, stores its path in the presenter and calls updateMap again to show it.
 */
package com.pelvivio.endurance.spectatorapp.view.participant;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import arch.pelvirel.mvp.ActivityMvp;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.contract.ParticipantDetailsContracts;
import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.donation.JustGivingServiceManager;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.map.GoogleMapKmlViewDrawer;
import com.pelvivio.endurance.spectatorapp.model.map.kml.KmlLayer;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.JustGivingFundraisingEntity;
import com.pelvivio.endurance.spectatorapp.presenter.ParticipantDetailsPresenter;
import com.pelvivio.endurance.spectatorapp.utils.GlideUtils;
import com.pelvivio.endurance.spectatorapp.utils.ImageUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.PhotoSourceActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.StickerEditorActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.ParticipantDivisionAdapter;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.StageInfoView;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker.ParticipantResults;
import com.pelvivio.endurance.spectatorapp.viewmodel.MOValue;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MODivisionResult;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOParticipantBrief;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOSplit;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOStageInfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One participant's details: brief, finish time or its estimate, division and stage results, the
 * splits per stage, the route bitmap and, when the participant raises funds, a donate button that
 * opens the JustGiving page. Extras: "ParticipantId" (required), "ParticipantName" (shown until the
 * details arrive). A photo button opens the photo flow with the participant's results.
 */
public class ParticipantDetailsActivity extends AppCompatActivity implements ParticipantDetailsContracts.View {

    /**
     * Intent extra keys; EXTRA_PARTICIPANT_ID is also the key used to forward the id to the photo
     * flow.
     */
    public static final String EXTRA_PARTICIPANT_ID = "ParticipantId";
    public static final String EXTRA_PARTICIPANT_NAME = "ParticipantName";

    /**
     * Created in onCreate before super.onCreate; the click handlers and the route drawing read the
     * loaded participant from it.
     */
    private ParticipantDetailsPresenter mPresenter;

    private View mProgress;
    private TextView mName;
    private TextView mBrief;
    private TextView mFinishTime;
    private TextView mEstimatedTime;
    private LinearLayout mDivisionResults;
    private RecyclerView mDivisionList;
    private ParticipantDivisionAdapter mDivisionAdapter;
    private StageInfoView mStageInfo;
    private LinearLayout mSplits;
    private ImageView mRoute;
    /**
     * Set once a course KML was found and map drawing began, so later updateMap calls without a
     * saved bitmap do not start a second drawing.
     */
    private boolean mRouteStarted;
    private ImageView mFinisherPhoto;
    /**
     * Donate button; it is visible only while the last updateFundraising call received a non-null
     * entity.
     */
    private View mDonate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ActivityMvp.of must run before super.onCreate.
        mPresenter = ActivityMvp.of(this).create(ParticipantDetailsPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participant_details);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mProgress = findViewById(R.id.participant_details_progress);
        mName = (TextView) findViewById(R.id.participant_details_name);
        mBrief = (TextView) findViewById(R.id.participant_details_brief);
        mFinishTime = (TextView) findViewById(R.id.participant_details_finish_time);
        mEstimatedTime = (TextView) findViewById(R.id.participant_details_estimated_time);
        mDivisionResults = (LinearLayout) findViewById(R.id.participant_details_division_results);
        mSplits = (LinearLayout) findViewById(R.id.participant_details_splits);
        mDivisionList = (RecyclerView) findViewById(R.id.participant_details_division_list);
        mDivisionList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data; updateDivisionStageResults supplies the division places
        // later.
        mDivisionAdapter = new ParticipantDivisionAdapter(this, null);
        mDivisionList.setAdapter(mDivisionAdapter);
        mStageInfo = (StageInfoView) findViewById(R.id.participant_details_stage_info);
        mRoute = (ImageView) findViewById(R.id.participant_details_route);
        mFinisherPhoto = (ImageView) findViewById(R.id.participant_details_finisher_photo);
        mDonate = findViewById(R.id.participant_details_donate);
        mDonate.setOnClickListener(v -> openDonatePage());
        findViewById(R.id.participant_details_photo).setOnClickListener(v -> openPhotoSource());

        // The name from the extra shows while loading; updateBriefView replaces it with the
        // display name.
        mName.setText(getIntent().getStringExtra(EXTRA_PARTICIPANT_NAME));

        String participantId = getIntent().getStringExtra(EXTRA_PARTICIPANT_ID);
        // The view is bound before either load call, so the presenter has a view to send its
        // update callbacks to.
        mPresenter.bindView(this);
        // loadParticipant sets the presenter's participant id, which loadParticipantDetails reads.
        mPresenter.loadParticipant(participantId);
        mPresenter.loadParticipantDetails(this, participantId, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds the view again on each resume, in addition to the binding done in onCreate.
        mPresenter.bindView(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openDonatePage() {
        Participant participant = mPresenter.getParticipant();
        // A tap before the participant has loaded does nothing.
        if (participant == null) {
            return;
        }
        // The address is built from the fundraiser id and the participant id, with an empty string
        // as the third argument; an empty address opens nothing.
        String address = JustGivingServiceManager.getDonateAddress(this,
                participant.getParticipantEntity().getFundraiserId(), "", mPresenter.getParticipantId());
        if (!TextUtils.isEmpty(address)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
        }
    }

    /**
     * The photo flow as the home's photo item starts it, with this participant's results for the
     * editor's run-data stickers.
     */
    private void openPhotoSource() {
        Intent intent = new Intent(this, PhotoSourceActivity.class);
        intent.putExtra(PhotoSourceActivity.EXTRA_EVENT_ID, mPresenter.getCurrentEventId());
        // Request code 101 travels only as an extra; this screen is started with startActivity and
        // gets no result back.
        intent.putExtra(PhotoSourceActivity.EXTRA_REQUEST_CODE, 101);
        intent.putExtra(EXTRA_PARTICIPANT_ID, mPresenter.getParticipantId());
        intent.putExtra(StickerEditorActivity.EXTRA_PARTICIPANT_RESULTS, mPresenter.getParticipantResults());
        startActivity(intent);
    }

    @Override
    public void updateBriefView(MOParticipantBrief attendeeBrief, boolean isEventResultsVisible,
            boolean showActualFinishedTime) {
        // A null brief leaves the name from the extra and every other view unchanged.
        if (attendeeBrief == null) {
            return;
        }
        mName.setText(attendeeBrief.getDisplayName());
        // Each field becomes a "label value" line, and empty fields are skipped; bib "123", course
        // "10K" and an empty wave give two lines, and the final trim removes the trailing newline.
        StringBuilder brief = new StringBuilder();
        appendLine(brief, getString(R.string.participant_details_bib), attendeeBrief.getBibNumber());
        appendLine(brief, getString(R.string.participant_details_course), attendeeBrief.getCourse());
        appendLine(brief, getString(R.string.participant_details_wave), attendeeBrief.getWave());
        if (attendeeBrief.getDivisions() != null) {
            // Divisions are joined with ", ", so ["Open", "M40"] gives "Open, M40".
            appendLine(brief, getString(R.string.participant_details_divisions),
                    TextUtils.join(", ", attendeeBrief.getDivisions()));
        }
        mBrief.setText(brief.toString().trim());
        // The division rows and the division list both follow isEventResultsVisible; the finish
        // time follows showActualFinishedTime, while updateFinishTime shows it unconditionally.
        mDivisionResults.setVisibility(isEventResultsVisible ? View.VISIBLE : View.GONE);
        mDivisionList.setVisibility(isEventResultsVisible ? View.VISIBLE : View.GONE);
        mFinishTime.setVisibility(showActualFinishedTime ? View.VISIBLE : View.GONE);
    }

    /**
     * Appends "label value" and a newline only for a non-empty value, so null or empty values
     * leave no blank line.
     */
    private static void appendLine(StringBuilder sb, String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            sb.append(label).append(' ').append(value).append('\n');
        }
    }

    @Override
    public void updateFundraising(JustGivingFundraisingEntity justGivingFundraisingEntity) {
        // Any non-null entity shows the button; its contents are not read here.
        mDonate.setVisibility(justGivingFundraisingEntity != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateMap(Participant participantDetails) {
        // The saved route path is read from the presenter's participant results; a non-empty path
        // is decoded from disk and shown, otherwise the image is hidden and a drawing is
        // attempted.
        ParticipantResults results = mPresenter.getParticipantResults();
        String path = results != null ? results.getKmlBmpPath() : null;
        if (!TextUtils.isEmpty(path)) {
            mRoute.setImageBitmap(BitmapFactory.decodeFile(path));
            mRoute.setVisibility(View.VISIBLE);
        } else {
            mRoute.setVisibility(View.GONE);
            drawRoute(participantDetails);
        }
    }

    /**
     * Lays the course KML of the participant's distance and sport on the hidden map of the route
     * sticker's size, once per screen; the layer fits the camera to the course when parsed.
     */
    private void drawRoute(Participant participant) {
        // Drawing starts at most once per activity instance and needs a participant.
        if (mRouteStarted || participant == null) {
            return;
        }
        // With no KML for this distance and sport there is no route, and mRouteStarted stays false
        // so a later call can try again.
        InputStream kml = ConfigurationManager.loadKml(participant.getDistance(), participant.getSport());
        if (kml == null) {
            return;
        }
        // Set before the asynchronous map load, so calls that arrive while it runs return early.
        mRouteStarted = true;
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.participant_details_map);
        mapFragment.getMapAsync(map -> {
            KmlLayer layer = new KmlLayer(kml, map);
            // The bitmap is taken only after the layer reports its polylines ready, at the map
            // view's size at that moment.
            layer.setOnPolylinesReadyListener(() -> saveRoute(layer, map, mapFragment.getView()));
            layer.setVisible(true);
            layer.addLayerToMap();
        });
    }

    /**
     * Draws the course line as the map shows it into a bitmap, saves it and hands its path to the
     * presenter, which passes it to the sticker editor with the participant's results.
     */
    private void saveRoute(KmlLayer layer, GoogleMap map, View mapView) {
        // With no path segments or no map view nothing is saved, and the route stays hidden.
        if (!layer.hasPathSegments() || mapView == null) {
            return;
        }
        Bitmap bitmap = new GoogleMapKmlViewDrawer(this, map, layer.getPathSegments())
                .createPolylineBitmap(this, mapView.getWidth(), mapView.getHeight());
        layer.clear();
        // The name combines event id and participant id, for example "route_E1_P7.png" in the
        // cache directory, so each participant of each event has its own file and a redraw
        // overwrites it.
        File file = new File(getCacheDir(), "route_" + mPresenter.getCurrentEventId() + "_"
                + mPresenter.getParticipantId() + ".png");
        ImageUtils.saveImage(bitmap, file);
        mPresenter.setRouteKmlBmp(file.getPath());
        // updateMap runs again to show the saved route; because mRouteStarted is set, it cannot
        // start another drawing.
        updateMap(mPresenter.getParticipant());
    }

    @Override
    public void updateFinisherPhoto(String photoUrl) {
        GlideUtils.load(photoUrl, mFinisherPhoto);
    }

    @Override
    public void updateDivisionStageResults(List<MODivisionResult> divisionResults,
            List<MOValue> loadedSegments, boolean splitIsReady, boolean divisionResultsIsReady) {
        // The rows are rebuilt on every call, so repeated updates do not stack up.
        mDivisionResults.removeAllViews();
        // The division rows are the participant's division places, shown by ParticipantDivisionAdapter;
        // the presenter builds divisionResults from the same places, only once results are published.
        List<ParticipantEntity.ResultEntity.DivisionPlaceEntity> places = new ArrayList<>();
        Participant participant = mPresenter.getParticipant();
        // The places are used only when divisionResults is non-empty and the participant has a
        // result with division places; otherwise the adapter gets an empty list, which clears it.
        if (divisionResults != null && !divisionResults.isEmpty() && participant != null
                && participant.getResult() != null && participant.getResult().getDivisionPlace() != null) {
            places = participant.getResult().getDivisionPlace();
        }
        mDivisionAdapter.setData(places);
        mDivisionAdapter.notifyDataSetChanged();
        // Each loaded segment adds a "name: value" row under the division results.
        if (loadedSegments != null) {
            for (MOValue segment : loadedSegments) {
                addRow(mDivisionResults, segment.getName(), segment.getValue());
            }
        }
    }

    @Override
    public void updateSplits(List<MOValue> loadedSegments, Map<String, MOStageInfo> stageInfoResults,
            Map<String, List<MOSplit>> splitsPerStageLap) {
        mSplits.removeAllViews();
        // Stage info is refreshed even when the splits are missing, so the stage panel always
        // reflects stageInfoResults.
        showStageInfo(stageInfoResults);
        if (loadedSegments == null || splitsPerStageLap == null) {
            return;
        }
        // Segments are walked in the given order; a stage with splits gets a header row followed
        // by one row per split, and a segment with no splits entry is skipped.
        for (MOValue segment : loadedSegments) {
            List<MOSplit> splits = splitsPerStageLap.get(segment.getName());
            if (splits == null) {
                continue;
            }
            MOStageInfo stageInfo = stageInfoResults != null ? stageInfoResults.get(segment.getName()) : null;
            // The header shows the stage's total time when stage info exists for that name, else
            // the segment's value; segment "Run" with value "0:50:00" and a stage total of
            // "0:49:58" gives "Run: 0:49:58".
            addRow(mSplits, segment.getName(), stageInfo != null ? stageInfo.getTotalTime() : segment.getValue());
            for (MOSplit split : splits) {
                // A split row reads "split: time  total", with two spaces between the split time
                // and the running total.
                addRow(mSplits, split.getSplit(), split.getTime() + "  " + split.getTotalTime());
            }
        }
    }

    private void showStageInfo(Map<String, MOStageInfo> stageInfoResults) {
        // A null or empty map hides the stage panel.
        if (stageInfoResults == null || stageInfoResults.isEmpty()) {
            mStageInfo.setVisibility(View.GONE);
            return;
        }
        // LinkedHashMap keeps the stages in the order the presenter's map iterates them.
        Map<String, StageInfoView.StageInfo> stages = new LinkedHashMap<>();
        for (Map.Entry<String, MOStageInfo> entry : stageInfoResults.entrySet()) {
            MOStageInfo stage = entry.getValue();
            List<Pair<String, String>> divisions = new ArrayList<>();
            // Null divisions become an empty list.
            if (stage.getDivisions() != null) {
                for (MOValue division : stage.getDivisions()) {
                    divisions.add(new Pair<>(division.getName(), division.getValue()));
                }
            }
            stages.put(entry.getKey(), new StageInfoView.StageInfo(stage.getIcon(), stage.getDistance(),
                    stage.getPace(), stage.getSecTime(), stage.getTotalTime(), divisions));
        }
        mStageInfo.setData(stages);
        mStageInfo.setVisibility(View.VISIBLE);
    }

    private void addRow(LinearLayout container, String name, String value) {
        TextView row = new TextView(this);
        // A null or empty value gives a row with the name alone instead of "name: ".
        row.setText(TextUtils.isEmpty(value) ? name : name + ": " + value);
        container.addView(row);
    }

    @Override
    public void updateEstimatedFinishTime(boolean showEstimatedContainer, boolean estimatedTimeNotAvailable,
            String sectionTitle, String time, String suffix, String finishTime,
            String estimatedResultLabel, String estimatedResult) {
        // This hides only the estimate; the finish time view is left as it is.
        if (!showEstimatedContainer) {
            mEstimatedTime.setVisibility(View.GONE);
            return;
        }
        // A null title leaves an empty first line, which the final trim removes.
        StringBuilder sb = new StringBuilder(sectionTitle == null ? "" : sectionTitle).append('\n');
        // With an estimate, the time plus its suffix and the finish time each get a line; title
        // "Estimate", time "1:05", suffix "left", finish "10:35", label "Result" and result
        // "2:01:00" give four lines ending in "Result 2:01:00".
        if (!estimatedTimeNotAvailable) {
            sb.append(join(time, suffix)).append('\n');
            sb.append(join(finishTime, null)).append('\n');
        }
        // the estimated result, or "Next is …" with the next section when no estimate is possible
        sb.append(join(estimatedResultLabel, estimatedResult));
        mEstimatedTime.setText(sb.toString().trim());
        mEstimatedTime.setVisibility(View.VISIBLE);
    }

    private static String join(String a, String b) {
        // A null a becomes empty, and b is added after a space only when non-empty, so join(null,
        // null) gives an empty string.
        return (a == null ? "" : a) + (TextUtils.isEmpty(b) ? "" : " " + b);
    }

    @Override
    public void updateFinishTime(String finishTime, String gunTime, String chipTime) {
        StringBuilder sb = new StringBuilder();
        // Up to three labelled lines, with empty times skipped; showing the finish time always
        // hides the estimate.
        appendLine(sb, getString(R.string.participant_details_finish_time), finishTime);
        appendLine(sb, getString(R.string.participant_details_gun_time), gunTime);
        appendLine(sb, getString(R.string.participant_details_chip_time), chipTime);
        mFinishTime.setText(sb.toString().trim());
        mFinishTime.setVisibility(View.VISIBLE);
        mEstimatedTime.setVisibility(View.GONE);
    }

    @Override
    public void startLoading(boolean startLoading) {
        // The progress indicator follows the flag: shown while loading, gone otherwise.
        mProgress.setVisibility(startLoading ? View.VISIBLE : View.GONE);
    }
}
