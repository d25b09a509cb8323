/*
 * Checks Message.merge and Message.isEmpty on messages parsed with a plain Gson. merge is called
 * on the newer copy with the stored copy as its argument. Fields the newer copy carries win, and
 * the rest are filled in from the stored copy.
 */
package com.pelvivio.endurance.spectatorapp.model.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    private static Message parse(String json) {
        return new Gson().fromJson(json, Message.class);
    }

    @Test
    public void mergeKeepsNewFieldsAndFillsTheRestFromTheStoredCopy() {
        Message fresh = parse("{\"id\": \"7\", \"title\": \"Start moved\", \"time\": \"2026-05-01T08:00:00Z\"}");
        Message stored = parse("{\"id\": \"7\", \"title\": \"Start\", \"content\": \"Wave 2 at 8:30\", \"read\": true}");

        // title and time come from fresh. content and the read flag are missing in fresh, so they
        // come from stored.
        fresh.merge(stored);

        assertEquals("Start moved", fresh.getTitle());
        assertEquals("2026-05-01T08:00:00Z", fresh.getTime());
        assertEquals("Wave 2 at 8:30", fresh.getContent());
        assertTrue(fresh.isRead());
    }

    @Test
    public void emptyOnlyWithoutIdTitleAndContent() {
        assertTrue(parse("{\"time\": \"2026-05-01T08:00:00Z\"}").isEmpty());
        assertFalse(parse("{\"id\": \"7\"}").isEmpty());
    }
}
