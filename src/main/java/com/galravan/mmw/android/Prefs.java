/*
 * Shows the settings screen, built from the settings XML resource.
 */
package com.galravan.mmw.android;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.galravan.mmw.R;

public class Prefs extends PreferenceActivity {

    /**
     * With readAgain false, the defaults are applied only the first time, so later launches keep
     * the values the user has stored.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register Preference XML file
        addPreferencesFromResource(R.xml.settings);

        // Set default values
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
    }
}
