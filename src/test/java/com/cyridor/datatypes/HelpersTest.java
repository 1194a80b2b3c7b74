package com.cyridor.datatypes;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import com.cyridor.panama.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void lookupsGiveNamesAndImages() {
        ExtrasInfo ac = ExtrasHelper.getExtrasInfo("AC");
        assertEquals("Air Condition", ac.mName);
        assertNull(ExtrasHelper.getExtrasInfo("ac"));
        assertNotNull(context.getDrawable(ac.mMediumImgRes));

        PaymentInfo visa = PaymentHelper.getPaymentInfo(PaymentHelper.METHOD_VISA);
        assertEquals("Visa", visa.mName);
        assertNotNull(context.getDrawable(visa.mSmallImgRes));
        assertNull(PaymentHelper.getPaymentInfo(0));
        assertNull(PaymentHelper.getPaymentInfo(11));

        assertEquals("air", PlaceType.getFromTag("airport").mTag);
        assertEquals("poi", PlaceType.getFromTag("museum").mTag);
        assertNotNull(context.getDrawable(PlaceType.getFromTag("rail").mSmallImgRes));
    }

    @Test
    public void preferencesFollowChanges() {
        Globals globals = new Globals(context);
        assertTrue(globals.getStoreRecentCalls());
        assertTrue(globals.mDebugPreferences.getLiveCall());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_key_storerecentcall), false)
                .putBoolean(context.getString(R.string.pref_debug_key_livecall), false).commit();
        assertFalse(globals.getStoreRecentCalls());
        assertTrue(globals.getStoreRecentLocation());
        assertFalse(globals.mDebugPreferences.getLiveCall());
    }
}
