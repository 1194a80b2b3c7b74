/*
 * Maps vehicle extra codes such as "AC" or "ECO" to a display name and to small and medium icon
 * resources.
 */
package com.cyridor.datatypes;

import com.cyridor.panama.app.R;

public class ExtrasHelper {


    public static int EXTRA_AC = 1;
    public static int EXTRA_247 = 2;
    public static int EXTRA_HC = 3;
    public static int EXTRA_ECO = 4;
    public static int EXTRA_AIR = 5;
    public static int EXTRA_COUR = 6;


    /**
     * Index 0 is null so that entries 1 to 6 line up with the EXTRA_ constants; the PET entry at
     * index 7 has no constant.
     */
    private static ExtrasInfo[] sExtraInfo = {
            null,
            new ExtrasInfo("AC"    , "Air Condition"  , R.drawable.extras_small_ac   , R.drawable.extras_medium_ac   ),
            new ExtrasInfo("247"   , "24/7 Service"   , R.drawable.extras_small_247  , R.drawable.extras_medium_247  ),
            new ExtrasInfo("HC"    , "Disabled Access", R.drawable.extras_small_hc   , R.drawable.extras_medium_hc), 
            new ExtrasInfo("ECO"   , "Eco friendly fleet", R.drawable.extras_small_eco  , R.drawable.extras_medium_eco  ),
            new ExtrasInfo("AIR"   , "Airport Transfer"  , R.drawable.extras_small_air  , R.drawable.extras_medium_air  ),
            new ExtrasInfo("COUR"   , "Courier Services"  , R.drawable.extras_small_cour  , R.drawable.extras_medium_cour  ),
            new ExtrasInfo("PET"    , "Accepts Pets"     , R.drawable.extras_small_pet, R.drawable.extras_medium_pet),
    };



    /**
     * Linear search by code using case-sensitive equals, skipping the null slot; "ECO" returns the
     * entry at index 4, and an unknown or null code returns null.
     */
    public static ExtrasInfo getExtrasInfo(String extra){
        for(ExtrasInfo info : sExtraInfo){
            if(info != null){
                if(info.mCode.equals(extra)){
                    return info;
                }
            }
        }
        return null;
    }


    
}
