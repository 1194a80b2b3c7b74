package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' LatLngBounds (Play services is a host service on the device): the box between a
 * south-west and a north-east corner.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
