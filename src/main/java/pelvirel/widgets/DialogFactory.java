/*
 * Builds AlertDialog.Builder instances from resource ids and listeners. The short overloads
 * forward with 0 or null for the parts they omit, and all of them end in one of two full builders:
 * one takes the message as a resource id and the other as a String. Builders are returned rather
 * than dialogs, so the caller can add more settings before calling create or show.
 */
package pelvirel.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AlertDialog;

public class DialogFactory {

    public static AlertDialog.Builder createDialogBuilder(Context context, int msgResId,
                                                          int positiveTitleResId,
                                                          DialogInterface.OnClickListener okListener) {
        // Passes 0 as the negative title, which leads to the four-int overload and so to the
        // resource-message builder with no negative button.
        return createDialogBuilder(context, msgResId, positiveTitleResId, okListener, 0);
    }

    public static AlertDialog.Builder createDialogBuilder(Context context, String msg,
                                                          int positiveTitleResId,
                                                          DialogInterface.OnClickListener okListener) {
        // Passes 0 and null for title and icon, so the resulting dialog has no title bar text or
        // icon.
        return createDialogBuilder(context, 0, null, msg, positiveTitleResId, okListener, 0, null);
    }

    public static AlertDialog.Builder createDialogBuilder(Context context, int msgResId,
                                                          int positiveTitleResId,
                                                          DialogInterface.OnClickListener okListener,
                                                          int negativeTitleResId) {
        return createDialogBuilder(context, 0, null, msgResId,
                positiveTitleResId, okListener, negativeTitleResId, null);
    }

    public static AlertDialog.Builder createDialogBuilder(Context context, int msgResId,
                                                          int positiveTitleResId, DialogInterface.OnClickListener okListener,
                                                          int negativeTitleResId, final DialogInterface.OnClickListener cancelListener) {
        return createDialogBuilder(context, 0, null, msgResId,
                positiveTitleResId, okListener, negativeTitleResId, cancelListener);
    }

    public static AlertDialog.Builder createDialogBuilder(Context context, String msg,
                                                          int positiveTitleResId, DialogInterface.OnClickListener okListener,
                                                          int negativeTitleResId, final DialogInterface.OnClickListener cancelListener) {
        return createDialogBuilder(context, 0, null, msg,
                positiveTitleResId, okListener, negativeTitleResId, cancelListener);
    }

    /**
     * Adds only a title and icon to the plain message dialog; the 0 and null passed on mean it has
     * no negative button.
     */
    public static AlertDialog.Builder createDialogBuilder(Context context, int titleResId,
                                                          Drawable icon, int msgResId,
                                                          int positiveTitleResId,
                                                          DialogInterface.OnClickListener okListener) {
        return createDialogBuilder(context, titleResId, icon,
                msgResId, positiveTitleResId, okListener, 0,
                null);
    }

    /**
     * Full builder that every resource-message overload reaches; apart from title and icon, each
     * part is added only when its id is non-zero.
     */
    public static AlertDialog.Builder createDialogBuilder(Context context, int titleResId,
                                                          Drawable icon, int msgResId,
                                                          int positiveTitleResId, DialogInterface.OnClickListener okListener,
                                                          int negativeTitleResId, final DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Title and icon are applied only as a pair. A title id with a null icon, or an icon with
        // id 0, shows neither.
        if (icon != null && titleResId != 0) {
            builder.setTitle(titleResId);
            builder.setIcon(icon);
        }

        builder.setMessage(msgResId);

        // The positive button needs both a label and a listener; a label with a null listener
        // gives no positive button at all.
        if (positiveTitleResId != 0 && okListener != null) {
            builder.setPositiveButton(positiveTitleResId, okListener);
        }

        // The negative button is added whenever its label id is non-zero, even with no listener.
        // The wrapper runs the caller's listener first, if any, then dismisses.
        if (negativeTitleResId != 0) {
            builder.setNegativeButton(negativeTitleResId, (dialog, which) -> {
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, which);
                }
                dialog.dismiss();
            });
        }
        return builder;
    }


    /**
     * Same steps as the resource-message builder, but it sets the message from a String.
     */
    public static AlertDialog.Builder createDialogBuilder(Context context, int titleResId,
                                                          Drawable icon, String msg,
                                                          int positiveTitleResId, DialogInterface.OnClickListener okListener,
                                                          int negativeTitleResId, final DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (icon != null && titleResId != 0) {
            builder.setTitle(titleResId);
            builder.setIcon(icon);
        }

        builder.setMessage(msg);

        if (positiveTitleResId != 0 && okListener != null) {
            builder.setPositiveButton(positiveTitleResId, okListener);
        }

        if (negativeTitleResId != 0) {
            builder.setNegativeButton(negativeTitleResId, (dialog, which) -> {
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, which);
                }
                dialog.dismiss();
            });
        }
        return builder;
    }
}
