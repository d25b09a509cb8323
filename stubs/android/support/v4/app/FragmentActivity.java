/*
 * Stand-in for the support library's android.support.v4.app.FragmentActivity, which Glide 3.7's
 * Glide.with(...) overloads name: javac needs the class to pick the app's Glide.with(Context) call.
 * Nothing creates one; the app's activities are androidx's.
 */
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
