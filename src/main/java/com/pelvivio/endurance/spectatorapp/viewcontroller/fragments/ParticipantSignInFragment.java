/*
 * Sign-in screen for participants using GPS tracking, building its arguments from a passport UI
 * binding for the given user type and showing a summary that names the current event.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.os.Bundle;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.model.event.AccountManager;
import com.pelvivio.endurance.spectatorapp.model.event.RoleManager;
import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.fragments.AbsSignInFragment;

public class ParticipantSignInFragment extends BaseGpsSignInFragment{
    public static ParticipantSignInFragment newInstance(int userType) {
        ParticipantSignInFragment result = new ParticipantSignInFragment();
        // The two zero arguments are passed through as given; a null binding or null arguments
        // leave the fragment without arguments for now.
        ActivePassport.UiBinding binding = AccountManager.createUiBinding(userType, 0, 0);
        if (binding != null) {
            AbsSignInFragment.Arguments args = binding.bindWithSignIn();
            if (args != null) {
                result.setArguments(args.get());
            }
        }
        // Falls back to an empty Bundle, so a fragment from newInstance always has non-null
        // arguments.
        if (result.getArguments() == null) {
            result.setArguments(new Bundle());
        }
        return result;
    }

    @Override
    protected String getDescription() {
        // The summary string is formatted with the event name taken from the configuration for
        // this context.
        return getResources().getString (R.string.signin_summary_particpant_gps, Configuration.getEventName (getContext()));
    }

    @Override
    protected RoleManager.RoleType getAlertRoleType() {
        // The alert role for this sign-in is Spectator, not a participant role.
        return RoleManager.RoleType.Spectator;
    }
}
