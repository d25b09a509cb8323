/*
 * Stand-in for the support library's ViewCompat (com.android.support:support-compat), which the
 * served android-iconify 2.2.2 is built on and which is not on this androidx classpath: the two
 * members iconify's IconTextView calls, handed to androidx's ViewCompat.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static boolean isAttachedToWindow(View view) {
        return androidx.core.view.ViewCompat.isAttachedToWindow(view);
    }

    public static void postOnAnimation(View view, Runnable action) {
        androidx.core.view.ViewCompat.postOnAnimation(view, action);
    }
}
