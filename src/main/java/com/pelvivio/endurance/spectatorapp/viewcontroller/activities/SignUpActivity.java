package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.os.Bundle;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.SignUpMainFragment;

/**
 * Creates an account: the email screen, then the details screen, which ends this activity with
 * key_sign_up_email / key_sign_up_password (or key_sign_up_with_facebook) for the sign-in screen.
 */
public class SignUpActivity extends BackActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sign_up_fragment, new SignUpMainFragment())
                    .commit();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sign_up;
    }
}
