/*
 * Builds the main sign-up screen. Its presenter's Facebook choice returns RESULT_OK with the
 * Facebook flag, and SignInFragment.autoLogin then clicks its own Facebook button.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.account.SignUpContract;
import com.pelvivio.endurance.spectatorapp.model.account.SignUpMainPresenter;

/**
 * Main sign up screen; choosing Facebook closes the activity and asks the caller to sign in with Facebook.
 */

public class SignUpMainFragment extends SignUpFragment {
    public SignUpMainFragment() {
        super(R.layout.fragment_sign_up_main);
    }

    @Override
    protected void initDatePickerDialog() {
        // Skips date picker setup when the layout has no date-of-birth field.
        if (mDobEditText == null) {
            return;
        }

        super.initDatePickerDialog();
    }

    @Override
    protected void initUI(View v) {
        if (v == null || !(v instanceof SignUpContract.MainView)) {
            return;
        }

        SignUpContract.MainView mainView = (SignUpContract.MainView) v;
        mainView.setPresenter(new SignUpMainPresenter() {
            @Override
            public void signUpWithFacebook() {
                final Context context = getContext();
                // The context must be the host Activity, because the result and finish are applied
                // to it. Otherwise the choice is ignored.
                if (context == null || !(context instanceof Activity)) {
                    return;
                }

                Activity activity = (Activity) context;
                Intent data = activity.getIntent();
                // The flag is added to the activity's own launch intent, which is then returned as
                // the result data.
                data.putExtra("key_sign_up_with_facebook", true);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
    }
}
