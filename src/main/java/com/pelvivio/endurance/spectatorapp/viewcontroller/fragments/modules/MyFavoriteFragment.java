/*
 * Hosts a favourites screen. Based on the arguments and configuration, it places either the
 * friends' list or a GPS-based or TPS-based participant list as a child fragment. An options-menu
 * add action opens PeopleFinderActivity for a result. When that activity returns RESULT_OK,
 * favourite participants are synced in the background.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.utils.LogSubscriber;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.PeopleFinderActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.FriendFavorFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map.ParticipantFavorGpsFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map.ParticipantFavorTpsFragment;

public class MyFavoriteFragment extends ModuleFragment {
    /**
     * Request code used both to start the finder and to recognise its result in onActivityResult.
     */
    public  static int REQUEST_ADD = 100;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host activity is kept for building the menu icon and the finder intent.
        mContext = getActivity();
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_favorite, container, false);

        Bundle bundle = getArguments();

        Fragment fragment;
        // The "SelectedTab" extra HomeActivity puts in the arguments picks the friends' list.
        String selectedTab = bundle == null ? null : bundle.getString(HomeActivity.EXTRA_SELECTED_TAB);
        // Comparing from the resource string means a null tab simply fails the test. The friends'
        // tab takes precedence over the GPS configuration.
        if (getString(R.string.tab_friend_finder).equalsIgnoreCase(selectedTab)) {
            fragment = new FriendFavorFragment();
        } else if (ConfigurationManager.isUseGpsDataEngine()) {
            fragment = new ParticipantFavorGpsFragment();
        } else {
            fragment = new ParticipantFavorTpsFragment();
        }

        // The same arguments, possibly null, are passed on unchanged to the child.
        fragment.setArguments(bundle);
        // replace rather than add, so a recreated view swaps the child instead of stacking a
        // second one. commitAllowingStateLoss avoids an exception if state was already saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.my_favorite_container, fragment).commitAllowingStateLoss();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_favorite_menu, menu);
        MenuItem searchViewItem = menu.findItem(R.id.add_favorite);
        // A menu without the add item is left as inflated.
        if (searchViewItem != null) {
            searchViewItem.setIcon(IconUtils.buildMenuIcon(mContext, ActivityCloudIcons.ac_icon_add));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes only the add action; everything else goes to the default handling.
        if (item != null && R.id.add_favorite == item.getItemId()) {
            Intent toAddFavorite = new Intent(mContext, PeopleFinderActivity.class);
            startActivityForResult(toAddFavorite, REQUEST_ADD);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The finder closes with RESULT_OK when favourites were added: sync them so the list shows them.
        if (requestCode == REQUEST_ADD && resultCode == Activity.RESULT_OK) {
            // The sync runs fire-and-forget, and its outcome is only logged by LogSubscriber.
            ParticipantManager.syncFavoriteParticipants().subscribe(new LogSubscriber("Sync favor participants"));
        }
    }
}
