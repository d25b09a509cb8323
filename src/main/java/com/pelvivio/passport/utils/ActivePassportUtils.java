/*
 * Static helpers with no shared state: an email format check, a JSONP unwrapper and a one-button
 * alert for form errors.
 */
package com.pelvivio.passport.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Form and answer helpers shared by the passport screens and requests.
 */
public class ActivePassportUtils {

    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}");

    public static boolean isEmail(String email) {
        // Null or empty fails at once. Trimming lets surrounding spaces pass, though the caller's
        // string keeps them.
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * Strips a JSONP wrapper: "handleCallback({...})" gives "{...}".
     */
    public static String trimCallbackString(String callback) {
        int start = callback.indexOf('(');
        int end = callback.lastIndexOf(')');
        // Input with no '(' or no later ')', such as bare "{...}", comes back unchanged.
        if (start < 0 || end <= start) {
            return callback;
        }
        return callback.substring(start + 1, end).trim();
    }

    public static void showFormError(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
