/*
 * Drives KmlFileResultsView through its states. A new view shows a loading state. setMessage with
 * a click listener shows an error with a retry control that calls that listener. startLoading
 * hides retry again, and setMessage without a listener keeps retry hidden.
 */
package event.module.base.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KmlFileResultsViewTest {

    @Test
    public void showsLoadingThenErrorWithRetryThenPlainMessage() {
        Context context = RuntimeEnvironment.getApplication();
        // A newly built view starts in the loading state, with the download message and progress
        // shown and retry hidden.
        KmlFileResultsView view = new KmlFileResultsView(context);
        TextView message = view.findViewById(R.id.tv_message);
        View progress = view.findViewById(R.id.progress);
        View retry = view.findViewById(R.id.retry);

        assertEquals(context.getString(R.string.course_kml_download), message.getText().toString());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());

        // A one-element array lets the lambda record the click, since a lambda cannot assign a
        // local variable.
        boolean[] retried = {false};
        // Passing a listener hides progress and shows retry, which is wired to that listener.
        view.setMessage(R.string.course_kml_download_error, v -> retried[0] = true);
        assertEquals(context.getString(R.string.course_kml_download_error), message.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertTrue(retried[0]);

        // Loading again hides retry. A message given without a listener leaves retry hidden and
        // the view itself visible.
        view.startLoading();
        assertEquals(View.GONE, retry.getVisibility());
        view.setMessage(R.string.course_kml_not_available);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
