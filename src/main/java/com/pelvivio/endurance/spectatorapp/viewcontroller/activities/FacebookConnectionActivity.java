package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.FriendManager;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import arch.component.logger.MobileLog;

/**
 * Connects the user's Facebook account for the friend finder and the Facebook-friends search:
 * the connect button opens the Facebook login (FriendManager.loginFacebook); a login registers the
 * user at the event's friend finder and closes with RESULT_OK, a cancel or error with
 * RESULT_CANCELED. Callers start it for a result (FriendFinderAddActivity.REQUEST_FACEBOOK_LOGIN).
 */
public class FacebookConnectionActivity extends RxAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_connection);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.facebook_connection_container, new ConnectionFragment())
                    .commitNow();
        }
    }

    private void onFacebookLogin(boolean connected) {
        if (connected) {
            FriendManager.registerFriend();
        }
        setResult(connected ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * The login runs from a fragment, which takes the Facebook page's result for its callback
     * manager.
     */
    public static class ConnectionFragment extends Fragment {

        private final CallbackManager mCallbackManager = CallbackManager.Factory.create();

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_facebook_connection, container, false);
            view.findViewById(R.id.facebook_connect).setOnClickListener(v -> login());
            return view;
        }

        private void login() {
            FriendManager.loginFacebook(this, mCallbackManager)
                    .subscribe(result -> finishWith(true), e -> {
                        MobileLog.w(FacebookConnectionActivity.class, e, "Facebook login failed");
                        finishWith(false);
                    });
        }

        private void finishWith(boolean connected) {
            FacebookConnectionActivity activity = (FacebookConnectionActivity) getActivity();
            if (activity != null) {
                activity.onFacebookLogin(connected);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
