/*
 * Derives Android context objects from a presenter's current view and uses them to swap fragments,
 * start activities and load strings. Each method walks from the view to a Context and then to an
 * Activity. When a link is missing it does nothing, or returns null or an empty string, so calls
 * made after the view is dropped have no effect.
 */
package com.pelvivio.endurance.spectatorapp.model.common.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.AnimRes;
import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public class ViewPresenterHelper {
    private ViewPresenter mViewPresenter;

    public ViewPresenterHelper(ViewPresenter viewPresenter) {
        mViewPresenter = viewPresenter;
    }

    public Context getContext() {
        if (mViewPresenter == null) {
            return null;
        }
        Object view = mViewPresenter.getView();
        if (view == null) return null;
        // Only an Android View carries a Context; a presenter whose view is of another type gets
        // null here and from every method built on this one.
        if (view instanceof View) {
            return ((View) view).getContext();
        }
        return null;
    }

    public Activity getActivity() {
        Context context = getContext();
        if (context == null) return null;
        // A context that wraps an Activity without being one also yields null.
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    public Intent getIntent() {
        Activity activity = getActivity();
        if (activity == null) return null;
        return activity.getIntent();
    }

    public void startFragment(@IdRes int layoutId, Fragment fragment) {
        startFragment(layoutId, fragment, false);
    }

    public void startFragment(@IdRes int layoutId, Fragment fragment, @AnimRes int enter, @AnimRes int exit) {
        startFragment(layoutId, fragment, false, enter, exit);
    }

    public void startFragment(@IdRes int layoutId, Fragment fragment, boolean addToBackStack) {
        startFragment(layoutId, fragment, addToBackStack, 0, 0);
    }

    public void startFragment(@IdRes int layoutId, Fragment fragment, boolean addToBackStack, @AnimRes int enter, @AnimRes int exit) {
        if (fragment == null) return;

        Activity activity = getActivity();
        if (activity == null) return;

        // The simple class name serves as both the fragment tag and the back-stack entry name, so
        // two fragments of the same class share a tag.
        String tag = fragment.getClass().getSimpleName();

        if (activity instanceof FragmentActivity) {
            FragmentTransaction transaction = ((FragmentActivity) activity)
                    .getSupportFragmentManager()
                    .beginTransaction();

            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            // Both animations must be non-zero; the overloads without animations pass 0 and 0, so
            // no custom animation is set for them.
            if (enter != 0 && exit != 0) {
                transaction.setCustomAnimations(enter, exit);
            }
            // Replace removes any fragment already in the container. Allowing state loss avoids
            // the exception a plain commit throws once the activity has saved its state, but the
            // change may be lost on restore.
            transaction.replace(layoutId, fragment, tag)
                    .commitAllowingStateLoss();
        }
    }

    private <T extends Activity> Intent intentFor(Class<T> clazz) {
        Context context = getContext();
        if (context == null) return null;

        return new Intent(context, clazz);
    }

    public <T extends Activity> void startActivity(Class<T> clazz) {
        Intent intent = intentFor(clazz);
        if (intent == null) return;

        startActivity(intent);
    }

    public void startActivity(Intent intent) {
        Context context = getContext();
        if (context == null) return;

        context.startActivity(intent);
    }

    public <T extends Activity> void startActivity(Class<T> clazz, Bundle extras) {
        Intent intent = intentFor(clazz);
        if (intent == null) return;

        // Extras are copied only when the bundle has entries.
        if (extras != null && !extras.isEmpty()) {
            intent.putExtras(extras);
        }

        startActivity(intent);
    }

    public <T extends Activity> void startActivityForResult(Class<T> clazz, int requestCode) {
        Intent intent = intentFor(clazz);
        if (intent == null) return;

        startActivityForResult(intent, requestCode);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // Unlike startActivity, a result request needs an Activity, not just a Context.
        Activity activity = getActivity();
        if (activity == null) return;

        activity.startActivityForResult(intent, requestCode);
    }

    public String getString(int id) {
        Context context = getContext();
        // Callers get an empty string rather than null when no context is available.
        if (context == null) return "";
        return context.getString(id);
    }
}
