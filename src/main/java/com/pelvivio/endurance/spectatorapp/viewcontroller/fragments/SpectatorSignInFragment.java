/*
 * Provides the spectator variant of the GPS sign-in fragment. Its arguments come from an
 * AccountManager UI binding for the given style, its description is the spectator GPS summary, and
 * its alert role is Participant.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.content.res.Resources;
import android.os.Bundle;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.AccountManager;
import com.pelvivio.endurance.spectatorapp.model.event.RoleManager;
import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.fragments.AbsSignInFragment;

public class SpectatorSignInFragment extends BaseGpsSignInFragment {
    /**
     * Public no-argument constructor, which the fragment framework needs in order to recreate the
     * fragment.
     */
    public SpectatorSignInFragment() {}

    public static SpectatorSignInFragment newInstance(int style) {
        SpectatorSignInFragment fragment = new SpectatorSignInFragment();

        // Creates the UI binding for the given style; the two zero arguments are passed to
        // createUiBinding unchanged.
        ActivePassport.UiBinding uiBinding = AccountManager.createUiBinding(style, 0, 0);
        if (uiBinding != null) {
            AbsSignInFragment.Arguments fragmentArgs = uiBinding.bindWithSignIn();
            if (fragmentArgs != null) {
                fragment.setArguments(fragmentArgs.get());
            }
        }

        // Falls back to an empty bundle when the binding or its arguments are null, so the
        // fragment always has arguments.
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }

        return fragment;
    }

    @Override
    protected String getDescription() {
        Resources res = getResources();
        return res.getString(R.string.signin_summary_spectator_gps);
    }

    @Override
    protected RoleManager.RoleType getAlertRoleType() {
        return RoleManager.RoleType.Participant;
    }
}
