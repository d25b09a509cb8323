/*
 * Builds non-cancelable AlertDialogs whose whole content is an inflated layout, optionally writing
 * a message into one TextView of that layout. The dialogs are created but not shown, so showing
 * and dismissing them is left to the caller.
 */
package pelvirel.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AlertDialog;

public class ProgressDialogFactory {

    public static AlertDialog setupDialog(Context context,
                                          @LayoutRes int dialogLayout) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(inflater.inflate(dialogLayout, null))
                .setCancelable(false);
        return builder.create();
    }

    public static AlertDialog setupDialog(Context context,
                                          @LayoutRes int dialogLayout,
                                          @IdRes int txtMsg,
                                          String msg) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent because the dialog attaches it later through
        // setView.
        View dialogView = inflater.inflate(dialogLayout, null);
        TextView tvMsg = (TextView) dialogView.findViewById(txtMsg);
        // If the id is not in the layout, or msg is null or empty, the layout keeps its own text.
        if (tvMsg != null && !TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setCancelable(false);
        return builder.create();
    }
}
