package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.os.Bundle;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.RolesPlayPanel;

/**
 * Lets the user choose a role by signing in on its page: participant or spectator. The sign-in
 * page sets RESULT_OK and closes this screen once the role is played.
 */
public class RolesPlayActivity extends BackActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both roles sign in with the same fragment layout; only the label differs.
        setColorTitle(R.string.signin_sign_in);

        RolesPlayPanel panel = (RolesPlayPanel) findViewById(R.id.roles_play_panel);
        // The roles in tab order, participant first.
        panel.setRolesPlayInfo(
                new RolesPlayPanel.RoleUiInfo(R.string.participant, R.layout.fragment_sign_in),
                new RolesPlayPanel.RoleUiInfo(R.string.spectator, R.layout.fragment_sign_in));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_roles_play;
    }
}
