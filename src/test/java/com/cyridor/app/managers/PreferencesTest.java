/*
 * Writes boolean preferences straight into the default shared preferences and checks that the
 * running app follows each change without being rebuilt. Recent locations are recorded only while
 * storing is on, and live vehicles are fetched only while live call is on. Each test builds its
 * own activity and application, and the stub server is started once for the class.
 */
package com.cyridor.app.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.cyridor.app.BaseActivity;
import com.cyridor.app.Looping;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.panama.app.R;
import com.cyridor.stub.StubServerProcess;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** The preferences are followed as they change; recents and live vehicles obey them. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    @BeforeClass
    public static void server() throws Exception {
        StubServerProcess.ensureStarted();
    }

    static void set(CyriDorAppBase app, int key, boolean value) {
        // commit, not apply, so the value is written before the next line reads it; the key is the
        // string behind the given resource id.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), value).commit();
    }

    @Test
    public void recentsAreKeptOnlyWhileStoringIsOn() {
        CyriDorAppBase app = (CyriDorAppBase) Robolectric.buildActivity(BaseActivity.class).setup().get().getApplication();
        set(app, R.string.pref_key_storerecentlocation, false);
        // The app's globals reflect the change at once.
        assertFalse(app.getGlobals().getStoreRecentLocation());
        app.getBookingManager().setRidePointFrom(BookingManagerTest.place("Casco Viejo", 8.9526, -79.5350));
        // A pickup set while storing is off leaves the recents empty.
        assertTrue(app.getRecentManager().getRecent().mLocations.isEmpty());

        set(app, R.string.pref_key_storerecentlocation, true);
        app.getBookingManager().setRidePointTo(BookingManagerTest.place("Albrook Mall", 8.9735, -79.5507));
        // Only the destination set after storing was turned back on is recorded, so exactly one
        // recent exists.
        assertEquals(1, app.getRecentManager().getRecent().mLocations.size());
        assertEquals("Albrook Mall", app.getRecentManager().getRecent().mLocations.get(0).mName);
    }

    @Test
    public void liveVehiclesAreAskedForOnlyWhileLiveCallIsOn() throws Exception {
        CyriDorAppBase app = (CyriDorAppBase) Robolectric.buildActivity(BaseActivity.class).setup().get().getApplication();
        set(app, R.string.pref_debug_key_livecall, false);
        app.getBookingManager().setRidePointFrom(BookingManagerTest.place("Casco Viejo", 8.9526, -79.5350));
        // Waiting for the provider gives any live request time to run, yet no vehicles arrive
        // while live call is off.
        Looping.until("the providers", () -> app.getBookingManager().getProviderId() == 1);
        assertTrue(app.getLiveManager().getVehicles().isEmpty());

        set(app, R.string.pref_debug_key_livecall, true);
        // With live call on, moving the pickup brings vehicles in, along with company 101's name.
        app.getBookingManager().setRidePointFrom(BookingManagerTest.place("Albrook Mall", 8.9735, -79.5507));
        Looping.until("the live vehicles", () -> !app.getLiveManager().getVehicles().isEmpty());
        assertEquals("Canal Taxis S.A.", app.getLiveManager().getCompanyInfo(101).mName);

        set(app, R.string.pref_debug_key_livecall, false);
        app.getBookingManager().setRidePointFrom(BookingManagerTest.place("Tocumen", 9.0714, -79.3835));
        // With live call off again, the vehicles are empty straight after the pickup moves, with
        // no waiting.
        assertTrue(app.getLiveManager().getVehicles().isEmpty());
    }
}
