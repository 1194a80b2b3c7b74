package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (Play services is a host service on the device): an API a client adds.
 */
public final class Api<O> {
}
