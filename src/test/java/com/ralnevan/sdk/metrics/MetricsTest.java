/*
 * Checks that a metric added through the SDK is stored locally, and that firing the metrics alarm
 * uploads the stored rows to the rig's server and then deletes them. A fresh rig wraps the
 * Robolectric application for each test and is stopped afterwards. The test registers first,
 * because the server record it reads back is looked up by the returned id.
 */
package com.ralnevan.sdk.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ralnevan.sdk.SdkRig;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.db.MetricsDataAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MetricsTest {

    private SdkRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new SdkRig(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void storedMetricsAreUploadedOnTheMetricsAlarmAndDeleted() {
        final String xid = rig.register();
        RalnevanSDK.addMetric(rig.app, MetricAction.APP_OPENED, "home");
        // The store should hold three rows: the added APP_OPENED plus the two earlier metrics
        // named below. Waiting on the count avoids racing the asynchronous insert.
        rig.await(() -> new MetricsDataAccess(rig.app).getAllMetrics().size() == 3);

        rig.fireMetricsAlarm();
        // An empty store shows that the upload finished and that the sent rows were removed.
        rig.await(() -> new MetricsDataAccess(rig.app).getAllMetrics().isEmpty());

        List<String> sent = new ArrayList<>();
        for (JsonObject metric : rig.server.user(xid).metrics) {
            // Records each sent metric as "action=value", in the order the server received them,
            // so the order checks below can use prefixes.
            sent.add(metric.get("action").getAsString() + "=" + metric.get("value").getAsString());
        }
        assertTrue(sent.toString(), sent.contains("APP_OPENED=home"));
        // the first start's app-open and the install metric went with it
        assertTrue(sent.toString(), sent.get(0).startsWith("APP_OPENED=") && sent.get(1).startsWith("AINE="));
        assertEquals(sent.toString(), 3, sent.size());
    }
}
