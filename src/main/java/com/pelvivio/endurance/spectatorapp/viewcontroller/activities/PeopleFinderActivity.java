/*
 * Hub screen for adding people: a search button, a contacts button and a Facebook-friends button
 * each open a participant picker. A positive result from any picker is passed back unchanged to
 * this screen's caller, and this screen closes. The picker class depends on the data engine:
 * ParticipantGpsAddActivity under GPS, otherwise ParticipantTpsAddActivity. buildIntent fills the
 * title, favorite-type and searchable extras. Under the GPS track data engine a visitor is first
 * sent to a role-choice screen, and if still a visitor on return, this screen closes with
 * RESULT_CANCELED.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.UserManager;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.widget.IconButton;

public class PeopleFinderActivity extends BackActionBarActivity {

    /**
     * The search and add-participant requests get the same handling in onActivityResult; only the
     * role request differs.
     */
    private static final int REQUEST_SEARCH_PARTICIPANTS = 100;
    private static final int REQUEST_ADD_PARTICIPANTS    = 101;
    private static final int REQUEST_CHOOSE_ROLE         = 102;

    /**
     * Size given to buildTextIcon for the trailing "next" arrow on the contacts and friends
     * buttons.
     */
    private static final int ICON_SIZE_NEXT = 16;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The role check runs before initUi, so the role screen is started while this layout is
        // still being built beneath it.
        checkTrackDataEngine();
        initUi();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_people_finder;
    }

    private void checkTrackDataEngine() {

        // only do the extra check based on track data engine
        switch (ConfigurationManager.loadTrackDataEngine()) {
            case GPS:
                checkCurrentRole();
                break;

            default:
                break;
        }
    }

    private void checkCurrentRole() {

        // Only visitors are sent to choose a role; other users go straight to the hub.
        if (UserManager.isVisitor()) {
            Intent intent = new Intent(this, RolesPlayActivity.class);
            startActivityForResult(intent, REQUEST_CHOOSE_ROLE);
        }
    }


    private void initUi() {

        setColorTitle(R.string.people_finder_title);

        IconButton searchButton = (IconButton)findViewById(R.id.people_finder_search);
        // The search icon is tinted with the button's own text color and placed on the left.
        searchButton.setCompoundDrawables(IconUtils.buildMenuIcon(this, ActivityCloudIcons.ac_icon_search,
                searchButton.getCurrentTextColor()), null, null, null);

        View contactsBackground = findViewById(R.id.people_finder_add_contacts_background);
        View friendsBackground = findViewById(R.id.people_finder_add_friends_background);

        int themeColor = Configuration.getThemeColor(this);
        contactsBackground.setBackgroundColor(themeColor);
        friendsBackground.setBackgroundColor(themeColor);

        IconDrawable contactsIcon  = IconUtils.buildMenuIcon(this, ActivityCloudIcons.ac_icon_people_solid);
        IconDrawable friendsIcon = IconUtils.buildMenuIcon(this, ActivityCloudIcons.ac_icon_facebook);
        IconDrawable nextIcon = IconUtils.buildTextIcon(this, ActivityCloudIcons.ac_icon_next, ICON_SIZE_NEXT);

        int fontColor = Configuration.getFontColor(this);

        IconButton contactsButton = (IconButton)findViewById(R.id.people_finder_add_contacts);
        // The same nextIcon drawable is set on both buttons, each with its own left icon.
        contactsButton.setCompoundDrawables(contactsIcon, null, nextIcon, null);
        contactsButton.setTextColor(fontColor);

        IconButton friendsButton = (IconButton)findViewById(R.id.people_finder_add_friends);
        friendsButton.setCompoundDrawables(friendsIcon, null, nextIcon, null);
        friendsButton.setTextColor(fontColor);
    }

    public void onSearchClick(View view) {
        // Search is the only entry opened as searchable, so its picker sets its adapter after the
        // search field exists.
        Intent intent = buildIntent(getString(R.string.participant_title), ParticipantBaseAddActivity.FAVORITE_TYPE_PARTICIPANTS, true);
        startActivityForResult(intent, REQUEST_SEARCH_PARTICIPANTS);
    }

    public void onAddContactsClick(View view) {
        Intent intent = buildIntent(getString(R.string.mobile_contacts), ParticipantBaseAddActivity.FAVORITE_TYPE_CONTACTS, false);
        startActivityForResult(intent, REQUEST_ADD_PARTICIPANTS);
    }

    public void onAddFriendsClick(View view) {
        Intent intent = buildIntent(getString(R.string.facebook_friends), ParticipantBaseAddActivity.FAVORITE_TYPE_FACEBOOK_FRIENDS, false);
        startActivityForResult(intent, REQUEST_ADD_PARTICIPANTS);

    }

    private Intent buildIntent(String title, int type, boolean canSearch) {

        Intent intent;

        // This picks the picker class with isUseGpsDataEngine, while the role check in onCreate
        // uses loadTrackDataEngine.
        if (ConfigurationManager.isUseGpsDataEngine()) {
            intent = new Intent(this, ParticipantGpsAddActivity.class);
        } else {
            intent = new Intent(this, ParticipantTpsAddActivity.class);
        }

        intent.putExtra(ParticipantTpsAddActivity.FAVORITE_TITLE, title);
        intent.putExtra(ParticipantTpsAddActivity.FAVORITE_TYPE, type);
        intent.putExtra(ParticipantTpsAddActivity.FAVORITE_CAN_SEARCH, canSearch);

        return intent;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_SEARCH_PARTICIPANTS:
            case REQUEST_ADD_PARTICIPANTS:
                // A cancelled picker leaves the user on this hub; a positive one forwards the
                // picker's data and closes.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;

            case REQUEST_CHOOSE_ROLE:
                // This checks the current role, not resultCode, so a user who is no longer a
                // visitor stays here whatever the role screen returned.
                if (UserManager.isVisitor()) {
                    setResult(Activity.RESULT_CANCELED, data);
                    finish();
                }
                break;
        }

        // super is called after this screen's own handling, including after a finish above.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
