package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.model.Module;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common.ProgressActivity;

/**
 * Shows one module of the event on its own screen, with a back arrow: the module whose class name
 * the extra "module" gives. Without such a module in the event config the screen closes.
 */
public class ModuleActivity extends ProgressActivity {

    public static final String EXTRA_MODULE = "module";

    private Module mModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundDrawable(new ColorDrawable(ConfigurationManager.getMainThemeColor()));
        toolbar.setTitleTextColor(ConfigurationManager.getMainFontColor());

        mModule = new Configuration(this).getModuleByName(getIntent().getStringExtra(EXTRA_MODULE));
        if (mModule == null || mModule.getTarget() == null) {
            finish();
            return;
        }
        setTitle(mModule.getTitle());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.module_container, mModule.getTarget())
                    .commit();
        }
    }

    public boolean isPeopleModuleShown() {
        return mModule != null && Module.MY_FAVORITE.equalsIgnoreCase(mModule.getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
