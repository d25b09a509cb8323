/*
 * Registers through the rig, sets two tags, removes one and checks each change on the server's
 * record, then reads the tags back through getTags and expects only the remaining one.
 */
package com.ralnevan.sdk.alarm;

import static org.junit.Assert.assertEquals;

import com.ralnevan.sdk.SdkRig;
import com.ralnevan.sdk.api.RalnevanSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {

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
    public void tagsAreSetRemovedAndReadBack() {
        final String xid = rig.register();

        RalnevanSDK.setTags(rig.app, new String[] {"fan", "runner 5k"});
        // setTags and unTag run in background work, so each change is confirmed on the server
        // before the next.
        rig.await(() -> rig.server.user(xid).tags.size() == 2);
        RalnevanSDK.unTag(rig.app, "fan");
        rig.await(() -> rig.server.user(xid).tags.size() == 1);

        final AtomicReference<List<String>> read = new AtomicReference<>();
        // read stays null until the callback delivers the list.
        RalnevanSDK.getTags(rig.app, read::set);
        rig.await(() -> read.get() != null);
        assertEquals(Arrays.asList("runner 5k"), read.get());
    }
}
