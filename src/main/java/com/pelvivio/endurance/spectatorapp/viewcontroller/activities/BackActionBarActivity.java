/*
 * Base for screens that supply their layout through getContentView: onCreate sets it right after
 * the parent's onCreate and shows an up arrow built from getBackActionIcon. Pressing the arrow
 * runs the normal back handling.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common.ProgressActivity;
import com.joanzapata.iconify.Icon;

/**
 * Screen with its content layout and a back action in the action bar that closes it.
 */
public abstract class BackActionBarActivity extends ProgressActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(IconUtils.buildMenuIcon(this, getBackActionIcon()));
        }
    }

    @LayoutRes
    protected abstract int getContentView();

    /**
     * Subclasses can override this to draw a different arrow icon.
     */
    public Icon getBackActionIcon() {
        return ActivityCloudIcons.ac_icon_back;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed rather than finish, so any back handling a subclass
            // overrides also applies to the arrow.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
