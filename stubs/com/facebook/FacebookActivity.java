// Stand-in for the Facebook Android SDK's com.facebook.FacebookActivity, the Facebook login page.
// No Facebook page runs here: it closes as cancelled. A run or test answers for the user with the
// activity result instead: RESULT_OK with LoginManager's EXTRA_* (the token and the account), or
// RESULT_CANCELED.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
