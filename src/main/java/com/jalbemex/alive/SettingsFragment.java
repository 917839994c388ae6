/*
 * Shows the preference screen and reacts to edits while resumed. The PIN and local encryption
 * switches cannot stay on without hPrivateKey, and any other key restarts the main activity.
 */
package com.jalbemex.alive;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.text.TextUtils;

import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Set in onStart, which runs before the onResume and onPause that use it.
     */
    private ActivityMain activity;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        activity.setTitleText(getString(R.string.settings));
        activity.hideFab();
        activity.showAdIfLoaded();
        // Registered only while resumed; onPause unregisters it before reloading settings.
        getPreferenceManager()
                .getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        activity = (ActivityMain) getActivity();
        activity.lockClosedAppBar(getView());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getPreferenceManager()
                .getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        // Leaving the page reloads activity.settings from preferences, then broadcasts
        // "com.jalbemex.alive.ACTION".
        activity.settings.loadUser(activity.preferences);
        activity.sendBroadcast(new Intent("com.jalbemex.alive.ACTION"));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        switch (key)
        {
            case "hPrivateKey":
                // Clearing the key turns both dependent switches off. Each setChecked fires this
                // listener again with that key, which then reads false and does nothing more.
                if (TextUtils.isEmpty(sharedPreferences.getString("hPrivateKey", "")))
                {
                    ((SwitchPreferenceCompat) findPreference("hLocalEncryption")).setChecked(false);
                    ((SwitchPreferenceCompat) findPreference("hEnterPin")).setChecked(false);
                }
                break;
            case "hLocalEncryption":
            case "hEnterPin":
                if (TextUtils.isEmpty(sharedPreferences.getString("hPrivateKey", "")))
                {
                    // Turning either switch on without a key is undone at once, and an alert is
                    // shown whose text id comes from ResourceIds.textIds, indexed by the hTheme
                    // preference (default 0).
                    if (sharedPreferences.getBoolean(key, false))
                    {
                        ((SwitchPreferenceCompat) findPreference(key)).setChecked(false);
                        DialogUtils.showAlertText(getContext(),
                                ResourceIds.textIds[sharedPreferences.getInt("hTheme", 0)],
                                getString(R.string.key_first)
                                                 );
                    }
                }
                break;
            default:
                // Any other key finishes this activity and starts a new ActivityMain.
                activity.finish();
                startActivity(new Intent(activity, ActivityMain.class));
                break;
        }

    }
}
