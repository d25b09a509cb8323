/*
 * Checks StorageManager's save, load and delete for objects kept as strings in a SharedPreferences
 * file named "sp_" plus the space name. Entry holds a Bundle so that each stored value type can be
 * checked on the way back, including a nested Bundle and a string list. The second test shows that
 * saving null leaves the stored value, that delete removes it, and that text which is not valid
 * JSON loads as null.
 */
package pelvirel.app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import pelvirel.app.EventAndroidApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = EventAndroidApp.class)
public class StorageManagerTest {

    /**
     * Plain fields plus a Bundle, so the Bundle round trip can be checked alongside ordinary
     * fields.
     */
    static class Entry {
        String name;
        double distance;
        Bundle extras;
    }

    @Test
    public void savedObjectWithBundleLoadsBackFromItsSpace() {
        Entry entry = new Entry();
        entry.name = "10K";
        entry.distance = 10000.5;
        entry.extras = new Bundle();
        entry.extras.putString("category", "Open");
        entry.extras.putInt("bib", 1207);
        entry.extras.putLong("startedAt", 1_700_000_000_000L);
        entry.extras.putBoolean("submitted", true);
        Bundle inner = new Bundle();
        inner.putDouble("pace", 5.25);
        entry.extras.putBundle("split", inner);
        entry.extras.putStringArrayList("tags", new ArrayList<>(java.util.Arrays.asList("a", "b")));

        // Space "virtual_run" maps to the preferences file "sp_virtual_run", and the key "race" is
        // stored there.
        StorageManager.save("virtual_run", "race", entry);

        assertTrue(EventAndroidApp.getApplication()
                .getSharedPreferences("sp_virtual_run", Context.MODE_PRIVATE).contains("race"));
        Entry loaded = StorageManager.load("virtual_run", "race", Entry.class);
        assertEquals("10K", loaded.name);
        assertEquals(10000.5, loaded.distance, 0);
        assertEquals("Open", loaded.extras.getString("category"));
        assertEquals(1207, loaded.extras.getInt("bib"));
        assertEquals(1_700_000_000_000L, loaded.extras.getLong("startedAt"));
        assertTrue(loaded.extras.getBoolean("submitted"));
        assertEquals(5.25, loaded.extras.getBundle("split").getDouble("pace"), 0);
        // The string list comes back through getSerializable and equals the original list.
        assertEquals(java.util.Arrays.asList("a", "b"), loaded.extras.getSerializable("tags"));
        // The same key in another space is separate storage and loads null.
        assertNull(StorageManager.load("other_space", "race", Entry.class));
    }

    @Test
    public void nullSaveKeepsValueDeleteAndBadJsonLoadNull() {
        Entry entry = new Entry();
        entry.name = "5K";
        StorageManager.save("s", "k", entry);
        // Saving null does not erase the earlier value, as the load below shows.
        StorageManager.save("s", "k", null);
        assertEquals("5K", StorageManager.load("s", "k", Entry.class).name);

        StorageManager.delete("s", "k");
        assertNull(StorageManager.load("s", "k", Entry.class));

        // commit writes synchronously, so the malformed text is in place before the load. The load
        // then returns null rather than throwing.
        EventAndroidApp.getApplication().getSharedPreferences("sp_s", Context.MODE_PRIVATE)
                .edit().putString("k", "{not json").commit();
        assertNull(StorageManager.load("s", "k", Entry.class));
    }
}
