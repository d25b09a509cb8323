/*
 * Lets the user pick an app language from a list of preferences built from the language titles and
 * codes, with the current language marked. Each LanguagePreference holds a reference to this
 * fragment. setSelectedPreference keeps one chosen entry, and changeLanguage stores it through
 * LanguageManager and closes the hosting activity.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvivio.endurance.spectatorapp.model.event.LanguageList;
import com.pelvivio.endurance.spectatorapp.model.event.LanguageManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.LanguagePreference;

public class LanguagePreferenceFragment extends PreferenceFragment {
    private Context mContext;
    private LanguagePreference mSelectedPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        setHasOptionsMenu(true);
        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(mContext);
        buildPreferences(preferenceScreen);
    }

    private LanguagePreference createPreference(String title, String language) {
        LanguagePreference result = new LanguagePreference(mContext, language);
        result.setTitle(title);
        // Gives each preference a reference to this fragment, through which the selection can be
        // reported back.
        result.setFragment(this);
        return result;
    }

    private void buildPreferences(PreferenceScreen prefScreen) {
        String language = LanguageManager.getLanguage(mContext);
        String[] titles = LanguageList.getLanguageTitles(mContext);
        String[] values = LanguageList.getLanguageCodes(mContext);

        // Titles and codes are paired by index, and any entries past the shorter array are
        // dropped; 5 titles with 4 codes give 4 preferences.
        int length = Math.min(titles.length, values.length);
        LanguagePreference tempPref;
        String title;
        String value;

        for (int i = 0; i < length; i++) {
            title = titles[i];
            value = values[i];
            tempPref = createPreference(title, value);
            // The entry whose code matches the saved language starts out marked as selected.
            if (LanguageManager.isSameLanguage(value, language)) {
                tempPref.setSelected();
            }
            prefScreen.addPreference(tempPref);
        }
        setPreferenceScreen(prefScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root != null) {
            ListView list = (ListView) root.findViewById(android.R.id.list);
            if (list != null) {
                // Removes the default padding that PreferenceFragment's list has.
                list.setPadding(0, 0, 0, 0);
            }
        }

        return root;
    }

    /**
     * Keeps a single selection: the previous preference is unmarked when another is chosen, and
     * choosing the same one again does nothing.
     */
    public void setSelectedPreference(LanguagePreference pref) {
        if (mSelectedPreference == pref) {
            return;
        }

        if (mSelectedPreference != null) {
            mSelectedPreference.setUnselected();
        }
        mSelectedPreference = pref;
    }

    /**
     * With no selection nothing is stored, but the activity is still finished.
     */
    public void changeLanguage() {
        if (mSelectedPreference != null) {
            String language = mSelectedPreference.getLanguage();
            LanguageManager.chooseLanguage(mContext, language);
        }

        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }
}
