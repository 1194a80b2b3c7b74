package com.cyridor.app.live;

/**
 * A company whose vehicles are shown live.
 */
public class CompanyInfo {
    public int mId;
    public String mName;
}
