/*
 * Builds the settings screen: onCreate sets up the action bar and places a SettingsFragment over
 * the activity's content view, and that fragment loads its items from xml/preferences. Choosing
 * the action bar's home item closes the screen.
 */
package com.dalsaria.abaker.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dalsaria.abaker.utils.ActionBarUtils;

import pl.telleria.multikiosk.R;

/**
 * The app's settings, shown from xml/preferences and stored in the default preferences.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.initActionBar(this, getLayoutInflater(), getSupportActionBar(), null);
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // replace leaves exactly one settings fragment in the content view.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returning true marks the home item as handled, so the superclass does not
                // process it as well.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
