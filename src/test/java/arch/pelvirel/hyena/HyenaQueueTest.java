package arch.pelvirel.hyena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HyenaQueueTest {

    private final List<String> mEvents = new ArrayList<>();

    private class Task extends HyenaTask<String> {
        private final String mName;

        Task(String name, HyenaResults.Listener<String> listener) {
            super(listener);
            mName = name;
        }

        @Override
        protected HyenaResults<String> execute() throws HyenaError {
            if (mName.startsWith("fail")) {
                throw new HyenaError(mName);
            }
            return HyenaResults.success(mName + "@" + Thread.currentThread().getName());
        }
    }

    private class Listener implements HyenaResults.Listener<String> {
        @Override
        public void onResults(String results) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            mEvents.add("ok " + results);
        }

        @Override
        public void onErrorResults(HyenaError error) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            mEvents.add("error " + error.getMessage() + " " + ((Task) error.getTask()).mName);
        }
    }

    private void waitForEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (mEvents.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(mEvents.toString(), count, mEvents.size());
    }

    @Test
    public void runsTasksOnPoolDeliversOnMainThreadAndRestartsAfterStopInCallback() throws Exception {
        HyenaQueue queue = Hyena.create(2);
        // a stop from inside a result callback, as UrlFileQueue does once all urls are done
        HyenaResults.Listener<String> stopping = new Listener() {
            @Override
            public void onResults(String results) {
                super.onResults(results);
                queue.stop();
            }
        };
        queue.add(new Task("a", stopping));
        queue.start();
        waitForEvents(1);
        assertTrue(mEvents.get(0), mEvents.get(0).startsWith("ok a@Hyena"));

        // added while stopped: waits for the next start
        queue.add(new Task("fail-b", new Listener()));
        queue.add(new Task("c", null));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mEvents.size());

        queue.start();
        waitForEvents(2);
        assertEquals("error fail-b fail-b", mEvents.get(1));
        queue.stop();
    }

    @Test
    public void poolSizeTasksRunAtTheSameTime() throws Exception {
        CountDownLatch bothRunning = new CountDownLatch(2);
        HyenaQueue queue = Hyena.create(2);
        for (String name : new String[]{"x", "y"}) {
            queue.add(new Task(name, new Listener()) {
                @Override
                protected HyenaResults<String> execute() throws HyenaError {
                    bothRunning.countDown();
                    try {
                        if (!bothRunning.await(5, TimeUnit.SECONDS)) {
                            throw new HyenaError("not parallel");
                        }
                    } catch (InterruptedException e) {
                        throw new HyenaError(e);
                    }
                    return super.execute();
                }
            });
        }
        queue.start();
        waitForEvents(2);
        assertTrue(mEvents.toString(), mEvents.get(0).startsWith("ok") && mEvents.get(1).startsWith("ok"));
        queue.stop();
    }
}
