package com.pelvivio.endurance.spectatorapp.view.participant;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParticipantDetailsActivityTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    @Before
    public void downloadEventConfig() {
        ConfigurationManager.downloadConfigById(1).toBlocking().last();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheFinishTimeDivisionsStageAndSplitsTheServerSends() throws Exception {
        Intent intent = new Intent(EventApp.getApplication(), ParticipantDetailsActivity.class)
                .putExtra("ParticipantId", "505").putExtra("ParticipantName", "Carla");
        ParticipantDetailsActivity activity = Robolectric.buildActivity(ParticipantDetailsActivity.class, intent)
                .setup().get();
        View finish = activity.findViewById(R.id.participant_details_finish_time);
        EventServerRule.waitFor(() -> finish.getVisibility() == View.VISIBLE);

        assertEquals("Carla Mendes", text(activity.getWindow().getDecorView(), R.id.participant_details_name));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.participant_details_finish_time).contains("03:12:45"));
        assertEquals(View.GONE, activity.findViewById(R.id.participant_details_progress).getVisibility());

        RecyclerView divisions = activity.findViewById(R.id.participant_details_division_list);
        assertEquals(2, divisions.getAdapter().getItemCount());

        View stage = activity.findViewById(R.id.participant_details_stage_info);
        assertEquals(View.VISIBLE, stage.getVisibility());
        assertEquals("03:12:45", text(stage, R.id.participant_details_stage_info_total_time));

        LinearLayout splits = activity.findViewById(R.id.participant_details_splits);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < splits.getChildCount(); i++) {
            rows.append(((TextView) splits.getChildAt(i)).getText()).append('|');
        }
        assertTrue(rows.toString(), rows.toString().contains("21K"));
    }
}
