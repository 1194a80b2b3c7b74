/*
 * Holds app-wide settings read from the default shared preferences: whether to store recent calls
 * and recent locations, plus a low-bandwidth flag. It also owns a DebugPreferences for debug
 * flags. It registers itself as a change listener and re-reads all values on any change, so the
 * getters return cached values.
 */
package com.cyridor.datatypes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyridor.panama.app.R;

public class Globals implements SharedPreferences.OnSharedPreferenceChangeListener {

    public DebugPreferences mDebugPreferences ;

    private Context mContext = null;
    private SharedPreferences mPreferences = null;
    private boolean mLowBandwidth = false;
    private boolean mStoreRecentCalls = true;
    private boolean mStoreRecentLocation = true;
    


    public Globals(Context context){
        mDebugPreferences = new DebugPreferences(context);


        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // mContext and mPreferences must be assigned before refreshPreferences runs, because it
        // uses both and would throw a NullPointerException if called earlier.
        mPreferences.registerOnSharedPreferenceChangeListener(this);

        refreshPreferences();
        
    }

    public boolean getLowBandwidth(){
        return mLowBandwidth;
    }

    public boolean getStoreRecentCalls(){
        return mStoreRecentCalls;
    }

    public boolean getStoreRecentLocation() {
        return mStoreRecentLocation;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        refreshPreferences();
    }


    private String getResourceString(int id){
        return mContext.getResources().getString(id);
    }
    
    
    private void refreshPreferences(){
        // Using the strings as constants 
        mLowBandwidth = false;
        // Both flags default to true when their key has never been saved.
        mStoreRecentCalls = mPreferences.getBoolean(getResourceString(R.string.pref_key_storerecentcall), true);
        mStoreRecentLocation = mPreferences.getBoolean(getResourceString(R.string.pref_key_storerecentlocation), true);
    }
}
