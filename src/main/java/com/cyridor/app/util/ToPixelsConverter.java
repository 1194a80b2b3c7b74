package com.cyridor.app.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Turns density-independent sizes into pixels for the screen shown.
 */
public class ToPixelsConverter {
    public static float convertDip(Context context, int dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
