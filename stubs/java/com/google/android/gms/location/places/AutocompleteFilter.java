package com.google.android.gms.location.places;

/**
 * Stand-in for Google Play services' AutocompleteFilter (Play services is a host service on the device). The callers
 * pass none; a look-up with a filter is answered as one without.
 */
public class AutocompleteFilter {
}
