/*
 * Looks up extras, payment methods and place types by key through their static helpers. It checks
 * the names and that each image resource loads through the Robolectric application context.
 */
package com.cyridor.datatypes;

import static org.junit.Assert.*;

import android.content.Context;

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
        // Extras lookup is case-sensitive.
        assertNull(ExtrasHelper.getExtrasInfo("ac"));
        assertNotNull(context.getDrawable(ac.mMediumImgRes));

        PaymentInfo visa = PaymentHelper.getPaymentInfo(PaymentHelper.METHOD_VISA);
        assertEquals("Visa", visa.mName);
        assertNotNull(context.getDrawable(visa.mSmallImgRes));
        assertEquals("Discovery Card", PaymentHelper.getPaymentInfo(PaymentHelper.METHOD_DISC).mName);
        // Ids 0 and 11 have no payment info and give null.
        assertNull(PaymentHelper.getPaymentInfo(0));
        assertNull(PaymentHelper.getPaymentInfo(11));

        assertEquals("air", PlaceType.getFromTag("airport").mTag);
        // "airport" maps to "air", while "museum" maps to "poi".
        assertEquals("poi", PlaceType.getFromTag("museum").mTag);
        assertNotNull(context.getDrawable(PlaceType.getFromTag("rail").mSmallImgRes));
    }
}
