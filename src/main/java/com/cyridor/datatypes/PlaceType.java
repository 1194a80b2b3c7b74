/*
 * Pairs place tags with small icon resources and picks the matching type for a tag string.
 */
package com.cyridor.datatypes;

import com.cyridor.panama.app.R;

public class PlaceType {
    public String mTag = "";
    public int mSmallImgRes = 0;
    
    public PlaceType(String tag, int smallImgRes){
        mTag = tag;
        mSmallImgRes = smallImgRes;
    }

    /**
     * Order matters because getFromTag matches substrings: "airport" contains both "air" and
     * "port" and resolves to air, which is listed earlier.
     */
    public static final PlaceType[] PLACE_TYPES = {
        new PlaceType("poi",R.drawable.places_small_poi),
        new PlaceType("air",R.drawable.places_small_air),
        new PlaceType("port",R.drawable.places_small_port),
        new PlaceType("rail",R.drawable.places_small_rail),
        new PlaceType("ua",R.drawable.places_small_ua),        
    };
    
    // First type whose tag occurs in the given tag; falls back to the first entry
    public static PlaceType getFromTag(String tag){
        for(PlaceType type : PLACE_TYPES){
            if(tag.contains(type.mTag)){
                return type;
            }
        }
        return PLACE_TYPES[0];
    }
}
