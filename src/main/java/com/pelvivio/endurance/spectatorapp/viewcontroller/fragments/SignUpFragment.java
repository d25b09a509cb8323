/*
 * Gives each sign-up screen its arguments at construction, taken from AccountManager for the
 * screen's layout. After the superclass builds the view, it passes the root view to the subclass's
 * initUI. On every resume it sets the host's up indicator to the remove icon.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.model.event.AccountManager;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.passport.fragments.ActiveJoinFragment;
import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconDrawable;

/**
 * Base for the sign up screens: uses custom join arguments for the given layout
 * and shows a remove icon as the back action.
 */

public abstract class SignUpFragment extends ActiveJoinFragment {
    public SignUpFragment(int layout) {
        super();
        // Arguments are set in the constructor, before the fragment is attached, so every subclass
        // instance carries join arguments for its own layout.
        setArguments(AccountManager.getCustomJoinArguments(layout).get());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // initUI receives whatever the superclass returned, which may be null; both subclasses
        // check for that.
        initUI(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        showBackAction();
    }

    private void showBackAction() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Icon icon = ActivityCloudIcons.ac_icon_remove;
        IconDrawable drawable = IconUtils.buildMenuIcon(getContext(), icon);
        // The AppCompat support action bar is used when available; otherwise the framework action
        // bar is used.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(drawable);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } else {
            android.app.ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                // The framework setHomeAsUpIndicator(Drawable) needs API 18, so older releases
                // show the default arrow while the up button is still enabled.
                if (Build.VERSION.SDK_INT >= 18) {
                    actionBar.setHomeAsUpIndicator(drawable);
                }
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Called from onCreateView with the inflated root view, which can be null.
     */
    protected abstract void initUI(View v);
}
