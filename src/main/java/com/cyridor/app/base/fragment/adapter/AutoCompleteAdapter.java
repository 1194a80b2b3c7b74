package com.cyridor.app.base.fragment.adapter;

/**
 * Where the address search gets its search results from: the place search (PlaceAutoCompleteAdapter) or the geocoder
 * (AddressAutoCompleteAdapter).
 */
public abstract class AutoCompleteAdapter {
}
