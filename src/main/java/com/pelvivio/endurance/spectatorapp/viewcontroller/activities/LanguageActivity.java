package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.os.Bundle;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.LanguagePreferenceFragment;

/**
 * Hosts the language list with a back action; picking a language closes it
 * (LanguagePreferenceFragment.changeLanguage finishes its activity).
 */
public class LanguageActivity extends BackActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.language_title);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.language_container, new LanguagePreferenceFragment())
                    .commit();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_language;
    }
}
