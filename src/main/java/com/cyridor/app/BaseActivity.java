/*
 * Base activity that configures the map with no tile source before the base class is created. It
 * ties crash and metrics reporting to the activity lifecycle, and that reporting is on only when
 * the HOCKEYAPP_STORE build flag is set.
 */
package com.cyridor.app;

import android.os.Bundle;

import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.map.MapSetup;
import com.cyridor.map.generic.MapTileSource;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.metrics.MetricsManager;

public class BaseActivity extends CyriDorBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Map setup runs before super.onCreate, so the map is configured before the base class's
        // creation code runs.
        MapSetup mapSetup = new MapSetup();
        mapSetup.setup(this, getApplicationContext(), MapTileSource.NONE);
        super.onCreate(savedInstanceState);

        registerHockeyManagers();
    }

    @Override
    protected void onResume() {
        super.onResume();

        hockeyCheckForCrashes();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Called on both pause and destroy; the update manager is unregistered whatever the build
        // flag says.
        unregisterHockeyManagers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterHockeyManagers();
    }

    private void hockeyCheckForCrashes() {
        if (BuildConfig.HOCKEYAPP_STORE) {
            CrashManager.register(this);
        }
    }

    private void registerHockeyManagers() {
        if (BuildConfig.HOCKEYAPP_STORE) {
            MetricsManager.register(getApplication());
        }
    }

    private void unregisterHockeyManagers() {
        UpdateManager.unregister();
    }
}
