/*
 * Caches the live-call debug flag from the default shared preferences and keeps it current by
 * listening for preference changes.
 */
package com.cyridor.datatypes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyridor.panama.app.R;

public class DebugPreferences implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Context mContext = null;
    SharedPreferences mPreferences = null;

    private boolean mLiveCall = true;


    public DebugPreferences(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Registers before the first read; shared preferences hold listeners only weakly, so the
        // owner must keep a reference to this object for updates to keep arriving.
        mPreferences.registerOnSharedPreferenceChangeListener(this);
        refreshPreferences();
    }

    public boolean getLiveCall() {
        return mLiveCall;
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        refreshPreferences();
    }

    private String getResourceString(int id){
        return mContext.getResources().getString(id);
    }

    /**
     * Re-read on every change, whichever key changed; defaults to true when the key was never
     * saved.
     */
    private void refreshPreferences(){
        mLiveCall = mPreferences.getBoolean(getResourceString(R.string.pref_debug_key_livecall), true);
    }
}
