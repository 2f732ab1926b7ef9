/*
 * Shows the preference screen built from the preferences XML. Its checkboxes write to the default
 * shared preferences themselves, so nothing here saves or reads values.
 */
package com.telbera.weather;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Sets the unit preferences that WeatherCommonMethods reads from the default shared preferences.
 */
public class WeatherSettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
