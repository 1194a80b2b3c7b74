package com.cyridor.app.managers;

import com.cyridor.app.live.CompanyInfo;
import com.cyridor.app.live.VehicleInfo;

/**
 * Names shown for live vehicles.
 */
public class VehicleInfoMap {
    /** The company's name where it is known, else the vehicle's "company" tag, else defaultName. */
    public static String getCompanyName(VehicleInfo info, String defaultName, CompanyInfo company) {
        if (company != null && company.mName != null) {
            return company.mName;
        }
        return info.mTags.optString("company", defaultName);
    }
}
