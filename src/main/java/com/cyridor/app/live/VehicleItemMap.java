/*
 * Keeps each VehicleItem under an Integer key, and iterates in the order keys were first put, as
 * LinkedHashMap does.
 */
package com.cyridor.app.live;

import java.util.LinkedHashMap;

/**
 * The live vehicles by uid.
 */
public class VehicleItemMap extends LinkedHashMap<Integer, VehicleItemMap.VehicleItem> {
    public static class VehicleItem {
        public final VehicleInfo mVehicleInfo;

        public VehicleItem(VehicleInfo vehicleInfo) {
            mVehicleInfo = vehicleInfo;
        }
    }
}
