package com.cyridor.datatypes;

/**
 * A vehicle extra: its short code, its name and its small and medium images.
 */
public class ExtrasInfo {
    public String mCode;
    public String mName;
    public int mSmallImgRes;
    public int mMediumImgRes;

    public ExtrasInfo(String code, String name, int smallImgRes, int mediumImgRes) {
        mCode = code;
        mName = name;
        mSmallImgRes = smallImgRes;
        mMediumImgRes = mediumImgRes;
    }
}
