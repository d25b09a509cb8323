package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelvivio.endurance.spectatorapp.R;

import tile.virtualrun.view.home.HomeFragment;

/**
 * Hosts the virtual-run HomeFragment inside the module_fragment container. After the view is
 * created, it adds a new instance only when the child fragment manager holds no fragment with
 * TAG_HOME_FRAGMENT. A child restored after recreation is therefore reused rather than replaced by
 * a second copy.
 */
public class VirtualRunFragment extends Fragment {
    private static final String TAG_HOME_FRAGMENT = "home.fragment.virtual_run";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_tile_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        HomeFragment fragment = (HomeFragment) getChildFragmentManager().findFragmentByTag(TAG_HOME_FRAGMENT);
        if (fragment == null) {
            // commitAllowingStateLoss avoids an exception if the state was already saved.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.module_fragment, new HomeFragment(), TAG_HOME_FRAGMENT)
                    .commitAllowingStateLoss();
        }
    }
}
