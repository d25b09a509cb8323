/*
 * Checks the dialogs built by DialogFactory and ProgressDialogFactory. Tapping the negative button
 * runs its listener and dismisses the dialog. A positive button given a null listener is not
 * shown. The progress dialog stays up on back press and shows its message in the given text view.
 */
package pelvirel.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    @Test
    public void negativeButtonCallsListenerAndDismissesPositiveNeedsListener() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        AlertDialog dialog = DialogFactory.createDialogBuilder(activity, "Delete?",
                android.R.string.ok, (d, which) -> clicks.add("ok"),
                android.R.string.cancel, (d, which) -> clicks.add("cancel")).create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissal is posted to the main looper, so it is drained before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("cancel"), clicks);
        assertFalse(dialog.isShowing());

        AlertDialog noListener = DialogFactory.createDialogBuilder(activity, "Done",
                android.R.string.ok, null).create();
        noListener.show();
        // With a null listener the positive button is present but not shown.
        assertFalse(noListener.getButton(DialogInterface.BUTTON_POSITIVE).isShown());

        AlertDialog progress = ProgressDialogFactory.setupDialog(activity,
                android.R.layout.simple_list_item_1, android.R.id.text1, "Submitting 2 results");
        progress.show();
        // A back press leaves the progress dialog showing.
        progress.onBackPressed();
        assertTrue(progress.isShowing());
        // The message lands in the text view id passed to setupDialog.
        assertEquals("Submitting 2 results",
                ((TextView) progress.findViewById(android.R.id.text1)).getText().toString());
    }
}
