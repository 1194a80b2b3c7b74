package com.cyridor.datatypes;

/**
 * A payment method's name and small image.
 */
public class PaymentInfo {
    public String mName;
    public int mSmallImgRes;

    public PaymentInfo(String name, int smallImgRes) {
        mName = name;
        mSmallImgRes = smallImgRes;
    }
}
