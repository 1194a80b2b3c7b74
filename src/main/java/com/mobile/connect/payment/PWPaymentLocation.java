package com.mobile.connect.payment;

import android.os.Parcelable;

/**
 * Where a payment is made, kept as preformatted strings.
 */
public interface PWPaymentLocation extends Parcelable {

    String getLatitude();

    String getLongitude();

    String getAccuracy();

    void setLatitude(double latitude);

    void setLongitude(double longitude);

    void setAccuracy(int accuracy);
}
